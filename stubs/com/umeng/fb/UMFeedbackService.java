// Stand-in for the Umeng feedback UMFeedbackService: there is no feedback service here, so no
// reply is ever announced and the feedback page does not open.
package com.umeng.fb;

import android.content.Context;

import com.umeng.fb.util.FeedBackListener;

import java.util.Map;

public class UMFeedbackService {
	public static void enableNewReplyNotification(Context context, NotificationType type) {
	}

	public static void setGoBackButtonVisible() {
	}

	public static void setFeedBackListener(FeedBackListener listener) {
	}

	public static void setRemarkMap(Map<String, String> remarks) {
	}

	public static void openUmengFeedbackSDK(Context context) {
	}
}
