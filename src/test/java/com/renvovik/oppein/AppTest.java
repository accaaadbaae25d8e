/*
 * The stub server is held in a static field shared by all test classes in a sandbox, and each test
 * instance tracks its own route overrides so restoreRoutes can undo them. waitFor and settle pump
 * the Robolectric main looper by hand while real worker threads run, because the app's network
 * calls happen off the main thread. The start, next and open helpers chain screens: the app
 * records an intent, and the test builds the matching activity itself.
 */
package com.renvovik.oppein;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.renvovik.oppein.ui.LoginActivity;
import com.renvovik.oppein.ui.MainActivity;

import stubserver.StubServer;

/**
 * Base of the app's tests: the stub server runs once per sandbox on loopback (the app reaches it through the
 * oppein.server setting) and is reseeded before each test; the helpers drive the screens as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected static StubServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		// The null check keeps later test classes in the same sandbox on the first server and its
		// address.
		if (server == null) {
			server = StubServer.start(0);
			System.setProperty("oppein.server", server.baseUrl());
		}
	}

	/** The endpoints a test made answer otherwise, with the handlers they had. */
	private final Map<String, StubServer.Handler> replaced = new HashMap<String, StubServer.Handler>();

	@Before
	public void reseed() throws Exception {
		// Runs before every test, so data a previous test changed never leaks into the next one.
		server.reset();
	}

	/** Makes the server answer path with h for this test alone (a failure, an empty body...). */
	protected void answer(String path, StubServer.Handler h) {
		// Only the first handler replaced for a path is saved, so after several answers to one
		// path the original comes back, not an intermediate one.
		StubServer.Handler old = server.route(path, h);
		if (!replaced.containsKey(path)) {
			replaced.put(path, old);
		}
	}

	@After
	public void restoreRoutes() {
		// JUnit makes a new instance for each test, so this map starts empty and holds only this
		// test's overrides.
		for (Map.Entry<String, StubServer.Handler> e : replaced.entrySet()) {
			server.route(e.getKey(), e.getValue());
		}
	}

	/** Runs the main looper until cond holds, while the app's background threads work (at most 30 s). */
	public static void waitFor(BooleanSupplier cond) {
		// Each round runs the queued main-thread work, checks the condition, then sleeps 20 ms so
		// background threads can progress; the deadline is wall-clock time.
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Lets the background work started so far finish: the app's worker threads wait and the main looper stays idle. */
	protected static void settle() {
		// Five quiet rounds in a row (about 150 ms at 30 ms each) are needed; one busy round
		// resets the count.
		for (int quiet = 0; quiet < 5;) {
			// Idleness is sampled before idle() runs, so work posted since the last round counts
			// as busy for this round.
			boolean idle = shadowOf(Looper.getMainLooper()).isIdle() && !appThreadsBusy();
			shadowOf(Looper.getMainLooper()).idle();
			quiet = idle ? quiet + 1 : 0;
			try {
				Thread.sleep(30);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** True while a thread the app started (an executor's or a plain one) runs or sleeps. */
	private static boolean appThreadsBusy() {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			String n = t.getName();
			Thread.State st = t.getState();
			// "pool-" and "Thread-" are the default names from Executors' default thread factory
			// and from unnamed Thread objects; threads in WAITING, such as parked idle pool
			// workers, count as quiet.
			if ((n.startsWith("pool-") || n.startsWith("Thread-")) && t != Thread.currentThread()
					&& (st == Thread.State.RUNNABLE || st == Thread.State.BLOCKED || st == Thread.State.TIMED_WAITING)) {
				return true;
			}
		}
		return false;
	}

	/** Starts an activity as Android would (created, started, resumed, shown). */
	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		// setup() drives create, start, postCreate, resume and visible, so the activity's views
		// are laid out when this returns.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	protected static <T extends Activity> T start(Class<T> type) {
		return start(type, null);
	}

	/** Waits until from starts another screen of the given class, then starts it with the same intent. */
	protected static <T extends Activity> T next(Activity from, Class<T> type) {
		final Intent[] seen = new Intent[1];
		// getNextStartedActivity removes the intent from the queue, so it is kept in the array; a
		// lambda cannot assign a local variable.
		waitFor(() -> (seen[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertEquals(type.getName(), seen[0].getComponent().getClassName());
		return start(type, seen[0]);
	}

	/** The text of the last short notice shown (MyNotice or a plain Toast). */
	protected static String notice() {
		Toast t = ShadowToast.getLatestToast();
		assertNotNull("no notice shown", t);
		View v = t.getView();
		// A toast without its own view is read through the shadow's text; otherwise the text comes
		// from the view's tv1.
		return v == null ? ShadowToast.getTextOfLatestToast() : ((TextView) v.findViewById(R.id.tv1)).getText().toString();
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Taps the main screen's tile of that name and starts the screen it opens. */
	protected static <T extends Activity> T open(MainActivity main, String tile, Class<T> type) {
		GridView grid = (GridView) main.findViewById(R.id.gridview);
		// populateItems creates the grid's child views, which getChildAt below needs.
		shadowOf(grid).populateItems();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// The adapter's items are maps, and the tile label is stored under "itemText".
			if (tile.equals(((Map<?, ?>) grid.getAdapter().getItem(i)).get("itemText"))) {
				grid.performItemClick(grid.getChildAt(i), i, i);
				return next(main, type);
			}
		}
		throw new AssertionError("no tile " + tile);
	}

	/** Logs in from the login screen and returns the main screen it opens. */
	protected static MainActivity login(String account, String password) {
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.account, account);
		type(login, R.id.password, password);
		login.findViewById(R.id.login).performClick();
		MainActivity main = next(login, MainActivity.class);
		// Waits for the main screen's first background loads to finish before the test goes on.
		settle();
		return main;
	}

	/** Pulls the list down with the finger far enough to refresh it. */
	protected static void pullDown(ListView lv) {
		long t = SystemClock.uptimeMillis();
		// Raw y equals the given y here, so the moves run from 10 to 460 in nine 50 px steps. On
		// an XListView at its top, each step adds (int)(50/1.8) = 27 px, opening the header to 243
		// px.
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		for (int y = 60; y <= 460; y += 50) {
			lv.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 10, y, 0));
		}
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 10, 460, 0));
	}

	/** Pushes the list up with the finger far enough to load its next page. */
	protected static void pullUp(ListView lv) {
		long t = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 460, 0));
		// Moves the finger up by the same nine 50 px steps; on an XListView showing its footer
		// that gives a pull of 243, well above the 50 needed to load.
		for (int y = 410; y >= 10; y -= 50) {
			lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 460 - y, MotionEvent.ACTION_MOVE, 10, y, 0));
		}
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 10, 10, 0));
	}
}
