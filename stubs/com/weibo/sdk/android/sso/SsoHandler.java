// Stand-in for the Weibo Android SDK's sso.SsoHandler: sign-in through the Weibo app. There is no
// Weibo app here, so the sign-in is cancelled, unless a test has put the values Weibo would
// return (access_token, expires_in) into answer.
package com.weibo.sdk.android.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;

public class SsoHandler {
	public static Bundle answer;

	public SsoHandler(Activity activity, Weibo weibo) {
	}

	public void authorize(WeiboAuthListener listener) {
		if (answer != null) {
			listener.onComplete(answer);
		} else {
			listener.onCancel();
		}
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
