/*
 * A RotateView subclass that shows a rotate-arrow icon while the user turns it and plays a
 * frame-by-frame shrink animation at the reached angle once rotation stops. A single static
 * instance is handed out by getInstance and detached from any earlier parent each time. At init
 * the shrink length is summed from the frame durations of the animation. A delayed post uses that
 * length to report the end of the animation to the one registered listener, whose start callback
 * fires just before the frames begin.
 */
package com.telrolin.ui.localcenter.zoomtour;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.telrolin.htsg.R;

/**
 * 可编辑的RotateView
 */
public class EditableZoomRotateView extends RotateView {

	public static final String TAG = "CustomRotateView";
	public static EditableZoomRotateView instance;
	private AnimationDrawable shrinkDrawable;
	//kept to show rotate indicator
	private Drawable rotateDrawable;
	private AnimationListener mAnimationListener;
	/**
	 * A correction added to the summed frame time; for example, 10 frames of 50 ms each make the
	 * end callback fire after 500 - 10 = 490 ms.
	 */
	private int offsetShrinkTime = -10;
	private int totalShrinkDuration = 0;
	/**
	 * When false, stopping a rotation keeps the rotate icon and starts no shrink.
	 */
	private boolean shrinkAfterRotate = true;
	

	public boolean isShrinkAfterRotate() {
		return shrinkAfterRotate;
	}

	public void setShrinkAfterRotate(boolean shrinkAfterRotate) {
		this.shrinkAfterRotate = shrinkAfterRotate;
	}

	public EditableZoomRotateView(Context context) {
		super(context);
		init();
	}

	public EditableZoomRotateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public EditableZoomRotateView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * There is one shared view per editor screen, which drops it when it is destroyed. A reused
	 * instance is first detached from any old parent so it can be added to a new drag view.
	 */
	public static EditableZoomRotateView getInstance(Context context) {
		if (instance == null) {
			instance = new EditableZoomRotateView(context);
		} else {
			// A view can have only one parent, so the old parent must release it before it is
			// added elsewhere; otherwise Android throws an IllegalStateException.
			ViewGroup parent = (ViewGroup) instance.getParent();
			if (parent != null) {
				parent.removeView(instance);
			}
		}
		return instance;
	}

	private void init() {
		shrinkDrawable = (AnimationDrawable) getContext().getResources()
				.getDrawable(R.drawable.localcenter_zoomtour_drag_arrow_shrink);
		rotateDrawable = getContext().getResources().getDrawable(
				R.drawable.zhitu_localcenter_zoomtour_drag_icon_rotate_arrow);
		setImageDrawable(rotateDrawable);
		
		// This runs once per construction, so totalShrinkDuration holds the full sum of frame
		// times plus the offset.
		for (int i = 0; i < shrinkDrawable.getNumberOfFrames(); i++) {
			totalShrinkDuration += shrinkDrawable.getDuration(i);
		}
		// 收缩时长的偏差修正
		totalShrinkDuration += offsetShrinkTime;
		addOnRotateStartListener(new OnRotateStartListener() {
			@Override
			public void onRotateStart(RotateView view) {
				// 开始旋转, 停止收缩
				shrinkDrawable.stop();
				EditableZoomRotateView.this.setImageDrawable(rotateDrawable);
			}
		});
		addOnRotateStopListener(new OnRotateStopListener() {
			@Override
			public void onRotateStop(RotateView view) {
				// 旋转停止, 自动开启收缩
				if (shrinkAfterRotate) {
					startShrink(getCurrentDegree());
				}
			}
		});
		getOptions().mFramesCount = 180;// 旋转动画帧数
		getOptions().mFrameDuration = 15;
	}

	public void setAnimationListener(AnimationListener animationListener) {
		mAnimationListener = animationListener;
	}

	public void startShrink(float degree) {
		// The drawable is stopped and rewound to frame 0 before start, so a repeated call replays
		// from the beginning instead of continuing.
		setCurrentDegree(degree);
		setImageDrawable(shrinkDrawable);
		shrinkDrawable.stop();
		shrinkDrawable.selectDrawable(0);

		if (mAnimationListener != null) {
			mAnimationListener.onAinimationStart(this);
		}
		// 开始动画
		shrinkDrawable.start();

		// The end callback is timed rather than tied to the drawable; it still fires if a new
		// rotation stops the frames early, and it reads the listener only when it runs.
		postDelayed(new Runnable() {

			@Override
			public void run() {
				if (mAnimationListener != null) {
					mAnimationListener.onAnimationEnd(EditableZoomRotateView.this);
				}
			}
		}, totalShrinkDuration);
	}

	/**
	 * Shows the final shrink frame as a still image at the given angle, with no animation; it does
	 * nothing when the drawable has one frame or fewer, since lastIndex must be above 0.
	 */
	public void displayDegree(float degree) {
		int lastIndex = shrinkDrawable.getNumberOfFrames() - 1;
		if (lastIndex > 0) {
			setCurrentDegree(degree);
			Drawable d = shrinkDrawable.getFrame(lastIndex);
			setImageDrawable(d);
			postInvalidate();
		}
	}

	/**
	 * Callbacks for startShrink: start runs synchronously before the frames play, and end runs on
	 * the view's handler after totalShrinkDuration.
	 */
	public interface AnimationListener {
		void onAinimationStart(EditableZoomRotateView view);

		void onAnimationEnd(EditableZoomRotateView view);
	}
}
