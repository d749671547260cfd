/*
 * Stores a push client id under the key clientId in a preferences file of its own and reads it
 * back, returning null if none is stored.
 */
package com.telrolin.htsg.common.keeper;

import android.content.Context;
import android.content.SharedPreferences;

public class GexinPushClientIdKeeper {

	private static final String PREFERENCES_NAME = "com.igexin";

	// 保存clientId
	public static void keepPushClientId(Context context, String clientId) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("clientId", clientId);
		editor.commit();
	}

	// 清除信息
	public static void clear(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = pref.edit();
		// Removes every entry in this file, not just clientId.
		editor.clear();
		editor.commit();
	}

	// 获取pushClientId
	public static String readPushClientId(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_MULTI_PROCESS);
		return pref.getString("clientId", null);
	}
}
