/*
 * Fetches one user's profile through UserInfoAPI and reports the outcome to the caller's Handler
 * as Messages. Success sends what 4615 with a UserOnlineInfo in obj. Failures send 4099 or 4098
 * with text under "errorMsg" in the data bundle, and permission errors send 4103 through
 * commontFailed. When the caller's AtomicBoolean is true, the IO, complete and permission
 * callbacks send nothing. Instances are created directly or through getInstance, which keeps one
 * shared instance.
 */
package com.telrolin.htsg.otherhome.service;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.telrolin.api.zhitu.UserInfoAPI;
import com.telrolin.htsg.R;
import com.telrolin.htsg.common.net.RequestListener;
import com.telrolin.htsg.common.pojo.UserOnlineInfo;
import com.telrolin.htsg.common.service.BaseService;
import com.telrolin.htsg.profile.dao.UserInfoDao;
import com.weibo.sdk.android.WeiboException;

import java.io.IOException;
import java.text.ParseException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileService extends BaseService{
	/**
	 * context
	 */
	private Context context;
	
	/** 单例 */
	private static ProfileService service;

	/**
	 * 构造函数
	 * @param context
	 */
	public ProfileService(Context context) {
		super(context);
		this.context = context;
	}
	
	/**
	 *  返回唯一实例 单例
	 * @param context 环境
	 * @return 服务实例
	 */
	public static ProfileService getInstance(Context context) {
		// The first instance and its application context are kept; later calls ignore their context argument.
		if (service == null) {
			service = new ProfileService(context.getApplicationContext());			
		}
		return service;
	}
	
	/**
	 * 获取该用户信息
	 * @param userId 用户id
	 * @param trimSocialAccount 是否保存社交帐户清单
	 * @param handler 处理
	 * @param asyncCache 是否停止该任务
	 */
	public void getUserOnlineInfo(final Integer userId, boolean trimSocialAccount,
			final Handler handler,final AtomicBoolean asyncCache){
		
		// A new API object is used per request, and its response is handed to the anonymous
		// listener.
		UserInfoAPI userInfoAPI = new UserInfoAPI();
		userInfoAPI.queryProfile(context, userId, trimSocialAccount, new RequestListener() {

			@Override
			public void onIOException(IOException arg0) {
				if(!asyncCache.get()){
					noticeFailure(4099,
							"\u83b7\u53d6\u7528\u6237\u4fe1\u606f\u5931\u8d25\uff0c\u7f51\u8def\u8fde\u63a5\u5f02\u5e38",handler);
				}				
			}

			@Override
			public void onError(WeiboException arg0) {
				noticeFailure(4099,
						"\u83b7\u53d6\u7528\u6237\u4fe1\u606f\u5931\u8d25\uff0c\u7f51\u8def\u8fde\u63a5\u5f02\u5e38",handler);
			}

			@Override
			public void onComplete(String result) {
				if(!asyncCache.get()){
					JSONObject jsonObj;
					try {
						jsonObj = new JSONObject(result);
						// A "result" of 0 means success. Any other value reads "msg" from the same
						// object and appends it to a fixed prefix.
						switch(Integer.valueOf(jsonObj.getInt("result"))){
						/******** 成功 *******/
						 case 0:					 
							 JSONObject userInfoObj = jsonObj.getJSONObject("userInfo");
							 // Building the UserOnlineInfo can throw ParseException, which is
							 // caught below along with JSONException.
							 UserOnlineInfo userOnlineInfo = UserInfoDao.buildUserOnlineInfoFromJSONObj(userInfoObj);
							 // Message.obtain takes a message from the platform pool rather than
							 // allocating a new one.
							 Message msg = Message.obtain();
							 msg.obj=userOnlineInfo;
							 msg.what = 4615;
							 handler.sendMessage(msg);
							 break;
						/********其他错误*****/
						default:
							String errorMsg = jsonObj.getString("msg");
							noticeFailure(4098,
									"\u83b7\u53d6\u7528\u6237\u4fe1\u606f\u5931\u8d25\uff0c"+errorMsg,handler);
							break;
						}
					} catch (JSONException e) {
						// Malformed JSON or a missing "result", "userInfo" or "msg" field ends
						// here and is reported as 4098 with fixed text.
						e.printStackTrace();
						noticeFailure(4098, "\u83b7\u53d6\u7528\u6237\u4fe1\u606f\u5931\u8d25,\u672a\u77e5\u539f\u56e0", handler);
					}catch (ParseException e) {
						e.printStackTrace();
						noticeFailure(4098, "\u83b7\u53d6\u7528\u6237\u4fe1\u606f\u5931\u8d25,\u672a\u77e5\u539f\u56e0", handler);
					}
				}
			}

			@Override
			public void onPermissionError(WeiboException arg0) {
				if(!asyncCache.get()){
					// The permission message text comes from string resources, through the context
					// kept by the constructor.
					commontFailed(4103, 
							context.getResources().getString(R.string.permission_error),handler);
				}				
			}
		});		
	}
	
	
	/**
	 * 通知handler更新失败信息
	 * @param what 动作标志
	 * @param errMsg 错误信息
	 */
	private void noticeFailure(Integer what,String errMsg,Handler handler){
		// The failure text travels only in the Bundle under "errorMsg", the key that
		// OtherInfoHandler reads. obj is left empty.
		Message msg = new Message();
		msg.what = what;
		Bundle data = new Bundle();
		data.putString("errorMsg", errMsg);
		msg.setData(data);
		handler.sendMessage(msg);
	}

}
