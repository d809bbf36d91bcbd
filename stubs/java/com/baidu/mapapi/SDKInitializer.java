// Stand-in for the Baidu map SDK class com.baidu.mapapi.SDKInitializer: initialisation is a no-op.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	public static void initialize(Context context) {
	}
}
