// Stand-in for the Baidu map SDK MapController: moves and zooms the map. Only the zoom level is
// kept; an animation ends at once, so its message is sent right away.
package com.baidu.mapapi.map;

import android.os.Message;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {
	static final int MAX_ZOOM = 19;
	float zoom = 12;

	MapController() {
	}

	public void setZoom(int level) {
		zoom = Math.min(level, MAX_ZOOM);
	}

	public void zoomIn() {
		setZoom((int) zoom + 1);
	}

	public void enableClick(boolean on) {
	}

	public void setCenter(GeoPoint point) {
	}

	public void animateTo(GeoPoint point, Message message) {
		if (message != null) {
			message.sendToTarget();
		}
	}
}
