// Stand-in for the Weibo Android SDK's Weibo: the app's registration with Weibo. It holds nothing.
package com.weibo.sdk.android;

public class Weibo {
	public static boolean isWifi;

	public static Weibo getInstance(String appKey, String redirectUrl) {
		return new Weibo();
	}
}
