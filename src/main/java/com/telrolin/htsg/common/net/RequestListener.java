package com.telrolin.htsg.common.net;

import com.weibo.sdk.android.WeiboException;

import java.io.IOException;

/**
 * 异步请求接口类。
 *
 */
public interface RequestListener {

	/**
	 * 请求正常返回的处理方法。在这里你可以将返回的JSON数据进行解析，然后在界面上显示相应的结果。
	 * 
	 * @param response 返回的数据
	 */
	public void onComplete(String response);
	
	/**
	 * 请求发生IO异常时的处理。在这里你可以针对网络IO异常的具体情况在界面上显示相应的提示。
	 * 
	 * @param e 某些异常信息
	 */
	public void onIOException(IOException e);
	
	/**
	 * 请求服务器返回错误的处理。在这里你可以针对服务器返回的ErrorCode来在界面上显示相应的提示。
	 * 
	 * @param e 某些异常信息
	 */
	public void onError(WeiboException e);
	
	/**
	 * 鉴权过期的异常的处理方法。在这里你可以执行重新鉴权的操作。
	 * 
	 * @param e 某些异常信息
	 */
	public void onPermissionError(WeiboException e);
}
