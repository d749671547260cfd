// Stand-in for SlidingLayer of the Wunderlist SlidingLayer library, as the app uses it: a FrameLayout stuck
// to the bottom of its parent that, closed, shows only its top offset (setOffsetWidth, in px). Dragging it
// up or tapping it opens it over the parent; dragging it down or closeLayer closes it; the listener hears
// onOpen/onClose as it starts moving and onOpened/onClosed when it gets there.
package com.slidinglayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SlidingLayer extends FrameLayout {

	public static final int STICK_TO_BOTTOM = -5;

	public interface OnInteractListener {
		void onOpen();

		void onClose();

		void onOpened();

		void onClosed();
	}

	private final int mTouchSlop;
	private OnInteractListener mListener;
	private int mOffset;
	private boolean mOpened;
	private float mDownY;

	public SlidingLayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/** The callers stick it to the bottom (STICK_TO_BOTTOM), the only edge this stand-in slides from. */
	public void setStickTo(int stickTo) {
	}

	public void setOffsetWidth(int offset) {
		mOffset = offset;
	}

	public void setOnInteractListener(OnInteractListener listener) {
		mListener = listener;
	}

	public void closeLayer(boolean smooth) {
		switchLayer(false, smooth);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (!mOpened) {
			setTranslationY(h - mOffset);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownY = ev.getRawY();
		}
		return ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(ev.getRawY() - mDownY) > mTouchSlop;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownY = ev.getRawY();
		} else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
			float dy = ev.getRawY() - mDownY;
			if (!mOpened && dy <= mTouchSlop) {
				switchLayer(true, true);
			} else if (mOpened && dy > mTouchSlop) {
				switchLayer(false, true);
			}
		}
		return true;
	}

	private void switchLayer(final boolean open, boolean smooth) {
		if (open == mOpened) {
			return;
		}
		mOpened = open;
		if (mListener != null) {
			if (open) {
				mListener.onOpen();
			} else {
				mListener.onClose();
			}
		}
		Runnable arrived = () -> {
			if (mOpened == open && mListener != null) {
				if (open) {
					mListener.onOpened();
				} else {
					mListener.onClosed();
				}
			}
		};
		float target = open ? 0 : getHeight() - mOffset;
		if (smooth) {
			animate().translationY(target).setDuration(250).withEndAction(arrived);
		} else {
			animate().cancel();
			setTranslationY(target);
			arrived.run();
		}
	}
}
