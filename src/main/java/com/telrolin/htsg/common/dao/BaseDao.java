/*
 * Base data-access class that opens the app's private SQLite database and offers insert and
 * update-by-id helpers. The overloads that take no database handle open it themselves and pass it
 * to DBUtil.releaseSQLiteDB in a finally block. That means callers of save(String, ContentValues)
 * and updateById never hold the handle. The save(SQLiteDatabase, ...) overload leaves both opening
 * and releasing to its caller.
 */
package com.telrolin.htsg.common.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.telrolin.htsg.base.database.DBUtil;

public class BaseDao {
	private static final String TAG = BaseDao.class.getSimpleName();
	
	protected Context context;
			
	public BaseDao(Context context) {
		super();
		this.context = context;
	}

	// the dbname argument is ignored; the app always uses zhitu.db
	public SQLiteDatabase getSQliteDB(String dbname){
		SQLiteDatabase sqliteDB=context.openOrCreateDatabase("zhitu.db", Context.MODE_PRIVATE, null);			
		return sqliteDB;
	}
	
	public SQLiteDatabase getSQLiteDB(){
		return getSQliteDB("zhitu.db");
	}
		
	public long save(SQLiteDatabase sqliteDB,String tableName,ContentValues cv){
		// SQLiteDatabase.insert returns the new row id, or -1 if the insert fails.
		long primaryKey = sqliteDB.insert(tableName, null, cv);
		return primaryKey;
	}
	
	public long save(String tableName,ContentValues cv){
		SQLiteDatabase sqliteDB = getSQLiteDB();
		long primaryKey = 0;
		try {
			primaryKey = save(sqliteDB,tableName, cv);
		} finally {
			DBUtil.releaseSQLiteDB(sqliteDB);
		}
		return primaryKey;
	}
	
	public void updateById(String tableName,Integer Id,ContentValues cv){
		SQLiteDatabase sqliteDB = getSQLiteDB();
		try {
			// Rows are matched on the _id column, with the id bound as a string argument rather
			// than concatenated into the SQL.
			String where = "_id=?";
			String[] whereArgs = { String.valueOf(Id) };
			sqliteDB.update(tableName, cv, where, whereArgs);
		} finally {
			DBUtil.releaseSQLiteDB(sqliteDB);
		}
	}

	public ContentResolver getContentResolver() {
		return context.getContentResolver();
	}
	
}
