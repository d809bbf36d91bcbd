package com.pelbevik.tbulu.pgy.ui.wedget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import com.pelbevik.tbulu.pgy.R;

/**
 * 旅程名称编辑对话框，确定按钮执行 setSureClick 设置的监听
 */
public class EditorDialog_EditTripName extends Dialog {

	private EditText editText;

	public EditorDialog_EditTripName(Context context) {
		super(context, R.style.Translucent_Dialog_DimEnabled);
		getWindow().getAttributes().gravity = Gravity.CENTER;
		setContentView(R.layout.dialog_editor_trip_name);
		editText = (EditText) findViewById(R.id.trip_name_text);
	}

	/**
	 * 获取输入的文本
	 */
	public String getEditText() {
		return editText.getText() == null ? null : editText.getText().toString();
	}

	/**
	 * 预填当前旅程名称，光标放在末尾
	 */
	public void setEditText(String content) {
		editText.setText(content == null ? "" : content);
		editText.setSelection(editText.getText().length());
	}

	public void setSureClick(View.OnClickListener clk) {
		findViewById(R.id.trip_name_ok).setOnClickListener(clk);
	}
}
