/*
 * Rotates one view in quarter turns to follow a device direction, running one animation at a time.
 * refresh starts an animation from the last settled direction. The end listener then records the
 * new direction and clears the running flag, which other code reads through getIsRun.
 */
package com.telrolin.ui.localcenter.camera;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 根据手机方向来旋转图像
 * 
 */
public class SensorRotateImage {
	public static final String TAG = "CameraRotateImage";
	
	public enum Direction {
		UP(0), DOWN(180), LEFT(270), RIGHT(90);
		
		Direction(int degree) {
			this.degree = degree;
		}
		int degree;
	}
	
	private View image;
	private AtomicBoolean isRun = new AtomicBoolean(false);
	private Direction mDirection = Direction.UP;
	private long duration = 400;
	
	public SensorRotateImage(View image) {
		this.image = image;
	}

	public AtomicBoolean getIsRun() {
		return isRun;
	}
	
	public void setDuration(long duration) {
		this.duration = duration;
	}
	
	public void refresh(Direction curDirection) {
		// Requests are ignored while an animation runs or when the direction has not changed, so a
		// request that arrives mid-rotation is dropped, not queued.
		if(image != null && curDirection != null && curDirection != mDirection && !isRun.get()) {
			isRun.set(true);
			RotateAnimation animation = buildAnimation(curDirection);
			image.startAnimation(animation);
		}
	}
	
	private RotateAnimation buildAnimation(final Direction curDirection) {
		int toDegrees = curDirection.degree;
		int fromDegrees = mDirection.degree;
		// Takes the short way between 0 and 270 degrees. UP(0) to LEFT(270) becomes 0 to -90, and
		// LEFT to UP becomes -90 to 0, instead of a 270-degree spin.
		if(toDegrees - fromDegrees > 180) {// 防止360-0=360这样的错误
			toDegrees = toDegrees - 360 + fromDegrees;
		} else if(fromDegrees - toDegrees > 180) {// 防止0-360=-360这样的错误

			fromDegrees = fromDegrees - 360 + toDegrees;
		}
		RotateAnimation animation = new RotateAnimation(fromDegrees,
				toDegrees, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setFillAfter(true);//停留在最后旋转的位置
		animation.setDuration(duration);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation anim) {
			}

			@Override
			public void onAnimationRepeat(Animation anim) {
			}

			@Override
			public void onAnimationEnd(Animation anim) {
				//动画结束后，不可重置角度为0
				mDirection = curDirection; //修改方向
				isRun.set(false);
			}
		});
		return animation;
	}
}
