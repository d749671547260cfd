/*
 * Shows the square index screen: a header carousel of activities, two tabs that swap the list
 * between a hot adapter (gallery row plus recommended-users row) and a sort adapter (one row per
 * category with up to six thumbnails), and follow, unfollow and logout actions. Worker threads ask
 * the square and friend services to fill fresh lists and post the outcome to SquarePushHandler,
 * which swaps those lists into the fragment's fields on the main thread and then calls
 * fetchSquarePushSuccess or fetchSquarePushFailed. Content becomes visible only once the activity,
 * gallery and category lists are all non-empty. A failed network refresh falls back to a cache
 * load, and isLeaving keeps a second screen from opening before onActivityResult clears it.
 */
package com.telrolin.htsg.onlinesquare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telrolin.htsg.R;
import com.telrolin.htsg.base.BaseApplication;
import com.telrolin.htsg.base.BaseHandler;
import com.telrolin.htsg.common.keeper.GexinPushClientIdKeeper;
import com.telrolin.htsg.common.keeper.ScreenManager;
import com.telrolin.htsg.common.keeper.UserInfoKeeper;
import com.telrolin.htsg.common.pojo.ActivityDto;
import com.telrolin.htsg.common.pojo.Friend;
import com.telrolin.htsg.common.pojo.ShowWorldDto;
import com.telrolin.htsg.common.pojo.UserOnlineInfo;
import com.telrolin.htsg.friend.service.FriendManagerService;
import com.telrolin.htsg.localcenter.EditableZoomTourActivity;
import com.telrolin.htsg.navigation.DelayInitFragment;
import com.telrolin.htsg.navigation.NavigationActivity;
import com.telrolin.htsg.navigation.NavigationCacheFragment;
import com.telrolin.htsg.navigation.NavigationMenuFragment;
import com.telrolin.htsg.onlinesquare.service.SquareService;
import com.telrolin.htsg.otherhome.OtherHomeIndexActivity;
import com.telrolin.htsg.profile.LoginActivity;
import com.telrolin.htsg.profile.service.UserInfoService;
import com.telrolin.htsg.share.ShareHelper;
import com.telrolin.ui.common.widget.customToast.AppMsg;
import com.telrolin.ui.common.widget.dialog.ZTDialogFragment;
import com.telrolin.ui.common.widget.view.View2Pagers;
import com.telrolin.ui.common.widget.view.View3Pagers;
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
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Square index screen. A header holds the View3Pagers carousel and two tabs that swap the list
 * adapter between the hot rows and the sort rows. Background threads fill new lists and report
 * through handler, which puts them in place of the shown lists.
 */
public class IndexFragment extends DelayInitFragment implements NavigationCacheFragment {

	/**
	 * The optType values travel in handler message bundles to say which load finished: 0 is the
	 * cache load, 1 the network refresh, 2 the recommended users. Success treats 0 and 1 the same
	 * way.
	 */
	private static final int OPT_TYPE_FETCH_CACHE = 0;

	private static final int OPT_TYPE_FETCH_FRIEND = 2;

	private static final int OPT_TYPE_FETCH_REFRESH = 1;

	private DisplayMetrics mMetrics = new DisplayMetrics();

	private FragmentActivity activity;

	/**
	 * Adapter for the right-hand tab; it reads squarePairList from this fragment at bind time.
	 */
	private SquareListViewAdapter mEndLessSquareListAdapter;

	private PullToRefreshListView mListView;

	/**
	 * Reassigned wholesale by SquarePushHandler on the main thread. Adapters read these fields on
	 * every call, so a reassigned list shows after the next notifyDataSetChanged.
	 */
	private List<ActivityDto> activityList = new ArrayList<ActivityDto>();

	private List<ShowWorldDto> galleryList = new ArrayList<ShowWorldDto>();

	private List<UserOnlineInfo> friendList = new ArrayList<UserOnlineInfo>();

	private SquareService servicSquareService;

	private FriendManagerService friendManagerService;

	private UserInfoService userService;

	/**
	 * Each pair is a category title and its worlds. The sort adapter reads the label info from
	 * element 0 of each pair's list, so every list it binds needs at least one world.
	 */
	private List<Pair<String, List<ShowWorldDto>>> squarePairList = new ArrayList<Pair<String, List<ShowWorldDto>>>();

	private List<Pair<String, List<Object>>> squareHotPairList = new ArrayList<Pair<String, List<Object>>>();

	private BaseHandler handler;

	private int limit = 8;

	/**
	 * Blocks a pull-down refresh while a square load runs. Success of a square load clears it, and
	 * so does every failure path.
	 */
	private boolean isLoading = false;

	private View headView;

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	private boolean isRefresh = false;

	protected int index = 0;

	/**
	 * Cleared when any square load succeeds; set again when a network refresh fails and the cache
	 * fallback starts.
	 */
	private boolean isCached = true;

	private DisplayImageOptions options;

	private View3Pagers mView3Pagers;

	private LayoutInflater inflater;

	private GalleryAdapter galleryAdapter;

	private BaseApplication appContext;

	private SquareHotListViewAdapter squareHotListViewAdapter;

	/**
	 * Both page indexes go back to 0 on each pull-down refresh.
	 */
	public int pageRecommendIndex = 0;

	public int pageHotIndex = 0;

	private View loading;

	private ZTLoadingDialog optDialog;

	/**
	 * Row of friendList that the latest follow or unfollow acts on; read back by the handler when
	 * the success message arrives, so only the most recent call's row gets updated.
	 */
	private Integer position;

	private SlidingLayer mSlidingLayer;

	/**
	 * Each worker task stores a fresh flag here before calling its service, so the field holds the
	 * flag of whichever task started last.
	 */
	private AtomicBoolean asyncCache;

	private DisplayMetrics mDisplayMetrics;

	private DisplayImageOptions imageOptions;

	/**
	 * Set once a square load succeeds; loadRecommendUser likewise flips when the friend load
	 * succeeds.
	 */
	private boolean loadSquare = false;

	private boolean loadRecommendUser = false;

	private View rootView;

	// 处理不在同一线程的表现层操作
	public static class SquarePushHandler extends BaseHandler {
		private WeakReference<IndexFragment> weakReference;

		private IndexFragment activity;

		/**
		 * Takes a strong reference out of the weak one at once; handleMessage calls the fragment
		 * through activity.
		 */
		public SquarePushHandler(IndexFragment mContext) {
			weakReference = new WeakReference<IndexFragment>(mContext);
			activity = weakReference.get();
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Integer optType;
			// All branches run on the handler's thread, so the field writes and adapter
			// notifications below happen on the main thread when the handler was built there, as
			// init does.
			switch (msg.what) {
			// Starts both fetch threads again.
			case 4358:
				activity.fetchSquarePush();
				break;
			case 4353:
				optType = msg.getData().getInt("optType");
				// The lists the worker filled take the shown lists' place here, on the main thread,
				// before the adapters are told.
				if (optType.equals(OPT_TYPE_FETCH_FRIEND)) {
					activity.friendList = (List<UserOnlineInfo>) msg.getData().getSerializable("friendList");
				} else {
					activity.activityList = (List<ActivityDto>) msg.getData().getSerializable("activityList");
					activity.galleryList = (List<ShowWorldDto>) msg.getData().getSerializable("worldList");
					activity.squarePairList = (List<Pair<String, List<ShowWorldDto>>>) msg.getData().getSerializable("squarePairList");
				}
				activity.fetchSquarePushSuccess(optType);
				break;
			case 4098:
				String errorMsg = msg.getData().getString("errorMsg");
				// A present optType means a list load failed and goes to fetchSquarePushFailed
				// with that type.
				if (msg.getData().containsKey("optType")) {
					optType = msg.getData().getInt("optType");
					activity.fetchSquarePushFailed(errorMsg, optType);
				} else {
					// a failed follow or unfollow (FriendManagerService sends no optType)
					activity.hiddenOptingDialog();
					activity.showTipDialog(errorMsg);
				}
				break;
			// Shows the dialog whose confirm button logs the user out.
			case 4103:
				errorMsg = msg.getData().getString("errorMsg");
				activity.showPermissionDialog(errorMsg);
				break;
			// Ends a follow or unfollow: hides the waiting dialog and shows the returned message.
			case 4102:
				activity.hiddenOptingDialog();
				errorMsg = msg.getData().getString("errorMsg");
				activity.showTipDialog(errorMsg);
				break;
			// A finished follow or unfollow: the bundle's optType (8 or 9) and isMututal are
			// applied to the row saved in position.
			case 4364:
				activity.hiddenOptingDialog();
				activity.showTipDialog(msg.getData().getString("successMsg"));
				activity.updateView(activity.position, msg.getData());
				break;
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.zhitu_square_index, null);
		headView = inflater.inflate(R.layout.zhitu_square_index_header, null);

		init();
		initListener();
		return rootView;
	}

	private void initListener() {
		// menu
		rootView.findViewById(R.id.relativeLayout_menu).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showNavigatioMenu();
			}
		});

		rootView.findViewById(R.id.relativeLayout_friend).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showSecondaryMenu();
			}
		});

		// 登录
		rootView.findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loginOrRegister();
			}
		});
		// Left tab: hot adapter, the block above the list shown, tab 0 highlighted.
		headView.findViewById(R.id.relativeLayout_left).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mListView.setAdapter(squareHotListViewAdapter);
				headView.findViewById(R.id.linearlayout_above).setVisibility(View.VISIBLE);
				changTabStyle(0);
				squareHotListViewAdapter.notifyDataSetChanged();
			}
		});

		// Right tab: sort adapter, the block above the list hidden, tab 1 highlighted.
		headView.findViewById(R.id.relativeLayout_right).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListView.setAdapter(mEndLessSquareListAdapter);
				headView.findViewById(R.id.linearlayout_above).setVisibility(View.GONE);
				changTabStyle(1);
				mEndLessSquareListAdapter.notifyDataSetChanged();
			}
		});

		// Opening the sliding layer fully launches the world editor; onActivityResult closes the
		// layer again.
		mSlidingLayer.setOnInteractListener(new SlidingLayer.OnInteractListener() {

			@Override
			public void onOpen() {
			}

			@Override
			public void onOpened() {
				createWorld();
			}

			@Override
			public void onClose() {
			}

			@Override
			public void onClosed() {
			}
		});

		mListView.setOnRefreshListener(mOnRefreshListener);
	}

	/**
	 * Highlights the tab whose index equals position (orange text, arrow shown) and grays the
	 * other with its arrow hidden. A value other than 0 or 1 grays both.
	 */
	public void changTabStyle(int position) {
		List<Integer> textList = new ArrayList<Integer>();
		textList.add(R.id.textview_left);
		textList.add(R.id.textview_right);

		List<Integer> arrowList = new ArrayList<Integer>();
		arrowList.add(R.id.imageview_arrow_left);
		arrowList.add(R.id.imageview_arrow_right);

		for (int i = 0; i < 2; i++) {
			if (i == position) {

				((TextView) headView.findViewById(textList.get(i))).setTextColor(getResources().getColor(
						R.color.orange_f37558));
				headView.findViewById(arrowList.get(i)).setVisibility(View.VISIBLE);
			} else {
				((TextView) headView.findViewById(textList.get(i))).setTextColor(getResources().getColor(
						R.color.gray_73726f));
				headView.findViewById(arrowList.get(i)).setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Sets up services, the handler and views. The handler exists before any fetch starts, so
	 * results always have a target. A user who is not online gets the login button, loses the
	 * friend button and loads at once; an online user loads later through initAsyncTask.
	 */
	public void init() {
		appContext = (BaseApplication) activity.getApplication();
		servicSquareService = SquareService.getInstance(activity);
		friendManagerService = FriendManagerService.getInstance(getActivity());
		userService = UserInfoService.getInstance(getActivity());
		activity.getWindowManager().getDefaultDisplay().getMetrics(mMetrics);
		inflater = LayoutInflater.from(activity);
		handler = new SquarePushHandler(this);

		mDisplayMetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);

		if (!this.isOnline()) {

			rootView.findViewById(R.id.btn_login).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.relativeLayout_friend).setVisibility(View.GONE);
		}

		mListView = (PullToRefreshListView) rootView.findViewById(R.id.refreshlist_zhitu);
		// Header is added with no data and not selectable; it is added before setAdapter, which
		// older ListView versions require for header views.
		mListView.getRefreshableView().addHeaderView(headView, null, false);

		// footView
		RelativeLayout footview = new RelativeLayout(activity);
		// Blank footer as tall as the create-button dimension plus 20 pixels, so the list can
		// scroll its last row above that height.
		AbsListView.LayoutParams footParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				getResources().getDimensionPixelSize(R.dimen.common_opt_create_height) + 20);
		footview.setLayoutParams(footParams);
		mListView.getRefreshableView().addFooterView(footview, null, false);

		mView3Pagers = (View3Pagers) headView.findViewById(R.id.view3pager);
		// Lets the carousel coordinate touch handling with the list it sits in.
		mView3Pagers.setParentListView(mListView.getRefreshableView());

		// 适应不同的设备
		int width = mDisplayMetrics.widthPixels;
		// Carousel height is 56% of screen width, truncated: a 1080-pixel-wide screen gives 1080 *
		// 0.56 = 604.8, so 604.
		mView3Pagers.getLayoutParams().height = (int) (width * 0.56);

		// Header stays hidden until the first successful load makes it visible.
		headView.setVisibility(View.GONE);

		// Only pulling down from the top triggers a refresh; onPullUpToRefresh is never reached.
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

		// options (no corner rounding) draws the carousel; imageOptions below rounds corners by 2
		// and draws the row images.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.zhitu_common_bg_title_loading)
				.showImageForEmptyUri(R.drawable.zhitu_common_bg_title_loading)
				.showImageOnFail(R.drawable.zhitu_common_bg_title_load_error).cacheInMemory(true).cacheOnDisc(true)
				.displayer(new RoundedBitmapDisplayer(0)).build();

		imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.zhitu_common_bg_title_loading)
				.showImageForEmptyUri(R.drawable.zhitu_common_bg_title_loading)
				.showImageOnFail(R.drawable.zhitu_common_bg_title_load_error).cacheInMemory(true).cacheOnDisc(true)
				.displayer(new RoundedBitmapDisplayer(2)).build();

		mEndLessSquareListAdapter = new SquareListViewAdapter(this);
		squareHotListViewAdapter = new SquareHotListViewAdapter(this);
		// The hot tab is the one shown first, matching the highlight set by tab clicks.
		mListView.setAdapter(squareHotListViewAdapter);

		loading = rootView.findViewById(R.id.progressBar_loading);
		mSlidingLayer = (SlidingLayer) rootView.findViewById(R.id.slidingLayer);
		RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) mSlidingLayer.getLayoutParams();

		mSlidingLayer.setStickTo(-5);
		rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		rlp.height = ViewGroup.LayoutParams.MATCH_PARENT;
		mSlidingLayer.setOffsetWidth(70);
		// The spinner stays until a success with all three square lists filled, or a cache or
		// friend failure.
		showLoading();

		if (!this.isOnline()) {
			fetchSquarePush();
		}

	}

	/**
	 * Pauses image loading while the list scrolls and while it flings; installed again on every
	 * onResume.
	 */
	private void applyScrollListener() {
		mListView.setOnScrollListener(new PauseOnScrollListener(imageLoader, true, true));
	}

	// 创建世界
	public void createWorld() {
		if (!isLeaving) {
			isLeaving = true;
			Intent intent = new Intent();
			intent.setClass(activity, EditableZoomTourActivity.class);
			intent.putExtra("optType", 2);
			startActivityForResult(intent, 1);
			activity.overridePendingTransition(R.anim.save_state, R.anim.save_state);
		}
	}

	/**
	 * Starts the square load and the recommended-users load on separate threads; each reports to
	 * the handler on its own, in either order.
	 */
	public void fetchSquarePush() {
		new FetchSquarePushLabelIndexTask(this).start();
		new FecthRecommendUserTask(this).start();
	}

	// 更新关注的数据
	public void updateView(int position, Bundle bundle) {
		Integer optType = bundle.getInt("optType");
		int isMututal = bundle.getInt("isMututal");

		if (optType.equals(8)) {
			friendList.get(position).setIsMututal(isMututal);
		} else if (optType.equals(9)) {
			friendList.get(position).setIsMututal(Friend.MUTUTAL_ATTENTION_NON);
		}
		squareHotListViewAdapter.notifyDataSetChanged();
	}

	// 显示另一个用户的主页
	public void showOtherHome(Integer userId) {
		Intent intent = new Intent();
		intent.setClass(this.getActivity(), OtherHomeIndexActivity.class);

		Bundle data = new Bundle();
		data.putInt("userId", userId);
		intent.putExtras(data);
		startActivityForResult(intent, 22);
		this.getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	// 关注操作
	public void concern(Integer position) {
		this.position = position;
		showOptingDialog(getResources().getString(R.string.tip_waiting));
		new ConcernTask(this, friendList.get(position).getId()).start();
	}

	// 取消关注操作
	public void cancelConcern(Integer position) {
		this.position = position;
		showOptingDialog(getResources().getString(R.string.tip_waiting));
		new CancelConcernTask(this, friendList.get(position).getId()).start();
	}

	// 请求的错误信息
	public void showTipDialog(final String tip) {
		AppMsg.Style style = new AppMsg.Style(1000, R.drawable.sdl_dialog_bg);
		AppMsg appMsg = AppMsg.makeText(getActivity(), tip, style);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		appMsg.setLayoutParams(params);
		appMsg.show();
	}

	/**
	 * Builds a new dialog on each call and keeps only the newest in optDialog, which
	 * hiddenOptingDialog hides.
	 */
	public void showOptingDialog(String tip) {
		optDialog = new ZTLoadingDialog(getActivity(), tip, true);
		optDialog.showDialog();
	}

	public void hiddenOptingDialog() {
		if (optDialog != null && optDialog.isShowing()) {
			optDialog.hideDialog();
		}
	}

	// 首页数据获取成功返回
	public void fetchSquarePushSuccess(Integer optType) {
		switch (optType) {
		case OPT_TYPE_FETCH_CACHE:
			isCached = false;
			mListView.onRefreshComplete();
			loadSquare = true;
			break;
		case OPT_TYPE_FETCH_REFRESH:
			isCached = false;
			mListView.onRefreshComplete();
			loadSquare = true;
			break;
		case OPT_TYPE_FETCH_FRIEND:
			loadRecommendUser = true;
			break;
		}

		// Header and list become visible on any success, even while the spinner still shows.
		headView.setVisibility(View.VISIBLE);
		rootView.findViewById(R.id.refreshlist_zhitu).setVisibility(View.VISIBLE);

		if (activityList.size() > 0 && galleryList.size() > 0 && squarePairList.size() > 0) {
			hiddenLoading();
			mView3Pagers.setData(activityList, imageLoader, options, this);
			mView3Pagers.notiflyAdapter();
			mEndLessSquareListAdapter.notifyDataSetChanged();
			squareHotListViewAdapter.notifyDataSetChanged();
		}

		// A friend result leaves the flags alone, since the square load may still be running.
		if (!optType.equals(OPT_TYPE_FETCH_FRIEND)) {
			isRefresh = false;
			isLoading = false;
		}
	}

	// 获取数据失败
	public void fetchSquarePushFailed(String errorMsg, Integer optType) {
		switch (optType) {
		case OPT_TYPE_FETCH_CACHE:
			mListView.onRefreshComplete();
			Toast.makeText(activity.getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
			hiddenLoading();
			break;
		case OPT_TYPE_FETCH_REFRESH:
			isCached = true;
			isLoading = true;
			isRefresh = true;

			new FetchSquarePushLabelIndexCacheTask(this).start();
			break;
		default:
			Toast.makeText(activity.getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
			hiddenLoading();
		}
		// Runs after every branch, so the refresh-fallback branch also ends with isLoading false
		// while its cache task runs.
		isLoading = false;
	}

	/**
	 * Confirm dismisses the dialog and logs out; cancel only dismisses it.
	 */
	public void showPermissionDialog(final String tip) {
		final ZTDialogFragment dialogFragment = new ZTDialogFragment();
		dialogFragment.show(this.getActivity(), tip, "登录错误", "确定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogFragment.dismiss();
				loginOut();
			}
		}, "取消", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogFragment.dismiss();
			}
		}, true);
	}

	/**
	 * The user id and push client id are read as LogoutTask's arguments, before clearLoginStatus
	 * runs, so the server logout gets the values the login status held. The login screen then
	 * opens and the screen stack is cleared.
	 */
	protected void loginOut() {
		new LogoutTask(this.getActivity(), UserInfoKeeper.readUserId(this.getActivity()), GexinPushClientIdKeeper
				.readPushClientId(this.getActivity())).start();
		userService.clearPushToken();
		UserInfoKeeper.clearLoginStatus(this.getActivity());
		// 转向登录界面
		Intent intent = new Intent();
		intent.setClass(this.getActivity(), LoginActivity.class);
		this.startActivity(intent);
		ScreenManager.getScreenManager().popAllActivityExceptOne(null);
		this.getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	private void showLoading() {
		loading.setVisibility(View.VISIBLE);
	}

	private void hiddenLoading() {
		loading.setVisibility(View.GONE);
	}

	public void checkHasNextPage() {

	}

	// 查看字图信息
	public void showWorldInfo(Integer worldId, String title) {
		if (!isLeaving) {
			isLeaving = true;

			Intent intent = new Intent(activity, SquareZTInfoIndexActivity.class);
			intent.putExtra("worldId", worldId);
			intent.putExtra("zhituinfo_request_page", "zhituinfo_request_square");
			intent.putExtra("sort", title);
			startActivity(intent);
			activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}
	}

	// 查看全部
	public void showSortWorld(String sortType, Integer sortCode, String sortDesc) {
		if (!isLeaving) {
			isLeaving = true;

			Intent intent = new Intent(activity, SortSquareActivity.class);
			intent.putExtra("worldLabel", sortType);
			intent.putExtra("worldTagLabel", sortCode);
			intent.putExtra("sortDesc", sortDesc);
			startActivity(intent);
			activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}
	}

	public void showActivityInfoWorld(String activityName, Integer activiId) {
		if (!isLeaving) {
			isLeaving = true;

			Intent intent = new Intent(activity, ActivityInfoActivity.class);
			intent.putExtra("worldLabel", activityName);
			intent.putExtra("worldTagLabel", activiId);
			startActivity(intent);
			activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}
	}

	// 字图分享跳转
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		isLeaving = false;
		switch (requestCode) {
		case 1:
			if (data != null) {
				shareOptUpload(data);
			}

			mSlidingLayer.closeLayer(false);
			if (resultCode == Activity.RESULT_CANCELED && data == null) {
				showDrafts();
			}

			break;
		}
	}

	// 分享信息上传
	public void shareOptUpload(Intent data) {
		if (data != null) {
			Bundle bundle = data.getExtras();
			if (bundle != null && bundle.containsKey("shareInfo")) {
				if (getActivity() instanceof NavigationActivity) {
					NavigationActivity navigationActivity = (NavigationActivity) getActivity();
					NavigationMenuFragment menuFragment = navigationActivity.getmMenuFrag();
					menuFragment.switchFragment(getString(R.string.nav_homepage_index));
					com.telrolin.htsg.homepage.IndexFragment homepage = (com.telrolin.htsg.homepage.IndexFragment) navigationActivity
							.getmContentFrag();
					homepage.startShare(bundle, ShareHelper.EDIT_SHARE);
				}
			}
		}
	}

	// 显示草稿
	public void showDrafts() {
		if (getActivity() instanceof NavigationActivity) {
			NavigationActivity navigationActivity = (NavigationActivity) getActivity();
			NavigationMenuFragment menuFragment = navigationActivity.getmMenuFrag();
			menuFragment.switchFragment(getString(R.string.nav_localcenter_index));
			com.telrolin.htsg.localcenter.IndexFragment localFragment = (com.telrolin.htsg.localcenter.IndexFragment) navigationActivity
					.getmContentFrag();
			localFragment.showDrafts();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		mView3Pagers.stopTimer();
	}

	public void onResume() {
		super.onResume();
		applyScrollListener();
		mView3Pagers.startTimer();

	}

	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (hidden) {
			mView3Pagers.stopTimer();
		} else {
			mView3Pagers.startTimer();
		}
	}

	// 监听刷新操作
	private PullToRefreshBase.OnRefreshListener2<ListView> mOnRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			String label = DateUtils.formatDateTime(activity.getApplicationContext(), System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

			// Do work to refresh the list here.
			if (!isLoading) {
				isRefresh = true;
				isLoading = true;
				galleryList.clear();
				squarePairList.clear();
				mEndLessSquareListAdapter.notifyDataSetChanged();
				squareHotListViewAdapter.notifyDataSetChanged();

				pageRecommendIndex = 0;
				pageHotIndex = 0;
				new FetchSquarePushLabelIndexTask(IndexFragment.this).start();
				new FecthRecommendUserTask(IndexFragment.this).start();
			}
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		AnimateFirstDisplayListener.displayedImages.clear();
	}

	@Override
	public void startCache() {
	}

	@Override
	public void stopCache() {

	}

	@Override
	protected void initAsyncTask() {
		if(this.isOnline()){
			fetchSquarePush();
		}
	}

	/**
	 * Fades each image in the first time its URI loads. The URI set is static and synchronized, so
	 * it is shared by every listener instance and survives until onDestroy clears it.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	/**
	 * Cell side is 29% of screen width minus three paddings, truncated; the wrapper adds one
	 * padding. With a 1080-pixel screen and a 10-pixel padding: 1050 * 0.29 = 304.5, so 304, and
	 * the wrapper is 314 square.
	 */
	class GalleryAdapter extends BaseAdapter {
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
		private WeakReference<IndexFragment> weakReference;
		private IndexFragment activity;

		private int layoutSize;
		private AbsListView.LayoutParams wrapperParams;

		public GalleryAdapter(IndexFragment mContext) {
			weakReference = new WeakReference<IndexFragment>(mContext);
			activity = weakReference.get();

			int width = (int) (mDisplayMetrics.widthPixels - 3 * activity.getResources().getDimension(
					R.dimen.square_index_recommened_layout_padding));
			layoutSize = (int) (width * 0.29);
			wrapperParams = new AbsListView.LayoutParams((int) (layoutSize + activity.getResources().getDimension(
					R.dimen.square_index_recommened_layout_padding)), (int) (layoutSize + activity.getResources()
					.getDimension(R.dimen.square_index_recommened_layout_padding)));
		}

		@Override
		public int getCount() {
			return galleryList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				view = inflater.inflate(R.layout.zhitu_square_index_recommend_item, null);
				view.setLayoutParams(wrapperParams);
			}

			ImageView imageView = (ImageView) view.findViewById(R.id.imageview_recommend);

			RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.relativeLayout_recommend);

			layout.getLayoutParams().width = layoutSize;
			layout.getLayoutParams().height = layoutSize;

			// Binds an image only for a position inside the current galleryList, so a list
			// replaced between layout and binding cannot throw here.
			if (galleryList.size() > 0 && position < galleryList.size()) {
				activity.imageLoader.displayImage(galleryList.get(position).getTitlePath(), imageView, activity.options);
			}
			return view;
		}

	}

	/**
	 * Cache fallback: starts without delay and hands the service new empty lists plus the cache
	 * result type.
	 */
	static class FetchSquarePushLabelIndexCacheTask extends Thread {
		private WeakReference<IndexFragment> weakReference;

		private IndexFragment activity;

		public FetchSquarePushLabelIndexCacheTask(IndexFragment mContext) {
			weakReference = new WeakReference<IndexFragment>(mContext);
			activity = weakReference.get();
		}

		@Override
		public void run() {
			super.run();
			try {
				Thread.sleep(0);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			AtomicBoolean asyncCache = new AtomicBoolean(false);
			activity.asyncCache = asyncCache;
			// The service fills new lists and reports them through handler with
			// OPT_TYPE_FETCH_CACHE.
			activity.servicSquareService.queryCacheSquarePushLabel(activity.asyncCache, new ArrayList<ActivityDto>(),
					new ArrayList<ShowWorldDto>(), new ArrayList<Pair<String, List<ShowWorldDto>>>(), activity.handler, OPT_TYPE_FETCH_CACHE);

		}
	}

	// 获取广场首页信息
	static class FetchSquarePushLabelIndexTask extends Thread {
		private WeakReference<IndexFragment> weakReference;

		private IndexFragment activity;

		public FetchSquarePushLabelIndexTask(IndexFragment mContext) {
			weakReference = new WeakReference<IndexFragment>(mContext);
			activity = weakReference.get();
		}

		@Override
		public void run() {
			super.run();
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			AtomicBoolean asyncCache = new AtomicBoolean(false);
			activity.asyncCache = asyncCache;
			activity.servicSquareService.querySquarePushLabelIndex(new ArrayList<ActivityDto>(), new ArrayList<ShowWorldDto>(),
					new ArrayList<Pair<String, List<ShowWorldDto>>>(), activity.asyncCache, activity.handler, true,
					OPT_TYPE_FETCH_REFRESH);
		}
	}

	// 获取推荐数据
	static class FecthRecommendUserTask extends Thread {
		private WeakReference<IndexFragment> weakReference;

		private IndexFragment fragment;

		public FecthRecommendUserTask(IndexFragment mContext) {
			weakReference = new WeakReference<IndexFragment>(mContext);
			fragment = weakReference.get();
		}

		@Override
		public void run() {
			super.run();
			AtomicBoolean asyncCache = new AtomicBoolean(false);
			fragment.asyncCache = asyncCache;
			fragment.friendManagerService.querySquareRecommend(new ArrayList<UserOnlineInfo>(), fragment.asyncCache,
					fragment.handler, OPT_TYPE_FETCH_FRIEND);
		}
	}

	// 首页adapter
	static class SquareHotListViewAdapter extends BaseAdapter {
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
		private WeakReference<IndexFragment> weakReference;
		private IndexFragment activity;

		public SquareHotListViewAdapter(IndexFragment mContext) {
			weakReference = new WeakReference<IndexFragment>(mContext);
			activity = weakReference.get();
		}

		@Override
		public int getCount() {
			if (activity.galleryList.size() > 0) {
				if (activity.isOnline() && activity.friendList.size() > 0) {
					return 2;
				} else {
					return 1;
				}
			} else {
				return 0;
			}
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
		public View getView(final int position, View convertView, ViewGroup parent) {

			View titleView;

			// Inflates a new row on every call instead of reusing convertView, so each redraw
			// builds a fresh pager.
			titleView = activity.inflater.inflate(R.layout.zhitu_square_index_hot_content, null);
			final View2Pagers view2Pagers = (View2Pagers) titleView.findViewById(R.id.view2pager);

			view2Pagers.setParentListView(activity.mListView.getRefreshableView());

			if (position == 0) {
				// The gallery pager is filled only with at least 6 items, and the friend pager
				// only with at least 3 users; below that the row shows an unfilled pager.
				if (activity.galleryList.size() != 0 && activity.galleryList.size() >= 6) {
					view2Pagers.setHotData(activity.galleryList, activity.imageLoader, activity.imageOptions,
							activity.mDisplayMetrics, activity);
					view2Pagers.notiflyAdapter();

				}
			} else if (position == 1) {
				if (activity.friendList.size() != 0 && activity.friendList.size() >= 3) {
					view2Pagers.setRecommendData(activity.friendList, activity.imageLoader, activity.imageOptions,
							activity.mDisplayMetrics, activity);
					view2Pagers.notiflyAdapter();
				}
			}

			return titleView;
		}

	}

	/**
	 * Passes type 9, the same value updateView checks for an unfollow.
	 */
	static class CancelConcernTask extends Thread {
		private WeakReference<IndexFragment> weakReference;

		private IndexFragment fragment;

		private Integer concernId;

		public CancelConcernTask(IndexFragment mContext, Integer concernId) {
			weakReference = new WeakReference<IndexFragment>(mContext);
			fragment = weakReference.get();
			this.concernId = concernId;
		}

		@Override
		public void run() {
			super.run();
			AtomicBoolean asyncCache = new AtomicBoolean(false);
			fragment.asyncCache = asyncCache;
			Integer uesrId = UserInfoKeeper.readUserId(fragment.getActivity());
			fragment.friendManagerService.cancelConcern(uesrId, concernId, fragment.asyncCache, fragment.handler,
					9);
		}
	}

	/**
	 * Passes type 8, the same value updateView checks for a follow.
	 */
	static class ConcernTask extends Thread {
		private WeakReference<IndexFragment> weakReference;

		private IndexFragment fragment;

		private Integer concernId;

		public ConcernTask(IndexFragment mContext, Integer concernId) {
			weakReference = new WeakReference<IndexFragment>(mContext);
			fragment = weakReference.get();
			this.concernId = concernId;
		}

		@Override
		public void run() {
			super.run();
			AtomicBoolean asyncCache = new AtomicBoolean(false);
			fragment.asyncCache = asyncCache;
			Integer uesrId = UserInfoKeeper.readUserId(fragment.getActivity());
			fragment.friendManagerService.concern(uesrId, concernId, fragment.asyncCache, fragment.handler,
					8);
		}
	}

	/**
	 * Runs the server logout off the main thread with an id and token captured earlier, so
	 * clearing local login state does not affect it.
	 */
	static class LogoutTask extends Thread {
		private Integer userId;

		private String pushToken;

		private Context context;

		public LogoutTask(Context context, Integer userId, String pushToken) {
			this.userId = userId;
			this.pushToken = pushToken;
			this.context = context;
		}

		@Override
		public void run() {
			super.run();
			UserInfoService userInfoService = UserInfoService.getInstance(context);
			userInfoService.logout(userId, pushToken);
		}
	}

	static class SquareListViewAdapter extends BaseAdapter {
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
		private WeakReference<IndexFragment> weakReference;
		private IndexFragment activity;

		public SquareListViewAdapter(IndexFragment mContext) {
			weakReference = new WeakReference<IndexFragment>(mContext);
			activity = weakReference.get();
		}

		@Override
		public int getCount() {
			// A null list counts as empty, giving no rows.
			return activity.squarePairList != null ? activity.squarePairList.size() : 0;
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			View titleView;
			titleView = convertView;

			if (titleView == null) {
				titleView = activity.inflater.inflate(R.layout.zhitu_square_index_sort_item, null);
			}

			/**
			 * titleworld加载图片
			 */
			if (activity.squarePairList.size() != 0 && position < activity.squarePairList.size()) {

				TextView sortText = (TextView) titleView.findViewById(R.id.textview_sort);
				sortText.setText(activity.squarePairList.get(position).first);

				TextView desc = (TextView) titleView.findViewById(R.id.textview_zhitu_desc);
				desc.setText(activity.squarePairList.get(position).second.get(0).getLabelInfo().getLabelDesc());

				int width = (int) (activity.mDisplayMetrics.widthPixels - 6
						* activity.getResources().getDimension(R.dimen.homepage_zhituworld_padding));
				int size = (int) (width * 0.33);

				View btnView;

				List<Integer> btnBgList = new ArrayList<Integer>();
				btnBgList.add(R.id.btn_titleworld_bg0);
				btnBgList.add(R.id.btn_titleworld_bg1);
				btnBgList.add(R.id.btn_titleworld_bg2);
				btnBgList.add(R.id.btn_titleworld_bg3);
				btnBgList.add(R.id.btn_titleworld_bg4);
				btnBgList.add(R.id.btn_titleworld_bg5);

				List<Integer> fragLayoutList = new ArrayList<Integer>();
				fragLayoutList.add(R.id.framelayout_img0);
				fragLayoutList.add(R.id.framelayout_img1);
				fragLayoutList.add(R.id.framelayout_img2);
				fragLayoutList.add(R.id.framelayout_img3);
				fragLayoutList.add(R.id.framelayout_img4);
				fragLayoutList.add(R.id.framelayout_img5);

				List<Integer> titleList = new ArrayList<Integer>();
				titleList.add(R.id.titleworld_img0);
				titleList.add(R.id.titleworld_img1);
				titleList.add(R.id.titleworld_img2);
				titleList.add(R.id.titleworld_img3);
				titleList.add(R.id.titleworld_img4);
				titleList.add(R.id.titleworld_img5);

				for (int i = 0; i < 6; i++) {
					int j = i + 0;
					if (j < activity.squarePairList.get(position).second.size()) {
						final ShowWorldDto worldDto = activity.squarePairList.get(position).second.get(j);
						btnView = titleView.findViewById(btnBgList.get(i));
						btnView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								// Reads squarePairList at click time by position, so the title
								// comes from whatever list is current when the user taps.
								activity.showWorldInfo(worldDto.getId(), activity.squarePairList.get(position).first);
							}
						});
						titleView.findViewById(fragLayoutList.get(i)).getLayoutParams().width = size;
						titleView.findViewById(fragLayoutList.get(i)).getLayoutParams().height = size;
						String titlePath = worldDto.getTitleThumbPath();
						ImageView imageView = (ImageView) titleView.findViewById(titleList.get(i));
						// A null thumbnail path loads nothing into the image view.
						if (titlePath != null) {
							activity.imageLoader.displayImage(titlePath, imageView, activity.imageOptions,
									animateFirstListener);
						}
					} else
						break;
				}
			} else {
				// A position past the list returns the row without binding or click handlers.
				return titleView;
			}

			// The info area opens the category using the title and the first world's label id and
			// description.
			titleView.findViewById(R.id.relativelayout_zhitu_info).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					activity.showSortWorld(activity.squarePairList.get(position).first, activity.squarePairList
							.get(position).second.get(0).getLabelInfo().getId(), activity.squarePairList.get(position).second
					        .get(0).getLabelInfo().getLabelDesc());
				}
			});

			return titleView;
		}
	}

}
