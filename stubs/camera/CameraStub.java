package camera;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the IP camera (a device, which cannot be had here). On one TCP port of 127.0.0.1
 * it answers the live stream request with its stream description, then streams the NAL units of
 * a small H.264 file it holds (made once with ffmpeg's test source), each behind a 20-byte head
 * whose bytes 4-7 hold the NAL's length + 12, high byte first; and it answers the ptz cgi
 * requests with "HTTP/1.0 200 OK", keeping the commands and the logins it was sent, and counting
 * the ptz connections that the client closes.
 */
public class CameraStub {
	private final ServerSocket server;
	private final List<byte[]> nals = new ArrayList<byte[]>();
	private final List<String> ptz = Collections.synchronizedList(new ArrayList<String>());
	private final List<String> logins = Collections.synchronizedList(new ArrayList<String>());
	private final AtomicInteger ptzClosed = new AtomicInteger();

	public CameraStub() throws IOException {
		server = new ServerSocket(0, 10, InetAddress.getByName("127.0.0.1"));
		readNals();
		daemon(new Runnable() {
			public void run() {
				while (!server.isClosed()) {
					try {
						final Socket socket = server.accept();
						daemon(new Runnable() {
							public void run() {
								serve(socket);
							}
						});
					} catch (IOException e) {
						// closed
					}
				}
			}
		});
	}

	public int getPort() {
		return server.getLocalPort();
	}

	/** The ptz cgi commands received, such as "ptzup.cgi". */
	public List<String> ptz() {
		return ptz;
	}

	/** How many ptz connections the client has closed after the answer. */
	public int ptzClosed() {
		return ptzClosed.get();
	}

	/**
	 * The logins received, as "user:password": the stream request's "Authorization: user password"
	 * and the ptz requests' Basic authorization.
	 */
	public List<String> logins() {
		return logins;
	}

	/** Keeps the login of the request's Authorization line, if it has one. */
	private void keepLogin(String request) {
		int start = request.indexOf("Authorization: ");
		if (start < 0) {
			return;
		}
		String value = request.substring(start + 15, request.indexOf("\r\n", start));
		if (value.startsWith("Basic ")) {
			logins.add(new String(Base64.getDecoder().decode(value.substring(6).trim())));
		} else {
			logins.add(value.replaceFirst(" ", ":"));
		}
	}

	public void close() throws IOException {
		server.close();
	}

	/** Splits the Annex B file into NAL units, each given a four-byte start code. */
	private void readNals() throws IOException {
		InputStream in = CameraStub.class.getResourceAsStream("test.h264");
		ByteArrayOutputStream file = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int len = in.read(buf); len != -1; len = in.read(buf)) {
			file.write(buf, 0, len);
		}
		in.close();
		byte[] data = file.toByteArray();
		int start = -1;
		for (int i = 0; i + 3 <= data.length; i++) {
			boolean code = data[i] == 0 && data[i + 1] == 0 && data[i + 2] == 1;
			if (code || i + 3 == data.length) {
				if (start >= 0) {
					int end = code ? i : data.length;
					while (end > start && data[end - 1] == 0) {
						end--;
					}
					byte[] nal = new byte[end - start + 4];
					nal[3] = 1;
					System.arraycopy(data, start, nal, 4, end - start);
					nals.add(nal);
				}
				start = i + 3;
				i += 2;
			}
		}
	}

	private void serve(Socket socket) {
		try {
			InputStream in = socket.getInputStream();
			OutputStream out = socket.getOutputStream();
			byte[] buf = new byte[2048];
			int len = in.read(buf);
			String request = len > 0 ? new String(buf, 0, len, "US-ASCII") : "";
			keepLogin(request);
			if (request.contains("/web/cgi-bin/hi3510/ptz") && request.contains("Authorization: Basic ")) {
				ptz.add(request.substring(request.indexOf("ptz"), request.indexOf('?')));
				out.write("HTTP/1.0 200 OK\r\nContent-Length: 0\r\n\r\n".getBytes("US-ASCII"));
				// the client closes its connection after the answer
				while (in.read(buf) != -1) {
				}
				ptzClosed.incrementAndGet();
			} else if (request.contains("/livestream/") && request.contains("action=play")) {
				out.write(("HTTP/1.1 200 OK\r\nServer: camera stand-in\r\n\r\n"
						+ "m=video 96 H264/90000/320/240\r\nm=audio 97 G726/8000/1\r\n"
						+ "Transport: RTP/AVP/TCP;unicast;interleaved=0-1\r\n\r\n").getBytes("US-ASCII"));
				out.flush();
				// the client reads the description on its own before the stream starts
				Thread.sleep(200);
				while (true) {
					for (byte[] nal : nals) {
						byte[] head = new byte[20];
						int size = nal.length + 12;
						head[4] = (byte) (size >> 24);
						head[5] = (byte) (size >> 16);
						head[6] = (byte) (size >> 8);
						head[7] = (byte) size;
						out.write(head);
						out.write(nal);
						out.flush();
						Thread.sleep(20);
					}
				}
			}
			socket.close();
		} catch (Exception e) {
			// the app closed the stream
		}
	}

	private static void daemon(Runnable runnable) {
		Thread thread = new Thread(runnable, "camera-stub");
		thread.setDaemon(true);
		thread.start();
	}
}
