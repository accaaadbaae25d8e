/*
 * Shows one promotion's details. The id from the launching intent is posted to the promotion-info
 * URL on a background thread, and the reply comes back through the handler on the main thread.
 * Reply strings "1", "2" and "3" become error codes, and the handler cancels the wait animation
 * and shows an error for each. Any other reply is parsed as JSON by initinfo, which fills the
 * title, summary and date range and renders the HTML content in the WebView. The wait animation is
 * shown before the request and cancelled on every path the handler acts on.
 */
package com.renvovik.oppein.ui.product;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.renvovik.oppein.R;
import com.renvovik.oppein.entity.PromotionDetailMsg;
import com.renvovik.oppein.imchathx.HxBaseActivity;
import com.renvovik.oppein.net.HttpRequestUtils;
import com.renvovik.oppein.utils.CheckUtils;
import com.renvovik.oppein.utils.ConstParam;
import com.renvovik.oppein.utils.WaitAnimation;
import com.renvovik.oppein.widget.TitleBarView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PromotionDetail extends HxBaseActivity implements View.OnClickListener {
	private WebView wb;
	private TextView tv_name, tv_title, tv_time;
	private String pormId;
	private WaitAnimation wait;
	/**
	 * Negative codes keep the error cases apart from the success code 1 used in the handler
	 * switch.
	 */
	private final int ERROR_REQUEST = -1;
	private final int ERROR_IO = -2;//连接服务器出错
	private final int ERROR_PROTOCOL = -3;
	private PromotionDetailMsg msg;
	/**
	 * Created on the main thread as the activity is constructed, so handleMessage runs there and
	 * may touch views; the worker thread only sends messages to it.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			String json = (String) msg.obj;
			switch (msg.what) {
			case ERROR_PROTOCOL:
				wait.cancel();
				showError(PromotionDetail.this, "网络请求数据不完整,请联系开发");
				break;
			case ERROR_IO:
				wait.cancel();
				showError(PromotionDetail.this, "连接服务端异常,请检查设备网络");
				break;
			case ERROR_REQUEST:
				wait.cancel();
				showError(PromotionDetail.this, "服务端异常，访问出错");
				break;
			case 1:
				initinfo(json);
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initTitleBar();
		initData();
	}

	/**
	 * Runs on the main thread with the raw reply. If Gson yields null, every field check fails and
	 * only the date text is cleared. An empty name or summary leaves whatever text those views
	 * already hold.
	 */
	protected void initinfo(String json) {
		wait.cancel();
		Gson gson = new Gson();
		msg = gson.fromJson(json, PromotionDetailMsg.class);
		if (msg != null && !CheckUtils.isEmpty(msg.getPromName())) {
			tv_title.setText(msg.getPromName());
		}
		if (msg != null && !CheckUtils.isEmpty(msg.getSummary())) {
			tv_name.setText(msg.getSummary());
		}
		// Both dates are needed to build the range text; if either is missing, the time view is
		// blanked rather than left with older text.
		if (msg != null && !CheckUtils.isEmpty(msg.getBeginDate())
				&& !CheckUtils.isEmpty(msg.getEndDate())) {
			tv_time.setText(CheckUtils.StringtoDate(msg.getBeginDate(),
					msg.getEndDate()));
		} else {
			tv_time.setText("");
		}
		if (msg != null && !CheckUtils.isEmpty(msg.getContent())) {
			// The HTML content is passed to the WebView as is, not read as URL-encoded text.
			wb.loadDataWithBaseURL(null, msg.getContent(), "text/html", "UTF-8", null);
		}

	}

	private void initView() {
		setContentView(R.layout.promotion_detail);
		tv_name = (TextView) findViewById(R.id.tv_proName);
		tv_time = (TextView) findViewById(R.id.tv_timenum);
		tv_title = (TextView) findViewById(R.id.tv_img);
		wb = (WebView) findViewById(R.id.webview);
		WebSettings settings = wb.getSettings();
		// NARROW_COLUMNS lets the WebView reflow text to fit the screen width.
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		// Must exist before initData runs, since postForData calls wait.show() at once.
		wait = new WaitAnimation(this);
	}

	private void initTitleBar() {
		TitleBarView titleBar = (TitleBarView) findViewById(R.id.title_bar);
		titleBar.setCommonTitle(View.VISIBLE, View.GONE, View.GONE, View.GONE);
		titleBar.getBackDescribe().setText("优惠活动");
	}

	private void initData() {
		Intent intent = getIntent();
		// The caller must put a "promId" string extra in the intent; it is sent as the promotionId
		// form field.
		pormId = intent.getExtras().getString("promId");
		postForData();
	}

	/**
	 * doPost runs on a new thread so the request does not block the main thread; results reach the
	 * views only through handler messages.
	 */
	protected void postForData() {
		wait.show();
		new Thread(new Runnable() {
			public void run() {
				List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
				valuePairs.add(new BasicNameValuePair("promotionId", pormId));
				String con = HttpRequestUtils.doPost(ConstParam.URL_promotionInfo,
						valuePairs);
				// The replies "1", "2" and "3" are each mapped to one error code; any other reply
				// is passed on as JSON with what = 1.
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

	/**
	 * Finishes the activity when the clicked view has the back id; other ids are ignored.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		default:
			break;
		}

	}
}
