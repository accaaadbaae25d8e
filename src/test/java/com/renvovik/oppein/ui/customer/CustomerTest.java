/*
 * Drives the customer relationship screens under Robolectric, from login through the main menu to
 * the customer center, a customer's detail and the route screen for its address. center() logs in
 * and waits for the first list, and detail() taps a row and waits for the detail layout.
 * returnTo() replays the result and the pause/resume cycle that a real return to the center would
 * bring. The tests depend on the fake server's seeded rows, for instance one user having eleven
 * customers so that the second page holds exactly one.
 */
package com.renvovik.oppein.ui.customer;

import static com.renvovik.oppein.widget.XLists.count;
import static com.renvovik.oppein.widget.XLists.footer;
import static com.renvovik.oppein.widget.XLists.offersMore;
import static com.renvovik.oppein.widget.XLists.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.renvovik.oppein.AppTest;
import com.renvovik.oppein.R;
import com.renvovik.oppein.widget.TitleBarView;
import com.renvovik.oppein.widget.XListView;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class CustomerTest extends AppTest {

	/**
	 * The id must exist in the current layout: a missing view comes back null and getVisibility
	 * would throw instead of returning false.
	 */
	private static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** Brings a screen back to the front after the screen it started ended with resultCode. */
	private static void returnTo(Activity a, Activity from, int resultCode) {
		// Robolectric does not hand a finished child's result to the parent by itself, so it is
		// delivered here with the child's own intent.
		shadowOf(a).receiveResult(from.getIntent(), resultCode, null);
		// Pause and resume are called reflectively so that whatever the screen does on returning
		// to the front runs; the follow test only sees its updated lists through this.
		ReflectionHelpers.callInstanceMethod(a, "onPause");
		ReflectionHelpers.callInstanceMethod(a, "onResume");
	}

	private static CustomerCenter center(String user, String password) {
		CustomerCenter c = open(login(user, password), "客户关系", CustomerCenter.class);
		// Loading is asynchronous, so the center is only returned once the first list is visible.
		waitFor(() -> shown(c, R.id.list_undone));
		return c;
	}

	private static CustomerDetail detail(CustomerCenter c, XListView list, int i) {
		// Positions are offset by one for the list's header row, so customer 0 is clicked at
		// position 1.
		list.performItemClick(null, i + 1, i + 1);
		CustomerDetail d = next(c, CustomerDetail.class);
		waitFor(() -> shown(d, R.id.ll));
		return d;
	}

	@Test
	public void myCustomersComeTenAPageAndTheFooterLoadsTheRest() {
		CustomerCenter c = center("wangwei", "123456");
		XListView mine = (XListView) c.findViewById(R.id.list_undone);
		// The first page stops at ten rows, and offersMore confirms that the footer still promises
		// another page.
		assertEquals(10, count(mine));
		assertEquals("张明", row(mine, 0, R.id.name));
		assertTrue(offersMore(mine));
		footer(mine).performClick();
		// The footer loads page two, which holds only the eleventh customer, so the count goes
		// from 10 to 11 and the footer then stops offering more.
		waitFor(() -> count(mine) == 11);
		settle();
		assertEquals("朱红", row(mine, 10, R.id.name));
		assertEquals("暂无", row(mine, 10, R.id.phone));
		assertFalse(offersMore(mine));
	}

	@Test
	public void aFollowedCustomerIsListedUnderFollowedUntilUnfollowed() {
		CustomerCenter c = center("wangwei", "123456");
		CustomerDetail d = detail(c, (XListView) c.findViewById(R.id.list_undone), 0);
		assertEquals("张明", text(d, R.id.name));
		assertEquals("020-81230001", text(d, R.id.phone2));
		TitleBarView tb = (TitleBarView) d.findViewById(R.id.title_bar);
		assertEquals("我的客户", tb.getBackDescribe().getText().toString());
		assertEquals("关注", tb.getBtn_right_tv().getText().toString());
		tb.getll_right().performClick();
		waitFor(() -> "取消".equals(tb.getBtn_right_tv().getText().toString()));
		assertEquals("操作成功", notice());
		// Following sets result code 1212 on the detail, and returnTo passes that same code back
		// to the center.
		assertEquals(1212, shadowOf(d).getResultCode());
		returnTo(c, d, 1212);
		waitFor(() -> shown(c, R.id.list_undone));

		TitleBarView ctb = (TitleBarView) c.findViewById(R.id.title_bar);
		// The title's right button switches the center to the followed list.
		ctb.getTitleRight().performClick();
		XListView followed = (XListView) c.findViewById(R.id.list_unvisit);
		waitFor(() -> shown(c, R.id.list_unvisit));
		// The user already follows one customer, so the newly followed one is the second of two
		// rows.
		assertEquals(2, count(followed));
		assertEquals("张明", row(followed, 1, R.id.name));

		d = detail(c, followed, 1);
		TitleBarView tb2 = (TitleBarView) d.findViewById(R.id.title_bar);
		assertEquals("我的关注", tb2.getBackDescribe().getText().toString());
		tb2.getll_right().performClick();
		waitFor(() -> "关注".equals(tb2.getBtn_right_tv().getText().toString()));
		// After unfollowing, the server's attentions table holds one row for user 1001.
		assertEquals(1, server.find("attentions", "userId", "1001").size());
		returnTo(c, d, 1212);
		// Both conditions are polled together because the list is visible before its reload brings
		// it down to one row.
		waitFor(() -> shown(c, R.id.list_unvisit) && count(followed) == 1);
		assertEquals("陈静", row(followed, 0, R.id.name));
	}

	@Test
	public void theAddressOpensTheRouteFromHereAndItsStepsForEachWayToGo() {
		// Fixes the device position that the route starts from; it is cleared in finally so that
		// later tests in the same JVM do not inherit it.
		System.setProperty("baidu.location", "23.12,113.25");
		try {
			CustomerCenter c = center("wangwei", "123456");
			CustomerDetail d = detail(c, (XListView) c.findViewById(R.id.list_undone), 0);
			((View) d.findViewById(R.id.address).getParent()).performClick();
			RoutePlanDemo r = next(d, RoutePlanDemo.class);
			assertEquals("广州市白云区机场路1号", text(r, R.id.end));
			waitFor(() -> shown(r, R.id.next));
			BaiduMap map = ((MapView) r.findViewById(R.id.map)).getMap();
			r.findViewById(R.id.next).performClick();
			// Driving is the default way, so the first step shown in the map's info window reads
			// as a drive.
			assertTrue(((TextView) map.getInfoWindow().getView()).getText().toString().startsWith("驾车约"));
			// Choosing walking replans the route, so the test waits for the next button again
			// before stepping.
			r.findViewById(R.id.walk).performClick();
			waitFor(() -> shown(r, R.id.next));
			r.findViewById(R.id.next).performClick();
			assertTrue(((TextView) map.getInfoWindow().getView()).getText().toString().startsWith("步行约"));
		} finally {
			System.clearProperty("baidu.location");
		}
	}

	@Test
	public void emptyListsAndBlankFieldsSaySo() {
		// This second user has no followed customers, and customer C11 has none of the optional
		// fields filled.
		CustomerCenter c = center("lina", "654321");
		((TitleBarView) c.findViewById(R.id.title_bar)).getTitleRight().performClick();
		waitFor(() -> shown(c, R.id.list_unvisit));
		assertEquals(0, count((XListView) c.findViewById(R.id.list_unvisit)));
		assertEquals("暂无数据", notice());

		// The detail is started directly with the extras a list tap would supply, customerId and
		// the back label, so the test does not depend on where C11 falls in any list.
		Intent i = new Intent(c, CustomerDetail.class).putExtra("customerId", "C11").putExtra("backto", "我的客户");
		CustomerDetail d = start(CustomerDetail.class, i);
		waitFor(() -> shown(d, R.id.ll));
		// Every optional field falls back to the same placeholder text when the server leaves it
		// blank.
		for (int id : new int[] { R.id.phone, R.id.phone2, R.id.address, R.id.level, R.id.branch, R.id.source, R.id.remark }) {
			assertEquals("暂无", text(d, id));
		}
	}
}
