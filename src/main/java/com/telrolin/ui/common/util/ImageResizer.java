package com.telrolin.ui.common.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

/**
 * An ImageWorker with a target size, and the decoders that sample images down to a size. File
 * decoders apply the EXIF orientation, so a rotation written to EXIF shows on the next decode.
 */
public abstract class ImageResizer extends ImageWorker {
	protected int mImageWidth;
	protected int mImageHeight;

	public ImageResizer(Context context, int imageWidth, int imageHeight) {
		super(context);
		mImageWidth = imageWidth;
		mImageHeight = imageHeight;
	}

	public ImageResizer(Context context, int imageSize) {
		this(context, imageSize, imageSize);
	}

	public int getImageWidth() {
		return mImageWidth;
	}

	public int getImageHeight() {
		return mImageHeight;
	}

	/**
	 * Decodes a resource sampled down by a power of two, keeping at least the requested size.
	 */
	public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(res, resId, options);
	}

	/**
	 * Decodes a file sampled down, keeping at least the requested size, turned upright by its
	 * EXIF orientation. Null if the file is not an image.
	 */
	public static Bitmap decodeSampledBitmapFromFile(String filename, int reqWidth, int reqHeight) {
		int degrees = getExifDegrees(filename);
		boolean swap = degrees % 180 != 0;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filename, options);
		options.inSampleSize = calculateInSampleSize(options, swap ? reqHeight : reqWidth, swap ? reqWidth : reqHeight);
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(filename, options);
		if (bitmap == null || degrees == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.setRotate(degrees);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/** As decodeSampledBitmapFromFile, then scaled to fit inside the size, aspect kept. */
	public static Bitmap decodeScaleSampledBitmapFromFile(String filename, int reqWidth, int reqHeight) {
		return scaleToFit(decodeSampledBitmapFromFile(filename, reqWidth, reqHeight), reqWidth, reqHeight);
	}

	public static Bitmap decodeScaleSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
		return scaleToFit(decodeSampledBitmapFromResource(res, resId, reqWidth, reqHeight), reqWidth, reqHeight);
	}

	/**
	 * The size the image shows at when fitted inside reqWidth x reqHeight with its aspect kept
	 * (upright by EXIF), in outWidth and outHeight. Null if the file is not an image.
	 */
	public static BitmapFactory.Options decodeOptions(String filename, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filename, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		boolean swap = getExifDegrees(filename) % 180 != 0;
		int width = swap ? options.outHeight : options.outWidth;
		int height = swap ? options.outWidth : options.outHeight;
		float scale = Math.min((float) reqWidth / width, (float) reqHeight / height);
		options.outWidth = Math.round(width * scale);
		options.outHeight = Math.round(height * scale);
		return options;
	}

	private static Bitmap scaleToFit(Bitmap bitmap, int reqWidth, int reqHeight) {
		if (bitmap == null) {
			return null;
		}
		float scale = Math.min((float) reqWidth / bitmap.getWidth(), (float) reqHeight / bitmap.getHeight());
		return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
				Math.round(bitmap.getHeight() * scale), true);
	}

	/** The largest sample size that keeps both sides at least the requested size. */
	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		return Math.max(1, (int) Math.min((float) options.outWidth / reqWidth, (float) options.outHeight / reqHeight));
	}

	private static int getExifDegrees(String filename) {
		try {
			return ImageUtil.getExifDregrees(new ExifInterface(filename));
		} catch (IOException e) {
			return 0;
		}
	}
}
