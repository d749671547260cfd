package com.telrolin.ui.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.FragmentActivity;
import android.util.LruCache;

/**
 * A memory LruCache of bitmaps over a DiskLruCache named by ImageCacheParams.uniqueName. Caches
 * with the same name share their disk entries.
 */
public class ImageCache {
	private static final int DEFAULT_MEM_CACHE_SIZE = 5 * 1024 * 1024;
	private static final long DISK_CACHE_SIZE = 10 * 1024 * 1024;

	private final LruCache<String, Bitmap> mMemoryCache;
	private final DiskLruCache mDiskCache;

	public ImageCache(Context context, ImageCacheParams cacheParams) {
		mDiskCache = DiskLruCache.openCache(context, DiskLruCache.getDiskCacheDir(context, cacheParams.uniqueName),
				DISK_CACHE_SIZE);
		mDiskCache.setCompressParams(cacheParams.compressFormat, cacheParams.compressQuality);
		mMemoryCache = new LruCache<String, Bitmap>(cacheParams.memCacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// From the dimensions: a caller may recycle a cached bitmap, whose byte count
				// then reads 0 and would unbalance the cache's total.
				return bitmap.getWidth() * bitmap.getHeight() * 4;
			}
		};
	}

	/**
	 * Every caller clears its caches when it is destroyed, so no cache outlives its screen to be
	 * found again: this makes a new one over the named disk cache.
	 */
	public static ImageCache findOrCreateCache(FragmentActivity activity, ImageCacheParams cacheParams) {
		return new ImageCache(activity, cacheParams);
	}

	void addBitmapToCache(String data, Bitmap bitmap) {
		mMemoryCache.put(data, bitmap);
		if (!mDiskCache.containsKey(data)) {
			mDiskCache.put(data, bitmap);
		}
	}

	public Bitmap getBitmapFromMemCache(String data) {
		return mMemoryCache.get(data);
	}

	/** A newly decoded bitmap, which the caller may recycle; null if not on disk. */
	public Bitmap getBitmapFromDiskCache(String data) {
		String file = mDiskCache.get(data);
		return file == null ? null : BitmapFactory.decodeFile(file);
	}

	public void removeFromMemAndDiskCache(String data) {
		mMemoryCache.remove(data);
		mDiskCache.remove(data);
	}

	public void clearCaches() {
		mDiskCache.clearCache();
		mMemoryCache.evictAll();
	}

	public static class ImageCacheParams {
		private final String uniqueName;
		/** In bytes. */
		public int memCacheSize = DEFAULT_MEM_CACHE_SIZE;
		public Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
		public int compressQuality = 70;

		public ImageCacheParams(String uniqueName) {
			this.uniqueName = uniqueName;
		}
	}
}
