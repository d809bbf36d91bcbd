package com.pelbevik.tbulu.pgy;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

/** Waits on the main looper while the app's pool threads and the stand-in server work. */
public class Idle {

	/** Idles the main looper until cond holds; fails after the given seconds. */
	public static void until(String what, int seconds, Callable<Boolean> cond) {
		for (int i = 0; i < seconds * 50; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				if (cond.call())
					return;
				Thread.sleep(20);
			} catch (Exception e) {
				throw new AssertionError(what, e);
			}
		}
		throw new AssertionError("timed out waiting for " + what);
	}
}
