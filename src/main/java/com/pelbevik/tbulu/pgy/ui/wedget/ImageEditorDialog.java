/*
 * Screen-wide dialog anchored at the bottom that saves the bitmap given by setBitmap to the device
 * gallery or cancels; both buttons close it.
 */
package com.pelbevik.tbulu.pgy.ui.wedget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.pelbevik.tbulu.pgy.R;
import com.pelbevik.tbulu.pgy.logic.log.Logger;
import com.pelbevik.tbulu.pgy.utils.AppHelper;

/**
 * 大图的操作菜单（贴在屏幕底部）：保存到相册、取消
 */
public class ImageEditorDialog extends Dialog implements View.OnClickListener {

	private Bitmap mBitmap;

	public ImageEditorDialog(Context context) {
		super(context, R.style.Translucent_Dialog_DimEnabled);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		// The width is set to the display width in pixels, so the menu spans the screen.
		params.width = context.getResources().getDisplayMetrics().widthPixels;
		params.gravity = Gravity.BOTTOM;
		setContentView(R.layout.dialog_image_editor);
		findViewById(R.id.save_image).setOnClickListener(this);
		findViewById(R.id.cancel).setOnClickListener(this);
	}

	public void setBitmap(Bitmap bitmap) {
		mBitmap = bitmap;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.save_image:
			saveToGallery();
			dismiss();
			break;
		case R.id.cancel:
			dismiss();
			break;
		}
	}

	/** 保存到系统相册 */
	private void saveToGallery() {
		String uri = null;
		// A null or recycled bitmap skips the insert, which leaves uri null and so shows the
		// failure toast.
		if (mBitmap != null && !mBitmap.isRecycled()) {
			try {
				// insertImage returns null when it cannot store the image, and the toast check
				// treats that the same as an exception.
				uri = MediaStore.Images.Media.insertImage(getContext().getContentResolver(), mBitmap,
						"pgy_" + System.currentTimeMillis(), null);
			} catch (Exception e) {
				Logger.e(e);
			}
		}
		AppHelper.showToastInfo(getContext(), uri != null ? "已保存到相册" : "保存失败");
	}
}
