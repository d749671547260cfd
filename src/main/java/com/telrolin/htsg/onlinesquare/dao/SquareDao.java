/*
 * Singleton access to the offline_liked_world table. Each method works on a database handle the
 * caller passes in, so opening, closing and transactions stay with the caller.
 */
package com.telrolin.htsg.onlinesquare.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telrolin.htsg.common.dao.BaseDao;

public class SquareDao extends BaseDao {
	private static SquareDao dao; 
	private SquareDao(Context context){
		super(context);
	}
	
	/**
	 * The first caller's application context is kept for every later call.
	 */
	public static SquareDao getInstance(Context context){
		if(dao == null){
			dao = new SquareDao(context.getApplicationContext());
		}
		return dao;
	}

	public Integer saveLikedWorld4Phone(SQLiteDatabase sqliteDB, ContentValues values) {
		Long id = sqliteDB.insert("offline_liked_world", null, values);
		// insert returns -1 when the row cannot be written, so -1 comes back here in that case.
		return id.intValue();
	}

	public Cursor queryLikedWorld4PhoneByWorldId(SQLiteDatabase sqliteDB,
			Integer worldId) {
		// The cursor is returned open, so the caller must close it. A null worldId throws on
		// toString.
		Cursor cursor = sqliteDB.query("offline_liked_world", null, "world_id=?", new String[]{worldId.toString()}, null, null, null);
		return cursor;
	}
}
