/*
 * A SimpleZoomTour variant whose background and thumb layouts are empty RelativeLayouts sized by
 * the inherited layoutParams.
 */
package com.telrolin.ui.localcenter.zoomtour;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * 只读状态的Zoomtour动画
 */
public class ReadOnlyZoomTour extends SimpleZoomTour {

	public ReadOnlyZoomTour(Context context, int zoomtourWidth, int zoomtourHeight) {
		super(context, zoomtourWidth, zoomtourHeight);
	}
	
	@Override
	public RelativeLayout getBgLayout() {
		// Each call builds a new layout, so two calls return two distinct views that share the
		// same params object.
		RelativeLayout bgLayout = new RelativeLayout(mContext);
		bgLayout.setLayoutParams(layoutParams);
        return bgLayout;
	}
	
	@Override
	public RelativeLayout getThumbLayout() {
		RelativeLayout thumbLayout = new RelativeLayout(mContext);
		thumbLayout.setLayoutParams(layoutParams);
        return thumbLayout;
	}
}
