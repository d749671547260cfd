/*
 * Runs the home screen that lists the locally stored worlds (ZTWorldDto) under a header cover
 * image, and sends the user to the screens that create, edit, share, relocate or delete them.
 * Background Thread subclasses call ZTWorldService, ZTWorldMaintainService and MaintainService,
 * and post their results as Messages to ZTWorldIndexHandler, which changes worldDtoList and the
 * views on the handler's thread. TitleWorldListViewAdapter renders worldDtoList and puts tags on
 * each row's action views. The onClick methods read those tags back into the currentOpt fields
 * before a popup, dialog or child screen starts. Child screens report back through
 * onActivityResult by request code. onDestroy sets worldDtoList to null, and the handler and
 * adapter check for that.
 */
package com.telrolin.htsg.localcenter;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telrolin.htsg.R;
import com.telrolin.htsg.base.BaseHandler;
import com.telrolin.htsg.common.BaseActivity;
import com.telrolin.htsg.common.pojo.Location;
import com.telrolin.htsg.common.pojo.ZTWorldDto;
import com.telrolin.htsg.common.pojo.ZTWorldOnlineDto;
import com.telrolin.htsg.common.util.AsyncTaskCache;
import com.telrolin.htsg.common.util.StringUtil;
import com.telrolin.htsg.common.util.Utils;
import com.telrolin.htsg.localcenter.service.ZTWorldService;
import com.telrolin.htsg.maintain.service.MaintainService;
import com.telrolin.htsg.maintain.service.ZTWorldMaintainService;
import com.telrolin.htsg.onlinesquare.SquarePushActivity;
import com.telrolin.htsg.support.WelcomePageIntroductionActivity;
import com.telrolin.ui.common.util.ImageCache;
import com.telrolin.ui.common.util.ImageCutter;
import com.telrolin.ui.common.util.ImageResizer;
import com.telrolin.ui.common.widget.animation.AnimationCache;
import com.umeng.fb.NotificationType;
import com.umeng.fb.UMFeedbackService;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class IndexActivity extends BaseActivity {

	/**
	 * There are two cache and worker pairs. The title pair cuts images to the row image area
	 * computed in init, and the cover pair cuts them to the full-width header.
	 */
	private ImageCache mImageCache;
	private ImageCache mCoverCache;
	private ImageResizer mImageWorker;
	private ImageResizer mCoverWorker;
	/**
	 * Handed to checkSquarePushIsUpdate together with mHandler.
	 */
	private AsyncTaskCache mAsyncTaskCache = new AsyncTaskCache();
	private AnimationCache mAnimationCache = new AnimationCache();

	private DisplayMetrics mDisplayMetrics;
	/**
	 * Set once in init from the screen width. mTitleImageHeight is the decode height for row
	 * images.
	 */
	private int mTitleMainHeight;
	private int mTitleImageHeight;

	/**
	 * A slide-out animation played on the row being deleted. Its listener refreshes the list only
	 * when the animation ends.
	 */
	private Animation deleteAmin;

	private LayoutInflater inflater;
	private ZTWorldIndexHandler mHandler;
	private ZTWorldService worldService;
	private ZTWorldMaintainService worldMaintainService;
	private MaintainService maintainService;
	/**
	 * Mirrors the popup menu's visibility so the back key can close the menu instead of finishing
	 * the activity.
	 */
	private boolean isShowingPopupMenu = false;
	/**
	 * Replaced wholesale by FETCH_ALL_WORLD_SUCCESS and edited in place by onActivityResult. It is
	 * set to null in onDestroy, and the null checks in the handler and adapter depend on that.
	 */
	private ArrayList<ZTWorldDto> worldDtoList = new ArrayList<ZTWorldDto>();
	private TitleWorldListViewAdapter worldListAdapter;
	private ListView mListView;
	private RelativeLayout popupMenuLayout;
	private View header;
	private ImageView coverImageView;
	private View guideView;
	/**
	 * Filled from view tags by the row action methods and read later, when a popup, dialog or
	 * child screen comes back. The position indexes worldDtoList, not the ListView, so the header
	 * row is not counted.
	 */
	private View currentOptTitle;
	private Integer currentOptWorldId;
	private Integer currentOptPostion;

	private UmengUpdateListener updateListener = new UmengUpdateListener() {
		@Override
		public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
			switch (updateStatus) {
			case 0:
				break;
			case 1:
				break;
			case 2:
				break;
			case 3:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// init must run before the tasks start, because each task reads mHandler, the services or
		// mImageCache, which init assigns. The three threads run concurrently, so their messages
		// can arrive in any order.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhitu_localcenter_index);

		init();
		new CheckIsGuideTask(this).start();
		new FetchAllWorldInfoTask(this, false).start();

		new CheckSquarePushIsUpdateTask(this).start();

	}

	protected void init() {

		worldService = ZTWorldService.getInstance(getApplicationContext());
		worldMaintainService = ZTWorldMaintainService
				.getInstance(getApplicationContext());

		maintainService = MaintainService.getInstance(getApplicationContext());

		// 初始化下载成功的广播接收器
		IntentFilter mIntentFilter = new IntentFilter();
		mIntentFilter.addAction("com.telrolin.htsg.maintain.DOWNLOAD_WORLD_SUCCESS");
		registerReceiver(downloadSuccessReceiver, mIntentFilter);

		// Created before any task thread starts, since every task posts to it. This includes
		// QueryCoverTask, started at the end of init.
		mHandler = new ZTWorldIndexHandler(this);
		mDisplayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);

		inflater = LayoutInflater.from(this);

		int titleMainPaddingLeft = getResources().getDimensionPixelSize(
				R.dimen.localcenter_index_titleworld_padding_left);
		int titleImagePadding = getResources().getDimensionPixelSize(
				R.dimen.localcenter_index_titleworld_spacing);
		int titleOptLayoutHeight = getResources().getDimensionPixelSize(
				R.dimen.localcenter_index_titleworld_opt_layout_height);

		// Worked example with width 720, left padding 20, spacing 10 and option bar 60: world
		// width 680, image width 660, main height 544 (680 × 0.8), image height 544 − 20 − 60 =
		// 464.
		int titleWorldWidth = mDisplayMetrics.widthPixels
				- titleMainPaddingLeft * 2;
		int titleImageWidth = titleWorldWidth - titleImagePadding * 2;
		mTitleMainHeight = (int) (titleWorldWidth * 0.8);
		mTitleImageHeight = mTitleMainHeight - titleImagePadding * 2
				- titleOptLayoutHeight;

		mListView = (ListView) findViewById(R.id.listview);
		mListView.setDivider(null);
		mListView.setOnItemClickListener(listItemClickListener);

		// 设置首页header
		header = inflater.inflate(R.layout.zhitu_localcenter_index_header,
				mListView, false);
		coverImageView = (ImageView) header
				.findViewById(R.id.image_index_cover);
		// isSelectable is false, so taps on the header are not delivered as item clicks. Row
		// positions from onItemClick are offset by one for the header, and updateWorld ignores
		// them and reads the row's tag instead.
		mListView.addHeaderView(header, null, false);

		worldListAdapter = new TitleWorldListViewAdapter(this);
		mListView.setAdapter(worldListAdapter);

		deleteAmin = AnimationUtils.loadAnimation(this,
				android.R.anim.slide_out_right);
		deleteAmin.setAnimationListener(deleteAminListener);

		ImageCache.ImageCacheParams mParams = new ImageCache.ImageCacheParams(
				"zhitu_title_world");
		// Scales with screen area and the memory class. For 720 × 1280 with a memory class of 48,
		// it is 720 × 1280 × 48 / 8 = 5,529,600.
		mParams.memCacheSize = mDisplayMetrics.widthPixels
				* mDisplayMetrics.heightPixels * Utils.getMemoryClass(this) / 8;
		mImageCache = ImageCache.findOrCreateCache(this, mParams);
		mImageWorker = new ImageCutter(this, titleImageWidth, mTitleImageHeight);
		mImageWorker.setImageCache(mImageCache);
		mImageWorker.setLoadingImage(R.drawable.zhitu_common_bg_image_loading);

		int headerHeight = getResources().getDimensionPixelSize(
				R.dimen.localcenter_index_header_height);
		ImageCache.ImageCacheParams mCoverCacheParams = new ImageCache.ImageCacheParams(
				"zhitu_index_cover");
		// Sized to one header image, for example 720 × 300 = 216,000.
		mCoverCacheParams.memCacheSize = mDisplayMetrics.widthPixels
				* headerHeight;
		mCoverCache = ImageCache
				.findOrCreateCache(this, mCoverCacheParams);
		mCoverWorker = new ImageCutter(this, mDisplayMetrics.widthPixels,
				headerHeight);
		mCoverWorker.setImageCache(mCoverCache);
		mCoverWorker.setLoadingImage(R.drawable.zhitu_common_bg_image_loading);

		// Started only after mCoverWorker exists, because CHANGE_COVER loads through it.
		new QueryCoverTask(this).start();

		// The listener is installed before update() so it is in place when the response comes
		// back.
		UmengUpdateAgent.setUpdateListener(updateListener);
		UmengUpdateAgent.update(this);

		// 设置意见反馈回复通知
		UMFeedbackService.enableNewReplyNotification(this,
				NotificationType.AlertDialog);

	}

	/**
	 * Reads the latest cover path off the main thread and posts it under "path" with CHANGE_COVER.
	 * A null path reaches changeCover, which then loads nothing.
	 */
	static class QueryCoverTask extends Thread {

		private WeakReference<IndexActivity> weakreference;
		private IndexActivity activity;

		public QueryCoverTask(Context context) {
			weakreference = new WeakReference<IndexActivity>(
					(IndexActivity) context);
			activity = weakreference.get();
		}

		@Override
		public void run() {
			super.run();
			String coverPath = activity.maintainService
					.getLatestLocalcenterCoverPath();
			Message msg = new Message();
			msg.what = ZTWorldIndexHandler.CHANGE_COVER;
			Bundle data = new Bundle();
			data.putString("path", coverPath);
			msg.setData(data);
			activity.mHandler.sendMessage(msg);
		}

	}

	/**
	 * 下载成功后的广播处理器，重新加载页面数据
	 */
	private BroadcastReceiver downloadSuccessReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only status 2 triggers a reload. The reload clears the title image cache first, so
			// row images are decoded again rather than taken from the cache.
			int downloadSuccessStatus = intent.getExtras().getInt(
					"download_status");
			if (downloadSuccessStatus == 2) {
				new FetchAllWorldInfoTask(IndexActivity.this, true).start();
			}
		}

	};

	static class CheckIsGuideTask extends Thread {

		private WeakReference<IndexActivity> weakreference;
		private IndexActivity activity;

		public CheckIsGuideTask(Context context) {
			weakreference = new WeakReference<IndexActivity>(
					(IndexActivity) context);
			activity = weakreference.get();
		}

		@Override
		public void run() {
			super.run();
			// The returned value decides the outcome. Only a 0 result sends FETCH_GUIDE_SUCCESS;
			// any other value sends no message.
			int zoomtourGuide = activity.maintainService
					.getAndUpdateSysAttrByName("index_guide", 0, 1);
			if (zoomtourGuide == 0) {
				activity.mHandler.sendEmptyMessage(ZTWorldIndexHandler.FETCH_GUIDE_SUCCESS);
			}
		}

	}

	public void enterSupport(View view) {
		// isLeaving, inherited from BaseActivity, blocks the launch while it is set, so a repeated
		// tap starts nothing. The same gate is used by the other navigation methods below.
		if (!isLeaving) {
			isLeaving = true;
			Intent intent = new Intent(IndexActivity.this,
					com.telrolin.htsg.support.IndexActivity.class);
			// Request code 9. The result is handled in the case 9 branch of onActivityResult.
			startActivityForResult(intent, 9);
			overridePendingTransition(android.R.anim.slide_in_left,
					android.R.anim.slide_out_right);
		}

	}

	/**
	 * 新建智图
	 * 
	 * @param view
	 */
	public void createWorld(View view) {
		if (!isLeaving) {
			isLeaving = true;
			Intent intent = new Intent();
			intent.setClass(IndexActivity.this, EditableZoomTourActivity.class);
			intent.putExtra("optType", 2);
			// optType 2 with request code 1. A cancelled return with no data reloads the list in
			// case 1.
			startActivityForResult(intent, 1);
			overridePendingTransition(android.R.anim.slide_in_left,
					android.R.anim.slide_out_right);
		}
	}

	/**
	 * 进入广场
	 * 
	 * @param view
	 */
	public void enterSquare(View view) {
		if (!isLeaving) {
			isLeaving = true;
			// Clears both the dot and the text indicator before leaving for the square.
			hideSquarePushUpdateTip();
			Intent intent = new Intent(IndexActivity.this,
					SquarePushActivity.class);
			startActivity(intent);
			overridePendingTransition(android.R.anim.slide_in_left,
					android.R.anim.slide_out_right);
		}

	}

	/**
	 * 实现ListItem的点击事件，进入智图编辑页面
	 */
	private AdapterView.OnItemClickListener listItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long id) {
			// view is the row view. Its tag_id is set in getView, so this call does not depend on
			// position.
			updateWorld(view);
		}

	};

	/**
	 * 到智图编辑页面
	 * 
	 * @param view
	 */
	public void updateWorld(View view) {
		if (!isLeaving) {
			isLeaving = true;
			Intent intent = new Intent(this, EditableZoomTourActivity.class);
			intent.putExtra("optType", 1);
			// The tag is unboxed, so it must have been set on this view. getView sets tag_id on
			// the row and on all five of its action views.
			int worldId = (Integer) view.getTag(R.id.tag_id);
			intent.putExtra("worldId", worldId);
			startActivityForResult(intent, 5);
			overridePendingTransition(android.R.anim.slide_in_left,
					android.R.anim.slide_out_right);
		}
	}

	/**
	 * 修改智图标签
	 * 
	 * @param view
	 */
	public void editWorldLabel(View view) {
		if (!isLeaving) {
			isLeaving = true;
			// tag_position is set only on the five action views tagged in getView, not on the row
			// view itself.
			currentOptPostion = (Integer) view.getTag(R.id.tag_position);
			currentOptWorldId = (Integer) view.getTag(R.id.tag_id);
			Intent intent = new Intent(IndexActivity.this,
					UpdateWorldLabelActivity.class);
			intent.putExtra("worldId", currentOptWorldId);
			intent.putExtra("optType", 1);
			startActivityForResult(intent, 3);
			overridePendingTransition(android.R.anim.slide_in_left,
					android.R.anim.slide_out_right);
		}
	}

	/**
	 * 修改智图描述
	 * 
	 * @param view
	 */
	public void editWorldDesc(View view) {
		if (!isLeaving) {
			isLeaving = true;
			currentOptPostion = (Integer) view.getTag(R.id.tag_position);
			currentOptWorldId = (Integer) view.getTag(R.id.tag_id);
			Intent intent = new Intent(IndexActivity.this,
					UpdateWorldDescActivity.class);
			intent.putExtra("worldId", currentOptWorldId);
			intent.putExtra("optType", 1);
			startActivityForResult(intent, 4);
			overridePendingTransition(android.R.anim.slide_in_left,
					android.R.anim.slide_out_right);
		}
	}

	/**
	 * 操作智图：删除，分享
	 * 
	 * @param view
	 */
	public void optWorld(View view) {
		// Has no isLeaving gate, because it only shows the popup. The three stored fields are what
		// shareCurrentOptWorld and the delete dialog act on later.
		currentOptWorldId = (Integer) view.getTag(R.id.tag_id);
		currentOptPostion = (Integer) view.getTag(R.id.tag_position);
		// The row view. DELETE_WORLD_SUCCESS animates it out.
		currentOptTitle = (View) view.getTag(R.id.tag_title_view);
		showPopupMenu();

	}

	/**
	 * 替换Header的默认图片
	 * 
	 * @param view
	 */
	public void changeHeader(View view) {
		if (!isLeaving) {
			isLeaving = true;
			Intent intent = new Intent(this, IndexCoverListActivity.class);
			startActivityForResult(intent, 10);
			overridePendingTransition(android.R.anim.slide_in_left,
					android.R.anim.slide_out_right);
		}
	}

	/**
	 * 设置智图地点
	 * 
	 * @param view
	 */
	public void updateWorldLocation(View view) {
		if (!isLeaving) {
			isLeaving = true;
			currentOptPostion = (Integer) view.getTag(R.id.tag_position);
			currentOptWorldId = (Integer) view.getTag(R.id.tag_id);
			Location worldLocation = new Location(
					(String) view.getTag(R.id.tag_name),
					(String) view.getTag(R.id.tag_addr),
					(Double) view.getTag(R.id.tag_latitude),
					(Double) view.getTag(R.id.tag_longitude));
			// A world that already has an address opens the location viewer with no result
			// expected. Otherwise the picker opens for request code 11.
			if (worldLocation.getAddress() != null) {
				Intent intent = new Intent(this, WorldLoctionActivity.class);
				// Only the id, title path, coordinates, name and address are filled; every other
				// argument is null.
				intent.putExtra("worldInfo", new ZTWorldOnlineDto(currentOptWorldId, null, null, null, null, null, null, null,
						worldDtoList.get(currentOptPostion).getTitlePath(), null, null, worldLocation.getLatitude(), worldLocation.getLongitude(),
						worldLocation.getName(), worldLocation.getAddress(), null, null, null, null, null, null, null, null, null, null, null));
				startActivity(intent);
			} else {
				Intent intent = new Intent(this, UpdateWorldLocationActivity.class);
				intent.putExtra("worldId", currentOptWorldId);
				intent.putExtra("location", worldLocation);
				startActivityForResult(intent, 11);
			}
			overridePendingTransition(android.R.anim.slide_in_left,
					android.R.anim.slide_out_right);
		}
	}

	/**
	 * 修改index的封面
	 * 
	 * @param path
	 */
	public void changeCover(String path) {
		// A null path leaves the current header image in place.
		if (path != null) {
			mCoverWorker.loadImage(path, coverImageView);
		}
	}

	public void showPopupMenu() {
		findViewById(R.id.relativelayout_popup_menu).setVisibility(View.VISIBLE);
		isShowingPopupMenu = true;
	}

	/**
	 * The argument is not read, so internal callers pass null.
	 */
	public void hidePopupMenu(View showNewWorld) {
		findViewById(R.id.relativelayout_popup_menu).setVisibility(View.GONE);
		isShowingPopupMenu = false;
	}

	/**
	 * 隐藏主页中指向默认图片的引导
	 * 
	 * @param view
	 */
	public void hideGuide(View view) {
		// Hides the clicked view itself, so it is meant to be bound as that view's own onClick.
		view.setVisibility(View.GONE);
	}

	public void showGuide() {
	}

	/**
	 * 加载本机的全部智图
	 */
	static class FetchAllWorldInfoTask extends Thread {

		private WeakReference<IndexActivity> weakReference;
		private IndexActivity activity;
		private boolean isClearCache;

		public FetchAllWorldInfoTask(Context context, boolean isClearCache) {
			weakReference = new WeakReference<IndexActivity>(
					(IndexActivity) context);
			activity = weakReference.get();
			this.isClearCache = isClearCache;
		}

		@Override
		public void run() {
			super.run();
			// Only true for the download broadcast and for an edited world (request 5). Clearing
			// makes the reloaded rows decode their images again.
			if (isClearCache) {
				activity.mImageCache.clearCaches();
			}
			// Hands mHandler to the service. The FETCH_ALL_WORLD_SUCCESS case expects a serialized
			// list under "worldInfo".
			activity.worldService.getAllZTWorld(activity.mHandler);
		}

	}

	/**
	 * 删除智图
	 */
	static class DeleteWorldTask extends Thread {

		private WeakReference<IndexActivity> weakReference;
		private IndexActivity activity;
		private Integer worldId;
		private Integer position;

		public DeleteWorldTask(Context context, Integer worldId, Integer position) {
			weakReference = new WeakReference<IndexActivity>(
					(IndexActivity) context);
			activity = weakReference.get();
			this.worldId = worldId;
			this.position = position;
		}

		@Override
		public void run() {
			super.run();
			// The deletion finishes on this thread before the message is posted, so the list row
			// is removed only after the service call returns.
			activity.worldService.deleteZTWorldById(worldId);
			Message msg = new Message();
			msg.what = ZTWorldIndexHandler.DELETE_WORLD_SUCCESS;
			Bundle worldBundle = new Bundle();
			worldBundle.putInt("position", position);
			msg.setData(worldBundle);
			activity.mHandler.sendMessage(msg);
		}

	}

	static class ZTWorldIndexHandler extends BaseHandler {

		// 获取智图相关数据
		public static final int FETCH_ALL_WORLD_SUCCESS = 0x00001101;
		// 显示新版广场推送更新
		public static final int FETCH_SQUARE_PUSH_UPDATE = 0x00001102;
		// 删除智图
		public static final int DELETE_WORLD_SUCCESS = 0x00001103;

		// 修改Header Cover
		public static final int CHANGE_COVER = 0x00001801;
		// 显示引导
		public static final int FETCH_GUIDE_SUCCESS = 0x00001802;

		// 隐藏广场推送文字提示
		private static final int HIDE_TIP = 0xF000;

		private WeakReference<IndexActivity> weakReference;
		private IndexActivity activity;

		public ZTWorldIndexHandler(Context context) {
			super(context);
			weakReference = new WeakReference<IndexActivity>(
					(IndexActivity) context);
			activity = weakReference.get();
		}

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {

			case FETCH_ALL_WORLD_SUCCESS: {
				// worldDtoList is null after onDestroy, so late results are dropped here.
				if (activity.worldDtoList == null) {
					break;
				}
				// The old list is emptied and then the field is pointed at the list deserialized
				// from the bundle. Later in-place edits act on the new list.
				activity.worldDtoList.clear();
				activity.worldDtoList = (ArrayList<ZTWorldDto>) msg.getData()
						.getSerializable("worldInfo");
				activity.worldListAdapter.notifyDataSetChanged();
				// Position 0 is the header, so this scrolls back to the top after a reload.
				activity.mListView.setSelection(0);
				break;
			}

			case CHANGE_COVER: {
				String coverPath = msg.getData().getString("path");
				activity.changeCover(coverPath);
				break;
			}

			case FETCH_GUIDE_SUCCESS: {
				activity.showGuide();
				break;
			}

			case DELETE_WORLD_SUCCESS: {
				if (activity.worldDtoList == null) {
					break;
				}
				// Removes the DTO at the posted position without notifying the adapter. The
				// refresh waits for deleteAmin to end on currentOptTitle, set by optWorld before
				// the dialog.
				Integer currentOptPostion = msg.getData().getInt("position");
				ZTWorldDto currentWorld = activity.worldDtoList
						.get(currentOptPostion);
				activity.worldDtoList.remove(currentWorld);
				activity.currentOptTitle
						.startAnimation(activity.deleteAmin);
				break;
			}

			case HIDE_TIP: {
				activity.hideSquarePushUpdateTextTip();
				break;
			}

			case FETCH_SQUARE_PUSH_UPDATE: {
				activity.showSquarePushUpdateTip();
				break;
			}

			}

		}

	}

	/**
	 * 检查是否有新版广场推送
	 */
	static class CheckSquarePushIsUpdateTask extends Thread {

		private WeakReference<IndexActivity> weakReference;
		private IndexActivity activity;

		public CheckSquarePushIsUpdateTask(Context context) {
			weakReference = new WeakReference<IndexActivity>(
					(IndexActivity) context);
			activity = weakReference.get();
		}

		@Override
		public void run() {
			super.run();
			activity.worldMaintainService.checkSquarePushIsUpdate(
					activity.mAsyncTaskCache, activity.mHandler
					);
		}

	}

	static class TitleWorldListViewAdapter extends BaseAdapter {

		private WeakReference<IndexActivity> weakReference;
		private IndexActivity activity;
		private SimpleDateFormat format;

		public TitleWorldListViewAdapter(Context context) {
			weakReference = new WeakReference<IndexActivity>(
					(IndexActivity) context);
			activity = weakReference.get();
			format = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA);
		}

		@Override
		public int getCount() {
			// Returns 0 once worldDtoList is null, so the ListView shows no rows after onDestroy.
			return activity.worldDtoList != null ? activity.worldDtoList
					.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return activity.worldDtoList != null ? activity.worldDtoList
					.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return activity.worldDtoList != null ? activity.worldDtoList
					.get(position).getId() : 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// 当前显示的智图
			final ZTWorldDto currentWorldDto = activity.worldDtoList
					.get(position);
			View mView = null;

			// A recycled row is reused as is, and every text, image and tag below is overwritten
			// for the new position.
			if (convertView == null) {
				mView = activity.inflater.inflate(
						R.layout.zhitu_localcenter_index_title_world, null);
			} else {
				// 缓存对象
				mView = convertView;
			}
			((TextView) mView.findViewById(R.id.textview_titleworld_create_time)).setText(format.format(currentWorldDto.getDateModified()));
			((TextView) mView.findViewById(R.id.btn_titleworld_desc)).setText(currentWorldDto.getWorldShortDesc());
			((TextView) mView.findViewById(R.id.textview_titleworld_label)).setText(currentWorldDto.getWorldLabel());
			((TextView) mView.findViewById(R.id.textview_titleworld_location)).setText(currentWorldDto.getLocationShortName());
			// Loads through the title ImageCutter, which pauses while setExitTasksEarly is true
			// between onPause and onResume.
			activity.mImageWorker.loadImage(currentWorldDto.getTitlePath(), (ImageView) mView.findViewById(R.id.titleworld_img));
			// the row (item click) and its android:onClick handlers read the world from their view's tags
			mView.setTag(R.id.tag_id, currentWorldDto.getId());
			// These five action views receive every tag their onClick handlers read. The position
			// stored is the adapter position, which excludes the header.
			int[] opts = { R.id.btn_titleworld_bg, R.id.btn_titleworld_desc, R.id.relativeLayout_titleworld_label,
					R.id.relativeLayout_titleworld_location, R.id.linearlayout_titleworld_more_opt };
			for (int opt : opts) {
				View optView = mView.findViewById(opt);
				optView.setTag(R.id.tag_id, currentWorldDto.getId());
				optView.setTag(R.id.tag_position, position);
				// Lets optWorld find the whole row, which the delete animation slides out.
				optView.setTag(R.id.tag_title_view, mView);
				optView.setTag(R.id.tag_name, currentWorldDto.getLocationName());
				optView.setTag(R.id.tag_addr, currentWorldDto.getLocationAddr());
				optView.setTag(R.id.tag_latitude, currentWorldDto.getLatitude());
				optView.setTag(R.id.tag_longitude, currentWorldDto.getLongitude());
			}
			return mView;
		}

	}

	/**
	 * 分享当前操作的智图
	 * 
	 * @param view
	 */
	public void shareCurrentOptWorld(View view) {
		// The popup is hidden before launching. Request code 2 always triggers a reload in
		// onActivityResult.
		if (!isLeaving) {
			isLeaving = true;
			hidePopupMenu(null);
			Intent intent = new Intent(this, ShareIndexActivity.class);
			intent.putExtra("optType", 1);
			intent.putExtra("worldId", currentOptWorldId);
			startActivityForResult(intent, 2);
			overridePendingTransition(android.R.anim.slide_in_left,
					android.R.anim.slide_out_right);

		}

	}

	/**
	 * 删除当前选中的智图
	 * 
	 * @param view
	 */
	public void deleteCurrentOptWorld(View view) {
		// No isLeaving gate is needed, since it only opens a confirmation dialog on this screen.
		hidePopupMenu(null);
		showDeleteDialog();
	}

	public void showDeleteDialog() {
		AlertDialog.Builder buider = new AlertDialog.Builder(this);
		buider.setTitle(getString(R.string.tip));
		buider.setMessage(getString(R.string.localcenter_index_delete_tip));
		buider.setPositiveButton(getString(R.string.yes),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Reads currentOptWorldId and currentOptPostion at click time, which are
						// the values optWorld stored.
						new DeleteWorldTask(IndexActivity.this, currentOptWorldId,
								currentOptPostion).start();
					}
				});
		buider.setNegativeButton(getString(R.string.no),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		buider.create().show();
	}

	/**
	 * 获取各Activity返回的数据
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request codes: 1 create, 2 share, 3 label, 4 description, 5 edit, 9 support, 10 cover,
		// 11 location.
		switch (requestCode) {
		// 创建新的智图
		case 1: {
			// A reload happens only when the result is cancelled and no data is returned.
			if (resultCode == RESULT_CANCELED && data == null) {
				new FetchAllWorldInfoTask(this, false).start();
			}
			break;
		}
		// 分享智图完成
		case 2:
			// Reloads whatever the result code, without clearing the image cache.
			new FetchAllWorldInfoTask(this, false).start();
			break;
		// 修改智图标签
		case 3: {
			if (resultCode == RESULT_OK) {
				String worldLabel = data.getExtras().getString("worldLabel");
				// Patches the in-memory DTO and redraws, without a reload. currentOptPostion comes
				// from editWorldLabel.
				worldDtoList.get(currentOptPostion).setWorldLabel(worldLabel);
				worldListAdapter.notifyDataSetChanged();
			}
			break;
		}
		// 修改智图描述
		case 4: {
			if (resultCode == RESULT_OK) {
				String worldDesc = data.getExtras().getString("worldDesc");
				ZTWorldDto currentZtWorldDto = worldDtoList
						.get(currentOptPostion);
				currentZtWorldDto.setWorldDesc(worldDesc);
				// Both the full and the short description are replaced. The row shows the short
				// one, which the service derives.
				currentZtWorldDto.setWorldShortDesc(worldService
						.getWorldDescShort(worldDesc));
				worldListAdapter.notifyDataSetChanged();
			}
			break;
		}

		// 编辑智图
		case 5: {
			if (resultCode == RESULT_OK) {
				// An edited world can change its title image, so the reload also clears the title
				// cache.
				new FetchAllWorldInfoTask(this, true).start();
			}
			break;
		}

		// 从支持页面返回
		case 9:
			// Result 2 opens the welcome introduction and closes this screen. Result 1 reruns the
			// guide check.
			if (resultCode == 2) {
				startActivity(new Intent(IndexActivity.this,
						WelcomePageIntroductionActivity.class));
				finish();
			} else if (resultCode == 1) {
				new CheckIsGuideTask(this).start();
			}
			break;

		// 修改封面
		case 10:
			if (resultCode == RESULT_OK) {
				String path = data.getExtras().getString("path");
				changeCover(path);
			}
			break;
		// 修改地点
		case 11:
			if (resultCode == RESULT_OK) {
				Location location = (Location) data.getExtras().getSerializable(
						"location");
				// The new location is saved through the service first and then copied into the
				// row's DTO. This keeps the screen in line with storage without a full reload.
				worldService.updateWorldLocation(currentOptWorldId, location.getName(), location.getAddress(),
						location.getLatitude(), location.getLongitude());
				ZTWorldDto currentZTWorld = worldDtoList.get(currentOptPostion);
				currentZTWorld.setLocationName(location.getName());
				currentZTWorld.setLocationAddr(location.getAddress());
				// 插入地点信息，顺便做一下地点名，如果没有地点名，则给出提示：设置地点信息
				currentZTWorld.setLocationShortName(StringUtil
						.getStringWithEmptyTip(location.getName(),
								getString(R.string.localcenter_index_set_location_tip)));
				currentZTWorld.setLatitude(location.getLatitude());
				currentZTWorld.setLongitude(location.getLongitude());
				worldListAdapter.notifyDataSetChanged();
			}
			break;
		}
	}

	/*
	 * 删除动画结束后刷新列表
	 */
	private Animation.AnimationListener deleteAminListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationEnd(Animation animation) {
			// The removal was done in DELETE_WORLD_SUCCESS, and this refresh is what takes the
			// slid-out row off the list.
			worldListAdapter.notifyDataSetChanged();
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationStart(Animation animation) {

		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back closes an open popup first, and a second press finishes the activity. Either
			// way the key is consumed.
			if (isShowingPopupMenu) {
				hidePopupMenu(null);
			} else {
				finish();
			}
			return true;
		// The menu key is consumed and does nothing.
		case KeyEvent.KEYCODE_MENU:
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * 隐藏广场推送更新提示
	 */
	public void hideSquarePushUpdateTip() {
		// 隐藏小点
		findViewById(R.id.image_square_update_tip).setVisibility(View.GONE);
		// 隐藏文字
		View newSquarePushTip = header
				.findViewById(R.id.framelayout_new_square_push);
		// Hides both the dot and the header text at once. The header's text view is looked up
		// through header because it lives in the inflated header view.
		newSquarePushTip.setVisibility(View.GONE);
	}

	/**
	 * 显示广场推送更新提示
	 */
	public void showSquarePushUpdateTip() {
		// 显示小点
		findViewById(R.id.image_square_update_tip)
				.setVisibility(View.VISIBLE);
		// 显示文字提示
		View newSquarePushTip = header
				.findViewById(R.id.framelayout_new_square_push);
		newSquarePushTip.setVisibility(View.VISIBLE);

		// A daemon Timer fires tipTask once after 5000 ms.
		Timer timer = new Timer(true);
		timer.schedule(tipTask, 5000);
	}

	private TimerTask tipTask = new TimerTask() {

		@Override
		public void run() {
			// Posts to the handler so the view work runs through it rather than on the Timer's
			// thread.
			mHandler.sendEmptyMessage(ZTWorldIndexHandler.HIDE_TIP);
		}

	};

	/**
	 * 隐藏文字提示
	 */
	public void hideSquarePushUpdateTextTip() {
		View newSquarePushTip = header
				.findViewById(R.id.framelayout_new_square_push);
		Animation tipFlipOutAnim = AnimationUtils.loadAnimation(this,
				R.anim.fade_out);
		// Fades over 2000 ms. setFillAfter keeps the faded end state, while the view's visibility
		// stays VISIBLE.
		tipFlipOutAnim.setDuration(2000);
		tipFlipOutAnim.setFillAfter(true);
		newSquarePushTip.startAnimation(tipFlipOutAnim);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Lets the title worker resume image loads after onPause set it to exit early. The refresh
		// redraws rows that may have changed meanwhile.
		mImageWorker.setExitTasksEarly(false);
		worldListAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mImageWorker.setExitTasksEarly(true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears both image caches, drops the list so late handler messages are ignored, and
		// undoes the receiver registration made in init.
		mImageCache.clearCaches();
		mCoverCache.clearCaches();
		worldDtoList.clear();
		worldDtoList = null;
		unregisterReceiver(downloadSuccessReceiver);
	}

}
