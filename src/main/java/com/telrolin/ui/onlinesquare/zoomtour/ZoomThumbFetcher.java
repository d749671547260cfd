/*
 * Fetches tour thumbnails without fade-in. Each image is downloaded, decoded at the target size
 * and then redrawn as a rounded bitmap with a border. The sizes are read from resources in init.
 */
package com.telrolin.ui.onlinesquare.zoomtour;

import android.content.Context;
import android.graphics.Bitmap;

import com.telrolin.htsg.R;
import com.telrolin.ui.common.util.ImageFetcher;
import com.telrolin.ui.common.util.ImageUtil;

import java.io.File;

public class ZoomThumbFetcher extends ImageFetcher {

	private static final String TAG = "ZoomThumbResizer";
	
	/**
	 * Output size of the rounded thumbnail, taken from the same dimension ZoomTourThumbView uses
	 * for its marker.
	 */
	private int diameter;
	
	private int border;
	
	public ZoomThumbFetcher(Context context, int imageSize) {
		super(context, imageSize);
		init();
	}

	public ZoomThumbFetcher(Context context, int imageWidth, int imageHeight) {
		super(context, imageWidth, imageHeight);
		init();
	}

	/**
	 * Called from both constructors after super, because mContext is needed for the resource
	 * reads.
	 */
	public void init() {
		setImageFadeIn(false);
		diameter = mContext.getResources().getDimensionPixelSize(R.dimen.zoomtour_part_thumb_size);
		border = mContext.getResources().getDimensionPixelSize(R.dimen.localcenter_zoomtour_thumb_border);
	}
	
	@Override
	protected Bitmap processBitmap(String file) {
		Bitmap bitmap = null;
		// A failed download or decode leaves bitmap null, and null is returned.
		File f = downloadBitmap(mContext, file);
		if (f != null) {
			Bitmap bmp = decodeSampledBitmapFromFile(f.getAbsolutePath(), mImageWidth, mImageHeight);
			if (bmp != null) {
				// The sampled bitmap is resized to diameter and outlined with a border of the
				// given width.
				bitmap =  ImageUtil.getRoundedCornerBitmapWithBorder(mContext.getResources(), bmp, diameter, border);	
			}
		}
		return bitmap;
	}
	
	/**
	 * Null data gives the empty-photo resource. Other data is passed on as its string form.
	 */
	@Override
	protected Bitmap processBitmap(Object data) {
		if (data == null) {
			return decodeSampledBitmapFromResource(mContext.getResources(), R.drawable.zhitu_common_bg_empty_photo, mImageWidth, mImageHeight);
		} else {
			return processBitmap(String.valueOf(data));				
		}
	}

}
