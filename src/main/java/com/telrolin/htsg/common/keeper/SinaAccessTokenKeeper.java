package com.telrolin.htsg.common.keeper;

import android.content.Context;
import android.content.SharedPreferences;

import com.weibo.sdk.android.Oauth2AccessToken;

public class SinaAccessTokenKeeper {

	/**
	 * A file of its own, so clear here removes only the Sina token.
	 */
	private static final String PREFERENCES_NAME = "com_weibo_sdk_android";

	// 保存token
	public static void keepAccessToken(Context context, Oauth2AccessToken token) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("token", token.getToken());
		editor.putLong("expiresTime", token.getExpiresTime());
		editor.commit();
	}

	// 清除token
	public static void clear(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = pref.edit();
		editor.clear();
		editor.commit();
	}

	// 读取token; with nothing kept, the token is empty and its session not valid.
	public static Oauth2AccessToken readAccessToken(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_MULTI_PROCESS);
		Oauth2AccessToken token = new Oauth2AccessToken(pref.getString("token", ""), "0");
		token.setExpiresTime(pref.getLong("expiresTime", 0));
		return token;
	}
}
