/*
 * Lets the user pick images from the device's media store. The user first browses a list of
 * buckets, then a three-column grid of one bucket's images, while chosen images appear in a
 * horizontal strip beside a running total. Media queries and building the result run on plain
 * threads that post messages to AlbumHandler; the handler stores the bucket list, fills the grid
 * adapter or ends the screen with the selection. All three adapters read one shared
 * insertion-ordered map of chosen images, and select and unSelect keep it in step with the total
 * and each bucket's selected count. Slide animations switch between the bucket and image layers,
 * and their listeners set isEnterBucket, which the back key, enterBucket and backToBucket all
 * check.
 */
package com.telrolin.htsg.localcenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telrolin.htsg.R;
import com.telrolin.htsg.base.BaseHandler;
import com.telrolin.htsg.common.BaseActivity;
import com.telrolin.htsg.common.pojo.AlbumThumbDto;
import com.telrolin.htsg.common.pojo.MediaBucket;
import com.telrolin.htsg.common.pojo.MediaImage;
import com.telrolin.htsg.localcenter.service.MediaStoreImagesService;
import com.telrolin.ui.common.util.ImageCache;
import com.telrolin.ui.common.util.ImageCutter;
import com.telrolin.ui.common.util.ImageResizer;
import com.telrolin.ui.common.widget.dialog.LoadingDialogFragment;
import com.telrolin.ui.common.widget.dialog.ZTDialogFragment;

import it.sephiroth.android.library.widget.AbsHListView;
import it.sephiroth.android.library.widget.HListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class AlbumActivity extends BaseActivity {
	/**
	 * Bundle key under which FetchAlbumImageInfoTask stores a bucket's image list and AlbumHandler
	 * reads it back.
	 */
	private static final String EXTRAS_BUCKET_IMAGE_LIST = "imageList";
	/**
	 * Bundle key shared by SaveSelectedImageTask and AlbumHandler for the list that becomes the
	 * activity result.
	 */
	private static final String EXTRAS_SELECTED_THUMB_LIST = "selectedThumbList";
	private static final String TAG = "AlbumActivity";
	/**
	 * slideDownAnim plays when a bucket is entered and slideUpAnim when leaving it; both run on
	 * imageLayout.
	 */
	private Animation slideDownAnim;
	private Animation slideUpAnim;
	private View bucketLayout;
	private ListView bucketListView;
	private BucketListViewAdapter bucketListViewAdapter;
	private View imageLayout;
	private GridView imageGridView;
	private ImageGridViewAdapter imageGridViewAdapter;
	/**
	 * Chosen images keyed by media id. Insertion order is selection order, which sets both the
	 * strip order and the order of the returned list, and every adapter reads it to show
	 * selection.
	 */
	private LinkedHashMap<Integer, MediaImage> selectedArray;
	private MediaStoreImagesService mediaImageService;
	/**
	 * One cache per worker, in the same order; all are built in init and their caches are cleared
	 * in onDestroy.
	 */
	private ImageCache mAlbumBucketCache, mAlbumImageCache, mSelectedImageCache;
	private ImageResizer mAlbumBucketWorker, mAlbumImageWorker, mSelectedImageWorker;
	/**
	 * Set by selectFinish and cleared in saveSelectedSuccess, so repeated taps while saving start
	 * no second task.
	 */
	private boolean isSaving = false;
	/**
	 * Count shown in album_totalselected; select adds one and unSelect subtracts one, so it equals
	 * selectedArray's size only while each call matches a real add or remove.
	 */
	private int totalSelectCount = 0;
	private int currentBucketId,currentBucketPosition;//用于记录当前所处的bucket的bucket_id，以方便在切换到图片显示层时仅查询当前bucket下的图片
	private boolean isEnterBucket;//记录当前是否进入了Bucket
	private HListView selectedImageListView;
	private SelectedImageListViewAdapter selectedImageListViewAdapter;
	/**
	 * Assigned on the UI thread by AlbumHandler and null until the bucket query returns, which is
	 * why BucketListViewAdapter checks it before use.
	 */
	private List<MediaBucket> bucketList;
	private LoadingDialogFragment mLoading;
	/**
	 * Receives results from all three worker threads; the codes they send must match the cases in
	 * AlbumHandler.handleMessage.
	 */
	private Handler mHandler;
	/**
	 * Pixel height of a grid cell, handed to the grid adapter and used as the grid worker's target
	 * size.
	 */
	private int imageItemHeight = 0;
	/**
	 * 获取当前Display的评,dm.widthPixels,dm.heightPixels就是当前的分辨率
	 */
	private DisplayMetrics mMetrics = new DisplayMetrics();
	/**
	 * Shared inflater used by every adapter's getView.
	 */
	private LayoutInflater inflter;
	// 定义GridView中各个图片间的间距
	private int mImageThumbSpacing;
	private int mImageThumbWidth;//GridView中imageview的width

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhitu_localcenter_album);
		// Views, adapters and workers must exist before the bucket query starts, because its
		// result is delivered to mHandler and refreshes bucketListViewAdapter.
		init();
		new FetchAllbumBucketInfoTask(this).start();
	}

	/**
	 * Wires the three list views to their adapters and click listeners, sizes the grid cells from
	 * the screen width, and builds one image worker with its own cache per list. onCreate calls it
	 * once, before any query runs.
	 */
	public void init() {
		mediaImageService = MediaStoreImagesService.getInstance(this);
		mHandler = new AlbumHandler(this);
		inflter = LayoutInflater.from(this);
		// 获取屏幕尺寸
		getWindowManager().getDefaultDisplay().getMetrics(mMetrics);
		selectedArray = new LinkedHashMap<Integer, MediaImage>();
		mLoading = new LoadingDialogFragment();
		// 加载动画效果
		slideDownAnim = AnimationUtils.loadAnimation(this, R.anim.slide_in_right);
		// The listeners flip isEnterBucket when each slide starts and hide the layer left behind
		// when it ends.
		slideDownAnim.setAnimationListener(slideDownAnimListener);
		slideUpAnim = AnimationUtils.loadAnimation(this, R.anim.slide_out_right);
		slideUpAnim.setAnimationListener(slideUpAnimListener);
		bucketLayout = (View)findViewById(R.id.bucket_layout);
		bucketListView = (ListView)findViewById(R.id.bucket_listview);
		bucketListViewAdapter = new BucketListViewAdapter(this);
		bucketListView.setAdapter(bucketListViewAdapter);
		bucketListView.setOnItemClickListener(bucketListItemClickListener);
		imageLayout = (View)findViewById(R.id.image_layout);
		imageGridView = (GridView)findViewById(R.id.image_gridview);
		imageGridViewAdapter = new ImageGridViewAdapter(this);
		imageGridView.setAdapter(imageGridViewAdapter);
		imageGridView.setOnItemClickListener(imageListItemClickListener);
		selectedImageListView = (HListView)findViewById(R.id.listview_selected_list);
		selectedImageListViewAdapter = new SelectedImageListViewAdapter(this);
		selectedImageListView.setAdapter(selectedImageListViewAdapter);
		selectedImageListView.setSelector(R.drawable.zhitu_localcenter_album_listview_selector);
		selectedImageListView.setOnItemClickListener(selectedImageListItemClickListener);
		// 定义滚动视图中每一个图片的纵横间距
		mImageThumbSpacing = getResources().getDimensionPixelSize(R.dimen.localcenter_album_imageitem_spacing);
		mImageThumbWidth = getResources().getDimensionPixelSize(R.dimen.localcenter_album_imageitem_width);
		// Worked example for the width step: with a 1080 px screen, a width dimension of 100 and
		// spacing of 10, (1080 - (300 + 30)) / 3 + 100 + 10 = 360, one third of the screen width.
		int columnCnt = 3;//GridView列数
		//计算imageview的宽度，因为需要计算与屏幕宽度密切相关，所以，这里是动态计算的
		mImageThumbWidth = ((mMetrics.widthPixels - ((columnCnt * mImageThumbWidth) + (columnCnt * mImageThumbSpacing))) / columnCnt) + mImageThumbWidth + mImageThumbSpacing;
		imageItemHeight = mImageThumbWidth;
		// GridView列数
		imageGridView.setNumColumns(columnCnt);
		// 计算GridView中图片高度
		imageItemHeight = mMetrics.widthPixels / columnCnt - mImageThumbSpacing;
		// Cell height is a third of the screen width less the spacing, e.g. 1080 / 3 - 10 = 350;
		// setItemHeight rebuilds the cell layout params and redraws the grid.
		imageGridViewAdapter.setItemHeight(imageItemHeight);
		int bucketImageWidth = getResources().getDimensionPixelSize(R.dimen.localcenter_album_bucketitem_image_width);
		int bucketImageHeight = getResources().getDimensionPixelSize(R.dimen.localcenter_album_bucketitem_image_height);
		// Bucket covers are cut to fixed width and height dimensions; their memory cache is sized
		// as screen height times cover width.
		mAlbumBucketWorker = new ImageCutter(this, bucketImageWidth, bucketImageHeight);
		ImageCache.ImageCacheParams bucketCacheParams = new ImageCache.ImageCacheParams("zhitu_album_bucket");
		bucketCacheParams.memCacheSize = mMetrics.heightPixels * bucketImageWidth;
		bucketCacheParams.compressQuality = 60;
		mAlbumBucketCache = ImageCache.findOrCreateCache(this, bucketCacheParams);
		mAlbumBucketWorker.setImageCache(mAlbumBucketCache);
		mAlbumBucketWorker.setLoadingImage(R.drawable.zhitu_common_bg_empty_photo);
		// The ImageWorker takes care of loading images into our ImageView
		// children asynchronously
		mAlbumImageWorker = new ImageCutter(this, imageItemHeight);
		// The grid worker targets imageItemHeight so thumbnails match the cell size; its memory
		// cache is sized at the screen's pixel count, width times height.
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams("zhitu_album_image");
		cacheParams.memCacheSize = mMetrics.widthPixels * mMetrics.heightPixels;
		cacheParams.compressQuality = 70;
		mAlbumImageCache = ImageCache.findOrCreateCache(this, cacheParams);
		mAlbumImageWorker.setImageCache(mAlbumImageCache);
		mAlbumImageWorker.setLoadingImage(R.drawable.zhitu_common_bg_empty_photo);
		mAlbumImageWorker.setImageFadeIn(false);
		// [start]for PhotoSelected
		int selectedImageWidth = getResources().getDimensionPixelSize(R.dimen.localcenter_album_selected_thumb_size);
		// Strip thumbnails get their own worker and cache, sized as screen width times the thumb
		// size dimension.
		mSelectedImageWorker = new ImageCutter(getApplicationContext(), selectedImageWidth);
		cacheParams = new ImageCache.ImageCacheParams("zhitu_camera_thumb");
		cacheParams.memCacheSize = mMetrics.widthPixels * selectedImageWidth;
		mSelectedImageCache = ImageCache.findOrCreateCache(this, cacheParams);
		mSelectedImageWorker.setImageCache(mSelectedImageCache);
		mSelectedImageWorker.setLoadingImage(R.drawable.zhitu_common_bg_empty_photo);
		mSelectedImageWorker.setImageFadeIn(false);
		// [end]
	}
	
	private AdapterView.OnItemClickListener bucketListItemClickListener = new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos,long id) {
			// The tapped row carries its bucket id and list position as tags set in
			// BucketListViewAdapter.getView.
			enterBucket(view);
		}
	};
	
	private AdapterView.OnItemClickListener imageListItemClickListener = new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos,long id) {
			imageListItemClick(view);
		}
	};
	
	private it.sephiroth.android.library.widget.AdapterView.OnItemClickListener selectedImageListItemClickListener = new it.sephiroth.android.library.widget.AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(it.sephiroth.android.library.widget.AdapterView<?> parent, View view, int pos,long id) {
			// These tags are written by SelectedImageListViewAdapter.getView; the saved bucket
			// position lets the right bucket's count drop even when another bucket is open.
			Integer imgId = (Integer) view.getTag(R.id.tag_id);
			int bucketId = (Integer) view.getTag(R.id.tag_bucket_id);
			int bucketPos = (Integer) view.getTag(R.id.tag_bucket_position);
			// false makes unSelect refresh the grid, since no grid cell overlay was changed here.
			unSelect(imgId, bucketId, bucketPos, false);
		} 
	};
	
	/**
	 * Shows the image layer with the slide-in animation and loads that bucket's images on a
	 * background thread. It does nothing while already inside a bucket, and re-entering the bucket
	 * loaded last reuses the grid's current list with no new query. currentBucketPosition is
	 * updated on every entry so select counts against the right bucket.
	 */
	public void enterBucket(View view) {
		if (isEnterBucket)
			return;
		imageLayout.setVisibility(View.VISIBLE);
		imageLayout.startAnimation(slideDownAnim);
		Integer bucketId = (Integer) view.getTag(R.id.tag_id);
		currentBucketPosition = (Integer) view.getTag(R.id.tag_position);
		if (bucketId != currentBucketId) {
			currentBucketId = bucketId;
			new FetchAlbumImageInfoTask(this, bucketId).start();
		}
	}

	/**
	 * Starts the slide-out of the image layer; its listener shows the bucket layer at the start
	 * and hides the image layer at the end. The bucket adapter is refreshed so rows rebuild after
	 * changes made inside the bucket. The back key calls it with null, and the view argument is
	 * never read.
	 */
	public void backToBucket(View view) {
		if (!isEnterBucket)
			return;
		mAlbumImageWorker.setExitTasksEarly(false);
		imageLayout.setVisibility(View.VISIBLE);
		imageLayout.startAnimation(slideUpAnim);
		bucketListViewAdapter.notifyDataSetChanged();
	}

	/**
	 * Toggles one grid cell: the tags from ImageGridViewAdapter.getView give its id and path, and
	 * presence in selectedArray decides select or cancel. The overlay is set directly here, so
	 * unSelect is told not to redraw the whole grid.
	 */
	private void imageListItemClick(View view){
		View foreground = view.findViewById(R.id.foreground);
		Integer imgId = (Integer) view.getTag(R.id.tag_id);
		String path = (String) view.getTag(R.id.tag_path);
		MediaImage mediaImg = selectedArray.get(imgId);
		if (mediaImg == null) {// select
			select(imgId,path);
			foreground.setVisibility(View.VISIBLE);
		} else {// cancel selected
			unSelect(imgId, currentBucketId, currentBucketPosition, true);
			foreground.setVisibility(View.GONE);
		}
	}
	
	
	/**
	 * Records the image under the open bucket's id and position, raises the total and that
	 * bucket's count, then refreshes the strip. Calling it for an id already in the map would
	 * replace the entry but still raise both counts; imageListItemClick only calls it when the id
	 * is absent.
	 */
	public void select(int imgId,String path){
		MediaImage mediaImage = new MediaImage(imgId, path, currentBucketId, currentBucketPosition);
		selectedArray.put(imgId, mediaImage);
		TextView totalSelected = (TextView) findViewById(R.id.album_totalselected);
		totalSelected.setText(String.valueOf(++totalSelectCount));
		MediaBucket mediaBucket = bucketList.get(currentBucketPosition);
		int selectedCnt = mediaBucket.getSelectedCount();
		mediaBucket.setSelectedCount(selectedCnt + 1);
		selectedImageListViewAdapter.notifyDataSetChanged();
		// Scrolls the strip to the newest item; with a single item, lastPosition is 0 and no
		// scroll is needed.
		int lastPosition = selectedImageListViewAdapter.getCount() - 1;
		if(lastPosition > 0){
			Log.i(TAG, "select--selectedImageListViewAdapter--lastPosition");
			selectedImageListView.setSelection(lastPosition);
		}
	}
	
	/**
	 * Reverses select for an image from any bucket, using the bucket position stored with it.
	 * cancleChecked is true when the caller already hid the grid overlay; otherwise the grid is
	 * redrawn so the removed image's cell loses its overlay.
	 */
	public void unSelect(int imgId,int bucketId,int bucketPosition,boolean cancleChecked){
		selectedArray.remove(imgId);
		TextView totalSelected = (TextView) findViewById(R.id.album_totalselected);
		totalSelected.setText(String.valueOf(--totalSelectCount));
		MediaBucket mediaBucket = bucketList.get(bucketPosition);
		int selectedCnt = mediaBucket.getSelectedCount();
		mediaBucket.setSelectedCount(selectedCnt - 1);
		selectedImageListViewAdapter.notifyDataSetChanged();
		if(bucketId == currentBucketId){
		}
		// 从已选列表取消时刷新图片网格的选中状态
		if(!cancleChecked){
			imageGridViewAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Builds the result off the UI thread while a loading dialog shows; AlbumHandler then calls
	 * saveSelectedSuccess, which clears isSaving.
	 */
	public void selectFinish(View view) {
		if (isSaving)
			return;
		isSaving = true;
		mLoading.show(this, true);
		new SaveSelectedImageTask(this, selectedArray).start();
	}

	/**
	 * Leaves without a result. With images selected it first asks for confirmation: yes finishes,
	 * no only dismisses the dialog. isLeaving stops repeated taps from finishing twice.
	 */
	public void cancel(View view) {
		if (selectedArray.size() > 0) {
			final ZTDialogFragment dialog = new ZTDialogFragment();
			dialog.show(this, getString(R.string.localcenter_album_cancel_select_tip),
					getString(R.string.tip), getString(R.string.yes),
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (isLeaving)
								return;
							isLeaving = true;
							finish();
							overridePendingTransition(R.anim.slide_in_left,
									R.anim.slide_out_right);
						}
					}, getString(R.string.no),
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					}, true);
			return;
		}
		if (isLeaving)
			return;
		isLeaving = true;
		finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	/**
	 * Reached on the UI thread through AlbumHandler; returns the list under the selected_result
	 * extra with RESULT_OK and closes with the same transition as cancel.
	 */
	public void saveSelectedSuccess(ArrayList<AlbumThumbDto> selectedThumbList) {
		mLoading.dismiss();
		isSaving = false;
		Intent intent = new Intent(this, EditableZoomTourActivity.class);
		intent.putExtra("selected_result", selectedThumbList);
		setResult(RESULT_OK, intent);
		finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
	
	/**
	 * Clears on all three workers the early-exit flag that onPause sets, and refreshes every
	 * adapter so rebuilt views show the current selection.
	 */
	@Override
	public void onResume() {
		super.onResume();
		mAlbumBucketWorker.setExitTasksEarly(false);
		mAlbumImageWorker.setExitTasksEarly(false);
		mSelectedImageWorker.setExitTasksEarly(false);
		bucketListViewAdapter.notifyDataSetChanged();
		imageGridViewAdapter.notifyDataSetChanged();
		selectedImageListViewAdapter.notifyDataSetChanged();
	}

	@Override
	public void onPause() {
		super.onPause();
		mAlbumBucketWorker.setExitTasksEarly(true);
		mAlbumImageWorker.setExitTasksEarly(true);
		mSelectedImageWorker.setExitTasksEarly(true);
	}

	/**
	 * Back steps out of an open bucket first, and only from the bucket list does it go through
	 * cancel. Both paths return true, so the default back handling never runs for this key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (isEnterBucket) {
				backToBucket(null);
			} else {
				cancel(null);
			}
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Clears all three image caches when the activity is destroyed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mAlbumBucketCache.clearCaches();
		mAlbumImageCache.clearCaches();
		mSelectedImageCache.clearCaches();
	}

	/**
	 * isEnterBucket turns true as soon as the slide-in starts, while the bucket layer is hidden
	 * only when it ends, so both layers are visible during the slide.
	 */
	private Animation.AnimationListener slideDownAnimListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
			isEnterBucket = true;
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			bucketLayout.setVisibility(View.GONE);
		}
	};

	/**
	 * The bucket layer reappears and isEnterBucket clears when the slide-out starts; the image
	 * layer is hidden only at the end.
	 */
	private Animation.AnimationListener slideUpAnimListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
			isEnterBucket = false;
			bucketLayout.setVisibility(View.VISIBLE);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			imageLayout.setVisibility(View.GONE);
		}
	};
	
	/**
	 * Queries one bucket's images off the UI thread and sends them in a Bundle as message 6401;
	 * the handler installs them in the grid adapter.
	 */
	static class FetchAlbumImageInfoTask extends Thread {
		private WeakReference<AlbumActivity> weakReference;
		private AlbumActivity activity;
		private int bucketId;

		public FetchAlbumImageInfoTask(Context context, int bucketId) {
			weakReference = new WeakReference<AlbumActivity>((AlbumActivity) context);
			activity = weakReference.get();
			this.bucketId = bucketId;
		}

		@Override
		public void run() {
			super.run();
			// The returned List is cast to ArrayList so it can be stored as Serializable in the
			// Bundle; any other List type would make this cast throw.
			ArrayList<MediaImage> imageList = (ArrayList<MediaImage>) activity.mediaImageService
					.getMediaImagesByBucketId(bucketId);
			Message msg = new Message();
			// Must match the case in AlbumHandler.handleMessage that fills the grid.
			msg.what = 6401;
			Bundle data = new Bundle();
			msg.setData(data);
			data.putSerializable(EXTRAS_BUCKET_IMAGE_LIST, imageList);
			activity.mHandler.sendMessage(msg);
		}
	}

	/**
	 * Loads every bucket from the media store off the UI thread; onCreate starts it once.
	 */
	static class FetchAllbumBucketInfoTask extends Thread {
		private WeakReference<AlbumActivity> weakReference;
		private AlbumActivity activity;

		public FetchAllbumBucketInfoTask(Context context) {
			weakReference = new WeakReference<AlbumActivity>((AlbumActivity) context);
			activity = weakReference.get();
		}

		@Override
		public void run() {
			List<MediaBucket> bucketList = activity.mediaImageService.getAllBucket();
			// The list is handed to the handler, which assigns activity.bucketList and calls
			// notifyDataSetChanged on the UI thread.
			// This value must match the case in AlbumHandler.handleMessage that refreshes the
			// bucket list.
			activity.mHandler.obtainMessage(4353, bucketList).sendToTarget();
			super.run();
		}
	}
	
	/**
	 * Turns the selection into AlbumThumbDto objects in selection order, passing the image path as
	 * both constructor arguments, then posts them as message 4356.
	 */
	static class SaveSelectedImageTask extends Thread {
		private WeakReference<AlbumActivity> weakReference;
		private AlbumActivity activity;
		private LinkedHashMap<Integer, MediaImage> selectedArray;

		public SaveSelectedImageTask(Context context,
				LinkedHashMap<Integer, MediaImage> selectedArray) {
			weakReference = new WeakReference<AlbumActivity>((AlbumActivity) context);
			activity = weakReference.get();
			this.selectedArray = selectedArray;
		}

		@Override
		public void run() {
			super.run();
			ArrayList<AlbumThumbDto> selectedThumbList = new ArrayList<AlbumThumbDto>();
			for (MediaImage mediaImg : selectedArray.values()) {
				String path = mediaImg.getPath(); 
				AlbumThumbDto thumbDto = new AlbumThumbDto(path, path);
				selectedThumbList.add(thumbDto);
			}

			Message msg = new Message();
			// Must match the case in AlbumHandler.handleMessage that calls saveSelectedSuccess.
			msg.what = 4356;
			Bundle data = new Bundle();
			data.putSerializable(EXTRAS_SELECTED_THUMB_LIST, selectedThumbList);
			msg.setData(data);
			activity.mHandler.sendMessage(msg);
		}
	}

	/**
	 * Grid of the open bucket's images. AlbumHandler replaces its list on each bucket load, and
	 * each cell's overlay mirrors whether its id is in selectedArray, so notifyDataSetChanged is
	 * enough to resync after strip removals.
	 */
	static class ImageGridViewAdapter extends BaseAdapter {
		private List<MediaImage> imageList;
		private AbsListView.LayoutParams mImageViewLayoutParams;
		private int mItemHeight = 0;
		private WeakReference<AlbumActivity> weakReference;
		private AlbumActivity activity;

		public ImageGridViewAdapter(Context context) {
			weakReference = new WeakReference<AlbumActivity>((AlbumActivity) context);
			activity = weakReference.get();
			init();
		}

		public List<MediaImage> getImageList() {
			return imageList;
		}

		public void setImageList(List<MediaImage> imageList) {
			this.imageList = imageList;
		}

		public void init() {
			// Fills the cell until setItemHeight supplies the computed height.
			mImageViewLayoutParams = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
		}

		@Override
		public int getCount() {
			return imageList != null ? imageList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return imageList != null ? imageList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return imageList != null ? imageList.get(position).getId() : 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// No null check is needed here: the list view asks only for positions below getCount,
			// which is 0 until a list is set.
			MediaImage mediaImage = imageList.get(position);
			// Now handle the main ImageView thumbnails
			View view;
			if (convertView == null) {
				view = activity.inflter.inflate(
						R.layout.zhitu_localcenter_album_imagelist_item, null);
				view.setLayoutParams(mImageViewLayoutParams);
			} else {
				view = convertView;
			}
			int imgId = mediaImage.getId();
			String path = mediaImage.getPath();
			// Tags read back by imageListItemClick to identify the tapped image.
			view.setTag(R.id.tag_id, imgId);
			view.setTag(R.id.tag_path, path);
			View foreground = view.findViewById(R.id.foreground);
			MediaImage exstImgInfo = activity.selectedArray.get(imgId);
			if (exstImgInfo != null) {
				foreground.setVisibility(View.VISIBLE);
			} else {
				foreground.setVisibility(View.GONE);
			}
			if (view.getLayoutParams().height != mItemHeight) {// 高度与计算值不一致时重新设置
				view.setLayoutParams(mImageViewLayoutParams);
			}
			ImageView imageView = (ImageView) view.findViewById(R.id.item_image);
			// Recycled views are rebound to this position's path here.
			activity.mAlbumImageWorker.loadImage(mediaImage.getPath(), imageView);
			return view;
		}

		/**
		 * Rebuilds the layout params only when the height changes, then redraws so getView applies
		 * the new height to existing cells.
		 */
		public void setItemHeight(int height) {
			if (height == mItemHeight) {
				return;
			}
			mItemHeight = height;
			mImageViewLayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					mItemHeight);
			notifyDataSetChanged();
		}
	}

	/**
	 * Rows read activity.bucketList directly, so AlbumHandler only has to assign the list and
	 * notify.
	 */
	static class BucketListViewAdapter extends BaseAdapter {
		private AbsListView.LayoutParams mParams;
		private WeakReference<AlbumActivity> weakReference;
		private AlbumActivity activity;

		public BucketListViewAdapter(Context context) {
			weakReference = new WeakReference<AlbumActivity>((AlbumActivity) context);
			activity = weakReference.get();
			init();
		}

		public void init() {
			mParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					activity.getResources().getDimensionPixelSize(R.dimen.localcenter_album_bucketitem_height));
		}

		@Override
		public int getCount() {
			return activity.bucketList != null ? activity.bucketList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return activity.bucketList != null ? activity.bucketList.get(position)
					: null;
		}

		@Override
		public long getItemId(int position) {
			return activity.bucketList != null ? activity.bucketList.get(position)
					.getBucketId() : 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MediaBucket bucketInfo = activity.bucketList.get(position);
			View view;
			if (convertView == null) {
				view = activity.inflter.inflate(
						R.layout.zhitu_localcenter_album_bucketlist_item, null);
				view.setLayoutParams(mParams);
			} else {
				view = convertView;
			}

			int totalCount = bucketInfo.getTotalCount();
			int bucketId = bucketInfo.getBucketId();
			String bucketName = bucketInfo.getDisplayName();
			int selectedCount = bucketInfo.getSelectedCount();
			// tag_id and tag_position are the values enterBucket reads from a tapped row.
			view.setTag(R.id.tag_id, bucketId);
			view.setTag(R.id.tag_position, position);
			view.setTag(R.id.tag_name, bucketName);
			view.setTag(R.id.tag_total_count, totalCount);
			view.setTag(R.id.tag_selected_count, selectedCount);

			ImageView imageView = (ImageView) view.findViewById(R.id.bucket_image);
			TextView titleTextView = (TextView) view.findViewById(R.id.bucket_title);
			titleTextView.setText(bucketName);
			TextView totalImgTextView = (TextView) view.findViewById(R.id.bucket_totalimg);
			totalImgTextView.setText(String.valueOf(totalCount));
			// Each row shows its cover from getTitlePath through the bucket worker.
			activity.mAlbumBucketWorker.loadImage(bucketInfo.getTitlePath(), imageView);
			return view;
		}

	}

	/**
	 * Horizontal strip of chosen images in the map's insertion order.
	 */
	static class SelectedImageListViewAdapter extends BaseAdapter {
		private WeakReference<AlbumActivity> weakReference;
		private AlbumActivity activity;
		private AbsHListView.LayoutParams wrapperParams;

		public SelectedImageListViewAdapter(Context context) {
			weakReference = new WeakReference<AlbumActivity>((AlbumActivity) context);
			activity = weakReference.get();
			int width = activity.getResources().getDimensionPixelSize(R.dimen.localcenter_album_selected_thumb_width);
			wrapperParams = new AbsHListView.LayoutParams(
					width, AbsHListView.LayoutParams.MATCH_PARENT);
		}

		@Override
		public int getCount() {
			return activity.selectedArray != null ? activity.selectedArray.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// values() is copied to an array on each call so entries can be reached by position;
			// the cost grows with the number selected.
			return activity.selectedArray != null ? activity.selectedArray.values()
					.toArray()[position] : null;
		}

		@Override
		public long getItemId(int position) {
			// Every item reports id 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MediaImage mediaImg = (MediaImage) activity.selectedArray.values().toArray()[position];
			int imgId = mediaImg.getId();
			int bucketId = mediaImg.getBucketId();
			int bucketPosition = mediaImg.getBucketIndex();
			String path = mediaImg.getPath();
			View view;
			if (convertView == null) {
				view = activity.inflter.inflate(
						R.layout.zhitu_localcenter_album_selectedimg_item, null);
				view.setLayoutParams(wrapperParams);
				view.setBackgroundDrawable(null);
			} else {
				view = convertView;
			}
			// Tags read by selectedImageListItemClickListener to undo this selection.
			view.setTag(R.id.tag_bucket_id, bucketId);
			view.setTag(R.id.tag_id, imgId);
			view.setTag(R.id.tag_bucket_position, bucketPosition);
			ImageView imageView = (ImageView) view.findViewById(R.id.img_selectedimg);
			activity.mSelectedImageWorker.loadImage(path, imageView);
			return view;
		}

	}
	
	/**
	 * Dispatches worker results by message code; each case assumes the payload type its sender
	 * used.
	 */
	static class AlbumHandler extends BaseHandler {
		private WeakReference<AlbumActivity> weakReference;
		private AlbumActivity activity;

		public AlbumHandler(Context context) {
			super(context);
			weakReference = new WeakReference<AlbumActivity>((AlbumActivity) context);
			activity = weakReference.get();
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 4353:
				// obj carries the list from FetchAllbumBucketInfoTask.
				activity.bucketList = (List<MediaBucket>) msg.obj;
				activity.bucketListViewAdapter.notifyDataSetChanged();
				break;
			case 6401:
				ArrayList<MediaImage> imageList = (ArrayList<MediaImage>) msg
						.getData().getSerializable(EXTRAS_BUCKET_IMAGE_LIST);
				activity.imageGridViewAdapter.setImageList(imageList);
				activity.imageGridViewAdapter.notifyDataSetChanged();
				// Scrolls to the top so a newly loaded bucket starts at its first image.
				activity.imageGridView.setSelection(0);
				break;
			case 4356:
				ArrayList<AlbumThumbDto> selectedThumbList = (ArrayList<AlbumThumbDto>) msg
						.getData().getSerializable(EXTRAS_SELECTED_THUMB_LIST);
				activity.saveSelectedSuccess(selectedThumbList);
				break;
			}
		}
	}
}
