/*
 * A BitmapDisplayer that does nothing to the ImageView and returns the given bitmap as it is.
 */
package com.callario.core.display;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.callario.core.assist.LoadedFrom;

public final class FakeBitmapDisplayer implements BitmapDisplayer {

	@Override
	public Bitmap display(Bitmap bitmap, ImageView imageView, LoadedFrom loadedFrom) {
		return bitmap;
	}
}
