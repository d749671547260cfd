/*
 * Reads and updates integer settings stored in maintain_sys_attribute, keyed by attr_name. The
 * query and the update each come as a pair. One overload uses an open SQLiteDatabase from the
 * caller; the other opens a handle, delegates, and releases the handle in finally, even when the
 * inner call throws.
 */
package com.telrolin.htsg.maintain.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telrolin.htsg.base.database.DBUtil;
import com.telrolin.htsg.common.dao.BaseDao;

// 操作[系统属性]DAO
// 参考包:android.database.sqlite
public class SysAttributeDao extends BaseDao {
	private static SysAttributeDao dao = null;

	// 单例构造
	private SysAttributeDao(Context context) {
		super(context);
	}

	// 单例入口
	public static SysAttributeDao getInstance(Context context) {
		if (dao == null)
			dao = new SysAttributeDao(context.getApplicationContext());
		return dao;
	}

	// 根据属性名称查询属性值
	public Integer queryAttrValueByName(String attrName) {
		SQLiteDatabase sqliteDB = getSQLiteDB();
		Integer attrValue;
		try {
			attrValue = queryAttrValueByName(sqliteDB, attrName);
		} finally {
			DBUtil.releaseSQLiteDB(sqliteDB);
		}
		return attrValue;
	}
	
	// 根据属性名称查询属性值
	public Integer queryAttrValueByName(SQLiteDatabase sqliteDB, String attrName) {
		// Null means no row matched; a stored value is read with getInt(0).
		Integer attrValue = null;
		String selection = "attr_name=?";
		String[] columns = { "attr_value" };
		Cursor cursor = sqliteDB.query(true,
				"maintain_sys_attribute", columns, selection,
				new String[] { attrName }, null, null, null, null);
		try {
			if (cursor != null && cursor.moveToFirst())
				attrValue = cursor.getInt(0);
		} finally {
			DBUtil.releaseCursor(cursor);
		}
		return attrValue;
	}

	// 更新属性名称对应的属性值
	public void updateAttrValue(ContentValues values, String attrName) {
		SQLiteDatabase sqliteDB = getSQLiteDB();
		try {
			updateAttrValue(sqliteDB, values, attrName);
		} finally {
			DBUtil.releaseSQLiteDB(sqliteDB);
		}
	}

	// 更新属性名称对应的属性值
	public void updateAttrValue(SQLiteDatabase sqliteDB, ContentValues values, String attrName) {
		// Changes every row with this attr_name; no row is inserted when the name is absent, and
		// the count of changed rows is not returned.
		sqliteDB.update("maintain_sys_attribute", values, "attr_name=?",
				new String[] { attrName });
	}
	
}
