/*
 * Reads and writes rows of the local user_info table, each keyed by user_id, through a single
 * shared instance. Methods that take a SQLiteDatabase work on a database the caller opened and
 * leave it open. The overloads without one obtain it with getSQLiteDB, delegate, and release it in
 * a finally block even when the write throws. Static builders turn a cursor row, read by column
 * position, or a server JSON object, read by key, into UserInfo or UserOnlineInfo objects. The
 * JSON builders use optInt and optString, so a missing key becomes 0 or "" instead of an error.
 */
package com.telrolin.htsg.profile.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telrolin.htsg.base.database.DBUtil;
import com.telrolin.htsg.common.dao.BaseDao;
import com.telrolin.htsg.common.pojo.UserInfo;
import com.telrolin.htsg.common.pojo.UserOnlineInfo;
import com.telrolin.htsg.common.util.StringUtil;
import com.telrolin.htsg.profile.pojo.ProfileInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoDao extends BaseDao {

	private static final String Tag = "UserInfoDao";
	
	/**
	 * Holds the instance built by getInstance; it is created lazily and never replaced.
	 */
	private static UserInfoDao dao;
	
	private UserInfoDao(Context context) {
		super(context);
	}

	/**
	 * <读取默认dao实例>
	 * @param context 调用者对象
	 * @return UserInfoDao
	 */
	public static UserInfoDao getInstance(Context context) {
		// Created on the first call with that caller's application context; later calls return the same
		// instance whatever context they pass.
		if (dao == null) {
			dao = new UserInfoDao(context.getApplicationContext());
		}
		return dao;
	}

	/**
	 * <用来本地检测登录的用户是否登录过>
	 * @param sqliteDB
	 * @param userId
	 * @return true 表示已经登录 false 表示没有登录过
	 */
	public boolean checkLoginAccount(SQLiteDatabase sqliteDB, Integer userId){
		// Returns true when at least one row has this user_id. The finally block releases the
		// cursor on both return paths. userId goes through String.valueOf, so a null Integer is
		// bound as the text "null".
		Cursor cursor = null;
		try {
			String selection = "user_id=?";
			cursor = sqliteDB.query("user_info", null, selection, new String[]{String.valueOf(userId)}, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				return true;
			} else {
				return false;
			}
		} finally {
			DBUtil.releaseCursor(cursor);
		}
	}

	/**
	 * <保存或者更新userInfo>
	 * @param userInfo
	 */
	public void saveOrUpdateUserInfo(UserInfo userInfo) {
		// The database is released in finally, so it is freed even if the insert or update throws.
		SQLiteDatabase sqliteDB = getSQLiteDB();
		try {
			saveOrUpdateUserInfo(sqliteDB, userInfo);
		} finally {
			DBUtil.releaseSQLiteDB(sqliteDB);
		}
	}

	/**
	 * <保存或者更新userInfo>
	 * @param sqliteDB
	 * @param userInfo
	 */
	public void saveOrUpdateUserInfo(SQLiteDatabase sqliteDB, UserInfo userInfo) {
		// Chooses the statement with a lookup on user_id: an existing row is updated in place,
		// otherwise a new row is inserted. This keeps at most one row per user as long as writes
		// go through this method.
		if(checkUserInfoExists(sqliteDB, userInfo.getUserId())){
			updateUserInfo(sqliteDB, userInfo);
		} else {
			saveUserInfo(sqliteDB,userInfo);
		}
	}

	/**
	 * <保存userInfo，不做userId的存在性检测>
	 * @param sqliteDB
	 * @param userInfo
	 */
	public void saveUserInfo(SQLiteDatabase sqliteDB, UserInfo userInfo) {
		// Writes every login-related column, including user_id. Calling this for a user that
		// already has a row adds a second row for the same id, which is why saveOrUpdateUserInfo
		// checks first.
		ContentValues values = new ContentValues();
		values.put("user_id", userInfo.getUserId());
		values.put("login_code", userInfo.getLoginCode());
		values.put("password", userInfo.getPassword());
		values.put("user_name", userInfo.getUserName());
		values.put("user_avatar", userInfo.getUserAvatar());
		values.put("user_avatar_l", userInfo.getUserAvatarL());
		values.put("sex", userInfo.getSex());

		values.put("platform_code", userInfo.getPlatformCode());
		values.put("platform_id", userInfo.getPlatformId());
		values.put("platform_token", userInfo.getPlatformToken());
		values.put("platform_token_expires", userInfo.getPlatformTokenExpires());
		values.put("push_token", userInfo.getPushToken());

		values.put("email", userInfo.getEmail());
		values.put("address", userInfo.getAddress());

		values.put("accept_sys_push", userInfo.getAcceptSysPush());
		values.put("accept_comment_push", userInfo.getAcceptCommentPush());
		values.put("accept_reply_push", userInfo.getAcceptReplyPush());
		values.put("accept_liked_push", userInfo.getAcceptLikedPush());
		values.put("accept_keep_push", userInfo.getAcceptKeepPush());
		values.put("accept_concern_push", userInfo.getAcceptConcernPush());
		values.put("accept_privatemsg_push", userInfo.getAcceptMsgPush());
		values.put("accept_chat_privatemsg_push", userInfo.getAcceptChatMsgPush());

		values.put("concern_count", userInfo.getConcernCount());
		values.put("follow_count", userInfo.getFollowCount());
		values.put("world_count", userInfo.getWorldCount());
		values.put("liked_count", userInfo.getLikedCount());
		values.put("keep_count", userInfo.getKeepCount());
		
		sqliteDB.insert("user_info", null, values);
	}

	/**
	 * <更新此次登录的userInfo，不做userId的存在性检测>
	 * @param sqliteDB
	 * @param userInfo
	 */
	public void updateUserInfo(SQLiteDatabase sqliteDB, UserInfo userInfo) {
		// Writes the same columns as saveUserInfo except user_id, which serves only as the match
		// key. birthday, signature and user_label are not touched, so values set through the
		// profile, label and signature updates survive a login refresh.
		ContentValues values = new ContentValues();
		values.put("login_code", userInfo.getLoginCode());
		values.put("password", userInfo.getPassword());
		values.put("user_name", userInfo.getUserName());
		values.put("user_avatar", userInfo.getUserAvatar());
		values.put("user_avatar_l", userInfo.getUserAvatarL());
		values.put("sex", userInfo.getSex());

		values.put("platform_code", userInfo.getPlatformCode());
		values.put("platform_id", userInfo.getPlatformId());
		values.put("platform_token", userInfo.getPlatformToken());
		values.put("platform_token_expires", userInfo.getPlatformTokenExpires());
		values.put("push_token", userInfo.getPushToken());

		values.put("email", userInfo.getEmail());
		values.put("address", userInfo.getAddress());

		values.put("accept_sys_push", userInfo.getAcceptSysPush());
		values.put("accept_comment_push", userInfo.getAcceptCommentPush());
		values.put("accept_reply_push", userInfo.getAcceptReplyPush());
		values.put("accept_liked_push", userInfo.getAcceptLikedPush());
		values.put("accept_keep_push", userInfo.getAcceptKeepPush());
		values.put("accept_concern_push", userInfo.getAcceptConcernPush());
		values.put("accept_privatemsg_push", userInfo.getAcceptMsgPush());
		values.put("accept_chat_privatemsg_push", userInfo.getAcceptChatMsgPush());

		values.put("concern_count", userInfo.getConcernCount());
		values.put("follow_count", userInfo.getFollowCount());
		values.put("world_count", userInfo.getWorldCount());
		values.put("liked_count", userInfo.getLikedCount());
		values.put("keep_count", userInfo.getKeepCount());
		
		// If no row matches, nothing is written and no error is raised.
		sqliteDB.update("user_info", values,  "user_id=?", new String[]{String.valueOf(userInfo.getUserId())} );
	}

	/**
	 * <清除token，开关都不变>
	 * @param userInfo
	 */
	public void clearToken(UserInfo userInfo) {
		// Writes only push_token, taking whatever value the given userInfo holds. The token is
		// cleared only if the caller has already blanked it on that object. All switch and count
		// columns stay as they are.
		SQLiteDatabase sqliteDB = getSQLiteDB();
		try {
			ContentValues values = new ContentValues();
			values.put("push_token", userInfo.getPushToken());
			sqliteDB.update("user_info", values,  "user_id=?", new String[]{String.valueOf(userInfo.getUserId())} );
		} finally {
			DBUtil.releaseSQLiteDB(sqliteDB);
		}
	}

	private void updateUserInfo(SQLiteDatabase dataBase, ProfileInfo profileInfo){
		ContentValues values = new ContentValues();
		// The stored password is taken from the new password field when one was given, and
		// birthday is written only by this profile update.
		if (!StringUtil.checkIsEmpty(profileInfo.getNewPassword())) values.put("password", profileInfo.getNewPassword());
		// Unlike the login update, this touches only profile columns and also writes birthday. An
		// empty or null new password leaves the stored password unchanged.
		values.put("user_name", profileInfo.getUserName());
		values.put("user_avatar", profileInfo.getUserAvatar());
		values.put("user_avatar_l", profileInfo.getUserAvatarL());
		values.put("sex", profileInfo.getSex());
		values.put("email", profileInfo.getEmail());
		values.put("address", profileInfo.getAddress());
		values.put("birthday", profileInfo.getBirthday());

		dataBase.update("user_info", values,  "user_id=?", new String[]{String.valueOf(profileInfo.getUserId())} );
	}

	/**
	 * Sets only user_label, keeping the caller's string as is, such as the comma-joined text the
	 * label screen builds.
	 */
	private void updateUserLabel(SQLiteDatabase dataBase, Integer userId, String userLabel){
		ContentValues values = new ContentValues();
		values.put("user_label", userLabel);
		dataBase.update("user_info", values,  "user_id=?", new String[]{String.valueOf(userId)} );
	}

	/**
	 * <更新信息>
	 * @param profileInfo
	 */
	public void updateUserInfo(ProfileInfo profileInfo) {
		// Opens and releases the database around the private profile update of the same name.
		SQLiteDatabase sqliteDB = getSQLiteDB();
		try {
			updateUserInfo(sqliteDB, profileInfo);
		} finally {
			DBUtil.releaseSQLiteDB(sqliteDB);
		}
	}

	/**
	 * <更新用户个人标签>
	 * @param userId
	 * @param userLabel
	 */
	public void updateUserLabel(Integer userId, String userLabel) {
		// Opens and releases the database around the private label update.
		SQLiteDatabase sqliteDB = getSQLiteDB();
		try {
			updateUserLabel(sqliteDB, userId, userLabel);
		} finally {
			DBUtil.releaseSQLiteDB(sqliteDB);
		}
	}

	/**
	 * <更新用户个人签名>
	 * @param userId
	 * @param signature
	 */
	public void updateSignature(Integer userId, String signature) {
		// Sets only the signature column for the matching user; the database is released in
		// finally.
		SQLiteDatabase sqliteDB = getSQLiteDB();
		try {
			ContentValues values = new ContentValues();
			values.put("signature", signature);
			sqliteDB.update("user_info", values,  "user_id=?", new String[]{String.valueOf(userId)} );
		} finally {
			DBUtil.releaseSQLiteDB(sqliteDB);
		}
	}
	
	/**
	 * <查询用户基本信息>
	 * @param sqliteDB
	 * @param userId
	 * @return
	 */
	public Cursor queryUserInfo(SQLiteDatabase sqliteDB, Integer userId){
		// Selects all columns in table order and returns the open cursor. The caller must position
		// it and release it, and buildUserInfoFromCursor can read it by index.
		String selection = "user_id=?";
		Cursor cursor = sqliteDB.query("user_info", null, selection, new String[]{String.valueOf(userId)}, null, null, null);
		return cursor;
	}
	
	/**
	 * <用来本地检测本人的用户信息是否存在>
	 * @param sqliteDB
	 * @param userId
	 * @return true表示存在 false 表示不存在
	 */
	public boolean checkUserInfoExists(SQLiteDatabase sqliteDB, Integer userId){
		// Same lookup as checkLoginAccount, but a null cursor is treated as "not found". The
		// cursor is released only on the non-null path.
		String selection = "user_id=?";
		Cursor cursor = sqliteDB.query("user_info", null, selection, new String[]{String.valueOf(userId)}, null, null, null);
		if(cursor != null){
			try {
				if(cursor.moveToFirst()){
					return true;
				} 
			} finally {
				DBUtil.releaseCursor(cursor);
			}
		}
		return false;
	}

	/**
	 * <从数据库中组合上次登录的用户基本信息>
	 * @param cursor
	 * @return
	 */
	public static UserInfo buildUserInfoFromCursor(Cursor cursor) {
		// Reads columns 0 to 30 by position, so the cursor must already sit on a row. Its column
		// order, for example the table order from queryUserInfo, must match the UserInfo
		// constructor's parameter order. Adding or reordering a table column shifts every later
		// value into the wrong field.
		UserInfo userInfo = new UserInfo(
				cursor.getInt(0),
				cursor.getInt(1),
				cursor.getString(2),
				cursor.getString(3),
				cursor.getString(4),
				cursor.getString(5),
				cursor.getString(6),
				cursor.getInt(7),
				cursor.getInt(8),

				cursor.getString(9),
				cursor.getString(10),
				cursor.getLong(11),
				cursor.getString(12),
				cursor.getString(13),
				cursor.getString(14),
				cursor.getString(15),
				cursor.getString(16),

				cursor.getInt(17),
				cursor.getInt(18),
				cursor.getInt(19),
				cursor.getInt(20),
				cursor.getInt(21),
				cursor.getInt(22),
				cursor.getInt(23),
				cursor.getInt(24),

				cursor.getInt(25),
				cursor.getInt(26),
				cursor.getInt(27),
				cursor.getInt(28),
				cursor.getString(29),
				cursor.getInt(30)
		);
		return userInfo;
	}

	/**
	 * <构造用户的基本信息（从线上查询转化来）>
	 * @param dateFormat
	 * @param jsonObject
	 * @return
	 * @throws JSONException
	 * @throws ParseException
	 */
	public static UserOnlineInfo buildUserOnlineInfoFromJSONObj(SimpleDateFormat dateFormat, JSONObject jsonObject) throws JSONException, ParseException {
		// Uses the caller's formatter for registerDate. A missing registerDate yields "", which
		// the formatter rejects with ParseException, so that key is effectively required while the
		// others default.
		UserOnlineInfo userOnlineInfo = new UserOnlineInfo(
				jsonObject.optInt("id"),
				jsonObject.optString("userName"),
				jsonObject.optString("userAvatar"),
				jsonObject.optString("userAvatarL"),
				jsonObject.optInt("sex"),
				jsonObject.optString("email"),
				jsonObject.optString("address"),
				dateFormat.parse(jsonObject.optString("registerDate")),
				jsonObject.optInt("online"),

				jsonObject.optInt("concernCount"),
				jsonObject.optInt("followCount"),
				jsonObject.optInt("worldCount"),
				jsonObject.optInt("likedCount"),
				jsonObject.optInt("keepCount"),

				jsonObject.optString("birthday"),
				jsonObject.optString("signature"),
				jsonObject.optInt("isMututal"),
				jsonObject.optString("userLabel")

				);
		return userOnlineInfo;
	}

	/**
	 * <构建recommend用户的基本信息（从线上查询转化来）>
	 * @param dateFormat
	 * @param jsonObject
	 * @return
	 * @throws JSONException
	 * @throws ParseException
	 */
	public static UserOnlineInfo buildUserOnlineInfoFromRecommendJSONObj(SimpleDateFormat dateFormat, JSONObject jsonObject) throws JSONException, ParseException {
		// Same shape as the plain builder, but it takes recommendId first, then id. It ends with
		// isMututal and recommendDesc instead of birthday, signature and userLabel.
		UserOnlineInfo userOnlineInfo = new UserOnlineInfo(
				jsonObject.optInt("recommendId"),
				jsonObject.optInt("id"),
				jsonObject.optString("userName"),
				jsonObject.optString("userAvatar"),
				jsonObject.optString("userAvatarL"),
				jsonObject.optInt("sex"),
				jsonObject.optString("email"),
				jsonObject.optString("address"),
				dateFormat.parse(jsonObject.optString("registerDate")),
				jsonObject.optInt("online"),

				jsonObject.optInt("concernCount"),
				jsonObject.optInt("followCount"),
				jsonObject.optInt("worldCount"),
				jsonObject.optInt("likedCount"),
				jsonObject.optInt("keepCount"),
				jsonObject.optInt("isMututal"),
				jsonObject.optString("recommendDesc")

				);
		return userOnlineInfo;
	}

	/**
	 * <构建服务器端推荐的用户信息>
	 * @param dateFormat
	 * @param jsonObject
	 * @return
	 * @throws JSONException
	 * @throws ParseException
	 */
	public static UserOnlineInfo buildUserOnlineInfoFromPlatformRecommendJSONObj(SimpleDateFormat dateFormat, JSONObject jsonObject) throws JSONException, ParseException {
		// Like the recommend builder without recommendId; it adds platformCode before
		// recommendDesc.
		UserOnlineInfo userOnlineInfo = new UserOnlineInfo(
				jsonObject.optInt("id"),
				jsonObject.optString("userName"),
				jsonObject.optString("userAvatar"),
				jsonObject.optString("userAvatarL"),
				jsonObject.optInt("sex"),
				jsonObject.optString("email"),
				jsonObject.optString("address"),
				dateFormat.parse(jsonObject.optString("registerDate")),
				jsonObject.optInt("online"),

				jsonObject.optInt("concernCount"),
				jsonObject.optInt("followCount"),
				jsonObject.optInt("worldCount"),
				jsonObject.optInt("likedCount"),
				jsonObject.optInt("keepCount"),
				jsonObject.optInt("isMututal"),
				jsonObject.optInt("platformCode"),
				jsonObject.optString("recommendDesc")

				);
		return userOnlineInfo;
	}

	/**
	 * <构造用户的更详细的基本信息（从线上查询转化来）>
	 * @param jsonObject
	 * @return
	 * @throws JSONException
	 * @throws ParseException
	 */
	public static UserOnlineInfo buildUserOnlineInfoFromJSONObj(JSONObject jsonObject) throws JSONException, ParseException {
		// Builds its own formatter for "yyyy-MM-dd HH:mm:ss" with Locale.CHINA, so registerDate
		// must use that exact layout or parsing throws ParseException.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		UserOnlineInfo userOnlineInfo = new UserOnlineInfo(
				jsonObject.optInt("id"),
				jsonObject.optString("userName"),
				jsonObject.optString("userAvatar"),
				jsonObject.optString("userAvatarL"),
				jsonObject.optInt("sex"),
				jsonObject.optString("email"),
				jsonObject.optString("address"),
				dateFormat.parse(jsonObject.optString("registerDate")),
				jsonObject.optInt("online"),

				jsonObject.optInt("concernCount"),
				jsonObject.optInt("followCount"),
				jsonObject.optInt("worldCount"),
				jsonObject.optInt("likedCount"),
				jsonObject.optInt("keepCount"),

				jsonObject.optString("birthday"),
				jsonObject.optString("signature"),
				jsonObject.optInt("isMututal"),
				jsonObject.optString("userLabel")

				);

		// socialAccounts is optional; when present, each element is read with getInt and appended
		// in array order. An element that cannot be read as an int throws JSONException and aborts
		// the whole build.
		JSONArray socialAccountsObjs = jsonObject.optJSONArray("socialAccounts");
		if (socialAccountsObjs !=null) {
			for (int i = 0; i < socialAccountsObjs.length(); i++) {
				userOnlineInfo.getSocialAccounts().add(socialAccountsObjs.getInt(i));
			}
		}

		return userOnlineInfo;
	}

}
