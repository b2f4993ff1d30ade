// Stand-in for the app's REST backend: the HTTP server that routes each api_* path to its module.
package stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's REST backend: a small HTTP server on 127.0.0.1 (port 18080, or the
 * system property stub.server.port) that keeps its data in memory. Paths are
 * /{environment}/{api}, where api is the app's own api_* string; /upload/{environment}/ takes the
 * app's multipart uploads and /files/{name} serves stored files. Endpoints live in the modules
 * that register them (Accounts, Family, Devices, …), one file each.
 */
public final class RestServer {

	public static final int DEFAULT_PORT = 18080;
	static final List<String> ENVIRONMENTS = Arrays.asList("production", "production-us", "develop", "develop-us",
			"shanghai");

	private static RestServer running;

	final Gson gson = new GsonBuilder().serializeSpecialFloatingPointValues().create();
	private final HttpServer http;
	private final Map<String, Endpoint> endpoints = new ConcurrentHashMap<>();
	final Map<String, byte[]> files = new ConcurrentHashMap<>();
	/** Environment of the last API request, e.g. "production". */
	public volatile String lastEnvironment;
	public final int port;

	public Accounts accounts;
	public Family family;
	public Devices devices;
	public Content content;
	public Settings settings;
	public Measurements measurements;
	public History history;
	public DeviceConfig deviceConfig;
	public Firmware firmware;
	public Todos todos;

	private RestServer(int port) throws IOException {
		this.port = port;
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::serve);
		http.setExecutor(Executors.newFixedThreadPool(4));
		reset();
		http.start();
	}

	/** Starts the server once per process; later calls return it. */
	public static synchronized RestServer start() {
		if (running == null) {
			try {
				running = new RestServer(Integer.getInteger("stub.server.port", DEFAULT_PORT));
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			log("listening on http://127.0.0.1:" + running.port + "/");
		}
		return running;
	}

	/** Forgets every account and record: a new, empty backend. */
	public synchronized void reset() {
		endpoints.clear();
		files.clear();
		lastEnvironment = null;
		accounts = new Accounts(this);
		family = new Family(this);
		devices = new Devices(this);
		content = new Content(this);
		settings = new Settings(this);
		measurements = new Measurements(this);
		history = new History(this);
		deviceConfig = new DeviceConfig(this);
		firmware = new Firmware(this);
		todos = new Todos(this);
	}

	public void register(String api, Endpoint endpoint) {
		endpoints.put(api, endpoint);
	}

	/** The address of a stored file, as the app loads it. */
	public String fileUrl(String name) {
		return "http://127.0.0.1:" + port + "/files/" + name;
	}

	static void log(String message) {
		System.out.println("[server] " + message);
	}

	private void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String[] parts = path.substring(1).split("/", 3);
			byte[] raw = readAll(ex.getRequestBody());
			if (parts[0].equals("files") && parts.length > 1) {
				byte[] data = files.get(parts[1]);
				reply(ex, data == null ? 404 : 200, data == null ? new byte[0] : data, "application/octet-stream");
			} else if (parts[0].equals("upload")) {
				upload(ex, raw);
			} else if (parts.length == 2 && ENVIRONMENTS.contains(parts[0]) && endpoints.containsKey(parts[1])) {
				api(ex, parts[0], parts[1], new String(raw, StandardCharsets.UTF_8));
			} else if (endpoints.containsKey(path)) {
				api(ex, null, path, new String(raw, StandardCharsets.UTF_8));
			} else {
				log("no endpoint for " + path);
				reply(ex, 404, new byte[0], "text/plain");
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			reply(ex, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8), "text/plain");
		}
	}

	private void api(HttpExchange ex, String env, String api, String body) throws IOException {
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : null;
		// a form post (the Wi-Fi SDK's connect log) comes as query parameters
		boolean form = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"))
				.startsWith("application/x-www-form-urlencoded");
		Call call = new Call(this, env, api, ex.getRequestMethod(), form ? null : body,
				query(form ? body : ex.getRequestURI().getRawQuery()), token,
				ex.getRemoteAddress().getAddress().getHostAddress());
		if (env != null) {
			lastEnvironment = env;
		}
		try {
			Object result;
			synchronized (this) {
				result = endpoints.get(api).handle(call);
			}
			log(ex.getRequestMethod() + " " + api + " -> 200");
			reply(ex, 200, gson.toJson(result).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
		} catch (ApiError e) {
			log(ex.getRequestMethod() + " " + api + " -> " + e.status + " " + e.code + " " + e.getMessage());
			JsonObject error = new JsonObject();
			error.addProperty("code", e.code);
			error.addProperty("message", e.getMessage());
			JsonObject wrapper = new JsonObject();
			wrapper.add("error", error);
			reply(ex, e.status, wrapper.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
		}
	}

	/** Multipart form upload: each file part is kept and its address returned, as a JSON array. */
	private void upload(HttpExchange ex, byte[] raw) throws IOException {
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : null;
		if (type == null || !type.contains("boundary=")
				|| (accounts.byAccessToken(token) == null && !accounts.isClientToken(token))) {
			reply(ex, 401, new byte[0], "text/plain");
			return;
		}
		byte[] boundary = ("--" + type.substring(type.indexOf("boundary=") + 9)).getBytes(StandardCharsets.UTF_8);
		JsonArray urls = new JsonArray();
		int at = indexOf(raw, boundary, 0);
		while (at >= 0) {
			int headEnd = indexOf(raw, "\r\n\r\n".getBytes(StandardCharsets.UTF_8), at);
			int next = indexOf(raw, boundary, at + boundary.length);
			if (headEnd < 0 || next < 0) {
				break;
			}
			String head = new String(raw, at, headEnd - at, StandardCharsets.UTF_8);
			int f = head.indexOf("filename=\"");
			if (f >= 0) {
				String fileName = head.substring(f + 10, head.indexOf('"', f + 10));
				String name = System.nanoTime() + "-" + fileName;
				files.put(name, Arrays.copyOfRange(raw, headEnd + 4, next - 2));
				urls.add(fileUrl(name));
			}
			at = next;
		}
		log("upload -> " + urls);
		reply(ex, 200, urls.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
	}

	private static int indexOf(byte[] data, byte[] sub, int from) {
		outer: for (int i = from; i <= data.length - sub.length; i++) {
			for (int j = 0; j < sub.length; j++) {
				if (data[i + j] != sub[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					q.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
							URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return q;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}

	private static void reply(HttpExchange ex, int status, byte[] body, String type) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

}
