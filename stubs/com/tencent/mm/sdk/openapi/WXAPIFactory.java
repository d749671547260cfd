// Stand-in for the WeChat SDK WXAPIFactory: makes the app's WeChat API handle (see IWXAPI).
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {
	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI();
	}
}
