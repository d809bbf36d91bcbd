/*
 * Finishes a third-party sign-up by setting a password for the username passed in the intent.
 * onCreate reads the userName, thirdName and type extras. reg validates the two password fields
 * through check, then registers with the type and third-party name. On success it logs in with the
 * same username and password under the COMMON account type, and closes only when that login
 * succeeds.
 */
package com.pelbevik.tbulu.pgy.acount.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.pelbevik.android.sysconst.AccountType;
import com.pelbevik.tbulu.pgy.R;
import com.pelbevik.tbulu.pgy.acount.AccountManager;
import com.pelbevik.tbulu.pgy.ui.common.TemplateActivity;
import com.pelbevik.tbulu.pgy.ui.wedget.TitleBar;
import com.pelbevik.tbulu.pgy.ui.wedget.titlebar.BackItem;
import com.pelbevik.tbulu.pgy.utils.Callback;

public class UnionAccountActivity extends TemplateActivity implements
		View.OnClickListener {

	private AccountManager mAm;
	private String userName;
	private String thirdName;
	private byte type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_union_account);
		mAm = getManager(AccountManager.class);
		userName = getIntent().getStringExtra("userName");
		thirdName = getIntent().getStringExtra("thirdName");
		// If the extra is missing, type is -1, and that value is passed to register unchanged.
		type = getIntent().getByteExtra("type", (byte) -1);
		((TextView) findViewById(R.id.user_name)).setText(userName);
		initTitle();
	}

	@Override
	protected String getPageTag() {
		return "第三方登录界面";
	}

	public void initTitle() {
		mTitleBar.setTitle("设置密码");
		mTitleBar.addItem(new BackItem(this), TitleBar.SIDE_TYPE.LEFT);
	}

	/**
	 * Checks run in order and stop at the first failure. For example, "abc" fails the 6 to 10
	 * character length rule before the confirm field is checked. After that, the confirm field
	 * must be non-empty and equal to the password.
	 */
	private boolean check(CharSequence password, CharSequence configPwd) {
		String passwordRegex = ".{6,10}";
		java.util.regex.Pattern passwordPattern = java.util.regex.Pattern.compile(passwordRegex);
		java.util.regex.Matcher passwordMatcher = passwordPattern.matcher(password);
		if (!passwordMatcher.matches()) {
			showToastInfo("密码输入至少6个合法字符");
			return false;
		}
		if (TextUtils.isEmpty(configPwd)) {
			showToastInfo("确认密码不能为空");
			return false;
		} else if (!password.toString().equals(configPwd.toString())) {
			showToastInfo("两次密码输入不相同");
			return false;
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_finish:
			reg();
			break;
		}
	}

	/** 注册成功后用新密码登录 */
	private void reg() {
		final CharSequence password = ((TextView) findViewById(R.id.pwd))
				.getText();
		CharSequence config = ((TextView) findViewById(R.id.pwd_config))
				.getText();
		if (check(password, config)) {
			showLoading("注册中");
			mAm.register(userName, password.toString(), type, thirdName,
					new Callback<Object>() {
						@Override
						protected void onSucceed(Object object) {
							dismissLoading();
							// The loading text is swapped between the register and login steps so
							// one dialog covers both.
							showLoading("登录中");
							mAm.loginByCommon(userName, password.toString(), AccountType.COMMON.value(),
									new Callback<String>() {
										@Override
										protected void onSucceed(
												String object) {
											dismissLoading();
											finish();
										}

										@Override
										protected void onError(Object object) {
											dismissLoading();
											// A failed login leaves this page open even though
											// registration already succeeded; the error must be
											// non-null for toString.
											showToastInfo(object.toString());
										}
									});
						}

						@Override
						protected void onError(Object error) {
							dismissLoading();
							showToastInfo(error.toString());
						}
					});
		}
	
	}

}
