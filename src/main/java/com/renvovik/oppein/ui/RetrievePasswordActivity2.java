/*
 * Runs the second step of password recovery for the email passed in as "emailId". Sure checks that
 * the new and confirm fields are both filled and equal after trimming, shows the wait animation,
 * and calls sumbit on a new thread. sumbit posts the new password and email, then turns the reply
 * into a Handler message. initInfo reads "isUpdate": on success it opens LoginActivity and closes
 * this screen, otherwise it shows the server's error.
 */
package com.renvovik.oppein.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.renvovik.oppein.R;
import com.renvovik.oppein.base.BaseActivity;
import com.renvovik.oppein.net.HttpRequestUtils;
import com.renvovik.oppein.utils.CheckUtils;
import com.renvovik.oppein.utils.ConstParam;
import com.renvovik.oppein.utils.WaitAnimation;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码(second)
 * 
 */
public class RetrievePasswordActivity2 extends BaseActivity implements View.OnClickListener {
	private LinearLayout back;
	private Button sure;
	private EditText againpass, newpass;
	private WaitAnimation wait;
	private String email;
	private String et_new, et_again;
	private String error;
	
	/**
	 * Same negative failure codes as the first step, kept apart from the success code 1.
	 */
	private final int ERROR_REQUEST = -1;
	private final int ERROR_IO = -2;
	private final int ERROR_PROTOCOL = -3;
	private boolean  isUpdate;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.retrieve_password2);
		Intent i = getIntent();
		// 得到由第一个Activity传来的数据
		email = (String) i.getExtras().get("emailId");
		init();
	}

	/**
	 * Created on the main thread with the activity, so replies from the sumbit thread reach the
	 * views safely.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			String json = (String) msg.obj;
			switch (msg.what) {
			case ERROR_REQUEST:
				wait.cancel();
				showError(RetrievePasswordActivity2.this, "服务端异常，访问出错");
				break;
			case ERROR_IO:
				wait.cancel();
				showError(RetrievePasswordActivity2.this, "连接服务端异常,请检查设备网络");
				break;
			case ERROR_PROTOCOL:
				wait.cancel();
				showError(RetrievePasswordActivity2.this, "网络请求数据不完整,请联系开发");
				break;

			case 1:
				initInfo(json);
				break;

			}
		};
	};

	protected void initInfo(String con) {
		// Dismissing the animation before parsing means every result, including a parse failure,
		// clears it.
		wait.cancel();
		try {
			JSONObject result = new JSONObject(con);
			isUpdate = result.getBoolean("isUpdate");
			// A new LoginActivity is started, then this screen is finished, so back from login
			// does not return here.
			if(isUpdate==true){
				showError(RetrievePasswordActivity2.this, "密码修改成功");
				Intent intent = new Intent(RetrievePasswordActivity2.this,LoginActivity.class);
				startActivity(intent);
				finish();
			}else if (isUpdate==false) {
				error = result.getString("error");
				// An empty server error falls back to 密码修改失败.
				showError(RetrievePasswordActivity2.this, CheckUtils.isEmpty(error)?"密码修改失败":error);
			}	
		} catch (JSONException e) {
			if (wait != null) {
				wait.cancel();
			}
			e.printStackTrace();
		}

	}

	private void init() {
		newpass = (EditText) findViewById(R.id.et_new_pass);
		againpass = (EditText) findViewById(R.id.et_again_pass);
		back = (LinearLayout) findViewById(R.id.back);
		sure = (Button) findViewById(R.id.btn_sure);
		wait = new WaitAnimation(RetrievePasswordActivity2.this);
		back.setOnClickListener(this);
		sure.setOnClickListener(this);
	}

	/**
	 * Only the new password and the email are sent. The confirm field is checked only on the
	 * device, in onClick.
	 */
	private void sumbit() {
		String et_new = newpass.getText().toString().trim();
		List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
		valuePairs.add(new BasicNameValuePair("newPwd", et_new));
		valuePairs.add(new BasicNameValuePair("email", email));
		String con = HttpRequestUtils.doPost(ConstParam.URL_forget, valuePairs);
		// Only the replies "1" to "3" are mapped to failures here. Any other string, including
		// "4", goes to initInfo as JSON.
		if (con.equals("1")) {
			Message msg_error = handler.obtainMessage();
			msg_error.what = ERROR_REQUEST;
			handler.sendMessage(msg_error);
		} else if (con.equals("2")) {
			Message msg_error = handler.obtainMessage();
			msg_error.what = ERROR_IO;
			handler.sendMessage(msg_error);
		} else if (con.equals("3")) {
			Message msg_error = handler.obtainMessage();
			msg_error.what = ERROR_PROTOCOL;
			handler.sendMessage(msg_error);
		} else {
			Message msg = handler.obtainMessage();
			msg.what = 1;
			msg.obj = con;
			handler.sendMessage(msg);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.btn_sure:
			et_new = newpass.getText().toString().trim();
			et_again = againpass.getText().toString().trim();
			// Both values are trimmed first, so "abc " and "abc" count as equal and pass the next
			// check.
			if (CheckUtils.isEmpty(et_new) || CheckUtils.isEmpty(et_again)) {
				showError(RetrievePasswordActivity2.this, "新密码或确认密码不能为空！");
				return;
			} 
			if (!et_new.equals(et_again)) {
				showError(RetrievePasswordActivity2.this, "两次密码输入不一致！");
				return;
			}
			// The animation is shown before the thread starts, and initInfo or a failure case in
			// handler dismisses it.
			wait.show();
			new Thread(new Runnable() {
				@Override
				public void run() {
					sumbit();
				}
			}).start();
			break;
		}
	}
}
