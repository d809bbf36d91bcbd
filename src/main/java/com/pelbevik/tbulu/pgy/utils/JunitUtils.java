/*
 * Soft assertion: a false condition throws only when BaseApplication.isJunit is set; otherwise it
 * is just logged.
 */
package com.pelbevik.tbulu.pgy.utils;

import com.pelbevik.tbulu.pgy.BaseApplication;
import com.pelbevik.tbulu.pgy.logic.log.Logger;

/**
 * 断言: 测试模式 (BaseApplication.isJunit) 下抛出 AssertionError, 否则只记录日志.
 */
public class JunitUtils {

	public static void assertTrue(String msg, boolean condition) {
		if (condition) {
			return;
		}
		if (BaseApplication.isJunit) {
			throw new AssertionError(msg);
		}
		Logger.e("assert failed: " + msg);
	}
}
