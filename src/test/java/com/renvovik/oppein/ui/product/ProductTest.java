/*
 * Robolectric tests cover the product screens, reached from a logged-in MainActivity. They
 * exercise ProductCenter's two-level category filter over an XListView, ProductDetail's
 * specification picker, and ProductAlert's price history. center() opens the list and waits until
 * it shows at least one name, so assertions never run against an unloaded list. Tests edit rows of
 * the shared server tables in place, then refresh, so the next sync can reveal the change;
 * answer(...) swaps in a reply for one path to force failures. ProductDao's item count shows what
 * the local copy holds after each kind of sync.
 */
package com.renvovik.oppein.ui.product;

import static com.renvovik.oppein.widget.XLists.count;
import static com.renvovik.oppein.widget.XLists.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.renvovik.oppein.AppTest;
import com.renvovik.oppein.R;
import com.renvovik.oppein.adapter.ProductDirectoryAdapter2;
import com.renvovik.oppein.db.ProductDao;
import com.renvovik.oppein.ui.MainActivity;
import com.renvovik.oppein.widget.TitleBarView;
import com.renvovik.oppein.widget.XListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ProductTest extends AppTest {

	/** The names in the product list. */
	private static List<String> products(ProductCenter p) {
		// Reads product_name from each row through XLists.row, giving the names in display order.
		// An empty list gives an empty result, which center() polls on.
		XListView list = (XListView) p.findViewById(R.id.listview1);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < count(list); i++) {
			names.add(row(list, i, R.id.product_name));
		}
		return names;
	}

	/**
	 * Opens the screen from main's 产品信息 entry and blocks until a product name appears. settle()
	 * then lets pending work finish, so later counts are stable. A second call on the same main
	 * builds a fresh ProductCenter, which is how the refresh test sees the local copy.
	 */
	private static ProductCenter center(MainActivity main) {
		ProductCenter p = open(main, "产品信息", ProductCenter.class);
		waitFor(() -> !products(p).isEmpty());
		settle();
		return p;
	}

	/**
	 * Fires the list's refresh callback directly, with no touch gesture involved.
	 */
	private static void pull(ProductCenter p) {
		((XListView) p.findViewById(R.id.listview1)).getmListViewListener().onRefresh();
	}

	/**
	 * Returns the first server row with this categoryId. The tests edit or remove that row and
	 * expect the next sync to see the change.
	 */
	private static JsonObject product(String categoryId) {
		return server.first("products", "categoryId", categoryId);
	}

	private static String lastTime(Context c) {
		// Yields "" when no sync time has been stored.
		return c.getSharedPreferences("lastTime", Context.MODE_PRIVATE).getString("lastTime", "");
	}

	@Test
	public void theFirstSyncFillsBothCategoryColumnsAndTheProductList() {
		ProductCenter p = center(login("wangwei", "123456"));
		// 12 is every item ProductDao stored in the first sync, across all categories, not just
		// the two rows shown.
		assertEquals(12, ProductDao.getInstance(p).getItemList().size());
		assertEquals("整体橱柜", text(p, R.id.level1));
		assertEquals("地柜", text(p, R.id.level2));
		// The list holds only the products under the selected first-level and second-level
		// entries.
		assertEquals("[欧式实木地柜, 现代烤漆地柜]", products(p).toString());

		// open_close shows the conditions panel holding both category columns.
		p.findViewById(R.id.open_close).performClick();
		assertEquals(View.VISIBLE, p.findViewById(R.id.conditions).getVisibility());
		ListView d1 = (ListView) p.findViewById(R.id.directory1);
		ListView d2 = (ListView) p.findViewById(R.id.directory2);
		// Position 1 picks the second second-level entry. Picking it rewrites level2, reloads the
		// list and hides the panel.
		d2.performItemClick(null, 1, 1);
		assertEquals("吊柜", text(p, R.id.level2));
		assertEquals("[玻璃门吊柜]", products(p).toString());
		assertEquals(View.GONE, p.findViewById(R.id.conditions).getVisibility());

		p.findViewById(R.id.open_close).performClick();
		// Changing the first level resets the second column to its first entry (selected index 0),
		// so level2 becomes that category's first child.
		d1.performItemClick(null, 1, 1);
		assertEquals("橱柜配件", text(p, R.id.level1));
		assertEquals("拉篮", text(p, R.id.level2));
		assertEquals(0, ((ProductDirectoryAdapter2) d2.getAdapter()).getSelectedItem());
		assertEquals("[不锈钢拉篮]", products(p).toString());
		// dismiss closes the panel and leaves the selection as it is.
		p.findViewById(R.id.dismiss).performClick();
		assertEquals(View.GONE, p.findViewById(R.id.conditions).getVisibility());

		((TitleBarView) p.findViewById(R.id.title_bar)).getTitleRight().performClick();
		// The title bar's right title jumps to another first-level category and reloads the list.
		assertEquals("整体衣柜", text(p, R.id.level1));
		assertEquals("[两门推拉衣柜]", products(p).toString());
	}

	@Test
	public void aLaterRefreshFetchesOnlyTheChangesSinceTheLastSync() {
		MainActivity main = login("wangwei", "123456");
		ProductCenter p = center(main);
		// Server-side edits after the first sync: rename 1112, delete 1111, and add 1113 under
		// parent 111.
		product("1112").addProperty("categoryName", "现代烤漆地柜(新款)");
		JsonArray rows = server.table("products");
		rows.remove(product("1111"));
		// deepCopy leaves 1121's own row untouched while the copy takes new ids. One delete plus
		// one add keeps the total at 12.
		JsonObject added = product("1121").deepCopy();
		added.addProperty("categoryId", "1113");
		added.addProperty("categoryName", "北欧地柜");
		added.addProperty("parentId", "111");
		rows.add(added);

		// a second visit builds from the local copy
		ProductCenter again = center(main);
		assertEquals("[欧式实木地柜, 现代烤漆地柜]", products(again).toString());

		// After the pull, 1111 is gone, 1112 is renamed and 1113 appears. The wait checks the size
		// and the new name, so it does not pass on the stale list.
		pull(again);
		waitFor(() -> products(again).size() == 2 && products(again).contains("北欧地柜"));
		assertEquals("[现代烤漆地柜(新款), 北欧地柜]", products(again).toString());
		// Still 12 locally, which shows the delete was applied to the store and not just hidden.
		assertEquals(12, ProductDao.getInstance(p).getItemList().size());
	}

	@Test
	public void theUpdateButtonAsksThenDownloadsEverythingAgain() {
		ProductCenter p = center(login("wangwei", "123456"));
		TitleBarView tb = (TitleBarView) p.findViewById(R.id.title_bar);
		// Renaming before the full update means only a fresh download can show the new name.
		product("1111").addProperty("categoryName", "欧式实木地柜二代");

		// The right button asks for confirmation first. Cancel must close the dialog without
		// syncing.
		tb.getbtnRight().performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("初始化所需时间", ((TextView) d.findViewById(R.id.approval_alert_tv)).getText().toString());
		assertEquals("较长是否需要进行初始化刷新？", ((TextView) d.findViewById(R.id.approval_alert_tv2)).getText().toString());
		d.findViewById(R.id.alert_cancel).performClick();
		assertEquals(false, d.isShowing());

		tb.getbtnRight().performClick();
		// This time ok starts the full download.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.alert_ok).performClick();
		waitFor(() -> products(p).contains("欧式实木地柜二代"));
		// A full download replaces the local items rather than appending, so the count stays 12.
		assertEquals(12, ProductDao.getInstance(p).getItemList().size());
	}

	@Test
	public void aSyncTimeTheServerDoesNotKnowLeadsToAFullSync() {
		ProductCenter p = center(login("wangwei", "123456"));
		// Stores a sync time the server will not recognise. The app reacts by clearing its stored
		// time, which the wait below detects.
		p.getSharedPreferences("lastTime", Context.MODE_PRIVATE).edit().putString("lastTime", "2000-01-01 00:00:00").commit();
		pull(p);
		waitFor(() -> lastTime(p).isEmpty());
		settle();
		// With the time cleared, the next pull is a full sync. Removing 1112 on the server drops
		// it locally too: one row is left and the store shrinks from 12 to 11.
		server.table("products").remove(product("1112"));
		pull(p);
		waitFor(() -> products(p).size() == 1);
		settle();
		assertEquals(11, ProductDao.getInstance(p).getItemList().size());
	}

	@Test
	public void aProductShowsItsSpecificationsAndThePriceHistoryOfTheChosenOne() {
		ProductCenter p = center(login("wangwei", "123456"));
		((XListView) p.findViewById(R.id.listview1)).performItemClick(null, 1, 1);
		// Position 1 is the first product, because adapter position 0 is the pull header, as the
		// failed-refresh test reads it.
		ProductDetail d = next(p, ProductDetail.class);
		// Specifications load asynchronously. The first one, 800型, fills size and legacy_price.
		waitFor(() -> "800型".equals(text(d, R.id.type)));
		assertEquals("欧式实木地柜", text(d, R.id.name));
		assertEquals("800,820,560", text(d, R.id.size));
		assertEquals("3580", text(d, R.id.legacy_price));

		// check_price opens the history of the chosen specification. Its first entry's price
		// matches legacy_price.
		d.findViewById(R.id.check_price).performClick();
		ProductAlert a = next(d, ProductAlert.class);
		ListView prices = (ListView) a.findViewById(R.id.price_list);
		waitFor(() -> prices.getAdapter() != null);
		assertEquals(2, prices.getAdapter().getCount());
		View first = prices.getAdapter().getView(0, null, prices);
		assertEquals("2014-03-01", ((TextView) first.findViewById(R.id.date)).getText().toString());
		assertEquals("3580", ((TextView) first.findViewById(R.id.price)).getText().toString());
		a.findViewById(R.id.cancel).performClick();
		assertEquals(true, a.isFinishing());

		// type_img expands the specification list. Child 2, 1200型, is discontinued and has no
		// price.
		d.findViewById(R.id.type_img).performClick();
		LinearLayout specs = (LinearLayout) d.findViewById(R.id.type_list_ll);
		assertEquals(View.VISIBLE, specs.getVisibility());
		specs.getChildAt(2).performClick();
		assertEquals("1200型", text(d, R.id.type));
		assertEquals("停产", text(d, R.id.status));
		assertEquals("暂无", text(d, R.id.legacy_price));
		d.findViewById(R.id.check_price).performClick();
		// The intent carries the chosen specification's productId, so the history follows the
		// selection.
		assertEquals("P2", shadowOf(d).getNextStartedActivity().getStringExtra("productId"));
	}

	@Test
	public void aProductWithoutSpecificationsSaysSo() {
		ProductCenter p = center(login("wangwei", "123456"));
		// The second second-level entry's first product has no specifications.
		p.findViewById(R.id.open_close).performClick();
		((ListView) p.findViewById(R.id.directory2)).performItemClick(null, 1, 1);
		((XListView) p.findViewById(R.id.listview1)).performItemClick(null, 1, 1);
		ProductDetail d = next(p, ProductDetail.class);
		// The 暂无数据 toast reports the empty answer, and type_list never gets an adapter.
		waitFor(() -> ShadowToast.getLatestToast() != null && "暂无数据".equals(notice()));
		assertEquals("玻璃门吊柜", text(d, R.id.name));
		assertNull(((ListView) d.findViewById(R.id.type_list)).getAdapter());
	}

	@Test
	public void aFailedRefreshStopsThePullIndicator() {
		ProductCenter p = center(login("wangwei", "123456"));
		XListView list = (XListView) p.findViewById(R.id.listview1);
		// A null reply for queryProduct makes the refresh fail.
		answer("/oppein/productHttp/queryProduct", req -> null);
		pullDown(list);
		waitFor(() -> ShadowToast.getLatestToast() != null && "服务端异常，访问出错".equals(notice()));
		// Adapter position 0 is the XListView header. Its progress bar being INVISIBLE shows the
		// pull indicator was stopped after the failure.
		View header = list.getAdapter().getView(0, null, list);
		assertEquals(View.INVISIBLE, header.findViewById(R.id.xlistview_header_progressbar).getVisibility());
	}

	@Test
	public void anAnswerThatIsNoListIsAFailedRequest() {
		// Both endpoints answer with a JSON object instead of an array, which must be handled as a
		// server error.
		answer("/oppein/productHttp/queryProductInfo", req -> "{\"error\":\"busy\"}");
		answer("/oppein/productHttp/queryHistoryPrice", req -> "{\"error\":\"busy\"}");
		login("wangwei", "123456");
		// Started directly with extras, so only the detail request runs.
		start(ProductDetail.class, new Intent().putExtra("categoryId", "1111").putExtra("categoryName", "欧式实木地柜"));
		waitFor(() -> ShadowToast.getLatestToast() != null && "服务端异常，访问出错".equals(notice()));
		// The loading dialog must close even though the request failed.
		assertEquals(false, ShadowDialog.getLatestDialog().isShowing());
		// Reset so the next wait sees ProductAlert's own toast, not the one left by the detail.
		ShadowToast.reset();
		ProductAlert a = start(ProductAlert.class, new Intent().putExtra("productId", "P1"));
		waitFor(() -> ShadowToast.getLatestToast() != null && "服务端异常，访问出错".equals(notice()));
		assertNull(((ListView) a.findViewById(R.id.price_list)).getAdapter());
	}
}
