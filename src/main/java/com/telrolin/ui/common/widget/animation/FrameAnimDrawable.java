package com.telrolin.ui.common.widget.animation;

import android.graphics.drawable.AnimationDrawable;

/**
 * A copy of a frame animation that calls onAnimationFinish each time its last frame has had its
 * time; it goes on from the first frame unless stopped there.
 */
public class FrameAnimDrawable extends AnimationDrawable {

	public FrameAnimDrawable(AnimationDrawable frames) {
		for (int i = 0; i < frames.getNumberOfFrames(); i++) {
			addFrame(frames.getFrame(i), frames.getDuration(i));
		}
	}

	@Override
	public void run() {
		// run() is called when the current frame's time is up
		if (getCurrent() == getFrame(getNumberOfFrames() - 1)) {
			onAnimationFinish();
		}
		if (isRunning()) {
			super.run();
		}
	}

	public void onAnimationFinish() {
	}
}
