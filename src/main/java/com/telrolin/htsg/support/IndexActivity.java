/*
 * Runs a settings screen: cache size and clearing, update check, feedback, a push-message toggle,
 * a guide reset and navigation out. Slow work runs on small Thread subclasses that report back by
 * posting messages with what codes 6913 to 6916 to mHandler. SupportIndexHandler then updates the
 * views and flags. The inherited isLeaving flag lets only one navigation action proceed.
 * pushAction, read from the intent, decides whether leaving opens another screen or sets a result
 * code for the caller.
 */
package com.telrolin.htsg.support;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.telrolin.htsg.R;
import com.telrolin.htsg.base.BaseHandler;
import com.telrolin.htsg.common.BaseActivity;
import com.telrolin.htsg.common.pojo.UserInfo;
import com.telrolin.htsg.common.util.FileUtil;
import com.telrolin.htsg.common.util.Utils;
import com.telrolin.htsg.maintain.service.MaintainService;
import com.telrolin.ui.common.util.DiskLruCache;
import com.umeng.fb.UMFeedbackService;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class IndexActivity extends BaseActivity {
	
	private static final String TAG = "IndexActivity";
	
	/**
	 * Target for every background task's result message; it must exist before any task starts.
	 */
	private Handler mHandler;
	
	/* 判断是否正在清空 http 缓存 */
	private boolean isClearingCache = false;
	
	/* 判断是否正在检查更新 */
	private boolean isCheckingUpdate = false;
	
	/* 接收消息字段名称 */
	private static final String EXTRAS_PUSH_VALID = "pushValid";
	/* 接收消息字段 */
	private boolean isReceiveMsg = false;
	
	/* 账户信息列表 */
	private List<UserInfo> userAccountInfoList = new ArrayList<UserInfo>();
	
	private MaintainService maintainService;
	
	/**
	 * Stays null when the intent has no extras. Otherwise Bundle.getInt gives 0 for a missing key,
	 * so any non-zero value marks a launch from a notification.
	 */
	private Integer pushAction;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		/* 构建材质 View */
		setContentView(R.layout.zhitu_support_index);
		
		init();
	}
	
	private void init() {
		maintainService = MaintainService.getInstance(getApplicationContext());
		
		// Created before the two tasks below because their run methods post to mHandler.
		mHandler = new SupportIndexHandler(this);
		
		new QueryHttpCacheSizeTask(this).start();
		
		new QueryReceiveMsgTask(this).start();
		
		/* 处理消息推送 */
		Bundle extraData = this.getIntent().getExtras();
		if (extraData != null) {
			pushAction = extraData.getInt("pushAction");
			if (pushAction != null) {
				// Action 1 starts an update check at once when a network connection is present, or
				// shows the network error toast otherwise.
				switch (pushAction) {
				case 1: // 检测版本更新
					if (Utils.checkNetworkConnection(this)) {
						checkUpdate(null);
					} else {
						Toast.makeText(this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
					}
					break;
				default:
					break;
				}
			}
		}
	}
	
	public void back(View view) {
		if (isLeaving) {
			return;
		}
		isLeaving = true;
		
		/* 跳转至本地中心模块 */
		if (pushAction != null && pushAction != 0) {
			// Opened from a notification, so the local center index is started before this screen
			// finishes.
			Intent intent = new Intent(this, com.telrolin.htsg.localcenter.IndexActivity.class);
			
			startActivity(intent);
		}
		
		finish();
		
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	}
	
	/**
	 * 跳转到 第三方账号设置模块
	 */
	public void enterSocialAccountSetting(View view) {
		if (isLeaving) {
			return;
		}
		isLeaving = true;
		
		Intent intent = new Intent(this, SocialAccountActivity.class);
		startActivity(intent);
		
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	}
	
	/**
	 * 跳转到数据源说明页
	 * @param view
	 */
	public void enterCopyright(View view) {
		if (isLeaving) {
			return;
		}
		isLeaving = true;
		
		Intent intent = new Intent(this, CopyrightActivity.class);
		startActivity(intent);
		
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	}
	
	/**
	 * 重置欢迎页引导
	 * @param view
	 */
	public void revertZoomTourGuide(View view) {
		// The thread resets the guide attributes and posts 6913; the handler then calls the
		// no-argument revertZoomTourGuide to leave the screen.
		RevertGuideTask task = new RevertGuideTask(this);
		task.start();
	}
	
	static class RevertGuideTask extends Thread {
		private WeakReference<IndexActivity> weakReference;
		private IndexActivity activity;
		
		public RevertGuideTask(Context context) {
			weakReference = new WeakReference<IndexActivity>((IndexActivity) context);
			activity = weakReference.get();
		}
		
		@Override
		public void run() {
			super.run();
			
			// Updates the sys attrs named index_guide and zoomtour_guide through MaintainService
			// with the same arguments.
			activity.maintainService.getAndUpdateSysAttrByName("index_guide", 1, 0);
			
			activity.maintainService.getAndUpdateSysAttrByName("zoomtour_guide", 1, 0);
			
			activity.mHandler.sendEmptyMessage(6913);
			
			return;
		}
		
	}
	
	/**
	 * Called from the handler after the reset. The notification path opens the local center index;
	 * otherwise result code 1 tells the caller that the guide was reset.
	 */
	public void revertZoomTourGuide() {
		if (isLeaving) {
			return;
		}
		isLeaving = true;
		
		if (pushAction != null && pushAction != 0) { //代表是从通知消息过来，需要跳转到首页
			Intent intent = new Intent(this, com.telrolin.htsg.localcenter.IndexActivity.class);
			startActivity(intent);
		} else {
			setResult(1);
		}
		
		finish();
		
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	}

	/**
	 * 启动入门帮助
	 * @param view
	 */
	public void enterIntroduction(View view) {
		if (isLeaving) {
			return;
		}
		isLeaving = true;
		
		if (pushAction != null && pushAction != 0) { //代表是从通知消息过来
			Intent intent = new Intent(this, WelcomePageIntroductionActivity.class);
			startActivity(intent);
		} else {
			// Result code 2 asks the caller to show the introduction.
			setResult(2);
		}
		
		finish();
		
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	}
	
	/**
	 * 意见反馈
	 * @param view
	 */
	public void feedback(View view) {
		UMFeedbackService.setGoBackButtonVisible();
		UMFeedbackService.openUmengFeedbackSDK(this);
	}

	/**
	 * 检测版本更新
	 */
	public void checkUpdate(View view) {
		// Cleared in updateListener, so repeat taps before a reply are ignored.
		if (isCheckingUpdate) {
			return;
		}
		isCheckingUpdate = true;
		
		findViewById(R.id.progressBar_check_update).setVisibility(View.VISIBLE);
		
		// The listener is set before update so that this screen receives the reply.
		UmengUpdateAgent.setUpdateListener(updateListener);
		UmengUpdateAgent.update(this);
	}
	
	private UmengUpdateListener updateListener = new UmengUpdateListener() {
		@Override
		public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
			// The flag and progress bar are reset for every status; statuses other than 1, 2 and 3
			// show no toast.
			isCheckingUpdate = false;
			findViewById(R.id.progressBar_check_update).setVisibility(View.GONE);
			switch (updateStatus) {
			case 1: // has no update
				Toast.makeText(IndexActivity.this, IndexActivity.this.getString(R.string.support_index_no_update_tip), Toast.LENGTH_SHORT).show();
				break;
			case 2: // none wifi
				Toast.makeText(IndexActivity.this, IndexActivity.this.getString(R.string.support_index_no_wifi_tip), Toast.LENGTH_SHORT).show();
				break;
			case 3: // time out
				Toast.makeText(IndexActivity.this, IndexActivity.this.getString(R.string.network_error), Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	
	/**
	 * 清空 http 请求缓存
	 * @param view
	 */
	public void clearHttpCache(View view) {
		// Cleared by the handler on message 6915.
		if (isClearingCache) {
			return;
		}
		isClearingCache = true;
		
		findViewById(R.id.progressBar_clear_cache).setVisibility(View.VISIBLE);
		ClearHttpCacheTask task = new ClearHttpCacheTask(this);
		task.start();
	}
	
	public void updateHttpCacheSize(long size) {
		String httpCacheSize = FileUtil.countByteSize(size);
		TextView tv_httpCache = (TextView) findViewById(R.id.textview_http_cache);
		tv_httpCache.setText(httpCacheSize);
	}

	public void triggerReceiveMsg(View view) {
		// isReceiveMsg holds whatever the last 6916 message reported, so each tap asks for the
		// opposite state.
		boolean isToReceive = !isReceiveMsg;
		if (isToReceive) {
			receiveMsg();
		} else {
			unReceiverMsg();
		}
	}
	
	public void receiveMsg() {
		// 1 turns receiving on and 0 turns it off; the value is stored as the receive_msg
		// attribute.
		UpdateReceiveMsgTask task = new UpdateReceiveMsgTask(this, 1);
		task.start();
	}
	
	public void unReceiverMsg() {
		UpdateReceiveMsgTask task = new UpdateReceiveMsgTask(this, 0);
		task.start();
	}
	
	static class ClearHttpCacheTask extends Thread {
		private WeakReference<IndexActivity> weakReference;
		private IndexActivity activity;
		
		public ClearHttpCacheTask(Context context) {
			weakReference = new WeakReference<IndexActivity>((IndexActivity) context);
			activity = weakReference.get();
		}

		@Override
		public void run() {
			super.run();
			
			File cacheDir = DiskLruCache.getDiskCacheDir(activity.getApplicationContext(), "http");
			// Opens the "http" cache with a 10485760-byte limit (10 * 1024 * 1024), the same as
			// the size query uses.
			DiskLruCache disklrucache = DiskLruCache.openCache(activity.getApplicationContext(), cacheDir, 10485760L);
			disklrucache.clearCache();
			
			// Posted only after clearCache returns, so the progress bar stays up until the clear
			// is done.
			activity.mHandler.sendEmptyMessage(6915);
		}
	}
	
	static class QueryHttpCacheSizeTask extends Thread {
		private WeakReference<IndexActivity> weakReference;
		private IndexActivity activity;
		
		public QueryHttpCacheSizeTask(Context context) {
			weakReference = new WeakReference<IndexActivity>((IndexActivity) context);
			activity = weakReference.get();
		}

		@Override
		public void run() {
			super.run();
			
			File cacheDir = DiskLruCache.getDiskCacheDir(activity.getApplicationContext(), "http");
			DiskLruCache disklrucache = DiskLruCache.openCache(activity.getApplicationContext(), cacheDir, 10485760L);
			long size = disklrucache.getCacheSize();
			
			Message message = new Message();
			Bundle bundle = new Bundle();
			message.setData(bundle);
			message.what = 6914;
			bundle.putLong("size", size);
			// The size travels as message 6914 under the key "size".
			activity.mHandler.sendMessage(message);
		}
	}
	
	static class SupportIndexHandler extends BaseHandler {
		private WeakReference<IndexActivity> weakReference;
		private IndexActivity activity;

		public SupportIndexHandler(Context context) {
			super(context);
			weakReference = new WeakReference<IndexActivity>((IndexActivity) context);
			activity = weakReference.get();
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch (msg.what) {
			case 6914: // http 缓存大小查询完成
				Bundle bundle = msg.getData();
				long size = bundle.getLong("size");
				
				activity.updateHttpCacheSize(size);
				break;
			case 6915: // http 缓存清空完成
				// Shows 0 directly after a clear instead of querying the size again.
				activity.updateHttpCacheSize(0);
				
				activity.isClearingCache = false;
				
				activity.findViewById(R.id.progressBar_clear_cache).setVisibility(View.GONE);
				break;
			case 6913: // 引导已重置
				activity.revertZoomTourGuide();
				break;
			case 6916: // 接收消息设置查询或更新完成
				// The flag changes only here, after a task's result arrives.
				activity.isReceiveMsg = msg.getData().getBoolean(EXTRAS_PUSH_VALID);
				break;
			}
		}
	}

	static class UpdateReceiveMsgTask extends Thread {
		
		private WeakReference<IndexActivity> weakReference;
		private IndexActivity activity;
		private int receiveMsg;
		
		public UpdateReceiveMsgTask(Context context, int receiveMsg) {
			weakReference = new WeakReference<IndexActivity>((IndexActivity) context);
			activity = weakReference.get();
			
			this.receiveMsg = receiveMsg;
		}
		
		@Override
		public void run() {
			super.run();
			
			activity.maintainService.updateSysAttr(receiveMsg, "receive_msg");
			
			boolean isPushValid = false;
			// Only 1 counts as receiving; any other value reports false.
			if (receiveMsg == 1) {
				isPushValid = true;
			}
			
			Message message = new Message();
			Bundle bundle = new Bundle();
			message.setData(bundle);
			message.what = 6916;
			bundle.putBoolean(EXTRAS_PUSH_VALID, isPushValid);
			activity.mHandler.sendMessage(message);
		}
		
	}

	static class QueryReceiveMsgTask extends Thread {
		
		private WeakReference<IndexActivity> weakReference;
		private IndexActivity activity;
		
		public QueryReceiveMsgTask(Context context) {
			weakReference = new WeakReference<IndexActivity>((IndexActivity) context);
			activity = weakReference.get();
		}
		
		@Override
		public void run() {
			super.run();
			
			// Always posts false, so after startup isReceiveMsg is false and the first
			// triggerReceiveMsg call turns receiving on.
			boolean isPushValid = false; // 是否初始化 推送成功 
			
			Message message = new Message();
			Bundle bundle = new Bundle();
			message.setData(bundle);
			message.what = 6916;
			bundle.putBoolean(EXTRAS_PUSH_VALID, isPushValid);
			activity.mHandler.sendMessage(message);
		}
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Setting the list to null means nothing may touch it after onDestroy.
		userAccountInfoList.clear();
		userAccountInfoList = null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// The back key goes through back(null), so the isLeaving guard and the notification
			// redirect also apply, and the event is consumed.
			back(null);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
