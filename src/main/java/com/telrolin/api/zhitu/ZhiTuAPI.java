/*
 * Base class for the API classes, whose request method sends parameters synchronously and routes
 * the response to one of the listener's callbacks.
 */
package com.telrolin.api.zhitu;

import android.content.Context;

import com.telrolin.htsg.common.net.HttpManager;
import com.telrolin.htsg.common.net.RequestListener;
import com.telrolin.htsg.common.util.JSONUtil;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.WeiboParameters;

public abstract class ZhiTuAPI {
	public static final String HTTPMETHOD_POST = "POST";
	public static final String HTTPMETHOD_GET = "GET";
	public static final String API_SERVER = "http://www.photoworld.example";
	private static final String TAG = "ZhiTuAPI";

	protected void request(String url, WeiboParameters params,String httpMethod, RequestListener listener, 
			Context context) {
		try {
			// Blocks on the calling thread; any value stored under pic in params is handed to
			// openUrl.
			String resp = HttpManager.openUrl(url, httpMethod, params,params.getValue("pic"), context);
			// A response that JSONUtil rejects still reaches the listener, wrapped in a
			// WeiboException through onError.
			if(JSONUtil.isOptSuccess(resp)){
				listener.onComplete(resp);
			}else{
				listener.onError(new WeiboException(resp));
			}
		} catch (WeiboException e) {
			// Exceptions are split into permission errors and all other errors.
			if(JSONUtil.isPermissionError(e.getMessage())){
				listener.onPermissionError(e);
			}else{
				listener.onError(e);
			}
		}
	}
}
