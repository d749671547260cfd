package com.telrolin.ui.common.widget.view;

import android.content.Context;

/**
 * The horizontal item strip under its gallery name, with the space between items settable.
 */
public class Gallery extends HorizontalListView {

	public Gallery(Context context) {
		super(context);
	}

	public void setSpacing(int spacing) {
		mSpacing = spacing;
		requestLayout();
	}
}
