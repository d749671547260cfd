/*
 * Caches the logged-in user's id, platform code, name and avatar in shared preferences, plus three
 * UI values kept in separate files. keepLoginStatus writes the four user fields at login, and
 * clearLoginStatus wipes them at logout. isOnline treats a stored user id as the logged-in flag.
 * The tutorial, chat-tip and arrow-count values live in files whose names carry a suffix, so
 * clearing the main file leaves them in place.
 */
package com.telrolin.htsg.common.keeper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 用户信息 (本地缓存)
 */
public class UserInfoKeeper{

	/**
	 * Same file as CookieKeeper, so everything written there lives alongside these user fields.
	 */
	private static final String PREFERENCES_NAME = "com.telrolin.htsg";

	//保存用户Id
	public static void keepUserId(Context context,Integer userId){
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_MULTI_PROCESS); 
		SharedPreferences.Editor editor = pref.edit();
		// putInt unboxes userId, so a null Integer throws NullPointerException before anything is
		// written.
		editor.putInt("userId", userId);
		editor.commit();
	}
	
	//保存平台
	public static void keepPlatformCode(Context context,Integer platformCode){
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,Context.MODE_MULTI_PROCESS); 
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt("platformCode", platformCode);
		editor.commit();
	}
	//保存用户名称
	public static void keepUserName(Context context,String userName){
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,Context.MODE_MULTI_PROCESS); 
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("userName", userName);
		editor.commit();
	}
	
	//保存用户头像
	public static void keepUserAvatar(Context context,String userAvatar){
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,Context.MODE_MULTI_PROCESS); 
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("userAvatar", userAvatar);
		editor.commit();
	}
	
	public static void keepTutorials(Context context,boolean tutorials){
		// The name suffix puts this flag in its own file, out of reach of clear.
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME+"tutorials",Context.MODE_MULTI_PROCESS); 
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("tutorials", tutorials);
		editor.commit();
	}
	
	public static boolean readtutorials(Context context){
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME+"tutorials",Context.MODE_MULTI_PROCESS); 
		// False until keepTutorials has stored a value.
		return pref.getBoolean("tutorials", false);
	}
	
	public static void keepChatTip(Context context,boolean chattip){
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME+"chattip",Context.MODE_MULTI_PROCESS); 
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("chattip", chattip);
		editor.commit();
	}
	
	public static boolean readChatTip(Context context){
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME+"chattip",Context.MODE_MULTI_PROCESS); 
		return pref.getBoolean("chattip", false);
	}
	
	public static void keepShowArrowCount(Context context,Integer showArrowCount){
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME+"showArrowCount",Context.MODE_MULTI_PROCESS); 
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt("showArrowCount", showArrowCount);
		editor.commit();
	}
	
	public static Integer readShowArrowCount(Context context){
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME+"showArrowCount",Context.MODE_MULTI_PROCESS); 
		// Returns 0 when no count has been saved.
		return pref.getInt("showArrowCount", 0);
	}
	
	//清除各种信息
	public static void clear(Context context){
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,Context.MODE_MULTI_PROCESS); 
		SharedPreferences.Editor editor = pref.edit();
		// Removes every key in the main file, including the cookie and session id written by
		// CookieKeeper.
		editor.clear();
		editor.commit();
	}


	public static Integer readUserId(Context context){
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_MULTI_PROCESS); 
		// -1 means no user id is stored. isOnline relies on this value, so a stored id of -1 would
		// read as logged out.
		return pref.getInt("userId", -1);
	}
	//获取用户平台
	public static Integer readPlatformCode(Context context){
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_MULTI_PROCESS);
		// -1 when no platform code has been stored.
		return pref.getInt("platformCode", -1);
	}
	public static String readUserName(Context context){
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_MULTI_PROCESS);
		// A missing name or avatar comes back as an empty string rather than null.
		return pref.getString("userName", "");
	}
	
	public static String readUserAvatar(Context context){
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_MULTI_PROCESS);
		return pref.getString("userAvatar", "");
	}
	
	/*************************************** 以上是查询，下面是 保持用户登录状态  ，请在用户登录/注销时使用*****************************************************************/
	/**
	 * 当用户登录时调用此方法更新用户信息。
	 * @param context
	 * @param userId
	 * @param userName
	 * @param userAvatar
	 * @param platformCode
	 */
	public static void keepLoginStatus(Context context,Integer userId,String userName,String userAvatar,Integer platformCode){
		// Four separate commits. For example, if platformCode is null, the new userId is already
		// committed when its putInt throws, while the name and avatar keep their old values.
		keepUserId(context, userId);
		keepPlatformCode(context, platformCode);
		keepUserName(context, userName);
		keepUserAvatar(context, userAvatar);
	}
	
	/**
	 * 当用户退出时调用此方法清除用户信息
	 */
	public static void clearLoginStatus(Context context){
		clear(context);
	}

	/**
	 * 用户是否在线
	 * 
	 * @param context
	 * @return true 在线
	 */
	public static boolean isOnline(Context context) {
		// Example: after clearLoginStatus, readUserId falls back to -1, so this returns false.
		return (readUserId(context) != -1);
	}

	
}
