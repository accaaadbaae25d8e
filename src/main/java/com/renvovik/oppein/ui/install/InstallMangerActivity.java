/*
 * Shows the user's pending install tasks as a paged pull-to-refresh list. Each time the screen
 * comes to the front, onResume fetches page 1 as "installList". Pull-down sends "installRefresh"
 * and pull-up sends "installMore", all run through AsyncLoader. onRun posts userId, listType "1"
 * and the page counter, and onFinish merges the parsed JSON into installs: list and refresh
 * replace its contents, while more appends. Load-more stays enabled only while the latest page had
 * at least 10 items. Tapping a row opens InstallDetailActivity with that task's orderId and
 * status.
 */
package com.renvovik.oppein.ui.install;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvovik.oppein.R;
import com.renvovik.oppein.adapter.InstallMangerAdapter;
import com.renvovik.oppein.entity.InstallreprotInfo;
import com.renvovik.oppein.imchathx.HxBaseActivity;
import com.renvovik.oppein.net.AsyncLoader;
import com.renvovik.oppein.net.HttpRequestUtils;
import com.renvovik.oppein.utils.ConstParam;
import com.renvovik.oppein.utils.WaitAnimation;
import com.renvovik.oppein.widget.TitleBarView;
import com.renvovik.oppein.widget.XListView;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * 安装管理
 */
public class InstallMangerActivity extends HxBaseActivity implements
		AsyncLoader.OnAsyncLoadedListener, XListView.IXListViewListener {

	private InstallMangerActivity mContext;
	private WaitAnimation wait;
	private XListView listView;
	/**
	 * Static, so every instance of this activity shares one counter and it outlives a single
	 * instance; list and refresh requests set it back to 1.
	 */
	private static int installPages = 1;
	private List<InstallreprotInfo> installs;
	private InstallMangerAdapter imAdapter;
	private TitleBarView titleView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_installmanager);
		initView();
		initdate();

	}

	private void initdate() {
		// Created here because onResume runs after onCreate and calls wait.show() with no null
		// check.
		wait = new WaitAnimation(this);
		installs = new ArrayList<InstallreprotInfo>();
		listView.setXListViewListener(this);
		// Enabled before any data arrives; onFinish then sets it from the size of each response.
		listView.setPullLoadEnable(true);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// 列表带有下拉刷新头部，位置需减一
				startActivity(new Intent(mContext, InstallDetailActivity.class)
						.putExtra("toActivity", "unfinish").putExtra("orderId",
								installs.get(position - 1).getOrderId())
						.putExtra("status", installs.get(position - 1).getStatus()));
			}

		});
	}

	private void initView() {
		listView = (XListView) findViewById(R.id.listview_install);
		titleView = (TitleBarView) findViewById(R.id.title_bar);
		titleView.setCommonTitle(View.VISIBLE, View.GONE, View.GONE, View.VISIBLE);
		titleView.getBackDescribe().setText("主界面");
		titleView.setBtnRight(R.drawable.icon_lishi_wancheng);
		titleView.setBtnRightOnclickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext,InstallFinshActivity.class).putExtra("toAcitivty", "finish"));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Because onResume also runs on every return to this screen, the list is reloaded from
		// page 1 each time, for example after coming back from the detail screen.
		wait.show();
		AsyncLoader.getInstance(mContext).singleLoad(this, "installList");
	}

	@Override
	public String onRun(String word) throws Exception {
		String result = null;
		if ("installList".equals(word) || "installRefresh".equals(word)) {
			// Resetting here means a refresh after several load-mores asks for page 1 again rather
			// than the last page reached.
			installPages = 1;
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("userId", userId);
			map.put("listType", "1");
			map.put("pages", String.valueOf(installPages));
			result = HttpRequestUtils.doPost(
					ConstParam.installlistURL, map);
		} else if ("installMore".equals(word)) {
			// The counter moves forward before the request. If that page comes back empty or the
			// request fails, setPagesBackByErr moves it back, so from page 1 an empty page 2 leaves
			// the counter at 1 and the next load asks for page 2 again.
			installPages++;
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("userId", userId);
			map.put("listType", "1");
			map.put("pages", String.valueOf(installPages));
			result = HttpRequestUtils.doPost(
					ConstParam.installlistURL, map);
		}
		return result;
	}

	@Override
	public void onFinish(int statusCode, String result, String word)
			throws UnsupportedEncodingException {
		switch (statusCode) {
		case 1:
			// Each failure code first stops the refresh and load-more indicators and, for
			// "installMore", undoes the page increment, so a retry asks for the same page.
			setPagesBackByErr(word);
			showError("服务端异常，访问出错");
			return;
		case 2:
			setPagesBackByErr(word);
			showError("连接服务端异常,请检查设备网络");
			return;
		case 3:
			setPagesBackByErr(word);
			showError("网络请求数据不完整,请联系开发");
			return;

		default:
			if (statusCode == 200 && result != null) {
				if ("installList".equals(word)) {
					Type listType = new TypeToken<LinkedList<InstallreprotInfo>>() {
					}.getType();
					Gson gson = new Gson();
					LinkedList<InstallreprotInfo> list = gson.fromJson(result,
							listType);
					// Clearing and refilling keeps installs as the same object any existing
					// adapter points to.
					installs.clear();
					if (list != null) {
						installs.addAll(list);
					}
					// installs is never null at this point; when it is empty, an existing adapter
					// is notified so rows from an earlier load disappear.
					if (installs == null || installs.size() == 0) {
						if (imAdapter != null) {
							imAdapter.notifyDataSetChanged();
						}
						showError("暂无数据");
					} else {
						// A new adapter is bound to the same installs list; refresh and load-more
						// then notify it.
						imAdapter = new InstallMangerAdapter(this,
								installs);
						listView.setAdapter(imAdapter);
						// With 10 rows, pull-up loading stays on; with 7, it is switched off, on
						// the basis that a shorter page is the last one.
						if (installs.size() >= 10) {
							listView.setPullLoadEnable(true);
						} else {
							listView.setPullLoadEnable(false);
						}

					}

				} else if ("installRefresh".equals(word)) {
					Type listType = new TypeToken<LinkedList<InstallreprotInfo>>() {
					}.getType();
					Gson gson = new Gson();
					LinkedList<InstallreprotInfo> list = gson.fromJson(result,
							listType);
					installs.clear();
					if (list != null) {
						installs.addAll(list);
					}
					if (installs.size() >= 10) {
						listView.setPullLoadEnable(true);
					} else {
						listView.setPullLoadEnable(false);
					}
					// 首次加载无数据时尚未创建适配器
					if (imAdapter == null) {
						imAdapter = new InstallMangerAdapter(this, installs);
						listView.setAdapter(imAdapter);
					} else {
						imAdapter.notifyDataSetChanged();
					}
					// The refresh header shows month-day and time of the last successful refresh.
					SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm:ss");
					String time = sdf.format(new Date());
					listView.setRefreshTime(time);
					listView.stopRefresh();
				} else if ("installMore".equals(word)) {
					Type listType = new TypeToken<LinkedList<InstallreprotInfo>>() {
					}.getType();
					Gson gson = new Gson();
					LinkedList<InstallreprotInfo> list = gson.fromJson(result,
							listType);
					// An empty or missing page turns load-more off and lowers the counter again,
					// leaving the current rows unchanged.
					if (list == null || list.size() == 0) {
						listView.setPullLoadEnable(false);
						setPagesBackByErr(word);
					} else {
						installs.addAll(list);
						// The threshold checks only the newly received page, not the total: 30
						// loaded plus 4 new turns load-more off.
						if (list.size() >= 10) {
							listView.setPullLoadEnable(true);
						} else {
							listView.setPullLoadEnable(false);
						}
						// 首次加载无数据时尚未创建适配器
						if (imAdapter == null) {
							imAdapter = new InstallMangerAdapter(this, installs);
							listView.setAdapter(imAdapter);
						} else {
							imAdapter.notifyDataSetChanged();
						}
					}
					// Called on both the empty and the non-empty path so the load-more footer
					// never stays spinning after a 200 reply.
					listView.stopLoadMore();
				}
			}
			if (wait != null) {
				wait.cancel();
			}
			break;
		}

	}

	/**
	 * Shared by the failure codes and the empty-page case: it cancels the wait animation, stops
	 * both list indicators, and decrements the page counter only for "installMore".
	 */
	private void setPagesBackByErr(String action) {
		if (wait != null) {
			wait.cancel();
		}
		listView.stopRefresh();
		listView.stopLoadMore();
		if ("installMore".equals(action)) {
			installPages--;
		}
	}

	/***
	 * 失败的url请求回调
	 * 
	 * @param err
	 */
	protected void showError(String err) {
		if (wait != null) {
			wait.cancel();
		}
		showError(this, err);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onRefresh() {
		// Cancelling before show keeps a single wait animation visible when a pull starts while
		// one is already showing.
		if (wait == null) {
			wait = new WaitAnimation(mContext);
		} else {
			wait.cancel();
		}
		wait.show();
		AsyncLoader.getInstance(mContext).singleLoad(this, "installRefresh");
	}

	@Override
	public void onLoadMore() {
		if (wait == null) {
			wait = new WaitAnimation(mContext);
		} else {
			wait.cancel();
		}
		wait.show();
		AsyncLoader.getInstance(mContext).singleLoad(this, "installMore");
	}

}
