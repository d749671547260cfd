// Stand-in for the Baidu map SDK MKWalkingRouteResult: a walking route result, named only by MKSearchListener (never produced here).
package com.baidu.mapapi.search;

public class MKWalkingRouteResult {
}
