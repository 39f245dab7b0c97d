/*
 * Runs the link to the gateway as an Android service. onStartCommand starts connect() on a new
 * thread. connect() opens a UDP connector when a UDP IP is saved, and otherwise a TCP connector
 * with frame splitting. It stores the session in a static field that send() writes to. Incoming
 * frames reach GatewayHandler, which broadcasts each one to the action of the current screen.
 * Connect results are broadcast to the same action.
 */
package com.zenlavex.rf.mina;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.zenlavex.rf.application.UserStorage;
import com.zenlavex.rf.application.ZenlavexApplication;
import com.zenlavex.rf.constat.Constat;
import com.zenlavex.rf.utils.BroadcastUtil;
import com.zenlavex.rf.utils.StringUtil;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.future.WriteFuture;
import org.apache.mina.core.service.IoConnector;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.CumulativeProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;
import org.apache.mina.filter.codec.ProtocolEncoderAdapter;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolEncoder;
import org.apache.mina.transport.socket.nio.NioDatagramConnector;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

import java.net.InetSocketAddress;

/**
 * 与网关的连接。局域网内(保存了UDP IP)用UDP,否则用TCP连接ZenlavexApplication的ip;端口都是getPort()。
 * 收到的每一帧以广播发给当前界面(flag为255,receData为帧数据),连接结果也以广播告知当前界面
 */
public class MinaService extends Service {
	private static final String TAG = "MinaService";
	/** 连接成功、失败的广播flag */
	public static final int CONNECT_SUCCESS = 1;
	public static final int CONNECT_FAIL = 0;
	/** 收到网关数据的广播flag */
	public static final int RECEIVE_DATA = 255;

	/**
	 * Static so that send() can be called without a reference to the service. connect() and
	 * closeConnection() replace it.
	 */
	private static IoSession session;
	/**
	 * Holds the type of the last connector opened. It starts as UDP before any connect.
	 */
	private static SocketType socketType = SocketType.UDP;
	private IoConnector connector;

	public static SocketType getSocketType() {
		return socketType;
	}

	/**
	 * 发送一帧
	 * @return 0表示已发出,非0表示没有连接或发送失败
	 */
	public static int send(byte[] buf) {
		// The field is copied once, so a closeConnection on another thread that nulls it cannot
		// cause a null dereference between the check and the write.
		IoSession ioSession = session;
		if (buf == null || ioSession == null || !ioSession.isConnected()) {
			Log.e(TAG, "send()-没有连接网关或指令为空");
			return -1;
		}
		WriteFuture future = ioSession.write(IoBuffer.wrap(buf));
		// Blocks the caller for up to 2000 ms. If the write has not finished by then, isWritten is
		// false and -1 is returned.
		future.awaitUninterruptibly(2000);
		return future.isWritten() ? 0 : -1;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The connect waits up to 5000 ms, so it runs off the main thread, where Android forbids
		// network calls.
		new Thread() {
			@Override
			public void run() {
				connect();
			}
		}.start();
		// START_STICKY asks the system to restart the service after it is killed, which runs
		// onStartCommand and reconnects.
		return START_STICKY;
	}

	/**
	 * Synchronized so that overlapping start commands connect one at a time. The second one finds
	 * the session connected and only broadcasts success.
	 */
	private synchronized void connect() {
		ZenlavexApplication application = ZenlavexApplication.getInstance();
		// 已经连接时只告知当前界面
		if (session != null && session.isConnected()) {
			BroadcastUtil.sendBroadcast(this, CONNECT_SUCCESS, getAction(application.getActivityFlag()));
			return;
		}
		// Drops a dead session and its connector before a new connector replaces the field.
		closeConnection();
		String udpIp = UserStorage.getUdpIp(this);
		String host;
		if (udpIp != null) {
			socketType = SocketType.UDP;
			host = udpIp;
			// No codec is added for UDP, so each datagram reaches the handler as one message.
			connector = new NioDatagramConnector();
		} else {
			socketType = SocketType.TCP;
			host = application.getIp();
			connector = new NioSocketConnector();
			// A TCP stream can split or join frames, so this filter regroups the bytes into whole
			// frames before the handler sees them.
			connector.getFilterChain().addLast("frame", new ProtocolCodecFilter(new FrameCodecFactory()));
		}
		connector.setConnectTimeoutMillis(5000);
		connector.setHandler(new GatewayHandler());
		Log.d(TAG, "connect()-" + socketType + " " + host + ":" + application.getPort());
		ConnectFuture future = connector.connect(new InetSocketAddress(host, application.getPort()));
		// Returns when the connect succeeds, fails or reaches the 5000 ms timeout. On failure
		// session stays null and send() returns -1.
		future.awaitUninterruptibly();
		int flag = CONNECT_FAIL;
		if (future.isConnected()) {
			session = future.getSession();
			flag = CONNECT_SUCCESS;
		}
		BroadcastUtil.sendBroadcast(this, flag, getAction(application.getActivityFlag()));
	}

	private void closeConnection() {
		if (session != null) {
			session.closeNow();
			session = null;
		}
		if (connector != null) {
			connector.dispose();
			connector = null;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		closeConnection();
	}

	/**
	 * 界面标识对应的广播action
	 */
	private static String getAction(int activityFlag) {
		// Maps the current screen's flag to its broadcast action. Any flag not listed falls back
		// to MAIN_ACTION.
		switch (activityFlag) {
		case 1:
			return Constat.MAIN_ACTION;
		case 2:
			return Constat.LIGHT_ACTION;
		case 4:
			return Constat.TV_ACTION;
		case 5:
			return Constat.AIR_ACTION;
		case 6:
			return Constat.CURTAIN_ACTION;
		case 7:
			return Constat.CAMERA_ACTION;
		case 10:
			return Constat.DEVICESLIST_ACTION;
		case 11:
			return Constat.DEVICEADD_ACTION;
		case 13:
			return Constat.ROOMSLIST_ACTION;
		case 14:
			return Constat.ROOM_ACTION;
		case 15:
			return Constat.SCENE_ACTION;
		case 16:
			return Constat.SECURITY_ACTION;
		case 18:
			return Constat.TIMINGSLIST_ACTION;
		case 19:
			return Constat.CRONTAB_ACTION;
		case 20:
			return Constat.SCENEMODIFY_ACTION;
		case 22:
			return Constat.CAMERAMODIFY_ACTION;
		default:
			return Constat.MAIN_ACTION;
		}
	}

	private class GatewayHandler extends IoHandlerAdapter {
		@Override
		public void messageReceived(IoSession session, Object message) {
			IoBuffer buffer = (IoBuffer) message;
			// Copies only the unread bytes, so the intent gets exactly one frame.
			byte[] receData = new byte[buffer.remaining()];
			buffer.get(receData);
			Intent intent = new Intent(getAction(ZenlavexApplication.getInstance().getActivityFlag()));
			intent.putExtra("flag", RECEIVE_DATA);
			intent.putExtra("receData", receData);
			LocalBroadcastManager.getInstance(MinaService.this).sendBroadcast(intent);
		}

		@Override
		public void exceptionCaught(IoSession session, Throwable cause) {
			Log.e(TAG, "exceptionCaught()", cause);
		}
	}

	/**
	 * TCP上的帧首尾相接,按帧头中的长度字段拆分
	 */
	private static class FrameCodecFactory implements ProtocolCodecFactory {
		@Override
		public ProtocolEncoder getEncoder(IoSession session) {
			return new ProtocolEncoderAdapter() {
				@Override
				public void encode(IoSession session, Object message, ProtocolEncoderOutput out) {
					// Outgoing data is already a wrapped IoBuffer from send(), so it is passed on
					// unchanged.
					out.write(message);
				}
			};
		}

		@Override
		public ProtocolDecoder getDecoder(IoSession session) {
			return new CumulativeProtocolDecoder() {
				@Override
				protected boolean doDecode(IoSession session, IoBuffer in, ProtocolDecoderOutput out) {
					// The length sits in bytes 2 and 3 of a 4-byte header. Returning false keeps
					// the bytes and waits for more input.
					if (in.remaining() < 4) {
						return false;
					}
					byte[] head = new byte[4];
					// mark and reset let the header be read without consuming it, so the frame
					// copied below starts at its first header byte.
					in.mark();
					in.get(head);
					in.reset();
					// The length counts the whole frame, header included. For example, header
					// bytes 2 and 3 of 0x0A, 0x00 give 10, and 10 bytes are taken.
					int len = StringUtil.byte2Int(head, 2);
					if (len < 4 || in.remaining() < len) {
						return false;
					}
					byte[] frame = new byte[len];
					in.get(frame);
					out.write(IoBuffer.wrap(frame));
					// Returning true makes the decoder call doDecode again on any bytes left, so
					// several frames in one read are all split out.
					return true;
				}
			};
		}
	}
}
