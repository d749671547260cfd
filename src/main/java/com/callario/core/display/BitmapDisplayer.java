package com.callario.core.display;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.callario.core.assist.LoadedFrom;

/**
 * Displays bitmap in ImageView. Implementations can change appearance of ImageView or animate image appearance.
 * 
 */
public interface BitmapDisplayer {
	/**
	 * Does display bitmap in image view. Bitmap can be processed for improving effect and so on.
	 */
	Bitmap display(Bitmap bitmap, ImageView imageView, LoadedFrom loadedFrom);
}
