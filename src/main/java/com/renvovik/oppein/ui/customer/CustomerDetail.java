/*
 * Shows one customer's details and lets the user follow or unfollow that customer from the title
 * bar. onCreate reads the customerId and backto extras and fetches the detail on a worker thread.
 * postForInfo and postForInfo2 both report to the same handler, tagging replies 1 for the detail,
 * 2 for the follow toggle, or a negative code for errors. After every message the handler redraws
 * the right button from md's attention value, so the button appears only once a detail has been
 * parsed. A successful toggle sets result 1212 for the calling list.
 */
package com.renvovik.oppein.ui.customer;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.renvovik.oppein.R;
import com.renvovik.oppein.entity.InfoReceiver;
import com.renvovik.oppein.entity.MyCustomerDetail;
import com.renvovik.oppein.imchathx.HxBaseActivity;
import com.renvovik.oppein.net.HttpRequestUtils;
import com.renvovik.oppein.utils.CheckUtils;
import com.renvovik.oppein.utils.CommonUtils;
import com.renvovik.oppein.utils.ConstParam;
import com.renvovik.oppein.utils.WaitAnimation;
import com.renvovik.oppein.widget.MyTextView;
import com.renvovik.oppein.widget.TitleBarView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CustomerDetail extends HxBaseActivity {

	private WaitAnimation wait;
	private TitleBarView titleBar;
	private TextView name, phone1, phone2, address, level, branch, source;
	private MyTextView remark;
	private LinearLayout ll;
	/**
	 * Negative so they stay apart from the reply types 1 and 2.
	 */
	private final int ERROR_REQUEST = -1;
	private final int ERROR_IO = -2;
	private final int ERROR_PROTOCOL = -3;
	/**
	 * Last parsed detail. Its attention field ("0" or "1") drives the title button and is flipped
	 * locally after a successful toggle.
	 */
	private MyCustomerDetail md;
	/**
	 * Set in initData from the intent and reused by the follow request.
	 */
	private String customerId;
	private InfoReceiver ir;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customerdetail);

		ll = (LinearLayout) findViewById(R.id.ll);
		titleBar = ((TitleBarView) findViewById(R.id.title_bar));
		// Registers the follow click and reads backto. The click handler uses wait, which is
		// created later in onCreate but is needed only when clicked.
		initTitleBar();
		name = (TextView) findViewById(R.id.name);
		phone1 = (TextView) findViewById(R.id.phone);
		phone2 = (TextView) findViewById(R.id.phone2);
		address = (TextView) findViewById(R.id.address);
		level = (TextView) findViewById(R.id.level);
		branch = (TextView) findViewById(R.id.branch);
		source = (TextView) findViewById(R.id.source);
		remark = (MyTextView) findViewById(R.id.remark);

		wait = new WaitAnimation(this);
		// Must run after wait is created, since getDetail shows it.
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			String myJson = (String) msg.obj;

			switch (msg.what) {
			case ERROR_REQUEST:

				showError("服务端异常，访问出错");
				break;

			case ERROR_IO:
				showError("连接服务端异常,请检查设备网络");
				break;

			case ERROR_PROTOCOL:
				showError("网络请求数据不完整,请联系开发");
				break;
			case 1:
				initInfo(myJson);
				ll.setVisibility(View.VISIBLE);

				break;
			case 2:
				initInfo2(myJson);
				ll.setVisibility(View.VISIBLE);

				break;
			default:
				break;
			}
			if (wait.isShowing()) {
				wait.cancel();
			}
			
			// Until a detail with a non-empty attention value has arrived, the right button is
			// left untouched, including after error replies.
			if (md == null || CheckUtils.isEmpty(md.getAttention())) {
				return;
			}
			titleBar.getbtnRight().setText("");
			titleBar.getbtnRight().setVisibility(View.VISIBLE);
			// "0" means not followed, so the button offers 关注, and "1" offers 取消. Any other value
			// leaves the background and label as they were.
			if (md.getAttention().equals("0")) {
				titleBar.getbtnRight().setBackgroundResource(R.drawable.customer_management_list_detail_attention);
				titleBar.getBtn_right_tv().setText("关注");
			} else if (md.getAttention().equals("1")) {
				titleBar.getbtnRight().setBackgroundResource(R.drawable.customer_management_list_detail_cancel);
				titleBar.getBtn_right_tv().setText("取消");
			}
		}
	};

	protected void initInfo2(String myJson) {

		Gson gson = new Gson();
		ir = gson.fromJson(myJson, InfoReceiver.class);
		// Only a reply whose attention flag is true counts as success. md is then flipped, for
		// example from "0" to "1", so the button update that follows in handler shows 取消.
		if (ir.getAttention()) {
			showError(this, "操作成功");
			// CustomerCenter treats 1212 as the sign to reload its list on resume.
			setResult(1212);
			md.setAttention(md.getAttention().equals("0") ? "1" : "0");
		}

	}

	protected void showError(String string) {

		showError(this, string);
	}

	protected void initInfo(String myJson) {

		Gson gson = new Gson();
		md = gson.fromJson(myJson, MyCustomerDetail.class);
		// Each empty field falls back to 暂无, so no row is left blank.
		if (CheckUtils.isEmpty(md.getCustName())) {
			name.setText("暂无");
		} else {
			name.setText(md.getCustName());
		}
		if (CheckUtils.isEmpty(md.getPhone())) {
			phone1.setText("暂无");
		} else {
			phone1.setText(md.getPhone());
		}
		if (CheckUtils.isEmpty(md.getPhone2())) {
			phone2.setText("暂无");
		} else {
			phone2.setText(md.getPhone2());
		}
		if (CheckUtils.isEmpty(md.getAddress())) {
			address.setText("暂无");
		} else {
			address.setText(md.getAddress());
		}
		if (CheckUtils.isEmpty(md.getLevelName())) {
			level.setText("暂无");
		} else {
			level.setText(md.getLevelName());
		}
		if (CheckUtils.isEmpty(md.getOrigBranchName())) {
			branch.setText("暂无");
		} else {
			branch.setText(md.getOrigBranchName());
		}
		if (CheckUtils.isEmpty(md.getSourceName())) {
			source.setText("暂无");
		} else {
			source.setText(md.getSourceName());
		}
		if (CheckUtils.isEmpty(md.getRemark())) {
			remark.setText("暂无");
		} else {
			remark.setText(md.getRemark());
		}
	}

	public void toMap(View view) {
		if (!CommonUtils.isNetWorkConnected(this)) {
			showError(this, "网络未连接，请检查网络设置。");
		} else {
			// Passes the customer's address to the route screen, which relies on md having been
			// loaded.
			Intent intent = new Intent(this, RoutePlanDemo.class);
			intent.putExtra("address", md.getAddress());
			startActivity(intent);
		}
	}

	private void initTitleBar() {
		// Shows only the first title element; the handler makes the right button visible later.
		titleBar.setCommonTitle(View.VISIBLE, View.GONE, View.GONE, View.GONE);
		titleBar.getbtnRight().setTextColor(Color.WHITE);
		titleBar.setBtnLeft(R.drawable.forget_back);
		titleBar.getll_right().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				wait.show();
				// Sends md's current attention value, from which the request derives the new
				// state. Relies on md having been set by a detail reply.
				sendAttentionInfo(userId, customerId,md.getAttention());
			}
		});
		// The back label comes from the caller, for example 我的客户 or 我的关注 from CustomerCenter.
		String backto = getIntent().getExtras().getString("backto");
		titleBar.getBackDescribe().setText(backto);

	}

	private void initData() {
		ll.setVisibility(View.GONE);
		// Expected as a String extra, which CustomerCenter sets from the tapped row.
		customerId = (String) getIntent().getExtras().get("customerId");
		System.out.println("问题id--->" + customerId);
		getDetail(userId, customerId);
	}

	private void getDetail(final String userId, final String customerId) {
		wait.show();
		new Thread(new Runnable() {
			public void run() {
				postForInfo(userId, customerId);
			}
		}).start();
	}

	/**
	 * Runs on the worker thread started by getDetail; only the handler touches views.
	 */
	private void postForInfo(String userId, String customerId) {

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("customerId", customerId));
		nameValuePairs.add(new BasicNameValuePair("userId", userId));

		String con = HttpRequestUtils.doPost(ConstParam.GetDetail_URL, nameValuePairs);
		// The codes "1", "2" and "3" from doPost map to the three error messages, and any other
		// text is taken as the detail JSON.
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

	private void postForInfo2(String userId, String customerId,String isAttention) {

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("userId", userId));
		nameValuePairs.add(new BasicNameValuePair("customerId", customerId));
		// request the opposite of the current attention state
		nameValuePairs.add(new BasicNameValuePair("isAttention", isAttention.equals("0")?"1":"0"));
		
		String con = HttpRequestUtils.doPost(ConstParam.Attention_URL, nameValuePairs);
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
			msg.what = 2;
			msg.obj = con;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Same worker-thread-then-handler pattern as getDetail, ending in a type 2 message.
	 */
	private void sendAttentionInfo(final String userId, final String customerId,final String isAttention) {
		wait.show();
		new Thread(new Runnable() {
			public void run() {
				postForInfo2(userId, customerId,isAttention);
			}
		}).start();
	}
}
