// Stand-in for the Weibo Android SDK's api.StatusesAPI: answers "not authorised" (see WeiboAPI).
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.net.RequestListener;

public class StatusesAPI extends WeiboAPI {
	public StatusesAPI(Oauth2AccessToken accessToken) {
		super(accessToken);
	}

	public void uploadUrlText(String status, String imageUrl, String lat, String lon, RequestListener listener) {
		notAuthorised(listener);
	}
}
