/*
 * Second step of phone registration: it verifies the SMS code, then lets the user set a password
 * and creates the account. The screen starts on the code panel. A successful CHECK_VALI_DATE_CODE
 * swaps it to the password panel. A 180-second countdown in the shared time field keeps the resend
 * button disabled; each Timer tick is posted to the UI thread. onRegister registers with the PHONE
 * account type and then logs in with the COMMON type. Both login outcomes broadcast
 * PhoneRegisterFinish so the first registration screen closes, then finish this one.
 */
package com.pelbevik.tbulu.pgy.acount.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pelbevik.android.sysconst.AccountType;
import com.pelbevik.android.sysconst.MethodType;
import com.pelbevik.tbulu.pgy.R;
import com.pelbevik.tbulu.pgy.acount.AccountManager;
import com.pelbevik.tbulu.pgy.logic.event.EventManager;
import com.pelbevik.tbulu.pgy.logic.event.item.Event;
import com.pelbevik.tbulu.pgy.protocol.ActionListener;
import com.pelbevik.tbulu.pgy.protocol.HttpAction;
import com.pelbevik.tbulu.pgy.protocol.ProtocolManager;
import com.pelbevik.tbulu.pgy.ui.UserSettingActivity;
import com.pelbevik.tbulu.pgy.ui.common.TemplateActivity;
import com.pelbevik.tbulu.pgy.ui.wedget.TitleBar;
import com.pelbevik.tbulu.pgy.ui.wedget.titlebar.BackItem;
import com.pelbevik.tbulu.pgy.utils.Callback;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhoneRegisterBindActivity extends TemplateActivity implements View.OnClickListener{
	private String phone;
	private int type;
	public static final int CHECK_VOIL_CODE = 1;//验证的页面
	public static final int SETTING_PWD = 2;//设置密码页面
	private ProtocolManager mPm;
	private int time ;
	private String userName;
	private AccountManager mAm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phone_bind);
		phone = getIntent().getStringExtra("phone");
		userName = getIntent().getStringExtra("userName");
		mPm = getManager(ProtocolManager.class);
		mAm = getManager(AccountManager.class);
		type = CHECK_VOIL_CODE;
		// Countdown length in seconds. The code was already sent by PhoneRegisterActivity, so the
		// resend button starts disabled.
		time = 180;
		mTitleBar.addItem(new BackItem(this), TitleBar.SIDE_TYPE.LEFT);
		mTitleBar.setTitle("手机注册");
		((Button) findViewById(R.id.send_again)).setText(time + "秒");
		findViewById(R.id.send_again).setEnabled(false);
		// The first tick fires after one second and then repeats every second until SendTimerTask
		// cancels itself.
		new Timer().schedule(new SendTimerTask(), 1 * 1000L, 1 * 1000L);
	}

	@Override
	protected String getPageTag() {
		return "手机号码注册绑定界面";
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.bind_btn:
				checkCode();
				break;
			case R.id.send_again:
				sendAgain();
				break;
			case R.id.setting_pwd_btn:
				onRegister();
				break;
		}
	}

	private void sendAgain() {
		HttpAction action = new HttpAction(MethodType.SEND_VALI_DATE_CODE, this);
		action.putJson("mobileNumber", phone);
		action.setActionListener(new ActionListener<Void>() {
			@Override
			public void onSuccess(Void result, int pageNo) {
				((Button) findViewById(R.id.send_again)).setText(time + "秒");
				findViewById(R.id.send_again).setEnabled(false);
				// A successful resend starts a fresh countdown from the current time value, which
				// the finished countdown has reset to 180.
				new Timer().schedule(new SendTimerTask(), 1 * 1000L, 1 * 1000L);
			}

			@Override
			public void onFailure(int resultCode, String error) {
				showToastInfo(error);
			}
		});
		mPm.submit(action);
	}

	private class SendTimerTask extends TimerTask {
		@Override
		public void run() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Post-decrement compares the old value. Starting at 180, the ticks show 179
					// down to 0. On the next tick time is 0, so it becomes -1, the countdown ends
					// and the button is re-enabled, 181 ticks in all.
					if (time-- == 0) {
						// Runnable has no cancel, so this resolves to SendTimerTask.cancel() and
						// stops further runs of this timer task.
						cancel();
						((Button) findViewById(R.id.send_again)).setText("重新发送");
						findViewById(R.id.send_again).setEnabled(true);
						// Reset needed because the post-decrement left time at -1; the next
						// countdown would otherwise start from there.
						time = 180;
					} else {
						((Button) findViewById(R.id.send_again)).setText(time + "秒");
					}
				}
			});
		}
	}

	/**
	 * The password must be 6 to 10 characters, the confirmation non-empty, and both equal as
	 * strings. Each failure shows its own toast and returns false.
	 */
	private boolean check(CharSequence password, CharSequence configPwd) {
		String expression = ".{6,10}";
		Pattern pattern = Pattern.compile(expression);
		Matcher matcher = pattern.matcher(password);
		if (!matcher.matches()) {
			showToastInfo("密码输入至少6个合法字符");
			return false;
		} else if (TextUtils.isEmpty(configPwd)) {
			showToastInfo("确认密码不能为空");
			return false;
		} else if (!password.toString().equals(configPwd.toString())) {
			showToastInfo("两次密码输入不相同");
			return false;
		}
		return true;
	}

	private void onRegister() {
		final CharSequence password = ((TextView) findViewById(R.id.pwd)).getText();
		CharSequence config = ((TextView) findViewById(R.id.pwd_config)).getText();
		if (check(password, config)) {
			showLoading("注册中");
			final AccountManager am = getManager(AccountManager.class);
			// Uses the user name that PhoneRegisterActivity received from the account check, with
			// the verified phone attached.
			am.register(userName, password.toString(), AccountType.PHONE.value(),
					phone, new Callback<Object>() {
						@Override
						protected void onSucceed(Object object) {
							// Logs in right after registering, with the same user name and
							// password, so the user lands on the settings screen already signed
							// in.
							am.loginByCommon(userName, password.toString(), AccountType.COMMON.value(), new Callback<String>() {
								@Override
								protected void onSucceed(String object) {
									dismissLoading();
									((EventManager) getManager(EventManager.class)).notifyListener(new Event("logined.event"));
									redirect(UserSettingActivity.class);
									sendBroadcast(new Intent(PhoneRegisterActivity.PhoneRegisterFinish));
									finish();
								}

								// A failed login still counts as a completed registration: it
								// shows a success toast and closes both screens, without the
								// settings redirect.
								@Override
								protected void onError(Object object) {
									dismissLoading();
									showToastInfo("注册成功！");
									sendBroadcast(new Intent(PhoneRegisterActivity.PhoneRegisterFinish));
									finish();
								}
							});
						}

						@Override
						protected void onError(Object err) {
							dismissLoading();
							// Falls back to a generic failure message when the callback gives no
							// error object.
							showToastInfo(err != null ? err.toString() : "注册失败！");
						}
					});
		}
	}

	private void checkCode() {
		if (TextUtils.isEmpty(((EditText) findViewById(R.id.code)).getText()))
			showToastInfo("验证码不能为空");
		else {
			showLoading("校验中");
			HttpAction action = new HttpAction(MethodType.CHECK_VALI_DATE_CODE, this);
			action.putJson("mobileNumber", phone);
			action.putJson("validateCode", ((EditText) findViewById(R.id.code)).getText());
			action.putJson("requestUserInfo", 1);
			action.setActionListener(new ActionListener<Void>() {
				@Override
				public void onSuccess(Void result, int pageNo) {
					dismissLoading();
					// Hides the code panel and shows the password panel, the only way the password
					// form becomes reachable.
					findViewById(R.id.vild_code_panel).setVisibility(View.GONE);
					findViewById(R.id.pwd_panel).setVisibility(View.VISIBLE);
					((TextView)findViewById(R.id.title_info)).setText("请为账号设置密码");
				}

				@Override
				public void onFailure(int resultCode, String error) {
					dismissLoading();
					showToastInfo(error);
				}
			});
			mPm.submit(action);
		}
	}
}
