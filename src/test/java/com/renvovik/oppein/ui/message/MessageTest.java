/*
 * Logs in through the main screen, opens the address book from the "我的消息" tile and taps colleagues
 * in its branch tree, then builds each next screen from the Intent the previous one started.
 * Helpers turn list rows and tile badges into plain strings, so one assertion can compare a whole
 * screen, and hidden views read as "-" or "". The first test sends a one-to-one message and a
 * group message as one user, then logs in as the receiver and checks the badge, the conversation
 * list and the chat manager's unread counts. The other tests cover the contact card, the rules for
 * starting a group and the group name editor.
 */
package com.renvovik.oppein.ui.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.renvovik.oppein.AppTest;
import com.renvovik.oppein.OppeInApp;
import com.renvovik.oppein.R;
import com.renvovik.oppein.adapter.GroupExpAdapter;
import com.renvovik.oppein.entity.OppeninUser;
import com.renvovik.oppein.imchathx.ui.AlertHXDialog;
import com.renvovik.oppein.imchathx.ui.ChatActivity;
import com.renvovik.oppein.imchathx.ui.EditActivity;
import com.renvovik.oppein.ui.MainActivity;

/**
 * Messaging as users reach it from the main screen. The chat stand-in keeps its store for the whole test run, so
 * only the first test writes messages; the others create no conversation that another test reads.
 */
public class MessageTest extends AppTest {

	/** The name GroupActivity gives a group that gets none. */
	private static final String GROUP_DEFAULT = ReflectionHelpers.getField(new GroupActivity(), "groupName");

	/** The password MainActivity logs in to chat with. */
	private static final String CHAT_PASSWORD = "<CHAT_PASSWORD>";

	/** The chat service's administrator opens the accounts (nothing in the app does). */
	@Before
	public void chatAccounts() {
		// Runs before every test, since every login below needs these chat accounts. The try sits
		// inside the loop, so an account that already exists, which makes creation throw, skips
		// only that name and the others are still created.
		for (String name : new String[] { "wangwei", "chenfang", "zhouqiang" }) {
			try {
				EMChatManager.getInstance().createAccountOnServer(name, CHAT_PASSWORD);
			} catch (EaseMobException e) {
				// opened by an earlier test
			}
		}
	}

	/**
	 * Opens the messages tile and then the tab of all contacts. Each settle lets the loaded data
	 * reach the views, so callers can search the branch tree as soon as this returns.
	 */
	private static AdressBookActivity contacts(MainActivity main) {
		AdressBookActivity book = open(main, "我的消息", AdressBookActivity.class);
		settle();
		book.findViewById(R.id.constact_all).performClick();
		settle();
		return book;
	}

	/** Waits until from opens another screen and starts it, keeping its controller to pause or close it. */
	private static <T extends Activity> ActivityController<T> nextKept(Activity from, Class<T> type) {
		// A one-element array is used because the lambda may only capture effectively final
		// locals. getNextStartedActivity hands each started Intent out once, so the polled value
		// is kept the moment it is non-null.
		final Intent[] seen = new Intent[1];
		waitFor(() -> (seen[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertEquals(type.getName(), seen[0].getComponent().getClassName());
		// The screen is built from the caught Intent so that its extras arrive, and setup takes it
		// through create, start and resume. The controller is returned so a test can end a chat
		// screen before it logs in as someone else.
		ActivityController<T> c = Robolectric.buildActivity(type, seen[0]).setup();
		settle();
		return c;
	}

	/** Taps the colleague of that name in a tree of branches, opening the branch first. */
	private static void tapColleague(Activity a, String name) {
		ExpandableListView tree = (ExpandableListView) a.findViewById(R.id.iphone_tree_view);
		ExpandableListAdapter ad = tree.getExpandableListAdapter();
		// Scans every branch and every colleague in it, and taps only the first whose getEMP_NAME
		// equals name. The children must be OppeninUser objects or the cast fails.
		for (int g = 0; g < ad.getGroupCount(); g++) {
			for (int c = 0; c < ad.getChildrenCount(g); c++) {
				if (name.equals(((OppeninUser) ad.getChild(g, c)).getEMP_NAME())) {
					// A collapsed branch has no flat positions for its children, so it is expanded
					// first. populateItems then makes Robolectric create the row views that
					// getChildAt reads.
					tree.expandGroup(g);
					shadowOf(tree).populateItems();
					// Example: with branch 0 expanded, its child 1 sits at flat position 2, after
					// the branch header at 0 and child 0 at 1.
					int flat = tree.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
					// getChildAt counts from the first visible row, hence the subtraction. The
					// settle lets the resulting selection or started screen take effect before the
					// caller goes on.
					tree.performItemClick(tree.getChildAt(flat - tree.getFirstVisiblePosition()), flat, c);
					settle();
					return;
				}
			}
		}
		// Reached only when no branch holds that name, so a wrong name fails here rather than at a
		// later assertion.
		throw new AssertionError("no colleague " + name);
	}

	/** The texts of the given views of each row of a list, joined by spaces. */
	private static List<String> rows(Activity a, int list, int... ids) {
		ListView lv = (ListView) a.findViewById(list);
		// populateItems makes the list create its row views, which are then read by index up to
		// getChildCount.
		shadowOf(lv).populateItems();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < lv.getChildCount(); i++) {
			StringBuilder b = new StringBuilder();
			for (int id : ids) {
				TextView t = (TextView) lv.getChildAt(i).findViewById(id);
				// A view that is not VISIBLE reads as "-", and the separator is skipped while the
				// builder is still empty. For example, with tv_userid hidden, ids tv_userid and
				// tv_chatcontent give "- " plus the message, as the first test expects. An empty
				// first text also leaves no space before the second.
				b.append(b.length() == 0 ? "" : " ").append(t.getVisibility() == View.VISIBLE ? t.getText() : "-");
			}
			rows.add(b.toString());
		}
		return rows;
	}

	/**
	 * Types into the input field, taps send and settles, so the send has finished before the
	 * caller reads the list.
	 */
	private static void send(Activity chat, String text) {
		type(chat, R.id.et_sendmessage, text);
		chat.findViewById(R.id.btn_send).performClick();
		settle();
	}

	/** The number on the main screen's tile of that name. */
	private static String badge(MainActivity main, String tile) {
		GridView grid = (GridView) main.findViewById(R.id.gridview);
		shadowOf(grid).populateItems();
		for (int i = 0; i < grid.getChildCount(); i++) {
			// The grid's child i is matched with adapter item i, which holds while the grid shows
			// from its first item. Each item is a Map whose "itemText" is the tile's label.
			if (tile.equals(((Map<?, ?>) grid.getAdapter().getItem(i)).get("itemText"))) {
				TextView num = (TextView) grid.getChildAt(i).findViewById(R.id.tv_num);
				// A hidden counter reads as "", so a tile with nothing unread gives an empty
				// string rather than "0".
				return num.getVisibility() == View.VISIBLE ? num.getText().toString() : "";
			}
		}
		throw new AssertionError("no tile " + tile);
	}

	@Test
	public void aColleagueAndAGroupOfThreeReachTheOtherUserUnread() {
		// Sender's side: the card, a one-to-one chat and a new group of three. Each message is
		// sent from a chat screen that is destroyed before the receiver logs in.
		AdressBookActivity book = contacts(login("wangwei", "123456"));
		tapColleague(book, "陈芳");
		EmployeeActivity card = next(book, EmployeeActivity.class);
		// The card fills its fields after its own request, so the header is read only after
		// settle.
		settle();
		// Back label, name, phone, job and branches are joined by spaces, so a wrong field shows
		// up in one failure message.
		assertEquals("通讯录 陈芳 13800000004 导购 销售部,番禺店", text(card, R.id.back_decribe) + " " + text(card, R.id.emp_name_tv)
				+ " " + text(card, R.id.emp_phone_tv) + " " + text(card, R.id.emp_job_tv) + " " + text(card, R.id.emp_website_tv));
		card.findViewById(R.id.emp_chat_bt).performClick();
		ActivityController<ChatActivity> single = nextKept(card, ChatActivity.class);
		assertEquals("陈芳", text(single.get(), R.id.name));
		send(single.get(), "明天来店里开会");
		// Exactly one row means the sent message is listed only once.
		assertEquals(Collections.singletonList("明天来店里开会"), rows(single.get(), R.id.list, R.id.tv_chatcontent));
		single.pause().stop().destroy();

		// The address book's right title button opens the group list, and the group list's own
		// right button opens the member picker.
		book.findViewById(R.id.title_btn_right).performClick();
		ChatGroupListActivty groups = next(book, ChatGroupListActivty.class);
		settle();
		groups.findViewById(R.id.title_btn_right).performClick();
		GroupActivity pick = next(groups, GroupActivity.class);
		tapColleague(pick, "陈芳");
		tapColleague(pick, "周强");
		// Confirming with members starts AlertHXDialog for the group name. The test starts that
		// dialog by hand, and at receiveResult below it hands the dialog's result back to the
		// picker, which Robolectric does not do between screens built separately.
		pick.findViewById(R.id.title_btn_right).performClick();
		Intent ask = shadowOf(pick).getNextStartedActivity();
		AlertHXDialog name = start(AlertHXDialog.class, ask);
		// Before anything is typed, the field's hint is GroupActivity's own default name, which
		// was read into GROUP_DEFAULT by reflection.
		assertEquals(GROUP_DEFAULT, ((TextView) name.findViewById(R.id.edit)).getHint().toString());
		type(name, R.id.edit, "番禺新品群");
		name.findViewById(R.id.ok).performClick();
		shadowOf(pick).receiveResult(ask, shadowOf(name).getResultCode(), shadowOf(name).getResultIntent());
		ActivityController<ChatActivity> group = nextKept(pick, ChatActivity.class);
		assertEquals("番禺新品群", text(group.get(), R.id.name));
		send(group.get(), "新品下周到店");
		group.pause().stop().destroy();

		// Receiver's side: the messages tile counts 2, one unread message in the single chat and
		// one in the group.
		MainActivity main = login("chenfang", "246810");
		assertEquals("2", badge(main, "我的消息"));
		AdressBookActivity inbox = open(main, "我的消息", AdressBookActivity.class);
		settle();
		List<String> talks = rows(inbox, R.id.list, R.id.name, R.id.message, R.id.unread_msg_number);
		// Sorted so the assertion does not rest on the order in which the conversations are
		// listed.
		Collections.sort(talks);
		assertEquals("[王伟 明天来店里开会 1, 番禺新品群 新品下周到店 1]", talks.toString());

		ListView list = (ListView) inbox.findViewById(R.id.list);
		// The row to tap is found by its shown name, and performItemClick gets that index as both
		// position and id.
		int row = rows(inbox, R.id.list, R.id.name).indexOf("王伟");
		list.performItemClick(list.getChildAt(row), row, row);
		ActivityController<ChatActivity> read = nextKept(inbox, ChatActivity.class);
		assertEquals("王伟", text(read.get(), R.id.name));
		// In this one-to-one chat the sender's id view is hidden, so the row reads "- " followed
		// by the text.
		assertEquals(Collections.singletonList("- 明天来店里开会"), rows(read.get(), R.id.list, R.id.tv_userid, R.id.tv_chatcontent));
		read.pause().stop().destroy();
		// Opening the conversation clears its unread count, while the group message stays unread,
		// which leaves 1 in total.
		assertEquals(0, EMChatManager.getInstance().getConversation("wangwei").getUnreadMsgCount());
		assertEquals(1, EMChatManager.getInstance().getUnreadMsgsCount());
	}

	@Test
	public void theCardShowsWhatItHasAndCallsOnlyAKnownNumber() {
		AdressBookActivity book = contacts(login("wangwei", "123456"));
		// The right title button shows on the contacts tab and is GONE on the group tab, as the
		// end of this test checks.
		assertEquals(View.VISIBLE, book.findViewById(R.id.title_btn_right).getVisibility());
		tapColleague(book, "周强");
		EmployeeActivity card = next(book, EmployeeActivity.class);
		settle();
		assertEquals("周强 设计师 番禺店", text(card, R.id.emp_name_tv) + " " + text(card, R.id.emp_job_tv) + " "
				+ text(card, R.id.emp_website_tv));
		// This colleague's card has no phone number, so the call button only shows the toast and
		// starts nothing.
		card.findViewById(R.id.emp_phont_bt).performClick();
		assertEquals("电话号码为空！", notice());
		assertNull(shadowOf(card).getNextStartedActivity());
		// The back button finishes the card, and the address book under it takes the next tap.
		card.findViewById(R.id.emp_back_bt).performClick();
		assertTrue(card.isFinishing());

		tapColleague(book, "陈芳");
		card = next(book, EmployeeActivity.class);
		settle();
		card.findViewById(R.id.emp_phont_bt).performClick();
		// When the card has a number, the call button starts ACTION_CALL on a tel: URI of the
		// number the card showed.
		Intent call = shadowOf(card).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL + " tel:13800000004", call.getAction() + " " + call.getData());

		book.findViewById(R.id.constact_group).performClick();
		settle();
		assertEquals(View.GONE, book.findViewById(R.id.title_btn_right).getVisibility());
	}

	@Test
	public void aGroupNeedsMembersAndTakesTheDefaultNameWhenNoneIsGiven() throws EaseMobException {
		AdressBookActivity book = contacts(login("wangwei", "123456"));
		book.findViewById(R.id.title_btn_right).performClick();
		ActivityController<ChatGroupListActivty> groups = nextKept(book, ChatGroupListActivty.class);
		groups.get().findViewById(R.id.title_btn_right).performClick();
		GroupActivity pick = next(groups.get(), GroupActivity.class);
		// With no member chosen, confirming only shows the toast.
		pick.findViewById(R.id.title_btn_right).performClick();
		assertEquals("请先选择成员，再发起群聊。", notice());
		// Tapping the same colleague twice selects and then unselects them, so confirm is refused
		// again.
		tapColleague(pick, "李娜");
		tapColleague(pick, "李娜");
		// Clears the toasts so that the next notice() reads the one raised by this second confirm,
		// not the first.
		ShadowToast.reset();
		pick.findViewById(R.id.title_btn_right).performClick();
		assertEquals("请先选择成员，再发起群聊。", notice());
		assertNull(shadowOf(pick).getNextStartedActivity());

		// A third tap selects the colleague, so confirm now asks for a name.
		tapColleague(pick, "李娜");
		pick.findViewById(R.id.title_btn_right).performClick();
		Intent ask = shadowOf(pick).getNextStartedActivity();
		AlertHXDialog name = start(AlertHXDialog.class, ask);
		// Backing out of the name dialog hands its result to the picker, which then starts no chat
		// and stays open.
		name.onBackPressed();
		shadowOf(pick).receiveResult(ask, shadowOf(name).getResultCode(), shadowOf(name).getResultIntent());
		settle();
		assertNull(shadowOf(pick).getNextStartedActivity());
		assertFalse(pick.isFinishing());

		// 已有同名的群时打开的是新建的群
		EMGroup older = EMGroupManager.getInstance().createPrivateGroup(GROUP_DEFAULT, "", new String[] { "lina" }, true);
		// Confirming again and pressing OK with nothing typed gives the group the default name.
		pick.findViewById(R.id.title_btn_right).performClick();
		ask = shadowOf(pick).getNextStartedActivity();
		name = start(AlertHXDialog.class, ask);
		name.findViewById(R.id.ok).performClick();
		shadowOf(pick).receiveResult(ask, shadowOf(name).getResultCode(), shadowOf(name).getResultIntent());
		ActivityController<ChatActivity> chat = nextKept(pick, ChatActivity.class);
		assertEquals(GROUP_DEFAULT, text(chat.get(), R.id.name));
		assertNotEquals(older.getGroupId(), chat.get().getIntent().getStringExtra("groupId"));
		// Only one chat is started, and the picker finishes once it has opened that chat.
		assertNull(shadowOf(pick).getNextStartedActivity());
		assertTrue(pick.isFinishing());
		chat.pause().stop().destroy();

		// After pausing and resuming, the group list shows the new group, so the empty-list text
		// chatgroup_tv is hidden.
		groups.pause().resume();
		settle();
		assertEquals(View.GONE, groups.get().findViewById(R.id.chatgroup_tv).getVisibility());
		assertTrue(rows(groups.get(), R.id.chatnew_lv, R.id.name).contains(GROUP_DEFAULT));
	}

	@Test
	public void aCardWhoseProfileFailsToLoadSaysSoAndHasNoNumberToCall() {
		AdressBookActivity book = contacts(login("wangwei", "123456"));
		// The stub is set before the tap because the card asks for the profile as it opens. The
		// null answer makes the card show the service error toast and leaves it with no number.
		answer("/oppein/userHttp/getPersonalInfo", req -> null);
		tapColleague(book, "陈芳");
		EmployeeActivity card = next(book, EmployeeActivity.class);
		settle();
		assertEquals("服务异常未获取数据", notice());
		card.findViewById(R.id.emp_phont_bt).performClick();
		assertEquals("电话号码为空！", notice());
		assertNull(shadowOf(card).getNextStartedActivity());
	}

	@Test
	public void aPickerWithoutPreselectedMembersShowsEveryoneUnchecked() {
		AdressBookActivity book = contacts(login("wangwei", "123456"));
		// Builds the picker's adapter directly, with both selection arguments null, and inflates
		// child 0 of branch 0 with no parent or recycled view. The row's ChildHolder tag exposes
		// its checkbox.
		GroupExpAdapter none = new GroupExpAdapter(book, OppeInApp.getMaps(), null, null);
		View row = none.getChildView(0, 0, false, null, null);
		assertFalse(((GroupExpAdapter.ChildHolder) row.getTag()).checkBox.isChecked());
	}

	@Test
	public void aNameCountsTwoForEachChineseCharacterUpToThirty() {
		Intent intent = new Intent().putExtra("title", "群组名称").putExtra("data", "新品群");
		EditActivity edit = start(EditActivity.class, intent);
		// The counter counts two per Chinese character, so the three characters of the given data
		// show as 6/30.
		assertEquals("群组名称 6/30", text(edit, R.id.tv_title) + " " + text(edit, R.id.edit_sum_tv));
		// Sixteen characters count 32, which is over the limit of 30, so the counter gets the
		// overflow prefix and save is disabled.
		type(edit, R.id.edittext, "一二三四五六七八九十一二三四五六");
		settle();
		assertEquals("内容超出！32/30", text(edit, R.id.edit_sum_tv));
		assertFalse(edit.findViewById(R.id.save_bt).isEnabled());
		type(edit, R.id.edittext, "");
		settle();
		// Saving an empty name is refused with a toast.
		edit.findViewById(R.id.save_bt).performClick();
		assertEquals("群组名称不能为空!", notice());
		type(edit, R.id.edittext, "新品群2");
		settle();
		// A valid name saves with RESULT_OK and returns the text in the "data" extra.
		edit.findViewById(R.id.save_bt).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		assertEquals("新品群2", shadowOf(edit).getResultIntent().getStringExtra("data"));
	}
}
