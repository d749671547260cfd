/*
 * Shows locally saved drafts in a pull-to-refresh grid and opens the editor for the one that is
 * tapped. onCreate sets up the views and image loading, then starts FetchWorldInfoTask, which
 * calls ZTWorldService.getAllZTWorld off the main thread with mHandler. When message 4353 arrives,
 * the handler swaps worldDtoList for the bundle's worldInfo list and refreshes the adapter. The
 * adapter reads that shared field on every call. Each cell shows the days since the draft was
 * modified and its title image, cut and cached by ImageCutter. Tapping a cell calls updateWorld.
 */
package com.telrolin.htsg.localcenter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.telrolin.htsg.R;
import com.telrolin.htsg.base.BaseHandler;
import com.telrolin.htsg.common.BaseActivity;
import com.telrolin.htsg.common.pojo.ZTWorldDto;
import com.telrolin.htsg.common.util.AsyncTaskCache;
import com.telrolin.htsg.common.util.DateUtil;
import com.telrolin.htsg.common.util.Utils;
import com.telrolin.htsg.localcenter.service.ZTWorldService;
import com.telrolin.ui.common.util.ImageCache;
import com.telrolin.ui.common.util.ImageCutter;
import com.telrolin.ui.common.util.ImageResizer;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;

/**
 * 草稿箱
 */
public class DraftsActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<GridView> {
	
	private LayoutInflater inflater;
	private ZTWorldService worldService;
	private DisplayMetrics mDisplayMetrics;
	private int mTitleHeight;
	private int mTitleImageHeight;
	private ImageCache mImageCache;
	private ImageResizer mImageWorker;
	private GridView mGridView;
	private LinkedList<String> mListItems;
	private DraftsGridViewAdapter draftsGridViewAdapter;
	private DraftsIndexHandler mHandler;
	private PullToRefreshGridView mPullRefreshGridView;
	
	/**
	 * The adapter reads this field on every call, so the handler can replace the whole list just
	 * by reassigning it.
	 */
	private ArrayList<ZTWorldDto> worldDtoList=new ArrayList<ZTWorldDto>();
	
	private AsyncTaskCache mAsyncTaskCache = new AsyncTaskCache();
	
	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhitu_localcenter_drafts_index);
		
		init();
		initListener();
		
		// The fetch runs on its own thread. Passing false leaves the image cache untouched.
		new FetchWorldInfoTask(this, false).start();
	}
	
	private void initListener()
	{	
		this.findViewById(R.id.relativeLayout_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						DraftsActivity.this.finish();
					}
				});
	}
	
	private void init()
	{	
	    worldService = ZTWorldService.getInstance(this);
	    
	    mHandler = new DraftsIndexHandler(this);
	    
		mPullRefreshGridView = (PullToRefreshGridView) this.findViewById(R.id.grid_drafts);
		mGridView = mPullRefreshGridView.getRefreshableView();
		mPullRefreshGridView.setOnRefreshListener(this);

		mDisplayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);

		inflater = LayoutInflater.from(this);

		int mPaddingLeft = getResources().getDimensionPixelSize(R.dimen.localcenter_index_titleworld_padding_left);
		int gridViewSpacing = getResources().getDimensionPixelSize(R.dimen.localcenter_index_titleworld_spacing);
		// 计算列宽
		int width = mDisplayMetrics.widthPixels - mPaddingLeft * 2;
		int titleImageWidth = getResources().getDimensionPixelSize(R.dimen.localcenter_drafts_index_column_width);
	    mTitleHeight = getResources().getDimensionPixelSize(R.dimen.localcenter_drafts_index_item_height);
		mTitleImageHeight = getResources().getDimensionPixelSize(R.dimen.localcenter_drafts_index_item_image_height);

		ImageCache.ImageCacheParams mParams = new ImageCache.ImageCacheParams("zhitu_title_world");
		// The memory cache size scales with screen area and memory class, e.g. 720×1280 with a
		// memory class of 64 gives 921600 × 64 / 8 = 7372800.
		mParams.memCacheSize = mDisplayMetrics.widthPixels * mDisplayMetrics.heightPixels * Utils.getMemoryClass(this) / 8;
		mImageCache = ImageCache.findOrCreateCache(this, mParams);
		// Each cell's title image is produced at the configured column width by the item image
		// height.
		mImageWorker = new ImageCutter(this, titleImageWidth, mTitleImageHeight);
		mImageWorker.setImageCache(mImageCache);
		mImageWorker.setLoadingImage(R.drawable.zhitu_common_bg_image_loading);
		
		draftsGridViewAdapter = new DraftsGridViewAdapter(this);
		mGridView.setAdapter(draftsGridViewAdapter);
	}	
	
	/**
	 * 进入志图编辑界面
	 * 
	 * @param worldId
	 */
	public void updateWorld(Integer worldId) {
		// The per-cell click listener built in getView calls this with that cell's world id.
		Intent intent = new Intent(this, EditableZoomTourActivity.class);
		intent.putExtra("optType", 1);
		intent.putExtra("worldId", worldId);
		// Activity的requestCode
		startActivityForResult(intent, 5);
	}
	
	/**
	 * Only 4353 is acted on. Every message first goes to BaseHandler, and other codes, including
	 * the two constants declared here, get no handling of their own.
	 */
	static class DraftsIndexHandler extends BaseHandler {

		public static final int DYNAMIC_SUCCESS_FETCH = 1;

		public static final int DYNAMIC_FAILED_FETCH = 2;
		
		private WeakReference<DraftsActivity> weakReference;

		private DraftsActivity activity;

		public DraftsIndexHandler(DraftsActivity fragment) {
			weakReference = new WeakReference<DraftsActivity>(fragment);
			activity = weakReference.get();
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) 
			{
			case 4353: 
			{
				 // The clear empties the previous list object before the field is pointed at the
				 // bundle's worldInfo list. If that key is missing, the field becomes null and the
				 // adapter shows zero cells. onRefreshComplete then ends any pull indicator.
				 activity.worldDtoList.clear();
	             activity.worldDtoList=(ArrayList<ZTWorldDto>) msg.getData().getSerializable("worldInfo");
				 activity.draftsGridViewAdapter.notifyDataSetChanged();
				 activity.mPullRefreshGridView.onRefreshComplete();
				 break;
			 }
			}
		}
	}
	
	
	private AdapterView.OnItemClickListener draftsItemClickListener =  new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			 updateWorld(worldDtoList.get(position).getId());			
		}
	};
	
	static class DraftsGridViewAdapter extends BaseAdapter{
		
		private WeakReference<DraftsActivity> weakReference;
		private DraftsActivity activity;
		private SimpleDateFormat format;
		private AbsListView.LayoutParams mParams;

		public DraftsGridViewAdapter(DraftsActivity fragment) {
			weakReference = new WeakReference<DraftsActivity>(fragment);
			activity = weakReference.get();
			format =new SimpleDateFormat("yyyy.MM.dd",Locale.CHINA);
			mParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
		}

		@Override
		public int getCount() {
			// getCount, getItem and getItemId all allow for a null list, which occurs when a
			// result message carries no worldInfo.
			return activity.worldDtoList!=null?activity.worldDtoList.size():0;
		}

		@Override
		public Object getItem(int position) {
			return activity.worldDtoList!=null?activity.worldDtoList.get(position):null;
		}

		@Override
		public long getItemId(int position) {
			return activity.worldDtoList!=null?activity.worldDtoList.get(position).getId():0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			   ZTWorldDto worldDto = activity.worldDtoList.get(position);
			   View titleView ;
				// Cells are recycled, so the listener, date text and image are rebound on every
				// call, not only when the cell is inflated.
				if (convertView == null) 
				{
					titleView= activity.inflater.inflate(R.layout.zhitu_localcenter_drafts_index_item, null);
					titleView.setLayoutParams(mParams);
				}else
				{
					titleView = convertView;
				}
				final int worldId = worldDto.getId();
				String titlePath = worldDto.getTitlePath();
				String modifiedDate=format.format(worldDto.getDateModified());
				// Both dates are first formatted as yyyy.MM.dd, so the difference passed to
				// DateUtil.getTwoDay depends only on calendar days, not on the time of day.
				String dayNum = DateUtil.getTwoDay(format.format(new Date()), modifiedDate);
				// The new listener captures this position's worldId and replaces the one left over
				// from the cell's previous position.
				titleView.findViewById(R.id.btn_titleworld_bg).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						activity.updateWorld(worldId);
					}
				});
				
   		        TextView titleDate = (TextView) titleView.findViewById(R.id.textview_zhitu_create_time);
   		        titleDate.setText(dayNum);
   		        
				ImageView imageView = (ImageView) titleView.findViewById(R.id.titleworld_img);
				// The world id is set as a tag on the ImageView. A draft without a title path
				// skips loadImage.
				imageView.setTag(R.id.tag_id, worldId);
				if (titlePath != null) {
					activity.mImageWorker.loadImage(titlePath, imageView);
				}
				return titleView;
		}		
	}
	
	/**
	 * Runs outside the main thread, so its only route back to the UI is the handler passed to
	 * getAllZTWorld.
	 */
	static class FetchWorldInfoTask extends Thread {

		private WeakReference<DraftsActivity> weakReference;

		private DraftsActivity activity;

		private boolean isClearCache;

		public FetchWorldInfoTask(DraftsActivity fragment, boolean isClearCache) {
			weakReference = new WeakReference<DraftsActivity>(fragment);
			activity = weakReference.get();
			this.isClearCache = isClearCache;
		}

		@Override
		public void run() {
			super.run();
			// When isClearCache is true, the image cache is cleared before drafts are fetched.
			if (isClearCache) {
				activity.mImageCache.clearCaches();
			}
				
			activity.worldService.getAllZTWorld(activity.mHandler);
		}
	}	
	
	static final int MENU_SET_MODE = 0;

		
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
		Toast.makeText(DraftsActivity.this, "Pull Down!", Toast.LENGTH_SHORT)
				.show();
		}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
			Toast.makeText(DraftsActivity.this, "Pull Up!", Toast.LENGTH_SHORT)
				.show();
		}
	
	}
