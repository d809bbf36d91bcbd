/*
 * Shows the user's message list, with the title bar's right button switching the adapter between a
 * normal view and a delete mode. The adapter is attached to the list, started with moveToFirst,
 * and then given a listener that it calls to show or hide this activity's wait dialog. The "编辑"
 * and "完成" buttons replace each other on the right side of the title bar. Each one sets the
 * adapter's delete flag and forces a redraw so the rows pick up the new mode.
 */
package com.pelbevik.tbulu.pgy.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.pelbevik.tbulu.pgy.R;
import com.pelbevik.tbulu.pgy.ui.adapter.MessageListAdapter;
import com.pelbevik.tbulu.pgy.ui.common.TemplateActivity;
import com.pelbevik.tbulu.pgy.ui.wedget.TitleBar;
import com.pelbevik.tbulu.pgy.ui.wedget.titlebar.BackItem;
import com.pelbevik.tbulu.pgy.ui.wedget.titlebar.DiaryDetailTextButtonItem;
import com.pelbevik.tbulu.pgy.utils.CustomProgressDialog;

/**
 * 消息
 *
 */
public class MessageActivity extends TemplateActivity implements View.OnClickListener{
	private MessageListAdapter messageListAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_common);
		showLoading("加载中");
		messageListAdapter = new MessageListAdapter(this);
		ListView listView = ((ListView) findViewById(com.pelbevik.tbulu.pgy.R.id.list));
		listView.setAdapter(messageListAdapter);
		messageListAdapter.moveToFirst();
		// The adapter calls these two methods around its own work, and they map onto the single
		// lazily created dialog below.
		messageListAdapter.setProgressListener(new MessageListAdapter.ProgressListener() {
			@Override
			public void ProgressShow() {
				startProgressDialog();
			}
			@Override
			public void ProgressDismiss() {
				stopProgressDialog();
			}
		});
		mTitleBar.setTitle("我的消息");
		mTitleBar.addItem(new BackItem(this),TitleBar.SIDE_TYPE.LEFT);
		setRightMessageBtn();
	}
	@Override
	protected String getPageTag() {
		return "消息界面";
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tb_text_btn:
			break;
		}
	}
	private void setRightMessageBtn(){
		// The right side is cleared first, so only one of the two buttons is present at a time.
		mTitleBar.removeBySide(TitleBar.SIDE_TYPE.RIGHT);
		mTitleBar.addItem(new DiaryDetailTextButtonItem(this, "编辑", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty list has nothing to delete, so edit mode is not entered and the button
				// stays as it is.
				if(messageListAdapter.getCount()==0){
					return;
				}
				setRightMessageBtnSel();
				messageListAdapter.iSetDelFlag(true);
				messageListAdapter.notifyDataSetChanged();
			}
		}), TitleBar.SIDE_TYPE.RIGHT);
	}
	
	private void setRightMessageBtnSel(){
		mTitleBar.removeBySide(TitleBar.SIDE_TYPE.RIGHT);
		mTitleBar.addItem(new DiaryDetailTextButtonItem(this, "完成", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setRightMessageBtn();
				messageListAdapter.iSetDelFlag(false);
				messageListAdapter.notifyDataSetChanged();
			}
		}), TitleBar.SIDE_TYPE.RIGHT);
	}
	private CustomProgressDialog progressDialog_custom;
	public void startProgressDialog() {
		// A dialog that already exists is reused; stopProgressDialog drops the reference, so the
		// first start after a stop builds a new one.
		if (progressDialog_custom == null) {
			progressDialog_custom = CustomProgressDialog.createDialog(this);
			progressDialog_custom.setMessage("请稍等");
		}
		progressDialog_custom.show();
	}
	public void stopProgressDialog() {
		// The null check makes a stop call with no dialog open, or a repeated stop, do nothing.
		if (progressDialog_custom != null) {
			progressDialog_custom.dismiss();
			progressDialog_custom = null;
		}
	}
}
