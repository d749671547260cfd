/*
 * Persists two session strings, a remember-me cookie and a JSESSIONID, in shared preferences and
 * reads them back. Each keep method writes one key with a synchronous commit. Each read method
 * returns null when its key was never stored.
 */
package com.telrolin.htsg.common.keeper;

import android.content.Context;
import android.content.SharedPreferences;

/*
 * 本类利用 SharedPreferences 工具类实现保存 服务器生成的Cookie ,用于保存登录状态。 
 */
public class CookieKeeper {

	public static final String IMZHITU_REMEMBER_ME_COOKIE = "IMZHITU_REMEMBER_ME_COOKIE";
	public static final String JSESSIONID = "JSESSIONID";

	/**
	 * Same file name as UserInfoKeeper uses, so UserInfoKeeper.clear also removes the cookie and
	 * session id stored here.
	 */
	private static final String PREFERENCES_NAME = "com.telrolin.htsg";

	// 保存Cookie
	public static void keepCookie(Context context, String cookie) {
		// MODE_MULTI_PROCESS makes getSharedPreferences reload the file if another process has
		// changed it.
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(IMZHITU_REMEMBER_ME_COOKIE, cookie);
		editor.commit();
	}

	// 保存jsessionId
	public static void keepJsessionId(Context context, String jsessionId) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(JSESSIONID, jsessionId);
		editor.commit();
	}

	// 获取 Cookie
	public static String readCookie(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_MULTI_PROCESS);
		return pref.getString(IMZHITU_REMEMBER_ME_COOKIE, null);
	}

	// 获取 jsessionId
	public static String readJsessionId(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_MULTI_PROCESS);
		return pref.getString(JSESSIONID, null);
	}
}
