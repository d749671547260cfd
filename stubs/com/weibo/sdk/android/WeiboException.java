// Stand-in for the Weibo Android SDK's WeiboException: a failed request, with its message.
package com.weibo.sdk.android;

public class WeiboException extends Exception {
	private static final long serialVersionUID = 1L;

	public WeiboException(String message) {
		super(message);
	}
}
