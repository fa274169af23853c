/*
 * Minimal HTTP/1.1 server on a fixed port. start binds the socket and runs an accept loop on a
 * daemon thread, giving each connection its own daemon thread. That thread reads the request line,
 * headers and an optional form body into a Request, answers OPTIONS itself, passes all other
 * methods to serve, writes one response and closes the socket. close and stop end the loop by
 * closing the shared ServerSocket; start and close are synchronized on the instance.
 */
package cn.lanvitor.biz.pullup;

import cn.lanvitor.module.debug.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Small HTTP server on the loopback interface: each request's query (and form body) parameters
 * are handed to serve(Request), whose Response is written back. Subclasses override serve.
 */
public class SocketServer {
	/**
	 * Longer lines are cut, not rejected. Bodies over MAX_BODY are not read, so their parameters
	 * are lost.
	 */
	private static final int MAX_LINE = 8192;
	private static final int MAX_BODY = 64 * 1024;

	private final int port;
	private ServerSocket serverSocket;
	private Thread acceptThread;

	public SocketServer(int port) {
		this.port = port;
	}

	public synchronized void start() throws IOException {
		// A second start while the server is running does nothing.
		if (serverSocket != null) {
			return;
		}
		final ServerSocket ss = new ServerSocket();
		// Reuse lets the port be bound again soon after an earlier server on it has closed.
		ss.setReuseAddress(true);
		// getByName(null) yields the loopback address, so only clients on the same device can
		// connect.
		ss.bind(new InetSocketAddress(InetAddress.getByName(null), port));
		serverSocket = ss;
		acceptThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// The loop checks the local ss, not the field. close clears the field, but closing
				// ss still makes accept throw and isClosed return true, which ends the loop.
				while (!ss.isClosed()) {
					try {
						Socket socket = ss.accept();
						Thread t = new Thread(new Connection(socket), "SocketServer-conn");
						t.setDaemon(true);
						t.start();
					} catch (IOException e) {
						// An exception after close is the normal shutdown path and is not logged.
						if (!ss.isClosed()) {
							Logger.error(e);
						}
					}
				}
			}
		}, "SocketServer-" + port);
		acceptThread.setDaemon(true);
		acceptThread.start();
	}

	public void stop() {
		try {
			close();
		} catch (IOException e) {
			Logger.error(e);
		}
	}

	public synchronized void close() throws IOException {
		ServerSocket ss = serverSocket;
		// The field is cleared before closing, so start can open a new server even if close
		// throws.
		serverSocket = null;
		acceptThread = null;
		if (ss != null) {
			ss.close();
		}
	}

	/** Default answer: 404. */
	public Response serve(Request request) {
		Response response = new Response("Not Found");
		response.status = 404;
		return response;
	}

	private final class Connection implements Runnable {
		private final Socket socket;

		Connection(Socket socket) {
			this.socket = socket;
		}

		@Override
		public void run() {
			try {
				// Any read that waits more than 10 seconds for the client throws, which ends the
				// connection.
				socket.setSoTimeout(10000);
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
				String requestLine = readLine(in);
				if (requestLine == null) {
					return;
				}
				// "GET /a?x=1 HTTP/1.1" gives method GET and target /a?x=1; the version part is
				// ignored.
				String[] parts = requestLine.split(" ");
				if (parts.length < 2) {
					write(badRequest());
					return;
				}
				Request request = new Request(parts[0].toUpperCase(), parts[1]);
				int contentLength = 0;
				String line;
				// Headers end at the first empty line or at end of stream. Names are lower-cased,
				// so content-length matches any casing, and a repeated header keeps its last
				// value.
				while ((line = readLine(in)) != null && line.length() > 0) {
					int colon = line.indexOf(':');
					if (colon > 0) {
						String name = line.substring(0, colon).trim().toLowerCase();
						String value = line.substring(colon + 1).trim();
						request.headers.put(name, value);
						if ("content-length".equals(name)) {
							// A non-numeric Content-Length throws here; the outer catch logs it
							// and the socket closes without a reply.
							contentLength = Integer.parseInt(value);
						}
					}
				}
				String contentType = request.headers.get("content-type");
				// Only form-encoded bodies are read. Their parameters go into the same map as the
				// query's, so a body value replaces a query value of the same name.
				if (contentLength > 0 && contentLength <= MAX_BODY && contentType != null
						&& contentType.startsWith("application/x-www-form-urlencoded")) {
					char[] body = new char[contentLength];
					int read = 0;
					// Reading stops at contentLength characters or at end of stream; a short body
					// is parsed as far as it got.
					while (read < contentLength) {
						int n = in.read(body, read, contentLength - read);
						if (n < 0) {
							break;
						}
						read += n;
					}
					parseParams(new String(body, 0, read), request.params);
				}
				Response response;
				// Preflight requests get CORS headers here and never reach serve.
				if ("OPTIONS".equals(request.method)) {
					response = new Response("");
					response.addHeader("Access-Control-Allow-Origin", "*");
					response.addHeader("Access-Control-Allow-Methods", "GET, POST, OPTIONS");
				} else {
					response = serve(request);
				}
				// A null from serve is answered with 400.
				write(response != null ? response : badRequest());
			} catch (Exception e) {
				Logger.error(e);
			} finally {
				try {
					// The socket is closed in every case, which matches the Connection: close
					// header.
					socket.close();
				} catch (IOException e) {
					// closing anyway
				}
			}
		}

		private Response badRequest() {
			Response response = new Response("Bad Request");
			response.status = 400;
			return response;
		}

		private void write(Response response) throws IOException {
			byte[] body = response.body.getBytes("UTF-8");
			StringBuilder head = new StringBuilder();
			// Only 200 and 404 get their own reason phrase; any other status is labelled Bad
			// Request.
			head.append("HTTP/1.1 ").append(response.status).append(' ')
					.append(response.status == 200 ? "OK" : response.status == 404 ? "Not Found" : "Bad Request")
					.append("\r\n");
			head.append("Content-Type: ").append(response.mimeType).append("\r\n");
			head.append("Content-Length: ").append(body.length).append("\r\n");
			head.append("Connection: close\r\n");
			// Extra headers follow the fixed ones, in the order they were added to the
			// LinkedHashMap.
			for (Map.Entry<String, String> header : response.headers.entrySet()) {
				head.append(header.getKey()).append(": ").append(header.getValue()).append("\r\n");
			}
			head.append("\r\n");
			OutputStream out = socket.getOutputStream();
			out.write(head.toString().getBytes("UTF-8"));
			out.write(body);
			out.flush();
		}
	}

	/** A line without its CRLF; null at end of stream; stops at MAX_LINE characters. */
	private static String readLine(BufferedReader in) throws IOException {
		StringBuilder sb = new StringBuilder();
		int c;
		while ((c = in.read()) != -1) {
			if (c == '\n') {
				break;
			}
			if (c != '\r' && sb.length() < MAX_LINE) {
				sb.append((char) c);
			}
		}
		// A last line with no newline is still returned; null comes only when nothing was read
		// before end of stream.
		return c == -1 && sb.length() == 0 ? null : sb.toString();
	}

	static void parseParams(String query, Map<String, String> params) {
		if (query == null) {
			return;
		}
		for (String pair : query.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int eq = pair.indexOf('=');
			// A pair without '=' gets an empty value, so "a&b=2" gives a="" and b="2".
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				params.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
			} catch (UnsupportedEncodingException | IllegalArgumentException e) {
				Logger.error(e);
			}
		}
	}

	public static class Request {
		final String method;
		final String uri;
		final Map<String, String> headers = new HashMap<String, String>();
		private final Map<String, String> params = new HashMap<String, String>();

		Request(String method, String target) {
			this.method = method;
			// The text before '?' becomes uri, and the query after it is decoded into params while
			// the Request is built.
			int q = target.indexOf('?');
			this.uri = q < 0 ? target : target.substring(0, q);
			if (q >= 0) {
				parseParams(target.substring(q + 1), params);
			}
		}

		public Map getParams() {
			return params;
		}
	}

	public static class Response {
		/**
		 * The default is status 200 with a UTF-8 HTML type. write encodes the body as UTF-8, so
		 * Content-Length is its byte count.
		 */
		int status = 200;
		String mimeType = "text/html; charset=UTF-8";
		final String body;
		final Map<String, String> headers = new LinkedHashMap<String, String>();

		public Response(String body) {
			this.body = body == null ? "" : body;
		}

		public void addHeader(String name, String value) {
			headers.put(name, value);
		}
	}
}
