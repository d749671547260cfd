// Stand-in for the Baidu location SDK LocationClientOption: what a location request asks for.
// The stand-in client has nothing to tune, so the settings are not kept.
package com.baidu.location;

public class LocationClientOption {
	public void setOpenGps(boolean openGps) {
	}

	public void setAddrType(String addrType) {
	}

	public void setCoorType(String coorType) {
	}

	public void setScanSpan(int scanSpan) {
	}

	public void setPriority(int priority) {
	}

	public void setPoiNumber(int poiNumber) {
	}

	public void setPoiExtraInfo(boolean poiExtraInfo) {
	}

	public void setPoiDistance(float poiDistance) {
	}
}
