/*
 * Shows a read-only list of install report records for the order passed in the "orderId" extra.
 * onCreate finds the views first. initdate then binds an empty list to the adapter, shows the wait
 * animation and has AsyncLoader run the "installHistory" task. onRun posts orderId to the history
 * URL, and onFinish parses the JSON array and appends the items to the list the adapter already
 * holds. Status codes 1 to 3 show an error message, and every path through onFinish cancels the
 * wait animation, either directly or through showError.
 */
package com.renvovik.oppein.ui.install;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvovik.oppein.R;
import com.renvovik.oppein.adapter.InstallHistoryAdapter;
import com.renvovik.oppein.entity.InstallreprotInfo;
import com.renvovik.oppein.imchathx.HxBaseActivity;
import com.renvovik.oppein.net.AsyncLoader;
import com.renvovik.oppein.net.HttpRequestUtils;
import com.renvovik.oppein.utils.ConstParam;
import com.renvovik.oppein.utils.WaitAnimation;
import com.renvovik.oppein.widget.TitleBarView;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * 安装报告历史列表
 */
public class InstallHistoryActivity extends HxBaseActivity implements AsyncLoader.OnAsyncLoadedListener{

	private InstallHistoryActivity mContext;
	private WaitAnimation wait;
	private ListView listView;
	private TitleBarView titleView;
	/**
	 * This is the same list object handed to the adapter, so results are added to it rather than
	 * assigned over it.
	 */
	private List<InstallreprotInfo> allList;
	private InstallHistoryAdapter imAdapter;
	private String orderId;
	private String toActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_installfinsh);
		initView();
		// Runs after initView because it sets the adapter on the listView that initView looks up.
		initdate();
	}

	private void initdate() {
		orderId=getIntent().getStringExtra("orderId");
		allList = new ArrayList<InstallreprotInfo>();
		imAdapter = new InstallHistoryAdapter(this, allList);
		listView.setAdapter(imAdapter);
		wait = new WaitAnimation(this);
		wait.show();
		AsyncLoader.getInstance(this)
				.singleLoad(this, "installHistory");
	}

	private void initView() {
		// Only "unfinish" and "finish" change the back caption; any other value or a missing extra
		// leaves the title bar's default text.
		toActivity = getIntent().getStringExtra("toActivity");
		listView = (ListView) findViewById(R.id.listview_install);
	    titleView = (TitleBarView) findViewById(R.id.title_bar);
		titleView.setCommonTitle(View.VISIBLE, View.GONE, View.GONE, View.GONE);
		//判断是否为未安装安装历史和完成安装的历史
		if ("unfinish".equals(toActivity)) {
			titleView.getBackDescribe().setText("安装任务详情");
		}else if("finish".equals(toActivity)){
			titleView.getBackDescribe().setText("安装完成任务详情");
		}
		titleView.setBtnRight(R.drawable.icon_lishi_wancheng);
		titleView.setBtnRightOnclickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
	}
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public String onRun(String word) throws Exception {
		// Any task word other than "installHistory" sends no request and returns null.
		String result = null;
		// map数据
		if ("installHistory".equals(word)) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("orderId", orderId);
			result = HttpRequestUtils.doPost(
					ConstParam.installhistoryURL, map);
		}
		return result;
	}

	@Override
	public void onFinish(int statusCode, String result, String word)
			throws UnsupportedEncodingException {
		switch (statusCode) {
		case 1:
			showError("服务端异常，访问出错");
			return;
		case 2:
			showError("连接服务端异常,请检查设备网络");
			return;
		case 3:
			showError("网络请求数据不完整,请联系开发");
			return;

		default:
			// A 200 with a null body adds nothing and shows no message, but still falls through to
			// cancel the wait animation.
			if (statusCode == 200 && result != null) {
				if ("installHistory".equals(word)) {
					Type listType = new TypeToken<LinkedList<InstallreprotInfo>>() {
					}.getType();
					 Gson gson = new Gson();
				     List<InstallreprotInfo>	list=gson.fromJson(result, listType);
			     	allList.addAll(list);
					if (imAdapter != null) {
						imAdapter.notifyDataSetChanged();
					}
					// An empty JSON array leaves the list at size 0, so the user sees the "暂无数据"
					// notice instead of a blank list.
					if (allList == null || allList.size() == 0) {
						showError("暂无数据");
					}
				}
			}
			if (wait != null) {
				wait.cancel();
			}
			break;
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
}
