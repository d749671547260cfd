// Stand-in for the ShareSDK PlatformDb class: a platform's stored account (user id, access token,
// expiry, "nickname"), kept in the app's shared preferences as the SDK keeps it.
package cn.sharesdk.framework;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class PlatformDb {
	private final SharedPreferences prefs;

	PlatformDb(Context context, String platformName) {
		prefs = context.getSharedPreferences("ShareSDK_" + platformName, Context.MODE_PRIVATE);
	}

	public String get(String key) {
		return prefs.getString(key, null);
	}

	public void put(String key, String value) {
		prefs.edit().putString(key, value).commit();
	}

	public String getUserId() {
		return get("userId");
	}

	public void putUserId(String userId) {
		put("userId", userId);
	}

	public String getToken() {
		return get("token");
	}

	public void putToken(String token) {
		put("token", token);
	}

	public long getExpiresTime() {
		String expires = get("expiresIn");
		return expires == null ? 0 : Long.parseLong(expires);
	}

	public void putExpiresIn(long expiresIn) {
		put("expiresIn", String.valueOf(expiresIn));
	}

	void clear() {
		prefs.edit().clear().commit();
	}

	/** Keeps the account keys of a platform answer handed in by a test. */
	void store(HashMap<String, Object> res) {
		for (String key : new String[] { "userId", "token", "expiresIn", "nickname" }) {
			if (res.get(key) != null) {
				put(key, String.valueOf(res.get(key)));
			}
		}
	}
}
