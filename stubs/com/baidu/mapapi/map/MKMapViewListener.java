// Stand-in for the Baidu map SDK MKMapViewListener: map view events (the stand-in map sends none).
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public interface MKMapViewListener {
	void onMapMoveFinish();

	void onMapAnimationFinish();

	void onGetCurrentMap(Bitmap bitmap);

	void onClickMapPoi(MapPoi mapPoi);
}
