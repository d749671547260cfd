/*
 * Singleton DAO that looks up ztmaintain_liked_worlds rows by world id, using a database handle
 * the caller supplies.
 */
package com.telrolin.htsg.maintain.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telrolin.htsg.common.dao.BaseDao;

//操作[喜欢的世界]DAO
//参考包:android.database.sqlite
public class LikedWorldsDao extends BaseDao {
	private static LikedWorldsDao dao = null;

	// 单例构造
	private LikedWorldsDao(Context context) {
		super(context);
	}

	// 单例入口
	public static LikedWorldsDao getInstance(Context context) {
		if (dao == null)
			dao = new LikedWorldsDao(context.getApplicationContext());
		return dao;
	}

	// 根据世界ID查询[喜欢的世界]
	public Cursor queryLikedWorldsMetaByWorldId(SQLiteDatabase sqliteDB,
			Integer worldId) {
		String selection = "world_id=?";
		Cursor cursor = sqliteDB.query("ztmaintain_liked_worlds", null,
				selection, new String[] { String.valueOf(worldId) }, null,
				null, null);
		return cursor;
	}

}
