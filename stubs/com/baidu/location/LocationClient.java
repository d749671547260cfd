// Stand-in for the Baidu location SDK LocationClient: there is no positioning here, so no
// location is ever reported, unless a test hands one in with setLocation. Then requestLocation
// and requestPoi report it to the listener on the main thread.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LocationClient {
	private static BDLocation location;
	private BDLocationListener listener;

	/** Test hook: the location every client reports from now on (null: none). */
	public static void setLocation(BDLocation testLocation) {
		location = testLocation;
	}

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener locationListener) {
		listener = locationListener;
	}

	public void setLocOption(LocationClientOption option) {
	}

	public void start() {
	}

	public void stop() {
	}

	public void requestLocation() {
		report(false);
	}

	public void requestPoi() {
		report(true);
	}

	private void report(final boolean poi) {
		final BDLocation loc = location;
		final BDLocationListener l = listener;
		if (loc == null || l == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (poi) {
					l.onReceivePoi(loc);
				} else {
					l.onReceiveLocation(loc);
				}
			}
		});
	}
}
