/*
 * Decodes thumbnails scaled and sampled to the width and height given in the constructor. The data
 * is either a file path or a drawable resource id.
 */
package com.telrolin.ui.localcenter.zoomtour;

import android.content.Context;
import android.graphics.Bitmap;

import com.telrolin.ui.common.util.ImageResizer;

/**
 * 缩略图处理
 * 
 */
public class ZoomTourResizer extends ImageResizer {

	private static final String TAG = "ZoomTourResizer";
	
	public static final String TITLE_THUMB_SUFFIX = ".title";
	
	public ZoomTourResizer(Context context, int imageSize) {
		super(context, imageSize);
	}

	public ZoomTourResizer(Context context, int imageWidth, int imageHeight) {
		super(context, imageWidth, imageHeight);
	}


	private Bitmap processBitmap(int resId) {
		return decodeScaleSampledBitmapFromResource(mContext.getResources(), resId, mImageWidth, mImageHeight);
	}
	
	private Bitmap processBitmap(String file) {
		return decodeScaleSampledBitmapFromFile(file, mImageWidth, mImageHeight);
	}
	
	/**
	 * A String is a file path. Anything else must print as a decimal integer, such as an Integer
	 * resource id, or Integer.parseInt throws NumberFormatException.
	 */
	@Override
	protected Bitmap processBitmap(Object data) {
		if (data instanceof String) {
			return processBitmap(String.valueOf(data));
		} else {
			return processBitmap(Integer.parseInt(String.valueOf(data)));
		}
	}

}
