/*
 * Fetches app recommendations from the ZhiTu server. It builds paging fields and hands them, with
 * the Context, to the request method inherited from ZhiTuAPI.
 */
package com.telrolin.api.zhitu;

import android.content.Context;

import com.telrolin.htsg.common.net.RequestListener;
import com.weibo.sdk.android.WeiboParameters;

public class AdOperationsAPI extends ZhiTuAPI {

	private static final String SERVER_URL_PRIX = API_SERVER + "/ad/ad_";

	//查询应用推荐
	public void queryAppLink(Context context,Integer maxId,Integer start,Integer limit,RequestListener listener){
		WeiboParameters params = new WeiboParameters();
		// A null maxId is sent as 0, but start and limit are passed on exactly as given.
		maxId = maxId==null?0:maxId;
		params.add("maxId", maxId);
		params.add("start", start);
		params.add("limit", limit);
		request(SERVER_URL_PRIX + "queryAppLink", params, HTTPMETHOD_POST, listener, context);
	}
}
