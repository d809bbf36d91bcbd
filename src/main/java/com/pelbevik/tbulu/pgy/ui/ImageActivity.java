/*
 * Shows one image in a zoomable PhotoView loaded through CacheManager. The image comes from the
 * intent's data URI, or, when there is none, from the long "fileId" extra (0 if that extra is
 * absent). A click on back_btn closes the screen.
 */
package com.pelbevik.tbulu.pgy.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.pelbevik.tbulu.pgy.R;
import com.pelbevik.tbulu.pgy.protocol.CacheManager;
import com.pelbevik.tbulu.pgy.ui.common.BaseActivity;
import com.pelbevik.tbulu.pgy.ui.wedget.photoview.PhotoView;

public class ImageActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.popview_image);
		Intent intent = getIntent();
		final PhotoView image = (PhotoView) findViewById(R.id.image);
		Uri uri = intent.getData();
		CacheManager cm = getManager(CacheManager.class);
		// The data URI takes precedence over the fileId extra when both are present.
		if (uri != null) {
			cm.loadImage(uri.toString(), image);
		} else {
			long fileid = intent.getLongExtra("fileId", 0);
			cm.loadImage(fileid, 0, image);
		}
	}

	@Override
	protected String getPageTag() {
		return null;
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.back_btn) {
			finish();
		}
	}
}
