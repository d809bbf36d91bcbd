/*
 * Drives the two logout paths and checks where each one ends. Both tests start from a logged-in
 * account and finish on LoginActivity with the logged-in state gone. The first path goes from the
 * settings screen through a confirmation dialog, and also checks the logout broadcast and that no
 * last account is stored. The second logs the same account in again straight against the test
 * server, which ends the app's session there; the app's next password change then runs into the
 * refusal.
 */
package com.pelbevik.tbulu.pgy.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.pelbevik.tbulu.pgy.R;
import com.pelbevik.tbulu.pgy.acount.AccountManager;
import com.pelbevik.tbulu.pgy.acount.ui.LoginActivity;
import com.pelbevik.tbulu.pgy.acount.ui.PasswordActivity;
import com.pelbevik.tbulu.pgy.logic.database.table.AccountDB;
import com.pelbevik.tbulu.pgy.ui.SettingActivity;
import com.pelbevik.tbulu.pgy.ui.wedget.AlterDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;

/** Logging out from the settings, and the logout forced when the server no longer knows the session. */
public class LogoutTest extends AccountTestSupport {

	@Test
	public void exitButtonLogsOutToLogin() {
		loggedIn("walker", "secret1");
		SettingActivity setting = open(SettingActivity.class, null);
		assertEquals(View.VISIBLE, setting.findViewById(R.id.exit_btn).getVisibility());
		// The exit button only opens an AlterDialog, and nothing is logged out until its positive
		// button is clicked, so the wait for the dialog has to come before clickInDialog.
		click(setting, R.id.exit_btn);
		until("confirm", () -> shownDialog() instanceof AlterDialog);
		clickInDialog(R.id.alter_positive);
		follow(LoginActivity.class);
		assertTrue(setting.isFinishing());
		// Other parts of the app learn of the logout through this broadcast, so its action is
		// searched for among every broadcast sent so far.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> AccountManager.LOGIN_OUT_KEY.equals(i.getAction())));
		assertFalse(am().isLogined());
		assertNull(AccountDB.getInstance(RuntimeEnvironment.getApplication()).getLastLoggedAccount());
	}

	@Test
	public void sessionEndedElsewhereForcesLogout() throws Exception {
		loggedIn("walker", "secret1");
		// the same account logs in on another device: the server keeps only that session
		try (InputStream in = new URL("http://127.0.0.1:" + server.port() + "/auth?username=walker&password=secret1&accountType=0").openStream()) {
			in.readAllBytes();
		}
		// The password change is simply a call that needs the session; its refusal is what sends
		// the app to LoginActivity with the toast checked below.
		PasswordActivity pwd = open(PasswordActivity.class, new Intent().putExtra("type", 1));
		type(pwd, R.id.old_pwd, "secret1");
		type(pwd, R.id.new_pwd, "secret2");
		type(pwd, R.id.config_new_pwd, "secret2");
		click(pwd, R.id.ok_btn);
		follow(LoginActivity.class);
		assertTrue(ShadowToast.showedToast("您的账号已在其他地方登陆，请重新登陆"));
		assertFalse(am().isLogined());
	}
}
