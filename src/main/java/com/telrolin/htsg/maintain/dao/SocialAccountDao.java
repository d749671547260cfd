/*
 * Answers two lookups on a database handle the caller supplies: whether a user_info row exists for
 * a user id, and which account is stored for a social platform code in maintain_social_account.
 * Those two lookups close their cursors before returning. queryAllSocialAccountInfo instead
 * returns its cursor open, and the caller must close it.
 */
package com.telrolin.htsg.maintain.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telrolin.htsg.common.dao.BaseDao;
import com.telrolin.htsg.common.pojo.UserInfo;

//操作[社交账户]DAO
//参考包:android.database.sqlite
public class SocialAccountDao extends BaseDao {
	private static SocialAccountDao dao = null;

	// 单例构造
	private SocialAccountDao(Context context) {
		super(context);
	}

	// 单例入口
	public static SocialAccountDao getInstance(Context context) {
		if (dao == null)
			dao = new SocialAccountDao(context.getApplicationContext());
		return dao;
	}

	// 查看用户是否已登录
	public boolean checkLoginAccount(SQLiteDatabase sqliteDB, Integer userId) {
		boolean isLogined = false;
		String selection = "user_id=?";
		Cursor cursor = sqliteDB.query("user_info", null,
				selection, new String[] { String.valueOf(userId) },
				null, null, null);
		// Any matching row counts as logged in; none of the row's contents are read.
		if (cursor != null && cursor.moveToFirst())
			isLogined = true;
		if (cursor != null)
			cursor.close();
		return isLogined;
	}

	// 根据社交平台找出授权账户信息
	public UserInfo queryAuthorizeAccountInfo(SQLiteDatabase sqliteDB,
			Integer platformCode) {
		UserInfo userInfo = null;
		String selection = "platform_code=?";
		Cursor cursor = sqliteDB.query("maintain_social_account", null,
				selection, new String[] { String.valueOf(platformCode) },
				null, null, null);
		if (cursor != null && cursor.moveToFirst()) {
			// Only the first matching row is used, with columns 1 and 2 passed to UserInfo; null
			// is returned when the platform has no row.
			userInfo = new UserInfo(cursor.getString(1), cursor.getString(2));
		}
		if (cursor != null)
			cursor.close();
		return userInfo;
	}

	// 查询所有[社交账户]信息
	public Cursor queryAllSocialAccountInfo(SQLiteDatabase sqliteDB) {
		Cursor cursor = sqliteDB.query("maintain_social_account", null, null,
				null, null, null, null);
		return cursor;
	}

}
