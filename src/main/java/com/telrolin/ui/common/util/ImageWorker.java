package com.telrolin.ui.common.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * Loads bitmaps into ImageViews off the main thread, through an optional ImageCache (memory,
 * then disk). Subclasses make the bitmap in processBitmap. The cache key is the data's string
 * form: a file path, a URL or a resource id.
 */
public abstract class ImageWorker {
	private static final int FADE_IN_TIME = 200;

	protected Context mContext;
	private ImageCache mImageCache;
	private Bitmap mLoadingBitmap;
	private boolean mFadeInBitmap = true;
	private boolean mExitTasksEarly = false;
	private boolean mErrorProcess = false;
	private int mErrorProcessImage;
	private ImageWorkerAdapter mImageWorkerAdapter;

	protected ImageWorker(Context context) {
		mContext = context;
	}

	/**
	 * Shows a bitmap from the memory cache at once; otherwise shows the loading image and loads
	 * in the background. A view already loading the same data keeps its task; other work on the
	 * view is cancelled.
	 */
	public void loadImage(Object data, ImageView imageView) {
		Bitmap bitmap = mImageCache == null ? null : mImageCache.getBitmapFromMemCache(String.valueOf(data));
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else if (cancelPotentialWork(data, imageView)) {
			BitmapWorkerTask task = new BitmapWorkerTask(data, imageView);
			imageView.setImageDrawable(new AsyncDrawable(mContext.getResources(), mLoadingBitmap, task));
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	/**
	 * Synchronous: memory cache, then disk cache, then processBitmap. The result is cached. May
	 * return null.
	 */
	public Bitmap loadBitmap(Object data) {
		String key = String.valueOf(data);
		Bitmap bitmap = null;
		if (mImageCache != null) {
			bitmap = mImageCache.getBitmapFromMemCache(key);
			if (bitmap == null) {
				bitmap = mImageCache.getBitmapFromDiskCache(key);
			}
		}
		if (bitmap == null) {
			bitmap = processBitmap(data);
		}
		if (bitmap != null && mImageCache != null) {
			mImageCache.addBitmapToCache(key, bitmap);
		}
		return bitmap;
	}

	/**
	 * Runs on a worker thread (or the caller's thread for loadBitmap). May return null.
	 */
	protected abstract Bitmap processBitmap(Object data);

	public void setImageCache(ImageCache imageCache) {
		mImageCache = imageCache;
	}

	/** Null shows nothing while loading. */
	public void setLoadingImage(Bitmap bitmap) {
		mLoadingBitmap = bitmap;
	}

	public void setLoadingImage(int resId) {
		mLoadingBitmap = BitmapFactory.decodeResource(mContext.getResources(), resId);
	}

	public void setImageFadeIn(boolean fadeIn) {
		mFadeInBitmap = fadeIn;
	}

	/** True makes pending loads finish without a result, e.g. while the screen is paused. */
	public void setExitTasksEarly(boolean exitTasksEarly) {
		mExitTasksEarly = exitTasksEarly;
	}

	/** When true, a load that yields no bitmap shows the error image instead. */
	public void setErrorProcess(boolean errorProcess) {
		mErrorProcess = errorProcess;
	}

	public void setErrorProcessImage(int resId) {
		mErrorProcessImage = resId;
	}

	public void setAdapter(ImageWorkerAdapter adapter) {
		mImageWorkerAdapter = adapter;
	}

	public ImageWorkerAdapter getAdapter() {
		return mImageWorkerAdapter;
	}

	private static boolean cancelPotentialWork(Object data, ImageView imageView) {
		BitmapWorkerTask task = getBitmapWorkerTask(imageView);
		if (task != null) {
			if (String.valueOf(task.data).equals(String.valueOf(data))) {
				return false;
			}
			task.cancel(true);
		}
		return true;
	}

	private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
		Drawable drawable = imageView.getDrawable();
		return drawable instanceof AsyncDrawable ? ((AsyncDrawable) drawable).taskReference.get() : null;
	}

	private void setImageBitmap(ImageView imageView, Bitmap bitmap) {
		if (mFadeInBitmap) {
			TransitionDrawable td = new TransitionDrawable(new Drawable[] { new ColorDrawable(Color.TRANSPARENT),
					new BitmapDrawable(mContext.getResources(), bitmap) });
			imageView.setImageDrawable(td);
			td.startTransition(FADE_IN_TIME);
		} else {
			imageView.setImageBitmap(bitmap);
		}
	}

	private class BitmapWorkerTask extends AsyncTask<Void, Void, Bitmap> {
		private final Object data;
		private final WeakReference<ImageView> imageViewReference;

		BitmapWorkerTask(Object data, ImageView imageView) {
			this.data = data;
			imageViewReference = new WeakReference<ImageView>(imageView);
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			if (isCancelled() || mExitTasksEarly || getAttachedImageView() == null) {
				return null;
			}
			return loadBitmap(data);
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			ImageView imageView = getAttachedImageView();
			if (mExitTasksEarly || imageView == null) {
				return;
			}
			if (bitmap != null) {
				setImageBitmap(imageView, bitmap);
			} else if (mErrorProcess) {
				imageView.setImageResource(mErrorProcessImage);
			}
		}

		/** The view, while this task is still the one it waits for. */
		private ImageView getAttachedImageView() {
			ImageView imageView = imageViewReference.get();
			return imageView != null && getBitmapWorkerTask(imageView) == this ? imageView : null;
		}
	}

	/** The loading image, remembering which task will replace it. */
	private static class AsyncDrawable extends BitmapDrawable {
		private final WeakReference<BitmapWorkerTask> taskReference;

		AsyncDrawable(Resources res, Bitmap bitmap, BitmapWorkerTask task) {
			super(res, bitmap);
			taskReference = new WeakReference<BitmapWorkerTask>(task);
		}
	}

	/** Maps a position to the data to load for it. */
	public static abstract class ImageWorkerAdapter {
		public abstract Object getItem(int num);

		public abstract int getSize();
	}
}
