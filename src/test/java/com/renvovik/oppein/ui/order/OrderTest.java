/*
 * Each test logs in, opens the "订单中心" tile, taps a customer's row to open OrderFlowActivity, and
 * moves through its steps by tapping step labels. Each label puts one fragment under the tag
 * "OrderFlowActivity". Helpers unwrap XListView's header adapter, build row views from the data
 * adapter and join several TextViews with "|", so one string checks a whole row. Endpoints are
 * replaced through answer() with null, the text "null", empty arrays or latched answers. ViewPager
 * pages are laid out by hand before they exist.
 */
package com.renvovik.oppein.ui.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Iterator;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renvovik.oppein.AppTest;
import com.renvovik.oppein.R;
import com.renvovik.oppein.widget.XListView;

public class OrderTest extends AppTest {

	/** Logs in as wangwei and opens the order centre; waits for its first page. */
	private static OrderListActivity orders() {
		OrderListActivity list = open(login("wangwei", "123456"), "订单中心", OrderListActivity.class);
		// Waits for at least one row, so the first page has arrived before the caller reads the
		// list.
		waitFor(() -> rows(list.findViewById(R.id.listview_order)) > 0);
		return list;
	}

	/** Taps the row of that customer and opens the order's flow. */
	private static OrderFlowActivity tap(Activity from, int listId, String custName) {
		ListView lv = (ListView) from.findViewById(listId);
		for (int i = 0; i < rows(lv); i++) {
			// Matches data rows by the customer name cell. The click position is i + 1 because the
			// XListView header takes position 0, and the view passed is null.
			if (custName.equals(cells(lv, i, R.id.order_name_tv))) {
				lv.performItemClick(null, i + 1, i);
				return next(from, OrderFlowActivity.class);
			}
		}
		// Reached when no loaded row has that customer.
		throw new AssertionError("no row " + custName);
	}

	private static OrderFlowActivity flow(String custName) {
		return tap(orders(), R.id.listview_order, custName);
	}

	/** Taps a step's label; returns the step shown then. */
	private static Fragment step(OrderFlowActivity flow, int labelId) {
		flow.findViewById(labelId).performClick();
		// A label the order has not reached leaves the previous fragment shown, so the returned
		// fragment tells whether the tap was taken.
		settle();
		return shown(flow);
	}

	private static Fragment shown(OrderFlowActivity flow) {
		// Every step is added under this one tag, so the lookup finds whichever step is current.
		return flow.getSupportFragmentManager().findFragmentByTag("OrderFlowActivity");
	}

	private static ListAdapter data(View list) {
		ListAdapter a = ((ListView) list).getAdapter();
		// Works for both a plain ListView and an XListView, whose adapter wraps the data adapter.
		// A list with no adapter yields null.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	private static int rows(View list) {
		// An adapter that is not set yet counts as 0 rows, so waits can poll before the first
		// answer arrives.
		return data(list) == null ? 0 : data(list).getCount();
	}

	/** The texts of the views of v with those ids, joined by "|". */
	private static String join(View v, int... ids) {
		StringBuilder b = new StringBuilder();
		for (int id : ids) {
			// Example: ids order_name_tv and order_phone_tv give "name|phone". Every id must be a
			// TextView inside v.
			b.append(b.length() == 0 ? "" : "|").append(((TextView) v.findViewById(id)).getText());
		}
		return b.toString();
	}

	/** The texts in the list's row at data index i. */
	private static String cells(View list, int i, int... ids) {
		// i is a data index, so the header does not shift it, and the row is built fresh with no
		// recycled view.
		return join(data(list).getView(i, null, (ViewGroup) list), ids);
	}

	private static String texts(Activity a, int... ids) {
		// Searching from the decor view reaches views inside the flow's fragments as well as the
		// activity's own views.
		return join(a.getWindow().getDecorView(), ids);
	}

	private static String child(ExpandableListView tree, int group, int child, int... ids) {
		return join(tree.getExpandableListAdapter().getChildView(group, child, false, null, tree), ids);
	}

	private static String groups(ExpandableListView tree) {
		ExpandableListAdapter a = tree.getExpandableListAdapter();
		StringBuilder b = new StringBuilder();
		for (int g = 0; g < a.getGroupCount(); g++) {
			// Each room group must already be expanded or the helper fails. The groups' toString
			// values are joined by commas.
			assertTrue(tree.isGroupExpanded(g));
			b.append(g == 0 ? "" : ",").append(a.getGroup(g));
		}
		return b.toString();
	}

	private static int color(Activity a, int id) {
		// Step labels are told apart by their text colour, which shows whether a label is
		// highlighted.
		return ((TextView) a.findViewById(id)).getCurrentTextColor();
	}

	/** The XListView's footer row ("查看更多"), which loads the next page when tapped. */
	private static View footer(View list) {
		ListAdapter a = ((ListView) list).getAdapter();
		// The outer adapter's count includes the header and footer, so its last position is the
		// footer.
		return a.getView(a.getCount() - 1, null, (ViewGroup) list);
	}

	/** Lays the pager out, as a frame would, so that it makes its pages. */
	private static void lay(ViewPager vp) {
		// Without a layout pass the pager creates no pages, so it is measured and laid out at a
		// fixed 480 by 800 pixels.
		vp.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		vp.layout(0, 0, 480, 800);
		settle();
	}

	/** Each purchase order page now in the pager: its supplier → the products of its lines. */
	private static void pages(ViewPager vp, TreeMap<String, String> seen) {
		lay(vp);
		// Only the pages the pager keeps as children are read, so callers call this again after
		// paging. The TreeMap keys by supplier name, so a page seen twice overwrites itself and
		// the result is sorted whatever the page order.
		for (int i = 0; i < vp.getChildCount(); i++) {
			View page = vp.getChildAt(i);
			View lines = page.findViewById(R.id.ob_listview);
			StringBuilder b = new StringBuilder();
			for (int j = 0; j < rows(lines); j++) {
				b.append(j == 0 ? "" : ",").append(cells(lines, j, R.id.order_title));
			}
			seen.put(((TextView) page.findViewById(R.id.supplier_nam_tv)).getText().toString(), b.toString());
		}
	}

	/** A new order of wangwei's, newer than the others. */
	private static void addOrder() {
		// The single-quoted JSON is accepted because Gson's JsonParser reads leniently. userId
		// 1001 is the id that the empty-list test removes, so this order belongs to the logged-in
		// user.
		JsonObject o = JsonParser.parseString("{'orderId':'OD1013','userId':'1001','status':'1','custName':'吴芳','phone':'13900000113',"
				+ "'createTime':'2015-06-22 09:00:00','address':'广州市天河区','branchName':'天河专卖店','salesManName':'王伟',"
				+ "'orderCode':'GZ20150622013'}").getAsJsonObject();
		// The table is appended to under the server's lock, like the other table edits in this
		// file.
		synchronized (server) {
			server.table("orders").add(o);
		}
	}

	@Test
	public void theOrderListPagesRefreshesAndOpensAnOrder() {
		OrderListActivity list = orders();
		View lv = list.findViewById(R.id.listview_order);
		// A page holds 10 orders. The footer fetches the other 2 and then hides its content,
		// because no more orders remain.
		assertEquals(10, rows(lv));
		assertEquals("张明|13900000101|2015-06-20 10:30|广州市天河区体育西路12号|天河专卖店|王伟", cells(lv, 0, R.id.order_name_tv,
				R.id.order_phone_tv, R.id.order_time_tv, R.id.order_addr_tv, R.id.duty_website_tv, R.id.order_market_tv));
		footer(lv).performClick();
		waitFor(() -> rows(lv) == 12);
		assertEquals("陈晓东", cells(lv, 11, R.id.order_name_tv));
		assertEquals(View.GONE, footer(lv).findViewById(R.id.xlistview_footer_content).getVisibility());

		addOrder();
		((XListView) lv).getmListViewListener().onRefresh();
		// After the new order is added, a refresh starts over from page one, so the new order
		// comes first and the list is back to 10 rows.
		waitFor(() -> "吴芳".equals(cells(lv, 0, R.id.order_name_tv)));
		assertEquals(10, rows(lv));
		OrderFlowActivity flow = tap(list, R.id.listview_order, "张明");
		assertEquals("GZ20150620001", text(flow, R.id.order_num_tv));
	}

	@Test
	public void searchingByACustomersNameFindsOnlyTheirOrders() {
		OrderListActivity list = orders();
		list.findViewById(R.id.title_search_rl).performClick();
		OrderSerachActivity search = next(list, OrderSerachActivity.class);
		// Searching for part of a name lists the two matching customers, and the search button
		// turns into "取消", which closes the screen.
		type(search, R.id.ol_serach_et, "陈");
		search.findViewById(R.id.ol_serach_tv).performClick();
		View lv = search.findViewById(R.id.search_lv);
		waitFor(() -> rows(lv) == 2);
		assertEquals("陈静", cells(lv, 0, R.id.order_name_tv));
		assertEquals("陈晓东", cells(lv, 1, R.id.order_name_tv));
		assertEquals("取消", text(search, R.id.ol_serach_tv));
		assertEquals("陈静", text(tap(search, R.id.search_lv, "陈静"), R.id.order_name_tv));
		search.findViewById(R.id.ol_serach_tv).performClick();
		assertTrue(search.isFinishing());
	}

	@Test
	public void anOrderAtStatus7ShowsItsHeaderAndOpensEveryStep() {
		OrderFlowActivity flow = flow("张明");
		assertEquals("张明|13900000101|2015-06-20 10:30|广州市天河区体育西路12号|天河专卖店|王伟|GZ20150620001",
				texts(flow, R.id.order_name_tv, R.id.order_phone_tv, R.id.order_time_tv, R.id.order_addr_tv,
						R.id.duty_website_tv, R.id.order_market_tv, R.id.order_num_tv));
		// The flow shows its starting step only after it has loaded, hence the settle before
		// checking it.
		settle();
		assertTrue(shown(flow) instanceof OrderCallbackFragment);
		int orange = flow.getResources().getColor(R.color.text_orange);
		int green = flow.getResources().getColor(R.color.text_green);
		// The current step's label is orange and the other reached labels are green. Each tap
		// below moves the orange to the tapped label and turns text_7 green.
		assertEquals(orange, color(flow, R.id.text_7));
		assertEquals(green, color(flow, R.id.text_1));
		int[] labels = { R.id.text_1, R.id.text_2, R.id.text_3, R.id.text_4, R.id.text_5, R.id.text_6 };
		Class<?>[] steps = { OrderProceedFragment.class, OrderOverbookingFragment.class, OrderApprovalFragment.class,
				OrdersFragment.class, OrderArrivalFragment.class, OrderInstallFragment.class };
		for (int i = 0; i < labels.length; i++) {
			assertEquals(steps[i], step(flow, labels[i]).getClass());
			assertEquals(orange, color(flow, labels[i]));
			assertEquals(green, color(flow, R.id.text_7));
		}
		// The image beside a step opens the same step as its label.
		flow.findViewById(R.id.img2).performClick();
		settle();
		assertTrue(shown(flow) instanceof OrderOverbookingFragment);
	}

	@Test
	public void theChargesStepListsEachPaymentWithItsState() {
		OrderFlowActivity flow = flow("张明");
		step(flow, R.id.text_1);
		View lv = flow.findViewById(R.id.proceeds_listview);
		// Three payments are listed, and rows 0 and 2 show the amount with ¥ and two decimals,
		// together with the audit state.
		waitFor(() -> rows(lv) == 3);
		int[] ids = { R.id.pro_time_tv, R.id.pro_name_tv, R.id.pro_money_tv, R.id.pro_statu_tv, R.id.pro_type_tv,
				R.id.approval_men_tv, R.id.approval_time_tv };
		assertEquals("2015-06-20 11:00|定金|¥5000.00|已审核|刷卡|周红|2015-06-20 17:00", cells(lv, 0, ids));
		assertEquals("2015-07-10 09:30|尾款|¥8000.50|已审核未回款|现金|周红|2015-07-10 15:00", cells(lv, 2, ids));
	}

	@Test
	public void theContractStepShowsItsSummaryAndTheLinesByRoom() {
		OrderFlowActivity flow = flow("张明");
		step(flow, R.id.text_2);
		ExpandableListView tree = (ExpandableListView) flow.findViewById(R.id.tree_view);
		waitFor(() -> tree.getExpandableListAdapter() != null);
		// The summary is read once the tree has an adapter. The groups are the rooms, each shown
		// with the "房间" prefix.
		assertEquals("2015-07-15|王伟|夏季焕新|¥28000.00|¥25000.50|赠送吊柜一组", texts(flow, R.id.setup_time_tv, R.id.price_tv,
				R.id.activity_tv, R.id.original, R.id.money_tv, R.id.special_remark_tv));
		assertEquals("房间主卧,房间书房,房间厨房", groups(tree));
		int[] ids = { R.id.order_title, R.id.order_factor, R.id.order_data, R.id.unitprice, R.id.order_num };
		// The quantity of the per-square-metre line matches width times height, 2.4 × 2.4 = 5.76,
		// while the per-piece line counts 3.
		assertEquals("衣柜(D580)|胡桃木纹|2.4*2.4*0.58(m)|¥ 1500/平米|5.76", child(tree, 0, 0, ids));
		assertEquals("吊柜(W600)|白色烤漆|0.6*0.7*0.35(m)|¥ 1200/计件|3", child(tree, 2, 1, ids));
	}

	@Test
	public void theReviewStepListsTheAudits() {
		OrderFlowActivity flow = flow("张明");
		step(flow, R.id.text_3);
		View lv = flow.findViewById(R.id.approval_lv);
		// Two audits are listed, each with type, auditor, time in the Chinese date format and
		// remark.
		waitFor(() -> rows(lv) == 2);
		int[] ids = { R.id.approval_type_tv, R.id.approval_men_tv, R.id.approval_time_tv, R.id.approval_desc };
		assertEquals("价格审核|赵刚|2015年06月21日 09:00|同意", cells(lv, 0, ids));
		assertEquals("技术审核|钱芳|2015年06月21日 14:00|尺寸无误", cells(lv, 1, ids));
	}

	@Test
	public void eachSupplierShowsItsOwnPurchaseOrder() {
		OrderFlowActivity flow = flow("张明");
		step(flow, R.id.text_4);
		ViewPager vp = (ViewPager) flow.findViewById(R.id.orders_vp);
		waitFor(() -> vp.getAdapter() != null);
		// On page 0 there is no previous title, the middle title is A and the right one is B. The
		// right arrow shifts them, so the right title becomes C.
		assertEquals("", text(flow, R.id.buyer_title_lift));
		assertEquals("A", text(flow, R.id.buyer_title_middle));
		assertEquals("B", text(flow, R.id.buyer_title_right));
		TreeMap<String, String> seen = new TreeMap<String, String>();
		pages(vp, seen);
		flow.findViewById(R.id.order_bt_right).performClick();
		settle();
		assertEquals("C", text(flow, R.id.buyer_title_right));
		// Tapping the right title jumps straight to page 2.
		flow.findViewById(R.id.buyer_title_right).performClick();
		assertEquals(2, vp.getCurrentItem());
		pages(vp, seen);
		assertEquals("{供应商：天津木门工厂=木门(M900), 供应商：广州橱柜工厂=地柜(W800),吊柜(W600), "
				+ "供应商：清远衣柜工厂=衣柜(D580),床头柜(N450)}", seen.toString());
		// The right arrow on the last page stays on page 2 and leaves the right title empty,
		// because no page follows. OrdersFragment.currentIndex is static.
		flow.findViewById(R.id.order_bt_right).performClick();
		settle();
		assertEquals(2, OrdersFragment.currentIndex);
		assertEquals("", text(flow, R.id.buyer_title_right));
	}

	@Test
	public void aPurchaseOrderWhoseLinesComeBackNullShowsNoneAndTheOthersTheirOwn() {
		// Answers the text "null" for purchase order OD1001A and that purchase's own lines for the
		// others.
		answer("/oppein/orderHttp/orderBuyerInfo", req -> {
			JsonArray a = new JsonArray();
			server.find("orderLines", "purId", req.get("purId")).forEach(a::add);
			return "OD1001A".equals(req.get("purId")) ? "null" : a;
		});
		OrderFlowActivity flow = flow("张明");
		step(flow, R.id.text_4);
		ViewPager vp = (ViewPager) flow.findViewById(R.id.orders_vp);
		waitFor(() -> vp.getAdapter() != null);
		TreeMap<String, String> seen = new TreeMap<String, String>();
		pages(vp, seen);
		// Two taps of the right arrow reach the last page before the pages are read again.
		flow.findViewById(R.id.order_bt_right).performClick();
		flow.findViewById(R.id.order_bt_right).performClick();
		pages(vp, seen);
		// The page with null lines shows an empty product list, while the other pages keep their
		// own lines.
		assertEquals("{供应商：天津木门工厂=木门(M900), 供应商：广州橱柜工厂=, 供应商：清远衣柜工厂=衣柜(D580),床头柜(N450)}", seen.toString());
	}

	@Test
	public void withoutThePagesOfThePurchaseOrdersTheArrowsAndTitlesDoNothing() {
		answer("/oppein/orderHttp/orderBuyerInfo", req -> null);
		OrderFlowActivity flow = flow("张明");
		step(flow, R.id.text_4);
		// A null answer for the purchase lines shows the server error toast and leaves no pages,
		// so neither the arrow nor the title moves off index 0.
		waitFor(() -> ShadowToast.getLatestToast() != null && "服务端异常，访问出错".equals(notice()));
		flow.findViewById(R.id.order_bt_right).performClick();
		flow.findViewById(R.id.buyer_title_right).performClick();
		assertEquals(0, OrdersFragment.currentIndex);
		// an order without purchase orders
		answer("/oppein/orderHttp/orderpurlist", req -> new JsonArray());
		// Leaving the step and returning refetches it with the empty purchase list stubbed above.
		// No loading dialog stays up, and the pager gets no adapter.
		step(flow, R.id.text_3);
		step(flow, R.id.text_4);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		flow.findViewById(R.id.buyer_title_middle).performClick();
		assertNull(((ViewPager) flow.findViewById(R.id.orders_vp)).getAdapter());
	}

	@Test
	public void aStepLeftBeforeItsLastListComesIsLeftAlone() {
		// Each latch holds its endpoint's answer until it is released, or for at most 10 seconds,
		// after which the answer is null.
		CountDownLatch lines = new CountDownLatch(1), products = new CountDownLatch(1);
		answer("/oppein/orderHttp/orderPlacePact", req -> null);
		answer("/oppein/approveHttp/orderDetail", req -> lines.await(10, TimeUnit.SECONDS) ? new JsonArray() : null);
		answer("/oppein/orderHttp/orderinstoragedetail", req -> null);
		answer("/oppein/orderHttp/getProductList", req -> products.await(10, TimeUnit.SECONDS) ? new JsonArray() : null);
		// The contract summary and the storage detail answer null, so each of those steps shows
		// the error toast while its other list stays pending on a latch.
		OrderFlowActivity flow = flow("张明");
		flow.findViewById(R.id.text_2).performClick();
		waitFor(() -> ShadowToast.getLatestToast() != null && "服务端异常，访问出错".equals(notice()));
		// Moves to the review step while the contract's lines are still pending, and idles the
		// main looper so the switch completes before the lines are released.
		flow.findViewById(R.id.text_3).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		lines.countDown();
		settle();
		// The late answer does not bring the contract step back.
		assertTrue(shown(flow) instanceof OrderApprovalFragment);
		ShadowToast.reset();
		flow.findViewById(R.id.text_5).performClick();
		waitFor(() -> ShadowToast.getLatestToast() != null && "服务端异常，访问出错".equals(notice()));
		// The same holds for the arrival step: its products arrive after the install step is
		// shown, and the install step stays.
		flow.findViewById(R.id.text_6).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		products.countDown();
		settle();
		assertTrue(shown(flow) instanceof OrderInstallFragment);
	}

	@Test
	public void aNullListOfTheContractsLinesShowsNoRooms() {
		// The text "null" is answered for both the contract lines and the arrival products.
		answer("/oppein/approveHttp/orderDetail", req -> "null");
		answer("/oppein/orderHttp/getProductList", req -> "null");
		OrderFlowActivity flow = flow("张明");
		step(flow, R.id.text_2);
		// The contract step closes its loading dialog and gives the tree no adapter.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertNull(((ExpandableListView) flow.findViewById(R.id.tree_view)).getExpandableListAdapter());
		step(flow, R.id.text_5);
		ViewPager vp = (ViewPager) flow.findViewById(R.id.arrival_vp);
		waitFor(() -> vp.getAdapter() != null);
		lay(vp);
		// The arrival products list still shows its 5 rows.
		assertEquals(5, rows(flow.findViewById(R.id.arrival_pro_lv)));
	}

	@Test
	public void theArrivalStepShowsTheProductsThenTheContractByRoom() {
		OrderFlowActivity flow = flow("张明");
		step(flow, R.id.text_5);
		ViewPager vp = (ViewPager) flow.findViewById(R.id.arrival_vp);
		waitFor(() -> vp.getAdapter() != null);
		lay(vp);
		View lv = flow.findViewById(R.id.arrival_pro_lv);
		assertEquals(5, rows(lv));
		assertEquals("地柜(W800)|白色烤漆|0.8*0.72*0.56(m)|已入库|6月28日到网点仓库", cells(lv, 0, R.id.order_title, R.id.order_factor,
				R.id.order_data, R.id.order_num, R.id.describe_tv));
		// ca_tv2 moves the pager to page 1 and takes the common_title colour. That page's tree
		// lists the rooms.
		flow.findViewById(R.id.ca_tv2).performClick();
		settle();
		assertEquals(1, vp.getCurrentItem());
		assertEquals(flow.getResources().getColor(R.color.common_title), color(flow, R.id.ca_tv2));
		ExpandableListView tree = (ExpandableListView) flow.findViewById(R.id.arrival_cons_treev);
		assertEquals("房间B01,房间K01,房间S01", groups(tree));
		assertEquals("木门(M900)|原木色|0.9*2.1*0.05(m)|1", child(tree, 2, 0, R.id.order_title, R.id.order_factor, R.id.order_data,
				R.id.order_num));
	}

	@Test
	public void theInstallStepListsTheInstallRecords() {
		OrderFlowActivity flow = flow("张明");
		step(flow, R.id.text_6);
		View lv = flow.findViewById(R.id.order_ins_lv);
		waitFor(() -> rows(lv) == 2);
		// The first record joins its two installers with a space.
		assertEquals("吴强 郑军|2015-07-15 09:00|厨房、主卧安装|已完成|吴强|2015-07-15 18:00|安装完成，客户满意", cells(lv, 0,
				R.id.ins_men_tv, R.id.ins_time_tv, R.id.ins_explain_tv, R.id.ins_result_tv, R.id.ins_ins_reporter_tv,
				R.id.ins_ins_report_time, R.id.ins_ins_explain_tv));
		assertEquals("木门安装完成", cells(lv, 1, R.id.ins_ins_explain_tv));
	}

	@Test
	public void theCallbackStepShowsTheSurvey() {
		OrderFlowActivity flow = flow("张明");
		// The callback step is the one shown first, and the wait ends when its survey has loaded.
		waitFor(() -> "2天".equals(text(flow, R.id.install_week_tv)));
		assertEquals("安装工是否准时上门|准时|跟单顾问服务是否满意|满意|设计师服务态度如何|很好|台面有轻微划痕，已安排更换",
				texts(flow, R.id.grade_ins_tv, R.id.remark_ins_tv, R.id.grade_mak_tv, R.id.remark_mak_tv, R.id.grade_des_tv,
						R.id.remark_des_tv, R.id.feed_back_tv));
	}

	@Test
	public void anOrderAtStatus3OpensOnlyTheStepsItReached() {
		OrderFlowActivity flow = flow("陈静");
		settle();
		// This order opens on the review step.
		assertTrue(shown(flow) instanceof OrderApprovalFragment);
		View lv = flow.findViewById(R.id.approval_lv);
		waitFor(() -> rows(lv) == 1);
		assertEquals("吊柜高度超出层高", cells(lv, 0, R.id.approval_desc));
		// Labels the order has not reached share text_4's colour, which is read before any tap.
		int grey = color(flow, R.id.text_4);
		for (int label : new int[] { R.id.text_4, R.id.text_5, R.id.text_6, R.id.text_7 }) {
			ShadowToast.reset();
			// Each unreached label keeps the review step shown, raises "未流转到此流程" and keeps its
			// colour. The toasts are reset each round so that notice() reads the one from this
			// round.
			assertTrue(step(flow, label) instanceof OrderApprovalFragment);
			assertEquals("未流转到此流程", notice());
			assertEquals(grey, color(flow, label));
		}
		ShadowToast.reset();
		// The step image is refused in the same way.
		flow.findViewById(R.id.img4).performClick();
		assertEquals("未流转到此流程", notice());
		// the contract without amounts says so
		step(flow, R.id.text_2);
		// A contract without amounts shows "暂无" for both amounts and lists one room.
		waitFor(() -> "暂无".equals(text(flow, R.id.money_tv)));
		assertEquals("暂无", text(flow, R.id.original));
		assertEquals("2015-07-20", text(flow, R.id.setup_time_tv));
		assertEquals(1, ((ExpandableListView) flow.findViewById(R.id.tree_view)).getExpandableListAdapter().getGroupCount());
	}

	@Test
	public void theListSaysWhenThereAreNoOrdersAndOnlyShowsTheUsersOwn() {
		synchronized (server) {
			// Removes every order of user 1001 through the iterator, under the server's lock,
			// before login.
			for (Iterator<JsonElement> it = server.table("orders").iterator(); it.hasNext();) {
				if ("1001".equals(it.next().getAsJsonObject().get("userId").getAsString())) {
					it.remove();
				}
			}
		}
		OrderListActivity list = open(login("wangwei", "123456"), "订单中心", OrderListActivity.class);
		// getLatestToast is checked for null before notice() reads it.
		waitFor(() -> "暂无数据".equals(ShadowToast.getLatestToast() == null ? null : notice()));
		assertEquals(0, rows(list.findViewById(R.id.listview_order)));
		// One new order followed by a refresh fills the empty list.
		addOrder();
		((XListView) list.findViewById(R.id.listview_order)).getmListViewListener().onRefresh();
		waitFor(() -> rows(list.findViewById(R.id.listview_order)) == 1);
	}

	@Test
	public void searchNeedsAWordPagesItsHitsAndSaysWhenNoneMatch() {
		OrderListActivity list = orders();
		list.findViewById(R.id.title_search_rl).performClick();
		OrderSerachActivity search = next(list, OrderSerachActivity.class);
		View lv = search.findViewById(R.id.search_lv);
		EditText et = (EditText) search.findViewById(R.id.ol_serach_et);
		ShadowToast.reset();
		// The search key with an empty field does nothing: no toast appears and the list gets no
		// adapter.
		et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		settle();
		assertNull(ShadowToast.getLatestToast());
		assertNull(data(lv));
		et.setText("李四");
		// A word with no match shows "暂无数据".
		et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("暂无数据", notice());
		// The phone prefix matches enough orders to fill a page of 10, and the footer loads 2
		// more.
		et.setText("1390000");
		et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitFor(() -> rows(lv) == 10);
		footer(lv).performClick();
		waitFor(() -> rows(lv) == 12);
		assertFalse(search.isFinishing());
		// The back key finishes the search screen, and the button reads "搜索" again.
		search.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(search.isFinishing());
		assertEquals("搜索", text(search, R.id.ol_serach_tv));
	}
}
