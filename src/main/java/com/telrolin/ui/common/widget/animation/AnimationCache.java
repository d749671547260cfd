package com.telrolin.ui.common.widget.animation;

/**
 * A busy flag shared by the animations of one view: set while one of them runs.
 */
public class AnimationCache {

	private boolean isAnimation = false;

	public boolean getIsAnimation() {
		return isAnimation;
	}

	public void setIsAnimation(boolean isAnimation) {
		this.isAnimation = isAnimation;
	}
}
