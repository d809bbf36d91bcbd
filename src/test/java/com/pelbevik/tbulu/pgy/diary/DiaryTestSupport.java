package com.pelbevik.tbulu.pgy.diary;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelbevik.tbulu.pgy.Idle;
import com.pelbevik.android.sysconst.MethodType;
import com.pelbevik.tbulu.pgy.Screens;
import com.pelbevik.tbulu.pgy.Servers;
import com.pelbevik.tbulu.pgy.TestApp;
import com.pelbevik.tbulu.pgy.acount.AccountManager;
import com.pelbevik.tbulu.pgy.logic.BaseManager;
import com.pelbevik.tbulu.pgy.logic.ManagerFactory;
import com.pelbevik.tbulu.pgy.logic.database.table.DiaryDB;
import com.pelbevik.tbulu.pgy.logic.entry.DiaryEntry;
import com.pelbevik.tbulu.pgy.logic.entry.item.DiaryItem;
import com.pelbevik.tbulu.pgy.protocol.HttpAction;
import com.pelbevik.tbulu.pgy.protocol.ProtocolManager;
import com.pelbevik.tbulu.pgy.utils.Callback;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.Serializable;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import standin.server.StandInServer;

/**
 * What the diary tests share: a stand-in server per test, users made and logged in through the
 * app's AccountManager, requests sent through its ProtocolManager, local diaries in DiaryDB, and
 * waiting on the main looper while the app's pool threads and the server work.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public abstract class DiaryTestSupport {

	protected StandInServer server;

	@Before
	public void startServer() {
		server = StandInServer.start(0);
		Servers.pointAt(server);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	static <T extends BaseManager> T manager(Class<T> cls) {
		return ManagerFactory.getInstance().getManager(RuntimeEnvironment.getApplication(), cls);
	}

	static DiaryDB db() {
		return DiaryDB.getInstance(RuntimeEnvironment.getApplication());
	}

	/** Runs the main looper until cond holds; fails after 10 s. */
	static void waitUntil(String what, Callable<Boolean> cond) {
		Idle.until(what, 10, cond);
	}

	/** Registers name on the stand-in (once) and logs in as it; answers the user id. */
	static long login(String name) throws Exception {
		AccountManager am = manager(AccountManager.class);
		await("registration", cb -> am.register(name, "secret1", cb));
		Object in = await("login", (Callback<String> cb) -> am.loginByCommon(name, "secret1", 0, cb));
		assertTrue(String.valueOf(in), !(in instanceof Throwable));
		return am.getAccountId();
	}

	/** Starts what hands a callback to the app, and waits for it; answers its data, or its error as a Throwable. */
	@SuppressWarnings("unchecked")
	static <T> Object await(String what, java.util.function.Consumer<Callback<T>> start) throws Exception {
		final Object[] out = new Object[1];
		start.accept(new Callback<T>() {
			@Override
			protected void onSucceed(T data) {
				out[0] = data == null ? Boolean.TRUE : data;
			}

			@Override
			protected void onError(Object error) {
				out[0] = new Throwable(String.valueOf(error));
			}
		});
		waitUntil(what, () -> out[0] != null);
		return out[0];
	}

	/** A diary "writer" made on the stand-in, with the session handed to "reader"; answers its did. */
	static long readersDiary(String title, String... moments) throws Exception {
		login("writer");
		long did = uploadedDiary(title, moments);
		login("reader");
		return did;
	}

	/** Sends one request through ProtocolManager as the logged-in user; answers the id it returns. */
	static Long newId(MethodType method, Object... keysAndValues) throws Exception {
		return submit(method, keysAndValues, new ActionListener<Long>() {
			@Override
			public void onSuccess(Long result, int pageNo) {
				out[0] = result;
			}
		});
	}

	/** Like newId, for requests whose answer is not read. */
	static void call(MethodType method, Object... keysAndValues) throws Exception {
		submit(method, keysAndValues, new ActionListener<Void>() {
			@Override
			public void onSuccess(Void result, int pageNo) {
				out[0] = true;
			}
		});
	}

	/** The diary as the stand-in serves it to the logged-in user. */
	static DiaryEntry served(long did) throws Exception {
		return submit(MethodType.DIARY_DETAIL, new Object[] { "type", 1, "value", did }, new ActionListener<DiaryEntry>() {
			@Override
			public void onSuccess(DiaryEntry result, int pageNo) {
				out[0] = result;
			}
		});
	}

	/** Keeps the answer of the request a listener below sends, or its failure. */
	abstract static class ActionListener<T> extends com.pelbevik.tbulu.pgy.protocol.ActionListener<T> {
		final Object[] out = new Object[1];

		@Override
		public void onFailure(int resultCode, String errorMessage) {
			out[0] = new AssertionError(resultCode + " " + errorMessage);
		}
	}

	@SuppressWarnings("unchecked")
	private static <T> T submit(MethodType method, Object[] keysAndValues, ActionListener<?> listener) throws Exception {
		HttpAction action = new HttpAction(method, RuntimeEnvironment.getApplication());
		for (int i = 0; i < keysAndValues.length; i += 2)
			action.putJson((String) keysAndValues[i], keysAndValues[i + 1]);
		action.setActionListener(listener);
		manager(ProtocolManager.class).submit(action);
		waitUntil(method.toString(), () -> listener.out[0] != null);
		if (listener.out[0] instanceof AssertionError)
			throw new AssertionError(method + " failed: " + ((AssertionError) listener.out[0]).getMessage());
		return (T) listener.out[0];
	}

	/** A photo uploaded to the stand-in's file server; answers its file id. */
	static long upload(File f) throws Exception {
		return (Long) await("the upload", (Callback<Long> cb) -> manager(ProtocolManager.class).sendImage(f.getPath(), null, 9, cb));
	}

	/** A diary with its moments made on the stand-in by the logged-in user; answers its did. */
	static long uploadedDiary(String title, String... moments) throws Exception {
		Long did = newId(MethodType.DIARY_UPDATE, "title", title, "createTime", System.currentTimeMillis());
		for (int i = 0; i < moments.length; i++)
			call(MethodType.DIARY_ITEM_UPDATE, "did", did, "content", moments[i], "createTime", System.currentTimeMillis() - 1000 * (moments.length - i));
		return did;
	}

	/** A diary of today kept only in DiaryDB, with one moment per content (null: a moment of one photo). */
	static DiaryEntry localDiary(long uid, String title, String... contents) throws Exception {
		DiaryEntry e = new DiaryEntry();
		e.createTime = System.currentTimeMillis();
		e.userId = uid;
		e.title = title;
		e.privacy = 0;
		e.status = 1;
		e.imgCount = 0;
		e.itemCount = contents.length;
		db().save(e);
		for (int i = 0; i < contents.length; i++) {
			DiaryItem item = new DiaryItem();
			item.did = e.id;
			item.createTime = e.createTime - 1000 * (contents.length - i);
			item.content = contents[i];
			if (contents[i] == null) {
				item.imagePath = "[\"" + photo("m" + i + ".jpg").getPath() + "\"]";
				e.imgCount++;
			}
			item.status = 2;
			db().saveItem(item);
		}
		db().save(e);
		return e;
	}

	/** A real 40 x 30 JPEG under the app's files. */
	static File photo(String name) throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), "DCIM/" + name);
		f.getParentFile().mkdirs();
		assertTrue(ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", f));
		return f;
	}

	static <T extends Activity> T open(Class<T> cls, Object... extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
		for (int i = 0; i < extras.length; i += 2)
			intent.putExtra((String) extras[i], (Serializable) extras[i + 1]);
		return open(cls, intent);
	}

	/** Starts cls with a copy of intent, its extras parcelled as between two real screens. */
	static <T extends Activity> T open(Class<T> cls, Intent intent) {
		android.os.Parcel p = android.os.Parcel.obtain();
		intent.writeToParcel(p, 0);
		p.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(p);
		p.recycle();
		T a = Robolectric.buildActivity(cls, copy).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	/** Clicks the view showing text, or fails. */
	static void click(Activity a, String text) {
		click(a.getWindow().getDecorView(), text);
	}

	static void click(android.app.Dialog d, String text) {
		click(d.getWindow().getDecorView(), text);
	}

	private static void click(View root, String text) {
		View v = Screens.findByText(root, text);
		if (v == null)
			fail("no \"" + text + "\" in " + Screens.visibleTexts(root));
		while (!v.isClickable() && v.getParent() instanceof View)
			v = (View) v.getParent();
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static List<String> shown(Activity a) {
		return Screens.visibleTexts(a.getWindow().getDecorView());
	}

	/** The visible texts of each row an adapter view's adapter makes, headers included. */
	static List<List<String>> rows(android.widget.AdapterView<?> list) {
		List<List<String>> out = new java.util.ArrayList<List<String>>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			out.add(row == null ? java.util.Collections.<String>emptyList() : Screens.visibleTexts(row));
		}
		return out;
	}

	/** Taps the row of list that shows text, as a finger on the list would. */
	static void clickRow(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (Screens.visibleTexts(row).contains(text)) {
				list.performItemClick(row, i, list.getAdapter().getItemId(i));
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		fail("no row \"" + text + "\" in " + rows(list));
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The activity started last from a, with a's result handed back to it when it finishes. */
	static Intent started(Activity from) {
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(from).getNextStartedActivity();
	}

	/** Hands the result of the finished screen done to the screen that started it for a result. */
	static void returnResult(Activity to, Intent startedIntent, Activity done) {
		shadowOf(to).receiveResult(startedIntent, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}
}
