package com.telrolin.ui.common.widget.carousel;

import android.view.View;
import android.widget.RelativeLayout;

public class AppUtils {

	/**
	 * Adds v to parent, w by h, with the RelativeLayout rules given as {verb} or {verb, anchorId}.
	 * id (-1: none) is given to v; index (-1: last) is its place among parent's children.
	 */
	public static void AddView(RelativeLayout parent, View v, int w, int h, int[][] rules, int id, int index) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, h);
		for (int[] rule : rules) {
			if (rule.length > 1) {
				params.addRule(rule[0], rule[1]);
			} else {
				params.addRule(rule[0]);
			}
		}
		if (id != View.NO_ID) {
			v.setId(id);
		}
		parent.addView(v, index, params);
	}
}
