/*
 * Builds the interaction requests for a world: report, keep and cancel keep, like and cancel like,
 * comment, reply, delete a comment, a paged comment list and the user's interaction status. Every
 * method posts to the interact_ prefix through the inherited request method, which runs on the
 * calling thread and calls the listener with the outcome. Apart from likeDirect4Phone, each call
 * identifies the acting user by userId or authorId together with a worldId or commentId.
 */
package com.telrolin.api.zhitu;

import android.content.Context;

import com.telrolin.htsg.common.net.RequestListener;
import com.weibo.sdk.android.WeiboParameters;

public class ZTWorldInteractAPI extends ZhiTuAPI{

	/**
	 * All endpoints in this class share this prefix; each method appends its own endpoint name.
	 */
	private static final String SERVER_URL_INTERACT_PRIX = 
		API_SERVER + "/ztworld/interact_";
		
	//举报世界
	public void report(Context context,Integer userId,Integer worldId,String reportContent,RequestListener listener){
		WeiboParameters params = new WeiboParameters();
		params.add("userId", userId);
		params.add("worldId", worldId);
		// reportContent is passed through as free text.
		params.add("reportContent", reportContent);
		request(SERVER_URL_INTERACT_PRIX + "report", params, HTTPMETHOD_POST, listener, context);
	}
		
	//收藏世界
	public void keep(Context context,Integer userId,Integer worldId,RequestListener listener){
		WeiboParameters params = new WeiboParameters();
		params.add("userId", userId);
		params.add("worldId", worldId);
		request(SERVER_URL_INTERACT_PRIX + "keep", params, HTTPMETHOD_POST, listener, context);
	}
	
	//取消收藏
	public void cancelKeep(Context context,Integer userId,Integer worldId,RequestListener listener){
		WeiboParameters params = new WeiboParameters();
		params.add("userId", userId);
		params.add("worldId", worldId);
		request(SERVER_URL_INTERACT_PRIX + "cancelKeep", params, HTTPMETHOD_POST, listener, context);
	}
	
	//喜欢世界
	public void liked(Context context,Integer userId,Integer worldId,RequestListener listener){
		WeiboParameters params = new WeiboParameters();
		params.add("userId", userId);
		params.add("worldId", worldId);
		request(SERVER_URL_INTERACT_PRIX + "liked", params, HTTPMETHOD_POST, listener, context);
	}
	
	//非注册用户直接Like
	public void likeDirect4Phone(Context context,Integer worldId,RequestListener listener){
		WeiboParameters params = new WeiboParameters();
		// Only worldId is sent here; this is the one like call that carries no user id.
		params.add("worldId", worldId);
		request(SERVER_URL_INTERACT_PRIX + "likeDirect4Phone", params, HTTPMETHOD_POST, listener, context);
	}
	
	//取消喜欢世界
	public void cancelLiked(Context context,Integer userId,Integer worldId,RequestListener listener){
		WeiboParameters params = new WeiboParameters();
		params.add("userId", userId);
		params.add("worldId", worldId);
		request(SERVER_URL_INTERACT_PRIX + "cancelLiked", params, HTTPMETHOD_POST, listener, context);
	}
	
	
	//添加评论
	public void addComment(Context context,Integer worldId,Integer authorId,String content,RequestListener listener){
		WeiboParameters params = new WeiboParameters();
		params.add("worldId", worldId);
		// The author is sent by id as authorId, unlike ZTWorldCommentAPI.addComment, which sends
		// name, tag and avatar.
		params.add("authorId", authorId);
		params.add("content", content);
		request(SERVER_URL_INTERACT_PRIX + "addComment", params, HTTPMETHOD_POST, listener, context);
	}
	
	//回复评论
	public void replyComment(Context context,Integer worldId,Integer authorId,String content,Integer reId,RequestListener listener){
		WeiboParameters params = new WeiboParameters();
		params.add("worldId", worldId);
		params.add("authorId", authorId);
		params.add("content", content);
		// reId is the extra key that turns this into a reply; the other keys match addComment.
		params.add("reId", reId);
		request(SERVER_URL_INTERACT_PRIX + "replyComment", params, HTTPMETHOD_POST, listener, context);
	}
	
	//删除评论
	public void deleteComment(Context context,Integer userId,Integer commentId,RequestListener listener){
		WeiboParameters params = new WeiboParameters();
		// The deletion names the comment by commentId together with the acting userId; no worldId
		// is sent.
		params.add("userId", userId);
		params.add("commentId", commentId);
		request(SERVER_URL_INTERACT_PRIX + "deleteComment", params, HTTPMETHOD_POST, listener, context);
	}
	
	//查询评论
	public void queryComments(Context context,Integer worldId,Integer sinceId, Integer maxId,Integer start,Integer limit,RequestListener listener){
		WeiboParameters params = new WeiboParameters();
		params.add("worldId", worldId);
		// A null sinceId or maxId becomes 0, so both keys always reach the server; start and limit
		// are not defaulted.
		sinceId = sinceId==null?0:sinceId;
		maxId = maxId==null?0:maxId;
		params.add("sinceId", sinceId);
		params.add("maxId", maxId);
		params.add("start", start);
		params.add("limit", limit);
		request(SERVER_URL_INTERACT_PRIX + "queryComments", params, HTTPMETHOD_POST, listener, context);
	}
	
	
	//获取用户对世界的互动信息
	public void queryWorldInteract(Context context,Integer userId,Integer worldId,RequestListener listener){
		WeiboParameters params = new WeiboParameters();
		// userId and worldId together select the one user's interaction record for that world.
		params.add("userId", userId);
		params.add("worldId", worldId);
		request(SERVER_URL_INTERACT_PRIX + "queryWorldInteract", params, HTTPMETHOD_POST, listener, context);
	}

	
}
