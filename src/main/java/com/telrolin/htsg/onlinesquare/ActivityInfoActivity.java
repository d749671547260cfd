/*
 * Shows a scrolling feed of world entries for one activity tag, which the launching intent
 * supplies, and loads a further page each time the user pulls up at the end. Background threads
 * call the service singletons, and the services report back to SquarePushHandler. The handler then
 * runs the success, failure, permission and update callbacks on this activity. mWorldDtoList is
 * the shared state: the adapter reads it, paging appends to it, and the like, collection, report
 * and delete threads read it at the index stored in position or delectePosition before they start.
 * The first page is requested by a message sent at the end of init, and isLoadingMore keeps page
 * requests from overlapping until a reply clears it.
 */
package com.telrolin.htsg.onlinesquare;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableString;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telrolin.htsg.R;
import com.telrolin.htsg.base.BaseHandler;
import com.telrolin.htsg.comment.CommentIndexActivity;
import com.telrolin.htsg.common.BaseActivity;
import com.telrolin.htsg.common.keeper.UserInfoKeeper;
import com.telrolin.htsg.common.pojo.ShowWorldDto;
import com.telrolin.htsg.common.pojo.UserOnlineInfo;
import com.telrolin.htsg.common.pojo.ZTWorldOnlineDto;
import com.telrolin.htsg.common.service.CommonZTWorldInteractService;
import com.telrolin.htsg.common.util.AnimationUtil;
import com.telrolin.htsg.common.util.DateUtil;
import com.telrolin.htsg.common.util.DimensUtil;
import com.telrolin.htsg.common.util.StringUtil;
import com.telrolin.htsg.homepage.service.HomePageService;
import com.telrolin.htsg.localcenter.WorldLoctionActivity;
import com.telrolin.htsg.localcenter.service.OnlineZTWorldService;
import com.telrolin.htsg.onlinesquare.service.SquareService;
import com.telrolin.htsg.onlinezoomtour.OnlineZoomTourActivity;
import com.telrolin.htsg.otherhome.OtherHomeIndexActivity;
import com.telrolin.htsg.profile.service.UserInfoService;
import com.telrolin.htsg.share.IndexActivity;
import com.telrolin.ui.common.widget.customToast.AppMsg;
import com.telrolin.ui.common.widget.dialog.PopupListMenuDialogFragment;
import com.telrolin.ui.common.widget.dialog.ZTDialogFragment;
import com.telrolin.ui.common.widget.face.FaceConversionUtil;
import com.telrolin.ui.common.widget.view.ZTLoadingDialog;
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

public class ActivityInfoActivity extends BaseActivity {

	private LayoutInflater inflater;

	private ZTLoadingDialog loadingDialog;

	private HomePageService mHomePageService;
	private CommonZTWorldInteractService commonZTWorldInteractService;
	/**
	 * A new AtomicBoolean is created by each worker thread just before its service call and passed
	 * to that call, so this field holds the flag of the most recent request only.
	 */
	private AtomicBoolean asyncCache;

	private View loading;
	/**
	 * Backing data for the list adapter, with one row per element. Pages are appended here, and a
	 * deleted entry is removed only after its row animation ends. Indexes stored in position and
	 * delectePosition point into this list.
	 */
	private List<ZTWorldOnlineDto> mWorldDtoList = new ArrayList<ZTWorldOnlineDto>();
	private DisplayMetrics mDisplayMetrics;
	private PullToRefreshListView mListView;
	private ListView actualListView;

	private DisplayImageOptions options;
	private DisplayImageOptions avatarOptions;
	private HomePageListViewAdapter mEndLessSquareListAdapter;
	private BaseHandler handler;
	private SquareService servicSquareService;
	private OnlineZTWorldService onlineZTService;
	/**
	 * Index of the item targeted by the latest report, collection or like. Handler case 4364 reads
	 * it for every optType except 5.
	 */
	private Integer position;
	/**
	 * Index of the item targeted by the latest delete. Handler case 4364 reads it when optType is
	 * 5.
	 */
	private Integer delectePosition;
	/**
	 * Set in fetchSquarePush and cleared by handler cases 4353, 4098, 4103 and
	 * SQUARE_FAILED_FETCH. While it is true, further pull-up requests are dropped.
	 */
	private boolean isLoadingMore = false;
	private TextView title;
	// 每页展示热图的量
	private int limit = 11;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Total reported with the most recent successful page reply.
	 */
	private Integer totalCount = 0;
	/**
	 * Replaced in init by the "worldTagLabel" extra. It is sent as the first argument of every
	 * page query.
	 */
	private Integer activityId = 0;
	/**
	 * Length limit passed to StringUtil.getShortCut when the location text of each row is set.
	 */
	private int locationDescLimit = 8;
	private List<Integer> startList = new ArrayList<Integer>();
	public boolean hasLiked4Phone = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhitu_square_activity_index);
		init();
		initListener();
	}

	/**
	 * Wires the on-screen back button to back(), which finishes with a slide-out transition.
	 */
	private void initListener() {
		this.findViewById(R.id.relativeLayout_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						back();
					}
				});
	}

	/**
	 * 初始化控件
	 */
	@SuppressWarnings("deprecation")
	public void init() {// 初始化控件UI
		title = (TextView) findViewById(R.id.textview_title);
		title.setText(getIntent().getExtras().getString("worldLabel"));
		activityId = getIntent().getExtras().getInt("worldTagLabel");
		servicSquareService = SquareService.getInstance(this);
		this.mHomePageService = HomePageService.getInstance(this);
		this.commonZTWorldInteractService = CommonZTWorldInteractService
				.getInstance(this);
		this.onlineZTService = OnlineZTWorldService.getInstance(this);
		// mMetrics is initialised where it is declared, and field initialisers run before
		// onCreate, so it is not null here.
		this.getWindowManager().getDefaultDisplay().getMetrics(mMetrics);

		inflater = LayoutInflater.from(this);
		handler = new SquarePushHandler(this);

		mDisplayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
		mListView = (PullToRefreshListView) findViewById(R.id.refreshlist_zhitu);
		actualListView = mListView.getRefreshableView();
		actualListView.setDivider(null);

		// The footer is a blank 20-pixel spacer added with no data and as not selectable, so it
		// leaves a gap below the last card and cannot be clicked.
		RelativeLayout footview = new RelativeLayout(this);
		AbsListView.LayoutParams footParams = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.FILL_PARENT, 20);
		footview.setLayoutParams(footParams);
		mListView.getRefreshableView().addFooterView(footview, null, false);

		// Feed images have placeholder drawables for loading, empty URI and failure, are cached in
		// memory and on disk, and use a corner radius of 0. Avatars below use the same caching
		// with a radius of 10.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.zhitu_common_bg_title_loading)
				.showImageForEmptyUri(R.drawable.zhitu_common_bg_title_loading)
				.showImageOnFail(
						R.drawable.zhitu_common_bg_title_load_error)
				.cacheInMemory(true).cacheOnDisc(true)
				.displayer(new RoundedBitmapDisplayer(0)).build();

		avatarOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.zhitu_common_bg_avatar_empty)
				.showImageForEmptyUri(R.drawable.zhitu_common_bg_avatar_empty)
				.showImageOnFail(R.drawable.zhitu_common_bg_avatar_empty)
				.cacheInMemory(true).cacheOnDisc(true)
				.displayer(new RoundedBitmapDisplayer(10)).build();

		mEndLessSquareListAdapter = new HomePageListViewAdapter(this);
		actualListView.setAdapter(mEndLessSquareListAdapter);
		// Only the pull-up gesture is enabled, so onPullDownToRefresh is never reached in practice
		// and is left empty.
		mListView.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
		mListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// 下拉不刷新
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// 上拉
						String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						fetchSquarePush();
					}
				});
		loading = findViewById(R.id.progressBar_loading);
		// The first load goes through handler case 4358, the same path fetchSquarePush takes when
		// called from there, rather than being called inline.
		showLoading();
		handler.sendEmptyMessage(4358);
	}

	/**
	 * PauseOnScrollListener pauses image loading while the list scrolls and while it flings,
	 * because both flags are true. It is attached in onResume.
	 */
	private void applyScrollListener() {
		actualListView.setOnScrollListener(new PauseOnScrollListener(
				imageLoader, true, true));
	}

	private void back() {
		this.finish();
		this.overridePendingTransition(R.anim.slide_in_left,
				R.anim.slide_out_right);
	}

	/**
	 * 查找广场图集
	 */
	public void fetchSquarePush() {
		// A second pull while a request is outstanding is ignored. The flag is cleared only in the
		// handler cases listed at the field, so the next page can be requested only after one of
		// those replies arrives.
		if (isLoadingMore) {
			return;
		}
		isLoadingMore = true;
		LoadMoreWorldListTask loadMoreWorldListTask = new LoadMoreWorldListTask(
				this);
		int size = mWorldDtoList.size();
		if (size != 0) {
			loadMoreWorldListTask.maxId = mWorldDtoList.get(size - 1).getId() - 1;
		}
		loadMoreWorldListTask.start();
	}

	/**
	 * A one-shot worker thread for a single page request. It captures the activity when it is
	 * built and calls queryActivityWorld with the activity id, maxId, the page limit, a new flag
	 * and the handler. The service delivers the result through the handler.
	 */
	static class LoadMoreWorldListTask extends Thread {
		private WeakReference<ActivityInfoActivity> weakReference;
		private ActivityInfoActivity fragment;
		private Integer maxId = 0;

		public LoadMoreWorldListTask(ActivityInfoActivity fragment) {
			this.weakReference = new WeakReference<ActivityInfoActivity>(
					fragment);
			this.fragment = weakReference.get();
		}

		@Override
		public void run() {
			super.run();

			try {
				// Every page request, the first included, waits 2000 ms before the query. An
				// interrupt is only logged, and the query still runs.
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			// maxId is set by fetchSquarePush after construction and before start(), so the thread
			// reads the value meant for this page.
			Integer maxId = this.maxId;
			fragment.asyncCache = new AtomicBoolean();
			fragment.servicSquareService.queryActivityWorld(
					fragment.activityId, 0, maxId, 1,
					fragment.limit, fragment.asyncCache, fragment.handler);
		}
	}

	/**
	 * 查找广场图集成功
	 * 
	 * @param dtoList
	 */
	public void fetchSquarePushSuccess(List<ZTWorldOnlineDto> dtoList,
			int totalCount) {
		this.totalCount = totalCount;
		isLoadingMore = false;
		mWorldDtoList.addAll(dtoList);
		this.hiddenLoading();
		mListView.onRefreshComplete();
		mEndLessSquareListAdapter.notifyDataSetChanged();
	}

	/**
	 * 查找广场图集失败
	 * 
	 * @param errorMsg
	 */
	public void fetchSquarePushFailed(String errorMsg) {
		// The list is left unchanged. The progress bar is hidden, the refresh spinner is stopped
		// and the server message is shown as a long toast, so the user can pull again.
		isLoadingMore = false;
		this.hiddenLoading();
		this.checkHasNextPage();
		Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG)
				.show();
	}

	/**
	 * Routes service replies by msg.what. Case 4353 carries the page list in obj and "totalCount"
	 * in the data bundle. Cases 4098, 4103 and 4102 carry "errorMsg". Case 4364 carries "optType"
	 * and "successMsg". Other codes are ignored.
	 */
	public static class SquarePushHandler extends BaseHandler {

		private WeakReference<ActivityInfoActivity> weakReference;
		private ActivityInfoActivity activity;
		/**
		 * A reply with this code stops the spinner, clears the loading flag and shows the "暂无数据"
		 * toast.
		 */
		public static final int SQUARE_FAILED_FETCH = 0X0001;

		public SquarePushHandler(ActivityInfoActivity fragment) {
			this.weakReference = new WeakReference<ActivityInfoActivity>(
					fragment);
			this.activity = weakReference.get();
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 4353:
				@SuppressWarnings("unchecked")
				List<ZTWorldOnlineDto> dtoList = (List<ZTWorldOnlineDto>) msg.obj;
				// Bundle.getInt returns 0 when the key is missing, so a reply without a total
				// stores 0.
				Integer totalCount = msg.getData().getInt("totalCount");
				activity.fetchSquarePushSuccess(dtoList, totalCount);
				break;
			case 4098:
				String fetchSquarePushFailedMsg = msg.getData()
						.getString("errorMsg");
				activity.fetchSquarePushFailed(fetchSquarePushFailedMsg);
				break;

			case 4103:
				String permissionMsg = msg.getData().getString(
						"errorMsg");
				// The loading flag is cleared before the dialog, so a later pull-up can request
				// again.
				activity.isLoadingMore = false;
				activity.showPermissionDialog(permissionMsg);
				break;
			case 4358:
				// This is how init starts the first page load.
				activity.fetchSquarePush();
				break;

			case SQUARE_FAILED_FETCH:
				activity.isLoadingMore = false;
				activity.mListView.onRefreshComplete();
				Toast.makeText(activity, "暂无数据", Toast.LENGTH_LONG).show();
				break;

			case 4364:
				// A missing "optType" reads as 0. That is not 5, so such a reply uses position and
				// shows only the tip.
				Integer optType = (Integer) msg.getData().getInt("optType");
				activity.hiddenLoadingDialog();
				String successMsg = msg.getData().getString(
						"successMsg");
				// A delete uses the index stored by optDelecte; other replies use the index
				// stored by optReport, optCollection or optLike.
				activity.updateView(optType == 5 ? activity.delectePosition
						: activity.position, successMsg, optType);
				break;

			case 4102:
				// A failed operation closes the blocking dialog and shows the server message as a
				// centred tip.
				activity.hiddenLoadingDialog();
				String optTopFailedMsg = msg.getData().getString(
						"errorMsg");
				activity.showTipDialog(optTopFailedMsg);
				break;
			default:
				break;
			}
		}

	}

	/**
	 * 检查是否有下一页
	 */
	public void checkHasNextPage() {
		mListView.onRefreshComplete();
	}

	/**
	 * 显示权限不足的对话框
	 * 
	 * @param permissionMsg
	 */
	@Override
	public void showPermissionDialog(String permissionMsg) {
		final ZTDialogFragment dialogFragment = new ZTDialogFragment();
		dialogFragment.show(this, permissionMsg, "登录错误", "确定",
				new View.OnClickListener() {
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
	 * load view(loading view) show
	 */
	private void showLoading() {
		loading.setVisibility(View.VISIBLE);
	}

	/**
	 * load view(loading view) hidden
	 */
	private void hiddenLoading() {
		loading.setVisibility(View.GONE);
	}

	/**
	 * Fades each loaded feed image in over 500 ms the first time its URI is shown, and records the
	 * URI in a static synchronized list. Later binds of the same URI, such as recycled rows,
	 * appear without the fade. A null bitmap is not recorded, so a later successful load of that
	 * URI still fades in. The list lasts across adapters until onDestroy clears it.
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
					FadeInBitmapDisplayer
							.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	public void showWorldInfo(ShowWorldDto dto, String label) {
		// isLeaving is set on the first tap and is not reset here, so repeated taps do not open
		// the detail screen twice.
		if (!isLeaving) {
			isLeaving = true;
			Intent intent = new Intent(this, SquareZTInfoIndexActivity.class);
			intent.putExtra("worldId", dto.getId());
			intent.putExtra("zhituinfo_request_page",
					"zhituinfo_request_square");
			intent.putExtra("sort", label);
			this.startActivity(intent);
			this
					.overridePendingTransition(R.anim.slide_in_right,
							R.anim.slide_out_left);
		}
	}

	/**
	 * Opens the profile screen of the given user, passing the id as "userId", with a right-to-left
	 * slide.
	 */
	private void showOtherHome(Integer userId) {
		Intent intent = new Intent();
		intent.setClass(this, OtherHomeIndexActivity.class);
		Bundle data = new Bundle();
		data.putInt("userId", userId);
		intent.putExtras(data);
		this.startActivity(intent);
		this
				.overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_left);
	}

	/**
	 * Opens the comment screen for the entry, sliding in from the bottom.
	 */
	private void showComment(Integer worldId) {
		Intent intent = new Intent();
		intent.setClass(this, CommentIndexActivity.class);
		Bundle data = new Bundle();
		data.putInt("worldId", worldId);
		intent.putExtras(data);
		this.startActivity(intent);
		this.overridePendingTransition(R.anim.slide_in_bottom,
				R.anim.save_state);
	}

	/**
	 * The index is stored in both fields. Handler case 4364 picks delectePosition when optType is
	 * 5, the value this task passes to delecteZTWorld. Unlike the other operations, no loading
	 * dialog is shown here.
	 */
	public void optDelecte(Integer position) {
		this.position = position;
		this.delectePosition = position;
		delecteWorldTask delecteWorldTask = new delecteWorldTask(this);
		delecteWorldTask.start();
	}

	static class delecteWorldTask extends Thread {
		private WeakReference<ActivityInfoActivity> weakReference;
		private ActivityInfoActivity fragment;

		public delecteWorldTask(ActivityInfoActivity fragment) {
			this.weakReference = new WeakReference<ActivityInfoActivity>(
					fragment);
			this.fragment = weakReference.get();
		}

		/**
		 * Reads the item at delectePosition on the worker thread and sends its id with the stored
		 * user id to the delete service. The service reply goes through the handler.
		 */
		@Override
		public void run() {
			super.run();

			ZTWorldOnlineDto ztWorldOnlineDto = fragment.mWorldDtoList
					.get(fragment.delectePosition);

			fragment.asyncCache = new AtomicBoolean();
			fragment.onlineZTService
					.delecteZTWorld(UserInfoKeeper.readUserId(fragment),
							ztWorldOnlineDto.getId(), fragment.asyncCache,
							fragment.handler, 5);
		}
	}

	/**
	 * Shows a blocking loading dialog, stores the index, then starts a thread that reports the
	 * item at that index, passing 7 as the operation code.
	 */
	public void optReport(Integer position) {
		this.showLoadingDialog("");
		this.position = position;
		optReportTask optReportTask = new optReportTask(this);
		optReportTask.start();
	}

	static class optReportTask extends Thread {
		private WeakReference<ActivityInfoActivity> weakReference;
		private ActivityInfoActivity fragment;

		public optReportTask(ActivityInfoActivity fragment) {
			this.weakReference = new WeakReference<ActivityInfoActivity>(
					fragment);
			this.fragment = weakReference.get();
		}

		@Override
		public void run() {
			super.run();

			ZTWorldOnlineDto ztWorldOnlineDto = fragment.mWorldDtoList
					.get(fragment.position);

			fragment.asyncCache = new AtomicBoolean();
			fragment.mHomePageService.reportZTWorld(ztWorldOnlineDto.getId(),
					fragment.asyncCache, fragment.handler,
					7);
		}
	}

	public void optCollection(Integer position) {
		this.showLoadingDialog("");
		this.position = position;
		optCollectionTask optCollectionTask = new optCollectionTask(this);
		optCollectionTask.start();
	}

	static class optCollectionTask extends Thread {
		private WeakReference<ActivityInfoActivity> weakReference;
		private ActivityInfoActivity fragment;

		public optCollectionTask(ActivityInfoActivity fragment) {
			this.weakReference = new WeakReference<ActivityInfoActivity>(
					fragment);
			this.fragment = weakReference.get();
		}

		@Override
		public void run() {
			// The adapter has already flipped keep before optCollection runs, so keep == 1 means
			// the user just turned collection on. Example: keep 0, tap, keep becomes 1, then
			// collectionZTWorld is called. Otherwise the collection is cancelled.
			super.run();

			ZTWorldOnlineDto ztWorldOnlineDto = fragment.mWorldDtoList
					.get(fragment.position);

			fragment.asyncCache = new AtomicBoolean();

			if (ztWorldOnlineDto.getKeep() == 1) {
				fragment.mHomePageService.collectionZTWorld(
						ztWorldOnlineDto.getId(), fragment.asyncCache,
						fragment.handler, 4);
			} else {
				fragment.mHomePageService.cancelCollectionZTWorld(
						ztWorldOnlineDto.getId(), fragment.asyncCache,
						fragment.handler, 4);
			}
		}
	}

	// 用户点赞
	public void optLike(Integer position) {
		this.showLoadingDialog("");
		this.position = position;
		if (UserInfoKeeper.isOnline(this)) {
			optLikeTask optLikeTask = new optLikeTask(this);
			optLikeTask.start();
		} else {
			optLike4PhoneTask optLike4PhoneTask = new optLike4PhoneTask(this,
					mWorldDtoList.get(position).getId());
			optLike4PhoneTask.start();
		}
	}

	static class optLikeTask extends Thread {
		private WeakReference<ActivityInfoActivity> weakReference;
		private ActivityInfoActivity fragment;

		public optLikeTask(ActivityInfoActivity fragment) {
			this.weakReference = new WeakReference<ActivityInfoActivity>(
					fragment);
			this.fragment = weakReference.get();
		}

		@Override
		public void run() {
			// As with collection, the adapter has already toggled liked. Example: liked 1 with
			// count 7 becomes liked 0 with count 6, and this thread then calls cancelLikeZTWorld.
			// liked 1 leads to likeZTWorld.
			super.run();

			ZTWorldOnlineDto ztWorldOnlineDto = fragment.mWorldDtoList
					.get(fragment.position);

			fragment.asyncCache = new AtomicBoolean();

			if (ztWorldOnlineDto.getLiked() == 1) {
				fragment.mHomePageService.likeZTWorld(ztWorldOnlineDto.getId(),
						fragment.asyncCache, fragment.handler,
						3);
			} else {
				fragment.mHomePageService.cancelLikeZTWorld(
						ztWorldOnlineDto.getId(), fragment.asyncCache,
						fragment.handler, 3);
			}
		}
	}

	/**
	 * Guest like. The world id is fixed when the thread is built, so it does not depend on
	 * position staying unchanged. The reply uses operation code 3.
	 */
	static class optLike4PhoneTask extends Thread {
		private WeakReference<ActivityInfoActivity> weakReference;
		private ActivityInfoActivity activity;
		private Integer worldId;

		public optLike4PhoneTask(ActivityInfoActivity activity, Integer worldId) {
			this.weakReference = new WeakReference<ActivityInfoActivity>(
					activity);
			this.activity = weakReference.get();

			this.worldId = worldId;
		}

		@Override
		public void run() {
			super.run();

			activity.asyncCache = new AtomicBoolean();
			activity.commonZTWorldInteractService.likeDirect4Phone(worldId,
					activity.asyncCache, activity.handler,
					3);
		}
	}

	/**
	 * The menu holds Share and Cancel. For a signed-in user it also offers Delete when the entry's
	 * owner id equals the stored user id, and Report otherwise. Guests get only Share and Cancel.
	 */
	public void optMore(Integer worldId, Integer position) {
		final PopupListMenuDialogFragment frag = new PopupListMenuDialogFragment();
		frag.addButton(0,
				getString(R.string.share), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						frag.dismiss();
						optShare(worldId, position);
					}
				});
		if (UserInfoKeeper.isOnline(this)) {
			if (mWorldDtoList.get(position).getUserOnlineInfo().getId()
					.equals(UserInfoKeeper.readUserId(getApplicationContext()))) {
				frag.addButton(2,
						getString(R.string.delete), new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								frag.dismiss();
								optDelecte(position);
							}
						});
			} else {
				frag.addButton(2, "举报",
						new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								frag.dismiss();
								optReport(position);
							}
						});
			}
		}

		frag.addButton(1,
				getString(R.string.cancle), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						frag.dismiss();
					}
				});
		frag.show(this, null, true);
	}

	/**
	 * Opens the share screen for the entry with request code 2 and a right-to-left slide.
	 */
	public void optShare(Integer worldId, Integer position) {
		Intent intent = new Intent(this, IndexActivity.class);
		intent.putExtra("worldId", worldId);
		startActivityForResult(intent, 2);
		this.overridePendingTransition(R.anim.slide_in_right,
				R.anim.slide_out_left);
	}

	/**
	 * 查看单张图
	 * 
	 * @param worldId
	 */
	public void showWorld(Integer worldId) {
		// Shares the isLeaving guard with the other navigation methods, so only the first of
		// several quick taps opens the viewer.
		if (!isLeaving) {
			isLeaving = true;
			Intent intent = new Intent();
			intent.setClass(this, OnlineZoomTourActivity.class);
			intent.putExtra("worldId", worldId);
			this.startActivity(intent);
		}
	}

	/**
	 * 查看热图位置
	 * 
	 * @param worldDto
	 */
	public void showLocation(ZTWorldOnlineDto worldDto) {
		// Passes the whole entry as an extra. The putExtra overload needs the type to be
		// Serializable or Parcelable. Guarded by isLeaving like the other screens.
		if (!isLeaving) {
			isLeaving = true;
			Intent intent = new Intent();
			intent.setClass(this, WorldLoctionActivity.class);
			intent.putExtra("worldInfo", worldDto);
			this.startActivity(intent);
		}
	}

	public void showLoadingDialog(String contentStr) {
		// A new dialog replaces the field on every call. hiddenLoadingDialog closes whichever one
		// the field holds when handler case 4364 or 4102 arrives.
		this.loadingDialog = new ZTLoadingDialog(this, contentStr, true);
		this.loadingDialog.showDialog();
	}

	public void hiddenLoadingDialog() {
		// Skips the call when no dialog has been created yet or it is already hidden.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.hideDialog();
		}
	}

	protected void notOnlineOpt() {
		// Used by guest taps on collection and on the author area, to ask the user to sign in or
		// register.
		this.loginOrRegister();
	}

	private DisplayMetrics mMetrics = new DisplayMetrics();

	public void showTipDialog(String tipText) {
		// A centred, content-sized tip message built with a style of 1000 and the dialog
		// background drawable. It is used for operation results and local notices.
		AppMsg.Style style = new AppMsg.Style(1000,
				R.drawable.sdl_dialog_bg);
		AppMsg appMsg = AppMsg.makeText(this, tipText, style);
		appMsg.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		appMsg.show();
	}

	/**
	 * Reads the activity's mWorldDtoList directly for count, items and ids, so every change to
	 * that list must be followed by notifyDataSetChanged on the UI thread.
	 */
	static class HomePageListViewAdapter extends BaseAdapter {

		private WeakReference<ActivityInfoActivity> weakReference;
		private ActivityInfoActivity activity;
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
		private AbsListView.LayoutParams mParams;

		public HomePageListViewAdapter(ActivityInfoActivity fragment) {
			this.weakReference = new WeakReference<ActivityInfoActivity>(
					fragment);
			this.activity = weakReference.get();
			// One layout-params object is shared by every newly inflated row, making each row full
			// width with content height.
			mParams = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT);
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
			return activity.mWorldDtoList.get(position).getId();
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			final ZTWorldOnlineDto worldDto = activity.mWorldDtoList
					.get(position);
			final UserOnlineInfo userInfo = worldDto.getUserOnlineInfo();
			final int worldId = worldDto.getId();

			View parentView;
			View titleView;

			if (convertView == null) {
				// Inflating with a null parent drops the root layout params from the XML, which is
				// why mParams is set right after.
				titleView = activity.inflater.inflate(
						R.layout.zhitu_homepage_index_title_world, null);
				titleView.setLayoutParams(mParams);
			} else {
				titleView = convertView;
			}
			parentView = titleView;

			// 点赞icon
			final TextView likeCountText = (TextView) titleView
					.findViewById(R.id.textview_like_count);
			final LinearLayout likeOpt = (LinearLayout) titleView
					.findViewById(R.id.linearlayout_opt_like_count);
			final ImageView likeIcon = (ImageView) titleView
					.findViewById(R.id.imageview_like);
			// The count and icon are drawn from current state before the listener is attached, and
			// the listener redraws them after each change.
			changeLikeCount(position, likeCountText, likeOpt);
			changeLikeBg(position, likeIcon);
			likeOpt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Guests may like an item once. hasLiked4Phone and a count increase are
					// applied locally before the request, and a second tap only shows a tip.
					// Signed-in users toggle liked with a count of plus or minus one, and the
					// request then follows the new state.
					Integer likeCount = activity.mWorldDtoList.get(position)
							.getLikeCount();

					if (!UserInfoKeeper.isOnline(activity)) {
						if (activity.mWorldDtoList.get(position)
								.isHasLiked4Phone()) {
							activity.showTipDialog("已经喜欢过");
							return;
						} else {
							activity.mWorldDtoList.get(position)
									.setHasLiked4Phone(true);
							activity.mWorldDtoList.get(position).setLikeCount(
									likeCount + 1);
							changeLikeCount(position, likeCountText, likeOpt);
							changeLikeBg(position, likeIcon);
							activity.optLike(position);
						}
					} else {
						Integer liked = activity.mWorldDtoList.get(position)
								.getLiked();
						if (liked == 1) {
							activity.mWorldDtoList.get(position).setLikeCount(
									likeCount - 1);
							activity.mWorldDtoList.get(position).setLiked(0);
						} else {
							activity.mWorldDtoList.get(position).setLikeCount(
									likeCount + 1);
							activity.mWorldDtoList.get(position).setLiked(1);
						}
						changeLikeCount(position, likeCountText, likeOpt);
						changeLikeBg(position, likeIcon);
						activity.optLike(position);
					}
				}
			});

			// 评论
			final TextView commentCountText = (TextView) titleView
					.findViewById(R.id.textview_comment_count);
			final LinearLayout commentOpt = (LinearLayout) titleView
					.findViewById(R.id.linearlayout_opt_comment_count);
			commentOpt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.showComment(worldId);
				}
			});
			// 获取评论总数
			int commentCount = worldDto.getCommentCount();
			DimensUtil.dimenOptwidth(commentCount, commentOpt);
			commentCountText.setText(String.valueOf(commentCount));

			// 收藏
			final LinearLayout collectionOpt = (LinearLayout) titleView
					.findViewById(R.id.linearlayout_opt_collection);
			final ImageView collectionIcon = (ImageView) titleView
					.findViewById(R.id.imageview_collection);
			changeCollectionBg(position, collectionIcon);

			collectionOpt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The keep flag is flipped and the icon redrawn before the request, so the
					// server call runs against the new state. Guests get the sign-in prompt and
					// nothing changes.
					if (UserInfoKeeper.isOnline(activity)) {
						Integer keep = activity.mWorldDtoList.get(position)
								.getKeep();
						if (keep == 1) {
							activity.mWorldDtoList.get(position).setKeep(0);
						} else {
							activity.mWorldDtoList.get(position).setKeep(1);
						}
						changeCollectionBg(position, collectionIcon);
						activity.optCollection(position);
					} else {
						activity.notOnlineOpt();
					}
				}
			});

			// 更多
			titleView.findViewById(R.id.linearlayout_opt_more)
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							activity.optMore(worldId, position);
						}
					});

			titleView.findViewById(R.id.btn_titleworld_bg)
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The view count shown on the row is raised locally before the viewer
							// opens. The isLeaving check keeps a tap during an exit already under
							// way from counting twice.
							if (!activity.isLeaving && worldDto != null) {
								int clickCount = worldDto.getClickCount() + 1;
								worldDto.setClickCount(clickCount);
								((TextView) parentView
										.findViewById(R.id.textview_clickCount))
										.setText("" + clickCount);
							}
							activity.showWorld(worldId);
						}
					});

			// 设置创建时间
			TextView titleDate = (TextView) titleView
					.findViewById(R.id.textview_zhitu_create_time);
			titleDate
					.setText(DateUtil.getShortDate(worldDto.getDateModified()));

			// 设置用户名称
			TextView mUserName = (TextView) titleView
					.findViewById(R.id.textview_user_name);
			mUserName.setText(userInfo.getUserName());

			// 设置描述
			TextView mDesc = (TextView) titleView
					.findViewById(R.id.textview_zhitu_desc);
			// The description combines the screen title formatted as a label, the entry's labels,
			// and its description passed through toDBC. Face codes are then turned into images
			// sized at the text size plus 10 pixels.
			String labels = worldDto.getWorldLabel();
			labels = StringUtil.stringFillLabel(labels);
			SpannableString spannableString = FaceConversionUtil.getInstace()
					.getExpressionString(
							activity,
							StringUtil.stringFillLabel(activity.title.getText()
									.toString())
									+ labels
									+ StringUtil.toDBC(worldDto.getWorldDesc()),
							(int) (mDesc.getTextSize() + 10));
			mDesc.setText(spannableString);

			titleView.findViewById(R.id.linearlayout_world_desc)
					.setVisibility(View.VISIBLE);

			// 设置地址
			TextView mLoc = (TextView) titleView
					.findViewById(R.id.textview_zhitu_location);
			// The location text is shortened through StringUtil.getShortCut with a limit of 8 and
			// "位置" as the last argument.
			mLoc.setText(StringUtil.getShortCut(worldDto.getLocationDesc(),
					activity.locationDescLimit, "位置"));

			LinearLayout mLocLinearlayut = (LinearLayout) titleView
					.findViewById(R.id.linearlayout_location);
			mLocLinearlayut.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The map screen opens only when the entry has a location description.
					// Otherwise a tip is shown.
					if (!StringUtil.checkIsEmpty(worldDto.getLocationDesc())) {
						activity.showLocation(worldDto);
					} else {
						activity.showTipDialog("没有位置显示");
					}
				}
			});

			/**
			 * 设置用户头像
			 */
			ImageView avatar = (ImageView) titleView
					.findViewById(R.id.imageview_user_avatar);
			String avatarPath = userInfo.getUserAvatar();
			// When the main avatar path is null or empty, getUserAvatarL is tried instead.
			if (avatarPath == null || avatarPath.isEmpty()) {
				avatarPath = userInfo.getUserAvatarL();
			}
			activity.imageLoader.displayImage(avatarPath, avatar,
					activity.avatarOptions);

			/**
			 * 设置热图首页图片
			 */
			ImageView imageView = (ImageView) titleView
					.findViewById(R.id.titleworld_img);

			// Cover width is the screen width minus the padding on both sides, and height is 0.67
			// of that width. Example: 1080 px wide with 24 px padding gives 1032 px width and a
			// height of 691 after truncation.
			int maxImageWidth = (int) (activity.mDisplayMetrics.widthPixels - 2 * activity
					.getResources().getDimension(R.dimen.homepage_zhituworld_padding));
			int maxImageHeight = (int) (maxImageWidth * 0.67);

			ViewGroup.LayoutParams params = titleView.findViewById(
					R.id.framelayout_image).getLayoutParams();
			// Changes the existing params object of the image frame in place, so the cover box
			// height is set before the image loads.
			params.height = maxImageHeight;

			String titlePath = worldDto.getTitlePath();
			activity.imageLoader.displayImage(titlePath, imageView,
					activity.options, animateFirstListener);

			/**
			 * 设置热图数量
			 */
			TextView totalSize = (TextView) titleView
					.findViewById(R.id.textview_totalsize);
			int sizeValue = worldDto.getChildCount();
			// The number of pictures in the entry, followed by "张".
			totalSize.setText(sizeValue + "张");

			/**
			 * 设置查看热图次数
			 */
			TextView clickCount = (TextView) titleView
					.findViewById(R.id.textview_clickCount);
			clickCount.setText("" + worldDto.getClickCount());

			/**
			 * 点击用户头像，进入个人首页
			 */
			titleView.findViewById(R.id.relativelayout_zhitu_info)
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (UserInfoKeeper.isOnline(activity)) {
								activity.showOtherHome(worldDto
										.getUserOnlineInfo().getId());
							} else {
								activity.notOnlineOpt();
							}
						}
					});

			return titleView;
		}

		/**
		 * Light icon when keep is 1, dark otherwise.
		 */
		private void changeCollectionBg(final int position,
				final ImageView collectionIcon) {

			int keep = (int) activity.mWorldDtoList.get(position).getKeep();
			if (keep == 1) {
				collectionIcon.setImageDrawable(activity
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

		/**
		 * Signed-in users see the server liked flag. Guests see the local hasLiked4Phone mark, so
		 * each case lights the icon from its own source.
		 */
		private void changeLikeBg(final int position,
				final ImageView likeIcon) {
			if (UserInfoKeeper.isOnline(activity)) {
				int liked = (int) activity.mWorldDtoList.get(position)
						.getLiked();
				if (liked == 1) {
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
			} else {
				if (activity.mWorldDtoList.get(position).isHasLiked4Phone()) {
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
		}

		private void changeLikeCount(final int position,
				final TextView likeCountText, final View likeOpt) {
			// 获取点赞总数
			int likeCount = activity.mWorldDtoList.get(position).getLikeCount();
			// 此处需要根据总数重新制定宽度
			DimensUtil.dimenOptwidth(likeCount, likeOpt);
			likeCountText.setText(String.valueOf(likeCount));
		}
	}

	/**
	 * Turns a data index into a child view, since getChildAt counts only the rows on screen. When
	 * the list's first visible position is above 0, the first child holds data index top - 1.
	 * Example: top 3 makes the first child item 2, so item 5 is child 3. An index off screen gives
	 * a null view.
	 */
	public void updateView(int itemIndex, String successMsg, Integer optType) {
		View view = null;

		int top = mListView.getRefreshableView().getFirstVisiblePosition();

		if (top == 0) {
			// This uses itemIndex, the index passed in with the reply.
			view = mListView.getRefreshableView().getChildAt(itemIndex + 1);
		} else if (top >= 1) {
			top = top - 1;
			view = mListView.getRefreshableView().getChildAt(itemIndex - top);
		}

		switch (optType) {
		case 5:
			Animation.AnimationListener aniListener = new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation arg0) {
					// The entry is removed only after the dismiss animation ends, so the row is
					// not rebuilt while it animates. The element is looked up at itemIndex and
					// removed as an object.
					mWorldDtoList.remove(mWorldDtoList.get(itemIndex));
					mEndLessSquareListAdapter.notifyDataSetChanged();
					showTipDialog(successMsg);
				}
			};
			AnimationUtil.dismiss(view, aniListener);
			break;
		default:
			// Other operations already changed local state before their request, so the reply only
			// shows the message.
			showTipDialog(successMsg);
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
		// The scroll listener is attached again each time the screen resumes.
		applyScrollListener();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing the static fade history lets images fade in again the next time this screen
		// opens.
		AnimateFirstDisplayListener.displayedImages.clear();
	}

	/**
	 * 点击虚拟按键返回按钮事件
	 */
	@Override
	public void onBackPressed() {
		// Runs the default back handling, then back(), which finishes and applies the slide-out
		// transition.
		super.onBackPressed();
		back();
	}

	/**
	 * A worker thread that calls UserInfoService.logout with the user id and push token it was
	 * given.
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
			UserInfoService userInfoService = UserInfoService
					.getInstance(context);
			userInfoService.logout(userId, pushToken);
		}
	}
}
