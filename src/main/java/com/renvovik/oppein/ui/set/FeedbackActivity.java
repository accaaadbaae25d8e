/*
 * Feedback screen that sends the user's text to the server. Empty input is rejected on the spot;
 * otherwise the user id and content are posted on a worker thread. The handler maps the reply
 * codes "1", "2" and "3" to error messages. Any other reply is parsed as JSON: "isYes" true shows
 * success and closes the screen after one second, and false shows the server's "error" text or a
 * fallback.
 */
package com.renvovik.oppein.ui.set;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.renvovik.oppein.OppeInApp;
import com.renvovik.oppein.R;
import com.renvovik.oppein.base.BaseActivity;
import com.renvovik.oppein.net.HttpRequestUtils;
import com.renvovik.oppein.utils.CheckUtils;
import com.renvovik.oppein.utils.ConstParam;
import com.renvovik.oppein.utils.WaitAnimation;
import com.renvovik.oppein.widget.TitleBarView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

	private TitleBarView titlebar;
	private Button send;
	private EditText body;
	private WaitAnimation wait;
	/**
	 * Negative codes for doPost's failure replies, kept apart from the success code 1.
	 */
	private final int ERROR_REQUEST = -1;
	private final int ERROR_IO = -2;
	private final int ERROR_PROTOCOL = -3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initTitle and initView look up their views.
		setContentView(R.layout.feedback);
		initTitle();
		initView();
	}

	private void initView() {
		send = (Button) findViewById(R.id.feed_send);
		body = (EditText) findViewById(R.id.ed_feed);
		send.setOnClickListener(this);
		wait = new WaitAnimation(FeedbackActivity.this);
	}

	private void initTitle() {
		titlebar = (TitleBarView) findViewById(R.id.title_bar);
		titlebar.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE,
				View.GONE);
		titlebar.setTitleText(R.string.feed_back);
		titlebar.getBackDescribe().setText(R.string.individual_center_set);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.feed_send:
			// Empty input shows an error at once; the wait dialog is not shown and no request is
			// made.
			if (CheckUtils.isEmpty(body.getText().toString())) {
				showError(FeedbackActivity.this, "反馈内容不能为空");
			} else {
				wait.show();
				send();
			}
			break;
		}
	}

	private void send() {
		// Both values are read on the main thread before the worker starts, so the worker never
		// touches the views.
		final String userId = OppeInApp.getUserId_2();
		final String content = body.getText().toString();
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
				valuePairs.add(new BasicNameValuePair("userId", userId));
				valuePairs.add(new BasicNameValuePair("content", content));
				Log.e("Feedback", "userId=" + userId + "content" + content);
				// The reply is compared against the three failure codes; anything else is passed
				// on as the JSON body.
				String con = HttpRequestUtils.doPost(ConstParam.URL_feed,
						valuePairs);
				if (con.equals("1")) {
					Message msg_error1 = handler.obtainMessage();
					msg_error1.what = ERROR_REQUEST;
					handler.sendMessage(msg_error1);
				} else if (con.equals("2")) {
					Message msg_error2 = handler.obtainMessage();
					msg_error2.what = ERROR_IO;
					handler.sendMessage(msg_error2);
				} else if (con.equals("3")) {
					Message msg_error3 = handler.obtainMessage();
					msg_error3.what = ERROR_PROTOCOL;
					handler.sendMessage(msg_error3);
				} else {
					Message msg = handler.obtainMessage();
					msg.what = 1;
					msg.obj = con;
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	protected void initInfo(String json) {
		try {
			JSONObject result = new JSONObject(json);
			// A missing "isYes" key or a non-JSON body throws JSONException, which is only
			// printed, so the user sees no message; the wait dialog was already cancelled.
			if (result.getBoolean("isYes")) {
				showError(FeedbackActivity.this, "发送成功");
				// The one-second delay lets the success message be seen before the screen closes.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						finish();
					}
				}, 1000);
			} else {
				showError(
						FeedbackActivity.this,
						!CheckUtils.isEmpty(result.getString("error")) ? result
								.getString("error") : "发送失败");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// obj is set only for the success code; for the error codes it is null and is not
			// used.
			String json = (String) msg.obj;
			switch (msg.what) {
			case ERROR_REQUEST:
				wait.cancel();
				showError(FeedbackActivity.this, "服务端异常，访问出错");
				break;
			case ERROR_IO:
				wait.cancel();
				showError(FeedbackActivity.this, "连接服务端异常,请检查设备网络");
				break;
			case ERROR_PROTOCOL:
				wait.cancel();
				showError(FeedbackActivity.this, "网络请求数据不完整,请联系开发");
				break;
			case 1:
				wait.cancel();
				initInfo(json);
				break;
			default:
				// Unknown codes still dismiss the wait dialog so it does not stay on screen.
				wait.cancel();
				break;
			}
		}
	};

}
