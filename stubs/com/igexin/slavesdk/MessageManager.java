// Stand-in for the Getui push MessageManager: the push service is not started here, so no client
// id or message ever arrives.
package com.igexin.slavesdk;

import android.content.Context;

public class MessageManager {
	private static final MessageManager instance = new MessageManager();

	public static MessageManager getInstance() {
		return instance;
	}

	public void initialize(Context context) {
	}
}
