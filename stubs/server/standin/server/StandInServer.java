// Stand-in for the app's account, tool, file and app-list servers, and for the maker's (Umeng's)
// update and feedback services, on the JDK's own HTTP server.
package standin.server;

import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Stream;

/**
 * One server on 127.0.0.1 for every host the app talks to; the paths do not overlap, so it
 * dispatches on the path alone. State lives in memory and uploads in a temporary folder, both gone
 * after stop(). Start it with {@code java standin.server.StandInServer [port]} (default 8080).
 */
public final class StandInServer {

	private interface Route {
		Answer handle(Request r) throws Exception;
	}

	/** Paths that answer without a session: logging in, registering and the SMS codes. */
	private static final Set<String> OPEN = new HashSet<String>(Arrays.asList("/auth", "/reg",
			"/checkThirdpartyAccount", "/sendValidateCode", "/checkValidateCode", "/device", "/logout"));

	private final HttpServer http;
	private final ExecutorService pool = Executors.newCachedThreadPool();
	private final Path tmp;
	private final Store store = new Store();
	private final FileApi files;
	private final AppList appList;
	private final Map<String, Route> api = new HashMap<String, Route>();

	private StandInServer(int port) throws Exception {
		tmp = Files.createTempDirectory("standin-server");
		Files.createDirectory(tmp.resolve("files"));
		Files.createDirectory(tmp.resolve("apps"));
		files = new FileApi(tmp.resolve("files"));
		appList = new AppList(tmp.resolve("apps"));
		final AccountApi account = new AccountApi(store);
		final ToolApi tool = new ToolApi(store, files);
		final UpdateApi update = new UpdateApi(tmp.resolve("apps"));

		api.put("/auth", account::auth);
		api.put("/reg", account::reg);
		api.put("/checkThirdpartyAccount", account::checkThirdpartyAccount);
		api.put("/sendValidateCode", account::sendValidateCode);
		api.put("/checkValidateCode", account::checkValidateCode);
		api.put("/editpasswd", account::editpasswd);
		api.put("/bindEmail", account::bindEmail);
		api.put("/bindMobile", account::bindMobile);
		api.put("/device", account::device);
		api.put("/modifyUserProperty", account::modifyUserProperty);
		api.put("/feedback", account::feedback);
		api.put("/logout", account::logout);

		api.put("/tripList", tool::tripList);
		api.put("/tripUpdate", tool::tripUpdate);
		api.put("/tripDetail", tool::tripDetail);
		api.put("/onthewayTrip", tool::onthewayTrip);
		api.put("/endTrip", tool::endTrip);
		api.put("/deleteTrip", tool::deleteTrip);
		api.put("/diaryList", tool::diaryList);
		api.put("/diaryDetail", tool::diaryDetail);
		api.put("/diaryUpdate", tool::diaryUpdate);
		api.put("/diaryItemUpdate", tool::diaryItemUpdate);
		api.put("/diaryItemList", tool::diaryItemList);
		api.put("/deleteDiary", tool::deleteDiary);
		api.put("/updateDiaryMusic", tool::updateDiaryMusic);
		api.put("/commentList", tool::commentList);
		api.put("/commentCommit", tool::commentCommit);
		api.put("/deleteComment", tool::deleteComment);
		api.put("/userPraised", tool::userPraised);
		api.put("/userExtInfo", tool::userExtInfo);
		api.put("/focusUser", tool::focusUser);
		api.put("/socialList", tool::socialList);
		api.put("/searchUser", tool::searchUser);
		api.put("/recommendFriends", tool::recommendFriends);
		api.put("/messageList", tool::messageList);

		api.put("/update/newest", update::newest);

		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				serve(ex);
			}
		});
		http.setExecutor(pool);
		http.start();
	}

	/** Starts on 127.0.0.1 and the given port; 0 takes a free one. */
	public static StandInServer start(int port) {
		try {
			return new StandInServer(port);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** Stops serving and deletes the uploads and made files. */
	public void stop() {
		http.stop(0);
		pool.shutdownNow();
		try (Stream<Path> all = Files.walk(tmp)) {
			all.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		} catch (IOException e) {
			// the temporary folder is left behind
		}
	}

	public static void main(String[] args) {
		StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Stand-in server listening on http://127.0.0.1:" + server.port());
	}

	private void serve(HttpExchange ex) throws IOException {
		Answer answer;
		try {
			answer = answer(read(ex));
		} catch (Exception e) {
			e.printStackTrace();
			answer = Answer.error(-2, "系统错误");
		}
		ex.getResponseHeaders().set("Content-Type", answer.contentType);
		ex.sendResponseHeaders(answer.status, answer.body.length == 0 ? -1 : answer.body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(answer.body);
		}
	}

	private Request read(HttpExchange ex) throws IOException {
		String host = ex.getRequestHeaders().getFirst("Host");
		Request r = new Request(ex.getRequestURI().getPath(), host != null ? host : "127.0.0.1:" + port());
		r.readQuery(ex.getRequestURI().getRawQuery());
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			try (InputStream in = ex.getRequestBody()) {
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0;)
					body.write(buf, 0, n);
			}
			r.readMultipart(type, body.toByteArray());
		}
		// MODIFY_USER_INFO and MODIFY_USER_PROPERTY send userId, authCode and authType as parts and
		// pack every other field as value = k1=v1||k2=v2 (split on "||", then on the first "=")
		if (r.path.equals("/modifyUserProperty") && r.get("value") != null) {
			for (String pair : r.get("value").split("\\|\\|")) {
				int eq = pair.indexOf('=');
				if (eq > 0 && !r.params.containsKey(pair.substring(0, eq)))
					r.params.put(pair.substring(0, eq), pair.substring(eq + 1));
			}
		}
		return r;
	}

	private Answer answer(Request r) throws Exception {
		synchronized (store) {
			try {
				if (r.path.equals("/f/upfile"))
					return files.upfile(r);
				if (r.path.equals("/f/dn1"))
					return files.dn1(r);
				if (r.path.equals("/version/getAppInfo.htm"))
					return appList.appInfo(r);
				if (r.path.startsWith("/apps/"))
					return appList.file(r);
				Route route = api.get(r.path);
				if (route == null)
					return Answer.text(404, "no such path: " + r.path);
				// a request whose authCode is not its userId's current one fails with -1, which the
				// client takes for a login elsewhere and logs out; find-password sends authType 3
				// with the phone number in authCode
				boolean open = OPEN.contains(r.path) || (r.path.equals("/editpasswd") && "3".equals(r.get("authType")));
				long uid = Store.viewer(r);
				if (!open && uid != 0 && !store.validSession(uid, r.get("authCode")))
					return Answer.error(-1, "用户验证失败");
				return route.handle(r);
			} catch (Answer.Failure f) {
				return Answer.error(f.code, f.getMessage());
			} catch (NumberFormatException | JsonParseException | IllegalStateException e) {
				// a number or the imgs array that does not parse
				return Answer.error(2, "参数有误");
			}
		}
	}
}
