/*
 * Fetches tour images by downloading each one and decoding it scaled and sampled to the target
 * size. A failed download returns null.
 */
package com.telrolin.ui.onlinesquare.zoomtour;

import android.content.Context;
import android.graphics.Bitmap;

import com.telrolin.ui.common.util.ImageFetcher;

import java.io.File;

/**
 * 缩略图处理
 * 
 */
public class ZoomTourFetcher extends ImageFetcher {

	public ZoomTourFetcher(Context context, int imageSize) {
		super(context, imageSize);
	}

	public ZoomTourFetcher(Context context, int imageWidth, int imageHeight) {
		super(context, imageWidth, imageHeight);
	}

	@Override
	protected Bitmap processBitmap(String file) {
		File f = downloadBitmap(mContext, file);
		if (f == null) {
			return null;
		}
		return decodeScaleSampledBitmapFromFile(f.getAbsolutePath(), mImageWidth, mImageHeight);
	}
	
	@Override
	protected Bitmap processBitmap(Object data) {
		// Any data is turned into a string, so null becomes the text "null" before the download.
		return processBitmap(String.valueOf(data));
	}

}
