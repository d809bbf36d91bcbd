// Stand-in for the app's account, tool and file servers: one HTTP answer, and the error a handler throws.
package standin.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

/**
 * The client needs HTTP 200 and a JSON object whose integer errCode is 0 on success, or non-zero
 * with errMsg on failure. Files and the app list are answered as plain bytes.
 */
final class Answer {

	/** Leaves out null members and keeps characters such as '=' unescaped. */
	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	final int status;
	final String contentType;
	final byte[] body;

	Answer(int status, String contentType, byte[] body) {
		this.status = status;
		this.contentType = contentType;
		this.body = body;
	}

	/** {"errCode":0, ...fields} */
	static Answer ok(JsonObject fields) {
		JsonObject o = new JsonObject();
		o.addProperty("errCode", 0);
		if (fields != null) {
			for (String k : fields.keySet())
				o.add(k, fields.get(k));
		}
		return json(o);
	}

	static Answer ok() {
		return ok(null);
	}

	static Answer error(int code, String msg) {
		JsonObject o = new JsonObject();
		o.addProperty("errCode", code);
		o.addProperty("errMsg", msg);
		return json(o);
	}

	static Answer text(int status, String text) {
		return new Answer(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
	}

	private static Answer json(JsonObject o) {
		return new Answer(200, "application/json; charset=utf-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
	}

	/** Thrown by a handler to answer {errCode, errMsg}. */
	static final class Failure extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final int code;

		Failure(int code, String msg) {
			super(msg);
			this.code = code;
		}
	}
}
