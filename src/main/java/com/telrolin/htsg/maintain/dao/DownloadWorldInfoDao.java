/*
 * Tracks world downloads in ztmaintain_download_world_info, where is_finished is 0 while a
 * download runs and is set to 1 when it ends. updateDownloadInfoFinished opens and releases its
 * own database handle, while queryAllDownloadingInfo works on a handle the caller supplies and
 * returns an open cursor.
 */
package com.telrolin.htsg.maintain.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telrolin.htsg.base.database.DBUtil;
import com.telrolin.htsg.common.dao.BaseDao;

//操作[正在下载世界信息]DAO
//参考包:android.database.sqlite
public class DownloadWorldInfoDao extends BaseDao {
	private static DownloadWorldInfoDao dao = null;

	// 单例构造
	private DownloadWorldInfoDao(Context context) {
		super(context);
	}

	// 单例入口
	public static DownloadWorldInfoDao getInstance(Context context) {
		if (dao == null)
			dao = new DownloadWorldInfoDao(context.getApplicationContext());
		return dao;
	}

	// 更新下载信息为下载完毕
	public void updateDownloadInfoFinished(Integer worldId) {
		SQLiteDatabase sqliteDB = getSQLiteDB();
		try {
			ContentValues values = new ContentValues();
			values.put("is_finished", 1);
			// Also matching is_finished=0 means only unfinished rows for the world change; rows
			// that are already 1 are left alone.
			String whereClause = "world_id=? and is_finished=?";
			String[] whereArgs = { String.valueOf(worldId), String.valueOf(0) };
			sqliteDB.update("ztmaintain_download_world_info", values,
					whereClause, whereArgs);
		} finally {
			DBUtil.releaseSQLiteDB(sqliteDB);
		}
	}

	// 查询所有未完成的下载信息
	public Cursor queryAllDownloadingInfo(SQLiteDatabase sqliteDB) {
		String selection = "is_finished=?";
		String[] selectionArgs = { String.valueOf(0) };
		String orderBy = "_id desc";
		Cursor cursor = sqliteDB.query("ztmaintain_download_world_info",
				null, selection, selectionArgs, null, null, orderBy);
		return cursor;
	}

}
