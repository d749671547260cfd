package com.telrolin.ui.common.widget.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The keyboard-watching RelativeLayout under its other name: see InputMonitorLayout.
 */
public class ResizeRelativeLayout extends InputMonitorLayout {

	public ResizeRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
