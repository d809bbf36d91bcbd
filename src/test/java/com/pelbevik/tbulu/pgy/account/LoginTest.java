/*
 * Account login tests against the StandInServer that AccountTestSupport starts for each test. The
 * first test walks the login screen's checks from MainActivity and then inspects what a successful
 * login stores. The second logs in, rebuilds the app's state with restart and starts again from
 * SplashActivity. It shows a saved auth code reused while still valid and replaced through AUTH
 * once its time is zeroed. The third points the account server at a local HttpServer that answers
 * with HTML and expects the parse-error toast.
 */
package com.pelbevik.tbulu.pgy.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.pelbevik.android.sysconst.AccountType;
import com.pelbevik.tbulu.pgy.R;
import com.pelbevik.tbulu.pgy.acount.entry.role.AccountRole;
import com.pelbevik.tbulu.pgy.acount.ui.LoginActivity;
import com.pelbevik.tbulu.pgy.acount.utils.AccountHelper;
import com.pelbevik.tbulu.pgy.logic.database.table.AccountDB;
import com.pelbevik.tbulu.pgy.logic.database.table.UserDB;
import com.pelbevik.tbulu.pgy.ui.MainActivity;

import com.pelbevik.android.sysconst.BusinessConst;
import com.pelbevik.tbulu.pgy.configuration.ConfigurationManager;
import com.pelbevik.tbulu.pgy.logic.ManagerFactory;
import com.pelbevik.tbulu.pgy.ui.SplashActivity;

import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Logging in with user name and password, and again at the next start. */
public class LoginTest extends AccountTestSupport {

	@Test
	public void loginFromMineAvatarShowsTheUserInMain() {
		registered("walker", "secret1");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The header view is polled rather than read once, so the test waits until the main screen
		// has added it.
		until("header", () -> main.findViewById(R.id.picon) != null);
		main.findViewById(R.id.picon).performClick();
		LoginActivity login = follow(LoginActivity.class);

		// Each click must bring up its own toast, in this order: empty name first, then empty
		// password, then the wrong-password toast.
		clickShows(login, R.id.btn_login, "用户名不能为空");
		type(login, R.id.et_userName, "walker");
		clickShows(login, R.id.btn_login, "密码不能为空");
		type(login, R.id.et_pwd, "wrong1");
		clickShows(login, R.id.btn_login, "密码错误");

		type(login, R.id.et_pwd, "secret1");
		click(login, R.id.btn_login);
		// isFinishing turns true once LoginActivity closes after the successful login.
		until("login finished", login::isFinishing);

		// The saved account keeps the name and the plain password, which the next start uses for
		// AUTH once the code has expired.
		AccountRole saved = AccountDB.getInstance(RuntimeEnvironment.getApplication()).getLastLoggedAccount();
		assertEquals("walker", saved.userName);
		assertEquals("secret1", saved.password);
		assertEquals("walker", UserDB.getInstance(main).getUserByName("walker", AccountType.COMMON).username);
		assertEquals("walker", AccountHelper.getAccount().getName());
		// Both conditions are polled together: login_view gone and a diary count of 0 for the
		// fresh user.
		until("Mine shows the user", () -> main.findViewById(R.id.login_view).getVisibility() == View.GONE
				&& text(main, R.id.diary_title).equals("旅行日记 (0)"));
		assertTrue(am().isLogined());
	}

	@Test
	public void nextStartLogsInWithTheSavedAccount() {
		loggedIn("walker", "secret1");
		String code = BusinessConst.getAuthCode();
		// The current code is copied into the account entry and saved, so that the next start
		// finds it in the database.
		am().getAccountEntry().accountRole.authCode = code;
		am().getAccountEntry().save();

		// the auth code while it has not expired: no AUTH, the code is used again
		restart();
		assertEquals(MainActivity.class, startFromSplash());
		assertTrue(am().isLogined());
		// The same code after the restart shows that no AUTH request was made.
		assertEquals(code, BusinessConst.getAuthCode());

		// expired: AUTH with the saved user name and password, which gives a new code
		AccountDB db = AccountDB.getInstance(RuntimeEnvironment.getApplication());
		AccountRole saved = db.getLastLoggedAccount();
		// An authorizeTime of 0 makes the saved code look expired at the next start.
		saved.authorizeTime = 0;
		db.saveAccount(saved);
		restart();
		assertEquals(MainActivity.class, startFromSplash());
		// AUTH runs in the background, so isLogined is polled rather than asserted at once.
		until("AUTH", () -> am().isLogined());
		assertNotEquals(code, BusinessConst.getAuthCode());
		assertEquals("walker", am().getAccountEntry().userRole.username);
	}

	/** The class SplashActivity opens after its 3 s, on a guided start. */
	private static Class<?> startFromSplash() {
		ConfigurationManager cm = ManagerFactory.getInstance().getManager(RuntimeEnvironment.getApplication(), ConfigurationManager.class);
		// guided is set so that the splash goes to MainActivity and not to the guide.
		cm.putShareBoolean("guided", true);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// Once the splash is finishing, it has started its next screen, and getNextStartedActivity
		// holds that intent.
		until("splash done", splash::isFinishing);
		try {
			return Class.forName(shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** An account server that answers with no JSON (a page in its place) ends the login with an error. */
	@Test
	public void loginAnsweredWithoutJsonShowsAnError() throws Exception {
		HttpServer page = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		page.createContext("/", ex -> {
			byte[] body = "<html>busy</html>".getBytes();
			// Status 200 with an HTML body makes the request succeed at the HTTP level, so it
			// fails only when the body is parsed as JSON.
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		page.start();
		try {
			// The address is set directly on BusinessConst and overrides the one the StandInServer
			// setup gave.
			BusinessConst.setAccountSvrAddr("127.0.0.1:" + page.getAddress().getPort());
			LoginActivity login = open(LoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
			type(login, R.id.et_userName, "walker");
			type(login, R.id.et_pwd, "secret1");
			clickShows(login, R.id.btn_login, "程序解析异常");
		} finally {
			// stop(0) closes the server at once, without waiting for open exchanges to finish.
			page.stop(0);
		}
	}
}
