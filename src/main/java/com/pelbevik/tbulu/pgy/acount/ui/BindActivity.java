/*
 * Binds or changes a phone number or email for the account; the type extra chooses which, and the
 * current value arrives as content. When a value already exists, the screen first shows it and
 * hides the input panel. The first tap on the button then only reveals the input form, and later
 * taps validate and submit. A phone number goes through a validation-code request and then a
 * BindDialog confirmation, while an email is bound by a single request. Both paths save the new
 * value to the account entry, broadcast BIND_UPDATE_KEY within this package and finish.
 */
package com.pelbevik.tbulu.pgy.acount.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelbevik.android.sysconst.MethodType;
import com.pelbevik.tbulu.pgy.R;
import com.pelbevik.tbulu.pgy.acount.AccountManager;
import com.pelbevik.tbulu.pgy.protocol.ActionListener;
import com.pelbevik.tbulu.pgy.protocol.HttpAction;
import com.pelbevik.tbulu.pgy.protocol.ProtocolManager;
import com.pelbevik.tbulu.pgy.ui.common.TemplateActivity;
import com.pelbevik.tbulu.pgy.ui.wedget.BindDialog;
import com.pelbevik.tbulu.pgy.ui.wedget.TitleBar;
import com.pelbevik.tbulu.pgy.ui.wedget.titlebar.BackItem;
import com.pelbevik.tbulu.pgy.utils.Callback;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BindActivity extends TemplateActivity implements View.OnClickListener {
	/**
	 * Action of the broadcast sent after a successful bind; AccountSafeActivity listens for it.
	 */
	public static final String BIND_UPDATE_KEY = "bind.update.key";
	public static final int EMAIL = 1;
	public static final int MOBILE = 2;

	private ProtocolManager mPm;
	private AccountManager mAm;
	private TextView tv_title_info;
	/**
	 * EMAIL or MOBILE. It is -1 when the extra is missing, in which case no title is set and
	 * button taps do nothing.
	 */
	private int type;
	private String content;
	/**
	 * True once the input form is showing. With an existing content value it stays false until the
	 * first tap, which makes that tap switch to the form instead of submitting.
	 */
	private boolean isSwitched;
	private BindDialog bandDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind);

		mPm = getManager(ProtocolManager.class);
		mAm = getManager(AccountManager.class);
		type = getIntent().getIntExtra("type", -1);
		content = getIntent().getStringExtra("content");
		isSwitched = false;

		mTitleBar.addItem(new BackItem(this), TitleBar.SIDE_TYPE.LEFT);
		tv_title_info = getViewById(R.id.title_info);
		findViewById(R.id.bind_btn).setOnClickListener(this);

		if (type == MOBILE) {
			if (TextUtils.isEmpty(content)) {
				switch2InputMobile();
			} else {
				tv_title_info.setText("已绑定手机" + content);
				((TextView) findViewById(R.id.bind_btn)).setText("更换手机号码");
				findViewById(R.id.input_panel).setVisibility(View.GONE);
			}
			mTitleBar.setTitle("手机号码");
		} else if (type == EMAIL) {
			if (TextUtils.isEmpty(content)) {
				switch2InputEmail();
			} else {
				tv_title_info.setText("已绑定邮箱" + content);
				((TextView) findViewById(R.id.bind_btn)).setText("更换其他邮箱");
				tv_title_info.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_binded), null, null, null);
				findViewById(R.id.input_panel).setVisibility(View.GONE);
			}
			mTitleBar.setTitle("邮箱地址");
		}
		// One dialog is created per screen and reused by every successful code request in
		// bindMobile.
		bandDialog = new BindDialog(this);
	}
	
	@Override
	protected String getPageTag() {
		return "绑定联系方式界面";
	}


	/**
	 * The switch2 methods serve the no-value case from onCreate and the switch1 methods serve the
	 * change case from onClick. Each pair differs only in its hint text.
	 */
	private void switch2InputEmail() {
		tv_title_info.setText(R.string.bind_email_title);
		((TextView) findViewById(R.id.input_title)).setText("邮箱");
		((EditText) findViewById(R.id.editor)).setHint("请输入你的邮箱地址");
		((TextView) findViewById(R.id.bind_btn)).setText(R.string.sure_btn);
		findViewById(R.id.input_panel).setVisibility(View.VISIBLE);
		isSwitched = true;
	}

	private void switch1InputEmail() {
		tv_title_info.setText(R.string.bind_email_title);
		((TextView) findViewById(R.id.input_title)).setText("邮箱");
		((EditText) findViewById(R.id.editor)).setHint("请输入你的新邮箱地址");
		((TextView) findViewById(R.id.bind_btn)).setText(R.string.sure_btn);
		findViewById(R.id.input_panel).setVisibility(View.VISIBLE);
		isSwitched = true;
	}

	private void switch2InputMobile() {
		tv_title_info.setText(R.string.bind_mobile_title);
		((TextView) findViewById(R.id.input_title)).setText("手机");
		((EditText) findViewById(R.id.editor)).setHint("请输入您的手机号码");
		((TextView) findViewById(R.id.bind_btn)).setText(R.string.sure_btn);
		findViewById(R.id.input_panel).setVisibility(View.VISIBLE);
		isSwitched = true;
	}

	private void switch1InputMobile() {
		tv_title_info.setText(R.string.bind_mobile_title);
		((TextView) findViewById(R.id.input_title)).setText("手机");
		((EditText) findViewById(R.id.editor)).setHint("请输入您的新手机号码");
		((TextView) findViewById(R.id.bind_btn)).setText(R.string.sure_btn);
		findViewById(R.id.input_panel).setVisibility(View.VISIBLE);
		isSwitched = true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bind_btn:
			if (type == MOBILE) {
				// With a stored number, the first tap calls switch1InputMobile and the second tap
				// reaches bindMobile. With empty content, isSwitched is already true, so the first
				// tap submits.
				if (!TextUtils.isEmpty(content) && !isSwitched) {
					switch1InputMobile();
				} else {
					bindMobile();
				}
			} else if (type == EMAIL) {
				if (!TextUtils.isEmpty(content) && !isSwitched) {
					switch1InputEmail();
				} else {
					bindEmail();
				}
			}
			break;
		default:
			break;
		}
	}

	private void bindMobile() {
		// getText returns the editor's live Editable, so the later toString calls in the callbacks
		// read the text as it stands at that moment.
		final CharSequence mobile = ((TextView) getViewById(R.id.editor)).getText();
		if (!TextUtils.isEmpty(mobile)) {
			// matches() requires the whole input to be exactly 11 digits: 12345678901 passes,
			// while a leading + or any space fails.
			String expression = "\\d{11}";
			Pattern pattern = Pattern.compile(expression);
			Matcher matcher = pattern.matcher(mobile);
			if (!matcher.matches()) {
				showToastInfo("手机号码输入错误");
			} else {
				showLoading("发送中...");
				HttpAction phoneBand = new HttpAction(MethodType.SEND_VALIDATA_CODE,this);
				phoneBand.putJson("mobileNumber", mobile);
				phoneBand.putJson("userId", mAm.getAccountId());
				phoneBand.putJson("unique", 1);
				phoneBand.setActionListener(new ActionListener<Void>() {
					@Override
					public void onSuccess(Void t, int pageNo) {
						// Read from the editor again so the dialog shows the number as currently
						// typed.
						String num = ((EditText)getViewById(R.id.editor)).getText().toString();
						dismissLoading();
						// 弹出身份验证
						bandDialog.setCallback(new Callback<Object>() {

							@Override
							protected void onSucceed(Object result) {
								// Only after the dialog reports success is the phone stored, saved
								// and broadcast, and the screen closed. AccountSafeActivity's
								// receiver then re-reads the saved entry.
								showToastInfo("验证成功");
								mAm.getAccountEntry().userRole.phone = mobile.toString();
								mAm.getAccountEntry().save();
								Intent intent = new Intent(BIND_UPDATE_KEY);
								// setPackage limits delivery to receivers in this app; the email
								// path does the same.
								intent.setPackage(getPackageName());
								intent.putExtra("type", type);
								intent.putExtra("value", mobile.toString());
								sendBroadcast(intent);
								bandDialog.dismiss();
								finish();
							}

							@Override
							protected void onError(Object obj) {
								// On a dialog error the screen stays open with the input intact,
								// so the user can tap again to request a new code.
								bandDialog.dismiss();
								showToastInfo(obj.toString());
							}

						});
						bandDialog.setContent(getViewById(R.id.editor));
						bandDialog.show(num);
						
					}

					@Override
					public void onFailure(int errorCode, String message) {
						dismissLoading();
						// A dialog from an earlier successful request may still be open, so it is
						// closed before the error toast.
						if(bandDialog != null && bandDialog.isShowing()){
							bandDialog.dismiss();
						}
						showToastInfo(message);
					}
				});
				mPm.submit(phoneBand);
			}
		} else {
			showToastInfo("号码不能为空");
		}
	}

	private void bindEmail() {
		final CharSequence email = ((TextView) getViewById(R.id.editor)).getText();
		if (!TextUtils.isEmpty(email)) {
			String expression = "^.+@[a-zA-Z0-9_-]+("
					+ "\\.[a-zA-Z0-9_-]+)+$";
			Pattern pattern = Pattern.compile(expression);
			Matcher matcher = pattern.matcher(email);
			if (!matcher.matches()) {
				showToastInfo("邮箱格式错误");
			} else {
				showLoading("绑定中...");
				HttpAction emailBand = new HttpAction(MethodType.BIND_EMAIL,this);
				emailBand.putJson("email", email);
				emailBand.setActionListener(new ActionListener<Void>() {
					@Override
					public void onSuccess(Void t, int pageNo) {
						dismissLoading();
						showToastInfo("绑定邮箱成功");
						// Unlike the phone path there is no confirmation step: the server's
						// success alone stores the email and closes the screen.
						mAm.getAccountEntry().userRole.email = email.toString();
						mAm.getAccountEntry().save();
						Intent intent = new Intent(BIND_UPDATE_KEY);
						intent.setPackage(getPackageName());
						intent.putExtra("type", type);
						intent.putExtra("value", email.toString());
						sendBroadcast(intent);
						finish();
					}

					@Override
					public void onFailure(int errorCode, String message) {
						dismissLoading();
						showToastInfo(message);
					}
				});
				mPm.submit(emailBand);
			}
		} else {
			showToastInfo("邮箱不能为空");
		}
	}

}
