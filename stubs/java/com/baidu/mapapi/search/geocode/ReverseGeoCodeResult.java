// Stand-in for the Baidu map SDK class com.baidu.mapapi.search.geocode.ReverseGeoCodeResult: the
// places found at a position.
package com.baidu.mapapi.search.geocode;

import java.util.ArrayList;
import java.util.List;

import com.baidu.mapapi.search.core.PoiInfo;

public class ReverseGeoCodeResult {
	private final List<PoiInfo> mPoiList = new ArrayList<PoiInfo>();

	public List<PoiInfo> getPoiList() {
		return mPoiList;
	}
}
