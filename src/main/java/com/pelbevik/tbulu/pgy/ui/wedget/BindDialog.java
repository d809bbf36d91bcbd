/*
 * Takes the SMS code once it has been sent and submits it in the mode chosen by setOnlyCheck.
 * show(phone) records the number and resets the code field. OK checks that the code is not empty,
 * then bindMobile builds a fresh HttpAction with the number and code and disables OK until the
 * reply arrives. Replies go to the Callback given to setCallback; with no callback set they are
 * dropped.
 */
package com.pelbevik.tbulu.pgy.ui.wedget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelbevik.android.sysconst.MethodType;
import com.pelbevik.tbulu.pgy.R;
import com.pelbevik.tbulu.pgy.logic.ManagerFactory;
import com.pelbevik.tbulu.pgy.protocol.ActionListener;
import com.pelbevik.tbulu.pgy.protocol.HttpAction;
import com.pelbevik.tbulu.pgy.protocol.ProtocolManager;
import com.pelbevik.tbulu.pgy.utils.AppHelper;
import com.pelbevik.tbulu.pgy.utils.Callback;

/**
 * 短信验证码对话框，在验证码发送成功后显示。
 * 仅校验模式（找回密码）：提交 CHECK_VALI_DATE_CODE 校验，通过后关闭自身并回调 notify(code, true)；
 * 否则提交 BIND_MOBILE（mobileNumber、validateCode）绑定手机号，结果回调 notify(result, true)。
 * 失败时回调 notify(错误信息, false)，由调用者关闭对话框。
 */
public class BindDialog extends Dialog implements View.OnClickListener {

	private boolean onlyCheck;
	private Callback<?> mCallback;
	/** 手机号输入框 */
	private EditText mContent;
	private String mPhone;
	private TextView mPhoneText;
	private EditText mCode;
	private View mOkBtn;
	private ProtocolManager mPm;

	public BindDialog(Context context) {
		super(context, R.style.Translucent_Dialog_DimEnabled);
		getWindow().getAttributes().gravity = Gravity.CENTER;
		setContentView(R.layout.dialog_bind);
		mPhoneText = (TextView) findViewById(R.id.bind_phone);
		mCode = (EditText) findViewById(R.id.bind_code);
		mOkBtn = findViewById(R.id.bind_ok);
		mOkBtn.setOnClickListener(this);
		findViewById(R.id.bind_cancel).setOnClickListener(this);
		mPm = ManagerFactory.getInstance().getManager(context, ProtocolManager.class);
	}

	public void setOnlyCheck(boolean onlyCheck) {
		this.onlyCheck = onlyCheck;
	}

	public void setCallback(Callback<?> callback) {
		mCallback = callback;
	}

	/**
	 * When a field is set, the number is read from it at submit time and takes precedence over the
	 * one passed to show.
	 */
	public void setContent(EditText content) {
		mContent = content;
	}

	/**
	 * 显示验证码已发送到的号码，清空上次输入的验证码
	 */
	public void show(String phoneNumber) {
		mPhone = phoneNumber;
		mPhoneText.setText("验证码已发送至 " + phoneNumber);
		mCode.setText("");
		// Re-enabled so a reopened dialog accepts input even if an earlier request has not yet
		// answered.
		mOkBtn.setEnabled(true);
		show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bind_ok:
			// The code is trimmed, so input made only of spaces counts as empty and shows the
			// toast without sending a request.
			String code = mCode.getText().toString().trim();
			if (TextUtils.isEmpty(code)) {
				AppHelper.showToastInfo(getContext(), "验证码不能为空");
				return;
			}
			bindMobile(code);
			break;
		case R.id.bind_cancel:
			dismiss();
			break;
		}
	}

	/** 提交验证码绑定手机号（仅校验模式只校验验证码） */
	private void bindMobile(final String code) {
		String mobile = mContent != null ? mContent.getText().toString() : mPhone;
		HttpAction action = new HttpAction(onlyCheck ? MethodType.CHECK_VALI_DATE_CODE : MethodType.BIND_MOBILE, getContext());
		action.putJson("mobileNumber", mobile);
		action.putJson("validateCode", code);
		action.setActionListener(new ActionListener<Void>() {
			@Override
			public void onSuccess(Void result, int pageNo) {
				mOkBtn.setEnabled(true);
				if (onlyCheck)
					dismiss();
				// In check mode the callback gets the entered code; in bind mode it gets the Void
				// result, which can only be null.
				notifyResult(onlyCheck ? code : result, true);
			}

			@Override
			public void onFailure(int resultCode, String error) {
				mOkBtn.setEnabled(true);
				// A null or empty error is replaced by a generic failure text, so the callback
				// always receives a message.
				notifyResult(TextUtils.isEmpty(error) ? "验证失败" : error, false);
			}
		});
		// 请求返回前不能重复提交
		mOkBtn.setEnabled(false);
		mPm.submit(action);
	}

	private void notifyResult(Object data, boolean success) {
		if (mCallback != null)
			mCallback.notify(data, success);
	}
}
