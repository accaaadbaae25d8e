/*
 * Runs a login request for the given account and acts on the server's reply. The constructor
 * registers itself with AsyncLoader under the key "login", and both onRun and onFinish only act on
 * that key. onRun posts the account, the MD5 of the password and the app version. onFinish decodes
 * the reply into LoginInfo and checks that the account is active and allowed to log in. It then
 * saves the session, offers an update dialog, or falls back to the login screen. formLoginPage
 * decides whether success opens MainActivity or stays where it is.
 */
package com.renvovik.oppein.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.renvovik.core.utils.Path;
import com.renvovik.oppein.OppeInApp;
import com.renvovik.oppein.R;
import com.renvovik.oppein.db.OppinUserDao;
import com.renvovik.oppein.entity.LoginInfo;
import com.renvovik.oppein.entity.OppeninUser;
import com.renvovik.oppein.net.AsyncLoader;
import com.renvovik.oppein.net.HttpRequestUtils;
import com.renvovik.oppein.ui.LoginActivity;
import com.renvovik.oppein.ui.MainActivity;
import com.renvovik.oppein.widget.MyNotice;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginAsyncLoadedListenr implements AsyncLoader.OnAsyncLoadedListener {
	private Context context;
	/**
	 * 0 means no update is needed, 1 means an optional update and 2 means a forced update, as
	 * returned by checkVersion.
	 */
	private int updateNum = 0;
	private LoginInfo loinfo;
	private String loginName, userName_str, userId, userCode, departMent,
			phone;
	private List<String> mainPicList;
	private WaitAnimation wait;
	private String localVersion;
	private String account_str, psw_str;
	private LockPatternUtils mLockPatternUtils;
	private String versionUrl, versionNum;
	private String head_url;
	private String msg;
	private MyNotice myNotice;
	private AlertDialog alertDialog;
	/**
	 * True when the request comes from the login page; this flips navigation in tologin,
	 * initSaveLoginData and the update dialog.
	 */
	private boolean formLoginPage;

	public LoginAsyncLoadedListenr(Context ctx, String accounts, String psw,
			WaitAnimation waits, boolean formPage) {
		this.context = ctx;
		this.account_str = accounts;
		this.psw_str = psw;
		this.wait = waits;
		this.formLoginPage = formPage;
		AsyncLoader.getInstance(context).singleLoad(this, "login");
	}

	@Override
	public String onRun(String param) throws Exception {
		String s = null;
		if ("login".equals(param)) {
			HashMap<String, String> params = new HashMap<String, String>();
			localVersion = getVersionName();
			params.put("companyId", "C1101");
			params.put("loginName", account_str);
			params.put("password", CheckUtils.md5(psw_str));
			params.put("versionNum", localVersion);
			params.put("phoneType", "android");
			// The response body is returned as the string that onFinish receives for the "login"
			// key.
			s = HttpRequestUtils.doPost(ConstParam.URL_login, params);
		}
		return s;
	}

	@Override
	public void onFinish(int responseCode, String result, String param)
			throws UnsupportedEncodingException {
		// Codes 1 to 3 only show a message; the wait dialog is cancelled inside showErrors.
		switch (responseCode) {
		case 1:
			showErrors("服务端异常，访问出错");
			break;
		case 2:
			showErrors("连接服务端异常,请检查设备网络");
			break;
		case 3:
			showErrors("网络请求数据不完整,请联系开发");
			break;
		}
		if (responseCode == 200) {
			if (result != null) {
				if ("login".equals(param)) {
					JSONObject jsonObj = null;
					try {
						// If "securityName" is missing or malformed, jsonObj stays null and is
						// still passed to getListSecuritys.
						jsonObj = (JSONObject) new JSONObject(result)
								.get("securityName");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Gson gson = new Gson();
					loinfo = gson.fromJson(result, LoginInfo.class);
					// 获取解析信息
					userId = loinfo.getUserId();
					loginName = loinfo.getLoginName();
					userName_str = loinfo.getUserName();
					head_url = loinfo.getHeadUrl();
					versionUrl = loinfo.getVersionUrl();
					versionNum = loinfo.getVersionNum();
					userCode = loinfo.getUserCode();
					departMent = loinfo.getDepartMent();
					phone = loinfo.getPhone();
					msg = loinfo.getMsg();
					// Reread here because onRun may not have run on this instance's current state.
					localVersion = getVersionName();
					if (loinfo.isLogin() == true) {
						// 判断是否最新版本
						mainPicList = loinfo.getListSecuritys(jsonObj);
						updateNum = checkVersion(localVersion, versionNum);
						// 验证账户
						if (!isActive(loinfo.getIsActive())) {
							showErrors("该账号已停用。");
							tologin();
						} else if (!loinfo.isSecurity()) {
							showErrors("该账号没有登录权限。");
							tologin();
						} else if (CheckUtils.isEmpty(userId)
								|| (mainPicList == null)
								|| mainPicList.size() < 0) {
							showError(context, "获取服务端信息不完整");
							tologin();
						} else {
							// When not from the login page, the session is saved before the dialog
							// is shown. From the login page, saving waits for the dialog's cancel
							// button, and only for an optional update.
							if (updateNum != 0) {
								if (!formLoginPage) {
									initSaveLoginData();
								}
								updateView();
							} else {
								initSaveLoginData();
							}
						}
					} else {
						showErrors(loinfo.getError());
						tologin();
					}
				} else {
					showErrors("服务端异常，访问出错");
				}
				// Cancels the wait dialog on every 200 reply with a body, whichever branch ran.
				if (wait != null) {
					wait.cancel();
				}
			}
		}
	}

	/**
	 * Turns off auto-login and wipes the stored password so the next start asks again. Only leaves
	 * the screen when not already on the login page, and casts context to Activity.
	 */
	private void tologin() {
		Path.ph.setBoolean("autologin", false);
		Path.ph.setBoolean("autolanding", false);
		Path.ph.setString("autoPwd", "");
		if (!formLoginPage) {
			Intent intent = new Intent(context, LoginActivity.class);
			context.startActivity(intent);
			((Activity) context).finish();
		}
	}

	/**
	 * Public variant that also cancels the wait dialog before showing the message.
	 */
	public void showErrors(String text) {
		if (wait != null) {
			wait.cancel();
		}
		showError(context, text);
	}

	/**
	 * Persists the credentials for auto-login, fills the app-wide user fields and stores a
	 * single-entry user map keyed by login name.
	 */
	private void initSaveLoginData() {
		Path.ph.setString("autoAccount", account_str);
		Path.ph.setString("autoPwd", psw_str);
		
		Path.ph.setString("autoLoginName", loginName);
		Path.ph.setString("autoUserId", userId);

		Path.ph.setBoolean("autologin", true);
		// autolanding is true only when the login came from outside the login page.
		if (formLoginPage) {
			Path.ph.setBoolean("autolanding", false);
		} else {
			Path.ph.setBoolean("autolanding", true);
		}
		OppeInApp.setLoginName(loginName);
		OppeInApp.setUserId(userId);
		OppeInApp.setUsername(userName_str);
		OppeInApp.setMainPic(mainPicList);
		OppeInApp.setUsercode(userCode);
		OppeInApp.setPhone(phone);
		OppeInApp.setDepartMent(departMent);
		// 构建用户娄
		OppeninUser oppeninUser = new OppeninUser();
		oppeninUser.setEMP_ID(userId);
		oppeninUser.setEMP_NAME(userName_str);
		oppeninUser.setLOGIN_NAME(loginName);
		oppeninUser.setHEAD_URL(head_url);
		// 加入到本地保存
		HashMap<String, OppeninUser> temp_opusermap = new HashMap<String,OppeninUser>();
		temp_opusermap.put(loginName, oppeninUser);
		OppeInApp.setOpUserMaps(temp_opusermap);
		saveLoginInfo(oppeninUser);

		// From the login page this bumps a per-user counter stored under loginName + "firstLogin",
		// for example 0 becomes 1. It then sets up the lock pattern helper and replaces the
		// current activity with MainActivity.
		if (formLoginPage) {
			int first = Path.ph.getInt(loginName + "firstLogin");
			Path.ph.setInt(loginName + "firstLogin", ++first);
			mLockPatternUtils = new LockPatternUtils(context, loginName);
			OppeInApp.setmLockPatternUtils(mLockPatternUtils);
			Intent intent = new Intent(context, MainActivity.class);
			context.startActivity(intent);// 跳转到主界面
			((Activity) context).finish();
		}

	}

	/**
	 * 保存用户信息
	 */
	private void saveLoginInfo(final OppeninUser oppeninUser) {
		// The database write runs on a new thread, so it may finish after navigation.
		new Thread(new Runnable() {
			public void run() {
				OppinUserDao.getInstance(context).saveContact(oppeninUser);
			}
		}).start();
	}

	/**
	 * 判断账号是否启用
	 */
	private boolean isActive(String active) {
		// Empty means inactive, "0" means inactive, and any other value means active.
		if (CheckUtils.isEmpty(active)) {
			return false;
		}
		return !active.equals("0");
	}

	/**
	 * 验证版本号
	 */
	private int checkVersion(String localVersion, String serverVersion) {
		// 0 不用更新 1可强行更新 2强行更新
		int version = 0;
		// 只留第一个点, 如 1.0.3 按 1.03 比较
		String netStr = serverVersion.replaceAll("(?<=[.]\\d{0,9})[.]", "");
		String localStr = localVersion.replaceAll("(?<=[.]\\d{0,9})[.]", "");
		// A leading "V" is stripped from the server value only.
		double netNum = Double.parseDouble(netStr.replace("V", ""));
		double localNum = Double.parseDouble(localStr);
		if (netNum <= localNum) {
			version = 0;
		} else {
			// Rounding both to one decimal separates the major step from the minor one. Local
			// "1.0.3" is 1.03 and rounds to 1.0. Server "V1.0.4" is 1.04 and rounds to 1.0, which
			// gives 1. Server "V1.2.0" is 1.2, which gives 2.
			DecimalFormat df = new DecimalFormat("#.0");
			double netNum1 = Double.parseDouble(df.format(netNum));
			double localNum1 = Double.parseDouble(df.format(localNum));
			if (netNum1 > localNum1) {
				version = 2;
			} else if (netNum1 == localNum1) {
				version = 1;
			}
		}
		return version;
	}

	/**
	 * 更新提示界面
	 */
	private void updateView() {
		// The dialog is shown before setContentView on its window; the buttons and text are looked
		// up in that custom layout.
		alertDialog = new AlertDialog.Builder(context).create();
		alertDialog.setCancelable(false);
		alertDialog.show();
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.alertdailog_updateapk);
		TextView approval_alert_tv = (TextView) window
				.findViewById(R.id.approval_alert_tv);
		TextView approval_alert_tv2 = (TextView) window
				.findViewById(R.id.approval_alert_tv2);
		approval_alert_tv.setText("发现新版本,建议立即更新使用.");
		if (!TextUtils.isEmpty(msg)) {
			// The server message uses "<br>" for line breaks, so it is turned into newlines for
			// the TextView.
			String str = msg.replaceAll("<br>", "\n");
			approval_alert_tv2.setText(str);
		}

		Button alert_ok = (Button) window.findViewById(R.id.alert_ok);
		alert_ok.setText("更新");
		alert_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.cancel();
				// Opens versionUrl with whatever app handles ACTION_VIEW; the current activity is
				// not closed.
				Uri uri = Uri.parse(versionUrl);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				context.startActivity(intent);
			}
		});
		Button cancel = (Button) window.findViewById(R.id.alert_cancel);
		cancel.setText("取消");
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.cancel();
				// On an optional update from the login page, cancelling continues the login. On a
				// forced update, cancelling closes the activity.
				if (1 == updateNum) {
					if (formLoginPage) {
						initSaveLoginData();
					}
				} else if (2 == updateNum) {
					((Activity) context).finish();
				}
			}
		});
	}

	/**
	 * 获取VERSION
	 */
	private String getVersionName() {
		// 获取packagemanager的实例
		PackageManager packageManager = context.getPackageManager();
		// getPackageName()是当前应用的包名
		String version = null;
		try {
			PackageInfo packInfo = packageManager.getPackageInfo(
					context.getPackageName(), 0);
			// Stays null if the package lookup throws.
			version = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	/**
	 * 错误提示
	 */
	public void showError(final Context context, String text) {
		// A single MyNotice is reused, so a new message replaces the text of the previous one.
		if (myNotice == null) {
			myNotice = new MyNotice(context);
		}
		myNotice.setText(text);
		myNotice.show();
		// Hides the notice after about one second, switching back to the UI thread; this requires
		// context to be an Activity.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				((Activity) context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						myNotice.cancel();
					}
				});
			}
		}).start();
	}

}
