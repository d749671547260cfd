/*
 * Shows one category of square works as a bottom-loading list whose rows hold one, two or three
 * picture cells. init reads the title, tag and description from the intent extras, builds the list
 * and header, then posts a message that starts the first fetch. Each fetch runs on a new thread
 * that picks a page and asks SquareService to query it, handing it the activity's handler. The
 * handler sends success, failure and permission replies back into the activity. Success appends to
 * worldList, and the adapter regroups that flat list into rows each time it is redrawn.
 */
package com.telrolin.htsg.onlinesquare;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telrolin.htsg.R;
import com.telrolin.htsg.base.BaseHandler;
import com.telrolin.htsg.common.BaseActivity;
import com.telrolin.htsg.common.pojo.ShowWorldDto;
import com.telrolin.htsg.common.util.MathUtil;
import com.telrolin.htsg.onlinesquare.service.SquareService;
import com.telrolin.htsg.profile.service.UserInfoService;
import com.telrolin.ui.common.widget.dialog.ZTDialogFragment;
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

public class SortSquareActivity extends BaseActivity {

	private DisplayMetrics mMetrics = new DisplayMetrics();
	private SquareService servicSquareService;
	private PullToRefreshListView mListView;
	private LayoutInflater inflater;
	/**
	 * Every item loaded so far, in arrival order. The adapter reads it directly and computes rows
	 * from its size, so it must only change before notifyDataSetChanged is called.
	 */
	private List<ShowWorldDto> worldList = new ArrayList<ShowWorldDto>();
	private AtomicBoolean asyncCache;
	/**
	 * Page size passed to the service and used to count pages. Eleven items fill the first five
	 * rows exactly: 1 + 2 + 2 + 3 + 3.
	 */
	private int limit = 11;
	private DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private SquareListViewAdapter mEndLessSquareListAdapter;
	private boolean isRefresh = false;
	private BaseHandler handler;
	private View loading;
	/**
	 * Stays 0 until the first non-empty page arrives. After that, every query is sent with this
	 * value and the fetch thread stops using start 1.
	 */
	private Integer maxId = 0;
	private Integer totalCount = 0;
	private Integer squareLabel = 0;
	private DisplayMetrics mDisplayMetrics;
	private ListView actualListView;
	/**
	 * Page numbers still to fetch. It is filled once after the first page and drained one random
	 * entry at a time by randomStart.
	 */
	private List<Integer> startList = new ArrayList<Integer>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhitu_square_sort_index);
		init();
		initListener();
	}

	/**
	 * 初始化事件
	 */
	private void initListener() {
		findViewById(R.id.relativeLayout_back).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						back();
					}
				});
	}

	/**
	 * 初始化
	 */
	public void init() {
		TextView title = (TextView) findViewById(R.id.textview_title);
		// getExtras() is used without a null check, so the starting intent must carry extras with
		// worldLabel, worldTagLabel and sortDesc.
		title.setText(getIntent().getExtras().getString("worldLabel"));
		this.squareLabel = getIntent().getExtras().getInt("worldTagLabel");
		servicSquareService = SquareService.getInstance(this);
		getWindowManager().getDefaultDisplay().getMetrics(mMetrics);
		inflater = LayoutInflater.from(this);
		handler = new SquarePushHandler(this);
		mDisplayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
		mListView = (PullToRefreshListView) findViewById(R.id.refreshlist_zhitu);
		actualListView = mListView.getRefreshableView();
		actualListView.setDivider(null);
		int padding = this.getResources().getDimensionPixelSize(R.dimen.onlinesquare_sort_index_header_margin_top);
		int paddingBottom = this.getResources().getDimensionPixelSize(R.dimen.onlinesquare_sort_index_header_margin_bottom);
		TextView textView =new TextView(this);
		textView.setLayoutParams(new  AbsListView.LayoutParams(-1,-2));
		textView.setTextSize(12);
		textView.setGravity(Gravity.CENTER);
		textView.setPadding(padding, padding, padding, paddingBottom);
		textView.setTextColor(getResources().getColor(R.color.gray_acb0b2));
		textView.setText(getIntent().getExtras().getString("sortDesc"));
		// The description header is added as not selectable, and it sits above the adapter rows
		// without shifting the positions the adapter receives.
		mListView.getRefreshableView().addHeaderView(textView,null,false);
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.zhitu_common_bg_title_loading)//设置图片加载中显示的图片
				.showImageForEmptyUri(R.drawable.zhitu_common_bg_title_loading)//设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.zhitu_common_bg_title_load_error)//设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true)//启用内存缓存
				.cacheOnDisc(true)//启用外存缓存
				.displayer(new RoundedBitmapDisplayer(0)).build();
				
		mEndLessSquareListAdapter = new SquareListViewAdapter(this);
		actualListView.setAdapter(mEndLessSquareListAdapter);
		
		// Only pulling up at the bottom loads more; the pull-down callback below is empty.
		mListView.setMode(Mode.PULL_UP_TO_REFRESH);//设置支持拉动刷新

		mListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				//刷新新的数据
				String label = DateUtils.formatDateTime(
						getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);

				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Keeps the next page appended to worldList instead of replacing it.
				isRefresh = false;
				fetchSquarePush();
			}
		});
		loading = findViewById(R.id.progressBar_loading);
		showLoading();
		// The handler maps this message to fetchSquarePush, which starts the first fetch.
		handler.sendEmptyMessage(4358);
	}

	// 增加滚动监听
	private void applyScrollListener() {
		// Hands list scrolling to the image loader's PauseOnScrollListener with both flags on. It
		// is set again on every resume.
		actualListView.setOnScrollListener(new PauseOnScrollListener(imageLoader,
				true, true));
	}

	/**
	 * 后退
	 */
	private void back() {
		finish();
		// Called after finish so the slide animation applies to leaving this screen.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	// -------------------------- 调用后台服务查询数据 开始----------------------

	/**
	 * 获取推送作品列表 
	 */
	public void fetchSquarePush() {
		// The full-screen spinner is shown only for a replacing refresh; pull-up loads rely on the
		// pull view's own indicator.
		if(isRefresh){
			showLoading();
		}
		FetchSquarePushV2Task fetchSquarePushTask = new FetchSquarePushV2Task(this);
		fetchSquarePushTask.start();
	}

	/**
	 * 刷新加载数据
	 * 
	 * @param worldList
	 */
	public void fetchSquarePushSuccess(List<ShowWorldDto> worldList, int totalCount) {
		// Called from the handler with the page the service returned. The list is replaced only
		// when isRefresh is set, and otherwise appended.
		this.totalCount = totalCount;
		if (isRefresh) {
			this.worldList.clear();
		}
		this.worldList.addAll(worldList);
		// maxId 0 marks the first load. The first recommendId becomes the anchor for every later
		// page query.
		if (maxId.equals(0) && this.worldList.size() > 0) {
			maxId = this.worldList.get(0).getRecommendId();
			// Example: if getPageByTotal returns 4 for this total, startList becomes [2, 3, 4],
			// since page 1 has just been loaded. If the first page is empty, maxId stays 0 and the
			// next fetch asks for page 1 again.
			Integer page = MathUtil.getPageByTotal(limit, totalCount);
			for (int i = 1; i < page; i++) {
				startList.add(i + 1);
			}
		}
		// Hides the spinner and ends the pull indicator before redrawing, so both clear whether or
		// not new items arrived.
		hiddenLoading();
		mListView.onRefreshComplete();
		mEndLessSquareListAdapter.notifyDataSetChanged();
	}

	/**
	 * 错误提示
	 * 
	 * @param errorMsg
	 */
	public void fetchSquarePushFailed(String errorMsg) {
		// Stops both the spinner and the pull indicator so the user can pull again, then shows the
		// message from the reply's data bundle.
		hiddenLoading();
		checkHasNextPage();
		Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG)
				.show();
	}

	/**
	 * 权限错误提示对话框
	 */
	@Override
	public void showPermissionDialog(String message) {
		final ZTDialogFragment dialogFragment = new ZTDialogFragment();
		// Confirming dismisses the dialog and calls loginOut; cancelling only dismisses it.
		dialogFragment.show(this, message, "登录错误", "确定",
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						dialogFragment.dismiss();
						loginOut();
					}
				}, "取消",
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						dialogFragment.dismiss();
					}
				}, true);
	}

	/**
	 * 登出
	 */
	static class LogoutTask extends Thread{
		/**
		 * Runs UserInfoService.logout for the given user id and push token on its own thread, off
		 * the caller's thread.
		 */
		private Context context;
		private String pushToken;
		private Integer userId;

		public LogoutTask(Context context, Integer userId, String pushToken ) {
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

	/**
	 * 显示数据加载中
	 */
	private void showLoading() {
		loading.setVisibility(View.VISIBLE);
	}

	/**
	 * 隐藏数据加载中
	 */
	private void hiddenLoading() {
		loading.setVisibility(View.GONE);
	}
	
	/**
	 * 检测是否需要下一页
	 */
	public void checkHasNextPage(){
		mListView.onRefreshComplete();
	}
	
	/**
	 * 显示知途详情
	 * 
	 * @param showWorldDto
	 */
	public void showWorldInfo(ShowWorldDto showWorldDto, String worldTag) {
		// isLeaving is set before the detail screen starts, so further taps do nothing while it
		// stays set.
		if(!isLeaving){
			isLeaving = true;
			Intent intent = new Intent(this, SquareZTInfoIndexActivity.class);
			intent.putExtra("worldId", showWorldDto.getId());
			intent.putExtra("zhituinfo_request_page", "zhituinfo_request_square");
			// Every cell passes the same value, the worldLabel extra this screen was opened with.
			intent.putExtra("sort", worldTag);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}
	}

	/**
	 * 获取列表数据
	 */
	static class FetchSquarePushV2Task extends Thread{
		
		private WeakReference<SortSquareActivity> weakReference;
		/**
		 * Holds the activity directly, and run reads and writes its fields from this background
		 * thread.
		 */
		private SortSquareActivity activity;
		
		public FetchSquarePushV2Task(SortSquareActivity fragment){
			weakReference = new WeakReference<SortSquareActivity>(fragment);
			activity = weakReference.get();
		}
		
		@Override
		public void run() {
			super.run();
			try {
				// Waits one second before querying. An interrupt only prints the trace, and the
				// query still goes ahead.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// The first fetch always asks for page 1. Later fetches draw a page number from
			// startList.
			int start = 1;
			if (!activity.maxId.equals(0)) {
				start = activity.randomStart();
			}
			// -1 means startList is empty, so every counted page has been drawn. The handler
			// answers with the no-data toast.
			if(start == -1){
				activity.handler.sendEmptyMessage(SquarePushHandler.SQUARE_FAILED_FETCH);
			}else{
				// A fresh false flag is created for each query and shared with the service call
				// that follows.
				activity.asyncCache = new AtomicBoolean(false);
				activity.servicSquareService.querySquarePushV2(activity.maxId, start, activity.squareLabel, activity.limit, activity.asyncCache, activity.handler);
			}
		}
	}
	
	/**
	 * 随机生成开始值
	 */
	private int randomStart(){
		Integer start = -1;
		if(startList.size() > 0){
			// The value returned by MathUtil.random is used as an index into startList.
			Integer random = MathUtil.random(startList.size());
			start = startList.get(random);
			// start is an Integer, so this removes the page number itself, not the element at that
			// index. Each page is therefore handed out at most once.
			startList.remove(start);
		}
		return start;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		applyScrollListener();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The fade-in record is static and shared by all instances. Clearing it here makes images
		// fade in again the next time the screen opens.
		AnimateFirstDisplayListener.displayedImages.clear();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		back();
	}

	/**
	 * Groups worldList into rows. Row 0 holds item 0, rows 1 and 2 hold two items each, and each
	 * later row holds three. There is no item per row, so getItem and getItemId return
	 * placeholders and clicks are set per cell.
	 */
	static class SquareListViewAdapter extends BaseAdapter {
		private LayoutParams mParams;
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
		private WeakReference<SortSquareActivity> weakReference;
		private SortSquareActivity activity;

		public SquareListViewAdapter(SortSquareActivity fragment) {
			weakReference = new WeakReference<SortSquareActivity>(fragment);
			activity = weakReference.get();
			mParams = new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
		}

		@Override
		public int getCount() {
			if (activity.worldList == null) {
				return 0;
			}
			int count = activity.worldList.size();
			// Example: 11 items leave 6 after the first five, giving 2 triple rows + 3 = 5 rows.
			// 12 items leave 7, giving 3 + 3 = 6 rows.
			if (count > 5) {
				count = count - 5;
				if (count % 3 == 0) {
					return count / 3 + 3;
				} else {
					return (count / 3 + 1) + 3;
				}
			} else {
				// Five or fewer items: 5 gives 3 rows, 4 gives 3, 1 gives 1. An empty list also
				// gives 1 row, which getView returns blank.
				return count / 2 + 1;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			if (convertView == null) {
				view = activity.inflater.inflate(R.layout.zhitu_square_index_item,
						null);
				view.setLayoutParams(mParams);
			} else {
				view = convertView;
			}
			if (activity.worldList.size() == 0) {
				return view;
			}
			// A recycled view may have had cells hidden for a shorter row, so all three grids are
			// made visible again first.
			view.findViewById(R.id.relativeLayout_grid_0).setVisibility(
					View.VISIBLE);
			view.findViewById(R.id.relativeLayout_grid_1).setVisibility(
					View.VISIBLE);
			view.findViewById(R.id.relativeLayout_grid_2).setVisibility(
					View.VISIBLE);
			boolean isShowTwo = true, isShowThree = true;
			int width = activity.mDisplayMetrics.widthPixels;
			int height;
			int likeWidth, likeHeight, itemOne, itemTwo = 0, itemThree = 0;
			int margin_left = activity.getResources().getDimensionPixelSize(R.dimen.square_sort_layout_image_matgin);
			int margin_left_1 = activity.getResources().getDimensionPixelSize(R.dimen.square_sort_image_matgin_left);
			int small_width = activity.getResources().getDimensionPixelSize(R.dimen.square_sort_layout_like_width_small);
			int small_hegiht = activity.getResources().getDimensionPixelSize(R.dimen.square_sort_layout_like_height_small);
			int big_width = activity.getResources().getDimensionPixelSize(R.dimen.square_sort_layout_like_width);
			int big_height = activity.getResources().getDimensionPixelSize(R.dimen.square_sort_layout_like_height);
			// Row 0 uses the full width less two margins, with height at 0.67 of that width. Rows
			// 1 and 2 split the width less three margins in half, at the same ratio. Later rows
			// use a third of the width less four margins, in square cells with the small like
			// badge.
			if (position == 0) {
				width = width - margin_left * 2;
				height = (int) (width * 0.67);
				likeWidth = big_width;
				likeHeight = big_height;
				itemOne = 0;
				isShowTwo = false;
				isShowThree = false;
			} else if (position == 1 || position == 2) {
				width = (int) ((width - margin_left * 3) * 0.5);
				height = (int) (width * 0.67);
				likeWidth = big_width;
				likeHeight = big_height;
				// Position 1 maps to items 1 and 2, and position 2 to items 3 and 4.
				itemOne = (position - 1) * 2 + 1;
				itemTwo = (position - 1) * 2 + 2;
				isShowThree = false;
			} else {
				width = (int) ((width - margin_left  * 2 - margin_left_1 * 2) * 0.33);
				height = width;
				likeWidth = small_width;
				likeHeight = small_hegiht;
				// Position 3 maps to items 5, 6 and 7, and position 4 to items 8, 9 and 10,
				// continuing right after the two-item rows.
				itemOne = (position - 1) * 3 - 1;
				itemTwo = (position - 1) * 3;
				itemThree = (position - 1) * 3 + 1;
			}

			final ShowWorldDto worldDto = activity.worldList.get(itemOne);
			String picPath;
			// The first three rows load the full title picture; later rows load the thumbnail.
			if (position != 0 && position != 1 && position != 2) {
				picPath = worldDto.getTitleThumbPath();
			} else {
				picPath = worldDto.getTitlePath();
			}

			view.findViewById(R.id.btn_titleworld_bg).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							activity.showWorldInfo(worldDto, activity.getIntent().getExtras().getString("worldLabel"));
						}
					});
			TextView likeCount = (TextView) view
					.findViewById(R.id.textview_like);
			likeCount.setText("" + worldDto.getLikeCount());

			ImageView imageview = (ImageView) view
					.findViewById(R.id.titleworld_img);
			// With a null path no load is started, and the cell keeps whatever the image view
			// already shows.
			if (picPath != null) {
				activity.imageLoader.displayImage(picPath, imageview,
						activity.options, animateFirstListener);
			}
			view.findViewById(R.id.relativeLayout_grid_0).getLayoutParams().height = height;
			view.findViewById(R.id.linearlayout_social).getLayoutParams().width = likeWidth;
			view.findViewById(R.id.linearlayout_social).getLayoutParams().height = likeHeight;
			// Only row 0 reaches this branch. It hides the other two grids so the single item
			// spans the row.
			if (!isShowTwo) {
				width = activity.mDisplayMetrics.widthPixels;
				width = width - margin_left * 2;
				height = (int) (width * 0.67);
				likeWidth = big_width;
				likeHeight = big_height;
				view.findViewById(R.id.relativeLayout_grid_0).getLayoutParams().height = height;
				view.findViewById(R.id.linearlayout_social).getLayoutParams().width = likeWidth;
				view.findViewById(R.id.linearlayout_social).getLayoutParams().height = likeHeight;
				view.findViewById(R.id.relativeLayout_grid_1).setVisibility(
						View.GONE);
				view.findViewById(R.id.relativeLayout_grid_2).setVisibility(
						View.GONE);
			} else {
				// A row whose second item is missing holds a single item. The other two cells are
				// hidden, and the first keeps the triple-cell size.
				if (itemTwo >= activity.worldList.size()) {
					width = activity.mDisplayMetrics.widthPixels;
					width = (int) ((width - margin_left * 2 - margin_left_1 * 2) * 0.33);
					height = width;
					likeWidth = small_width;
					likeHeight = small_hegiht;
					view.findViewById(R.id.relativeLayout_grid_0).getLayoutParams().height = height;
					view.findViewById(R.id.linearlayout_social).getLayoutParams().width = likeWidth;
					view.findViewById(R.id.linearlayout_social).getLayoutParams().height = likeHeight;
					view.findViewById(R.id.relativeLayout_main_1).setVisibility(
							View.GONE);
					view.findViewById(R.id.relativeLayout_main_2).setVisibility(
							View.GONE);
				} else {
					view.findViewById(R.id.relativeLayout_main_1)
							.setVisibility(View.VISIBLE);
					view.findViewById(R.id.relativeLayout_main_2)
							.setVisibility(View.VISIBLE);
					final ShowWorldDto worldDto2 = activity.worldList.get(itemTwo);
					if (position != 0 && position != 1 && position != 2) {
						picPath = worldDto2.getTitleThumbPath();
					} else {
						picPath = worldDto2.getTitlePath();
					}
					view.findViewById(R.id.btn_titleworld_bg_1)
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									activity.showWorldInfo(worldDto2, activity.getIntent().getExtras().getString("worldLabel"));
								}
							});
					TextView likeCount2 = (TextView) view
							.findViewById(R.id.textview_like_1);
					likeCount2.setText("" + worldDto2.getLikeCount());
					ImageView imageview2 = (ImageView) view
							.findViewById(R.id.titleworld_img_1);
					if (picPath != null) {
						activity.imageLoader.displayImage(picPath, imageview2,
								activity.options, animateFirstListener);
					}
					view.findViewById(R.id.relativeLayout_grid_1).getLayoutParams().height = height;
					view.findViewById(R.id.linearlayout_social_1).getLayoutParams().width = likeWidth;
					view.findViewById(R.id.linearlayout_social_1).getLayoutParams().height = likeHeight;
					// Rows 1 and 2 reach this branch. Both visible cells get the half-width size,
					// and the third grid is hidden.
					if (!isShowThree) {
						width = activity.mDisplayMetrics.widthPixels;
						width = (int) ((width - margin_left * 3) * 0.5);
						height = (int) (width * 0.67);
						likeWidth = big_width;
						likeHeight = big_height;
						view.findViewById(R.id.relativeLayout_grid_0).getLayoutParams().height = height;
						view.findViewById(R.id.linearlayout_social).getLayoutParams().width = likeWidth;
						view.findViewById(R.id.linearlayout_social).getLayoutParams().height = likeHeight;

						view.findViewById(R.id.relativeLayout_grid_1).getLayoutParams().height = height;
						view.findViewById(R.id.linearlayout_social_1).getLayoutParams().width = likeWidth;
						view.findViewById(R.id.linearlayout_social_1).getLayoutParams().height = likeHeight;

						view.findViewById(R.id.relativeLayout_grid_2)
								.setVisibility(View.GONE);
					} else {
						// The last triple row is one short when (size - 5) % 3 == 2. With 7 items,
						// position 3 gets items 5 and 6 and hides the third cell. A remainder of 1
						// is caught earlier by the missing second item.
						if (position == getCount() - 1
								&& (activity.worldList.size() - 5) % 3 == 2) {
							width = activity.mDisplayMetrics.widthPixels;
							width = (int) ((width - margin_left * 2 - margin_left_1 * 2) * 0.33);
							height = width;
							likeWidth = small_width;
							likeHeight = small_hegiht;
							view.findViewById(R.id.relativeLayout_grid_0).getLayoutParams().height = height;
							view.findViewById(R.id.linearlayout_social).getLayoutParams().width = likeWidth;
							view.findViewById(R.id.linearlayout_social).getLayoutParams().height = likeHeight;

							view.findViewById(R.id.relativeLayout_grid_1).getLayoutParams().height = height;
							view.findViewById(R.id.linearlayout_social_1).getLayoutParams().width = likeWidth;
							view.findViewById(R.id.linearlayout_social_1).getLayoutParams().height = likeHeight;

							view.findViewById(R.id.relativeLayout_main_2)
									.setVisibility(View.GONE);
						} else {
							view.findViewById(R.id.relativeLayout_main_2)
									.setVisibility(View.VISIBLE);
							// Only rows from position 3 on reach this point, so the third cell
							// always uses the thumbnail.
							final ShowWorldDto worldDto3 = activity.worldList.get(itemThree);
							picPath = worldDto3.getTitleThumbPath();
							view.findViewById(R.id.btn_titleworld_bg_2)
									.setOnClickListener(
											new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													activity.showWorldInfo(worldDto3, activity.getIntent().getExtras().getString("worldLabel"));
												}
											});
							TextView likeCount3 = (TextView) view
									.findViewById(R.id.textview_like_2);
							likeCount3.setText("" + worldDto3.getLikeCount());
							ImageView imageview3 = (ImageView) view
									.findViewById(R.id.titleworld_img_2);
							if (picPath != null) {
								activity.imageLoader.displayImage(picPath, imageview3,
										activity.options, animateFirstListener);
							}
							view.findViewById(R.id.relativeLayout_grid_2).getLayoutParams().height = height;
							view.findViewById(R.id.linearlayout_social_2).getLayoutParams().width = likeWidth;
							view.findViewById(R.id.linearlayout_social_2).getLayoutParams().height = likeHeight;
						}
					}
				}
			}
			return view;
		}
	}

	/**
	 * Image加载监听器
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * URIs that have already faded in once. The list is static and synchronized because every
		 * adapter instance shares it through image-load callbacks.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		/**
		 * 图片加载完成监听事件，动作采用渐显模式
		 */
		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// Only the first load of a URI fades in over 500 ms; later loads of the same URI,
				// such as after scrolling back, appear without animation.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	/**
	 * 处理事件
	 */
	public static class SquarePushHandler extends BaseHandler {

		/**
		 * Sent by the fetch thread when no page numbers remain.
		 */
		public static final int SQUARE_FAILED_FETCH = 1;

		private WeakReference<SortSquareActivity> weakReference;
		private SortSquareActivity activity;

		public SquarePushHandler(SortSquareActivity fragment) {
			weakReference = new WeakReference<SortSquareActivity>(fragment);
			// Like the fetch thread, it keeps a direct reference to the activity and calls its
			// methods for each message.
			activity = weakReference.get();
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
			switch (what) {

			// The message init posts to start the first fetch.
			case 4358:
				activity.fetchSquarePush();
				break;
			// A reply carrying the item list in obj and the total count under "totalCount" in the
			// data bundle.
			case 4353:
				@SuppressWarnings("unchecked")
				List<ShowWorldDto> worldList = (List<ShowWorldDto>) msg.obj;
				int totalCount = msg.getData().getInt("totalCount");
				activity.fetchSquarePushSuccess(worldList, totalCount);
				break;
			// Both this reply and the next read their text from "errorMsg"; this one toasts it,
			// and the next opens the login dialog.
			case 4098:
				String errorMsg = msg.getData().getString("errorMsg");
				activity.fetchSquarePushFailed(errorMsg);
				break;
			case 4103:
				String errorMsg3 = msg.getData().getString("errorMsg");
				activity.showPermissionDialog(errorMsg3);
				break;
			case SQUARE_FAILED_FETCH:		
				// Ends the pull indicator without touching the list, so the items already shown
				// stay in place.
				activity.mListView.onRefreshComplete();
				Toast.makeText(activity, "暂无数据", Toast.LENGTH_LONG).show();
				break;
			}
		}
	};
}
