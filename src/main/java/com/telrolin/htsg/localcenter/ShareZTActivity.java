/*
 * Lets the user finish and share the record named by the worldId extra: it loads the record's sync
 * state and location, lets the user pick a location, cover picture, labels, target platforms and
 * mentions, then saves and returns to the caller. Saving runs on short-lived threads that call
 * ZTWorldService and post a message code to UpdateWorldZTInfoHandler, whose handleMessage starts
 * the next step, so the full chain is description, then labels, then location, then
 * updateWorldSuccess. The finish button enters that chain at updateLoc. The per-platform "light
 * up" flags are the shared state: click listeners set them, and startShare turns them into the
 * ShareInfo returned with result code 1. The location picker (11), mention picker (12) and image
 * cropper (15) report back through onActivityResult.
 */
package com.telrolin.htsg.localcenter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import com.telrolin.htsg.R;
import com.telrolin.htsg.base.BaseHandler;
import com.telrolin.htsg.base.ZTException;
import com.telrolin.htsg.common.ShareSDKAuthorizeActivity;
import com.telrolin.htsg.common.constants.ShareConstants;
import com.telrolin.htsg.common.pojo.FriendInfo;
import com.telrolin.htsg.common.pojo.Location;
import com.telrolin.htsg.common.pojo.ShareInfo;
import com.telrolin.htsg.common.pojo.UserSocialAccount;
import com.telrolin.htsg.common.pojo.ZTWorldDto;
import com.telrolin.htsg.common.pojo.ZoomTourDto;
import com.telrolin.htsg.common.util.StringUtil;
import com.telrolin.htsg.localcenter.service.ZTWorldService;
import com.telrolin.htsg.profile.service.UserInfoService;
import com.telrolin.htsg.share.MentionActivity;
import com.telrolin.htsg.share.ShareHelper;
import com.telrolin.htsg.support.BindShareActivity;
import com.telrolin.ui.common.widget.dialog.PopupListMenuDialogFragment;
import com.telrolin.ui.localcenter.album.AlbumHelper;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.callario.core.DisplayImageOptions;
import com.callario.core.ImageLoader;
import com.callario.core.display.FadeInBitmapDisplayer;
import com.callario.core.download.ImageDownloader;
import com.weibo.sdk.android.Oauth2AccessToken;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class ShareZTActivity extends ShareSDKAuthorizeActivity {
	public static final String EXTRAS_PROGRESS_KEY = "total";
	private ShareHelper mShareHelper;
	private TextView mLocationTextView;
	private TextView mDescCount;
	private TextView mDescEditText;
	private TextView mMaxCountTextView;
	private ImageView titleImageView;
	/**
	 * Label texts from R.array.share_info_labels; addLabel reads them row by row, so the array
	 * must be long enough for every row * columnCount + column index it is asked for.
	 */
	private String[] labels;
	private DisplayMetrics mDisplayMetrics;
	private int titleId;
	/**
	 * Set by the handler's 4357 case from the bound account and read by jump. Codes used across
	 * this class: 2 Sina Weibo, 3 Renren, 4 QQ/Qzone, 5 WeChat friends.
	 */
	private int platformCode;

	/**
	 * Cover image path; starts as the "worldInfo" extra, is replaced by the crop output in
	 * setPicToView, and is returned both as "shareTitlePath" and as the ShareInfo thumb path.
	 */
	private String titlePath;
	private String titleThumbPath;
	private String coverPath;
	/**
	 * File created by startPhotoZoom for the crop screen to write into; it becomes titlePath only
	 * after the crop returns RESULT_OK.
	 */
	private String tempTitlePath;
	private String activityIds;
	/**
	 * Overwritten in init from the extras; SaveWorldTask can also reassign it from its own thread
	 * with the id returned by saveZTWorld.
	 */
	private Integer worldId = 0;

	/**
	 * One instance for the whole screen: updateWorldLocation(Location) overwrites its fields in
	 * place, updateLoc reads them, and the location picker receives it as the "location" extra.
	 */
	private Location worldLocation = new Location();
	private UserInfoService userInfoService;
	private ZTWorldService worldService;

	private int maxTextCount = 140;
	private boolean isSynced = false;
	/**
	 * The Useful flags mean a platform is authorized (from ShareSDK isValid or an authorize
	 * callback); the LightUp flags below mean the user selected it, and only those are read by
	 * setUpSelectedPlatforms.
	 */
	private boolean isSinaWeiboUseful = false;
	private boolean isRenrenUseful = false;
	private boolean isQzoneUseful = false;
	private boolean isSinaWeiboLightUp = false;
	private boolean isRenrenLightUp = false;
	private boolean isQzoneLightUp = false;
	private boolean isWXFriendLightUp = false;
	public Oauth2AccessToken sinaAccessToken;
	public IWXAPI weixinAPI;
	/**
	 * Passed to MentionActivity and replaced by what it returns, so earlier selections are shown
	 * again on the next visit.
	 */
	public ArrayList<FriendInfo> sinaFriendList = new ArrayList<FriendInfo>();
	public ArrayList<FriendInfo> renrenFriendList = new ArrayList<FriendInfo>();
	private String shareText;
	/**
	 * Mention arrays per platform; assigned only in the RESULT_OK branch of request 12 and put
	 * into the share map for codes 2 and 3.
	 */
	private String[] sinaMetions;
	private String[] renrenMetions;
	private int remainCount = 90;
	private Integer optType;
	/**
	 * Must be set before the save chain starts; updateWorldSuccess compares it with SHARE_SAVE and
	 * CANCEL_SAVE to decide whether to share or go back.
	 */
	private String saveType;
	private String searchStr;
	private String CANCEL_SAVE="cancel_save";
	private String SHARE_SAVE = "share_save";
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	/**
	 * Replaced by a fresh AtomicBoolean on each BindSocialAccountTask run and handed to
	 * bindSocialAccount together with the handler.
	 */
	private AtomicBoolean asyncCache;

	/**
	 * Labels currently selected; label views in addLabel add or remove entries and updateLabels
	 * joins them with StringUtil.buildString.
	 */
	private List<String> ztLabels = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.zhitu_localcenter_share_zt_index);
		// Keeps the keyboard hidden on entry and resizes the layout when it does appear.
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		init();
		initLinstener();
	}

	/**
	 * share_finish sets saveType before updateLoc because updateWorldSuccess, reached once the
	 * location save posts its message, branches on that value. The top-right button only offers
	 * the draft dialog.
	 */
	private void initLinstener() {
		findViewById(R.id.relativeLayout_back).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						showBackDialog();
					}
				});
		findViewById(R.id.share_finish).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						saveType = SHARE_SAVE;
						updateLoc();
					}
				});
		findViewById(R.id.relativeLayout_finish).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						showSaveDialog();
					}
				});
	}

	/**
	 * Every getExtras() call assumes the intent carries extras; missing int keys read as 0. The
	 * handler is created before QueryZWorldTask starts because the task posts its result to
	 * mHandler.
	 */
	public void init() {
		labels = getResources().getStringArray(R.array.share_info_labels);
		mDisplayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
		worldId = getIntent().getExtras().getInt("worldId");
		titleId = getIntent().getExtras().getInt("titleId");
		titlePath = getIntent().getExtras().getString("worldInfo");
		// 活动标识
		activityIds =getIntent().getExtras().getString("worldLabel");
		
		optType = getIntent().getExtras().getInt("optType");
		worldService = ZTWorldService.getInstance(this.getApplicationContext());
		userInfoService = UserInfoService.getInstance(this);
		mHandler = new UpdateWorldZTInfoHandler(this);
		mShareHelper = new ShareHelper(this);
		titleImageView = (ImageView) findViewById(R.id.image_title);
		mLocationTextView = (TextView) findViewById(R.id.textview_location);
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(
						R.drawable.zhitu_common_bg_image_loading)
				.showImageForEmptyUri(
						R.drawable.zhitu_common_bg_image_loading)
				.showImageOnFail(
						R.drawable.zhitu_common_bg_image_loading)
				.cacheInMemory(true).cacheOnDisc(true)
				.displayer(new FadeInBitmapDisplayer(200)).build();
		// Queued rather than called directly: when the handler runs 4358 it checks platform
		// authorization and binds the share button listeners.
		mHandler.sendEmptyMessage(4358);
		// Loads the record off the main thread; the handler's 4353 case then fills sync state and
		// location.
		new QueryZWorldTask(this, this.worldId).start();
	}
     public void showSaveDialog(){
    	 // "Save to drafts" ends the screen with result code 3 and no data; "stay on this page"
    	 // only closes the dialog.
    	 final PopupListMenuDialogFragment dialogFragment = new PopupListMenuDialogFragment();
    	 dialogFragment.addButton(2, "保存到草稿箱", new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				dialogFragment.dismiss();
				ShareZTActivity.this.setResult(3);
				ShareZTActivity.this.finish();
			}});
    	 dialogFragment.addButton(1, "留在此页", new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				dialogFragment.dismiss();
			}});
    	 dialogFragment.show(this, null, true);
     }
	/**
	 * 返回
	 */
	public void showBackDialog() {
		// Finishes at once with no dialog and no result set, sliding back to the previous screen;
		// the back key also lands here.
		finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	/*
	 * 设置标题头像
	 */
	public void startPhotoZoom(Uri uri) {
		// The output file is made first; if that fails no crop screen is started and tempTitlePath
		// keeps its old value.
		try {
			tempTitlePath = AlbumHelper.createTitleFile();
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		// The crop screen writes its result to tempTitlePath (return-data is false), so
		// onActivityResult reads no image data from the intent. The 3:2 aspect matches the 640 x
		// 426 output, since 640 / 426 is about 1.50. The result arrives as request 15.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop为true是设置在开启的intent中设置显示的view可以剪裁
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 3); // 剪裁的比例
		intent.putExtra("aspectY", 2);
		intent.putExtra("scale", true);
		intent.putExtra("output", Uri.fromFile(new File(tempTitlePath)));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());// 输出图片的格式
		intent.putExtra("noFaceDetection", true); // 去除默认的人脸识别
		// aspectX aspectY 是宽高的比例
		// outputX,outputY 是剪裁图片的宽高
		intent.putExtra("outputX", 640);
		intent.putExtra("outputY", 426);
		intent.putExtra("return-data", false);
		 startActivityForResult(intent, 15);
	}

	private void setPicToView() {
		// Makes the cropped file the cover, then shows it through ImageLoader with the loading
		// placeholder and a 200 ms fade after clearing the current drawable. Reached from request
		// 15 and from handler message 4616.
		titlePath = tempTitlePath;
		String imageUrl = ImageDownloader.Scheme.FILE + "://" + titlePath;
		titleImageView.setImageDrawable(null);
		imageLoader.displayImage(imageUrl, titleImageView, options);
	}

	/**
	 * 编辑页
	 */
	public void goEditableZoomTour() {
		finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	/**
	 * 返回我的直途
	 */
	public void goBackHomePage() {
		// Hides the loading indicator, returns result code 0 with a small extras bundle holding
		// CANCEL_SAVE, and slides back.
		hiddenLoadingDialog();
		Intent intent = new Intent();
		Bundle extras = new Bundle();
		extras.putString(saveType, CANCEL_SAVE);
	 	intent.putExtras(extras);
		ShareZTActivity.this.setResult(0, intent);
		finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	/**
	 * 完成
	 */
	public void showFinishDialog() {
		// Shows no dialog: it hides the loading indicator and hands off to startShare, which ends
		// the activity.
		hiddenLoadingDialog();
		startShare();
	}

	public void jump() {
		// Runs after a social account is bound (handler case 4357). For code 4 only a success tip
		// is shown; any other code opens BindShareActivity with "bind_share" and the platform
		// code.
		Bundle extras = new Bundle();
		extras.putString("bind_share_type", "bind_share");
		extras.putInt("sharePlatformCode", platformCode);
		Intent intent = new Intent();
		if (platformCode == 4) {
			showTipDialog("授权成功");
		} else {
			intent.setClass(this, BindShareActivity.class);
			intent.putExtras(extras);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}
	}

	public void startShare() {
		// Builds the share request from worldId, the selected platforms, the cover path and the
		// activity ids from the "worldLabel" extra, returns it with result code 1 and finishes;
		// the caller performs the actual share.
		ShareInfo info = new ShareInfo(worldId);
		Map<Integer, String[]> platforms = info.getSharePlatforms();
		setUpSelectedPlatforms(platforms);
		info.setThumbPath(titlePath);
		info.setActivityIds(activityIds);
		Intent intent = new Intent();
		Bundle extras = new Bundle();
		extras.putSerializable("shareInfo", info);
		extras.putString("shareTitlePath", titlePath);
		intent.putExtras(extras);
		ShareZTActivity.this.setResult(1, intent);
		finish();
	}

	public void checkEnablePlatform() {
		// Only Sina Weibo and Renren are checked here, each through ShareSDK isValid; QQ is
		// checked when its button is tapped.
		ShareSDK.initSDK(this, ShareConstants.enableStatistics);
		Platform sinaPlatform = ShareSDK.getPlatform(this, "SinaWeibo");
		Platform renrenPlatform = ShareSDK.getPlatform(this, "Renren");

		if (sinaPlatform.isValid()) {
			isSinaWeiboUseful = true;
		} else {
			isSinaWeiboUseful = false;
		}

		if (renrenPlatform.isValid()) {
			isRenrenUseful = true;
		} else {
			isRenrenUseful = false;
		}

	}

	public void updateDesc() {
		// A non-empty description is saved first and the chain continues from the task's 4354
		// message; an empty one skips straight to labels.
		String desc = mDescEditText.getText().toString();
		if (desc != null && !desc.equals("")) {
			new UpdateWorldDescTask(this, desc).start();
		} else {
			updateLabels();
		}
	}

	public void updateLabels() {
		// If no label is selected the label save is skipped and the chain moves on to the
		// location.
		String labels = StringUtil.buildString(this.ztLabels);
		if (labels != null && !labels.equals("")) {
			new UpdateWorldLabelTask(this, labels).start();
		} else {
			updateLoc();
		}
	}

	public void updateLoc() {
		// Sends whatever worldLocation holds now, including fields never set by the picker or the
		// loaded record.
		new UpdateWorldLocationTask(this, worldId, worldLocation.getName(),
				worldLocation.getAddress(), worldLocation.getLatitude(),
				worldLocation.getLongitude()).start();
	}

	public void updateMentionCounts() {
		// Only the Sina mention button is recolored: red when either mention array has entries,
		// gray when both are empty.
		Button sinaButton = (Button) findViewById(R.id.btn_mention_sina);
		if (sinaMetions.length == 0 && renrenMetions.length == 0) {
			sinaButton.setTextColor(getResources().getColor(R.color.gray_595856));
		} else {
			sinaButton.setTextColor(getResources().getColor(R.color.red));
		}
	}

	public void updateWorldSuccess() {
		// Any other saveType value does nothing, leaving the screen open.
		if (saveType.equals(SHARE_SAVE)) {
			// 用户分享
			showFinishDialog();
		}else  if (saveType.equals(CANCEL_SAVE)) {
			// 未分享
			goBackHomePage();
		}
	}

	public void initWorldShareInfo(ZTWorldDto world) {
		// 0 means not synced; any other value marks the record synced and copies its cover and
		// title thumbnail paths.
		int isSyncTag = world.getIsSynced();
		if (isSyncTag == 0) {
			this.isSynced = false;
		} else {
			this.isSynced = true;
			this.coverPath = world.getCoverPath();
			this.titleThumbPath = world.getTitleThumbPath();
		}
		updateWorldLocation(new Location(world.getLocationName(), world.getLocationAddr(), world.getLatitude(), world.getLongitude()));
	}

	private void addLabel(LinearLayout labelLayout, int k, int length,
			int columnCount, int width, int height, int marginRight) {
		// Adds one row of label views. Example: columnCount 4, row k = 2 and length 3 read
		// labels[8], labels[9] and labels[10].
		for (int j = 0; j < length; ++j) {
			final String label = labels[k * columnCount + j];
			final TextView textView = new TextView(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					width, height);
			params.rightMargin = marginRight;
			textView.setLayoutParams(params);
			textView.setGravity(Gravity.CENTER);
			textView.setBackgroundResource(R.drawable.zhitu_share_bg_label);
			textView.setTextSize(14);
			// The starting color reflects whether the label is already in ztLabels; each tap then
			// flips both the membership and the color.
			if (ztLabels.contains(label)) {
				textView.setTextColor(getResources().getColor(R.color.blue_58c7e0));
			} else {
				textView.setTextColor(getResources().getColor(R.color.gray_acb0b2));
			}
			textView.setText(label);
			textView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {

					if (ztLabels.contains(label)) {
						ztLabels.remove(label);
						textView.setTextColor(getResources().getColor(R.color.gray_acb0b2));
					} else {
						ztLabels.add(label);
						textView.setTextColor(getResources().getColor(R.color.blue_58c7e0));
					}
				}
			});
			labelLayout.addView(textView);

		}
	}

	public void updateWorldLocation(View view) {
		// isLeaving comes from the parent class and keeps a double tap from opening two pickers;
		// it is not reset here.
		if (!isLeaving) {
			isLeaving = true;
			Intent intent = new Intent(this, UpdateWorldLocationActivity.class);
			intent.putExtra("worldId",
					worldId);
			intent.putExtra(
					"location",
					worldLocation);
			startActivityForResult(intent, 11);
		}
	}

	public void updateWorldLocation(Location worldLoc) {
		// Copies the four fields into the existing worldLocation instead of replacing it, so every
		// reader keeps using the same object.
		worldLocation.setName(worldLoc.getName());
		worldLocation.setAddress(worldLoc.getAddress());
		worldLocation.setLatitude(worldLoc.getLatitude());
		worldLocation.setLongitude(worldLoc.getLongitude());
		mLocationTextView.setText(worldLoc.getName());
	}

	public void setUpSelectedPlatforms(Map<Integer, String[]> platforms) {
		// The map is cleared and refilled from the LightUp flags only. Example: Sina and WeChat
		// friends selected gives {2: sinaMetions, 5: null}; QQ and WeChat carry no mentions.
		platforms.clear();
		if (this.isSinaWeiboLightUp)
			platforms.put(2,
					this.sinaMetions);

		if (this.isRenrenLightUp)
			platforms.put(3,
					this.renrenMetions);

		if (this.isQzoneLightUp)
			platforms.put(4, null);

		if (this.isWXFriendLightUp)
			platforms.put(5,
					null);
	}

	public void initSharePlatform() {
		// Runs on every 4358 message; setOnClickListener replaces any earlier listener, so
		// repeated runs just rebind.
		findViewById(R.id.btn_share_sina).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Once authorized, a tap toggles selection; otherwise it shows a loading
						// dialog and starts authorization, which completes in
						// onSinaWeiboAuthorizeComplete.
						if (isSinaWeiboUseful)
							if (isSinaWeiboLightUp)
								dimSinaWeiboShareTip();
							else
								lightUpSinaWeiboShareTip();
						else {
							showLoadingDialog("授权中");
							sinaWeiboAuthorize();
						}
					}
				});
		findViewById(R.id.btn_mention_sina).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// The mention screen opens only when Sina is authorized; otherwise the
						// same authorization flow starts.
						if (isSinaWeiboUseful)
							toMention(2);
						else {
							showLoadingDialog("授权中");
							sinaWeiboAuthorize();
						}
					}
				});
		// 开通空间授权
		findViewById(R.id.btn_share_qzone).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// QQ has no authorization step here: its validity is checked on each tap
						// that would select it, while deselecting needs no check.
						if (isQzoneLightUp)
							dimQzoneShareTip();
						else {
							ShareSDK.initSDK(ShareZTActivity.this, ShareConstants.enableStatistics);
							Platform qzonePlatform = ShareSDK.getPlatform(ShareZTActivity.this, "QQ");
							if (qzonePlatform.isValid()) {
								lightUpQzoneShareTip();
							} else {
								showTipDialog("QQ版本过低，请更新!");
							}
						}
					}
				});

		findViewById(R.id.btn_share_renren).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Same toggle-or-authorize pattern as Sina, completing in
						// onRenRenAuthorizeComplete.
						if (isRenrenUseful)
							if (isRenrenLightUp)
								dimRenRenShareTip();
							else
								lightUpRenRenShareTip();
						else {
							showLoadingDialog("授权中");
							renrenAuthorize();
						}
					}
				});

		findViewById(R.id.btn_share_wxfriend).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// WeChat friends toggles with no authorization or validity check.
						if (isWXFriendLightUp)
							dimWXFriendShareTip();
						else
							lightUpWXFriendShareTip();
					}
				});

	}

	protected void toMention(int platformCode) {
		// Sends both friend lists, both mention lists as ArrayLists, remainCount and the last
		// search text; the extra keys must match those read back in the request 12 branch of
		// onActivityResult.
		Intent intent = new Intent();
		intent.setClass(this, MentionActivity.class);
		Bundle extras = new Bundle();
		extras.putInt("sharePlatformCode", platformCode);
		extras.putSerializable("sina_fiend_list", sinaFriendList);
		extras.putSerializable("renren_friend_list", renrenFriendList);
		extras.putStringArrayList("sina_mention_list",
				StringUtil.StringArrayToArrayList(sinaMetions));
		extras.putStringArrayList("renren_mention_list",
				StringUtil.StringArrayToArrayList(renrenMetions));
		extras.putInt("remainCount", remainCount);
		extras.putString("userName", this.searchStr);
		intent.putExtras(extras);
		startActivityForResult(intent, 12);
	}

	private void lightUpShareTip(int platformCode) {
		// Posts 4364 so the handler lights up the platform; only codes 2, 3 and 4 have a case
		// there, so code 5 is ignored. dimShareTip below does the same with 4365.
		Message msg = new Message();
		msg.what = 4364;
		Bundle extras = new Bundle();
		extras.putInt("sharePlatformCode", platformCode);
		msg.setData(extras);
		mHandler.sendMessage(msg);
	}

	private void dimShareTip(int platformCode) {
		Message msg = new Message();
		msg.what = 4365;
		Bundle extras = new Bundle();
		extras.putInt("sharePlatformCode", platformCode);
		msg.setData(extras);
		mHandler.sendMessage(msg);
	}

	private void lightUpSinaWeiboShareTip() {
		isSinaWeiboLightUp = true;
		((ImageView) findViewById(R.id.imageview_share_sina))
				.setImageResource(R.drawable.zhitu_common_icon_at_light);

	}

	private void dimSinaWeiboShareTip() {
		isSinaWeiboLightUp = false;
		((ImageView) findViewById(R.id.imageview_share_sina))
				.setImageResource(R.drawable.zhitu_common_icon_at_dark);

	}

	private void lightUpQzoneShareTip() {
		isQzoneLightUp = true;
		((ImageView) findViewById(R.id.imageview_share_qzone))
				.setImageResource(R.drawable.zhitu_common_icon_at_light);
	}

	private void dimQzoneShareTip() {
		isQzoneLightUp = false;
		((ImageView) findViewById(R.id.imageview_share_qzone))
				.setImageResource(R.drawable.zhitu_common_icon_at_dark);
	}

	private void lightUpRenRenShareTip() {
		isRenrenLightUp = true;
		((ImageView) findViewById(R.id.imageview_share_renren))
				.setImageResource(R.drawable.zhitu_common_icon_at_light);
	}

	private void dimRenRenShareTip() {
		isRenrenLightUp = false;
		((ImageView) findViewById(R.id.imageview_share_renren))
				.setImageResource(R.drawable.zhitu_common_icon_at_dark);
	}

	private void lightUpWXFriendShareTip() {
		isWXFriendLightUp = true;
		((ImageView) findViewById(R.id.imageview_share_wxfriend))
				.setImageResource(R.drawable.zhitu_common_icon_at_light);
	}

	private void dimWXFriendShareTip() {
		isWXFriendLightUp = false;
		((ImageView) findViewById(R.id.imageview_share_wxfriend))
				.setImageResource(R.drawable.zhitu_common_icon_at_dark);
	}

	@Override
	public void onSinaWeiboAuthorizeComplete(Platform sinaPlatform, int action,
			HashMap<String, Object> res) {
		// Marks Sina usable at once, then binds the account on a background thread; the handler's
		// 4357 case is the one that selects the platform, hides the loading dialog and calls jump.
		// The Qzone and Renren callbacks below follow the same steps.
		this.isSinaWeiboUseful = true;
		UserSocialAccount userSocialAccount = this.userInfoService
				.handleCompleteForBindAccount(sinaPlatform, res, this);

		new BindSocialAccountTask(this, userSocialAccount).start();

	}

	@Override
	public void onQzoneAuthorizeComplete(Platform renrenPlatform, int action,
			HashMap<String, Object> res) {
		this.isQzoneUseful = true;
		UserSocialAccount userSocialAccount = this.userInfoService
				.handleCompleteForBindAccount(renrenPlatform, res, this);
		new BindSocialAccountTask(this, userSocialAccount).start();
	}

	@Override
	public void onRenRenAuthorizeComplete(Platform renrenPlatform, int action,
			HashMap<String, Object> res) {
		this.isRenrenUseful = true;
		UserSocialAccount userSocialAccount = this.userInfoService
				.handleCompleteForBindAccount(renrenPlatform, res, this);
		new BindSocialAccountTask(this, userSocialAccount).start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 2 forwards any returned data as result code 1 and ends this screen too.
		switch (requestCode) {
		case 2:
			if (data != null) {
				setResult(1, data);
				finish();
			}
			break;
		case 11:
			if (resultCode == RESULT_OK) {
				// On RESULT_OK the returned intent is read without a null check and must carry a
				// "location" extra.
				Location worldLoc = (Location) data.getExtras().getSerializable(
						"location");
				updateWorldLocation(worldLoc);

			}
			break;
		case 12:
			if (resultCode == RESULT_OK) {
				sinaMetions = StringUtil.arrayListToStringArray(data
						.getExtras().getStringArrayList("sina_mention_list"));
				renrenMetions = StringUtil.arrayListToStringArray(data
						.getExtras().getStringArrayList("renren_mention_list"));
				sinaFriendList = (ArrayList<FriendInfo>) data
						.getExtras()
						.getSerializable(
								"sina_fiend_list");
				renrenFriendList = (ArrayList<FriendInfo>) data
						.getExtras()
						.getSerializable(
								"renren_friend_list");
				searchStr = data.getExtras().getString(
						"userName");
				updateMentionCounts();

				// Both OK and cancel re-queue 4358 so platform flags and click listeners are
				// refreshed after the mention screen.
				this.mHandler
						.sendEmptyMessage(4358);
			} else if (resultCode == RESULT_CANCELED) {
				this.mHandler
						.sendEmptyMessage(4358);
			}
			break;
		case 15:
			// Request 15 is the crop; the picture is used only if a temp file was created and the
			// crop returned RESULT_OK.
			if (tempTitlePath != null) {
				if (resultCode == RESULT_OK) {
					setPicToView();
				}
			}
			break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed and routed to showBackDialog; other keys go to the
		// parent.
		boolean ret = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			showBackDialog();
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}
		return ret;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the share widget held by ShareHelper after the parent's own teardown.
		this.mShareHelper.destroyShareWidget(this);
	}

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

	static class UpdateWorldLocationTask extends Thread {
		private WeakReference<ShareZTActivity> weakReference;
		private ShareZTActivity activity;
		private Integer worldId;
		private String worldLocName;
		private String worldLocAddr;
		private Double worldLatitude;
		private Double worldLongitude;

		public UpdateWorldLocationTask(Context context, Integer worldId,
				String worldLocName, String worldLocAddr, Double worldLatitude,
				Double worldLongitude) {
			// Each task keeps a strong reference to the activity for its whole run so it can reach
			// worldService and mHandler.
			this.weakReference = new WeakReference<ShareZTActivity>(
					(ShareZTActivity) context);
			this.activity = weakReference.get();
			this.worldId = worldId;
			this.worldLocName = worldLocName;
			this.worldLocAddr = worldLocAddr;
			this.worldLatitude = worldLatitude;
			this.worldLongitude = worldLongitude;
		}

		@Override
		public void run() {
			super.run();
			// Blocking service call on this thread; the message afterwards carries the saved
			// location, but the handler's case 1 only calls updateWorldSuccess.
			activity.worldService.updateWorldLocation(this.worldId,
					this.worldLocName, this.worldLocAddr, this.worldLatitude,
					this.worldLongitude);
			Location loc = new Location(worldLocName, worldLocAddr,
					worldLatitude, worldLongitude);
			Message msg = new Message();
			msg.what = UpdateWorldZTInfoHandler.COMMON_SUCCESS_LOCATION_UPDATE;
			Bundle extras = new Bundle();
			extras.putSerializable("location", loc);
			msg.setData(extras);
			activity.mHandler.sendMessage(msg);
		}
	}

	// 更新标签
	static class UpdateWorldLabelTask extends Thread {
		private WeakReference<ShareZTActivity> weakReference;
		private ShareZTActivity activity;
		private String labels;

		public UpdateWorldLabelTask(Context context, String labels) {
			this.weakReference = new WeakReference<ShareZTActivity>(
					(ShareZTActivity) context);
			this.activity = weakReference.get();
			this.labels = labels;
		}

		@Override
		public void run() {
			super.run();
			// Saves the joined labels, then posts case 2, which continues with updateLoc.
			activity.worldService.updateZTWorldLabel(this.activity.worldId,
					this.labels);
			Message msg = new Message();
			msg.what = UpdateWorldZTInfoHandler.COMMON_SUCCESS_LABEL_UPDATE;
			Bundle extras = new Bundle();
			extras.putSerializable("worldLabel", this.labels);
			msg.setData(extras);
			activity.mHandler.sendMessage(msg);

		}
	}

	// 更新描述
	static class UpdateWorldDescTask extends Thread {
		private WeakReference<ShareZTActivity> weakReference;
		private ShareZTActivity activity;
		private String desc;

		public UpdateWorldDescTask(Context context, String desc) {
			this.weakReference = new WeakReference<ShareZTActivity>(
					(ShareZTActivity) context);
			this.activity = weakReference.get();
			this.desc = desc;
		}

		@Override
		public void run() {
			super.run();
			// Saves the description, then posts 4354, which continues with updateLabels.
			activity.worldService.updateZTWorldDesc(this.activity.worldId,
					this.desc);
			Message msg = new Message();
			msg.what = 4354;
			Bundle extras = new Bundle();
			extras.putSerializable("worldDesc", this.desc);
			msg.setData(extras);
			activity.mHandler.sendMessage(msg);
		}
	}

	// 获得直途数据
	static class QueryZWorldTask extends Thread {
		private WeakReference<ShareZTActivity> weakReference;
		private ShareZTActivity activity;
		private Integer worldId;

		public QueryZWorldTask(Context context, Integer worldId) {
			this.weakReference = new WeakReference<ShareZTActivity>(
					(ShareZTActivity) context);
			this.activity = weakReference.get();
			this.worldId = worldId;
		}

		@Override
		public void run() {
			super.run();
			ZTWorldDto worldDto = activity.worldService.getZTWorldWithoutEmptyTipById(worldId);
			Message msg = new Message();
			Bundle extras = new Bundle();
			msg.what = 4353;
			// setData keeps a reference to the bundle, so the DTO put into it on the next line
			// still reaches the handler.
			msg.setData(extras);
			extras.putSerializable("worldInfo",worldDto);
			activity.mHandler.sendMessage(msg);
		}
	}

	public static class UpdateWorldZTInfoHandler extends BaseHandler {
		/**
		 * These small codes share one switch with the 43xx, 46xx and 41xx codes, so new codes must
		 * not collide with any of them.
		 */
		public static final int COMMON_SUCCESS_LOCATION_UPDATE = 1;
		public static final int COMMON_SUCCESS_LABEL_UPDATE = 2;
		public static final int COMMON_SUCCESS_ZT_UPDATE = 3;

		private ShareZTActivity activity;
		private WeakReference<ShareZTActivity> mWeekReference;

		public UpdateWorldZTInfoHandler(ShareZTActivity activity) {
			super(activity);
			mWeekReference = new WeakReference<ShareZTActivity>(activity);
			this.activity = mWeekReference.get();
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Read for every message; when absent it is 0, which matches no platform case.
			int platformCode = msg.getData().getInt("sharePlatformCode");
			switch (msg.what) {
			case 4353:
				// Result of QueryZWorldTask: sets sync state and location on the screen.
				ZTWorldDto world =(ZTWorldDto) msg.getData().getSerializable(
				"worldInfo");
				activity.initWorldShareInfo(world);
				break;
			case COMMON_SUCCESS_LOCATION_UPDATE:
				// Last link of the save chain; earlier links are 3 or 4356 to description, 4354 to
				// labels, and 2 to location.
				activity.updateWorldSuccess();
				break;
			case COMMON_SUCCESS_LABEL_UPDATE:
				activity.updateLoc();
				break;
			case COMMON_SUCCESS_ZT_UPDATE:
				activity.updateDesc();
				break;
			case 4354:
				activity.updateLabels();
				break;
			case 4358:
				// Authorization check must run before the listeners are bound, since they branch
				// on the Useful flags it sets.
				activity.checkEnablePlatform();
				activity.initSharePlatform();
				break;
			case 4365:
				switch (platformCode) {
				case 2:
					activity.dimSinaWeiboShareTip();
					break;
				case 3:
					activity.dimRenRenShareTip();
					break;
				case 4:
					activity.dimQzoneShareTip();
					break;
				}
				break;
			case 4364:

				switch (platformCode) {
				case 2:
					activity.lightUpSinaWeiboShareTip();
					break;
				case 3:
					activity.lightUpRenRenShareTip();
					break;
				case 4:
					activity.lightUpQzoneShareTip();
					break;
				}
				break;
			case 4357:
				// Expects a UserSocialAccount in msg.obj, not in the data bundle; it records the
				// platform code that jump then reads.
				UserSocialAccount userSocialAccount = (UserSocialAccount) msg.obj;
				activity.platformCode = userSocialAccount.getPlatformCode();
				switch (activity.platformCode) {
				case 2:
					activity.lightUpSinaWeiboShareTip();
					break;
				case 3:
					activity.lightUpRenRenShareTip();
					break;
				case 4:
					activity.lightUpQzoneShareTip();
					break;
				}
				activity.hiddenLoadingDialog();
				activity.jump();
				break;
			case 4356:
				activity.updateDesc();
				break;
			case 4616:
				 activity.setPicToView();
				break;
			case 4101:
				// resultKey holds a string resource id, shown as a short toast after the loading
				// dialog is hidden.
				int messageId = msg.getData().getInt("resultKey");
				activity.hiddenLoadingDialog();
				Toast.makeText(this.activity.getApplicationContext(),
						messageId, Toast.LENGTH_SHORT).show();
				break;
			case 4102:
				activity.hiddenLoadingDialog();
				// Shows the "errorMsg" text in a tip dialog after hiding the loading dialog.
				String errorInfo = msg.getData().getString("errorMsg");
				activity.showTipDialog(errorInfo);
				break;
			}
		}

	}

	static class SaveWorldTask extends Thread {
		private WeakReference<ShareZTActivity> weakReference;
		private ShareZTActivity activity;
		private Map<Integer, ZoomTourDto> zoomtourMap;
		private Integer titleId;

		private SaveWorldTask(Context context,
				Map<Integer, ZoomTourDto> zoomtourMap, Integer titleId) {
			this.weakReference = new WeakReference<ShareZTActivity>(
					(ShareZTActivity) context);
			this.activity = weakReference.get();
			this.zoomtourMap = zoomtourMap;
			this.titleId = titleId;
		}

		@Override
		public void run() {
			super.run();
			Message msg = new Message();
			Bundle bundle = new Bundle();
			try {
				// Stores the id returned by saveZTWorld as the activity's worldId before 4356
				// starts the description, label and location chain, so later steps use the new id.
				// A ZTException instead posts 4101 with the create-failed message.
				activity.worldId = activity.worldService.saveZTWorld(this.zoomtourMap,
						titleId, activity.titlePath);
				activity.mHandler
						.sendEmptyMessage(4356);
			} catch (ZTException e) {
				e.printStackTrace();
				msg.what = 4101;
				bundle.putInt("resultKey",
						R.string.localcenter_zoomtour_create_failed);
				msg.setData(bundle);
				activity.mHandler.sendMessage(msg);
			}
		}
	}

	static class UpdateWorldTask extends Thread {
		private WeakReference<ShareZTActivity> weakReference;
		private ShareZTActivity activity;
		private Map<Integer, ZoomTourDto> zoomtourMap;
		private Integer titleId;

		private UpdateWorldTask(Context context,
				Map<Integer, ZoomTourDto> zoomtourMap, Integer titleId) {
			this.weakReference = new WeakReference<ShareZTActivity>(
					(ShareZTActivity) context);
			this.activity = weakReference.get();
			this.zoomtourMap = zoomtourMap;
			this.titleId = titleId;
		}

		@Override
		public void run() {
			super.run();
			Message msg = new Message();
			Bundle bundle = new Bundle();
			// Updates the existing record under the current worldId, then posts case 3, which
			// starts the chain at updateDesc.
			activity.worldService.updateZTWorld(this.zoomtourMap, titleId,
					activity.titlePath, activity.worldId);
			msg.what = UpdateWorldZTInfoHandler.COMMON_SUCCESS_ZT_UPDATE;
			bundle.putInt("resultKey",
					R.string.localcenter_zoomtour_update_success);
			msg.setData(bundle);
			activity.mHandler.sendMessage(msg);
		}
	}

	static class BindSocialAccountTask extends Thread {
		private WeakReference<ShareZTActivity> weakReference;
		private ShareZTActivity activity;
		private UserSocialAccount userSocialAccount;

		public BindSocialAccountTask(ShareZTActivity fragment,
				UserSocialAccount userSocialAccount) {
			this.weakReference = new WeakReference<ShareZTActivity>(fragment);
			this.activity = weakReference.get();
			this.userSocialAccount = userSocialAccount;
		}

		@Override
		public void run() {
			super.run();
			// A new flag per bind run; bindSocialAccount receives it together with the handler
			// used to report back.
			activity.asyncCache = new AtomicBoolean();
			this.activity.userInfoService.bindSocialAccount(
					this.userSocialAccount, activity.asyncCache,
					activity.mHandler);
		}
	}

}
