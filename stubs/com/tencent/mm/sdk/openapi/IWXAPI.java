// Stand-in for the WeChat SDK IWXAPI: the app's handle on the WeChat app, which is never
// installed here. Registering succeeds, the supported API level is 0 and no request is sent.
package com.tencent.mm.sdk.openapi;

public class IWXAPI {
	IWXAPI() {
	}

	public boolean registerApp(String appId) {
		return true;
	}

	public int getWXAppSupportAPI() {
		return 0;
	}

	public boolean sendReq(SendMessageToWX.Req req) {
		return false;
	}
}
