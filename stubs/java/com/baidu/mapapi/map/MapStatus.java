// Stand-in for the Baidu map SDK class com.baidu.mapapi.map.MapStatus: the map's centre (the zoom
// level is not modelled).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatus {
	/** Map centre; null until a status update sets one. */
	public final LatLng target;

	MapStatus(LatLng target) {
		this.target = target;
	}
}
