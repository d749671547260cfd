// Stand-in for the Weibo Android SDK's api.AccountAPI: answers "not authorised" (see WeiboAPI).
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.net.RequestListener;

public class AccountAPI extends WeiboAPI {
	public AccountAPI(Oauth2AccessToken accessToken) {
		super(accessToken);
	}

	public void getUid(RequestListener listener) {
		notAuthorised(listener);
	}
}
