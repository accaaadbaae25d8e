/*
 * Walks through the install call-back feature as a user reaches it from the main screen: the
 * unfinished and finished task lists, a task's detail with its map, call and order links, the
 * report history, and the report screen with camera and album photos, followed by the rules and
 * failure paths. The helpers build on one another: openList opens the list, detail taps a row and
 * waits for the name, report answers the done question and opens InstallAlertDialog, and submit
 * taps done, passes the result back and expects the detail to close. Child results are handed back
 * by hand through deliver. The fake server's installTasks and installReports tables are edited and
 * read directly, with status "30" for a reported task. The device fix and geocode answers come
 * from system properties that are cleared after each test.
 */
package com.renvovik.oppein.ui.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.renvovik.oppein.AppTest;
import com.renvovik.oppein.R;
import com.renvovik.oppein.imchathx.ui.ShowBigImage;
import com.renvovik.oppein.ui.MainActivity;
import com.renvovik.oppein.ui.approval.ApprovalOrderDetailActivity;
import com.renvovik.oppein.widget.HorizontalListView;
import com.renvovik.oppein.widget.TitleBarView;

/** The install call-back jobs, each as a user reaches it from the main screen, then the rules they rest on. */
public class InstallTest extends AppTest {

	@Before
	public void device() {
		// Every test starts with the same device fix and mounted storage, because the camera file
		// and the album read from external storage.
		System.setProperty("baidu.location", "39.90,116.30");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void noFix() {
		// All three properties are cleared, so a fix or geocode answer set by one test never
		// reaches the next.
		System.clearProperty("baidu.location");
		System.clearProperty("baidu.location.city");
		System.clearProperty("baidu.geocode.朝阳区建国路88号");
	}

	static InstallMangerActivity openList() {
		return openList(login("wangwei", "123456"));
	}

	static InstallMangerActivity openList(MainActivity main) {
		InstallMangerActivity list = open(main, "安装回访", InstallMangerActivity.class);
		settle();
		return list;
	}

	static ListView listOf(Activity a) {
		return (ListView) a.findViewById(R.id.listview_install);
	}

	static int rows(Activity a) {
		ListView lv = listOf(a);
		// A list that has loaded nothing has no adapter and counts as 0; otherwise the header and
		// footer rows are taken off, so 10 tasks with one header and one footer count as 10 and
		// not 12.
		return lv.getAdapter() == null ? 0 : lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/** A text of row i as the list shows it. */
	static String row(Activity a, int i, int id) {
		ListView lv = listOf(a);
		// The row is built fresh through getView with no view to reuse, so it can be read whether
		// or not the list has laid it out.
		View v = lv.getAdapter().getView(i + lv.getHeaderViewsCount(), null, lv);
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static InstallDetailActivity detail(Activity list, int i) {
		ListView lv = listOf(list);
		// The click position adds the header rows, just as the list's own listener receives it.
		int pos = i + lv.getHeaderViewsCount();
		lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
		InstallDetailActivity d = next(list, InstallDetailActivity.class);
		// The detail loads its task asynchronously, so it is returned only once the name is
		// filled.
		waitFor(() -> text(d, R.id.ins_name_tv).length() > 0);
		return d;
	}

	static TitleBarView title(Activity a) {
		return (TitleBarView) a.findViewById(R.id.title_bar);
	}

	/** Taps the report button, answers the question, and opens the report screen (its reasons loaded). */
	static InstallAlertDialog report(InstallDetailActivity d, boolean done) {
		title(d).getbtnRight().performClick();
		AlertDialog q = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("此次安装是否安装完成？", ((TextView) q.findViewById(R.id.approval_alert_tv)).getText().toString());
		// Confirming opens the report for a finished install, with type "ok"; cancelling opens it
		// for an unfinished one, with type "cancel".
		q.findViewById(done ? R.id.alert_ok : R.id.alert_cancel).performClick();
		InstallAlertDialog r = next(d, InstallAlertDialog.class);
		settle();
		return r;
	}

	static HorizontalListView slots(InstallAlertDialog r) {
		return (HorizontalListView) r.findViewById(R.id.ins_alert_hscrollview);
	}

	static void tapSlot(InstallAlertDialog r, int i) {
		slots(r).performItemClick(slots(r).getAdapter().getView(i, null, slots(r)), i, i);
	}

	static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Taps the add slot and a button of the photo menu. */
	static void addPhoto(InstallAlertDialog r, int button) {
		// The last slot is always the add slot; with two photos the adapter holds three slots and
		// the add slot is at index 2.
		tapSlot(r, slots(r).getAdapter().getCount() - 1);
		popup().getContentView().findViewById(button).performClick();
	}

	/** Takes a photo: the camera writes it where the screen asked and returns as a camera app does. */
	static void takePhoto(InstallAlertDialog r) throws Exception {
		addPhoto(r, R.id.btn_take_photo);
		// The camera intent is recorded and not launched, so the test plays the camera's part.
		IntentForResult cam = shadowOf(r).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.intent.getAction());
		// The picture is written to the EXTRA_OUTPUT path the screen chose, and RESULT_OK is
		// returned with no data, as a camera that writes to that path does.
		jpeg(new File(((Uri) cam.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(r).receiveResult(cam.intent, Activity.RESULT_OK, null);
	}

	static File jpeg(File f) throws Exception {
		// The parent folders are created first because the chosen path may not exist yet; the
		// image is a plain 40 by 30 RGB JPEG.
		f.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", f);
		return f;
	}

	/** Hands the parent the result the child screen finished with. */
	static void deliver(Activity parent, Activity child) {
		// Checking that the child finished first keeps a screen that never closed from passing on
		// a stale result.
		assertTrue(child.isFinishing());
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	static void submit(InstallDetailActivity d, InstallAlertDialog r, String expected) {
		r.findViewById(R.id.ins_done_bt).performClick();
		// The report screen finishes asynchronously after the upload, so the test waits for it
		// before delivering.
		waitFor(r::isFinishing);
		deliver(d, r);
		assertEquals(expected, notice());
		// The main looper is moved on by one second so that anything the detail posts for later
		// runs before it is checked for finishing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(d.isFinishing());
	}

	/** Pulls the list down past its header and lets go. */
	static JsonObject task(String orderId) {
		return server.first("installTasks", "orderId", orderId);
	}

	@Test
	public void theUnfinishedListPagesAndRefreshes() {
		InstallMangerActivity list = openList();
		assertEquals(10, rows(list));
		assertEquals("张明", row(list, 0, R.id.approval_name_tv));
		assertEquals("2015-06-01", row(list, 0, R.id.approval_time_tv));
		assertEquals("朝阳专卖店", row(list, 0, R.id.approval_designer_tv));
		View more = (View) list.findViewById(R.id.xlistview_footer_content).getParent();
		more.performClick();
		waitFor(() -> rows(list) == 12);
		assertEquals(View.GONE, list.findViewById(R.id.xlistview_footer_content).getVisibility());
		task("O1001").addProperty("custName", "张明远");
		pullDown(listOf(list));
		// Page 1 is loaded again on a pull, so the edited name appears and the count drops back
		// from 12 to 10.
		waitFor(() -> rows(list) == 10 && "张明远".equals(row(list, 0, R.id.approval_name_tv)));
	}

	@Test
	public void theFinishedListShowsTheReportedTasks() {
		InstallMangerActivity list = openList();
		title(list).getbtnRight().performClick();
		InstallFinshActivity done = next(list, InstallFinshActivity.class);
		// The user has three reported tasks, fewer than a page, so the footer stays hidden.
		waitFor(() -> rows(done) == 3);
		assertEquals("郭涛", row(done, 0, R.id.approval_name_tv));
		assertEquals("安装任务列表", title(done).getBackDescribe().getText().toString());
		assertEquals(View.GONE, done.findViewById(R.id.xlistview_footer_content).getVisibility());
	}

	/** Where the geocoding service puts an address of a city. */
	static LatLng geocode(String city, String address) {
		// The answer comes back in a callback, so it is stored in a one-element array that the
		// anonymous listener can write to, and the method waits until it is set.
		final LatLng[] at = new LatLng[1];
		GeoCoder g = GeoCoder.newInstance();
		g.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
			@Override
			public void onGetGeoCodeResult(GeoCodeResult r) {
				at[0] = r.getLocation();
			}

			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult r) {
			}
		});
		g.geocode(new GeoCodeOption().city(city).address(address));
		waitFor(() -> at[0] != null);
		return at[0];
	}

	@Test
	public void theDetailShowsTheTaskAndMapsItsAddressBesideTheDevice() {
		// Fixes where the geocoder puts this address, so the map's centre can be worked out.
		System.setProperty("baidu.geocode.朝阳区建国路88号", "39.91,116.46");
		InstallMangerActivity list = openList();
		InstallDetailActivity d = detail(list, 0);
		assertEquals("13910000001", text(d, R.id.ins_phone_tv));
		assertEquals("朝阳区建国路88号", text(d, R.id.ins_adds_tv));
		assertEquals("2015-06-01 09:00", text(d, R.id.setup_time_tv));
		assertEquals("2015年06月11日", text(d, R.id.ins_time_tv));
		assertEquals("京A1001", text(d, R.id.ins_vehicle_tv));
		assertEquals("安装任务列表", title(d).getBackDescribe().getText().toString());
		BaiduMap map = ((MapView) d.findViewById(R.id.mapView)).getMap();
		waitFor(() -> map.getOverlays().size() == 2);
		// The map centres on the midpoint of the device fix and the task's address: (39.90 +
		// 39.91) / 2 = 39.905 and (116.30 + 116.46) / 2 = 116.38.
		assertEquals(39.905, map.getMapStatus().target.latitude, 1e-9);
		assertEquals(116.38, map.getMapStatus().target.longitude, 1e-9);
		// A city given with the fix changes where the second task's address is geocoded, and its
		// first overlay marker must sit at the point the geocoder gives for that city.
		System.setProperty("baidu.location.city", "上海");
		BaiduMap other = ((MapView) detail(list, 1).findViewById(R.id.mapView)).getMap();
		waitFor(() -> other.getOverlays().size() == 2);
		assertEquals(geocode("上海", "海淀区中关村大街27号"), ((Marker) other.getOverlays().get(0)).getPosition());
	}

	@Test
	public void theCallButtonDialsTheCustomer() {
		InstallDetailActivity d = detail(openList(), 1);
		d.findViewById(R.id.ins_call_phone).performClick();
		Intent call = shadowOf(d).getNextStartedActivity();
		// Calling dials directly with ACTION_CALL and a tel: URI built from the task's phone.
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13910000002", call.getDataString());
	}

	@Test
	public void theOrderButtonOpensTheOrderDetail() {
		InstallDetailActivity d = detail(openList(), 2);
		d.findViewById(R.id.rl_tv1).performClick();
		Intent order = shadowOf(d).getNextStartedActivity();
		assertEquals(ApprovalOrderDetailActivity.class.getName(), order.getComponent().getClassName());
		// The order screen gets the task's orderId and "unfinish" as toActivity.
		assertEquals("O1003", order.getStringExtra("orderId"));
		assertEquals("unfinish", order.getStringExtra("toActivity"));
	}

	static InstallHistoryActivity history(InstallDetailActivity d) {
		d.findViewById(R.id.rl_tv2).performClick();
		InstallHistoryActivity h = next(d, InstallHistoryActivity.class);
		settle();
		return h;
	}

	static InstallDetailActivity finishedDetail(int i) {
		InstallMangerActivity list = openList();
		title(list).getbtnRight().performClick();
		InstallFinshActivity done = next(list, InstallFinshActivity.class);
		waitFor(() -> rows(done) == 3);
		return detail(done, i);
	}

	@Test
	public void theHistoryShowsThePastReportsNewestFirst() {
		InstallHistoryActivity h = history(finishedDetail(0));
		// This finished task has two past reports, the latest first.
		assertEquals(2, rows(h));
		assertEquals("补件到货，安装完成", row(h, 0, R.id.ins_history_content));
		assertEquals("2015-06-16 15:00", row(h, 0, R.id.ins_history_time));
		assertEquals("货品缺件", row(h, 1, R.id.ins_history_title1));
		View done = listOf(h).getAdapter().getView(0, null, listOf(h));
		assertEquals(View.VISIBLE, done.findViewById(R.id.framelayout_finsh).getVisibility());
		// A photo's full URL, the server base plus the file path, is kept as the image view's tag.
		assertEquals(server.baseUrl() + "/file/install/S2_1.png", done.findViewById(R.id.ins_history_img_1).getTag());
		// Reusing the first row's view for the second row, which has no photo, must clear both the
		// tag and the picture.
		ImageView reused = (ImageView) listOf(h).getAdapter().getView(1, done, listOf(h)).findViewById(R.id.ins_history_img_1);
		settle();
		assertNull(reused.getTag());
		assertNull(reused.getDrawable());
		// A photo slot with no tag opens nothing when tapped.
		reused.performClick();
		assertNull(shadowOf(h).getNextStartedActivity());
		assertEquals("安装完成任务详情", title(h).getBackDescribe().getText().toString());
	}

	@Test
	public void aHistoryPhotoOpensFullSize() {
		InstallHistoryActivity h = history(finishedDetail(1));
		shadowOf(listOf(h)).populateItems();
		listOf(h).getChildAt(0).findViewById(R.id.ins_history_img_2).performClick();
		ShowBigImage big = next(h, ShowBigImage.class);
		assertEquals(server.baseUrl() + "/file/install/S3_2.png", big.getIntent().getStringExtra("remotepath"));
		// The full-size screen loads the remote picture, and the test waits for its progress bar
		// to go away before checking the image.
		waitFor(() -> big.findViewById(R.id.pb_load_local).getVisibility() == View.GONE);
		assertNotNull(((ImageView) big.findViewById(R.id.image)).getDrawable());
	}

	@Test
	public void theReportButtonAsksWhetherTheInstallIsDone() {
		InstallDetailActivity d = detail(openList(), 0);
		InstallAlertDialog r = report(d, true);
		// The report screen receives the type and the task id T101 as extras.
		assertEquals("ok", r.getIntent().getStringExtra("type"));
		assertEquals("T101", r.getIntent().getStringExtra("id"));
		assertEquals(View.VISIBLE, r.findViewById(R.id.ins_alert_top_ok).getVisibility());
		// Cancelling the report hands back a result that leaves the detail open.
		r.findViewById(R.id.ins_cancel_bt).performClick();
		deliver(d, r);
		assertFalse(d.isFinishing());
		InstallAlertDialog no = report(d, false);
		assertEquals("cancel", no.getIntent().getStringExtra("type"));
		assertEquals(View.VISIBLE, no.findViewById(R.id.ins_alert_top).getVisibility());
	}

	@Test
	public void aDoneReportWithTwoCameraPhotosMovesTheTaskToTheFinishedList() throws Exception {
		MainActivity main = login("wangwei", "123456");
		InstallDetailActivity d = detail(openList(main), 0);
		InstallAlertDialog r = report(d, true);
		type(r, R.id.ins_alert_et, "安装完成，柜门已调平");
		takePhoto(r);
		takePhoto(r);
		// Two photos plus the add slot make three slots.
		assertEquals(3, slots(r).getAdapter().getCount());
		submit(d, r, "提交成功！");
		// The submitted task is marked "30" and the report "01" for done, with two uploaded paths.
		assertEquals("30", task("O1001").get("status").getAsString());
		JsonObject rep = server.first("installReports", "orderId", "O1001");
		assertEquals("01", rep.get("status").getAsString());
		assertEquals("安装完成，柜门已调平", rep.get("installResult").getAsString());
		JsonArray paths = rep.getAsJsonArray("paths");
		assertEquals(2, paths.size());
		byte[] photo = server.file(paths.get(0).getAsString());
		// 0xFF 0xD8 is the JPEG start-of-image marker, so the uploaded file is the camera's
		// picture.
		assertEquals((byte) 0xFF, photo[0]);
		assertEquals((byte) 0xD8, photo[1]);
		InstallMangerActivity list = openList(main);
		// The reported task has left the unfinished list, so another task now heads it, and the
		// finished list grows from three to four.
		assertEquals("刘芳", row(list, 0, R.id.approval_name_tv));
		title(list).getbtnRight().performClick();
		InstallFinshActivity done = next(list, InstallFinshActivity.class);
		waitFor(() -> rows(done) == 4);
		InstallHistoryActivity h = history(detail(done, 0));
		assertEquals("安装完成，柜门已调平", row(h, 0, R.id.ins_history_content));
		View photos = listOf(h).getAdapter().getView(0, null, listOf(h));
		// The history of the newly reported task shows its text, and the second photo's tag is the
		// server base plus the second uploaded path.
		assertEquals(server.baseUrl() + paths.get(1).getAsString(), photos.findViewById(R.id.ins_history_img_2).getTag());
	}

	/** Photos put in the device's media store as a camera app does: a row, then the picture at the row's file. */
	static void mediaStore(String... photos) throws Exception {
		ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
		for (String photo : photos) {
			ContentValues v = new ContentValues();
			// A row is inserted with the folder, name and type, and then read back for the DATA
			// column, the file path the store chose, where the picture is written.
			v.put(MediaStore.Images.Media.RELATIVE_PATH, new File(photo).getParent());
			v.put(MediaStore.Images.Media.DISPLAY_NAME, new File(photo).getName());
			v.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
			Cursor c = cr.query(cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v), null, null, null, null);
			c.moveToFirst();
			jpeg(new File(c.getString(c.getColumnIndex(MediaStore.Images.Media.DATA))));
			c.close();
		}
	}

	@Test
	public void aNotDoneReportWithAReasonAndAnAlbumPhotoMovesTheTaskToTheFinishedList() throws Exception {
		// Three photos in two folders, two of them in one folder.
		mediaStore("DCIM/Camera/a.jpg", "DCIM/Camera/b.jpg", "Pictures/Screenshots/c.jpg");
		InstallDetailActivity d = detail(openList(), 1);
		InstallAlertDialog r = report(d, false);
		r.findViewById(R.id.ins_reason_tv).performClick();
		ListView reasons = (ListView) popup().getContentView().findViewById(R.id.ins_pop_listview);
		shadowOf(reasons).populateItems();
		// Picking the second reason; the popup closes a little later, so the looper is moved on
		// 200 ms before it is checked.
		reasons.performItemClick(reasons.getChildAt(1), 1, 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals("货品缺件", text(r, R.id.ins_reason_tv));
		assertFalse(popup().isShowing());
		type(r, R.id.ins_alert_et, "缺两块门板");
		addPhoto(r, R.id.btn_pick_photo);
		Intent pick = shadowOf(r).getNextStartedActivityForResult().intent;
		// Robolectric only records the album intent, so the album screen is built from it by hand.
		ActivityController<AlbumPhotoActivity> album = Robolectric.buildActivity(AlbumPhotoActivity.class, pick).setup();
		ListView folders = (ListView) album.get().findViewById(R.id.listview);
		waitFor(() -> folders.getAdapter() != null);
		// Three entries: one for all photos, first, and one for each of the two folders.
		assertEquals(3, folders.getAdapter().getCount());
		shadowOf(folders).populateItems();
		assertEquals("最近照片 (3)", ((TextView) folders.getChildAt(0).findViewById(R.id.album_name_tv)).getText().toString());
		folders.performItemClick(folders.getChildAt(0), 0, 0);
		AlbumSelectActivity select = next(album.get(), AlbumSelectActivity.class);
		GridView grid = (GridView) select.findViewById(R.id.child_grid);
		shadowOf(grid).populateItems();
		// Grid child 2 is picked, and the send button then counts one picture.
		grid.performItemClick(grid.getChildAt(2), 2, 2);
		assertEquals("确定(1)", text(select, R.id.send));
		select.findViewById(R.id.send).performClick();
		// Results pass back in two steps: from the picker to the album, then from the album to the
		// report screen.
		deliver(album.get(), select);
		deliver(r, album.get());
		// Destroying the album clears its static selection, which would otherwise carry into later
		// tests.
		album.destroy();
		// One photo plus the add slot make two slots.
		assertEquals(2, slots(r).getAdapter().getCount());
		submit(d, r, "提交成功！");
		JsonObject rep = server.first("installReports", "orderId", "O1002");
		// A not-done report is saved as "02" with the chosen reason's name, and the task is still
		// moved to "30".
		assertEquals("02", rep.get("status").getAsString());
		assertEquals("货品缺件", rep.get("failReasonName").getAsString());
		assertEquals(1, rep.getAsJsonArray("paths").size());
		assertEquals("30", task("O1002").get("status").getAsString());
	}

	@Test
	public void aPhotoIsTakenOffTheReportFromItsSlot() throws Exception {
		InstallAlertDialog r = report(detail(openList(), 0), true);
		takePhoto(r);
		takePhoto(r);
		// Tapping a photo slot rather than the add slot asks whether to drop that photo.
		tapSlot(r, 0);
		AlertDialog q = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否取消上传该图片？", ((TextView) q.findViewById(R.id.approval_alert_tv)).getText().toString());
		q.findViewById(R.id.alert_ok).performClick();
		// Confirming removes the photo, leaving one photo and the add slot.
		assertEquals(2, slots(r).getAdapter().getCount());
		for (int i = 0; i < 4; i++) {
			takePhoto(r);
		}
		// After five photos, the slot at position 5 shows no picture.
		View last = slots(r).getAdapter().getView(5, null, slots(r));
		assertEquals(View.GONE, last.findViewById(R.id.ins_pic).getVisibility());
	}

	// The rules and error paths the jobs rest on.

	/** Takes the user's unfinished tasks out of the store and returns them. */
	static JsonArray takeUnfinished() {
		JsonArray taken = new JsonArray();
		JsonArray tasks = server.table("installTasks");
		// The loop walks backwards so that removing an entry does not shift the indexes still to
		// be visited; the returned array therefore holds the tasks in reverse table order.
		for (int i = tasks.size() - 1; i >= 0; i--) {
			JsonObject t = tasks.get(i).getAsJsonObject();
			// Only user 1001's tasks that are not yet reported ("30") are taken.
			if ("1001".equals(t.get("userId").getAsString()) && !"30".equals(t.get("status").getAsString())) {
				taken.add(tasks.remove(i));
			}
		}
		return taken;
	}

	@Test
	public void anEmptyListSaysSoAndAPullThenFillsIt() {
		JsonArray taken = takeUnfinished();
		InstallMangerActivity list = openList();
		assertEquals("暂无数据", notice());
		assertEquals(0, rows(list));
		// The last taken element is the first of them in the table, and putting it back and
		// pulling down shows exactly one row.
		server.table("installTasks").add(taken.get(taken.size() - 1));
		pullDown(listOf(list));
		waitFor(() -> rows(list) == 1);
		InstallHistoryActivity h = history(detail(list, 0));
		// That task has no reports, so its history is empty and shows the empty notice.
		assertEquals(0, rows(h));
		assertEquals("暂无数据", notice());
	}

	@Test
	public void anEmptyNextPageEndsPaging() {
		JsonArray taken = takeUnfinished();
		// The first two taken, which are the table's last two, stay out; of the twelve unfinished,
		// ten are put back, exactly one full page.
		for (int i = 2; i < taken.size(); i++) {
			server.table("installTasks").add(taken.get(i));
		}
		InstallMangerActivity list = openList();
		assertEquals(10, rows(list));
		View more = list.findViewById(R.id.xlistview_footer_content);
		assertEquals(View.VISIBLE, more.getVisibility());
		((View) more.getParent()).performClick();
		// A full first page shows the footer, but page 2 is empty, so the footer hides and the
		// count stays at 10.
		waitFor(() -> more.getVisibility() == View.GONE);
		assertEquals(10, rows(list));
	}

	/**
	 * The list route that both lists load through, overridden by answer() in the failure tests.
	 */
	static final String LIST = "/oppein/installcallbackHttp/installcallbackList";

	static void more(Activity list) {
		((View) list.findViewById(R.id.xlistview_footer_content).getParent()).performClick();
		settle();
	}

	@Test
	public void anEmptyListFillsFromTheNextPage() {
		JsonArray unfinished = takeUnfinished();
		JsonArray finished = new JsonArray();
		JsonArray tasks = server.table("installTasks");
		for (int i = tasks.size() - 1; i >= 0; i--) {
			// Every task of user 1001, reported or not, is removed, so both lists start empty.
			if ("1001".equals(tasks.get(i).getAsJsonObject().get("userId").getAsString())) {
				finished.add(tasks.remove(i));
			}
		}
		InstallMangerActivity list = openList();
		title(list).getbtnRight().performClick();
		InstallFinshActivity done = next(list, InstallFinshActivity.class);
		settle();
		assertEquals("暂无数据", notice());
		tasks.addAll(unfinished);
		// A pull up on the empty list asks for page 2; with the twelve unfinished back, page 2
		// holds 12 - 10 = 2 rows.
		pullUp(listOf(list));
		settle();
		assertEquals(2, rows(list));
		for (JsonElement t : unfinished) {
			t.getAsJsonObject().addProperty("status", "30");
		}
		// With the twelve marked "30" and the three finished ones added, there are fifteen
		// finished tasks, so page 2 holds 15 - 10 = 5.
		tasks.addAll(finished);
		pullUp(listOf(done));
		settle();
		assertEquals(5, rows(done));
	}

	@Test
	public void aListBodyOfNullShowsNoRows() {
		// The route answers with the text "null", and both lists must treat it as no rows and give
		// the empty notice.
		answer(LIST, req -> "null");
		InstallMangerActivity list = openList();
		assertEquals("暂无数据", notice());
		pullDown(listOf(list));
		settle();
		assertEquals(0, rows(list));
		ShadowToast.reset();
		title(list).getbtnRight().performClick();
		InstallFinshActivity done = next(list, InstallFinshActivity.class);
		settle();
		assertEquals("暂无数据", notice());
		pullDown(listOf(done));
		settle();
		assertEquals(0, rows(done));
	}

	/** Pulls for more twice and down twice while each load fails; returns the pages asked for. */
	static List<String> failTwice(Activity list, List<String> pages) {
		// The shared record is cleared first, and a copy is returned, so each list's requests are
		// checked on their own.
		pages.clear();
		more(list);
		assertEquals("服务端异常，访问出错", notice());
		more(list);
		pullDown(listOf(list));
		settle();
		pullDown(listOf(list));
		settle();
		return new ArrayList<String>(pages);
	}

	@Test
	public void aFailedLoadStopsItsSpinnerAndTheNextAsksForTheSamePage() {
		InstallMangerActivity list = openList();
		// Every task is marked reported, so the finished list has a full first page and offers a
		// next page.
		for (JsonElement t : server.table("installTasks")) {
			t.getAsJsonObject().addProperty("status", "30");
		}
		title(list).getbtnRight().performClick();
		InstallFinshActivity done = next(list, InstallFinshActivity.class);
		waitFor(() -> rows(done) == 10);
		// A concurrent list is used because the route handler may add to it from a thread other
		// than the one the test reads it on.
		List<String> pages = new CopyOnWriteArrayList<String>();
		// Each request records its page and then fails with an IOException.
		answer(LIST, req -> {
			pages.add(req.get("pages"));
			throw new IOException("down");
		});
		// A failed load-more asks for page 2 again rather than moving on to page 3, and each pull
		// down asks for page 1.
		assertEquals("[2, 2, 1, 1]", failTwice(done, pages).toString());
		assertEquals("[2, 2, 1, 1]", failTwice(list, pages).toString());
	}

	@Test
	public void theReportScreenBearsNoReasonsAndAnUnreadablePicture() throws Exception {
		// An empty answer for the reasons leaves the reason popup with no entries.
		answer("/oppein/installcallbackHttp/queryinstallfailreason", req -> "");
		InstallAlertDialog r = report(detail(openList(), 0), false);
		r.findViewById(R.id.ins_reason_tv).performClick();
		assertEquals(0, ((ListView) popup().getContentView().findViewById(R.id.ins_pop_listview)).getAdapter().getCount());
		popup().dismiss();
		addPhoto(r, R.id.btn_pick_photo);
		IntentForResult pick = shadowOf(r).getNextStartedActivityForResult();
		// as a device's decoder does, a file that holds no picture decodes to nothing
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		File text = new File(RuntimeEnvironment.getApplication().getCacheDir(), "note.jpg");
		Files.write(text.toPath(), "no picture".getBytes());
		ArrayList<String> picked = new ArrayList<String>();
		picked.add(text.getPath());
		// Result code 1 with a "pic" list is handed back as the album would hand it back, pointing
		// at a file that is text and not a picture.
		shadowOf(r).receiveResult(pick.intent, 1, new Intent().putStringArrayListExtra("pic", picked));
		settle();
		// The unreadable file is not added, so only the add slot remains.
		assertEquals(1, slots(r).getAdapter().getCount());
	}

	@Test
	public void aPhotoTakenWhileTheScreenWasRecreatedIsKept() throws Exception {
		InstallDetailActivity d = detail(openList(), 0);
		title(d).getbtnRight().performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.alert_ok).performClick();
		// The report screen is built through a controller so that it can be recreated while the
		// camera is out.
		ActivityController<InstallAlertDialog> c = Robolectric.buildActivity(InstallAlertDialog.class,
				shadowOf(d).getNextStartedActivityForResult().intent).setup();
		settle();
		addPhoto(c.get(), R.id.btn_take_photo);
		IntentForResult cam = shadowOf(c.get()).getNextStartedActivityForResult();
		// Recreating gives a new screen instance, which must still know where the camera was told
		// to write.
		c.recreate();
		settle();
		jpeg(new File(((Uri) cam.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(c.get()).callOnActivityResult(2, Activity.RESULT_OK, null);
		// The photo written after the recreation is kept: one photo plus the add slot.
		assertEquals(2, slots(c.get()).getAdapter().getCount());
	}

	@Test
	public void onlyATaskWaitingForItsReportCanBeReportedAndEmptyFieldsAreSaidSo() {
		// A task at status "22" is not waiting for its report, so the report button opens no
		// question.
		task("O1002").addProperty("status", "22");
		InstallMangerActivity list = openList();
		InstallDetailActivity notYet = detail(list, 1);
		title(notYet).getbtnRight().performClick();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// Row 9's task has empty fields, and the detail says it found no result.
		InstallDetailActivity d = detail(list, 9);
		waitFor(() -> "抱歉，未能找到结果".equals(ShadowToast.getTextOfLatestToast()));
		d.findViewById(R.id.ins_call_phone).performClick();
		// An empty phone is refused with a notice, and no call is started.
		assertEquals("电话号码为空！", notice());
		assertNull(shadowOf(d).getNextStartedActivity());
	}

	@Test
	public void aReportNeedsATextOfAtMost200CharactersAndAPhoto() throws Exception {
		InstallAlertDialog r = report(detail(openList(), 0), true);
		r.findViewById(R.id.ins_done_bt).performClick();
		// Done is refused with no text and no photo, and also with text but no photo.
		assertEquals("汇报 或 图片附件 为空！", notice());
		type(r, R.id.ins_alert_et, "装好了");
		r.findViewById(R.id.ins_done_bt).performClick();
		assertEquals("汇报 或 图片附件 为空！", notice());
		takePhoto(r);
		type(r, R.id.ins_alert_et, new String(new char[201]).replace('\0', '好'));
		// Typing 201 characters gives the typing notice, and submitting is then refused on length
		// as well.
		assertEquals("汇报字数限制至多200中文字符", notice());
		r.findViewById(R.id.ins_done_bt).performClick();
		assertEquals("字符长度限制为200字符", notice());
		settle();
		assertFalse(r.isFinishing());
		// The server still holds its four seeded reports.
		assertEquals(4, server.table("installReports").size());
	}

	@Test
	public void aNotDoneReportNeedsAReasonChosenEachTimeTheListOpens() throws Exception {
		InstallAlertDialog r = report(detail(openList(), 0), false);
		type(r, R.id.ins_alert_et, "客户改期");
		takePhoto(r);
		r.findViewById(R.id.ins_done_bt).performClick();
		// A not-done report needs a reason as well as text and a photo.
		assertEquals("汇报 或 图片附件 或 未完成原因 为空！", notice());
		r.findViewById(R.id.ins_reason_tv).performClick();
		ListView reasons = (ListView) popup().getContentView().findViewById(R.id.ins_pop_listview);
		assertEquals(3, reasons.getAdapter().getCount());
		shadowOf(reasons).populateItems();
		reasons.performItemClick(reasons.getChildAt(0), 0, 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		// Opening the reason list again and dismissing it clears the earlier choice, so done is
		// refused again.
		r.findViewById(R.id.ins_reason_tv).performClick();
		popup().dismiss();
		r.findViewById(R.id.ins_done_bt).performClick();
		assertEquals("汇报 或 图片附件 或 未完成原因 为空！", notice());
		assertFalse(r.isFinishing());
	}

	@Test
	public void theServerRefusesATaskAlreadyReported() throws Exception {
		InstallDetailActivity d = detail(openList(), 0);
		InstallAlertDialog r = report(d, true);
		type(r, R.id.ins_alert_et, "安装完成");
		takePhoto(r);
		// The task is marked reported on the server just before submitting, so the server refuses
		// it; the report screen and the detail still close, and no report is added.
		task("O1001").addProperty("status", "30");
		submit(d, r, "提交失败！");
		assertEquals(4, server.table("installReports").size());
	}

	@Test
	public void theAlbumKeepsThePicksWithinTheRoomLeft() throws Exception {
		mediaStore("DCIM/Camera/a.jpg", "DCIM/Camera/b.jpg", "DCIM/Camera/c.jpg");
		// haveCount 3 means three pictures are already on the report, which leaves room for two
		// more under a limit of five.
		ActivityController<AlbumPhotoActivity> album = Robolectric.buildActivity(AlbumPhotoActivity.class,
				new Intent().putExtra("haveCount", 3)).setup();
		ListView folders = (ListView) album.get().findViewById(R.id.listview);
		waitFor(() -> folders.getAdapter() != null);
		shadowOf(folders).populateItems();
		folders.performItemClick(folders.getChildAt(1), 1, 1);
		AlbumSelectActivity select = next(album.get(), AlbumSelectActivity.class);
		GridView grid = (GridView) select.findViewById(R.id.child_grid);
		shadowOf(grid).populateItems();
		for (int i = 0; i < 3; i++) {
			grid.performItemClick(grid.getChildAt(i), i, i);
		}
		// The third pick would make six, so it is refused; the send button counts the existing
		// three plus two picks, that is 5.
		assertEquals("至多添加五张图片！", notice());
		assertEquals("确定(5)", text(select, R.id.send));
		// Unpicking the first picture brings the count down to 4.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		assertEquals("确定(4)", text(select, R.id.send));
		select.findViewById(R.id.back).performClick();
		assertTrue(select.isFinishing());
		folders.performItemClick(folders.getChildAt(0), 0, 0);
		AlbumSelectActivity again = next(album.get(), AlbumSelectActivity.class);
		// The picks are kept in AlbumPhotoActivity's static selectList, so reopening a folder
		// keeps the count and the checked boxes.
		assertEquals("确定(4)", text(again, R.id.send));
		GridView grid2 = (GridView) again.findViewById(R.id.child_grid);
		shadowOf(grid2).populateItems();
		assertTrue(((CheckBox) grid2.getChildAt(1).findViewById(R.id.child_checkbox)).isChecked());
		album.destroy();
		// Destroying the album empties the shared selection.
		assertTrue(AlbumPhotoActivity.selectList.isEmpty());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// With storage removed, the album shows a notice instead of folders.
		Robolectric.buildActivity(AlbumPhotoActivity.class, new Intent()).setup();
		assertEquals("暂无外部存储", notice());
	}
}
