// Stand-in for the Baidu location SDK BDLocation: a location fix with its address and, as JSON
// text {"p":[{"name","addr","x","y"}]}, its nearby places. Tests build one and hand it to
// LocationClient.setLocation.
package com.baidu.location;

public class BDLocation {
	private final double latitude;
	private final double longitude;
	private final float radius;
	private final String addrStr;
	private final String city;
	private final String poi;

	public BDLocation(double latitude, double longitude, float radius, String addrStr, String city, String poi) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.radius = radius;
		this.addrStr = addrStr;
		this.city = city;
		this.poi = poi;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getRadius() {
		return radius;
	}

	public float getDerect() {
		return 0;
	}

	public String getAddrStr() {
		return addrStr;
	}

	public String getCity() {
		return city;
	}

	public boolean hasPoi() {
		return poi != null;
	}

	public String getPoi() {
		return poi;
	}
}
