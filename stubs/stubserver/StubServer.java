/*
 * Stand-in for the app's own HTTP server, which cannot be had: a small JDK HTTP server with only the endpoints the
 * app calls. Each answer is computed from the request and an in-memory store seeded from the JSON files in
 * stubs/stubserver/seed/ (one file a part, each holding named tables of objects; a table named in several files
 * holds the rows of all).
 * Start: java -cp target/classes:<gson> stubserver.StubServer [port]   (tests start it in-process on loopback).
 */
package stubserver;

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
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StubServer {

	/** Folder of the seed files, relative to the project root unless the system property stub.seed names another. */
	public static final String SEED = System.getProperty("stub.seed", "stubs/stubserver/seed");

	/** One request: its path, its query and form parameters, and the files of a multipart body. */
	public static class Req {
		public final String path;
		public final Map<String, String> params = new HashMap<String, String>();
		public final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
		public final Map<String, String> fileNames = new HashMap<String, String>();

		Req(String path) {
			this.path = path;
		}

		public String get(String name) {
			return params.get(name);
		}

		/** The parameter as a number, or def when it is absent or no number. */
		public int getInt(String name, int def) {
			try {
				return Integer.parseInt(params.get(name).trim());
			} catch (Exception e) {
				return def;
			}
		}
	}

	/** An endpoint: returns a JsonElement, a String, a byte[] (sent as a file) or null (404). */
	public interface Handler {
		Object handle(Req req) throws Exception;
	}

	public static final Gson GSON = new Gson();

	private final HttpServer http;
	private final Map<String, Handler> routes = new HashMap<String, Handler>();
	private final Map<String, JsonArray> tables = new HashMap<String, JsonArray>();
	/** Files sent to the server (path under /file/ → bytes); other /file/ paths come from stubs/stubserver/files. */
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();

	public StubServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::serve);
		reset();
		Api.register(this);
	}

	public static StubServer start(int port) throws IOException {
		StubServer s = new StubServer(port);
		s.http.start();
		return s;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + port();
	}

	public void stop() {
		http.stop(0);
	}

	/** Serves path with h; returns the handler it had before, or null. */
	public Handler route(String path, Handler h) {
		return routes.put(path, h);
	}

	/** Reloads every table from the seed files, dropping what requests changed. */
	public synchronized void reset() throws IOException {
		tables.clear();
		files.clear();
		File[] files = new File(SEED).listFiles();
		if (files == null) {
			throw new IOException("no seed folder " + new File(SEED).getAbsolutePath());
		}
		for (File f : files) {
			if (f.getName().endsWith(".json")) {
				JsonObject o = JsonParser.parseString(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
				for (Map.Entry<String, JsonElement> e : o.entrySet()) {
					table(e.getKey()).addAll(e.getValue().getAsJsonArray());
				}
			}
		}
	}

	/** The named table (created empty when the seed has none); callers synchronize on the server when they change it. */
	public synchronized JsonArray table(String name) {
		JsonArray t = tables.get(name);
		if (t == null) {
			t = new JsonArray();
			tables.put(name, t);
		}
		return t;
	}

	/** Keeps a file the app sent; it is then served at its path. */
	public synchronized void putFile(String path, byte[] data) {
		files.put(path, data);
	}

	/** The bytes served at a /file/ path, or null. */
	public synchronized byte[] file(String path) throws IOException {
		byte[] data = files.get(path);
		File f = new File(new File(SEED).getParentFile(), "files" + path.substring("/file".length()));
		return data != null || !f.isFile() ? data : Files.readAllBytes(f.toPath());
	}

	/** The rows of a table whose field equals value (compared as text). */
	public synchronized List<JsonObject> find(String table, String field, String value) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonElement e : table(table)) {
			JsonObject o = e.getAsJsonObject();
			if (o.has(field) && !o.get(field).isJsonNull() && o.get(field).getAsString().equals(value)) {
				rows.add(o);
			}
		}
		return rows;
	}

	/** The first row whose field equals value, or null. */
	public JsonObject first(String table, String field, String value) {
		List<JsonObject> rows = find(table, field, value);
		return rows.isEmpty() ? null : rows.get(0);
	}

	/** Page number page (from 1) of size rows. */
	public static JsonArray page(List<JsonObject> rows, int page, int size) {
		JsonArray a = new JsonArray();
		for (int i = (page - 1) * size; i >= 0 && i < rows.size() && i < page * size; i++) {
			a.add(rows.get(i));
		}
		return a;
	}

	private void serve(HttpExchange ex) throws IOException {
		Req req = new Req(ex.getRequestURI().getPath());
		try {
			parseQuery(ex.getRequestURI().getRawQuery(), req.params);
			byte[] body = readAll(ex.getRequestBody());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("multipart/form-data")) {
				Multipart.parse(body, type.substring(type.indexOf("boundary=") + 9), req);
			} else {
				parseQuery(new String(body, StandardCharsets.UTF_8), req.params);
			}
			Handler h = routes.get(req.path);
			Object out = h != null ? h.handle(req) : req.path.startsWith("/file/") ? file(req.path) : null;
			if (out == null) {
				send(ex, 404, "text/plain; charset=UTF-8", new byte[0]);
			} else if (out instanceof byte[]) {
				send(ex, 200, "application/octet-stream", (byte[]) out);
			} else {
				String text = out instanceof JsonElement ? GSON.toJson((JsonElement) out) : out.toString();
				send(ex, 200, "application/json; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}

	static void parseQuery(String q, Map<String, String> into) {
		if (q == null || q.isEmpty()) {
			return;
		}
		for (String pair : q.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			bo.write(buf, 0, n);
		}
		return bo.toByteArray();
	}

	public static void main(String[] args) throws IOException {
		StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("stub server on " + s.baseUrl());
	}
}
