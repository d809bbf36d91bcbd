/*
 * Tests both registration routes reached from LoginActivity's register link, which always opens
 * PhoneRegisterActivity first. The user-name route branches off to RegisterActivity and walks its
 * field checks in order until the server rejects a name already taken. The phone route goes
 * through PhoneRegisterBindActivity, which takes the SMS code and then a password. Both routes end
 * logged in on UserSettingActivity. A third test shortens the resend countdown by reflection to
 * check the resend button and that a new code is issued.
 */
package com.pelbevik.tbulu.pgy.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.pelbevik.android.sysconst.AccountType;
import com.pelbevik.tbulu.pgy.R;
import com.pelbevik.tbulu.pgy.acount.ui.LoginActivity;
import com.pelbevik.tbulu.pgy.acount.ui.PhoneRegisterActivity;
import com.pelbevik.tbulu.pgy.acount.ui.PhoneRegisterBindActivity;
import com.pelbevik.tbulu.pgy.acount.ui.RegisterActivity;
import com.pelbevik.tbulu.pgy.ui.UserSettingActivity;
import com.pelbevik.tbulu.pgy.ui.wedget.AlterDialog;

import org.junit.Test;

import java.lang.reflect.Field;

/** Registering with a user name, and with a phone number and its SMS code. */
public class RegisterTest extends AccountTestSupport {

	/**
	 * Every test reaches the phone screen through the register link, so the link itself is covered
	 * each time.
	 */
	private static PhoneRegisterActivity phoneRegister() {
		LoginActivity login = open(LoginActivity.class, null);
		click(login, R.id.reg);
		return follow(PhoneRegisterActivity.class);
	}

	@Test
	public void registerWithUserNameOpensUserSetting() {
		// "taken" is registered beforehand so that the final check, the server's duplicate check,
		// fails for that name.
		registered("taken", "secret1");
		PhoneRegisterActivity phone = phoneRegister();
		click(phone, R.id.tb_text_btn);
		RegisterActivity reg = follow(RegisterActivity.class);

		type(reg, R.id.txtUsername, "a");
		// Each fix below moves on to the next message in order: user name length, password length,
		// empty confirmation, mismatch, then the duplicate name.
		clickShows(reg, R.id.btnRegister, "用户名输入至少2个中英数合法字符");
		type(reg, R.id.txtUsername, "taken");
		type(reg, R.id.txtPassword, "12345");
		clickShows(reg, R.id.btnRegister, "密码输入至少6个合法字符");
		type(reg, R.id.txtPassword, "secret2");
		clickShows(reg, R.id.btnRegister, "确认密码不能为空");
		type(reg, R.id.config_txtPassword, "secret3");
		clickShows(reg, R.id.btnRegister, "两次密码输入不相同");
		type(reg, R.id.config_txtPassword, "secret2");
		clickShows(reg, R.id.btnRegister, "用户名已注册");

		type(reg, R.id.txtUsername, "rover");
		click(reg, R.id.btnRegister);
		follow(UserSettingActivity.class);
		assertTrue(reg.isFinishing());
		assertTrue(am().isLogined());
		assertEquals("rover", am().getAccountEntry().userRole.username);
	}

	@Test
	public void registerWithPhoneNumberAndItsCode() {
		PhoneRegisterActivity phone = phoneRegister();
		// The agreement box is checked first, so even an empty number reports the agreement.
		clickShows(phone, R.id.btnRegister, "需要同意使用协议");
		click(phone, R.id.chk_reg);
		clickShows(phone, R.id.btnRegister, "号码不能为空");
		type(phone, R.id.phone_num, "1380000000");
		clickShows(phone, R.id.btnRegister, "手机号码输入错误");
		type(phone, R.id.phone_num, "13800000001");
		click(phone, R.id.btnRegister);
		PhoneRegisterBindActivity bind = follow(PhoneRegisterBindActivity.class);

		clickShows(bind, R.id.bind_btn, "验证码不能为空");
		type(bind, R.id.code, "x");
		clickShows(bind, R.id.bind_btn, "验证码错误");
		type(bind, R.id.code, smsCode("13800000001"));
		click(bind, R.id.bind_btn);
		// The code is checked on the server, so the password panel appears only after its answer.
		until("password form", () -> bind.findViewById(R.id.pwd_panel).getVisibility() == View.VISIBLE);
		assertEquals("请为账号设置密码", text(bind, R.id.title_info));

		type(bind, R.id.pwd, "phone1");
		type(bind, R.id.pwd_config, "phone2");
		clickShows(bind, R.id.setting_pwd_btn, "两次密码输入不相同");
		type(bind, R.id.pwd_config, "phone1");
		click(bind, R.id.setting_pwd_btn);
		follow(UserSettingActivity.class);
		// Both registration screens are closed once registration succeeds, not just the last one.
		until("both steps closed", () -> bind.isFinishing() && phone.isFinishing());
		assertEquals(AccountType.PHONE, am().getAccountEntry().userRole.accountType);
		assertEquals("13800000001", am().getAccountEntry().userRole.phone);

		// the number is now registered: the screen sends it to log in
		PhoneRegisterActivity again = open(PhoneRegisterActivity.class, null);
		type(again, R.id.phone_num, "13800000001");
		click(again, R.id.chk_reg);
		click(again, R.id.btnRegister);
		// A number that is already registered brings up an AlterDialog instead of the code screen,
		// and confirming it goes to LoginActivity.
		until("already registered", () -> shownDialog() instanceof AlterDialog);
		clickInDialog(R.id.alter_positive);
		follow(LoginActivity.class);
		assertTrue(again.isFinishing());
	}

	@Test
	public void resendWaitsOutItsTimer() throws Exception {
		PhoneRegisterActivity phone = phoneRegister();
		type(phone, R.id.phone_num, "13800000002");
		click(phone, R.id.chk_reg);
		click(phone, R.id.btnRegister);
		PhoneRegisterBindActivity bind = follow(PhoneRegisterBindActivity.class);
		TextView resend = bind.findViewById(R.id.send_again);
		// The countdown starts as soon as the code screen opens, and it keeps resend disabled.
		assertFalse(resend.isEnabled());
		String first = smsCode("13800000002");

		// the timer counts down 180 s, a tick a second: here from 2
		Field time = PhoneRegisterBindActivity.class.getDeclaredField("time");
		time.setAccessible(true);
		time.setInt(bind, 2);
		until("timer out", resend::isEnabled);
		assertEquals("重新发送", resend.getText().toString());
		click(bind, R.id.send_again);
		until("sent again", () -> !resend.isEnabled());
		// A resend restarts the counter at 180, shown with its seconds suffix.
		assertEquals("180秒", resend.getText().toString());
		// The wait ends only when the server holds a code different from the first one.
		until("new code", () -> !smsCode("13800000002").equals(first));
	}
}
