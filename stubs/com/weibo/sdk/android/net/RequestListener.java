// Stand-in for the Weibo Android SDK's net.RequestListener: the answer to one request.
package com.weibo.sdk.android.net;

import com.weibo.sdk.android.WeiboException;

import java.io.IOException;

public interface RequestListener {
	public void onComplete(String response);

	public void onIOException(IOException e);

	public void onError(WeiboException e);
}
