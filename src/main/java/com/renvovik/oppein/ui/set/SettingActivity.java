/*
 * Settings screen with rows for gesture password, cache clearing, feedback and about, plus a label
 * showing the size of the app cache directory. The gesture password row is shown only when
 * MainActivity.haveApproval is true. Clearing runs on an AsyncTask behind the wait animation and
 * then resets the size label.
 */
package com.renvovik.oppein.ui.set;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvovik.oppein.R;
import com.renvovik.oppein.base.BaseActivity;
import com.renvovik.oppein.ui.MainActivity;
import com.renvovik.oppein.ui.approval.PasswordUnlockGestureActivity;
import com.renvovik.oppein.utils.DataCleanManager;
import com.renvovik.oppein.utils.WaitAnimation;

/**
 * 设置中心
 *
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout back;
	private RelativeLayout lay_r1, lay_r2, lay_r3, lay_r4, lay_r5;
	/**
	 * Shown unchanged when measuring the cache fails.
	 */
	private String size = "0.0";
	private TextView clear;
	private WaitAnimation wait;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initDatas();
	}

	private void initView() {
		setContentView(R.layout.indiviual_setting);
		back = (LinearLayout) findViewById(R.id.emp_back_bt);
		back.setOnClickListener(this);
		lay_r1 = (RelativeLayout) findViewById(R.id.lay_r1);
		lay_r1.setOnClickListener(this);
		lay_r2 = (RelativeLayout) findViewById(R.id.lay_r2);
		lay_r2.setOnClickListener(this);
		lay_r3 = (RelativeLayout) findViewById(R.id.lay_r3);
		lay_r3.setOnClickListener(this);
		lay_r4 = (RelativeLayout) findViewById(R.id.lay_r4);
		lay_r4.setOnClickListener(this);
		lay_r5 = (RelativeLayout) findViewById(R.id.lay_r5);
		lay_r5.setOnClickListener(this);
		clear = (TextView) findViewById(R.id.tv_clear);

		if (MainActivity.haveApproval) {
			lay_r1.setVisibility(View.VISIBLE);
		} else {
			lay_r1.setVisibility(View.GONE);
		}
		wait = new WaitAnimation(SettingActivity.this);
	}

	private void initDatas() {
		try {
			// Any exception while measuring leaves size at "0.0". The label is set either way.
			size = DataCleanManager.getCacheSize(getCacheDir().getAbsoluteFile());
			Log.e("cachedir", "路径是====" + getCacheDir().getAbsoluteFile());
		} catch (Exception e) {
			e.printStackTrace();
		}
		clear.setText(size);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.emp_back_bt:
				finish();
				break;
			case R.id.lay_r1://审批手势密码设置
				startActivity(new Intent(SettingActivity.this, PasswordUnlockGestureActivity.class));
				break;
			case R.id.lay_r2://清除缓存
				wait.show();
				// The string argument is not read by doInBackground.
				new ClearAsyncTask().execute("");
				break;
			case R.id.lay_r3:// 反馈意见
				startActivity(new Intent(SettingActivity.this, FeedbackActivity.class));
				break;
			case R.id.lay_r5:// 关于我们
				startActivity(new Intent(SettingActivity.this, AboutUsActivity.class));
				break;
			default:
				break;
		}

	}

	/**
	 * doInBackground always returns true, so onPostExecute always cancels the wait animation. It
	 * then sets the label to "0.0B" without measuring the cache again.
	 */
	class ClearAsyncTask extends AsyncTask<Object, Integer, Boolean> {
		@Override
		protected Boolean doInBackground(Object... params) {
			DataCleanManager.cleanApplicationData(SettingActivity.this, new String());
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result != null) {
				wait.cancel();
				clear.setText("0.0B");
				showError(SettingActivity.this, "清除完成");
			}
			super.onPostExecute(result);
		}
	}

}
