/*
 * Reads the most recently added cover path from maintain_localcenter_cover_list, opening its own
 * database handle and releasing it together with the cursor.
 */
package com.telrolin.htsg.maintain.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telrolin.htsg.base.database.DBUtil;
import com.telrolin.htsg.common.dao.BaseDao;

// 操作[本地中心封面列表]DAO
// 参考包:android.database.sqlite
public class LocalcenterCoverListDao extends BaseDao {
	private static LocalcenterCoverListDao dao = null;

	// 单例构造
	private LocalcenterCoverListDao(Context context) {
		super(context);
	}

	// 单例入口
	public static LocalcenterCoverListDao getInstance(Context context) {
		if (dao == null)
			dao = new LocalcenterCoverListDao(context.getApplicationContext());
		return dao;
	}

	// 查询最新[本地中心封面记录]
	public String queryLatestCoverPath() {
		SQLiteDatabase sqliteDB = getSQLiteDB();
		String latestCoverPath = null;
		Cursor cursor = null;
		try {
			String orderBy = "_id desc";
			// "0,1" means offset 0 and one row, so with _id descending only the row with the
			// highest _id comes back.
			String limit = "0,1";
			cursor = sqliteDB.query(
					"maintain_localcenter_cover_list", null, null, null,
					null, null, orderBy, limit);
			if (cursor != null && cursor.moveToFirst())
				latestCoverPath = cursor.getString(1);
		} finally {
			// Cursor and database are released together in finally; the cursor is still null here
			// if the query threw.
			DBUtil.releaseResource(cursor, sqliteDB);
		}
		return latestCoverPath;
	}
	

}
