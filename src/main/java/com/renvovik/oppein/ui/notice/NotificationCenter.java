/*
 * Shows notices in four paged lists, where list i asks the server for TYPES[i] and STATES[i]: even
 * numbers are unread and odd are read, 0–1 are one tab and 2–3 the other. show() makes one list
 * visible and calls refreshData, which clears the list and calls postForData. postForData posts
 * the request on a worker thread and hands the reply to loaded() on the UI thread, which appends
 * the parsed rows. Each list number has its own data list, adapter and loading flag. Deleting
 * follows the same thread pattern through delete() and deleted().
 */
package com.renvovik.oppein.ui.notice;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvovik.oppein.R;
import com.renvovik.oppein.adapter.NotificationCenterAdapter;
import com.renvovik.oppein.entity.MyNotification;
import com.renvovik.oppein.entity.MyNotificationInfo;
import com.renvovik.oppein.imchathx.HxBaseActivity;
import com.renvovik.oppein.net.HttpRequestUtils;
import com.renvovik.oppein.utils.ConstParam;
import com.renvovik.oppein.utils.WaitAnimation;
import com.renvovik.oppein.widget.TitleBarView;
import com.renvovik.oppein.widget.XListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通知公告。标题栏两个选项卡分厂家通知(c)和网点通知(w), 下面两个按钮分未读和已读,
 * 共四个列表: 0 厂家未读 1 厂家已读 2 网点未读 3 网点已读。每页5条, 下拉刷新, 上拉加载更多,
 * 点一行看详情, 点删除删掉这条通知。
 */
public class NotificationCenter extends HxBaseActivity {
	/**
	 * Indexed by list number: TYPES and STATES give the request parameters for lists 0–3, and
	 * TAB_NAMES[type / 2] gives the tab a list belongs to.
	 */
	private static final String[] TYPES = { "c", "c", "w", "w" };
	private static final String[] STATES = { "0", "1", "0", "1" };
	private static final String[] TAB_NAMES = { "厂家通知", "网点通知" };

	private TitleBarView tb;
	private Button unread, readed;
	private XListView[] listViews = new XListView[4];
	private NotificationCenterAdapter[] adapters = new NotificationCenterAdapter[4];
	/**
	 * One list per list number; the same list object goes to its adapter, so rows are cleared and
	 * appended in place and the list is never replaced.
	 */
	private List<List<MyNotification>> data = new ArrayList<List<MyNotification>>();
	/**
	 * loading[i] is set in postForData and cleared in loaded(); refreshData does nothing while it
	 * is set, so a second refresh cannot start a duplicate page-1 request.
	 */
	private boolean[] loading = new boolean[4];
	private WaitAnimation wait;
	// 当前显示的列表
	private int showType = 0;
	/** 看过详情后(未读的变成已读)回来时刷新当前列表 */
	private boolean isNeedToRefresh = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notificationcenter);
		listViews[0] = (XListView) findViewById(R.id.listview_cu);
		listViews[1] = (XListView) findViewById(R.id.listview_cr);
		listViews[2] = (XListView) findViewById(R.id.listview_wu);
		listViews[3] = (XListView) findViewById(R.id.listview_wr);
		wait = new WaitAnimation(this);
		// data.get(i) must be added before initListView(i), which hands that list to the adapter.
		for (int i = 0; i < 4; i++) {
			data.add(new ArrayList<MyNotification>());
			initListView(i);
		}
		// initTitle and initBts must run before show(0), because show enables and disables the
		// title views and the two buttons.
		initTitle();
		initBts();
		show(0);
	}

	private void initTitle() {
		tb = (TitleBarView) findViewById(R.id.title_bar);
		tb.setCommonTitle(View.VISIBLE, View.GONE, View.VISIBLE, View.GONE);
		tb.getBackDescribe().setText("主界面");
		tb.getTitleLeft().setText(TAB_NAMES[0]);
		tb.getTitleRight().setText(TAB_NAMES[1]);
		tb.getTitleLeft().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				show(0);
			}
		});
		tb.getTitleRight().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				show(2);
			}
		});
	}

	private void initBts() {
		unread = (Button) findViewById(R.id.bt_unread);
		readed = (Button) findViewById(R.id.bt_readed);
		unread.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// showType / 2 * 2 keeps the current tab and picks its unread list: from 3 it
				// gives 2, from 1 it gives 0; the readed button then adds 1.
				show(showType / 2 * 2);
			}
		});
		readed.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				show(showType / 2 * 2 + 1);
			}
		});
	}

	/**
	 * type is final so every listener below captures its own list number.
	 */
	private void initListView(final int type) {
		adapters[type] = new NotificationCenterAdapter(this, data.get(type));
		adapters[type].setL(new NotificationCenterAdapter.ClickListener() {
			@Override
			public void doClick(int position) {
				// The position from the adapter is used as an index into data.get(type) as it
				// stands; the item click below subtracts 1 instead.
				delete(type, data.get(type).get(position));
			}
		});
		listViews[type].setAdapter(adapters[type]);
		listViews[type].setXListViewListener(new XListView.IXListViewListener() {
			public void onRefresh() {
				refreshData(type);
			}

			public void onLoadMore() {
				postForData(type);
			}
		});
		listViews[type].setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 第0行是下拉刷新的头部
				MyNotificationInfo info = data.get(type).get(position - 1).getInfo();
				Intent intent = new Intent(NotificationCenter.this, NotificationDetail.class);
				// The row's read state goes with the request; backto gives the detail screen the
				// name of this tab.
				intent.putExtra("noticeId", info.getNoticeId());
				intent.putExtra("state", info.getState());
				intent.putExtra("backto", TAB_NAMES[type / 2]);
				// Set before leaving, so that onResume reloads the list and a notice read in the
				// detail screen moves out of the unread list.
				isNeedToRefresh = true;
				startActivity(intent);
			}
		});
	}

	/**
	 * 显示一个列表并刷新它; 选中的选项卡和按钮设为不可点
	 */
	private void show(int type) {
		showType = type;
		for (int i = 0; i < 4; i++) {
			listViews[i].setVisibility(i == type ? View.VISIBLE : View.GONE);
		}
		// For type 3 this enables the left tab and the unread button and disables the right tab
		// and readed, so only the other choices can be clicked.
		tb.getTitleLeft().setEnabled(type >= 2);
		tb.getTitleRight().setEnabled(type < 2);
		unread.setEnabled(type % 2 == 1);
		readed.setEnabled(type % 2 == 0);
		refreshData(type);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isNeedToRefresh) {
			// Reset first, so a later resume without opening a detail does not reload again.
			isNeedToRefresh = false;
			refreshData(showType);
		}
	}

	/**
	 * 清空后从第1页重新取; 这个列表正在取数据时不重复取
	 */
	private void refreshData(int type) {
		if (!loading[type]) {
			// Load-more is turned back on because loaded() turns it off after a short page.
			listViews[type].setPullLoadEnable(true);
			// Clearing first makes postForData compute page 1 from an empty list.
			data.get(type).clear();
			adapters[type].notifyDataSetChanged();
			postForData(type);
		}
	}

	/**
	 * 取下一页: 已有0条取第1页, 5条取第2页
	 */
	private void postForData(final int type) {
		loading[type] = true;
		wait.show();
		// pages is computed on the UI thread before the worker starts; with 7 rows it would be 7 /
		// 5 + 1 = 2.
		final int pages = data.get(type).size() / 5 + 1;
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("userId", userId));
				nameValuePairs.add(new BasicNameValuePair("pages", pages + ""));
				nameValuePairs.add(new BasicNameValuePair("type", TYPES[type]));
				nameValuePairs.add(new BasicNameValuePair("state", STATES[type]));
				// doPost runs on the worker thread; its text, either a reply body or one of the
				// codes errorText knows, goes back to the UI thread because loaded() touches
				// views.
				final String con = HttpRequestUtils.doPost(ConstParam.GetNoticeList_URL, nameValuePairs);
				runOnUiThread(new Runnable() {
					public void run() {
						loaded(type, con);
					}
				});
			}
		}).start();
	}

	private void loaded(int type, String con) {
		// The flag, the wait dialog and the pull states are cleared before the error check, so a
		// failed request still allows another refresh or load.
		loading[type] = false;
		cancelWait();
		XListView listView = listViews[type];
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime("刚刚");
		String error = errorText(con);
		if (error != null) {
			showError(this, error);
			return;
		}
		// The reply is read as a JSON array; rows are appended, so a load-more adds to the pages
		// already shown.
		List<MyNotificationInfo> infos = new Gson().fromJson(con,
				new TypeToken<List<MyNotificationInfo>>() {
				}.getType());
		// 不足一页说明没有更多了
		if (infos.size() < 5) {
			// With 5 rows a page, a reply of 3 turns load-more off; an exactly full last page
			// leaves it on until a later reply brings fewer.
			listView.setPullLoadEnable(false);
		}
		for (MyNotificationInfo info : infos) {
			MyNotification notification = new MyNotification();
			notification.setInfo(info);
			data.get(type).add(notification);
		}
		adapters[type].notifyDataSetChanged();
		// The empty hint shows only when the list that answered is the one on screen.
		if (type == showType && data.get(type).size() == 0) {
			showError(this, "暂无数据");
		}
	}

	/**
	 * 删除一条通知, 服务端删除成功后从列表中去掉
	 */
	private void delete(final int type, final MyNotification item) {
		// The notice object is kept rather than its position, so deleted() removes that notice
		// even if the list changed in the meantime.
		wait.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("userId", userId));
				nameValuePairs.add(new BasicNameValuePair("noticeId", item.getInfo().getNoticeId()));
				final String con = HttpRequestUtils.doPost(ConstParam.Delete_URL, nameValuePairs);
				runOnUiThread(new Runnable() {
					public void run() {
						deleted(type, item, con);
					}
				});
			}
		}).start();
	}

	private void deleted(int type, MyNotification item, String con) {
		cancelWait();
		String error = errorText(con);
		if (error != null) {
			showError(this, error);
			return;
		}
		try {
			JSONObject json = new JSONObject(con);
			// The reply must be a JSON object with a boolean isDelete; a body that is not an
			// object or lacks the key ends in the catch below.
			if (json.getBoolean("isDelete")) {
				data.get(type).remove(item);
				adapters[type].notifyDataSetChanged();
				showError(this, "删除成功");
			} else {
				// A refusal shows the server's error field when there is one.
				showError(this, json.optString("error", "删除失败"));
			}
		} catch (JSONException e) {
			showError(this, "删除失败");
		}
	}

	/**
	 * doPost的错误结果 "1"、"2"、"3" 对应的提示, 其他为返回的 JSON
	 */
	private String errorText(String con) {
		// Any other text, including a JSON body, gives null, which callers read as success.
		if ("1".equals(con)) {
			return "服务端异常，访问出错";
		} else if ("2".equals(con)) {
			return "连接服务端异常,请检查设备网络";
		} else if ("3".equals(con)) {
			return "网络请求数据不完整,请联系开发";
		}
		return null;
	}

	private void cancelWait() {
		// isfinished comes from the base activity; the dialog is cancelled only while it shows and
		// that flag is false.
		if (wait.isShowing() && !isfinished) {
			wait.cancel();
		}
	}
}
