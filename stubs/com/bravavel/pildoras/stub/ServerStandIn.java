// Stand-in for the app's servers (Connector.SERVER, ServicesRestCliente.BASE_URL):
// records each request's path and decoded fields, prints a line, answers 200 "OK".
// Run: java -cp target/classes com.bravavel.pildoras.stub.ServerStandIn 8080
package com.bravavel.pildoras.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ServerStandIn implements HttpHandler {
	public static class Request {
		public String method;
		public String path;
		public final Map<String, String> fields = new LinkedHashMap<String, String>();
	}

	private static final List<Request> requests = new ArrayList<Request>();
	private static HttpServer server;

	/** Starts on the port (0: any free one) and returns the port it listens on. */
	public static synchronized int start(int port) throws IOException {
		stop();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", new ServerStandIn());
		server.start();
		return server.getAddress().getPort();
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	/** The requests so far, oldest first. */
	public static synchronized List<Request> requests() {
		return new ArrayList<Request>(requests);
	}

	public static synchronized void clear() {
		requests.clear();
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Request request = new Request();
		request.method = exchange.getRequestMethod();
		request.path = exchange.getRequestURI().getRawPath().replaceAll("/+", "/");
		read(exchange.getRequestURI().getRawQuery(), "UTF-8", request.fields);
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		String body = new String(exchange.getRequestBody().readAllBytes(), "ISO-8859-1");
		if (type == null || type.contains("urlencoded")) {
			// HttpClient's UrlEncodedFormEntity encodes as ISO-8859-1 unless told otherwise.
			int at = type == null ? -1 : type.indexOf("charset=");
			read(body, at < 0 ? "ISO-8859-1" : type.substring(at + 8).trim(), request.fields);
		}
		synchronized (ServerStandIn.class) {
			requests.add(request);
		}
		System.out.println(request.method + " " + request.path + " " + request.fields);
		exchange.sendResponseHeaders(200, 2);
		exchange.getResponseBody().write("OK".getBytes("UTF-8"));
		exchange.close();
	}

	private static void read(String text, String charset, Map<String, String> fields)
			throws IOException {
		for (String pair : text == null ? new String[0] : text.split("[&?]")) {
			int eq = pair.indexOf('=');
			if (pair.length() > 0) {
				fields.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), charset),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), charset));
			}
		}
	}

	public static void main(String[] args) throws IOException {
		System.out.println("listening on " + start(args.length > 0 ? Integer.parseInt(args[0]) : 8080));
	}
}
