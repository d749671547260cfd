package com.telrolin.ui.common.widget.animation;

import android.view.animation.Animation;

/**
 * Keeps an AnimationCache's flag set from the start to the end of an animation.
 */
public class CacheAnimationListener implements Animation.AnimationListener {

	protected AnimationCache cache;

	public CacheAnimationListener(AnimationCache cache) {
		this.cache = cache;
	}

	@Override
	public void onAnimationStart(Animation animation) {
		cache.setIsAnimation(true);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		cache.setIsAnimation(false);
	}
}
