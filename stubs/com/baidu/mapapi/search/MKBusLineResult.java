// Stand-in for the Baidu map SDK MKBusLineResult: a bus line search result, named only by MKSearchListener (never produced here).
package com.baidu.mapapi.search;

public class MKBusLineResult {
}
