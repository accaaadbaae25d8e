/*
 * Drives the training screens: the booked and bookable lists under the apply tab, the record tab,
 * booking with a remark and cancelling, the detail screen's four-step chart, and signing in by QR
 * code. TrainingActivity keeps each list in a fragment found by tag: "1" for booked trainings, "2"
 * for bookable ones and "3" for the record. The helpers read titles straight from the list
 * adapters. Before the scan screen starts, a QR code is drawn into an image file named by the
 * qr.image system property. The scan result is handed back to the screen that asked, and bookings
 * are checked in trainBookings for employee 1001.
 */
package com.renvovik.oppein.ui.train;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.renvovik.oppein.AppTest;
import com.renvovik.oppein.R;
import com.renvovik.oppein.Zxing.activity.CaptureActivity;
import com.renvovik.oppein.entity.TrainingInfo;
import com.renvovik.oppein.utils.ConstParam;
import com.renvovik.oppein.widget.XListView;

/** Training: the lists by type, booking and cancelling, a training's steps, signing in by its QR code. */
public class TrainTest extends AppTest {

	private static TrainingActivity training() {
		TrainingActivity a = open(login("wangwei", "123456"), "培训", TrainingActivity.class);
		// Waits for the booked list to hold its three trainings, then settles so other loads
		// finish.
		waitFor(() -> titles(a, "1").size() == 3);
		settle();
		return a;
	}

	private static XListView list(TrainingActivity a, String tag) {
		Fragment f = a.getSupportFragmentManager().findFragmentByTag(tag);
		// Null until the fragment with that tag exists and has built its view.
		return f == null || f.getView() == null ? null : (XListView) f.getView().findViewById(R.id.listview_approval);
	}

	/** The trainings the list of that tag shows, in order. */
	private static List<String> titles(TrainingActivity a, String tag) {
		List<String> t = new ArrayList<String>();
		XListView l = list(a, tag);
		// The loop guard turns a missing list or adapter into an empty result, so waitFor can poll
		// before loading ends. Reading the wrapped adapter skips the header and footer rows.
		for (int i = 0; l != null && l.getAdapter() != null && i < ((HeaderViewListAdapter) l.getAdapter()).getWrappedAdapter().getCount(); i++) {
			t.add(((TrainingInfo) ((HeaderViewListAdapter) l.getAdapter()).getWrappedAdapter().getItem(i)).getTitle());
		}
		return t;
	}

	/** The view of row i (from 0) as the list shows it. */
	private static View row(TrainingActivity a, String tag, int i) {
		XListView l = list(a, tag);
		shadowOf(l).populateItems();
		// Child 0 is the header, so data row i sits at child i + 1 minus the first visible
		// position. For example, row 2 with nothing scrolled is child 3.
		return l.getChildAt(i + 1 - l.getFirstVisiblePosition());
	}

	private static String rowText(TrainingActivity a, String tag, int i) {
		View v = row(a, tag, i);
		// Joins name, time, address, trainer and button text with |, so one string compares a
		// whole row.
		return text(v, R.id.train_name_tv) + "|" + text(v, R.id.train_time_tv) + "|" + text(v, R.id.train_addr_tv) + "|"
				+ text(v, R.id.trainer_tv) + "|" + text(v, R.id.train_img);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Taps as a user would: not within the 800 ms the screens drop. */
	private static void tap(View v) {
		// Waits until 900 ms of wall-clock time have passed since the last recorded click, 100 ms
		// beyond the dropped window.
		waitFor(() -> System.currentTimeMillis() - ConstParam.lastClickTime > 900);
		v.performClick();
	}

	private static void tabs(TrainingActivity a, boolean left) {
		a.findViewById(left ? R.id.train_order_left_tv : R.id.train_order_right_tv).performClick();
		settle();
	}

	private static AlertDialog dialog() {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void waitNotice(String text) {
		waitFor(() -> ShadowToast.getLatestToast() != null && text.equals(notice()));
	}

	private static JsonObject booking(String trainId) {
		// Returns the first booking of that training by employee 1001, or null.
		for (JsonObject b : server.find("trainBookings", "trainId", trainId)) {
			if ("1001".equals(b.get("userId").getAsString())) {
				return b;
			}
		}
		return null;
	}

	/** Puts a QR code of that text in front of the camera (the image file the camera stand-in reads). */
	private static void showQr(String text) throws Exception {
		// A 200 by 200 matrix, drawn one pixel per cell.
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
		BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < m.getHeight(); y++) {
			for (int x = 0; x < m.getWidth(); x++) {
				// Set cells are drawn black and the rest white.
				img.setRGB(x, y, m.get(x, y) ? 0 : 0xffffff);
			}
		}
		File f = File.createTempFile("qrcode", ".png");
		// The file is removed when the JVM exits; the property keeps its path until the next call.
		f.deleteOnExit();
		ImageIO.write(img, "png", f);
		System.setProperty("qr.image", f.getPath());
	}

	/** The scan screen the activity started reads the QR code of that text; its result goes back as Android hands it. */
	private static void scan(Activity from, String text) throws Exception {
		showQr(text);
		CaptureActivity capture = next(from, CaptureActivity.class);
		waitFor(capture::isFinishing);
		// The scan screen finishes by itself with result code 2 and the raw text as trainId, so
		// prefix checks happen in the screen that receives it.
		assertEquals(2, shadowOf(capture).getResultCode());
		assertEquals(text, shadowOf(capture).getResultIntent().getStringExtra("trainId"));
		// The result is delivered against the intent that started the scan screen, which is how
		// the requesting screen matches it.
		shadowOf(from).receiveResult(capture.getIntent(), 2, shadowOf(capture).getResultIntent());
	}

	private static TrainingDetailFlowActivity detail(TrainingActivity a, String tag, int i) {
		// Position i + 1 skips the header. The wait on the trainer field means the details have
		// loaded.
		list(a, tag).performItemClick(null, i + 1, i + 1);
		TrainingDetailFlowActivity d = next(a, TrainingDetailFlowActivity.class);
		waitFor(() -> text(d.getWindow().getDecorView(), R.id.trainer_tv).length() > 0);
		settle();
		return d;
	}

	/** The chart's icon states (0 default, 1 next, 2 done) of steps 1-4. */
	private static String steps(TrainingDetailFlowActivity d) {
		StringBuilder s = new StringBuilder();
		for (int id : new int[] { R.id.img1, R.id.img2, R.id.img3, R.id.img4 }) {
			Object tag = d.findViewById(id).getTag();
			// An icon that was never tagged counts as 0.
			s.append(tag == null ? 0 : tag);
		}
		return s.toString();
	}

	/**
	 * The left title tab is disabled while it is selected. The right one swaps in the record list
	 * and removes the apply fragment, and the left one brings it back.
	 */
	@Test
	public void theTitleTabsShowTheApplyTabsOrTheRecord() {
		TrainingActivity a = training();
		View left = a.findViewById(R.id.constact_group), right = a.findViewById(R.id.constact_all);
		assertEquals("主界面", text(a, R.id.back_decribe));
		assertEquals("培训预约", ((TextView) left).getText().toString());
		assertFalse(left.isEnabled());
		assertTrue(a.getSupportFragmentManager().findFragmentByTag("TrainingActivity") instanceof TrainingApplyFragment);
		right.performClick();
		waitFor(() -> titles(a, "3").size() == 2);
		assertEquals("[年度经销商大会, 夏季新品发布培训]", titles(a, "3").toString());
		assertNull(a.getSupportFragmentManager().findFragmentByTag("TrainingActivity"));
		left.performClick();
		waitFor(() -> titles(a, "1").size() == 3);
		assertTrue(a.getSupportFragmentManager().findFragmentByTag("TrainingActivity") instanceof TrainingApplyFragment);
	}

	@Test
	public void theApplyTabsListBookedAndBookableTrainingsAndPage() {
		TrainingActivity a = training();
		// The selected sub-tab is orange and the other grey. The bookable list's first page holds
		// ten rows, and a booked training never appears among them.
		int orange = a.getResources().getColor(R.color.text_orange), grey = a.getResources().getColor(R.color.text_color_grey);
		assertEquals(orange, ((TextView) a.findViewById(R.id.train_order_left_tv)).getCurrentTextColor());
		assertEquals("新品橱柜卖点培训|12月01日 09:30|总部培训中心301室|李明|已预约", rowText(a, "1", 0));
		assertEquals("取消预约", text(row(a, "1", 1), R.id.train_img));
		assertEquals("已驳回", text(row(a, "1", 2), R.id.train_img));
		tabs(a, false);
		assertEquals(grey, ((TextView) a.findViewById(R.id.train_order_left_tv)).getCurrentTextColor());
		assertEquals(orange, ((TextView) a.findViewById(R.id.train_order_right_tv)).getCurrentTextColor());
		waitFor(() -> titles(a, "2").size() == 10);
		assertEquals("客户接待与需求挖掘|12月04日 14:30|总部培训中心301室|刘芳|预约", rowText(a, "2", 0));
		assertFalse(titles(a, "2").contains("新品橱柜卖点培训"));
		// Position 11 is the footer after the header and ten rows, and clicking it loads the next
		// page.
		list(a, "2").performItemClick(null, 11, 11);
		waitFor(() -> titles(a, "2").size() == 12);
		assertEquals("店面安全管理", titles(a, "2").get(11));
	}

	@Test
	public void aBookedListThatLoadedEmptyFillsOnAPullDownNotAPullUp() {
		// All of employee 1001's bookings are removed so the booked list loads empty, and then
		// eleven are added. A pull-up on the empty list loads nothing. A pull-down reloads the
		// first ten, and the footer fetches the eleventh.
		for (JsonObject b : server.find("trainBookings", "userId", "1001")) {
			server.table("trainBookings").remove(b);
		}
		TrainingActivity a = open(login("wangwei", "123456"), "培训", TrainingActivity.class);
		settle();
		for (int id = 101; id <= 111; id++) {
			JsonObject b = new JsonObject();
			b.addProperty("trainId", String.valueOf(id));
			b.addProperty("userId", "1001");
			b.addProperty("state", "applied");
			server.table("trainBookings").add(b);
		}
		pullUp(list(a, "1"));
		settle();
		assertTrue(titles(a, "1").isEmpty());
		pullDown(list(a, "1"));
		waitFor(() -> titles(a, "1").size() == 10);
		list(a, "1").performItemClick(null, 11, 11);
		waitFor(() -> titles(a, "1").size() == 11);
	}

	@Test
	public void aUserBooksATrainingWithARemarkAndCancelsAnother() {
		TrainingActivity a = training();
		tabs(a, false);
		waitFor(() -> titles(a, "2").size() == 10);
		// Booking the first bookable training, id 104, with a remark takes it off the bookable
		// list, which refills to ten, and adds it at the end of the booked list.
		tap(row(a, "2", 0).findViewById(R.id.train_img));
		AlertDialog d = dialog();
		assertEquals("申请预约", text(d.getWindow().getDecorView(), R.id.approval_alert_tv));
		assertEquals("申请", text(d.getWindow().getDecorView(), R.id.alert_ok));
		((TextView) d.findViewById(R.id.approval_alert_ed)).setText("带上量尺工具");
		d.findViewById(R.id.alert_ok).performClick();
		waitNotice("预约成功，请等待审批");
		waitFor(() -> titles(a, "2").size() == 10 && !titles(a, "2").contains("客户接待与需求挖掘"));
		assertEquals("applied", booking("104").get("state").getAsString());
		assertEquals("带上量尺工具", booking("104").get("remark").getAsString());

		tabs(a, true);
		waitFor(() -> titles(a, "1").size() == 4);
		assertEquals("客户接待与需求挖掘", titles(a, "1").get(3));
		assertEquals("取消预约", text(row(a, "1", 3), R.id.train_img));
		// Cancelling the second booked row deletes booking 102 and takes it off the list. The
		// cancel dialog has no remark field.
		tap(row(a, "1", 1).findViewById(R.id.train_img));
		d = dialog();
		assertEquals("取消预约", text(d.getWindow().getDecorView(), R.id.approval_alert_tv));
		assertEquals(View.GONE, d.findViewById(R.id.approval_alert_ed).getVisibility());
		assertEquals("是", text(d.getWindow().getDecorView(), R.id.alert_ok));
		d.findViewById(R.id.alert_ok).performClick();
		waitNotice("已取消预约");
		waitFor(() -> titles(a, "1").size() == 3);
		assertNull(booking("102"));
		assertFalse(titles(a, "1").contains("全屋定制设计软件入门"));
	}

	@Test
	public void aRowTakingACancelledRowsPlaceShowsItsOwnButtonAndSignLabel() {
		// Training 101 is made pending and 102 signed. After 101 is cancelled, the signed row
		// moves to position 0 and must show an empty button with the sign label. The rejected row
		// must show no label, so no row keeps the look of the row that was there before.
		booking("101").addProperty("state", "applied");
		booking("102").addProperty("state", "signed");
		TrainingActivity a = training();
		assertEquals("取消预约", text(row(a, "1", 0), R.id.train_img));
		assertEquals(View.VISIBLE, row(a, "1", 1).findViewById(R.id.train_sign_tv).getVisibility());
		tap(row(a, "1", 0).findViewById(R.id.train_img));
		dialog().findViewById(R.id.alert_ok).performClick();
		waitNotice("已取消预约");
		waitFor(() -> titles(a, "1").size() == 2);
		View signed = row(a, "1", 0), rejected = row(a, "1", 1);
		assertEquals("", text(signed, R.id.train_img));
		assertEquals(View.VISIBLE, signed.findViewById(R.id.train_sign_tv).getVisibility());
		assertEquals("已驳回", text(rejected, R.id.train_img));
		assertEquals(View.GONE, rejected.findViewById(R.id.train_sign_tv).getVisibility());
	}

	@Test
	public void aLongRemarkOrNoIsRefusedAndABookedButtonOpensNothing() {
		TrainingActivity a = training();
		// The button of an already booked row opens no dialog.
		tap(row(a, "1", 0).findViewById(R.id.train_img));
		settle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		tabs(a, false);
		waitFor(() -> titles(a, "2").size() == 10);
		tap(row(a, "2", 0).findViewById(R.id.train_img));
		AlertDialog d = dialog();
		StringBuilder remark = new StringBuilder();
		// 201 characters, one over the limit, is refused with the dialog left open and no booking
		// made. Cancelling then closes the dialog without booking.
		for (int i = 0; i < 201; i++) {
			remark.append('培');
		}
		((TextView) d.findViewById(R.id.approval_alert_ed)).setText(remark);
		d.findViewById(R.id.alert_ok).performClick();
		settle();
		assertEquals("字数限制至多200中文字符", ShadowToast.getTextOfLatestToast());
		assertTrue(d.isShowing());
		assertNull(booking("104"));
		d.findViewById(R.id.alert_cancel).performClick();
		settle();
		assertFalse(d.isShowing());
		assertNull(booking("104"));
	}

	@Test
	public void theDetailShowsTheStepsAndBooksAndSignsByTheQrCode() throws Exception {
		TrainingActivity a = training();
		// Position 0 is the list header and starts nothing.
		list(a, "1").performItemClick(null, 0, 0);
		assertNull(shadowOf(a).getNextStartedActivity());
		TrainingDetailFlowActivity d = detail(a, "1", 0);
		assertEquals("新品橱柜卖点培训", text(d, R.id.center_content));
		assertEquals("新品橱柜卖点培训：讲解与现场演练，请准时参加。", text(d, R.id.training_remark_tv));
		assertEquals("2026-12-01 09:30:00", text(d, R.id.train_time_tv));
		assertEquals("总部培训中心301室", text(d, R.id.train_addr_tv));
		// Steps 1 and 2 are done, step 3 is next and step 4 is not reached.
		assertEquals("2210", steps(d));
		int green = d.getResources().getColor(R.color.text_green);
		assertEquals(green, ((TextView) d.findViewById(R.id.text_2)).getCurrentTextColor());
		// Tapping step 3 starts the scan. Once the booking is signed, step 3 is done and step 4 is
		// next, and the static trainId holds the scanned training.
		tap(d.findViewById(R.id.img3));
		scan(d, "oppein101");
		dialog();
		waitFor(() -> "signed".equals(booking("101").get("state").getAsString()));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		waitFor(() -> "2221".equals(steps(d)));
		assertEquals("101", TrainingDetailFlowActivity.trainId);

		tabs(a, false);
		waitFor(() -> titles(a, "2").size() == 10);
		TrainingDetailFlowActivity d2 = detail(a, "2", 0);
		// For an unbooked training only step 1 is next. Booking from the chart makes it 2100, and
		// step 3 then starts no scan.
		assertEquals("1000", steps(d2));
		tap(d2.findViewById(R.id.img1));
		AlertDialog ask = dialog();
		assertEquals("申请预约", text(ask.getWindow().getDecorView(), R.id.approval_alert_tv));
		ask.findViewById(R.id.alert_ok).performClick();
		waitNotice("预约成功，请等待审批");
		waitFor(() -> "2100".equals(steps(d2)));
		assertEquals("applied", booking("104").get("state").getAsString());
		tap(d2.findViewById(R.id.img3));
		settle();
		assertNull(shadowOf(d2).getNextStartedActivity());
	}

	@Test
	public void aUserScansTheQrCodeOfABookedTrainingAndFindsItSigned() throws Exception {
		TrainingActivity a = training();
		// The title button marks the scan as a sign-in from the list. After signing, the result
		// dialog closes within two seconds, and both the booked row and its chart show the
		// training signed.
		a.findViewById(R.id.title_btn_right).performClick();
		assertTrue(TrainingActivity.isSignTag);
		scan(a, "oppein101");
		AlertDialog d = dialog();
		waitFor(() -> "signed".equals(booking("101").get("state").getAsString()));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertFalse(d.isShowing());
		tabs(a, true);
		waitFor(() -> titles(a, "1").size() == 3);
		assertEquals(View.VISIBLE, row(a, "1", 0).findViewById(R.id.train_sign_tv).getVisibility());
		assertEquals("2221", steps(detail(a, "1", 0)));
	}

	@Test
	public void codesWithoutTheTrainingMarkOrOfUnbookedTrainingsAreRefused() throws Exception {
		TrainingActivity a = training();
		TrainingDetailFlowActivity d = detail(a, "1", 0);
		tap(d.findViewById(R.id.img3));
		// A code without the oppein prefix is refused. The static trainId still reads 101 and the
		// booking keeps its state.
		scan(d, "101");
		waitNotice("请扫描签到二维码！");
		assertEquals("101", TrainingDetailFlowActivity.trainId);
		assertEquals("approved", booking("101").get("state").getAsString());
		String[][] cases = { { "https://example.com/101", "请扫描签到二维码！" }, { "oppein", "请扫描签到二维码！" },
				{ "oppein105", "您未预约该培训，不能签到" }, { "oppein102", "预约未通过审批，不能签到" }, { "oppein999", "二维码无效" } };
		// Each code is scanned from the list screen and gives its own notice: foreign or bare
		// codes, an unbooked training, a booking not yet approved, and an unknown id.
		for (String[] c : cases) {
			a.findViewById(R.id.title_btn_right).performClick();
			scan(a, c[0]);
			waitNotice(c[1]);
			settle();
		}
		// Signing 101 and then scanning it again is refused as a repeat, and booking 102 stays
		// applied.
		a.findViewById(R.id.title_btn_right).performClick();
		scan(a, "oppein101");
		waitFor(() -> "signed".equals(booking("101").get("state").getAsString()));
		a.findViewById(R.id.title_btn_right).performClick();
		scan(a, "oppein101");
		waitNotice("您已签到，请勿重复签到");
		assertEquals("applied", booking("102").get("state").getAsString());
	}
}
