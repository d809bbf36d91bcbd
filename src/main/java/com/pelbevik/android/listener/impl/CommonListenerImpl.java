/*
 * Prints each success or failure callback to standard output, with the fields joined by tabs and
 * the session id first.
 */
package com.pelbevik.android.listener.impl;

import com.pelbevik.android.listener.ActionListener;

public class CommonListenerImpl implements ActionListener {

	@Override
	public void success(short sesId, String responseJson) {
		System.out.println(sesId + "\t" + responseJson);
	}

	@Override
	public void failed(short sesId, int errorCode, String errorMsg) {
		System.out.println(sesId + "\t" + errorCode + "\t" + errorMsg);
	}

}
