package com.telrolin.ui.localcenter.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.telrolin.ui.common.util.ImageResizer;

/**
 * 将图片进行旋转
 * 
 */
public class ImageRotater extends ImageResizer {
	/** 旋转度数 */
	private Float degree;
	private Matrix mMatrix = new Matrix();
	public ImageRotater(Context context, int imageSize) {
		super(context, imageSize);
	}

	public ImageRotater(Context context, int imageWidth, int imageHeight) {
		super(context, imageWidth, imageHeight);
	}
	
	/**
	 * @return the degree
	 */
	public Float getDegree() {
		return degree;
	}

	/**
	 * @param degree the degree to set
	 */
	public void setDegree(Float degree) {
		this.degree = degree;
	}

	/**
	 * The main processing method. This happens in a background thread. The
	 * sub-classes should override this method and return the processed Bitmap.
	 * 
	 * @param data The data to process.
	 * @return The processed Bitmap.
	 */
	@Override
	protected Bitmap processBitmap(Object data) {
		return processBitmap(String.valueOf(data));
	}

	/**
	 * degree must be set first, because a null degree throws when it is unboxed for setRotate. The
	 * source bitmap is recycled unless it is itself returned, so only the returned bitmap can still be used.
	 */
	private Bitmap processBitmap(String path) {
		Bitmap src = decodeSampledBitmapFromFile(path, mImageWidth, mImageHeight);
		int width = src.getWidth();
		int height = src.getHeight();
		// Rotates about the centre of the decoded bitmap using integer halves, so a width of 1023
		// pivots at 511.
		mMatrix.setRotate(degree, width / 2, height / 2);
		Bitmap rotateBit = Bitmap.createBitmap(src, 0, 0, width, height,
				mMatrix, true);
		if (rotateBit != src) {
			src.recycle();
		}
		return rotateBit;
	}
}
