/*
 * Builds the menu in code: the control image is pinned to the right edge and centred vertically,
 * and the DaRayLayout row sits just left of it, so items given to addItem fill a row that ends at
 * the control. A click on the control, or a call to switchState, passes the toggle to the row,
 * which animates itself open or closed.
 */
package com.telrolin.ui.common.widget.menu;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * A ray menu: a control at the right and, to its left, a row of items that the control (or
 * switchState) opens and closes.
 */
public class DaRayMenu extends RelativeLayout {

	private ImageView control;
	private DaRayLayout rayLayout;

	public DaRayMenu(Context context) {
		super(context);
		control = new ImageView(context);
		// The generated id gives the row's LEFT_OF rule an anchor; without an id the rule could
		// not point at the control.
		control.setId(View.generateViewId());
		control.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				switchState();
			}
		});
		LayoutParams controlParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		controlParams.addRule(ALIGN_PARENT_RIGHT);
		controlParams.addRule(CENTER_VERTICAL);
		addView(control, controlParams);
		rayLayout = new DaRayLayout(context);
		LayoutParams rayParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rayParams.addRule(LEFT_OF, control.getId());
		rayParams.addRule(CENTER_VERTICAL);
		addView(rayLayout, rayParams);
	}

	public void addItem(View item) {
		rayLayout.addView(item);
	}

	public DaRayLayout getDaRayLayout() {
		return rayLayout;
	}

	public void enableControlClick(boolean enable) {
		control.setClickable(enable);
	}

	public void switchState() {
		rayLayout.switchState();
	}
}
