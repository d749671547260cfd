/*
 * Connects an activity to BindShareService and turns the service's progress broadcasts into a
 * status-bar notification. The constructor binds the service and registers a receiver for six
 * share and follow actions. Once onServiceConnected has stored the service, startShare forwards
 * the image path to the Sina Weibo or Renren call. While sharing is accepted, the receiver maps
 * each action to a status text and shows it under one fixed notification id, which a handler
 * cancels 900 ms later. destroyShareWidget must be called with the same activity to unbind and
 * unregister.
 */
package com.telrolin.htsg.support;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;

import com.telrolin.htsg.R;
import com.telrolin.htsg.base.BaseHandler;

public class BindShareHelper{

	/**
	 * Delay in milliseconds before each status notification is cancelled; it is passed as
	 * stopTime, where only values above zero schedule a cancel.
	 */
	public final Integer NATIFINATION_TIME = 900;

	private FragmentActivity activity;
	
	/**
	 * Null until onServiceConnected runs and again after onServiceDisconnected; startShare calls
	 * it directly, so a share may only start once onShareServiceConnected has fired.
	 */
	private BindShareService mShareWorldService;

	/**
	 * Set when the bind is requested rather than when it connects; it keeps
	 * unbindShareWorldService from calling unbindService twice.
	 */
	private boolean mIsBound = false;
	
	/**
	 * Gate for the receiver: broadcasts are dropped until startShare sets it and after cancelShare
	 * clears it. Nothing else resets it, so later results still produce notifications.
	 */
	private boolean isAcceptShareMessage = false; 

	private BaseHandler mHandler;

	/**
	 * Last cancel task posted to mHandler; null until the first notification with a positive
	 * stopTime.
	 */
	private Runnable mCancelNotification;

	public BindShareHelper(FragmentActivity activity) {
		super();
		this.activity = activity;
		// Binding and registration start here, so every constructed helper needs a matching
		// destroyShareWidget call.
		initShareWidget(activity);
	}
	
	protected void initShareWidget(FragmentActivity activity) {
		mHandler = new BaseHandler(activity);
		bindShareWorldService(activity);
		registerShareWorldReceiver(activity);
	}

	//shareImageUrl 该参数为imagepath.
	//concer  是否需要关注官方微博 
	//platformCode 分享平台标志
	public void startShare(String shareImageUrl, boolean concer,
			Integer platformCode) {
		// The gate opens before any service call, so the start broadcast that each call queues is
		// already accepted when it arrives.
		isAcceptShareMessage = true;
		// Code 2 selects Sina Weibo, following the official account first when concer is true.
		// Every other code goes to Renren and ignores concer, and a null code throws here.
		if (platformCode.equals(2)) {
			//新浪微博
			if (concer) {
				mShareWorldService.concernZTSinaWeibo(shareImageUrl);
			}
			mShareWorldService.shareToSinaWeibo(shareImageUrl);
		} else {
			mShareWorldService.shareToRenren(shareImageUrl);
		}
		
	}
	/**
	 * Only closes the gate: a share already handed to the service still runs, and its broadcasts
	 * are ignored.
	 */
	public void cancelShare(){
		isAcceptShareMessage = false;
	}

	/*** Defines callbacks for service binding, passed to bindService() **/
	private ServiceConnection mConnection = new ServiceConnection() {

		// The cast works only for a same-process binding, where the IBinder is the
		// BindShareWorldBinder returned by onBind.
		public void onServiceConnected(ComponentName className, IBinder service) {
			// We've bound to BindShareService, cast the IBinder and get
			// BindShareService instance
			BindShareService.BindShareWorldBinder binder = (BindShareService.BindShareWorldBinder) service;
			mShareWorldService = binder.getService();
			onShareServiceConnected(); // notify that the service connected
		}

		public void onServiceDisconnected(ComponentName arg0) {
			mShareWorldService = null;
			onShareServiceDisconnected(); // notify that the service disconnect
		}

	};

	/**
	 * Empty hooks for subclasses; onShareServiceConnected is the first point where startShare can
	 * be called.
	 */
	protected void onShareServiceConnected() {
	}

	protected void onShareServiceDisconnected() {
	}

	/** Binds this activity to the BindShareService */
	protected void bindShareWorldService(FragmentActivity activity) {
		// BIND_AUTO_CREATE creates the service if it is not running; the connection arrives later
		// through mConnection.
		activity.bindService(new Intent(activity, BindShareService.class),mConnection,Context.BIND_AUTO_CREATE);
		mIsBound = true;
	}

	protected void unbindShareWorldService(FragmentActivity activity) {
		if (mIsBound) {
			// Detach existing connection.
			activity.unbindService(mConnection);
			mIsBound = false;
		}
	}

	
	
	
	/**
	 * The filter lists exactly the six actions the service's handler broadcasts, so each broadcast
	 * arriving through it matches one branch in onReceive.
	 */
	protected void registerShareWorldReceiver(FragmentActivity activity) {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.telrolin.htsg.maintain.BIND_SHARE_POST_BLOG"); 
		intentFilter.addAction("com.telrolin.htsg.maintain.BIND_SHARE_POST_BLOG_FAILED");
		intentFilter.addAction("com.telrolin.htsg.maintain.BIND_SHARE_POST_BLOG_SUCCESS");
		intentFilter.addAction("com.telrolin.htsg.maintain.BIND_SHARE_CONCERN_ZT");
		intentFilter.addAction("com.telrolin.htsg.maintain.BIND_SHARE_CONCERN_ZT_SUCCESS");
		intentFilter.addAction("com.telrolin.htsg.maintain.BIND_SHARE_CONCERN_ZT_FAILED");
		activity.registerReceiver(mReceiver, intentFilter);
	}

	private void unRegisterShareWorldReceiver(FragmentActivity activity) {
		// unregisterReceiver throws if mReceiver is not registered with this activity, so
		// destroyShareWidget must run once per helper.
		activity.unregisterReceiver(mReceiver);
	}

	/** Our Broadcast receiver, we receive share progress messages from {@link BindShareService}. */
	protected BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if(isAcceptShareMessage){
				String whatAction = null;
				String action = intent.getAction();
				if("com.telrolin.htsg.maintain.BIND_SHARE_POST_BLOG".equals(action)){
					whatAction = "分享绑定微博";
				}
				else if("com.telrolin.htsg.maintain.BIND_SHARE_POST_BLOG_FAILED".equals(action)){
					whatAction = "分享绑定微博失败";
				}else if("com.telrolin.htsg.maintain.BIND_SHARE_POST_BLOG_SUCCESS".equals(action)){
					whatAction = "分享绑定微博成功";
				}else if("com.telrolin.htsg.maintain.BIND_SHARE_CONCERN_ZT".equals(action)){
					whatAction = "关注织图官方微博";
				}else if("com.telrolin.htsg.maintain.BIND_SHARE_CONCERN_ZT_SUCCESS".equals(action)){
					whatAction = "关注织图官方微博成功";
				}else if("com.telrolin.htsg.maintain.BIND_SHARE_CONCERN_ZT_FAILED".equals(action)){
					whatAction = "关注织图官方微博失败";
				}
				// Each accepted broadcast replaces the single notification; for example, POST_BLOG
				// then POST_BLOG_SUCCESS shows the start text and then overwrites it with the
				// success text.
				receivePostBlogAction(context, whatAction);
			}
		}
	};
	
	private void receivePostBlogAction(Context context,String whatAction){
		showNotification(NATIFINATION_TIME, whatAction);
	}
	private void showNotification(long stopTime,String value){
		NotificationManager nm;
		try {
			Context app = activity.getApplicationContext();
			nm = (NotificationManager) app
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// Cancelling and re-posting under the same fixed id keeps at most one share
			// notification visible.
			nm.cancel(165191050);
			int icon = R.drawable.ic_launcher;
			CharSequence tickerText = value;
			long when = System.currentTimeMillis();
			Notification notification = new Notification(icon, tickerText, when);
			Intent notificationIntent = new Intent();
			PendingIntent contentIntent = PendingIntent.getActivity(app, 0,
					notificationIntent, 0);
			CharSequence contentTitle = "分享";
			CharSequence contentText = value;
			notification.setLatestEventInfo(app, contentTitle, contentText,
					contentIntent);
			// 设置为点击自动消失	
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			nm.notify(165191050, notification); // 为了覆盖之前的
			// A stopTime of zero or less leaves the notification until the user taps it.
			if (stopTime > 0) {
				// The delayed cancel works by id, so a cancel left over from an earlier status
				// is withdrawn before a newer one is scheduled.
				if (mCancelNotification != null) {
					mHandler.removeCallbacks(mCancelNotification);
				}
				mCancelNotification = new Runnable() {
					public void run() {
						if (nm != null) {
							nm.cancel(165191050);
						}
					}
				};
				// Example with 900 ms: a start status at t and a success status at t+500 leave one
				// cancel, at t+1400, which removes the success notification.
				mHandler.postDelayed(mCancelNotification, stopTime);
			}
		} catch (Exception e) {
			// A failure here only drops this notification; the share itself goes on.
			e.printStackTrace();
		}
	}
	/**
	 * Unbinding lets the service stop itself through onUnbind; a delayed cancel already posted
	 * stays on mHandler.
	 */
	public void destroyShareWidget(FragmentActivity activity){
		unbindShareWorldService(activity);
		unRegisterShareWorldReceiver(activity);
	}
}
