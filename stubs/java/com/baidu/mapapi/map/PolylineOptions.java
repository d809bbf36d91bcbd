// Stand-in for the Baidu map SDK class com.baidu.mapapi.map.PolylineOptions: the options of a line
// to add (points, colour and width are accepted but not kept, as nothing is drawn).
package com.baidu.mapapi.map;

import java.util.List;

import com.baidu.mapapi.model.LatLng;

public class PolylineOptions extends OverlayOptions {

	public PolylineOptions points(List<LatLng> points) {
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
		return new Polyline();
	}
}
