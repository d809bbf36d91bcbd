/*
 * Plain title-bar text button: after the base constructor inflates the text-button layout, the
 * constructor sets the label and attaches the listener to tb_text_btn, not to the root view.
 */
package com.pelbevik.tbulu.pgy.ui.wedget.titlebar;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.pelbevik.tbulu.pgy.R;

/**文字按钮
 * 
 *
 */
public class TextButtonItem extends TitleBarItem {

	public TextButtonItem(Context context, String name, View.OnClickListener l) {
		super(context);
		mItemView.findViewById(R.id.tb_text_btn).setOnClickListener(l);
		((TextView) mItemView.findViewById(R.id.tb_text_btn)).setText(name);
	}

	@Override
	protected View onCreatView(Context context) {
		return mInflater.inflate(R.layout.tb_item_text_btn, null);
	}

}
