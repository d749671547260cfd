package com.callario.core.assist;

/**
 * Defines possible image scale types.
 * 
 */
public enum ImageScaleType {

	/** Don't scale image */
	NONE,

	/**
	 * Scale the image down to the dimensions without skewing. Bitmap will be decoded with sampleSize = powers of 2 and
	 * then will be scaled with {@link android.graphics.Bitmap#createScaledBitmap(android.graphics.Bitmap, int, int, boolean)} to achieve more accurate scale to
	 * passed image view dimensions
	 */
	IN_SAMPLE_POWER_OF_2,

	/**
	 * Scale the image down to the dimensions without skewing. Bitmap will be decoded with more accurate sampleSize
	 * value (calculated not as power of 2)
	 */
	IN_SAMPLE_INT,
	
	/**
	 * 图片最终会剪切为给定的size大小，水平和垂直方向可以会有一边已经放大为原图的长或宽
	 */
	EXACTLY,
	
	/**
	 * 图片最终会被拉伸或者压缩为保证最终图片已经放大为合适的长宽
	 */
	EXACTLY_STRETCHED;
}
