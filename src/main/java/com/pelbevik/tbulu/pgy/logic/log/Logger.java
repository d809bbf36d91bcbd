/*
 * Sends every message to android.util.Log under one fixed tag.
 */
package com.pelbevik.tbulu.pgy.logic.log;

import android.util.Log;

/**
 * 日志输出, 静态封装 android.util.Log.
 */
public class Logger {

	private static final String TAG = "pgy";

	/**
	 * 日记封面是否做模糊处理. 关闭时封面按原图加载.
	 */
	public static boolean BLUR_OPEN() {
		return false;
	}

	public static void d(String msg) {
		// String.valueOf turns a null message into the text "null".
		Log.d(TAG, String.valueOf(msg));
	}

	public static void i(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}

	public static void w(Throwable e) {
		// Uses the throwable's text as message and also logs its stack trace.
		Log.w(TAG, String.valueOf(e), e);
	}

	public static void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}

	public static void e(Throwable e) {
		Log.e(TAG, String.valueOf(e), e);
	}
}
