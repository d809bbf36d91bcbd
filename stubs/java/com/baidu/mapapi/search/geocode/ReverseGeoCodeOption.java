// Stand-in for the Baidu map SDK class com.baidu.mapapi.search.geocode.ReverseGeoCodeOption: the
// position a reverse geocode asks about.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;

public class ReverseGeoCodeOption {
	LatLng mLocation;

	public ReverseGeoCodeOption location(LatLng location) {
		mLocation = location;
		return this;
	}
}
