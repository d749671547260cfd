/*
 * Drives the signed-in user's home screen: a header with profile, counts and tab buttons sits
 * above one list whose adapter is swapped between the user's online worlds, their collected
 * worlds, and a two-column grid of local drafts. Work runs on plain Thread subclasses that call
 * singleton services with mHandler, and results come back as numbered messages that
 * ZTWorldIndexHandler turns into UI changes. The static CURRENT_TAB_TAG decides which list a page
 * result, like, collect or delete applies to, and the position field carries the row index from a
 * click into the task it starts. Online paging goes through ZTEndlessAdapter, which asks for the
 * next page only while isLoading is false and limit is below that tab's total. init must run
 * before initListener, since it looks up the buttons and views the listeners are attached to.
 */
package com.telrolin.htsg.localcenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telrolin.htsg.R;
import com.telrolin.htsg.base.BaseApplication;
import com.telrolin.htsg.base.BaseHandler;
import com.telrolin.htsg.comment.CommentIndexActivity;
import com.telrolin.htsg.common.constants.Constants;
import com.telrolin.htsg.common.constants.ShareConstants;
import com.telrolin.htsg.common.helper.AnimationHelper;
import com.telrolin.htsg.common.keeper.GexinPushClientIdKeeper;
import com.telrolin.htsg.common.keeper.ScreenManager;
import com.telrolin.htsg.common.keeper.UserInfoKeeper;
import com.telrolin.htsg.common.pojo.ShareInfo;
import com.telrolin.htsg.common.pojo.UserInfo;
import com.telrolin.htsg.common.pojo.UserOnlineInfo;
import com.telrolin.htsg.common.pojo.ZTWorldDto;
import com.telrolin.htsg.common.pojo.ZTWorldOnlineDto;
import com.telrolin.htsg.common.util.AnimationUtil;
import com.telrolin.htsg.common.util.DateUtil;
import com.telrolin.htsg.common.util.DimensUtil;
import com.telrolin.htsg.common.util.StringUtil;
import com.telrolin.htsg.localcenter.service.OnlineZTWorldService;
import com.telrolin.htsg.localcenter.service.ZTWorldService;
import com.telrolin.htsg.navigation.DelayInitFragment;
import com.telrolin.htsg.navigation.NavigationActivity;
import com.telrolin.htsg.navigation.NavigationCacheFragment;
import com.telrolin.htsg.navigation.NavigationMenuFragment;
import com.telrolin.htsg.onlinesquare.SquareZTInfoIndexActivity;
import com.telrolin.htsg.onlinezoomtour.OnlineZoomTourActivity;
import com.telrolin.htsg.otherhome.OtherHomeIndexActivity;
import com.telrolin.htsg.profile.LoginActivity;
import com.telrolin.htsg.profile.ProfileActivity;
import com.telrolin.htsg.profile.service.UserInfoService;
import com.telrolin.htsg.share.ShareHelper;
import com.telrolin.ui.common.widget.ZTEndlessAdapter;
import com.telrolin.ui.common.widget.customToast.AppMsg;
import com.telrolin.ui.common.widget.dialog.PopupListMenuDialogFragment;
import com.telrolin.ui.common.widget.dialog.ZTDialogFragment;
import com.telrolin.ui.common.widget.face.FaceConversionUtil;
import com.telrolin.ui.common.widget.view.ResizeRelativeLayout;
import com.telrolin.ui.common.widget.view.ZTLoadingDialog;
import com.slidinglayer.SlidingLayer;
import com.callario.core.DisplayImageOptions;
import com.callario.core.ImageLoader;
import com.callario.core.assist.PauseOnScrollListener;
import com.callario.core.display.FadeInBitmapDisplayer;
import com.callario.core.display.RoundedBitmapDisplayer;
import com.callario.core.download.ImageDownloader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Lifecycle order: onCreate keeps the host activity, onCreateView inflates the layout and wires
 * views and listeners, initAsyncTask starts the first data loads, and onActivityResult routes the
 * results of the screens this fragment opens, keyed by request code.
 */
public class IndexFragment extends DelayInitFragment implements NavigationCacheFragment {
	
	public static final String TAG = "localcenter.IndexFragment";
	
	/**
	 * Inflated root; the title name, zoom overlay, sliding layer and loading bar are found here,
	 * while tab buttons and profile views are found in header.
	 */
	private View rootView;
	private FragmentActivity activity;
	private ImageView userAvatar;
	private TextView userName;
	private TextView draftsCount;
	private PullToRefreshListView mListView;
	private ListView actualListView;
	private SlidingLayer mSlidingLayer;
	
	/**
	 * Full-width overlay showing the avatar enlarged; avatarZoomLayout is the container that
	 * animates and takes the closing tap.
	 */
	private ImageView avatarZoomView;
	private ViewGroup avatarZoomLayout;
	// 上次头像位置
	private int[] avatarZoomPivot;
	
	private View header;
	private View loading;
	// 用户在线信息
	public UserOnlineInfo onlineInfo;

	private ZTWorldService worldService;

	private OnlineZTWorldService onlineZTService;
	
	private UserInfoService userService;

	private LayoutInflater inflater;
	private DisplayMetrics mDisplayMetrics;
	
	private ResizeRelativeLayout inputmothodChange;
	private RelativeLayout inputmethodcreateMap;

	/**
	 * Rows of the world tab, read by HomePageListViewAdapter; pages are appended by
	 * addCacheDataToFoot, and the last row's id is the cursor for the next page.
	 */
	private List<ZTWorldOnlineDto> mWorldDtoList = new ArrayList<ZTWorldOnlineDto>();
	/**
	 * Rows of the collection tab, read by HomePageCollectionListViewAdapter; the last row's
	 * interact id is the cursor for the next page.
	 */
	private List<ZTWorldOnlineDto> mCollectionDtoList = new ArrayList<ZTWorldOnlineDto>();
	/**
	 * Buffer handed to the online service with every page request; addCacheDataToFoot copies its
	 * contents into whichever tab list CURRENT_TAB_TAG names.
	 */
	private List<ZTWorldOnlineDto> mCacheDtoList = new ArrayList<ZTWorldOnlineDto>();
	/**
	 * Local drafts grouped into sections, each pair holding a section title and its drafts; the
	 * drafts adapters read it directly, and handler message 4353 replaces the whole list rather
	 * than editing it.
	 */
	public List<Pair<String, List<ZTWorldDto>>> draftsPair = new ArrayList<Pair<String, List<ZTWorldDto>>>();

	/**
	 * Two-column grid over draftsPair, shown on the drafts tab and as the offline starting
	 * adapter.
	 */
	private DraftsGridViewAdapter draftsGridViewAdapter;
	/**
	 * One-row placeholder shown on the drafts tab when draftsPair is empty.
	 */
	private DraftsTextViewAdapter draftsTextViewAdapter;
	
	/**
	 * Wrap the world and collection adapters and call cacheInBackground as the user nears the end,
	 * which is how further pages are requested.
	 */
	private ZTEndlessAdapter mEndLessWorldListAdapter;
	private ZTEndlessAdapter mEndLessCollectionListAdapter;

	/**
	 * Every task posts its result through this field; showDrafts replaces it with a new instance,
	 * and tasks read whichever instance it holds when they post.
	 */
	private ZTWorldIndexHandler mHandler;
	
	/**
	 * Row index of the item a like, collect or delete was started on; each task copies it in its
	 * constructor, and message 4364 passes the current value to updateView.
	 */
	private int position;
	private ZTLoadingDialog optDialog;
	private RelativeLayout ztBtn;
	
	private RelativeLayout draftsBtn;
	
	private RelativeLayout collectionBtn;
	private RelativeLayout profileBtn;
	
	/**
	 * Static, so it is shared by every instance and readable from the static task classes on their
	 * own threads; its values equal the tags set in initTab, which changeTabBG matches against.
	 */
	private static String CURRENT_TAB_TAG = "已织图";
	
	/**
	 * Filled by initTab in the order world, drafts, collection, profile; changeTabBG indexes its
	 * three id arrays with the same positions.
	 */
	List<RelativeLayout> tabList = new ArrayList<RelativeLayout>();
	
	/**
	 * Set before a page task is started and cleared in fetchSuccess or fetchFailed;
	 * cacheInBackground starts nothing while it is true.
	 */
	private boolean isLoading = false;

	/**
	 * Totals reported with the last page result of each tab; they stay 0 until then, so
	 * cacheInBackground requests nothing before a first page arrives.
	 */
	private int worldTotalCount = 0;
	private int collectionTotalCount = 0;
	
	/**
	 * Page size sent to the services, also compared with the totals to decide whether more pages
	 * exist.
	 */
	private int limit = 10;
	/**
	 * Length handed to StringUtil.getShortCut for the location text in list rows.
	 */
	private int locationDescLimit = 5;
	
	/**
	 * Shared image loader; the option sets below choose placeholders, caching and display effect
	 * for each kind of image.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	private DisplayImageOptions avatarOptions;
	private DisplayImageOptions avatarLargeOptions;
	private DisplayImageOptions avatarZoomOptions;
	
	/**
	 * Lets the global layout listener in init size the zoom view on the first layout pass only.
	 */
	private boolean isInitLayout = true;
	
	/**
	 * Shared by the current tab's requests; clearImageWoker sets it to true and puts a fresh
	 * flag in its place.
	 */
	private AtomicBoolean mAsyncTaskCache = new AtomicBoolean();
	
	/**
	 * Created by startShare and released in onDestroy; it starts the upload share once its service
	 * connects.
	 */
	private ShareHelperUpload mShareHelper;
	/**
	 * Read by ShareHelperUpload when its service connects, so startShare sets this and
	 * shareTitlePath before creating the helper.
	 */
	private ShareInfo shareInfo;
	private String shareTitlePath;
	
	/**
	 * 标记是否是草稿箱的初次访问数据
	 */
	private boolean isFirstLoadDrafts = false;

	/**
	 * The host activity is stored here because init, run later from onCreateView, and most click
	 * handlers use this field.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with no parent; init and initListener then run in that order, because the
		// listeners go onto buttons that init and initTab look up.
		rootView = inflater.inflate(R.layout.zhitu_homepage_local_index_zt, null);
		init();
		initListener();
		return rootView;
	}
	
	/**
	 * Builds services, handler, image options, the list with header and footer, all four adapters
	 * and the sliding layer, then picks the starting adapter by online state and starts the user
	 * info load.
	 */
	public void init() {
		worldService = ZTWorldService.getInstance(activity.getApplicationContext());
		onlineZTService = OnlineZTWorldService.getInstance(activity.getApplicationContext());
		userService = UserInfoService.getInstance(activity.getApplicationContext());
		// The handler created here is the one each task reads from mHandler when it posts its
		// result.
		mHandler = new ZTWorldIndexHandler(this);
		// widthPixels from these metrics sizes the avatar zoom view and the image frames in every
		// list row.
		mDisplayMetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
		inflater = LayoutInflater.from(activity);
		
		// World cover images: a loading placeholder also used for empty URIs, an error image on
		// failure, memory and disk caching and a 200 ms fade in.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.zhitu_common_bg_title_loading)
		.showImageForEmptyUri(R.drawable.zhitu_common_bg_title_loading)
		.showImageOnFail(R.drawable.zhitu_common_bg_title_load_error)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.displayer(new FadeInBitmapDisplayer(200)).build();
		
		
		// Small avatars in collection rows, rounded with radius 10; one empty-avatar image stands
		// in while loading, for empty URIs and on failure.
		avatarOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.zhitu_common_bg_avatar_empty)
		.showImageForEmptyUri(R.drawable.zhitu_common_bg_avatar_empty)
		.showImageOnFail(R.drawable.zhitu_common_bg_avatar_empty)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.displayer(new RoundedBitmapDisplayer(10)).build();
		
		// Large avatar in the header, rounded with radius 5, with its own empty-avatar image in
		// all three cases.
		avatarLargeOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.zhitu_common_bg_avatar_large_empty)
		.showImageForEmptyUri(R.drawable.zhitu_common_bg_avatar_large_empty)
		.showImageOnFail(R.drawable.zhitu_common_bg_avatar_large_empty)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.displayer(new RoundedBitmapDisplayer(5)).build();
		
		mListView = (PullToRefreshListView) rootView.findViewById(R.id.refreshlist_zhitu);
		// The wrapped ListView carries the header, footer and adapters; mListView is the
		// pull-to-refresh container around it.
		actualListView = mListView.getRefreshableView();
		actualListView.setDivider(null);
		// Inflated against the list for its layout params but not attached, since addHeaderView
		// attaches it below.
		header = inflater
				.inflate(
						R.layout.zhitu_homepage_local_index_zt_userinfo,
						actualListView, false);
		
		// initTab looks up the tab buttons inside this header, so it must follow the inflate and
		// precede initListener.
		initTab();
		
		// Added as a non-selectable header, so it sits ahead of the adapter rows whichever adapter
		// is set.
		actualListView.addHeaderView(header, null, false);
		
		userAvatar = (ImageView) header.findViewById(R.id.imageview_user_avatar);
		// The title bar name comes from rootView, not the header; the header has its own name
		// view, set in initUserInfo.
		userName = (TextView) rootView.findViewById(R.id.textview_user_name);
		draftsCount = (TextView) header.findViewById(R.id.textview_drafts_count);
		avatarZoomView = (ImageView) rootView.findViewById(R.id.imageview_avatar_zoom);
		avatarZoomLayout = (ViewGroup) rootView.findViewById(R.id.viewgroup_avatar_zoom);
		// On the first layout the zoom view is sized to the full screen width with the header
		// avatar's aspect ratio: an avatar measured at 150 by 150 on a 1080-pixel-wide screen
		// gives a 1080 by 1080 zoom view.
		avatarZoomView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				if(isInitLayout) {
					isInitLayout = false;
					
					float ratio = userAvatar.getMeasuredHeight() / (float)userAvatar.getMeasuredWidth();
					// A non-positive ratio, as with an avatar measured at height 0, falls back to
					// square.
					if(ratio <= 0) {
						ratio = 1f;
					}
					
					ViewGroup.LayoutParams params = avatarZoomView.getLayoutParams();
					params.width = mDisplayMetrics.widthPixels;
					params.height = (int)(params.width * ratio);
					avatarZoomView.setLayoutParams(params);
				}
			}
		});
		
		// Empty, non-selectable footer as tall as common_opt_create_height, kept below the last
		// row of every adapter.
		RelativeLayout footview = new RelativeLayout(activity);
		AbsListView.LayoutParams footParams = new AbsListView.LayoutParams(
				LayoutParams.MATCH_PARENT,
				getResources().getDimensionPixelSize(
						R.dimen.common_opt_create_height));
		footview.setLayoutParams(footParams);
		actualListView.addFooterView(footview, null, false);
		
		BaseAdapter worldListAdapter = new HomePageListViewAdapter(this);
		BaseAdapter collectionListAdapter = new HomePageCollectionListViewAdapter(this);
		
		// Endless wrappers for the world and collection lists; both show the shared pending row
		// layout while more rows are awaited.
		mEndLessWorldListAdapter = new ZTEndlessAdapter(getActivity(), worldListAdapter,
					R.layout.zhitu_common_vertical_pending) {
				
				@Override
				protected void cacheInBackground() {
					// Next world page: with limit 10, worldTotalCount 25 and no load running, a
					// LoadNextPageWorldListTask starts; with a total of 8, or while isLoading is
					// true, nothing starts.
					if (limit < worldTotalCount && !isLoading) {
						isLoading = true;
						new LoadNextPageWorldListTask(IndexFragment.this).start();
					}
				}
			};
			
		mEndLessCollectionListAdapter = new ZTEndlessAdapter(getActivity(), collectionListAdapter,
					R.layout.zhitu_common_vertical_pending) {
				
				@Override
				protected void cacheInBackground() {
					// Same gate for the collection tab, compared with collectionTotalCount.
					if (limit < collectionTotalCount && !isLoading) {
						isLoading = true;
						new LoadNextPageCollectionListTask(IndexFragment.this).start();
					}
				}
			};
		
		draftsGridViewAdapter = new DraftsGridViewAdapter(this);
		draftsTextViewAdapter = new DraftsTextViewAdapter(this);

		// Pull-to-refresh gestures are off; further pages come only through the endless adapters.
		mListView.setMode(PullToRefreshBase.Mode.DISABLED);
		
		mSlidingLayer = (SlidingLayer) rootView.findViewById(R.id.slidingLayer);
		
		
		// layout at the gravity bottom
		RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) mSlidingLayer.getLayoutParams();
        // The layer gets stick-to value -5 and offset width 70; rlp is its own params object,
        // edited in place to fill the parent and align to its bottom.
        mSlidingLayer.setStickTo(-5);
        rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rlp.width = LayoutParams.MATCH_PARENT;
        rlp.height = LayoutParams.MATCH_PARENT;
        mSlidingLayer.setOffsetWidth(70);
		// Loading bar shown at the end of init and hidden by the handler when results or failures
		// arrive.
		loading = rootView.findViewById(R.id.progressBar_loading);

		// Runs after the header exists because it changes icons inside it.
		initSocialIcon();
		
		// Online, the world list shows first and FetchOnlineInfoTask loads the header counts;
		// offline, the login button replaces the friend button and the drafts grid is shown.
		if (this.isOnline()) {
			actualListView.setAdapter(mEndLessWorldListAdapter);
			new FetchOnlineInfoTask(this).start();
		}
		else {
			rootView.findViewById(R.id.btn_login).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.relativeLayout_friend).setVisibility(View.GONE);
			actualListView.setAdapter(draftsGridViewAdapter);
		}
		
		// User info loads in both modes; its reply fills the header through initUserInfo, in its
		// online or offline form.
		new FetchUserInfoTask(this).start();
		showLoading();
	}
	
	/**
	 * Online header fill: large avatar with fallback to the small one, names in title and header,
	 * draft count, optional label, and the signature row that opens SignatureActivity.
	 */
	private void initUserInfo(UserInfo userInfo, Integer worldCount) {
		
		// A null large avatar path falls back to the small one; an empty string is kept as it is.
		String path = userInfo.getUserAvatarL();
		if (path == null) {
			path = userInfo.getUserAvatar();
		}
		
		imageLoader.displayImage(path, userAvatar, avatarLargeOptions);
		userName.setText(userInfo.getUserName());
		
		((TextView) header.findViewById(R.id.textview_username)).setText(userInfo.getUserName());
		
		// The value goes into the drafts count view, which updateDraftCount later adjusts by
		// parsing this text.
		draftsCount.setText(worldCount.toString());
		// The label line is written only for a non-null, non-empty label; otherwise it keeps its
		// layout text.
		if (userInfo.getUserLabel() != null && !userInfo.getUserLabel().equals("")) {
			((TextView) header.findViewById(R.id.textview_label)).setText("标签：" + userInfo.getUserLabel());
		}
		final TextView signature = (TextView) header.findViewById(R.id.textview_signature);
		signature.setText(userInfo.getSignature());
		// 编辑签名
		header.findViewById(R.id.linearlayout_userinfo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Starts the editor with the signature currently shown; onActivityResult writes
				// the returned text back into the same view on RESULT_OK.
				Intent intent = new Intent(activity, SignatureActivity.class);
				intent.putExtra(Constants.EXTRAS_SIGNATURE, signature.getText().toString());
				startActivityForResult(intent, Constants.REQUEST_CODE_ACTION_SIGNATURE);
			}
		});
		
		// The zoom overlay shows the same image path as the header avatar.
		imageLoader.displayImage(path, avatarZoomView, avatarZoomOptions);
	}
	
	/**
	 * Offline header fill: the title image replaces the title name, a fixed resource image stands
	 * in for the avatar, the label is hidden and only the draft count is set.
	 */
	private void initUserInfo(Integer worldCount) {
		
		((TextView) rootView.findViewById(R.id.textview_user_name)).setVisibility(View.GONE);
		((ImageView) rootView.findViewById(R.id.imageview_titleview)).setVisibility(View.VISIBLE);

		ImageView userAvatar = ((ImageView) header.findViewById(R.id.imageview_user_avatar));
		TextView draftsCount = ((TextView) header.findViewById(R.id.textview_drafts_count));
		
		String path = "drawable://2130837978";
		
		// 隐藏标签
		header.findViewById(R.id.textview_label).setVisibility(View.GONE);
		imageLoader.displayImage(path, userAvatar, avatarLargeOptions);
		
		draftsCount.setText(worldCount.toString());
		
	}
	
	/**
	 * Writes the world and keep counts from onlineInfo, so onlineInfo must be set first, by
	 * message 4615; updateView's uncollect case calls it again after lowering the keep count.
	 */
	private void initOnlineInfo() {

		TextView worldCount = ((TextView) header.findViewById(R.id.textview_world_count));
		TextView keepCount = ((TextView) header.findViewById(R.id.textview_keep_count));
		worldCount.setText(onlineInfo.getWorldCount().toString());
		keepCount.setText(onlineInfo.getKeepCount().toString());
	}

	// 社交图标的点亮
	private void initSocialIcon() {
		// ShareSDK is initialised before any platform is looked up; each of the three platforms
		// that reports isValid gets its header icon lit.
		ShareSDK.initSDK(activity, ShareConstants.enableStatistics);
		Platform sinaWeibo = ShareSDK.getPlatform(activity, "SinaWeibo");
		Platform qzone = ShareSDK.getPlatform(activity,  "QZone");
		Platform renren = ShareSDK.getPlatform(activity,  "Renren");
		if (sinaWeibo.isValid()) {
			lightUpSinaIcon();
		}

		if (qzone.isValid()) {
			lightUpQzoneIcon();
		}
		
		if (renren.isValid()) {
			lightUpRenRenIcon();
		}
		
	}

	// 为各个按钮设置监听
	private void initListener() {
		// 已织图按钮
		ztBtn.setOnClickListener(new OnClickListener() {

			// World tab: offline it leads to login; online it cancels work for the old tab,
			// selects and highlights this tab, shows the world list, then either loads the first
			// page or reuses the rows it already has.
			public void onClick(View v) {
				if (!isOnline())
				{
					offlinelineOpt();
				}
				else
				{
					// Sets the old tab's flag before CURRENT_TAB_TAG changes, so tasks already
					// running keep the set flag while tasks started after this get a fresh one.
					clearImageWoker();
					CURRENT_TAB_TAG = "已织图";
					changeTabBG(CURRENT_TAB_TAG);
					restartImageWoker();
	
					actualListView.setAdapter(mEndLessWorldListAdapter);
					// A null or empty list means no page has arrived yet, so the first page is
					// requested.
					if(mWorldDtoList == null || mWorldDtoList.size() == 0){
						preData();
					} else {
						// Existing rows are redrawn and checkHasNextPage turns appending on or off
						// against this tab's stored total.
						mEndLessWorldListAdapter.notifyDataSetChanged();
						// 恢复自动更新
						checkHasNextPage();
					}
				}
			}
		});

		// 草稿箱按钮
		draftsBtn.setOnClickListener(new OnClickListener() {

			// The drafts tab acts only while online; offline the click does nothing.
			public void onClick(View v) {
				if (isOnline())
				{
	    			clearImageWoker();
					CURRENT_TAB_TAG = "草稿箱";
					changeTabBG(CURRENT_TAB_TAG);
					restartImageWoker();
					
					actualListView.setAdapter(draftsGridViewAdapter);
					// An empty draftsPair triggers a reload through toDrafts; otherwise the grid
					// is redrawn from the sections already held.
					if(draftsPair == null || draftsPair.size() == 0){
						toDrafts();
					} else {
						draftsGridViewAdapter.notifyDataSetChanged();
						// 恢复自动更新
						checkHasNextPage();
					}
				}
			}

		});

		// 收藏按钮
		collectionBtn.setOnClickListener(new OnClickListener() {

			// The collection tab mirrors the world tab with its own list and endless adapter.
			public void onClick(View v) {
				if (!isOnline())
				{
					offlinelineOpt();
				}
				else
				{
					clearImageWoker();
					CURRENT_TAB_TAG = "收藏";
					changeTabBG(CURRENT_TAB_TAG);
					restartImageWoker();
					
					actualListView.setAdapter(mEndLessCollectionListAdapter);
					if(mCollectionDtoList == null || mCollectionDtoList.size() == 0){
						// The first collection page is requested directly, so isLoading is set
						// here as cacheInBackground would set it.
						isLoading = true;
						new LoadNextPageCollectionListTask(IndexFragment.this).start();
					} else {
						mEndLessCollectionListAdapter.notifyDataSetChanged();
						// 恢复自动更新
						checkHasNextPage();
					}
				}
			}
		});
		
		profileBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens ProfileActivity when online and leads to login otherwise; this button is
				// not among the tabs changeTabBG styles.
				if (!isOnline())
				{
					offlinelineOpt();
				}
				else 
				{
	    			profileSetting();
				}
			}
		});
		
		rootView.findViewById(R.id.relativeLayout_menu).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showNavigatioMenu();
			}
		});
		
		rootView.findViewById(R.id.relativeLayout_friend).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showSecondaryMenu();
			}
		});
		
		rootView.findViewById(R.id.btn_login).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				loginOrRegister();
			}
		});
		
		// Fully opening the sliding layer starts world creation; onActivityResult closes it again
		// for request code 1.
		mSlidingLayer.setOnInteractListener(new SlidingLayer.OnInteractListener() {
			
			@Override
			public void onOpened() {
				createWorld();
			}
			
			@Override
			public void onOpen() {
				
			}
			
			@Override
			public void onClosed() {
				
			}
			
			@Override
			public void onClose() {
				
			}
		});
		
		// A tap on the header avatar shows the zoom overlay; a tap anywhere on the overlay hides
		// it.
		userAvatar.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showAvatarZoom();
			}
		});
		// The image inside is made non-clickable so taps on it reach the overlay layout and close
		// it.
		avatarZoomLayout.setClickable(true);
		avatarZoomView.setClickable(false);
		avatarZoomLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hideAvatarZoom();
			}
		});
	}
	
	/**
	 * Shows the overlay by scaling it from 0 to full size around the header avatar's centre over
	 * 200 ms.
	 */
	private void showAvatarZoom() {
		FragmentActivity activity = getActivity();
		// While the overlay shows, the sliding menu's touch mode is set to 2; hideAvatarZoom sets
		// it back to 1.
		if(activity instanceof NavigationActivity) {
			((NavigationActivity)activity).getSlidingMenu().setTouchModeAbove(2);
		}
		
		int[] locattion = getAvatarZoomPivot();
		Animation inAnimationSet = new ScaleAnimation(
                0f, 1f,  
                0f, 1f,
                locattion[0], locattion[1]);
		inAnimationSet.setDuration(200L);
		// Made visible before the animation starts so the scaling is drawn.
		avatarZoomLayout.setVisibility(View.VISIBLE);
		inAnimationSet.setAnimationListener(new AnimationHelper.SimpleAnimationListener() {
			
			@Override
			public void onAnimationEnd(Animation animation) {
				avatarZoomLayout.clearAnimation();
			}
		});
		avatarZoomLayout.startAnimation(inAnimationSet);
	}
	
	/**
	 * Reverse of showAvatarZoom: scales from full size to 0 around the same pivot.
	 */
	private void hideAvatarZoom() {
		
		int[] locattion = getAvatarZoomPivot();
		Animation outAnimationSet = new ScaleAnimation(
                1f, 0f,  
                1f, 0f,
                locattion[0], locattion[1]);
		outAnimationSet.setDuration(200L);
		outAnimationSet.setAnimationListener(new AnimationHelper.SimpleAnimationListener() {
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// GONE is set only when the shrink ends, so the animation stays visible; the
				// sliding menu's touch mode is restored at the same moment.
				avatarZoomLayout.setVisibility(View.GONE);
				
				FragmentActivity activity = getActivity();
				if(activity instanceof NavigationActivity) {
					((NavigationActivity)activity).getSlidingMenu().setTouchModeAbove(1);
				}
			}
		});
		avatarZoomLayout.startAnimation(outAnimationSet);
	}
	
	/**
	 * Centre of the header avatar, computed once and then reused: the raw point from
	 * DimensUtil.getViewRawPoint plus half the measured size, so (40, 300) with a 120 by 120
	 * avatar gives (100, 360).
	 */
	public int[] getAvatarZoomPivot() {
		if(avatarZoomPivot == null) {
			avatarZoomPivot = DimensUtil.getViewRawPoint(userAvatar);
			avatarZoomPivot[0] += userAvatar.getMeasuredWidth() / 2;
			avatarZoomPivot[1] += userAvatar.getMeasuredHeight() / 2;
		}
		
		return avatarZoomPivot;
	}
	
	/**
	 * Offline actions that need an account go through here to loginOrRegister.
	 */
	protected void offlinelineOpt() {
		loginOrRegister();
	}
	
	/**
	 * Called from onResume; the loader pauses while the list scrolls and while it flings.
	 */
	private void applyScrollListener() {
		actualListView.setOnScrollListener(new PauseOnScrollListener(imageLoader, true, true));
	}
	
	/**
	 * Marks the flag held by the current tab's tasks as set, then installs a fresh one for later
	 * tasks. Example: a collection load started before a tab change holds flag A; after this call
	 * A is true and the next task reads a new, unset flag B.
	 */
	public void clearImageWoker(){
		mAsyncTaskCache.set(true);
		mAsyncTaskCache = new AtomicBoolean();
	}
	
	public void restartImageWoker(){
	}
	
	/**
	 * Confirm dismisses the dialog and logs the user out; cancel only dismisses. Shown for message
	 * 4103.
	 */
	public void showPermissionDialog(String tip) {
		final ZTDialogFragment dialogFragment = new ZTDialogFragment();
		dialogFragment.show(getActivity(), tip, "登录错误", "确定",
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialogFragment.dismiss();
						loginOut();
					}
				}, "取消", new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialogFragment.dismiss();
					}
				} , true);
	}
	
	/**
	 * Opens another user's home page with their id under the key userId.
	 */
	private void showOtherHome(Integer userId) {
		Intent intent = new Intent();
		intent.setClass(activity, OtherHomeIndexActivity.class);
		Bundle data = new Bundle();
		data.putInt("userId", userId);
		intent.putExtras(data);
		startActivity(intent);
		activity.overridePendingTransition(R.anim.slide_in_right,
				R.anim.slide_out_left);
	}
	
	/**
	 * Order matters: the user id and push client id are read for LogoutTask before
	 * clearLoginStatus wipes the login state; then LoginActivity opens and ScreenManager pops its
	 * stored activities.
	 */
	protected void loginOut() {
		// 注销登录
		new LogoutTask(getActivity(), UserInfoKeeper.readUserId(getActivity()), GexinPushClientIdKeeper.readPushClientId(getActivity())).start();
		userService.clearPushToken();
		// 清空登录信息
		UserInfoKeeper.clearLoginStatus(getActivity());
		
		Intent intent = new Intent();
		intent.setClass(getActivity(), LoginActivity.class);
		startActivity(intent);
		// 关闭所有Activity
		ScreenManager.getScreenManager().popAllActivityExceptOne(null);
		
		getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
	
	/**
	 * Opens the comment screen for a world, sliding in from the bottom.
	 */
	private void showComment(Integer worldId) {
		Intent intent = new Intent();
		intent.setClass(activity, CommentIndexActivity.class);
		Bundle data = new Bundle();
		data.putInt("worldId", worldId);
		intent.putExtras(data);
		startActivity(intent);
		activity.overridePendingTransition(R.anim.slide_in_bottom,
				R.anim.save_state);
	}

	/**
	 * Lit variants of the social icons, set by initSocialIcon for each platform that reports
	 * isValid.
	 */
	private void lightUpSinaIcon() {
		((ImageView) header.findViewById(R.id.imageview_sina))
				.setImageResource(R.drawable.zhitu_localcenter_index_icon_sina_light);
	}

	private void lightUpQzoneIcon() {
		((ImageView) header.findViewById(R.id.imageview_qq))
				.setImageResource(R.drawable.zhitu_localcenter_index_icon_qq_light);
	}

	private void lightUpRenRenIcon() {
		((ImageView) header.findViewById(R.id.imageview_renren))
				.setImageResource(R.drawable.zhitu_localcenter_index_icon_renren_light);
	}

	

	/**
	 * The result arrives as 4353 with a new drafts list filled by the service, which replaces draftsPair.
	 */
	protected void toDrafts() {
		new FetchWorldInfoTask(this).start();
	}

	/**
	 * Each tab button's tag equals the value CURRENT_TAB_TAG takes for that tab, which is what
	 * changeTabBG compares; the profile button's tag matches no tab value.
	 */
	private void initTab(){
		// 已织图按钮
		ztBtn = (RelativeLayout) header.findViewById(R.id.linearlayout_zt);
		ztBtn.setTag("已织图");

		// 草稿箱按钮
		draftsBtn = (RelativeLayout) header.findViewById(R.id.linearlayout_drafts);
		draftsBtn.setTag("草稿箱");
		// 收藏按钮
		collectionBtn = (RelativeLayout) header.findViewById(R.id.linearlayout_collection);
		collectionBtn.setTag("收藏");
		profileBtn = (RelativeLayout) header.findViewById(R.id.linearlayout_profile);
		
		profileBtn.setTag("图景");
		tabList.add(ztBtn);
		tabList.add(draftsBtn);
		tabList.add(collectionBtn);
		tabList.add(profileBtn);
	}
	
	/**
	 * Highlights the tab whose tag equals the given one and greys the others, over the first three
	 * buttons: with tabList size 4 the loop runs i = 0 to 2, so the profile button is not styled.
	 * Called with the collection tag, i = 2 matches and label_collection gets the focus background
	 * while the other two turn transparent.
	 */
	private void changeTabBG(String tab) {
		Integer[] labels = {R.id.label_zt, R.id.label_drafts, R.id.label_collection};
		Integer[] textviewCount = {R.id.textview_world_count, R.id.textview_drafts_count, R.id.textview_keep_count};
		Integer[] textviews = {R.id.textview_zt, R.id.textview_drafts, R.id.textview_collection};
		
		int i = 0;
		while (i < tabList.size() - 1) {
			
			RelativeLayout btn = tabList.get(i);
			
			View view = header.findViewById(labels[i]);
			TextView count = (TextView) header.findViewById(textviewCount[i]);
			TextView title = (TextView) header.findViewById(textviews[i]);
			if (btn.getTag().equals(tab)) {
				view.setBackgroundResource(R.drawable.zhitu_common_bg_tab_item_focus);
				
				count.setTextColor(getResources().getColor(R.color.orange_f37558));
				title.setTextColor(getResources().getColor(R.color.orange_f37558));
			} else {
				view.setBackgroundResource(R.color.transparent);
				count.setTextColor(getResources().getColor(R.color.gray_595856));
				title.setTextColor(getResources().getColor(R.color.gray_595856));
			}
			btn.setPadding(0, 0, 0, 0);
			i++;
		}
		
	}

	/**
	 * Online: select the world tab and start the draft load; its 4353 is dropped through
	 * isFirstLoadDrafts, which then starts the first world page. Offline: go straight to drafts.
	 */
	@Override
	protected void initAsyncTask() {
		
		if (isOnline()) {
			
			CURRENT_TAB_TAG = "已织图";
			isFirstLoadDrafts = true;
			toDrafts();
		} else {
			swithDrafts();
		}
	}
	
	/**
	 * Used by the offline start and by message SWITH_DRAFTS; the reload's 4353 reply then finds
	 * the drafts tab and chooses the grid or the empty tip.
	 */
	private void swithDrafts() {
		Log.d("swithDrafts", "swithDrafts");
		CURRENT_TAB_TAG = "草稿箱";
		toDrafts();
	}

	/**
	 * Turns task results into UI changes. Codes 3, 4 and 5 come from its own constants; the others
	 * are four-digit values matched in handleMessage, each reading its data from obj or the
	 * message bundle.
	 */
	static class ZTWorldIndexHandler extends BaseHandler{
		
		public static final int DYNAMIC_SUCCESS_FETCH = 1;

		public static final int DYNAMIC_FAILED_FETCH = 2;

		public static final int SIGNATURE_EDIT_DONE = 3;

		public static final int SIGNATURE_EDIT_IN = 4;
		
		public static final int SWITH_DRAFTS = 5;
		
		private WeakReference<IndexFragment> weakReference;
		private IndexFragment activity;

		public ZTWorldIndexHandler(IndexFragment fragment) {
			weakReference = new WeakReference<IndexFragment>(fragment);
			activity = weakReference.get();
		}

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				 // Clickability of the two input-method layouts is turned on for
				 // SIGNATURE_EDIT_DONE and off for SIGNATURE_EDIT_IN.
				 case SIGNATURE_EDIT_DONE:
					 activity.inputmothodChange.setClickable(true);
					 activity.inputmethodcreateMap.setClickable(true);
					 break;
				 case SIGNATURE_EDIT_IN:
					 activity.inputmothodChange.setClickable(false);
					 activity.inputmethodcreateMap.setClickable(false);
					 break;
				 // Sent by showDrafts as the literal 5.
				 case SWITH_DRAFTS:
					 activity.swithDrafts();
					 break;
				case 4353:
					// A draft load brings the list it filled in obj; the grid's list is replaced
					// here, on the main thread.
					if (msg.obj != null)
						activity.draftsPair = (List<Pair<String, List<ZTWorldDto>>>) msg.obj;
					
					// The draft load that initAsyncTask started answers first; its message is
					// dropped and the first world page is asked for.
					if (activity.isFirstLoadDrafts) {
						activity.isFirstLoadDrafts = false;
						activity.preData();
						return;
					}
					
					activity.hiddenLoading();
					
					// On the drafts tab the list ends with the tip adapter when draftsPair is
					// empty and with the grid otherwise; both are set on mListView and the drafts
					// tab is highlighted.
					if (IndexFragment.CURRENT_TAB_TAG.equals("草稿箱")) {
						if(activity.isOnline() || activity.draftsPair.size() > 0)
							activity.mListView.setAdapter(activity.draftsGridViewAdapter);
						if (activity.draftsPair.size() == 0) {
							activity.mListView.setAdapter(activity.draftsTextViewAdapter);
							activity.draftsTextViewAdapter.notifyDataSetChanged();
						}
						activity.draftsGridViewAdapter.notifyDataSetChanged();
						activity.changeTabBG("草稿箱");
						
					} else if (msg.obj == null) {
						// Outside the drafts tab, a 4353 without obj is treated as a page result:
						// totalCount, defaulting to 0, goes to fetchSuccess, which appends the
						// buffered rows to the current tab's list.
						Integer totalCount = msg.getData().getInt("totalCount", 0);
						activity.fetchSuccess(totalCount);
					}
					break;
				// Page load failure: loading state is cleared and appending rechecked.
				case 4098:
					
					activity.fetchFailed();
					break;
				// Local draft deleted: the grid is redrawn, the draft having already left
				// draftsPair in showDelectDialog, and the header's draft count drops by one.
				case 4355:

					activity.hiddenLoading();
					activity.draftsGridViewAdapter.notifyDataSetChanged();
					activity.updateDraftCount(false);
					break;
				case 4357:
					UserInfo uInfoEntity = (UserInfo) msg.getData()
							.getSerializable("userInfo");
					Integer worldCount = msg.getData().getInt("worldCount");
					if (activity.isOnline()) {
						activity.initUserInfo(uInfoEntity, worldCount);
					} else {
						activity.initUserInfo(worldCount);
					}
					
					break;
				// Online action succeeded: the waiting dialog closes and updateView applies
				// optType 3, 4 or 5 to the row at position.
				case 4364:
					activity.hiddenOptingDialog();
					activity.updateView(activity.position, msg.getData()
							.getString("successMsg"), msg.getData()
							.getInt("optType"));
					break;
				// Action failed: the dialog closes and errorMsg shows as a tip.
				case 4102:
					activity.hiddenOptingDialog();
					activity.showTipDialog(msg.getData().getString("errorMsg"));
					break;
				// Permission error: the loading bar and dialog close and a dialog offers logging
				// out.
				case 4103:
					activity.hiddenLoading();
					activity.hiddenOptingDialog();
					activity.showPermissionDialog(msg.getData().getString("errorMsg"));
					break;
				// Online counts arrive in obj and fill the header's world and keep counts.
				case 4615:
					activity.onlineInfo = (UserOnlineInfo)msg.obj;
					activity.initOnlineInfo();
					break;
			}
		}
	}

	/**
	 * A new handler replaces mHandler before message 5 (SWITH_DRAFTS) is sent, so this and later
	 * task results go through the new instance.
	 */
	public void showDrafts() {
		mHandler = new ZTWorldIndexHandler(this);
		mHandler.sendEmptyMessage(5);
	}

	/**
	 * Request code 1 is world creation, which adds one to the draft count; on the drafts tab the
	 * drafts are reloaded as well.
	 */
	public void refresh(Integer requestCode) {
		// 新建织图
		if (requestCode.equals(1))
			updateDraftCount(true);
		
		if (CURRENT_TAB_TAG == "草稿箱") {
			toDrafts();
		}
	}

	/**
	 * Parses the shown count, adds or subtracts one and writes it back: "3" becomes "4" when isAdd
	 * is true. The view must hold a number, which initUserInfo sets from worldCount.
	 */
	public void updateDraftCount(boolean isAdd) {
		TextView draftsCount = ((TextView) header.findViewById(R.id.textview_drafts_count));
		Integer count = Integer.valueOf(draftsCount.getText().toString());
		if(isAdd)
			count++;
		else
			count--;
		draftsCount.setText(count.toString());
	}

	/**
	 * Shows a two-button menu; choosing uncollect sets keep to 0 on the row first, so
	 * optCollectionTask, reading keep, takes the cancel branch.
	 */
	public void optCollection(Integer position) {
		this.position = position;
		final PopupListMenuDialogFragment dialogFragment = new PopupListMenuDialogFragment();
		dialogFragment.addButton(2, "取消收藏",
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialogFragment.dismiss();
						mCollectionDtoList.get(position).setKeep(0);
						new optCollectionTask(IndexFragment.this).start();
					}

				});
		dialogFragment.addButton(1, "取消",
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialogFragment.dismiss();
					}
				});
		dialogFragment.show(activity, null, true);
	}

	/**
	 * The waiting dialog opens first; handler codes 4364, 4102 and 4103 close it.
	 */
	public void optLike(Integer position) {
		showOptingDialog(getResources().getString(R.string.tip_waiting));
		this.position = position;
		new optLikeTask(this).start();
	}
	
	/**
	 * Online delete of the row at position in the current tab; the reply returns with optType 5.
	 */
	public void optDelecte(Integer position) {
		this.position = position;
		new delecteWorldTask(this).start();
	}
	
	/**
	 * Local draft delete; DeleteWorldTask posts 4355 once the service call returns.
	 */
	public void optDelecteWorld(Integer worldId, Integer position) {
		this.position = position;
		new DeleteWorldTask(this, worldId).start();
	}
	
	/**
	 * Confirming removes the draft from its section list before the delete task runs, so the grid
	 * redraw on 4355 no longer shows it.
	 */
	public void showDelectDialog(final Integer worldId,
			final Integer position, final int section, final ZTWorldDto ztWorldDto) {

		final ZTDialogFragment dialogFragment = new ZTDialogFragment();
		dialogFragment.show(getActivity(), "是否删除该草稿", null, "是", new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialogFragment.dismissAllowingStateLoss();
						draftsPair.get(section).second.remove(ztWorldDto);
						optDelecteWorld(worldId, position);
					}
				}, "否", new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialogFragment.dismissAllowingStateLoss();
					}
				}, true);
	}

	/**
	 * Starts a world page load directly, setting isLoading as cacheInBackground would.
	 */
	private void preData() {
		isLoading = true;
		new LoadNextPageWorldListTask(this).start();
	}
	
	/**
	 * Request code 18 returns to onActivityResult, which reloads user info and the menu's name and
	 * avatar on RESULT_OK.
	 */
	protected void profileSetting() {
		Intent intent = new Intent();
		intent.setClass(activity, ProfileActivity.class);
		startActivityForResult(intent, 18);
		activity.overridePendingTransition(R.anim.slide_in_right,
				R.anim.slide_out_left);
	}

	/**
	 * Short message centred on the screen, used for action results and errors.
	 */
	public void showTipDialog(String tip) {
		AppMsg.Style style = new AppMsg.Style(1000,
				R.drawable.sdl_dialog_bg);

		AppMsg appMsg = AppMsg.makeText(getActivity(), tip, style);
		appMsg.setLayoutParams(new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.CENTER));
		appMsg.show();
	}

	private void showLoading() {
		loading.setVisibility(View.VISIBLE);
	}

	private void hiddenLoading() {
		loading.setVisibility(View.GONE);
	}

	/**
	 * A new dialog is created on each call and kept in optDialog for hiddenOptingDialog.
	 */
	public void showOptingDialog(String tip) {
		optDialog = new ZTLoadingDialog(getActivity(), tip, true);
		optDialog.showDialog();
	}

	/**
	 * Does nothing when no dialog was shown or it is already hidden.
	 */
	public void hiddenOptingDialog() {
		if (optDialog != null && optDialog.isShowing()) {
			optDialog.hideDialog();
		}
	}
	
	/**
	 * Opens the world editor with optType 2 and request code 1; isLeaving blocks a second launch
	 * until onActivityResult clears it.
	 */
	public void createWorld() {
		if (!isLeaving) {
			isLeaving = true;
			Intent intent = new Intent();
			intent.setClass(activity, EditableZoomTourActivity.class);
			intent.putExtra("optType", 2);
			startActivityForResult(intent, 1);
			activity.overridePendingTransition(R.anim.save_state,
					R.anim.save_state);
		}
	}
	
	/**
	 * Appends the buffered page to the current tab's list and stores its total; on the drafts tab
	 * nothing changes.
	 */
	public void addCacheDataToFoot(Integer total) {
		if (CURRENT_TAB_TAG.equals("已织图")) {
			worldTotalCount = total;
			mWorldDtoList.addAll(mCacheDtoList);
		} else if (CURRENT_TAB_TAG.equals("收藏")) {
			collectionTotalCount = total;
			mCollectionDtoList.addAll(mCacheDtoList);
		}
	}
	
	/**
	 * Stops the endless adapter when limit is not below the tab's total and restarts it otherwise:
	 * with limit 10, a total of 10 stops appending and 11 keeps it on. Does nothing on the drafts
	 * tab.
	 */
	public void checkHasNextPage() {
		if (CURRENT_TAB_TAG.equals("已织图")) {
			if (limit >= worldTotalCount) {
				mEndLessWorldListAdapter.stopAppending();
			} else {
				mEndLessWorldListAdapter.restartAppending();
			}
		} else if (CURRENT_TAB_TAG.equals("收藏")) {
			if (limit >= collectionTotalCount) {
				mEndLessCollectionListAdapter.stopAppending();
			} else {
				mEndLessCollectionListAdapter.restartAppending();
			}
		}
	}
	
	/**
	 * Rows are appended before the adapters are notified, and isLoading is cleared so
	 * cacheInBackground may start the next page; both endless adapters are redrawn whatever the
	 * tab.
	 */
	public void fetchSuccess(Integer total) {
		addCacheDataToFoot(total);
		checkHasNextPage();
		isLoading = false;
		mEndLessWorldListAdapter.notifyDataSetChanged();
		mEndLessCollectionListAdapter.notifyDataSetChanged();
		hiddenLoading();
	}
	
	/**
	 * Ends any refresh indicator, rechecks appending and clears isLoading so a later scroll can
	 * retry.
	 */
	public void fetchFailed() {
		mListView.onRefreshComplete();
		checkHasNextPage();
		isLoading = false;
		hiddenLoading();
	}
	
	// 显示织图
	public void showWorld(Integer worldId) {
		if (!isLeaving) {
			isLeaving = true;
			Intent intent = new Intent();
			intent.setClass(activity, OnlineZoomTourActivity.class);
			intent.putExtra("worldId", worldId);
			startActivity(intent);
		}
	}

	// 显示织图信息
	public void showWorldInfo(ZTWorldOnlineDto dto) {
		// Opens a world's info page with the collection request-page extra.
		if (!isLeaving) {
			isLeaving = true;
			Intent intent = new Intent( activity, SquareZTInfoIndexActivity.class); 
			intent.putExtra("worldId", dto.getId());
			intent.putExtra("zhituinfo_request_page", "zhituinfo_request_collection");
			startActivity(intent);
			activity.overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);
	
		}
	}
	
	/**
	 * Opens the location screen with the whole row passed as worldInfo.
	 */
	public void showLocation(ZTWorldOnlineDto dto) {
		if (!isLeaving) {
			isLeaving = true;
			Intent intent = new Intent();
			intent.setClass(activity, WorldLoctionActivity.class);
			intent.putExtra("worldInfo", dto);
			startActivity(intent);
		}
	}
	
	/**
	 * When a returned intent carries shareInfo and the host is a NavigationActivity, the menu
	 * switches to the homepage fragment and that fragment starts the share with EDIT_SHARE.
	 */
	public void shareOpt(Intent data) {
		if (data != null) {
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				// Missing data, extras or key, or another kind of host, leaves everything
				// unchanged.
				if (bundle.containsKey("shareInfo")) {
					if (getActivity() instanceof NavigationActivity) {
						NavigationActivity navActivity = (NavigationActivity) getActivity();
						NavigationMenuFragment menuFragment = navActivity
								.getmMenuFrag();
						menuFragment
								.switchFragment(getString(R.string.nav_homepage_index));
						com.telrolin.htsg.homepage.IndexFragment homepage = (com.telrolin.htsg.homepage.IndexFragment)navActivity.getmContentFrag();
						homepage.startShare(bundle, ShareHelper.EDIT_SHARE);
					}
				}
			}
		}
	}
	
	/**
	 * Menu with share, delete when canDel is true, and cancel; the world list passes true for
	 * every row, the collection list only for the user's own worlds.
	 */
	public void optMore(final Integer worldId, final Integer position, boolean canDel) {
		
		final PopupListMenuDialogFragment frag = new PopupListMenuDialogFragment();
		frag.addButton(0, getString(R.string.share), new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				frag.dismiss();
				optShare(worldId, position);
			}
		});
		
		if (canDel) {
			frag.addButton(2, getString(R.string.delete), new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					frag.dismiss();
					optDelecte(position);
				}
			});
		}
		
		frag.addButton(1, getString(R.string.cancle), new OnClickListener() {

			@Override
			public void onClick(View v) {
				frag.dismiss();
			}
		});
		
		frag.show(getActivity(), null, true);
	}
	
	/**
	 * Request code 2 brings the share screen's result back to onActivityResult, which calls
	 * startShare when it holds shareInfo.
	 */
	public void optShare(Integer worldId, Integer position) {
		Intent intent = new Intent(getActivity(), com.telrolin.htsg.share.IndexActivity.class);
		intent.putExtra("worldId", worldId);
		startActivityForResult(intent, 2);
		activity.overridePendingTransition(R.anim.slide_in_right,
				R.anim.slide_out_left);
	}
	
	/**
	 * Finds the row's child view from the data index and the first visible position, then applies
	 * optType: 3 redraws the like state, 4 fades out an uncollected row, 5 fades out a deleted
	 * row.
	 */
	public void updateView(int itemIndex, String msgStr, Integer optType) {
		// 第一项为头部
		int visiblePosition = actualListView.getFirstVisiblePosition();
		View view = null;
		// Child index examples: first visible 0 and itemIndex 3 give child 5; first visible 4 and
		// itemIndex 6 give child 6 - (4 - 2) = 4.
		if (visiblePosition == 0)
			view = actualListView.getChildAt(itemIndex + 2);
		else if (visiblePosition == 1)
			view = actualListView.getChildAt(itemIndex + 1);
		else if (visiblePosition >= 2)
			view = actualListView.getChildAt(itemIndex - (visiblePosition - 2));
		
		Animation.AnimationListener aniListener;
		switch (optType) {
		// Like result: the row's count and icon are redrawn from the dto the adapter already
		// toggled; on the collection tab the adapter redrew the row at click time.
		case 3:
			if (CURRENT_TAB_TAG.equals("已织图")) {
				
				ZTWorldOnlineDto ztWorldOnlineDto = mWorldDtoList.get(itemIndex);
				TextView likeCountText = ((TextView) view
						.findViewById(R.id.textview_like_count));
				LinearLayout likeOpt = ((LinearLayout) view
						.findViewById(R.id.linearlayout_opt_like_count));
				ImageView likeIcon = ((ImageView) view
						.findViewById(R.id.imageview_like));
				int likeCount = ztWorldOnlineDto.getLikeCount();
				DimensUtil.dimenOptwidth(likeCount, likeOpt);
				likeCountText.setText(String.valueOf(likeCount));
				if (ztWorldOnlineDto.getLiked() == 1) {
					likeIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.zhitu_homepage_index_icon_like_light));
				} else {
					likeIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.zhitu_homepage_index_icon_like_dark));
				}
			} else if (CURRENT_TAB_TAG.equals("收藏")) {
				
			}
			showTipDialog(msgStr);
			break;
		// Uncollect result: after the fade the row leaves mCollectionDtoList, the list redraws and
		// the header's keep count drops by one.
		case 4:
			aniListener = new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					mCollectionDtoList.remove(mCollectionDtoList.get(itemIndex));
					mEndLessCollectionListAdapter.notifyDataSetChanged();
					onlineInfo.setKeepCount(onlineInfo.getKeepCount() - 1);
					initOnlineInfo();
					showTipDialog(msgStr);
				}
			};
			AnimationUtil.dismiss(view, aniListener);
			break;
		// World deleted online. Same fade-out, then the row leaves the current tab's list.
		case 5:
			aniListener = new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					if (CURRENT_TAB_TAG.equals("收藏")) {
						mCollectionDtoList.remove(mCollectionDtoList.get(itemIndex));
						mEndLessCollectionListAdapter.notifyDataSetChanged();
					} else {
						mWorldDtoList.remove(mWorldDtoList.get(itemIndex));
						mEndLessWorldListAdapter.notifyDataSetChanged();
					}
					showTipDialog(msgStr);
				}
			};
			AnimationUtil.dismiss(view, aniListener);
			break;
		default:
			break;
		}

		
	}

	/**
	 * Keeps the share data, then creates ShareHelperUpload, whose service connection triggers the
	 * share from these fields.
	 */
	public void startShare(Bundle data) {
		// Without shareInfo nothing is stored and no helper is created.
		if (data != null && data.containsKey("shareInfo")) {
			shareInfo = (ShareInfo) data.getSerializable("shareInfo");
			shareTitlePath = data.getString("shareTitlePath");
			mShareHelper = new ShareHelperUpload(activity, this);
		}
	}
	
	/**
	 * Rows of the user's own worlds, each with cover, counts, description, location and actions;
	 * the like state is toggled on the row's data before the server call.
	 */
	static class HomePageListViewAdapter extends BaseAdapter {

		private WeakReference<IndexFragment> weakReference;
		private IndexFragment activity;
		private AbsListView.LayoutParams mParams;
		
		public HomePageListViewAdapter(IndexFragment fragment) {
			weakReference = new WeakReference<IndexFragment>(fragment);
			activity = weakReference.get();
			mParams = new AbsListView.LayoutParams(
					LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
		}
		
		@Override
		public int getCount() {
			// A null list counts as empty.
			return activity.mWorldDtoList != null ? activity.mWorldDtoList.size()
					: 0;
		}

		@Override
		public Object getItem(int position) {
			return activity.mWorldDtoList != null ? activity.mWorldDtoList.get(position)
					: null;
		}

		@Override
		public long getItemId(int position) {
			return activity.mWorldDtoList != null ? activity.mWorldDtoList.get(position)
					.getId() : 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ZTWorldOnlineDto worldDto = activity.mWorldDtoList.get(position);
			final int worldId = worldDto.getId();
			View titleView;
			// Reuses the recycled view when given; every field and listener below is set again,
			// because a recycled view carries another row's state.
			if (convertView == null) {
				titleView = activity.inflater.inflate(R.layout.zhitu_homepage_local_zhitu_title_world, null);
				titleView.setLayoutParams(mParams);
			} else {
				titleView = convertView;
			}
			
			TextView likeCountText = ((TextView) titleView
					.findViewById(R.id.textview_like_count));
			LinearLayout likeOpt = ((LinearLayout) titleView
					.findViewById(R.id.linearlayout_opt_like_count));
			ImageView likeIcon = ((ImageView) titleView
					.findViewById(R.id.imageview_like));
			int likeCount = worldDto.getLikeCount();
			DimensUtil.dimenOptwidth(likeCount, likeOpt);
			likeCountText.setText(String.valueOf(likeCount));
			if (worldDto.getLiked() == 1) {
				likeIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.zhitu_homepage_index_icon_like_light));
			} else {
				likeIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.zhitu_homepage_index_icon_like_dark));
			}
			
			// Toggles liked and adjusts the count on the row's dto, then optLike sends the new
			// state; liked 1 with 7 likes becomes liked 0 with 6. The view redraws when updateView
			// handles the 4364 reply.
			likeOpt.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Integer liked = activity.mWorldDtoList.get(position).getLiked();
					if (liked == 1) {
						activity.mWorldDtoList.get(position).setLikeCount(
								activity.mWorldDtoList.get(position).getLikeCount()
										- 1);
						activity.mWorldDtoList.get(position).setLiked(0);
					} else {
						activity.mWorldDtoList.get(position).setLikeCount(
								activity.mWorldDtoList.get(position).getLikeCount()
										+ 1);
						activity.mWorldDtoList.get(position).setLiked(1);
					}
					activity.optLike(position);
				}
			});
			
			TextView commentCountText = ((TextView) titleView
					.findViewById(R.id.textview_comment_count));
			LinearLayout commentOpt = ((LinearLayout) titleView
					.findViewById(R.id.linearlayout_opt_comment_count));
			commentOpt.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					activity.showComment(worldId);
				}
			});
			int commentCount = worldDto.getCommentCount();
			DimensUtil.dimenOptwidth(commentCount, commentOpt);
			commentCountText.setText(String.valueOf(commentCount));
			
			// The user's own worlds, so delete is offered on every row.
			titleView.findViewById(R.id.linearlayout_opt_more).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					activity.optMore(worldId, position, true);
				}
			});
			
			final View parentView = titleView;
			 
			// The click count rises locally by one, only when no other launch is pending, before
			// the world opens.
			titleView.findViewById(R.id.btn_titleworld_bg).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (!activity.isLeaving && worldDto != null){
								int clickCountValue = worldDto.getClickCount() + 1;
								worldDto.setClickCount(clickCountValue);
								((TextView)parentView.findViewById(R.id.textview_clickCount)).setText("" + clickCountValue);
							}
							activity.showWorld(worldId);
						}
					});
			
			TextView titleDate =(TextView) titleView.findViewById(R.id.textview_zhitu_create_time) ;
			titleDate.setText(DateUtil.getShortDate(worldDto.getDateModified()));
			
			TextView mDesc =(TextView) titleView.findViewById(R.id.textview_zhitu_desc) ;
			// 2.标签
			String labels = StringUtil.stringFillLabel(worldDto.getWorldLabel());
			// 4.全角字符转化为半角字符
			if(worldDto.getWorldDesc().length() > 0){
				
				// Labels are prefixed to the description, which is converted to half-width
				// characters; expression codes then become image spans sized 10 pixels above the
				// text size. With no description labels show alone; with neither, the block is
				// hidden.
				SpannableString spannableString = FaceConversionUtil.getInstace().getExpressionString(activity.getActivity(), labels + StringUtil.toDBC(worldDto.getWorldDesc()), (int)(mDesc.getTextSize()+ 10));  
	            
				mDesc.setText(spannableString);
				titleView.findViewById(R.id.linearlayout_world_desc).setVisibility(View.VISIBLE);
			} else if (labels.length() > 0){
				mDesc.setText(labels);
				titleView.findViewById(R.id.linearlayout_world_desc).setVisibility(View.VISIBLE);
			} else{
				// 5.无备注无标签
				titleView.findViewById(R.id.linearlayout_world_desc).setVisibility(View.GONE);
			}
			
			// /////// 位置
			TextView mLoc =(TextView) titleView.findViewById(R.id.textview_zhitu_location) ;
			mLoc.setText(StringUtil.getShortCut(worldDto.getLocationDesc(), activity.locationDescLimit, "位置"));
			
			titleView.findViewById(R.id.linearlayout_location).setOnClickListener(
					new OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							
							if (!StringUtil.checkIsEmpty(worldDto.getLocationDesc())) {
								activity.showLocation(worldDto);
							} else {
								activity.showTipDialog("没有位置显示");
							}
							
						}
					});
			
			ImageView imageView = (ImageView) titleView
					.findViewById(R.id.titleworld_img);
			
			// Cover frame height is 0.67 of the screen width less two paddings: 1080 pixels with
			// padding 20 gives width 1040 and height 696.
			int width =(int)(activity.mDisplayMetrics.widthPixels - 2 * activity.getResources().getDimension(R.dimen.homepage_zhituworld_padding));  
			int height = (int)(width * 0.67);
			titleView.findViewById(R.id.framelayout_image).getLayoutParams().height = height;
			String titlePath = worldDto.getTitlePath();
			activity.imageLoader.displayImage(titlePath, imageView, activity.options);
			
			TextView totalSize =(TextView) titleView.findViewById(R.id.textview_totalsize);
			Integer sizeValue = worldDto.getChildCount();
			totalSize.setText(sizeValue + "张");
			
			TextView clickCount =(TextView) titleView.findViewById(R.id.textview_clickCount);
			clickCount.setText( worldDto.getClickCount() + "");
			
			return titleView;
		}
	}

	/**
	 * Each list row is one grid line of two drafts. A section of n drafts takes ceil(n / 2) rows
	 * and shows its title on its first row; the right cell of an odd section's last row is hidden.
	 */
	static class DraftsGridViewAdapter extends BaseAdapter {

		private WeakReference<IndexFragment> weakReference;
		private IndexFragment activity;
		private AbsListView.LayoutParams mParams;

		public DraftsGridViewAdapter(IndexFragment fragment) {
			weakReference = new WeakReference<IndexFragment>(fragment);
			activity = weakReference.get();
			mParams = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
		}

		/**
		 * Sections of 3 and 4 drafts give ceil(1.5) + ceil(2) = 2 + 2 = 4 rows.
		 */
		@Override
		public int getCount() {
			int res = 0;
			for (int i = 0; i < activity.draftsPair.size(); i++) {
				res += (int) Math.ceil(activity.draftsPair.get(i).second.size() / 2.0);
			}
			return res;
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		/**
		 * Returns the left (isAddOne false) or right draft of a row: when i reaches section, c is
		 * that section's first row, so the index is (position - c) * 2, plus one for the right
		 * cell. With sections of 3 and 4, row 3 in section 1 gives c = 2 and indexes 2 and 3.
		 */
		public ZTWorldDto getItem(int position, int section, boolean isAddOne) {
			int c = 0;
			
			for (int i = 0; i < activity.draftsPair.size(); i++) {
				if (position >= c) {
					if (i == section) {
						ZTWorldDto dto = null;
						if (!isAddOne) {
							dto = activity.draftsPair.get(i).second.get((position - c) * 2);
						} else {
							dto = activity.draftsPair.get(i).second.get((position - c) * 2 + 1);
						}
						return dto;
					}
				}
				int sectionCount = (int) Math.ceil(activity.draftsPair.get(i).second.size() / 2.0);
				c += sectionCount;
			}
			return null;

		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View titleView;
			if (convertView == null) {
				titleView = activity.inflater.inflate(
						R.layout.zhitu_localcenter_drafts_index_item,
						null);
				titleView.setLayoutParams(mParams);
			} else {
				titleView = convertView;
			}
			// The section is computed first because the header, both cell lookups and the delete
			// handlers need it.
			final int section = getSectionForPosition(position);
			
			// Shows or hides the period header on this row.
			bindSectionHeader(titleView, position);
			
			final ZTWorldDto worldDto = getItem(position, section, false);
			final int worldId = worldDto.getId();
			String titlePath = worldDto.getTitlePath();
			// Tapping a draft opens the editor with its id, optType 1 and request code 5;
			// onActivityResult reloads the drafts when it returns with result code 0 and no data.
			titleView.findViewById(R.id.btn_titleworld_bg).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(activity.getActivity(),
									EditableZoomTourActivity.class);
							intent.putExtra("worldId", worldId);
							intent.putExtra("optType", 1);
							activity.startActivityForResult(intent, 5);
						}
					});
			
			// Delete asks for confirmation, passing the row, section and dto that showDelectDialog
			// needs to drop the draft locally.
			titleView.findViewById(R.id.imageview_delecte).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							activity.showDelectDialog(worldId, position, section, worldDto);

						}
					});
			TextView childCount =(TextView) titleView.findViewById(R.id.textview_zhitu_child_count) ;
			childCount.setText(worldDto.getChildCount().toString() + activity.getResources().getString(R.string.zhang));
			
			TextView titleDate =(TextView) titleView.findViewById(R.id.textview_zhitu_create_time) ;
			titleDate.setText(DateUtil.dateToymd(worldDto.getDateModified()));
			
			ImageView imageView = (ImageView) titleView
					.findViewById(R.id.titleworld_img);
			// Each cell is half of the screen width less three paddings: 1080 pixels with padding
			// 20 gives (1080 - 60) * 0.5 = 510 wide and 341 tall.
			int width =(int)((activity.mDisplayMetrics.widthPixels - 3 * activity.getResources().getDimension(R.dimen.homepage_zhituworld_padding)) * 0.5);  
			int height = (int)(width * 0.67);
			titleView.findViewById(R.id.relativeLayout_grid_0).getLayoutParams().height = height;
			
			// The world id is stored on the image view under tag_id.
			imageView.setTag(R.id.tag_id, worldId);
			
			
			// Drafts are local files, so the path is prefixed with the image loader's FILE scheme;
			// a null path skips the load.
			if (titlePath != null) {
				titlePath = ImageDownloader.Scheme.FILE + "://" + titlePath;
				activity.imageLoader.displayImage(titlePath, imageView, activity.options);
			}
			
			// getPositionForSection returns one past the section's last row, so this is the last
			// row; with an odd draft count its right cell is hidden and made unclickable, so 3
			// drafts leave the third alone on row 1.
			if (position == getPositionForSection(section) - 1) {
				if (activity.draftsPair.get(section).second.size() % 2 == 1) {
					titleView.findViewById(R.id.btn_titleworld_bg_1).setClickable(false);
					titleView.findViewById(R.id.framelayout_titleworld_main_1).setVisibility(View.GONE);
				} else {
					titleView.findViewById(R.id.btn_titleworld_bg_1).setClickable(true);
					titleView.findViewById(R.id.framelayout_titleworld_main_1).setVisibility(View.VISIBLE);
					final ZTWorldDto worldDtoTwo = getItem(position, section, true);
					final int worldIdTwo = worldDtoTwo.getId();
					String titlePathTwo = worldDtoTwo.getTitlePath();
					titleView.findViewById(R.id.btn_titleworld_bg_1).setOnClickListener(
							new OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent intent = new Intent(activity.getActivity(),
											EditableZoomTourActivity.class);
									intent.putExtra("worldId", worldIdTwo);
									intent.putExtra("optType", 1);
									activity.startActivityForResult(intent, 5);
								}
							});
					
					titleView.findViewById(R.id.imageview_delecte_1).setOnClickListener(
							new OnClickListener() {

								@Override
								public void onClick(View arg0) {
									activity.showDelectDialog(worldIdTwo, position, section, worldDtoTwo);
								}
							});
					TextView childCountTwo =(TextView) titleView.findViewById(R.id.textview_zhitu_child_count_1) ;
					childCountTwo.setText(worldDtoTwo.getChildCount().toString() + activity.getResources().getString(R.string.zhang));
					
					TextView titleDateTwo =(TextView) titleView.findViewById(R.id.textview_zhitu_create_time_1) ;
					titleDateTwo.setText(DateUtil.dateToymd(worldDtoTwo.getDateModified()));
					
					ImageView imageViewTwo = (ImageView) titleView
							.findViewById(R.id.titleworld_img_1);
					titleView.findViewById(R.id.relativeLayout_grid_1).getLayoutParams().height = height;
					
					imageViewTwo.setTag(R.id.tag_id, worldIdTwo);
					
					if (titlePathTwo != null) {
						titlePathTwo = ImageDownloader.Scheme.FILE + "://" + titlePathTwo;
						activity.imageLoader.displayImage(titlePathTwo, imageViewTwo, activity.options);
					}
				}
			} else {
				// Any other row of a section is full, so the right cell is shown and bound like
				// the left.
				titleView.findViewById(R.id.btn_titleworld_bg_1).setClickable(true);
				titleView.findViewById(R.id.framelayout_titleworld_main_1).setVisibility(View.VISIBLE);
				final ZTWorldDto worldDtoTwo = getItem(position, section, true);
				final int worldIdTwo = worldDtoTwo.getId();
				String titlePathTwo = worldDtoTwo.getTitlePath();
				titleView.findViewById(R.id.btn_titleworld_bg_1).setOnClickListener(
						new OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(activity.getActivity(),
										EditableZoomTourActivity.class);
								intent.putExtra("worldId", worldIdTwo);
								intent.putExtra("optType", 1);
								activity.startActivityForResult(intent, 5);
							}
						});
				
				titleView.findViewById(R.id.imageview_delecte_1).setOnClickListener(
						new OnClickListener() {

							@Override
							public void onClick(View arg0) {
								activity.showDelectDialog(worldIdTwo, position, section, worldDtoTwo);
							}
						});
				TextView childCountTwo =(TextView) titleView.findViewById(R.id.textview_zhitu_child_count_1) ;
				childCountTwo.setText(worldDtoTwo.getChildCount().toString() + activity.getResources().getString(R.string.zhang));
				
				TextView titleDateTwo =(TextView) titleView.findViewById(R.id.textview_zhitu_create_time_1) ;
				titleDateTwo.setText(DateUtil.dateToymd(worldDtoTwo.getDateModified()));
				
				ImageView imageViewTwo = (ImageView) titleView
						.findViewById(R.id.titleworld_img_1);
				titleView.findViewById(R.id.relativeLayout_grid_1).getLayoutParams().height = height;
				
				imageViewTwo.setTag(R.id.tag_id, worldIdTwo);
				
				if (titlePathTwo != null) {
					titlePathTwo = ImageDownloader.Scheme.FILE + "://" + titlePathTwo;
					activity.imageLoader.displayImage(titlePathTwo, imageViewTwo, activity.options);
				}
			}
			
			return titleView;
		}

		/**
		 * The header shows on position 0 and on the first row of each section, titled with that
		 * section's first element from draftsPair.
		 */
		protected void bindSectionHeader(View view, int position) {
			int section = getSectionForPosition(position);
			boolean displaySectionHeader;
			if (position == 0)
				displaySectionHeader = true;
			else if (getFirstPositionForSection(section) == position) {
				displaySectionHeader = true;
			} else {
				displaySectionHeader = false;
			}
			if (displaySectionHeader) {
				view.findViewById(R.id.relativeLayout_period).setVisibility(View.VISIBLE);
				TextView lSectionTitle = (TextView) view
						.findViewById(R.id.textview_period);
				lSectionTitle.setText(getSections()[getSectionForPosition(position)]);
			} else {
				view.findViewById(R.id.relativeLayout_period)
						.setVisibility(View.GONE);
			}
		}

		/**
		 * Gets the position just after the last row of the given section.
		 */
		public int getPositionForSection(int section) {
			if (section < 0)
				section = 0;
			if (section >= activity.draftsPair.size())
				section = activity.draftsPair.size() - 1;
			// With sections of 3 and 4, section 0 returns 2 and section 1 returns 4; out-of-range
			// sections are clamped first.
			int c = 0;
			for (int i = 0; i < activity.draftsPair.size(); i++) {
				int sectionCount = (int) Math.ceil(activity.draftsPair.get(i).second.size() / 2.0);
				c += sectionCount;
				if (section == i) {
					return c;
				}
			}
			return 0;
		}

		public int getFirstPositionForSection(int section) {
			if (section < 0)
				section = 0;
			if (section >= activity.draftsPair.size())
				section = activity.draftsPair.size() - 1;
			// First row of a section: with sections of 3 and 4, section 1 starts at row 2.
			int c = 0;
			for (int i = 0; i < activity.draftsPair.size(); i++) {
				if (section == i) {
					return c;
				}
				int sectionCount = (int) Math.ceil(activity.draftsPair.get(i).second.size() / 2.0);
				c += sectionCount;
			}
			return 0;
		}

		public int getSectionForPosition(int position) {
			// Row 2 with sections of 3 and 4 lies in rows 2 to 3, giving section 1; a row past all
			// sections gives -1.
			int c = 0;
			for (int i = 0; i < activity.draftsPair.size(); i++) {
				int sectionCount = (int) Math.ceil(activity.draftsPair.get(i).second.size() / 2.0);
				if (position >= c && position < c + sectionCount) {
					return i;
				}
				c += sectionCount;
			}
			return -1;
		}

		/**
		 * Returns the titles of all sections.
		 */
		public String[] getSections() {
			// Titles in section order, as getSectionForPosition indexes them.
			String[] res = new String[activity.draftsPair.size()];
			for (int i = 0; i < activity.draftsPair.size(); i++) {
				res[i] = activity.draftsPair.get(i).first;
			}
			return res;
		}

	}
	
	/**
	 * Rows of collected worlds, from any author, with author avatar and name, a collect button,
	 * and a delete option only for the user's own worlds.
	 */
	static class HomePageCollectionListViewAdapter extends BaseAdapter {

		private WeakReference<IndexFragment> weakReference;
		private IndexFragment activity;
		private AbsListView.LayoutParams mParams;
		
		public HomePageCollectionListViewAdapter(IndexFragment fragment) {
			weakReference = new WeakReference<IndexFragment>(fragment);
			activity = weakReference.get();
			mParams = new AbsListView.LayoutParams(
					LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
		}
		@Override
		public int getCount() {
			return activity.mCollectionDtoList.size();
		}

		@Override
		public Object getItem(int position) {
			return activity.mCollectionDtoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return activity.mCollectionDtoList.get(position).getId();
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ZTWorldOnlineDto worldDto = activity.mCollectionDtoList.get(position);
			final UserOnlineInfo userInfo = worldDto.getUserOnlineInfo();
			final int worldId = worldDto.getId();
			View titleView;
			if (convertView == null) {
				titleView = activity.inflater.inflate(R.layout.zhitu_homepage_index_title_world, null);
				titleView.setLayoutParams(mParams);
			} else {
				titleView = convertView;
			}
			
			final TextView likeCountText = ((TextView) titleView
					.findViewById(R.id.textview_like_count));
			final LinearLayout likeOpt = ((LinearLayout) titleView
					.findViewById(R.id.linearlayout_opt_like_count));
			final ImageView likeIcon = ((ImageView) titleView
					.findViewById(R.id.imageview_like));
			// Count and like icon are drawn through helpers that the like click reuses to redraw
			// this row at once.
			changeLikeCount(position, likeCountText, likeOpt);
			
			changeLikeBg(position, likeIcon);
			
			likeOpt.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Toggles liked and the count on the dto, redraws the row immediately, then
					// optLike sends the new state.
					Integer liked = activity.mCollectionDtoList.get(position).getLiked();
					if (liked == 1) {
						activity.mCollectionDtoList.get(position).setLikeCount(
								activity.mCollectionDtoList.get(position).getLikeCount()
										- 1);
						activity.mCollectionDtoList.get(position).setLiked(0);
					} else {
						activity.mCollectionDtoList.get(position).setLikeCount(
								activity.mCollectionDtoList.get(position).getLikeCount()
										+ 1);
						activity.mCollectionDtoList.get(position).setLiked(1);
					}
					changeLikeCount(position, likeCountText, likeOpt);
					changeLikeBg(position, likeIcon);
					activity.optLike(position);
				}
			});
			
			TextView commentCountText = ((TextView) titleView
					.findViewById(R.id.textview_comment_count));
			LinearLayout commentOpt = ((LinearLayout) titleView
					.findViewById(R.id.linearlayout_opt_comment_count));
			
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
			ImageView collectionIcon = (ImageView) titleView
					.findViewById(R.id.imageview_collection);
			changeCollectionBg(position, collectionIcon);
			// The collect button leads only to optCollection's uncollect menu.
			collectionOpt.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					activity.optCollection(position);
				}
			});
			
			titleView.findViewById(R.id.linearlayout_opt_more).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Delete is offered only when the stored user id equals the author's id.
					boolean canDel = false;
					if(UserInfoKeeper.readUserId(activity.getActivity()).equals(userInfo.getId())){
						canDel = true;
					}
					activity.optMore(worldId, position, canDel);
				}
			});
			
			final View parentView = titleView;
			 
			titleView.findViewById(R.id.btn_titleworld_bg).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							
							// Here the world opens first and the click count rises afterwards,
							// whether or not isLeaving blocked the launch.
							activity.showWorld(worldId);
							
							int clickCountValue = worldDto.getClickCount() + 1;
							worldDto.setClickCount(clickCountValue);
							((TextView)parentView.findViewById(R.id.textview_clickCount)).setText("" + clickCountValue);
						}
					});
			
			TextView titleDate =(TextView) titleView.findViewById(R.id.textview_zhitu_create_time) ;
			titleDate.setText(DateUtil.getShortDate(worldDto.getDateModified()));
			/// 作者名字
			TextView mUserName =(TextView) titleView.findViewById(R.id.textview_user_name) ;
			mUserName.setText(userInfo.getUserName());
			// //////// 描述和标签
			TextView mDesc =(TextView) titleView.findViewById(R.id.textview_zhitu_desc) ;
			// 2.标签
			String labels = worldDto.getWorldLabel();
			labels = StringUtil.stringFillLabel(labels);
			// 4.全角字符转化为半角字符
			if(worldDto.getWorldDesc().length() > 0){
				
				SpannableString spannableString = FaceConversionUtil.getInstace().getExpressionString(activity.getActivity(), labels + StringUtil.toDBC(worldDto.getWorldDesc()), (int)(mDesc.getTextSize()+ 10));  
	            
				mDesc.setText(spannableString);
				titleView.findViewById(R.id.linearlayout_world_desc).setVisibility(View.VISIBLE);
			} else if (labels.length() > 0){
				mDesc.setText(labels);
				titleView.findViewById(R.id.linearlayout_world_desc).setVisibility(View.VISIBLE);
			} else{
				// 5.无备注无标签
				titleView.findViewById(R.id.linearlayout_world_desc).setVisibility(View.GONE);
			}
			
	
			// /////// 位置
			TextView mLoc =(TextView) titleView.findViewById(R.id.textview_zhitu_location) ;
			mLoc.setText(StringUtil.getShortCut(worldDto.getLocationDesc(), activity.locationDescLimit, "位置"));
			
			titleView.findViewById(R.id.linearlayout_location).setOnClickListener(
					new OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							
							if (!StringUtil.checkIsEmpty(worldDto.getLocationDesc())) {
								activity.showLocation(worldDto);
							} else {
								activity.showTipDialog("没有位置显示");
							}
							
						}
					});
			
			
			ImageView avatar= (ImageView) titleView
					.findViewById(R.id.imageview_user_avatar);
			// Prefers the small avatar, falling back to the large one when the small path is null
			// or empty.
			String avatarPath = userInfo.getUserAvatar();
			if (avatarPath == null || avatarPath.length() == 0) {
				avatarPath = userInfo.getUserAvatarL();
			}
			activity.imageLoader.displayImage(avatarPath, avatar, activity.avatarOptions);
			
			ImageView imageView = (ImageView) titleView
					.findViewById(R.id.titleworld_img);
			
			
			int width =(int)(activity.mDisplayMetrics.widthPixels - 2 * activity.getResources().getDimension(R.dimen.homepage_zhituworld_padding));  
			int height = (int)(width * 0.67);
			titleView.findViewById(R.id.framelayout_image).getLayoutParams().height = height;
			
			String titlePath = worldDto.getTitlePath();

			activity.imageLoader.displayImage(titlePath, imageView, activity.options);
			
			
			TextView totalSize =(TextView) titleView.findViewById(R.id.textview_totalsize);
			Integer sizeValue = worldDto.getChildCount();
			totalSize.setText(sizeValue + "张");
			
			
			TextView clickCount =(TextView) titleView.findViewById(R.id.textview_clickCount);
			clickCount.setText( worldDto.getClickCount() + "");
			
			// Tapping the author area opens that author's home page.
			titleView.findViewById(R.id.relativelayout_zhitu_info).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					activity.showOtherHome(worldDto.getUserOnlineInfo().getId());
				}
			});


			return titleView;
		}
		
		
		/**
		 * These helpers read the dto at position on each call, so they reflect any toggle already
		 * applied to it.
		 */
		private void changeCollectionBg(int position, ImageView collectionIcon) {
			
			if (activity.mCollectionDtoList.get(position).getKeep() == 1) {
				collectionIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.zhitu_homepage_index_icon_collection_light));
			} else {
				collectionIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.zhitu_homepage_index_icon_collection_dark));
			}
		}
		private void changeLikeBg(int position, ImageView likeIcon) {
			
			if (activity.mCollectionDtoList.get(position).getLiked()== 1) {
				likeIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.zhitu_homepage_index_icon_like_light));
			} else {
				likeIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.zhitu_homepage_index_icon_like_dark));
			}
		}
		private void changeLikeCount(int position, TextView likeCountText, View likeOpt) {
			int likeCount = activity.mCollectionDtoList.get(position).getLikeCount();
			DimensUtil.dimenOptwidth(likeCount, likeOpt);
			likeCountText.setText(String.valueOf(likeCount));
		}
		
	}
	
	/**
	 * Always one row: a tip layout inflated fresh on every call, with no recycling.
	 */
	static class DraftsTextViewAdapter extends BaseAdapter {

		private WeakReference<IndexFragment> weakReference;
		private IndexFragment activity;

		public DraftsTextViewAdapter(IndexFragment fragment) {
			weakReference = new WeakReference<IndexFragment>(fragment);
			activity = weakReference.get();

		}

		@Override
		public int getCount() {
			return 1;
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			return activity.inflater.inflate(R.layout.zhitu_localcenter_drafts_index_tip, null);
		}

	}
	
	/**
	 * 加载下一页收藏列表
	 */
	static class LoadNextPageCollectionListTask extends Thread {
		
		private WeakReference<IndexFragment> weakReference;
		private IndexFragment fragment;
		public LoadNextPageCollectionListTask(IndexFragment fragment) {
			weakReference = new WeakReference<IndexFragment>(fragment);
			this.fragment = weakReference.get();
		}
		
		/**
		 * Requests the collection page after the last loaded row: the cursor is its interact id
		 * minus one, or 0 - 1 = -1 for an empty list. The service gets mCacheDtoList to fill and
		 * mHandler to report to.
		 */
		public void run() {
			super.run();
			Integer maxId = 0;
			int size = fragment.mCollectionDtoList.size();
			if (size > 0) {
				maxId = fragment.mCollectionDtoList.get(size - 1).getInteractId();
			}
			// The current tab's flag, which clearImageWoker sets when the tab changes.
			AtomicBoolean asyncCache = fragment.mAsyncTaskCache;
			fragment.onlineZTService.buildCollectionZTWorld(BaseApplication
					.getInstance().getUserId_2(), 0, maxId - 1, fragment.limit,
					asyncCache, fragment.mCacheDtoList,  fragment.mHandler);
		}
		
	}

	/**
	 * 加载下一页织图列表
	 */
	static class LoadNextPageWorldListTask extends Thread {
		
		private WeakReference<IndexFragment> weakReference;
		private IndexFragment fragment;
		public LoadNextPageWorldListTask(IndexFragment fragment) {
			weakReference = new WeakReference<IndexFragment>(fragment);
			this.fragment = weakReference.get();
		}
		
		/**
		 * Same as the collection task but for the world list, with the last row's world id as
		 * cursor: a last id of 120 sends 119, an empty list sends -1.
		 */
		public void run() {
			super.run();
			Integer maxId = 0;
			int size = fragment.mWorldDtoList.size();
			if (size > 0) {
				maxId = fragment.mWorldDtoList.get(size - 1).getId();
			}
			// Read at run time, so a tab change before this line hands the task the fresh flag.
			AtomicBoolean asyncCache = fragment.mAsyncTaskCache;
			
			fragment.onlineZTService.buildUserZTWorld(
					BaseApplication.getInstance().getUserId_2(), 0, maxId - 1,
					fragment.limit, asyncCache, fragment.mCacheDtoList, fragment.mHandler);
		}
		
	}
	
	/**
	 * Background load of all local drafts, started by toDrafts.
	 */
	static class FetchWorldInfoTask extends Thread {
		
		private WeakReference<IndexFragment> weakReference;
		private IndexFragment activity;
		
		public FetchWorldInfoTask(IndexFragment fragment) {
			weakReference = new WeakReference<IndexFragment>(fragment);
			activity = weakReference.get();
		}
		
		public void run() {
			super.run();
			// Fills a new list and reports back with 4353; the handler puts it in place of draftsPair.
			activity.worldService.getAllZTWorld(activity.mHandler, new ArrayList<Pair<String, List<ZTWorldDto>>>());
		}
		
	}
	
	/**
	 * Calls the one-argument getAllZTWorld with only the handler, passing no list to fill.
	 */
	static class FetchDraftsCountTask extends Thread {
		
		private WeakReference<IndexFragment> weakReference;
		private IndexFragment activity;
		
		public FetchDraftsCountTask(IndexFragment fragment) {
			weakReference = new WeakReference<IndexFragment>(fragment);
			activity = weakReference.get();
		}
		
		public void run() {
			super.run();
			activity.worldService.getAllZTWorld(activity.mHandler);
		}
		
	}
	
	/**
	 * Deletes one local draft by id off the UI thread, then posts 4355.
	 */
	static class DeleteWorldTask extends Thread {
		
		private WeakReference<IndexFragment> weakReference;
		private IndexFragment activity;
		private Integer worldId;
		
		public DeleteWorldTask(IndexFragment context, Integer worldId) {
			weakReference = new WeakReference<IndexFragment>(context);
			activity = weakReference.get();
			this.worldId = worldId;
		}
		
		public void run() {
			super.run();
			activity.worldService.deleteZTWorldById(worldId);
			Message msg = new Message();
			msg.what = 4355;
			activity.mHandler.sendMessage(msg);
		}
		
	}
	
	/**
	 * Loads the user's online counts by the stored user id.
	 */
	static class FetchOnlineInfoTask extends Thread {
		
		private WeakReference<IndexFragment> weakReference;
		private IndexFragment activity;
		
		public FetchOnlineInfoTask(IndexFragment fragment) {
			weakReference = new WeakReference<IndexFragment>(fragment);
			activity = weakReference.get();
		}
		
		public void run() {
			super.run();
			// A new flag per call, never stored on the fragment, so clearImageWoker never sets it.
			AtomicBoolean asyncCache = new AtomicBoolean();
			activity.userService.getUserOnlineInfo(UserInfoKeeper.readUserId(activity.getActivity()),
					asyncCache, activity.mHandler);
		}
		
	}
	
	/**
	 * Loads the user's profile by the stored user id; started from init and again after the
	 * profile screen returns RESULT_OK.
	 */
	static class FetchUserInfoTask extends Thread {
		
		private WeakReference<IndexFragment> weakReference;
		private IndexFragment activity;
		
		public FetchUserInfoTask(IndexFragment fragment) {
			weakReference = new WeakReference<IndexFragment>(fragment);
			activity = weakReference.get();
		}
		
		public void run() {
			super.run();
			activity.userService.getUserInfo(activity.mHandler, UserInfoKeeper.readUserId(activity.getActivity()));
		}
		
	}
	
	/**
	 * Online delete of the row at the captured position, taken from the collection list on that
	 * tab and from the world list on any other.
	 */
	static class  delecteWorldTask extends Thread {
		
		private WeakReference<IndexFragment> weakReference;
		private IndexFragment fragment;

		private final int position;

		public delecteWorldTask(IndexFragment fragment) {
			weakReference = new WeakReference<IndexFragment>(fragment);
			this.fragment = weakReference.get();
			// Copied now because position changes with the next click, while run executes later on
			// this thread.
			this.position = fragment.position;
		}

		public void run() {
			super.run();
			// Reads the row chosen by optDelecte from the current tab's list; the reply carries
			// optType 5 so updateView drops it from that list.
			ZTWorldOnlineDto ztWorldOnlineDto = CURRENT_TAB_TAG.equals("收藏")
					? fragment.mCollectionDtoList.get(position)
					: fragment.mWorldDtoList.get(position);
			AtomicBoolean asyncCache = fragment.mAsyncTaskCache;
			fragment.onlineZTService.delecteZTWorld(
					UserInfoKeeper.readUserId(fragment.getActivity()), ztWorldOnlineDto.getId(),
					asyncCache, fragment.mHandler, 5);
		}

	}
	
	/**
	 * Sends like or unlike for the row at the captured position; the adapter has already toggled
	 * liked, so liked 1 means a like was just made.
	 */
	static class  optLikeTask extends Thread {
		private WeakReference<IndexFragment> weakReference;
		private IndexFragment fragment;

		private final int position;

		public optLikeTask(IndexFragment fragment) {
			weakReference = new WeakReference<IndexFragment>(fragment);
			this.fragment = weakReference.get();
			// Copied at construction for the same reason as in delecteWorldTask.
			this.position = fragment.position;
		}

		public void run() {
			super.run();
			ZTWorldOnlineDto ztWorldOnlineDto = null;
			if (CURRENT_TAB_TAG.equals("已织图")) {
				ztWorldOnlineDto = fragment.mWorldDtoList.get(position);
			} else if (CURRENT_TAB_TAG.equals("收藏")) {
				 ztWorldOnlineDto = fragment.mCollectionDtoList.get(position);
			}
			
			AtomicBoolean asyncCache = fragment.mAsyncTaskCache;
			
			// liked 1 sends likeZTWorld, any other value cancelLikeZTWorld; both report with
			// optType 3.
			if (ztWorldOnlineDto.getLiked() == 1) {
				fragment.onlineZTService.likeZTWorld(
						ztWorldOnlineDto.getId(),
						asyncCache, fragment.mHandler,
						3);
			} else {
				fragment.onlineZTService.cancelLikeZTWorld(
						ztWorldOnlineDto.getId(),
						asyncCache, fragment.mHandler,
						3);
			}
			
		}

	}
	
	/**
	 * Sends collect or uncollect for the captured row, chosen by its keep flag; optCollection sets
	 * keep to 0 before starting it, so that path uncollects.
	 */
	static class  optCollectionTask extends Thread {
		
		private WeakReference<IndexFragment> weakReference;
		private IndexFragment fragment;

		private final int position;

		public optCollectionTask(IndexFragment fragment) {
			weakReference = new WeakReference<IndexFragment>(fragment);
			this.fragment = weakReference.get();
			this.position = fragment.position;
		}

		public void run() {
			super.run();
			ZTWorldOnlineDto ztWorldOnlineDto = null;
			if (CURRENT_TAB_TAG.equals("已织图")) {
				ztWorldOnlineDto = fragment.mWorldDtoList.get(position);
			} else if (CURRENT_TAB_TAG.equals("收藏")) {
				 ztWorldOnlineDto = fragment.mCollectionDtoList.get(position);
			}
			AtomicBoolean asyncCache = fragment.mAsyncTaskCache;
			
			// keep 1 sends collectionZTWorld, otherwise cancelCollectionZTWorld, both with optType
			// 4.
			if (ztWorldOnlineDto.getKeep() == 1) {
				fragment.onlineZTService.collectionZTWorld(
						ztWorldOnlineDto.getId(),
						asyncCache, fragment.mHandler,
						4);
			} else {
				fragment.onlineZTService.cancelCollectionZTWorld(
						ztWorldOnlineDto.getId(),
						asyncCache, fragment.mHandler,
						4);
			}
			
		}

	}
	
	/**
	 * ShareHelper bound to this fragment; once its share service connects it shares the stored
	 * shareInfo and title path with EDITNT_SHARE.
	 */
	static class ShareHelperUpload extends ShareHelper {

		private WeakReference<IndexFragment> weakReference;
		private IndexFragment fragment;
		
		public ShareHelperUpload(FragmentActivity activity, IndexFragment fragment) {
			super(activity);
			weakReference = new WeakReference<IndexFragment>(fragment);
			this.fragment = weakReference.get();
		}
		
		@Override
		protected void onShareServiceConnected() {
			super.onShareServiceConnected();
			
			// 0.社交分享顺次调用
			startShare(fragment.shareInfo,
					fragment.shareTitlePath, ShareHelper.EDITNT_SHARE);
		}

		@Override
		protected void onShareServiceDisconnected() {
			super.onShareServiceDisconnected();
		}
		
		

	}
	
	/**
	 * Sends the logout call with the user id and push token captured before login state was
	 * cleared.
	 */
	static class LogoutTask extends Thread {
		
		private Integer userId;
		private String pushToken;
		private Context context;
		
		public LogoutTask(final Context context, Integer userId, String pushToken) {
			this.userId = userId;
			this.pushToken = pushToken;
			this.context = context;
		}
		
		public void run() {
			super.run();
			UserInfoService userInfoService = UserInfoService.getInstance(context);
			userInfoService.logout(userId, pushToken);
		}
		
	}

	/**
	 * Clears isLeaving first so screen launches are allowed again, then routes by request code.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		isLeaving = false;
		switch (requestCode) {
		// From world creation: the sliding layer closes without animation and any share request is
		// forwarded. With result code 0, Activity.RESULT_CANCELED, and no data, the draft count
		// rises by one and the drafts tab reloads.
		case 1:
			mSlidingLayer.closeLayer(false);
			shareOpt(data);
			if (resultCode == 0 && data == null) {
				updateDraftCount(true);
				showDrafts();
			}
			break;
		// From editing a draft: the same share forwarding and drafts reload, without changing the
		// count.
		case 5:
			shareOpt(data);
			if (resultCode == 0 && data == null) {
				showDrafts();
			}
			break;
		// From the share screen: shareInfo in the extras starts the upload share in this fragment.
		case 2:
			if (data != null) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					if (bundle.containsKey("shareInfo")) {
						startShare(bundle);
					}
				}
			}
			break;
		// data is read only on RESULT_OK, when the editor returns the signature extra.
		case Constants.REQUEST_CODE_ACTION_SIGNATURE:
			if (resultCode == Activity.RESULT_OK) {
				((TextView) header.findViewById(R.id.textview_signature)).setText(data.getStringExtra(Constants.EXTRAS_SIGNATURE));
			}
			break;
		// After the profile screen, user info reloads and the navigation menu gets the stored name
		// and avatar; the cast needs the host to be a NavigationActivity.
		case 18:
			if (resultCode == Activity.RESULT_OK){
				
				new FetchUserInfoTask(this).start();
				// 刷新菜单中的用户信息
				NavigationActivity navActivity = (NavigationActivity) activity;
				navActivity.getmMenuFrag().initUserInfo(new UserInfo(UserInfoKeeper.readUserName(getActivity()),UserInfoKeeper.readUserAvatar(getActivity())));
			}
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * Releases the share widget only if a share was started.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mShareHelper != null) {
			mShareHelper.destroyShareWidget(activity);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * The scroll listener that pauses image loading is applied again on each resume.
	 */
	@Override
	public void onResume() {
		super.onResume();
		applyScrollListener();
	}

	@Override
	public void startCache() {
	}
	
	@Override
	public void stopCache() {
	}

	/**
	 * A back press closes the avatar zoom and reports it handled; otherwise it returns false so
	 * the host handles it.
	 */
	public boolean onPressBack() {
		boolean handled = false;
		if(avatarZoomLayout.getVisibility() == View.VISIBLE) {
			hideAvatarZoom();
			handled = true;
		}
		
		return handled;
	}
}
