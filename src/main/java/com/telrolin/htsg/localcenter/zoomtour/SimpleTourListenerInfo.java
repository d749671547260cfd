/*
 * Holds the callbacks a simple zoom tour can fire: before and after hooks for entering next and
 * previous, title entry, fetching more, going back to show thumbnails, and fling direction from
 * TouchableLayout.
 */
package com.telrolin.htsg.localcenter.zoomtour;

import com.telrolin.ui.common.widget.view.TouchableLayout;

public class SimpleTourListenerInfo {
	public SimpleTourListener enterNextListener;
	public SimpleTourListener enterPrevListener;
	public OnEnterTitleZoomTourListener enterTitleZoomTourListener;
	public OnFetchMoreZoomTourListener fetchMoreZoomTourListener;
	public OnBackAndShowThumbListener mOnBackListener;
	public TouchableLayout.OnFlingDirectListener onFlingDirectListener;
	
	public interface SimpleTourListener {
		void runBefore();
		void runAfter();
	}
	
	public interface OnFetchMoreZoomTourListener {
		/**
		 * The counts are boxed Integers, so callers may pass null for any of them.
		 */
		void fetch(Integer countCurrent,Integer totalCount, Integer maxCount);
	}
	
	public static interface OnEnterTitleZoomTourListener {
		public void enterTitle();
	}
	
	public static interface OnBackAndShowThumbListener {
		public void onBackAndShowThumb();
	}
	
 
}
