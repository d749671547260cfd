// Stand-in for the ShareSDK Platform class: one social platform by name, with its stored account
// (PlatformDb). No platform is reached: each action answers the listener on the main thread with
// onCancel (not authorised), or with onComplete when a test handed in the answer through
// ShareSDK.setAnswer. isValid() is true while an access token is stored.
package cn.sharesdk.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class Platform {
	private final String name;
	private final PlatformDb db;
	private PlatformActionListener listener;

	Platform(Context context, String name) {
		this.name = name;
		db = new PlatformDb(context, name);
	}

	public String getName() {
		return name;
	}

	public PlatformDb getDb() {
		return db;
	}

	public boolean isValid() {
		return db.getToken() != null;
	}

	public void removeAccount() {
		db.clear();
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void showUser(String account) {
		answer(8);
	}

	public void share(ShareParams params) {
		answer(9);
	}

	public void listFriend(int count, int page, String account) {
		answer(2);
	}

	public void followFriend(String account) {
		answer(6);
	}

	public void customerProtocol(String url, String method, short action, HashMap<String, Object> values,
			HashMap<String, String> files) {
		answer(action);
	}

	private void answer(final int action) {
		final PlatformActionListener l = listener;
		final HashMap<String, Object> res = ShareSDK.takeAnswer(name);
		if (res != null) {
			db.store(res);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (l == null) {
					return;
				}
				if (res == null) {
					l.onCancel(Platform.this, action);
				} else {
					l.onComplete(Platform.this, action, res);
				}
			}
		});
	}

	/** What to share; each platform reads the fields it knows. */
	public static class ShareParams {
		public String text;
		public String title;
		public String titleUrl;
		public String comment;
		public String url;
		public String imagePath;
		public String imageUrl;
		public int shareType;
		public float latitude;
		public float longitude;
	}
}
