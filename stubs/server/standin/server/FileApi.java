// Stand-in for the app's file server: uploads kept in a temporary folder, downloads by DES-wrapped parameters.
package standin.server;

import com.pelbevik.android.util.des.DESCoder;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * POST /f/upfile: part "Filedata" (plus p_userId, upParams); answers the new file id as bare text.
 * GET /f/dn1?downParams=DES("fileId_spec"): answers the stored bytes, the same for every spec.
 */
final class FileApi {

	private final Path dir;
	private final Map<Long, String> names = new HashMap<Long, String>();
	private final Map<Long, int[]> sizes = new HashMap<Long, int[]>();
	private long nextId = 1;

	FileApi(Path dir) {
		this.dir = dir;
	}

	Answer upfile(Request r) throws IOException {
		if (r.fileData == null)
			return Answer.text(400, "no Filedata part");
		long id = nextId++;
		Files.write(dir.resolve(String.valueOf(id)), r.fileData);
		names.put(id, r.fileName);
		return Answer.text(200, String.valueOf(id));
	}

	Answer dn1(Request r) throws IOException {
		String plain;
		try {
			plain = DESCoder.decrypt(r.get("downParams").replaceAll("\\s", ""));
		} catch (Exception e) {
			return Answer.text(400, "bad downParams");
		}
		long id;
		try {
			id = Long.parseLong(plain.split("_")[0]);
		} catch (NumberFormatException e) {
			return Answer.text(400, "bad downParams");
		}
		if (!exists(id))
			return Answer.text(404, "no file " + id);
		String type = URLConnection.guessContentTypeFromName(names.get(id));
		return new Answer(200, type == null ? "application/octet-stream" : type, Files.readAllBytes(dir.resolve(String.valueOf(id))));
	}

	boolean exists(long id) {
		return names.containsKey(id);
	}

	/** Width and height of a stored image, 0 x 0 when it is not one ImageIO can read. */
	int[] imageSize(long id) {
		int[] size = sizes.get(id);
		if (size == null) {
			size = new int[] { 0, 0 };
			try {
				BufferedImage img = ImageIO.read(new ByteArrayInputStream(Files.readAllBytes(dir.resolve(String.valueOf(id)))));
				if (img != null)
					size = new int[] { img.getWidth(), img.getHeight() };
			} catch (IOException e) {
				// not stored or unreadable: keeps 0 x 0
			}
			sizes.put(id, size);
		}
		return size;
	}
}
