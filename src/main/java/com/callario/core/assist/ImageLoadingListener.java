package com.callario.core.assist;

import android.graphics.Bitmap;
import android.view.View;

/**
 * Listener for image loading process.
 * 
 */
public interface ImageLoadingListener {

	/** Is called when image loading task was started */
	void onLoadingStarted(String imageUri, View view);

	/** Is called when image is loaded successfully */
	void onLoadingComplete(String imageUri, View view, Bitmap loadedImage);

	/** Is called when image loading process is cancelled */
	void onLoadingCancelled(String imageUri, View view);

	/**
	 * Is called when an error was occurred during image loading
	 * 
	 * @param failReason
	 *            Reason why image loading failed
	 */
	void onLoadingFailed(String imageUri, View view, FailReason failReason);
}
