package cn.lanvitor.stubs;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the hosts the app downloads from: game apks and data packs, icons and pictures,
 * splash images, the client upgrade apk and the html template zip (HttpApi.download,
 * module/download RangeWorker, the image cache). GET/HEAD /files/&lt;path&gt; serves
 * stubs/data/files/&lt;path&gt; (the apks: made by the build from stubs/apk, under files/ on the test class
 * path), or bytes a test put with {@link #put}. "Range: bytes=a-b" (and "a-") gives 206 with
 * Content-Range, as the segmented downloader expects. "/redirect/&lt;path&gt;" answers 302 to
 * /files/&lt;path&gt; (HttpApi follows redirects by hand). "/pages/&lt;path&gt;" serves the same files as a
 * site's web pages ({@link #pageUrl}). Anything else is 404.
 */
public class FileServer extends StubHttp {

	private final Map<String, byte[]> overrides = new ConcurrentHashMap<String, byte[]>();

	/** The URL of a file under /files/ (path relative, no leading slash needed). */
	public String urlFor(String path) {
		return getBaseUrl() + "/files/" + trim(path);
	}

	/** The address of a served file as a site's web page (no "files" in it, as the app tests for that). */
	public String pageUrl(String path) {
		return getBaseUrl() + "/pages/" + trim(path);
	}

	/** Serves content at /files/path instead of (or besides) the data files. */
	public void put(String path, byte[] content) {
		overrides.put(trim(path), content);
	}

	public void remove(String path) {
		overrides.remove(trim(path));
	}

	/** The bytes /files/path would serve, or null. */
	public byte[] content(String path) throws IOException {
		String p = trim(path);
		byte[] b = overrides.get(p);
		if (b != null) {
			return b;
		}
		File root = new File(StubHttp.dataDir(), "files").getCanonicalFile();
		File f = new File(root, p).getCanonicalFile();
		if (!f.getPath().startsWith(root.getPath() + File.separator) || !f.isFile()) {
			// What the build makes (the apks from stubs/apk) is on the test class path under files/.
			InputStream built = p.contains("..") ? null : FileServer.class.getResourceAsStream("/files/" + p);
			return built == null ? null : readAll(built);
		}
		return readFile(f);
	}

	/** Size of a served file, -1 when absent. */
	public long size(String path) {
		try {
			byte[] b = content(path);
			return b == null ? -1 : b.length;
		} catch (IOException e) {
			return -1;
		}
	}

	/** Lower-case hex MD5 of a served file, "" when absent. */
	public String md5(String path) {
		try {
			byte[] b = content(path);
			if (b == null) {
				return "";
			}
			byte[] d = MessageDigest.getInstance("MD5").digest(b);
			StringBuilder sb = new StringBuilder();
			for (byte x : d) {
				sb.append(String.format("%02x", x & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}

	private static String trim(String path) {
		String p = path == null ? "" : path;
		while (p.startsWith("/")) {
			p = p.substring(1);
		}
		return p;
	}

	@Override
	protected Reply serve(Incoming in) throws IOException {
		if (!"GET".equalsIgnoreCase(in.method) && !"HEAD".equalsIgnoreCase(in.method)) {
			return Reply.text(405, "text/plain", "GET only");
		}
		String path = urlDecode(in.path);
		if (path.startsWith("/redirect/")) {
			Reply r = new Reply(302, "text/plain", new byte[0]);
			r.headers.put("Location", getBaseUrl() + "/files/" + path.substring("/redirect/".length()));
			return r;
		}
		if (!path.startsWith("/files/") && !path.startsWith("/pages/")) {
			return Reply.text(404, "text/plain", "not found");
		}
		String rel = path.substring(path.indexOf('/', 1) + 1);
		byte[] data = content(rel);
		if (data == null) {
			return Reply.text(404, "text/plain", "not found: " + rel);
		}
		String type = contentType(rel);
		String range = in.header("Range");
		if (range != null && range.startsWith("bytes=")) {
			String spec = range.substring(6).split(",")[0].trim();
			int dash = spec.indexOf('-');
			long start;
			long end;
			try {
				if (dash == 0) {
					long suffix = Long.parseLong(spec.substring(1));
					start = Math.max(0, data.length - suffix);
					end = data.length - 1;
				} else {
					start = Long.parseLong(spec.substring(0, dash));
					String e = spec.substring(dash + 1);
					end = e.length() == 0 ? data.length - 1 : Math.min(Long.parseLong(e), data.length - 1);
				}
			} catch (NumberFormatException ex) {
				return Reply.text(400, "text/plain", "bad range");
			}
			if (start >= data.length || start > end) {
				Reply r = new Reply(416, type, new byte[0]);
				r.headers.put("Content-Range", "bytes */" + data.length);
				return r;
			}
			byte[] part = new byte[(int) (end - start + 1)];
			System.arraycopy(data, (int) start, part, 0, part.length);
			Reply r = new Reply(206, type, part);
			r.headers.put("Content-Range", "bytes " + start + "-" + end + "/" + data.length);
			r.headers.put("Accept-Ranges", "bytes");
			return r;
		}
		Reply r = new Reply(200, type, data);
		r.headers.put("Accept-Ranges", "bytes");
		return r;
	}

	private static String contentType(String name) {
		String n = name.toLowerCase();
		if (n.endsWith(".png")) {
			return "image/png";
		}
		if (n.endsWith(".jpg") || n.endsWith(".jpeg")) {
			return "image/jpeg";
		}
		if (n.endsWith(".gif")) {
			return "image/gif";
		}
		if (n.endsWith(".apk")) {
			return "application/vnd.android.package-archive";
		}
		if (n.endsWith(".zip")) {
			return "application/zip";
		}
		if (n.endsWith(".html") || n.endsWith(".htm")) {
			return "text/html; charset=UTF-8";
		}
		if (n.endsWith(".json")) {
			return "application/json; charset=UTF-8";
		}
		return "application/octet-stream";
	}
}
