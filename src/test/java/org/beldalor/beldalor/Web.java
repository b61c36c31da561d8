package org.beldalor.beldalor;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's sites (site.example, rutasbici.example), served on 127.0.0.1:80; the hosts file that
 * surefire names points them here. A path with no content answers 404.
 */
final class Web implements AutoCloseable {
	private final HttpServer server;
	private final Map<String, byte[]> bodies = new HashMap<>();
	private final Map<String, Long> modified = new HashMap<>();

	Web() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			byte[] body = bodies.get(path);
			if (modified.containsKey(path)) {
				exchange.getResponseHeaders().set("Last-Modified",
						java.time.format.DateTimeFormatter.RFC_1123_DATE_TIME.format(
								java.time.Instant.ofEpochMilli(modified.get(path)).atZone(java.time.ZoneOffset.UTC)));
			}
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				if (body != null && !"HEAD".equals(exchange.getRequestMethod())) {
					out.write(body);
				}
			}
		});
		server.start();
	}

	Web put(String path, byte[] body, long lastModified) {
		bodies.put(path, body);
		modified.put(path, lastModified);
		return this;
	}

	Web put(String path, String body, long lastModified) {
		return put(path, body.getBytes(StandardCharsets.UTF_8), lastModified);
	}

	@Override
	public void close() {
		server.stop(0);
	}
}
