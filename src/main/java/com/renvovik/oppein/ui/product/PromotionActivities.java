/*
 * Lists promotions in two tabs: 衣柜, backed by list and data, and 橱柜, backed by list1 and data1,
 * each loaded ten rows per page. Switching tab in the title bar flips which list is visible and
 * reruns initList or initList1, which attach the pull listeners and fire an immediate refresh.
 * refreshData clears the tab's data and calls postForData, whose worker thread posts the page
 * number and type and sends the reply to handler with the type as the message code. handler passes
 * the JSON to initInfo, which appends rows, toggles load-more and notifies the matching adapter.
 * Tapping a row opens PromotionDetail with its promId.
 */
package com.renvovik.oppein.ui.product;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvovik.oppein.R;
import com.renvovik.oppein.adapter.PromotionAdapter;
import com.renvovik.oppein.entity.Promotion;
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

/**
 * 促销活动
 * */
public class PromotionActivities extends HxBaseActivity {
	/**
	 * These are negative so they cannot collide with the success codes, which are the tab types 0
	 * and 1 used as msg.what.
	 */
	private final int ERROR_REQUEST=-1;
	private final int ERROR_IO=-2;
	private final int ERROR_PROTOCOL=-3;
	private XListView list;
	private XListView list1;
	private TitleBarView tb;
	private PromotionAdapter adapter;
	private PromotionAdapter adapter1;
	/**
	 * Backing lists handed to the adapters. Rows are cleared or appended in place, so each adapter
	 * keeps seeing the same list.
	 */
	private List<Promotion> data=new ArrayList<Promotion>();
	private List<Promotion> data1=new ArrayList<Promotion>();
	private WaitAnimation wait;
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Read before the switch, and null for the error codes, which never use it.
			String json=(String) msg.obj;
			switch (msg.what) {
			case ERROR_REQUEST:
				wait.cancel();
				showError(PromotionActivities.this, "服务端异常，访问出错");
				break;
			case ERROR_IO:
				wait.cancel();
				showError(PromotionActivities.this, "连接服务端异常,请检查设备网络");
				break;
			case ERROR_PROTOCOL:
				wait.cancel();
				showError(PromotionActivities.this, "网络请求数据不完整,请联系开发");
				break;
			// Cases 0 and 1 are the tab types that postForData puts in msg.what, so each reply
			// fills its own list and data.
			case 0:
				wait.cancel();
				initInfo(json,list,data);
				break;
			case 1:
				wait.cancel();
				initInfo(json, list1, data1);
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initTitle();
		initList();
	}
	
	/**初始化布局*/
	private void initView(){
		setContentView(R.layout.promoption_activities);
		list=(XListView) findViewById(R.id.lv_promoption);
		adapter=new PromotionAdapter(this, data);
		list.setAdapter(adapter);
		list1=(XListView) findViewById(R.id.lv_promoption1);
		adapter1=new PromotionAdapter(this, data1);
		list1.setAdapter(adapter1);
		wait= new WaitAnimation(this);
	}
	/**初始化标题*/
	private void initTitle(){
		tb=(TitleBarView)findViewById(R.id.title_bar);
		tb.getTitleLeft().setText("衣柜");
		tb.getTitleRight().setText("橱柜");
		// The disabled button marks the tab being shown. 衣柜 is selected at start to match the
		// initList call in onCreate.
		tb.getTitleLeft().setEnabled(false);
		tb.getTitleLeft().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tb.getTitleLeft().setEnabled(false);
				tb.getTitleRight().setEnabled(true);
				list1.setVisibility(View.GONE);
				list.setVisibility(View.VISIBLE);
				// Each switch to this tab reattaches the listeners and reloads from the first
				// page.
				initList();
			}
		});
		tb.getTitleRight().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				tb.getTitleLeft().setEnabled(true);
				tb.getTitleRight().setEnabled(false);
				list.setVisibility(View.GONE);
				list1.setVisibility(View.VISIBLE);
				initList1();
			}
		});
		tb.getBackDescribe().setText("主界面");
		
	}
	/**initList*/
	private void initList(){
		list.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				wait.show();
				// stopLoad runs as soon as the worker thread starts, not when the reply arrives.
				// The wait animation stays until handler cancels it.
				refreshData(data,0,list);
				stopLoad(list);
			}
			
			@Override
			public void onLoadMore() {
				list.setPullLoadEnable(true);
				// Passing the current data makes postForData ask for the page after the rows
				// already held.
				postForData(data,0,list);
				stopLoad(list);
			}
		});
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {
				// Positions are offset by one: position 1 maps to data index 0. A null entry opens
				// nothing.
				if (data.get(position-1) == null) {
					return;
				}
				String promId=data.get(position-1).getPromId();
				Intent intent=new Intent(PromotionActivities.this,PromotionDetail.class);
				intent.putExtra("promId",promId);
				startActivity(intent);
			}
		});
		list.setPullLoadEnable(false);
		// Calls the listener just set, to trigger the first load.
		list.getmListViewListener().onRefresh();
	}
	/**initList1*/
	private void initList1(){
		list1.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				wait.show();
				refreshData(data1,1,list1);
				stopLoad(list1);
			}
			
			@Override
			public void onLoadMore() {
				list1.setPullLoadEnable(true);
				postForData(data1,1,list1);
				stopLoad(list1);
			}
		});
		list1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {
				// Uses the same one-off position as the 衣柜 list.
				if (data1.get(position-1) == null) {
					return;
				}
				String promId=data1.get(position-1).getPromId();
				Intent intent=new Intent(PromotionActivities.this,PromotionDetail.class);
				intent.putExtra("promId",promId);
				startActivity(intent);
			}
		});
		list1.setPullLoadEnable(false);
		list1.getmListViewListener().onRefresh();
	}
	
	/**刷新数据*/
	protected void refreshData(List<Promotion> data,int type,XListView list) {
		// Load-more stays off until initInfo sees a full page.
		list.setPullLoadEnable(false);
		data.clear();
		postForData(data,type,list);
	}
	/**关闭刷新状态*/
	private void stopLoad(XListView list){
		list.stopRefresh();
		list.stopLoadMore();
		list.setRefreshTime("刚刚");
	}
	
	/**loadDataForInfo
	 * @param type  0:衣柜    1：橱柜*/
	protected void postForData(final List<Promotion> data, final int type, final XListView list) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<NameValuePair> valuePairs=new ArrayList<NameValuePair>();
				// Pages hold ten rows and are numbered from 1: 0 rows gives page 1, 10 rows gives
				// page 2, and 25 rows gives page 3.
				int pages=data.size()/10+1;
				valuePairs.add(new BasicNameValuePair("pages", pages+""));
				// Type 0 sends productTypeName "2" and type 1 sends "1". Any other type sends no
				// productTypeName.
				switch (type) {
				case 0:
					valuePairs.add(new BasicNameValuePair("productTypeName", "2"));
					break;
				case 1:
					valuePairs.add(new BasicNameValuePair("productTypeName", "1"));
					break;
				}
				String con=HttpRequestUtils.doPost(ConstParam.URL_promotion, valuePairs);
				System.out.println("+++++++++++++++++++++++++++++++++con="+con);
				if(con.equals("1")){
					Message msg_error1=handler.obtainMessage();
					msg_error1.what=ERROR_REQUEST;
					handler.sendMessage(msg_error1);
    			}else if(con.equals("2")){
    				Message msg_error2=handler.obtainMessage();
    				msg_error2.what=ERROR_IO;
    				handler.sendMessage(msg_error2);
    			}else if(con.equals("3")){
    				Message msg_error3=handler.obtainMessage();
    				msg_error3.what=ERROR_PROTOCOL;
    				handler.sendMessage(msg_error3);
    			}else{
    				Message msg=handler.obtainMessage();
    				// The tab type doubles as the success code, so handler knows which list the
    				// reply belongs to.
    				msg.what=type;
    				msg.obj=con;
    				handler.sendMessage(msg);
    			}
			}
		}).start();
	}
	
	/** 填充listview的数据 */
	protected void initInfo(String json, final XListView list, final List<Promotion> data) {
		Gson gson=new Gson();
		List<Promotion> myDataInfo=gson.fromJson(json, new TypeToken<List<Promotion>>(){}.getType());
		// A null body is taken as an empty page.
		if (myDataInfo == null) {
			myDataInfo = new ArrayList<Promotion>();
		}
		// Load-more follows the page size: 0 to 9 rows switch it off as a last page, exactly 10
		// switch it on, and more than 10 leave it unchanged. This runs from handler on the main
		// thread, so runOnUiThread runs each action at once.
		if (myDataInfo.size()==0) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					list.setPullLoadEnable(false);
				}
			});
		}
		if (myDataInfo.size()<10) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					list.setPullLoadEnable(false);
				}
			});
		}
		if (myDataInfo.size()==10) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					list.setPullLoadEnable(true);
				}
			});
		}
		data.addAll(myDataInfo);
		// The list reference picks the adapter, since both tabs share this method.
		if (list==list1) {
			adapter1.notifyDataSetChanged();
		} else {
			adapter.notifyDataSetChanged();
		}
		// Checks the accumulated rows, so an empty later page after earlier rows shows no message.
		// Only a tab with no rows at all does.
		if(data.size()==0){
			showError(PromotionActivities.this, "暂无数据");
		}
	}
}
