package com.telrolin.ui.common.widget.carousel;

import android.content.Context;

/**
 * Screen facts for the carousel: sizes drawn for a 720 px wide screen are scaled to this one.
 */
public class Singleton {

	private static final int DESIGN_WIDTH = 720;
	private static Singleton instance;

	private int screenWidth = DESIGN_WIDTH;

	public static Singleton getInstance() {
		if (instance == null) {
			instance = new Singleton();
		}
		return instance;
	}

	public void InitGUIFrame(Context context) {
		screenWidth = context.getResources().getDisplayMetrics().widthPixels;
	}

	public int Scale(int px) {
		return px * screenWidth / DESIGN_WIDTH;
	}
}
