/*
 * Runs the live camera screen against CameraStub, whose port the stored camera row points at. The
 * tests check decoded frames, a PTZ command, stopping the stream, saving a photograph and the room
 * popup. Each test seeds the rooms and the camera row before building the screen, and pauses the
 * screen before the stub is closed.
 */
package com.zenlavex.rf;

import static com.zenlavex.rf.Host.awaitToast;
import static com.zenlavex.rf.Host.click;
import static com.zenlavex.rf.Host.until;
import static com.zenlavex.rf.Host.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.Zensatra.activity.CameraActivity;
import com.zenlavex.rf.activitys.R;
import com.zenlavex.rf.constat.Constat;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import camera.CameraStub;

/** CameraActivity against the camera stand-in and the native decoder stand-in; RGB565 bitmaps need native graphics. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraTest {
	private CameraStub stub;
	private ActivityController<CameraActivity> screen;
	private ImageView picture;

	@Before
	public void start() throws Exception {
		// Constat.ROOMNO is static and lasts across tests in the same JVM, so it is set before the
		// screen reads it.
		Constat.ROOMNO = -1;
		stub = new CameraStub();
		Rows.room(1, "客厅");
		Rows.room(2, "卧室");
		Rows.camera(stub.getPort());
		// Storage is mounted by default so the photograph test starts from the path that saves.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		screen = Robolectric.buildActivity(CameraActivity.class).setup();
		picture = (ImageView) screen.get().findViewById(R.id.jpgview);
	}

	@After
	public void stop() throws Exception {
		// The screen is paused before the stub closes, so the stream stops before its server goes
		// away.
		screen.pause();
		stub.close();
	}

	/** Whether jpgview shows a picture whose pixels are not all one colour. */
	private boolean showsFrames() {
		// Samples every eighth pixel in each direction against the top-left one; a 320x240 picture
		// gives 40x30 = 1200 samples. A uniform picture, such as one cleared after disconnecting,
		// gives false.
		Bitmap bitmap = ((BitmapDrawable) picture.getDrawable()).getBitmap();
		int first = bitmap.getPixel(0, 0);
		for (int x = 0; x < bitmap.getWidth(); x += 8) {
			for (int y = 0; y < bitmap.getHeight(); y += 8) {
				if (bitmap.getPixel(x, y) != first) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void theLivePictureIsDecodedMovedAndStopped() throws Exception {
		assertEquals("门口", ScreensTest.text(screen.get(), R.id.cameraName_tv));
		// Frames arrive on background threads, so the test polls until a decoded picture shows.
		until(this::showsFrames);
		click(screen.get().findViewById(R.id.up_ib));
		until(() -> stub.ptz().contains("ptzup.cgi"));
		// the command's connection is closed once answered
		until(() -> stub.ptzClosed() == 1);
		// the stored login, in the stream request and in the ptz request
		assertEquals(Arrays.asList("guest:pw9", "guest:pw9"), stub.logins());
		click(screen.get().findViewById(R.id.disconnect_ib));
		// Waiting half a second, running the main looper and checking again shows that no late
		// frame paints the picture again.
		until(() -> !showsFrames());
		Thread.sleep(500);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(!showsFrames());
	}

	@Test
	public void aPhotographIsSavedAsJpeg() throws Exception {
		until(this::showsFrames);
		// Unmounted storage gives the no-sdcard toast and opens no confirm dialog.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		click(withText(screen.get().findViewById(android.R.id.content), "拍照"));
		awaitToast(R.string.camera_no_sdcard);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		click(withText(screen.get().findViewById(android.R.id.content), "拍照"));
		// The photo is written only after the dialog's positive button is pressed.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		File[] photos = Environment.getExternalStorageDirectory().listFiles((dir, name) -> name.endsWith(".jpg"));
		assertEquals(1, photos.length);
		byte[] jpeg = Files.readAllBytes(photos[0].toPath());
		// 0xFF 0xD8 is the JPEG start-of-image marker.
		assertEquals((byte) 0xff, jpeg[0]);
		assertEquals((byte) 0xd8, jpeg[1]);
	}

	@Test
	public void aRoomWithoutACameraIsSaidSo() throws Exception {
		// The room name opens a popup of rooms, and populateItems lays out its rows so getChildAt
		// works.
		click(screen.get().findViewById(R.id.cameraRoomName_tv));
		AbsListView rooms = (AbsListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.selectRoom_lv);
		shadowOf(rooms).populateItems();
		// Position 1 is 卧室, and the only camera row is not in it.
		click(rooms.getChildAt(1).findViewById(R.id.roomName_tv));
		awaitToast(R.string.room_not_have_camera);
	}
}
