// Stand-in for the Umeng feedback FeedBackListener: told when the user submits or resets feedback.
package com.umeng.fb.util;

import android.app.Activity;

import java.util.Map;

public interface FeedBackListener {
	void onSubmitFB(Activity activity);

	void onResetFB(Activity activity, Map<String, String> contactMap, Map<String, String> remarkMap);
}
