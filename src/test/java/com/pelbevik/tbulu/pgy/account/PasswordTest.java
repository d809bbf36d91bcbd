/*
 * Covers recovering a password by SMS, and changing the bindings and the password from the
 * account-safety screen. Both flows use enterCode, which waits for the BindDialog, types a code
 * and confirms it. Each flow first tries a wrong code so that the error toast and the retry path
 * run before the real code from smsCode. Both tests end by logging in with the new password, so
 * the change is checked against the server and not only on screen.
 */
package com.pelbevik.tbulu.pgy.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.pelbevik.tbulu.pgy.R;
import com.pelbevik.tbulu.pgy.acount.ui.AccountSafeActivity;
import com.pelbevik.tbulu.pgy.acount.ui.BindActivity;
import com.pelbevik.tbulu.pgy.acount.ui.FindPasswordActivity;
import com.pelbevik.tbulu.pgy.acount.ui.LoginActivity;
import com.pelbevik.tbulu.pgy.acount.ui.PasswordActivity;
import com.pelbevik.tbulu.pgy.ui.SettingActivity;
import com.pelbevik.tbulu.pgy.ui.wedget.BindDialog;

import org.junit.Test;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

/** A forgotten password found by SMS; account safety: bindings and the password. */
public class PasswordTest extends AccountTestSupport {

	/** Types the code into the BindDialog once it shows (the SMS is sent by then), and confirms it. */
	private static void enterCode(Supplier<String> code) {
		// code.get() runs only after this wait, which is why callers pass a Supplier: smsCode is
		// read once the SMS for this request exists.
		until("code dialog", () -> shownDialog() instanceof BindDialog);
		typeInDialog(R.id.bind_code, code.get());
		clickInDialog(R.id.bind_ok);
	}

	@Test
	public void findForgottenPasswordThenLogInWithIt() {
		phoneUser("13800000003", "oldpw1");
		LoginActivity login = open(LoginActivity.class, null);
		click(login, R.id.btn_find_pwd);
		FindPasswordActivity find = follow(FindPasswordActivity.class);

		// The number checks run in this order: empty, then malformed (three digits), then
		// well-formed but unknown to the server.
		clickShows(find, R.id.btn_next, "号码不能为空");
		type(find, R.id.editor, "138");
		clickShows(find, R.id.btn_next, "手机号码输入错误");
		type(find, R.id.editor, "13900000000");
		clickShows(find, R.id.btn_next, "用户不存在");

		type(find, R.id.editor, "13800000003");
		click(find, R.id.btn_next);
		// A wrong code leaves the screen on the number step, and the next enterCode waits for a
		// fresh dialog.
		enterCode(() -> "000000x");
		untilToast("验证码错误");
		enterCode(() -> smsCode("13800000003"));
		until("new password form", () -> find.findViewById(R.id.alter_panel).getVisibility() == View.VISIBLE);
		// Once the code is accepted, the number panel is hidden and the new-password panel takes
		// its place.
		assertEquals(View.GONE, find.findViewById(R.id.input_num).getVisibility());

		clickShows(find, R.id.ok_btn, "新密码不能为空");
		type(find, R.id.new_pwd, "newpw1");
		clickShows(find, R.id.ok_btn, "确认密码不能为空");
		type(find, R.id.config_new_pwd, "newpw2");
		clickShows(find, R.id.ok_btn, "新密码确认错误");
		type(find, R.id.config_new_pwd, "newpw1");
		clickShows(find, R.id.ok_btn, "修改成功");
		assertTrue(find.isFinishing());

		// The login screen is still open underneath FindPasswordActivity, so the same screen now
		// logs in with the new password.
		type(login, R.id.et_userName, "13800000003");
		type(login, R.id.et_pwd, "newpw1");
		click(login, R.id.btn_login);
		until("login", login::isFinishing);
		assertTrue(am().isLogined());
	}

	@Test
	public void accountSafetyBindsPhoneAndEmailAndChangesThePassword() {
		loggedIn("walker", "secret1");
		SettingActivity setting = open(SettingActivity.class, null);
		click(setting, R.id.account_safe);
		AccountSafeActivity safe = follow(AccountSafeActivity.class);
		assertEquals("walker", text(safe, R.id.user_name));
		assertEquals("未绑定", text(safe, R.id.phone));

		click(safe, R.id.phone_row);
		BindActivity bind = follow(BindActivity.class);
		// Ten digits fail the phone format check before any SMS is requested.
		type(bind, R.id.editor, "1380000000");
		clickShows(bind, R.id.bind_btn, "手机号码输入错误");
		type(bind, R.id.editor, "13800000004");
		click(bind, R.id.bind_btn);
		enterCode(() -> "1");
		untilToast("验证码错误");
		// After a wrong code the dialog is closed, so bind_btn must be clicked again to request a
		// new code and a new dialog.
		assertNull(shownDialog());
		click(bind, R.id.bind_btn);
		enterCode(() -> smsCode("13800000004"));
		untilToast("验证成功");
		assertTrue(bind.isFinishing());
		assertEquals("13800000004", text(safe, R.id.phone));

		click(safe, R.id.email_row);
		bind = follow(BindActivity.class);
		type(bind, R.id.editor, "walker@");
		clickShows(bind, R.id.bind_btn, "邮箱格式错误");
		type(bind, R.id.editor, "walker@mail.example");
		clickShows(bind, R.id.bind_btn, "绑定邮箱成功");
		assertEquals("walker@mail.example", text(safe, R.id.email));

		click(safe, R.id.pwd_row);
		PasswordActivity pwd = follow(PasswordActivity.class);
		clickShows(pwd, R.id.ok_btn, "旧密码不能为空");
		type(pwd, R.id.old_pwd, "secret9");
		// Only the old password is filled in here, yet it is still checked for being wrong, so the
		// old password is checked before the new fields.
		clickShows(pwd, R.id.ok_btn, "旧密码错误");
		type(pwd, R.id.old_pwd, "secret1");
		type(pwd, R.id.new_pwd, "short");
		type(pwd, R.id.config_new_pwd, "short");
		// "short" matches its confirmation, so the length rule fails here and not the match rule.
		clickShows(pwd, R.id.ok_btn, "密码输入至少6个合法字符");
		type(pwd, R.id.new_pwd, "secret2");
		clickShows(pwd, R.id.ok_btn, "新密码确认错误");
		type(pwd, R.id.config_new_pwd, "secret2");
		clickShows(pwd, R.id.ok_btn, "修改成功");

		// the server keeps the new password and the bound phone: the phone number logs in with it
		AtomicReference<Object> done = new AtomicReference<Object>();
		// The result callback fills done, and the wait ends on any value; TRUE is asserted
		// afterwards, so a refused login shows up as a wrong value rather than a timeout.
		am().loginByCommon("13800000004", "secret2", 0, result(done));
		until("AUTH", () -> done.get() != null);
		assertEquals(Boolean.TRUE, done.get());
		assertEquals("walker@mail.example", am().getAccountEntry().userRole.email);
	}
}
