/*
 * Shows one notice's details and lets the user open its attachment. onCreate binds the views and
 * calls initData, which reads noticeId and state from the launching intent and starts a background
 * thread that posts them, with the inherited userId, to the notice-detail URL. The reply comes
 * back to the main thread through the handler. An error code shows a message. Otherwise initInfo
 * parses the JSON, fills the views and sets attchment, which the download link's click listener
 * then reads to launch NotificationDownload.
 */
package com.renvovik.oppein.ui.notice;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.renvovik.oppein.OppeInApp;
import com.renvovik.oppein.R;
import com.renvovik.oppein.entity.MyNotificationDetail;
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

public class NotificationDetail extends HxBaseActivity {
	private TextView title,sender,createTime,context,download_tv,receiver;
	private String noticeId,state,attchment;
	private LinearLayout ll;
	private TitleBarView titleBar;
	/**
	 * Message codes sent from the worker thread to the handler; they are negative so they cannot
	 * clash with the success code 1.
	 */
	private final int ERROR_REQUEST = -1;
	private final int ERROR_IO = -2;
	private final int ERROR_PROTOCOL = -3;
	private WaitAnimation wait ;
	private MyNotificationDetail mnd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notificationdetail);
		titleBar = (TitleBarView)findViewById(R.id.title_bar);
		initTitleBar();
		ll = (LinearLayout)findViewById(R.id.ll);
		title = (TextView)findViewById(R.id.title);
		sender = (TextView)findViewById(R.id.sender);
		receiver = (TextView)findViewById(R.id.receiver);
		createTime = (TextView)findViewById(R.id.time);
		download_tv = (TextView)findViewById(R.id.download_tv);
		context = (TextView)findViewById(R.id.context);
		// Lets a long notice body scroll inside its TextView.
		context.setMovementMethod(new ScrollingMovementMethod());
		wait = new WaitAnimation(NotificationDetail.this);
		// The request starts before the click listener exists, but attchment stays null until
		// initInfo runs on the main thread.
		initData();
		download_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The placeholder "暂无" means there is no attachment, so clicks do nothing.
				if(!"暂无".equals(attchment)){
					// The extension is the text after the last dot: "a.report.PDF" gives "PDF".
					// With no dot, lastIndexOf returns -1, so the whole name is used. The match
					// below is case-sensitive.
					String affixName = attchment.substring(attchment.lastIndexOf(".")+1, attchment.length());
					String type = "";
					// Only these four lowercase extensions get the "pic_" prefix; every other
					// extension becomes "doc_" plus the extension, for example "doc_pdf".
					if("jpg".equals(affixName)||"jpeg".equals(affixName)||
							"png".equals(affixName)||"gif".equals(affixName)){
						type = "pic_"+ affixName;
					}else{type = "doc_"+affixName;}
					Intent intent = new Intent(NotificationDetail.this,NotificationDownload.class);
					intent.putExtra("type", type);
					intent.putExtra("noticeId", noticeId);
					intent.putExtra("attchment", attchment);
					System.out.println(noticeId+"  "+type);
					startActivity(intent);
				}
			}
		});
	}

	protected void showError(String text) {
		showError(this, text);
	}

	/**
	 * Requires the launching intent to carry extras; the "backto" string becomes the back button's
	 * label.
	 */
	private void initTitleBar() {
		titleBar.setCommonTitle(View.VISIBLE, View.GONE, View.GONE,View.GONE);
		titleBar.setBtnLeft(R.drawable.forget_back);
		Bundle extras = getIntent().getExtras();
		String backto = extras.getString("backto");
		titleBar.getBackDescribe().setText(backto);	
	}
	/**
	 * Must run on the main thread because it touches views. Each empty field shows the placeholder
	 * "暂无" instead.
	 */
	protected void initInfo(String con) {
		mnd = new Gson().fromJson(con, MyNotificationDetail.class);
		if(CheckUtils.isEmpty(mnd.getTitle()))
			title.setText("暂无");
		else
			title.setText(mnd.getTitle());
		if(CheckUtils.isEmpty(mnd.getSender()))
			sender.setText("暂无");
		else
			sender.setText(mnd.getSender());
		if(CheckUtils.isEmpty(mnd.getCreateTime()))
			createTime.setText("暂无");
		else{
			// Reparses the server timestamp with CheckUtils.format1 and shows it in a
			// year-month-day hour:minute pattern.
			String timeStr = CheckUtils.StringtoDateByFormat(mnd.getCreateTime(), CheckUtils.format1, "yyyy年MM月dd HH:mm");
			createTime.setText(timeStr);
		}
		if(CheckUtils.isEmpty(mnd.getContext()))
			context.setText("暂无");
		else
			context.setText(mnd.getContext());
		// The receiver shown is the current app user, not a field from the response.
		if(CheckUtils.isEmpty(OppeInApp.getUsername()))
			receiver.setText("暂无");
		else
			receiver.setText(OppeInApp.getUsername());
		attchment = mnd.getAttchment();
		// A non-empty name is shown underlined as a link. An empty one is replaced by the
		// placeholder, which the click listener treats as no attachment.
		if(!TextUtils.isEmpty(attchment)){
			download_tv.setText(Html.fromHtml("<u>"+ attchment +"</u>"));
		}else{attchment = "暂无"; download_tv.setText(attchment);}
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Both extras are cast to String, so a missing extras bundle or a non-string value throws
	 * here.
	 */
	private void initData() {
		noticeId = (String)getIntent().getExtras().get("noticeId");
		state = (String)getIntent().getExtras().get("state");
		getDetail(noticeId,state);
	}

	/**
	 * The network call runs off the main thread. The wait dialog shown here is dismissed by the
	 * handler after any reply.
	 */
	private void getDetail(final String noticeId,final String state) {
		wait.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				 postForInfo(noticeId,state);
			}
		}).start();
	}
	
	private void postForInfo(String noticeId,String state) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("userId", userId));
		nameValuePairs.add(new BasicNameValuePair("noticeId", noticeId));
		nameValuePairs.add(new BasicNameValuePair("state", state));
		String con = HttpRequestUtils.doPost(
				ConstParam.GetNOticeDetail_URL, nameValuePairs);
		// "1"、"2"、"3" 分别表示请求错误、输入输出错误、协议错误，其余为返回的 JSON
		if (con.equals("1")) {
			Message msg_error1 = handler.obtainMessage();
			msg_error1.what = ERROR_REQUEST;
			handler.sendMessage(msg_error1);
			return;
		}
		if (con.equals("2")) {
			Message msg_error2 = handler.obtainMessage();
			msg_error2.what = ERROR_IO;
			handler.sendMessage(msg_error2);
			return;
		}
		if (con.equals("3")) {
			Message msg_error3 = handler.obtainMessage();
			msg_error3.what = ERROR_PROTOCOL;
			handler.sendMessage(msg_error3);
			return;
		} else {
			// Any other reply is treated as the notice JSON and passed to the handler as msg.obj.
			Message msg = handler.obtainMessage();
			msg.what = 1;
			msg.obj = con;
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * Created on the main thread, so handleMessage runs there and may update views.
	 */
	private Handler handler = new Handler() {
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
					// The content container becomes visible only after a successful parse.
					ll.setVisibility(View.VISIBLE);
					break;
				default:
					break;
			}
			// The dialog is dismissed on every message unless the inherited isfinished flag is
			// set.
			if (wait.isShowing() && !isfinished == true)
				wait.cancel();
		}
	};
}
