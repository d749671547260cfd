// Stand-in for the Weibo Android SDK's WeiboDialogError: a failed sign-in page.
package com.weibo.sdk.android;

public class WeiboDialogError extends Exception {
	private static final long serialVersionUID = 1L;
}
