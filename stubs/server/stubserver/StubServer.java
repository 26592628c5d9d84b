// Stand-in for the app's backend server, which can't be had: a small working replacement on the
// JDK's HTTP server, state in memory, seeded from stubs/server/seed.json. Written from the app's
// calls (every call a POST; answers are HTTP 200 with {status, info, data}, status 200 = success).
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public final class StubServer {

	/** One endpoint: returns the envelope (see ok) or throws Fail. */
	public interface Handler {
		JSONObject handle(Req req);
	}

	/** A request the server can't satisfy: answered (HTTP 200) with this status and info. */
	public static final class Fail extends RuntimeException {
		final int status;

		public Fail(int status, String info) {
			super(info);
			this.status = status;
		}
	}

	public static final String SEED = "stubs/server/seed.json";
	private static final Pattern IMAGE = Pattern.compile("/img/([A-Za-z0-9_-]+)\\.png");

	final Store store;
	private final Map<String, Handler> routes = new HashMap<>();
	final Map<String, byte[]> images = new HashMap<>(); // also holds uploaded photos
	private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "stub-server");
		t.setDaemon(true);
		return t;
	});
	private final HttpServer http;
	final ChatServer chat; // the rooms' chat, a Socket.IO server on its own port

	private StubServer(int port) throws IOException {
		store = new Store(Paths.get(SEED));
		chat = new ChatServer();
		// each handler class adds its paths here
		new AccountApi(this);
		new IndexApi(this);
		new VideoApi(this);
		new DynamicApi(this);
		new RoomApi(this);
		new GiftApi(this);
		new SettingsApi(this);
		new MeApi(this);
		new FoundApi(this);
		new PayApi(this);
		new StreamApi(this);
		new PhoneLiveApi(this);
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::serve);
		http.setExecutor(executor);
		http.start();
	}

	/** Starts the server on 127.0.0.1; port 0 picks a free one. */
	public static StubServer start(int port) throws IOException {
		return new StubServer(port);
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	/** The app's API root: scheme, host and port, no trailing slash. */
	public String getBaseUrl() {
		return "http://127.0.0.1:" + getPort();
	}

	/** The rooms' chat (Socket.IO): scheme, host and port. */
	public String getChatUrl() {
		return chat.url();
	}

	public void stop() {
		http.stop(0);
		executor.shutdownNow();
		chat.stop();
	}

	void route(String path, Handler handler) {
		routes.put(path, handler);
	}

	public static void main(String[] args) throws IOException {
		StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("stand-in backend running at " + server.getBaseUrl() + ", chat at " + server.getChatUrl());
	}

	/** Success envelope; handlers may add top-level keys to it. */
	public static JSONObject ok(String info, Object data) {
		JSONObject out = envelope(200, info);
		if (data != null)
			out.put("data", data);
		return out;
	}

	private static JSONObject envelope(int status, String info) {
		JSONObject out = new JSONObject(true);
		out.put("status", status);
		out.put("info", info);
		return out;
	}

	private void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Matcher image = IMAGE.matcher(path);
			if (image.matches()) {
				send(ex, "image/png", image(image.group(1)));
				return;
			}
			Handler handler = routes.get(path);
			if (handler == null && path.length() > 1 && path.endsWith("/"))
				handler = routes.get(path.substring(0, path.length() - 1));
			JSONObject out;
			try {
				if (handler == null)
					throw new Fail(404, "no such endpoint: " + path);
				Req req = new Req(ex);
				synchronized (store) {
					out = handler.handle(req);
				}
			} catch (Fail f) {
				out = envelope(f.status, f.getMessage());
			} catch (RuntimeException e) {
				out = envelope(500, "stand-in server error: " + e);
			}
			// an answer holding a page (HTML for the app's web views) is sent as that page
			if (out.get("page") instanceof String)
				send(ex, "text/html; charset=utf-8", out.getString("page").getBytes(UTF_8));
			else
				send(ex, "application/json; charset=utf-8", out.toJSONString().getBytes(UTF_8));
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, body.length);
		ex.getResponseBody().write(body);
	}

	/** A plain solid-colour PNG per name (colour from the name), made once. */
	private synchronized byte[] image(String name) throws IOException {
		byte[] png = images.get(name);
		if (png == null) {
			int w = name.startsWith("avatar") ? 96 : 160, h = name.startsWith("avatar") ? 96 : 90;
			int[] pixels = new int[w * h];
			Arrays.fill(pixels, Color.HSBtoRGB((name.hashCode() & 0xffff) / 65536f, 0.45f, 0.85f));
			BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			img.setRGB(0, 0, w, h, pixels, 0, w);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			images.put(name, png = out.toByteArray());
		}
		return png;
	}

	/** The fields of one call, read leniently from the query, a form, multipart or JSON body. */
	public static final class Req {
		public final Map<String, String> params = new HashMap<>();
		public final Map<String, byte[]> files = new HashMap<>();
		/** http://host:port as the client reached the server, for the URLs handed out. */
		public final String base;

		Req(HttpExchange ex) {
			Headers headers = ex.getRequestHeaders();
			String host = headers.getFirst("Host");
			base = "http://" + (host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort());
			form(ex.getRequestURI().getRawQuery());
			byte[] body;
			try {
				body = ex.getRequestBody().readAllBytes();
				// the client marks plain bodies "Content-Encoding: gzip": inflate only real gzip data
				if (body.length > 1 && (body[0] & 0xff) == 0x1f && (body[1] & 0xff) == 0x8b)
					body = new GZIPInputStream(new ByteArrayInputStream(body)).readAllBytes();
			} catch (IOException e) {
				throw new Fail(400, "unreadable request body");
			}
			String type = String.valueOf(headers.getFirst("Content-Type"));
			Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
			String text = new String(body, UTF_8).trim();
			if (type.toLowerCase().startsWith("multipart/") && boundary.find())
				multipart(body, boundary.group(1));
			else if (text.startsWith("{"))
				JSON.parseObject(text).forEach((k, v) -> params.put(k, v == null ? "" : v.toString()));
			else
				form(text);
		}

		/** The field, or "" when absent. */
		public String str(String key) {
			String v = params.get(key);
			return v == null ? "" : v;
		}

		/** The field as an int, def when absent or empty. */
		public int num(String key, int def) {
			String v = str(key).trim();
			if (v.isEmpty())
				return def;
			try {
				return Integer.parseInt(v);
			} catch (NumberFormatException e) {
				throw new Fail(400, key + " is not a number: " + v);
			}
		}

		private void form(String s) {
			if (s == null || s.isEmpty())
				return;
			for (String pair : s.split("&")) {
				int eq = pair.indexOf('=');
				String key = decode(eq < 0 ? pair : pair.substring(0, eq));
				if (!key.isEmpty())
					params.put(key, eq < 0 ? "" : decode(pair.substring(eq + 1)));
			}
		}

		private static String decode(String s) {
			try {
				return URLDecoder.decode(s, UTF_8);
			} catch (IllegalArgumentException e) {
				return s;
			}
		}

		// Splits on the boundary alone, so parts missing the CRLF before it still come apart.
		private void multipart(byte[] body, String boundary) {
			Pattern name = Pattern.compile("[; ]name=\"([^\"]*)\"");
			for (String part : new String(body, ISO_8859_1).split(Pattern.quote("--" + boundary))) {
				int split = part.indexOf("\r\n\r\n");
				Matcher m = name.matcher(split < 0 ? "" : part.substring(0, split));
				if (!m.find())
					continue;
				String value = part.substring(split + 4);
				if (value.endsWith("\r\n"))
					value = value.substring(0, value.length() - 2);
				if (part.substring(0, split).contains("filename="))
					files.put(m.group(1), value.getBytes(ISO_8859_1));
				else
					params.put(m.group(1), new String(value.getBytes(ISO_8859_1), UTF_8));
			}
		}
	}
}
