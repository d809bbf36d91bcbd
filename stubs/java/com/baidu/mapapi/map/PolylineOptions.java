// Stand-in for the Baidu map SDK class com.baidu.mapapi.map.PolylineOptions: the points of a line to
// add (colour and width are accepted but not kept, as nothing is drawn).
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

import com.baidu.mapapi.model.LatLng;

public class PolylineOptions extends OverlayOptions {
	private List<LatLng> mPoints = new ArrayList<LatLng>();

	public PolylineOptions points(List<LatLng> points) {
		mPoints = new ArrayList<LatLng>(points);
		return this;
	}

	public PolylineOptions color(int color) {
		return this;
	}

	public PolylineOptions width(int width) {
		return this;
	}

	@Override
	Overlay createOverlay() {
		return new Polyline(mPoints);
	}
}
