/*
 * Builds the requests for the world endpoints: sharing, deleting, single lookups and paged lists
 * of followed, kept, liked and own worlds. Each method fills a fresh WeiboParameters set and
 * passes it, with a full endpoint URL, to the inherited request method, which posts it on the
 * calling thread and reports back through the RequestListener. Methods marked deprecated build
 * their URL from the htworld_ prefix and the others from the ztworld_ prefix, so an endpoint name
 * must stay with the prefix its method uses. No state is kept between calls, so the methods may be
 * called in any order.
 */
package com.telrolin.api.zhitu;

import android.content.Context;

import com.telrolin.htsg.common.net.RequestListener;
import com.weibo.sdk.android.WeiboParameters;

public class ZTWorldAPI  extends ZhiTuAPI{

	/**
	 * Prefix for the deprecated endpoints; each of those methods appends an endpoint name such as
	 * shareHTWorld to get the full URL.
	 */
	private static final String SERVER_URL_PRIX = API_SERVER + "/htworld/htworld_";
	/**
	 * Prefix for the current endpoints; the newer shareWorld also appends a query string to it.
	 */
	private static final String SERVER_URL_PRIX_2 = API_SERVER + "/ztworld/ztworld_";
	
	//向服务器Post世界信息
	/**
	 * @deprecated
	 */
	public void shareWorld(Context context,String worldJSON,String authorName,String authorAvatar,String titleThumbPath,int platformCode,RequestListener listener){
		// The world itself arrives as ready-made JSON and is sent unchanged under the key
		// worldInfo, with phoneCode fixed at 1 as an ordinary parameter.
		WeiboParameters params = new WeiboParameters();
		params.add("authorName", authorName);
		params.add("authorAvatar", authorAvatar);
		params.add("titleThumbPath", titleThumbPath);
		params.add("platformCode", platformCode);
		params.add("worldInfo", worldJSON);
		params.add("phoneCode", 1);
		request(SERVER_URL_PRIX + "shareHTWorld", params, HTTPMETHOD_POST, listener, context);

	}
	/**
	 * @deprecated
	 */
	public void shareCallback(Context context,Integer worldId,String coverPath,String titleThumbPath,String shareTag,RequestListener listener){
		WeiboParameters params = new WeiboParameters();
		params.add("worldId", worldId);
		params.add("coverPath", coverPath);
		params.add("titleThumbPath", titleThumbPath);
		params.add("shareTag", shareTag);
		request(SERVER_URL_PRIX + "shareCallback", params, HTTPMETHOD_POST, listener, context);
	}
	/**
	 * @deprecated
	 */
	public void queryHTWorld(Context context,Integer worldId,Integer limit,RequestListener listener){
		// start is fixed at 1, so a caller can set only the page size through limit, never the
		// page's starting point.
		WeiboParameters params = new WeiboParameters();
		params.add("worldId", worldId);
		params.add("limit", limit);
		params.add("start", 1);
		request(SERVER_URL_PRIX + "queryHTWorld", params, HTTPMETHOD_POST, listener, context);
	}
	/**
	 * @deprecated
	 */
	public void downloadHTWorld(Context context,Integer worldId,RequestListener listener){
		WeiboParameters params = new WeiboParameters();
		params.add("worldId", worldId);
		request(SERVER_URL_PRIX + "downloadHTWorld", params, HTTPMETHOD_POST, listener, context);
	}
	
	/**
	 * @deprecated
	 */
	public void queryHTWorldById(Context context,Integer worldId,RequestListener listener){
		WeiboParameters params = new WeiboParameters();
		params.add("worldId", worldId);
		request(SERVER_URL_PRIX + "queryHTWorldById", params, HTTPMETHOD_POST, listener, context);
	}
	
	/**
	 * @deprecated
	 */
	public void updateLikeCountForPhone(Context context,Integer worldId,RequestListener listener){
		WeiboParameters params = new WeiboParameters();
		params.add("worldId", worldId);
		request(SERVER_URL_PRIX + "updateLikeCountForPhone", params, HTTPMETHOD_POST, listener, context);
	}
	
	
	//向服务器Post世界信息
	public void shareWorld(Context context,Integer authorId,String worldName,String worldDesc,String worldLabel,String coverPath,String titlePath,String titleThumbPath,
							Double longitude,Double latitude,String locationDesc,String locationAddr,String province,String city,Integer titleId,String childs,
							Long totalSize,String activityIds,RequestListener listener){
		WeiboParameters params = new WeiboParameters();
		params.add("authorId", authorId);
		params.add("worldName", worldName);
		params.add("worldDesc", worldDesc);
		params.add("worldLabel", worldLabel);
		params.add("coverPath", coverPath);
		params.add("titlePath", titlePath);
		params.add("titleThumbPath", titleThumbPath);
		// The null test must come first because comparing a Double with 0 unboxes it; an exact 0
		// is treated like null, so longitude 0.0 sends no longitude key at all, while 116.4 sends
		// the string "116.4".
		if(longitude!= null && longitude!=0){
			params.add("longitude", String.valueOf(longitude));	
		}
		if(latitude!=null && latitude!=0){
			params.add("latitude", String.valueOf(latitude));	
		}
		params.add("locationDesc", locationDesc);
		params.add("locationAddr", locationAddr);
		params.add("province", province);
		params.add("city", city);
		params.add("titleId", titleId);
		params.add("childs", childs);
		// totalSize goes out under the key size, not totalSize.
		params.add("size", totalSize);
		params.add("activityIds", activityIds);
		// Here phoneCode=1 travels in the URL's query string instead of being added to params.
		request(SERVER_URL_PRIX_2 + "shareWorld?phoneCode=1", params, HTTPMETHOD_POST, listener, context);

	}
	
	
	//删除世界
	public void deleteWorld(Context context,Integer userId,Integer worldId,RequestListener listener){
		WeiboParameters params = new WeiboParameters();
		// Both the acting userId and the target worldId are sent.
		params.add("userId", userId);
		params.add("worldId", worldId);
		request(SERVER_URL_PRIX_2 + "deleteWorld", params, HTTPMETHOD_POST, listener, context);

	}
	
	//查询世界
	public void queryWorld(Context context,Integer worldId,boolean trimUser,RequestListener listener){
		WeiboParameters params = new WeiboParameters();
		params.add("worldId", worldId);
		// The boolean is sent as the text "true" or "false", made by string concatenation.
		params.add("trimUser", trimUser+"");
		request(SERVER_URL_PRIX_2 + "queryWorld", params, HTTPMETHOD_POST, listener, context);
	}

	//查询关注用户的世界
	public void queryConcernWorld(Context context,Integer userId,Integer sinceId, Integer maxId,Integer start,Integer limit,RequestListener listener){
		WeiboParameters params = new WeiboParameters();
		params.add("userId", userId);
		// A null sinceId or maxId is replaced by 0, so both keys are always sent; start and limit
		// get no such default and are passed on as given.
		sinceId = sinceId==null?0:sinceId;
		maxId = maxId==null?0:maxId;
		params.add("sinceId", sinceId);
		params.add("maxId", maxId);
		params.add("start", start);
		params.add("limit", limit);
		request(SERVER_URL_PRIX_2 + "queryConcernWorld", params, HTTPMETHOD_POST, listener, context);
	}

	//查询专题中的所有父世界
	public void queryTitleChildWorldPage(Context context,Integer worldId,Integer limit,RequestListener listener){
		WeiboParameters params = new WeiboParameters();
		// Only the world and the page size are sent; unlike the concern, keep, liked and own-world
		// lists there is no sinceId, maxId or start.
		params.add("worldId", worldId);
		params.add("limit", limit);
		request(SERVER_URL_PRIX_2 + "queryTitleChildWorldPage", params, HTTPMETHOD_POST, listener, context);
	}
	
	//专题中父世界下的所有子世界
	public void queryChildWorldPage(Context context,Integer worldId,Integer childId,Integer limit,RequestListener listener){
		WeiboParameters params = new WeiboParameters();
		params.add("worldId", worldId);
		params.add("limit", limit);
		// childId is added after limit; it is the only key that distinguishes this call from
		// queryTitleChildWorldPage apart from the endpoint.
		params.add("childId", childId);
		request(SERVER_URL_PRIX_2 + "queryChildWorldPage", params, HTTPMETHOD_POST, listener, context);
	}
	
	//查询用户收藏的世界
	public void queryKeepWorld(Context context,Integer userId,Integer sinceId, Integer maxId,Integer start,Integer limit,RequestListener listener){
		WeiboParameters params = new WeiboParameters();
		params.add("userId", userId);
		// Same null-to-0 defaulting for sinceId and maxId as in queryConcernWorld; only the
		// endpoint name differs.
		sinceId = sinceId==null?0:sinceId;
		maxId = maxId==null?0:maxId;
		params.add("sinceId", sinceId);
		params.add("maxId", maxId);
		params.add("start", start);
		params.add("limit", limit);
		request(SERVER_URL_PRIX_2 + "queryKeepWorld", params, HTTPMETHOD_POST, listener, context);
	}
	
	//查询用户喜欢的世界
	public void queryLikedWorld(Context context,Integer userId,Integer sinceId, Integer maxId,Integer start,Integer limit,RequestListener listener){
		WeiboParameters params = new WeiboParameters();
		params.add("userId", userId);
		// Again a null sinceId or maxId becomes 0 before being added.
		sinceId = sinceId==null?0:sinceId;
		maxId = maxId==null?0:maxId;
		params.add("sinceId", sinceId);
		params.add("maxId", maxId);
		params.add("start", start);
		params.add("limit", limit);
		request(SERVER_URL_PRIX_2 + "queryLikedWorld", params, HTTPMETHOD_POST, listener, context);
	}
	
	//查询用户上传的世界
	public void queryMyWorld(Context context,Integer userId,Integer sinceId, Integer maxId,Integer start,Integer limit,RequestListener listener){
		WeiboParameters params = new WeiboParameters();
		params.add("userId", userId);
		// Same defaulting once more, so a first page can be fetched by passing null for both ids.
		sinceId = sinceId==null?0:sinceId;
		maxId = maxId==null?0:maxId;
		params.add("sinceId", sinceId);
		params.add("maxId", maxId);
		params.add("start", start);
		params.add("limit", limit);
		request(SERVER_URL_PRIX_2 + "queryMyWorld", params, HTTPMETHOD_POST, listener, context);
	}
	
}
