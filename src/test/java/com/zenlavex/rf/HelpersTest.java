/*
 * Checks the app's helpers and DAOs with no gateway or service: colour conversion, stored
 * preferences, the application's activity tracking, the crash handler, the device-type tables,
 * device queries, index allocation, IP validation and byte order. Each test works on the
 * Robolectric application and its fresh database, so rows made through Rows exist only within that
 * test.
 */
package com.zenlavex.rf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.zenlavex.rf.activitys.R;
import com.zenlavex.rf.activitys.SceneListActivity;
import com.zenlavex.rf.application.CrashHandler;
import com.zenlavex.rf.application.UserStorage;
import com.zenlavex.rf.application.ZenlavexApplication;
import com.zenlavex.rf.bo.DeviceInfo;
import com.zenlavex.rf.dao.DeviceInfoDao;
import com.zenlavex.rf.utils.ColorUtil;
import com.zenlavex.rf.utils.DeviceTypeUtil;
import com.zenlavex.rf.utils.DeviceUtil;
import com.zenlavex.rf.utils.StringUtil;
import com.zenlavex.rf.utils.Tools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/** The helpers, and the rules the screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void colorUtilConvertsBetweenRgbAndHsl() {
		// Hue, saturation and lightness come on a 0 to 240 scale: pure red is hue 0, saturation
		// 240 and lightness 120, which is half of 240.
		assertArrayEquals(new float[] { 0, 240, 120 }, ColorUtil.rgb2Hsl(255, 0, 0), 0f);
		float[] rgb = ColorUtil.hsl2Rgb(0, 240, 120);
		// The way back goes through floats, so each channel may miss 255 or 0 by up to 1.5.
		assertEquals(255, rgb[0], 1.5);
		assertEquals(0, rgb[1], 1.5);
		assertEquals(0, rgb[2], 1.5);
		// a gray has no saturation and the undefined hue
		assertArrayEquals(new float[] { 160, 0, 120 }, ColorUtil.rgb2Hsl(128, 128, 128), 0f);
		// Gray 128 of 255 scales to about 120.5 of 240 and is stored as 120; lightness 120 maps
		// back to about 128, and a tolerance of 1 covers the rounding.
		assertEquals(128, ColorUtil.hsl2Rgb(160, 0, 120)[1], 1);
	}

	@Test
	public void userStorageKeepsGatewayIdAndUdpIp() {
		// A fresh application has no UDP IP stored.
		assertNull(UserStorage.getUdpIp(context));
		UserStorage.saveGatewayId(context, "GW0001");
		UserStorage.saveUdpIp(context, "127.0.0.1");
		assertEquals("GW0001", UserStorage.getGatewayId(context));
		assertEquals("127.0.0.1", UserStorage.getUdpIp(context));
		// A null context gives null rather than an exception.
		assertNull(UserStorage.getUdpIp(null));
	}

	@Test
	public void applicationFinishesTrackedActivitiesOnTerminate() {
		ZenlavexApplication application = (ZenlavexApplication) RuntimeEnvironment.getApplication();
		Activity kept = Robolectric.setupActivity(SceneListActivity.class);
		Activity removed = Robolectric.setupActivity(SceneListActivity.class);
		// The same activity is added twice, and another is added then removed. onTerminate
		// finishes only what is still tracked, and the duplicate does no harm.
		application.addActivity(kept);
		application.addActivity(kept);
		application.addActivity(removed);
		application.removeActivity(removed);
		application.onTerminate();
		assertTrue(kept.isFinishing());
		assertFalse(removed.isFinishing());
		assertTrue(application.isExit());
	}

	@Test
	public void crashesAreKeptInAFileAndHandedOn() throws Exception {
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		final Throwable[] handedOn = new Throwable[1];
		// A capturing handler is installed first, so the crash handler installed next has
		// something to hand the crash on to.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn[0] = e);
		CrashHandler.getInstance().setCustomCrashHanler(context);
		RuntimeException crash = new RuntimeException("崩溃了");
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
		// The previous default handler is put back before any assertion, so a failing check does
		// not leave the capture in place for later tests.
		Thread.setDefaultUncaughtExceptionHandler(before);
		assertEquals(crash, handedOn[0]);
		// The log is read as UTF-8 from crash.log in the app's files directory, where the message
		// must appear unchanged.
		String log = new String(Files.readAllBytes(new File(context.getFilesDir(), "crash.log").toPath()), "UTF-8");
		assertTrue(log.contains("崩溃了"));
	}

	@Test
	public void deviceTypesMapToNamesAndPictures() {
		List<String> names = DeviceTypeUtil.getAllDeviceType(context);
		// There are nine type names, and a name's position differs from its type number: position
		// 3 is type 5 and position 8 is type 15. Callers must therefore convert through these
		// methods rather than use the index.
		assertEquals(9, names.size());
		assertEquals(5, DeviceTypeUtil.getDeviceTypeByDeviceTypeName(names.get(3), context));
		assertEquals(15, DeviceTypeUtil.getDeviceTypeByDeviceTypeName(names.get(8), context));
		// An unknown name gives -1; so does a type with no picture in the one-argument lookup.
		assertEquals(-1, DeviceTypeUtil.getDeviceTypeByDeviceTypeName("门锁", context));
		assertEquals(R.drawable.air_n, DeviceUtil.getDevicePicIdByDeviceType(5));
		assertEquals(-1, DeviceUtil.getDevicePicIdByDeviceType(2));
		assertNotNull(DeviceUtil.getDevicePicIdByDeviceType(context, 15));
		assertNotNull(DeviceUtil.getDevicePicIdByDeviceType(context, 13));
		assertEquals("幕布", DeviceUtil.getDeviceTypeName(15));
		assertEquals(names.get(3), DeviceUtil.getDeviceTypeName(5));
	}

	@Test
	public void deviceQueriesFilterByRoomAndByTypeAndRoom() {
		// Devices 1 and 2 are in room 1 and device 3 in room 2; their types are 5, 1 and 5.
		Rows.device(1, 1, 5, "客厅空调");
		Rows.device(2, 1, 1, "客厅灯");
		Rows.device(3, 2, 5, "卧室空调");
		DeviceInfoDao dao = new DeviceInfoDao(context);
		assertEquals(2, dao.queryDeviceInfoByRoomNo(1).size());
		List<DeviceInfo> airs = dao.queryDeviceInfoByDeviceTypeAndRoomNo(5, 2);
		assertEquals(1, airs.size());
		assertEquals("卧室空调", airs.get(0).getDeviceName());
		// A type absent from the room gives an empty list, not null, while a deleted number looks
		// up as null.
		assertTrue(dao.queryDeviceInfoByDeviceTypeAndRoomNo(6, 1).isEmpty());
		dao.delDeviceByDeviceNo(3);
		assertNull(dao.queryDeviceInfoByDeviceInfoNo(3));
	}

	@Test
	public void availableIndexIsTheLowestFreeOne() {
		// With 1, 2 and 4 taken, the lowest free number counting up from 1 is 3, and null counts
		// as nothing taken, giving 1. With the second argument true and only 1 taken, the result
		// is 0.
		assertEquals(3, Tools.getAvailableIndex(Arrays.asList(1, 2, 4)));
		assertEquals(1, Tools.getAvailableIndex(null));
		assertEquals(0, Tools.getAvailableIndex(Arrays.asList(1), true));
	}

	@Test
	public void ipAddressesAreDottedQuadsUpTo255() {
		assertTrue(Tools.isIPAddress("127.0.0.1"));
		// There must be four dot-separated parts, each a number no larger than 255: 256 fails, as
		// do three parts, letters and the empty string.
		assertFalse(Tools.isIPAddress("256.1.1.1"));
		assertFalse(Tools.isIPAddress("1.2.3"));
		assertFalse(Tools.isIPAddress("a.b.c.d"));
		assertFalse(Tools.isIPAddress(""));
	}

	@Test
	public void lengthIsLowByteFirstAndBodyNumbersHighByteFirst() {
		byte[] buf = { 'h', 'd', 0x34, 0x12 };
		// From offset 2, byte2Int reads 0x34 as the low byte and 0x12 as the high one, giving
		// 0x1234; byte2Int2 reads the same two bytes the other way round, giving 0x3412.
		assertEquals(0x1234, StringUtil.byte2Int(buf, 2));
		assertEquals(0x3412, StringUtil.byte2Int2(buf, 2));
	}
}
