/*
 * Confirmation dialog whose setters fill in a title, one of two message views and two button
 * labels, showing or hiding each view as needed. setMessage and setMessage1 share the message
 * area: each hides the other, so only the one called last shows.
 */
package com.pelbevik.tbulu.pgy.ui.wedget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.pelbevik.tbulu.pgy.R;

/**
 * 确认对话框：标题、提示内容和两个按钮。按钮只回调传入的监听，由调用者自行关闭对话框。
 */
public class AlterDialog extends Dialog {

	private TextView mTitle;
	private TextView mMessage;
	private TextView mMessage1;
	private TextView mPositive;
	private TextView mNegative;

	public AlterDialog(Context context) {
		// The style and layout are fixed here, and all five views are looked up once and then
		// reused by the setters.
		super(context, R.style.Translucent_Dialog_DimEnabled);
		setContentView(R.layout.dialog_alter);
		mTitle = (TextView) findViewById(R.id.alter_title);
		mMessage = (TextView) findViewById(R.id.alter_message);
		mMessage1 = (TextView) findViewById(R.id.alter_message1);
		mPositive = (TextView) findViewById(R.id.alter_positive);
		mNegative = (TextView) findViewById(R.id.alter_negative);
	}

	/**
	 * 设置标题并显示标题栏（setTitleGone 之后也会重新显示）
	 */
	public void setTitle(String title) {
		mTitle.setText(title);
		mTitle.setVisibility(View.VISIBLE);
	}

	public void setTitleGone() {
		mTitle.setVisibility(View.GONE);
	}

	/**
	 * 普通样式的提示内容
	 */
	public void setMessage(String message) {
		mMessage.setText(message);
		mMessage.setVisibility(View.VISIBLE);
		mMessage1.setVisibility(View.GONE);
	}

	/**
	 * 无标题样式的提示内容
	 */
	public void setMessage1(String message) {
		mMessage1.setText(message);
		mMessage1.setVisibility(View.VISIBLE);
		mMessage.setVisibility(View.GONE);
	}

	public void setPositiveButton(String text, View.OnClickListener listener) {
		mPositive.setText(text);
		// The positive button keeps the visibility the layout gives it; only its text and listener
		// change.
		mPositive.setOnClickListener(listener);
	}

	public void setNegativeButton(String text, View.OnClickListener listener) {
		mNegative.setText(text);
		mNegative.setOnClickListener(listener);
		// Setting a negative button always shows it again, undoing an earlier hideNegativeButton.
		mNegative.setVisibility(View.VISIBLE);
	}

	public void hideNegativeButton() {
		mNegative.setVisibility(View.GONE);
	}
}
