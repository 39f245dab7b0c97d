package gateway;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Stand-in for the RF gateway (a device, which cannot be had here). It listens on 127.0.0.1
 * over UDP and TCP on one port and answers the app's frames: "rt" reads a table in packets of
 * at most 400 bytes of records, "tm" adds, modifies and deletes records for real, "dc"
 * succeeds for a device, scene or learned code it holds (and for the code being learned after
 * a 255), "am" keeps the armed state. Tables 2-7 hold records as the frames carry them, keyed
 * by their first two bytes; no name is decoded. Its contents come from the frames it is given.
 */
public class GatewayStub {
	private static final int MAX_RECORDS_BYTES = 400;

	private final Map<Integer, TreeMap<Integer, byte[]>> tables = new TreeMap<Integer, TreeMap<Integer, byte[]>>();
	private final List<byte[]> received = Collections.synchronizedList(new ArrayList<byte[]>());
	private final Set<String> dropOnce = new HashSet<String>();
	private final DatagramSocket udp;
	private final ServerSocket tcp;
	private boolean armed;
	private boolean learning;
	private volatile boolean silent;

	/** Listens on the given port (0 picks a free one), UDP and TCP alike. */
	public GatewayStub(int port) throws IOException {
		InetAddress loopback = InetAddress.getByName("127.0.0.1");
		tcp = new ServerSocket(port, 10, loopback);
		udp = new DatagramSocket(tcp.getLocalPort(), loopback);
		for (int no = 2; no <= 7; no++) {
			tables.put(no, new TreeMap<Integer, byte[]>());
		}
		daemon(new Runnable() {
			public void run() {
				serveUdp();
			}
		});
		daemon(new Runnable() {
			public void run() {
				acceptTcp();
			}
		});
	}

	public static void main(String[] args) throws Exception {
		GatewayStub gateway = new GatewayStub(args.length > 0 ? Integer.parseInt(args[0]) : 10001);
		System.out.println("gateway stand-in on 127.0.0.1:" + gateway.getPort());
		Thread.currentThread().join();
	}

	public int getPort() {
		return tcp.getLocalPort();
	}

	public void close() throws IOException {
		udp.close();
		tcp.close();
	}

	/** Every frame received from the app, in order. */
	public List<byte[]> received() {
		return received;
	}

	/** While silent the gateway reads frames but answers none. */
	public void setSilent(boolean silent) {
		this.silent = silent;
	}

	/** The next reply packet of this table with this number is lost once. */
	public synchronized void dropOnce(int tableNo, int packetNo) {
		dropOnce.add(tableNo + "/" + packetNo);
	}

	/** The records of a table, in index order. */
	public synchronized List<byte[]> records(int tableNo) {
		return new ArrayList<byte[]>(tables.get(tableNo).values());
	}

	public synchronized boolean isArmed() {
		return armed;
	}

	/** Handles one frame and gives the reply frames. */
	public synchronized List<byte[]> apply(byte[] frame) {
		List<byte[]> replies = new ArrayList<byte[]>();
		String cmd = new String(frame, 4, 2);
		if (cmd.equals("rt")) {
			readTable(frame, replies);
		} else if (cmd.equals("tm")) {
			replies.add(manageTable(frame));
		} else if (cmd.equals("dc")) {
			byte[] reply = reply("dc", 0);
			reply[7] = (byte) (control(frame[8] & 0xff, num(frame, 9)) ? 0 : 1);
			replies.add(reply);
		} else if (cmd.equals("am")) {
			armed = frame[8] == 0;
			replies.add(reply("am", 0));
		}
		return replies;
	}

	private boolean control(int action, int no) {
		if (action == 3) {
			if (no == 255) {
				learning = true;
				return true;
			}
			if (learning || no == 254) {
				learning = false;
				return true;
			}
			return holds(5, 4, no);
		}
		if (action == 4) {
			return tables.get(4).containsKey(no);
		}
		return tables.get(2).containsKey(no);
	}

	/** Whether a record of the table has the number at the given offset. */
	private boolean holds(int tableNo, int offset, int no) {
		for (byte[] record : tables.get(tableNo).values()) {
			if (num(record, offset) == no) {
				return true;
			}
		}
		return false;
	}

	private byte[] manageTable(byte[] frame) {
		int action = frame[8] & 0xff;
		int tableNo = num(frame, 9);
		byte[] record = new byte[frame.length - 11];
		System.arraycopy(frame, 11, record, 0, record.length);
		int index = num(record, 0);
		byte[] reply = reply("tm", 4);
		put(reply, 8, tableNo);
		put(reply, 10, index);
		TreeMap<Integer, byte[]> table = tables.get(tableNo);
		if (table == null || action > 2) {
			reply[7] = 1;
		} else if ((action == 0) == table.containsKey(index)) {
			reply[7] = (byte) 0xfa;
		} else if (action == 2) {
			table.remove(index);
		} else {
			table.put(index, record);
		}
		return reply;
	}

	private void readTable(byte[] frame, List<byte[]> replies) {
		int tableNo = num(frame, 8);
		TreeMap<Integer, byte[]> table = tables.get(tableNo);
		if (table == null) {
			return;
		}
		List<List<byte[]>> packets = new ArrayList<List<byte[]>>();
		List<byte[]> packet = new ArrayList<byte[]>();
		int size = 0;
		for (byte[] record : table.values()) {
			if (size + record.length > MAX_RECORDS_BYTES) {
				packets.add(packet);
				packet = new ArrayList<byte[]>();
				size = 0;
			}
			packet.add(record);
			size += record.length;
		}
		packets.add(packet);
		int start = 1;
		int end = packets.size();
		if (frame[10] == 1) {
			start = Math.max(1, num(frame, 11));
			end = Math.min(end, num(frame, 13));
		}
		for (int no = start; no <= end; no++) {
			if (dropOnce.remove(tableNo + "/" + no)) {
				continue;
			}
			int len = 0;
			for (byte[] record : packets.get(no - 1)) {
				len += record.length;
			}
			byte[] reply = reply("rt", 5 + len);
			put(reply, 8, tableNo);
			put(reply, 10, no);
			reply[12] = (byte) (no == packets.size() ? 0 : 1);
			int off = 13;
			for (byte[] record : packets.get(no - 1)) {
				System.arraycopy(record, 0, reply, off, record.length);
				off += record.length;
			}
			replies.add(reply);
		}
	}

	private static byte[] reply(String cmd, int bodyLen) {
		int len = 8 + bodyLen;
		byte[] frame = new byte[len];
		frame[0] = 'h';
		frame[1] = 'd';
		frame[2] = (byte) len;
		frame[3] = (byte) (len >> 8);
		frame[4] = (byte) cmd.charAt(0);
		frame[5] = (byte) cmd.charAt(1);
		return frame;
	}

	private static int num(byte[] buf, int off) {
		return ((buf[off] & 0xff) << 8) | (buf[off + 1] & 0xff);
	}

	private static void put(byte[] buf, int off, int value) {
		buf[off] = (byte) (value >> 8);
		buf[off + 1] = (byte) value;
	}

	private List<byte[]> receive(byte[] frame) {
		received.add(frame);
		List<byte[]> replies = apply(frame);
		return silent ? new ArrayList<byte[]>() : replies;
	}

	private void serveUdp() {
		byte[] buf = new byte[2048];
		while (!udp.isClosed()) {
			try {
				DatagramPacket packet = new DatagramPacket(buf, buf.length);
				udp.receive(packet);
				byte[] frame = new byte[packet.getLength()];
				System.arraycopy(buf, 0, frame, 0, frame.length);
				SocketAddress sender = packet.getSocketAddress();
				for (byte[] reply : receive(frame)) {
					udp.send(new DatagramPacket(reply, reply.length, sender));
				}
			} catch (IOException e) {
				// closed
			}
		}
	}

	private void acceptTcp() {
		while (!tcp.isClosed()) {
			try {
				final Socket socket = tcp.accept();
				daemon(new Runnable() {
					public void run() {
						serveTcp(socket);
					}
				});
			} catch (IOException e) {
				// closed
			}
		}
	}

	private void serveTcp(Socket socket) {
		try {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			OutputStream out = socket.getOutputStream();
			byte[] head = new byte[4];
			while (true) {
				in.readFully(head);
				int len = (head[2] & 0xff) | ((head[3] & 0xff) << 8);
				byte[] frame = new byte[len];
				System.arraycopy(head, 0, frame, 0, 4);
				in.readFully(frame, 4, len - 4);
				for (byte[] reply : receive(frame)) {
					out.write(reply);
				}
				out.flush();
			}
		} catch (IOException e) {
			// the app closed the connection
		}
	}

	private static void daemon(Runnable runnable) {
		Thread thread = new Thread(runnable, "gateway-stub");
		thread.setDaemon(true);
		thread.start();
	}
}
