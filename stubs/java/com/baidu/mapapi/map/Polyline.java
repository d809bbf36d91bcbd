// Stand-in for the Baidu map SDK class com.baidu.mapapi.map.Polyline: a line on a BaiduMap; nothing
// is drawn, so nothing of it is kept.
package com.baidu.mapapi.map;

public class Polyline extends Overlay {
}
