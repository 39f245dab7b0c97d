package com.zenlavex.rf;

import static com.zenlavex.rf.Host.until;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenlavex.rf.activitys.MainActivity;
import com.zenlavex.rf.constat.Constat;
import com.zenlavex.rf.dao.CameraDao;
import com.zenlavex.rf.dao.CrontabDao;
import com.zenlavex.rf.dao.DeviceInfoDao;
import com.zenlavex.rf.dao.DeviceInfraredDao;
import com.zenlavex.rf.dao.RoomDao;
import com.zenlavex.rf.dao.SceneDao;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import camera.CameraStub;

/**
 * The README's run: the gateway stand-in with a sample home, the app started at MainActivity
 * over UDP to 127.0.0.1, then what the main screen shows and the rows each table read brought.
 */
@RunWith(RobolectricTestRunner.class)
public class RunMain {
	@Rule
	public final Host host = new Host();

	@Test
	public void run() throws Exception {
		CameraStub camera = new CameraStub();
		// The camera stub's port goes into the sample home's camera record.
		host.sampleHome(camera.getPort());
		host.udp();
		System.out.println("gateway stand-in on 127.0.0.1:" + host.gateway.getPort());
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		// MainActivity's startService was only recorded by Robolectric; its intent is taken here
		// and handed to startService, which creates the service from it.
		host.startService(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService(), Constat.MAIN_ACTION);
		Context context = RuntimeEnvironment.getApplication();
		// Needs MainActivity to have shown a popup window; the wait ends when that window is no
		// longer showing.
		until(() -> !shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		System.out.println("== main screen");
		print(main.getWindow().getDecorView());
		System.out.println("== rows read from the gateway");
		System.out.println("room: " + new RoomDao(context).selAllRoom());
		// The sample home has only rooms 1 and 2.
		for (int roomNo = 1; roomNo <= 2; roomNo++) {
			System.out.println("deviceInfo (room " + roomNo + "): " + new DeviceInfoDao(context).queryDeviceInfoByRoomNo(roomNo));
		}
		System.out.println("scene: " + new SceneDao(context).selAllScene());
		System.out.println("deviceInfrared: " + new DeviceInfraredDao(context).selAllDeviceInfrared());
		System.out.println("crontab: " + new CrontabDao(context).selAllCrontab());
		System.out.println("camera: " + new CameraDao(context).selAllCamera());
		camera.close();
	}

	private static void print(View view) {
		// A view that is not visible is skipped together with everything under it.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Only text views with text are printed, each prefixed by its simple class name.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("[" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
