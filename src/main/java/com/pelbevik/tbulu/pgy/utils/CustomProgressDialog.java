/*
 * Loading dialog whose spinner and message label are built in code by createDialog. Because the
 * constructor is private, createDialog is the only way to get one, and setMessage then fills the
 * label it created.
 */
package com.pelbevik.tbulu.pgy.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载中对话框: 转圈进度条加一行提示文字, 界面在代码中构建.
 */
public class CustomProgressDialog extends Dialog {

	private TextView mMessage;

	private CustomProgressDialog(Context context) {
		super(context);
	}

	public static CustomProgressDialog createDialog(Context context) {
		CustomProgressDialog dialog = new CustomProgressDialog(context);
		// Window features have to be requested before setContentView.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		float density = context.getResources().getDisplayMetrics().density;
		int pad = (int) (16 * density);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.CENTER);
		root.setPadding(pad, pad, pad, pad);
		root.setBackgroundColor(0xCC000000);
		root.addView(new ProgressBar(context));
		dialog.mMessage = new TextView(context);
		dialog.mMessage.setTextColor(Color.WHITE);
		dialog.mMessage.setPadding(0, pad / 2, 0, 0);
		root.addView(dialog.mMessage);

		dialog.setContentView(root);
		if (dialog.getWindow() != null) {
			// A transparent window background leaves only the root's semi-transparent black panel
			// visible.
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		}
		// Only a touch outside is ignored; the back key can still cancel the dialog.
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	public CustomProgressDialog setMessage(String msg) {
		mMessage.setText(msg);
		return this;
	}
}
