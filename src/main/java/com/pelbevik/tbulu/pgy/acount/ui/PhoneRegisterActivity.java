/*
 * First step of phone registration: the user enters an 11-digit number and must tick the agreement
 * checkbox before anything is sent. onRegister asks the server whether the number already belongs
 * to an account. If it does not, onRegister requests an SMS validation code and opens
 * PhoneRegisterBindActivity with the phone and the user name the server returned. A broadcast
 * receiver registered in onCreate lets the bind screen close this activity once registration ends.
 * The number field is prefilled from the device's line number when one is available.
 */
package com.pelbevik.tbulu.pgy.acount.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.pelbevik.android.sysconst.AccountType;
import com.pelbevik.android.sysconst.MethodType;
import com.pelbevik.tbulu.pgy.R;
import com.pelbevik.tbulu.pgy.acount.entry.CheckUnionEntry;
import com.pelbevik.tbulu.pgy.protocol.ActionListener;
import com.pelbevik.tbulu.pgy.protocol.HttpAction;
import com.pelbevik.tbulu.pgy.protocol.ProtocolManager;
import com.pelbevik.tbulu.pgy.ui.common.TemplateActivity;
import com.pelbevik.tbulu.pgy.ui.wedget.TitleBar;
import com.pelbevik.tbulu.pgy.ui.wedget.titlebar.BackItem;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhoneRegisterActivity extends TemplateActivity implements View.OnClickListener {
	private TextView tv_pelbevik_account;
	private EditText phoneNum;
	private ProtocolManager mPm;
	/**
	 * Action string that PhoneRegisterBindActivity broadcasts after registration, whether or not
	 * the follow-up login succeeds.
	 */
	public static final String PhoneRegisterFinish = "phone.register.finish";
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (PhoneRegisterFinish.equals(intent.getAction())) {
				finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phone_register);
		tv_pelbevik_account = getViewById(R.id.tv_pelbevik_account);
		phoneNum = getViewById(R.id.phone_num);
		mPm = getManager(ProtocolManager.class);
		// The span covers the whole text, from 0 to its length, so the entire agreement link is
		// shown in green.
		SpannableStringBuilder ssb = new SpannableStringBuilder(Html.fromHtml("<u>使用协议<u/>"));
		ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_green)),
				0, ssb.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		((TextView) findViewById(R.id.heilight)).setText(ssb);
		findViewById(R.id.heilight).setOnClickListener(this);
		// getLine1Number can be empty; only a non-empty value overwrites the field.
		TelephonyManager phoneMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (!TextUtils.isEmpty(phoneMgr.getLine1Number())) {
			((TextView) findViewById(R.id.phone_num)).setText(phoneMgr.getLine1Number());
		}
		tv_pelbevik_account.setOnClickListener(this);
		initTitle();
		IntentFilter filter = new IntentFilter(PhoneRegisterFinish);
		// Registered here so the finish broadcast from the bind screen reaches this activity while
		// it is still on the back stack.
		registerReceiver(mReceiver, filter);
	}

	@Override
	protected String getPageTag() {
		return "手机号码注册界面";
	}

	private void initTitle() {
		mTitleBar.addItem(new BackItem(this), TitleBar.SIDE_TYPE.LEFT);
		mTitleBar.setTitle("手机注册");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.heilight:
				startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://www.appsite.example/newpages/app_notes.htm")));
				break;
			case R.id.btnRegister:
				// Registration only starts when the agreement checkbox is ticked; otherwise a
				// toast explains why.
				if (((CheckBox) findViewById(R.id.chk_reg)).isChecked())
					onRegister();
				else
					showToastInfo("需要同意使用协议");
				break;
			case R.id.tb_text_btn:
				redirect(RegisterActivity.class);
				finish();
				break;
			case R.id.tv_pelbevik_account:
				redirect(LoginActivity.class);
				finish();
				break;
		}
	}

	private void onRegister() {
		if (check(phoneNum.getText())) {
			showLoading("发送中");
			final String phone = phoneNum.getText().toString();
			// First of two chained requests: account check, then SMS code. The loading indicator
			// stays up across both and is dismissed in whichever callback ends the chain.
			HttpAction action = new HttpAction(MethodType.CHECK_THIRD_PARTY_ACCOUNT, this);
			action.putJson("account", phone);
			action.putJson("accountType", AccountType.PHONE.value());
			action.setActionListener(new ActionListener<CheckUnionEntry>() {
				@Override
				public void onSuccess(final CheckUnionEntry entry, int pageNo) {
					// Only two results are acted on. A result of 2 sends the code and moves on to
					// the bind screen. A result of 1 shows a dialog whose button opens login and
					// closes this screen.
					if (entry.checkResult == 2) {
						HttpAction action = new HttpAction(MethodType.SEND_VALI_DATE_CODE, PhoneRegisterActivity.this);
						action.putJson("mobileNumber", phone);
						action.setActionListener(new ActionListener<Void>() {
							@Override
							public void onSuccess(Void result, int pageNo) {
								dismissLoading();
								// Passes the user name from the check response, which the bind
								// screen later uses for both register and login.
								redirect(PhoneRegisterBindActivity.class, "phone", phone, "userName", entry.username);
							}

							@Override
							public void onFailure(int resultCode, String error) {
								dismissLoading();
								showToastInfo(error);
							}
						});
						mPm.submit(action);
					} else if (entry.checkResult == 1) {
						dismissLoading();
						showAlterDialog("登陆", "你的号码已经注册，请直接登陆", new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								redirect(LoginActivity.class);
								finish();
							}
						});
					}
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

	/**
	 * Shows a toast and returns false for empty input or anything other than exactly 11 digits.
	 * For example, "1234567890" (10 digits) fails and "12345678901" passes.
	 */
	private boolean check(Editable mobile) {
		if (!TextUtils.isEmpty(mobile)) {
			String expression = "\\d{11}";
			Pattern pattern = Pattern.compile(expression);
			Matcher matcher = pattern.matcher(mobile);
			if (!matcher.matches()) {
				showToastInfo("手机号码输入错误");
				return false;
			}
			return true;
		} else {
			showToastInfo("号码不能为空");
			return false;
		}
	}
}
