/*
 * Follows, unfollows and lists users on the ZhiTu server, and searches them by name. Each method
 * copies its arguments into a WeiboParameters set and posts it to one endpoint under this prefix.
 * The post goes through the request method inherited from ZhiTuAPI, which also receives the
 * caller's Context and listener. No method here keeps state between calls.
 */
package com.telrolin.api.zhitu;

import android.content.Context;

import com.telrolin.htsg.common.net.RequestListener;
import com.weibo.sdk.android.WeiboParameters;

public class FriendManageAPI extends ZhiTuAPI {

	/**
	 * Each endpoint name is appended to this prefix, so concern posts to API_SERVER +
	 * "/user/friend_concern".
	 */
	private static final String SERVER_URL_PRIX = API_SERVER + "/user/friend_";

	//关注
	public void concern(Context context,Integer userId,Integer concernId,RequestListener listener){
		WeiboParameters params = new WeiboParameters();
		params.add("userId", userId);
		params.add("concernId", concernId);
		request(SERVER_URL_PRIX + "concern", params, HTTPMETHOD_POST, listener, context);
	}

	//取消关注
	public void cancelConcern(Context context,Integer userId,Integer concernId,RequestListener listener){
		WeiboParameters params = new WeiboParameters();
		params.add("userId", userId);
		params.add("concernId", concernId);
		request(SERVER_URL_PRIX + "cancelConcern", params, HTTPMETHOD_POST, listener, context);
	}

	//批量关注
	public void batchConcern(Context context,Integer userId,String concernIds,RequestListener listener){
		WeiboParameters params = new WeiboParameters();
		params.add("userId", userId);
		// concernIds goes through as one string, and this class neither builds nor checks its
		// separators.
		params.add("concernIds", concernIds);
		request(SERVER_URL_PRIX + "batchConcern", params, HTTPMETHOD_POST, listener, context);
	}

	//批量取消关注
	public void batchCancelConcern(Context context,Integer userId,String concernIds,RequestListener listener){
		WeiboParameters params = new WeiboParameters();
		params.add("userId", userId);
		params.add("concernIds", concernIds);
		request(SERVER_URL_PRIX + "batchCancelConcern", params, HTTPMETHOD_POST, listener, context);
	}

	//查询关注的用户
	public void queryConcerns(Context context,Integer userId,Integer joinId,Integer sinceId,Integer maxId,Integer start,Integer limit,RequestListener listener){
		WeiboParameters params = new WeiboParameters();
		params.add("userId", userId);
		params.add("joinId", joinId);
		// Only sinceId and maxId get a default. For example, queryConcerns(ctx, 5, 7, null, null,
		// 0, 20, l) sends sinceId=0, maxId=0, start=0 and limit=20, while a null start or limit is
		// passed on unchanged.
		sinceId = sinceId==null?0:sinceId;
		maxId = maxId==null?0:maxId;
		params.add("sinceId", sinceId);
		params.add("maxId", maxId);
		params.add("start", start);
		params.add("limit", limit);
		request(SERVER_URL_PRIX + "queryConcerns", params, HTTPMETHOD_POST, listener, context);
	}

	//查询粉丝
	public void queryFollows(Context context,Integer userId,Integer joinId,Integer sinceId,Integer maxId,Integer start,Integer limit,RequestListener listener){
		WeiboParameters params = new WeiboParameters();
		params.add("userId", userId);
		params.add("joinId", joinId);
		// The same defaulting as queryConcerns applies: a null sinceId or maxId becomes 0 before
		// it is added.
		sinceId = sinceId==null?0:sinceId;
		maxId = maxId==null?0:maxId;
		params.add("sinceId", sinceId);
		params.add("maxId", maxId);
		params.add("start", start);
		params.add("limit", limit);
		request(SERVER_URL_PRIX + "queryFollows", params, HTTPMETHOD_POST, listener, context);
	}

	//按名称搜索用户
	public void search(Context context,String userName,Integer joinId,Integer minId,Integer limit,RequestListener listener){
		WeiboParameters params = new WeiboParameters();
		params.add("userName", userName);
		params.add("joinId", joinId);
		// Unlike maxId in the paged queries, minId gets no null-to-0 default here.
		params.add("minId", minId);
		params.add("limit", limit);
		request(SERVER_URL_PRIX + "search", params, HTTPMETHOD_POST, listener, context);
	}
}
