package com.telrolin.ui.common.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * A layout that scrolls its content sideways.
 */
public class CustomScrollLayout extends HorizontalScrollView {

	public CustomScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
