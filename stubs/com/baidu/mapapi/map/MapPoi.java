// Stand-in for the Baidu map SDK MapPoi: a place label tapped on the map.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapPoi {
	public GeoPoint geoPt;
	public String strText;
}
