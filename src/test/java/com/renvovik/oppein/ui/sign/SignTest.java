/*
 * Tests attendance sign-in: device registration, signing in and out against the sites' range,
 * rest-day and night-rest prompts, and the monthly record with its paging. The device's position
 * is set through the baidu.location system property and its address through baidu.location.addr. A
 * fix reports these, and orientation sensor events sent to the listeners turn the compass.
 * SignActivity's bdLocation and SignDetailActivity's month are static, so every test resets them
 * first and clears the properties afterwards. Results are checked on screen and in the
 * signDevices, signs and signRestDays tables.
 */
package com.renvovik.oppein.ui.sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.temporal.ChronoUnit;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import com.baidu.mapapi.map.MapView;
import com.google.gson.JsonObject;
import com.renvovik.oppein.AppTest;
import com.renvovik.oppein.OppeInApp;
import com.renvovik.oppein.R;
import com.renvovik.oppein.ui.MainActivity;

/**
 * Attendance sign-in as wangwei reaches it from the main screen. The device's place comes from the location
 * stand-in's setting; the compass's turns move the map's own-place mark.
 */
public class SignTest extends AppTest {

	/** About 100 m from the seeded site 总部. */
	private static final String NEAR = "23.1386,113.3250";
	/** More than 20 km from every site. */
	private static final String FAR = "23.0500,113.1000";

	@Before
	public void freshDevice() throws Exception {
		// Both fields are static, so values from an earlier test would otherwise carry over.
		// bdLocation is reached by reflection, and set(null, null) clears a static field.
		SignDetailActivity.month = 0;
		Field fix = SignActivity.class.getDeclaredField("bdLocation");
		fix.setAccessible(true);
		fix.set(null, null);
		// turn() needs this sensor; without it getDefaultSensor finds none.
		shadowOf(sensors()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
		System.setProperty("baidu.location.addr", "广州市天河区天河路");
	}

	@After
	public void noFix() {
		// Clearing the place means the next test starts with no fix unless it sets one.
		System.clearProperty("baidu.location");
		System.clearProperty("baidu.location.addr");
	}

	private static SensorManager sensors() {
		return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
	}

	private static void turn() {
		Sensor compass = sensors().getDefaultSensor(Sensor.TYPE_ORIENTATION);
		// Sends one reading with azimuth 90 to every registered orientation listener.
		shadowOf(sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder(compass, new float[] { 90f, 0f, 0f }).build());
	}

	/** The device moves: the next fix (one scan span later) reports the place, then the compass turns. */
	private static void moveTo(String place) {
		System.setProperty("baidu.location", place);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		turn();
	}

	private static String deviceId() {
		return OppeInApp.getDeviceId(RuntimeEnvironment.getApplication());
	}

	private static void registerDevice(String empId, String phoneId) {
		// Appends without checking for an existing row, so a second call for the same employee
		// adds a second row.
		JsonObject d = new JsonObject();
		d.addProperty("empId", empId);
		d.addProperty("phoneId", phoneId);
		server.table("signDevices").add(d);
	}

	/** wangwei's row of today, signed at the given clock times (null: not signed). */
	private static void signedToday(String up, String down) {
		// Times become full timestamps: an up time of 08:50:00 becomes today's ISO date, a space,
		// then 08:50:00. Tests later take substring(11) to drop the ten-character date and the
		// space. The 09:00:00 and 18:00:00 values are the row's upTime and downTime.
		String day = LocalDate.now().toString();
		JsonObject r = new JsonObject();
		r.addProperty("userId", "1001");
		r.addProperty("day", day);
		r.addProperty("upTime", "09:00:00");
		r.addProperty("downTime", "18:00:00");
		if (up != null) {
			r.addProperty("upSignTime", day + " " + up);
		}
		if (down != null) {
			r.addProperty("downSignTime", day + " " + down);
		}
		server.table("signs").add(r);
	}

	private static JsonObject todayRow() {
		// Returns the first of employee 1001's rows whose day is today's ISO date, or null when
		// none was written.
		for (JsonObject r : server.find("signs", "userId", "1001")) {
			if (LocalDate.now().toString().equals(r.get("day").getAsString())) {
				return r;
			}
		}
		return null;
	}

	private static boolean shown(String text) {
		// True only once some toast exists and the latest one has this text.
		return ShadowToast.getLatestToast() != null && text.equals(notice());
	}

	private static void tapTile(MainActivity main, String tile) {
		GridView grid = (GridView) main.findViewById(R.id.gridview);
		// populateItems builds the tile views so getChildAt(i) exists. Every tile whose itemText
		// matches is clicked, and no match clicks nothing.
		shadowOf(grid).populateItems();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (tile.equals(((Map<?, ?>) grid.getAdapter().getItem(i)).get("itemText"))) {
				grid.performItemClick(grid.getChildAt(i), i, i);
			}
		}
	}

	/** wangwei, on his registered device, at place (null: no fix), opens 考勤签到 and waits for the sites and the first fix. */
	private static SignActivity signScreen(String place) {
		// Registering the current device first lets the tile open the sign screen without the
		// registration prompt.
		registerDevice("1001", deviceId());
		if (place != null) {
			System.setProperty("baidu.location", place);
		}
		SignActivity sign = open(login("wangwei", "123456"), "考勤签到", SignActivity.class);
		// Overlays appear once the sites are drawn on the map. The compass turn comes after the
		// screen has settled.
		waitFor(() -> !map(sign).getOverlays().isEmpty());
		settle();
		turn();
		return sign;
	}

	private static com.baidu.mapapi.map.BaiduMap map(SignActivity sign) {
		return ((MapView) sign.findViewById(R.id.mapView)).getMap();
	}

	private static AlertDialog dialog() {
		// Waits for a dialog that is showing, since getLatestAlertDialog also returns dialogs
		// already dismissed.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String text(AlertDialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	private static void colour(View v, int id, int colour) {
		// Compares the resolved colour resource with the text colour the view actually has.
		assertEquals(v.getResources().getColor(colour), ((TextView) v.findViewById(id)).getCurrentTextColor());
	}

	/**
	 * With no device row the tile asks to register. OK stores this device's id for employee 1001
	 * and opens the sign screen.
	 */
	@Test
	public void aNewDeviceIsRegisteredAndOpensSignIn() {
		MainActivity main = login("wangwei", "123456");
		tapTile(main, "考勤签到");
		AlertDialog d = dialog();
		assertEquals("该设备尚未注册，是否注册为考勤设备？", text(d, R.id.approval_alert_tv));
		d.findViewById(R.id.alert_ok).performClick();
		next(main, SignActivity.class);
		assertEquals(deviceId(), server.first("signDevices", "empId", "1001").get("phoneId").getAsString());
	}

	/**
	 * In the first case employee 1001 is registered under another id. That row is then removed,
	 * and this device is given to employee 1002's row, so the second refusal comes from the device
	 * being taken. Neither case opens a screen or registers 1001.
	 */
	@Test
	public void aDeviceServesOneEmployeeAndAnEmployeeOneDevice() {
		registerDevice("1001", "8a:3f:00:44:55:66");
		MainActivity main = login("wangwei", "123456");
		tapTile(main, "考勤签到");
		waitFor(() -> shown("您已在其他设备上注册，请使用注册的设备签到"));
		server.table("signDevices").remove(server.table("signDevices").size() - 1);
		server.first("signDevices", "empId", "1002").addProperty("phoneId", deviceId());
		tapTile(main, "考勤签到");
		waitFor(() -> shown("该设备已被其他员工注册"));
		assertNull(shadowOf(main).getNextStartedActivity());
		assertNull(server.first("signDevices", "empId", "1001"));
	}

	/**
	 * 08:50 is before the 09:00 upTime and 17:30 is before the 18:00 downTime, and the two times
	 * take different colours.
	 */
	@Test
	public void theSignScreenShowsTheSitesAndTodaysSignTimes() {
		signedToday("08:50:00", "17:30:00");
		SignActivity sign = signScreen(NEAR);
		assertEquals(3, map(sign).getOverlays().size());
		assertEquals("08:50:00", text(sign, R.id.morning_tag_tv));
		assertEquals("17:30:00", text(sign, R.id.afternoon_tag_tv));
		colour(sign.getWindow().getDecorView(), R.id.morning_tag_tv, R.color.text_green);
		colour(sign.getWindow().getDecorView(), R.id.afternoon_tag_tv, R.color.viewfinder_laser);
	}

	@Test
	public void signingInNearASiteIsSavedAndShown() throws Exception {
		SignActivity sign = signScreen(NEAR);
		sign.findViewById(R.id.morning_rl).performClick();
		waitFor(() -> shown("签到成功"));
		settle();
		JsonObject row = todayRow();
		// upLatitude matches the latitude half of NEAR and upSignSite matches the address
		// property. The screen shows the time part of the stored timestamp, and only the sign-in
		// is written.
		assertEquals("23.1386", row.get("upLatitude").getAsString());
		assertEquals("广州市天河区天河路", row.get("upSignSite").getAsString());
		assertEquals(row.get("upSignTime").getAsString().substring(11), text(sign, R.id.morning_tag_tv));
		assertFalse(row.has("downSignTime"));
	}

	@Test
	public void signingOutNearASiteShowsInThisMonthsRecord() {
		signedToday("08:50:00", null);
		SignActivity sign = signScreen(NEAR);
		sign.findViewById(R.id.afternoon_rl).performClick();
		waitFor(() -> shown("签退成功"));
		settle();
		String out = todayRow().get("downSignTime").getAsString().substring(11);
		assertEquals(out, text(sign, R.id.afternoon_tag_tv));
		// The record counts today as one worked day. It shows both times cut to hours and minutes,
		// so 08:50:00 becomes 08:50.
		sign.findViewById(R.id.node_rl).performClick();
		SignDetailActivity detail = next(sign, SignDetailActivity.class);
		settle();
		assertEquals("1", text(detail, R.id.sign_work_tv));
		View row = row(detail, 0);
		assertEquals(LocalDate.now().toString(), ((TextView) row.findViewById(R.id.sign_item_date_tv)).getText().toString());
		assertEquals("08:50", ((TextView) row.findViewById(R.id.sign_item_mtime_tv)).getText().toString());
		assertEquals(out.substring(0, 5), ((TextView) row.findViewById(R.id.sign_item_atime_tv)).getText().toString());
	}

	@Test
	public void aRestDaySignAsksFirstAndADeclinedAnswerIsNotKept() {
		// Marks today as a rest day. Cancelling the prompt writes nothing. A second tap must
		// produce a new dialog, hence the wait for one other than d, and confirming that dialog
		// signs in.
		JsonObject rest = new JsonObject();
		rest.addProperty("day", LocalDate.now().toString());
		server.table("signRestDays").add(rest);
		SignActivity sign = signScreen(NEAR);
		sign.findViewById(R.id.morning_rl).performClick();
		AlertDialog d = dialog();
		assertEquals("今天是非工作日，确定要签到吗？", text(d, R.id.approval_alert_tv));
		assertEquals("签到", text(d, R.id.alert_ok));
		d.findViewById(R.id.alert_cancel).performClick();
		assertNull(todayRow());
		sign.findViewById(R.id.morning_rl).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != d);
		dialog().findViewById(R.id.alert_ok).performClick();
		waitFor(() -> shown("签到成功"));
		settle();
		assertEquals(todayRow().get("upSignTime").getAsString().substring(11), text(sign, R.id.morning_tag_tv));
	}

	@Test
	public void closedItemsSaySoAndStay() {
		SignActivity sign = signScreen(NEAR);
		// Each closed entry raises the toast count by exactly one and starts no screen.
		int shown = ShadowToast.shownToastCount();
		for (int id : new int[] { R.id.overtime_rl, R.id.leave_rl, R.id.evection_rl }) {
			sign.findViewById(id).performClick();
			assertEquals(++shown, ShadowToast.shownToastCount());
			assertEquals("该功能暂未开放", notice());
		}
		assertNull(shadowOf(sign).getNextStartedActivity());
	}

	@Test
	public void theRecordGoesBackByMonthAndLoadsFiveDaysAtATime() {
		SignActivity sign = signScreen(NEAR);
		sign.findViewById(R.id.node_rl).performClick();
		SignDetailActivity detail = next(sign, SignDetailActivity.class);
		settle();
		// The right arrow is hidden on the current month.
		assertEquals(View.GONE, detail.findViewById(R.id.sign_date_right_rl).getVisibility());
		// back counts the months from the record's data month to now. When back is 0 the loop does
		// not run and the right arrow stays hidden.
		long back = ChronoUnit.MONTHS.between(YearMonth.of(2026, 11), YearMonth.now());
		for (long i = 0; i < back; i++) {
			detail.findViewById(R.id.sign_date_left_rl).performClick();
			settle();
		}
		assertEquals("2026年11月", text(detail, R.id.sign_date_tv));
		assertEquals(back > 0 ? View.VISIBLE : View.GONE, detail.findViewById(R.id.sign_date_right_rl).getVisibility());
		assertEquals("7", text(detail, R.id.sign_work_tv));
		// The first page holds five rows out of that month's seven worked days.
		assertEquals(5, rows(detail).getCount());
		View early = row(detail, 4);
		assertEquals("2026-11-04", ((TextView) early.findViewById(R.id.sign_item_date_tv)).getText().toString());
		assertEquals("星期三", ((TextView) early.findViewById(R.id.sign_item_week_tv)).getText().toString());
		colour(early, R.id.sign_item_mtime_tv, R.color.text_grey);
		colour(early, R.id.sign_item_atime_tv, R.color.viewfinder_laser);
		ListView list = (ListView) detail.findViewById(R.id.sign_listView);
		// Clicking the view at the outer adapter's last position, the footer, loads the next page,
		// which takes the rows to seven.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		settle();
		assertEquals(7, rows(detail).getCount());
		View late = row(detail, 5);
		assertEquals("09:12", ((TextView) late.findViewById(R.id.sign_item_mtime_tv)).getText().toString());
		colour(late, R.id.sign_item_mtime_tv, R.color.viewfinder_laser);
		colour(row(detail, 0), R.id.sign_item_date_tv, R.color.text_color_black);
	}

	@Test
	public void aRecordWhoseFirstPageFailedAsksForNoSecondPage() {
		SignActivity sign = signScreen(NEAR);
		// The record request answers null, which shows the server-error notice and leaves the list
		// without an adapter.
		answer("/oppein/app/sign/signlist", req -> null);
		sign.findViewById(R.id.node_rl).performClick();
		SignDetailActivity detail = next(sign, SignDetailActivity.class);
		settle();
		assertEquals("服务端异常，出勤记录访问出错", notice());
		restoreRoutes();
		ListView list = (ListView) detail.findViewById(R.id.sign_listView);
		// The routes are restored, yet pulling up still loads nothing after a failed first page.
		// Moving to another month loads again.
		pullUp(list);
		settle();
		assertNull(list.getAdapter());
		detail.findViewById(R.id.sign_date_left_rl).performClick();
		settle();
		assertNotNull(((ListView) detail.findViewById(R.id.sign_listView)).getAdapter());
	}

	private static android.widget.ListAdapter rows(SignDetailActivity detail) {
		ListView list = (ListView) detail.findViewById(R.id.sign_listView);
		// Unwraps the header/footer wrapper, so indexes are data positions.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private static View row(SignDetailActivity detail, int i) {
		return rows(detail).getView(i, null, (ListView) detail.findViewById(R.id.sign_listView));
	}

	/**
	 * Opens the screen without signScreen's compass turn. After the place moves and three seconds
	 * pass, still with no turn, the sign is measured from the new fix and succeeds.
	 */
	@Test
	public void theRangeIsMeasuredFromTheFixBeforeAnyCompassTurn() {
		registerDevice("1001", deviceId());
		System.setProperty("baidu.location", FAR);
		SignActivity sign = open(login("wangwei", "123456"), "考勤签到", SignActivity.class);
		waitFor(() -> !map(sign).getOverlays().isEmpty());
		settle();
		sign.findViewById(R.id.morning_rl).performClick();
		assertEquals("超出签到范围！", notice());
		System.setProperty("baidu.location", NEAR);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		sign.findViewById(R.id.morning_rl).performClick();
		waitFor(() -> shown("签到成功"));
		settle();
		assertEquals("23.1386", todayRow().get("upLatitude").getAsString());
	}

	@Test
	public void signsAreRefusedFarAwayWithoutAFixOrTwiceAndASignOutAloneAsksForNightRest() {
		// No place is set, so there is no fix at all.
		SignActivity sign = signScreen(null);
		sign.findViewById(R.id.morning_rl).performClick();
		assertEquals("定位未成功，稍后重试打卡！", notice());
		moveTo(FAR);
		sign.findViewById(R.id.morning_rl).performClick();
		assertEquals("超出签到范围！", notice());
		settle();
		// The refused far-away sign wrote no row.
		assertNull(todayRow());
		moveTo(NEAR);
		signedToday("08:40:00", null);
		sign.findViewById(R.id.morning_rl).performClick();
		waitFor(() -> shown("今天签到已完成，请勿重复签到！"));
		// That sign-in row is removed, so signing out now has no sign-in and asks about night
		// rest. Confirming writes a row with only the sign-out, and a second sign-out is refused.
		server.table("signs").remove(server.table("signs").size() - 1);
		sign.findViewById(R.id.afternoon_rl).performClick();
		AlertDialog d = dialog();
		assertEquals("今天没有上班签到记录，是否按夜班正常休息签退？", text(d, R.id.approval_alert_tv));
		assertEquals("签退", text(d, R.id.alert_ok));
		d.findViewById(R.id.alert_ok).performClick();
		waitFor(() -> shown("签退成功"));
		settle();
		assertFalse(todayRow().has("upSignTime"));
		sign.findViewById(R.id.afternoon_rl).performClick();
		assertEquals("当天下班已签到,请勿重复签到！", notice());
	}
}
