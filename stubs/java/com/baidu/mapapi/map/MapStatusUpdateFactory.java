// Stand-in for the Baidu map SDK class com.baidu.mapapi.map.MapStatusUpdateFactory: centre moves; a
// bounds update centres on the bounds (no zoom level is computed).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public class MapStatusUpdateFactory {
	public static MapStatusUpdate newLatLng(LatLng target) {
		return new MapStatusUpdate(target);
	}

	public static MapStatusUpdate newLatLngBounds(LatLngBounds bounds) {
		return new MapStatusUpdate(bounds.getCenter());
	}
}
