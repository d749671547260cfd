/*
 * Builds an animation that shrinks a preview from its full size to a target size while moving it
 * by a target offset, with both children sharing the set's interpolator. init adds the scale at
 * index 0 and the translation at index 1, and setHideBtnLayout later swaps only the translation.
 */
package com.telrolin.ui.localcenter.camera;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

/**
 * 保存预览图时的缩放与平移动画集合
 * 
 */
public class SavePreviewAnimationSet extends AnimationSet {
	private Context mContext;
	private int width;
	private int height;
	private float scaleWidth;
	private float scaleHeight;
	private int targetWidth;
	private int targetHeight;
	private int targetCooX;
	private int targetCooY;
	private Animation scaleAnim;
	private TranslateAnimation translateAnim;
	private boolean isHideBtnLayout;

	public boolean isHideBtnLayout() {
		return isHideBtnLayout;
	}

	public void setHideBtnLayout(boolean isHideBtnLayout) {
		this.isHideBtnLayout = isHideBtnLayout;
		if(isHideBtnLayout) {
			translateAnim = new TranslateAnimation(0, width, 0, targetCooY);
		} else {
			translateAnim = new TranslateAnimation(0, targetCooX, 0, targetCooY);
		}
		// Index 1 is the translation that init added, so only the movement is replaced and the
		// scale stays. When hiding, the x travel is the full width instead of targetCooX.
		getAnimations().remove(1);
		addAnimation(translateAnim);
	}

	public SavePreviewAnimationSet(Context context, int width, int height, int targetWidth, int targetHeight,
			int targetCooX, int targetCooY) {
		super(true);
		mContext = context;
		this.width = width;
		this.height = height;
		this.targetWidth = targetWidth;
		this.targetHeight = targetHeight;
		this.targetCooX = targetCooX;
		this.targetCooY = targetCooY;
		init();
	}

	public void init() {
		translateAnim = new TranslateAnimation(0, targetCooX, 0, targetCooY);
		// Each scale factor is the target size divided by the source size, with the pivot at the
		// top-left corner. For example, width 1080 and targetWidth 270 give 0.25.
		scaleWidth = (float)targetWidth / width;
		scaleHeight = (float)targetHeight / height;
		scaleAnim = new ScaleAnimation(1, scaleWidth, 1, scaleHeight, 0, 0);
		addAnimation(scaleAnim);
		addAnimation(translateAnim);
		setDuration(240);
	}
}
