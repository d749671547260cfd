/*
 * Shows a feed of online world entries in a pull-to-refresh list with endless paging, backed by
 * HomePageService calls made on worker threads that report back through mHandler. init wires up
 * the list, adapter and sliding layer. If isOnline() returns false it shows a login prompt;
 * otherwise it starts a cache load, and the handling of that load starts a network refresh. Every
 * fetch task fills the shared mCacheDtoList buffer, and fetchSuccess then copies that buffer into
 * mWorldDtoList at the head or the tail before redrawing. Row actions record their row in the
 * shared position field, start a task, and reach updateView or an error tip through the handler.
 * The isLoading flag stops overlapping list fetches.
 */
package com.telrolin.htsg.homepage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableString;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.AbsListView;
import android.widget.AbsListView.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.State;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telrolin.htsg.R;
import com.telrolin.htsg.base.BaseApplication;
import com.telrolin.htsg.base.BaseHandler;
import com.telrolin.htsg.comment.CommentIndexActivity;
import com.telrolin.htsg.common.keeper.GexinPushClientIdKeeper;
import com.telrolin.htsg.common.keeper.ScreenManager;
import com.telrolin.htsg.common.keeper.UserInfoKeeper;
import com.telrolin.htsg.common.net.HttpManager;
import com.telrolin.htsg.common.pojo.ShareInfo;
import com.telrolin.htsg.common.pojo.UserOnlineInfo;
import com.telrolin.htsg.common.pojo.ZTWorldOnlineDto;
import com.telrolin.htsg.common.util.AnimationUtil;
import com.telrolin.htsg.common.util.DateUtil;
import com.telrolin.htsg.common.util.DimensUtil;
import com.telrolin.htsg.common.util.StringUtil;
import com.telrolin.htsg.homepage.service.HomePageService;
import com.telrolin.htsg.localcenter.EditableZoomTourActivity;
import com.telrolin.htsg.localcenter.WorldLoctionActivity;
import com.telrolin.htsg.localcenter.service.OnlineZTWorldService;
import com.telrolin.htsg.maintain.service.MaintainService;
import com.telrolin.htsg.navigation.DelayInitFragment;
import com.telrolin.htsg.navigation.NavigationActivity;
import com.telrolin.htsg.navigation.NavigationMenuFragment;
import com.telrolin.htsg.onlinezoomtour.OnlineZoomTourActivity;
import com.telrolin.htsg.otherhome.OtherHomeIndexActivity;
import com.telrolin.htsg.profile.LoginActivity;
import com.telrolin.htsg.profile.service.UserInfoService;
import com.telrolin.htsg.share.IndexActivity;
import com.telrolin.htsg.share.ShareHelper;
import com.telrolin.ui.common.widget.ZTEndlessAdapter;
import com.telrolin.ui.common.widget.customToast.AppMsg;
import com.telrolin.ui.common.widget.dialog.PopupListMenuDialogFragment;
import com.telrolin.ui.common.widget.dialog.ZTDialogFragment;
import com.telrolin.ui.common.widget.face.FaceConversionUtil;
import com.telrolin.ui.common.widget.view.BadgeView;
import com.telrolin.ui.common.widget.view.ZTLoadingDialog;
import com.slidinglayer.SlidingLayer;
import com.callario.core.DisplayImageOptions;
import com.callario.core.ImageLoader;
import com.callario.core.assist.ImageLoadingListener;
import com.callario.core.assist.PauseOnScrollListener;
import com.callario.core.assist.SimpleImageLoadingListener;
import com.callario.core.display.FadeInBitmapDisplayer;
import com.callario.core.display.RoundedBitmapDisplayer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * initAsyncTask is empty, so all loading starts from onCreateView through init rather than from
 * the DelayInitFragment hook.
 */
public class IndexFragment extends DelayInitFragment {
	private static final String TAG = "IndexFragment";
	private FragmentActivity activity;

	private HomePageService mHomePageService;

	private View mRootView;

	/**
	 * Rows the adapter renders. fetchSuccess merges into it and updateView removes from it. The
	 * worker tasks also read it to pick ids and rows.
	 */
	private List<ZTWorldOnlineDto> mWorldDtoList = new ArrayList<ZTWorldOnlineDto>(); // 数据总量
	/**
	 * Scratch buffer passed to every HomePageService fetch. The success branch of fetchSuccess
	 * copies its contents into mWorldDtoList.
	 */
	private List<ZTWorldOnlineDto> mCacheDtoList = new ArrayList<ZTWorldOnlineDto>(); // 缓存
	/**
	 * Set true before a refresh or next-page task starts and reset by fetchSuccess or fetchFailed.
	 * While it is true, a pull-down or an endless-append request starts nothing.
	 */
	private boolean isLoading = false;
	private boolean isCached = true;// 缓存

	// partial loading
	private int totalCount = 0; // 总共多少，正式给
	/**
	 * Page size sent with each fetch, and also the value checkHasNextPage compares with
	 * totalCount. For example, limit 10 with totalCount 25 keeps appending, while totalCount 8
	 * stops it.
	 */
	private int limit = 10; // 每次取10条
	/**
	 * Maximum length passed to StringUtil.getShortCut when a row's location text is shortened.
	 */
	private int locationDescLimit = 8;

	private PullToRefreshListView mListView;
	private ZTEndlessAdapter mEndLessAdapter;
	/**
	 * Read from BaseApplication in init. The more menu compares it with a row owner's id to offer
	 * either delete or report.
	 */
	private Integer userId;

	private LayoutInflater inflater;
	private ZTLoadingDialog loadingDialog;

	/**
	 * Each task creates a fresh AtomicBoolean, stores it here and hands it to the service, so this
	 * field always holds the one from the latest task started.
	 */
	private AtomicBoolean mAsyncCache;
	/**
	 * Row index shared by the opt methods, the operation task constructors and the success branch
	 * of the handler.
	 */
	private int position;

	/**
	 * Fetch kinds sent to the service and returned in the reply. Cache and next-page results are
	 * appended to the tail; refresh and more results are inserted at the head.
	 */
	private static final int OPT_TYPE_FETCH_CACHE = 0;
	private static final int OPT_TYPE_FETCH_REFRESH = 1;
	private static final int OPT_TYPE_FETCH_NEXT_PAGE = 2;
	private static final int OPT_TYPE_FETCH_MORE = 3;

	private UserInfoService userInfoService;

	private DisplayImageOptions options;
	private DisplayImageOptions avatarOptions;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Starts at 1 and is overwritten by HasInHomeTask. The guide overlay appears only when the
	 * stored value is 0.
	 */
	private Integer indexGuide = 1;

	/**
	 * Set by startShare and passed on when ShareHelperUpload's share service connects.
	 */
	private Integer CURRENT_SHARE_TYPE = 0;

	private ShareHelper mShareHelper;
	private ShareInfo shareInfo;
	private String shareTitlePath;

	private BadgeView messageCount; // 消息数量

	private BadgeView friendCount; // 好友数量

	private OnlineZTWorldService onlineZTService;

	private MaintainService maintainService;

	private DisplayMetrics mDisplayMetrics;

	private SlidingLayer mSlidingLayer;

	/**
	 * The list mode is PULL_FROM_START, so only the pull-down callback does any work; the pull-up
	 * callback is empty.
	 */
	private PullToRefreshBase.OnRefreshListener2<ListView> mOnRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Stamps the header with the current date and time, with abbreviated fields, before
			// deciding whether to load.
			String label = DateUtils.formatDateTime(
					activity.getApplicationContext(),
					System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_ABBREV_ALL);
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			// A pull made while another fetch is in flight starts no second task.
			if (!isLoading) {
				isLoading = true;
				// Puts the list into its refreshing state. It stays there until fetchSuccess or
				// fetchFailed calls onRefreshComplete.
				mListView.setState(State.MANUAL_REFRESHING, true);
				new RefreshWorldListTask(IndexFragment.this).start();
			}
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be set before onCreateView, because init and the click handlers use this cached
		// activity.
		activity = this.getActivity();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent. init and initListener both look views up in mRootView, so
		// they must run after this line. init must come first, because initListener uses
		// mSlidingLayer, which init assigns.
		mRootView = inflater.inflate(R.layout.zhitu_homepage_index, null);
		init();
		initListener();

		return mRootView;
	}

	public void init() {
		userId = BaseApplication.getInstance().getUserId_2();
		mHomePageService = HomePageService.getInstance(activity
				.getApplicationContext());
		userInfoService = UserInfoService.getInstance(this.getActivity());
		onlineZTService = OnlineZTWorldService.getInstance(this.getActivity());
		maintainService = MaintainService.getInstance(this.getActivity());

		// Screen metrics that the adapter uses to size each row's image frame.
		mDisplayMetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay()
				.getMetrics(mDisplayMetrics);

		inflater = LayoutInflater.from(activity);

		// Options for the title images: placeholder drawables while loading and on error, memory
		// and disk caching, and a 200 ms fade-in.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.zhitu_common_bg_title_loading) // 设置图片在下载期间显示的图片
				.showImageForEmptyUri(R.drawable.zhitu_common_bg_title_loading)// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.zhitu_common_bg_title_load_error) // 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true)// 设置下载的图片是否缓存在SD卡中
				.displayer(new FadeInBitmapDisplayer(200)) // 是否图片加载好后渐入的动画时间
				.build(); // 创建配置过得DisplayImageOption对象

		// The avatar uses the same caching but shows one placeholder in every case and rounds the
		// corners with radius 10.
		avatarOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.zhitu_common_bg_avatar_empty) // 设置图片在下载期间显示的图片
				.showImageForEmptyUri(R.drawable.zhitu_common_bg_avatar_empty)// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.zhitu_common_bg_avatar_empty) // 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true)// 设置下载的图片是否缓存在SD卡中
				.displayer(new RoundedBitmapDisplayer(10))// 设置下载的图片是否进行圆角处理
				.build(); // 创建配置过得DisplayImageOption对象

		mListView = (PullToRefreshListView) mRootView
				.findViewById(R.id.refreshlist_zhitu);

		// The row adapter is wrapped by ZTEndlessAdapter, which shows the pending layout and calls
		// cacheInBackground when it wants more rows.
		BaseAdapter mListViewAdapter = new HomePageListViewAdapter(this);
		mEndLessAdapter = new ZTEndlessAdapter(this.getActivity(),
				mListViewAdapter, R.layout.zhitu_common_vertical_pending) {
			@Override
			protected void cacheInBackground() {
				// Starts a next-page load only when the page size is below totalCount and no other
				// fetch is running.
				if (IndexFragment.this.limit < IndexFragment.this.totalCount
						&& !IndexFragment.this.isLoading) {
					IndexFragment.this.isLoading = true;
					new LoadNextPageWorldListTask(IndexFragment.this).start();
				}
			}
		};
		mListView.setAdapter(mEndLessAdapter);

		// Adds a blank, non-selectable footer whose height equals common_opt_create_height,
		// leaving that much empty space below the last row.
		RelativeLayout footview = new RelativeLayout(activity);
		AbsListView.LayoutParams footParams = new LayoutParams(
				LayoutParams.FILL_PARENT,
				getResources().getDimensionPixelSize(
						R.dimen.common_opt_create_height));
		footview.setLayoutParams(footParams);
		mListView.getRefreshableView().addFooterView(footview, null, false);

		mListView.setMode(Mode.PULL_FROM_START);
		mListView.setOnRefreshListener(mOnRefreshListener);
		
		mSlidingLayer = (SlidingLayer) mRootView.findViewById(R.id.slidingLayer);
		

		// Sets the sliding layer's stick side to -5, fills the parent aligned to the bottom, and
		// uses a 70 offset width. Opening the layer fully calls createWorld through onOpened.
		RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) mSlidingLayer.getLayoutParams();
		mSlidingLayer.setStickTo(-5);
        rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rlp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        rlp.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        mSlidingLayer.setOffsetWidth(70);
        
		// Started whether or not the user is online, so the guide check always runs.
		new HasInHomeTask(this).start();

		// Offline branch: pulling is disabled, the login views appear and the friend button is
		// hidden. No fetch starts, so the list stays empty.
		if (!isOnline()) {
			mListView.setMode(Mode.DISABLED);
			mRootView.findViewById(R.id.relativeLayout_layout)
					.setBackgroundColor(
							getResources().getColor(R.color.white_fffcf3));

			mRootView.findViewById(R.id.linearlayout_login).setVisibility(
					View.VISIBLE);
			mRootView.findViewById(R.id.btn_login).setVisibility(
					View.VISIBLE);
			mRootView.findViewById(R.id.relativeLayout_friend).setVisibility(
					View.GONE);

		} else {
			// The cache result leads to a network refresh in both fetchSuccess and fetchFailed.
			// InitCountTipTask only posts a message, so initCount runs on the handler.
			new InitCacheWorldListTask(this).start();
			new InitCountTipTask(this).start();
		}
	}

	/**
	 * 初始化信息提示框
	 */
	public void initCount() {
		View view = mRootView.findViewById(R.id.frameLayout_menu);
		NavigationMenuFragment menuFragment = ((NavigationActivity) getActivity())
				.getmMenuFrag();
		if (messageCount == null) {
			messageCount = new BadgeView(getActivity(), view);
		}

		messageCount.setBackgroundResource(R.drawable.zhitu_common_bg_badge_red);
		messageCount.setGravity(Gravity.CENTER);
		messageCount.setTextSize(5);
		messageCount.setBadgePosition(2);
		messageCount.setBadgeMargin(0, 0);
		 // The message badge is shown with empty text when any of the four counts is nonzero. For
		 // example, comments 0, likes 0, private 0 and chat 2 shows it.
		 if (((menuFragment.getCommentCount() == 0 && menuFragment
		 .getLikedCount() == 0) && menuFragment.getPrivateMsgCount() == 0)
		 && menuFragment.getChatMsgCount() == 0) {
			messageCount.hide();
		 } else {
			messageCount.setText("");
			messageCount.show();
		  }

		View friendView = mRootView.findViewById(R.id.frameLayout_friend);
		if (friendCount == null) {
			friendCount = new BadgeView(getActivity(), friendView);
		}

		friendCount
				.setBackgroundResource(R.drawable.zhitu_common_bg_badge_red);
		friendCount.setGravity(Gravity.CENTER);
		friendCount.setTextSize(5);
		friendCount.setBadgePosition(2);
		friendCount.setBadgeMargin(0, 0);

		 // The friend badge follows the follow count alone.
		 if (menuFragment.getFollowCount() != 0) {
			friendCount.setText("");
			friendCount.show();
		 } else {
			friendCount.hide();
		 }
	}

	/**
	 * Pauses image loading while the list scrolls and while it flings. Called from onResume.
	 */
	private void applyScrollListener() {
		mListView.setOnScrollListener(new PauseOnScrollListener(imageLoader,
				true, true));
	}

	private void initListener() {
		mRootView.findViewById(R.id.relativeLayout_menu).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						showNavigatioMenu();
					}
				});

		mRootView.findViewById(R.id.relativeLayout_friend).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						showSecondaryMenu();
					}
				});
		mRootView.findViewById(R.id.btn_login).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						loginOrRegister();
					}
				});
		mRootView.findViewById(R.id.button_login).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						loginOrRegister();
					}
				});
		
		// Only onOpened acts: it opens the world editor through createWorld.
		mSlidingLayer.setOnInteractListener(new SlidingLayer.OnInteractListener() {

			@Override
			public void onOpen() {

			}

			@Override
			public void onClose() {

			}

			@Override
			public void onOpened() {
				createWorld();
			}

			@Override
			public void onClosed() {
				
			}
		});
	}

	@Override
	protected void initAsyncTask() {
	}

	/**
	 * Each call creates a new dialog and replaces the field, so hiddenLoadingDialog hides only the
	 * most recent one.
	 */
	public void showLoadingDialog(String tips) {
		loadingDialog = new ZTLoadingDialog(this.getActivity(), tips, true);
		loadingDialog.showDialog();
	}

	public void hiddenLoadingDialog() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.hideDialog();
		}
	}

	/**
	 * Opens the other user's home with a right-to-left slide and passes the id under the key
	 * "userId".
	 */
	private void showOtherHome(Integer userId) {
		Intent intent = new Intent();
		intent.setClass(activity, OtherHomeIndexActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("userId", userId);
		intent.putExtras(bundle);
		this.startActivity(intent);
		activity.overridePendingTransition(R.anim.slide_in_right,
				R.anim.slide_out_left);
	}

	/**
	 * Opens the comments for one world and passes "worldId", using a bottom slide-in.
	 */
	private void showComment(Integer worldId) {
		Intent intent = new Intent();
		intent.setClass(activity, CommentIndexActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("worldId", worldId);
		intent.putExtras(bundle);
		this.startActivity(intent);
		activity.overridePendingTransition(R.anim.slide_in_bottom,
				R.anim.save_state);
	}

	/**
	 * The loading dialog stays up until the handler gets a success or error reply and hides it.
	 */
	public void optReport(Integer position) {
		showLoadingDialog("");
		// The operation tasks copy this field when they are created.
		// The success handler also uses it to find the row to update.
		this.position = position;
		new optReportTask(this).start();
	}

	public void optCollection(Integer position) {
		showLoadingDialog("");
		this.position = position;
		new optCollectionTask(this).start();
	}

	public void optLike(Integer position) {
		showLoadingDialog("");
		this.position = position;
		new optLikeTask(this).start();
	}

	/**
	 * Unlike the other operations, this one shows no loading dialog. Its success reply uses
	 * optType 5, which makes updateView animate the row out.
	 */
	public void optDelecte(Integer position) {
		this.position = position;
		new delecteWorldTask(this).start();
	}

	/**
	 * Walks the cache backward and inserts each item at index 0, so the cache order is kept. With
	 * cache [A,B,C] and list [X], the list becomes C,X, then B,C,X, then A,B,C,X.
	 */
	public void addCacheDataToHead() {
		int cacheSize = mCacheDtoList.size();
		for (int i = cacheSize - 1; i >= 0; i--) {
			mWorldDtoList.add(0, mCacheDtoList.get(i));
		}
	}

	/**
	 * Appends the cache items in their existing order after the current rows.
	 */
	public void addCacheDataToFoot() {
		Iterator<ZTWorldOnlineDto> it = mCacheDtoList.iterator();
		while (it.hasNext()) {
			ZTWorldOnlineDto worldDto = it.next();
			mWorldDtoList.add(worldDto);
		}
	}

	/**
	 * Compares the fixed page size with totalCount, not the number of rows loaded. With limit 10,
	 * totalCount 10 stops appending and 11 restarts it.
	 */
	public void checkHasNextPage() {
		if (limit >= totalCount) { // 表示没有下一分页，后台需取消，则隐藏控件
			mEndLessAdapter.stopAppending();
		} else {
			mEndLessAdapter.restartAppending();
		}
	}

	public void showBgNodata() {
		mRootView.findViewById(R.id.relativeLayout_bg_no_data).setVisibility(
				View.VISIBLE);
	}

	public void hideBgNodata() {
		mRootView.findViewById(R.id.relativeLayout_bg_no_data).setVisibility(
				View.GONE);
	}

	/**
	 * Shows the empty-state background when no rows are loaded and hides it otherwise.
	 */
	public void chexkStyle() {
		if (mWorldDtoList.size() == 0) {
			showBgNodata();
		} else {
			hideBgNodata();
		}

	}

	/** 引导相关；Start **/
	public void initHomepageGuide() {
		// Because inflate is called with attachToRoot true, it returns the parent layout itself.
		// The guide step lookups therefore search the whole relativeLayout_layout.
		RelativeLayout layout = (RelativeLayout) mRootView
				.findViewById(R.id.relativeLayout_layout);
			final	View guideView = LayoutInflater.from(getActivity()).inflate(
						R.layout.zhitu_homepage_guide, layout, true);
				guideView.findViewById(R.id.homepage_guide_step1).setVisibility(
						View.VISIBLE);
		// Tapping step one hides it and shows step two only when rows exist. Tapping step two just
		// hides it.
		guideView.findViewById(R.id.homepage_guide_step1).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				hideGuideStep1(arg0);
				if(mWorldDtoList.size()!=0){
					guideView.findViewById(R.id.homepage_guide_step2).setVisibility(
								View.VISIBLE);
				}
			}
		});
		guideView.findViewById(R.id.homepage_guide_step2).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				hideGuideStep2(arg0);
			}
		});
	}

	public void hideGuideStep1(View view) {
		view.setVisibility(View.GONE);
	}

	public void hideGuideStep2(View view) {
		view.setVisibility(View.GONE);
	}

	// 异步任务--Start
	static class InitCacheWorldListTask extends Thread {

		/**
		 * The weak reference is read once in the constructor and the result is kept in a strong
		 * field that run uses. Every task class below follows the same pattern.
		 */
		private WeakReference<IndexFragment> weakReference;
		private IndexFragment fragment;

		public InitCacheWorldListTask(IndexFragment fragment) {
			weakReference = new WeakReference<IndexFragment>(fragment);
			this.fragment = weakReference.get();
		}

		@Override
		public void run() {
			super.run();
			AtomicBoolean asyncCache = new AtomicBoolean(false);
			fragment.mAsyncCache = asyncCache;
			// The service fills mCacheDtoList and replies through mHandler with
			// OPT_TYPE_FETCH_CACHE, which then triggers the network refresh.
			fragment.mHomePageService.buildCacheConcernWorld(asyncCache,
					fragment.mCacheDtoList, fragment.mHandler,
					OPT_TYPE_FETCH_CACHE);
		}

	}

	static class RefreshWorldListTask extends Thread {
		private WeakReference<IndexFragment> weakReference;
		private IndexFragment fragment;

		public RefreshWorldListTask(IndexFragment fragment) {
			weakReference = new WeakReference<IndexFragment>(fragment);
			this.fragment = weakReference.get();
		}

		@Override
		public void run() {
			super.run();

			try {
				// Waits 2 seconds before every refresh. An interrupt only prints a stack trace,
				// and the fetch still runs.
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			AtomicBoolean asyncCache = new AtomicBoolean();
			fragment.mAsyncCache = asyncCache;
			// Asks for the first page with both id bounds 0 and a true flag. The reply type makes
			// fetchSuccess clear the list and replace it with the result.
			fragment.mHomePageService.buildConcernWorld(0, 0, fragment.limit,
					asyncCache, fragment.mCacheDtoList, fragment.mHandler,
					true, OPT_TYPE_FETCH_REFRESH);
		}

	}

	static class LoadNextPageWorldListTask extends Thread {
		private WeakReference<IndexFragment> weakReference;
		private IndexFragment fragment;

		public LoadNextPageWorldListTask(IndexFragment fragment) {
			weakReference = new WeakReference<IndexFragment>(fragment);
			this.fragment = weakReference.get();
		}

		@Override
		public void run() {
			super.run();

			// Precondition: mWorldDtoList must not be empty, or get(-1) throws
			// IndexOutOfBoundsException.
			int currentSize = fragment.mWorldDtoList.size();// 获取当前数量
			Integer maxId = fragment.mWorldDtoList.get(currentSize - 1)
					.getId();
			AtomicBoolean asyncCache = new AtomicBoolean();
			fragment.mAsyncCache = asyncCache;
			// The bound is the last row's id minus one. For example, a last id of 500 sends 499,
			// and the reply is appended to the tail.
			fragment.mHomePageService.buildConcernWorld(0, maxId.intValue() - 1,
					fragment.limit, asyncCache, fragment.mCacheDtoList,
					fragment.mHandler, false, OPT_TYPE_FETCH_NEXT_PAGE);
		}
	}

	static class LoadMoreWorldListTask extends Thread {
		private WeakReference<IndexFragment> weakReference;
		private IndexFragment fragment;

		public LoadMoreWorldListTask(IndexFragment fragment) {
			weakReference = new WeakReference<IndexFragment>(fragment);
			this.fragment = weakReference.get();
		}

		@Override
		public void run() {
			super.run();
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Needs at least one row. The first row's id plus one becomes the lower bound: a first
			// id of 500 sends 501, and the reply is inserted at the head.
			Integer sinceId = fragment.mWorldDtoList.get(0).getId();
			AtomicBoolean asyncCache = new AtomicBoolean();
			fragment.mAsyncCache = asyncCache;
			fragment.mHomePageService.buildConcernWorld(sinceId.intValue() + 1,
					0, fragment.limit, asyncCache, fragment.mCacheDtoList,
					fragment.mHandler, false, OPT_TYPE_FETCH_MORE);

		}

	}

	/**
	 * Reads the fragment's mWorldDtoList directly, so any change to the list needs
	 * notifyDataSetChanged on mEndLessAdapter before the list redraws.
	 */
	static class HomePageListViewAdapter extends BaseAdapter {
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
		private WeakReference<IndexFragment> weakReference;
		private IndexFragment activity;
		private LayoutParams mParams;

		public HomePageListViewAdapter(IndexFragment fragment) {
			weakReference = new WeakReference<IndexFragment>(fragment);
			activity = weakReference.get();
			mParams = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
		}

		@Override
		public int getCount() {
			return activity.mWorldDtoList.size();
		}

		@Override
		public Object getItem(int position) {
			return activity.mWorldDtoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The item id is the world id, not the list index.
			return (long) activity.mWorldDtoList.get(position).getId();
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ZTWorldOnlineDto worldDto = activity.mWorldDtoList
					.get(position);
			final UserOnlineInfo userInfo = worldDto.getUserOnlineInfo();
			final int worldId = worldDto.getId();
			View titleView;

			// Reuses convertView when given one. Every listener is reattached on each bind because
			// each listener captures the current position.
			if (convertView == null) {
				titleView = activity.inflater.inflate(
						R.layout.zhitu_homepage_index_title_world, null);
				titleView.setLayoutParams(mParams);
			} else {
				titleView = convertView;
			}

			final TextView likeCountText = (TextView) titleView
					.findViewById(R.id.textview_like_count);
			final LinearLayout likeOpt = (LinearLayout) titleView
					.findViewById(R.id.linearlayout_opt_like_count);
			final ImageView likeIcon = (ImageView) titleView
					.findViewById(R.id.imageview_like);

			changeLikeCount(position, likeCountText, likeOpt);
			changeLikeBg(position, likeIcon);

			likeOpt.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Toggles the row optimistically before the request. Liked 1 with count 7
					// becomes 0 and 6; otherwise it becomes 1 and 8. optLikeTask then sends like
					// or cancel according to the new value.
					Integer liked = activity.mWorldDtoList.get(position)
							.getLiked();
					Integer likeCount = activity.mWorldDtoList.get(position)
							.getLikeCount();
					if (liked == 1) {
						activity.mWorldDtoList.get(position).setLikeCount(
								--likeCount);
						activity.mWorldDtoList.get(position).setLiked(0);
					} else {
						activity.mWorldDtoList.get(position).setLikeCount(
								++likeCount);
						activity.mWorldDtoList.get(position).setLiked(1);
					}
					changeLikeCount(position, likeCountText, likeOpt);
					changeLikeBg(position, likeIcon);
					activity.optLike(position);
				}
			});

			final TextView commentCountText = (TextView) titleView
					.findViewById(R.id.textview_comment_count);
			LinearLayout commentOpt = (LinearLayout) titleView
					.findViewById(R.id.linearlayout_opt_comment_count);
			commentOpt.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					activity.showComment(worldId);
				}
			});
			int commentCount = worldDto.getCommentCount();
			DimensUtil.dimenOptwidth(commentCount, commentOpt);
			commentCountText.setText(String.valueOf(commentCount));

			LinearLayout collectionOpt = (LinearLayout) titleView
					.findViewById(R.id.linearlayout_opt_collection);
			final ImageView collectionIcon = (ImageView) titleView
					.findViewById(R.id.imageview_collection);
			changeCollectionBg(position, collectionIcon);
			collectionOpt.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Flips keep between 1 and 0 before the request. optCollectionTask then sends
					// collect when the new value is 1 and cancel otherwise.
					Integer keep = activity.mWorldDtoList.get(position)
							.getKeep();
					if (keep == 1) {
						activity.mWorldDtoList.get(position).setKeep(0);
					} else {
						activity.mWorldDtoList.get(position).setKeep(1);
					}
					changeCollectionBg(position, collectionIcon);
					activity.optCollection(position);
				}
			});

			titleView.findViewById(R.id.linearlayout_opt_more)
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// Delete is offered only when the current user id equals the row
							// owner's id. Integer.equals compares values, and activity.userId must
							// be non-null.
							boolean canDel = false;
							if (activity.userId.equals(userInfo.getId())) {
								canDel = true;
							}
							activity.optMore(worldId, position, canDel);
						}
					});

			// Captures the row view so the click can update this row's click count text. The count
			// rises only while no other screen is being opened, and showWorld performs the same
			// isLeaving check.
			final View parentView = titleView;
			titleView.findViewById(R.id.btn_titleworld_bg).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (!activity.isLeaving && worldDto != null) {
								Integer clickCountValue = worldDto
										.getClickCount();
								clickCountValue = clickCountValue + 1;
								worldDto.setClickCount(clickCountValue);
								TextView clickCountText = (TextView) parentView
										.findViewById(R.id.textview_clickCount);
								clickCountText.setText(""
										+ (worldDto.getClickCount()));

							}
							activity.showWorld(worldId);
						}
					});

			TextView titleDate = (TextView) titleView
					.findViewById(R.id.textview_zhitu_create_time);
			
			titleDate.setText(DateUtil.getShortDate(worldDto.getDateModified()));
			
			
			TextView mUserName = (TextView) titleView
					.findViewById(R.id.textview_user_name);
			mUserName.setText(userInfo.getUserName());
			// 处理描述为空
			TextView mDesc = (TextView) titleView
					.findViewById(R.id.textview_zhitu_desc);
			// Labels formatted by stringFillLabel are prefixed to the width-converted description,
			// and face codes are turned into images sized textSize plus 10. An empty description
			// shows the labels alone, and if both are empty the block is hidden. getWorldDesc must
			// be non-null.
			String labels = worldDto.getWorldLabel();
			labels = StringUtil.stringFillLabel(labels);
			if (worldDto.getWorldDesc().length() > 0) {
				SpannableString spannableString = FaceConversionUtil
						.getInstace().getExpressionString(activity.getActivity(),
								labels + StringUtil.toDBC(worldDto.getWorldDesc()),
								(int) (mDesc.getTextSize() + 10));
				mDesc.setText(spannableString);
				titleView.findViewById(R.id.linearlayout_world_desc)
						.setVisibility(View.VISIBLE);
			} else {
				if (labels.length() > 0) {
					mDesc.setText(labels);
					titleView.findViewById(R.id.linearlayout_world_desc)
							.setVisibility(View.VISIBLE);
				} else {
					titleView.findViewById(R.id.linearlayout_world_desc)
							.setVisibility(View.GONE);
				}
			}

			TextView mLoc = (TextView) titleView
					.findViewById(R.id.textview_zhitu_location);
			// Shortens the location to locationDescLimit characters, with the given fallback text.
			mLoc.setText(StringUtil.getShortCut(worldDto.getLocationDesc(),
					activity.locationDescLimit, "位置"));

			titleView.findViewById(R.id.linearlayout_location)
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							// Opens the location screen only when the location text is not empty;
							// otherwise it shows a tip.
							if (!StringUtil.checkIsEmpty(worldDto
									.getLocationDesc())) {
								activity.showLocation(worldDto);
							} else {
								activity.showTipDialog("没有位置显示");
							}

						}
					});
			ImageView avatar = (ImageView) titleView
					.findViewById(R.id.imageview_user_avatar);
			String avatarPath = userInfo.getUserAvatar();
			// Falls back to getUserAvatarL when the avatar path is null or empty.
			if (avatarPath == null || "".equals(avatarPath)) {
				avatarPath = userInfo.getUserAvatarL();
			}
			
			activity.imageLoader.displayImage(avatarPath, avatar,
					activity.avatarOptions);

			final ImageView imageView = (ImageView) titleView
					.findViewById(R.id.titleworld_img);
			
			// The image height is 0.67 of the screen width minus twice the padding. For example,
			// 1080 minus 2 times 24 gives 1032, and 1032 times 0.67 is 691.44, truncated to 691.
			int imageWidth = (int) (activity.mDisplayMetrics.widthPixels - 2 * activity.getResources().getDimension(R.dimen.homepage_zhituworld_padding));
			int imageHeight = (int) (imageWidth*0.67);
			titleView.findViewById(R.id.framelayout_image).getLayoutParams().height = imageHeight;
			
			String titlePath = worldDto.getTitlePath();
			// animateFirstListener fades each URI in only the first time it is shown.
			activity.imageLoader.displayImage(titlePath, imageView,
					activity.options, animateFirstListener);
			TextView totalSize = (TextView) titleView
					.findViewById(R.id.textview_totalsize);
			int sizeValue = worldDto.getChildCount();
			totalSize.setText(sizeValue + "张");

			TextView clickCount = (TextView) titleView
					.findViewById(R.id.textview_clickCount);
			clickCount.setText("" + worldDto.getClickCount());

			titleView.findViewById(R.id.relativelayout_zhitu_info)
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							activity.showOtherHome(worldDto.getUserOnlineInfo()
									.getId());
						}
					});
			return (titleView);
		}

		private void changeCollectionBg(int position,
				final ImageView collectionIcon) {
			if (activity.mWorldDtoList.get(position).getKeep() == 1) {
				collectionIcon
						.setImageDrawable(activity
								.getResources()
								.getDrawable(
										R.drawable.zhitu_homepage_index_icon_collection_light));
			} else {
				collectionIcon
						.setImageDrawable(activity
								.getResources()
								.getDrawable(
										R.drawable.zhitu_homepage_index_icon_collection_dark));
			}
		}

		private void changeLikeBg(int position, final ImageView likeIcon) {
			if (activity.mWorldDtoList.get(position).getLiked() == 1) {
				likeIcon.setImageDrawable(activity
						.getResources()
						.getDrawable(
								R.drawable.zhitu_homepage_index_icon_like_light));
			} else {
				likeIcon.setImageDrawable(activity
						.getResources()
						.getDrawable(
								R.drawable.zhitu_homepage_index_icon_like_dark));
			}
		}

		private void changeLikeCount(int position,
				final TextView likeCountText, View likeOpt) {
			int likeCount = activity.mWorldDtoList.get(position).getLikeCount();
			DimensUtil.dimenOptwidth(likeCount, likeOpt);
			likeCountText.setText(String.valueOf(likeCount));
		}
	}

	/**
	 * The URI list is static and synchronized, so it is shared by every listener. It keeps growing
	 * until onDestroy clears it.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 200);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	/**
	 * The position is copied in the constructor, so a later opt call that changes the shared field
	 * cannot redirect this task. Its reply uses optType 3.
	 */
	static class optLikeTask extends Thread {
		private WeakReference<IndexFragment> weakReference;
		private IndexFragment fragment;

		private final int position;

		public optLikeTask(IndexFragment fragment) {
			weakReference = new WeakReference<IndexFragment>(fragment);
			this.fragment = weakReference.get();
			this.position = fragment.position;
		}

		@Override
		public void run() {
			super.run();
			// Reads the liked value that the click handler has already flipped, which decides
			// between the like call and the cancel call.
			ZTWorldOnlineDto ztWorldOnlineDto = fragment.mWorldDtoList.get(position);
			AtomicBoolean asyncCache = new AtomicBoolean();
			fragment.mAsyncCache = asyncCache;
			if (ztWorldOnlineDto.getLiked() == 1) {
				fragment.mHomePageService.likeZTWorld(ztWorldOnlineDto.getId(),
						fragment.mAsyncCache, fragment.mHandler, 3);
			} else {
				// 取消点赞
				fragment.mHomePageService.cancelLikeZTWorld(ztWorldOnlineDto.getId(),
						fragment.mAsyncCache, fragment.mHandler, 3);
			}
		}
	}

	static class delecteWorldTask extends Thread {
		private WeakReference<IndexFragment> weakReference;
		private IndexFragment fragment;

		private final int position;

		public delecteWorldTask(IndexFragment fragment) {
			weakReference = new WeakReference<IndexFragment>(fragment);
			this.fragment = weakReference.get();
			this.position = fragment.position;
		}

		@Override
		public void run() {
			super.run();
			ZTWorldOnlineDto ztWorldOnlineDto = fragment.mWorldDtoList.get(position);

			AtomicBoolean asyncCache = new AtomicBoolean();
			fragment.mAsyncCache = asyncCache;
			// Uses the user id stored by UserInfoKeeper rather than the userId field. Its reply
			// uses optType 5.
			fragment.onlineZTService.delecteZTWorld(UserInfoKeeper.readUserId(fragment.getActivity()),
					ztWorldOnlineDto.getId(), fragment.mAsyncCache, fragment.mHandler,
					5);

		}
	}

	static class optCollectionTask extends Thread {
		private WeakReference<IndexFragment> weakReference;
		private IndexFragment fragment;

		private final int position;

		public optCollectionTask(IndexFragment fragment) {
			weakReference = new WeakReference<IndexFragment>(fragment);
			this.fragment = weakReference.get();
			this.position = fragment.position;
		}

		@Override
		public void run() {
			super.run();
			ZTWorldOnlineDto ztWorldOnlineDto = fragment.mWorldDtoList.get(position);
			AtomicBoolean asyncCache = new AtomicBoolean();
			fragment.mAsyncCache = asyncCache;
			// Reply optType 4. Keep equal to 1 sends collect; any other value sends cancel.
			if (ztWorldOnlineDto.getKeep() == 1) {
				fragment.mHomePageService.collectionZTWorld(
						ztWorldOnlineDto.getId(), fragment.mAsyncCache, fragment.mHandler,
						4);
			} else {
				fragment.mHomePageService.cancelCollectionZTWorld(
						ztWorldOnlineDto.getId(), fragment.mAsyncCache, fragment.mHandler,
						4);
			}
		}
	}

	static class optReportTask extends Thread {
		private WeakReference<IndexFragment> weakReference;
		private IndexFragment fragment;

		private final int position;

		public optReportTask(IndexFragment fragment) {
			weakReference = new WeakReference<IndexFragment>(fragment);
			this.fragment = weakReference.get();
			this.position = fragment.position;
		}

		@Override
		public void run() {
			super.run();
			ZTWorldOnlineDto ztWorldOnlineDto = fragment.mWorldDtoList.get(position);
			AtomicBoolean asyncCache = new AtomicBoolean();
			fragment.mAsyncCache = asyncCache;
			// Reply optType 7, which updateView handles with the default branch: it only shows the
			// message.
			fragment.mHomePageService.reportZTWorld(ztWorldOnlineDto.getId(),
					fragment.mAsyncCache, fragment.mHandler, 7);
		}
	}

	public void showTipDialog(String tipText) {
		// A centered AppMsg using the dialog background drawable and a style value of 1000.
		AppMsg.Style safeInfo = new AppMsg.Style(1000, R.drawable.sdl_dialog_bg);
		AppMsg infoMsg = AppMsg.makeText(getActivity(), tipText, safeInfo);
		infoMsg.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		infoMsg.show();
	}

	public void showPermissionDialog(String tipText) {
		// Ends any running refresh first. Confirming logs the user out; cancelling only closes the
		// dialog.
		mListView.onRefreshComplete();
		final ZTDialogFragment dialogFragment = new ZTDialogFragment();
		dialogFragment.show(getActivity(), tipText, "登录错误", "确定",
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogFragment.dismiss();
						loginOut();
					}
				}, "取消",
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialogFragment.dismiss();
					}
				}, true);

	}

	protected void loginOut() {
		// The user id and push client id are read before clearLoginStatus runs and are passed to
		// LogoutTask, which uses those captured values in the background.
		new LogoutTask(getActivity(),
				UserInfoKeeper.readUserId(getActivity()),
				GexinPushClientIdKeeper.readPushClientId(getActivity()))
				.start();
		userInfoService.clearPushToken();
		UserInfoKeeper.clearLoginStatus(getActivity());
		Intent intent = new Intent();
		intent.setClass(getActivity(), LoginActivity.class);
		this.startActivity(intent);
		ScreenManager.getScreenManager().popAllActivityExceptOne(null);
		getActivity()
				.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	public void showRefreshErrorTip(String tipText) {
		mRootView.findViewById(R.id.relativeLayout_refresh_error_tip)
				.setVisibility(View.VISIBLE);
		TextView refreshTip = ((TextView) mRootView
				.findViewById(R.id.textview_refresh_error_tip));
		refreshTip.setText(tipText);
	}

	public void hiddenRefreshErrorTip() {
		mRootView.findViewById(R.id.relativeLayout_refresh_error_tip)
				.setVisibility(View.GONE);
	}

	// 异步任务处理后的数据 --start
	public void fetchSuccess(Integer optType, Integer totalCount) {
		this.totalCount = totalCount;
		switch (optType) {
		case OPT_TYPE_FETCH_CACHE: {
			isCached = true;
			addCacheDataToFoot();
			isLoading = true;
			mListView.setState(State.MANUAL_REFRESHING, true);
			new RefreshWorldListTask(this).start();
		}
			break;
		case OPT_TYPE_FETCH_REFRESH: {
			isCached = false;
			mWorldDtoList.clear();
			addCacheDataToHead();
			mListView.onRefreshComplete();
			checkHasNextPage(); // 检查下
		}
			break;
		case OPT_TYPE_FETCH_NEXT_PAGE: {
			addCacheDataToFoot();
			mListView.onRefreshComplete();
			checkHasNextPage(); // 检查下
		}
			break;
		case OPT_TYPE_FETCH_MORE: {
			addCacheDataToHead();
			mListView.onRefreshComplete();
			checkHasNextPage();
		}
			break;
		}
		hiddenRefreshErrorTip();
		// Only the cache branch leaves isLoading true, because it has just started a refresh.
		// Every other type clears it.
		isLoading = optType == OPT_TYPE_FETCH_CACHE;
		mEndLessAdapter.notifyDataSetChanged();
		chexkStyle(); // 检查下
	}

	/**
	 * A failed cache load still starts the network refresh. A failed refresh shows the network tip
	 * only when HttpManager.checkConnection returns false.
	 */
	public void fetchFailed(Integer optType) {
		switch (optType) {
		case OPT_TYPE_FETCH_CACHE:
		{
			isLoading = true;
			mListView.setState(State.MANUAL_REFRESHING, true);
			new RefreshWorldListTask(this).start();
		}
			break;
		case OPT_TYPE_FETCH_REFRESH: {
			mListView.onRefreshComplete();
			checkHasNextPage();
			if (!HttpManager.checkConnection(activity)) {
				showRefreshErrorTip("无法刷新,请检查网络设备");
			}
		}
			break;
		case OPT_TYPE_FETCH_NEXT_PAGE:
		{
			mListView.onRefreshComplete();
			checkHasNextPage();
		}
			break;
		case OPT_TYPE_FETCH_MORE: {
			mListView.onRefreshComplete();
			checkHasNextPage();
		}
			break;
		}
		// The flag is cleared for every failure type except the cache load, whose refresh is
		// still running, so later pulls and page loads can start again.
		isLoading = optType == OPT_TYPE_FETCH_CACHE;
		chexkStyle(); // 检查下
	}

	// 异步任务处理后的数据 --end

	public void createWorld() {
		if (isLeaving == false) {
			isLeaving = true;
			Intent intent = new Intent();
			intent.setClass(activity, EditableZoomTourActivity.class);
			intent.putExtra("optType", 2);
			this.startActivityForResult(intent, 1);
			activity.overridePendingTransition(R.anim.save_state, R.anim.save_state);
		}
	}

	/**
	 * Sets isLeaving and opens the world with startActivity, not for a result.
	 */
	public void showWorld(Integer worldId) {
		if (isLeaving == false) {
			isLeaving = true;
			Intent intent = new Intent();
			intent.setClass(activity, OnlineZoomTourActivity.class);
			intent.putExtra("worldId", worldId);
			this.startActivity(intent);
		} 
	}

	public void showLocation(ZTWorldOnlineDto worldDto) {
		if (isLeaving == false) {
			isLeaving = true;
			Intent intent = new Intent();
			intent.setClass(activity, WorldLoctionActivity.class);
			intent.putExtra("worldInfo", worldDto);
			this.startActivity(intent);
		}
	}

	static class ShareHelperUpload extends ShareHelper {

		private WeakReference<IndexFragment> weakReference;
		private IndexFragment fragment;

		public ShareHelperUpload(FragmentActivity context,
				IndexFragment fragment) {
			super(context);
			weakReference = new WeakReference<IndexFragment>(fragment);
			this.fragment = weakReference.get();
		}

		@Override
		protected void onShareServiceConnected() {
			super.onShareServiceConnected();
			startShare(fragment.shareInfo,
					fragment.shareTitlePath,
					fragment.mListView.getRefreshableView(),
					fragment, fragment.CURRENT_SHARE_TYPE);
		};

		@Override
		protected void onShareServiceDisconnected() {
			super.onShareServiceDisconnected();
		};

	};

	/**
	 * Unlike the pull handler, this always starts a refresh, even while isLoading is already true.
	 */
	public void refresh() {
		isLoading = true;
		mListView.setState(State.MANUAL_REFRESHING, true);
		new RefreshWorldListTask(this).start();
	}

	public void updateView(final int itemIndex, final String msgStr,
			final Integer optType) {
		// Maps the row index to a child of the visible list. When the first visible position is 0,
		// the child index is position plus 1. Otherwise, with first visible 3 and position 5, the
		// child index is 5 minus 2, which is 3.
		final int firstItemPosition = mListView.getRefreshableView()
				.getFirstVisiblePosition();// 列表在屏幕中第一条数据的位置
		View view = null;
		if (firstItemPosition == 0) {
			view = mListView.getRefreshableView().getChildAt(position + 1);
		} else if (firstItemPosition >= 1) {
			view = mListView.getRefreshableView().getChildAt(
					position - (firstItemPosition - 1));
		}

		// Case 5 animates the row out and then removes it, redraws and shows the message. Every
		// other type only shows the message.
		switch (optType) {
		case 5: {
			AnimationListener aniListener = new AnimationListener() {

				@Override
				public void onAnimationStart(Animation arg0) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation arg0) {
					// remove is given the object found at itemIndex, so it removes the first list
					// element equal to that object.
					mWorldDtoList.remove(mWorldDtoList.get(itemIndex));
					mEndLessAdapter.notifyDataSetChanged();
					showTipDialog(msgStr);
				}
			};
			AnimationUtil.dismiss(view, aniListener);
		}
			break;
		default:
			showTipDialog(msgStr);
			break;
		}
	}

	public void optMore(final Integer worldId, final Integer position,
			boolean canDelete) {
		// Share and cancel are always listed. The third button is delete when canDelete is true
		// and report otherwise.
		final PopupListMenuDialogFragment frag = new PopupListMenuDialogFragment();
		frag.addButton(0, this.getString(R.string.share),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						frag.dismiss();
						optShare(worldId, position);
					}
				});
		if (canDelete) {
			frag.addButton(2, this.getString(R.string.delete),
					new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							frag.dismiss();
							optDelecte(position);
						}
					});
		} else {
			frag.addButton(2, "举报", new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					frag.dismiss();
					optReport(position);
				}
			});
		}
		frag.addButton(1, this.getString(R.string.cancle),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						frag.dismiss();
					}
				});
		frag.show(this.getActivity(), null, true);
	}

	/**
	 * Request code 2. Its result starts sharing with EDITNT_SHARE.
	 */
	public void optShare(Integer worldId, Integer position) {
		Intent intent = new Intent(this.getActivity(), IndexActivity.class);
		intent.putExtra("worldId", worldId);

		this.startActivityForResult(intent, 2);
		activity.overridePendingTransition(R.anim.slide_in_right,
				R.anim.slide_out_left);
	}

	/**
	 * Nothing is stored unless the bundle contains shareInfo. Each call creates a new
	 * ShareHelperUpload, which onDestroy later destroys.
	 */
	public void startShare(Bundle data, Integer shareType) {
		hideBgNodata();
		if (data != null && data.containsKey("shareInfo")) {
			shareInfo = (ShareInfo) data.getSerializable("shareInfo");
			shareTitlePath = data.getString("shareTitlePath");
			mShareHelper = new ShareHelperUpload(activity, this);
			CURRENT_SHARE_TYPE = shareType;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Clears the isLeaving guard for any returning request, so the next navigation is allowed.
		isLeaving = false;
		switch (requestCode) {
		case 1: {
			if (data != null) {
				Bundle bundle = data.getExtras();
				if (bundle != null && bundle.containsKey("shareInfo")) {
					startShare(bundle, ShareHelper.EDIT_SHARE);
				}
			}
			// Closes the sliding layer with false passed as the animation flag.
			mSlidingLayer.closeLayer(false);
			// A result code of 0 is Activity.RESULT_CANCELED. When it arrives with no data, the
			// navigation switches to the local center and shows its drafts.
			if (resultCode == 0 && data == null) { // 什么都选择，直接返回，则跳转到草稿箱界面
				// 需判断当前是否本界面
				if (this.getActivity() instanceof NavigationActivity) {
					NavigationActivity fca = (NavigationActivity) this
							.getActivity();
					NavigationMenuFragment menuFragment = fca.getmMenuFrag();
					menuFragment.switchFragment(this.getString(R.string.nav_localcenter_index));
					// Assumes the content fragment after the switch is the localcenter
					// IndexFragment; any other fragment would make the cast throw.
					com.telrolin.htsg.localcenter.IndexFragment localFragment = (com.telrolin.htsg.localcenter.IndexFragment) fca
							.getmContentFrag();
					localFragment.showDrafts();
				}
			}
		}
			break;
		case 2: {
			if (data != null) {
				Bundle bundle = data.getExtras();
				if (bundle != null && bundle.containsKey("shareInfo")) {
					startShare(bundle, ShareHelper.EDITNT_SHARE);
				}
			}
		}
			break;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Redraws the list on return and attaches the scroll listener that pauses image loading.
		mEndLessAdapter.notifyDataSetChanged();
		applyScrollListener();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Refreshes the badges each time this fragment becomes visible again.
		if (!hidden) {
			initCount();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the shared fade history, so images fade in again the next time they are shown.
		AnimateFirstDisplayListener.displayedImages.clear();
		if (mShareHelper != null) {
			mShareHelper.destroyShareWidget(activity);
		}
	}

	/**
	 * Only posts message 4357, so initCount runs on the handler's thread rather than on this
	 * thread.
	 */
	static class InitCountTipTask extends Thread {

		private WeakReference<IndexFragment> weakReference;
		private IndexFragment activity;

		public InitCountTipTask(IndexFragment context) {
			weakReference = new WeakReference<IndexFragment>(context);
			activity = weakReference.get();
		}

		@Override
		public void run() {
			super.run();
			activity.mHandler
					.sendEmptyMessage(4357);
		}

	}

	/**
	 * Dispatches replies from tasks and services. Fetch success and failure go to fetchSuccess and
	 * fetchFailed, operation success goes to updateView, and error messages become a tip or a
	 * login dialog.
	 */
	public BaseHandler mHandler = new BaseHandler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Integer optType;
			switch (msg.what) {
			case 4357: {
				initCount();
			}
				break;
			case 4358: {
				if (indexGuide == 0) {
					initHomepageGuide();
				}
			}
				break;
			case 4353: {
				initCount();
				// getInt returns 0 when the key is missing, which equals OPT_TYPE_FETCH_CACHE.
				optType = msg.getData().getInt("optType");
				Integer totalCount = msg.getData().getInt(
						"totalCount", 0);
				
				fetchSuccess(optType, totalCount);
			}
				break;
			case 4364: { 
				optType = msg.getData().getInt("optType");
				hiddenLoadingDialog();
				// Passes the shared position field as the row index, so it relies on no other
				// operation changing that field before the reply arrives.
				updateView(position, msg.getData().getString("successMsg"),
						optType);
			}
				break;
			case 4098: {
				optType = msg.getData().getInt("optType");
				fetchFailed(optType);
			}
				break;
			case 4102: {
				hiddenLoadingDialog();
				showTipDialog(msg.getData().getString("errorMsg"));
			}
				break;
			case 4103: {
				hiddenLoadingDialog();
				showPermissionDialog(msg.getData().getString("errorMsg"));
			}
			}
		};

	};

	static class HasInHomeTask extends Thread {

		private WeakReference<IndexFragment> weakReference;
		private IndexFragment activity;

		public HasInHomeTask(IndexFragment context) {
			weakReference = new WeakReference<IndexFragment>(context);
			activity = weakReference.get();
		}

		@Override
		public void run() {
			super.run();
			// Writes indexGuide on this worker thread and then posts 4358, which shows the guide
			// when the stored value is 0.
			activity.indexGuide = activity.maintainService
					.getAndUpdateSysAttrByName("index_guide", 0, 1);
			activity.mHandler
					.sendEmptyMessage(4358);
		}
	}

	/**
	 * Holds the user id and push token given at construction and sends the logout through
	 * UserInfoService on its own thread.
	 */
	static class LogoutTask extends Thread {
		private Context context;
		private Integer userId;
		private String pushToken;

		public LogoutTask(Context context, Integer userId, String pushToken) {
			this.userId = userId;
			this.pushToken = pushToken;
			this.context = context;
		}

		@Override
		public void run() {
			super.run();
			UserInfoService userInfoService = UserInfoService
					.getInstance(context);
			userInfoService.logout(userId, pushToken);
		}

	}

}
