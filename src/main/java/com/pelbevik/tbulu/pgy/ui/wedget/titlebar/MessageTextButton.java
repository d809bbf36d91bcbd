/*
 * Title-bar text button that inflates the shared text-button layout and puts the given label and
 * click listener on its inner tb_text_btn view.
 */
package com.pelbevik.tbulu.pgy.ui.wedget.titlebar;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.pelbevik.tbulu.pgy.R;

public class MessageTextButton extends TitleBarItem {

	public MessageTextButton(Context context, String name, View.OnClickListener l) {
		super(context);
		mItemView.findViewById(R.id.tb_text_btn).setOnClickListener(l);
    ((TextView) mItemView.findViewById(R.id.tb_text_btn)).setText(name);
	}

	@Override
	protected View onCreatView(Context context) {
	    return mInflater.inflate(R.layout.tb_item_text_btn, null);
	}

}
