/*
 * Shows an order's contract summary and its item details grouped by room. On start it fires two
 * AsyncLoader requests, "orderPact" and "orderDetail", both keyed by the order id held statically
 * in OrderFlowActivity. The contract reply fills the text views from its first record. The detail
 * reply is bucketed into a room-to-items map that init hands to an expandable tree view. The wait
 * animation shown at start is hidden on errors, on a non-200 reply, on empty details, or shortly
 * after the tree is drawn.
 */
package com.renvovik.oppein.ui.order;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvovik.oppein.R;
import com.renvovik.oppein.adapter.OrderOverbookExpAdapter;
import com.renvovik.oppein.entity.OrderDetialInfo;
import com.renvovik.oppein.entity.OrderOverbookPactInfo;
import com.renvovik.oppein.net.AsyncLoader;
import com.renvovik.oppein.net.HttpRequestUtils;
import com.renvovik.oppein.utils.ConstParam;
import com.renvovik.oppein.utils.WaitAnimation;
import com.renvovik.oppein.widget.MyNotice;
import com.renvovik.oppein.widget.TreeView;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class OrderOverbookingFragment extends Fragment implements
		AsyncLoader.OnAsyncLoadedListener {
	private Context mContext;
	private TextView setup_time_tv;
	private TextView price_tv;

	private TextView activity_tv;

	private TextView original;
	private TextView money_tv;
	private TextView special_remark_tv;
	private WaitAnimation wait;
	private AsyncLoader.OnAsyncLoadedListener listener;

	private TreeView mTreeView;
	private ScrollView proceeds_scrollView;

	private OrderOverbookExpAdapter mExpAdapter;

	/**
	 * Last parsed detail rows. It is replaced with an empty list when the reply parses to null.
	 */
	private List<OrderDetialInfo> oInfo;
	/**
	 * Room name to its detail rows, with keys in sorted room-name order. It is rebuilt on each
	 * detail reply and read by init.
	 */
	private LinkedHashMap<String, List<OrderDetialInfo>> maps;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		listener = this;
		View view = inflater.inflate(R.layout.fragment_order_contract,
				container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		findView();

		// Both requests are sent back to back. Their replies may arrive in either order, and
		// onFinish tells them apart by the tag.
		wait.show();
		AsyncLoader.getInstance(mContext).singleLoad(listener, "orderPact");
		AsyncLoader.getInstance(mContext)
				.singleLoad(listener, "orderDetail");

	}

	private void findView() {
		wait = new WaitAnimation(mContext);

		setup_time_tv = (TextView) getView().findViewById(R.id.setup_time_tv);
		price_tv = (TextView) getView().findViewById(R.id.price_tv);
		activity_tv = (TextView) getView().findViewById(R.id.activity_tv);
		original = (TextView) getView().findViewById(R.id.original);
		money_tv = (TextView) getView().findViewById(R.id.money_tv);
		special_remark_tv = (TextView) getView().findViewById(
				R.id.special_remark_tv);
		proceeds_scrollView = (ScrollView)getView().findViewById(R.id.proceeds_scrollView);
	}

	/**
	 * Missing totals show a fixed placeholder text. Present totals get a yuan sign, so 1200
	 * becomes "¥1200".
	 */
	private void setViewData(OrderOverbookPactInfo info) {
		setup_time_tv.setText(info.getInstallDate());
		price_tv.setText(info.getName());
		activity_tv.setText(info.getPromName());

		original
				.setText((info.getTotalAmount() == null) ? "暂无"
						: "¥" + info.getTotalAmount());
		money_tv
				.setText((info.getContAmount() == null) ? "暂无"
						: "¥" + info.getContAmount());
		
		special_remark_tv.setText(info.getPriceDesc());

	}

	@Override
	public String onRun(String param) throws Exception {
		String result = null;
		if ("orderPact".equals(param)) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("orderId", OrderFlowActivity.orderId);
			result = HttpRequestUtils.doPost(ConstParam.PactURL, map);

		} else if ("orderDetail".equals(param)) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("orderId", OrderFlowActivity.orderId);
			result = HttpRequestUtils.doPost(ConstParam.OrderDetialURL, map);
		}

		return result;
	}

	/**
	 * Codes 1 to 3 are loader failures that hide the wait animation and show a notice. Any other
	 * code is treated as an HTTP status.
	 */
	@Override
	public void onFinish(int responseCode, String result, String param)
			throws UnsupportedEncodingException {
		switch (responseCode) {
		case 1:
			if (wait != null)
				wait.cancel();
			showError("服务端异常，访问出错");
			break;

		case 2:
			if (wait != null)
				wait.cancel();
			showError("连接服务端异常,请检查设备网络");
			break;

		case 3:
			if (wait != null)
				wait.cancel();
			showError("网络请求数据不完整,请联系开发");
			break;

		default:

			if (responseCode == HttpURLConnection.HTTP_OK && result != null) {
				if ("orderPact".equals(param)) {
					Type listType = new TypeToken<LinkedList<OrderOverbookPactInfo>>() {}.getType();
					Gson gson = new Gson();
					LinkedList<OrderOverbookPactInfo> list = gson.fromJson(result, listType);
					
					// Only the first contract record is shown, and an empty reply leaves the
					// fields as laid out.
					if (list != null && list.size() > 0) {
						setViewData(list.get(0));
					}
				} else if ("orderDetail".equals(param)) {
					Type listType = new TypeToken<LinkedList<OrderDetialInfo>>() {}.getType();
					Gson gson = new Gson();
					oInfo = gson.fromJson(result, listType);
					if (oInfo == null) {
						oInfo = new LinkedList<OrderDetialInfo>();
					}

					// The TreeSet removes duplicate room names and sorts them. Inserting its names
					// into the LinkedHashMap keeps that sorted order for the groups. For example,
					// rows in rooms "B", "A", "B" give groups A with one row and B with two.
					Set<String> roomset = new TreeSet<String>();
					maps = new LinkedHashMap<String, List<OrderDetialInfo>>();

					// 房间名不同作为key，map存储
					for (OrderDetialInfo info : oInfo) {
						roomset.add(info.getRoomName());
					}

					for (String room : roomset) {
						maps.put(room, new ArrayList<OrderDetialInfo>());
					}

					// Every room name was added as a key above, so each lookup finds a list.
					for (OrderDetialInfo info : oInfo) {
						List<OrderDetialInfo> list = maps.get(info.getRoomName());
						list.add(info);
					}

					init();
				}

			} else {
				// A non-200 reply or null body only hides the animation, with no notice.
				if (wait != null)
					wait.cancel();
			}

			break;
		}

	}

	private void init() {
		// A reply that comes after the step was left finds no view, and nothing is shown.
		if (getView() == null) {
			return;
		}
		// Sets up the tree each time details arrive. Groups come from maps in key order.
		mTreeView = (TreeView) getView().findViewById(R.id.tree_view);
		if (maps == null || maps.isEmpty()) {
			if (wait != null) {
				wait.cancel();
			}
			return;// 没有数据
		}
		mTreeView.setHeaderView(LayoutInflater.from(mContext).inflate(
				R.layout.activity_order_group, mTreeView, false));
		mTreeView.setHeadNoClick(false);
		mTreeView.setGroupIndicator(null);
		mExpAdapter = new OrderOverbookExpAdapter(mContext, maps, mTreeView);
		mTreeView.setAdapter(mExpAdapter);

		// Each group is expanded at once, so all rooms' items are visible.
		int groupCount = mTreeView.getCount();

		for (int i = 0; i < groupCount; i++) {
			mTreeView.expandGroup(i);
		}

		mTreeView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Returning true consumes the group click, so groups can't be collapsed by
				// tapping.
				return true;
			}
		});
		
		// After 100 ms the page is scrolled back to the top and the wait animation is hidden. The
		// delay lets the newly filled tree finish laying out first.
		Handler mHandler = new Handler();
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				proceeds_scrollView.scrollTo(0, 0);
				if (wait != null) {
					wait.cancel();
				}
			}
		}, 100);

	}
	
	/**
	 * Shows a notice and closes it about one second later. A background thread sleeps, then closes
	 * it on the UI thread. The cast requires that the host activity is an OrderFlowActivity.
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
