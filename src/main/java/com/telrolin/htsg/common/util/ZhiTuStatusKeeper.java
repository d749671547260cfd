/*
 * Stores boolean flags in one named SharedPreferences file. keepStatus writes a single key,
 * readStatus reads it back as false when the key is absent, and clear removes every key in that
 * file at once.
 */
package com.telrolin.htsg.common.util;

import android.content.Context;
import android.content.SharedPreferences;

public class ZhiTuStatusKeeper {
	public static final String STATUS_DOWNLOAD = "download";

	private final static String PREFERENCES_NAME = "com_telrolin_htsg_status";

	public static void keepStatus(Context context, String key, boolean status) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(key, status);
		// commit writes synchronously, so the flag is stored before this method returns.
		editor.commit();
	}
	
	public static void clear(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
		SharedPreferences.Editor editor = pref.edit();
		editor.clear();
		editor.commit();
	}

	public static boolean readStatus(Context context, String key) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
		return pref.getBoolean(key, false);
	}
}
