// Stand-in for the Baidu map SDK MKSuggestionResult: a search suggestion result, named only by MKSearchListener (never produced here).
package com.baidu.mapapi.search;

public class MKSuggestionResult {
}
