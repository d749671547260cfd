package com.telrolin.ui.common.util;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Decodes with ImageResizer's downsampling, then crops a centred region of the requested size.
 */
public class ImageCutter extends ImageResizer {
	private static final String TAG = "ImageCutter";

	public ImageCutter(Context context, int imageSize) {
		super(context, imageSize);
	}

	public ImageCutter(Context context, int imageWidth, int imageHeight) {
		super(context, imageWidth, imageHeight);
	}

	/**
	 * Decode and cut a bitmap from a file path or a resource id, scaling it
	 * down to the desired size while decoding.
	 * 
	 * @param data
	 *            A file path (String) or a resource id
	 * @return The decoded bitmap, or null.
	 */
	@Override
	protected Bitmap processBitmap(Object data) {
		if (data instanceof String) {
			return decodeCuttingBitmapFromFile(String.valueOf(data));
		} else {
			// Any non-String is read through its string form as a resource id. A value that is not
			// an integer throws NumberFormatException.
			return decodeCuttingBitmapFromResource(Integer.parseInt(String.valueOf(data)));
		}
	}

	public Bitmap decodeCuttingBitmapFromFile(String filename) {
		return decodeCuttingBitmapFromFile(filename, mImageWidth, mImageHeight);
	}

	/**
	 * Decode and cutting a bitmap from a resouce, scaling the down to the desired
	 * size while decoding.
	 * 
	 * @param resId The resource id of bitmap to decode
	 * @return The decoded bitmap, or null.
	 */
	public Bitmap decodeCuttingBitmapFromResource(int resId) {
		Bitmap bmp = decodeSampledBitmapFromResource(mContext.getResources(), resId, mImageWidth, mImageHeight);
		if (bmp != null) {
			bmp = decodeCuttingBitmap(bmp, mImageWidth, mImageHeight);
		}
		return bmp;
	}

	/**
	 * Decode and cutting a bitmap from a file, scaling the down to the desired
	 * size while decoding.
	 * 
	 * @param filename
	 *            The full path of the file to decode
	 * @param reqWidth
	 * @param reqHeight
	 * @return The decoded bitmap, or null.
	 */
	public static Bitmap decodeCuttingBitmapFromFile(String filename, int reqWidth, int reqHeight) {
		Bitmap bmp = decodeSampledBitmapFromFile(filename, reqWidth, reqHeight);
		if (bmp != null) {
			bmp = decodeCuttingBitmap(bmp, reqWidth, reqHeight);
		}
		return bmp;
	}

	/** Cuts the given bitmap without scaling it */
	public static Bitmap decodeCuttingBitmapFromFileNoScale(Bitmap bmp, int reqWidth, int reqHeight) {
		if (bmp != null) {
			bmp = decodeCuttingBitmap(bmp, reqWidth, reqHeight);
		}
		return bmp;
	}

	/**
	 * Cutting the given bitmap to fit the given width and height.
	 * the cutting image center should be the same with original image.
	 * 
	 * @param bitmap the given bitmap
	 * @param reqWidth
	 *            The requested width
	 * @param reqHeight
	 *            The requested height
	 * @return A bitmap cutted from the given bitmap
	 */
	public static Bitmap decodeCuttingBitmap(Bitmap bitmap, int reqWidth, int reqHeight) {
		if (bitmap == null) {
			return null;
		}
		int wh = bitmap.getWidth();
		int ht = bitmap.getHeight();

		// The crop never exceeds the bitmap, so a smaller image keeps its own size on that axis
		// and is never enlarged.
		int cuttingWidth = Math.min(reqWidth, wh);
		int cuttingHeight = Math.min(reqHeight, ht);
		// Worked: cutting a 300x200 bitmap to 100x100 starts at (100, 50), so both centres
		// coincide.
		int cuttingStartWidth = (wh / 2) - (cuttingWidth / 2);
		int cuttingStartHeight = (ht / 2) - (cuttingHeight / 2);

		// When the region covers the whole immutable source, Android may return the source object
		// itself.
		Bitmap bmp = Bitmap.createBitmap(bitmap, cuttingStartWidth, cuttingStartHeight, cuttingWidth, cuttingHeight);

		return bmp;
	}

}
