// Stand-in for the Baidu Frontia SDK class com.baidu.frontia.FrontiaApplication: keeps the application
// it was initialised with; nothing else is set up.
package com.baidu.frontia;

import android.content.Context;

public class FrontiaApplication {
	private static Context sApp;

	public static void initFrontiaApplication(Context context) {
		sApp = context.getApplicationContext();
	}

	/** The application last initialised, or null. */
	public static Context getInitializedApplication() {
		return sApp;
	}
}
