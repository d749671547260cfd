package com.telrolin.ui.common.widget.menu;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

/**
 * The row of a ray menu's items. It opens by sliding out from shrinkOffset pixels toward the
 * control (on its right) and closes by sliding back.
 */
public class DaRayLayout extends LinearLayout {

	private static int shrinkOffset = 0;

	public DaRayLayout(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
	}

	public static void setShrinkOffset(int offset) {
		shrinkOffset = offset;
	}

	void switchState() {
		boolean open = getVisibility() != View.VISIBLE;
		Animation anim = open ? new TranslateAnimation(shrinkOffset, 0, 0, 0)
				: new TranslateAnimation(0, shrinkOffset, 0, 0);
		anim.setDuration(200);
		setVisibility(open ? View.VISIBLE : View.INVISIBLE);
		startAnimation(anim);
	}
}
