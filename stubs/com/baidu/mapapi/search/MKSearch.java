// Stand-in for the Baidu map SDK MKSearch: place search. There is no search service here, so a
// nearby search answers on the main thread with an empty result.
package com.baidu.mapapi.search;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKSearch {
	private MKSearchListener listener;

	public void init(BMapManager manager, MKSearchListener listener) {
		this.listener = listener;
	}

	public void poiSearchNearBy(String key, GeoPoint center, int radius) {
		final MKSearchListener l = listener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				l.onGetPoiResult(new MKPoiResult(), 0, 0);
			}
		});
	}
}
