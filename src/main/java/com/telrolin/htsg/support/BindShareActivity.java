/*
 * Builds a watermarked picture from the signed-in user's avatar and lets the user share it to a
 * platform, with an optional follow choice from a checkbox, before moving on. init reads the
 * request type and platform code from the Intent, sets up an image cache and fetcher, shows a
 * loading dialog and starts LoadUserInfoTask. That thread posts 4353 with the avatar bitmap, or
 * 4098, to BindShareHander, which calls fillInUserInfo to draw the preview and write the share
 * image to sharePath. The share button then creates ShareHelperUpload once, and its
 * service-connected callback starts the upload and calls jump(); cancel calls jump() directly.
 */
package com.telrolin.htsg.support;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.telrolin.htsg.R;
import com.telrolin.htsg.base.BaseApplication;
import com.telrolin.htsg.base.BaseHandler;
import com.telrolin.htsg.common.BaseActivity;
import com.telrolin.htsg.common.keeper.UserInfoKeeper;
import com.telrolin.htsg.common.pojo.UserInfo;
import com.telrolin.htsg.common.util.Utils;
import com.telrolin.htsg.profile.service.UserInfoService;
import com.telrolin.ui.common.util.ImageCache;
import com.telrolin.ui.common.util.ImageFetcher;
import com.telrolin.ui.common.util.ImageResizer;
import com.telrolin.ui.common.util.ImageUtil;
import com.telrolin.ui.common.widget.view.ZTLoadingDialog;
import com.telrolin.ui.localcenter.album.AlbumHelper;
import com.callario.core.ImageLoader;

import java.lang.ref.WeakReference;

public class BindShareActivity extends BaseActivity {
	private ImageResizer mImageWorker;
	private DisplayMetrics mDisplayMetrics;
	private BindShareHander mHander;
	private ImageCache mImageCache;
	private int imageSize;
	private UserInfoService userInfoService;
	private Button shareBtn;
	private ShareHelperUpload shareHelperUpload;
	private CheckBox checkBox;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private Bitmap shareBitmap;
	private ZTLoadingDialog loadingDialog;
	/**
	 * Platform code passed to startShare; init replaces it with the sharePlatformCode extra, which
	 * yields 0 if that extra is absent.
	 */
	private Integer CURRENT_TYPE = 2;
	/**
	 * Follows the checkbox; stays true until the user unchecks it, and is read only when the
	 * upload starts.
	 */
	private boolean isConcernZTWeibo = true;
	private String REQUST_CODE;
	/**
	 * Null until fillInUserInfo has cached the share image; the share button does nothing while it
	 * is null.
	 */
	private String sharePath = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhitu_support_bind_share_index);
		init();
		initListener();
	}

	private void init() {
		// getExtras() must be non-null here, and the activity expects both bind_share_type and
		// sharePlatformCode in it.
		REQUST_CODE = getIntent().getExtras().getString("bind_share_type");
		CURRENT_TYPE = getIntent().getExtras().getInt("sharePlatformCode");

		userInfoService = UserInfoService.getInstance(this);
		mHander = new BindShareHander(this);
		imageSize = getResources().getDimensionPixelSize(
				R.dimen.support_bind_share_avatar_size);
		mDisplayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
		ImageCache.ImageCacheParams mParams = new ImageCache.ImageCacheParams(
				"bind_share_avatar");
		// Scales the memory cache with screen area and memory class: 1080 × 1920 × 64 / 8 gives
		// 16,588,800.
		mParams.memCacheSize = mDisplayMetrics.widthPixels * mDisplayMetrics.heightPixels
				* Utils.getMemoryClass(BindShareActivity.this) / 8;
		mParams.compressQuality = 100;
		mImageCache = ImageCache.findOrCreateCache(BindShareActivity.this,
				mParams);
		mImageWorker = new ImageFetcher(BindShareActivity.this, imageSize,
				imageSize);
		mImageWorker.setImageCache(mImageCache);

		checkBox = (CheckBox) findViewById(R.id.checkBox_concern_zt);
		shareBtn = (Button) findViewById(R.id.button_share);
		// 展示等待对话框
		showWaitDialog(getResources().getString(R.string.loading));
		// 加载自己的数据
		new LoadUserInfoTask(this).start();
	}

	private void initListener() {
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				isConcernZTWeibo = isChecked;
			}
		});

		shareBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The null check on shareHelperUpload allows one upload per activity, so taps
				// after the first are ignored.
				if (sharePath != null && shareHelperUpload == null) {
					// The upload starts once the share service connects; jump() follows it there.
					shareHelperUpload = new ShareHelperUpload(
							BindShareActivity.this);
				}

			}
		});

		findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				jump();
			}
		});
	}

	private void fillInUserInfo(Bitmap original) {
		// Two watermarked versions come from the same original: shareBitmap is shown on screen,
		// and share is written to the cache path for upload. original is recycled only after both
		// have been drawn from it, and it is null when the user has neither avatar field.
		shareBitmap = ImageUtil.drawWatermarkForBindShare(this, original,
				UserInfoKeeper.readUserName(BindShareActivity.this));

		Bitmap share = ImageUtil.drawWatermarkForBindShareToPlatform(this,
				original, UserInfoKeeper.readUserName(BindShareActivity.this));
		if (original != null)
			original.recycle();
		sharePath = AlbumHelper.processBindShareToCache(this, share);
		ImageView imgBindShare = (ImageView) findViewById(R.id.image_bind_share_img);
		imgBindShare.setImageBitmap(shareBitmap);
	}

	private void jump() {
		hideWaitDialog();
		// A request type containing login_soucial_account goes on to RecommendActivity with a
		// forward slide; any other type just closes with a fade.
		if (REQUST_CODE.contains("login_soucial_account")) {
			Intent intent = new Intent();
			intent.setClass(this, RecommendActivity.class);
			startActivity(intent);
			finish();
			overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);
		} else {
			finish();
			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		}
	}

	static class BindShareHander extends BaseHandler {
		private WeakReference<BindShareActivity> weakReference;
		private BindShareActivity activity;

		public BindShareHander(Context context) {
			weakReference = new WeakReference<BindShareActivity>(
					(BindShareActivity) context);
			// The activity reference is taken once, at construction, and used directly in
			// handleMessage.
			activity = weakReference.get();
		}

		@Override
		public void handleMessage(Message msg) {
			// 4353 carries the avatar bitmap in msg.obj, 4098 means no user info was found, and
			// 4102 shows the errorMsg string; each case hides the loading dialog first.
			switch (msg.what) {
			case 4353:
				activity.hideWaitDialog();
				activity.fillInUserInfo((Bitmap) msg.obj);
				break;
			case 4098:
				activity.hideWaitDialog();
				Toast.makeText(activity.getApplicationContext(), "获取本地用户信息失败",
						Toast.LENGTH_SHORT).show();
				break;
			case 4102:
				activity.hideWaitDialog();
				Toast.makeText(activity.getApplicationContext(),
						msg.getData().getString("errorMsg"), Toast.LENGTH_SHORT)
						.show();
				break;
			}
		}
	};

	private static class LoadUserInfoTask extends Thread {
		private WeakReference<BindShareActivity> weakReference;
		private BindShareActivity activity;

		public LoadUserInfoTask(BindShareActivity bindShareActivity) {
			weakReference = new WeakReference<BindShareActivity>(
					bindShareActivity);
			activity = weakReference.get();
		}

		@Override
		public void run() {
			// Runs off the main thread so the user lookup and bitmap load do not block the UI; the
			// result comes back only through the handler message.
			Message msg = Message.obtain();
			UserInfo u = activity.userInfoService
					.getUserInfo(BaseApplication.getInstance().getUserId_2());
			if (u == null) {
				msg.what = 4098;
			} else {
				msg.what = 4353;
				// When the user exists but both avatar fields are null, msg.obj stays null and
				// fillInUserInfo receives null.
				if (u.getUserAvatarL() != null)// 本地图像文件优先加载
					msg.obj = activity.mImageWorker.loadBitmap(u
							.getUserAvatarL());
				else if (u.getUserAvatar() != null) // 否则使用默认头像
					msg.obj = BitmapFactory.decodeResource(
							activity.getResources(),
							R.drawable.zhitu_common_bg_avatar_large_empty);
			}
			activity.mHander.sendMessage(msg);
		}
	}

	// 展示等待对话框
	private void showWaitDialog(String text) {
		loadingDialog = new ZTLoadingDialog(BindShareActivity.this, text, true);
		loadingDialog.showDialog();
	}

	// 隐藏等待对话框
	private void hideWaitDialog() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.hideDialog();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPause, which sets the flag back to true.
		mImageWorker.setExitTasksEarly(false);

	}

	@Override
	protected void onPause() {
		super.onPause();
		mImageWorker.setExitTasksEarly(true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleans up the image caches, then the preview bitmap, then the share widget, which exists
		// only if an upload helper was created.
		mImageCache.clearCaches();
		if (shareBitmap != null)
			shareBitmap.recycle();

		if (shareHelperUpload != null)
			shareHelperUpload.destroyShareWidget(BindShareActivity.this);
	}

	static class ShareHelperUpload extends BindShareHelper {
		private WeakReference<BindShareActivity> weakReference;
		private BindShareActivity activity;

		public ShareHelperUpload(BindShareActivity activity) {
			super(activity);
			weakReference = new WeakReference<BindShareActivity>(activity);
			this.activity = weakReference.get();

		}

		@Override
		protected void onShareServiceConnected() {
			super.onShareServiceConnected();
			// Runs only after the share service connects, and reads sharePath, the checkbox choice
			// and the platform code at that moment before leaving through jump().
			startShare(activity.sharePath, activity.isConcernZTWeibo, activity.CURRENT_TYPE);
			activity.jump();

		}

		@Override
		protected void onShareServiceDisconnected() {
			super.onShareServiceDisconnected();
		}
	}

}
