// Stand-in for the Baidu map SDK class com.baidu.mapapi.map.Overlay: something added to a BaiduMap,
// with the extra Bundle the app attaches.
package com.baidu.mapapi.map;

import android.os.Bundle;

public abstract class Overlay {
	private Bundle mExtraInfo;

	Overlay() {
	}

	public Bundle getExtraInfo() {
		return mExtraInfo;
	}

	public void setExtraInfo(Bundle extraInfo) {
		mExtraInfo = extraInfo;
	}
}
