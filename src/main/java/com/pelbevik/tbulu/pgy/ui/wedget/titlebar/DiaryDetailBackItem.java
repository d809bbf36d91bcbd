/*
 * Image button for the diary detail title bar whose icon comes from the caller: the inflated
 * layout starts with a default back drawable, which each constructor then replaces with selfid.
 */
package com.pelbevik.tbulu.pgy.ui.wedget.titlebar;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.pelbevik.tbulu.pgy.R;

/**
 * 返回键 style=fill
 * 
 */
public class DiaryDetailBackItem extends TitleBarItem {
	/**
	 * Sets only the icon; no click listener is attached here.
	 */
	public DiaryDetailBackItem(Context context, int selfid) {

		super(context);
		((ImageView) mItemView.findViewById(R.id.serch_image)).setImageResource(selfid);
	}

	public DiaryDetailBackItem(Context context, int selfid, View.OnClickListener onClickListener) {
		super(context);
		((ImageView) mItemView.findViewById(R.id.serch_image)).setImageResource(selfid);
		if (onClickListener == null) {
			// The view's context is cast to Activity, so the default click needs the item to be
			// created with an Activity context.
			mItemView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// 默认关闭当前Activity
					Activity a = (Activity) v.getContext();
					a.finish();

				}
			});
		} else {
			mItemView.setOnClickListener(onClickListener);
		}
	}

	@Override
	protected View onCreatView(Context context) {
		View btn = View.inflate(context, R.layout.item_search_btn, null);
		ImageView btnImageView = (ImageView) btn.findViewById(R.id.serch_image);
		btnImageView.setImageResource(R.drawable.diarydetail_btn_back);
		return btn;
	}

}
