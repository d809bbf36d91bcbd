/*
 * Right-side diary detail title-bar item, inflated from the music-play button layout, whose image
 * comes from the caller's resource id.
 */
package com.pelbevik.tbulu.pgy.ui.wedget.titlebar;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.pelbevik.tbulu.pgy.R;

/**
 * style=fill
 * 
 * 
 */
public class DiaryDetailRight extends TitleBarItem {

	public DiaryDetailRight(Context context, int selfid) {

		super(context);
		((ImageView) mItemView.findViewById(R.id.serch_image)).setImageResource(selfid);
	}

	/**
	 * Applies selfid to the serch_image view, then either installs the given listener on the whole
	 * item view or, if it is null, one that casts the view's context to Activity and finishes it.
	 */
	public DiaryDetailRight(Context context, int selfid, View.OnClickListener onClickListener) {
		super(context);
		((ImageView) mItemView.findViewById(R.id.serch_image)).setImageResource(selfid);
		if (onClickListener == null) {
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
		return View.inflate(context, R.layout.diarydetail_musicplay_btn, null);
	}

}
