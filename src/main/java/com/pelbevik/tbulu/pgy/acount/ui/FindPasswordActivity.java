/*
 * Resets an account password in two stages on one screen. bindMobile checks that the input is an
 * 11-digit number and requests a verification code. When the request succeeds it opens a
 * BindDialog, whose callback stores the code and phone number and swaps the phone panel for the
 * password panel. submitPwd then validates the new password and submits the prepared EDIT_PASSWORD
 * action with the stored values. On success the new password is saved into the local account entry
 * and the screen closes; phone and verifyCode carry state between the two stages.
 */
package com.pelbevik.tbulu.pgy.acount.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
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

public class FindPasswordActivity extends TemplateActivity implements View.OnClickListener{

    private AccountManager mAm;
    private ProtocolManager mPm;
    /**
     * Built once in onCreate with authType 3 and then reused. submitPwd adds the remaining fields
     * before each submit, and onSuccess reads newPwd back from it.
     */
    private HttpAction mSubmitPwd;
    private BindDialog bandDialog;
    private String phone;
    private String verifyCode;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_pwd);
        mAm=getManager(AccountManager.class);
        mPm = getManager(ProtocolManager.class);
        mSubmitPwd=new HttpAction(MethodType.EDIT_PASSWORD,this);
        mSubmitPwd.putJson("authType", 3);
        mSubmitPwd.setActionListener(new ActionListener<Void>() {
            @Override
            public void onSuccess(Void object, int pageNo) {
                dismissLoading();
                // Reads the password back from the action's own JSON params, so the saved value is
                // the one that was sent.
                mAm.getAccountEntry().accountRole.password=mSubmitPwd.getJsonParam("newPwd").toString();
                mAm.getAccountEntry().save();
                showToastInfo("修改成功");
                finish();
            }

            @Override
            public void onFailure(int status, String message) {
                dismissLoading();
                showToastInfo(message);
            }
        });

        mTitleBar.addItem(new BackItem(this),TitleBar.SIDE_TYPE.LEFT);
        mTitleBar.setTitle("找回密码");   
        bandDialog = new BindDialog(this);
        // Set to check-only once here; bindMobile supplies the callback and content later.
        bandDialog.setOnlyCheck(true);
    }
    
    @Override
    protected String getPageTag() {
    	return "找回密码界面";
    }
    
    @Override
    public void onClick(View v) {
    	int id = v.getId();
    	// R.id.btn_next starts the code request and R.id.ok_btn submits the new password; any
    	// other id is ignored.
    	switch (id) {
		case R.id.ok_btn:
			submitPwd();
			break;
		case R.id.btn_next:
			bindMobile();
			break;

		default:
			break;
		}
    }
    
    // 手机号码验证
    private void bindMobile() {
        final CharSequence mobile = ((TextView) getViewById(R.id.editor)).getText();
        // matches tests the whole input, so it must be exactly 11 digits. For example,
        // "12345678901" passes, while 10 digits or a leading "+" fails. Empty input gets its own
        // message.
        if(!TextUtils.isEmpty(mobile)){
        	String expression = "\\d{11}";
            Pattern pattern = Pattern.compile(expression);
            Matcher matcher = pattern.matcher(mobile);
            if (!matcher.matches()) {
                showToastInfo("手机号码输入错误");
                return;
            }
        }else{
        	showToastInfo("号码不能为空");
        	return;
        }
        // Loading is shown only after validation passes; onSuccess and onFailure both dismiss it.
        showLoading("发送中...");
        phone=mobile.toString();
        // 发送验证码
        HttpAction phoneBand = new HttpAction(MethodType.SEND_VALIDATA_CODE, this);
        phoneBand.putJson("mobileNumber", mobile);
        phoneBand.putJson("unique", 2);
        phoneBand.setActionListener(new ActionListener<Void>() {

            @Override
            public void onSuccess(Void object, int pageNo) {
                // The field is read again when the reply arrives, so the dialog shows the field's
                // current text.
                final String num = ((TextView) getViewById(R.id.editor)).getText().toString();
                dismissLoading();
                bandDialog.setCallback(new Callback<String>() {
                    @Override
                    protected void onSucceed(String object) {
                    	// Runs when the dialog returns the code. It reveals the password panel,
                    	// hides the phone panel and keeps the code and number for submitPwd.
                    	getViewById(R.id.alter_panel).setVisibility(View.VISIBLE);
					    getViewById(R.id.input_num).setVisibility(View.GONE);
					    verifyCode=object;
					    phone=mobile.toString();
                    }

                    @Override
                    protected void onError(Object e) {
                        // On error the dialog is shown again with the same number, so the user can
                        // retry.
                        bandDialog.show(num);
                        showToastInfo( e.toString());;
                    }

                });
                bandDialog.setContent(getViewById(R.id.editor));
                bandDialog.show(num);

            }

            @Override
            public void onFailure(int status, String message) {
                dismissLoading();
                // Closes the dialog if it is still open from an earlier attempt, then shows the
                // server message.
                if (null != bandDialog && bandDialog.isShowing()) {
                    bandDialog.dismiss();
                }
                showToastInfo(message);
            }
        });

        mPm.submit(phoneBand);
    }
    
    private void submitPwd() {
    	TextView newPwd=getViewById(R.id.new_pwd);
    	TextView configPwd=getViewById(R.id.config_new_pwd);
    	// The checks run in order and stop at the first failure, each with its own message: empty
    	// new password, then empty confirmation, then length, then mismatch.
    	if(newPwd.getText()==null||newPwd.getText().length()==0){
    		showToastInfo("新密码不能为空");
    		return;
    	}
    	if(configPwd.getText()==null||configPwd.getText().length()==0){
    		showToastInfo("确认密码不能为空");
    		return;
    	}
    	// Accepts 6 to 10 characters of any kind except line breaks. For example, "abcde" (5)
    	// fails, "abcdef" passes, and any 11-character string fails.
    	String expression = ".{6,10}";
        Pattern pattern = Pattern.compile(expression);
        Matcher matcher = pattern.matcher(newPwd.getText().toString());
        if (!matcher.matches()) {
            showToastInfo("密码输入至少6个合法字符");
            return;
        }
    	if(!newPwd.getText().toString().equals(configPwd.getText().toString())){
    		showToastInfo("新密码确认错误");
    		return;
    	}
    	showLoading("修改中");
    	// The phone number is sent under authCode, the verification code under oldPwd and the new
    	// password under newPwd.
    	mSubmitPwd.putJson("authCode",phone );
    	mSubmitPwd.putJson("oldPwd",verifyCode );
    	mSubmitPwd.putJson("newPwd",newPwd.getText() );
    	mPm.submit(mSubmitPwd);
	}
}
