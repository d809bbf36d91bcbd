// Stand-in for the app's app-list server: /version/getAppInfo.htm and the icons and packages it names.
package standin.server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads apps.xml (see read). Each appInfo's icon and apkurl
 * name a file made here at start: a small PNG and a small zip. The answer is the same XML, shaped
 * as the client's Apps/AppInfo classes read it, with those names turned into URLs on this server
 * and each size set to the package's length.
 */
final class AppList {

	private static final String DATA = "standin/server/apps.xml";

	private final Path dir;
	private final List<Map<String, String>> apps = new ArrayList<Map<String, String>>();

	AppList(Path dir) throws Exception {
		this.dir = dir;
		for (Map<String, String> app : read(DATA, "appInfo")) {
			writeIcon(app.get("icon"), app.get("pkg"));
			writePackage(dir.resolve(app.get("apkurl")), app.get("name") + " " + app.get("pkg") + " " + app.get("versionname"));
			apps.add(app);
		}
	}

	/**
	 * The elements named tag of a data file (a classpath resource, else the file under
	 * stubs/server/ in the working directory), each as its child elements' names and texts.
	 */
	static List<Map<String, String>> read(String data, String tag) throws Exception {
		InputStream in = AppList.class.getClassLoader().getResourceAsStream(data);
		if (in == null)
			in = Files.newInputStream(new File("stubs/server/" + data).toPath());
		Document doc;
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
		} finally {
			in.close();
		}
		List<Map<String, String>> out = new ArrayList<Map<String, String>>();
		NodeList list = doc.getElementsByTagName(tag);
		for (int i = 0; i < list.getLength(); i++) {
			Map<String, String> item = new LinkedHashMap<String, String>();
			for (Node n = list.item(i).getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element)
					item.put(n.getNodeName(), n.getTextContent().trim());
			}
			out.add(item);
		}
		return out;
	}

	/** A square in a colour taken from the package name, with a lighter disc in it. */
	private void writeIcon(String name, String pkg) throws IOException {
		BufferedImage img = new BufferedImage(72, 72, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		Color c = new Color(Color.HSBtoRGB((pkg.hashCode() & 0xff) / 255f, 0.6f, 0.85f));
		g.setColor(c);
		g.fillRoundRect(0, 0, 72, 72, 16, 16);
		g.setColor(c.brighter().brighter());
		g.fillOval(18, 18, 36, 36);
		g.dispose();
		ImageIO.write(img, "png", dir.resolve(name).toFile());
	}

	/**
	 * A zip holding a text entry that names the app and 32 KB of bytes made from that text, so that
	 * a download of it comes in several reads.
	 */
	static void writePackage(Path file, String text) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		zip.putNextEntry(new ZipEntry("standin.txt"));
		zip.write((text + "\n").getBytes(StandardCharsets.UTF_8));
		zip.closeEntry();
		byte[] body = new byte[32 * 1024];
		new Random(text.hashCode()).nextBytes(body);
		zip.putNextEntry(new ZipEntry("standin.bin"));
		zip.write(body);
		zip.closeEntry();
		zip.close();
		Files.write(file, bytes.toByteArray());
	}

	/** GET /version/getAppInfo.htm */
	Answer appInfo(Request r) throws IOException {
		String base = "http://" + r.host + "/apps/";
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<apps>\n<applist>\n");
		for (Map<String, String> app : apps) {
			xml.append("<appInfo>\n");
			for (Map.Entry<String, String> e : app.entrySet()) {
				String v = e.getValue();
				if (e.getKey().equals("size"))
					continue;
				if (e.getKey().equals("icon") || e.getKey().equals("apkurl"))
					v = base + v;
				element(xml, e.getKey(), v);
			}
			element(xml, "size", String.valueOf(Files.size(dir.resolve(app.get("apkurl")))));
			xml.append("</appInfo>\n");
		}
		xml.append("</applist>\n</apps>\n");
		return new Answer(200, "text/xml; charset=utf-8", xml.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void element(StringBuilder xml, String name, String text) {
		xml.append('<').append(name).append('>');
		xml.append(text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
		xml.append("</").append(name).append(">\n");
	}

	/** GET /apps/<file> */
	Answer file(Request r) throws IOException {
		String name = r.path.substring("/apps/".length());
		Path f = dir.resolve(name).normalize();
		if (name.length() == 0 || !f.startsWith(dir) || !Files.isRegularFile(f))
			return Answer.text(404, "no such file");
		String type = name.endsWith(".png") ? "image/png" : "application/vnd.android.package-archive";
		return new Answer(200, type, Files.readAllBytes(f));
	}
}
