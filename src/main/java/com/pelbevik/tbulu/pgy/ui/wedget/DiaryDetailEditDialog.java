/*
 * A centered, dimmed dialog with one editable text field and a confirm image button, built in its
 * constructor. Callers fill the field with setEditText, read it back with getEditText, and can
 * take over the button's clicks with setdiarydetail_Click.
 */
package com.pelbevik.tbulu.pgy.ui.wedget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.pelbevik.tbulu.pgy.R;
import com.pelbevik.tbulu.pgy.logic.database.table.DiaryDB;
import com.pelbevik.tbulu.pgy.logic.entry.item.DiaryItem;

public class DiaryDetailEditDialog extends Dialog implements View.OnClickListener {
	
	private EditText editText;
	private ImageView btn_diarydetail_ok;

	/**
	 * 日记
	 */
	private DiaryItem mdiaryItem;
	
	/**
	 * Field initializers run after the Dialog super constructor, so the window already exists here
	 * and its attributes can be read.
	 */
	private Window mWindow = getWindow();
	/**
	 * 窗口属性
	 */
	private WindowManager.LayoutParams mWmParams = mWindow.getAttributes();
	
	private DiaryDB mDiaryDB;
	
	public DiaryDetailEditDialog(Context context) {
		super(context,R.style.Translucent_Dialog_DimEnabled);
		// 设置水平和垂直方向上的位置，这里设置成正中央。
        mWmParams.gravity = Gravity.CENTER;
		// The layout must be set before the findViewById calls below, which would otherwise return
		// null.
		setContentView(R.layout.view_editor_diarydetail);
		editText = (EditText) this.findViewById(R.id.diarydetail_editText);
		btn_diarydetail_ok = (ImageView) this.findViewById(R.id.btn_diarydetail_ok);
		btn_diarydetail_ok.setOnClickListener(this);
		mDiaryDB=DiaryDB.getInstance(context);
	}
	/**
	 * 获取文本
	 */
	public String getEditText(){
		return editText.getText()==null ? null:editText.getText().toString();
	}
	
	/**
	 * 设置文本，为空时显示提示
	 */
	public void setEditText(String content){
		// Null and empty content are treated the same: the field is cleared and the hint is shown
		// instead.
		if (content == null || content.isEmpty()) {
			editText.setText("");
			editText.setHint("说点什么吧！");
		}else {
			editText.setText(content);
		}
	}
	
	/**
	 * A view holds only one click listener, so this replaces the dialog's own listener and onClick
	 * below no longer runs for this button.
	 */
	public void setdiarydetail_Click(View.OnClickListener clk){
		findViewById(R.id.btn_diarydetail_ok).setOnClickListener(clk);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_diarydetail_ok:
			
			break;
		}
	}
}
