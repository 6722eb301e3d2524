/*
 * BackendServer: a working stand-in for the app's backend server, which cannot be had. The tests
 * and the start class start it in-process; it answers the app's endpoints (see Store) from
 * in-memory state seeded from stubs/backend/seed.json, and serves stubs/backend/img/ and
 * stubs/backend/file/Travel.apk.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * The HTTP side of the stand-in server: binds 127.0.0.1 on the port of the app's ip setting,
 * parses the form of each request and hands it to the Store. Files are read relative to the
 * working directory (the project root).
 */
public final class BackendServer {
	/** JVM-wide marker: set once a server listens, whichever class loader started it. */
	private static final String MARKER = "backend.BackendServer.port";
	private static final Path DIR = Paths.get("stubs", "backend");
	private static HttpServer server;

	private BackendServer() {
	}

	/**
	 * Starts the server on the port of ip (e.g. "http://127.0.0.1:8089/"). Does nothing when
	 * this JVM already runs it or the port is already bound.
	 */
	public static synchronized void start(String ip) {
		if (server != null || System.getProperty(MARKER) != null) {
			return;
		}
		int port = URI.create(ip.trim()).getPort();
		if (port == -1) {
			port = 80;
		}
		Store store;
		try {
			String seed = new String(Files.readAllBytes(DIR.resolve("seed.json")), StandardCharsets.UTF_8);
			store = new Store(new JSONObject(seed), "http://127.0.0.1:" + port + "/");
		} catch (Exception e) {
			throw new IllegalStateException("cannot read " + DIR.resolve("seed.json").toAbsolutePath(), e);
		}
		HttpServer s;
		try {
			s = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		} catch (BindException e) {
			System.setProperty(MARKER, String.valueOf(port)); // another class loader runs it
			return;
		} catch (IOException e) {
			throw new IllegalStateException("cannot start the backend server on port " + port, e);
		}
		final Store st = store;
		s.createContext("/", ex -> handle(ex, st));
		s.setExecutor(Executors.newFixedThreadPool(4, r -> {
			Thread t = new Thread(r, "backend-http");
			t.setDaemon(true);
			return t;
		}));
		s.start();
		server = s;
		System.setProperty(MARKER, String.valueOf(port));
	}

	private static void handle(HttpExchange ex, Store store) throws IOException {
		try {
			String name = ex.getRequestURI().getPath().replaceFirst("^/+", "");
			if (name.startsWith("img/")) {
				sendFile(ex, "img", name.substring(4), "image/png");
				return;
			}
			if (name.equals("file/Travel.apk")) {
				sendFile(ex, "file", "Travel.apk", "application/vnd.android.package-archive");
				return;
			}
			Map<String, String> params = new HashMap<String, String>();
			parseForm(ex.getRequestURI().getRawQuery(), params);
			if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
				parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), params);
			}
			String body = store.answer(name, params);
			if (body == null) {
				send(ex, 404, null, null);
			} else {
				send(ex, 200, "application/json; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			send(ex, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static void sendFile(HttpExchange ex, String dir, String file, String type) throws IOException {
		Path p = DIR.resolve(dir).resolve(file);
		if (!file.matches("[A-Za-z0-9_.-]+") || file.startsWith(".") || !Files.isRegularFile(p)) {
			send(ex, 404, null, null);
		} else {
			send(ex, 200, type, Files.readAllBytes(p));
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		if (type != null) {
			ex.getResponseHeaders().set("Content-Type", type);
		}
		if (body == null || body.length == 0) {
			ex.sendResponseHeaders(status, -1);
			return;
		}
		ex.sendResponseHeaders(status, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	/** Adds the pairs of a URL-encoded UTF-8 form; a later value of a name wins. */
	private static void parseForm(String form, Map<String, String> params) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(decode(k), decode(v));
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}
}
