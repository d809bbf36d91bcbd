/*
 * Lets the user change their account password, or shows a second panel, depending on the "type"
 * intent extra. onCreate builds a single EDIT_PASSWORD HttpAction whose listener stores the
 * submitted new password in the account entry, saves it and closes the screen. setType shows one
 * panel and wires the ok button only in the ALTER_PWD case. submitPwd validates the three fields
 * in order, fills the action's JSON and submits it through ProtocolManager.
 */
package com.pelbevik.tbulu.pgy.acount.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelbevik.android.sysconst.MethodType;
import com.pelbevik.tbulu.pgy.R;
import com.pelbevik.tbulu.pgy.acount.AccountManager;
import com.pelbevik.tbulu.pgy.protocol.ActionListener;
import com.pelbevik.tbulu.pgy.protocol.HttpAction;
import com.pelbevik.tbulu.pgy.protocol.ProtocolManager;
import com.pelbevik.tbulu.pgy.ui.common.TemplateActivity;
import com.pelbevik.tbulu.pgy.ui.wedget.TitleBar;
import com.pelbevik.tbulu.pgy.ui.wedget.titlebar.BackItem;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PasswordActivity extends TemplateActivity implements View.OnClickListener{


	public static final int ALTER_PWD = 1;//修改密码模板
	public static final int FIND_PWD = 2;//发送密码模板
	private AccountManager mAm;
	private HttpAction mSubmitPwd;
	private ProtocolManager mPm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password);
		mAm = getManager(AccountManager.class);
		mPm = getManager(ProtocolManager.class);
		// Built once per screen; submitPwd only adds the oldPwd/newPwd keys before each submit, so
		// every attempt goes through this listener.
		mSubmitPwd = new HttpAction(MethodType.EDIT_PASSWORD, this);
		mSubmitPwd.setActionListener(new ActionListener<Void>() {
			@Override
			public void onSuccess(Void result, int pageNo) {
				dismissLoading();
				// Reads the new password back from the JSON that was sent, rather than from the
				// text field, so the saved value matches what the server received.
				mAm.getAccountEntry().accountRole.password = mSubmitPwd.getJsonParam("newPwd").toString();
				mAm.getAccountEntry().save();
				showToastInfo("修改成功");
				finish();
			}

			@Override
			public void onFailure(int resultCode, String error) {
				dismissLoading();
				showToastInfo(error);
			}
		});
		mTitleBar.addItem(new BackItem(this), TitleBar.SIDE_TYPE.LEFT);
		// A missing extra gives -1, which matches neither constant, so the panels keep their
		// layout visibility and the ok button gets no click listener.
		setType(getIntent().getIntExtra("type", -1));
	}

	@Override
	protected String getPageTag() {
		return "密码修改界面";
	}

	private void setType(int type) {
		if (type == ALTER_PWD) {
			getViewById(R.id.alter_panel).setVisibility(View.VISIBLE);
			getViewById(R.id.send_panel).setVisibility(View.GONE);
			getViewById(R.id.ok_btn).setOnClickListener(this);
			mTitleBar.setTitle(R.string.alter_pwd_title);
		} else if (type == FIND_PWD) {
			getViewById(R.id.send_panel).setVisibility(View.VISIBLE);
			getViewById(R.id.alter_panel).setVisibility(View.GONE);
			mTitleBar.setTitle(R.string.send_pwd_title);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ok_btn:
				submitPwd();
				break;
		}
	}

	private void submitPwd() {
		TextView old = getViewById(R.id.old_pwd);
		TextView newPwd = getViewById(R.id.new_pwd);
		TextView configPwd = getViewById(R.id.config_new_pwd);
		// Checks run in order and stop at the first failure with a toast: old password empty, old
		// password differs from the stored one, new password empty, confirmation empty.
		if (old.getText() == null || old.getText().length() == 0)
			showToastInfo("旧密码不能为空");
		else if (!old.getText().toString().equals(mAm.getAccountEntry().accountRole.password))
			showToastInfo("旧密码错误");
		else if (newPwd.getText() == null || newPwd.getText().length() == 0)
			showToastInfo("新密码不能为空");
		else if (configPwd.getText() == null || configPwd.getText().length() == 0)
			showToastInfo("确认密码不能为空");
		else {
			// matches() requires the whole string to be 6 to 10 characters of any kind except line
			// terminators: "abcde" (5) fails, "abcdef1234" (10) passes, and an 11-character entry
			// also fails.
			String expression = ".{6,10}";
			Pattern pattern = Pattern.compile(expression);
			Matcher matcher = pattern.matcher(newPwd.getText().toString());
			if (!matcher.matches()) {
				showToastInfo("密码输入至少6个合法字符");
				return;
			}
			// The match is checked before equality, so a too-short password is reported even when
			// both fields agree.
			if (!newPwd.getText().toString().equals(configPwd.getText().toString())) {
				showToastInfo("新密码确认错误");
			} else {
				showLoading("修改中...");
				mSubmitPwd.putJson("oldPwd", old.getText());
				mSubmitPwd.putJson("newPwd", newPwd.getText());
				mPm.submit(mSubmitPwd);
			}
		}
	}
}
