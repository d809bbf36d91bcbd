/*
 * Handles sign-in, either by user name and password or through a third-party account type, and
 * closes itself once a login completes. onLoginNormal checks the network and the fields, then
 * calls AccountManager.loginByCommon with loginCallback. On success loginCallback broadcasts a
 * "logined.event" LoginEvent through EventManager. The activity listens for that same event, so a
 * login finished from any source closes it. isLogin blocks a second common login while one is
 * pending, and onDestroy removes the listener and releases QQ platform support.
 */
package com.pelbevik.tbulu.pgy.acount.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.pelbevik.android.sysconst.AccountType;
import com.pelbevik.tbulu.pgy.R;
import com.pelbevik.tbulu.pgy.acount.AccountManager;
import com.pelbevik.tbulu.pgy.acount.SocialManager;
import com.pelbevik.tbulu.pgy.logic.event.EventListener;
import com.pelbevik.tbulu.pgy.logic.event.EventManager;
import com.pelbevik.tbulu.pgy.logic.event.item.Event;
import com.pelbevik.tbulu.pgy.logic.event.item.LoginEvent;
import com.pelbevik.tbulu.pgy.logic.log.Logger;
import com.pelbevik.tbulu.pgy.ui.common.TemplateActivity;
import com.pelbevik.tbulu.pgy.utils.AppHelper;
import com.pelbevik.tbulu.pgy.utils.Callback;

/**
 * 用户登录
 */
public class LoginActivity extends TemplateActivity implements View.OnClickListener {
    private AccountManager mAm;
    private EditText etUserName;
    private EditText etPassword;
    /**
     * True only from the start of a common login until its callback runs, so repeated taps do not
     * start parallel requests.
     */
    private boolean isLogin = false;
    private EventManager mEm;
    private SocialManager mSm;
    /**
     * 第三方登录回调
     */
    private Callback<String> loginOtherCallback = new Callback<String>() {

        @Override
        protected void onSucceed(String object) {
            dismissLoading();
            mEm.notifyListener(new LoginEvent("logined.event"));
            finish();
            isLogin = false;
        }

        @Override
        protected void onError(Object object) {
            showToastInfo((String) object);
            dismissLoading();
            isLogin = false;
        }
    };
    /**
     * Passed to loginByCommon. On success it dismisses loading, broadcasts the event, closes the
     * screen and then clears isLogin.
     */
    private Callback<String> loginCallback = new Callback<String>() {

        @Override
        protected void onSucceed(String object) {
            dismissLoading();
            mEm.notifyListener(new LoginEvent("logined.event"));
            Logger.d("登录成功");
            finish();
            isLogin = false;
        }

        @Override
        protected void onError(Object object) {
            // A null error object shows no message, but loading is still dismissed and isLogin
            // cleared.
            if (object != null)
                showToastInfo(object.toString());
            dismissLoading();
            isLogin = false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mAm = getManager(AccountManager.class);
        mEm = getManager(EventManager.class);
        mSm = getManager(SocialManager.class);
        initEditor();
        // Because of this listener, a login finished elsewhere also closes this screen; the
        // listener is removed by name in onDestroy.
        mEm.addUIEvent(this, "logined.event", new EventListener() {

            @Override
            public void onNotifyChange(Event event) {
                finish();
            }
        });
        findViewById(R.id.titleBarLay).setVisibility(View.GONE);
        // Paired with unsupportQQPlatform in onDestroy.
        mSm.supportQQPlatform(this);
    }

    @Override
    protected String getPageTag() {
        return "登录界面";
    }

    private void initEditor() {
        findViewById(R.id.clear_account).setOnClickListener(this);
        etUserName = getViewById(R.id.et_userName);
        // Prefills the user name from the account entry. The watcher is added only afterwards, so
        // this prefill does not toggle the clear button itself.
        etUserName.setText(mAm.getAccountEntry().userRole.username);
        etUserName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The clear button shows only while the field has text. Tapping it empties the
                // field, which fires this watcher again and hides the button.
                if (TextUtils.isEmpty(editable))
                    findViewById(R.id.clear_account).setVisibility(View.GONE);
                else findViewById(R.id.clear_account).setVisibility(View.VISIBLE);
            }
        });
        findViewById(R.id.clear_pwd).setOnClickListener(this);
        etPassword = getViewById(R.id.et_pwd);
        etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (TextUtils.isEmpty(editable))
                    findViewById(R.id.clear_pwd).setVisibility(View.GONE);
                else findViewById(R.id.clear_pwd).setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the event registration and the platform support set up in onCreate.
        mEm.removeEvent("logined.event");
        mSm.unsupportQQPlatform();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onClick(View v) {
        // Ids without a case are ignored; the three social buttons differ only in the AccountType
        // they pass.
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.reg:
                redirect(PhoneRegisterActivity.class);
                break;
            case R.id.clear_account:
                etUserName.setText("");
                break;
            case R.id.clear_pwd:
                etPassword.setText("");
                break;
            case R.id.btn_find_pwd:
                redirect(FindPasswordActivity.class);
                break;
            case R.id.btn_login:
                onLoginNormal();
                break;
            case R.id.sina_btn:
                loginByOther(AccountType.SINA_BLOG);
                break;
            case R.id.qq_btn:
                loginByOther(AccountType.QQ);
                break;
            case R.id.tx_btn:
                loginByOther(AccountType.QQ_BLOG);
                break;
        }
    }

    private void loginByOther(AccountType accountType) {
        showLoading("登录中");
        // Neither sets isLogin nor broadcasts the login event itself. It only closes the screen on
        // success and shows the error text on failure.
        mAm.loginByOther(this, accountType, new Callback<String>() {

            @Override
            protected void onSucceed(String object) {
                dismissLoading();
                finish();
            }

            @Override
            protected void onError(Object object) {
                dismissLoading();
                showToastInfo(object.toString());
            }
        });
    }

    private void onLoginNormal() {
        // The network check comes first, so no field messages appear while offline.
        if (!AppHelper.isNetAvaliable(this)) {
            showToastInfo("网络未连接");
            return;
        }

        String username = etUserName.getText().toString().trim();
        String password = etPassword.getText().toString().trim();

        // checkData runs before the isLogin test, so a field message can still appear while a
        // login is pending. A login starts only when both fields are filled and no login is
        // pending.
        if (checkData(username, password) && !isLogin) {
            showLoading("登录中...");
            isLogin = true;
            mAm.loginByCommon(username, password, AccountType.COMMON.value(), loginCallback);
        }
    }

    /**
     * Returns true only when both trimmed values are non-empty. The user name is checked first and
     * at most one message is shown, e.g. when both are empty only the user name message appears.
     */
    private boolean checkData(String userName, String pwd) {
        boolean result = false;
        if (TextUtils.isEmpty(userName)) {
            showToastInfo("用户名不能为空");
        } else if (TextUtils.isEmpty(pwd)) {
            showToastInfo("密码不能为空");
        } else {
            result = true;
        }
        return result;
    }

}
