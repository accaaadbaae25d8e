/*
 * Shows the paged list of finished installation tasks for the current user. initdate starts the
 * "installList" load; pull-to-refresh sends "installRefresh" and scrolling to the end sends
 * "installMore". onRun posts userId, listType "2" and the page number for each of these actions.
 * onFinish replaces or appends the parsed items in installs, the list the adapter reads, and
 * enables load-more only when the page held at least 10 items. installPages goes back to 1 for a
 * first load or refresh, up by one for each load-more, and back down when a load-more fails or
 * comes back empty. Tapping a row opens InstallDetailActivity in "finish" mode.
 */
package com.renvovik.oppein.ui.install;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvovik.oppein.R;
import com.renvovik.oppein.adapter.InstallFinshAdapter;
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
 * Description： 已完成的安装任务列表
 * 
 */
public class InstallFinshActivity extends HxBaseActivity implements
		AsyncLoader.OnAsyncLoadedListener,XListView.IXListViewListener {

	private TitleBarView titleView;
	private WaitAnimation wait;
	private XListView listView;
	/**
	 * The same list instance is handed to the adapter, so clearing or adding to it and then
	 * calling notifyDataSetChanged updates the rows.
	 */
	private List<InstallreprotInfo> installs;
	private InstallFinshActivity mContext;
	private InstallFinshAdapter imAdapter;
	/**
	 * Static, so its value is shared by every instance of this activity; it is reset to 1 only by
	 * a first load or a refresh.
	 */
	private static int installPages = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_installmanager);
		initView();
		initdate();
	}

	private void initdate() {
		wait = new WaitAnimation(this);
		installs = new ArrayList<InstallreprotInfo>();
		listView.setXListViewListener(this);
		// Enabled before any data arrives; onFinish then sets it from the size of the returned
		// page.
		listView.setPullLoadEnable(true);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Subtracts one from the clicked position to index installs; position 3 opens
				// installs.get(2).
				startActivity(new Intent(mContext,
						InstallDetailActivity.class).putExtra("toActivity", "finish")
						.putExtra("orderId", installs.get(position - 1).getOrderId())
						.putExtra("status", installs.get(position - 1).getStatus()));
			}
		});

		AsyncLoader.getInstance(mContext).singleLoad(this, "installList");
	}

	private void initView() {
		listView = (XListView) findViewById(R.id.listview_install);

		titleView = (TitleBarView) findViewById(R.id.title_bar);
		titleView.setCommonTitle(View.VISIBLE, View.GONE, View.GONE, View.GONE);
		titleView.getBackDescribe().setText("安装任务列表");
		titleView.setBtnRight(R.drawable.icon_lishi_wancheng);
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	public String onRun(String action) throws Exception {
		String returningStr = null;
		if ("installList".equals(action)
				||"installRefresh".equals(action)) {
			installPages = 1;
			HashMap<String, String> reqParams = new HashMap<String, String>();
			// userId comes from the base activity.
			reqParams.put("userId", userId);
			reqParams.put("listType", "2");
			reqParams.put("pages", String.valueOf(installPages));
			returningStr = HttpRequestUtils.doPost(ConstParam.installlistURL,reqParams);
			
		}else if("installMore".equals(action)){//加载更多
			// Incremented before the request. If the page comes back empty or the request fails,
			// setPagesBackByErr steps it back so the next pull asks for the same page.
			installPages++;
			 HashMap<String, String> reqParams = new HashMap<String, String>();
			 reqParams.put("userId", userId);
			 reqParams.put("listType", "2");
			 reqParams.put("pages", String.valueOf(installPages));
			 returningStr = HttpRequestUtils.doPost(ConstParam.installlistURL,reqParams);
		}
		return returningStr;
	}

	@Override
	public void onFinish(int responseCode, String returnedValue,
			String requestedAction) throws UnsupportedEncodingException {
		switch (responseCode) {
		case 1:
			// Each error rewinds the page counter for load-more and stops both pull indicators
			// before showing the message.
			setPagesBackByErr(requestedAction);
			showError("服务端异常，访问出错");
			break;
		case 2:
			setPagesBackByErr(requestedAction);
			showError("连接服务端异常,请检查设备网络");
			break;
		case 3:
			setPagesBackByErr(requestedAction);
			showError("网络请求数据不完整,请联系开发");
			break;
		default:
			// 当返回码为200时 处理结果
			if (responseCode == 200
					&& returnedValue != null
					&& returnedValue.length() != 0
					) {
				if ("installList".equals(requestedAction)) {
						Type listType = new TypeToken<LinkedList<InstallreprotInfo>>() {}.getType();
						Gson gson = new Gson();
						LinkedList<InstallreprotInfo> list = gson.fromJson(returnedValue, listType);
						
						installs.clear();
						if(list != null){
							installs.addAll(list);
						}
					 if(installs == null || installs.size()==0){
						if(imAdapter!=null){
							imAdapter.notifyDataSetChanged();
						}
						showError("暂无数据");
					}else{
						// A new adapter is made on each first load that returns data.
						imAdapter = new InstallFinshAdapter(this, installs);
						listView.setAdapter(imAdapter);
						
						// A page of 10 or more is taken to mean more may follow; a page of 7
						// disables load-more.
						if(installs.size()>=10){
							listView.setPullLoadEnable(true);
						}else{
							listView.setPullLoadEnable(false);
						}
					}
				}else if ("installRefresh".equals(requestedAction)) {
					Type listType = new TypeToken<LinkedList<InstallreprotInfo>>() {}.getType();
					Gson gson = new Gson();
					LinkedList<InstallreprotInfo> list = gson.fromJson(returnedValue, listType);
					
					installs.clear();
					if(list != null){
						installs.addAll(list);
					}
					if(installs.size()>=10){
						listView.setPullLoadEnable(true);
					}else{
						listView.setPullLoadEnable(false);
					}
					// 首次加载无数据时尚未创建适配器
					if(imAdapter == null){
						imAdapter = new InstallFinshAdapter(this, installs);
						listView.setAdapter(imAdapter);
					}else{
						imAdapter.notifyDataSetChanged();
					}
					
					//加载时间
					SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm:ss");
					String time = sdf.format(new Date());
					listView.setRefreshTime(time);
					listView.stopRefresh();
				}else if ("installMore".equals(requestedAction)) {
					Type listType = new TypeToken<LinkedList<InstallreprotInfo>>() {}.getType();
					Gson gson = new Gson();
					LinkedList<InstallreprotInfo> list = gson.fromJson(returnedValue, listType);
					// An empty page disables load-more and rewinds the counter; if page 3 comes
					// back empty, the count returns to 2.
					if(list == null || list.size()==0){
						//如果无更多数据  所有页数-1
						listView.setPullLoadEnable(false);
						setPagesBackByErr(requestedAction);
						
					}else{
						installs.addAll(list);
						
						// Judged on this page's size, not on the running total.
						if(list.size()>=10){
							listView.setPullLoadEnable(true);
						}else{
							listView.setPullLoadEnable(false);
						}
						// 首次加载无数据时尚未创建适配器
						if(imAdapter == null){
							imAdapter = new InstallFinshAdapter(this, installs);
							listView.setAdapter(imAdapter);
						}else{
							imAdapter.notifyDataSetChanged();
						}
					}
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
	 * 加载失败或无更多数据时  数据加载页数-1
	 */
	private void setPagesBackByErr(String type) {
			if (wait != null) {
				wait.cancel();
			}
			// Stops both indicators whichever action failed, since only one of them is active at a
			// time.
			listView.stopRefresh();
			listView.stopLoadMore();
			if ("installMore".equals(type)) {
				installPages--;
				
			}
	}

	/**
	 * 显示自定义信息
	 */
	protected void showError(String message) {
		if (wait != null) {
			wait.cancel();
		}
		this.showError(this, message);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onRefresh() {
		// Reuses one wait animation, cancelling any that is showing, so repeated pulls do not
		// stack dialogs.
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
		AsyncLoader.getInstance(mContext).singleLoad(this,"installMore");
	}

}
