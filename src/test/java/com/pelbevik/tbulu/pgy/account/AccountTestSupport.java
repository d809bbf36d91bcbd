package com.pelbevik.tbulu.pgy.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.pelbevik.tbulu.pgy.Idle;
import com.pelbevik.android.sysconst.AccountType;
import com.pelbevik.android.sysconst.MethodType;
import com.pelbevik.tbulu.pgy.Servers;
import com.pelbevik.tbulu.pgy.TestApp;
import com.pelbevik.tbulu.pgy.acount.AccountManager;
import com.pelbevik.tbulu.pgy.logic.ManagerFactory;
import com.pelbevik.tbulu.pgy.protocol.ActionListener;
import com.pelbevik.tbulu.pgy.protocol.HttpAction;
import com.pelbevik.tbulu.pgy.protocol.ProtocolManager;
import com.pelbevik.tbulu.pgy.utils.AppHelper;
import com.pelbevik.tbulu.pgy.utils.Callback;
import com.pelbevik.tbulu.pgy.utils.FileUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.server.StandInServer;

/**
 * The account tests' shared part: a stand-in server per test (its console is kept, to read the
 * SMS codes it prints), and waiting, typing and clicking on the app's screens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestSupport.App.class)
public abstract class AccountTestSupport {

	/** The app with its storage card present from the start (the database and the saved login live there). */
	public static class App extends TestApp {
		@Override
		public void onCreate() {
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			FileUtil.makeDir(AppHelper.getFileSaveRoot());
			super.onCreate();
		}
	}

	protected StandInServer server;
	private PrintStream console;
	private final ByteArrayOutputStream printed = new ByteArrayOutputStream();

	@Before
	public void startServer() {
		server = StandInServer.start(0);
		Servers.pointAt(server);
		// the managers keep the context they are first made with: a screen's, as SplashActivity's in the app
		ManagerFactory.getInstance().getManager(Robolectric.buildActivity(Activity.class).setup().get(), AccountManager.class);
		console = System.out;
		System.setOut(new PrintStream(new OutputStream() {
			@Override
			public void write(int b) {
				console.write(b);
				synchronized (printed) {
					printed.write(b);
				}
			}
		}, true));
	}

	@After
	public void stopServer() {
		System.setOut(console);
		server.stop();
	}

	/** Idles the main looper until cond holds, or fails after 10 s. */
	static void until(String what, BooleanSupplier cond) {
		Idle.until(what, 10, cond::getAsBoolean);
	}

	static void untilToast(String text) {
		until("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The next activity started, which must be of class cls, built and resumed. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T follow(Class<T> cls) {
		AtomicReference<Intent> next = new AtomicReference<Intent>();
		until("start of " + cls.getSimpleName(), () -> {
			next.set(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
			return next.get() != null;
		});
		assertEquals(cls.getName(), next.get().getComponent().getClassName());
		return open(cls, next.get());
	}

	static <T extends Activity> T open(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** Clicks the view and waits for the toast the screen answers with. */
	static void clickShows(Activity a, int id, String toast) {
		click(a, id);
		untilToast(toast);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The dialog shown last while it shows, else null. */
	static Dialog shownDialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	static void typeInDialog(int id, String text) {
		((TextView) ShadowDialog.getLatestDialog().findViewById(id)).setText(text);
	}

	/** Clicks a view of the dialog shown last (AlterDialog, BindDialog). */
	static void clickInDialog(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static AccountManager am() {
		return ManagerFactory.getInstance().getManager(RuntimeEnvironment.getApplication(), AccountManager.class);
	}

	/** The last code the stand-in printed for this phone. */
	String smsCode(String phone) {
		String out;
		synchronized (printed) {
			out = printed.toString();
		}
		Matcher m = Pattern.compile("SMS to " + phone + ": (\\d+)").matcher(out);
		String code = null;
		while (m.find())
			code = m.group(1);
		if (code == null)
			fail("no SMS code printed for " + phone);
		return code;
	}

	/** A common account registered on the stand-in through the app's AccountManager. */
	static void registered(String name, String pwd) {
		AtomicReference<Object> done = new AtomicReference<Object>();
		am().register(name, pwd, result(done));
		until("REG of " + name, () -> done.get() != null);
		assertEquals(Boolean.TRUE, done.get());
	}

	/** Registered and logged in through AccountManager, as LoginActivity does it. */
	static void loggedIn(String name, String pwd) {
		registered(name, pwd);
		AtomicReference<Object> done = new AtomicReference<Object>();
		am().loginByCommon(name, pwd, AccountType.COMMON.value(), result(done));
		until("AUTH of " + name, () -> done.get() != null);
		assertEquals(Boolean.TRUE, done.get());
	}

	/** A phone account: the number's SMS code checked, then REG as PHONE, as phone registration does. */
	void phoneUser(String phone, String pwd) {
		call(MethodType.SEND_VALI_DATE_CODE, "mobileNumber", phone);
		call(MethodType.CHECK_VALI_DATE_CODE, "mobileNumber", phone, "validateCode", smsCode(phone));
		AtomicReference<Object> done = new AtomicReference<Object>();
		am().register(phone, pwd, AccountType.PHONE.value(), phone, result(done));
		until("REG of " + phone, () -> done.get() != null);
		assertEquals(Boolean.TRUE, done.get());
	}

	/** One request through the app's ProtocolManager, which must succeed. */
	static void call(MethodType type, Object... keysAndValues) {
		HttpAction action = new HttpAction(type, RuntimeEnvironment.getApplication());
		for (int i = 0; i < keysAndValues.length; i += 2)
			action.putJson((String) keysAndValues[i], keysAndValues[i + 1]);
		AtomicReference<Object> done = new AtomicReference<Object>();
		action.setActionListener(new ActionListener<Object>() {
			@Override
			public void onSuccess(Object result, int pageNo) {
				done.set(Boolean.TRUE);
			}

			@Override
			public void onFailure(int resultCode, String error) {
				done.set(error);
			}
		});
		ManagerFactory.getInstance().<ProtocolManager>getManager(RuntimeEnvironment.getApplication(), ProtocolManager.class).submit(action);
		until(type.name(), () -> done.get() != null);
		assertEquals(Boolean.TRUE, done.get());
	}

	/** The app's process again: the managers and tables dropped, the database and files kept. */
	static void restart() {
		RuntimeEnvironment.getApplication().onCreate();
	}

	/** Keeps TRUE on success, the error otherwise. */
	static <T> Callback<T> result(AtomicReference<Object> done) {
		return new Callback<T>() {
			@Override
			protected void onSucceed(T data) {
				done.set(Boolean.TRUE);
			}

			@Override
			protected void onError(Object data) {
				done.set(data);
			}
		};
	}
}
