/*
 * Runs the first step of password recovery. Send-code checks the email, shows the wait animation
 * and calls sendCode on a new thread. sendCode turns the server reply into a Handler message,
 * which is handled on the main thread. On a successful send, initInfo stores the returned
 * validation code and the email it went to, and starts a 60-second timer that locks the send
 * button. Next compares the typed code and the current email with those stored values on the
 * device, then opens RetrievePasswordActivity2 with the email.
 */
package com.renvovik.oppein.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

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
 * 忘记密码
 * 
 */
public class RetrievePasswordActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout back;
	private Button next;
	private TextView send;
	private EditText input_email, input_code;
	private WaitAnimation wait;
	
	/**
	 * These failure codes are negative so they never clash with the success code 1 used by the
	 * Handler.
	 */
	private final int ERROR_REQUEST = -1;
	private final int ERROR_IO = -2;
	private final int ERROR_PROTOCOL = -3;
	private boolean isEmail = false;
	private String error = "";
	/**
	 * Holds the code returned by the server. It stays null until a send succeeds, so next rejects
	 * every code typed before that.
	 */
	private String valudation;
	// 验证码发往的邮箱
	private String codeEmail;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.retrieve_password);
		init();
	}

	/**
	 * The Handler is created with the activity, on the main thread, so handleMessage can touch
	 * views even though the messages come from the worker thread in sendCode.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Failure messages carry no obj, so json is null for them. Only case 1 uses it.
			String json = (String) msg.obj;
			switch (msg.what) {
			case ERROR_REQUEST:
				wait.cancel();
				showError(RetrievePasswordActivity.this, "服务端异常，访问出错");
				break;
			case ERROR_IO:
				wait.cancel();
				showError(RetrievePasswordActivity.this, "连接服务端异常,请检查设备网络");
				break;
			case ERROR_PROTOCOL:
				wait.cancel();
				showError(RetrievePasswordActivity.this, "网络请求数据不完整,请联系开发");
				break;

			case 1:
				initInfo(json);
				break;

			}
		};
	};

	/**
	 * If "isEmail" is missing or the reply is not JSON, the catch only dismisses the wait
	 * animation and the user sees no message.
	 */
	protected void initInfo(String json) {
		try {
			JSONObject result = new JSONObject(json);
			 isEmail = result.getBoolean("isEmail");
			if(isEmail==true){
				// The timer starts before "validation" is read, so the button stays locked for 60
				// seconds even when that read throws or comes back empty.
				timer.start();
				valudation = result.getString("validation");
				// 发送时等待框挡住输入, 邮箱还是发送时的
				codeEmail = input_email.getText().toString().trim();
				if(CheckUtils.isEmpty(valudation)){
					wait.cancel();
					showError(RetrievePasswordActivity.this, "获取验证码失败");
				}else{
					wait.cancel();
					showError(RetrievePasswordActivity.this, "邮件发送成功请及时查收");
				}	
			}else if (isEmail==false) {
				error = result.getString("error");
				wait.cancel();
				// An empty server error falls back to the generic 发送失败 message.
				showError(RetrievePasswordActivity.this, CheckUtils.isEmpty(error)?"发送失败":error);
			}	
		} catch (JSONException e) {
			wait.cancel();
			e.printStackTrace();
		}
	}

	private void init() {
		back = (LinearLayout) findViewById(R.id.back);
		next = (Button) findViewById(R.id.btn_next);
		send = (TextView) findViewById(R.id.tv_send_code);
		input_email = (EditText) findViewById(R.id.et_input_email);
		input_code = (EditText) findViewById(R.id.et_input_code);
		wait = new WaitAnimation(RetrievePasswordActivity.this);
		back.setOnClickListener(this);
		next.setOnClickListener(this);
		send.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.tv_send_code:
			if (CheckUtils.isEmpty(input_email.getText().toString().trim())) {
				showError(RetrievePasswordActivity.this, "邮箱不能为空");
				return;
			}
			if (!CheckUtils
					.checkEmail(input_email.getText().toString().trim())) {
				showError(RetrievePasswordActivity.this, "邮箱格式错误");
				return;
			}
			// The animation is shown on the main thread before the blocking request starts. Every
			// reply path later calls wait.cancel().
			wait.show();
			new Thread(new Runnable() {
				@Override
				public void run() {
					// The network call runs off the main thread. Its result comes back only
					// through handler.
					sendCode();
				}
			}).start();
			break;
		case R.id.btn_next:
			if (CheckUtils.isEmpty(input_email.getText().toString().trim())) {
				showError(RetrievePasswordActivity.this, "邮箱不能为空");
				return;
			}
			if (!CheckUtils
					.checkEmail(input_email.getText().toString().trim())) {
				showError(RetrievePasswordActivity.this, "邮箱格式有误");
				return;
			}
			if (CheckUtils.isEmpty(input_code.getText().toString().trim())) {
				showError(RetrievePasswordActivity.this, "验证码不能为空");
				return;
			}
			next();
			break;
		}
	}

	// 发送验证码
	private void sendCode() {
		String email = input_email.getText().toString().trim();
		List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
		valuePairs.add(new BasicNameValuePair("emailAddress", email));
		String con = HttpRequestUtils.doPost(ConstParam.URL_email, valuePairs);
		// This method treats the replies "1" to "4" as failure codes, with "3" and "4" both shown
		// as ERROR_PROTOCOL. Any other string is passed to initInfo as JSON.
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
		} else if (con.equals("4")) {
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

	// 下一步
	private void next() {
		String email = input_email.getText().toString().trim();
		String code = input_code.getText().toString().trim();
		// onClick has already refused an empty code, so this check only guards direct calls.
		if (!CheckUtils.isEmpty(code)) {
			if (code.equals(valudation) && email.equals(codeEmail)) {
				Intent intent = new Intent();
				intent.setClass(RetrievePasswordActivity.this,RetrievePasswordActivity2.class);
				Bundle bundle = new Bundle();
				// RetrievePasswordActivity2 reads the key "emailId" to know which account to
				// update.
				bundle.putString("emailId", email);
				intent.putExtras(bundle);
				startActivity(intent);
			} else {
				showError(RetrievePasswordActivity.this, "验证码有误");
			}

		}
	}
	// 倒计时60秒
	CountDownTimer timer = new CountDownTimer(60000, 1000) {
		@Override
		public void onTick(long millisUntilFinished) {
			// Whole seconds left are shown, for example 45000 ms becomes 45秒. Every tick also
			// keeps the button unclickable and shows the pressed background.
			send.setText((millisUntilFinished / 1000) + "秒");
			send.setClickable(false);
			send.setBackgroundResource(R.drawable.send_code_press);
		}

		@Override
		public void onFinish() {
			// Unlocks the button and restores its normal look so the user can ask for a new code.
			send.setText("重新发送");
			send.setClickable(true);
			send.setBackgroundResource(R.drawable.send_code_up);
		}
	};

}
