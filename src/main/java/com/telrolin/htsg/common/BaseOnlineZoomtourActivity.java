/*
 * Abstract base activity that shows a zoom tour whose data is fetched online for the world id
 * passed in the launching intent. refresh and the tour's fetch-more callback each show the
 * progress overlay and start a background thread. That thread calls ZTWorldService with the
 * activity's handler, and the handler's replies update progress, fill or enter the tour, or show
 * an error. onCreate must run before init, and init before any fetch, because the fetches use the
 * service, the view and the progress widgets. Each new task installs a fresh AsyncTaskCache, and
 * setting its early-exit flag is how a running fetch is asked to stop.
 */
package com.telrolin.htsg.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telrolin.htsg.R;
import com.telrolin.htsg.base.BaseHandler;
import com.telrolin.htsg.common.pojo.ZoomTourDto;
import com.telrolin.htsg.common.util.AsyncTaskCache;
import com.telrolin.htsg.localcenter.service.ZTWorldService;
import com.telrolin.htsg.localcenter.zoomtour.SimpleTourListenerInfo;
import com.telrolin.ui.common.util.ImageResizer;
import com.telrolin.ui.localcenter.zoomtour.ReadOnlyZoomTour;
import com.telrolin.ui.localcenter.zoomtour.ZoomTourResizer;
import com.telrolin.ui.localcenter.zoomtour.ZoomTourThumbInfo;
import com.telrolin.ui.onlinesquare.zoomtour.ZoomThumbFetcher;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public abstract class BaseOnlineZoomtourActivity extends BaseZoomTourActivity{
	
	/**
	 * Page size passed to both service queries; the tasks read it when they run, so setLimit
	 * before start takes effect.
	 */
	private int limit=10;
	private int worldId=0;
	private RelativeLayout zoomtourLayout;
	private LinearLayout progressLayout;
	private TextView progressTextView;
	private ReadOnlyZoomTour mZoomTour;
	private ZTWorldService worldService;
	//判断是否正在加载
	private Boolean isLoading=false;
	/**
	 * Replaced by each task's constructor on the UI thread, so it always refers to the newest
	 * task's cache.
	 */
	private AsyncTaskCache asyncTaskCache;

	public int getWorldId() {
		return worldId;
	}

	public void setWorldId(int worldId) {
		this.worldId = worldId;
	}

	public Boolean getIsLoading() {
		return isLoading;
	}

	public void setIsLoading(Boolean isLoading) {
		this.isLoading = isLoading;
	}

	public int getLimit() {
		return limit;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public BaseHandler getHandler() {
		return handler;
	}
	
	public ReadOnlyZoomTour getZoomTour(){
		return this.mZoomTour;
	}

	/**
	 * 第一层加载到更多的回调
	 */
	private SimpleTourListenerInfo.OnFetchMoreZoomTourListener fetchMoreZoomTourListener=new SimpleTourListenerInfo.OnFetchMoreZoomTourListener() {
		
		@Override
		public void fetch(Integer tourId,Integer px,Integer py) {
			// 正在加载时不触发
			if(!isLoading){
				// Keeps the tapped tour id and position so the reply with code 4867 can enter that
				// tour at the same point.
				ZoomTourThumbInfo zoomtourThumbInfo=new ZoomTourThumbInfo(tourId, px, py);
				showLoading();
				new FetchMoreZoomTourTask(BaseOnlineZoomtourActivity.this,
						zoomtourThumbInfo).start();
			}
		}
	};

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getExtras() must be non-null, so the launching intent has to carry the extras; a missing
		// key yields 0.
		worldId=getIntent().getExtras().getInt("worldId");
		// 初始化service类
		worldService = ZTWorldService.getInstance(getApplicationContext());
	}
	
	

	@Override
	protected void init() {
		super.init();
		zoomtourLayout=(RelativeLayout)findViewById(R.id.layout_zoomtour);
		progressLayout=(LinearLayout)findViewById(R.id.linearlayout_progress);
		progressTextView=(TextView)findViewById(R.id.textview_progress);
		mZoomTour=new ReadOnlyZoomTour(this, zoomtourWidth, zoomtourHeight);
		// Connects the tour's fetch-more events to this activity; without it tapping for more data
		// would start no fetch.
		mZoomTour.getSimpleTourListenerInfo().fetchMoreZoomTourListener=fetchMoreZoomTourListener;
		zoomtourLayout.addView(mZoomTour);
	}


	/**
	 * 退出
	 */
	public void exit(){
		finish();
	}
	
	
	/**
	 * 显示最底层漫游
	 * @param v
	 */
	public void zoomtourFirst(View v){
		mZoomTour.backToFirst();
	}
	
	/**
	 * 显示小图
	 * @param v
	 */
	public void showThumb(View v){
		mZoomTour.showThumbs();
		findViewById(R.id.btn_show_thumb).setVisibility(View.GONE);
		findViewById(R.id.btn_hide_thumb).setVisibility(View.VISIBLE);
	}
	/**
	 * 隐藏小图
	 * @param v
	 */
	public void hideThumb(View v){
		mZoomTour.hideThumbs();
		findViewById(R.id.btn_hide_thumb).setVisibility(View.GONE);
		findViewById(R.id.btn_show_thumb).setVisibility(View.VISIBLE);
	}
	/**
	 * 返回详细界面
	 * @param view
	 */
	public void backToIndex(View view) {
		// Blocks a second tap from finishing twice and setting the result again while the exit
		// animation runs.
		if (!isLeaving) {
			isLeaving = true;
			setResult(1);
			finish();
			overridePendingTransition(android.R.anim.slide_in_left,
					android.R.anim.slide_out_right);
		}
	}
	
	@Override
	public void onBackPressed(){
		// Hiding also cancels the running fetch, so back first stops loading.
		if(isLoading){
			hideLoading();
		}
		// While the tour is animating, back only cancels loading and the activity stays open.
		if(!mZoomTour.isAnimation()){
			exit();
		}
	}
	
	
	public void showLoading() {
		isLoading = true;
		// Resets the shown progress to 0 so a new fetch never starts with the previous percentage.
		progressTextView.setText(String.valueOf(0));
		progressLayout.setVisibility(View.VISIBLE);
		mZoomTour.loading();
	}

	public void hideLoading() {
		// Runs on success too, so it also marks an already finished task's cache; later fetches
		// are unaffected because each gets a new cache.
		cancelFetchTask();
		progressLayout.setVisibility(View.GONE);
		mZoomTour.endLoading();
		isLoading = false;
	}
	
	public void updateLoadingProgress(int progress) {
		progressTextView.setText(String.valueOf(progress));
	}

	@Override
	public ImageResizer initZoomTourResizer() {
		return new ZoomTourResizer(this, zoomtourWidth, zoomtourHeight);
	}
	
	/**
	 * 刷新操作
	 */
	public void refresh() {
		// Stops a previous fetch before the new task replaces asyncTaskCache, since after that
		// only the new task's cache can be reached.
		cancelFetchTask();//先取消后台的加载线程
		showLoading();
		new FetchFirstPageZoomTourTask(this).start();
	}

	
	/**
	 * Only the most recently created task can be stopped, because each task overwrites
	 * asyncTaskCache when it is created. Does nothing before any fetch has started.
	 */
	private void cancelFetchTask() {
		// 发起获取的是否完成的信号
		if(asyncTaskCache!=null){
			asyncTaskCache.setIsEarlyExit(true);
		}
	}
	
	

	@Override
	public ImageResizer initZoomTourThumbResizer() {
		return new ZoomThumbFetcher(this, getResources()
				.getDimensionPixelSize(R.dimen.zoomtour_part_thumb_size));
	}



	@Override
	public View.OnClickListener getBgOnClickListener() {
		// Tapping the background steps the tour back one level.
		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mZoomTour.back();
			}
		};
		return clickListener;
	}
	
	
	static class FetchFirstPageZoomTourTask extends Thread {
		private WeakReference<BaseOnlineZoomtourActivity> weakReference;
		private BaseOnlineZoomtourActivity activity;
		private AsyncTaskCache cache;

		/**
		 * The context must be a BaseOnlineZoomtourActivity or the cast throws; it must be built on
		 * the UI thread because it writes asyncTaskCache.
		 */
		public FetchFirstPageZoomTourTask(Context context) {
			weakReference = new WeakReference<BaseOnlineZoomtourActivity>(
					(BaseOnlineZoomtourActivity) context);
			activity = weakReference.get();
			cache = activity.asyncTaskCache = new AsyncTaskCache();
		}

		@SuppressLint("UseSparseArrays")
		@Override
		public void run() {
			super.run();
			// Starts empty; the service fills it for the first page and the handler receives the
			// result in the 4865 message.
			Map<Integer, ZoomTourDto> zoomtourMap = new HashMap<Integer, ZoomTourDto>();
			// The cache was set on the UI thread when this task was created.
			activity.worldService.queryTitleChildWorldPage(activity.zoomtourWidth,
					activity.zoomtourHeight, cache,
					zoomtourMap, activity.worldId,
					activity.limit, activity.handler);
		}
	}



	static class FetchMoreZoomTourTask extends Thread {
		private WeakReference<BaseOnlineZoomtourActivity> weakReference;
		private BaseOnlineZoomtourActivity activity;
		private ZoomTourThumbInfo tourInfo;
		private AsyncTaskCache cache;

		public FetchMoreZoomTourTask(
				Context context,
				ZoomTourThumbInfo tourInfo) {
			weakReference = new WeakReference<BaseOnlineZoomtourActivity>(
					(BaseOnlineZoomtourActivity) context);
			activity = weakReference.get();
			this.tourInfo = tourInfo;
			// Same cache handover as the first-page task, so a refresh cancels this fetch-more
			// through it.
			cache = activity.asyncTaskCache = new AsyncTaskCache();
		}

		@Override
		public void run() {
			super.run();
			// Unlike the first-page task, this passes the activity's existing zoomTourMap so the
			// new entries are added to the tour data already loaded.
			activity.worldService.addMoreZoomtourInfo(activity.zoomtourWidth,
					activity.zoomtourHeight, cache,
					activity.zoomTourMap, activity.worldId, tourInfo,
					activity.limit, activity.handler);
		}
	}
	
	
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Tells any running fetch to stop once the activity is gone.
		cancelFetchTask();
	}
	
	public BaseHandler handler=new BaseHandler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Read before the switch; it stays null for messages without an error text and is
			// shown only by codes 4868 and 4869.
			String errorMsg = msg.getData().getString("errorMsg");
			switch (msg.what) {
			case 4865:
				@SuppressWarnings("unchecked")
				Map<Integer, ZoomTourDto> zoomtourInfo = (Map<Integer, ZoomTourDto>) msg
						.getData().getSerializable("zoomtourInfo");
				// Shows 100 before the tour is built so the overlay ends on the full value.
				updateLoadingProgress(100);
				// 设置漫游数据并进入第一层漫游
				setUpZoomTour(zoomtourInfo, mZoomTour);
				// Loading must end before enterFirst so the tour leaves its loading state before
				// it animates.
				hideLoading();
				mZoomTour.enterFirst();
				loadZoomTourSuccess();
				break;
			case 4868:
				Toast.makeText(BaseOnlineZoomtourActivity.this, errorMsg,
						Toast.LENGTH_SHORT).show();
				// Only this error code notifies the subclass; code 4869 just shows the toast and
				// closes the overlay.
				fetchZoomtourFailed();
				hideLoading();
				break;
			case 4866:
				int progress = msg.getData().getInt("progress");
				updateLoadingProgress(progress);
				break;
			case 4867:
				ZoomTourThumbInfo tourInfo = (ZoomTourThumbInfo) msg.getData()
						.getSerializable("zoomtourThumbInfo");
				hideLoading();
				// Thumbs are shown again before entering so the newly fetched level is visible
				// even if the user hid them.
				if(mZoomTour.isHideThumb()){
					mZoomTour.showThumbs();
				}
				mZoomTour.enter(tourInfo.getTourId(), tourInfo.getPx(),
						tourInfo.getPy());
				break;
			case 4869:
				Toast.makeText(BaseOnlineZoomtourActivity.this, errorMsg,
						Toast.LENGTH_SHORT).show();
				hideLoading();
				break;
	
			default:
				break;
			}
			// Runs for every message, including unknown codes, after the built-in handling, so
			// subclasses see the state already updated.
			doHandleMessage(msg);
		}
	};
	
	public abstract  void doHandleMessage(Message msg);
	
	public abstract void fetchZoomtourFailed();
	/**
	 * 加载漫游成功之后执行操作   
	 */
	public abstract void loadZoomTourSuccess();

}
