// Stand-in for the Weibo Android SDK's WeiboAuthListener: the answer to a sign-in.
package com.weibo.sdk.android;

import android.os.Bundle;

public interface WeiboAuthListener {
	public void onComplete(Bundle values);

	public void onError(WeiboDialogError e);

	public void onCancel();

	public void onWeiboException(WeiboException e);
}
