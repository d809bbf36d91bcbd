// Stand-in for the Baidu map SDK class com.baidu.mapapi.search.geocode.GeoCodeResult: the result of
// an address search (never produced here: no geocoding is requested).
package com.baidu.mapapi.search.geocode;

public class GeoCodeResult {
}
