/*
 * Title-bar item built from the music-play button layout, with its image set from the caller's
 * resource id after the base constructor inflates the layout.
 */
package com.pelbevik.tbulu.pgy.ui.wedget.titlebar;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.pelbevik.tbulu.pgy.R;

/**
 * style=center
 * 
 * 
 */
public class DiaryDetailCenter extends TitleBarItem {
	/**
	 * Attaches no click listener; use the three-argument form for that.
	 */
	public DiaryDetailCenter(Context context, int selfid) {
		super(context);
		((ImageView) mItemView.findViewById(R.id.serch_image)).setImageResource(selfid);
	}

	public DiaryDetailCenter(Context context, int selfid, View.OnClickListener onClickListener) {
		super(context);
		((ImageView) mItemView.findViewById(R.id.serch_image)).setImageResource(selfid);
		// A null listener falls back to finishing the Activity that owns the view.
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
