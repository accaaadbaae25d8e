/*
 * Each test drives a real helper under Robolectric against the test application context and checks
 * its answers against fixed values. The loader and download cases finish in the background, so
 * they poll with waitFor until a callback value or the dialog changes, and only then assert. The
 * gesture case relies on patterns being kept per login name, so a name never used starts with
 * nothing saved.
 */
package com.renvovik.oppein.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.renvovik.oppein.AppTest.waitFor;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.renvovik.core.utils.PreferencesHelper;
import com.renvovik.oppein.R;
import com.renvovik.oppein.net.AsyncLoader;
import com.renvovik.oppein.widget.LockPatternView.Cell;

/**
 * The rules the screens rest on: stored answers for missing keys, the gesture store, dates, digests, the loader's
 * failure codes and the update download.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilsRulesTest {

	@Test
	public void preferencesAnswerNullFalseAndZeroForMissingKeys() {
		PreferencesHelper ph = new PreferencesHelper(RuntimeEnvironment.getApplication());
		ph.open("PRE_TEST");
		assertNull(ph.getString("autoAccount"));
		assertFalse(ph.getBoolean("autolanding"));
		assertEquals(0, ph.getInt("userfirstLogin"));
		// An empty string that was stored must come back as itself, not be folded into the null
		// that a missing key gives.
		ph.setString("autoAccount", "");
		assertEquals("", ph.getString("autoAccount"));
	}

	@Test
	public void gesturePatternIsSavedPerLoginNameCheckedAndCleared() {
		// Four cells; the first three, taken by subList(0, 3), are then checked as a prefix that
		// must not match.
		List<Cell> z = Arrays.asList(Cell.of(0, 0), Cell.of(0, 1), Cell.of(1, 1), Cell.of(2, 2));
		LockPatternUtils mine = new LockPatternUtils(RuntimeEnvironment.getApplication(), "wang");
		// Both helpers share the application context, so only the login name keeps "li" from
		// seeing the pattern saved for "wang".
		LockPatternUtils other = new LockPatternUtils(RuntimeEnvironment.getApplication(), "li");
		assertFalse(mine.savedPatternExists());
		mine.saveLockPattern(z);
		assertTrue(mine.checkPattern(z));
		assertFalse(mine.checkPattern(z.subList(0, 3)));
		assertFalse(other.savedPatternExists());
		mine.clearLock();
		assertFalse(mine.savedPatternExists());
		// After clearLock even the exact pattern is refused, not only the existence check.
		assertFalse(mine.checkPattern(z));
	}

	@Test
	public void datesShowInTheListsFormatsAndOtherTextStays() throws Exception {
		// Text that is not a date is returned unchanged.
		assertEquals("暂无", OpDateUtils.getDatetampString("暂无"));
		// The seconds are dropped: 09:30:00 shows as 09:30.
		assertEquals("2026-12-01 09:30", OpDateUtils.getDatetampString("2026-12-01 09:30:00"));
		// Every separator is removed, giving year, month, day, hour, minute and second as 14
		// digits.
		assertEquals("20261201093000", CommonUtils.getfromatDate6("2026-12-01 09:30:00"));
		assertEquals("09:30", CommonUtils.getfromatDate11("2026-12-01 09:30:00"));
		// 2026-12-01 falls on a Tuesday, which is what 星期二 names.
		assertEquals("星期二", OpDateUtils.getWeek("2026-12-01"));
	}

	@Test
	public void loginDigestIsLowerCaseHexMd5() {
		assertEquals("e10adc3949ba59abbe56e057f20f883e", CheckUtils.md5("123456"));
	}

	@Test
	public void aLoadWhoseWorkThrowsEndsAsAFailedRequest() throws Exception {
		// 0 marks that onFinish has not run yet, so the test works only if the loader reports a
		// nonzero code.
		final int[] code = { 0 };
		AsyncLoader.getInstance(RuntimeEnvironment.getApplication()).singleLoad(new AsyncLoader.OnAsyncLoadedListener() {
			public String onRun(String url) throws Exception {
				throw new IllegalStateException("unreadable reply");
			}

			public void onFinish(int responseCode, String object, String tag) {
				code[0] = responseCode;
			}
		}, "load");
		waitFor(() -> code[0] != 0);
		// An exception thrown from onRun does not reach the test; it arrives in onFinish as
		// response code 1.
		assertEquals(1, code[0]);
	}

	@Test
	public void anUpdateDownloadThatCannotConnectSaysSoAndClosesItsWait() throws Exception {
		// A started activity gives the download a window in which to show its wait dialog and
		// toast.
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		// Nothing listens on port 1 of the loopback address, so the connection fails without going
		// through any network.
		new ApkDownload(a, "http://127.0.0.1:1/oppein.apk").execute();
		Dialog wait = ShadowDialog.getLatestDialog();
		// The wait dialog is already showing when execute returns, before the download has
		// finished.
		assertTrue(wait.isShowing());
		waitFor(() -> !wait.isShowing());
		assertFalse(wait.isShowing());
		// The toast uses a custom layout, so its text is read from the tv1 view and not from a
		// plain toast message.
		TextView text = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv1);
		assertEquals("连接服务端异常,请检查设备网络", text.getText().toString());
	}
}
