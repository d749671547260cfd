/*
 * Fetches recommended users from the ZhiTu server. Each method posts a parameter set to an
 * endpoint under this prefix through the request method inherited from ZhiTuAPI.
 */
package com.telrolin.api.zhitu;

import android.content.Context;

import com.telrolin.htsg.common.net.RequestListener;
import com.weibo.sdk.android.WeiboParameters;

public class UserOperationsAPI extends ZhiTuAPI {

	private static final String SERVER_URL_PRIX = API_SERVER + "/user/operations_";

	//查询推荐用户
	public void queryRecommendUser(Context context,Integer maxId,Integer start,Integer limit,RequestListener listener){
		WeiboParameters params = new WeiboParameters();
		maxId = maxId==null?0:maxId;
		params.add("maxId", maxId);
		params.add("start", start);
		params.add("limit", limit);
		// A null maxId is sent as 0, while start and limit go through unchanged.
		request(SERVER_URL_PRIX + "queryRecommendUser", params, HTTPMETHOD_POST, listener, context);
	}

	//查询社交平台推荐用户
	public void queryPlatformRecommendUser(Context context,RequestListener listener){
		WeiboParameters params = new WeiboParameters();
		// The parameter set is empty, so the request carries only what the inherited request adds
		// for the Context.
		request(SERVER_URL_PRIX + "queryPlatformRecommendUser", params, HTTPMETHOD_POST, listener, context);
	}

	//查询广场推荐用户
	public void querySquareRecommend(Context context,RequestListener listener){
		WeiboParameters params = new WeiboParameters();
		request(SERVER_URL_PRIX + "querySquareRecommend", params, HTTPMETHOD_POST, listener, context);
	}
}
