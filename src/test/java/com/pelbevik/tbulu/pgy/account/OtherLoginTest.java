/*
 * Tests third-party login from LoginActivity's platform buttons. A button hands the platform uid
 * and an account type to UnionAccountActivity, where a first-time identity sets a password. The QQ
 * test runs the full cycle: the password must pass the length and match checks, after which the
 * account is logged in. After a logout, the same button logs in directly and starts no other
 * screen. The Sina and Tencent test checks the uid and the byte type extra each button passes on,
 * and that a failed authorisation shows a toast and starts nothing.
 */
package com.pelbevik.tbulu.pgy.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import com.pelbevik.android.sysconst.AccountType;
import com.pelbevik.tbulu.pgy.R;
import com.pelbevik.tbulu.pgy.acount.entry.AccountEntry;
import com.pelbevik.tbulu.pgy.acount.ui.LoginActivity;
import com.pelbevik.tbulu.pgy.acount.ui.UnionAccountActivity;
import com.umeng.socialize.controller.UMSocialService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Logging in with Sina, QQ or Tencent Weibo: a password set for a new identity, a known one logged in. */
public class OtherLoginTest extends AccountTestSupport {

	@Test
	public void qqLoginSetsAPasswordOnceThenLogsInAtOnce() {
		LoginActivity login = open(LoginActivity.class, null);
		click(login, R.id.qq_btn);
		UnionAccountActivity union = follow(UnionAccountActivity.class);
		assertTrue(login.isFinishing());
		assertEquals("qq_uid", text(union, R.id.user_name));
		type(union, R.id.pwd, "12345");
		// Five characters fail the minimum-length check before the two entries are compared at
		// all.
		clickShows(union, R.id.btn_finish, "密码输入至少6个合法字符");
		type(union, R.id.pwd, "qqpass");
		type(union, R.id.pwd_config, "qqpas5");
		clickShows(union, R.id.btn_finish, "两次密码输入不相同");
		type(union, R.id.pwd_config, "qqpass");
		click(union, R.id.btn_finish);
		until("registered and logged in", union::isFinishing);
		assertTrue(am().isLogined());
		assertEquals(AccountType.QQ, am().getAccountEntry().userRole.accountType);

		// known now: AUTH with "111111", no password screen
		am().logout(login, true);
		LoginActivity again = open(LoginActivity.class, null);
		click(again, R.id.qq_btn);
		until("logged in", again::isFinishing);
		assertTrue(am().isLogined());
		// An empty queue of started activities shows that the login finished inside LoginActivity,
		// without UnionAccountActivity.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// saved again, as the account-safety screens do, the user row is still found by its type
		am().getAccountEntry().save();
		// creatLastLoggedAccount reads back what save wrote, so both the account role and the user
		// role must still carry the QQ type and uid.
		AccountEntry saved = AccountEntry.creatLastLoggedAccount(RuntimeEnvironment.getApplication());
		assertEquals(AccountType.QQ, saved.accountRole.accountType);
		assertEquals("qq_uid", saved.userRole.username);
	}

	@Test
	public void sinaAndTencentButtonsAskTheirPlatforms() {
		for (int button : new int[] { R.id.sina_btn, R.id.tx_btn }) {
			LoginActivity login = open(LoginActivity.class, null);
			click(login, button);
			UnionAccountActivity union = follow(UnionAccountActivity.class);
			String name = button == R.id.sina_btn ? "sina_uid" : "tencent_uid";
			assertEquals(name, text(union, R.id.user_name));
			// The type extra is a byte, so the default of -1 stands for a missing extra and fails
			// the comparison.
			assertEquals(button == R.id.sina_btn ? AccountType.SINA_BLOG.value() : AccountType.QQ_BLOG.value(),
					union.getIntent().getByteExtra("type", (byte) -1));
		}
		// a refused authorisation is shown and starts nothing
		UMSocialService.setOauthFails(true);
		// setOauthFails is a static switch that would outlive this test, so the finally block
		// turns it off even when an assertion fails.
		try {
			LoginActivity login = open(LoginActivity.class, null);
			click(login, R.id.sina_btn);
			untilToast("授权失败");
			assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		} finally {
			UMSocialService.setOauthFails(false);
		}
	}
}
