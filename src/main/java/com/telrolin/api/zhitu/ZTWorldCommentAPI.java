/*
 * Builds the comment requests for the htworld worldComment_ endpoints: one paged comment query and
 * one post of a new comment with the author's details, both sent through the inherited request
 * method.
 */
package com.telrolin.api.zhitu;

import android.content.Context;

import com.telrolin.htsg.common.net.RequestListener;
import com.weibo.sdk.android.WeiboParameters;

public class ZTWorldCommentAPI extends ZhiTuAPI{
	
	private static final String SERVER_URL_PRIX = API_SERVER + "/htworld/worldComment_";
	
	//查询已发表的所有评论
	public void queryWorldComment(Context context,Integer worldId,Integer start,Integer limit,Integer startId,RequestListener listener){
		WeiboParameters params = new WeiboParameters();
		params.add("worldId", worldId);
		params.add("start", start);
		params.add("limit", limit);
		// startId is sent as given, with no null-to-0 default, alongside start and limit.
		params.add("startId", startId);
		request(SERVER_URL_PRIX + "queryWorldComment", params, HTTPMETHOD_POST, listener, context);
	}
	
	//发表评论
	public void addComment(Context context,Integer worldId,String authorName,String uid,String authorAvatar,String content,Integer platformCode,String shareTag,RequestListener listener){
		WeiboParameters params = new WeiboParameters();
		params.add("worldId", worldId);
		params.add("authorName", authorName);
		// The uid argument is sent under the key authorTag, not uid.
		params.add("authorTag", uid);
		params.add("authorAvatar", authorAvatar);
		params.add("content", content);
		params.add("platformCode", platformCode);
		params.add("shareTag", shareTag);
		request(SERVER_URL_PRIX + "addComment", params, HTTPMETHOD_POST, listener, context);
	}
	
}
