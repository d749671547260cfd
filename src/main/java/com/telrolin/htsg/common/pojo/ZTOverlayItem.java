package com.telrolin.htsg.common.pojo;

import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.baidu.mapapi.map.OverlayItem;

/**
 * A marker on the world location map; its title comes from OverlayItem.
 */
public class ZTOverlayItem extends OverlayItem {

	public ZTOverlayItem(GeoPoint point, String title, String snippet) {
		super(point, title, snippet);
	}
}
