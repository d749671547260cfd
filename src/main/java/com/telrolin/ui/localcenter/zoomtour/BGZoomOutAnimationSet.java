/*
 * Builds the reverse of the zoom-in set: scales a view from five times its size back to normal
 * about a given pivot while fading it in from 20% to full opacity.
 */
package com.telrolin.ui.localcenter.zoomtour;

import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;

/**
 * bg zoomout animation
 */
public class BGZoomOutAnimationSet extends AnimationSet {
	private static final float FROM_X = 5f;
	private static final float FROM_Y = 5f;
	private static ScaleAnimation scaleAnim;
	private static final float TO_X = 1f;
	private static final float TO_Y = 1f;

	private static final float FROM_ALPHA = 0.2f;
	private static final float TO_ALPHA = 1f;

	public BGZoomOutAnimationSet(boolean shareInterpolator, float x, float y) {
		super(shareInterpolator);
		// The decelerating interpolator applies to both child animations only when
		// shareInterpolator is true.
		setInterpolator(new DecelerateInterpolator());
		// The pivot is in absolute pixels from the view's left and top edges; that point stays put
		// while the view shrinks toward it.
		scaleAnim = new ScaleAnimation(FROM_X, TO_X, FROM_Y, TO_Y, x, y);
		addAnimation(scaleAnim);
		addAnimation(new AlphaAnimation(FROM_ALPHA, TO_ALPHA));
	}
}
