/*
 * Abstract base for screens that must authorize a Weibo or WeChat account before sharing. For
 * Weibo, a token kept in storage is loaded into a static cache. If that token is not valid, SSO
 * authorization starts, and a valid result is stored and passed to
 * saveOrUpdateAuthorizeAccountInfo with platform code 2. That method shows a cancellable progress
 * dialog and starts background threads; AuthorizeHandler turns the maintain service's messages
 * into authorizeSuccess or authorizeFailed. WeChat only checks the installed client's supported
 * API level before calling onWeiXinAuthComplete, and subclasses implement both completion
 * callbacks.
 */
package com.telrolin.htsg.common;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.widget.Toast;

import com.telrolin.htsg.R;
import com.telrolin.htsg.base.BaseHandler;
import com.telrolin.htsg.common.keeper.SinaAccessTokenKeeper;
import com.telrolin.htsg.common.pojo.UserInfo;
import com.telrolin.htsg.maintain.service.MaintainService;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.FriendshipsAPI;
import com.weibo.sdk.android.api.StatusesAPI;
import com.weibo.sdk.android.net.RequestListener;
import com.weibo.sdk.android.sso.SsoHandler;
import com.weibo.sdk.android.util.Utility;

import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * 账号授权Activity
 *
 */
public abstract class AuthorizeActivity extends BaseActivity {
	
	private static final String TAG = AuthorizeActivity.class.getSimpleName();
	
	/**
	 * Assigned in onCreate; checkHasSinaInstalledTip and the save thread both depend on it, so
	 * they must not run before onCreate.
	 */
	protected MaintainService maintainService;
	
	/** 保存授权账户信息Task */
	protected SaveAuthorizeAccountInfoTask saveAuthorizeAccountInfoTask;
	
	/***授权提示框***/
	private ProgressDialog mDialog;
	
	/** 等待对话框是否已被取消 */
	private boolean mAuthorizeCancelled;
	
	/**
	 * Created in onCreate and handed to the maintain service by the save thread, so results come
	 * back to this activity's handler.
	 */
	private AuthorizeHandler mHandler;
	
	/*** 新浪认证 ***/
	/** 缓存sinaAccessToken */
	protected static Oauth2AccessToken sinaAccessToken; 
    /** 新浪认证 */
    protected Weibo sinaWeibo;
    /** 新浪微博SSO授权 */
    protected SsoHandler sinaSsoHandler;
    /** 新浪授权回调 */
    protected WeiboAuthListener sinaAuthListener = new WeiboAuthListener() {
        @Override
        public void onComplete(Bundle values) {
            // The token and expiry are read from the returned bundle; only a session-valid token
            // is stored and sent to the account save, otherwise nothing happens and no completion
            // callback reaches the subclass.
            String token = values.getString("access_token");
            String expires_in = values.getString("expires_in");
            sinaAccessToken = new Oauth2AccessToken(token, expires_in);
            
            if (sinaAccessToken.isSessionValid()) {
                // 保存授权token
    			SinaAccessTokenKeeper.keepAccessToken(AuthorizeActivity.this, sinaAccessToken);
                
                // 验证并保存或更新授权账户信息
				saveOrUpdateAuthorizeAccountInfo(2);
            }
        }

        @Override
        public void onError(WeiboDialogError e) {
        	// Both error callbacks show the same auth-error toast, while a cancel is silent.
        	Toast.makeText(getApplicationContext(), getString(R.string.localcenter_share_error_sina_auth), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel() {}

        @Override
        public void onWeiboException(WeiboException e) {
        	Toast.makeText(getApplicationContext(), getString(R.string.localcenter_share_error_sina_auth), Toast.LENGTH_LONG).show();
        }
    };
    
	/*** 微信认证 ***/
	
	/** 微信API */
	protected IWXAPI weixinAPI;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHandler = new AuthorizeHandler(this);
		maintainService = MaintainService.getInstance(getApplicationContext());
	}
	
	/**
	 * 检测是否有新浪安装提示
	 * @return
	 */
	public boolean checkHasSinaInstalledTip() {
		// True only when the maintain service yields 1 for the installation_tip attribute;
		// InstallationTipTask posts its tip only when this is false.
		int tipTag = maintainService.getAndUpdateSysAttrByName("installation_tip", 0, 1);
		return tipTag == 1 ? true : false;
	}
	
	/**
	 * 判断新浪授权是否有效
	 * @return
	 */
	protected boolean checkIsSianSessionValid() {
		// Loads the Weibo instance and stored token on first use, because the static token may not
		// have been read yet.
		if (sinaWeibo == null) {
    		initSinaAccessToken();
    	}
    	
		return sinaAccessToken.isSessionValid();
	}
	
	/**
	 * 初始化新浪token
	 */
	protected void initSinaAccessToken() {
		// Replaces the static cached token with the stored one, so every subclass instance shares
		// the same token.
		sinaWeibo =Weibo.getInstance("YOUR_SINA_APP_KEY", "http://www.app.example");
    	Weibo.isWifi = Utility.isWifi(this);
		sinaAccessToken = SinaAccessTokenKeeper.readAccessToken(this);
	}
	
	/**
     * 初始化新浪授权
     */
	protected void initSinaAuth() {
		this.initSinaAuth(null);
	}
	
    /**
     * 初始化新浪授权
     * @param userInfo 本地授权用户信息
     */
    protected void initSinaAuth(UserInfo userInfo) {
    	if (sinaWeibo == null) {
    		initSinaAccessToken();
    	}
    	
    	// 如果用户未曾授权新浪或者已过期，开始授权新浪，否则直接回调授权完成
		if (!sinaAccessToken.isSessionValid()) {
			
			// Any exception while creating or starting SSO shows the failure dialog; otherwise the
			// result comes back through onActivityResult into sinaAuthListener.
			try {
				// 使用SSO授权
	            sinaSsoHandler = new SsoHandler(this, sinaWeibo);
	            sinaSsoHandler.authorize(sinaAuthListener);
			} catch (Exception e) {
				// 未安装新浪客户端提示框
				showSinaAuthorizeFailedDialog();
			}
            
        } else {
        	// A still-valid token skips SSO and tells the subclass at once; userInfo is null when
        	// reached through initSinaAuth().
        	this.onSinaAuthComplete(userInfo);
        }
    }

    
    /**
     * Cancellable notice whose button only dismisses it; the authorize flow ends here.
     */
    protected void showSinaAuthorizeFailedDialog() {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(true);
		
		builder.setTitle(getString(R.string.tip));
		builder.setMessage(R.string.localcenter_share_error_no_sina_tip);
		builder.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.create().show();
    }
    
    /**
	 * 微信认证
	 * @param isTimline 是否分享到朋友圈
	 */
	protected void initWeiXinAuth(boolean isTimline) {
		// A new API object is created and registered on every call.
		weixinAPI = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID");
		weixinAPI.registerApp("YOUR_WEIXIN_APP_ID");
		int wxSdkVersion = weixinAPI.getWXAppSupportAPI();
		//判断当前版本是否支持朋友圈分享
		if (isTimline) {
			// For timeline sharing the installed client's reported API level must reach this
			// threshold; below it only a toast appears and onWeiXinAuthComplete is not called.
			// Plain sharing skips the check.
			if (wxSdkVersion >= 553779201) {				
				this.onWeiXinAuthComplete(true);
			} else {				
				Toast.makeText(getApplicationContext(), getString(R.string.localcenter_share_weixin_not_support_timeline_tip), Toast.LENGTH_LONG).show();
			}
		} else {			
			this.onWeiXinAuthComplete(false);
		}
	}
	
	/**
     * 新浪授权完成后实际动作
     * @param userInfo 本地授权用户信息
     */
	public abstract void onSinaAuthComplete(UserInfo userInfo);
	
	/**
     * 微信授权完成后实际动作
     * @param isTimline 是否分享到朋友圈
     */
	public abstract void onWeiXinAuthComplete(boolean isTimline);
	
	
    /**
     * 清除新浪授权信息
     */
    protected void clearSinaAuthorize() {
		// The static token is reassigned from storage after clearing, so all instances see the
		// cleared state.
		SinaAccessTokenKeeper.clear(this);
		sinaAccessToken = SinaAccessTokenKeeper.readAccessToken(this);	
    }
	
	/**
	 * 保存或更新授权账户信息
	 * @param platformCode
	 */
	protected void saveOrUpdateAuthorizeAccountInfo(Integer platformCode) {
		// Only code 2 has platform-specific work: it starts the installation-tip thread next to
		// the save. For other codes the dialog is still shown, but the save thread's run does
		// nothing.
		switch (platformCode) {
			case 2:
				new InstallationTipTask(this).start();
				break;
			default: break;
		}
		
		showAuthorizeLoadingDialog(platformCode);
		new SaveAuthorizeAccountInfoTask(this, platformCode).start();
	}
	
	/**
	 * 验证并保存或更新账户信息task
	 *
	 */
	protected static class SaveAuthorizeAccountInfoTask extends Thread {
		private WeakReference<AuthorizeActivity> weakReference;
		/**
		 * The activity is taken from the weak reference once in the constructor and then held in
		 * this field for the thread's lifetime.
		 */
		private AuthorizeActivity activity;
		/** 授权平台代码 */
		private Integer platformCode;
		
		public SaveAuthorizeAccountInfoTask(Context context, Integer platformCode) {
			weakReference = new WeakReference<AuthorizeActivity>((AuthorizeActivity) context);
			activity = weakReference.get();
			this.platformCode = platformCode;
		}
		
		@Override
		public void run() {
			super.run();
			
			switch (platformCode) {
				case 2:
					// Runs off the UI thread and reads the static token at run time, so it sees
					// the token stored by sinaAuthListener just before.
					activity.maintainService.saveSinaAuthorizeAccountInfo(sinaAccessToken, platformCode, activity.mHandler);
					break;
				default: break;
			}
		}
	}
	
	/**
	 * 弹出授权等待对话框
	 */
	protected void showAuthorizeLoadingDialog(final Integer platformCode) {
		mDialog = new ProgressDialog(AuthorizeActivity.this);
		// Reset for each new dialog so a cancel from an earlier round does not make the handler
		// drop this round's results.
		mAuthorizeCancelled = false;
		mDialog.setMessage(getString(R.string.save_loading) + " ...");
		mDialog.setCancelable(true);
		mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancelling marks the round so later handler messages are ignored, then runs the
				// failure path immediately.
				mAuthorizeCancelled = true;
				authorizeFailed(platformCode);
			}
		});
		mDialog.show();
	}
	
	/**
	 * 隐藏授权等待对话框
	 */
	protected void hideAuthorizeLoadingDialog() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}
	
	/**
	 * 处理授权失败共通方法
	 */
	protected void authorizeFailed(Integer platformCode) {
		hideAuthorizeLoadingDialog();
		
		switch (platformCode) {
			case 2:
				// Storage is cleared and the static cached token is re-read from it.
				if (sinaAccessToken.isSessionValid()) {
					// 清除保存的授权token
					clearSinaAuthorize();
				}
				break;
			default: break;
		}
		
		// The failure toast appears for every platform code, after any Weibo token cleanup.
		Toast.makeText(getApplicationContext(), getString(R.string.authorize_failed), Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * 处理授权成功共通方法
	 */
	protected void authorizeSuccess(Integer platformCode, UserInfo userInfo) {
		// Success always dismisses the dialog and toasts; only code 2 forwards the user info to
		// the subclass.
		hideAuthorizeLoadingDialog();
		Toast.makeText(getApplicationContext(), getString(R.string.authorize_success), Toast.LENGTH_SHORT).show();
		
		// 设置授权账户信息并设相关置标位
		switch (platformCode) {
			case 2:
				this.onSinaAuthComplete(userInfo);
				break;
			default: break;
		}
	}
	
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The SSO result arrives as an activity result; forwarding it lets the SSO handler invoke
        // sinaAuthListener. The field stays null until initSinaAuth starts SSO.
        if (sinaSsoHandler != null) {
            sinaSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    } 

	
	@Override
	protected void onDestroy() {
		// Dismisses any open loading dialog before the activity is torn down.
		hideAuthorizeLoadingDialog();
		super.onDestroy();
	}
	
	/**
	 * AuthorizeHandler
	 *
	 */
	private static class AuthorizeHandler extends BaseHandler {
		private WeakReference<AuthorizeActivity> weakReference;
		
		public AuthorizeHandler(Context context) {
			super(context);
			weakReference = new WeakReference<AuthorizeActivity>((AuthorizeActivity) context);
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			AuthorizeActivity activity = weakReference.get();
			// Results are dropped if the activity was collected, is finishing, or the user
			// cancelled the loading dialog.
			if (activity == null || activity.isFinishing() || activity.mAuthorizeCancelled) {
				return;
			}
			
			// The data bundle carries the platform code plus user name and avatar; what 4356 leads
			// to success, 4102 to failure, and any other value is ignored.
			int platformCode = msg.getData().getInt("sharePlatformCode");
			String userName = msg.getData().getString("userName");
			String userAvatar = msg.getData().getString("userAvatar");
			UserInfo userInfo = new UserInfo(userName, userAvatar);
			
			switch (msg.what) {
			case 4356:
				activity.authorizeSuccess(platformCode, userInfo);
				break;
			case 4102:
				activity.authorizeFailed(platformCode);
				break;
			default:
				break;
			}
		}
	}
	
	
	/**
	 * 安装提示task
	 *
	 */
	protected static class InstallationTipTask extends Thread {
		private WeakReference<AuthorizeActivity> weakReference;
		private AuthorizeActivity activity;
		
		public InstallationTipTask(Context context) {
			weakReference = new WeakReference<AuthorizeActivity>((AuthorizeActivity) context);
			activity = weakReference.get();
		}
		
		@Override
		public void run() {
			super.run();
			// Runs only when checkHasSinaInstalledTip is false: posts the tip text and link with
			// the static token, and only after that post completes requests a follow of the
			// account named by R.string.zhitu. Every error callback is empty.
			if (!activity.checkHasSinaInstalledTip()) {				
				// 分享安装链接消息到新浪微博
				StatusesAPI statusesAPI = new StatusesAPI(sinaAccessToken);
				String tipImgURL = activity.getString(R.string.maintain_installation_tip_link);
				String tipText = activity.getString(R.string.maintain_installation_tip_text);
				
				statusesAPI.uploadUrlText(tipText, tipImgURL, "", "", new RequestListener() {

					@Override
					public void onIOException(IOException arg0) {}

					@Override
					public void onError(WeiboException arg0) {}

					@Override
					public void onComplete(String arg0) {
						
						// 申请关注官方微博
		                FriendshipsAPI friendshipsAPI = new FriendshipsAPI(sinaAccessToken);
		                friendshipsAPI.create(activity.getString(R.string.zhitu), new RequestListener() {

							@Override
							public void onIOException(IOException e) {}

							@Override
							public void onError(WeiboException e) {}

							@Override
							public void onComplete(String response) {}
						});
					}
				});
			}
		}
	}
	
	
	
	
}
