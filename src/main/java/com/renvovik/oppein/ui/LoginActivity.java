/*
 * Runs the login screen. On creation it binds the views, animates the user panel and fills in the
 * saved account. It fills in the saved password only when the saved auto-login flag is set, and it
 * shows the app version. Tapping login checks that both fields are non-empty, shows the wait
 * animation, and passes the account, password and that animation to LoginAsyncLoadedListenr. The
 * underlined link opens RetrievePasswordActivity. Any edit to the account clears the password
 * field. Back stops push delivery and runs OppeInApp's delete-login, logout and exit calls instead
 * of simply closing the screen.
 */
package com.renvovik.oppein.ui;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.renvovik.core.utils.Path;
import com.renvovik.oppein.OppeInApp;
import com.renvovik.oppein.R;
import com.renvovik.oppein.base.BaseActivity;
import com.renvovik.oppein.utils.LoginAsyncLoadedListenr;
import com.renvovik.oppein.utils.WaitAnimation;

/**
 * 登录
 * 
 * 
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private WaitAnimation wait;

	private TextView version_tv;
	 private RelativeLayout rl_user;
	private EditText account, password;
	private Button login;
	private String account_str, psw_str;
	private boolean autoLoginTag = false;
	
	private TextView get_psd;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initView();
		initData();
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

	private void initView() {
		 // Views must be bound here before initData runs, because initData writes into account,
		 // password, version_tv and rl_user.
		 rl_user=(RelativeLayout)findViewById(R.id.rl_user);
		account = (EditText) findViewById(R.id.account);
		password = (EditText) findViewById(R.id.password);
		get_psd=(TextView)findViewById(R.id.get_psd);
		version_tv = (TextView) this.findViewById(R.id.version_tv);
		login = (Button) findViewById(R.id.login);
		// Html.fromHtml turns the markup into an underlined label, so it reads as a link.
		get_psd.setText(Html.fromHtml("<u>"+getString(R.string.get_prassword)+"<u>"));
		get_psd.setOnClickListener(this);
		login.setOnClickListener(this);
		account.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// This also fires for the programmatic setText in initData, so initData has to set
				// the password after the account or the watcher would wipe it.
				if(!TextUtils.isEmpty(password.getText().toString())){
					password.setText("");
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}

	private void initData() {
		Animation animation = AnimationUtils.loadAnimation(LoginActivity.this,
				R.anim.login_anim);
		// Keeps the panel at the animation's final state instead of letting it snap back when the
		// animation ends.
		animation.setFillAfter(true);
		rl_user.startAnimation(animation);
		wait = new WaitAnimation(LoginActivity.this);

		// Saved values are read under the keys autolanding, autoAccount and autoPwd. The account
		// is shown even when auto-login is off.
		autoLoginTag = Path.ph.getBoolean("autolanding");
		account_str = Path.ph.getString("autoAccount");
		psw_str = Path.ph.getString("autoPwd");

		account.setText(account_str);
		if (autoLoginTag) {
			password.setText(psw_str);
		}
		// If getVersion fails it returns "", so the label shows only the prefix.
		String vn = "Bate:" + getVersion();
		version_tv.setText(vn);
	}


	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.get_psd:
			 Intent intent=new Intent(LoginActivity.this,RetrievePasswordActivity.class);
			 startActivity(intent);
			break;
			
		case R.id.login:

			// This overwrites the values loaded in initData with what is on screen now.
			account_str = account.getText().toString();
			psw_str = password.getText().toString();
			if (TextUtils.isEmpty(account_str) || TextUtils.isEmpty(psw_str)) {
				showError(LoginActivity.this, "用户名或密码不能为空！");
			} else {
				wait.show();
				new LoginAsyncLoadedListenr(LoginActivity.this, account_str,
						psw_str, wait, true);
			}
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only ACTION_DOWN is acted on, and returning true consumes the key, so the default back
		// handling (finishing the activity) never runs here.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			JPushInterface.stopPush(LoginActivity.this);
			OppeInApp.deleteLogin();
			OppeInApp.logout(null);
			OppeInApp.exit();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Returns the manifest versionName, or "" when the package lookup throws.
	 */
	public String getVersion() {
		String version = "";
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			version = info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}
}
