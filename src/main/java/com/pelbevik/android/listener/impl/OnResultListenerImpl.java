/*
 * Prints each result callback to standard error as labelled serialNo, resultCode and resultMsg
 * values.
 */
package com.pelbevik.android.listener.impl;

import com.pelbevik.android.listener.OnResultListener;

public class OnResultListenerImpl implements OnResultListener {

	@Override
	public void onResponse(short serialNo, int resultCode, String resultMsg) {
		System.err.println("serialNo->" + serialNo + ",resultCode->" + resultCode + ",resultMsg->" + resultMsg);
	}

}
