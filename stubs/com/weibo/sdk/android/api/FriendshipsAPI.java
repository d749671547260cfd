// Stand-in for the Weibo Android SDK's api.FriendshipsAPI: answers "not authorised" (see WeiboAPI).
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.net.RequestListener;

public class FriendshipsAPI extends WeiboAPI {
	public FriendshipsAPI(Oauth2AccessToken accessToken) {
		super(accessToken);
	}

	public void friends(long uid, int count, int cursor, boolean trimStatus, RequestListener listener) {
		notAuthorised(listener);
	}

	public void create(String screenName, RequestListener listener) {
		notAuthorised(listener);
	}
}
