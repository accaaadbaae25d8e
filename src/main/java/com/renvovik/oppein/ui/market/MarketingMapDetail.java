/*
 * Shows marketing figures for one branch over a chosen period, above a list of that branch's
 * employees. onCreate binds the views, then initdata reads branchId and branchCode from the intent
 * extras, selects the day period and queues the employee list load. Each period button stores a
 * type and starts a "branchDetail" load through AsyncLoader. onRun posts the matching request and
 * returns the reply body, and onFinish parses that JSON by methodName to fill six figure fields or
 * append employees. One wait dialog is shown for each figures request and is cancelled when a
 * reply or an error arrives.
 */
package com.renvovik.oppein.ui.market;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvovik.oppein.R;
import com.renvovik.oppein.adapter.BranchEmpAdapter;
import com.renvovik.oppein.entity.BranchEmpInfo;
import com.renvovik.oppein.entity.MarketingPop;
import com.renvovik.oppein.imchathx.HxBaseActivity;
import com.renvovik.oppein.net.AsyncLoader;
import com.renvovik.oppein.net.HttpRequestUtils;
import com.renvovik.oppein.ui.message.EmployeeActivity;
import com.renvovik.oppein.utils.CommonUtils;
import com.renvovik.oppein.utils.ConstParam;
import com.renvovik.oppein.utils.WaitAnimation;
import com.renvovik.oppein.widget.TitleBarView;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class MarketingMapDetail extends HxBaseActivity implements AsyncLoader.OnAsyncLoadedListener, View.OnClickListener {

	private TitleBarView titleBar;  
	private TextView ksum_tv;
	private TextView csum_tv;
	private TextView asum_tv;
	private TextView zasum_tv;
	private TextView real_amount;
	private TextView back_amount;
	private ListView contactList;
	private Button select_day_bt;
	private Button select_month_bt;
	private Button select_week_bt;
	private Button select_year_bt;
	/**
	 * type is the period sent as the "type" parameter, branchId picks the branch for the figures
	 * request, and branchCode picks it for the employee request.
	 */
	private String type, branchId = "", branchCode;
	private WaitAnimation wait;
	private MarketingPop bi;
	private BranchEmpAdapter bea;
	/**
	 * This is the list handed to bea; rows are appended to this same instance and the adapter is
	 * then told to refresh.
	 */
	private List<BranchEmpInfo> data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_marketingmapdetail);
		// initView has to run before initdata, because initdata clicks select_day_bt and needs its
		// listener and the other three buttons already bound.
		initTitle();
		initView();
		initdata();
	}

	private void initdata() {
		// This is created before the click below because intBranchDetail calls wait.show() without
		// a null check.
		wait = new WaitAnimation(this);
		// Precondition: the starting intent carries extras, since getExtras() is dereferenced
		// directly.
		branchId = getIntent().getExtras().getString("branchId");
		branchCode=getIntent().getExtras().getString("branchCode");
		// The click goes through onClick, so the first figures request uses type "day" and leaves
		// the day button disabled.
		select_day_bt.performClick();
		// The employee list is requested only here, so changing the period reloads the figures but
		// not the rows.
		AsyncLoader.getInstance(this).singleLoad(this, "contactList");
	}


	private void initView() {
		ksum_tv = (TextView) findViewById(R.id.ksum_tv);
		csum_tv = (TextView) findViewById(R.id.csum_tv);
		real_amount = (TextView) findViewById(R.id.real_amount);
		asum_tv = (TextView) findViewById(R.id.asum_tv);
		zasum_tv = (TextView) findViewById(R.id.zasum_tv);
		back_amount = (TextView) findViewById(R.id.back_amount);
		contactList = (ListView) findViewById(R.id.listview);
		select_day_bt = (Button) findViewById(R.id.select_day_bt);
		select_week_bt = (Button) findViewById(R.id.select_week_bt);
		select_month_bt = (Button) findViewById(R.id.select_month_bt);
		select_year_bt = (Button) findViewById(R.id.select_year_bt);
		
		select_day_bt.setOnClickListener(this);
		select_week_bt.setOnClickListener(this);
		select_month_bt.setOnClickListener(this);
		select_year_bt.setOnClickListener(this);
		
		data = new ArrayList<BranchEmpInfo>();
		bea = new BranchEmpAdapter(this, data);
		contactList.setAdapter(bea);
		contactList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// position indexes data, which is the same list the adapter displays.
				BranchEmpInfo binfo = data.get(position);
				// Employees whose post name contains the fixed substring open the personal figures
				// screen, and everyone else opens the employee screen.
				if (binfo.getPostName().contains("销售")) {
					Intent intent = new Intent(MarketingMapDetail.this,
							MarketingMapPresonDetail.class);
					// MarketingMapPresonDetail reads this back with getSerializable("user"), so
					// BranchEmpInfo has to stay Serializable.
					intent.putExtra("user", binfo);
					intent.putExtra("empId", binfo.getEmpId());
					// branchId is passed on so the person's figures request is scoped to the same
					// branch.
					intent.putExtra("branchId", branchId);
					startActivity(intent);
				} else {
					Intent intent = new Intent(MarketingMapDetail.this,
							EmployeeActivity.class);
					intent.putExtra("login_name", binfo.getLoginName());
					intent.putExtra("user_id", binfo.getEmpId());
					intent.putExtra("emp_name", binfo.getEmpName());
					intent.putExtra("from_type", "营销地图");
					startActivity(intent);
				}
			}
		});
	}

	
	private void initTitle() {
		titleBar = (TitleBarView) findViewById(R.id.title_bar);
		titleBar.setCommonTitle(View.VISIBLE,View.GONE, View.GONE, View.GONE);
		titleBar.getBackDescribe().setText("营销地图");
	}


	@Override
	public void onClick(View v) {
		// Each case disables only the chosen button and enables the other three, and a disabled
		// button sends no clicks, so the current period is not requested twice by tapping it.
		// Example: week sets type to "weekday", and the request then posts branchId with
		// "weekday".
		switch (v.getId()) {
		case R.id.select_day_bt:
			select_day_bt.setEnabled(false);
			select_week_bt.setEnabled(true);
			select_month_bt.setEnabled(true);
			select_year_bt.setEnabled(true);
			type = "day";
			intBranchDetail();
			break;
		case R.id.select_week_bt:
			select_day_bt.setEnabled(true);
			select_week_bt.setEnabled(false);
			select_month_bt.setEnabled(true);
			select_year_bt.setEnabled(true);
			type = "weekday";
			intBranchDetail();
			break;
		case R.id.select_month_bt:
			select_day_bt.setEnabled(true);
			select_week_bt.setEnabled(true);
			select_month_bt.setEnabled(false);
			select_year_bt.setEnabled(true);
			type = "month";
			intBranchDetail();
			break;
		case R.id.select_year_bt:
			select_day_bt.setEnabled(true);
			select_week_bt.setEnabled(true);
			select_month_bt.setEnabled(true);
			select_year_bt.setEnabled(false);
			type = "year";
			intBranchDetail();
			break;
		default:
			break;
		}
	}

	private void intBranchDetail() {
		// A dialog still showing from an earlier request is cancelled first, so show() starts from
		// a hidden state.
		if (wait != null && wait.isShowing()) {
			wait.cancel();
		}
		wait.show();
		AsyncLoader.getInstance(this).singleLoad(this, "branchDetail");
	}


	@Override
	public String onRun(String methodName) throws Exception {
		String result = null;
		if ("branchDetail".equals(methodName)) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("branchId", branchId);
			map.put("type", type);
			result = HttpRequestUtils.doPost(ConstParam.marketingDetailURL, map);
		}else if("contactList".equals(methodName)){
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("branchCode", branchCode);
			result = HttpRequestUtils.doPost(ConstParam.marketingPersonURL, map);
		}
		return result;
	}


	@Override
	public void onFinish(int resCode, String result, String methodName)
			throws UnsupportedEncodingException {
		// Codes 1 to 3 report through showError, which also hides the dialog. Every other code
		// goes to default, where only 200 with a non-null body is parsed and the dialog is then
		// cancelled in every case.
		switch (resCode) {
		case 1:
			showError("服务端异常，访问出错");
			break;
		case 2:
			showError("连接服务端异常,请检查设备网络");
			break;
		case 3:
			showError("网络请求数据不完整,请联系开发");
			break;
		default:
			if (resCode == 200) {
				if (result != null) {
					if ("branchDetail".equals(methodName)) {
						Type listType = new TypeToken<List<MarketingPop>>() {
						}.getType();
						Gson gson = new Gson();
						// "{}" means no figures; it is no list, so it is not parsed
						List<MarketingPop> list = "{}".equals(result) ? null : gson.fromJson(result,
								listType);
						initViewData(result,list);
					}else if ("contactList".equals(methodName)) {
						// The reply is parsed as a LinkedList and appended after any rows already
						// in data, keeping the reply's order.
						Type listType = new TypeToken<LinkedList<BranchEmpInfo>>() {
						}.getType();
						Gson gson = new Gson();
						List<BranchEmpInfo> dataByJson = new ArrayList<BranchEmpInfo>();
						dataByJson = gson.fromJson(result, listType);
						data.addAll(dataByJson);
						bea.notifyDataSetChanged();
					}
				}
			}
			if (wait != null) {
				wait.cancel();
			}
		}
	}
	
	/**
	 * Shows the first element of the parsed list. A body of exactly "{}" or an empty list puts the
	 * placeholder text in all six fields. Otherwise counts are shown by string concatenation and the
	 * two amounts go through CommonUtils.bigDecimalFormat.
	 */
	private void initViewData(String result, List<MarketingPop> list) {
		bi = list == null || list.isEmpty() ? null : list.get(0);
		if (bi == null) {
			ksum_tv.setText("暂无");
			csum_tv.setText("暂无");
			real_amount.setText("暂无");
			asum_tv.setText("暂无");
			zasum_tv.setText("暂无");
			back_amount.setText("暂无");
		} else {
			ksum_tv.setText(bi.getCustNum() + "");
			csum_tv.setText(bi.getReportC() + "");
			asum_tv.setText(bi.getReportA() + "");
			zasum_tv.setText(bi.getReportZA() + "");
			real_amount.setText(CommonUtils.bigDecimalFormat(bi.getRecorded()));
			back_amount.setText(CommonUtils.bigDecimalFormat(bi.getChargeOff()));
			
		}
	}
	
	
	/**
	 * Hides the wait dialog, then hands the message to the inherited two-argument showError with
	 * this activity as context.
	 */
	protected void showError(String error) {
		if (wait != null) {
			wait.cancel();
		}
		showError(this, error);
	}

}
