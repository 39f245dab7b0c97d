package com.zenlavex.rf;

import static com.zenlavex.rf.Host.awaitToast;
import static com.zenlavex.rf.Host.click;
import static com.zenlavex.rf.Host.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.zenlavex.rf.activitys.LightActivity;
import com.zenlavex.rf.activitys.R;
import com.zenlavex.rf.constat.Constat;
import com.zenlavex.rf.core.TableManage;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** LightActivity against the gateway stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LightTest {
	private final TableManage tableManage = new TableManage();
	@Rule
	public final Host host = new Host();
	/**
	 * The grid of the current room's lights, populated in start and again after each room change.
	 */
	private AbsListView grid;

	@Before
	public void start() throws Exception {
		Rows.room(1, "客厅");
		Rows.room(2, "卧室");
		host.add(tableManage.getTableManagementReq(0, Rows.device(1, 1, 0, "调光灯"), "deviceInfo"));
		host.add(tableManage.getTableManagementReq(0, Rows.device(2, 1, 1, "吊灯"), "deviceInfo"));
		Rows.device(3, 1, 1, "壁灯");
		LightActivity activity = Robolectric.setupActivity(LightActivity.class);
		host.udp().startService(null, Constat.LIGHT_ACTION);
		grid = (AbsListView) activity.findViewById(R.id.lights_gv);
		shadowOf(grid).populateItems();
	}


	private int icon(int row) {
		ImageView status = (ImageView) grid.getChildAt(row).findViewById(R.id.lightStatus_iv);
		// The status image is identified by the drawable resource it was created from: light_p
		// after turning on, light_n after turning off.
		return shadowOf(status.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void aLightIsTurnedOnThenOff() throws Exception {
		// Row 1 is device 2, the light of type 1.
		click(grid.getChildAt(1).findViewById(R.id.lightOn_tv));
		awaitToast(R.string.light_on_success);
		assertEquals(R.drawable.light_p, icon(1));
		click(grid.getChildAt(1).findViewById(R.id.lightOff_tv));
		awaitToast(R.string.light_off_success);
		assertEquals(R.drawable.light_n, icon(1));
	}

	@Test
	public void aDimmersLevelReachesTheGateway() throws Exception {
		SeekBar bar = (SeekBar) grid.getChildAt(0).findViewById(R.id.dimmerLight_sb);
		// The touch lands at 60% of the bar's width. With no width, x would be 0 and the progress
		// 0, which the progress check below catches.
		float x = bar.getWidth() * 0.6f;
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 1, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 1, 0));
		awaitToast(R.string.light_on_success);
		List<byte[]> received = host.gateway.received();
		// The last frame received is the dimmer command; bytes 8, 10 and 11 are checked, the last
		// one against the bar's progress.
		byte[] frame = received.get(received.size() - 1);
		assertEquals(2, frame[8]);
		assertEquals(1, frame[10]);
		// Requiring positive progress keeps the byte check from passing on 0 against 0.
		assertTrue(bar.getProgress() > 0);
		assertEquals(bar.getProgress(), frame[11]);
	}

	@Test
	public void aLightTheGatewayLacksFails() throws Exception {
		// Row 2 is device 3, which exists only locally, so the gateway's reply makes the screen
		// toast a failure.
		click(grid.getChildAt(2).findViewById(R.id.lightOn_tv));
		awaitToast(R.string.light_on_fail);
	}

	/** Picks the room at that position in the room popup. */
	private void pickRoom(int position) throws Exception {
		// The room name label sits in the grid's parent. Clicking it opens a popup, whose list is
		// read from the application's latest popup window.
		click(((View) grid.getParent()).findViewById(R.id.roomName_tv));
		AbsListView rooms = (AbsListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.selectRoom_lv);
		shadowOf(rooms).populateItems();
		click(rooms.getChildAt(position).findViewById(R.id.roomName_tv));
		shadowOf(grid).populateItems();
	}

	@Test
	public void aRoomWithoutLightsShowsNone() throws Exception {
		pickRoom(1);
		// Room 2 has no lights at this point, so the screen toasts noDevice and the adapter is
		// empty.
		until(() -> RuntimeEnvironment.getApplication().getString(R.string.noDevice).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, grid.getAdapter().getCount());
	}

	@Test
	public void eachRoomsLightsShowTheirOwnStatus() throws Exception {
		host.add(tableManage.getTableManagementReq(0, Rows.device(4, 2, 1, "床头灯"), "deviceInfo"));
		pickRoom(1);
		click(grid.getChildAt(0).findViewById(R.id.lightOn_tv));
		awaitToast(R.string.light_on_success);
		assertEquals(R.drawable.light_p, icon(0));
		// Back in room 1, rows 1 and 2 still show light_n: switching the light in room 2 leaves
		// room 1's rows unchanged.
		pickRoom(0);
		assertEquals(R.drawable.light_n, icon(1));
		assertEquals(R.drawable.light_n, icon(2));
	}
}
