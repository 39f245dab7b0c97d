package update;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the update server that UpdateApkManager asks for smarthome.xml (a server that
 * cannot be had here). It answers on 127.0.0.1 as the JVM's HTTP proxy (http.proxyHost /
 * http.proxyPort), so the URL in the app stays: smarthome.xml gives the version, url and
 * messages it was made with, and the url serves the apk bytes it was given.
 */
public class UpdateServerStub {
	public static final String APK_URL = "http://updates.example/software/android/smarthome.apk";
	private final HttpServer server;
	private final AtomicInteger requests = new AtomicInteger();

	public UpdateServerStub(int version, String message, final byte[] apk) throws IOException {
		final byte[] xml = ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<update>\n"
				+ "<version>" + version + "</version>\n<name>smarthome</name>\n"
				+ "<url>" + APK_URL + "</url>\n<message>" + message + "</message>\n"
				+ "<message_en></message_en>\n</update>\n").getBytes("UTF-8");
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				requests.incrementAndGet();
				String path = exchange.getRequestURI().getPath();
				byte[] body = path.endsWith("/smarthome.xml") ? xml : path.endsWith(".apk") ? apk : null;
				if (body == null) {
					exchange.sendResponseHeaders(404, -1);
				} else {
					exchange.sendResponseHeaders(200, body.length);
					OutputStream out = exchange.getResponseBody();
					out.write(body);
					out.close();
				}
				exchange.close();
			}
		});
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** How many requests it has answered. */
	public int requests() {
		return requests.get();
	}

	public void close() {
		server.stop(0);
	}
}
