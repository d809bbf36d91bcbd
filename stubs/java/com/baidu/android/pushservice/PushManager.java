// Stand-in for the Baidu push SDK class com.baidu.android.pushservice.PushManager: no push service is
// bound, so no message ever arrives; it keeps what the app sets (whether push work runs, the login
// type and key it was started with, the notification builders by id) and answers it back.
package com.baidu.android.pushservice;

import java.util.HashMap;
import java.util.Map;

import android.content.Context;

public class PushManager {
	private static boolean sWorking;
	private static int sLoginType;
	private static String sApiKey;
	private static final Map<Integer, CustomPushNotificationBuilder> sBuilders = new HashMap<Integer, CustomPushNotificationBuilder>();

	public static synchronized void startWork(Context context, int loginType, String apiKey) {
		sWorking = true;
		sLoginType = loginType;
		sApiKey = apiKey;
	}

	public static synchronized void stopWork(Context context) {
		sWorking = false;
	}

	/** True between startWork and stopWork. */
	public static synchronized boolean isPushEnabled(Context context) {
		return sWorking;
	}

	public static synchronized void setNotificationBuilder(Context context, int id, CustomPushNotificationBuilder builder) {
		sBuilders.put(id, builder);
	}

	/** The builder last set under id, or null. */
	public static synchronized CustomPushNotificationBuilder getNotificationBuilder(int id) {
		return sBuilders.get(id);
	}

	/** The login type and key of the last startWork, as "type:key" (null before any). */
	public static synchronized String getWorkKey() {
		return sApiKey == null ? null : sLoginType + ":" + sApiKey;
	}
}
