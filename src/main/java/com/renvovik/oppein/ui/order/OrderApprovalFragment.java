/*
 * Shows the review step of an order flow as a list: once the host activity exists it shows a wait
 * animation and asks AsyncLoader to run the "orderApproval" request. That request comes back first
 * through onRun, which posts the current OrderFlowActivity.orderId to the censor URL, and then
 * through onFinish. onFinish turns a 200 reply into a list of OrderCensorInfo for the ListView, or
 * shows a short-lived notice for statuses 1 to 3, and closes the wait animation on every path.
 * findView has to run before the request because onFinish writes to approval_lv and wait.
 */
package com.renvovik.oppein.ui.order;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvovik.oppein.R;
import com.renvovik.oppein.adapter.OrderApprovalAdapter;
import com.renvovik.oppein.entity.OrderCensorInfo;
import com.renvovik.oppein.net.AsyncLoader;
import com.renvovik.oppein.net.HttpRequestUtils;
import com.renvovik.oppein.utils.ConstParam;
import com.renvovik.oppein.utils.WaitAnimation;
import com.renvovik.oppein.widget.MyNotice;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * @Description:订单流程--审单
 */
public class OrderApprovalFragment extends Fragment implements AsyncLoader.OnAsyncLoadedListener {

	private Context mContext;
	private AsyncLoader.OnAsyncLoadedListener listener;
	private WaitAnimation wait;
	
	private ListView approval_lv;
	
	public OrderApprovalFragment(){
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The context and listener are captured here because onActivityCreated and the loader
		// callbacks, which run later, depend on them.
		mContext = this.getActivity();
		listener = this;
		
		return inflater.inflate(R.layout.fragment_order_approval, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		findView();
		
		wait.show();
		// The key passed here is matched again in onRun and onFinish; any other key makes onRun
		// return null and onFinish skip parsing.
		AsyncLoader.getInstance(mContext).singleLoad(listener, "orderApproval");
	}

	private void findView() {
		wait = new WaitAnimation(mContext);
		
		approval_lv = (ListView) getView().findViewById(R.id.approval_lv);
	}

	@Override
	public String onRun(String urlkey) throws Exception {
		String json = null;
		if ("orderApproval".equals(urlkey)) {
			HashMap<String, String> param = new HashMap<String, String>();
			// orderId is read from the flow activity's static field when the request runs, so it
			// must already be set when this step loads.
			param.put("orderId", OrderFlowActivity.orderId);
			json = HttpRequestUtils.doPost(ConstParam.CensorURL,param);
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
				if("orderApproval".equals(urlkey)){
					// The anonymous TypeToken subclass keeps the generic element type, so Gson
					// builds OrderCensorInfo objects rather than untyped maps.
					Type type = new TypeToken<LinkedList<OrderCensorInfo>>() {}.getType(); 
					Gson gson = new Gson();
					LinkedList<OrderCensorInfo> list = gson.fromJson(json, type); 
				
				
					// Gson yields null for an empty or "null" body; the ListView then keeps
					// whatever adapter it had.
					if(list != null){
						OrderApprovalAdapter  adapter = new OrderApprovalAdapter(mContext,list);
						approval_lv.setAdapter(adapter);
					}
				}
			}
			// Reached for 200 and for every status not listed above, so the spinner closes even
			// when nothing was parsed.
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
			// The notice is shown at once, then a background thread sleeps 1000 ms and posts the
			// cancel back to the UI thread, where the notice must be touched; the cast needs the
			// host activity to be an OrderFlowActivity.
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
