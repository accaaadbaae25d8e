/*
 * Loads the charge records for the current order and shows them in a list. onActivityCreated shows
 * a wait animation and starts one AsyncLoader request tagged "orderCharge". That request posts the
 * order id held statically in OrderFlowActivity. onFinish either shows an error notice for loader
 * failures or parses the JSON array and binds it through OrderProceedsAdapter. The wait animation
 * is hidden on every path.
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
import com.renvovik.oppein.adapter.OrderProceedsAdapter;
import com.renvovik.oppein.entity.OrderChargeInfo;
import com.renvovik.oppein.net.AsyncLoader;
import com.renvovik.oppein.net.HttpRequestUtils;
import com.renvovik.oppein.utils.ConstParam;
import com.renvovik.oppein.utils.WaitAnimation;
import com.renvovik.oppein.widget.MyNotice;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.LinkedList;

public class OrderProceedFragment extends Fragment implements AsyncLoader.OnAsyncLoadedListener{
	private Context mContext;
	private ListView listview;
	private WaitAnimation wait;
	
	private OrderProceedsAdapter adapter; 
	
	private AsyncLoader.OnAsyncLoadedListener listener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
        listener = this;
		View view = inflater.inflate(R.layout.fragment_order_proceed, container, false);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		listview = (ListView) getView().findViewById(R.id.proceeds_listview);
		wait = new WaitAnimation(mContext);
		
		wait.show();
		// The tag passed here is what onRun and onFinish check, so the three calls must use the
		// same string.
		AsyncLoader.getInstance(mContext).singleLoad(listener, "orderCharge");
		
	}

	/**
	 * Only the "orderCharge" tag sends a request. Any other tag returns null.
	 */
	@Override
	public String onRun(String param) throws Exception {
		String result = null;
		if ("orderCharge".equals(param)) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("orderId", OrderFlowActivity.orderId);
			result = HttpRequestUtils.doPost(ConstParam.ChargeURL, map);
			
		}

		return result;
	}

	@Override
	public void onFinish(int responseCode, String result, String param)
			throws UnsupportedEncodingException {
		// Codes 1 to 3 are loader failures with their own notices. Other codes are read as HTTP
		// status, and only 200 with a body binds data.
		switch (responseCode) {
		case 1:
			if (wait != null) wait.cancel();
			showError( "服务端异常，访问出错");
			break;

		case 2:
			if (wait != null) wait.cancel();
			showError(  "连接服务端异常,请检查设备网络");
			break;

		case 3:
			if (wait != null) wait.cancel();
			showError(  "网络请求数据不完整,请联系开发");
			break;

		default:

			if (responseCode == HttpURLConnection.HTTP_OK && result != null) {
				if ("orderCharge".equals(param)) {
					Type listType = new TypeToken<LinkedList<OrderChargeInfo>>() {
					}.getType();
					Gson gson = new Gson();
					LinkedList<OrderChargeInfo> list = gson.fromJson(result,
							listType);
					
					// A new adapter is bound on each successful reply, replacing any earlier one.
					adapter = new OrderProceedsAdapter(mContext, list);
					listview.setAdapter(adapter);
				} 

			}

			// Also runs for a non-200 status, which only hides the animation.
			if (wait != null) wait.cancel();
			
			break;
		}
		
	}
	
	/**
	 * Closes the notice after about one second, using a sleeping background thread and the UI
	 * thread. The host must be an OrderFlowActivity for the cast to hold.
	 */
	public void showError(String text) {
		final MyNotice myNotice = new MyNotice(mContext);
		myNotice.setText(text);
		myNotice.show();
	
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				((OrderFlowActivity) mContext).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						myNotice.cancel();
					}
				});
			}
		}).start();
	}
}
