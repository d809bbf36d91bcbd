package com.pelbevik.tbulu.pgy.flingswipe.folderlayout;

import android.os.Build;

/**
 * Each flag is true only on one exact SDK level: 18, 14 or 10.
 */
public class Util {
	static final boolean IS_JBMR2 = Build.VERSION.SDK_INT == 18;
	static final boolean IS_ISC = Build.VERSION.SDK_INT == 14;
	static final boolean IS_GINGERBREAD_MR1 = Build.VERSION.SDK_INT == 10;
}
