// Stand-in for the Weibo Android SDK's api.WeiboAPI, the base of the Weibo API calls. Weibo is
// not reached from here: every call answers its listener with a "not authorised" error.
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

public abstract class WeiboAPI {
	public enum FRIEND_TYPE { ATTENTIONS }

	public enum RANGE { ATTENTIONS }

	public WeiboAPI(Oauth2AccessToken accessToken) {
	}

	protected void notAuthorised(RequestListener listener) {
		listener.onError(new WeiboException("not authorised"));
	}
}
