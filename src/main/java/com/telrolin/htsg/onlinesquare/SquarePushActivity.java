/*
 * Shows a pull-to-refresh grid of world thumbnails under a banner image, filtered by a label
 * picked from a popup grid. init sizes the grid cells and both image caches from the screen
 * metrics, then loads label 4 first. Each fetch runs FetchSquarePushTask on its own thread, which
 * passes the service a copy of worldList and the activity's handler. SquarePushHandler then
 * installs the filled list on the main thread and calls fetchSquarePushSuccess or
 * fetchSquarePushFailed. labelTag, page and totalCount are the shared paging state:
 * initFetchSquarePush resets them, and each success advances page and decides whether pulling up
 * loads more.
 */
package com.telrolin.htsg.onlinesquare;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.telrolin.htsg.R;
import com.telrolin.htsg.base.BaseHandler;
import com.telrolin.htsg.common.BaseActivity;
import com.telrolin.htsg.common.pojo.ShowWorldDto;
import com.telrolin.htsg.common.pojo.SquarePush;
import com.telrolin.htsg.common.pojo.SquarePushLabel;
import com.telrolin.htsg.common.util.AsyncTaskCache;
import com.telrolin.htsg.common.util.MathUtil;
import com.telrolin.htsg.localcenter.IndexActivity;
import com.telrolin.htsg.maintain.service.ZTWorldMaintainService;
import com.telrolin.ui.common.util.ImageCache;
import com.telrolin.ui.common.util.ImageFetcher;
import com.telrolin.ui.common.util.ImageFetcherCutter;
import com.telrolin.ui.common.util.ImageResizer;
import com.telrolin.ui.common.widget.animation.AnimationCache;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 广场推荐主类.
 */
public class SquarePushActivity extends BaseActivity {
	public static final String TAG = "SquarePushActivity";

	// 本地核心维护服务类
	private ZTWorldMaintainService worldMainainService;

	// 图片相关
	private ImageResizer mImageWorker;
	/**
	 * Holds the grid thumbnails; onDestroy clears it.
	 */
	private ImageCache mImageCache;
	/**
	 * Holds the banner image, kept apart from the thumbnails and sized to one banner; onDestroy
	 * clears it.
	 */
	private ImageCache mHeaderImageCache;
	private ImageResizer mHeaderImageWorker;
	private AnimationCache mAnimationCache = new AnimationCache();
	/**
	 * Filled in init, then read for the column count, both cache sizes and the HD banner choice.
	 */
	private DisplayMetrics mMetrics = new DisplayMetrics();
	private LayoutInflater inflater;

	/**
	 * Swapped for a fresh instance on every fetch, so each request works against its own cache.
	 */
	private AsyncTaskCache mAsyncTaskCache = new AsyncTaskCache();
	/**
	 * One shared instance that the service fills for label 4; its paths feed the banner and it is
	 * the object SaveSquarePushTask saves.
	 */
	private SquarePush latestSquarePush = new SquarePush();
	/**
	 * Replaced as a whole by the handler on success; the adapter and the item click listener index
	 * into it by position.
	 */
	private List<ShowWorldDto> worldList = new ArrayList<ShowWorldDto>();
	/**
	 * Stays null until the first successful page sets it, and onResume reloads the banner from it.
	 */
	private String topicPath = null;

	// 图片列表(GridView)组件
	private PullToRefreshGridView imageGridView;
	private SquarePushGridAdapter imageGridViewAdapter;

	// 进度层
	private LinearLayout progressLayoutTip;

	// Handler
	private Handler handler;

	// 分页查询参数
	private int page = 1;
	/**
	 * Page size sent to the service and to the more-pages check.
	 */
	private int limit = 10;
	/**
	 * The label currently shown: 1 to 3 come from the popup and 4 is the first load.
	 */
	private int labelTag;
	/**
	 * Only the handler sets this, for labels other than 4 and only when the reported count is
	 * positive; initFetchSquarePush resets it to 0.
	 */
	private int totalCount;

	/** 弹出层 */
	private RelativeLayout popupMenuLayout;
	private boolean isShowingPopupMenu = false;
	private GridView sortLabelGridView;
	private SortLabelListAdapter sortLabelGridAdapter;
	private List<SquarePushLabel> labelList = new ArrayList<SquarePushLabel>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhitu_square_squarepush);
		init();
	}

	/**
	 * Initialize.
	 */
	public void init() {
		worldMainainService = ZTWorldMaintainService.getInstance(getApplicationContext());

		// The metrics have to be filled before the sizing below reads them.
		getWindowManager().getDefaultDisplay().getMetrics(mMetrics);
		inflater = LayoutInflater.from(this);
		// Created on the UI thread, so messages the background fetch sends to it are handled on
		// the main thread.
		handler = new SquarePushHandler(this);

		// 分类标签列表
		initSortLabels();
		sortLabelGridView = (GridView) findViewById(R.id.gridview_popup_menu);
		sortLabelGridAdapter = new SortLabelListAdapter(this);
		sortLabelGridView.setAdapter(sortLabelGridAdapter);

		// 进度层
		imageGridViewAdapter = new SquarePushGridAdapter(this);
		progressLayoutTip = (LinearLayout) findViewById(R.id.linearlayout_progress);

		/** 采用第二种样式(GridView)的组件 **/
		imageGridView = (PullToRefreshGridView) findViewById(R.id.gridview_squarepush);
		imageGridViewAdapter = new SquarePushGridAdapter(this);
		imageGridView.setAdapter(imageGridViewAdapter);
		// Pulling up loads the next page through fetchSquarePush.
		imageGridView.setOnRefreshListener(onRefreshListener);
		imageGridView.setOnItemClickListener(squarePushItemClickListener);

		final int mImageThumbSpacing = getResources().getDimensionPixelSize(R.dimen.onlinesquare_squarepush_list_item_spacing);
		final int mImageThumbWidth = getResources().getDimensionPixelSize(R.dimen.onlinesquare_squarepush_list_item_width);
		final int mImageGridViewPadding = getResources().getDimensionPixelSize(R.dimen.onlinesquare_squarepush_list_padding);
		// Integer division, so the floor keeps the same value; with a 720 px screen, 200 px items
		// and 10 px spacing this gives 720 / 210 = 3 columns.
		int numColumns = (int) Math.floor(mMetrics.widthPixels / (mImageThumbWidth + mImageThumbSpacing));
		// Continuing the example with 8 px padding: 720 / 3 - 10 - 8 = 222 px per cell, which the
		// adapter uses as each new cell's height.
		int itemHeight = mMetrics.widthPixels / numColumns - mImageThumbSpacing - mImageGridViewPadding;
		imageGridViewAdapter.setItemHeight(itemHeight);

		int mImageThumbPadding = getResources().getDimensionPixelSize(R.dimen.onlinesquare_squarepush_list_item_padding);
		// The thumbnail is the cell height minus the item padding on both sides, e.g. 222 - 2 * 6
		// = 210.
		int imageThumbHeight = itemHeight - mImageThumbPadding * 2;
		/** 列表图片 **/
		mImageWorker = new ImageFetcherCutter(SquarePushActivity.this, imageThumbHeight);

		// 列表图片缓存
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(
				"zhitu_squarepush_index");
		cacheParams.compressQuality = 90;
		// 将内存缓存大小设置为一个屏幕的像素数(宽度乘以高度)
		cacheParams.memCacheSize = mMetrics.widthPixels * mMetrics.heightPixels;
		// Reuses the cache with this name when one already exists, so the grid shares thumbnails
		// with any earlier instance of it.
		mImageCache = ImageCache.findOrCreateCache(SquarePushActivity.this, cacheParams);
		mImageWorker.setImageCache(mImageCache);
		mImageWorker.setLoadingImage(R.drawable.zhitu_common_bg_image_loading);

		/** 顶部图片 **/
		int bannerHeight = getResources().getDimensionPixelSize(R.dimen.localcenter_index_header_height);
		// Banner images are fetched at full screen width and the banner's dimension height.
		mHeaderImageWorker = new ImageFetcher(SquarePushActivity.this, mMetrics.widthPixels, bannerHeight);
		ImageCache.ImageCacheParams headerCacheParams = new ImageCache.ImageCacheParams("zhitu_squarepush_header");
		// Enough memory for one banner, e.g. 720 * 300 = 216000.
		headerCacheParams.memCacheSize = mMetrics.widthPixels * bannerHeight;
		mHeaderImageCache = ImageCache.findOrCreateCache(SquarePushActivity.this, headerCacheParams);
		mHeaderImageWorker.setImageCache(mHeaderImageCache);
		mHeaderImageWorker.setLoadingImage(R.drawable.zhitu_common_bg_image_loading);

		// 首次查询 第四种：广场推荐；
		initFetchSquarePush(4);
		// initFetchSquarePush has to run first: it sets labelTag and page, and the new task reads
		// them when it is built.
		fetchSquarePush();
	}

	/**
	 * Tags 1 to 3 match the banner cases in updateSquarePushHeaderByLabelTag; resource id 0 makes
	 * setBackgroundResource clear the button background.
	 */
	public void initSortLabels() {
		// the groups of ZTWorldMaintainService.getLabelNameByTag, with no picture of their own
		labelList.add(new SquarePushLabel(1, 0, "其他"));
		labelList.add(new SquarePushLabel(2, 0, "旅行"));
		labelList.add(new SquarePushLabel(3, 0, "场景"));
	}

	/**
	 * Reset the fetch state for the given label.
	 * 
	 * @param labelTag
	 */
	public void initFetchSquarePush(int labelTag) {
		this.labelTag = labelTag;
		page = 1;
		totalCount = 0;

		// Pulling up stays off until a success has checked for more pages, so a load-more can't
		// start while page 1 of a new label is loading.
		imageGridView.setMode(PullToRefreshBase.Mode.DISABLED);
		// Both image workers skip their work until fetchSquarePushSuccess turns them back on.
		mImageWorker.setExitTasksEarly(true);
		mHeaderImageWorker.setExitTasksEarly(true);
	}

	/**
	 * Fetch squarepush.
	 */
	public void fetchSquarePush() {
		// Only a first page shows the progress layer; later pages use the grid's own pull-up
		// indicator.
		if (page == 1) {
			loading();
		}

		// Flags the previous request's cache to end early before the new task gets a fresh one.
		mAsyncTaskCache.setIsEarlyExit(true);
		mAsyncTaskCache = new AsyncTaskCache();

		// Reads the current page, so page must still hold the page being requested; it only
		// advances on success.
		FetchSquarePushTask fetchSquarepushTask = new FetchSquarePushTask(this, labelTag, page, limit);
		fetchSquarepushTask.start();
	}

	public void fetchSquarePushSuccess(int labelTag) {
		if (page == 1) {
			// 正常的查询加载模式
			endLoading();
			// The banner changes only with the first page of a label.
			updateSquarePushHeaderByLabelTag(labelTag);
		} else {
			// 上拉加载更多模式
			imageGridView.onRefreshComplete();
		}

		mImageWorker.setExitTasksEarly(false);
		mHeaderImageWorker.setExitTasksEarly(false);

		// page now names the next page to ask for, e.g. after page 1 succeeds a pull-up requests
		// page 2.
		page++;
		// The result decides whether pull-up stays available; label 4 never updates totalCount, so
		// that check runs with the 0 set by initFetchSquarePush.
		checkHasMorePage();
		imageGridViewAdapter.notifyDataSetChanged();
	}

	public void fetchSquarePushFailed(int labelTag, String errorMessage) {
		if (page == 1) {
			// 正常的查询加载模式
			endLoading();
		} else {
			// 上拉加载更多模式
			imageGridView.onRefreshComplete();
		}

		// On failure page is left as it was, so the next pull-up asks for the same page again.
		Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_LONG).show();
	}

	/**
	 * Check has more page.
	 */
	public void checkHasMorePage() {
		// PULL_FROM_END lets the user pull up for the next page; DISABLED turns pulling off.
		if (MathUtil.checkHasMorePage(page, totalCount, limit)) {
			imageGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		} else {
			imageGridView.setMode(PullToRefreshBase.Mode.DISABLED);
		}
	}

	/**
	 * 加载中.
	 */
	public void loading() {
		progressLayoutTip.setVisibility(View.VISIBLE);
	}

	/**
	 * 结束加载.
	 */
	public void endLoading() {
		progressLayoutTip.setVisibility(View.GONE);
	}

	/**
	 * Update the header image for the given label.
	 * 
	 * @param labelTag
	 */
	public void updateSquarePushHeaderByLabelTag(int labelTag) {
		// Reset so that a label outside 1 to 4 falls through with a null path.
		topicPath = null;

		switch (labelTag) {
		case 1:
			topicPath = getString(R.string.onlinesquare_squarepush_banner_others);
			break;
		case 2:
			topicPath = getString(R.string.onlinesquare_squarepush_banner_travel);
			break;
		case 3:
			topicPath = getString(R.string.onlinesquare_squarepush_banner_scene);
			break;
		// The square push label saves the fetched result on its own thread and then shows its
		// banner.
		case 4:
			// 保存
			SaveSquarePushTask saveSquarepushTask = new SaveSquarePushTask(this, latestSquarePush);
			saveSquarepushTask.start();
			// 展现
			topicPath = latestSquarePush.getTopicPath();
			// Screens at least 480 px wide use the HD path, e.g. 720 px picks getTopicPathHD and
			// 320 px keeps getTopicPath.
			if (mMetrics.widthPixels >= 480) {
				topicPath = latestSquarePush.getTopicPathHD();
			}
			break;
		default:
			break;
		}

		loadHeader(topicPath);
	}

	/**
	 * Load Header.
	 * 
	 * @param topicPath
	 */
	public void loadHeader(String topicPath) {
		// 设置广场推荐总图
		ImageView headerImageView = (ImageView) findViewById(R.id.imageview_squarepush_header);
		// The image worker draws into the banner view on the layout, which is looked up on every
		// call.
		mHeaderImageWorker.loadImage(topicPath, headerImageView);
	}

	/**
	 * Show the world info page.
	 * 
	 */
	public void showWorldInfo(ShowWorldDto zoomtourInfo) {
		// Repeated taps start SquareZTInfoIndexActivity only once while isLeaving is set.
		if (!isLeaving) {
			isLeaving = true;
			Intent intent = new Intent(SquarePushActivity.this, SquareZTInfoIndexActivity.class);
			// Extras for the detail page: the world id, a marker naming the square as the caller,
			// and the world's label under "sort"; the result comes back with request code 8.
			intent.putExtra("worldId", zoomtourInfo.getId());
			intent.putExtra("zhituinfo_request_page", "zhituinfo_request_square");
			intent.putExtra("sort", zoomtourInfo.getWorldLabel());
			// 启动Activity 转到SquareZTInfoIndexActivity等待返回
			startActivityForResult(intent, 8);

			// 设置切换效果
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		}
	}

	/**
	 * Flags the running request's cache to end early even when isLeaving is already set; only the
	 * first call opens IndexActivity and finishes.
	 */
	public void exit(View view) {
		if (mAsyncTaskCache != null)
			mAsyncTaskCache.setIsEarlyExit(true);

		if (!isLeaving) {
			isLeaving = true;
			Intent intent = new Intent(SquarePushActivity.this, IndexActivity.class);
			startActivity(intent);
			SquarePushActivity.this.finish();
			// 设置切换效果
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		}
	}

	/**
	 * The label grid's parent container is the popup, so showing or hiding it toggles the whole
	 * popup.
	 */
	public void showPopupMenu(View view) {
		((View) sortLabelGridView.getParent()).setVisibility(View.VISIBLE);
	}

	public void hidePopupMenu(View view) {
		((View) sortLabelGridView.getParent()).setVisibility(View.GONE);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Image loads stop while the activity is not shown.
		mImageWorker.setExitTasksEarly(true);
		mHeaderImageWorker.setExitTasksEarly(true);
	}

	@Override
	protected void onResume() {
		super.onResume();

		mImageWorker.setExitTasksEarly(false);
		// Redraws the grid so thumbnails skipped while paused are loaded again.
		imageGridViewAdapter.notifyDataSetChanged();

		mHeaderImageWorker.setExitTasksEarly(false);
		// topicPath is null before the first successful page.
		loadHeader(topicPath);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 清空图片缓存
		mImageCache.clearCaches();
		// Both caches are cleared when the activity is destroyed.
		mHeaderImageCache.clearCaches();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:// 返回键
			exit(null);
			break;
		default:
			break;
		}

		// Back runs exit first and is then still passed on to the base class.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Listener
	 */
	private PullToRefreshBase.OnRefreshListener2<GridView> onRefreshListener = new PullToRefreshBase.OnRefreshListener2<GridView>() {
		// Left empty: this class only sets PULL_FROM_END or DISABLED, so pulling down never starts
		// a refresh here.
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {

		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
			fetchSquarePush();
		}
	};

	private AdapterView.OnItemClickListener squarePushItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			// The position indexes worldList directly, since the adapter shows it in order.
			ShowWorldDto lastWorld = worldList.get(position);
			showWorldInfo(lastWorld);
		}
	};

	/**
	 * Handler
	 */
	public static class SquarePushHandler extends BaseHandler {
		private WeakReference<SquarePushActivity> weakReference;
		private SquarePushActivity activity;

		public SquarePushHandler(Context context) {
			super(context);
			weakReference = new WeakReference<SquarePushActivity>((SquarePushActivity) context);
			// The activity is taken from the weak reference once and kept in a plain field for
			// every later message.
			activity = weakReference.get();
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Read before the switch because the failure and success branches both pass it on.
			int labelTag = msg.getData().getInt("worldLabel");
			switch (msg.what) {
			// Message code 4098 goes to the failure path with the service's error text.
			case 4098:
				String errorMessage = msg.getData().getString("errorMsg");
				activity.fetchSquarePushFailed(labelTag, errorMessage);
				break;
			// Message code 4353 is the success path; its obj is the list the worker filled.
			case 4353:
				// The list the worker filled (a copy of the grid's list) takes the grid's list's
				// place here, on the main thread, before the adapter is told.
				activity.worldList = (List<ShowWorldDto>) msg.obj;
				// Label 4 has no total count, so it keeps the value set when the label was chosen.
				if (4 != labelTag) {
					int totalCount = msg.getData().getInt("totalCount");
					if (totalCount > 0) {
						activity.totalCount = totalCount;
					}
				}
				activity.fetchSquarePushSuccess(labelTag);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Inner - Adapter
	 */
	static class SquarePushGridAdapter extends BaseAdapter {
		private WeakReference<SquarePushActivity> weakReference;
		private SquarePushActivity activity;

		// GridView
		private AbsListView.LayoutParams mImageViewLayoutParams;
		private int mItemHeight;

		public SquarePushGridAdapter(Context context) {
			weakReference = new WeakReference<SquarePushActivity>((SquarePushActivity) context);
			activity = weakReference.get();
			mImageViewLayoutParams = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
		}

		@Override
		public int getCount() {
			// A null list counts as empty.
			return activity.worldList != null ? activity.worldList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return activity.worldList != null ? activity.worldList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup container) {
			// The view is reused when given; only newly inflated cells get the current layout
			// params.
			ShowWorldDto lastWorld = activity.worldList.get(position);

			if (convertView == null) {
				convertView = activity.inflater.inflate(R.layout.zhitu_square_squarepush_list_item, null);
				convertView.setLayoutParams(mImageViewLayoutParams);
			}

			// Fall back to the full image when there is no thumbnail
			String path = lastWorld.getTitleThumbPath();
			// A blank path, or the literal text "null" in any case, counts as missing too.
			if (path == null || path.equals("") || path.equalsIgnoreCase("null")) {
				path = lastWorld.getTitlePath();
			}

			ImageView imageView = (ImageView) convertView.findViewById(R.id.imageview_title_thumb);
			activity.mImageWorker.loadImage(path, imageView);

			return convertView;
		}

		/**
		 * Sets the item height. Useful for when we know the column width so the
		 * height can be set to match.
		 * 
		 * @param height
		 */
		public void setItemHeight(int height) {
			// Skips rebuilding the params when the height hasn't changed.
			if (height == mItemHeight) {
				return;
			}
			mItemHeight = height;
			// Applies only to cells inflated later; init sets this before the grid builds any
			// cell.
			mImageViewLayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mItemHeight);
		}
	}

	/**
	 * 分类标签列表适配器
	 */
	static class SortLabelListAdapter extends BaseAdapter {
		private WeakReference<SquarePushActivity> weakReference;
		private SquarePushActivity activity;

		public SortLabelListAdapter(Context context) {
			weakReference = new WeakReference<SquarePushActivity>((SquarePushActivity) context);
			activity = weakReference.get();
		}

		@Override
		public int getCount() {
			// One cell per label in labelList, which initSortLabels fills in init.
			return activity.labelList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup viewgroup) {
			SquarePushLabel label = activity.labelList.get(position);
			// Final so the click listener below can capture the tag of this cell.
			final int labelTag = label.getLabelTag();
			final int resId = label.getResId();
			final String labelDesc = label.getLabelDesc();

			View v;
			if (convertView == null) {
				v = activity.inflater.inflate(R.layout.zhitu_square_squarepush_label_item, null);
			} else {
				v = convertView;
			}

			Button btn = (Button) v.findViewById(R.id.btn_squarepush_label);
			btn.setBackgroundResource(resId);
			// A fresh listener is set on each bind, so a reused view takes the tag of its new
			// position.
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Exit PopupMenu
					activity.hidePopupMenu(null);

					// Init Fetch Info
					activity.initFetchSquarePush(labelTag);
					activity.fetchSquarePush();
				}
			});

			TextView text = (TextView) v.findViewById(R.id.textview_squarepush_label);
			text.setText(labelDesc);

			return v;
		}
	}

	/**
	 * 查询广场推荐结果
	 */
	static class FetchSquarePushTask extends Thread {
		private WeakReference<SquarePushActivity> weakReference;
		private SquarePushActivity activity;

		private Integer labelType;
		private Integer page;
		private Integer limit;

		public FetchSquarePushTask(Context context, Integer labelType, Integer page, Integer limit) {
			weakReference = new WeakReference<SquarePushActivity>((SquarePushActivity) context);
			activity = weakReference.get();

			this.labelType = labelType;
			this.page = page;
			this.limit = limit;
		}

		@Override
		public void run() {
			super.run();
			// Label 4 asks for the latest square push and does not use page or limit; any other
			// label is fetched page by page.
			if (labelType.intValue() == 4) {
				// The service fills the activity's shared latestSquarePush and a copy of worldList and
				// reports through the activity's handler, which was created on the UI thread in
				// init.
				activity.worldMainainService.getLatestSquarePush(activity.latestSquarePush, new ArrayList<ShowWorldDto>(activity.worldList), activity.handler, activity.mAsyncTaskCache);
			} else {
				// The service gets the label, page, limit and a copy of worldList, and reports
				// through the activity's handler.
				activity.worldMainainService.getHTWorldByLabelName(labelType, page, limit, new ArrayList<ShowWorldDto>(activity.worldList), activity.handler, activity.mAsyncTaskCache);
			}
		}
	}

	/**
	 * 保存广场推荐结果
	 */
	static class SaveSquarePushTask extends Thread {
		private WeakReference<SquarePushActivity> weakReference;
		private SquarePushActivity activity;

		private SquarePush squarePush;

		public SaveSquarePushTask(Context context, SquarePush squarePush) {
			weakReference = new WeakReference<SquarePushActivity>((SquarePushActivity) context);
			activity = weakReference.get();

			// This is the same object the fetch filled, so it holds the latest result when saved.
			this.squarePush = squarePush;
		}

		@Override
		public void run() {
			super.run();
			// Runs on this thread rather than the UI thread.
			activity.worldMainainService.saveSquarePush(squarePush);
		}
	}
}
