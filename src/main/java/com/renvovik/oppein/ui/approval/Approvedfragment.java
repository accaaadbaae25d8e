/*
 * Shows the list of already-approved items: pages are posted to the approval URL with isApprove=1,
 * and the parsed results are shown through ApprovalAdapter in an XListView. Every load goes
 * through AsyncLoader.singleLoad with one of three tags: "approved" on first display,
 * "approvedRefresh" on pull-down, and "approvedMore" on pull-up or a tap on the row after the last
 * item. onRun builds and posts the request for that tag, and onFinish parses the JSON into allList
 * and updates the list view. The page counter approvedPages is static, so all instances of this
 * fragment share it: a first load or refresh resets it to 1, a load-more raises it, and
 * setPagesBackByErr lowers it again when a load-more fails. A WaitAnimation is shown before each
 * request and cancelled when its result or error arrives.
 */
package com.renvovik.oppein.ui.approval;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvovik.oppein.OppeInApp;
import com.renvovik.oppein.R;
import com.renvovik.oppein.adapter.ApprovalAdapter;
import com.renvovik.oppein.entity.ApprovalInfo;
import com.renvovik.oppein.net.AsyncLoader;
import com.renvovik.oppein.net.HttpRequestUtils;
import com.renvovik.oppein.utils.ConstParam;
import com.renvovik.oppein.utils.WaitAnimation;
import com.renvovik.oppein.widget.MyNotice;
import com.renvovik.oppein.widget.XListView;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * 已审批的
 */
@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class Approvedfragment extends Fragment implements AsyncLoader.OnAsyncLoadedListener,
		XListView.IXListViewListener {

	private Context mContext;
	private XListView listView;
	private LinkedList<ApprovalInfo> allList;
	private ApprovalAdapter adapter;
	private WaitAnimation wait;
	/**
	 * Page number of the last page requested. A failed or empty load-more of page 3 steps it back
	 * to 2, so the next attempt asks for page 3 again.
	 */
	private static int approvedPages = 1;
	/**
	 * Holds this fragment so the anonymous click listener can hand it to singleLoad; it is set in
	 * onCreateView.
	 */
	private AsyncLoader.OnAsyncLoadedListener listener;
	/**
	 * Formats the time shown under the pull-to-refresh header after a refresh, as month-day
	 * hour:minute:second.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm:ss");

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The host activity; showError later casts it to ApprovalActivity, so this fragment only
		// works inside that activity.
		mContext = getActivity();
		listener = this;
		return inflater.inflate(R.layout.fragment_approval, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The view returned by onCreateView exists here, so lookups and listeners are set up in
		// this method.
		listView = (XListView) getView().findViewById(R.id.listview_approval);
		listView.setXListViewListener(this);
		// Pull-up stays enabled until the first result shows whether a full page came back.
		listView.setPullLoadEnable(true);
		// Created once; the adapter keeps this same list, so later loads clear it or add to it in
		// place rather than replacing it.
		allList = new LinkedList<ApprovalInfo>();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Row positions are one ahead of list indexes, so position 1 is allList[0], and the
				// header row at 0 opens nothing. The row just after the last item starts a
				// load-more, like the pull gesture does.
				if (position >= 1 && allList.size() >= position) {
					ApprovalInfo approvalInfo = allList.get(position - 1);
					startActivity(new Intent(mContext,
							ApprovalDetailActivity.class)
							.putExtra("orderId", approvalInfo.getOrderId())
							.putExtra("status", approvalInfo.getStatus())
							.putExtra("isApproval", true));
				} else if (allList.size() + 1 == position) {
					// Cancels any dialog still showing before it is shown again, so only one is on
					// screen.
					if (wait == null)
						wait = new WaitAnimation(mContext);
					else
						wait.cancel();
					wait.show();
					AsyncLoader.getInstance(mContext).singleLoad(listener,
							"approvedMore");
				}
			}
		});
		wait = new WaitAnimation(mContext);
		wait.show();
		// First load: its result arrives in onFinish with the "approved" tag.
		AsyncLoader.getInstance(mContext).singleLoad(this, "approved");
	}

	@Override
	public void onResume() {
		super.onResume();
		
	}

	@Override
	public String onRun(String tag) throws Exception {
		// Unknown tags post nothing and return null.
		String result = null;
		if ("approved".equals(tag) || "approvedRefresh".equals(tag)) {
			// Both the first load and a refresh restart from page 1.
			approvedPages = 1;
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("pages", String.valueOf(approvedPages));
			map.put("userId", OppeInApp.getUserId_2());
			map.put("isApprove", "1");
			result = HttpRequestUtils.doPost(ConstParam.ApprovalURL, map);
		} else if ("approvedMore".equals(tag)) {
			// Raised before the request; if the request fails, onFinish calls setPagesBackByErr to
			// undo it.
			approvedPages++;
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("pages", String.valueOf(approvedPages));
			map.put("userId", OppeInApp.getUserId_2());
			map.put("isApprove", "1");
			result = HttpRequestUtils.doPost(ConstParam.ApprovalURL, map);
			}
		return result;
	}

	@Override
	public void onFinish(int responseCode, String result, String tag)
			throws UnsupportedEncodingException {
		// Codes 1 to 3 each undo a load-more page step and show their own error message.
		switch (responseCode) {
		case 1:
			setPagesBackByErr(tag);
			showError("服务端异常，访问出错");
			break;
		case 2:
			setPagesBackByErr(tag);
			showError("连接服务端异常,请检查设备网络");
			break;
		case 3:
			setPagesBackByErr(tag);
			showError("网络请求数据不完整,请联系开发");
			break;
		default:
			// Any other code than 200, or a null body, is treated as a server error in the else
			// branch below.
			if (responseCode == 200 && result != null) {
				if ("approved".equals(tag)) {
					Type listType = new TypeToken<LinkedList<ApprovalInfo>>() {
					}.getType();
					Gson gson = new Gson();
					LinkedList<ApprovalInfo> list = gson.fromJson(result,
							listType);
					// Cleared and refilled rather than reassigned, because the adapter shares this
					// list.
					allList.clear();
					if (list != null)
						allList.addAll(list);
					if (allList == null || allList.size() == 0) {
						if (adapter != null)
							adapter.notifyDataSetChanged();
						showError("暂无数据");
					} else {
						adapter = new ApprovalAdapter(mContext, allList, true);
						listView.setAdapter(adapter);
						// Ten or more items means more pages may follow; for example, 7 items is
						// taken as the last page and pull-up is turned off.
						if (allList.size() >= 10) {
							listView.setPullLoadEnable(true);
						} else {
							listView.setPullLoadEnable(false);
						}
					}
				} else if ("approvedRefresh".equals(tag)) {
					Type listType = new TypeToken<LinkedList<ApprovalInfo>>() {
					}.getType();
					Gson gson = new Gson();
					LinkedList<ApprovalInfo> list = gson.fromJson(result,
							listType);
					allList.clear();
					if (list != null)
						allList.addAll(list);
					if (allList.size() >= 10) {
						listView.setPullLoadEnable(true);
					} else {
						listView.setPullLoadEnable(false);
					}
					// The refreshed data goes into the same list, so the adapter is notified. A first
					// load that returned nothing made no adapter, so it is made here.
					if (adapter == null) {
						adapter = new ApprovalAdapter(mContext, allList, true);
						listView.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}
					String time = sdf.format(new Date());
					listView.setRefreshTime(time);
					listView.stopRefresh();
				} else if ("approvedMore".equals(tag)) {
					Type listType = new TypeToken<LinkedList<ApprovalInfo>>() {
					}.getType();
					Gson gson = new Gson();
					LinkedList<ApprovalInfo> list = gson.fromJson(result,
							listType);
					// An empty page means the end was reached: pull-up is turned off and the
					// counter steps back to the last page that had data.
					if (list == null || list.size() == 0) {
						listView.setPullLoadEnable(false);
						setPagesBackByErr(tag);
					} else {
						// New items are appended after those already shown.
						allList.addAll(list);
						if (list.size() >= 10) {
							listView.setPullLoadEnable(true);
						} else {
							listView.setPullLoadEnable(false);
						}
						adapter.notifyDataSetChanged();
					}
					// Stops the footer's loading state whether or not items arrived.
					listView.stopLoadMore();
				} 
			} else {
				setPagesBackByErr(tag);
				showError("服务端异常，访问出错");
			}
			// Runs for every result handled by default, success or error.
			if (wait != null)
				wait.cancel();
			break;
		}
	}
	
	/**
	 * 请求失败时，页码回退
	 * 
	 * @param tag 请求标识
	 */
	private void setPagesBackByErr(String tag) {
		if (wait != null)
			wait.cancel();
		listView.stopRefresh();
		listView.stopLoadMore();
		if ("approvedMore".equals(tag)) {
			approvedPages--;
		} 
	}

	/**
	 * Shows the message for about one second: a background thread sleeps and then cancels the
	 * notice on the UI thread of the host activity.
	 */
	public void showError(String msg) {
		if (wait != null)
			wait.cancel();
		final MyNotice myNotice = new MyNotice(mContext);
		myNotice.setText(msg);
		myNotice.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				((ApprovalActivity) mContext).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						myNotice.cancel();
					}
				});
			}
		}).start();
	}

	@Override
	public void onRefresh() {
		// Pull-down handler: shows the wait dialog and reloads page 1 with the "approvedRefresh"
		// tag.
		if (wait == null)
			wait = new WaitAnimation(mContext);
		else
			wait.cancel();
		wait.show();
		AsyncLoader.getInstance(mContext)
				.singleLoad(this, "approvedRefresh");
	}

	@Override
	public void onLoadMore() {
		// Pull-up handler; it also backs the tap on the row after the last item.
		if (wait == null)
			wait = new WaitAnimation(mContext);
		else
			wait.cancel();
		wait.show();
		AsyncLoader.getInstance(mContext).singleLoad(this, "approvedMore");
	}
}
