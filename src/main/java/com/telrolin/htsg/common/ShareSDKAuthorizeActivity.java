/*
 * Runs ShareSDK user authorization for Sina Weibo, QZone and Renren and routes each outcome.
 * Success goes to the subclass's matching abstract callback, an error posts a message to mHandler,
 * and cancellation hides the loading dialog. Each authorize method initializes the SDK, registers
 * a new listener on the platform and then calls showUser(null) to start. mHandler is never
 * assigned here, so a subclass must set it before any error can arrive.
 */
package com.telrolin.htsg.common;

import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.telrolin.htsg.R;
import com.telrolin.htsg.base.BaseHandler;
import com.telrolin.htsg.common.constants.ShareConstants;
import com.telrolin.ui.common.widget.customToast.AppMsg;
import com.telrolin.ui.common.widget.view.ZTLoadingDialog;

import java.util.HashMap;

public abstract class ShareSDKAuthorizeActivity extends BaseActivity {

	/**
	 * Receives the error message from handleErrorMessage, so it must be non-null by then.
	 */
	public BaseHandler mHandler;
	private ZTLoadingDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * 展示进度框
	 */
	public void showLoadingDialog(String msg) {
		// Each call builds a new dialog and replaces the reference, so hiddenLoadingDialog only
		// reaches the latest one.
		loadingDialog = new ZTLoadingDialog(this, msg, true);
		loadingDialog.showDialog();
	}

	/**
	 * 隐藏进度框
	 */
	public void hiddenLoadingDialog() {
		// Does nothing when no dialog was shown or it is already hidden, so repeated calls are
		// harmless.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.hideDialog();
		}
	}

	/**
	 * 展示提示框
	 */
	public void showTipDialog(String message) {
		AppMsg.Style style = new AppMsg.Style(1000, R.drawable.sdl_dialog_bg);
		AppMsg appMsg = AppMsg.makeText(this, message, style);
		// The tip is wrap-content in size and centred on screen.
		appMsg.setLayoutParams(new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		appMsg.show();
	}

	/**
	 * 处理异常消息
	 */
	public void handleErrorMessage() {
		// Sends message code 4102 with the text under the key "errorMsg"; the subclass's handler
		// must recognize that code to show it.
		Message message = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("errorMsg", "网络异常");
		message.setData(bundle);
		message.what = 4102;
		mHandler.sendMessage(message);
	}

	/**
	 * 新浪微博认证
	 */
	public void sinaWeiboAuthorize() {
		// sharesdk集成
		ShareSDK.initSDK(this, ShareConstants.enableStatistics);
		Platform weibo = ShareSDK.getPlatform(ShareSDKAuthorizeActivity.this,
				"SinaWeibo");
		// 设置监听
		weibo.setPlatformActionListener(new PlatformActionListener() {
			@Override
			public void onError(Platform platform, int action,
					Throwable throwable) {
				// 通知主线程错误提示
				handleErrorMessage();
			}

			@Override
			public void onComplete(Platform platform, int action,
					HashMap<String, Object> persionInfo) {
				// Completion does not hide the loading dialog here; the subclass callback has to
				// do that.
				onSinaWeiboAuthorizeComplete(platform, action, persionInfo);
			}

			@Override
			public void onCancel(Platform platform, int action) {
				// 隐藏登录中框
				hiddenLoadingDialog();
			}
		});
		// 开始授权
		weibo.showUser(null);
	}

	/**
	 * 腾讯授权认证
	 */
	public void qzoneAuthorize() {
		// sharesdk集成
		ShareSDK.initSDK(this, ShareConstants.enableStatistics);
		// Same flow as the Sina Weibo method, using the QZone platform name.
		Platform weibo = ShareSDK.getPlatform(ShareSDKAuthorizeActivity.this,
				"QZone");
		// 设置监听
		weibo.setPlatformActionListener(new PlatformActionListener() {
			@Override
			public void onError(Platform platform, int action,
					Throwable throwable) {
				handleErrorMessage();
			}

			@Override
			public void onComplete(Platform platform, int action,
					HashMap<String, Object> persionInfo) {
				onQzoneAuthorizeComplete(platform, action, persionInfo);
			}

			@Override
			public void onCancel(Platform platform, int action) {
				// 隐藏登录中框
				hiddenLoadingDialog();
			}
		});
		// 开始授权
		weibo.showUser(null);
	}

	/**
	 * 人人网授权认证
	 */
	public void renrenAuthorize() {
		// sharesdk集成
		ShareSDK.initSDK(this, ShareConstants.enableStatistics);
		// Same flow again, using the Renren platform name.
		Platform weibo = ShareSDK.getPlatform(ShareSDKAuthorizeActivity.this,
				"Renren");
		// 设置监听

		weibo.setPlatformActionListener(new PlatformActionListener() {

			@Override
			public void onError(Platform platform, int action,
					Throwable throwable) {
				// 通知主线程错误提示
				handleErrorMessage();
			}

			@Override
			public void onComplete(Platform platform, int action,
					HashMap<String, Object> persionInfo) {
				onRenRenAuthorizeComplete(platform, action, persionInfo);
			}

			@Override
			public void onCancel(Platform platform, int action) {
				// 隐藏登录中框
				hiddenLoadingDialog();
			}

		});
		// 开始授权
		weibo.showUser(null);
	}

	/**
	 * 人人网回调方法
	 */
	protected abstract void onRenRenAuthorizeComplete(Platform platform,
			int action, HashMap<String, Object> persionInfo);

	/**
	 * QQ空间回调方法
	 */
	protected abstract void onQzoneAuthorizeComplete(Platform platform,
			int action, HashMap<String, Object> persionInfo);

	/**
	 * 新浪微博回调方法
	 */
	protected abstract void onSinaWeiboAuthorizeComplete(Platform platform,
			int action, HashMap<String, Object> persionInfo);

}
