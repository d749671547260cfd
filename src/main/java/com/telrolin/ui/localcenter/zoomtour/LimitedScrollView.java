/*
 * While touch-limited, the view neither intercepts nor consumes touches, so a finger cannot scroll
 * it and only scrollTo moves it.
 */
package com.telrolin.ui.localcenter.zoomtour;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A ScrollView that, while touch-limited, ignores the finger and only moves by scrollTo.
 */
public class LimitedScrollView extends ScrollView {
	private boolean touchLimited = false;

	public LimitedScrollView(Context context) {
		super(context);
	}

	public void setTouchLimited(boolean touchLimited) {
		this.touchLimited = touchLimited;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The short-circuit keeps the superclass from seeing the event at all while limited, so no
		// drag begins.
		return !touchLimited && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return !touchLimited && super.onTouchEvent(ev);
	}
}
