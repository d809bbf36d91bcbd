// Stand-in for the Baidu map SDK class com.baidu.mapapi.search.geocode.GeoCoder: holds the result
// listener; the app never asks it for a lookup, so nothing is searched.
package com.baidu.mapapi.search.geocode;

public class GeoCoder {
	private OnGetGeoCoderResultListener mListener;

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		mListener = listener;
	}

	public void destroy() {
		mListener = null;
	}
}
