// Stand-in for the Baidu location SDK class com.baidu.location.LocationClient: no positioning is done;
// start(), requestLocation() and requestOfflineLocation() each post one delivery of the location set
// by setLastKnownLocation (a "no fix" location when none is set) to the listeners registered at
// delivery time, on the main thread, while the client is started.
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LocationClient {
	private static volatile BDLocation sLastLocation;

	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mStarted;

	public LocationClient(Context context) {
	}

	/** The location every client delivers (tests set it); null means no fix. */
	public static void setLastKnownLocation(BDLocation location) {
		sLastLocation = location;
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

	private void deliver() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!mStarted) {
					return;
				}
				BDLocation location = sLastLocation != null ? sLastLocation : new BDLocation();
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
