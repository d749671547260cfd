// Stand-in for the ShareSDK entry class: hands out the platforms by name. initSDK and stopSDK do
// nothing. A test hands in a platform's answer with setAnswer; without one every action is
// answered "cancelled" (not authorised).
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;

public class ShareSDK {
	private static final HashMap<String, HashMap<String, Object>> answers = new HashMap<String, HashMap<String, Object>>();

	public static void initSDK(Context context, boolean enableStatistics) {
	}

	public static void stopSDK(Context context) {
	}

	public static Platform getPlatform(Context context, String name) {
		return new Platform(context, name);
	}

	/**
	 * Test hook: the next action on the named platform ("SinaWeibo", "QZone", "Renren", ...)
	 * completes with res, and the account keys of res (userId, token, expiresIn, nickname) are
	 * stored in the platform's PlatformDb.
	 */
	public static synchronized void setAnswer(String platformName, HashMap<String, Object> res) {
		answers.put(platformName, res);
	}

	static synchronized HashMap<String, Object> takeAnswer(String platformName) {
		return answers.remove(platformName);
	}
}
