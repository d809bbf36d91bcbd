/*
 * Centered dialog with one text field and an OK button. Callers attach the OK action with
 * setSureClick and read the input with getEditText, and subclasses reach the field through the
 * protected editText.
 */
package com.pelbevik.tbulu.pgy.ui.wedget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import com.pelbevik.tbulu.pgy.R;

/**
 * * 名称编辑对话框（日记名称；旅程名称见其子类），确定按钮执行 setSureClick 设置的监听
 */
public class EditorDialog extends Dialog {

	protected EditText editText;

	public EditorDialog(Context context) {
		super(context, R.style.Translucent_Dialog_DimEnabled);
		getWindow().getAttributes().gravity = Gravity.CENTER;
		setContentView(R.layout.dialog_editor);
		editText = (EditText) findViewById(R.id.editor_text);
	}

	/**
	 * 获取输入的文本
	 */
	public String getEditText() {
		return editText.getText() == null ? null : editText.getText().toString();
	}

	public void setSureClick(View.OnClickListener clk) {
		// Each call replaces the previous OK listener.
		findViewById(R.id.editor_ok).setOnClickListener(clk);
	}
}
