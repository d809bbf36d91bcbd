package com.pelbevik.tbulu.pgy.space;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.pelbevik.tbulu.pgy.Idle;
import com.pelbevik.android.sysconst.MethodType;
import com.pelbevik.tbulu.pgy.MediaImages;
import com.pelbevik.tbulu.pgy.Screens;
import com.pelbevik.tbulu.pgy.Servers;
import com.pelbevik.tbulu.pgy.TestApp;
import com.pelbevik.tbulu.pgy.acount.AccountManager;
import com.pelbevik.tbulu.pgy.configuration.ConfigurationManager;
import com.pelbevik.tbulu.pgy.logic.BaseManager;
import com.pelbevik.tbulu.pgy.logic.ManagerFactory;
import com.pelbevik.tbulu.pgy.protocol.ActionListener;
import com.pelbevik.tbulu.pgy.protocol.HttpAction;
import com.pelbevik.tbulu.pgy.protocol.ProtocolManager;
import com.pelbevik.tbulu.pgy.ui.MainActivity;
import com.pelbevik.tbulu.pgy.ui.fragment.MineFragment;
import com.pelbevik.tbulu.pgy.utils.Callback;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import standin.server.StandInServer;

/**
 * What the My space, moment and upload tests share: a stand-in server per test, a logged-in user made
 * through the app's AccountManager, waiting on the app's pool threads, small real photos, and a
 * MediaStore images table the photos are registered in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public abstract class SpaceTestSupport {

	protected StandInServer server;
	private MediaImages media;

	@Before
	public void startServer() {
		server = StandInServer.start(0);
		Servers.pointAt(server);
		media = Robolectric.setupContentProvider(MediaImages.class, MediaStore.AUTHORITY);
	}

	@After
	public void stopServer() {
		server.stop();
		media.shutdown();
	}

	static <T extends BaseManager> T manager(Class<T> cls) {
		return ManagerFactory.getInstance().getManager(RuntimeEnvironment.getApplication(), cls);
	}

	/** Runs the main looper until cond holds, while the app's pool threads and the server work; fails after 30 s. */
	static void waitUntil(String what, Callable<Boolean> cond) {
		Idle.until(what, 30, cond);
	}

	/** Registers name on the stand-in and logs in as it through AccountManager; answers the user id. */
	static long login(String name) throws Exception {
		AccountManager am = manager(AccountManager.class);
		final Object[] reg = new Object[1];
		am.register(name, "secret1", new Callback<Object>() {
			@Override
			protected void onSucceed(Object data) {
				reg[0] = true;
			}

			@Override
			protected void onError(Object data) {
				reg[0] = data;
			}
		});
		waitUntil("registration", () -> reg[0] != null);
		assertTrue(String.valueOf(reg[0]), Boolean.TRUE.equals(reg[0]));
		am.loginByCommon(name, "secret1", 0, null);
		waitUntil("login", am::isLogined);
		return am.getAccountId();
	}

	/** Skips the first-run photo scan (LoadAlumeDialog) that MineFragment shows until "guided" is set. */
	static void guided() {
		manager(ConfigurationManager.class).putShareBoolean("guided", true);
	}

	/** Sends one request through ProtocolManager as the logged-in user and answers its answer; fails on an error. */
	static JsonObject call(MethodType method, Object... keysAndValues) throws Exception {
		HttpAction action = new HttpAction(method, RuntimeEnvironment.getApplication());
		for (int i = 0; i < keysAndValues.length; i += 2)
			action.putJson((String) keysAndValues[i], keysAndValues[i + 1]);
		final Object[] out = new Object[1];
		action.setActionListener(new ActionListener<JsonObject>() {
			@Override
			public void onSuccess(JsonObject result, int pageNo) {
				out[0] = result;
			}

			@Override
			public void onFailure(int resultCode, String errorMessage) {
				out[0] = method + " failed: " + resultCode + " " + errorMessage;
			}
		});
		manager(ProtocolManager.class).submit(action);
		waitUntil(method.toString(), () -> out[0] != null);
		if (out[0] instanceof String)
			throw new AssertionError(out[0]);
		return (JsonObject) out[0];
	}

	/** The id a creating request answers, its one field. */
	static long newId(MethodType method, Object... keysAndValues) throws Exception {
		return call(method, keysAndValues).entrySet().iterator().next().getValue().getAsLong();
	}

	/** A request's answer read as the app's type. */
	static <T> T fetch(Class<T> type, MethodType method, Object... keysAndValues) throws Exception {
		return new Gson().fromJson(call(method, keysAndValues), type);
	}

	/** Starts MainActivity and answers its default tab, My space. */
	static MineFragment openSpace() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		return (MineFragment) main.getSupportFragmentManager().findFragmentByTag(MineFragment.class.getName());
	}

	/** Writes a real w x h JPEG (by the name's suffix, PNG) of one colour. */
	static File photo(File file, int w, int h, Color colour) throws Exception {
		file.getParentFile().mkdirs();
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g = img.getGraphics();
		g.setColor(colour);
		g.fillRect(0, 0, w, h);
		g.dispose();
		assertTrue(ImageIO.write(img, file.getName().endsWith(".png") ? "png" : "jpg", file));
		return file;
	}

	/** Clicks v and answers the intent its activity started. */
	static Intent click(View v) {
		v.performClick();
		return started((Activity) v.getContext());
	}

	/** The intent an activity started last, after running the main looper. */
	static Intent started(Activity from) {
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(from).getNextStartedActivity();
	}

	/** Clicks the button with this text in the dialog shown last. */
	static void clickInDialog(String text) {
		View button = Screens.findByText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
		assertNotNull("no " + text + " in the dialog", button);
		button.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
