/*
 * Each test logs in, taps the "通知公告" tile, builds NotificationCenter from the Intent it started
 * and reads the three XListView tabs through the adapter that each list's header adapter wraps.
 * listview_cu holds the notices not yet opened. bt_readed shows listview_cr with the opened ones,
 * and constact_all shows listview_wu, whose rows have a delete button. Server rows are edited
 * directly in the middle of tests to change or remove notices. The last tests drive the chat SDK's
 * disconnect callbacks and incoming messages to check toasts, the static MainActivity.needLogin,
 * listener removal and system notifications.
 */
package com.renvovik.oppein.ui.notice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.renvovik.core.utils.Path;
import com.renvovik.oppein.AppTest;
import com.renvovik.oppein.OppeInApp;
import com.renvovik.oppein.R;
import com.renvovik.oppein.entity.MyNotification;
import com.renvovik.oppein.imchathx.ui.ChatActivity;
import com.renvovik.oppein.ui.LoginActivity;
import com.renvovik.oppein.ui.MainActivity;
import com.renvovik.oppein.widget.XListView;

public class NoticeTest extends AppTest {

	/** MainActivity logs in to chat with this password. */
	private static final String CHAT_PASSWORD = "<CHAT_PASSWORD>";

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static void waitNotice(String text) {
		// Checks that a toast exists before notice() reads it, and waits until the latest toast
		// has exactly that text.
		waitFor(() -> ShadowToast.getLatestToast() != null && text.equals(notice()));
	}

	private static ListAdapter rows(Activity a, int list) {
		// XListView hands out its data through a HeaderViewListAdapter that adds its header and
		// footer rows. Unwrapping gives data positions starting at 0.
		return ((HeaderViewListAdapter) ((XListView) a.findViewById(list)).getAdapter()).getWrappedAdapter();
	}

	private static List<String> titles(Activity a, int list) {
		ListAdapter rows = rows(a, list);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < rows.getCount(); i++) {
			// Every item is a MyNotification, and its title comes from its info object.
			titles.add(((MyNotification) rows.getItem(i)).getInfo().getTitle());
		}
		return titles;
	}

	private static void waitRows(Activity a, int list, int count) {
		// The list must be visible as well as hold exactly count items, so a stale count in a
		// hidden list does not end the wait.
		waitFor(() -> a.findViewById(list).getVisibility() == View.VISIBLE && titles(a, list).size() == count);
	}

	private static View row(Activity a, int list, int position) {
		XListView lv = (XListView) a.findViewById(list);
		// Builds a fresh row from the data adapter with no recycled view. Tests click its buttons
		// directly.
		return rows(a, list).getView(position, null, lv);
	}

	private static NotificationDetail openRow(NotificationCenter center, int list, int position) {
		XListView lv = (XListView) center.findViewById(list);
		// The header row takes list position 0, so data row n is clicked at position n + 1, with
		// the same value as id.
		lv.performItemClick(row(center, list, position), position + 1, position + 1);
		NotificationDetail detail = next(center, NotificationDetail.class);
		// The detail shows its content container ll once the notice has loaded, so the caller can
		// read the fields at once.
		waitFor(() -> detail.findViewById(R.id.ll).getVisibility() == View.VISIBLE);
		return detail;
	}

	/** Logs in and taps the notice tile; the controller lets a test pause the screen. */
	private static ActivityController<NotificationCenter> notices(String user, String password) {
		MainActivity main = login(user, password);
		GridView grid = (GridView) main.findViewById(R.id.gridview);
		shadowOf(grid).populateItems();
		// Tiles are matched by the "itemText" of the adapter's Map items, and the loop does not
		// stop at a match.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if ("通知公告".equals(((Map<?, ?>) grid.getAdapter().getItem(i)).get("itemText"))) {
				grid.performItemClick(grid.getChildAt(i), i, i);
			}
		}
		Intent[] seen = new Intent[1];
		// Polls until the main screen has started the notice centre, then builds the centre from
		// that Intent so its extras arrive.
		waitFor(() -> (seen[0] = shadowOf(main).getNextStartedActivity()) != null);
		ActivityController<NotificationCenter> c = Robolectric.buildActivity(NotificationCenter.class, seen[0]).setup();
		// Returns only after the first tab has rows, so every test begins from a loaded list.
		waitFor(() -> !titles(c.get(), R.id.listview_cu).isEmpty());
		return c;
	}

	@Test
	public void theNoticeListPagesSwitchesTabsAndDeletes() {
		NotificationCenter center = notices("wangwei", "123456").get();
		waitRows(center, R.id.listview_cu, 5);
		assertEquals(Arrays.asList("春季促销方案", "促销活动时间表", "三月到货安排", "安装回访要求", "新品培训通知"), titles(center, R.id.listview_cu));
		// The first page holds 5 notices, and the first of them shows the urgency mark.
		assertEquals(View.VISIBLE, row(center, R.id.listview_cu, 0).findViewById(R.id.urgency).getVisibility());
		XListView unread = (XListView) center.findViewById(R.id.listview_cu);
		// The outer adapter's last item is the footer. Clicking it loads the next page, which
		// gives 7 rows in all.
		unread.getAdapter().getView(unread.getAdapter().getCount() - 1, null, unread).performClick();
		waitRows(center, R.id.listview_cu, 7);

		click(center, R.id.bt_readed);
		waitRows(center, R.id.listview_cr, 2);
		click(center, R.id.constact_all);
		waitRows(center, R.id.listview_wu, 2);
		assertEquals(Arrays.asList("门店例会", "展厅整改"), titles(center, R.id.listview_wu));
		// Deleting the first row shows the success toast, drops the row from the list and removes
		// N10 from the server table.
		row(center, R.id.listview_wu, 0).findViewById(R.id.delete).performClick();
		waitNotice("删除成功");
		assertEquals(Arrays.asList("展厅整改"), titles(center, R.id.listview_wu));
		assertNull(server.first("notices", "noticeId", "N10"));
	}

	@Test
	public void openingANoticeShowsItsDetailAndMovesItToTheReadList() {
		ActivityController<NotificationCenter> controller = notices("wangwei", "123456");
		NotificationCenter center = controller.get();
		waitRows(center, R.id.listview_cu, 5);
		// Opening the first unread notice fills the detail and sets that notice's state on the
		// server to "1".
		NotificationDetail detail = openRow(center, R.id.listview_cu, 0);
		assertEquals("春季促销方案", text(detail, R.id.title));
		assertEquals("总部市场部", text(detail, R.id.sender));
		assertEquals("王伟", text(detail, R.id.receiver));
		assertEquals("2015年03月09 09:30", text(detail, R.id.time));
		assertEquals("plan.png", text(detail, R.id.download_tv));
		assertEquals("1", server.first("notices", "noticeId", "N01").get("state").getAsString());

		// After the detail is finished and the centre is paused and resumed, the opened notice has
		// left the first tab and heads the second.
		detail.finish();
		controller.pause().resume();
		waitRows(center, R.id.listview_cu, 5);
		assertEquals("促销活动时间表", titles(center, R.id.listview_cu).get(0));
		click(center, R.id.bt_readed);
		waitRows(center, R.id.listview_cr, 3);
		assertEquals("春季促销方案", titles(center, R.id.listview_cr).get(0));
		// Row 1 of the opened list has no attachment, so it reads "暂无" and tapping it starts
		// nothing.
		NotificationDetail plain = openRow(center, R.id.listview_cr, 1);
		assertEquals("暂无", text(plain, R.id.download_tv));
		click(plain, R.id.download_tv);
		assertNull(shadowOf(plain).getNextStartedActivity());
	}

	@Test
	public void anAttachedPictureIsDownloadedAndShownAndADocumentGoesToAViewer() throws Exception {
		NotificationCenter center = notices("wangwei", "123456").get();
		NotificationDetail detail = openRow(center, R.id.listview_cu, 0);
		// The picture attachment is saved under the app's resource path as notice/plan.png. The
		// wait ends when the image view gets its background, and the saved bytes must equal the
		// server's file.
		click(detail, R.id.download_tv);
		NotificationDownload download = next(detail, NotificationDownload.class);
		File saved = new File(Path.getInstance(download, "oppein").getResourcePath(), "notice/plan.png");
		waitFor(() -> download.findViewById(R.id.imageview).getBackground() != null);
		assertArrayEquals(server.file("/file/notice/plan.png"), Files.readAllBytes(saved.toPath()));

		// The second notice carries a text document, so the download screen finishes itself and
		// starts ACTION_VIEW with type text/plain on the saved file.
		NotificationDetail doc = openRow(center, R.id.listview_cu, 1);
		click(doc, R.id.download_tv);
		NotificationDownload docDownload = next(doc, NotificationDownload.class);
		waitFor(docDownload::isFinishing);
		Intent view = shadowOf(docDownload).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("text/plain", view.getType());
		assertTrue(view.getData().getPath().endsWith("/notice/schedule.txt"));
	}

	@Test
	public void aMissingAttachmentFailsTheDownload() {
		NotificationCenter center = notices("wangwei", "123456").get();
		// Points N02's attachment at a path the server has no file for, before its detail is
		// opened.
		server.first("notices", "noticeId", "N02").addProperty("file", "/file/notice/gone.txt");
		NotificationDetail doc = openRow(center, R.id.listview_cu, 1);
		click(doc, R.id.download_tv);
		NotificationDownload download = next(doc, NotificationDownload.class);
		// The download fails with a toast, and the download screen stays open.
		waitNotice("附件下载失败！");
		assertFalse(download.isFinishing());
	}

	@Test
	public void eachUserSeesOnlyTheirNoticesAndAVanishedNoticeIsNotDeleted() {
		// This user sees a single unread notice, nothing in the opened tab, and one row in the
		// third list.
		NotificationCenter center = notices("lina", "654321").get();
		assertEquals(Arrays.asList("春季促销方案"), titles(center, R.id.listview_cu));
		click(center, R.id.bt_readed);
		waitNotice("暂无数据");
		click(center, R.id.constact_all);
		waitRows(center, R.id.listview_wu, 1);
		// The row is removed from the server under its lock after the list has loaded, so the
		// screen still shows it.
		synchronized (server) {
			server.table("notices").remove(server.first("notices", "noticeId", "N14"));
		}
		// Deleting a notice the server no longer has shows "通知不存在" and keeps the row listed.
		row(center, R.id.listview_wu, 0).findViewById(R.id.delete).performClick();
		waitNotice("通知不存在");
		assertEquals(Arrays.asList("门店例会"), titles(center, R.id.listview_wu));
	}

	private static void registerChat(String... users) {
		// Creation fails for an account that an earlier test made. Any exception is swallowed per
		// name, so the remaining names are still tried.
		for (String user : users) {
			try {
				EMChatManager.getInstance().createAccountOnServer(user, CHAT_PASSWORD);
			} catch (Exception alreadyThere) {
			}
		}
	}

	@Test
	public void chatConnectionEventsOnTheNoticeScreens() {
		// MainActivity.needLogin is static and outlives a test, so it is cleared before the test
		// and again at its end.
		MainActivity.needLogin = false;
		NotificationCenter center = notices("wangwei", "123456").get();
		ConnectivityManager cm = (ConnectivityManager) center.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the first disconnect code shows the network toast.
		shadowOf(cm).setActiveNetworkInfo(null);
		EMChatManager.getInstance().disconnected(-1003);
		waitNotice("当前网络不可用，请检查网络设置");

		// The second code shows the server-disconnect toast and sets needLogin, but leaves the
		// screen open.
		EMChatManager.getInstance().disconnected(-1014);
		waitNotice("与聊天服务器断开");
		assertTrue(MainActivity.needLogin);
		assertFalse(center.isFinishing());

		// The third code finishes the screen and starts LoginActivity with the "account_removed"
		// extra set to true.
		EMChatManager.getInstance().disconnected(-1023);
		assertTrue(center.isFinishing());
		Intent login = shadowOf(center).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertTrue(login.getBooleanExtra("account_removed", false));
		MainActivity.needLogin = false;
	}

	@Test
	public void aClosedNoticeScreenNoLongerListensToTheChatConnection() {
		ActivityController<NotificationCenter> controller = notices("wangwei", "123456");
		// Reads the SDK's listener list and the screen's own listener by reflection. Destroying
		// the screen must take that listener out of the list.
		List<?> listeners = ReflectionHelpers.getField(EMChatManager.getInstance(), "connectionListeners");
		Object mine = ReflectionHelpers.getField(controller.get(), "connectionListener");
		assertTrue(listeners.contains(mine));
		controller.pause().stop().destroy();
		assertFalse(listeners.contains(mine));
	}

	@Test
	public void aChatMessageCountsOnTheMainScreenAndNotifiesWhileTheAppIsAway() {
		// OppeInApp inits the chat SDK once a process; the tests share a process
		EMChat.getInstance().init(RuntimeEnvironment.getApplication());
		// Both accounts must exist before either logs in to send.
		registerChat("wangwei", "lina");
		ActivityController<NotificationCenter> controller = notices("wangwei", "123456");
		EMChatManager chat = EMChatManager.getInstance();
		// The unread count is read first, so the check is relative and messages from earlier in
		// the run do not matter.
		int unread = chat.getUnreadMsgsCount();
		receive("lina", "到店了吗");
		settle();
		// While the screen is in front, a new message raises the main screen's "msgID" count by
		// one and posts no system notification.
		assertEquals(String.valueOf(unread + 1), OppeInApp.getMapMainNotifi("msgID"));
		NotificationManager nm = (NotificationManager) controller.get().getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(shadowOf(nm).getAllNotifications().isEmpty());

		// Once the screen is paused and stopped, the next message posts a notification with the
		// sender's display name and the emoticon code shown as "[表情]". Its content intent opens
		// ChatActivity for that sender with chatType 1.
		controller.pause().stop();
		receive("lina", "好的[微笑]");
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("李娜: 好的[表情]", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("lina", open.getStringExtra("userId"));
		assertEquals(1, open.getIntExtra("chatType", 0));
		controller.resume();
	}

	/** A message from another user's device reaches wangwei. */
	private static void receive(String from, String text) {
		// Any login error fails the test at once, and success and progress are ignored.
		EMCallBack ignore = new EMCallBack() {
			public void onSuccess() {
			}

			public void onError(int code, String message) {
				throw new AssertionError(message);
			}

			public void onProgress(int progress, String status) {
			}
		};
		EMChatManager chat = EMChatManager.getInstance();
		// Logs in as the sender and creates the message while that session is current, then logs
		// back in as the receiver before sending. A send exception is rethrown as a test failure.
		chat.login(from, CHAT_PASSWORD, ignore);
		EMMessage message = EMMessage.createTxtSendMessage(text, "wangwei");
		chat.login("wangwei", CHAT_PASSWORD, ignore);
		try {
			chat.sendMessage(message);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
