/*
 * Detects the soft keyboard opening and closing from how this layout's bottom edge moves between
 * layout passes. The first pass records the original bottom, and each later pass compares the new
 * bottom with the previous one. A drop of more than 20 pixels reports onShow. A rise of more than
 * 20 pixels that lands exactly on the original bottom reports onDismiss.
 */
package com.telrolin.ui.common.widget.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class InputMonitorLayout extends RelativeLayout {
	private OnImeListener mImeListener;
	private Rect lastRect = new Rect();
	/**
	 * Bottom edge from the first layout pass, when lastRect was still empty; dismissal requires
	 * the bottom to return to exactly this value.
	 */
	private int oriButtom = 0;
	private boolean isImeActive = false;
	private boolean enableImeListener = true;

	public InputMonitorLayout(Context context) {
		super(context);
		init();
	}

	public InputMonitorLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public InputMonitorLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		
		// a shrinking bottom edge means the soft keyboard appeared, returning to the original bottom means it closed
		int diff = b-lastRect.bottom;
		if (!lastRect.isEmpty()) {
			// Example: previous bottom 1800 and new bottom 1200 give a diff of -600, so show
			// fires; shifts within 20 pixels either way are ignored.
			if (diff < -20 ){
				if(enableImeListener && mImeListener != null){
					isImeActive  = true;
					mImeListener.onShow(this);
				}
			} else if(enableImeListener && diff > 20 && b == oriButtom){
				isImeActive = false;
				if(mImeListener != null){
					mImeListener.onDismiss(this);
				}
			}
		} else {
			oriButtom = b;
		}
		// Stored after the comparison so that the next pass measures against this layout.
		lastRect.set(l, t, r, b);
	}

	public interface OnImeListener {
		void onShow(ViewGroup parent);

		void onDismiss(ViewGroup parent);
	}

	public void setOnImeListener(OnImeListener onImeListener) {
		this.mImeListener = onImeListener;
	}
	
	public void enableImeListener(boolean enableImeListener){
		this.enableImeListener = enableImeListener;
	}

}
