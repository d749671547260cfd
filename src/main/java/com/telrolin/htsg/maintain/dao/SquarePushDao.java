/*
 * Stores square push records in ztmaintain_squarepush and finds the latest one, meaning the row
 * whose square_push_times equals the largest value in the table. queryLatestSquarePush first calls
 * queryMaxSquarePushTimes on the same handle and then selects rows with that value. The
 * no-argument overload wraps this with its own database handle and releases it afterwards.
 * saveSquarePush inserts whatever columns the caller puts in the ContentValues.
 */
package com.telrolin.htsg.maintain.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telrolin.htsg.base.database.DBUtil;
import com.telrolin.htsg.common.dao.BaseDao;
import com.telrolin.htsg.common.pojo.SquarePush;

// 操作[广场推送]DAO
// 参考包:android.database.sqlite
public class SquarePushDao extends BaseDao {
	private static SquarePushDao dao = null;

	// 单例构造
	private SquarePushDao(Context context) {
		super(context);
	}

	// 单例入口
	public static SquarePushDao getInstance(Context context) {
		if (dao == null)
			dao = new SquarePushDao(context.getApplicationContext());
		return dao;
	}

	// 查询最新[广场推送]
	public SquarePush queryLatestSquarePush() {
		SQLiteDatabase sqliteDB = getSQLiteDB();
		SquarePush squatePush;
		try {
			squatePush = queryLatestSquarePush(sqliteDB);
		} finally {
			DBUtil.releaseSQLiteDB(sqliteDB);
		}
		return squatePush;
	}

	// 查询最新[广场推送]
	public SquarePush queryLatestSquarePush(SQLiteDatabase sqliteDB) {
		// The latest record is found in two steps on one handle: first the highest push count,
		// then the rows that carry it.
		int maxTimes = queryMaxSquarePushTimes(sqliteDB);
		SquarePush squarePush = null;
		String selection = "square_push_times=?";
		Cursor cursor = sqliteDB.query("ztmaintain_squarepush",
				null, selection,
				new String[] { String.valueOf(maxTimes) }, null, null, null);
		try {
			// If several rows share the highest count, the first row the cursor returns is used;
			// with no match the result stays null.
			if (cursor != null && cursor.moveToFirst()){
				squarePush = new SquarePush(cursor.getInt(0),
						cursor.getInt(1), cursor.getLong(2),
						cursor.getString(3), cursor.getString(4),
						cursor.getString(5), cursor.getInt(6));
			}
		} finally {
			DBUtil.releaseCursor(cursor);
		}
		return squarePush;
	}

	// 查询最大的广场推送次数
	public int queryMaxSquarePushTimes(SQLiteDatabase sqliteDB) {
		// Stays 0 when the cursor is null or has no row.
		int maxTimes = 0;
		String[] columns = { "MAX(square_push_times)" };
		Cursor cursor = sqliteDB.query("ztmaintain_squarepush",
				columns, null, null, null, null, null);
		try {
			if (cursor != null && cursor.moveToFirst())
				maxTimes = cursor.getInt(0);
		} finally {
			DBUtil.releaseCursor(cursor);
		}
		return maxTimes;
	}

	// 保存广场推送
	public void saveSquarePush(SQLiteDatabase sqliteDB, ContentValues values) {
		// Inserts the values as given, and the result of the insert is not passed back to the
		// caller.
		sqliteDB.insert("ztmaintain_squarepush", null, values);
	}
	
}
