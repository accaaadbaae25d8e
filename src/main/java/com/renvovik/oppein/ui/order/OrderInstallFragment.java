/*
 * Loads the installation records of the order held in OrderFlowActivity.orderId and shows them in
 * a list. onActivityCreated shows a wait animation and asks AsyncLoader to run the "orderInstall"
 * task. onRun posts the order id to ConstParam.InstallURL and returns the body. onFinish turns the
 * response code into either an error notice or a list parsed from JSON, and dismisses the wait
 * animation in every branch.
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
import com.renvovik.oppein.adapter.OrderInstallAdapter;
import com.renvovik.oppein.entity.OrderInstallInfo;
import com.renvovik.oppein.net.AsyncLoader;
import com.renvovik.oppein.net.HttpRequestUtils;
import com.renvovik.oppein.utils.ConstParam;
import com.renvovik.oppein.utils.WaitAnimation;
import com.renvovik.oppein.widget.MyNotice;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.LinkedList;

public class OrderInstallFragment extends Fragment implements
		AsyncLoader.OnAsyncLoadedListener {
	private Context mContext;
	private WaitAnimation wait;
	private AsyncLoader.OnAsyncLoadedListener listener;
	private ListView order_ins_lv;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		listener = this;
		return inflater.inflate(R.layout.fragment_order_install, container,
				false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs here rather than in onCreateView because getView() returns the inflated layout only
		// after onCreateView has returned.
		findView();
		wait.show();
		AsyncLoader.getInstance(mContext).singleLoad(listener, "orderInstall");
	}

	private void findView() {
		wait = new WaitAnimation(mContext);
		order_ins_lv = (ListView) getView().findViewById(
				R.id.order_ins_lv);
	}

	@Override
	public String onRun(String param) throws Exception {
		String result = null;
		// The key must match the one passed to singleLoad; any other key yields a null result.
		if ("orderInstall".equals(param)) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("orderId", OrderFlowActivity.orderId);
			result = HttpRequestUtils.doPost(ConstParam.InstallURL, map);
		}
		return result;
	}

	@Override
	public void onFinish(int responseCode, String result, String param)
			throws UnsupportedEncodingException {
		switch (responseCode) {
		case 1:
			if (wait != null) {
				wait.cancel();
			}
			showError("服务端异常，访问出错");
			break;
		case 2:
			if (wait != null) {
				wait.cancel();
			}
			showError("连接服务端异常,请检查设备网络");
			break;
		case 3:
			if (wait != null) {
				wait.cancel();
			}
			showError("网络请求数据不完整,请联系开发");
			break;
		default:
			// Codes other than 1, 2, 3 and 200, or a null body, fall through with no notice. An
			// empty or null list leaves the ListView without an adapter.
			if (responseCode == 200 && result != null) {
				if ("orderInstall".equals(param)) {
					Type type = new TypeToken<LinkedList<OrderInstallInfo>>() {
					}.getType();
					Gson gson = new Gson();
					LinkedList<OrderInstallInfo> list = gson.fromJson(result,
							type);
					if (list != null && list.size() > 0) {
						OrderInstallAdapter adapter = new OrderInstallAdapter(
								mContext, list);
						order_ins_lv.setAdapter(adapter);
					}
				}
			}
			if (wait != null) {
				wait.cancel();
			}
			break;
		}

	}

	/**
	 * The notice stays up for about one second: a plain thread sleeps, then posts the dismissal to
	 * the UI thread.
	 */
	public void showError(String text) {
		MyNotice myNotice = new MyNotice(mContext);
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
