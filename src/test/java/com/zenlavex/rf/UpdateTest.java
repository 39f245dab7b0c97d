/*
 * Runs the settings screen's update check against UpdateServerStub. serve() starts the server,
 * points the https.proxyHost and https.proxyPort system properties at it, and installs its socket
 * factory as the default for HttpsURLConnection. The app's HTTPS requests therefore reach that
 * server. stop() restores both after every test, because system properties and the default factory
 * would otherwise carry into the next test.
 */
package com.zenlavex.rf;

import static com.zenlavex.rf.Host.awaitToast;
import static com.zenlavex.rf.Host.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlavex.rf.activitys.R;
import com.zenlavex.rf.activitys.SettingsActivity;
import com.zenlavex.rf.update.Global;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import update.UpdateServerStub;

/**
 * The settings row's update check against the update server stand-in, reached as the HTTPS proxy.
 * Conscrypt is off: the JDK's own TLS speaks to the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class UpdateTest {
	private UpdateServerStub server;
	/**
	 * Read when the test instance is built, before serve() replaces the factory, so stop() can put
	 * it back.
	 */
	private final SSLSocketFactory systemSockets = HttpsURLConnection.getDefaultSSLSocketFactory();

	private void proxy(int port) {
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(port));
	}

	/** The stand-in, reached as the HTTPS proxy, its certificate trusted. */
	private void serve(int version, String message, byte[] apk) throws Exception {
		server = new UpdateServerStub(version, message, apk);
		proxy(server.getPort());
		HttpsURLConnection.setDefaultSSLSocketFactory(server.trustingSocketFactory());
	}

	@After
	public void stop() throws Exception {
		System.clearProperty("https.proxyHost");
		System.clearProperty("https.proxyPort");
		HttpsURLConnection.setDefaultSSLSocketFactory(systemSockets);
		if (server != null) {
			server.close();
		}
	}

	/** Taps the settings row of the update check. */
	private void checkForUpdate() {
		ListView rows = (ListView) Robolectric.setupActivity(SettingsActivity.class).findViewById(R.id.seting_select_lv);
		shadowOf(rows).populateItems();
		// Row 5 of the settings list, after the five rows that open the management screens.
		shadowOf(rows).performItemClick(5);
	}

	@Test
	public void aNewerVersionIsOfferedAndDownloaded() throws Exception {
		byte[] apk = "apk bytes of version 2".getBytes("UTF-8");
		serve(2, "修复了若干问题", apk);
		checkForUpdate();
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("修复了若干问题", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		awaitToast(R.string.download_success);
		// The file at Global.saveFileName must hold exactly the bytes the server sent.
		assertArrayEquals(apk, Files.readAllBytes(new File(Global.saveFileName).toPath()));
	}

	@Test
	public void theAppsOwnVersionIsNotOffered() throws Exception {
		serve(1, "当前版本", new byte[0]);
		checkForUpdate();
		// The server answered once and the app stored version 1. The 300 ms sleep then gives a
		// dialog time to appear if the app were to show one.
		until(() -> server.requests() == 1 && Global.serverVersion == 1);
		Thread.sleep(300);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void noServerNoDialog() throws Exception {
		// Binding port 0 takes a free port, and closing it at once leaves a proxy port with no
		// listener, so the check's connection fails.
		ServerSocket closed = new ServerSocket(0);
		proxy(closed.getLocalPort());
		closed.close();
		checkForUpdate();
		Thread.sleep(1000);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
