// Stand-in for the Baidu map SDK MapView: a plain FrameLayout, so layouts can hold it and views
// can be placed on it. It draws no map; its overlays are only kept in a list.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {
	private final MapController controller = new MapController();
	private final List<Overlay> overlays = new ArrayList<Overlay>();

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public int getMaxZoomLevel() {
		return MapController.MAX_ZOOM;
	}

	public float getZoomLevel() {
		return controller.zoom;
	}

	public void regMapViewListener(BMapManager manager, MKMapViewListener listener) {
	}

	public void setBuiltInZoomControls(boolean on) {
	}

	public void setSatellite(boolean on) {
	}

	public void refresh() {
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public void destroy() {
	}

	/** Places a view at a map point; with no map drawn, the view sits in the middle. */
	public static class LayoutParams extends FrameLayout.LayoutParams {
		public static final int BOTTOM_CENTER = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		public GeoPoint point;

		public LayoutParams(int width, int height, GeoPoint point, int align) {
			super(width, height, Gravity.CENTER);
			this.point = point;
		}
	}
}
