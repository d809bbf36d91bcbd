// Stand-in for the Baidu map SDK class com.baidu.mapapi.map.InfoWindow: a view shown over the map
// (here as a child of the MapView; position and offset are not used).
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {
	final View mView;

	public InfoWindow(View view, LatLng position, int yOffset) {
		mView = view;
	}
}
