// Stand-in for the Baidu map SDK MKAddrInfo: an address search result, named only by MKSearchListener (never produced here).
package com.baidu.mapapi.search;

public class MKAddrInfo {
}
