/*
 * Text button for the diary detail title bar: the base constructor inflates the text-button
 * layout, and each constructor then puts the name and click listener on the inner tb_text_btn
 * view.
 */
package com.pelbevik.tbulu.pgy.ui.wedget.titlebar;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.pelbevik.tbulu.pgy.R;

/**日记详情文字按钮
 * 
 *
 */
public class DiaryDetailTextButtonItem extends TitleBarItem {

	public DiaryDetailTextButtonItem(Context context, String name, View.OnClickListener l) {
		super(context);
		// The listener goes on the inner text view rather than on mItemView, so only taps on the
		// text trigger it.
		mItemView.findViewById(R.id.tb_text_btn).setOnClickListener(l);
		((TextView) mItemView.findViewById(R.id.tb_text_btn)).setText(name);
	}

	
	public DiaryDetailTextButtonItem(Context context, String name,String color ,View.OnClickListener l) {
		super(context);
		mItemView.findViewById(R.id.tb_text_btn).setOnClickListener(l);
		((TextView) mItemView.findViewById(R.id.tb_text_btn)).setText(name);
		((TextView) mItemView.findViewById(R.id.tb_text_btn)).setTextColor(Color.parseColor("#FFFFFF"));
	}
	@Override
	protected View onCreatView(Context context) {
		return mInflater.inflate(R.layout.tb_item_text_btn, null);
	}

}
