package com.pelbevik.tbulu.pgy.trip;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelbevik.tbulu.pgy.Idle;
import com.pelbevik.android.sysconst.BusinessConst;
import com.pelbevik.tbulu.pgy.Servers;
import com.pelbevik.tbulu.pgy.acount.AccountManager;
import com.pelbevik.tbulu.pgy.logic.ManagerFactory;
import com.pelbevik.tbulu.pgy.utils.Callback;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import standin.server.StandInServer;

/**
 * Shared steps of the trip tests: the stand-in server per test, users and their trips, diaries and
 * moments stored on it as another client would send them, the app's own login, and waiting.
 */
public abstract class TripTestSupport {

	protected StandInServer server;

	/** A user registered on the stand-in, with the session its last login got. */
	protected static class User {
		String name;
		long id;
		String authCode;
	}

	@Before
	public void startServer() {
		server = StandInServer.start(0);
		Servers.pointAt(server);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Sends form fields (or one file part named Filedata) to the stand-in; answers its JSON, or the text of an upload. */
	protected String send(String path, byte[] file, Object... kv) throws Exception {
		StringBuilder q = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2)
			q.append(i == 0 ? "?" : "&").append(kv[i]).append('=').append(URLEncoder.encode(String.valueOf(kv[i + 1]), "UTF-8"));
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + path + q).openConnection();
		if (file != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ");
			try (OutputStream out = c.getOutputStream()) {
				out.write("--XyZ\r\nContent-Disposition: form-data; name=\"Filedata\"; filename=\"a.png\"\r\n\r\n".getBytes(StandardCharsets.UTF_8));
				out.write(file);
				out.write("\r\n--XyZ--\r\n".getBytes(StandardCharsets.UTF_8));
			}
		}
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try (InputStream in = c.getInputStream()) {
			in.transferTo(body);
		}
		return body.toString("UTF-8");
	}

	/** A request of user u; fails the test unless the stand-in answers errCode 0. */
	protected JsonObject call(User u, String path, Object... kv) throws Exception {
		Object[] all = new Object[kv.length + 4];
		all[0] = "userId";
		all[1] = u == null ? 0 : u.id;
		all[2] = "authCode";
		all[3] = u == null ? "" : u.authCode;
		System.arraycopy(kv, 0, all, 4, kv.length);
		JsonObject o = JsonParser.parseString(send(path, null, all)).getAsJsonObject();
		assertEquals(o.toString(), 0, o.get("errCode").getAsInt());
		return o;
	}

	protected User user(String name) throws Exception {
		User u = new User();
		u.name = name;
		u.id = call(null, "/reg", "userName", name, "password", "pw", "accountType", 0).get("uid").getAsLong();
		u.authCode = call(null, "/auth", "username", name, "password", "pw").get("authCode").getAsString();
		return u;
	}

	protected long trip(User u, String title, long begin) throws Exception {
		return call(u, "/tripUpdate", "title", title, "createTime", begin).get("tid").getAsLong();
	}

	protected long diary(User u, long tid, long createTime) throws Exception {
		return call(u, "/diaryUpdate", "title", "日记", "tid", tid, "createTime", createTime).get("did").getAsLong();
	}

	/** A moment at lat/lon with the given uploaded images. */
	protected void moment(User u, long did, long time, double lat, double lon, String content, long... imgs) throws Exception {
		StringBuilder arr = new StringBuilder("[");
		for (long f : imgs)
			arr.append(arr.length() > 1 ? "," : "").append(f);
		call(u, "/diaryItemUpdate", "did", did, "createTime", time, "lat", lat, "lon", lon, "content", content, "imgs", arr + "]");
	}

	/** A small PNG photo. */
	protected static byte[] png() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}

	protected long upload(byte[] data) throws Exception {
		return Long.parseLong(send("/f/upfile", data).trim());
	}

	protected AccountManager accounts() {
		return ManagerFactory.getInstance().getManager(RuntimeEnvironment.getApplication(), AccountManager.class);
	}

	/** Logs u in through the app's AccountManager; u then shares the app's session. */
	protected void login(User u) throws Exception {
		final boolean[] done = new boolean[1];
		accounts().loginByCommon(u.name, "pw", 0, new Callback<String>() {
			@Override
			protected void onSucceed(String data) {
				done[0] = true;
			}

			@Override
			protected void onError(Object data) {
				throw new AssertionError("login failed: " + data);
			}
		});
		waitFor(() -> done[0]);
		u.authCode = BusinessConst.getAuthCode();
	}

	/** Idles the main looper until the condition holds (pool threads and the stand-in answer meanwhile), at most 10 s. */
	protected static void waitFor(Callable<Boolean> condition) {
		Idle.until("the condition", 10, condition);
	}

	protected static <A extends Activity> A open(Class<A> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The next activity started from a, checked against cls. */
	protected static Intent started(Activity a, Class<?> cls) throws Exception {
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
		assertEquals(cls.getName(), next[0].getComponent().getClassName());
		return next[0];
	}
}
