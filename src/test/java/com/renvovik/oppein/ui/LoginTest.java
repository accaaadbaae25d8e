/*
 * Checks login against the stub server through the helpers inherited from AppTest. It covers which
 * grid tiles each account's rights give on MainActivity and that the login screen refills the last
 * account. It also covers the notices that keep the user on the login screen and the update dialog
 * triggered by the server's app versionNum. Server answers arrive later than the click, so those
 * checks go through waitFor.
 */
package com.renvovik.oppein.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import com.renvovik.oppein.AppTest;
import com.renvovik.oppein.R;

public class LoginTest extends AppTest {

	/**
	 * Reads the tile labels in adapter order; each adapter item is a map holding its label under
	 * itemText.
	 */
	private static List<String> tiles(MainActivity main) {
		ListAdapter a = ((GridView) main.findViewById(R.id.gridview)).getAdapter();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < a.getCount(); i++) {
			names.add((String) ((java.util.Map<?, ?>) a.getItem(i)).get("itemText"));
		}
		return names;
	}

	@Test
	public void eachUserSeesTheTilesOfTheirRightsAndTheAccountIsKept() {
		MainActivity main = login("lina", "654321");
		// lina's rights give exactly these four tiles in this order, while wangwei's give
		// thirteen.
		assertEquals("[通知公告, 工作问答, 客户关系, 顾客流量]", tiles(main).toString());
		assertEquals(13, tiles(login("wangwei", "123456")).size());
		// A fresh login screen comes up filled with the account and password of the last
		// successful login.
		LoginActivity again = start(LoginActivity.class);
		assertEquals("wangwei", text(again, R.id.account));
		assertEquals("123456", text(again, R.id.password));
	}

	@Test
	public void aTileInMaintenanceSaysSo() {
		MainActivity main = login("wangwei", "123456");
		GridView grid = (GridView) main.findViewById(R.id.gridview);
		// populateItems makes the grid lay out its child views, so getChildAt below returns a real
		// view for the click.
		shadowOf(grid).populateItems();
		int traffic = tiles(main).indexOf("顾客流量");
		// The tile is found by its label, so the test still holds if the order of rights changes;
		// the index serves as both position and id.
		grid.performItemClick(grid.getChildAt(traffic), traffic, traffic);
		assertEquals("该功能维护中", notice());
		// A tile under maintenance only shows the notice and starts no activity.
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void emptyFieldsWrongPasswordAndDisabledAccountsStayOnTheLoginScreen() {
		LoginActivity login = start(LoginActivity.class);
		login.findViewById(R.id.login).performClick();
		// With both fields empty the notice is checked at once without waitFor, so it must be
		// shown before any request is made.
		assertEquals("用户名或密码不能为空！", notice());
		type(login, R.id.account, "wangwei");
		type(login, R.id.password, "000000");
		login.findViewById(R.id.login).performClick();
		// The wrong-password and disabled-account notices come from server answers, hence the
		// waits.
		waitFor(() -> "密码错误".equals(notice()));
		type(login, R.id.account, "zhaolei");
		type(login, R.id.password, "111111");
		login.findViewById(R.id.login).performClick();
		waitFor(() -> "该账号已停用。".equals(notice()));
		// None of the three failed attempts leaves the login screen.
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void aNewerServerVersionShowsTheUpdateDialog() {
		LoginActivity login = loginUntilUpdate("V1.1");
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本,建议立即更新使用.", ((TextView) d.findViewById(R.id.approval_alert_tv)).getText().toString());
		assertEquals("修复若干问题\n提升速度", ((TextView) d.findViewById(R.id.approval_alert_tv2)).getText().toString());
		d.findViewById(R.id.alert_ok).performClick();
		// Confirming the dialog opens the apk path under the stub server's base URL, so the
		// download link is built from the server address.
		assertEquals(server.baseUrl() + "/file/app/oppein.apk", shadowOf(login).getNextStartedActivity().getDataString());
	}

	@Test
	public void aServerVersionOfThreePartsOffersTheUpdateThatMayBeSkipped() {
		LoginActivity login = loginUntilUpdate("V1.0.1");
		// A three-part version also brings up the dialog, and cancelling it lets the login go on
		// to the main screen.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.alert_cancel).performClick();
		next(login, MainActivity.class);
	}

	/** Logs in while the server offers that version, and waits for the update dialog. */
	private static LoginActivity loginUntilUpdate(String versionNum) {
		// The first row of the stub's app table is edited in place before the screen starts, so
		// the version check made during login reads this value.
		server.table("app").get(0).getAsJsonObject().addProperty("versionNum", versionNum);
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.account, "wangwei");
		type(login, R.id.password, "123456");
		login.findViewById(R.id.login).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return login;
	}
}
