/*
 * Shows the signed-in user's orders as a paged, pull-to-refresh list and opens an order's flow
 * screen or the search screen on tap. Each network load goes through AsyncLoader with a tag
 * ("orderList", "orderRefresh" or "orderMore"). onRun sends the POST for that tag, and onFinish
 * parses the JSON reply into allList and updates the list view. The static page counter orderPages
 * is set or advanced in onRun and stepped back by setPagesBackByErr when a "load more" fails. That
 * keeps the next request on the right page.
 */
package com.renvovik.oppein.ui.order;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvovik.oppein.R;
import com.renvovik.oppein.adapter.OrderListAdapter;
import com.renvovik.oppein.entity.OrderListInfo;
import com.renvovik.oppein.imchathx.HxBaseActivity;
import com.renvovik.oppein.net.AsyncLoader;
import com.renvovik.oppein.net.HttpRequestUtils;
import com.renvovik.oppein.utils.ConstParam;
import com.renvovik.oppein.utils.WaitAnimation;
import com.renvovik.oppein.widget.XListView;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;

public class OrderListActivity extends HxBaseActivity implements AsyncLoader.OnAsyncLoadedListener,XListView.IXListViewListener{

	/**
	 * Page number sent as "pages". It is static, so every instance of this screen shares one
	 * counter. It is reset to 1 for the first load and for refresh, and raised by one for each
	 * load-more.
	 */
	private static int orderPages = 1;
	private XListView listView;

	private Context mContext;
	private OrderListAdapter adapter;
	private AsyncLoader.OnAsyncLoadedListener listener;
	private WaitAnimation wait;
	private RelativeLayout title_search_rl;
	private TextView ol_serach_tv;
	private EditText ol_serach_et;

	/**
	 * Holds every order shown so far. Adapters are built on this same object and it is only
	 * cleared and refilled, so notifyDataSetChanged shows new contents without a new adapter.
	 */
	private LinkedList<OrderListInfo> allList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_list);
		mContext = this;
		listener = this;
		// findView must run first because initData calls wait.show() on the WaitAnimation that
		// findView creates.
		findView();
		initData();
	}

	private void initData() {
		wait.show();
		AsyncLoader.getInstance(mContext).singleLoad(listener, "orderList");
	}

	private void findView() {
		wait = new WaitAnimation(mContext);
		listView = (XListView) findViewById(R.id.listview_order);
		title_search_rl = (RelativeLayout) findViewById(R.id.title_search_rl);
		ol_serach_tv = (TextView) findViewById(R.id.ol_serach_tv);
		ol_serach_et = (EditText) findViewById(R.id.ol_serach_et);

		listView.setXListViewListener(this);
		// Load-more starts enabled. After each reply it stays on only if that reply held 10 or
		// more orders.
		listView.setPullLoadEnable(true);
		allList = new LinkedList<OrderListInfo>();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The click position is one ahead of the allList index: position 1 opens
				// allList.get(0). The size check keeps position - 1 inside the list for rows past
				// the last order.
				if (allList.size() >= position) {
					OrderListInfo orderInfo = allList.get(position - 1);

					// Passes the order id, the whole OrderListInfo and the user id to the flow
					// screen.
					startActivity(new Intent(mContext, OrderFlowActivity.class)
							.putExtra("orderId", orderInfo.getOrderId())
							.putExtra("item", orderInfo)
							.putExtra("userid", userId)
							);
				}
			}
		});
		
		title_search_rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext, OrderSerachActivity.class));
			}
		});
	}

	/**
	 * Builds the POST for the tag the loader passes back. The three tags differ only in how
	 * orderPages is set before sending. An unknown tag returns null.
	 */
	@Override
	public String onRun(String param) throws Exception {
		String result = null;
		if ("orderList".equals(param)) {
			orderPages = 1;
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("pages", String.valueOf(orderPages));
			map.put("userId", userId);
			result = HttpRequestUtils.doPost(ConstParam.OrderURL, map);
		} else if ("orderRefresh".equals(param)) {
			orderPages = 1;
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("pages", String.valueOf(orderPages));
			map.put("userId", userId);
			result = HttpRequestUtils.doPost(ConstParam.OrderURL, map);
		} else if ("orderMore".equals(param)) {
			// Increment happens before the request. From page 2, this asks for page 3, and a
			// failure later rolls it back to 2.
			orderPages++;
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("pages", String.valueOf(orderPages));
			map.put("userId", userId);
			result = HttpRequestUtils.doPost(ConstParam.OrderURL, map);
		}
		return result;
	}

	/**
	 * Codes 1, 2 and 3 are treated as loader-level failures, each with its own notice. Any other
	 * code is handled as an HTTP status, and only 200 with a non-null body is parsed.
	 */
	@SuppressLint("SimpleDateFormat")
	@Override
	public void onFinish(int responseCode, String result, String param) throws UnsupportedEncodingException {
		switch (responseCode) {
		case 1:
			setPagesBackByErr(param);
			showError(mContext, "服务端异常，访问出错");
			break;

		case 2:
			setPagesBackByErr(param);
			showError(mContext, "连接服务端异常,请检查设备网络");
			break;

		case 3:
			setPagesBackByErr(param);
			showError(mContext, "网络请求数据不完整,请联系开发");
			break;

		default:
			if (responseCode == HttpURLConnection.HTTP_OK && result != null) {
				if ("orderList".equals(param)) {
					Type listType = new TypeToken<LinkedList<OrderListInfo>>() {
					}.getType();
					Gson gson = new Gson();
					LinkedList<OrderListInfo> list = gson.fromJson(result,
							listType);

					// The reply replaces the whole list, because the first load always shows page
					// 1.
					allList.clear();
					allList.addAll(list);

					// With no orders, an adapter left from an earlier load is only told to redraw,
					// so the list shows empty.
					if (allList == null || allList.size() == 0) {
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
						showError(mContext, "暂无数据");
					} else {
						// A fresh adapter is bound on each successful first load.
						adapter = new OrderListAdapter(mContext, allList, false);
						listView.setAdapter(adapter);
						
						// A full page is taken to mean more may follow. For example, 7 orders
						// turns load-more off and 10 leaves it on.
						if (allList.size() >= 10) {
							listView.setPullLoadEnable(true);
						} else {
							listView.setPullLoadEnable(false);
						}
					}

				} else if ("orderRefresh".equals(param)) {
					Type listType = new TypeToken<LinkedList<OrderListInfo>>() {
					}.getType();
					Gson gson = new Gson();
					LinkedList<OrderListInfo> list = gson.fromJson(result,
							listType);

					allList.clear();
					allList.addAll(list);

					if (allList.size() >= 10) {
						listView.setPullLoadEnable(true);
					} else {
						listView.setPullLoadEnable(false);
					}

					// the first load may have returned nothing, so no adapter exists yet
					if (adapter == null) {
						adapter = new OrderListAdapter(mContext, allList, false);
						listView.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}
					// Stamps the pull header with the refresh time in month-day and 24-hour time,
					// for example "03-14 09:05:30".
					SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm:ss");
					String time = sdf.format(new Date());
					listView.setRefreshTime(time);
					listView.stopRefresh();

				} else if ("orderMore".equals(param)) {
					Type listType = new TypeToken<LinkedList<OrderListInfo>>() {
					}.getType();
					Gson gson = new Gson();
					LinkedList<OrderListInfo> list = gson.fromJson(result,
							listType);

					// An empty page means nothing further. Load-more is turned off and the page
					// counter is put back, so the next try asks for the same page again.
					if (list == null || list.size() == 0) {
						listView.setPullLoadEnable(false);
						setPagesBackByErr(param);

					} else {
						allList.addAll(list);
						if (list.size() >= 10) {
							listView.setPullLoadEnable(true);
						} else {
							listView.setPullLoadEnable(false);
						}

						// Relies on an adapter already bound by an earlier load.
						adapter.notifyDataSetChanged();
					}
					// Ends the load-more footer animation on both the empty and non-empty paths.
					listView.stopLoadMore();
				}

			} else {
				setPagesBackByErr(param);
				showError(mContext, "服务端异常，访问出错");
			}

			// Runs for every non-error code, including a non-200 status, so the wait animation
			// never stays up after a reply.
			if (wait != null) {
				wait.cancel();
			}

			break;
		}

	}

	/**
	 * Shared cleanup after a failed or empty request. It hides the wait animation and stops both
	 * the refresh and load-more indicators. Only a load-more undoes its page increment, since the
	 * other tags always reset to page 1.
	 */
	private void setPagesBackByErr(String param) {
		if (wait != null) {
			wait.cancel();
		}
		listView.stopRefresh();
		listView.stopLoadMore();

		if ("orderMore".equals(param)) {
			orderPages--;
		}
	}

	@Override
	public void onRefresh() {
		// Any showing animation is cancelled before show, so a refresh started during another load
		// puts up one animation, not two.
		if (wait == null) {
			wait = new WaitAnimation(mContext);
		} else {
			wait.cancel();
		}
		wait.show();
		AsyncLoader.getInstance(mContext).singleLoad(this, "orderRefresh");
	}

	@Override
	public void onLoadMore() {
		if (wait == null) {
			wait = new WaitAnimation(mContext);
		} else {
			wait.cancel();
		}
		wait.show();
		AsyncLoader.getInstance(mContext).singleLoad(this, "orderMore");
	}
	
	/**
	 * Hides the soft keyboard for the window of the given view, but only when the input method
	 * reports itself active.
	 */
	public static void HideKeyboard(View v) {
		InputMethodManager imm = (InputMethodManager) v.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
		}
	}

    public void showKeyboard(View v) {
        // SHOW_FORCED asks the input method to show the keyboard even though the user did not
        // explicitly request it.
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
    }

}
