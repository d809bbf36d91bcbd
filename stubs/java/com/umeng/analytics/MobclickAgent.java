// Stand-in for the Umeng analytics SDK class com.umeng.analytics.MobclickAgent: nothing is sent;
// only the custom events are kept (see events()), every other call is a no-op.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class MobclickAgent {
	private static final List<String> sEvents = new ArrayList<String>();

	/** The ids of the events reported so far, oldest first. */
	public static List<String> events() {
		synchronized (sEvents) {
			return new ArrayList<String>(sEvents);
		}
	}

	public static void openActivityDurationTrack(boolean enable) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onPageStart(String page) {
	}

	public static void onPageEnd(String page) {
	}

	public static void onEvent(Context context, String eventId) {
		synchronized (sEvents) {
			sEvents.add(eventId);
		}
	}
}
