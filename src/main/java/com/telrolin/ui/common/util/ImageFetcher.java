package com.telrolin.ui.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * An ImageResizer for URLs: the image is downloaded into the shared "http" disk cache, then
 * decoded sampled to the size.
 */
public class ImageFetcher extends ImageResizer {
	private static final String TAG = "ImageFetcher";
	/** The settings screens measure and clear this same directory. */
	private static final String HTTP_CACHE_DIR = "http";
	private static final long HTTP_CACHE_SIZE = 10 * 1024 * 1024;

	public ImageFetcher(Context context, int imageWidth, int imageHeight) {
		super(context, imageWidth, imageHeight);
	}

	public ImageFetcher(Context context, int imageSize) {
		super(context, imageSize);
	}

	protected Bitmap processBitmap(String data) {
		File file = downloadBitmap(mContext, data);
		return file == null ? null : decodeSampledBitmapFromFile(file.getAbsolutePath(), mImageWidth, mImageHeight);
	}

	@Override
	protected Bitmap processBitmap(Object data) {
		return processBitmap(String.valueOf(data));
	}

	/** As downloadBitmapUnCatchException, but null on failure. */
	public static File downloadBitmap(Context context, String urlString) {
		try {
			return downloadBitmapUnCatchException(context, urlString);
		} catch (IOException e) {
			Log.e(TAG, "Error in downloadBitmap - " + e);
			return null;
		}
	}

	/**
	 * The cached file for the URL, downloading it first if it is not cached yet.
	 */
	public static File downloadBitmapUnCatchException(Context context, String urlString) throws IOException {
		URL url = new URL(urlString);
		DiskLruCache cache = DiskLruCache.openCache(context, DiskLruCache.getDiskCacheDir(context, HTTP_CACHE_DIR),
				HTTP_CACHE_SIZE);
		String cached = cache.get(urlString);
		if (cached != null) {
			return new File(cached);
		}
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		try (InputStream in = connection.getInputStream()) {
			return cache.put(urlString, in);
		} finally {
			connection.disconnect();
		}
	}
}
