// Stand-in for the Baidu Frontia SDK class com.baidu.frontia.FrontiaApplication: nothing is set up.
package com.baidu.frontia;

import android.content.Context;

public class FrontiaApplication {

	public static void initFrontiaApplication(Context context) {
	}
}
