package com.pelbevik.tbulu.pgy.social;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelbevik.tbulu.pgy.Idle;
import com.pelbevik.android.sysconst.BusinessConst;
import com.pelbevik.tbulu.pgy.Screens;
import com.pelbevik.tbulu.pgy.Servers;
import com.pelbevik.tbulu.pgy.acount.AccountManager;
import com.pelbevik.tbulu.pgy.logic.ManagerFactory;
import com.pelbevik.tbulu.pgy.ui.wedget.pulltorefresh.PullToRefreshListView;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

/**
 * The stand-in server for the feeds, people, messages and profile tests: users and diaries are put
 * there over HTTP as other clients would, the app logs in through its own AccountManager, and the
 * main looper is idled until what a screen waits for has arrived. A rule: the server runs for one test.
 */
class SocialTestSupport extends ExternalResource {

	private StandInServer server;
	private final Map<String, Long> ids = new HashMap<String, Long>();
	private final Map<String, String> codes = new HashMap<String, String>();

	@Override
	protected void before() {
		server = StandInServer.start(0);
		Servers.pointAt(server);
	}

	@Override
	protected void after() {
		stop();
	}

	void stop() {
		server.stop();
	}

	/** GET path?k=v&... on the stand-in; the answer's JSON. */
	JsonObject call(String path, Object... kv) {
		StringBuilder q = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2)
			q.append(i == 0 ? "?" : "&").append(kv[i]).append('=').append(URLEncoder.encode(String.valueOf(kv[i + 1]), StandardCharsets.UTF_8));
		try (InputStream in = new URL("http://127.0.0.1:" + server.port() + path + q).openStream()) {
			return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** The same as the user "name". */
	JsonObject as(String name, String path, Object... kv) {
		Object[] all = new Object[kv.length + 4];
		all[0] = "userId";
		all[1] = ids.get(name);
		all[2] = "authCode";
		all[3] = codes.get(name);
		System.arraycopy(kv, 0, all, 4, kv.length);
		JsonObject o = call(path, all);
		assertEquals(o.toString(), 0, o.get("errCode").getAsInt());
		return o;
	}

	/** Registers "name" (nickname "name" + "昵称", optional phone) and signs it in; its id. */
	long user(String name, String... phone) {
		call("/reg", "userName", name, "passWord", "pw", "accountType", 0);
		JsonObject auth = call("/auth", "username", name, "password", "pw", "accountType", 0);
		ids.put(name, auth.get("userId").getAsLong());
		codes.put(name, auth.get("authCode").getAsString());
		as(name, "/modifyUserProperty", "nickName", name + "昵称", "signature", name + "的签名");
		if (phone.length > 0) {
			// the stand-in prints the SMS code it would send; the test reads it as the phone would
			PrintStream out = System.out;
			ByteArrayOutputStream sms = new ByteArrayOutputStream();
			System.setOut(new PrintStream(sms, true, StandardCharsets.UTF_8));
			try {
				as(name, "/sendValidateCode", "mobileNumber", phone[0], "unique", 1);
			} finally {
				System.setOut(out);
			}
			String text = sms.toString(StandardCharsets.UTF_8).trim();
			as(name, "/bindMobile", "mobileNumber", phone[0], "validateCode", text.substring(text.lastIndexOf(' ') + 1));
		}
		return ids.get(name);
	}

	long id(String name) {
		return ids.get(name);
	}

	long diary(String owner, String title) {
		return as(owner, "/diaryUpdate", "title", title).get("did").getAsLong();
	}

	void follow(String from, String to) {
		as(from, "/focusUser", "uid", id(to), "type", 1);
	}

	/** Logs "name" in through the app, as its login screen does. */
	AccountManager login(String name) {
		AccountManager am = ManagerFactory.getInstance().getManager(RuntimeEnvironment.getApplication(), AccountManager.class);
		am.loginByCommon(name, "pw", 0, null);
		idleUntil(am::isLogined, "login of " + name);
		codes.put(name, BusinessConst.getAuthCode());
		return am;
	}

	/** Idles the main looper until the condition holds, for at most 10 s. */
	static void idleUntil(BooleanSupplier done, String what) {
		Idle.until(what, 10, done::getAsBoolean);
	}

	static Intent started(Activity from, Class<?> cls) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), next == null ? null : next.getComponent().getClassName());
		return next;
	}

	/** Scrolls the list to its top, drags it down and lets go, as a pull to refresh does. */
	static void pullDown(PullToRefreshListView list) {
		list.getRefreshableView().setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		long t = SystemClock.uptimeMillis();
		int[] ys = { 10, 40, 200, 400, 600 };
		for (int i = 0; i <= ys.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent e = MotionEvent.obtain(t, t + i * 20, action, 50, ys[Math.min(i, ys.length - 1)], 0);
			list.dispatchTouchEvent(e);
			e.recycle();
		}
	}

	/** Scrolls to the list's last row and stops there, as a user reaching the end does. */
	static void scrollToEnd(PullToRefreshListView list) {
		ListView lv = list.getRefreshableView();
		lv.setSelection(lv.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		list.onScrollStateChanged(lv, ListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** The row of the list (header rows counted) whose views show the text; null when none. */
	static View row(ListView lv, String text) {
		for (int i = 0; i < lv.getChildCount(); i++) {
			if (Screens.findByText(lv.getChildAt(i), text) != null)
				return lv.getChildAt(i);
		}
		return null;
	}
}
