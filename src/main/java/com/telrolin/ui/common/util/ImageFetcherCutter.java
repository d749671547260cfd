/*
 * Decodes each image through ImageFetcher, then crops it around its centre with
 * ImageCutter.decodeCuttingBitmap. For example, a 400x300 bitmap with a 200x200 target is cut
 * starting at (100, 50). A null decode passes through as null.
 */
package com.telrolin.ui.common.util;

import android.content.Context;
import android.graphics.Bitmap;

public class ImageFetcherCutter extends ImageFetcher {

	public ImageFetcherCutter(Context context, int imageWidth, int imageHeight) {
		super(context, imageWidth, imageHeight);
	}

	public ImageFetcherCutter(Context context, int imageSize) {
		super(context, imageSize);
	}

	@Override
	protected Bitmap processBitmap(String data) {
		Bitmap bmp = super.processBitmap(data);
		return ImageCutter.decodeCuttingBitmap(bmp, mImageWidth, mImageHeight);
	}
	
}
