// Stand-in for the Baidu map SDK MyLocationOverlay: the overlay marking the user's location
// (LocationData). No map is drawn, so no tap ever arrives.
package com.baidu.mapapi.map;

public class MyLocationOverlay extends Overlay {
	private LocationData data;

	public MyLocationOverlay(MapView mapView) {
	}

	public void setData(LocationData data) {
		this.data = data;
	}

	public LocationData getMyLocation() {
		return data;
	}

	public void enableCompass() {
	}

	protected boolean dispatchTap() {
		return false;
	}
}
