/*
 * Exercises the DAO singletons over Robolectric's SQLite. OppinUserDao keeps the signed-in user's
 * row and the contacts flattened from a group map, ChatUserDao keeps chat contacts keyed by user
 * name, and OppeInApp.hxSDKHelper is expected to read those chat contacts once its cached list is
 * cleared. The last test holds a lock with a second connection to check that a failed reopen
 * leaves the stored rows readable.
 */
package com.renvovik.oppein.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.renvovik.oppein.OppeInApp;
import com.renvovik.oppein.entity.OppeninUser;
import com.renvovik.oppein.imchathx.entity.ChatUser;

/** The local tables: the signed-in user and contacts, the chat contacts, and what a failed open leaves. */
@RunWith(RobolectricTestRunner.class)
public class DaoTest {

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Builds a user with only id, display name and login name set; other fields stay at their
	 * defaults.
	 */
	private static OppeninUser user(String id, String name, String login) {
		OppeninUser u = new OppeninUser();
		u.setEMP_ID(id);
		u.setEMP_NAME(name);
		u.setLOGIN_NAME(login);
		return u;
	}

	@Test
	public void theOwnRowAndEveryContactOfEachGroupAreReadBack() {
		OppinUserDao dao = OppinUserDao.getInstance(app());
		dao.saveContact(user("1001", "王伟", "wangwei"));
		LinkedHashMap<String, List<OppeninUser>> map = new LinkedHashMap<String, List<OppeninUser>>();
		map.put("番禺店", Arrays.asList(user("1003", "陈芳", "chenfang"), user("1004", "周强", "zhouqiang")));
		map.put("天河店", Arrays.asList(user("1002", "李娜", "lina")));
		// The two groups are written in one call; their order is kept by the LinkedHashMap.
		dao.saveContactMap(map);
		assertEquals("wangwei", dao.getContact().getLOGIN_NAME());
		// Group names are not part of the result: the contacts come back keyed by login name, so
		// two groups give one set of three, and the own row wangwei is not among them.
		assertEquals(new HashSet<String>(Arrays.asList("chenfang", "zhouqiang", "lina")), dao.getContactList().keySet());
	}

	@Test
	public void chatContactsComeBackByNameWithTheirIdAlsoThroughTheChatHelper() {
		ChatUser u = new ChatUser();
		u.setUserId("1003");
		u.setUserName("chenfang");
		ChatUserDao.getInstance(app()).saveContact(u);
		assertEquals("1003", ChatUserDao.getInstance(app()).getContactList().get("chenfang").getUserId());
		OppeInApp.hxSDKHelper.setHXId("wangwei");
		// Setting the chat id and clearing the cached list means the helper's next getContactList
		// must read the rows the chat DAO just wrote.
		OppeInApp.hxSDKHelper.setContactList(null);
		assertEquals("1003", OppeInApp.hxSDKHelper.getContactList().get("chenfang").getUserId());
	}

	@Test
	public void anOpenThatFailsWhileAnotherConnectionLocksTheFileKeepsTheRows() {
		OppinUserDao dao = OppinUserDao.getInstance(app());
		dao.saveContact(user("1001", "王伟", "wangwei"));
		// Closing the DAO's handle makes the next getContact open the file again, and that reopen
		// is the step under test.
		dao.db.close();
		SQLiteDatabase other = SQLiteDatabase.openDatabase(DBOpenHelper.getDB_NAME(app()), null, SQLiteDatabase.OPEN_READWRITE);
		// beginTransaction on Android is exclusive, so this second read-write connection locks the
		// file the DAO is about to reopen.
		other.beginTransaction();
		try {
			dao.getContact();
			fail("opened a locked file");
		} catch (SQLiteException locked) {
		} finally {
			// Ending without setTransactionSuccessful rolls back (nothing was written) and
			// releases the lock before the retry below.
			other.endTransaction();
			other.close();
		}
		// Once the lock is released, the same DAO must open again and still find the row saved
		// earlier.
		assertEquals("wangwei", dao.getContact().getLOGIN_NAME());
	}
}
