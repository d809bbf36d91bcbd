package com.pelbevik.tbulu.pgy.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.pelbevik.tbulu.pgy.Idle;
import com.pelbevik.tbulu.pgy.Screens;
import com.pelbevik.tbulu.pgy.Servers;
import com.pelbevik.tbulu.pgy.acount.AccountManager;
import com.pelbevik.tbulu.pgy.logic.ManagerFactory;
import com.pelbevik.tbulu.pgy.utils.Callback;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

/** Waiting, opening the next screen, logging in and asking the stand-in server, for the settings tests. */
final class SettingsTestSupport {

	private SettingsTestSupport() {
	}

	/** A stand-in server for each test, with the app's and the maker's server settings pointed at it. */
	static final class StandIn extends ExternalResource {
		StandInServer server;

		@Override
		protected void before() {
			server = StandInServer.start(0);
			Servers.pointAt(server);
		}

		@Override
		protected void after() {
			server.stop();
		}
	}

	/** Idles the main looper until cond holds, or fails after 10 s. */
	static void until(String what, BooleanSupplier cond) {
		Idle.until(what, 10, cond::getAsBoolean);
	}

	static <T extends Activity> T open(Class<T> screen) {
		return open(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
	}

	static <T extends Activity> T open(Class<T> screen, Intent intent) {
		T a = Robolectric.buildActivity(screen, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	/** Clicks the view and answers the activity that the click started. */
	static Intent clickStarts(Activity from, View v, Class<?> expected) {
		v.performClick();
		until("a screen started from " + from, () -> shadowOf(from).peekNextStartedActivity() != null);
		Intent next = shadowOf(from).getNextStartedActivity();
		if (expected != null)
			assertEquals(expected.getName(), next.getComponent().getClassName());
		return next;
	}

	static Intent clickStarts(Activity from, int id, Class<?> expected) {
		return clickStarts(from, from.findViewById(id), expected);
	}

	/** Clicks the view of the latest dialog that shows text. */
	static void clickInDialog(String text) {
		Dialog d = ShadowDialog.getLatestDialog();
		assertNotNull("no dialog", d);
		View v = Screens.findByText(d.getWindow().getDecorView(), text);
		assertNotNull(text + " not in the dialog", v);
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** GET on the stand-in server; the parameters are name, value pairs. */
	static String ask(StandInServer server, String path, String... params) throws Exception {
		StringBuilder url = new StringBuilder("http://127.0.0.1:" + server.port() + path);
		for (int i = 0; i < params.length; i += 2)
			url.append(i == 0 ? '?' : '&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
		try (InputStream in = new URL(url.toString()).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
			return s.useDelimiter("\\A").next();
		}
	}

	/** Registers a user on the stand-in server and logs in with it through the app's AccountManager. */
	static AccountManager login(StandInServer server, String name) throws Exception {
		ask(server, "/reg", "userName", name, "password", "secret1");
		AccountManager am = ManagerFactory.getInstance().getManager(RuntimeEnvironment.getApplication(), AccountManager.class);
		am.loginByCommon(name, "secret1", 0, new Callback<String>() {
			@Override
			protected void onSucceed(String data) {
			}

			@Override
			protected void onError(Object data) {
				throw new AssertionError("login failed: " + data);
			}
		});
		until("login", am::isLogined);
		return am;
	}
}
