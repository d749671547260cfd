// Stand-in for the Weibo Android SDK's api.SearchAPI: answers "not authorised" (see WeiboAPI).
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.net.RequestListener;

public class SearchAPI extends WeiboAPI {
	public SearchAPI(Oauth2AccessToken accessToken) {
		super(accessToken);
	}

	public void atUsers(String q, int count, FRIEND_TYPE type, RANGE range, RequestListener listener) {
		notAuthorised(listener);
	}
}
