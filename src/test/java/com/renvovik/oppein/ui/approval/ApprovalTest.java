/*
 * Drives the mobile-approval flow: the tile on the main screen, the pending and approved tabs, and
 * the detail screen with its order lines and audit record. It also covers agreeing and rejecting
 * against the stub server's approvals and approvalRecords tables. Both actions pass through the
 * gesture lock. Tests save patterns directly through OppeInApp's lock helper and draw them with
 * synthetic touch events on the lock views. Results between screens are handed back with giveBack,
 * because Robolectric does not deliver them itself. Per-user state sits in Path.ph under keys
 * built from the login name plus a suffix: firstLogin for the setup prompt and failec for wrong
 * tries.
 */
package com.renvovik.oppein.ui.approval;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonObject;
import com.renvovik.core.utils.Path;
import com.renvovik.oppein.AppTest;
import com.renvovik.oppein.OppeInApp;
import com.renvovik.oppein.R;
import com.renvovik.oppein.entity.ApprovalInfo;
import com.renvovik.oppein.entity.ApprovalRecord;
import com.renvovik.oppein.ui.LoginActivity;
import com.renvovik.oppein.widget.LockPatternView;

public class ApprovalTest extends AppTest {

	/** An L down the left column and one step right: cells row * 3 + column. */
	private static final int[] L = { 0, 3, 6, 7 };

	/**
	 * A Z: the top row, then the centre, then bottom left; five cells, so it passes the four-point
	 * minimum and never matches L.
	 */
	private static final int[] Z = { 0, 1, 2, 4, 6 };

	/**
	 * Logs in as wangwei, whose rights include the 移动审批 tile, and opens that tile from the main
	 * screen.
	 */
	private ApprovalActivity approvals() {
		return open(login("wangwei", "123456"), "移动审批", ApprovalActivity.class);
	}

	/** The customers the list of the screen shows, in order. */
	private static List<String> names(Activity a) {
		// A pull-down header makes the list wrap its adapter in a HeaderViewListAdapter, so rows
		// are read from the wrapped adapter; no adapter yet gives an empty list.
		ListAdapter ad = ((ListView) a.findViewById(R.id.listview_approval)).getAdapter();
		List<String> n = new ArrayList<String>();
		for (int i = 0; ad != null && i < ((HeaderViewListAdapter) ad).getWrappedAdapter().getCount(); i++) {
			n.add(((ApprovalInfo) ((HeaderViewListAdapter) ad).getWrappedAdapter().getItem(i)).getCustName());
		}
		return n;
	}

	private static void tapRow(Activity a, int position) {
		ListView l = (ListView) a.findViewById(R.id.listview_approval);
		// Positions include the header at 0, so position 1 is the first application, as
		// names(a).get(0).
		l.performItemClick(null, position, position);
	}

	/** Opens the first pending application (朱军, SP0111, a discount) from the main screen. */
	private ApprovalDetailActivity pendingDetail() {
		ApprovalActivity a = approvals();
		// Ten rows mean the first page of pending applications has loaded.
		waitFor(() -> names(a).size() == 10);
		tapRow(a, 1);
		ApprovalDetailActivity d = next(a, ApprovalDetailActivity.class);
		// The name field is filled when the detail request answers, so non-empty text marks the
		// screen as loaded.
		waitFor(() -> text(d, R.id.approval_name_tv).length() > 0);
		return d;
	}

	/** Taps the view showing that text. */
	private static void tap(View root, String text) {
		View v = find(root, text);
		if (v == null) {
			throw new AssertionError("no " + text);
		}
		v.performClick();
	}

	private static View find(View v, String text) {
		// Depth-first search for the first TextView, buttons included, whose text equals the given
		// string exactly.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), text);
			if (f != null) {
				return f;
			}
		}
		return null;
	}

	private static void tap(Activity a, String text) {
		tap(a.getWindow().getDecorView(), text);
	}

	/** Draws a pattern on the lock view with the finger: down on the first cell, through the others, up. */
	private static void draw(Activity a, int id, int... cells) {
		View v = a.findViewById(id);
		long t = SystemClock.uptimeMillis();
		float x = 0, y = 0;
		for (int i = 0; i < cells.length; i++) {
			// Cell c sits at column c % 3 and row c / 3, and its centre is (2k+1)/6 of the view's
			// size; cell 7 on a 300×300 view gives x = 300·3/6 = 150, y = 300·5/6 = 250.
			x = v.getWidth() * (cells[i] % 3 * 2 + 1) / 6f;
			y = v.getHeight() * (cells[i] / 3 * 2 + 1) / 6f;
			// Every event uses the same time and zero meta state; the first cell gets a down, each
			// later cell a move.
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
		}
		// The up at the last point ends the drawing.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
		settle();
	}

	private static List<LockPatternView.Cell> cells(int... cells) {
		List<LockPatternView.Cell> p = new ArrayList<LockPatternView.Cell>();
		for (int c : cells) {
			// Cell.of takes row then column, so index 7 becomes row 2, column 1, the same cell
			// that draw touches.
			p.add(LockPatternView.Cell.of(c / 3, c % 3));
		}
		return p;
	}

	private static void savePattern(int... cells) {
		// Saving through the app's shared lock helper gives the user a pattern without going
		// through the create screen.
		OppeInApp.getmLockPatternUtils().saveLockPattern(cells(cells));
	}

	private static boolean checks(int... cells) {
		return OppeInApp.getmLockPatternUtils().checkPattern(cells(cells));
	}

	/** Hands the result the started screen set back to the screen that asked for it. */
	private static void giveBack(Activity from, Activity child) {
		// The child must already have called finish; its result code and data are then delivered
		// to the parent, matched by the child's own intent as the request.
		assertTrue(child.isFinishing());
		shadowOf(from).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** With a pattern saved, taps the button of the detail, draws the pattern on the check screen and hands back its result. */
	private static void passCheck(ApprovalDetailActivity d, String button) {
		savePattern(L);
		tap(d, button);
		PasswordUnlockGestureActivity u = next(d, PasswordUnlockGestureActivity.class);
		// Opened from the detail, the check screen is titled after the approval tile.
		assertEquals("移动审批", text(u, R.id.gesture_title));
		draw(u, R.id.gesturepwd_unlock_lockview, L);
		giveBack(d, u);
	}

	/** The check screen (as the detail opens it) of a user with a pattern. */
	private static PasswordUnlockGestureActivity checkScreen() {
		login("wangwei", "123456");
		savePattern(L);
		// isCheck is the extra the detail passes; without it the screen routes elsewhere, as
		// fromGuide shows.
		return start(PasswordUnlockGestureActivity.class, new Intent().putExtra("isCheck", true));
	}

	private static void waitNotice(String text) {
		// Requires a toast to exist before notice() reads it; tests call ShadowToast.reset()
		// between steps so an earlier toast with the same text cannot satisfy a later wait.
		waitFor(() -> ShadowToast.getLatestToast() != null && text.equals(notice()));
	}

	private static AlertDialog dialog() {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static JsonObject row(String orderId) {
		// Rows are the live JsonObjects of the stub's table, so addProperty on one changes what
		// the server answers next.
		return server.first("approvals", "orderId", orderId);
	}

	private static List<JsonObject> records(String orderId) {
		return server.find("approvalRecords", "orderId", orderId);
	}

	@Test
	public void theTitleTabsSwitchBetweenPendingAndApproved() {
		ApprovalActivity a = approvals();
		View left = a.findViewById(R.id.constact_group), right = a.findViewById(R.id.constact_all);
		assertEquals("主界面", text(a, R.id.back_decribe));
		// Both tabs use the fragment tag ApprovalActivity; the pending tab starts shown and its
		// own tab button disabled.
		assertTrue(a.getSupportFragmentManager().findFragmentByTag("ApprovalActivity") instanceof ApprovalPendingFragment);
		assertFalse(left.isEnabled());
		right.performClick();
		settle();
		Object approved = a.getSupportFragmentManager().findFragmentByTag("ApprovalActivity");
		assertTrue(approved instanceof Approvedfragment);
		right.performClick();
		settle();
		// Tapping the active approved tab again keeps the same fragment instance instead of
		// replacing it.
		assertSame(approved, a.getSupportFragmentManager().findFragmentByTag("ApprovalActivity"));
		left.performClick();
		settle();
		assertTrue(a.getSupportFragmentManager().findFragmentByTag("ApprovalActivity") instanceof ApprovalPendingFragment);
	}

	@Test
	public void thePendingListPagesRefreshesAndOpensAnApplication() {
		ApprovalActivity a = approvals();
		waitFor(() -> names(a).size() == 10);
		assertEquals("朱军", names(a).get(0));
		assertEquals("刘芳", names(a).get(9));
		assertFalse(names(a).contains("林雪"));
		// Tapping position 11, just past the ten rows and the header, loads one more row onto the
		// list.
		tapRow(a, 11);
		waitFor(() -> names(a).size() == 11);
		assertEquals("张明", names(a).get(10));
		// Marking SP0111 handled on the server and refreshing drops it from the list, so 马丽 moves
		// to the top and the list is back to one page of ten.
		row("SP0111").addProperty("isApprove", "1");
		((ApprovalPendingFragment) a.getSupportFragmentManager().findFragmentByTag("ApprovalActivity")).onRefresh();
		waitFor(() -> "马丽".equals(names(a).get(0)));
		assertEquals(10, names(a).size());
		tapRow(a, 2);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals("SP0109", i.getStringExtra("orderId"));
		assertEquals("12", i.getStringExtra("status"));
		// The default passed is true, so a missing isApproval extra would also fail this check.
		assertFalse(i.getBooleanExtra("isApproval", true));
	}

	@Test
	public void aPendingListThatLoadedEmptyShowsTheRowsAPullDownBrings() {
		// All pending rows are removed from the stub first, so the first load comes back empty and
		// shows the no-data notice.
		List<JsonObject> pending = server.find("approvals", "isApprove", "0");
		for (JsonObject r : pending) {
			server.table("approvals").remove(r);
		}
		ApprovalActivity a = approvals();
		waitNotice("暂无数据");
		assertTrue(names(a).isEmpty());
		// Two of the removed rows are put back before the pull-down, and the list must then show
		// just those two.
		server.table("approvals").add(pending.get(0));
		server.table("approvals").add(pending.get(1));
		pullDown((ListView) a.findViewById(R.id.listview_approval));
		waitFor(() -> names(a).size() == 2);
		assertEquals("[刘芳, 张明]", names(a).toString());
	}

	@Test
	public void aTapOnThePullDownHeaderOpensNothing() {
		ApprovalActivity a = approvals();
		waitFor(() -> names(a).size() == 10);
		// Position 0 is the pull-down header on either tab; getNextStartedActivity below would
		// return anything either tap started, so one check covers both taps.
		tapRow(a, 0);
		a.findViewById(R.id.constact_all).performClick();
		waitFor(() -> names(a).size() == 2);
		tapRow(a, 0);
		settle();
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void aNullAnswerLeavesEitherTabEmptyAndRefreshable() {
		// The list endpoint answers with the literal text null; both tabs must treat it as no
		// data, and a pull-down afterwards must still leave the list empty.
		answer("/oppein/approveHttp/queryApproveList", req -> "null");
		ApprovalActivity a = approvals();
		waitNotice("暂无数据");
		pullDown((ListView) a.findViewById(R.id.listview_approval));
		settle();
		assertTrue(names(a).isEmpty());
		// Reset so the second notice must come from the approved tab rather than linger from the
		// pending one.
		ShadowToast.reset();
		a.findViewById(R.id.constact_all).performClick();
		waitNotice("暂无数据");
		pullDown((ListView) a.findViewById(R.id.listview_approval));
		settle();
		assertTrue(names(a).isEmpty());
	}

	@Test
	public void aRecycledRowShowsWhatANewRowOfItsStatusShows() {
		ApprovalActivity a = approvals();
		waitFor(() -> names(a).size() == 10);
		ListView l = (ListView) a.findViewById(R.id.listview_approval);
		ListAdapter ad = ((HeaderViewListAdapter) l.getAdapter()).getWrappedAdapter();
		// row 1 asks for a discount (9.0折, no clock), row 2 (孙浩) for both
		View recycled = ad.getView(2, ad.getView(1, null, l), l);
		View fresh = ad.getView(2, null, l);
		assertEquals(((TextView) fresh.findViewById(R.id.approval_money_tv)).getText().toString(),
				((TextView) recycled.findViewById(R.id.approval_money_tv)).getText().toString());
		assertEquals(fresh.findViewById(R.id.approval_work_img).getVisibility(), recycled.findViewById(R.id.approval_work_img).getVisibility());
	}

	@Test
	public void theApprovedTabListsHandledApplicationsReadOnly() {
		ApprovalActivity a = approvals();
		a.findViewById(R.id.constact_all).performClick();
		waitFor(() -> names(a).size() == 2);
		assertEquals("[郭涛, 胡婷]", names(a).toString());
		tapRow(a, 1);
		ApprovalDetailActivity d = next(a, ApprovalDetailActivity.class);
		waitFor(() -> text(d, R.id.approval_name_tv).length() > 0);
		assertEquals("已审批", text(d, R.id.back_decribe));
		// A handled application opens read-only: the back label names the approved tab, and the
		// action block approval_fl is gone.
		assertEquals(View.GONE, d.findViewById(R.id.approval_fl).getVisibility());
	}

	@Test
	public void theDetailShowsTheBlocksOfItsStatus() {
		ApprovalDetailActivity d = pendingDetail();
		assertEquals("待审批", text(d, R.id.back_decribe));
		assertEquals(View.VISIBLE, d.findViewById(R.id.approval_fl).getVisibility());
		assertEquals("朱军", text(d, R.id.approval_name_tv));
		assertEquals("2024-05-11 10:30", text(d, R.id.order_time_tv));
		assertEquals("¥35000.00", text(d, R.id.original));
		// An empty money value stays blank, while an empty price explanation reads 暂无.
		assertEquals("", text(d, R.id.money_tv));
		assertEquals("暂无", text(d, R.id.price_explain_tv));
		assertEquals("2024-06-20", text(d, R.id.special_time_tv));
		// In these tests the status extra decides the blocks: 10 shows price only, 11 (SP0111)
		// time only, and 12 both.
		assertEquals(View.GONE, d.findViewById(R.id.approval_price_ly).getVisibility());
		assertEquals(View.VISIBLE, d.findViewById(R.id.approval_time_ly).getVisibility());
	}

	@Test
	public void aDiscountShowsOnlyThePriceBlockAndBothShowsBothWithNoneForEmptyTexts() {
		login("wangwei", "123456");
		ApprovalDetailActivity d = start(ApprovalDetailActivity.class, new Intent().putExtra("orderId", "SP0101").putExtra("status", "10"));
		waitFor(() -> text(d, R.id.approval_name_tv).length() > 0);
		assertEquals(View.VISIBLE, d.findViewById(R.id.approval_price_ly).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.approval_time_ly).getVisibility());
		assertEquals("9.5折", text(d, R.id.special_price_dis_tv));
		assertEquals("¥16000", text(d, R.id.special_price_tv));
		assertEquals("暂无", text(d, R.id.activity_tv));
		assertEquals("暂无", text(d, R.id.special_price_detail_tv));
		ApprovalDetailActivity both = start(ApprovalDetailActivity.class, new Intent().putExtra("orderId", "SP0103").putExtra("status", "12"));
		waitFor(() -> text(both, R.id.approval_name_tv).length() > 0);
		assertEquals(View.VISIBLE, both.findViewById(R.id.approval_price_ly).getVisibility());
		assertEquals(View.VISIBLE, both.findViewById(R.id.approval_time_ly).getVisibility());
		assertEquals("新房交付延期，申请推迟发货", text(both, R.id.special_time_detail_tv));
	}

	@Test
	public void theOrderDetailListsTheLinesByRoom() {
		ApprovalDetailActivity d = pendingDetail();
		tap(d, "订单详情");
		ApprovalOrderDetailActivity o = next(d, ApprovalOrderDetailActivity.class);
		ExpandableListView tree = (ExpandableListView) o.findViewById(R.id.iphone_tree_view);
		waitFor(() -> tree.getExpandableListAdapter() != null);
		assertEquals("订单详情", text(o, R.id.back_decribe));
		// Groups are the rooms, each labelled with a prefix before the room name.
		assertEquals("房间主卧", tree.getExpandableListAdapter().getGroup(0));
		assertEquals("房间厨房", tree.getExpandableListAdapter().getGroup(1));
		// A child view is built straight from the adapter for the first line of the second room,
		// without needing the tree laid out.
		View line = tree.getExpandableListAdapter().getChildView(1, 0, false, null, tree);
		assertEquals("地柜(800型)", ((TextView) line.findViewById(R.id.order_title)).getText().toString());
		assertEquals("¥ 3200/计件", ((TextView) line.findViewById(R.id.unitprice)).getText().toString());
		tree.performItemClick(null, 0, 0);
		// Both groups must still be expanded after a click on the first group.
		assertTrue(tree.isGroupExpanded(0) && tree.isGroupExpanded(1));
		ApprovalOrderDetailActivity none = start(ApprovalOrderDetailActivity.class,
				new Intent().putExtra("orderId", "SP0105").putExtra("toActivity", "finish"));
		settle();
		assertEquals("安装完成任务详情", text(none, R.id.back_decribe));
		assertNull(((ExpandableListView) none.findViewById(R.id.iphone_tree_view)).getExpandableListAdapter());
	}

	@Test
	public void theRecordListsTheAuditTrailNewestFirst() {
		ApprovalActivity a = approvals();
		a.findViewById(R.id.constact_all).performClick();
		waitFor(() -> names(a).size() == 2);
		// Position 2 of the approved tab is its second row, 胡婷.
		tapRow(a, 2);
		ApprovalDetailActivity d = next(a, ApprovalDetailActivity.class);
		tap(d, "审批记录");
		ApprovalRecordActivity r = next(d, ApprovalRecordActivity.class);
		ListView l = (ListView) r.findViewById(R.id.listview_approval);
		waitFor(() -> l.getAdapter() != null);
		assertEquals("王伟", ((ApprovalRecord) l.getAdapter().getItem(0)).getAuditorName());
		assertEquals("李店长", ((ApprovalRecord) l.getAdapter().getItem(1)).getAuditorName());
		// The record time is shown to the minute.
		assertEquals("2024-05-13 16:00", ((TextView) l.getAdapter().getView(0, null, l).findViewById(R.id.record_time)).getText().toString());
	}

	@Test
	public void aRejectRowShowsItsReasonAndNoRecordsSaySo() {
		login("wangwei", "123456");
		ApprovalRecordActivity r = start(ApprovalRecordActivity.class, new Intent().putExtra("orderId", "SP0113"));
		ListView l = (ListView) r.findViewById(R.id.listview_approval);
		waitFor(() -> l.getAdapter() != null);
		assertEquals("折扣低于公司底线", ((TextView) l.getAdapter().getView(0, null, l).findViewById(R.id.record_reject)).getText().toString());
		// SP0105 has no audit records, so the record screen only shows the no-data notice.
		start(ApprovalRecordActivity.class, new Intent().putExtra("orderId", "SP0105"));
		waitNotice("暂无数据");
	}

	@Test
	public void aNewUserIsLedToCreateAPatternAndDrawsItTwice() {
		ApprovalDetailActivity d = pendingDetail();
		tap(d, "同意");
		// A user without a pattern is first asked whether to set one up; OK opens the unlock
		// screen, which finishes at once and forwards to the create screen.
		dialog().findViewById(R.id.alert_ok).performClick();
		PasswordUnlockGestureActivity router = next(d, PasswordUnlockGestureActivity.class);
		PasswordCreateGestureActivity c = next(router, PasswordCreateGestureActivity.class);
		assertTrue(router.isFinishing());
		assertEquals("设置手势密码", text(c, R.id.gesture_title));
		draw(c, R.id.gesturepwd_create_lockview, L);
		assertEquals("手势密码已记录", text(c, R.id.gesturepwd_create_text));
		tap(c, "继续");
		assertEquals("请再次绘制手势密码进行确认", text(c, R.id.gesturepwd_create_text));
		draw(c, R.id.gesturepwd_create_lockview, L);
		assertEquals("新的手势密码", text(c, R.id.gesturepwd_create_text));
		tap(c, "确认");
		assertTrue(c.isFinishing());
		assertTrue(checks(L));
		// Creating the pattern does not approve: SP0111 is still pending afterwards.
		assertEquals("0", row("SP0111").get("isApprove").getAsString());
	}

	@Test
	public void theNewPatternNeedsFourPointsAndTheSameDrawingTwice() {
		login("wangwei", "123456");
		PasswordCreateGestureActivity c = start(PasswordCreateGestureActivity.class);
		draw(c, R.id.gesturepwd_create_lockview, 0, 1, 2);
		assertEquals("至少连接4个点，请重新绘制", text(c, R.id.gesturepwd_create_text));
		// After a failed drawing, the confirm button stays disabled.
		assertFalse(c.findViewById(R.id.right_btn).isEnabled());
		draw(c, R.id.gesturepwd_create_lockview, L);
		tap(c, "继续");
		draw(c, R.id.gesturepwd_create_lockview, Z);
		assertEquals("与上次绘制的不一致，请重新绘制", text(c, R.id.gesturepwd_create_text));
		assertFalse(c.findViewById(R.id.right_btn).isEnabled());
		tap(c, "重新设置");
		assertEquals("绘制手势密码，至少连接4个点", text(c, R.id.gesturepwd_create_text));
		// Resetting after a mismatch returns to the first step, and no pattern was saved along the
		// way.
		assertFalse(OppeInApp.getmLockPatternUtils().savedPatternExists());
	}

	@Test
	public void cancellingTheSetupPromptApprovesAtOnce() {
		ApprovalDetailActivity d = pendingDetail();
		tap(d, "同意");
		dialog().findViewById(R.id.alert_cancel).performClick();
		// Cancelling stores 2 under the login name plus firstLogin, and after that 同意 approves
		// straight away without asking for a pattern.
		assertEquals(2, Path.ph.getInt("wangweifirstLogin"));
		tap(d, "同意");
		waitNotice("审批通过");
		waitFor(d::isFinishing);
		assertEquals("1", row("SP0111").get("isApprove").getAsString());
	}

	@Test
	public void agreeingChecksThePatternFirst() {
		ApprovalDetailActivity d = pendingDetail();
		passCheck(d, "同意");
		waitNotice("审批通过");
		waitFor(d::isFinishing);
		JsonObject rec = records("SP0111").get(0);
		// An agreement is recorded with resultType 01 and a rejection with 02, both under the
		// signed-in user's name.
		assertEquals("01", rec.get("resultType").getAsString());
		assertEquals("王伟", rec.get("auditorName").getAsString());
		assertEquals("1", row("SP0111").get("isApprove").getAsString());
	}

	@Test
	public void rejectingChecksThePatternThenSendsTheReason() {
		ApprovalDetailActivity d = pendingDetail();
		passCheck(d, "驳回");
		ApprovalRejectActivity r = next(d, ApprovalRejectActivity.class);
		type(r, R.id.reject_et, "工期无法满足");
		tap(r, "发送");
		waitNotice("驳回成功");
		waitFor(r::isFinishing);
		// The reject screen finishes with a result that, once handed back, finishes the detail as
		// well.
		giveBack(d, r);
		assertTrue(d.isFinishing());
		JsonObject rec = records("SP0111").get(0);
		assertEquals("02", rec.get("resultType").getAsString());
		assertEquals("工期无法满足", rec.get("remarks").getAsString());
	}

	@Test
	public void rejectingFirstAfterAnAutomaticLoginMakesTheLockHelper() {
		login("wangwei", "123456");
		// a new start of the app logs in from the main screen, which makes no lock helper
		OppeInApp.setmLockPatternUtils(null);
		ApprovalDetailActivity d = start(ApprovalDetailActivity.class, new Intent().putExtra("orderId", "SP0111").putExtra("status", "11"));
		settle();
		tap(d, "驳回");
		// Tapping 驳回 must create the missing lock helper before showing the prompt.
		assertNotNull(OppeInApp.getmLockPatternUtils());
		assertTrue(dialog().isShowing());
	}

	@Test
	public void aReasonMustBeGivenAndShortAndTheServerRefusesWhatIsHandled() {
		login("wangwei", "123456");
		ApprovalRejectActivity r = start(ApprovalRejectActivity.class, new Intent().putExtra("orderId", "SP0110").putExtra("status", "10"));
		tap(r, "发送");
		assertEquals("请填写驳回理由", notice());
		// 251 characters trip the limit as soon as they are typed, and sending is refused with the
		// same notice; exactly 250 passes.
		type(r, R.id.reject_et, new String(new char[251]).replace('\0', '驳'));
		assertEquals("字符长度限制为250字符", notice());
		ShadowToast.reset();
		tap(r, "发送");
		assertEquals("字符长度限制为250字符", notice());
		type(r, R.id.reject_et, new String(new char[250]).replace('\0', '驳'));
		// With the server's row already handled, sending is refused with that notice and the
		// screen stays open; 同意 below behaves the same, and no audit row is written.
		row("SP0110").addProperty("isApprove", "1");
		tap(r, "发送");
		waitNotice("该申请已审批");
		assertFalse(r.isFinishing());
		// Setting 2 skips the setup prompt, so 同意 goes straight to the server.
		Path.ph.setInt("wangweifirstLogin", 2);
		ApprovalDetailActivity d = start(ApprovalDetailActivity.class, new Intent().putExtra("orderId", "SP0110").putExtra("status", "10"));
		settle();
		ShadowToast.reset();
		tap(d, "同意");
		waitNotice("该申请已审批");
		assertFalse(d.isFinishing());
		assertTrue(records("SP0110").isEmpty());
	}

	@Test
	public void wrongPatternsCountDownToAForcedRelogin() {
		PasswordUnlockGestureActivity u = checkScreen();
		draw(u, R.id.gesturepwd_unlock_lockview, Z);
		assertEquals("密码错误，还可以再输入2次", text(u, R.id.gesturepwd_unlock_text));
		// Three tries in all; each wrong drawing lowers the count shown and raises the stored
		// failures under the login name plus failec.
		assertEquals(1, Path.ph.getInt("wangweifailec"));
		draw(u, R.id.gesturepwd_unlock_lockview, Z);
		assertEquals("密码错误，还可以再输入1次", text(u, R.id.gesturepwd_unlock_text));
		draw(u, R.id.gesturepwd_unlock_lockview, Z);
		assertEquals("密码错误，还可以再输入0次", text(u, R.id.gesturepwd_unlock_text));
		AlertDialog dlg = dialog();
		assertEquals("手势密码输入次数过多，需重新登陆设置", ((TextView) dlg.findViewById(R.id.approval_alert_tv)).getText().toString());
		tap(dlg.getWindow().getDecorView(), "重新登陆");
		// The forced relogin starts LoginActivity, finishes this screen, clears the pattern and
		// resets the failure count to 0.
		assertEquals(LoginActivity.class.getName(), shadowOf(u).getNextStartedActivity().getComponent().getClassName());
		assertTrue(u.isFinishing());
		assertFalse(OppeInApp.getmLockPatternUtils().savedPatternExists());
		assertEquals(0, Path.ph.getInt("wangweifailec"));
	}

	@Test
	public void aCorrectPatternStartsTheCountOfTriesAgain() {
		PasswordUnlockGestureActivity u = checkScreen();
		draw(u, R.id.gesturepwd_unlock_lockview, Z);
		draw(u, R.id.gesturepwd_unlock_lockview, L);
		// A correct drawing sets result code 3 and resets the failure count, so the next wrong try
		// again shows two left.
		assertEquals(3, shadowOf(u).getResultCode());
		u = start(PasswordUnlockGestureActivity.class, new Intent().putExtra("isCheck", true));
		draw(u, R.id.gesturepwd_unlock_lockview, Z);
		assertEquals("密码错误，还可以再输入2次", text(u, R.id.gesturepwd_unlock_text));
	}

	@Test
	public void theForgetLinkClearsThePatternOnlyWhenConfirmed() {
		PasswordUnlockGestureActivity u = checkScreen();
		tap(u, "忘记手势密码?");
		AlertDialog dlg = dialog();
		assertEquals("旧的手势密码将清除，需要重新登陆设置", ((TextView) dlg.findViewById(R.id.approval_alert_tv)).getText().toString());
		tap(dlg.getWindow().getDecorView(), "取消");
		// Cancelling the forget dialog keeps the saved pattern.
		assertTrue(checks(L));
		tap(u, "忘记手势密码?");
		tap(dialog().getWindow().getDecorView(), "确定");
		assertEquals(LoginActivity.class.getName(), shadowOf(u).getNextStartedActivity().getComponent().getClassName());
		assertFalse(OppeInApp.getmLockPatternUtils().savedPatternExists());
	}

	/** A user with a pattern: Settings → 手势密码 opens the unlock screen with no extras, which routes to the guide. */
	private static PasswordUnlockGestureActivity fromGuide(int row) {
		login("wangwei", "123456");
		savePattern(L);
		// With no extras and a saved pattern, the unlock screen forwards to the guide.
		PasswordGuideGestureActivity g = next(start(PasswordUnlockGestureActivity.class), PasswordGuideGestureActivity.class);
		g.findViewById(row).performClick();
		// Choosing a row finishes the guide and opens the unlock screen in that row's mode.
		assertTrue(g.isFinishing());
		return next(g, PasswordUnlockGestureActivity.class);
	}

	@Test
	public void thePatternIsChangedAfterDrawingTheOldOne() {
		PasswordUnlockGestureActivity u = fromGuide(R.id.gesture_edit_rl);
		assertEquals("修改手势密码", text(u, R.id.gesture_title));
		assertEquals("请输入原手势密码 ", text(u, R.id.gesturepwd_unlock_text));
		draw(u, R.id.gesturepwd_unlock_lockview, L);
		PasswordCreateGestureActivity c = next(u, PasswordCreateGestureActivity.class);
		assertEquals("修改手势密码", text(c, R.id.gesture_title));
		draw(c, R.id.gesturepwd_create_lockview, Z);
		tap(c, "继续");
		draw(c, R.id.gesturepwd_create_lockview, Z);
		tap(c, "确认");
		// The new pattern replaces the old one, which no longer matches.
		assertTrue(checks(Z));
		assertFalse(checks(L));
	}

	@Test
	public void thePatternIsClearedAfterDrawingIt() {
		PasswordUnlockGestureActivity u = fromGuide(R.id.gesture_clear_rl);
		assertEquals("清空手势密码", text(u, R.id.gesture_title));
		draw(u, R.id.gesturepwd_unlock_lockview, L);
		assertEquals("清空手势密码", ShadowToast.getTextOfLatestToast());
		assertTrue(u.isFinishing());
		assertFalse(OppeInApp.getmLockPatternUtils().savedPatternExists());
		// After clearing, an unlock screen with no extras sends the user to the create screen
		// instead of the guide.
		next(start(PasswordUnlockGestureActivity.class), PasswordCreateGestureActivity.class);
	}
}
