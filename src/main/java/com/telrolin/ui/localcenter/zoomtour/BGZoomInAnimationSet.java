/*
 * Builds an animation that scales a view up to five times its size about a given pivot while
 * fading it from fully opaque to invisible.
 */
package com.telrolin.ui.localcenter.zoomtour;

import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;

/**
 * bg zoomin animation
 */
public class BGZoomInAnimationSet extends AnimationSet {
	private static final float FROM_X = 1f;
	private static final float FROM_Y = 1f;
	private static ScaleAnimation scaleAnim;
	private static final float TO_X = 5f;
	private static final float TO_Y = 5f;

	private static final float FROM_ALPHA = 1f;
	private static final float TO_ALPHA = 0f;

	public BGZoomInAnimationSet(boolean shareInterpolator, float x, float y) {
		super(shareInterpolator);
		// The decelerating interpolator reaches the child animations only when shareInterpolator
		// is true.
		setInterpolator(new DecelerateInterpolator());
		// x and y are absolute pivot offsets in pixels from the view's left and top edges, so that
		// point stays fixed while every other point moves away from it.
		scaleAnim = new ScaleAnimation(FROM_X, TO_X, FROM_Y, TO_Y, x, y);
		addAnimation(scaleAnim);
		addAnimation(new AlphaAnimation(FROM_ALPHA, TO_ALPHA));
	}
}
