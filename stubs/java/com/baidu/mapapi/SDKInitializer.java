// Stand-in for the Baidu map SDK class com.baidu.mapapi.SDKInitializer: keeps the application context,
// which the geocoder stand-in asks Android's Geocoder with.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	private static Context sContext;

	public static void initialize(Context context) {
		sContext = context.getApplicationContext();
	}

	/** The context given to initialize, or null before it. */
	public static Context context() {
		return sContext;
	}
}
