package com.zenlavex.rf;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenlavex.rf.application.UserStorage;
import com.zenlavex.rf.application.ZenlavexApplication;
import com.zenlavex.rf.mina.MinaService;
import com.zenlavex.rf.utils.BroadcastUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import gateway.GatewayStub;

/**
 * Does the host's part: starts the gateway stand-in on a loopback port, points the app at it,
 * creates MinaService (Robolectric only records a startService) and idles the main looper
 * while a reply is awaited, without advancing the clock.
 */
public class Host {
	public final GatewayStub gateway;
	private ServiceController<MinaService> service;

	public Host() throws Exception {
		gateway = new GatewayStub(0);
		ZenlavexApplication.getInstance().setPort(gateway.getPort());
	}

	/** The app reaches the gateway over UDP at 127.0.0.1. */
	public Host udp() {
		UserStorage.saveUdpIp(RuntimeEnvironment.getApplication(), "127.0.0.1");
		return this;
	}

	/** No UDP IP is stored: the app reaches the gateway over TCP at 127.0.0.1. */
	public Host tcp() {
		ZenlavexApplication.getInstance().setIp("127.0.0.1");
		return this;
	}

	/** Puts a record into the gateway as the app sends it, through TableManage. */
	public void add(byte[] tmFrame) {
		assertEquals(0, gateway.apply(tmFrame).get(0)[7]);
	}

	/** Creates MinaService from the intent (null: one of its own) and waits for the connection. */
	public void startService(Intent intent, String frontAction) {
		final int[] flag = { -1 };
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				flag[0] = intent.getIntExtra("flag", -1);
			}
		};
		Context context = RuntimeEnvironment.getApplication();
		BroadcastUtil.recBroadcast(receiver, context, frontAction);
		service = Robolectric.buildService(MinaService.class, intent).create().startCommand(0, 1);
		until(() -> flag[0] == MinaService.CONNECT_SUCCESS);
		BroadcastUtil.unregisterBroadcast(receiver, context);
	}

	public void close() throws Exception {
		if (service != null) {
			service.destroy();
		}
		gateway.close();
	}

	/** Idles the main looper until the condition holds, for at most 10 seconds. */
	public static void until(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out; latest toast: " + ShadowToast.getTextOfLatestToast());
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits for the toast of that string, then forgets the toasts so far. */
	public static void awaitToast(int strId) {
		final String text = RuntimeEnvironment.getApplication().getString(strId);
		until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
	}

	/** Clicks as a user would: the screens drop a second click within half a second. */
	public static void click(View view) throws InterruptedException {
		Thread.sleep(510);
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The view under root that shows this text. */
	public static View withText(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = withText(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
