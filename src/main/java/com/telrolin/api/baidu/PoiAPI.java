/*
 * Sends point-of-interest requests to the Baidu geodata service. Each public method builds a
 * parameter set ending with the AK key and passes it to request. request calls HttpManager.openUrl
 * on the caller's own thread, so the call blocks until the server answers. It then passes the
 * response body to listener.onComplete, or the WeiboException to listener.onError.
 */
package com.telrolin.api.baidu;

import com.telrolin.htsg.common.net.HttpManager;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.WeiboParameters;
import com.weibo.sdk.android.net.RequestListener;

/**
 * 百度地图数据：创建用户POI、查找周边POI。
 */
public class PoiAPI {
	private static final String SERVER_URL_PRIX = "http://api.map.baidu.com/geodata/poi/";
	private static final String AK = "YOUR_BAIDU_MAP_KEY";

	//创建POI
	public void createPOI(String name,String addr,double latitude,double longitude,RequestListener listener){
		WeiboParameters params = new WeiboParameters();
		params.add("name", name);
		params.add("addr", addr);
		params.add("latitude", latitude);
		params.add("longitude", longitude);
		params.add("ak", AK);
		// POST with no file, so HttpManager sends these fields as a URL-encoded form body.
		request(SERVER_URL_PRIX + "create", params, "POST", listener);
	}

	//查找周边POI，返回 {"content":[{"name","addr","latitude","longitude"}]}
	public void searchNearBy(String key,double latitude,double longitude,int radius,RequestListener listener){
		WeiboParameters params = new WeiboParameters();
		params.add("key", key);
		params.add("latitude", latitude);
		params.add("longitude", longitude);
		params.add("radius", radius);
		params.add("ak", AK);
		// GET, so HttpManager appends the encoded fields to the URL as a query string instead of
		// sending a body.
		request(SERVER_URL_PRIX + "nearby", params, "GET", listener);
	}

	private void request(String url,WeiboParameters params,String httpMethod,RequestListener listener){
		try {
			// The Context argument is null, so HttpManager neither attaches nor stores login
			// cookies for these calls.
			listener.onComplete(HttpManager.openUrl(url, httpMethod, params, null, null));
		} catch (WeiboException e) {
			listener.onError(e);
		}
	}
}
