// Stand-in for the Baidu location SDK class com.baidu.location.LocationClient: it does no positioning of
// its own. start(), requestLocation() and requestOfflineLocation() each post one delivery, on the main
// thread and while the client is started, to the listeners registered at delivery time: the position
// Android's LocationManager last knew (GPS, else network) with the city Android's Geocoder gives for it,
// or a "no fix" location when there is none.
package com.baidu.location;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class LocationClient {
	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final LocationManager mLocationManager;
	private final Geocoder mGeocoder;
	private boolean mStarted;

	public LocationClient(Context context) {
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		mGeocoder = new Geocoder(context);
	}

	public void registerLocationListener(BDLocationListener listener) {
		synchronized (mListeners) {
			mListeners.add(listener);
		}
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		synchronized (mListeners) {
			mListeners.remove(listener);
		}
	}

	public void setLocOption(LocationClientOption option) {
	}

	public void start() {
		mStarted = true;
		deliver();
	}

	public void stop() {
		mStarted = false;
	}

	public void requestLocation() {
		deliver();
	}

	public void requestOfflineLocation() {
		deliver();
	}

	private BDLocation locate() {
		BDLocation location = new BDLocation();
		Location last = null;
		try {
			last = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (last == null)
				last = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		} catch (SecurityException e) {
			// no location permission: no fix
		}
		if (last == null)
			return location;
		location.setLatitude(last.getLatitude());
		location.setLongitude(last.getLongitude());
		try {
			List<Address> found = mGeocoder.getFromLocation(last.getLatitude(), last.getLongitude(), 1);
			if (found != null && !found.isEmpty())
				location.setCity(found.get(0).getLocality());
		} catch (IOException e) {
			// no geocoder answer: a position without a city
		}
		return location;
	}

	private void deliver() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!mStarted) {
					return;
				}
				BDLocation location = locate();
				List<BDLocationListener> listeners;
				synchronized (mListeners) {
					listeners = new ArrayList<BDLocationListener>(mListeners);
				}
				for (BDLocationListener l : listeners) {
					l.onReceiveLocation(location);
				}
			}
		});
	}
}
