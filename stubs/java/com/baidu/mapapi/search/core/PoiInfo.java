// Stand-in for the Baidu map SDK class com.baidu.mapapi.search.core.PoiInfo: a place from a search
// result.
package com.baidu.mapapi.search.core;

public class PoiInfo {
	public String city;
}
