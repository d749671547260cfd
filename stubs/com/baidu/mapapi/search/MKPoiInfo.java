// Stand-in for the Baidu map SDK MKPoiInfo: one place (name, address, city, id, point).
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKPoiInfo {
	public String name;
	public String address;
	public String city;
	public String uid;
	public GeoPoint pt;
	public int ePoiType;
	public boolean hasCaterDetails;
}
