/*
 * Handles ZhiTu account calls: registration, password and social-account login, logout, push-token
 * and push-action settings, and profile reads and updates. Each method copies its arguments into a
 * WeiboParameters set. It posts that set to an endpoint under this prefix through the request
 * method inherited from ZhiTuAPI. Arguments go through unchanged, with no defaults or checks,
 * except that one queryProfile overload turns its flag into text.
 */
package com.telrolin.api.zhitu;

import android.content.Context;

import com.telrolin.htsg.common.net.RequestListener;
import com.weibo.sdk.android.WeiboParameters;

public class UserInfoAPI extends ZhiTuAPI {

	/**
	 * Endpoint names are appended to this prefix, so login posts to API_SERVER +
	 * "/user/user_login".
	 */
	private static final String SERVER_URL_PRIX = API_SERVER + "/user/user_";

	//注册
	public void register(Context context,String loginCode,String password,String userName,String userAvatar,String userAvatarL,String pushToken,RequestListener listener){
		WeiboParameters params = new WeiboParameters();
		params.add("loginCode", loginCode);
		params.add("password", password);
		params.add("userName", userName);
		params.add("userAvatar", userAvatar);
		params.add("userAvatarL", userAvatarL);
		params.add("pushToken", pushToken);
		// The password is added as given. This class applies no hashing or encoding before passing
		// it to request.
		request(SERVER_URL_PRIX + "register", params, HTTPMETHOD_POST, listener, context);
	}

	//更新推送token
	public void updatePushToken(Context context,Integer userId,String pushToken,RequestListener listener){
		WeiboParameters params = new WeiboParameters();
		params.add("userId", userId);
		params.add("pushToken", pushToken);
		request(SERVER_URL_PRIX + "updatePushToken", params, HTTPMETHOD_POST, listener, context);
	}

	//退出登录
	public void logout(Context context,Integer userId,String pushToken,RequestListener listener){
		WeiboParameters params = new WeiboParameters();
		params.add("userId", userId);
		params.add("pushToken", pushToken);
		request(SERVER_URL_PRIX + "logout", params, HTTPMETHOD_POST, listener, context);
	}

	//检查用户名是否存在
	public void checkUserNameExists(Context context,String userName,RequestListener listener){
		WeiboParameters params = new WeiboParameters();
		params.add("userName", userName);
		request(SERVER_URL_PRIX + "checkUserNameExists", params, HTTPMETHOD_POST, listener, context);
	}

	//登录
	public void login(Context context,String loginCode,String password,String pushToken,RequestListener listener){
		WeiboParameters params = new WeiboParameters();
		params.add("loginCode", loginCode);
		params.add("password", password);
		// login, loginBySocialAccount, updatePushToken and logout all carry pushToken, so the same
		// token is sent wherever the session starts or ends.
		params.add("pushToken", pushToken);
		request(SERVER_URL_PRIX + "login", params, HTTPMETHOD_POST, listener, context);
	}

	//社交账号登录
	public void loginBySocialAccount(Context context,Integer platformCode,String platformToken,Long platformTokenExpires,String platformId,
			String userName,String userAvatar,String userAvatarL,Integer sex,String pushToken,RequestListener listener){
		WeiboParameters params = new WeiboParameters();
		params.add("platformCode", platformCode);
		params.add("platformToken", platformToken);
		// platformTokenExpires is a Long and is passed as given, with null left as null.
		params.add("platformTokenExpires", platformTokenExpires);
		params.add("platformId", platformId);
		params.add("userName", userName);
		params.add("userAvatar", userAvatar);
		params.add("userAvatarL", userAvatarL);
		params.add("sex", sex);
		params.add("pushToken", pushToken);
		request(SERVER_URL_PRIX + "loginBySocialAccount", params, HTTPMETHOD_POST, listener, context);
	}

	//绑定社交账号
	public void bindSocialAccount(Context context,Integer userId,Integer platformCode,String platformToken,Long platformTokenExpires,String platformId,
			String platformName,String platformAvatar,String platformAvatarL,RequestListener listener){
		WeiboParameters params = new WeiboParameters();
		// Binding names a userId explicitly, while loginBySocialAccount sends no userId at all.
		params.add("userId", userId);
		params.add("platformCode", platformCode);
		params.add("platformToken", platformToken);
		params.add("platformTokenExpires", platformTokenExpires);
		params.add("platformId", platformId);
		params.add("platformName", platformName);
		params.add("platformAvatar", platformAvatar);
		params.add("platformAvatarL", platformAvatarL);
		request(SERVER_URL_PRIX + "bindSocialAccount", params, HTTPMETHOD_POST, listener, context);
	}

	//解除绑定社交账号
	public void unBindSocialAccount(Context context,Integer userId,Integer platformCode,RequestListener listener){
		WeiboParameters params = new WeiboParameters();
		params.add("userId", userId);
		params.add("platformCode", platformCode);
		request(SERVER_URL_PRIX + "unBindSocialAccount", params, HTTPMETHOD_POST, listener, context);
	}

	//查询用户资料
	public void queryProfile(Context context,Integer userId,Integer joinId,RequestListener listener){
		// Both queryProfile overloads post to the same endpoint and differ only in the second
		// field. A null third argument can only match this Integer overload, because a boolean
		// cannot be null.
		WeiboParameters params = new WeiboParameters();
		params.add("userId", userId);
		params.add("joinId", joinId);
		request(SERVER_URL_PRIX + "queryProfile", params, HTTPMETHOD_POST, listener, context);
	}

	//查询用户资料
	public void queryProfile(Context context,Integer userId,boolean trimSocialAccount,RequestListener listener){
		WeiboParameters params = new WeiboParameters();
		params.add("userId", userId);
		// Adding "" turns the flag into the text "true" or "false" before it is added.
		params.add("trimSocialAccount", trimSocialAccount+"");
		request(SERVER_URL_PRIX + "queryProfile", params, HTTPMETHOD_POST, listener, context);
	}

	//更新用户资料
	public void updateProfile(Context context,Integer userId,String userName,String userAvatar,String userAvatarL,Integer sex,String email,
			String address,String oldPassword,String newPassword,String birthday,String userLabel,RequestListener listener){
		// Every profile field is added whether or not it changed, so a null argument is passed on
		// as null rather than left out. Password changes travel in this same request.
		WeiboParameters params = new WeiboParameters();
		params.add("userId", userId);
		params.add("userName", userName);
		params.add("userAvatar", userAvatar);
		params.add("userAvatarL", userAvatarL);
		params.add("sex", sex);
		params.add("email", email);
		params.add("address", address);
		params.add("oldPassword", oldPassword);
		params.add("newPassword", newPassword);
		params.add("birthday", birthday);
		params.add("userLabel", userLabel);
		request(SERVER_URL_PRIX + "updateProfile", params, HTTPMETHOD_POST, listener, context);
	}

	//更新用户标签
	public void updateUserLabel(Context context,String userLabel,RequestListener listener){
		WeiboParameters params = new WeiboParameters();
		// Unlike updateSignature, this request carries no userId, only the label.
		params.add("userLabel", userLabel);
		request(SERVER_URL_PRIX + "updateUserLabel", params, HTTPMETHOD_POST, listener, context);
	}

	//更新签名
	public void updateSignature(Context context,Integer userId,String signature,RequestListener listener){
		WeiboParameters params = new WeiboParameters();
		params.add("userId", userId);
		params.add("signature", signature);
		request(SERVER_URL_PRIX + "updateSignature", params, HTTPMETHOD_POST, listener, context);
	}

	//接收推送
	public void acceptPush(Context context,Integer userId,String actions,RequestListener listener){
		WeiboParameters params = new WeiboParameters();
		params.add("userId", userId);
		params.add("actions", actions);
		request(SERVER_URL_PRIX + "acceptPush", params, HTTPMETHOD_POST, listener, context);
	}

	//屏蔽推送
	public void shieldPush(Context context,Integer userId,String actions,RequestListener listener){
		// shieldPush sends the same two fields as acceptPush and differs only in the endpoint
		// name.
		WeiboParameters params = new WeiboParameters();
		params.add("userId", userId);
		params.add("actions", actions);
		request(SERVER_URL_PRIX + "shieldPush", params, HTTPMETHOD_POST, listener, context);
	}
}
