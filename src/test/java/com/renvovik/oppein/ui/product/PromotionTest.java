/*
 * Robolectric tests cover the promotion screens. PromotionActivities holds one XListView per
 * product type, switched by the title bar's right title and paged through each list's footer.
 * PromotionDetail shows one promotion, with its HTML content loaded into a WebView. Tests reach
 * the list through promotions(). Before loading, they reshape the server table or the reply to
 * check empty and null answers.
 */
package com.renvovik.oppein.ui.product;

import static com.renvovik.oppein.widget.XLists.count;
import static com.renvovik.oppein.widget.XLists.footer;
import static com.renvovik.oppein.widget.XLists.offersMore;
import static com.renvovik.oppein.widget.XLists.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.renvovik.oppein.AppTest;
import com.renvovik.oppein.R;
import com.renvovik.oppein.widget.TitleBarView;
import com.renvovik.oppein.widget.XListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PromotionTest extends AppTest {

	/**
	 * Logs in anew on every call, so each test starts from a fresh MainActivity.
	 */
	private static PromotionActivities promotions() {
		return open(login("wangwei", "123456"), "促销活动", PromotionActivities.class);
	}

	/**
	 * Opens the first row (position 1, past the header) and waits on tv_img, since the detail
	 * loads asynchronously. It then checks the summary, the time range, that the WebView received
	 * data containing content, and the back label.
	 */
	private static void readFirst(PromotionActivities a, XListView list, String name, String summary, String time, String content) {
		list.performItemClick(null, 1, 1);
		PromotionDetail d = next(a, PromotionDetail.class);
		waitFor(() -> name.equals(text(d, R.id.tv_img)));
		assertEquals(summary, text(d, R.id.tv_proName));
		assertEquals(time, text(d, R.id.tv_timenum));
		assertTrue(shadowOf((WebView) d.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data.contains(content));
		assertEquals("优惠活动", ((TitleBarView) d.findViewById(R.id.title_bar)).getBackDescribe().getText().toString());
	}

	@Test
	public void eachTabListsThePromotionsOfItsProductTypeTenAPage() {
		PromotionActivities a = promotions();
		XListView wardrobes = (XListView) a.findViewById(R.id.lv_promoption);
		// Ten rows make one page. With eleven server rows, the footer loads exactly one more and
		// then stops offering more.
		waitFor(() -> count(wardrobes) == 10);
		assertEquals("【衣柜焕新季】", row(wardrobes, 0, R.id.tv_title));
		assertEquals("活动时间  ：2014-10-01 至 2014-10-31", row(wardrobes, 0, R.id.tv_time));
		// pro_isValid differs between rows 1 and 2, so the flag follows each row's data.
		assertEquals(View.VISIBLE, wardrobes.getAdapter().getView(1, null, wardrobes).findViewById(R.id.pro_isValid).getVisibility());
		// Long titles are cut and end in ... inside the brackets.
		assertEquals("【推拉门衣柜买一送...】", row(wardrobes, 1, R.id.tv_title));
		assertEquals(View.GONE, wardrobes.getAdapter().getView(2, null, wardrobes).findViewById(R.id.pro_isValid).getVisibility());
		assertTrue(offersMore(wardrobes));
		footer(wardrobes).performClick();
		waitFor(() -> count(wardrobes) == 11);
		assertFalse(offersMore(wardrobes));

		((TitleBarView) a.findViewById(R.id.title_bar)).getTitleRight().performClick();
		// The second tab loads its own list and hides the first.
		XListView kitchens = (XListView) a.findViewById(R.id.lv_promoption1);
		waitFor(() -> count(kitchens) == 2);
		assertEquals(View.GONE, wardrobes.getVisibility());
		assertEquals("【台面升级】", row(kitchens, 1, R.id.tv_title));
	}

	@Test
	public void aPromotionOfEachTypeShowsItsDetail() {
		PromotionActivities a = promotions();
		XListView wardrobes = (XListView) a.findViewById(R.id.lv_promoption);
		waitFor(() -> count(wardrobes) > 0);
		readFirst(a, wardrobes, "衣柜焕新季", "全屋衣柜八折", "2014-10-01 至 2014-10-31", "八折");

		((TitleBarView) a.findViewById(R.id.title_bar)).getTitleRight().performClick();
		XListView kitchens = (XListView) a.findViewById(R.id.lv_promoption1);
		waitFor(() -> count(kitchens) > 0);
		readFirst(a, kitchens, "橱柜金秋钜惠", "橱柜送水槽", "2014-10-01 至 2014-11-15", "不锈钢水槽");
	}

	@Test
	public void noPromotionsSaysSo() {
		// Empties the table with repeated remove(0), so the first request finds nothing.
		while (server.table("promotions").size() > 0) {
			server.table("promotions").remove(0);
		}
		promotions();
		waitFor(() -> ShadowToast.getLatestToast() != null && "暂无数据".equals(notice()));
	}

	@Test
	public void aDetailShowsItsContentAsWrittenAndNothingForANullAnswer() {
		// The %, # and markup check that the content reaches the WebView exactly as stored, with
		// no escaping or format expansion.
		String content = "<p>满1000减10%，#2款任选</p>";
		server.first("promotions", "promId", "M01").addProperty("content", content);
		login("wangwei", "123456");
		PromotionDetail d = start(PromotionDetail.class, new Intent().putExtra("promId", "M01"));
		waitFor(() -> "衣柜焕新季".equals(text(d, R.id.tv_img)));
		assertEquals(content, shadowOf((WebView) d.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data);
		// A literal null reply must not crash the detail; its time field stays empty.
		answer("/oppein/promotionHttp/queryPromotionInfo", req -> "null");
		PromotionDetail none = start(PromotionDetail.class, new Intent().putExtra("promId", "M01"));
		settle();
		assertEquals("", text(none, R.id.tv_timenum));
	}

	@Test
	public void aNullPageOrANullEntryLeavesTheListUsable() {
		// The first tab's request carries productTypeName 2 and gets a null page, hence the toast.
		// The other tab gets a page holding one null entry.
		answer("/oppein/promotionHttp/queryPromotion", req -> "2".equals(req.get("productTypeName")) ? "null" : "[null]");
		PromotionActivities a = promotions();
		waitFor(() -> ShadowToast.getLatestToast() != null && "暂无数据".equals(notice()));
		((TitleBarView) a.findViewById(R.id.title_bar)).getTitleRight().performClick();
		XListView kitchens = (XListView) a.findViewById(R.id.lv_promoption1);
		waitFor(() -> count(kitchens) == 1);
		// The null entry renders as a row whose time label shows only its prefix.
		assertEquals("活动时间  ：", row(kitchens, 0, R.id.tv_time));
		kitchens.performItemClick(null, 1, 1);
		// Tapping that blank row starts no activity.
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
