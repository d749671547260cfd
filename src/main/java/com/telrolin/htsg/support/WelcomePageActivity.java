/*
 * Shows the current user's avatar and name, then on a tap moves on to RecommendActivity,
 * optionally sharing a generated card first. init shows a loading dialog and starts
 * LoadUserInfoTask, which reads the user's info off the main thread and posts the result to
 * BindShareHander. The handler either calls fillInUserInfo or hides the dialog and shows a toast.
 * When the launching intent has a "sharePlatformCode" extra, fillInUserInfo also loads the avatar
 * bitmap, draws a watermarked card and caches it, storing the cached path in sharePath. A tap in
 * that mode creates ShareHelperUpload, which shares sharePath and then calls jump once its service
 * connects.
 */
package com.telrolin.htsg.support;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telrolin.htsg.R;
import com.telrolin.htsg.base.BaseApplication;
import com.telrolin.htsg.base.BaseHandler;
import com.telrolin.htsg.common.BaseActivity;
import com.telrolin.htsg.common.keeper.UserInfoKeeper;
import com.telrolin.htsg.common.pojo.UserInfo;
import com.telrolin.htsg.profile.service.UserInfoService;
import com.telrolin.ui.common.util.ImageUtil;
import com.telrolin.ui.common.widget.view.ZTLoadingDialog;
import com.telrolin.ui.localcenter.album.AlbumHelper;
import com.callario.core.DisplayImageOptions;
import com.callario.core.ImageLoader;
import com.callario.core.assist.FailReason;
import com.callario.core.assist.ImageLoadingListener;
import com.callario.core.display.RoundedBitmapDisplayer;

import java.lang.ref.WeakReference;

public class WelcomePageActivity extends BaseActivity {

	private DisplayMetrics mDisplayMetrics;

	private UserInfoService userInfoService;

	private ZTLoadingDialog loadingDialog;

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Rounded corners of radius 100, with placeholders for loading, empty and failed URIs, and
	 * caching in both memory and disk.
	 */
	private DisplayImageOptions options;

	private BindShareHander mHander;

	private ShareHelperUpload shareHelperUpload;

	/**
	 * Stays null until the avatar load in share mode completes, and is read later by
	 * ShareHelperUpload when its service connects.
	 */
	private String sharePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhitu_support_welcome_page);
		init();
		initListener();
	}

	private void init() {
		userInfoService = UserInfoService.getInstance(this);

		mHander = new BindShareHander(this);
		mDisplayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);

		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.zhitu_common_bg_title_loading)
				.showImageForEmptyUri(R.drawable.zhitu_common_bg_title_loading)
				.showImageOnFail(R.drawable.zhitu_common_bg_title_load_error)
				.cacheInMemory(true).cacheOnDisc(true)
				.displayer(new RoundedBitmapDisplayer(100)).build();
		// The dialog stays up until the user info arrives, the lookup fails, or jump runs.
		showWaitDialog(getResources().getString(R.string.loading));
		// The lookup runs on a worker thread, and its result comes back through mHander.
		new LoadUserInfoTask(this).start();
	}

	private void initListener() {
		findViewById(R.id.relativeLayout_layout).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						if (getIntent().getExtras() != null
								&& getIntent().getExtras().containsKey(
										"sharePlatformCode")) {// 想分享至其它渠道时
							final int platformCode = getIntent().getExtras()
									.getInt("sharePlatformCode");
							// Kept in a field so that onDestroy can release its share widget.
							shareHelperUpload = new ShareHelperUpload(
									WelcomePageActivity.this, platformCode);
							return; // jump() follows the share once its service connects
						}
						jump();
					}
				});
	}

	/**
	 * Dispatches the loader's messages by code: 4353 carries a UserInfo in obj, 4098 means no info
	 * was found, and any other code is ignored.
	 */
	static class BindShareHander extends BaseHandler {
		private WeakReference<WelcomePageActivity> weakReference;
		private WelcomePageActivity activity;

		public BindShareHander(Context context) {
			weakReference = new WeakReference<WelcomePageActivity>(
					(WelcomePageActivity) context);
			activity = weakReference.get();
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 4353:
				activity.fillInUserInfo((UserInfo) msg.obj);
				break;
			case 4098:
				activity.hideWaitDialog();
				Toast.makeText(activity.getApplicationContext(), "获取本地用户信息失败",
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}

	private static class LoadUserInfoTask extends Thread {
		private WeakReference<WelcomePageActivity> weakReference;
		private WelcomePageActivity activity;

		public LoadUserInfoTask(WelcomePageActivity bindShareActivity) {
			weakReference = new WeakReference<WelcomePageActivity>(
					bindShareActivity);
			activity = weakReference.get();
		}

		@Override
		public void run() {
			Message msg = Message.obtain();
			// The user id comes from the application singleton, and a null result is reported as
			// code 4098.
			UserInfo userInfo = activity.userInfoService.getUserInfo(BaseApplication.getInstance().getUserId_2());
			if (userInfo == null) {
				msg.what = 4098;
			} else {
				msg.what = 4353;
				msg.obj = userInfo;
			}
			// Views are updated only in the handler, never from this worker thread.
			activity.mHander.sendMessage(msg);
		}

	}

	private void fillInUserInfo(UserInfo userInfo) {
		ImageView avatar = (ImageView) findViewById(R.id.image_avatar);
		String path = userInfo.getUserAvatar();
		// Prefers the large avatar whenever it is non-null. For example, if both fields are set,
		// the large one is shown.
		if (userInfo.getUserAvatarL() != null) {
			path = userInfo.getUserAvatarL();
		}
		imageLoader.displayImage(path, avatar, options);
		TextView userName = (TextView) findViewById(R.id.textview_username);
		// UserName
		userName.setText(userInfo.getUserName());

		if (getIntent().getExtras() != null
				&& getIntent().getExtras().containsKey("sharePlatformCode")) {// 想分享至其它渠道时
			// A second load fetches the bitmap itself for the share card, and the dialog stays up
			// until the card is cached.
			imageLoader.loadImage(path, new ImageLoadingListener() {

				@Override
				public void onLoadingStarted(String loadPath, View view) {
				}

				@Override
				public void onLoadingFailed(String loadPath, View view,
						FailReason failReason) {
					// Without the avatar the card is drawn as for a user who has none.
					onLoadingComplete(loadPath, view, null);
				}

				@Override
				public void onLoadingComplete(String loadPath, View view,
						Bitmap loadedImage) {
					// The watermark uses the name stored by UserInfoKeeper, not
					// userInfo.getUserName().
					Bitmap bindShareBitmap = ImageUtil
							.drawWatermarkForBindShareToPlatform(
									WelcomePageActivity.this, loadedImage,
									UserInfoKeeper
											.readUserName(WelcomePageActivity.this));
					sharePath = AlbumHelper.processBindShareToCache(
							WelcomePageActivity.this, bindShareBitmap);
					hideWaitDialog();
				}

				@Override
				public void onLoadingCancelled(String loadPath, View view) {
				}
			});
		} else {
			// Outside share mode there is no card to build, so the dialog closes as soon as the
			// name and avatar are set.
			hideWaitDialog();
		}
	}

	/**
	 * Runs the share once the share service connects, with the platform code taken from the intent
	 * extra.
	 */
	static class ShareHelperUpload extends BindShareHelper {
		private WeakReference<WelcomePageActivity> weakReference;
		private WelcomePageActivity activity;
		private int platformCode;

		public ShareHelperUpload(WelcomePageActivity activity, int platformCode) {
			super(activity);
			weakReference = new WeakReference<WelcomePageActivity>(activity);
			this.activity = weakReference.get();
			this.platformCode = platformCode;
		}

		@Override
		protected void onShareServiceConnected() {
			super.onShareServiceConnected();
			startShare(activity.sharePath, true, platformCode);
			activity.jump();
		}

		@Override
		protected void onShareServiceDisconnected() {
			super.onShareServiceDisconnected();
		}

	}

	/**
	 * Hides the dialog before finishing. The slide transition is set after finish so that it
	 * applies to this exit.
	 */
	private void jump() {
		hideWaitDialog();
		Intent intent = new Intent();
		intent.setClass(this, RecommendActivity.class);
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
	}

	private void showWaitDialog(String msg) {
		loadingDialog = new ZTLoadingDialog(WelcomePageActivity.this, msg, true);
		loadingDialog.showDialog();
	}

	private void hideWaitDialog() {
		// These guards make repeated calls harmless, for example when the card is cached and jump
		// follows.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.hideDialog();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Non-null only if the user tapped while in share mode.
		if (null != shareHelperUpload) {
			shareHelperUpload.destroyShareWidget(this);
		}
	}

}
