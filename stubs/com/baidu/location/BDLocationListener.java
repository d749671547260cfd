// Stand-in for the Baidu location SDK BDLocationListener: told a location and its nearby places.
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation poiLocation);
}
