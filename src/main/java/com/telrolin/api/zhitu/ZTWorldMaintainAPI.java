/*
 * Builds the recommendation and activity queries: pushed worlds, by group, by label, at random or
 * in pages, plus label indexes, topics and activities. Each method fills a WeiboParameters set and
 * posts it through the inherited request method under one of two public prefixes: worldmaintain_
 * for the first two methods and operations ztworld_ for the rest. Some queries send an empty
 * parameter set, while the paged ones default null ids to 0.
 */
package com.telrolin.api.zhitu;

import android.content.Context;

import com.telrolin.htsg.common.net.RequestListener;
import com.weibo.sdk.android.WeiboParameters;

public class ZTWorldMaintainAPI  extends ZhiTuAPI {

	/**
	 * Public prefix used by queryLatestSquarePush and queryHTWorldByGroup.
	 */
	public static final String SERVER_URL_PRIX = API_SERVER + "/htworld/worldmaintain_";
	
	// 查询出最新的世界推荐
	public void queryLatestSquarePush(Context context,RequestListener listener) {
		// No parameters are needed; an empty set is still passed, because request reads a pic
		// value from it.
		WeiboParameters params = new WeiboParameters();
		request(SERVER_URL_PRIX + "queryLatestSquarePush", params,
				HTTPMETHOD_POST, listener, context);
	}
	
	/**
	 * 根据组别和page等查询出HTWorld推送信息
	 * @param context
	 * @param groupName
	 * @param page
	 * @param limit
	 * @param listener
	 */
	public void queryHTWorldByGroup(Context context,String groupName,int page,int limit,RequestListener listener) {
		WeiboParameters params = new WeiboParameters();
		params.add("groupName", groupName);
		params.add("page", page);
		// The limit argument is sent under the key rows.
		params.add("rows", limit);
		request(SERVER_URL_PRIX + "queryHTWorldByGroup", params,
				HTTPMETHOD_POST, listener, context);
	}
	
	/**
	 * Although declared midway through the class, this static final is set when the class is
	 * initialised, so every method below can rely on it.
	 */
	public static final String SERVER_URL_PRIX_2 = API_SERVER + "/operations/ztworld_";

	
	//查询最新的世界推荐
	public void querySquarePush(Context context,Integer sinceId, Integer maxId,Integer start,Integer limit,RequestListener listener){

		WeiboParameters params = new WeiboParameters();
		// A null sinceId or maxId becomes 0 so both keys are always sent.
		sinceId = sinceId==null?0:sinceId;
		maxId = maxId==null?0:maxId;
		params.add("sinceId", sinceId);
		params.add("maxId", maxId);
		params.add("start", start);
		params.add("limit", limit);
		request(SERVER_URL_PRIX_2 + "querySquarePush", params, HTTPMETHOD_POST, listener, context);
	};
	
	//查询世界推荐，可随机排列
	public void queryRandomSquarePush(Context context,Boolean isRandom, Integer limit,RequestListener listener){
		WeiboParameters params = new WeiboParameters();
		// isRandom is turned into text with toString, so a null isRandom throws a
		// NullPointerException before any request is made.
		params.add("isRandom", isRandom.toString());
		params.add("limit", limit);
		request(SERVER_URL_PRIX_2 + "queryRandomSquarePush", params, HTTPMETHOD_POST, listener, context);
	}
	
	//按分类查询世界推荐
	public void querySquarePushV2(Context context,Integer maxId,Integer start,Integer squareLabel,Integer limit,RequestListener listener){
		WeiboParameters params = new WeiboParameters();
		// Unlike querySquarePush, maxId is added without a null-to-0 default.
		params.add("maxId", maxId);
		params.add("start", start);
		params.add("squareLabel",squareLabel);
		params.add("limit", limit);
		request(SERVER_URL_PRIX_2 + "querySquarePushV2", params, HTTPMETHOD_POST, listener, context);
	}
	//查询SquarePush的分类类别
	public void querySquarePushLabelIndex(Context context,RequestListener listener){
		WeiboParameters params = new WeiboParameters();
		request(SERVER_URL_PRIX_2 + "querySquarePushLabelIndex", params, HTTPMETHOD_POST, listener, context);
	}
	
	//查询SquarePushIndex
	public void querySquarePushIndex(Context context,RequestListener listener){
		WeiboParameters params = new WeiboParameters();
		request(SERVER_URL_PRIX_2 + "querySquarePushIndex", params, HTTPMETHOD_POST, listener, context);
	}
	
	//查询出随机排列的推荐标签
	public void queryRandomLabelPush(Context context,Integer limit,RequestListener listener){
		WeiboParameters params = new WeiboParameters();
		params.add("limit", limit);
		request(SERVER_URL_PRIX_2 + "queryRandomLabelPush", params, HTTPMETHOD_POST, listener, context);
	}
	
	// 查询出最新的专题推荐
	public void queryLatestSquarePushTopic(Context context,Integer limit,RequestListener listener) {
		WeiboParameters params = new WeiboParameters();
		params.add("limit", limit);
		request(SERVER_URL_PRIX_2 + "queryLatestSquarePushTopic", params,
				HTTPMETHOD_POST, listener, context);
	}
	
	//查询某个活动下的世界
	public void queryActivityWorld(Context context,Integer activityId,Integer sinceId,Integer maxId,Integer start,Integer limit,RequestListener listener){
		WeiboParameters params = new WeiboParameters();
		sinceId = sinceId==null?0:sinceId;
		// Same null-to-0 defaulting as querySquarePush; activityId is added last and is not
		// defaulted.
		maxId = maxId==null?0:maxId;
		params.add("sinceId", sinceId);
		params.add("maxId", maxId);
		params.add("start", start);
		params.add("limit", limit);
		params.add("activityId", activityId);
		request(SERVER_URL_PRIX_2 + "queryActivityWorld", params, HTTPMETHOD_POST, listener, context);
	}
	
	/**
	 * 查询出最新的活动信息
	 * @param context
	 * @param listener
	 */
	public void queryLatestActivity(Context context,RequestListener listener){
		// Another parameterless query; the empty set is still required by request.
		WeiboParameters params = new WeiboParameters();
		request(SERVER_URL_PRIX_2 + "queryLatestActivity", params, HTTPMETHOD_POST, listener, context);
	}
	
	
}
