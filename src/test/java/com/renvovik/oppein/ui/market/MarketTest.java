/*
 * Drives the sales-map screens end to end on the harness inherited from AppTest. A user logs in
 * and opens the map from the main screen. The tests then tap markers, info windows, list rows and
 * range buttons, and read the figures each screen shows. Shared helpers find markers by the Bundle
 * each one carries, and read text views from a window, detail screen or list row. They settle
 * after every action so that asynchronous answers have landed before any assertion.
 */
package com.renvovik.oppein.ui.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.renvovik.oppein.AppTest;
import com.renvovik.oppein.R;
import com.renvovik.oppein.entity.MarketingMapMsg;
import com.renvovik.oppein.ui.MainActivity;
import com.renvovik.oppein.ui.message.EmployeeActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The sales map as wangwei reaches it from the main screen. The seed's sales records lie 0, 2, 5, 40 and 200 days
 * before today, and today is fixed to Wednesday 2025-06-18: day, week (from Monday), month and year each take one
 * more of them, the map's window (no range) all.
 */
public class MarketTest extends AppTest {

	/**
	 * Runs before every test so that the range buttons count the seeded records against a fixed
	 * day instead of the wall clock.
	 */
	@Before
	public void fixToday() {
		System.setProperty("stub.today", "2025-06-18");
	}

	@After
	public void clearToday() {
		// Clearing the property keeps the fixed date from reaching other test classes run in the
		// same JVM.
		System.clearProperty("stub.today");
	}

	/**
	 * Every map assertion goes through the BaiduMap held by the screen's MapView.
	 */
	private static BaiduMap map(MarketingMap m) {
		return ((MapView) m.findViewById(R.id.map)).getMap();
	}

	/** The markers the screen gave data to. */
	private static List<Marker> markers(BaiduMap map) {
		List<Marker> list = new ArrayList<Marker>();
		// The cast expects every overlay to be a Marker; only markers carrying extra info count,
		// since those are the ones the screen filled with branch data.
		for (Overlay o : map.getOverlays()) {
			if (((Marker) o).getExtraInfo() != null) {
				list.add((Marker) o);
			}
		}
		return list;
	}

	/** The branch names behind a marker: one, or the list of a shared one. */
	private static List<String> names(Marker marker) {
		Bundle b = marker.getExtraInfo();
		// A shared marker stands for several branches at one place and keeps their names under
		// "sameNames", while a single branch's record sits under "mk".
		if (b.getBoolean("same")) {
			return b.getStringArrayList("sameNames");
		}
		List<String> one = new ArrayList<String>();
		one.add(((MarketingMapMsg) b.get("mk")).getBranchName());
		return one;
	}

	private static MarketingMap openMap() {
		MarketingMap m = open(login("wangwei", "123456"), "营销地图", MarketingMap.class);
		// The branch list arrives asynchronously, so this polls until a marker exists, then
		// settles so the remaining posted work runs.
		waitFor(() -> !markers(map(m)).isEmpty());
		settle();
		return m;
	}

	private static void tap(BaiduMap map, String branch) {
		for (Marker marker : markers(map)) {
			// Returns on the first marker whose names include the branch, so a shared marker is
			// reached through any of its branches; the listener is called directly instead of
			// through a touch.
			if (names(marker).contains(branch)) {
				map.getOnMarkerClickListener().onMarkerClick(marker);
				settle();
				return;
			}
		}
		throw new AssertionError("no marker for " + branch);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The window's figures: title, customers, C, A, ZA, amount. */
	private static String window(BaiduMap map) {
		View v = map.getInfoWindow().getView();
		return text(v, R.id.tv_title) + " " + text(v, R.id.tv_ke) + " " + text(v, R.id.tv_ctype) + " " + text(v, R.id.tv_atype)
				+ " " + text(v, R.id.tv_zatype) + " " + text(v, R.id.tv_money);
	}

	/** A detail screen's six figures. */
	private static String figures(Activity a) {
		return text(a, R.id.ksum_tv) + " " + text(a, R.id.csum_tv) + " " + text(a, R.id.asum_tv) + " " + text(a, R.id.zasum_tv)
				+ " " + text(a, R.id.real_amount) + " " + text(a, R.id.back_amount);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		settle();
	}

	/** Opens a branch's detail from its marker's window. */
	private static MarketingMapDetail openBranch(String branch) {
		MarketingMap m = openMap();
		tap(map(m), branch);
		// Clicking the window starts the detail, and next picks up the started activity and builds
		// it.
		map(m).getInfoWindow().getOnInfoWindowClickListener().onInfoWindowClick();
		MarketingMapDetail detail = next(m, MarketingMapDetail.class);
		settle();
		return detail;
	}

	/** Shows the list's rows and taps the one holding that text in the given view. */
	private static View tapRow(ListView list, int textId, String value) {
		// populateItems lays the rows out so getChildAt can reach them; a textId of 0 means the
		// row itself is the TextView, as in the shared marker's name list.
		shadowOf(list).populateItems();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (value.equals(textId == 0 ? ((TextView) row).getText().toString() : text(row, textId))) {
				list.performItemClick(row, i, i);
				return row;
			}
		}
		throw new AssertionError("no row " + value);
	}

	@Test
	public void theMapMarksTheUsersBranchesWithPlaces() {
		MarketingMap m = openMap();
		List<String> seen = new ArrayList<String>();
		for (Marker marker : markers(map(m))) {
			seen.add(names(marker).toString());
		}
		// The last entry is one marker for two branches that share coordinates, so four overlays
		// carry five branches.
		assertEquals("[[朝阳大悦城店], [海淀五道口店], [东城王府井店], [丰台居然之家店, 丰台居然之家二店]]", seen.toString());
		assertEquals(4, map(m).getOverlays().size());
		assertEquals(new LatLng(39.858, 116.287), markers(map(m)).get(3).getPosition());
		assertEquals(11f, map(m).getMapStatus().zoom, 0);
	}

	@Test
	public void aBadBranchListIsSaidSoAndSharedPlacesAloneAreMarked() {
		MainActivity main = login("wangwei", "123456");
		// A truncated JSON reply makes the screen report incomplete data and draw nothing.
		answer("/oppein/app/map/queryorgbranch", req -> "{\"1\": [");
		MarketingMap bad = open(main, "营销地图", MarketingMap.class);
		settle();
		assertEquals("网络请求数据不完整,请联系开发", notice());
		assertTrue(map(bad).getOverlays().isEmpty());
		// Builds a reply with a single "lat,lng" key holding two branches, so the only marker
		// drawn is the shared one.
		JsonArray place = new JsonArray();
		place.add(server.first("mapBranches", "branchName", "丰台居然之家店"));
		place.add(server.first("mapBranches", "branchName", "丰台居然之家二店"));
		JsonObject shared = new JsonObject();
		shared.add("39.858,116.287", place);
		JsonObject only = new JsonObject();
		only.add("2", shared);
		answer("/oppein/app/map/queryorgbranch", req -> only);
		MarketingMap m = open(main, "营销地图", MarketingMap.class);
		waitFor(() -> !markers(map(m)).isEmpty());
		assertEquals("[丰台居然之家店, 丰台居然之家二店]", names(markers(map(m)).get(0)).toString());
	}

	@Test
	public void aMarkerShowsItsBranchFiguresAndItsWindowOpensTheBranch() {
		MarketingMap m = openMap();
		tap(map(m), "朝阳大悦城店");
		// The window reads title, customers 13, C 7, A 4, ZA 2, and the amount with thousands
		// separators and two decimals.
		assertEquals("朝阳大悦城店 13 7 4 2 105,400.50", window(map(m)));
		map(m).getInfoWindow().getOnInfoWindowClickListener().onInfoWindowClick();
		Intent i = shadowOf(m).getNextStartedActivity();
		assertEquals(MarketingMapDetail.class.getName(), i.getComponent().getClassName());
		assertEquals("M01", i.getStringExtra("branchId"));
		assertEquals("BJ001", i.getStringExtra("branchCode"));
	}

	@Test
	public void aSharedMarkerListsItsBranchesAndShowsThePickedOne() {
		MarketingMap m = openMap();
		tap(map(m), "丰台居然之家二店");
		View names = map(m).getInfoWindow().getView();
		// the map shows the window's view; the stand-in keeps it, so the test puts it on the screen
		((ViewGroup) m.findViewById(android.R.id.content)).addView(names);
		TextView row = (TextView) tapRow((ListView) names.findViewById(R.id.same_listview), 0, "丰台居然之家二店");
		// The picked name turns white at once, before the window changes.
		assertEquals(m.getResources().getColor(R.color.white), row.getCurrentTextColor());
		// The switch to the picked branch runs after a delay, so the looper is advanced 200 ms
		// before the window is read again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		settle();
		assertEquals("丰台居然之家二店 4 2 1 1 21,500.00", window(map(m)));
		// The map recentres on the place the two branches share.
		assertEquals(new LatLng(39.858, 116.287), map(m).getMapStatus().target);
	}

	@Test
	public void theBranchDetailSumsEachRangeAndListsItsStaff() {
		MarketingMapDetail d = openBranch("朝阳大悦城店");
		// Day is the default range, and the current range's button is disabled. The figures only
		// grow: customers go 3, then 6 with the 2-day record (Monday in this week), 7 with the
		// 5-day one, and 11 with the 40-day one.
		assertEquals("3 1 2 0 18,400.00 300.00", figures(d));
		assertFalse(d.findViewById(R.id.select_day_bt).isEnabled());
		click(d, R.id.select_week_bt);
		assertEquals("6 3 2 1 41,400.50 750.00", figures(d));
		assertFalse(d.findViewById(R.id.select_week_bt).isEnabled());
		assertTrue(d.findViewById(R.id.select_day_bt).isEnabled());
		click(d, R.id.select_month_bt);
		assertEquals("7 4 2 1 49,400.50 850.00", figures(d));
		click(d, R.id.select_year_bt);
		// The year holds 11 customers against 13 in the map's window. The 200-day record falls in
		// the previous year, and it accounts for the difference of 2 customers and 15,000.00.
		assertEquals("11 6 3 2 90,400.50 1,650.00", figures(d));
		ListView staff = (ListView) d.findViewById(R.id.listview);
		shadowOf(staff).populateItems();
		assertEquals(3, staff.getChildCount());
		assertEquals("刘洋 设计师", text(staff.getChildAt(1), R.id.name) + " " + text(staff.getChildAt(1), R.id.postname));
	}

	@Test
	public void figuresThatComeEmptyShowAsNone() {
		MarketingMap m = openMap();
		// An empty array from the figures route must show the none text everywhere. A later swap
		// to an empty object covers the other empty shape on both the branch and person screens.
		answer("/oppein/app/map/querymapdata", req -> new JsonArray());
		tap(map(m), "朝阳大悦城店");
		assertEquals("朝阳大悦城店 暂无 暂无 暂无 暂无 暂无", window(map(m)));
		map(m).getInfoWindow().getOnInfoWindowClickListener().onInfoWindowClick();
		MarketingMapDetail d = next(m, MarketingMapDetail.class);
		settle();
		String none = "暂无 暂无 暂无 暂无 暂无 暂无";
		assertEquals(none, figures(d));
		answer("/oppein/app/map/querymapdata", req -> new JsonObject());
		click(d, R.id.select_week_bt);
		assertEquals(none, figures(d));
		tapRow((ListView) d.findViewById(R.id.listview), R.id.name, "张敏");
		MarketingMapPresonDetail p = next(d, MarketingMapPresonDetail.class);
		settle();
		assertEquals(none, figures(p));
		answer("/oppein/app/map/querymapdata", req -> new JsonArray());
		click(p, R.id.select_year_bt);
		assertEquals(none, figures(p));
	}

	@Test
	public void aSalespersonOpensTheirFiguresOthersTheirProfile() {
		MarketingMapDetail d = openBranch("朝阳大悦城店");
		ListView staff = (ListView) d.findViewById(R.id.listview);
		// Tapping a non-sales staff member opens the employee screen with login name, user id,
		// name and the map as origin, while a sales role opens the personal figures.
		tapRow(staff, R.id.name, "刘洋");
		Intent other = shadowOf(d).getNextStartedActivity();
		assertEquals(EmployeeActivity.class.getName(), other.getComponent().getClassName());
		assertEquals("liuyang 2002 刘洋 营销地图", other.getStringExtra("login_name") + " " + other.getStringExtra("user_id") + " "
				+ other.getStringExtra("emp_name") + " " + other.getStringExtra("from_type"));

		tapRow(staff, R.id.name, "张敏");
		MarketingMapPresonDetail p = next(d, MarketingMapPresonDetail.class);
		settle();
		assertEquals("张敏 销售经理", text(p, R.id.name) + " " + text(p, R.id.postname));
		assertEquals("2 1 1 0 12,800.00 300.00", figures(p));
		click(p, R.id.select_year_bt);
		assertEquals("9 5 2 2 76,800.50 1,550.00", figures(p));
		// The right title button on the personal screen opens that person's profile, marked as
		// coming from the personal map.
		click(p, R.id.title_btn_right);
		Intent profile = shadowOf(p).getNextStartedActivity();
		assertEquals("zhangmin 个人营销地图", profile.getStringExtra("login_name") + " " + profile.getStringExtra("from_type"));
	}

	/**
	 * Rows come from the adapter's getView rather than from layout, so every row is read
	 * regardless of screen height. The first three rows carry no rank text, which is why the
	 * fourth row starts "4".
	 */
	private static String ranking(Activity a) {
		ListView list = (ListView) a.findViewById(R.id.market_listview);
		ListAdapter ad = list.getAdapter();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < ad.getCount(); i++) {
			View row = ad.getView(i, null, list);
			rows.add(text(row, R.id.market_tv1) + text(row, R.id.market_tv2) + " " + text(row, R.id.market_tv3) + " " + text(row, R.id.market_tv4));
		}
		return rows.toString();
	}

	@Test
	public void theRankingComesInBothOrdersForEachRange() {
		MarketingMap m = openMap();
		click(m, R.id.market_list_iv);
		MarketingMapListDailog r = next(m, MarketingMapListDailog.class);
		settle();
		// The first ranking uses the day range and orders by customer count (5, 3, 3, 1, 1, 0, 0).
		// Amounts are shown in units of ten thousand, so 18,400.00 reads 1.84. The list includes
		// branches that have no marker on the map.
		assertEquals("[天津河西店 5.00万 5, 朝阳大悦城店 1.84万 3, 丰台居然之家二店 1.90万 3, 4海淀五道口店 3.00万 1, "
				+ "5通州新店 0.40万 1, 6丰台居然之家店 0.00万 0, 7东城王府井店 0.00万 0]", ranking(r));
		assertFalse(r.findViewById(R.id.market_left_iv).isEnabled());
		// The right tab reorders by amount (5.00, 3.00, 1.90, 1.84, 0.40), and the active tab's
		// icon is disabled.
		click(r, R.id.market_right_rl);
		assertFalse(r.findViewById(R.id.market_right_iv).isEnabled());
		assertTrue(r.findViewById(R.id.market_left_iv).isEnabled());
		assertEquals("[天津河西店 5.00万 5, 海淀五道口店 3.00万 1, 丰台居然之家二店 1.90万 3, 4朝阳大悦城店 1.84万 3, "
				+ "5通州新店 0.40万 1, 6丰台居然之家店 0.00万 0, 7东城王府井店 0.00万 0]", ranking(r));
		click(r, R.id.select_year_bt);
		// With the year range, 90,400.50 becomes 9.04 and leads the amount order.
		assertEquals("[朝阳大悦城店 9.04万 11, 天津河西店 5.00万 5, 海淀五道口店 3.90万 7, 4丰台居然之家二店 2.15万 4, "
				+ "5东城王府井店 1.60万 2, 6丰台居然之家店 0.70万 2, 7通州新店 0.40万 1]", ranking(r));
		// Each back control finishes its own screen.
		click(r, R.id.market_back_rl);
		assertTrue(r.isFinishing());
		click(m, R.id.market_back_iv);
		assertTrue(m.isFinishing());
	}

	@Test
	public void theWindowClosesOnATapElsewhereOrAMoveAndTheMapStaysInBeijing() {
		MarketingMap m = openMap();
		BaiduMap map = map(m);
		tap(map, "海淀五道口店");
		InfoWindow shown = map.getInfoWindow();
		// A tap at this point leaves the window open, while a tap at another point closes it; the
		// start of any map move also closes it.
		map.getOnMapClickListener().onMapClick(new LatLng(39.992, 116.337));
		assertEquals(shown, map.getInfoWindow());
		map.getOnMapClickListener().onMapClick(new LatLng(39.95, 116.30));
		assertNull(map.getInfoWindow());
		tap(map, "海淀五道口店");
		assertNotNull(map.getInfoWindow());
		map.getOnMapStatusChangeListener().onMapStatusChangeStart(map.getMapStatus());
		assertNull(map.getInfoWindow());

		// A pan to a nearby point is kept as it is.
		map.setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(40.5, 116.9)));
		map.getOnMapStatusChangeListener().onMapStatusChangeFinish(map.getMapStatus());
		assertEquals(new LatLng(40.5, 116.9), map.getMapStatus().target);
		// A far pan combined with zooming out to 6 is undone when the move finishes: the map
		// returns to its default centre at zoom 11.
		map.setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(31.23, 121.47)));
		map.setMapStatus(MapStatusUpdateFactory.zoomTo(6));
		map.getOnMapStatusChangeListener().onMapStatusChangeFinish(map.getMapStatus());
		assertEquals(new LatLng(39.915, 116.404), map.getMapStatus().target);
		assertEquals(11f, map.getMapStatus().zoom, 0);
	}
}
