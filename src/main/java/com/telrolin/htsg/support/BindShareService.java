/*
 * Bound service that runs Sina Weibo and Renren image shares and a Sina Weibo follow through
 * ShareSDK, and reports their progress as broadcasts. Each step calls shareHandle with a code from
 * 4640 to 4645. ShareWorldHandler later maps that code to one of six action strings and broadcasts
 * it, and BindShareHelper's receiver turns those broadcasts into notifications. The service tracks
 * whether it is bound and stops itself once its clients unbind.
 */
package com.telrolin.htsg.support;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.renren.Renren;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.telrolin.htsg.R;
import com.telrolin.htsg.base.BaseHandler;
import com.telrolin.htsg.common.constants.ShareConstants;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class BindShareService extends Service {

	private  ShareWorldHandler shareHandler;

	/**
	 * Local binder that hands the client the service object itself, which works only for clients
	 * in the same process.
	 */
	public class BindShareWorldBinder extends Binder {
		BindShareService getService() {
			return BindShareService.this;
		}
	}
	
	private final IBinder mBinder = new BindShareWorldBinder();
	/**
	 * True from onBind until onUnbind; checkAndStop stops the service only while it is false.
	 */
	private boolean mIsBind = false;
	

	@Override
	public IBinder onBind(Intent intent) {
		mIsBind = true;
		return mBinder;
	}
	@Override
	public boolean onUnbind(Intent intent) {
		mIsBind = false;
		checkAndStop();
		// Service's default onUnbind returns false, so a later bind gets a fresh onBind rather
		// than onRebind.
		return super.onUnbind(intent);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The handler is given this service as its Context, which its constructor casts back to
		// BindShareService in order to send broadcasts.
		shareHandler = new ShareWorldHandler(this);
	}
	
	public void shareToSinaWeibo(String shareImageUrl){
		// The SDK is initialised on every call, so each share method works on its own. The start
		// code 4640 is posted before the validity check, so an invalid account yields a start
		// broadcast followed by a failure (4642).
		ShareSDK.initSDK(this,ShareConstants.enableStatistics);
		Platform weibo = ShareSDK.getPlatform(this, "SinaWeibo");
		shareHandle(4640);
		if(weibo.isValid()){
			// An error maps to 4642 and completion to 4641. A cancel only logs, so a cancelled
			// share leaves the start status as the last one broadcast.
			weibo.setPlatformActionListener(new PlatformActionListener() {


				public void onError(Platform platform, int action,
						Throwable t) {
					Log.d("onError", "" + t.getMessage());
					shareHandle(4642);
				}

				@Override
				public void onComplete(Platform arg0, int arg1,
						HashMap<String, Object> arg2) {
					Log.d("onComplete", "" + arg2);
					shareHandle(4641);
				}

				@Override
				public void onCancel(Platform arg0, int arg1) {
					Log.d("onCancel", "onCancel");
				}

			});
			SinaWeibo.ShareParams mParams = new SinaWeibo.ShareParams();
			mParams.imagePath = shareImageUrl;
			mParams.text = getResources().getString(R.string.support_bind_share_platform_content);
			weibo.share(mParams);
		}else{
			shareHandle(4642);
		}
	}
	
	public void concernZTSinaWeibo(String shareImageUrl){
	
		// Posts 4643 before any SDK work. There is no validity check here, so every outcome comes
		// from the listener.
		shareHandle(4643);
		ShareSDK.initSDK(this,ShareConstants.enableStatistics);
		Platform plat = ShareSDK.getPlatform(this, "SinaWeibo");

		plat.setPlatformActionListener(new PlatformActionListener() {
			@Override
			public void onError(Platform arg0, int action, Throwable t) {
				// 操作失败的处理代码
				
				int ALREADY_FOLLOWED = 6;
				// An error whose action equals the local ALREADY_FOLLOWED value 6 sends no failure
				// broadcast, so the helper keeps showing the start text; any other error posts
				// 4645.
				if(action != ALREADY_FOLLOWED){
					shareHandle(4645);
				}
			}
			@Override
			public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
				// 操作成功的处理代码
				shareHandle(4644);
			}
			@Override
			public void onCancel(Platform platform, int action) {
			}
		});
		plat.followFriend("1234567890");
	}
	/**
	 * 
	 * share to renren.
	 * 
	 */
	public void shareToRenren(String shareImageUrl) {
		ShareSDK.initSDK(this,ShareConstants.enableStatistics);
		// Follows the same sequence as shareToSinaWeibo, except that the start code is posted
		// before the platform lookup and a cancel sends nothing.
		shareHandle(4640);
		Platform weibo = ShareSDK.getPlatform(this, "Renren");
		if (weibo.isValid()) {
			weibo.setPlatformActionListener(new PlatformActionListener() {
				public void onError(Platform platform, int action,
						Throwable t) {
					shareHandle(4642);
				}

				@Override
				public void onComplete(Platform arg0, int arg1,
						HashMap<String, Object> arg2) {
					shareHandle(4641);
				}

				@Override
				public void onCancel(Platform arg0, int arg1) {
							}
				});
			Renren.ShareParams shareParams = new Renren.ShareParams();
			shareParams.title = "绑定账号";
			shareParams.text = getResources().getString(R.string.support_bind_share_platform_content);;
			shareParams.titleUrl = "http://www.photo-app.example";
			shareParams.comment = "分享";
			shareParams.imagePath = shareImageUrl;
			weibo.share(shareParams);
		}else{
			shareHandle(4642);
		}
	}
	

	/**
	 * Wraps the code in a Message with an empty Bundle and queues it, so the broadcast is sent
	 * later from handleMessage instead of inside the caller. A null code throws on unboxing.
	 */
	public void shareHandle(Integer magWhat) {
		android.os.Message msg = new android.os.Message();
		msg.what =(magWhat);
		Bundle bundle = new Bundle();
		msg.setData(bundle);
		shareHandler.sendMessage(msg);
	}

	/**
	 * Needs a BindShareService as its Context, because the constructor casts it to one to reach
	 * sendBroadcast.
	 */
	private static class ShareWorldHandler extends BaseHandler{
		private WeakReference<BindShareService> weakReference;
		private BindShareService service;
		public ShareWorldHandler(Context application) {
			super(application);
			weakReference = new WeakReference<BindShareService>((BindShareService) application);
			service = weakReference.get();
		}
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			Intent intent = new Intent();
			// Each code from 4640 to 4645 becomes exactly one action broadcast, and other codes
			// are dropped. The intents name no component, so any receiver registered for the
			// action gets them.
			switch (msg.what) {
			case 4640:
				intent.setAction("com.telrolin.htsg.maintain.BIND_SHARE_POST_BLOG");
				service.sendBroadcast(intent);
				break;
			case 4641:
				intent.setAction("com.telrolin.htsg.maintain.BIND_SHARE_POST_BLOG_SUCCESS");
				service.sendBroadcast(intent);
				break;
			case 4642:
				intent.setAction("com.telrolin.htsg.maintain.BIND_SHARE_POST_BLOG_FAILED");
				service.sendBroadcast(intent);
				break;
			case 4643:	
				intent.setAction("com.telrolin.htsg.maintain.BIND_SHARE_CONCERN_ZT");
				service.sendBroadcast(intent);
				break;
			case 4644:
				intent.setAction("com.telrolin.htsg.maintain.BIND_SHARE_CONCERN_ZT_SUCCESS");
				service.sendBroadcast(intent);
				break;
			case 4645: 
				intent.setAction("com.telrolin.htsg.maintain.BIND_SHARE_CONCERN_ZT_FAILED");
				service.sendBroadcast(intent);
				break;
			default:
				break;
			}
		}
	}
	
	
	/**
	 * Public, so other callers can also request a stop; it does nothing while a client is bound.
	 */
	public void checkAndStop() {
		if (!mIsBind) {
			stopSelf();
		}
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
