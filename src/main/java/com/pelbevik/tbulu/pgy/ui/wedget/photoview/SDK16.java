package com.pelbevik.tbulu.pgy.ui.wedget.photoview;

import android.annotation.TargetApi;
import android.view.View;

/**
 * Class containing some static utility methods.
 */
@TargetApi(16)
public class SDK16{

	/**
	 * A view will automatically be invalidated when the animation frame is
	 * posted.
	 * 
	 * @param view the view that contains the animation
	 * @param r the action performed on every animation frame
	 */
	public static void postOnAnimation(View view, Runnable r) {

		view.postOnAnimation(r);
	}

}
