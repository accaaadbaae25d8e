/*
 * Drives the app's account and settings screens end to end under Robolectric: login and logout,
 * update prompts, password retrieval by mailed code, the main screen's badges, profile editing and
 * the settings pages. The helpers move through screens in the order a user reaches them: main
 * screen, then personal center, then settings. Each helper waits for loaded data before it
 * returns, so later reads see that data. Tests check what the screen shows through toasts, dialogs
 * and view state, and what the server tables hold afterwards. Screens that close after a delay are
 * moved forward by idling the main looper.
 */
package com.renvovik.oppein.ui.set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.renvovik.oppein.AppTest;
import com.renvovik.oppein.OppeInApp;
import com.renvovik.oppein.R;
import com.renvovik.oppein.ui.LoginActivity;
import com.renvovik.oppein.ui.MainActivity;
import com.renvovik.oppein.ui.RetrievePasswordActivity;
import com.renvovik.oppein.ui.RetrievePasswordActivity2;
import com.renvovik.oppein.ui.approval.PasswordUnlockGestureActivity;

public class SetTest extends AppTest {

	/**
	 * Polls until the latest toast carries this text. The null check keeps notice() from being
	 * read before any toast exists. Only the latest toast counts, so a toast with the same text
	 * left over from an earlier step satisfies the wait at once.
	 */
	private static void waitNotice(String text) {
		waitFor(() -> ShadowToast.getLatestToast() != null && text.equals(notice()));
	}

	/**
	 * Advances the main looper by 1100 ms, so a task the screen posts with a one-second delay is
	 * already due. An example is closing after a success notice; callers then check isFinishing().
	 */
	private static void oneSecond() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/**
	 * Returns only after the employee name field is non-empty, which means the profile request has
	 * answered. Callers that read other profile fields rely on that wait.
	 */
	private static IndividualCenterActivity personal(MainActivity main) {
		click(main, R.id.ib_user_logo);
		IndividualCenterActivity center = next(main, IndividualCenterActivity.class);
		waitFor(() -> !text(center, R.id.emp_name_tv).isEmpty());
		return center;
	}

	private static EditIndividualMsgActivity edit(IndividualCenterActivity center) {
		click(center, R.id.tv_edit);
		return next(center, EditIndividualMsgActivity.class);
	}

	/** Taps 更换头像, then a choice of its popup; returns what that starts. */
	private static Intent headFrom(EditIndividualMsgActivity edit, int choice) {
		// The popup is found through the application's latest popup window, so choice must be a
		// view id inside that popup's content view.
		click(edit, R.id.change_head);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(choice).performClick();
		// Null when the tapped choice started nothing.
		return shadowOf(edit).getNextStartedActivity();
	}

	/** The count on the main screen's tile at that place (wangwei's tiles: 订单中心, 通知公告, 工作问答, ...). */
	private static String badge(MainActivity main, int tile) {
		// populateItems makes the grid build its child views; without it getChildAt would return
		// null. tile is an adapter position, and a hidden count reads as an empty string rather
		// than its old text.
		GridView grid = (GridView) main.findViewById(R.id.gridview);
		shadowOf(grid).populateItems();
		TextView num = (TextView) grid.getChildAt(tile).findViewById(R.id.tv_num);
		return num.getVisibility() == View.VISIBLE ? num.getText().toString() : "";
	}

	/**
	 * Only submits the form and does not wait for the answer, so callers follow with next() or a
	 * dialog wait.
	 */
	private static LoginActivity typeLogin(String account, String password) {
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.account, account);
		type(login, R.id.password, password);
		click(login, R.id.login);
		return login;
	}

	private static SettingActivity settings(MainActivity main) {
		IndividualCenterActivity center = personal(main);
		click(center, R.id.lay_set);
		return next(center, SettingActivity.class);
	}

	/** Leaves with the main screen's exit button and logs in on the login screen that opens. */
	private static MainActivity relogin(MainActivity main, String account, String password) {
		click(main, R.id.ib_back);
		// The exit button asks first; OK on that dialog finishes the main screen and opens the
		// login screen.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.alert_ok).performClick();
		LoginActivity login = next(main, LoginActivity.class);
		type(login, R.id.account, account);
		type(login, R.id.password, password);
		click(login, R.id.login);
		MainActivity again = next(login, MainActivity.class);
		// Lets the new main screen finish loading before the caller opens the personal center.
		settle();
		return again;
	}

	/**
	 * The gesture-lock row lay_r1 shows for employee 1001 and is hidden for the second account.
	 * Logging back in as 1001 proves the row is decided again at each login and not kept from the
	 * previous one.
	 */
	@Test
	public void theGestureLockRowFollowsTheApprovalRightOfWhoeverLogsInNext() {
		MainActivity main = login("wangwei", "123456");
		assertEquals(View.VISIBLE, settings(main).findViewById(R.id.lay_r1).getVisibility());
		main = relogin(main, "lina", "654321");
		assertEquals(View.GONE, settings(main).findViewById(R.id.lay_r1).getVisibility());
		main = relogin(main, "wangwei", "123456");
		assertEquals(View.VISIBLE, settings(main).findViewById(R.id.lay_r1).getVisibility());
	}

	@Test
	public void backOnTheLoginScreenStopsPushAndClosesTheApp() {
		LoginActivity login = start(LoginActivity.class);
		// This static flag is cleared first, so the assertion proves the back key itself set it,
		// whatever an earlier test left there.
		JPushInterface.stopped = false;
		login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(JPushInterface.stopped);
		assertTrue(login.isFinishing());
	}

	@Test
	public void anOptionalUpdateMayBeSkippedButSkippingAForcedOneClosesTheLoginScreen() {
		// The first row of the app table is changed in place, so the next login's version check
		// sees the new number. With V1.04 the prompt can be cancelled and login goes on to the
		// main screen.
		JsonObject app = server.table("app").get(0).getAsJsonObject();
		app.addProperty("versionNum", "V1.04");
		LoginActivity login = typeLogin("wangwei", "123456");
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
		first.findViewById(R.id.alert_cancel).performClick();
		next(login, MainActivity.class);

		app.addProperty("versionNum", "V2.0");
		LoginActivity again = typeLogin("wangwei", "123456");
		// The first dialog stays the latest until another appears. Waiting for a different one
		// ensures the second prompt is the one cancelled, and cancelling it finishes the login
		// screen.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != first);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.alert_cancel).performClick();
		assertTrue(again.isFinishing());
	}

	@Test
	public void aForgottenPasswordIsResetWithTheMailedCodeAndTheNewOneLogsIn() {
		LoginActivity login = start(LoginActivity.class);
		click(login, R.id.get_psd);
		RetrievePasswordActivity retrieve = next(login, RetrievePasswordActivity.class);
		type(retrieve, R.id.et_input_email, "wangwei@example.com");
		click(retrieve, R.id.tv_send_code);
		waitNotice("邮件发送成功请及时查收");
		assertTrue(text(retrieve, R.id.tv_send_code).endsWith("秒"));
		// Reads the code stored for this address and types a different six-digit one: 111111 if
		// the code is 000000, otherwise 000000. The typed code is therefore always wrong.
		String code = server.first("resetCodes", "email", "wangwei@example.com").get("validation").getAsString();
		type(retrieve, R.id.et_input_code, code.equals("000000") ? "111111" : "000000");
		click(retrieve, R.id.btn_next);
		assertEquals("验证码有误", notice());
		// 验证码只对发送时的邮箱有效
		type(retrieve, R.id.et_input_email, "lina@example.com");
		type(retrieve, R.id.et_input_code, code);
		click(retrieve, R.id.btn_next);
		// The code typed here is the correct one, so the refusal comes only from the changed
		// address.
		assertNull(shadowOf(retrieve).getNextStartedActivity());
		type(retrieve, R.id.et_input_email, "wangwei@example.com");
		click(retrieve, R.id.btn_next);
		RetrievePasswordActivity2 reset = next(retrieve, RetrievePasswordActivity2.class);
		type(reset, R.id.et_new_pass, "abc789");
		type(reset, R.id.et_again_pass, "abc789");
		click(reset, R.id.btn_sure);
		next(reset, LoginActivity.class);
		// The stored password becomes the new one, and logging in with it proves the whole flow.
		assertEquals("abc789", server.first("users", "loginName", "wangwei").get("password").getAsString());
		assertNotNull(login("wangwei", "abc789"));
	}

	@Test
	public void retrievalRefusesBadMailsMissingCodesAndUnequalPasswords() {
		// The notices show the order of the checks: empty address, malformed address, then missing
		// code, then an address no account is bound to. For a malformed address, send and next
		// give differently worded notices.
		RetrievePasswordActivity retrieve = start(RetrievePasswordActivity.class);
		click(retrieve, R.id.tv_send_code);
		assertEquals("邮箱不能为空", notice());
		type(retrieve, R.id.et_input_email, "wangwei@");
		click(retrieve, R.id.tv_send_code);
		assertEquals("邮箱格式错误", notice());
		click(retrieve, R.id.btn_next);
		assertEquals("邮箱格式有误", notice());
		type(retrieve, R.id.et_input_email, "nobody@example.com");
		click(retrieve, R.id.btn_next);
		assertEquals("验证码不能为空", notice());
		click(retrieve, R.id.tv_send_code);
		waitNotice("该邮箱未绑定账号");
		type(retrieve, R.id.et_input_email, "lina@example.com");
		click(retrieve, R.id.tv_send_code);
		waitNotice("邮件发送成功请及时查收");
		// 61 seconds outlasts the resend countdown, and after it the button shows its resend text.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals("重新发送", text(retrieve, R.id.tv_send_code));

		// The reset screen is started directly with an address, and this test never requested a
		// code for it. Even matching passwords are refused, and the password 123456 stays.
		Intent intent = new Intent().putExtra("emailId", "wangwei@example.com");
		RetrievePasswordActivity2 reset = start(RetrievePasswordActivity2.class, intent);
		click(reset, R.id.btn_sure);
		assertEquals("新密码或确认密码不能为空！", notice());
		type(reset, R.id.et_new_pass, "abc789");
		type(reset, R.id.et_again_pass, "abc788");
		click(reset, R.id.btn_sure);
		assertEquals("两次密码输入不一致！", notice());
		type(reset, R.id.et_again_pass, "abc789");
		click(reset, R.id.btn_sure);
		waitNotice("请先获取验证码");
		assertEquals("123456", server.first("users", "loginName", "wangwei").get("password").getAsString());
	}

	@Test
	public void theMainScreenShowsTheUnreadBadgeAndSlidesAndWarnsBeforeBackExits() {
		MainActivity main = login("wangwei", "123456");
		// Tiles 1 and 2 are adapter positions; their counts come from the server's data for
		// employee 1001.
		assertEquals("9", badge(main, 1));
		assertEquals("6", badge(main, 2));
		assertEquals(2, ((ViewPager) main.findViewById(R.id.viewPager)).getAdapter().getCount());
		// A single back press only warns, and the screen stays open.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", notice());
		assertFalse(main.isFinishing());
	}

	@Test
	public void loggingOutAsksFirstAndReturnsToTheLoginScreenWithoutThePassword() {
		MainActivity main = login("wangwei", "123456");
		click(main, R.id.ib_back);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否确认退出?", ((TextView) d.findViewById(R.id.approval_alert_tv)).getText().toString());
		// Cancel leaves the main screen open; only OK on a second prompt logs out.
		d.findViewById(R.id.alert_cancel).performClick();
		assertFalse(main.isFinishing());
		click(main, R.id.ib_back);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.alert_ok).performClick();
		assertTrue(main.isFinishing());
		LoginActivity login = next(main, LoginActivity.class);
		// The login screen keeps the account name but clears the password, and the application no
		// longer counts as logged in.
		assertEquals("wangwei", text(login, R.id.account));
		assertEquals("", text(login, R.id.password));
		assertFalse(((OppeInApp) RuntimeEnvironment.getApplication()).isLogined());
	}

	@Test
	public void aUserChangesPhoneMoodAndHeadAndSeesThemOnThePersonalPageAgain() {
		MainActivity main = login("wangwei", "123456");
		IndividualCenterActivity center = personal(main);
		assertEquals("店长", text(center, R.id.emp_job_tv));
		assertEquals("天河店", text(center, R.id.emp_website_tv));
		EditIndividualMsgActivity edit = edit(center);
		type(edit, R.id.emp_phone_tv, "13912345678");
		type(edit, R.id.emp_mood_tv, "忙碌的一天");
		Intent pick = headFrom(edit, R.id.btn_pick_photo);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The picked content URI comes back as the result. The screen then starts a crop request
		// on that same URI, asking for a 200-pixel output width.
		shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = shadowOf(edit).getNextStartedActivity();
		assertEquals("content://media/external/images/media/7", crop.getDataString());
		assertEquals(200, crop.getIntExtra("outputX", 0));
		// The crop result hands back a 200 by 200 bitmap under data. Saving uploads it, and the
		// stored headUrl becomes a path built from employee id 1001.
		shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
		click(edit, R.id.tv_over);
		waitNotice("修改成功");
		oneSecond();
		assertTrue(edit.isFinishing());

		JsonObject info = server.first("personalInfo", "empId", "1001");
		assertEquals("13912345678", info.get("phoneNumber").getAsString());
		assertEquals("/file/head/1001.jpg", info.get("headUrl").getAsString());
		// Opening the personal center again reloads from the server, so the new phone and mood
		// show there.
		IndividualCenterActivity again = personal(main);
		assertEquals("13912345678", text(again, R.id.emp_phone_tv));
		assertEquals("忙碌的一天", text(again, R.id.emp_feel_tv));
	}

	@Test
	public void aProfileWithoutAHeadShowsTheDefaultHead() {
		// Answers the profile request with a deep copy of the stored row whose headUrl is JSON
		// null. The stored row itself stays unchanged.
		answer("/oppein/userHttp/getPersonalInfo", req -> {
			JsonObject info = server.first("personalInfo", "empId", req.get("userId")).deepCopy();
			info.add("headUrl", JsonNull.INSTANCE);
			return info.toString();
		});
		IndividualCenterActivity center = personal(login("wangwei", "123456"));
		assertEquals("王伟", text(center, R.id.emp_name_tv));
		ImageView head = (ImageView) center.findViewById(R.id.emp_head_imgbnt);
		// With no head URL the image keeps the default head drawable.
		assertEquals(R.drawable.individualcenter_head, shadowOf(head.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void editingChecksThePhoneSaysWhenNothingChangedAndCropsACameraPhoto() {
		// Logs in with the second account, employee 1002.
		MainActivity main = login("lina", "654321");
		IndividualCenterActivity center = personal(main);
		// 没有网点名时显示部门
		assertEquals("销售部", text(center, R.id.emp_website_tv));
		EditIndividualMsgActivity edit = edit(center);
		// A seven-digit number is refused before any request is made.
		type(edit, R.id.emp_phone_tv, "1380000");
		click(edit, R.id.tv_over);
		assertEquals("电话号码输入有误", notice());
		type(edit, R.id.emp_phone_tv, "13800000002");
		type(edit, R.id.emp_mood_tv, "开心");
		Intent camera = headFrom(edit, R.id.btn_take_photo);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera returns no data intent. The crop request is built from the file URI that the
		// capture intent named as EXTRA_OUTPUT, so the two paths must match.
		shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = shadowOf(edit).getNextStartedActivity();
		assertEquals(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath(), crop.getData().getPath());
		click(edit, R.id.tv_over);
		waitNotice("修改成功");
		assertEquals("开心", server.first("personalInfo", "empId", "1002").get("mood").getAsString());

		// Saving the reopened editor without changes gives the unchanged notice, and the screen
		// still closes after a second.
		EditIndividualMsgActivity unchanged = edit(personal(main));
		click(unchanged, R.id.tv_over);
		assertEquals("未修改", notice());
		oneSecond();
		assertTrue(unchanged.isFinishing());
	}

	@Test
	public void settingsClearTheCacheAndOpenTheGestureLockAndAbout() throws Exception {
		MainActivity main = login("wangwei", "123456");
		IndividualCenterActivity center = personal(main);
		// Writes 2048 bytes into the app's cache directory so the cache size label cannot read
		// 0.0B before clearing.
		File cache = new File(center.getCacheDir(), "junk.bin");
		FileOutputStream out = new FileOutputStream(cache);
		out.write(new byte[2048]);
		out.close();
		click(center, R.id.lay_set);
		SettingActivity setting = next(center, SettingActivity.class);
		assertNotEquals("0.0B", text(setting, R.id.tv_clear));
		click(setting, R.id.lay_r2);
		// Clearing finishes after the click returns, so the test waits for the label to reach 0.0B
		// before it checks the notice and the file.
		waitFor(() -> "0.0B".equals(text(setting, R.id.tv_clear)));
		assertEquals("清除完成", notice());
		assertFalse(cache.exists());

		// Employee 1001 has the row, and tapping it starts the gesture unlock screen.
		assertEquals(View.VISIBLE, setting.findViewById(R.id.lay_r1).getVisibility());
		click(setting, R.id.lay_r1);
		assertEquals(PasswordUnlockGestureActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
		click(setting, R.id.lay_r5);
		AboutUsActivity about = next(setting, AboutUsActivity.class);
		assertEquals(about.getString(R.string.aboutus_tv1), text(about, R.id.tv1));
		assertEquals("关于我们", text(about, R.id.title_txt));
		// The about page's back label names the settings screen it came from.
		assertEquals("设置", text(about, R.id.back_decribe));
	}

	@Test
	public void feedbackIsSentAndAnEmptyOneIsRefused() {
		SettingActivity setting = settings(login("wangwei", "123456"));
		click(setting, R.id.lay_r3);
		FeedbackActivity feedback = next(setting, FeedbackActivity.class);
		// An empty message is refused before any request is made.
		click(feedback, R.id.feed_send);
		assertEquals("反馈内容不能为空", notice());
		type(feedback, R.id.ed_feed, "通知能否按紧急程度排在前面?");
		click(feedback, R.id.feed_send);
		waitNotice("发送成功");
		// The saved feedback row carries sender id 1001 and the typed text, and the screen closes
		// a second after the success notice.
		assertEquals("通知能否按紧急程度排在前面?", server.first("feedback", "userId", "1001").get("content").getAsString());
		oneSecond();
		assertTrue(feedback.isFinishing());
	}
}
