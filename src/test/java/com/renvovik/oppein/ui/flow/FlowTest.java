/*
 * Exercises the customer-flow screen in its two roles. One login gets an add button that opens the
 * edit form; another gets an approve button that turns the not-yet-approved page into a checkbox
 * list with select-all and approve. The two list pages sit in a ViewPager and are filled
 * asynchronously, so list() finds each one by the adapter type it wraps, and openFlow waits until
 * both exist. Several fields on FlowPassengerActivity and FlowPassengerCheckboxAdapter are static,
 * which is why @Before resets them. The fake server's flowRecords table is read directly, and the
 * tests expect status "1" before approval and "2" after.
 */
package com.renvovik.oppein.ui.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonObject;
import com.renvovik.oppein.AppTest;
import com.renvovik.oppein.R;
import com.renvovik.oppein.adapter.FlowPassengerAdapter;
import com.renvovik.oppein.adapter.FlowPassengerCheckboxAdapter;
import com.renvovik.oppein.entity.FlowPessengerInfo;
import com.renvovik.oppein.widget.XListView;

/** Customer flow: the role from the menu, the two lists, a record's detail, adding walk-in customers, approving. */
public class FlowTest extends AppTest {

	/**
	 * JUnit makes a new instance for each test, so this starts at zero and the first submit of a
	 * test never waits.
	 */
	private long lastSubmit;

	/**
	 * Runs before every test because static state survives from one test to the next within the
	 * same class loader.
	 */
	@Before
	public void leaveApprovalMode() {
		// the static approval mode of a flow screen an earlier test left open (the screen clears it when destroyed)
		FlowPassengerCheckboxAdapter.isShowCheckBox = false;
		// and the role and choices it left (a new process starts with role 1 and no choices)
		FlowPassengerActivity.isShopManager = 1;
		FlowPassengerActivity.flowCheckboxInfo = null;
	}

	private static FlowPassengerActivity openFlow(String user, String password) {
		// The menu label opens the screen, and list() returns null for a page until its adapter is
		// set, so both pages are polled before the test goes on.
		FlowPassengerActivity flow = open(login(user, password), "顾客流量", FlowPassengerActivity.class);
		waitFor(() -> list(flow, false) != null && list(flow, true) != null);
		settle();
		return flow;
	}

	/** The list page of the flow screen: the approved one or the not-approved one. */
	private static XListView list(FlowPassengerActivity flow, boolean approved) {
		// Pages are looked up by their adapter rather than by index, so the result does not depend
		// on the order in which the pager adds its children.
		ViewGroup pager = (ViewGroup) flow.findViewById(R.id.arrival_vp);
		for (int i = 0; i < pager.getChildCount(); i++) {
			XListView l = (XListView) pager.getChildAt(i).findViewById(R.id.flow_listView);
			// XListView wraps its adapter in a HeaderViewListAdapter for the header and footer; a
			// page that has not loaded yet has no adapter at all, and it is skipped.
			Object a = l.getAdapter() == null ? null : ((HeaderViewListAdapter) l.getAdapter()).getWrappedAdapter();
			if (approved ? a instanceof FlowPassengerAdapter : a instanceof FlowPassengerCheckboxAdapter) {
				return l;
			}
		}
		// Null means neither page holds the wanted adapter yet.
		return null;
	}

	/** The customers a list holds, top down. */
	private static List<String> names(XListView l) {
		List<String> names = new ArrayList<String>();
		HeaderViewListAdapter a = (HeaderViewListAdapter) l.getAdapter();
		// The count is read from the wrapped adapter so that the header and footer rows are never
		// taken for customers.
		for (int i = 0; i < a.getWrappedAdapter().getCount(); i++) {
			names.add(((FlowPessengerInfo) a.getWrappedAdapter().getItem(i)).getCustName());
		}
		return names;
	}

	/** The texts of row i as the list shows it. */
	private static String row(XListView l, int i) {
		// populateItems lays the rows out so that child views exist to be read.
		shadowOf(l).populateItems();
		// The child index adds one for the header and subtracts the first visible position; with
		// nothing scrolled, row 0 is child 1.
		View v = l.getChildAt(i + 1 - l.getFirstVisiblePosition());
		return ((TextView) v.findViewById(R.id.traffic_name_tv)).getText() + " " + ((TextView) v.findViewById(R.id.traffic_time_tv)).getText()
				+ " " + ((TextView) v.findViewById(R.id.traffic_receive_time_tv)).getText() + " "
				+ ((TextView) v.findViewById(R.id.traffic_intention_tv)).getText();
	}

	private static boolean shown(String text) {
		// The check for a missing toast lets waitFor poll this before any toast has been shown.
		return ShadowToast.getLatestToast() != null && text.equals(notice());
	}

	private static List<String> statuses() {
		List<String> s = new ArrayList<String>();
		for (int i = 0; i < server.table("flowRecords").size(); i++) {
			JsonObject r = server.table("flowRecords").get(i).getAsJsonObject();
			// Each entry joins the customer name and status, for example a name followed by "2"
			// for an approved record, so a single contains() checks both.
			s.add(r.get("custName").getAsString() + r.get("status").getAsString());
		}
		return s;
	}

	/** Taps submit as a user would: not twice within the 800 ms the form drops. */
	private void submit(FlowPassengerEdit edit) {
		// A 900 ms gap leaves a 100 ms margin over the 800 ms the form ignores repeat taps for.
		waitFor(() -> System.currentTimeMillis() - lastSubmit > 900);
		edit.findViewById(R.id.flow_submit).performClick();
		lastSubmit = System.currentTimeMillis();
	}

	/** Picks entry i of the drop-down that the row opens. */
	private static void pick(FlowPassengerEdit edit, int rowId, int i) {
		edit.findViewById(rowId).performClick();
		// The row opens its drop-down as a PopupWindow, and the latest one the application shows
		// is the one just opened.
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView lv = (ListView) p.getContentView().findViewById(R.id.ins_pop_listview);
		shadowOf(lv).populateItems();
		// The item is clicked together with its child view so that the list's listener gets the
		// same view a finger would give it.
		lv.performItemClick(lv.getChildAt(i), i, i);
	}

	/** The assistant's add form: fills name and phone, submits, and hands the result back to the flow screen. */
	private void add(FlowPassengerActivity flow, String name, String phone) {
		flow.findViewById(R.id.flow_bt).performClick();
		FlowPassengerEdit edit = next(flow, FlowPassengerEdit.class);
		type(edit, R.id.traf_name_et, name);
		type(edit, R.id.traf_phone_et, phone);
		submit(edit);
		waitFor(edit::isFinishing);
		// The form's result code and intent are handed to the flow screen by hand, and settle then
		// lets the screen's reload finish.
		shadowOf(flow).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		settle();
	}

	@Test
	public void theMenuMakesTheAssistantAddAndTheManagerApprove() {
		FlowPassengerActivity flow = openFlow("sunli", "222333");
		assertEquals("新增", text(flow, R.id.flow_bt));
		// The role is kept in a static field, 1 for the assistant and 2 for the manager, set from
		// the menu this login receives.
		assertEquals(1, FlowPassengerActivity.isShopManager);
		flow = openFlow("gaojun", "333444");
		assertEquals("审批", text(flow, R.id.flow_bt));
		assertEquals(2, FlowPassengerActivity.isShopManager);
	}

	@Test
	public void theTabsSwitchPagesAndHideTheButtonOnTheApprovedPage() {
		FlowPassengerActivity flow = openFlow("sunli", "222333");
		ViewPager vp = (ViewPager) flow.findViewById(R.id.arrival_vp);
		// The second tab moves the pager to page 1 and colours that tab and its underline with the
		// title colour.
		flow.findViewById(R.id.ca_tv2).performClick();
		settle();
		assertEquals(1, vp.getCurrentItem());
		int red = flow.getResources().getColor(R.color.common_title);
		assertEquals(red, ((TextView) flow.findViewById(R.id.ca_tv2)).getCurrentTextColor());
		assertEquals(flow.getResources().getColor(R.color.emp_right), ((TextView) flow.findViewById(R.id.ca_tv1)).getCurrentTextColor());
		assertEquals(red, ((ColorDrawable) flow.findViewById(R.id.ca_v2).getBackground()).getColor());
		// The add/approve button applies only to the not-yet-approved page, so it is hidden on the
		// approved one.
		assertEquals(View.GONE, flow.findViewById(R.id.flow_bt).getVisibility());
		flow.findViewById(R.id.ca_tv1).performClick();
		settle();
		assertEquals(0, vp.getCurrentItem());
		assertEquals(red, ((TextView) flow.findViewById(R.id.ca_tv1)).getCurrentTextColor());
		assertEquals(View.VISIBLE, flow.findViewById(R.id.flow_bt).getVisibility());
	}

	@Test
	public void theListsShowTheShopsRecordsRefreshAndLoadMore() {
		FlowPassengerActivity flow = openFlow("gaojun", "333444");
		XListView open = list(flow, false);
		// The manager sees the shop's three waiting records; row 0 is read from the row views, as
		// they are shown.
		assertEquals("[何静, 罗斌, 蔡琳]", names(open).toString());
		assertEquals("孙丽 上午 30分钟 橱柜", row(open, 0));
		XListView done = list(flow, true);
		// The approved list's first page holds five records, and a sixth waits on the next page.
		assertEquals("[梁芳, 邓超, 冯雪, 袁伟, 潘婷]", names(done).toString());
		shadowOf(done).populateItems();
		// The last child of the laid-out list is the footer, and tapping it loads the next page.
		done.getChildAt(done.getChildCount() - 1).performClick();
		settle();
		assertEquals("[梁芳, 邓超, 冯雪, 袁伟, 潘婷, 许亮]", names(done).toString());
		// Marking record 1 approved on the server and then pulling down reloads the first page, so
		// that record leaves the waiting list.
		server.first("flowRecords", "id", "1").addProperty("status", "2");
		pullDown(open);
		settle();
		assertEquals("[罗斌, 蔡琳]", names(open).toString());
	}

	@Test
	public void aListThatFailedToLoadFillsOnAPullDownNotAPullUp() {
		// The list route answers with nothing, so the first load leaves both pages without
		// adapters.
		answer("/oppein/app/custflow/list", req -> null);
		FlowPassengerActivity flow = open(login("gaojun", "333444"), "顾客流量", FlowPassengerActivity.class);
		// The pages are found by position here, because list() cannot find a page that has no
		// adapter.
		waitFor(() -> ((ViewGroup) flow.findViewById(R.id.arrival_vp)).getChildCount() == 2);
		settle();
		XListView open = (XListView) ((ViewGroup) flow.findViewById(R.id.arrival_vp)).getChildAt(0).findViewById(R.id.flow_listView);
		// With the normal answers back, a pull up must still not fill the empty page (its adapter
		// stays null), while a pull down does.
		restoreRoutes();
		pullUp(open);
		settle();
		assertNull(open.getAdapter());
		pullDown(open);
		settle();
		assertEquals(open, list(flow, false));
		assertEquals("[何静, 罗斌, 蔡琳]", names(open).toString());
	}

	@Test
	public void tapsAScreenCannotServeAfterAFailedMenuOrChoiceListDoNothing() {
		// Both the menu and the choice-list loads fail, so the role and the drop-down options are
		// never set.
		answer("/oppein/app/custflow/menu", req -> null);
		answer("/oppein/app/custflow/combox", req -> null);
		FlowPassengerActivity flow = open(login("sunli", "222333"), "顾客流量", FlowPassengerActivity.class);
		settle();
		assertEquals("服务端异常，访问出错", notice());
		// Neither the tab nor the button may act now: no page change can open anything and no
		// screen is started.
		flow.findViewById(R.id.ca_tv2).performClick();
		flow.findViewById(R.id.flow_bt).performClick();
		assertNull(shadowOf(flow).getNextStartedActivity());
		restoreRoutes();
		// This time only the menu fails; the add form still works and saves a record with status
		// "1".
		answer("/oppein/app/custflow/menu", req -> null);
		flow = open(login("sunli", "222333"), "顾客流量", FlowPassengerActivity.class);
		settle();
		add(flow, "周敏", "13712345678");
		assertEquals("1", server.first("flowRecords", "custName", "周敏").get("status").getAsString());
		restoreRoutes();
		// A successful open by the manager first, so the static role is the manager's when the
		// next screen's menu fails.
		openFlow("gaojun", "333444");
		answer("/oppein/app/custflow/menu", req -> null);
		FlowPassengerActivity managers = open(login("gaojun", "333444"), "顾客流量", FlowPassengerActivity.class);
		settle();
		// With no menu loaded, the approve tap must not bring up the approval bar.
		managers.findViewById(R.id.flow_bt).performClick();
		assertEquals(View.GONE, managers.findViewById(R.id.flow_bottom).getVisibility());
	}

	/** Drags the list down far enough to refresh, as a finger would. */
	@Test
	public void aRowOpensTheRecordsDetail() {
		FlowPassengerActivity flow = openFlow("sunli", "222333");
		XListView open = list(flow, false);
		shadowOf(open).populateItems();
		// Position 0 is the header row, so tapping it starts nothing; position 1 opens the first
		// record.
		open.performItemClick(open.getChildAt(0), 0, 0);
		assertNull(shadowOf(flow).getNextStartedActivity());
		open.performItemClick(open.getChildAt(1), 1, 1);
		FlowPassengerText detail = next(flow, FlowPassengerText.class);
		// The detail shows every field of the record in the order its views are read here, joined
		// by spaces.
		assertEquals("2025-03-12 10:20 何静 13912340001 番禺区市桥街1号 橱柜 上午 30分钟 看样板间 番禺店 孙丽",
				text(detail, R.id.traf_time_tv) + " " + text(detail, R.id.traf_name_et) + " " + text(detail, R.id.traf_phone_et) + " "
						+ text(detail, R.id.traf_address_et) + " " + text(detail, R.id.traf_intention_et) + " "
						+ text(detail, R.id.traf_section_et) + " " + text(detail, R.id.traf_receive_et) + " "
						+ text(detail, R.id.traf_remark_et) + " " + text(detail, R.id.postname) + " " + text(detail, R.id.name_tv));
		assertTrue(detail.findViewById(R.id.market_left_iv).isEnabled());
		assertFalse(detail.findViewById(R.id.market_right_iv).isEnabled());
	}

	@Test
	public void theAssistantAddsAWalkInCustomer() {
		FlowPassengerActivity flow = openFlow("sunli", "222333");
		flow.findViewById(R.id.flow_bt).performClick();
		FlowPassengerEdit edit = next(flow, FlowPassengerEdit.class);
		// A new form starts with the first intention, time slot and receive time preselected.
		assertEquals("橱柜 上午 10分钟", text(edit, R.id.traf_intention_et) + " " + text(edit, R.id.traf_section_et) + " " + text(edit, R.id.traf_receive_et));
		submit(edit);
		// An empty name is refused with a notice and the form stays open.
		waitFor(() -> shown("客户姓名不能为空"));
		assertFalse(edit.isFinishing());
		type(edit, R.id.traf_name_et, "周敏");
		type(edit, R.id.traf_phone_et, "13712345678");
		type(edit, R.id.traf_address_et, "番禺区桥南街");
		// The right-hand choice is the one stored as sex "2" on the saved record.
		edit.findViewById(R.id.market_right_rl).performClick();
		// Entries 1, 2 and 3 of the three drop-downs become the codes checked below: intention
		// "02", time slot "EV" and a receive time of 40.
		pick(edit, R.id.intention_rl, 1);
		pick(edit, R.id.time_rl, 2);
		pick(edit, R.id.receive_rl, 3);
		submit(edit);
		waitFor(() -> shown("登记成功"));
		waitFor(edit::isFinishing);
		// The form finishes with result code 2, which the flow screen takes as a record added.
		assertEquals(2, shadowOf(edit).getResultCode());
		JsonObject r = server.first("flowRecords", "custName", "周敏");
		assertEquals("1010 1 2 13712345678 番禺区桥南街 02 衣柜 EV 晚上 40 孙丽 番禺店", r.get("userId").getAsString() + " "
				+ r.get("status").getAsString() + " " + r.get("sex").getAsString() + " " + r.get("phone").getAsString() + " "
				+ r.get("address").getAsString() + " " + r.get("custIntent").getAsString() + " " + r.get("custIntentName").getAsString() + " "
				+ r.get("timeSlot").getAsString() + " " + r.get("timeSoltName").getAsString() + " " + r.get("times").getAsString() + " "
				+ r.get("empName").getAsString() + " " + r.get("branchName").getAsString());
		shadowOf(flow).receiveResult(edit.getIntent(), 2, shadowOf(edit).getResultIntent());
		settle();
		// The new record goes to the top of the waiting list, and the list keeps three rows.
		assertEquals("[周敏, 何静, 罗斌]", names(list(flow, false)).toString());
		assertEquals("孙丽 晚上 40分钟 衣柜", row(list(flow, false), 0));
	}

	@Test
	public void theManagerApprovesOneThenAll() {
		FlowPassengerActivity flow = openFlow("sunli", "222333");
		add(flow, "周敏", "13712345678");
		// A second record with an empty phone is accepted, so the phone is optional.
		add(flow, "吴刚", "");
		flow = openFlow("gaojun", "333444");
		XListView open = list(flow, false);
		// The records just added come first, newest on top, ahead of the three seeded ones.
		assertEquals("[吴刚, 周敏, 何静, 罗斌, 蔡琳]", names(open).toString());
		flow.findViewById(R.id.flow_bt).performClick();
		// In approval mode the button becomes a cancel, and the bottom bar with select-all and
		// approve appears.
		assertEquals("取消", text(flow, R.id.flow_bt));
		assertEquals(View.VISIBLE, flow.findViewById(R.id.flow_bottom).getVisibility());
		shadowOf(open).populateItems();
		// Child 2 is the second record, because child 0 is the header.
		open.getChildAt(2).findViewById(R.id.check_rl).performClick();
		flow.findViewById(R.id.flow_approval_bt).performClick();
		waitFor(() -> shown("审批成功1条"));
		settle();
		assertEquals("[吴刚, 何静, 罗斌, 蔡琳]", names(list(flow, false)).toString());
		// The approved record moves to the top of the approved list, whose first page still shows
		// five.
		assertEquals("[周敏, 梁芳, 邓超, 冯雪, 袁伟]", names(list(flow, true)).toString());
		// Select-all checks every waiting record, and its label switches to the clear action.
		flow.findViewById(R.id.flow_select_bt).performClick();
		assertEquals("清空", text(flow, R.id.flow_select_bt));
		flow.findViewById(R.id.flow_approval_bt).performClick();
		waitFor(() -> shown("审批成功4条"));
		settle();
		// After approving, the select button goes back to select-all, and the waiting list is
		// empty.
		assertEquals("全选", text(flow, R.id.flow_select_bt));
		assertEquals("[]", names(list(flow, false)).toString());
		flow.findViewById(R.id.flow_select_bt).performClick();
		assertEquals("清空", text(flow, R.id.flow_select_bt));
		assertEquals("[吴刚, 周敏, 何静, 罗斌, 蔡琳]", names(list(flow, true)).toString());
		// Both approved records are "2" on the server, while a record that never appeared in this
		// list stays "1".
		assertTrue(statuses().contains("吴刚2") && statuses().contains("蔡琳2") && statuses().contains("韩梅1"));
	}

	@Test
	public void approvingNothingIsRefusedAndCancelOrTheApprovedTabHideTheBar() {
		FlowPassengerActivity flow = openFlow("gaojun", "333444");
		// The statuses are saved first so that the end of the test can prove nothing was approved.
		List<String> before = statuses();
		flow.findViewById(R.id.flow_bt).performClick();
		XListView open = list(flow, false);
		shadowOf(open).populateItems();
		// Row child 1, the first record, shows its checkbox group once approval mode is on.
		assertEquals(View.VISIBLE, open.getChildAt(1).findViewById(R.id.check_box_group).getVisibility());
		flow.findViewById(R.id.flow_approval_bt).performClick();
		assertEquals("请选择审批项！", notice());
		// Two taps select all and then clear, leaving nothing chosen, so approve must refuse
		// again.
		flow.findViewById(R.id.flow_select_bt).performClick();
		flow.findViewById(R.id.flow_select_bt).performClick();
		assertEquals("全选", text(flow, R.id.flow_select_bt));
		// The toast is reset so that the second refusal is a fresh toast and not the earlier one.
		ShadowToast.reset();
		flow.findViewById(R.id.flow_approval_bt).performClick();
		assertEquals("请选择审批项！", notice());
		// The approved tab hides the bar, and returning to the waiting tab shows it again because
		// approval mode is still on.
		flow.findViewById(R.id.ca_tv2).performClick();
		settle();
		assertEquals(View.GONE, flow.findViewById(R.id.flow_bottom).getVisibility());
		flow.findViewById(R.id.ca_tv1).performClick();
		settle();
		assertEquals(View.VISIBLE, flow.findViewById(R.id.flow_bottom).getVisibility());
		// Tapping the cancel leaves approval mode, hides the bar and hides the row checkboxes.
		flow.findViewById(R.id.flow_bt).performClick();
		settle();
		assertEquals("审批", text(flow, R.id.flow_bt));
		assertEquals(View.GONE, flow.findViewById(R.id.flow_bottom).getVisibility());
		shadowOf(open).populateItems();
		assertEquals(View.GONE, open.getChildAt(1).findViewById(R.id.check_box_group).getVisibility());
		assertEquals(before, statuses());
	}

	@Test
	public void theFormCutsLongTextAndChecksThePhone() {
		FlowPassengerActivity flow = openFlow("sunli", "222333");
		flow.findViewById(R.id.flow_bt).performClick();
		FlowPassengerEdit edit = next(flow, FlowPassengerEdit.class);
		// Nine characters are cut to eight, and a notice gives the limit.
		type(edit, R.id.traf_name_et, "一二三四五六七八九");
		assertEquals("一二三四五六七八", text(edit, R.id.traf_name_et));
		assertEquals("字符长度限制为8字符", notice());
		// Thirteen digits are cut to twelve, and the phone notice appears.
		type(edit, R.id.traf_phone_et, "1371234567890");
		assertEquals("137123456789", text(edit, R.id.traf_phone_et));
		assertEquals("电话号码输入有误！", notice());
		View phone = edit.findViewById(R.id.traf_phone_et);
		phone.requestFocus();
		// A seven-digit phone is refused when submitting.
		type(edit, R.id.traf_phone_et, "1371234");
		ShadowToast.reset();
		submit(edit);
		assertEquals("电话号码输入有误！", notice());
		// Moving the focus off the field does not let a five-digit phone through on submit.
		type(edit, R.id.traf_phone_et, "12345");
		phone.requestFocus();
		edit.findViewById(R.id.traf_address_et).requestFocus();
		ShadowToast.reset();
		submit(edit);
		assertEquals("电话号码输入有误！", notice());
		settle();
		// The server still holds its twelve seeded records, so no refused submit saved anything.
		assertEquals(12, server.table("flowRecords").size());
		phone.requestFocus();
		type(edit, R.id.traf_phone_et, "13712345678");
		edit.findViewById(R.id.traf_address_et).requestFocus();
		// A phone that was valid when the field lost focus and was then shortened is still checked
		// again on submit.
		type(edit, R.id.traf_phone_et, "123");
		ShadowToast.reset();
		submit(edit);
		waitFor(() -> shown("电话号码输入有误！"));
		settle();
		assertFalse(edit.isFinishing());
		assertEquals(12, server.table("flowRecords").size());
	}
}
