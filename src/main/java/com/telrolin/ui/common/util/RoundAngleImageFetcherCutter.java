package com.telrolin.ui.common.util;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Fetches and centre-crops like ImageFetcherCutter, then rounds the corners.
 */
public class RoundAngleImageFetcherCutter extends ImageFetcherCutter {
	/** The radius the profile screen gives its cropped avatar. */
	private static final int CORNER_RADIUS = 10;

	public RoundAngleImageFetcherCutter(Context context, int imageWidth, int imageHeight) {
		super(context, imageWidth, imageHeight);
	}

	@Override
	protected Bitmap processBitmap(String data) {
		Bitmap bitmap = super.processBitmap(data);
		return bitmap == null ? null : ImageUtil.toRoundCorner(bitmap, CORNER_RADIUS);
	}
}
