// Stand-in for the Baidu map SDK class com.baidu.mapapi.search.geocode.GeoCoder: each reverseGeoCode
// posts one result, on the main thread, to the listener set at delivery time. Its one place has the
// city Android's Geocoder gives for the position; it has no place when SDKInitializer was not
// initialised or the Geocoder has no answer. Nothing is looked up by name.
package com.baidu.mapapi.search.geocode;

import java.io.IOException;
import java.util.List;

import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.search.core.PoiInfo;

public class GeoCoder {
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Geocoder mGeocoder = SDKInitializer.context() == null ? null : new Geocoder(SDKInitializer.context());
	private OnGetGeoCoderResultListener mListener;

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		mListener = listener;
	}

	public boolean reverseGeoCode(final ReverseGeoCodeOption option) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mListener == null) {
					return;
				}
				ReverseGeoCodeResult result = new ReverseGeoCodeResult();
				try {
					List<Address> found = mGeocoder == null ? null
							: mGeocoder.getFromLocation(option.mLocation.latitude, option.mLocation.longitude, 1);
					if (found != null && !found.isEmpty()) {
						PoiInfo place = new PoiInfo();
						place.city = found.get(0).getLocality();
						result.getPoiList().add(place);
					}
				} catch (IOException e) {
					// no geocoder answer: no place
				}
				mListener.onGetReverseGeoCodeResult(result);
			}
		});
		return true;
	}

	public void destroy() {
		mListener = null;
	}
}
