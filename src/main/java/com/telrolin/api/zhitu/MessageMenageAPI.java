/*
 * Queries and sends private messages and notification lists on the ZhiTu server. Every method
 * posts a WeiboParameters set to an endpoint under this prefix, using the request method inherited
 * from ZhiTuAPI. The comment, liked and received-message queries share the same
 * sinceId/maxId/start/limit set, built by pageParams. The chat-list queries page by maxId alone.
 */
package com.telrolin.api.zhitu;

import android.content.Context;

import com.telrolin.htsg.common.net.RequestListener;
import com.weibo.sdk.android.WeiboParameters;

public class MessageMenageAPI extends ZhiTuAPI {

	private static final String SERVER_URL_PRIX = API_SERVER + "/msg/msg_";

	//查询未读消息数
	public void queryUnreadMsgCount(Context context,RequestListener listener){
		// The parameter set is empty, so nothing identifies the user here; the call depends
		// entirely on what the inherited request sends with the Context.
		WeiboParameters params = new WeiboParameters();
		request(SERVER_URL_PRIX + "queryUnreadMsgCount", params, HTTPMETHOD_POST, listener, context);
	}

	//查询评论消息
	public void queryComment(Context context,Integer sinceId,Integer maxId,Integer start,Integer limit,RequestListener listener){
		// pageParams gives a null sinceId or maxId the value 0, so queryComment(ctx, null, null,
		// 0, 20, l) posts sinceId=0, maxId=0, start=0 and limit=20.
		request(SERVER_URL_PRIX + "queryComment", pageParams(sinceId, maxId, start, limit), HTTPMETHOD_POST, listener, context);
	}

	//查询关注的人的私信会话
	public void queryConcernChat(Context context,Integer maxId,Integer start,Integer limit,RequestListener listener){
		WeiboParameters params = new WeiboParameters();
		// These chat lists send no sinceId, only maxId, which defaults to 0, plus start and limit.
		maxId = maxId==null?0:maxId;
		params.add("maxId", maxId);
		params.add("start", start);
		params.add("limit", limit);
		request(SERVER_URL_PRIX + "queryConcernChat", params, HTTPMETHOD_POST, listener, context);
	}

	//查询陌生人的私信会话
	public void queryStrangerChat(Context context,Integer maxId,Integer start,Integer limit,RequestListener listener){
		WeiboParameters params = new WeiboParameters();
		maxId = maxId==null?0:maxId;
		params.add("maxId", maxId);
		params.add("start", start);
		params.add("limit", limit);
		request(SERVER_URL_PRIX + "queryStrangerChat", params, HTTPMETHOD_POST, listener, context);
	}

	//查询喜欢消息
	public void queryLiked(Context context,Integer sinceId,Integer maxId,Integer start,Integer limit,RequestListener listener){
		request(SERVER_URL_PRIX + "queryLiked", pageParams(sinceId, maxId, start, limit), HTTPMETHOD_POST, listener, context);
	}

	//查询收到的私信
	public void queryReceivePrivateMsg(Context context,Integer sinceId,Integer maxId,Integer start,Integer limit,RequestListener listener){
		request(SERVER_URL_PRIX + "queryReceivePrivateMsg", pageParams(sinceId, maxId, start, limit), HTTPMETHOD_POST, listener, context);
	}

	//删除私信会话
	public void deleteChat(Context context,Integer maxId,Integer otherId,RequestListener listener){
		WeiboParameters params = new WeiboParameters();
		// Here maxId gets no null-to-0 default, unlike in the query methods.
		params.add("maxId", maxId);
		params.add("otherId", otherId);
		request(SERVER_URL_PRIX + "deleteChat", params, HTTPMETHOD_POST, listener, context);
	}

	//查询与某用户的私信
	public void queryMsg(Context context,Integer otherId,Integer maxId,Integer start,Integer limit,RequestListener listener){
		WeiboParameters params = new WeiboParameters();
		params.add("otherId", otherId);
		maxId = maxId==null?0:maxId;
		params.add("maxId", maxId);
		params.add("start", start);
		params.add("limit", limit);
		request(SERVER_URL_PRIX + "queryMsg", params, HTTPMETHOD_POST, listener, context);
	}

	//查询某用户发来的新私信
	public void queryReceiveMsg(Context context,Integer otherId,Integer sinceId,RequestListener listener){
		WeiboParameters params = new WeiboParameters();
		params.add("otherId", otherId);
		// A null sinceId is sent as 0.
		sinceId = sinceId==null?0:sinceId;
		params.add("sinceId", sinceId);
		request(SERVER_URL_PRIX + "queryReceiveMsg", params, HTTPMETHOD_POST, listener, context);
	}

	//发送私信
	public void sendMsg(Context context,Integer otherId,String content,RequestListener listener){
		WeiboParameters params = new WeiboParameters();
		params.add("otherId", otherId);
		params.add("content", content);
		request(SERVER_URL_PRIX + "sendMsg", params, HTTPMETHOD_POST, listener, context);
	}

	/**
	 * Shared by the three sinceId-paged queries, so changing the field names or defaults here
	 * changes all three requests.
	 */
	private WeiboParameters pageParams(Integer sinceId,Integer maxId,Integer start,Integer limit){
		WeiboParameters params = new WeiboParameters();
		sinceId = sinceId==null?0:sinceId;
		maxId = maxId==null?0:maxId;
		params.add("sinceId", sinceId);
		params.add("maxId", maxId);
		params.add("start", start);
		params.add("limit", limit);
		return params;
	}
}
