// Stand-in for the Baidu map SDK MKGeneralListener: the app's listener handed to
// BMapManager.init. The stand-in manager has no network or key check to report.
package com.baidu.mapapi;

public interface MKGeneralListener {
}
