package com.pelbevik.tbulu.pgy.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.pelbevik.tbulu.pgy.R;
import com.pelbevik.tbulu.pgy.acount.ui.FindPasswordActivity;
import com.pelbevik.tbulu.pgy.acount.ui.LoginActivity;
import com.pelbevik.tbulu.pgy.ui.wedget.BindDialog;

import org.junit.Test;

/** A forgotten password found by SMS; account safety: bindings and the password. */
public class PasswordTest extends AccountTestSupport {

	@Test
	public void findForgottenPasswordThenLogInWithIt() {
		phoneUser("13800000003", "oldpw1");
		LoginActivity login = open(LoginActivity.class, null);
		click(login, R.id.btn_find_pwd);
		FindPasswordActivity find = follow(FindPasswordActivity.class);

		click(find, R.id.btn_next);
		untilToast("号码不能为空");
		type(find, R.id.editor, "138");
		click(find, R.id.btn_next);
		untilToast("手机号码输入错误");
		type(find, R.id.editor, "13900000000");
		click(find, R.id.btn_next);
		untilToast("用户不存在");

		type(find, R.id.editor, "13800000003");
		click(find, R.id.btn_next);
		until("code dialog", () -> shownDialog() instanceof BindDialog);
		typeInDialog(R.id.bind_code, "000000x");
		clickInDialog(R.id.bind_ok);
		untilToast("验证码错误");
		typeInDialog(R.id.bind_code, smsCode("13800000003"));
		clickInDialog(R.id.bind_ok);
		until("new password form", () -> find.findViewById(R.id.alter_panel).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, find.findViewById(R.id.input_num).getVisibility());

		click(find, R.id.ok_btn);
		untilToast("新密码不能为空");
		type(find, R.id.new_pwd, "newpw1");
		click(find, R.id.ok_btn);
		untilToast("确认密码不能为空");
		type(find, R.id.config_new_pwd, "newpw2");
		click(find, R.id.ok_btn);
		untilToast("新密码确认错误");
		type(find, R.id.config_new_pwd, "newpw1");
		click(find, R.id.ok_btn);
		untilToast("修改成功");
		assertTrue(find.isFinishing());

		type(login, R.id.et_userName, "13800000003");
		type(login, R.id.et_pwd, "newpw1");
		click(login, R.id.btn_login);
		until("login", login::isFinishing);
		assertTrue(am().isLogined());
	}
}
