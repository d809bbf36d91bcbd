/*
 * Registers a normal account from a username, a password and a confirm password, then logs in with
 * them. onRegister validates the input through check and the confirm field, then calls
 * AccountManager.register. On success it immediately calls loginByCommon with the same
 * credentials. A successful login fires "logined.event", opens UserSettingActivity and closes this
 * page; a failed login only reports that registration succeeded and closes. The loading dialog
 * stays up across both calls and is dismissed in each final callback.
 */
package com.pelbevik.tbulu.pgy.acount.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.pelbevik.android.sysconst.AccountType;
import com.pelbevik.tbulu.pgy.R;
import com.pelbevik.tbulu.pgy.acount.AccountManager;
import com.pelbevik.tbulu.pgy.logic.event.EventManager;
import com.pelbevik.tbulu.pgy.logic.event.item.Event;
import com.pelbevik.tbulu.pgy.logic.log.Logger;
import com.pelbevik.tbulu.pgy.ui.UserSettingActivity;
import com.pelbevik.tbulu.pgy.ui.common.TemplateActivity;
import com.pelbevik.tbulu.pgy.ui.wedget.TitleBar;
import com.pelbevik.tbulu.pgy.ui.wedget.titlebar.BackItem;
import com.pelbevik.tbulu.pgy.utils.Callback;

public class RegisterActivity extends TemplateActivity implements View.OnClickListener {
	private EditText txtUsername, txtPassword,configTxtPassword;
	private EventManager mEm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mEm must be set here because the login callback uses it to notify listeners.
		mEm=getManager(EventManager.class);
		setContentView(R.layout.activity_register);
		txtUsername = getViewById(R.id.txtUsername);
		txtPassword = getViewById(R.id.txtPassword);
		configTxtPassword=getViewById(R.id.config_txtPassword);
		mTitleBar.addItem(new BackItem(this), TitleBar.SIDE_TYPE.LEFT);
		mTitleBar.setTitle(R.string.reg_title);
	}
	
	
	@Override
	protected String getPageTag() {
		return "注册界面";
	}
	
	/** 注册事件选择 */
	@Override
	public void onClick(View v) {
		// Only btnRegister is handled; clicks from any other view id are ignored.
		switch (v.getId()) {
		/** 注册 */
		case R.id.btnRegister:
			onRegister();
			break;
		}
	}
	/** 注册实现 */
	private void onRegister() {

		// Both fields are trimmed, but the confirm field is compared untrimmed below, so it must
		// equal the trimmed password exactly.
		final String username = txtUsername.getText().toString().trim();
		final String password = txtPassword.getText().toString().trim();
		if (check(username, password)) {
			if(TextUtils.isEmpty(configTxtPassword.getText()))
			{
				showToastInfo("确认密码不能为空");
			}
			else if(!password.equals(configTxtPassword.getText().toString()))
			{
				showToastInfo("两次密码输入不相同");
			}
			else
			{
				showLoading("注册中...");
				final AccountManager am = getManager(AccountManager.class);
				am.register(username, password,
						new Callback<Object>() {
							@Override
							protected void onSucceed(Object object) {
								// The login uses the COMMON account type, so it reuses the plain
								// username and password just registered.
								am.loginByCommon(username, password, AccountType.COMMON.value(),
										new Callback<String>() {
											@Override
											protected void onSucceed(String object) {
												dismissLoading();
												Logger.d("注册成功！");
												Logger.d("登录成功");
												mEm.notifyListener(new Event("logined.event"));
												redirect(UserSettingActivity.class);
												finish();
											}
											@Override
											protected void onError(Object object) {
												dismissLoading();
												showToastInfo("注册成功！");
												finish();
											}
										});
							}

							@Override
							protected void onError(Object err) {
								dismissLoading();
								// The callback's error text is shown when present; otherwise a
								// generic failure message appears.
								showToastInfo(err != null ? err.toString() : "注册失败！");
							}
						});
			}
		} 
	}

	/** 注册输入效验 */
	private boolean check(String username, String password) {
		// matches() requires the whole username to fit the pattern, which limits it to 2 to 64
		// characters.
		String usernameRegex = "[\\w-\\.]{2,64}";
		java.util.regex.Pattern usernamePattern = java.util.regex.Pattern
				.compile(usernameRegex);
		java.util.regex.Matcher usernameMatcher = usernamePattern
				.matcher(username);
		if (!usernameMatcher.matches()) {
			showToastInfo("用户名输入至少2个中英数合法字符");
			return false;
		}

		// The password must be 6 to 10 characters long. "abcde" fails, and so does an 11-character
		// password, although the message mentions only the minimum.
		String passwordRegex = ".{6,10}";
		java.util.regex.Pattern passwordPattern = java.util.regex.Pattern
				.compile(passwordRegex);
		java.util.regex.Matcher passwordMatcher = passwordPattern
				.matcher(password);
		if (!passwordMatcher.matches()) {
			showToastInfo("密码输入至少6个合法字符");
			return false;
		}
		return true;
	}


}
