/*
 * Reads and writes rows of maintain_cloud_storage_file, which ties a file name to a storage path,
 * width, height, size and the time the row was stored. Most operations come in pairs: one overload
 * works on an open SQLiteDatabase the caller passes in, so several steps can share one handle. The
 * other overload gets a handle from getSQLiteDB, delegates to the first, and then hands the handle
 * to DBUtil for release. Instances come only from getInstance, which keeps one object per process
 * in a static field.
 */
package com.telrolin.htsg.maintain.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telrolin.htsg.base.database.DBUtil;
import com.telrolin.htsg.common.dao.BaseDao;
import com.telrolin.htsg.common.pojo.CloudStorageFile;

import java.util.Calendar;
import java.util.Date;

//操作[云存储文件]DAO
//参考包:android.database.sqlite
public class CloudStorageFileDao extends BaseDao {
	/**
	 * Cached instance, created on the first getInstance call and returned on every later call.
	 */
	private static CloudStorageFileDao dao = null;

	// 单例构造
	private CloudStorageFileDao(Context context) {
		super(context);
	}

	// 单例入口
	public static CloudStorageFileDao getInstance(Context context) {
		if (dao == null)
			dao = new CloudStorageFileDao(context.getApplicationContext());
		return dao;
	}

	// 根据文件名查询存储路径
	public String queryStoragePathByName(String fileName) {
		String storagePath = null;
		SQLiteDatabase sqliteDB = getSQLiteDB();
		try {
			storagePath = queryStoragePathByName(sqliteDB, fileName);
		} finally {
			// The release sits in finally, so the handle is passed back even when the query
			// throws.
			DBUtil.releaseSQLiteDB(sqliteDB);
		}
		return storagePath;
	}

	// 根据文件名查询存储路径
	public String queryStoragePathByName(SQLiteDatabase sqliteDB, String fileName) {
		String storagePath = null;
		String selection = "file_name=?";
		String[] columns = { "storage_path" };
		// A distinct query on file_name; if several rows match, only the first row's storage_path
		// is read, and null is returned when nothing matches.
		Cursor cursor = sqliteDB.query(true,
				"maintain_cloud_storage_file", columns, selection,
				new String[] { fileName }, null, null, null, null);
		try {
			if (cursor != null && cursor.moveToFirst()) {
				storagePath = cursor.getString(0);
			}
		} finally {
			DBUtil.releaseCursor(cursor);
		}
		return storagePath;
	}

	// 保存 CloudStorageFile
	public long saveCloudStorageFile(SQLiteDatabase sqliteDB, String fileName, String storagePath,
			int width, int height, long size) {
		Date date = new Date();
		ContentValues values = new ContentValues();
		values.put("file_name", fileName);
		values.put("storage_path", storagePath);
		values.put("width", width);
		values.put("height", height);
		// storage_date holds the current time as milliseconds since the epoch, and
		// queryCloudStorageFileByName turns it back into a Date.
		values.put("storage_date", date.getTime());
		values.put("size", size);
		// The value BaseDao.save returns for this insert is passed back to the caller unchanged.
		long cloudStorageFileId = save(sqliteDB,
				"maintain_cloud_storage_file", values);
		return cloudStorageFileId;
	}

	// 保存 CloudStorageFile
	public long saveCloudStorageFile(String fileName, String storagePath,
			int width, int height, long size) {
		SQLiteDatabase sqliteDB = getSQLiteDB();
		long cloudStorageFileId = saveCloudStorageFile(sqliteDB, fileName, storagePath,
				width, height, size);
		DBUtil.releaseSQLiteDB(sqliteDB);
		return cloudStorageFileId;
	}

	// 根据文件名查询[云存储文件]
	public CloudStorageFile queryCloudStorageFileByName(SQLiteDatabase sqliteDB, String fileName) {
		CloudStorageFile cloudStorageFile = null;
		String selection = "file_name=?";
		// Selects every column, so the constructor call below depends on the table's column order:
		// index 5 is read as the stored millisecond time and indexes 0, 3 and 4 as ints.
		Cursor cursor = sqliteDB.query(
				true, "maintain_cloud_storage_file", null,
				selection, new String[] { fileName }, null, null, null, null);
		try {
		if (cursor != null && cursor.moveToFirst()) {
			// 存储时间
			Calendar ca = Calendar.getInstance();
			// The stored milliseconds become a Date through Calendar; for example, 0 gives the
			// start of the epoch.
			Long storageDateTime = cursor.getLong(5);
			ca.setTimeInMillis(storageDateTime);
			Date storageDate = ca.getTime();
			// 构造云存储文件
			cloudStorageFile = new CloudStorageFile(cursor.getInt(0),
					cursor.getString(1), cursor.getString(2),
					cursor.getInt(3), cursor.getInt(4),
					storageDate, cursor.getLong(6));
		}
		} finally {
			DBUtil.releaseCursor(cursor);
		}
		return cloudStorageFile;
	}
	
}
