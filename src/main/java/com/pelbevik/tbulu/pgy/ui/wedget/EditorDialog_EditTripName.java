/*
 * Trip-name variant of the editor dialog that adds a hint and can prefill the current name with
 * the cursor placed at its end.
 */
package com.pelbevik.tbulu.pgy.ui.wedget;

import android.content.Context;

/**
 * 旅程名称编辑对话框，确定按钮执行 setSureClick 设置的监听
 */
public class EditorDialog_EditTripName extends EditorDialog {

	public EditorDialog_EditTripName(Context context) {
		super(context);
		editText.setHint("请输入旅程名称");
	}

	/**
	 * 预填当前旅程名称，光标放在末尾
	 */
	public void setEditText(String content) {
		editText.setText(content == null ? "" : content);
		editText.setSelection(editText.getText().length());
	}
}
