/*
 * Shows the signed-in account's username, email and phone, and routes taps on the email, phone and
 * password rows to BindActivity or PasswordActivity. Each contact field falls back to a not-bound
 * label when it is null or empty. A receiver for BindActivity.BIND_UPDATE_KEY is registered in
 * onCreate and unregistered in onDestroy, and it refreshes the two contact labels. It reads the
 * account entry rather than the broadcast's extras, which works because BindActivity saves the
 * entry before broadcasting.
 */
package com.pelbevik.tbulu.pgy.acount.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelbevik.tbulu.pgy.R;
import com.pelbevik.tbulu.pgy.acount.AccountManager;
import com.pelbevik.tbulu.pgy.ui.common.TemplateActivity;
import com.pelbevik.tbulu.pgy.ui.wedget.TitleBar;
import com.pelbevik.tbulu.pgy.ui.wedget.titlebar.BackItem;

public class AccountSafeActivity extends TemplateActivity  implements
		View.OnClickListener {
	private AccountManager mAm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_account);

		mAm = getManager(AccountManager.class);
		((TextView) findViewById(R.id.user_name)).setText(mAm
				.getAccountEntry().userRole.username);
		if(mAm.getAccountEntry().userRole.email != null && !mAm.getAccountEntry().userRole.email.isEmpty()){
			((TextView) findViewById(R.id.email)).setText(mAm
				.getAccountEntry().userRole.email);	
		}else{
			((TextView) findViewById(R.id.email)).setText("未绑定");
		}
		
		if(mAm.getAccountEntry().userRole.phone != null && !mAm.getAccountEntry().userRole.phone.isEmpty()){
			((TextView) findViewById(R.id.phone)).setText(mAm
				.getAccountEntry().userRole.phone);	
		}else{
			((TextView) findViewById(R.id.phone)).setText("未绑定");
		}

		mTitleBar.setTitle("账号与安全");
		mTitleBar.addItem(new BackItem(this), TitleBar.SIDE_TYPE.LEFT);
		findViewById(R.id.email_row).setOnClickListener(this);
		findViewById(R.id.phone_row).setOnClickListener(this);
		findViewById(R.id.pwd_row).setOnClickListener(this);

		// Registered here so the labels update while this screen sits behind BindActivity. mBr is
		// a field initializer, so it already exists when onCreate runs.
		registerReceiver(mBr, new IntentFilter(BindActivity.BIND_UPDATE_KEY));
	}
	
	@Override
	protected String getPageTag() {
		return "账户安全界面";
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Any exception from unregistering, such as for a receiver that is not registered, is
			// swallowed.
			unregisterReceiver(mBr);
		} catch (Exception e) {
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.email_row:
			// The current value is passed as content. An empty or null value makes BindActivity
			// open straight to the input form, while a set value is shown first with a change
			// button.
			redirect(BindActivity.class, "type", BindActivity.EMAIL, "content",
					mAm.getAccountEntry().userRole.email);
			break;
		case R.id.phone_row:
			redirect(BindActivity.class, "type", BindActivity.MOBILE, "content",
					mAm.getAccountEntry().userRole.phone);
			break;
		case R.id.pwd_row:
			// Only the type extra is passed, with ALTER_PWD selecting the change-password mode.
			redirect(PasswordActivity.class, "type", PasswordActivity.ALTER_PWD);
			break;

		default:
			break;
		}
	}

	private BroadcastReceiver mBr = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Uses the same null-or-empty check as onCreate and refreshes both fields, whichever
			// one the broadcast's type extra names.
			if(mAm.getAccountEntry().userRole.email != null && !mAm.getAccountEntry().userRole.email.isEmpty()){
				((TextView) findViewById(R.id.email)).setText(mAm
					.getAccountEntry().userRole.email);	
			}else{
				((TextView) findViewById(R.id.email)).setText("未绑定");
			}
			if(mAm.getAccountEntry().userRole.phone != null && !mAm.getAccountEntry().userRole.phone.isEmpty()){
				((TextView) findViewById(R.id.phone)).setText(mAm
					.getAccountEntry().userRole.phone);	
			}else{
				((TextView) findViewById(R.id.phone)).setText("未绑定");
			}
			
		};
	};
}
