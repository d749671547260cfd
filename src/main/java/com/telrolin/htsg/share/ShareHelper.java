/*
 * Runs a share job through a bound ShareService and reflects its progress in the UI. The
 * constructor builds two thumbnail loaders that share one memory cache, binds the service and
 * registers a broadcast receiver. startShare stores the ShareInfo and world id, hands the share to
 * the service and, for the edit type, inserts a progress header at the top of a ListView. Each
 * broadcast passes through the accept flag and a world id check. It then updates the header's
 * percentage, tip and retry/cancel controls, or shows toasts and a timed notification. startShare
 * calls the service field directly, so the connection callback must have run first;
 * destroyShareWidget undoes the binding, the registration and the cache.
 */
package com.telrolin.htsg.share;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.telrolin.htsg.R;
import com.telrolin.htsg.base.BaseHandler;
import com.telrolin.htsg.common.pojo.ShareInfo;
import com.telrolin.htsg.homepage.IndexFragment;
import com.telrolin.ui.common.util.ImageCache;
import com.telrolin.ui.common.util.ImageCutter;
import com.telrolin.ui.common.util.ImageFetcherCutter;
import com.telrolin.ui.common.util.ImageResizer;
import com.telrolin.ui.common.widget.dialog.PopupListMenuDialogFragment;
import com.telrolin.ui.common.widget.dialog.ZTDialogFragment;

/**
 * 分享
 */
public class ShareHelper {

    /**
     * The two share modes. Only EDIT_SHARE drives the list header; the EDITNT_SHARE branches are
     * empty except for the notification in receivePostBlogAction. The values are boxed Integers,
     * so every comparison uses equals.
     */
    public static final  Integer EDIT_SHARE=0;
    public static final  Integer EDITNT_SHARE=1;
	/**
	 * The receiver reads this mode to pick its branch. It is overwritten by every startShare call.
	 */
	private Integer CURRENT_SHARE_TYPE=EDIT_SHARE;
	private ZTDialogFragment mDialogFragment;
	private FragmentActivity activity;
	/**
	 * Notification lifetime in seconds: 15*60 = 900, which receivePostBlogAction multiplies by
	 * 1000L to give 900000 ms.
	 */
	public final Integer NATIFINATION_TIME = 15*60;
	/** Indicates whether the ShareWorldService has been bound */
	private boolean mIsBound = false;
	/** Is accept share message */
	private boolean isAcceptShareMessage = false;
	/** share world service */
	private ShareService mShareWorldService;
	/** current share world new id */
	private Integer currentShareWorldId = 0;

	/**
	 * Loads thumbnails from local paths; mOnlineThumbResizer handles the case where the ShareInfo
	 * has a world URL. Both write into mThumbCache.
	 */
	private ImageResizer mThumbResizer;
	private ImageResizer mOnlineThumbResizer;
	private ImageCache mThumbCache;
	private ListView mListView;
	private IndexFragment indexFragment;
	private BaseHandler mHandler;
	/**
	 * Sets mShareWorldService only when the binding completes, by casting the binder to
	 * ShareService.ShareWorldBinder, then calls the overridable hooks. On disconnect the field
	 * goes back to null.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			mShareWorldService = ((ShareService.ShareWorldBinder) service).getService();
			onShareServiceConnected();
		}

		public void onServiceDisconnected(ComponentName className) {
			mShareWorldService = null;
			onShareServiceDisconnected();
		}

	};
	private ShareInfo shareInfo;
	public ShareHelper(FragmentActivity activity) {
		this.activity = activity;
		initShareWidget(activity);
	}

	protected void initShareWidget(FragmentActivity activity) {
		final int mSize = activity.getResources().getDimensionPixelSize(R.dimen.share_dialog_thumb_size);
		final ImageCache.ImageCacheParams mThumbParams = new ImageCache.ImageCacheParams("zhitu_share_thumb");
		// Sizes the memory cache from the square thumbnail edge, e.g. a 120 px dimension gives
		// 120*120 = 14400.
		mThumbParams.memCacheSize = mSize * mSize;
		
		mThumbCache = ImageCache.findOrCreateCache(activity, mThumbParams);

		mThumbResizer = new ImageCutter(activity, mSize);
		mThumbResizer.setLoadingImage(R.drawable.zhitu_common_bg_image_loading);
		mThumbResizer.setImageCache(mThumbCache);
		
		mOnlineThumbResizer = new ImageFetcherCutter(activity, mSize);
		mOnlineThumbResizer.setLoadingImage(R.drawable.zhitu_common_bg_image_loading);
		mOnlineThumbResizer.setImageCache(mThumbCache);
	
		// Used by showNotification to post the delayed cancel.
		mHandler=new BaseHandler(activity);
		// bind share world service
		bindShareWorldService(activity);
		registerShareWorldReceiver(activity);
	}

	/**
	 * Kept together with shareInfo so the retry buttons can call startShare again with the same
	 * arguments.
	 */
	private String thumbPath;
	/**
	 * should show after list view
	 * @param shareInfo
	 */
	public void startShare(ShareInfo shareInfo, String thumbPath,ListView listview,IndexFragment indexFragment,Integer shareType) {
		// Stores everything the retry and cancel handlers reuse later. The share type is written
		// into shareInfo before the service receives it.
		this.shareInfo=shareInfo;
		this.thumbPath=thumbPath;
		this.indexFragment=indexFragment;
		this.CURRENT_SHARE_TYPE=shareType;
		shareInfo.setShareType(CURRENT_SHARE_TYPE);
		// The receiver drops any broadcast whose worldId differs from this value.
		this.currentShareWorldId = shareInfo.getWorldId();
		mListView=   listview;
		// Opens the receiver's gate; cancelShare closes it again.
		isAcceptShareMessage = true;
		mShareWorldService.share(shareInfo);
		// Only the edit mode builds a header, and buildShareProgress needs mListView, which was
		// set just above.
		if(shareType.equals(EDIT_SHARE)){
			buildShareProgress(activity,shareInfo, thumbPath);
		}else if(shareType.equals(EDITNT_SHARE)){
			
		}
	}
	
	/**
	 * no show after list view
	 * @param shareInfo
	 * @param shareType
	 */
	public void startShare(ShareInfo shareInfo, String thumbPath,Integer shareType) {
      // This overload builds no header and leaves mListView and indexFragment as they were. The
      // receiver's edit-mode branches act on contentView, which only the list-taking overload
      // creates.
      this.shareInfo=shareInfo;
      this.thumbPath=thumbPath;
      this.CURRENT_SHARE_TYPE=shareType;
      shareInfo.setShareType(CURRENT_SHARE_TYPE);
      this.currentShareWorldId = shareInfo.getWorldId();
      isAcceptShareMessage = true;
	  mShareWorldService.share(shareInfo);
	}

	private View contentView;
	/**
	 * The header uses AbsListView.LayoutParams with a fixed dimension height. It is added as
	 * non-selectable and the list scrolls to position 0 so it is visible. Tapping it opens
	 * showOptDialog.
	 */
	private void  buildShareProgress(FragmentActivity activity,final ShareInfo shareInfo, String thumbPath){
		LayoutInflater inflater = LayoutInflater.from(activity);
		contentView = inflater.inflate(R.layout.zhitu_share_progress, null);
		AbsListView.LayoutParams paramsList=   new AbsListView.LayoutParams(
	              AbsListView.LayoutParams.MATCH_PARENT, 
	              activity.getResources().getDimensionPixelSize(R.dimen.share_dialog_height));
		contentView.setLayoutParams(paramsList);
		ImageView mImageView = (ImageView) contentView.findViewById(R.id.image_title);
		// A world URL means the thumbnail path is remote, so the fetching loader is used;
		// otherwise the local cutter is used.
		if (shareInfo.getWorldURL() != null) {
			mOnlineThumbResizer.loadImage(thumbPath, mImageView);
		 } else {
			 mThumbResizer.loadImage(thumbPath, mImageView);
		 }
		
		this.contentView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showOptDialog();
			}
		});
	 mListView.addHeaderView( this.contentView,null,false);
	 mListView.setSelection(0);
	}
	/**
	 * Shows the same progress layout inside a reused ZTDialogFragment instead of a list header.
	 * Its cancel button cancels the share for the ShareInfo's world id.
	 */
	private void  buildShareDialog(FragmentActivity activity,final ShareInfo shareInfo, String thumbPath){
		LayoutInflater inflater = LayoutInflater.from(activity);
		if (mDialogFragment == null) {
			mDialogFragment = new ZTDialogFragment();
		}
		
		contentView = inflater.inflate(R.layout.zhitu_share_progress, null);
		contentView.setLayoutParams(new ViewGroup.LayoutParams(
              ViewGroup.LayoutParams.MATCH_PARENT,  activity.getResources().getDimensionPixelSize(R.dimen.share_dialog_height)));
		ImageView mImageView = (ImageView) contentView.findViewById(R.id.image_title);
		 mThumbResizer.loadImage(thumbPath, mImageView);
		mDialogFragment.setContentView(contentView);
		mDialogFragment.show(activity, null, "分享提示", null, null,  activity.getString(R.string.cancle), new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
					   cancelShare(shareInfo.getWorldId());
						
					}
				},false);
	}
	
	/**
	 * Fades the header out over 1500 ms. The header is removed and the fragment refreshed only in
	 * onAnimationEnd, so the view stays on screen until the fade has run.
	 */
	private void hideProgress() {
		Animation slideTopAnim = AnimationUtils.loadAnimation(activity, R.anim.fade_out);
		slideTopAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				mListView.removeHeaderView(contentView);
				indexFragment.refresh();
			}
		});
		slideTopAnim.setDuration(1500);
		this.contentView.startAnimation(slideTopAnim);
	}
	
	/**
	 * cancel shareWorld
	 * @param worldId
	 */
	public void cancelShare(Integer worldId) {
		// The flag is cleared before the service call so that later broadcasts for the cancelled
		// world are ignored.
		isAcceptShareMessage = false;
		mShareWorldService.cancel(worldId);
	}
	
	/**
	 * set current opt tip
	 * @param tip
	 */
	public void setCurrentOptTip(String tip){
		// Changes only the tip text and leaves visibility and the progress widgets untouched.
		TextView textOptTip = (TextView) contentView.findViewById(R.id.textview_current_opt);
		textOptTip.setText(tip);
	}
	
	/**
	 * show current opt tip
	 * @param tip
	 */
	public void showCurrentOptTip(String tip){
		// Hides the bar and percentage views first, so the tip replaces the progress display.
		hideCurrentOptProgress();
		TextView textOptTip = (TextView) contentView.findViewById(R.id.textview_current_opt);
		textOptTip.setVisibility(View.VISIBLE);
		textOptTip.setText(tip);
	}
	
	/**
	 * hide progress bar
	 */
	public void hideCurrentOptProgress(){
		// hide progress bar
		contentView.findViewById(R.id.progressBar).setVisibility(View.GONE);
		contentView.findViewById(R.id.textview_percent).setVisibility(View.GONE);
		contentView.findViewById(R.id.textview_percent_suffix).setVisibility(View.GONE);
	}
	
	/**
	 * show failed opt
	 */
	public void showCurrentOpt(){
		// Shown after a failure. Refresh cancels the current world, drops the old header and
		// restarts in edit mode, which builds a new header and sets the accept flag again. Cancel
		// stops the share and fades the header out.
		ImageView refresh = (ImageView) contentView.findViewById(R.id.imageview_refresh);
		ImageView cancel = (ImageView) contentView.findViewById(R.id.imageview_cancel);
		refresh.setVisibility(View.VISIBLE);
		cancel.setVisibility(View.VISIBLE);
		
		refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelShare(currentShareWorldId);
				mListView.removeHeaderView(contentView);
				startShare(shareInfo,thumbPath,mListView,indexFragment,EDIT_SHARE);
			}
		});
		
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			   cancelShare(currentShareWorldId);
			   hideProgress();
			}
		});
	}
	
	/**
	 * The same cancel and restart actions as showCurrentOpt, plus a plain dismiss button. Each
	 * action dismisses the dialog first.
	 */
	public void showOptDialog() {
		final PopupListMenuDialogFragment dialogFragment = new PopupListMenuDialogFragment();
		dialogFragment.addButton(2, "取消分享", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialogFragment.dismiss();
						cancelShare(currentShareWorldId);
						hideProgress();
					}
				});
		dialogFragment.addButton(0, "重新分享", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialogFragment.dismiss();
						cancelShare(currentShareWorldId);
						mListView.removeHeaderView(contentView);
						startShare(shareInfo,thumbPath,mListView,indexFragment,EDIT_SHARE);
					}
				});
		dialogFragment.addButton(1, "取消", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogFragment.dismiss();
			}
		});
		dialogFragment.show(activity, null, true);
	}

	
	/**
	 * update current share world's progress
	 * @param progress
	 */
	public void updateProgress(int progress){
		// The value goes to the bar and the text unchanged, e.g. 42 sets the bar to 42 and the
		// text to "42"; the suffix view holds the rest of the label.
		ProgressBar progressBar = (ProgressBar) contentView.findViewById(R.id.progressBar);
		TextView textPercent = (TextView) contentView.findViewById(R.id.textview_percent);
		
		progressBar.setProgress(progress);
		textPercent .setText(String.valueOf(progress));
	}
	
	/**
	 * 分享到world失败
	 * @param errMsg
	 */
	public void shareFailed(String errMsg){
		 // Prefixes the service message, sets it without hiding the bar, then fades the header
		 // out.
		 String tip ="分享失败："+errMsg;
		setCurrentOptTip(tip);
		hideProgress();
	}
	
	/**
	 * Empty hooks that subclasses may override to react to the binding.
	 */
	protected void onShareServiceConnected() {
	}

	protected void onShareServiceDisconnected() {
	}

	/**
	 * Bind share world service.
	 */
	protected void bindShareWorldService(FragmentActivity activity) {
		// BIND_AUTO_CREATE starts the service if needed. mIsBound records that a bind was
		// requested, so unbindShareWorldService unbinds once.
		activity.bindService(new Intent(activity, ShareService.class), mConnection, Context.BIND_AUTO_CREATE);
		mIsBound = true;
	}

	/**
	 * UnBind share world service
	 */
	protected void unbindShareWorldService(FragmentActivity activity) {
		if (mIsBound) {
			// Detach our existing connection.
			activity.unbindService(mConnection);
			mIsBound = false;
		}
	}

	/**
	 * Register receiver: receive new share world message and so on...
	 */
	protected void registerShareWorldReceiver(FragmentActivity activity) {
		// Each action here must match a string compared in mReceiver.onReceive.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.telrolin.htsg.maintain.SHARE_UPDATE_PROGRESS");
		filter.addAction("com.telrolin.htsg.maintain.SHARE_WORLD_SUCCESS");
		filter.addAction("com.telrolin.htsg.maintain.SHARE_WORLD_FAILED");
		filter.addAction("com.telrolin.htsg.maintain.SHARE_POST_BLOG");
		filter.addAction("com.telrolin.htsg.maintain.SHARE_POST_BLOG_FAILED");
		filter.addAction("com.telrolin.htsg.maintain.SHARE_POST_BLOG_SUCCESS");
		filter.addAction("com.telrolin.htsg.maintain.SHARE_SYNC_DATA");

		activity.registerReceiver(mReceiver, filter);
	}

	/**
	 * UnRegister receiver
	 */
	private void unRegisterShareWorldReceiver(FragmentActivity activity) {
		// Unregisters whatever mReceiver holds at call time.
		activity.unregisterReceiver(mReceiver);
	}

	/**
	 * getInt returns 0 when the extra is absent, so a worldId of 0 is dropped as well as one that
	 * does not match. Example: with currentShareWorldId 7, a broadcast for 7 passes and broadcasts
	 * for 0 or 8 return early.
	 */
	protected BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Is accept share message
			if (!isAcceptShareMessage) {
				return;
			}
			int worldId = intent.getExtras().getInt("worldId");
			if (worldId == 0 || worldId != currentShareWorldId) {
				return;
			}

			String action = intent.getAction();
			if (action.equals("com.telrolin.htsg.maintain.SHARE_UPDATE_PROGRESS")) {// 分享进度
				int progress = intent.getExtras().getInt("progress");
				if(CURRENT_SHARE_TYPE.equals(EDIT_SHARE)){
					updateProgress(progress);
				}else if(CURRENT_SHARE_TYPE.equals(EDITNT_SHARE)){
					
				}
			} else if (action.equals("com.telrolin.htsg.maintain.SHARE_WORLD_SUCCESS")) {// 微分享成功
				if(CURRENT_SHARE_TYPE.equals(EDIT_SHARE)){
					showCurrentOptTip("分享成功");
					hideProgress();
				}else if(CURRENT_SHARE_TYPE.equals(EDITNT_SHARE)){
					
				}
			} else if (action.equals("com.telrolin.htsg.maintain.SHARE_WORLD_FAILED")) {// 微分享失败
				// On failure the header shows the error text and gains its retry and cancel
				// buttons; the share is not cancelled here.
				String errMsg = intent.getExtras().getString("errorMsg");
				if(CURRENT_SHARE_TYPE.equals(EDIT_SHARE)){
					showCurrentOptTip(errMsg);
					showCurrentOpt();
				}else if(CURRENT_SHARE_TYPE.equals(EDITNT_SHARE)){
					
				}
			} else if (action.equals("com.telrolin.htsg.maintain.SHARE_POST_BLOG")) {// 发表博客
				receivePostBlogAction(context, intent);
			} else if (action.equals("com.telrolin.htsg.maintain.SHARE_POST_BLOG_FAILED")) {// 发表博客失败
				// Blog result toasts are shown in both modes, using the platform name sent by the
				// service.
				String platformName = intent.getExtras().getString("commonName");
				String tip =  "分享到" + platformName + "失败";
				Toast.makeText(context,tip, Toast.LENGTH_LONG).show();
			} else if (action.equals("com.telrolin.htsg.maintain.SHARE_POST_BLOG_SUCCESS")) {// 发表博客成功
				String platformName = intent.getExtras().getString("commonName");
				String tip =  "分享到" + platformName + "成功";
				Toast.makeText(context,tip, Toast.LENGTH_LONG).show();
			} else if (action.equals("com.telrolin.htsg.maintain.SHARE_SYNC_DATA")) {// 同步数据
				String tip = "正在同步数据";
				if(CURRENT_SHARE_TYPE.equals(EDIT_SHARE)){
					setCurrentOptTip(tip);
				}else if(CURRENT_SHARE_TYPE.equals(EDITNT_SHARE)){
					
				}
			} 
		}

	};
	
	/**
	 * In edit mode the tip replaces the progress display. In the other mode a notification is
	 * posted for 900000 ms, except for platform codes 1 and 5, which get nothing.
	 */
	private void receivePostBlogAction(Context context, Intent intent) {
		Integer platformCode = intent.getExtras().getInt("sharePlatformCode");
		ShareInfo shareWorld = (ShareInfo) intent.getExtras().getSerializable("share_info");
		String platformName = intent.getExtras().getString("commonName");
		String tip =  "正在分享到" + platformName;
		
		if(CURRENT_SHARE_TYPE.equals(EDIT_SHARE)){
		   showCurrentOptTip(tip);
		}else if(CURRENT_SHARE_TYPE.equals(EDITNT_SHARE)){
		   // The boxed code is unboxed by the switch.
		   switch (platformCode) {
			case 1:
			case 5:
			   break;
		   default:
			 showNotification(NATIFINATION_TIME * 1000L, tip);
			break;
		  }
       }
	}
	

	/**
	 * A fixed id lets each call cancel the previous notification, so at most one is shown. Its
	 * empty intent opens nothing specific, and FLAG_AUTO_CANCEL removes it when tapped. A positive
	 * cancelTime schedules a removal on mHandler. Any exception is printed and ignored.
	 */
	private void showNotification(long cancelTime,String text) {
		try {
			final Context app = activity.getApplicationContext();
			final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

			final int id = 165191050;
			nm.cancel(id);

			int icon = R.drawable.ic_launcher;
			String title = "分享";
			long when = System.currentTimeMillis();
			Notification notification = new Notification(icon, text, when);

			Intent notificationIntent = new Intent();
			PendingIntent pendingIntent = PendingIntent.getActivity(app, 0, notificationIntent, 0);

			notification.setLatestEventInfo(app, title, text, pendingIntent);
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			nm.notify(id, notification);

			if (cancelTime > 0L) {
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (nm != null) {
							nm.cancel(id);
						}
					}
				}, cancelTime);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Must receive the activity passed to the constructor, because the binding and the
	 * registration were made against it.
	 */
	public void destroyShareWidget(FragmentActivity activity) {
		unbindShareWorldService(activity);
		unRegisterShareWorldReceiver(activity);
		mThumbCache.clearCaches();
	}

	/**
	 * The accessors below read or replace fields directly. Replacing the connection or receiver
	 * affects later unbind or unregister calls, which use the current field value.
	 */
	public boolean getIsBound() {
		return mIsBound;
	}

	public void setIsBound(boolean mIsBound) {
		this.mIsBound = mIsBound;
	}

	public boolean isAcceptShareMessage() {
		return isAcceptShareMessage;
	}

	public void setAcceptShareMessage(boolean isAcceptShareMessage) {
		this.isAcceptShareMessage = isAcceptShareMessage;
	}

	public ShareService getShareWorldService() {
		return mShareWorldService;
	}

	public void setShareWorldService(ShareService mShareWorldService) {
		this.mShareWorldService = mShareWorldService;
	}

	public Integer getCurrentShareWorldId() {
		return currentShareWorldId;
	}

	public void setCurrentShareWorldId(Integer currentShareWorldId) {
		this.currentShareWorldId = currentShareWorldId;
	}

	public ImageResizer getThumbResizer() {
		return mThumbResizer;
	}

	public void setThumbResizer(ImageResizer mThumbResizer) {
		this.mThumbResizer = mThumbResizer;
	}

	public ImageCache getThumbCache() {
		return mThumbCache;
	}

	public void setThumbCache(ImageCache mThumbCache) {
		this.mThumbCache = mThumbCache;
	}

	public ServiceConnection getConnection() {
		return mConnection;
	}

	public void setConnection(ServiceConnection mConnection) {
		this.mConnection = mConnection;
	}

	public BroadcastReceiver getmReceiver() {
		return mReceiver;
	}

	public void setReceiver(BroadcastReceiver mReceiver) {
		this.mReceiver = mReceiver;
	}
}
