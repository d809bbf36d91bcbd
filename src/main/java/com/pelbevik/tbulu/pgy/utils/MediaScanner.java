/*
 * Lazily created singleton that asks the system media scanner to index one file. getInstace is
 * synchronized, so concurrent first calls share one instance.
 */
package com.pelbevik.tbulu.pgy.utils;

import android.content.Context;
import android.media.MediaScannerConnection;

/**
 * 通知媒体库扫描新文件, 使新拍的照片出现在相册中.
 */
public class MediaScanner {

	private static MediaScanner instance;

	public static synchronized MediaScanner getInstace() {
		if (instance == null) {
			instance = new MediaScanner();
		}
		return instance;
	}

	private MediaScanner() {
	}

	public void scanFile(Context context, ScanFile file) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		// Fire-and-forget: the null listener means completion is not reported back.
		MediaScannerConnection.scanFile(app, new String[] { file.path }, new String[] { file.mimeType }, null);
	}

	public static class ScanFile {
		final String path;
		final String mimeType;

		public ScanFile(String path, String mimeType) {
			this.path = path;
			this.mimeType = mimeType;
		}
	}
}
