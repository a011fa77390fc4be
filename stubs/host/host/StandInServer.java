package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * STAND-IN for every server the app talks to (the game's, the channel SDK's, GF's, Google Play's pre-order and
 * verify servers, the crash servlet): one com.sun.net.httpserver server on 127.0.0.1:6080. The code's *.example
 * host names reach it through stubs/host/hosts; the URLs in the settings assets point at it. Each part registers
 * its endpoints in start(); every request is kept in {@link #received} so that a run or a test can read what arrived.
 */
public final class StandInServer {

	public static final int PORT = 6080;
	public static final String BASE = "http://127.0.0.1:" + PORT;

	/** path -> the requests that reached it, oldest first */
	public static final Map<String, List<Request>> received = new ConcurrentHashMap<>();

	private static HttpServer server;

	/** One request as it arrived. */
	public static final class Request {
		public final String method, path, query, contentType;
		public final byte[] body;

		Request(HttpExchange exchange, byte[] body) {
			method = exchange.getRequestMethod();
			path = exchange.getRequestURI().getPath();
			query = exchange.getRequestURI().getRawQuery();
			contentType = exchange.getRequestHeaders().getFirst("Content-Type");
			this.body = body;
		}

		public String text() {
			return new String(body, StandardCharsets.UTF_8);
		}

		/** The query's and the url-encoded body's fields. */
		public Map<String, String> form() {
			Map<String, String> form = parse(query);
			if (contentType == null || contentType.startsWith("application/x-www-form-urlencoded")) {
				form.putAll(parse(text()));
			}
			return form;
		}
	}

	/** An endpoint's answer: the reply body, or null for 404. */
	public interface Endpoint {
		Object answer(Request request) throws IOException;
	}

	public static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		// Google Play pre-order and verify
		PlayPayServer.register();

		// GF platform
		GfServer.register();

		MycardEndpoints.register();

		// channel SDK: activation, crash reports
		ChannelEndpoints.register();

		// game shell
		LauncherServer.register();

		server.start();
	}

	/** Registers an endpoint; a String or byte[] answer is sent with 200. */
	public static synchronized void handle(String path, Endpoint endpoint) {
		server.createContext(path, exchange -> reply(exchange, endpoint));
	}

	public static List<Request> requests(String path) {
		return received.getOrDefault(path, Collections.emptyList());
	}

	private static void reply(HttpExchange exchange, Endpoint endpoint) throws IOException {
		Request request = new Request(exchange, readAll(exchange.getRequestBody()));
		received.computeIfAbsent(request.path, p -> Collections.synchronizedList(new ArrayList<>())).add(request);
		Object answer;
		try {
			answer = endpoint.answer(request);
		} catch (RuntimeException e) {
			e.printStackTrace();
			answer = null;
		}
		byte[] bytes = answer == null ? new byte[0]
				: answer instanceof byte[] ? (byte[]) answer : answer.toString().getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(answer == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	public static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		in.transferTo(bytes);
		return bytes.toByteArray();
	}

	public static Map<String, String> parse(String encoded) {
		Map<String, String> form = new LinkedHashMap<>();
		if (encoded == null || encoded.isEmpty()) {
			return form;
		}
		for (String pair : encoded.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			form.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return form;
	}

	private StandInServer() {
	}
}
