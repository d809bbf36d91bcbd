// Stand-in for the Baidu map SDK class com.baidu.mapapi.map.BitmapDescriptorFactory: makes icons from
// drawable resources (nothing is decoded).
package com.baidu.mapapi.map;

public class BitmapDescriptorFactory {
	public static BitmapDescriptor fromResource(int resId) {
		return new BitmapDescriptor(resId);
	}
}
