/*
 * Title-bar image button: the image-button layout is inflated by the base constructor, then the
 * constructor sets the drawable and click listener on the inner tb_image_btn view.
 */
package com.pelbevik.tbulu.pgy.ui.wedget.titlebar;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.pelbevik.tbulu.pgy.R;

/**
 * 图片按钮
 * 
 *
 */
public class ImageButtonItem extends TitleBarItem {

	public ImageButtonItem(Context context, int drawableID, View.OnClickListener l) {
		super(context);
		mItemView.findViewById(R.id.tb_image_btn).setOnClickListener(l);
		((ImageView) mItemView.findViewById(R.id.tb_image_btn)).setImageResource(drawableID);
	}

	@Override
	protected View onCreatView(Context context) {
	    return mInflater.inflate(R.layout.tb_item_image_btn, null);
	}

}
