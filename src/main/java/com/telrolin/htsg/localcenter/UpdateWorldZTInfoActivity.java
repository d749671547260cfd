/*
 * Second step of creating or editing a travel map: shows the cropped title photo, a description
 * editor with a live character counter, the location, a grid of activities and a grid of tag names
 * the user can toggle. Pressing finish or "save and exit" runs a chain of background threads (save
 * or update the world, then description, then tags, then location), and each step posts a message
 * whose handler case starts the next step. The last step opens the share screen or returns to the
 * caller, depending on saveType. worldId, titlePath, ztLabels, activityLabels, worldLocation,
 * saveType and isSaved are shared between the UI thread and these threads. init must run before
 * the listeners, and saveType must be set before saveZTInfo starts the chain.
 */
package com.telrolin.htsg.localcenter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;

import com.telrolin.htsg.R;
import com.telrolin.htsg.base.BaseHandler;
import com.telrolin.htsg.base.ZTException;
import com.telrolin.htsg.common.ShareSDKAuthorizeActivity;
import com.telrolin.htsg.common.keeper.UserInfoKeeper;
import com.telrolin.htsg.common.pojo.ActivityDto;
import com.telrolin.htsg.common.pojo.Location;
import com.telrolin.htsg.common.pojo.ZTWorld;
import com.telrolin.htsg.common.pojo.ZTWorldDto;
import com.telrolin.htsg.common.pojo.ZoomTourDto;
import com.telrolin.htsg.common.util.StringUtil;
import com.telrolin.htsg.localcenter.service.ZTWorldService;
import com.telrolin.htsg.profile.service.UserInfoService;
import com.telrolin.ui.common.widget.dialog.PopupListMenuDialogFragment;
import com.telrolin.ui.common.widget.face.FaceConversionUtil;
import com.telrolin.ui.common.widget.face.FaceRelativeLayout;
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

/**
 * 创建旅行地图的第二个界面
 * 
 */
public class UpdateWorldZTInfoActivity extends ShareSDKAuthorizeActivity {

	/**
	 * Tag names from resources. fillLabel lays them out four per row, and addLabel maps a grid
	 * cell (row i, column j) to entry j + i * 4.
	 */
	private String[] labels;

	// 分享界面
	private ImageView titleImageView;
	/**
	 * Shows how many characters are left, computed as maxTextCount minus the current description
	 * length.
	 */
	private TextView mDescCount;
	private TextView mMaxCountTextView;
	private TextView mLocationTextView;
	private EditText mDescEditText;
	private DisplayMetrics mDisplayMetrics;
	/**
	 * coverPath and titleThumbPath are only filled when the loaded world is marked as synced.
	 */
	private String coverPath;
	private String titlePath;
	private String titleThumbPath;
	/**
	 * Starts as the id passed in the intent. SaveWorldTask replaces it with the id returned by
	 * saveZTWorld, so the description, tag and location updates that follow address the newly
	 * saved world.
	 */
	private Integer worldId = 0;
	public static final String EXTRAS_PROGRESS_KEY = "total";
	/**
	 * Edited in place: filled from the loaded world or from the location picker result, then split
	 * into name, address, latitude and longitude for UpdateWorldLocationTask.
	 */
	private Location worldLocation = new Location();;
	private String shareText;

	/**
	 * Description limit. It drives the counter, the watcher's trimming, and the truncation of a
	 * loaded description to maxTextCount - 3 (137) before display.
	 */
	private int maxTextCount = 140;
	/**
	 * False when the stored world's sync tag is 0, true for any other value.
	 */
	private boolean isSynced = false;
	private int platformCode;

	/** dao */
	private ZTWorldService worldService;
	private UserInfoService userInfoService;
	private int remainCount = 90;

	// 活动列表
	private List<ActivityDto> activityList = new ArrayList<ActivityDto>();

	// 点击退出按钮标识
	private String CANCEL_SAVE = "cancel_save";
	// 点击分享按钮标识
	private String SHARE_SAVE = "share_save";
	// 保存需要保存的操作类型
	private String saveType;

	/** 旅游地图标题 */
	private int titleId;

	/** 旅游地图 */
	protected Map<Integer, ZoomTourDto> zoomTourMap;

	/** 旅游地图类型 1.更新操作 2.新建操作 */
	private Integer optType;

	/** 查询活动 */
	private String searchStr;

	/**
	 * Target file of the crop request. It only becomes titlePath when the crop returns RESULT_OK,
	 * so a cancelled crop leaves the current title unchanged.
	 */
	private String tempTitlePath;

	/**
	 * Flag handed to queryLatestActivity. LastActivityLabelTask replaces it with a fresh instance
	 * on every run.
	 */
	private AtomicBoolean asyncCache;

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Selected tag names. updateLabels joins them with StringUtil.buildString, and a stored label
	 * string is split back into this list when an existing world is loaded.
	 */
	private List<String> ztLabels = new ArrayList<String>();

	/**
	 * Keeps the tag grid from being appended twice, since both the activity-list success path and
	 * the error message 4102 can trigger fillLabel.
	 */
	private boolean hasFillLabeled = false;

	/**
	 * Set once the save chain completes. For a new world (optType 2), a second finish then runs
	 * UpdateWorldTask on the saved worldId instead of SaveWorldTask.
	 */
	private boolean isSaved = false;

	/** 用户sina的AccessToken */
	public Oauth2AccessToken sinaAccessToken;

	/** 用于微信分享操作的实例 */
	public IWXAPI weixinAPI;

	/**
	 * One placeholder drawable for loading, empty URI and failure, cached in memory and on disc,
	 * with a 200 ms fade-in.
	 */
	private DisplayImageOptions options;

	// 已选活动标签
	private List<Integer> activityLabels = new ArrayList<Integer>();

	/**
	 * Resizes the layout for the soft keyboard and keeps the keyboard hidden at start. init runs
	 * before initLinstener because the crop button's listener reads zoomTourMap and titleId, which
	 * init sets.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhitu_localcenter_update_zt_info);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		init();
		initLinstener();
	}

	private void initLinstener() {

		// Closes the emoji panel first so it is not left open behind the exit dialog.
		this.findViewById(R.id.relativeLayout_back).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						((FaceRelativeLayout) findViewById(R.id.FaceRelativeLayout))
								.hideFaceView();
						showBackDialog();
					}
				});

		this.findViewById(R.id.relativeLayout_finish).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						((FaceRelativeLayout) findViewById(R.id.FaceRelativeLayout))
								.hideFaceView();
						// Offline users are sent back with a result once the save finishes. Online
						// users continue to the share screen.
						if (!UserInfoKeeper.isOnline(UpdateWorldZTInfoActivity.this)) {
							saveType = CANCEL_SAVE;
						} else {
							saveType = SHARE_SAVE;
						}
						saveZTInfo();
					}
				});

		this.findViewById(R.id.view_btn).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Crops from the original photo of the title entry, not from an earlier
						// crop output, so each crop starts from the full image.
						startPhotoZoom(Uri.fromFile(new File(zoomTourMap.get(
								titleId).getPath())));
					}
				});

	}

	/**
	 * @category 初始化方法
	 */
	public void init() {

		// Precondition: the intent carries a bundle with worldId, titleId, worldInfo (a ZTWorld)
		// and optType. A missing int key reads as 0, and an optType of 0 matches neither branch
		// below.
		labels = getResources().getStringArray(R.array.share_info_labels);
		mDisplayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
		worldId = this.getIntent().getExtras().getInt("worldId");
		titleId = this.getIntent().getExtras().getInt("titleId");
		ZTWorld ztWorld = (ZTWorld) this.getIntent().getExtras().getSerializable("worldInfo");
		zoomTourMap = ztWorld.getZoomTourMap();
		optType = this.getIntent().getExtras().getInt("optType");
		worldService = ZTWorldService.getInstance(getApplicationContext());
		userInfoService = UserInfoService.getInstance(this);
		// The handler must exist before message 4358 is queued and before any task posts to
		// mHandler.
		mHandler = new UpdateWorldZTInfoHandler(this);

		titleImageView = (ImageView) findViewById(R.id.image_title);
		mMaxCountTextView = (TextView) findViewById(R.id.textview_maxcount);
		mMaxCountTextView.setText(String.valueOf(maxTextCount));
		mDescEditText = (EditText) findViewById(R.id.edittext_desc);
		mDescEditText.addTextChangedListener(mTextWatcher);
		mDescCount = (TextView) findViewById(R.id.textview_desccount);
		mLocationTextView = (TextView) findViewById(R.id.textview_location);

		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.zhitu_common_bg_image_loading)
				.showImageForEmptyUri(R.drawable.zhitu_common_bg_image_loading)
				.showImageOnFail(R.drawable.zhitu_common_bg_image_loading)
				.cacheInMemory(true).cacheOnDisc(true)
				.displayer(new FadeInBitmapDisplayer(200)).build();

		// 准备加载活动标签
		mHandler.sendEmptyMessage(4358);

		// optType 1 loads the stored world on a thread, and its result reaches
		// initWorldShareInfo(ZTWorldDto) through message 4353. optType 2 is a new world and shows
		// the title entry's photo directly.
		if (optType.equals(1)) {

			new QueryZWorldTask(this, worldId).start();

		} else if (optType.equals(2)) {

			initWorldShareInfo();

		}
		// 自定义表情键盘
		((FaceRelativeLayout) findViewById(R.id.FaceRelativeLayout))
				.setCustomEdit(mDescEditText);
		((FaceRelativeLayout) findViewById(R.id.FaceRelativeLayout))
				.initCustomViewListener();

	}

	/**
	 * "Save and exit" sets CANCEL_SAVE, so the save chain ends in goBackHomePage. "Back to edit"
	 * finishes without saving or setting a result. "Cancel" only closes the dialog.
	 */
	public void showBackDialog() {
		final PopupListMenuDialogFragment dialogFragment = new PopupListMenuDialogFragment();
		// 保存退出
		dialogFragment.addButton(2, "保存退出", new OnClickListener() {
					public void onClick(View v) {
						saveType = CANCEL_SAVE;
						saveZTInfo();
					}
				});
		// 返回编辑页
				dialogFragment.addButton(0, "返回编辑页", new OnClickListener() {
					public void onClick(View v) {
						goEditableZoomTour();
					}
				});
				// 取消
				dialogFragment.addButton(1, "取消", new OnClickListener() {
					public void onClick(View v) {
						dialogFragment.dismiss();
					}
				});
				dialogFragment.show(this, null, true);
	}

	/**
	 * Creates the output file before anything else. If that fails, no crop is started and
	 * tempTitlePath keeps its previous value.
	 */
	public void startPhotoZoom(Uri uri) {

		try {
			tempTitlePath = AlbumHelper.createTitleFile();
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}

		// Asks a crop activity for a 3:2 crop written as a 640x426 JPEG straight to tempTitlePath.
		// Since return-data is false, only the file is used. The result arrives as request 15.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 3);
		intent.putExtra("aspectY", 2);
		intent.putExtra("scale", true);
		intent.putExtra("output", Uri.fromFile(new File(tempTitlePath)));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		intent.putExtra("outputX", 640); // 输出图片大小
		intent.putExtra("outputY", 426);
		intent.putExtra("return-data", false);
		startActivityForResult(intent, 15);

	}

	/**
	 * Adopts the cropped file as the title. The file scheme prefix lets the image loader read a
	 * local path, and titlePath is what the save and update tasks store.
	 */
	private void setPicToView() {
		titlePath = tempTitlePath;

		String path = ImageDownloader.Scheme.FILE + "://" + titlePath;
		titleImageView.setImageDrawable(null);
		imageLoader.displayImage(path, titleImageView, options);
	}

	/**
	 * @category 操作旅游地图
	 */
	public void goEditableZoomTour() {
		// Leaves without setting a result, so the edit screen underneath is shown again with its
		// slide-back animation.
		finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	/**
	 * @category 返回首页
	 */
	public void goBackHomePage() {
		// Result code 0 carries one extra whose key is the current saveType and whose value is
		// CANCEL_SAVE. Example: when the share screen returns 3 after a share save, the bundle
		// holds "share_save" -> "cancel_save".
		hiddenLoadingDialog();
		Intent intent = new Intent();
		Bundle data = new Bundle();
		data.putString(saveType, CANCEL_SAVE);
		intent.putExtras(data);
		setResult(0, intent);
		finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

	}

	/**
	 * @category 跳转分享
	 */
	public void goToShare() {
		// 跳转到分享主路由
		hiddenLoadingDialog();
		// Hands the share screen the ids, the title file path (under the key "worldInfo") and the
		// selected activity ids joined into one string. The share screen's result comes back as
		// request 8.
		Intent intent = new Intent(this, ShareZTActivity.class);
		Bundle data = new Bundle();
		data.putInt("optType", optType);
		data.putInt("worldId", worldId);
		data.putInt("titleId", titleId);
		data.putString("worldInfo", titlePath);
		data.putString("worldLabel", StringUtil.buildStringByIntegerList(activityLabels));
		intent.putExtras(data);
		startActivityForResult(intent, 8);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

	}

	/**
	 * First link of the save chain. SaveWorldTask posts 4356 and UpdateWorldTask posts 3, and both
	 * lead to updateDesc. The loading dialog shown here is hidden by goToShare, goBackHomePage or
	 * the 4101/4102 error cases.
	 */
	public void saveZTInfo() {
		if (optType.equals(1)) {
			showLoadingDialog("更新中");
			new UpdateWorldTask(this, zoomTourMap, titleId).start();
		} else if (optType.equals(2)) {
			if (!isSaved) {
				showLoadingDialog("保存中");
				new SaveWorldTask(this, zoomTourMap, titleId).start();
			} else {
				showLoadingDialog("更新中");
				new UpdateWorldTask(this, zoomTourMap, titleId).start();
			}

		}
	}

	/**
	 * @category 更新描述
	 */
	public void updateDesc() {
		// An empty description skips its write and moves straight on to the tag step, so the chain
		// still reaches the location step.
		String worldDesc = mDescEditText.getText().toString();
		if (worldDesc != null && !worldDesc.equals("")) {
			new UpdateWorldDescTask(this, worldDesc).start();
		} else {
			this.updateLabels();
		}

	}

	/**
	 * @category 更新标签
	 */
	public void updateLabels() {
		// With no tags selected, the tag write is skipped and the chain goes directly to
		// updateLoc.
		String worldLabel = StringUtil.buildString(ztLabels);
		if (worldLabel != null && !worldLabel.equals("")) {
			new UpdateWorldLabelTask(this, worldLabel).start();
		} else {
			this.updateLoc();
		}
	}

	/**
	 * @category 更新地址
	 */
	public void updateLoc() {
		// Always runs, with whatever worldLocation currently holds. Its completion message 1 ends
		// the chain in updateWorldSuccess.
		new UpdateWorldLocationTask(this, worldId, worldLocation.getName(), worldLocation.getAddress(), worldLocation.getLatitude(), worldLocation.getLongitude())
				.start();
	}

	/**
	 * @category 更新图集信息
	 */
	public void updateWorldSuccess() {
		// 已经保存一次
		isSaved = true;
		// Runs on the UI thread through the handler. saveType picks the exit: SHARE_SAVE opens the
		// share screen, and CANCEL_SAVE returns to the caller.
		if (saveType.equals(SHARE_SAVE)) {
			goToShare();
		} else if (saveType.equals(CANCEL_SAVE)) {
			goBackHomePage();
		}

	}

	/**
	 * @category 初始化标题图
	 */
	public void initWorldShareInfo() {
		// For a new world, the description starts empty with its hint, the counter shows 0, and
		// the title is the photo of the entry chosen by titleId.
		String hint = this.getResources().getString(R.string.localcenter_index_set_zt_desc_tip);
		mDescEditText.setHint(hint);
		mDescEditText.setSelection(0);
		mDescCount.setText("0");
		titlePath = zoomTourMap.get(titleId).getPath();
		String path = ImageDownloader.Scheme.FILE + "://" + titlePath;
		imageLoader.displayImage(path, titleImageView, options);

	}

	/**
	 * @category 初始化图集信息
	 */
	public void initWorldShareInfo(ZTWorldDto worldDto) {
		// Fills the form from a stored world loaded by QueryZWorldTask.
		String desc = worldDto.getWorldDesc();
		String hint = this.getResources().getString(R.string.localcenter_index_set_zt_desc_tip);

		
		if (desc == null || desc.equals("")) {
			mDescEditText.setHint(hint);
			mDescEditText.setSelection(0);
			mDescCount.setText("0");
		} else {
			String shareDesc = desc;
			// The stored description is cut to maxTextCount - 3 characters, and emoji codes are
			// turned into image spans sized to the text size plus 10 px. Example: a 20-character
			// description leaves the counter at 140 - 20 = 120.
			shareDesc = StringUtil.getShortCut(shareDesc, maxTextCount - 3);
			SpannableString spannableString = FaceConversionUtil.getInstace().getExpressionString(UpdateWorldZTInfoActivity.this, shareDesc,
					(int) (mDescEditText.getTextSize() + 10));
			mDescEditText.setText(spannableString);
			mDescEditText.setSelection(shareDesc.length());
			mDescCount.setText(String.valueOf(maxTextCount - mDescEditText.length()));
		}

		// Cover and thumbnail paths are only kept when the world is synced, that is, when its tag
		// is non-zero.
		int syncedTag = worldDto.getIsSynced();
		if (syncedTag == 0) {
			isSynced = false;
		} else {
			isSynced = true;
			coverPath = worldDto.getCoverPath();
			titleThumbPath = worldDto.getTitleThumbPath();
		}

		titlePath = worldDto.getTitlePath();
		String locName = worldDto.getLocationName();
		// With no stored location name, a tip is shown and worldLocation keeps its empty fields.
		if (StringUtil.checkIsEmpty(locName)) {
			mLocationTextView.setText(this.getResources().getString(R.string.localcenter_index_set_location_tip));
		} else {
			mLocationTextView.setText(locName);
			worldLocation.setName(locName);
			worldLocation.setAddress(worldDto.getLocationAddr());
			worldLocation.setLatitude(worldDto.getLatitude());
			worldLocation.setLongitude(worldDto.getLongitude());
		}

		// Shows the stored title. The stored label string is then split into ztLabels, so addLabel
		// colours those tags as selected whenever the tag grid is built afterwards.
		String path = ImageDownloader.Scheme.FILE + "://" + titlePath;
		imageLoader.displayImage(path, titleImageView, options);

		// 填充已选择标签样式
		if (worldDto.getWorldLabel() != null && !worldDto.getWorldLabel().equals(""))
			StringUtil.buildList(ztLabels, worldDto.getWorldLabel());

	}

	/**
	 * @category 填充活动样式
	 */
	private void fillActivityLabel() {

		// Two activities per row. row = size / 2 + 1, and the last row gets size % 2 items.
		// Example: 5 activities give 3 rows holding 2, 2 and 1. With 4, the third row holds 0
		// items.
		if (activityList.size() != 0) {

			int layoutMargin = this.getResources().getDimensionPixelSize(R.dimen.share_index_margin);
			int labelMarginRight = this.getResources().getDimensionPixelSize(R.dimen.share_index_label_margin);
			int col = 2;
			int row = activityList.size() / col + 1;
			LinearLayout view = (LinearLayout) findViewById(R.id.linearlayout_share);

			TextView label = new TextView(this);
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			params.topMargin = layoutMargin;
			params.leftMargin = layoutMargin;

			label.setLayoutParams(params);
			label.setTextSize(14);
			label.setText("我要参加活动！");
			label.setTextColor(this.getResources().getColor(R.color.orange_f37558));
			view.addView(label);

			for (int i = 0; i < row; i++) {

				LinearLayout layout = new LinearLayout(this);
				layout.setOrientation(LinearLayout.HORIZONTAL);
				if (i == 0) {
					layout.setPadding(layoutMargin, layoutMargin, layoutMargin, layoutMargin);
				} else {
					layout.setPadding(layoutMargin, 0, layoutMargin, layoutMargin);
				}

				if (i == (row - 1)) {
					addActivityLabel(layout, i, activityList.size() % col, col, labelMarginRight);
				} else {
					addActivityLabel(layout, i, col, col, labelMarginRight);
				}

				view.addView(layout);

			}
		}

		// The tag grid is appended below the activities, at most once because of hasFillLabeled.
		if (!hasFillLabeled) {
			fillLabel();
		}

	}

	/**
	 * @category 填充标签
	 */
	private void fillLabel() {
		int layoutMargin = this.getResources().getDimensionPixelSize(R.dimen.share_index_margin);
		int labelMarginRight = this.getResources().getDimensionPixelSize(R.dimen.share_index_label_margin);
		// Each tag cell is a quarter of the width left after two side margins and three gaps, and
		// its height is 0.435 of that width. Example: 1080 px width, 30 px margin and 20 px gap
		// give (1080 - 60 - 60) * 0.25 = 240 wide and 104 high.
		int width = (int) ((mDisplayMetrics.widthPixels - 2 * layoutMargin - 3 * labelMarginRight) * 0.25);
		int height = (int) (width * 0.435);

		int col = 4;
		// Same row split as the activity grid, but with four columns. Example: 10 tags give 3 rows
		// of 4, 4 and 2.
		int row = labels.length / col + 1;
		LinearLayout view = (LinearLayout) findViewById(R.id.linearlayout_share);

		TextView label = new TextView(this);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params.topMargin = layoutMargin;
		params.leftMargin = layoutMargin;

		label.setLayoutParams(params);
		label.setTextSize(14);
		label.setText("标签");
		label.setTextColor(this.getResources().getColor(R.color.orange_f37558));
		view.addView(label);

		for (int i = 0; i < row; i++) {

			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.HORIZONTAL);
			if (i == 0) {
				layout.setPadding(layoutMargin, layoutMargin, layoutMargin, layoutMargin);
			} else {
				layout.setPadding(layoutMargin, 0, layoutMargin, layoutMargin);
			}

			if (i == (row - 1)) {
				addLabel(layout, i, labels.length % col, col, width, height, labelMarginRight);
			} else {
				addLabel(layout, i, col, col, width, height, labelMarginRight);
			}

			view.addView(layout);

		}

		hasFillLabeled = true;

	}

	/**
	 * @category 填充活动信息
	 */
	private void addActivityLabel(LinearLayout layout, final int i, int count,
			final int col, int labelMarginRight) {

		for (int j = 0; j < count; j++) {

			// Row i, column j maps to entry j + i * col of activityList. count must not push this
			// index past the list, which fillActivityLabel ensures.
			final String label = activityList.get(j + (i * col)).getActivityName();
			final TextView textView = new TextView(this);
			LayoutParams params = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

			params.rightMargin = labelMarginRight;

			final LinearLayout linearLayout = new LinearLayout(this);
			linearLayout.setLayoutParams(params);

			params.topMargin = 10;
			params.leftMargin = 10;
			params.rightMargin = 10;
			params.bottomMargin = 10;
			textView.setLayoutParams(params);
			textView.setGravity(Gravity.CENTER);
			textView.setTextSize(14);
			textView.setTextColor(this.getResources().getColor(R.color.gray_acb0b2));
			textView.setText("#" + label + "#");
			// The activity's object id becomes the view id, and the click toggle reads it back to
			// add or remove that id in activityLabels.
			textView.setId(activityList.get(j + (i * col)).getObjId());
			linearLayout.setBackgroundResource(R.drawable.zhitu_share_bg_label);

			linearLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// 已选
					if (activityLabels.contains(textView.getId())) {

						// Wrapping the id in an Integer makes List.remove delete by value, not by
						// index.
						activityLabels.remove(Integer.valueOf(textView.getId()));
						linearLayout.setBackgroundResource(R.drawable.zhitu_share_bg_label);
						textView.setTextColor(getResources().getColor(R.color.gray_acb0b2));// 填写字体颜色
					} else {
						activityLabels.add(textView.getId());
						linearLayout.setBackgroundResource(R.drawable.zhitu_share_bg_activity_label);
						textView.setTextColor(getResources().getColor(R.color.white_f2f2f2));// 填写字体颜色
					}

				}
			});
			linearLayout.addView(textView);
			layout.addView(linearLayout);
		}

	}

	/**
	 * @category 填充标签信息
	 */
	private void addLabel(LinearLayout layout, final int i, int count,
			final int col, int width, int height, int labelMarginRight) {

		for (int j = 0; j < count; j++) {

			final String label = labels[j + (i * col)];
			final TextView textView = new TextView(this);
			LayoutParams params = new LayoutParams(width, height);
			params.rightMargin = labelMarginRight;
			textView.setLayoutParams(params);
			textView.setGravity(Gravity.CENTER);
			textView.setBackgroundResource(R.drawable.zhitu_share_bg_label);
			textView.setTextSize(14);
			// Tags already in ztLabels, for example from a loaded world, start in the selected
			// colour.
			if (ztLabels.contains(label)) {
				textView.setTextColor(this.getResources().getColor(R.color.blue_30b9d7));// 填写字体颜色
			} else {
				textView.setTextColor(this.getResources().getColor(R.color.gray_acb0b2));// 填写字体颜色
			}

			textView.setText(label);
			textView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// 已选
					if (ztLabels.contains(label)) {

						ztLabels.remove(label);
						textView.setTextColor(getResources().getColor(R.color.gray_acb0b2));// 填写字体颜色
					} else {
						ztLabels.add(label);
						textView.setTextColor(getResources().getColor(R.color.blue_58c7e0));// 填写字体颜色
					}

				}
			});
			layout.addView(textView);
		}

	}

	/**
	 * 
	 * @param view
	 * @category 改变地址
	 */
	public void updateWorldLocation(View view) {
		// isLeaving is checked and set so quick repeated taps start the location picker once. Its
		// result comes back as request 11.
		if (!isLeaving) {
			isLeaving = true;
			Intent intent = new Intent(this, UpdateWorldLocationActivity.class);
			intent.putExtra("worldId", worldId);
			intent.putExtra("location", worldLocation);
			startActivityForResult(intent, 11);
		}
	}

	/**
	 * Copies the picked values into the existing worldLocation instead of replacing it, then shows
	 * the new name.
	 */
	public void updateWorldLocation(Location location) {
		worldLocation.setName(location.getName());
		worldLocation.setAddress(location.getAddress());
		worldLocation.setLatitude(location.getLatitude());
		worldLocation.setLongitude(location.getLongitude());
		mLocationTextView.setText(location.getName());
	}

	/**
	 * @category 计算字数变化
	 */
	private TextWatcher mTextWatcher = new TextWatcher() {
		private CharSequence temp;
		private int selectionStart;
		private int selectionEnd;

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			temp = s;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// The counter always shows maxTextCount minus the current length, and it goes negative
			// if the text grows past the limit.
			int number = maxTextCount - s.length();
			mDescCount.setText(String.valueOf(number));

			selectionStart = mDescEditText.getSelectionStart();
			selectionEnd = mDescEditText.getSelectionEnd();
			// When the text is over the limit, the character before the cursor (through the
			// selection end) is deleted, the text is set again and the cursor is restored to where
			// it was.
			if (temp.length() > maxTextCount) {
				s.delete(selectionStart - 1, selectionEnd);
				int tempSelection = selectionStart;
				mDescEditText.setText(s);
				mDescEditText.setSelection(tempSelection);
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 15 is the crop, 8 the share screen and 11 the location picker. Request 2 is
		// passed straight through to the caller when data is present.
		switch (requestCode) {
		case 15:
			if (tempTitlePath != null) {
				if (resultCode == RESULT_OK) {
					setPicToView();
				}
			}
			break;
		case 2:
			if (data != null) {
				setResult(1, data);
				finish();
			}
			break;
		case 8:
			// The share screen returning 1 forwards its data with code 1 and closes this screen as
			// well. Returning 3 goes back as in "save and exit".
			if (resultCode == 1) {
				if (data != null) {
					setResult(1, data);
					finish();
				}
			} else if (resultCode == 3) {
				goBackHomePage();
			}
			break;
		case 11:
			// RESULT_OK (-1) from the picker carries the chosen Location under "location".
			if (resultCode == -1) {
				Location location = (Location) data.getExtras().getSerializable("location");
				updateWorldLocation(location);
			}
		default:
			break;
		}
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	protected void onPause() {
		super.onPause();
	}

	protected void onResume() {
		super.onResume();
	}

	/**
	 * 本地异步处理handler
	 * 
	 */
	public static class UpdateWorldZTInfoHandler extends BaseHandler {
		/**
		 * Message codes 1, 2 and 3 are the location, tag and world-update completions of the save
		 * chain. The other cases are numeric codes shared with the tasks and services.
		 */
		private WeakReference<UpdateWorldZTInfoActivity> mWeekReference;
		private UpdateWorldZTInfoActivity activity;
		public static final int COMMON_SUCCESS_LOCATION_UPDATE = 1;
		public static final int COMMON_SUCCESS_LABEL_UPDATE = 2;
		public static final int COMMON_SUCCESS_ZT_UPDATE = 3;

		public UpdateWorldZTInfoHandler(UpdateWorldZTInfoActivity activity) {
			super(activity);
			this.mWeekReference = new WeakReference<UpdateWorldZTInfoActivity>(activity);
			this.activity = mWeekReference.get();
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			msg.getData().getInt("sharePlatformCode");

			switch (msg.what) {
			// Loads the latest activities off the UI thread. The 4357 and 4102 cases below build
			// the grids from its outcome.
			case 4358:
				// 获取最新活动
				new LastActivityLabelTask(activity).start();
				break;
			case UpdateWorldZTInfoHandler.COMMON_SUCCESS_LOCATION_UPDATE:

				activity.updateWorldSuccess();
				break;
			case UpdateWorldZTInfoHandler.COMMON_SUCCESS_LABEL_UPDATE:
				activity.updateLoc();
				break;
			case UpdateWorldZTInfoHandler.COMMON_SUCCESS_ZT_UPDATE:
				activity.updateDesc();
				break;
			// Used by SaveWorldTask on failure: the string resource id in "resultKey" is shown as
			// a toast, and the chain stops there.
			case 4101:
				int msgResId = msg.getData().getInt("resultKey");
				activity.hiddenLoadingDialog();
				Toast.makeText(activity.getApplicationContext(), msgResId, Toast.LENGTH_SHORT).show();

				break;
			case 4102:
				String errorMsg = msg.getData().getString("errorMsg");
				activity.hiddenLoadingDialog();
				activity.showTipDialog(errorMsg);
				// Even after an error, the tag grid is still drawn once so tags can be chosen.
				if (!activity.hasFillLabeled) {
					activity.fillLabel();
				}
				break;
			case 4357:
				// 活动列表获取成功
				activity.hiddenLoadingDialog();
				// msg.obj is expected to be a List of ActivityDto. Storing it before
				// fillActivityLabel lets the grid and addActivityLabel read it.
				activity.activityList = (List<ActivityDto>) msg.obj;
				activity.fillActivityLabel();
				break;
			case 4353:
				// 图集信息查询成功
				ZTWorldDto worldDto = (ZTWorldDto) msg.getData().getSerializable("worldInfo");
				activity.initWorldShareInfo(worldDto);
				break;
			case 4354:
				// 描述更新成功
				activity.updateLabels();
				break;
			case 4356:
				// 图集保存成功
				activity.updateDesc();
				break;
			// Shows the title file, the same as a successful crop result.
			case 4616:
				activity.setPicToView();
				break;
			default:
				break;
			}
		}
	}

	// 更新标签
	static class UpdateWorldLabelTask extends Thread {

		private WeakReference<UpdateWorldZTInfoActivity> weakReference;
		private UpdateWorldZTInfoActivity activity;

		private String labels;

		public UpdateWorldLabelTask(Context context, String labels) {
			this.weakReference = new WeakReference<UpdateWorldZTInfoActivity>((UpdateWorldZTInfoActivity) context);
			this.activity = weakReference.get();
			this.labels = labels;
		}

		/**
		 * Writes the joined tag string on this thread, then posts code 2 so the handler continues
		 * with updateLoc.
		 */
		@Override
		public void run() {
			super.run();

			activity.worldService.updateZTWorldLabel(activity.worldId, labels);

			Message msg = new Message();
			msg.what = UpdateWorldZTInfoHandler.COMMON_SUCCESS_LABEL_UPDATE;
			Bundle data = new Bundle();
			data.putSerializable("worldLabel", labels);
			msg.setData(data);
			activity.mHandler.sendMessage(msg);
		}
	}

	// 获取最新活动
	static class LastActivityLabelTask extends Thread {

		private WeakReference<UpdateWorldZTInfoActivity> weakReference;
		private UpdateWorldZTInfoActivity activity;

		public LastActivityLabelTask(UpdateWorldZTInfoActivity fragment) {
			this.weakReference = new WeakReference<UpdateWorldZTInfoActivity>(fragment);
			this.activity = weakReference.get();
		}

		/**
		 * A fresh AtomicBoolean is stored on the activity before the query, which receives the
		 * handler to post its result to.
		 */
		@Override
		public void run() {
			super.run();
			AtomicBoolean asyncCache = new AtomicBoolean();
			activity.asyncCache = asyncCache;

			activity.worldService.queryLatestActivity(asyncCache, activity.mHandler);

		}
	}

	// 更新地图描述
	static class UpdateWorldDescTask extends Thread {

		private WeakReference<UpdateWorldZTInfoActivity> weakReference;
		private UpdateWorldZTInfoActivity activity;

		private String desc;

		public UpdateWorldDescTask(Context context, String desc) {
			this.weakReference = new WeakReference<UpdateWorldZTInfoActivity>((UpdateWorldZTInfoActivity) context);
			this.activity = weakReference.get();
			this.desc = desc;
		}

		/**
		 * Writes the description, then posts 4354 so the handler moves on to updateLabels.
		 */
		@Override
		public void run() {
			super.run();

			activity.worldService.updateZTWorldDesc(activity.worldId, desc);

			Message msg = new Message();
			msg.what = 4354;
			Bundle data = new Bundle();
			data.putSerializable("worldDesc", desc);
			msg.setData(data);
			activity.mHandler.sendMessage(msg);
		}
	}

	// 获取地图信息
	static class QueryZWorldTask extends Thread {

		private WeakReference<UpdateWorldZTInfoActivity> weakReference;
		private UpdateWorldZTInfoActivity activity;

		private Integer worldId;

		public QueryZWorldTask(Context context, Integer worldId) {
			this.weakReference = new WeakReference<UpdateWorldZTInfoActivity>((UpdateWorldZTInfoActivity) context);
			this.activity = weakReference.get();
			this.worldId = worldId;
		}

		/**
		 * setData keeps a reference to the bundle, so adding the world to it afterwards still
		 * delivers it to the 4353 case.
		 */
		@Override
		public void run() {
			super.run();

			ZTWorldDto worldDto = activity.worldService.getZTWorldWithoutEmptyTipById(worldId);
			Message msg = new Message();
			Bundle data = new Bundle();
			msg.what = 4353;
			msg.setData(data);
			data.putSerializable("worldInfo", worldDto);
			activity.mHandler.sendMessage(msg);

		}
	}

	// 更新图集地址
	static class UpdateWorldLocationTask extends Thread {

		private WeakReference<UpdateWorldZTInfoActivity> weakReference;
		private UpdateWorldZTInfoActivity activity;

		private Integer worldId;
		private String worldLocName;
		private String worldLocAddr;
		private Double worldLatitude;
		private Double worldLongitude;

		public UpdateWorldLocationTask(Context context, Integer worldId, String worldLocName,
				String worldLocAddr, Double worldLatitude, Double worldLongitude) {
			this.weakReference = new WeakReference<UpdateWorldZTInfoActivity>((UpdateWorldZTInfoActivity) context);
			this.activity = weakReference.get();
			this.worldId = worldId;
			this.worldLocName = worldLocName;
			this.worldLocAddr = worldLocAddr;
			this.worldLatitude = worldLatitude;
			this.worldLongitude = worldLongitude;
		}

		/**
		 * Writes the four location parts, then posts code 1, the last step of the save chain. The
		 * same values are attached as a Location under "location".
		 */
		@Override
		public void run() {
			super.run();

			activity.worldService.updateWorldLocation(worldId, worldLocName, worldLocAddr,
					worldLatitude, worldLongitude);

			Location loc = new Location(worldLocName, worldLocAddr, worldLatitude, worldLongitude);

			Message msg = new Message();
			msg.what = UpdateWorldZTInfoHandler.COMMON_SUCCESS_LOCATION_UPDATE;
			Bundle data = new Bundle();
			data.putSerializable("location", loc);
			msg.setData(data);
			activity.mHandler.sendMessage(msg);
		}
	}

	// 保存图集
	static class SaveWorldTask extends Thread {

		private WeakReference<UpdateWorldZTInfoActivity> weakReference;
		private UpdateWorldZTInfoActivity activity;

		private Map<Integer, ZoomTourDto> zoomtourMap;
		private Integer titleId;

		private SaveWorldTask(Context context, Map<Integer, ZoomTourDto> zoomtourMap, Integer titleId) {
			this.weakReference = new WeakReference<UpdateWorldZTInfoActivity>((UpdateWorldZTInfoActivity) context);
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
				// The returned id overwrites activity.worldId before 4356 is posted, so the update
				// steps that follow use the new world's id. A ZTException instead posts 4101 with
				// the create-failed message and stops the chain.
				activity.worldId = activity.worldService
						.saveZTWorld(zoomtourMap, titleId, activity.titlePath);
				activity.mHandler.sendEmptyMessage(4356);
			} catch (ZTException e) {
				e.printStackTrace();

				msg.what = 4101;
				bundle.putInt("resultKey", R.string.localcenter_zoomtour_create_failed);
				msg.setData(bundle);
				activity.mHandler.sendMessage(msg);
			}
		}
	}

	// 更新图集操作
	static class UpdateWorldTask extends Thread {
		private WeakReference<UpdateWorldZTInfoActivity> weakReference;
		private UpdateWorldZTInfoActivity activity;

		private Map<Integer, ZoomTourDto> zoomtourMap;
		private Integer titleId;

		private UpdateWorldTask(Context context, Map<Integer, ZoomTourDto> zoomtourMap, Integer titleId) {
			this.weakReference = new WeakReference<UpdateWorldZTInfoActivity>((UpdateWorldZTInfoActivity) context);
			this.activity = weakReference.get();
			this.zoomtourMap = zoomtourMap;
			this.titleId = titleId;
		}

		@Override
		public void run() {
			super.run();
			Message msg = new Message();
			Bundle bundle = new Bundle();

			// Updates the world using the activity's current titlePath and worldId, then posts
			// code 3, which continues with updateDesc. The success string id is attached under
			// "resultKey".
			activity.worldService.updateZTWorld(zoomtourMap, titleId, activity.titlePath, activity.worldId);
			msg.what = UpdateWorldZTInfoHandler.COMMON_SUCCESS_ZT_UPDATE;
			bundle.putInt("resultKey", R.string.localcenter_zoomtour_update_success);
			msg.setData(bundle);
			activity.mHandler.sendMessage(msg);

		}
	}

	/**
	 * 返回键事件
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes an open emoji panel and consumes the key. Otherwise it shows the same
		// exit dialog as the back button. Other keys use the default handling.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (((FaceRelativeLayout) findViewById(R.id.FaceRelativeLayout)).hideCustomFaceView()) {
				return true;
			}
			showBackDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The three authorization callbacks have empty bodies, so a completed authorization changes
	 * nothing on this screen.
	 */
	@Override
	public void onSinaWeiboAuthorizeComplete(Platform weibo, int action,
			HashMap<String, Object> res) {

	}

	@Override
	public void onQzoneAuthorizeComplete(Platform weibo, int action,
			HashMap<String, Object> res) {

	}

	@Override
	public void onRenRenAuthorizeComplete(Platform weibo, int action,
			HashMap<String, Object> res) {

	}

}
