// Stand-in for the Umeng analytics MobclickAgent: page statistics, which are not collected here.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
