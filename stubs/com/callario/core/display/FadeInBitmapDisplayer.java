// Stand-in for the missing parts of the com.callario image loader; hands on to universal-image-loader 1.8.6.
// universal-image-loader's FadeInBitmapDisplayer (and its static animate) as a com.callario BitmapDisplayer.
package com.callario.core.display;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.callario.core.assist.LoadedFrom;

public class FadeInBitmapDisplayer extends com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer
		implements BitmapDisplayer {

	public FadeInBitmapDisplayer(int durationMillis) {
		super(durationMillis);
	}

	@Override
	public Bitmap display(Bitmap bitmap, ImageView imageView, LoadedFrom loadedFrom) {
		return display(bitmap, imageView,
				com.nostra13.universalimageloader.core.assist.LoadedFrom.valueOf(loadedFrom.name()));
	}
}
