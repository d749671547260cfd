/*
 * A DaRayMenu with two icon items, an effect option and an arrow/circle option, placed at the
 * bottom-right corner of its parent, 26dp from the right edge. At construction its ray layout
 * starts invisible, the menu control and ray layout are made non-clickable, and the shrink offset
 * is set. switchState later swaps the icon of the arrow item and then runs the base class's own
 * state switch.
 */
package com.telrolin.ui.localcenter.zoomtour;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telrolin.htsg.R;
import com.telrolin.htsg.common.util.DimensUtil;
import com.telrolin.ui.common.widget.menu.DaRayLayout;
import com.telrolin.ui.common.widget.menu.DaRayMenu;

/**
 * 设置背景图，箭头等状态切换的menu
 */
public class EditableZoomMenu extends DaRayMenu {

	private Drawable effectDrawable;
	private ImageView effectOptView;
	private ImageView arrowOptView;
	private Drawable arrowDrawable;
	private Drawable circleDrawable;

	public EditableZoomMenu(Context context) {
		super(context);
		init();
	}

	private void init() {
		// init icon
		arrowOptView = new ImageView(getContext());
		effectOptView = new ImageView(getContext());
		
		arrowDrawable = getResources().getDrawable(
				R.drawable.zhitu_localcenter_zoomtour_opt_arrow);
		circleDrawable = getResources().getDrawable(
				R.drawable.zhitu_localcenter_zoomtour_opt_circle);
		effectDrawable = getResources().getDrawable(
				R.drawable.zhitu_localcenter_zoomtour_opt_effect);

		// The item starts on the circle icon, the same icon that switchState(true) picks.
		arrowOptView.setImageDrawable(circleDrawable);
		effectOptView.setImageDrawable(effectDrawable);

		addItem(effectOptView);
		addItem(arrowOptView);

		RelativeLayout.LayoutParams zoomOptMenuParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		zoomOptMenuParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		zoomOptMenuParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		zoomOptMenuParams.rightMargin = DimensUtil.convertDipToPixel(
				getContext(), 26);
		setLayoutParams(zoomOptMenuParams);

		getDaRayLayout().setVisibility(View.INVISIBLE);
		// This is a static setter called on the class, so the value 20 is not tied to this menu's
		// layout alone.
		DaRayLayout.setShrinkOffset(20);
		enableControlClick(false);
		enableClick(getDaRayLayout(), false);
	}

	/**
	 * The icon shows the opposite of hasArrow: true shows the circle icon and false shows the
	 * arrow icon.
	 */
	public void switchState(boolean hasArrow) {
		//change item icon
		if (hasArrow) {
			arrowOptView.setImageDrawable(circleDrawable);
		} else {
			arrowOptView.setImageDrawable(arrowDrawable);
		}
		super.switchState();
	}

	/**
	 * Clickability and both focus modes are set together, so a disabled view takes neither taps
	 * nor keyboard or touch focus.
	 */
	private void enableClick(View v, boolean enable) {
		v.setClickable(enable);
		v.setFocusable(enable);
		v.setFocusableInTouchMode(enable);
	}
}
