// Stand-in for the Baidu map SDK PoiOverlay: the overlay marking a list of places. No map is
// drawn, so no tap ever arrives.
package com.baidu.mapapi.map;

import android.app.Activity;

import com.baidu.mapapi.search.MKPoiInfo;

import java.util.ArrayList;

public class PoiOverlay extends Overlay {
	private ArrayList<MKPoiInfo> pois;

	public PoiOverlay(Activity activity, MapView mapView) {
	}

	public void setData(ArrayList<MKPoiInfo> pois) {
		this.pois = pois;
	}

	public MKPoiInfo getPoi(int index) {
		return pois.get(index);
	}

	protected boolean onTap(int index) {
		return false;
	}
}
