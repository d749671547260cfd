// Stand-in for the Baidu map SDK MKDrivingRouteResult: a driving route result, named only by MKSearchListener (never produced here).
package com.baidu.mapapi.search;

public class MKDrivingRouteResult {
}
