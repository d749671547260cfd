// Stand-in for the CNZZ MobileProbe: page statistics, which are not collected here.
package com.cnzz.mobile.android.sdk;

import android.content.Context;

public class MobileProbe {
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
