package update;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stand-in for the update server that UpdateApkManager asks for smarthome.xml (a server that
 * cannot be had here). It answers on 127.0.0.1 as the JVM's HTTPS proxy (https.proxyHost /
 * https.proxyPort), so the URL in the app stays: it takes the CONNECT, then speaks TLS as
 * updates.example with a certificate made by keytool when it starts. smarthome.xml gives the
 * version, url and messages it was made with, and the url serves the apk bytes it was given.
 */
public class UpdateServerStub {
	public static final String APK_URL = "https://updates.example/software/android/smarthome.apk";
	private static final String PASSWORD = "update";
	private final ServerSocket server;
	private final SSLContext serverContext;
	private final SSLContext trustingContext;
	private final AtomicInteger requests = new AtomicInteger();
	private final byte[] xml;
	private final byte[] apk;

	public UpdateServerStub(int version, String message, byte[] apk) throws Exception {
		this.apk = apk;
		xml = ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<update>\n"
				+ "<version>" + version + "</version>\n<name>smarthome</name>\n"
				+ "<url>" + APK_URL + "</url>\n<message>" + message + "</message>\n"
				+ "<message_en></message_en>\n</update>\n").getBytes("UTF-8");
		KeyStore keys = certificate();
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
		keyManagers.init(keys, PASSWORD.toCharArray());
		serverContext = SSLContext.getInstance("TLS", "SunJSSE");
		serverContext.init(keyManagers.getKeyManagers(), null, null);
		KeyStore trusted = KeyStore.getInstance("PKCS12");
		trusted.load(null, null);
		trusted.setCertificateEntry("update", keys.getCertificate("update"));
		TrustManagerFactory trustManagers = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
		trustManagers.init(trusted);
		trustingContext = SSLContext.getInstance("TLS", "SunJSSE");
		trustingContext.init(null, trustManagers.getTrustManagers(), null);
		server = new ServerSocket(0, 10, InetAddress.getByName("127.0.0.1"));
		Thread thread = new Thread(new Runnable() {
			public void run() {
				while (!server.isClosed()) {
					try {
						serve(server.accept());
					} catch (IOException e) {
						// closed, or a client gave up
					}
				}
			}
		}, "update-stub");
		thread.setDaemon(true);
		thread.start();
	}

	/** A key and a self-signed certificate for updates.example, made by the JDK's keytool. */
	private static KeyStore certificate() throws Exception {
		File dir = Files.createTempDirectory("update-stub").toFile();
		File store = new File(dir, "update.p12");
		Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
				"-genkeypair", "-alias", "update", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
				"-dname", "CN=updates.example", "-ext", "SAN=dns:updates.example", "-storetype", "PKCS12",
				"-keystore", store.getPath(), "-storepass", PASSWORD, "-keypass", PASSWORD)
				.redirectErrorStream(true).start();
		keytool.getInputStream().readAllBytes();
		if (keytool.waitFor() != 0) {
			throw new IOException("keytool failed");
		}
		KeyStore keys = KeyStore.getInstance("PKCS12");
		InputStream in = new FileInputStream(store);
		keys.load(in, PASSWORD.toCharArray());
		in.close();
		store.delete();
		dir.delete();
		return keys;
	}

	/** Takes the proxy's CONNECT, then answers one request over TLS. */
	private void serve(Socket socket) throws IOException {
		try {
			String connect = head(socket.getInputStream());
			if (!connect.startsWith("CONNECT ")) {
				return;
			}
			// A real HTTPS proxy would open a tunnel to the host and port named in the CONNECT
			// line. Here that target is never read: the TLS that follows ends on this socket with
			// the updates.example certificate, so every host the client names reaches this server.
			socket.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes("US-ASCII"));
			SSLSocket tls = (SSLSocket) serverContext.getSocketFactory().createSocket(socket, null, socket.getPort(), false);
			tls.setUseClientMode(false);
			String request = head(tls.getInputStream());
			requests.incrementAndGet();
			String path = request.split(" ")[1];
			byte[] body = path.endsWith("/smarthome.xml") ? xml : path.endsWith(".apk") ? apk : null;
			OutputStream out = tls.getOutputStream();
			if (body == null) {
				out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes("US-ASCII"));
			} else {
				out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n")
						.getBytes("US-ASCII"));
				out.write(body);
			}
			out.flush();
			// A proxy tunnel stays open until one side closes it, but here the tunnel closes after
			// one answered request, whatever the client asked for.
			tls.close();
		} finally {
			socket.close();
		}
	}

	/** Reads a request's head, up to its empty line. */
	private static String head(InputStream in) throws IOException {
		ByteArrayOutputStream head = new ByteArrayOutputStream();
		while (!head.toString("US-ASCII").endsWith("\r\n\r\n")) {
			int b = in.read();
			if (b == -1) {
				throw new IOException("closed");
			}
			head.write(b);
		}
		return head.toString("US-ASCII");
	}

	public int getPort() {
		return server.getLocalPort();
	}

	/** Sockets that trust this server's certificate, for the test's HTTPS connections. */
	public SSLSocketFactory trustingSocketFactory() {
		return trustingContext.getSocketFactory();
	}

	/** How many requests it has answered. */
	public int requests() {
		return requests.get();
	}

	public void close() throws IOException {
		server.close();
	}
}
