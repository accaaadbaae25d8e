/*
 * Shows the follow-up visit step of an order flow as a set of text fields. After the host activity
 * is created it looks up the views, shows a wait animation and asks AsyncLoader for
 * "orderCallback", which onRun posts with the current orderId to the callback URL. onFinish parses
 * a 200 reply as a single OrderCallbackInfo object and copies its fields into the TextViews, or
 * shows a short notice for statuses 1 to 3. The spinner is closed on every path.
 */
package com.renvovik.oppein.ui.order;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.renvovik.oppein.R;
import com.renvovik.oppein.entity.OrderCallbackInfo;
import com.renvovik.oppein.net.AsyncLoader;
import com.renvovik.oppein.net.HttpRequestUtils;
import com.renvovik.oppein.utils.ConstParam;
import com.renvovik.oppein.utils.WaitAnimation;
import com.renvovik.oppein.widget.MyNotice;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

/**
 * @Description:订单流程--回访
 */
public class OrderCallbackFragment extends Fragment implements AsyncLoader.OnAsyncLoadedListener {

	private Context mContext;
	private AsyncLoader.OnAsyncLoadedListener listener;
	private WaitAnimation wait;
	
	private TextView install_week_tv,         //   -- 安装周期
					remark_ins_tv,grade_ins_tv,    //   -- 安装反馈情况    
					remark_mak_tv,grade_mak_tv,       //   -- 跟单顾问反馈情况
					remark_des_tv,grade_des_tv,    //   -- 设计师服务态度反馈
					feed_back_tv;           //   -- 回访反馈问题
					
	public OrderCallbackFragment(){
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = this.getActivity();
		listener = this;
		
		return inflater.inflate(R.layout.fragment_order_callback, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Must run before the request, because initViewData writes into the fields this fills.
		findView();
		
		wait.show();
		// This key must match the one tested in onRun and onFinish, or no request is sent and
		// nothing is shown.
		AsyncLoader.getInstance(mContext).singleLoad(listener, "orderCallback");
	}

	private void findView() {
		wait = new WaitAnimation(mContext);
		
		install_week_tv = (TextView) getView().findViewById(R.id.install_week_tv);
		grade_ins_tv = (TextView) getView().findViewById(R.id.grade_ins_tv);
		remark_ins_tv = (TextView) getView().findViewById(R.id.remark_ins_tv);

		grade_mak_tv = (TextView) getView().findViewById(R.id.grade_mak_tv);
		remark_mak_tv = (TextView) getView().findViewById(R.id.remark_mak_tv);
		
		grade_des_tv = (TextView) getView().findViewById(R.id.grade_des_tv);
		remark_des_tv = (TextView) getView().findViewById(R.id.remark_des_tv);
		
		feed_back_tv = (TextView) getView().findViewById(R.id.feed_back_tv);
		
	}
	
	/**
	 * The install cycle goes straight to its view; for questions one to three the name goes to the
	 * grade view and the result to the matching remark view, while question four shows only its
	 * name.
	 */
	private void initViewData(OrderCallbackInfo info) {
		install_week_tv.setText(info.getInstallCycle());
		grade_ins_tv.setText(info.getQuestion1Name());
		remark_ins_tv.setText(info.getQuestion1Result());

		grade_mak_tv.setText(info.getQuestion2Name());
		remark_mak_tv.setText(info.getQuestion2Result());
		
		grade_des_tv.setText(info.getQuestion3Name());
		remark_des_tv.setText(info.getQuestion3Result());
		
		feed_back_tv.setText(info.getQuestion4Name());
	}

	@Override
	public String onRun(String urlkey) throws Exception {
		String json = null;
		if ("orderCallback".equals(urlkey)) {
			HashMap<String, String> param = new HashMap<String, String>();
			// The order id is taken from the flow activity's static field at request time, so it
			// must already be set.
			param.put("orderId", OrderFlowActivity.orderId);
			json = HttpRequestUtils.doPost(ConstParam.CallbackURL,param);
		}
		return json;
	}

	@Override
	public void onFinish(int status, String json, String urlkey)
			throws UnsupportedEncodingException {
		switch (status) {
		case 1://服务器端异常
			if(wait != null)
				wait.cancel();
			showError("服务端异常，访问出错");
			break;
		case 2://网络连接异常
			if(wait != null)
				wait.cancel();
			showError("连接服务端异常,请检查设备网络");
			break;
		case 3://请求数据不完整
			if(wait != null)
				wait.cancel();
			showError("网络请求数据不完整,请联系开发");
			break;
		default:
			if(status == 200 && json != null){
				if("orderCallback".equals(urlkey)){
					Gson gson = new Gson();
					// The reply is one JSON object rather than a list, so it is parsed directly
					// into the class with no TypeToken.
					OrderCallbackInfo info = gson.fromJson(json, OrderCallbackInfo.class);
					// Gson returns null for an empty or "null" body; the views then keep their
					// layout text.
					if(info != null){
						initViewData(info);
					}
				}
			}
			// Runs for 200 and for any unlisted status, so the spinner closes whether or not data
			// was shown.
			if (wait != null)
				wait.cancel();
			break;
		}
	}

	/**
	 * 提示对话框
	 * @param err
	 */
	public void showError(String err) {
			// Shows the notice, then a background thread sleeps 1000 ms and posts the cancel back
			// to the UI thread; the host activity must be an OrderFlowActivity for the cast to
			// succeed.
			final MyNotice notice = new MyNotice(mContext);
			notice.setText(err);
			notice.show();
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					((OrderFlowActivity) mContext).runOnUiThread(new Runnable() {
		                public void run() {
		                	notice.cancel();
		                }
		            });
				}
			}).start();
	}

}
