// Stand-in for the app's account, tool and file servers: one parsed request (query and multipart form parts).
package standin.server;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * The client's transport: commons-httpclient 3 MultipartRequestEntity, one text part per key, plus
 * the "Filedata" file part of an upload. Query parameters of GET requests are read into the same map.
 */
final class Request {

	final String path;
	final String host;
	final Map<String, String> params = new HashMap<String, String>();
	String fileName;
	byte[] fileData;

	Request(String path, String host) {
		this.path = path;
		this.host = host;
	}

	String get(String key) {
		return params.get(key);
	}

	boolean has(String key) {
		String v = params.get(key);
		return v != null && v.length() > 0;
	}

	Long getLong(String key) {
		String v = params.get(key);
		if (v == null || v.trim().length() == 0 || "null".equals(v))
			return null;
		try {
			return Long.valueOf(v.trim());
		} catch (NumberFormatException e) {
			// Double.toString values such as "3.0" still name a whole number
			return (long) Double.parseDouble(v.trim());
		}
	}

	long getLong(String key, long def) {
		Long v = getLong(key);
		return v == null ? def : v;
	}

	Integer getInt(String key) {
		Long v = getLong(key);
		return v == null ? null : Integer.valueOf(v.intValue());
	}

	int getInt(String key, int def) {
		Integer v = getInt(key);
		return v == null ? def : v;
	}

	Double getDouble(String key) {
		String v = params.get(key);
		if (v == null || v.trim().length() == 0 || "null".equals(v))
			return null;
		return Double.valueOf(v.trim());
	}

	void readQuery(String rawQuery) throws UnsupportedEncodingException {
		if (rawQuery == null)
			return;
		for (String pair : rawQuery.split("&")) {
			if (pair.length() == 0)
				continue;
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
		}
	}

	/**
	 * Reads a multipart/form-data body. Text parts go into params (charset from the part's
	 * Content-Type, UTF-8 when none); a part with a filename becomes fileName/fileData.
	 */
	void readMultipart(String contentType, byte[] body) {
		String boundary = null;
		for (String p : contentType.split(";")) {
			p = p.trim();
			if (p.toLowerCase().startsWith("boundary=")) {
				boundary = p.substring(9);
				if (boundary.startsWith("\"") && boundary.endsWith("\""))
					boundary = boundary.substring(1, boundary.length() - 1);
			}
		}
		if (boundary == null)
			return;
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-')
				break;
			start = skipLineEnd(body, start);
			int next = indexOf(body, delim, start);
			if (next < 0)
				break;
			int end = next;
			// the CRLF before the delimiter belongs to the delimiter
			if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n')
				end -= 2;
			else if (end >= 1 && body[end - 1] == '\n')
				end -= 1;
			readPart(body, start, end);
			pos = next;
		}
	}

	private void readPart(byte[] body, int start, int end) {
		String name = null, filename = null;
		Charset charset = StandardCharsets.UTF_8;
		int p = start;
		while (p < end) {
			int lineEnd = p;
			while (lineEnd < end && body[lineEnd] != '\n')
				lineEnd++;
			String line = new String(body, p, lineEnd - p, StandardCharsets.UTF_8);
			if (line.endsWith("\r"))
				line = line.substring(0, line.length() - 1);
			p = Math.min(lineEnd + 1, end);
			if (line.length() == 0)
				break;
			String lower = line.toLowerCase();
			if (lower.startsWith("content-disposition:")) {
				name = headerParam(line, "name");
				filename = headerParam(line, "filename");
			} else if (lower.startsWith("content-type:")) {
				String cs = headerParam(line, "charset");
				if (cs != null && Charset.isSupported(cs))
					charset = Charset.forName(cs);
			}
		}
		if (name == null)
			return;
		if (filename != null) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(body, p, end - p);
			fileName = filename;
			fileData = out.toByteArray();
		} else {
			params.put(name, new String(body, p, end - p, charset));
		}
	}

	private static String headerParam(String line, String key) {
		for (String part : line.split(";")) {
			part = part.trim();
			int eq = part.indexOf('=');
			if (eq > 0 && part.substring(0, eq).trim().equalsIgnoreCase(key)) {
				String v = part.substring(eq + 1).trim();
				if (v.startsWith("\"") && v.endsWith("\"") && v.length() >= 2)
					v = v.substring(1, v.length() - 1);
				return v;
			}
		}
		return null;
	}

	private static int skipLineEnd(byte[] b, int i) {
		if (i < b.length && b[i] == '\r')
			i++;
		if (i < b.length && b[i] == '\n')
			i++;
		return i;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j])
					continue outer;
			}
			return i;
		}
		return -1;
	}
}
