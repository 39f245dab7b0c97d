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
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

import update.UpdateServerStub;

/** The settings row's update check against the update server stand-in, reached as the HTTP proxy. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	private UpdateServerStub server;

	private void proxy(int port) {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	@After
	public void stop() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		if (server != null) {
			server.close();
		}
	}

	/** Taps the settings row of the update check. */
	private void checkForUpdate() {
		ListView rows = (ListView) Robolectric.setupActivity(SettingsActivity.class).findViewById(R.id.seting_select_lv);
		shadowOf(rows).populateItems();
		shadowOf(rows).performItemClick(5);
	}

	@Test
	public void aNewerVersionIsOfferedAndDownloaded() throws Exception {
		byte[] apk = "apk bytes of version 2".getBytes("UTF-8");
		server = new UpdateServerStub(2, "修复了若干问题", apk);
		proxy(server.getPort());
		checkForUpdate();
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("修复了若干问题", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		awaitToast(R.string.download_success);
		assertArrayEquals(apk, Files.readAllBytes(new File(Global.saveFileName).toPath()));
	}

	@Test
	public void theAppsOwnVersionIsNotOffered() throws Exception {
		server = new UpdateServerStub(1, "当前版本", new byte[0]);
		proxy(server.getPort());
		checkForUpdate();
		until(() -> server.requests() == 1 && Global.serverVersion == 1);
		Thread.sleep(300);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void noServerNoDialog() throws Exception {
		ServerSocket closed = new ServerSocket(0);
		proxy(closed.getLocalPort());
		closed.close();
		checkForUpdate();
		Thread.sleep(1000);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
