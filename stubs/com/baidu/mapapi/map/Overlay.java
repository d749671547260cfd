// Stand-in for the Baidu map SDK Overlay: something drawn over the map (nothing is drawn here).
package com.baidu.mapapi.map;

public class Overlay {
}
