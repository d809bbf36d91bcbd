/*
 * Shows a grid of images to be sent, given as paths, and lets the user view or remove each one
 * through a dialog. Each path gets one View that is built once, kept in viewsMap and returned on
 * every later getView, so convertView is not reused. Tapping an image records its path in
 * currenPath and shows the dialog, whose delete, view and cancel buttons act on that path. Delete
 * also sets the updated flag, which callers read and reset. When an outside click listener is
 * supplied, it replaces this dialog flow for image taps.
 */
package com.pelbevik.tbulu.pgy.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.pelbevik.tbulu.pgy.R;
import com.pelbevik.tbulu.pgy.protocol.CacheManager;
import com.pelbevik.tbulu.pgy.ui.ImageActivity;
import com.pelbevik.tbulu.pgy.ui.common.BaseActivity;
import com.pelbevik.tbulu.pgy.ui.common.DialogViewContain;
import com.pelbevik.tbulu.pgy.ui.common.adapter.ArrayListAdapter;

import java.util.HashMap;

public class SendImageGridAdapter extends ArrayListAdapter<String> implements
		View.OnClickListener {
	private boolean needHeader;
	private Object mTag;
	/**
	 * Keyed by path, it holds each built item view so that its loaded image survives scrolling.
	 */
	private HashMap<String, View> viewsMap;
	private DialogViewContain iconDialog;
	private String currenPath;
	private CacheManager mCm;
	private View.OnClickListener mClk;
	private boolean updated;

	public SendImageGridAdapter(Context context, boolean needHeader) {
		this(context, needHeader, null);
	}

	public boolean isContain(String path) {
		// True only for paths whose view getView has already built, not for every item in the
		// list.
		return viewsMap.containsKey(path);
	}

	public void setTag(Object tag) {
		mTag = tag;
	}

	public void setItemOnClick(View.OnClickListener clk) {
		mClk = clk;
	}

	public SendImageGridAdapter(Context context, boolean needHeader,
			View.OnClickListener clk) {
		super(context);
		this.mClk = clk;
		this.needHeader = needHeader;
		viewsMap = new HashMap<String, View>();
		// One dialog is built here and reused for every image.
		iconDialog = new DialogViewContain(context,
				R.style.Translucent_Dialog_DimEnabled);
		mCm = getManager(CacheManager.class);
		View v = inflater.inflate(R.layout.view_send_image_dialog, null);
		v.findViewById(R.id.del).setOnClickListener(this);
		v.findViewById(R.id.check).setOnClickListener(this);
		v.findViewById(R.id.cancel).setOnClickListener(this);
		iconDialog.setContentView(v);
		WindowManager.LayoutParams params = iconDialog.getWindow()
				.getAttributes();
		params.gravity = Gravity.CENTER;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String path = getItem(position);
		if (!viewsMap.containsKey(path)) {
			convertView = inflater.inflate(R.layout.item_photo_send, null);
			if (path.startsWith("cid://")) {
				mCm.loadImage(path, (ImageView) convertView
						.findViewById(R.id.image));
				convertView.findViewById(R.id.image).setTag(path);
				convertView.findViewById(R.id.image).setOnClickListener(this);
			} else {
				mCm.loadImage(mCm.getFile2Uri(path), (ImageView)convertView.findViewById(R.id.image));
				convertView.findViewById(R.id.image).setTag(path);
				convertView.findViewById(R.id.image).setOnClickListener(this);
			}

			// An outside listener overrides the one set above, and a non-null mTag replaces the
			// path tag, so that listener sees mTag rather than the image's path.
			if (mClk != null) {
				convertView.findViewById(R.id.image).setOnClickListener(mClk);
				if (mTag != null) {
					convertView.findViewById(R.id.image).setTag(mTag);
				}
			} else {
				convertView.findViewById(R.id.image).setOnClickListener(this);
			}
			viewsMap.put(path, convertView);
		}
		return viewsMap.get(path);
	}

	public void showIconDialog() {
		if (iconDialog != null)
			iconDialog.show();
	}

	@Override
	public void removeItem(String item) {
		// super.removeItem runs only when a view was cached for the path, so the list and viewsMap
		// change together.
		View view = viewsMap.remove(item);
		if (view != null) {
			ImageView image = (ImageView) view.findViewById(R.id.image);
			BitmapDrawable bd = (BitmapDrawable) image.getDrawable();
			// The drawable is detached before its bitmap is recycled, so the view does not draw a
			// recycled bitmap.
			image.setImageResource(0);
			if (bd != null && bd.getBitmap() != null) {
				if (!bd.getBitmap().isRecycled()) {
					bd.getBitmap().recycle();
				}
			}
			super.removeItem(item);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image:
			// The tag holds a path only when no outside listener is set, because only then is this
			// adapter the image's listener.
			currenPath = (String) v.getTag();
			iconDialog.show();
			break;
		case R.id.del:
			removeItem(currenPath);
			updated = true;
			iconDialog.dismiss();
			break;
		case R.id.check:
			Intent intent = new Intent(mContext, ImageActivity.class);
			if (currenPath.startsWith("cid://")) {
				intent.setData(Uri.parse(currenPath));
			} else {
				intent.setData(Uri.parse("file://" + currenPath));
			}
			((BaseActivity) mContext).startActivity(intent);
			break;
		case R.id.cancel:
			// Forgets the chosen path before closing the dialog.
			currenPath = null;
			iconDialog.dismiss();
			break;
		}
	}

	public boolean isUpdated() {
		return updated;
	}

	public void setUpdated(boolean updated) {
		this.updated = updated;
	}
}
