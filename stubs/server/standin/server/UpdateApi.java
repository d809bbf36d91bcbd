// Stand-in for the maker's (Umeng's) update service: the newest version it holds of an app.
package standin.server;

import com.google.gson.JsonObject;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads versions.xml (see AppList.read) and makes each version's package under the app-list
 * server's /apps/.
 */
final class UpdateApi {

	private static final String DATA = "standin/server/versions.xml";

	/** pkg to its version with the highest versioncode */
	private final Map<String, Map<String, String>> newest = new HashMap<String, Map<String, String>>();

	UpdateApi(Path appsDir) throws Exception {
		for (Map<String, String> v : AppList.read(DATA, "version")) {
			AppList.writePackage(appsDir.resolve(v.get("apkurl")), v.get("pkg") + " " + v.get("versionname"));
			Map<String, String> held = newest.get(v.get("pkg"));
			if (held == null || Integer.parseInt(v.get("versioncode")) > Integer.parseInt(held.get("versioncode")))
				newest.put(v.get("pkg"), v);
		}
	}

	/** GET /update/newest?pkg= : version, versionCode, updateLog and path; -3 when it holds no version of pkg. */
	Answer newest(Request r) {
		Map<String, String> v = newest.get(r.get("pkg"));
		if (v == null)
			throw new Answer.Failure(-3, "没有该应用的版本");
		JsonObject o = new JsonObject();
		o.addProperty("version", v.get("versionname"));
		o.addProperty("versionCode", Integer.parseInt(v.get("versioncode")));
		o.addProperty("updateLog", v.get("updateLog"));
		o.addProperty("path", "http://" + r.host + "/apps/" + v.get("apkurl"));
		return Answer.ok(o);
	}
}
