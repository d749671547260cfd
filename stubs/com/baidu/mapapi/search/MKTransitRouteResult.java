// Stand-in for the Baidu map SDK MKTransitRouteResult: a transit route result, named only by MKSearchListener (never produced here).
package com.baidu.mapapi.search;

public class MKTransitRouteResult {
}
