package com.telrolin.ui.common.widget.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.viewpagerindicator.TabPageIndicator;

/**
 * A small count badge drawn over a corner of a target view (or beside a tab's title). It sits in
 * the overlay of the target's parent, so the target's place in its layout is left as it was.
 * Hidden until show().
 */
public class BadgeView extends TextView {

	/** at the target's top-right corner, margins inward */
	private static final int POSITION_TOP_RIGHT = 2;
	/** at the target's centre, moved right by the horizontal margin and up by the vertical one */
	private static final int POSITION_BESIDE_CENTER = 7;

	private View target;
	private int badgePosition = POSITION_TOP_RIGHT;
	private int marginH = 0;
	private int marginV = 0;

	public BadgeView(Context context, View target) {
		super(context);
		this.target = target;
		float density = getResources().getDisplayMetrics().density;
		GradientDrawable background = new GradientDrawable();
		background.setColor(Color.RED);
		background.setCornerRadius(8 * density);
		setBackground(background);
		setTextColor(Color.WHITE);
		setTypeface(Typeface.DEFAULT_BOLD);
		setPadding((int) (5 * density), 0, (int) (5 * density), 0);
		setVisibility(View.GONE);
		((ViewGroup) target.getParent()).getOverlay().add(this);
		target.addOnLayoutChangeListener(new OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
					int oldRight, int oldBottom) {
				place();
			}
		});
	}

	/** A badge on the tab at tabIndex of a tab indicator. */
	public BadgeView(Context context, TabPageIndicator indicator, int tabIndex) {
		this(context, indicator.getmTabLayout().getChildAt(tabIndex));
	}

	public void setBadgePosition(int position) {
		badgePosition = position;
	}

	public void setBadgeMargin(int horizontal, int vertical) {
		marginH = horizontal;
		marginV = vertical;
	}

	public void show() {
		setVisibility(View.VISIBLE);
		place();
	}

	public void hide() {
		setVisibility(View.GONE);
	}

	private void place() {
		measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		int w = getMeasuredWidth();
		int h = getMeasuredHeight();
		int left;
		int top;
		if (badgePosition == POSITION_BESIDE_CENTER) {
			left = target.getLeft() + (target.getWidth() - w) / 2 + marginH;
			top = target.getTop() + (target.getHeight() - h) / 2 - marginV;
		} else {
			left = target.getRight() - w - marginH;
			top = target.getTop() + marginV;
		}
		layout(left, top, left + w, top + h);
	}
}
