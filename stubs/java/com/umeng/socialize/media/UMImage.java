// Stand-in for the Umeng social SDK class com.umeng.socialize.media.UMImage: an image to share;
// nothing is uploaded here, so it keeps nothing.
package com.umeng.socialize.media;

import java.io.File;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {
	public UMImage(Context context, Bitmap bitmap) {
	}

	public UMImage(Context context, File file) {
	}

	public void setTitle(String title) {
	}

	public void setTargetUrl(String url) {
	}
}
