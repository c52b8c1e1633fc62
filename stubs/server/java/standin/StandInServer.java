// Stand-in for the app's server, written for this project: a small HTTP server on 127.0.0.1 (see below).
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Stand-in for the app's server, which can't be had here: a small HTTP server on 127.0.0.1 that
 * answers the paths of util.Constants (index.php/api/...), serves uploaded files and pages, and
 * PayHelper's charge URL. State lives in memory, seeded from stubs/server/seed.json; each area of
 * the app has its own Api class that registers its paths. Every answer is JSON {"code": int, ...}
 * with 0 for success; other codes are the ones Utils.getcontentByCode puts into words.
 */
public class StandInServer {
	public static final int OK = 0;
	public static final int PARAM_ERROR = 1;
	public static final int TOKEN_INVALID = 2;
	public static final int WRONG_PASSWORD = 3;
	public static final int MOBILE_EXISTS = 4;
	public static final int WRONG_CODE = 5;
	public static final int NO_MOBILE = 6;

	/** One area's paths. */
	public interface Api {
		void register(StandInServer server);
	}

	/** A POST path's work: returns the whole answer, or throws Fail for an error code. */
	public interface Route {
		JsonObject handle(Request request);
	}

	/** A GET path's work: returns the bytes to send, or null for 404. */
	public interface Page {
		Resource handle(Request request);
	}

	public static class Fail extends RuntimeException {
		final int code;

		public Fail(int code) {
			super("code " + code);
			this.code = code;
		}
	}

	public static class Resource {
		final String type;
		final byte[] body;

		public Resource(String type, byte[] body) {
			this.type = type;
			this.body = body;
		}

		public static Resource html(String html) {
			return new Resource("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
		}
	}

	/** An uploaded file part. */
	public static class Part {
		public final String filename;
		public final byte[] data;

		Part(String filename, byte[] data) {
			this.filename = filename;
			this.data = data;
		}
	}

	public class Request {
		public final String path;
		public final Map<String, String> params = new HashMap<String, String>();
		public final Map<String, Part> files = new HashMap<String, Part>();

		Request(String path) {
			this.path = path;
		}

		public String param(String name) {
			return params.get(name);
		}

		/** The parameter, or a PARAM_ERROR answer when it is missing or empty. */
		public String need(String name) {
			String value = params.get(name);
			if (value == null || value.trim().length() == 0) {
				throw new Fail(PARAM_ERROR);
			}
			return value;
		}

		public int intParam(String name, int fallback) {
			try {
				return Integer.parseInt(params.get(name));
			} catch (Exception e) {
				return fallback;
			}
		}

		/** The account of the token sent, or a TOKEN_INVALID answer. */
		public JsonObject user() {
			JsonObject user = tokens.get(params.get("token"));
			if (user == null) {
				throw new Fail(TOKEN_INVALID);
			}
			return user;
		}
	}

	public static final Gson GSON = new Gson();
	private static StandInServer running;

	private final HttpServer http;
	public final JsonObject data;
	private final Map<String, Route> routes = new HashMap<String, Route>();
	private final Map<String, Page> pages = new HashMap<String, Page>();
	final Map<String, JsonObject> tokens = new HashMap<String, JsonObject>();
	private final Map<String, byte[]> stored = new HashMap<String, byte[]>();
	private int nextId = 1000;

	public StandInServer(int port) throws IOException {
		data = JsonParser.parseString(new String(Files.readAllBytes(new File("stubs/server/seed.json").toPath()),
				StandardCharsets.UTF_8)).getAsJsonObject();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.setExecutor(Executors.newFixedThreadPool(4));
		http.createContext("/", this::serve);
		servePictures(data);
		for (Api api : new Api[] { new AccountApi(), new RepairApi(), new NeighbourApi(), new PlayApi(),
				new BenefitApi(), new NoticeApi(), new MyApi(), new HomeApi() }) {
			api.register(this);
		}
		http.start();
	}

	/** Each picture the seed names (a path ending in .png or .jpg): a plain picture of its own colour. */
	private void servePictures(JsonElement element) {
		if (element.isJsonObject()) {
			for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
				servePictures(entry.getValue());
			}
		} else if (element.isJsonArray()) {
			for (JsonElement e : element.getAsJsonArray()) {
				servePictures(e);
			}
		} else if (element.isJsonPrimitive() && element.getAsString().matches("/[^ ]+\\.(png|jpg)")) {
			String path = element.getAsString();
			byte[] png = picture(0xff000000 | (path.hashCode() & 0x7f7f7f) + 0x404040);
			get(path, req -> new Resource("image/png", png));
		}
	}

	/** A 160x80 PNG of one colour (ARGB). */
	static byte[] picture(int argb) {
		int width = 160;
		int height = 80;
		ByteArrayOutputStream rows = new ByteArrayOutputStream();
		for (int y = 0; y < height; y++) {
			rows.write(0);
			for (int x = 0; x < width; x++) {
				rows.write(argb >> 16 & 0xff);
				rows.write(argb >> 8 & 0xff);
				rows.write(argb & 0xff);
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		png.write(0x89);
		png.writeBytes("PNG\r\n\u001a\n".getBytes(StandardCharsets.ISO_8859_1));
		ByteBuffer header = ByteBuffer.allocate(13).putInt(width).putInt(height).put((byte) 8).put((byte) 2)
				.put((byte) 0).put((byte) 0).put((byte) 0);
		chunk(png, "IHDR", header.array());
		ByteArrayOutputStream packed = new ByteArrayOutputStream();
		try (DeflaterOutputStream out = new DeflaterOutputStream(packed)) {
			out.write(rows.toByteArray());
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		chunk(png, "IDAT", packed.toByteArray());
		chunk(png, "IEND", new byte[0]);
		return png.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream png, String type, byte[] data) {
		byte[] name = type.getBytes(StandardCharsets.ISO_8859_1);
		CRC32 crc = new CRC32();
		crc.update(name);
		crc.update(data);
		png.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
		png.writeBytes(name);
		png.writeBytes(data);
		png.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public String base() {
		return "http://127.0.0.1:" + port();
	}

	/**
	 * Starts the one server of this JVM (on a free port, or on the port the system property
	 * standin.port names) and points the app's addresses at it through the properties that
	 * Constants and PayHelper read. Call it before the app's Constants class is loaded.
	 */
	public static synchronized StandInServer start() {
		if (running == null) {
			try {
				running = new StandInServer(Integer.getInteger("standin.port", 0));
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			System.setProperty("logistics.server", running.base() + "/index.php");
			System.setProperty("logistics.imageserver", running.base());
			System.setProperty("logistics.chargeurl", running.base() + "/demo/charge");
		}
		return running;
	}

	public static StandInServer get() {
		return start();
	}

	public static void main(String[] args) throws Exception {
		StandInServer server = start();
		System.out.println("stand-in server on " + server.base());
	}

	// ---- registration and helpers for the Api classes ----

	/** Registers a POST path under /index.php, e.g. "/api/common/login" (matched without case). */
	public void post(String path, Route route) {
		routes.put(("/index.php" + path).toLowerCase(), route);
	}

	/** The work registered for a POST path (as given to post()), so that a test can put it back after replacing it. */
	public Route route(String path) {
		return routes.get(("/index.php" + path).toLowerCase());
	}

	/** Registers a GET path (an HTML page or a file), e.g. "/notice/page". */
	public void get(String path, Page page) {
		pages.put(path.toLowerCase(), page);
	}

	public synchronized String newId() {
		return String.valueOf(nextId++);
	}

	public JsonArray array(String key) {
		if (!data.has(key)) {
			data.add(key, new JsonArray());
		}
		return data.getAsJsonArray(key);
	}

	/** The first object of the array whose field equals the value, or null. */
	public static JsonObject find(JsonArray array, String field, String value) {
		for (JsonElement e : array) {
			JsonObject o = e.getAsJsonObject();
			if (o.has(field) && !o.get(field).isJsonNull() && o.get(field).getAsString().equals(value)) {
				return o;
			}
		}
		return null;
	}

	public static String str(JsonObject o, String field) {
		return o.has(field) && !o.get(field).isJsonNull() ? o.get(field).getAsString() : "";
	}

	public static JsonObject ok() {
		JsonObject answer = new JsonObject();
		answer.addProperty("code", OK);
		return answer;
	}

	public static JsonObject ok(JsonElement data) {
		JsonObject answer = ok();
		answer.add("data", data);
		return answer;
	}

	/** The slice of the list that the request's offset and perpage ask for. */
	public static JsonObject page(JsonArray all, Request request) {
		int offset = Math.max(0, request.intParam("offset", 0));
		int perpage = request.intParam("perpage", 10);
		JsonArray slice = new JsonArray();
		for (int i = offset; i < all.size() && slice.size() < perpage; i++) {
			slice.add(all.get(i));
		}
		return ok(slice);
	}

	/** Now in unix seconds, as the app's dates come. */
	public static String now() {
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	public synchronized String newToken(JsonObject user) {
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, user);
		return token;
	}

	/** Keeps an uploaded file and returns the path under the image server that serves it. */
	public synchronized String store(Part part) {
		String name = "/uploads/" + newId() + "_" + part.filename.replaceAll("[^A-Za-z0-9._-]", "");
		stored.put(name.toLowerCase(), part.data);
		return name;
	}

	public synchronized void storeFile(String path, byte[] bytes) {
		stored.put(path.toLowerCase(), bytes);
	}

	// ---- HTTP ----

	private void serve(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			Request request = new Request(path);
			String query = exchange.getRequestURI().getRawQuery();
			if (query != null) {
				parseForm(query, request.params);
			}
			byte[] body = readAll(exchange.getRequestBody());
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("multipart/form-data")) {
				parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), request);
			} else if (body.length > 0) {
				parseForm(new String(body, StandardCharsets.UTF_8), request.params);
			}
			String key = path.toLowerCase();
			Route route = routes.get(key);
			if (route != null) {
				JsonObject answer;
				try {
					synchronized (this) {
						answer = route.handle(request);
					}
				} catch (Fail fail) {
					answer = new JsonObject();
					answer.addProperty("code", fail.code);
				}
				send(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
				return;
			}
			Resource resource = null;
			Page page = pages.get(key);
			if (page != null) {
				synchronized (this) {
					resource = page.handle(request);
				}
			} else {
				synchronized (this) {
					byte[] file = stored.get(key);
					if (file != null) {
						resource = new Resource("application/octet-stream", file);
					}
				}
			}
			if (resource == null) {
				send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			} else {
				send(exchange, 200, resource.type, resource.body);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static void parseForm(String form, Map<String, String> into) throws UnsupportedEncodingException {
		for (String pair : form.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			into.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}

	private static void parseMultipart(byte[] body, String boundary, Request request) {
		if (boundary.startsWith("\"")) {
			boundary = boundary.substring(1, boundary.length() - 1);
		}
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int start = indexOf(body, delimiter, 0);
		while (start >= 0) {
			int headerStart = start + delimiter.length + 2;
			int next = indexOf(body, delimiter, headerStart);
			if (next < 0) {
				break;
			}
			int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headerStart);
			String headers = new String(body, headerStart, headerEnd - headerStart, StandardCharsets.UTF_8);
			byte[] content = java.util.Arrays.copyOfRange(body, headerEnd + 4, next - 2);
			String name = attribute(headers, "name");
			String filename = attribute(headers, "filename");
			if (filename != null) {
				request.files.put(name, new Part(filename, content));
			} else if (name != null) {
				request.params.put(name, new String(content, StandardCharsets.UTF_8));
			}
			start = next;
		}
	}

	private static String attribute(String headers, String name) {
		int at = headers.indexOf(" " + name + "=\"");
		if (at < 0) {
			at = headers.indexOf(";" + name + "=\"");
		}
		if (at < 0) {
			return null;
		}
		int from = at + name.length() + 3;
		return headers.substring(from, headers.indexOf('"', from));
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
