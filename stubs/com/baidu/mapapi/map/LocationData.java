// Stand-in for the Baidu map SDK LocationData: the user's location as MyLocationOverlay shows it.
package com.baidu.mapapi.map;

public class LocationData {
	public double latitude;
	public double longitude;
	public float accuracy;
	public float direction;
}
