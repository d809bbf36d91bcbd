// Stand-in for the Baidu map SDK class com.baidu.mapapi.map.BitmapDescriptor: a marker icon, kept as
// its drawable resource id.
package com.baidu.mapapi.map;

public class BitmapDescriptor {
	final int mResId;

	BitmapDescriptor(int resId) {
		mResId = resId;
	}
}
