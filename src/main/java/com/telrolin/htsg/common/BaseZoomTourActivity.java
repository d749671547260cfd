/*
 * Provides the base activity for a zoomable image tour. It builds three image caches and resizers:
 * full-size images, scaled previews and round thumbnails. It then binds a map of ZoomTourDto
 * entries to a SimpleZoomTour through two adapters that read that same map. initZoomTourParams
 * must run first, because setUpZoomTour and onDestroy use the resizers it creates. setUpZoomTour
 * must run before the tour asks for images, because ZTZoomTourAdapter turns each position into a
 * path through zoomTourResizer's adapter. Each image view is sized from the file's decoded
 * dimensions, or from the 404 bitmap's size when those can't be read, and is centred with margins
 * stored as view tags.
 */
package com.telrolin.htsg.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telrolin.htsg.R;
import com.telrolin.htsg.common.pojo.ZoomTourDto;
import com.telrolin.htsg.common.pojo.ZoomTourThumbDto;
import com.telrolin.htsg.common.util.Utils;
import com.telrolin.htsg.localcenter.zoomtour.RecycleViewBin;
import com.telrolin.ui.common.util.ImageCache;
import com.telrolin.ui.common.util.ImageResizer;
import com.telrolin.ui.common.util.ImageWorker;
import com.telrolin.ui.common.widget.animation.AnimationCache;
import com.telrolin.ui.localcenter.zoomtour.BGImageView;
import com.telrolin.ui.localcenter.zoomtour.ScaleZoomRoundView;
import com.telrolin.ui.localcenter.zoomtour.SimpleZoomTour;
import com.telrolin.ui.localcenter.zoomtour.ZoomThumbResizer;
import com.telrolin.ui.localcenter.zoomtour.ZoomTourAdapter;
import com.telrolin.ui.localcenter.zoomtour.ZoomTourResizer;
import com.telrolin.ui.localcenter.zoomtour.ZoomTourThumbView;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public abstract class BaseZoomTourActivity extends BaseActivity {
	private static final String TAG = "ZoomTourActivity";
	/** 极品图集合对象 */
	protected Map<Integer, ZoomTourDto> zoomTourMap;
	/**
	 * Filled by init() from the subclass's getBgOnClickListener.
	 */
	protected View.OnClickListener bgClickListener;
	protected ImageCache mImageCache;
	protected ImageCache mPreviewCache;
	protected ImageCache mThumbCache;
	protected AnimationCache animCache = new AnimationCache();
	/**
	 * Frame size of the tour, used to build the full-size resizer and to centre every image view;
	 * stays 0 until initZoomTourParams or the setters assign it.
	 */
	protected int zoomtourWidth = 0;
	protected int zoomtourHeight = 0;
	protected ImageResizer previewResizer;
	protected ZoomtourImageWorkAdapter mImageWorkerAdaper;
	/** 分配到的滚动重用的View */
	protected RecycleViewBin<ZoomTourThumbView> recycleViewBin;
	protected ImageResizer zoomTourResizer;
	protected ImageResizer zoomThumbResizer;
	/**
	 * Decoded at the full-size resizer's dimensions; its width and height are the fallback size
	 * for images whose bounds can't be read. It is recycled in onDestroy.
	 */
	private Bitmap mErrorBitmap = null;
	protected ZTZoomTourAdapter mAdapter;

	public ImageResizer getZoomTourResizer() {
		return zoomTourResizer;
	}

	public void setZoomTourResizer(ImageResizer zoomTourResizer) {
		this.zoomTourResizer = zoomTourResizer;
	}

	public int getZoomtourWidth() {
		return zoomtourWidth;
	}

	public void setZoomtourWidth(int zoomtourWidth) {
		this.zoomtourWidth = zoomtourWidth;
	}

	public int getZoomtourHeight() {
		return zoomtourHeight;
	}

	public void setZoomtourHeight(int zoomtourHeight) {
		this.zoomtourHeight = zoomtourHeight;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	protected void init() {
		bgClickListener = getBgOnClickListener();
	}

	public abstract View.OnClickListener getBgOnClickListener();

	/**
	 * 初始化极品图需要传递的一些参数
	 */
	public void initZoomTourParams(int width, int height) {
		// These fields are assigned first because initZoomTourResizer, called below, builds the
		// full-size resizer from them.
		this.zoomtourWidth = width;
		this.zoomtourHeight = height;
		/**
		 * 加载缓存
		 */
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(
				"zhitu_zoomtour");
		/**
		 * 设置内存大小占比
		 */
		cacheParams.memCacheSize = (int) ((long) width * height * 3
				* Utils.getMemoryClass(this) / 8);
		// The budget above is worked out left to right in long, e.g. 720*1280*3*64/8 = 22,118,400
		// for a 720x1280 tour and a memory class of 64.
		mImageCache = ImageCache.findOrCreateCache(this, cacheParams);

		/** 加载极品图缩放工具 */
		zoomTourResizer = initZoomTourResizer();
		// The full-size resizer shows the 404 drawable through error processing and loads without
		// fade-in.
		zoomTourResizer.setImageCache(mImageCache);
		zoomTourResizer.setErrorProcess(true);
		zoomTourResizer.setImageFadeIn(false);
		zoomTourResizer
				.setErrorProcessImage(R.drawable.zhitu_localcenter_zoomtour_pic_404);

		int diameter = getResources().getDimensionPixelSize(
				R.dimen.zoomtour_part_thumb_size);
		// The preview keeps the tour's aspect ratio at the thumb diameter's width: a diameter of
		// 100 on a 720x1280 tour gives 100/720*1280 ≈ 177.8, which is truncated to 177 below.
		float h = (diameter / (float) width) * height;

		ImageCache.ImageCacheParams tmpCacheParams = new ImageCache.ImageCacheParams(
				"zhitu_zoomtour_preview");
		/**
		 * 设置内存大小占比
		 */
		tmpCacheParams.memCacheSize = width * height * 2;
		// The preview budget above is two bytes per frame pixel in int arithmetic, e.g. 720*1280*2
		// = 1,843,200.
		mPreviewCache = ImageCache.findOrCreateCache(this, tmpCacheParams);

		int sh = Float.valueOf(h).intValue();
		previewResizer = new ZoomTourResizer(this, diameter, sh);
		previewResizer.setAdapter(mImageWorkerAdaper);
		previewResizer.setImageCache(mPreviewCache);
		previewResizer.setErrorProcess(true);
		previewResizer.setImageFadeIn(false);
		previewResizer
				.setErrorProcessImage(R.drawable.zhitu_localcenter_zoomtour_pic_404);
		/**
		 * 加载缓存
		 */
		ImageCache.ImageCacheParams thumbCacheParams = new ImageCache.ImageCacheParams(
				"zhitu_zoomtour_thumb");
		/**
		 * 设置内存大小占比
		 */
		thumbCacheParams.memCacheSize = width * height * 2;
		// PNG is lossless, so Bitmap.compress ignores the quality value of 60 for this format.
		thumbCacheParams.compressFormat = Bitmap.CompressFormat.PNG;
		thumbCacheParams.compressQuality = 60;
		mThumbCache = ImageCache.findOrCreateCache(this, thumbCacheParams);

		/** 加载极品图缩放工具 */
		zoomThumbResizer = initZoomTourThumbResizer();
		zoomThumbResizer.setImageCache(mThumbCache);
		// Unlike the other two resizers, the thumbnail resizer has error processing turned off.
		zoomThumbResizer.setErrorProcess(false);
		zoomThumbResizer.setImageFadeIn(false);

		/**
		 * 设置默认图
		 */
		mErrorBitmap = ImageResizer.decodeSampledBitmapFromResource(
				getResources(),
				R.drawable.zhitu_localcenter_zoomtour_pic_404,
				zoomTourResizer.getImageWidth(),
				zoomTourResizer.getImageHeight());
	}

	/**
	 * 顶顶图配置初始化
	 * 
	 * @param map
	 *            顶顶图数据
	 * @param zoomTour
	 *            顶顶图视图
	 */
	protected void setUpZoomTour(Map<Integer, ZoomTourDto> map,
			SimpleZoomTour zoomTour) {
		// The old map is emptied before the field is replaced. Both adapters built below hold the
		// new map instance, so both see later changes to it.
		if (zoomTourMap != null) {
			zoomTourMap.clear();
		}

		zoomTourMap = map;

		mAdapter = new ZTZoomTourAdapter(this, zoomTourMap);
		mAdapter.setZoomTourMap(zoomTourMap);
		// The old tour list is cleared before the new adapter is attached.
		zoomTour.clearTourList();
		zoomTour.setAdapter(mAdapter);

		mImageWorkerAdaper = new ZoomtourImageWorkAdapter(this, zoomTourMap);
		// ZTZoomTourAdapter resolves every position to a path through
		// zoomTourResizer.getAdapter(), so this must be set before the tour builds any view.
		zoomTourResizer.setAdapter(mImageWorkerAdaper);

		// Supplies the scrap thumb views that buildThumbViews reuses; that method copes with a
		// null bin.
		recycleViewBin = zoomTour.getRecycleViewBin();
	}

	/**
	 * 初始化极品图缩放工具
	 */
	public ImageResizer initZoomTourResizer() {
		// Reads the current zoomtourWidth and zoomtourHeight, so those fields must be set before
		// this is called; subclasses may override it to supply another resizer.
		ImageResizer zoomTourResizer = new ZoomTourResizer(this, zoomtourWidth,
				zoomtourHeight);
		return zoomTourResizer;
	}

	/**
	 * 初始化点缩略图缩放工具
	 */
	public ImageResizer initZoomTourThumbResizer() {
		// The thumbnail resizer takes one size, the part-thumb diameter in pixels.
		ImageResizer zoomTourThumbResizer = new ZoomThumbResizer(this,
				getResources().getDimensionPixelSize(
						R.dimen.zoomtour_part_thumb_size));
		return zoomTourThumbResizer;
	}

	/**
	 * 极品图图片加载处理
	 * 
	 */
	static class ZoomtourImageWorkAdapter extends
			ImageWorker.ImageWorkerAdapter {
		private Map<Integer, ZoomTourDto> mMap;
		private WeakReference<BaseZoomTourActivity> weakReference;
		private BaseZoomTourActivity activity;

		public ZoomtourImageWorkAdapter(Context context,
				Map<Integer, ZoomTourDto> map) {
			this.mMap = map;
			weakReference = new WeakReference<BaseZoomTourActivity>(
					(BaseZoomTourActivity) context);
			activity = weakReference.get();
		}

		@Override
		public Object getItem(int num) {
			// Keys are tour positions. A position with no entry makes get return null, and getPath
			// then throws a NullPointerException.
			return mMap.get(num).getPath();
		}

		@Override
		public int getSize() {
			// Counts every entry of the map, whatever its key.
			return mMap.size();
		}
	}

	/**
	 * Acts as the view factory for SimpleZoomTour, reading the shared map together with the owning
	 * activity's resizers, caches, frame size and fallback bitmap.
	 */
	public static class ZTZoomTourAdapter implements ZoomTourAdapter {
		private Map<Integer, ZoomTourDto> zoomTourMap;
		private WeakReference<BaseZoomTourActivity> weakReference;
		private BaseZoomTourActivity activity;

		public ZTZoomTourAdapter(Context context,
				Map<Integer, ZoomTourDto> map) {
			zoomTourMap = map;

			weakReference = new WeakReference<BaseZoomTourActivity>(
					(BaseZoomTourActivity) context);
			// The context must be a BaseZoomTourActivity, or the cast above throws a
			// ClassCastException.
			activity = weakReference.get();
		}

		public void setZoomTourMap(Map<Integer, ZoomTourDto> map) {
			this.zoomTourMap = map;
		}

		@Override
		public Integer getTitleId() {
			// The title id comes from the entry stored under key -1; without that entry this
			// throws a NullPointerException.
			return zoomTourMap.get(-1).getId();
		}

		@Override
		public void loadImage(int positon, ImageView currentImageView) {
			String path = (String) activity.zoomTourResizer.getAdapter()
					.getItem(positon);
			// The path comes from zoomTourResizer's worker adapter, not from this class's map, so
			// setUpZoomTour must already have installed that adapter.
			activity.zoomTourResizer.loadImage(path, currentImageView);
		}

		@Override
		public BGImageView buildTour(int position, boolean refreshPreview,
				boolean refreshNow) {
			BGImageView bgImageView = new BGImageView(activity);

			String path = (String) activity.zoomTourResizer.getAdapter()
					.getItem(position);

			BitmapFactory.Options decodeOptions = ImageResizer
					.decodeOptions(path,
							activity.zoomTourResizer.getImageWidth(),
							activity.zoomTourResizer.getImageHeight());
			int width = 0;
			int height = 0;
			if (decodeOptions != null) {
				width = decodeOptions.outWidth;
				height = decodeOptions.outHeight;
			}
			// When decodeOptions is null or reports a zero side, the mErrorBitmap size is used, so
			// an unreadable file is laid out at the 404 image's size.
			if (width == 0 || height == 0) {
				width = activity.mErrorBitmap.getWidth();
				height = activity.mErrorBitmap.getHeight();
			}
			// Margins centre the image, so one larger than the frame gets a negative margin. A
			// 960-high image in a 1280 frame gets 160, and a 1000-wide image in a 720 frame gets -140.
			int topMargin = (activity.zoomtourHeight - height) / 2;
			int leftMargin = (activity.zoomtourWidth - width) / 2;
			// The cast requires the view's layout params to already be RelativeLayout params.
			RelativeLayout.LayoutParams bgParms = (RelativeLayout.LayoutParams) bgImageView
					.getLayoutParams();
			bgParms.width = width;
			bgParms.height = height;

			// setLoadingImage changes state on the shared zoomTourResizer, so it has to happen
			// before loadImage. With refreshPreview the preview bitmap becomes the placeholder;
			// otherwise the placeholder is cleared for this and later loads.
			if (refreshPreview) {
				Bitmap bitmap = activity.previewResizer.loadBitmap(path);
				activity.zoomTourResizer.setLoadingImage(bitmap);
			} else {
				activity.zoomTourResizer.setLoadingImage(null);
			}
			// Without refreshNow the view is returned with no image, and the caller loads it
			// later, for example through loadImage(position, view).
			if (refreshNow) {
				activity.zoomTourResizer.loadImage(path, bgImageView);
			}

			// The layout code reads the path, centring margins and size from these tags, not from
			// the layout params.
			bgImageView.setTag(R.id.tag_path, path);
			bgImageView.setTag(R.id.tag_left_margin, leftMargin);
			bgImageView.setTag(R.id.tag_top_margin, topMargin);
			bgImageView.setTag(R.id.tag_width, width);
			bgImageView.setTag(R.id.tag_height, height);
			return bgImageView;

		}

		@Override
		public ZoomTourThumbView[] buildThumbViews(int position) {
			// The entry for the position must exist. Its thumb map sets how many views come back,
			// and that can be zero.
			ZoomTourDto zoomTourDto = zoomTourMap.get(position);

			Map<Integer, ZoomTourThumbDto> thumbMapMap = zoomTourDto
					.getThumbMap();
			ZoomTourThumbView[] contentViews = new ZoomTourThumbView[thumbMapMap
					.size()];
			Set<Integer> keies = thumbMapMap.keySet();
			Iterator<Integer> it = keies.iterator();
			// The index and the iterator advance together, so the views follow the key set's
			// iteration order and the array has exactly one slot per thumb entry.
			for (int i = 0; i < thumbMapMap.size(); i++) {
				ZoomTourThumbDto currentTourThumbDto = thumbMapMap.get(it
						.next());
				Integer angle = currentTourThumbDto.getAngle();
				ZoomTourThumbView tourThumbView = null;
				// A scrap view from the recycle bin is reused when one is available; a new view is
				// created only when the bin is null or returns none.
				if (activity.recycleViewBin != null) {
					tourThumbView = activity.recycleViewBin.getScrapView();
				}
				if (tourThumbView == null) {
					tourThumbView = new ZoomTourThumbView(activity);
				}
				// A missing angle is passed on as -1.
				tourThumbView.setTags(currentTourThumbDto.getId(),
						currentTourThumbDto.getCoordinateX(),
						currentTourThumbDto.getCoordinateY(),
						currentTourThumbDto.getThumbPath(),
						currentTourThumbDto.getPath(), angle == null ? -1
								: angle);
				activity.zoomThumbResizer.loadImage(
						currentTourThumbDto.getThumbPath(),
						tourThumbView.getThumbView());
				contentViews[i] = tourThumbView;
			}
			return contentViews;
		}

		@Override
		public boolean isTourEffect(int position) {
			// Returns true only when the map has an entry at this position.
			if (zoomTourMap.containsKey(position)) {
				return true;
			}
			return false;
		}

		@Override
		public ScaleZoomRoundView buildTourTmp(int position, int width,
				int height, ScaleZoomRoundView convertView,
				boolean refreshPreview) {
			String path = (String) activity.zoomTourResizer.getAdapter()
					.getItem(position);
			ScaleZoomRoundView bgImageView;
			if (convertView == null) {
				bgImageView = new ScaleZoomRoundView(activity);
			} else {
				bgImageView = convertView;
			}
			// A caller-supplied size is kept unless either side is 0. For example, width 0 and
			// height 500 triggers a bounds decode, and after that the 404 bitmap's size is the
			// last fallback.
			if (width == 0 || height == 0) {
				BitmapFactory.Options decodeOptions = ImageResizer
						.decodeOptions(path,
								activity.zoomTourResizer.getImageWidth(),
								activity.zoomTourResizer.getImageHeight());
				if (decodeOptions != null) {
					width = decodeOptions.outWidth;
					height = decodeOptions.outHeight;
				}
			}
			if (width == 0 || height == 0) {
				width = activity.mErrorBitmap.getWidth();
				height = activity.mErrorBitmap.getHeight();
			}
			int topMargin = (activity.zoomtourHeight - height) / 2;
			int leftMargin = (activity.zoomtourWidth - width) / 2;
			RelativeLayout.LayoutParams bgParms = (RelativeLayout.LayoutParams) bgImageView
					.getLayoutParams();
			bgParms.width = width;
			bgParms.height = height;
			/** 先尝试取得大图的缓存 */
			Bitmap bitmap = activity.mImageCache.getBitmapFromMemCache(path);
			// A full-size image already decoded in memory is preferred; otherwise the preview
			// resizer supplies the smaller bitmap.
			if (bitmap != null) {
				bgImageView.setImageBitmap(bitmap);
			} else {

				bitmap = activity.previewResizer.loadBitmap(path);
				bgImageView.setImageBitmap(bitmap);
			}
			// Unlike buildTour, no path tag is set here, only margins and size.
			bgImageView.setTag(R.id.tag_left_margin, leftMargin);
			bgImageView.setTag(R.id.tag_top_margin, topMargin);
			bgImageView.setTag(R.id.tag_width, width);
			bgImageView.setTag(R.id.tag_height, height);

			return bgImageView;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		/** 清空引用 */
		if (mErrorBitmap != null && !mErrorBitmap.isRecycled()) {
			// Recycled only if still live, then dropped so nothing draws the recycled bitmap.
			mErrorBitmap.recycle();
			mErrorBitmap = null;
		}
		// This assumes initZoomTourParams ran, since all three resizers are dereferenced without
		// null checks. Each resizer is told to exit its pending tasks early.
		zoomTourResizer.setExitTasksEarly(true);
		zoomThumbResizer.setExitTasksEarly(true);
		previewResizer.setExitTasksEarly(true);

		if (mPreviewCache != null) {
			mPreviewCache.clearCaches();
		}
		if (mImageCache != null) {
			mImageCache.clearCaches();
		}
		if (mThumbCache != null) {
			mThumbCache.clearCaches();
		}
		// The shared map is emptied, so both adapters now see no entries.
		if (zoomTourMap != null) {
			zoomTourMap.clear();
			zoomTourMap = null;
		}

		zoomTourMap = null;
		if (recycleViewBin != null) {
			// Cached scrap thumb views are discarded along with the bin.
			recycleViewBin.clearScrapView();
			recycleViewBin = null;
		}

	}
}
