package com.telrolin.htsg.common.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation.AnimationListener;

/**
 * Collapses a list row before the caller removes its item in listener.onAnimationEnd. With no
 * row to animate (null, detached or not laid out) the listener is told at once.
 */
public class AnimationUtil {

	private static final int DISMISS_DURATION = 300;

	public static void dismiss(View view, AnimationListener listener) {
		collapse(view, listener, DISMISS_DURATION);
	}

	public static void collapse(final View view, final AnimationListener listener, int duration) {
		if (view == null || view.getWindowToken() == null || view.getHeight() == 0) {
			listener.onAnimationEnd(null);
			return;
		}
		final ViewGroup.LayoutParams params = view.getLayoutParams();
		final int originalHeight = params.height;
		ValueAnimator animator = ValueAnimator.ofInt(view.getHeight(), 0).setDuration(duration);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				params.height = (Integer) animation.getAnimatedValue();
				view.setLayoutParams(params);
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// The row view is recycled, so it gets its own height back.
				params.height = originalHeight;
				view.setLayoutParams(params);
				listener.onAnimationEnd(null);
			}
		});
		animator.start();
	}
}
