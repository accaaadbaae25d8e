/*
 * Shows one employee's marketing figures for a chosen period, with the employee's name and post
 * taken from the BranchEmpInfo passed in. initdata reads empId, branchId and that employee object
 * from the intent extras, then selects the day period, which starts a "branchDetail" load. onRun
 * posts the employee, branch and period to the same detail address that serves branch figures.
 * onFinish parses the reply into six fields, or placeholders when no figures come back. The title
 * bar's right button opens the employee screen for the same person.
 */
package com.renvovik.oppein.ui.market;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvovik.oppein.R;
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
import java.util.HashMap;
import java.util.List;

/**
 * TargetApi only tells lint to accept calls in this class as if built for API level 11
 * (HONEYCOMB).
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MarketingMapPresonDetail extends HxBaseActivity implements AsyncLoader.OnAsyncLoadedListener, View.OnClickListener {

	private TitleBarView titleBar;  
	private TextView ksum_tv;
	private TextView csum_tv;
	private TextView asum_tv;
	private TextView zasum_tv;
	private TextView real_amount;
	private TextView back_amount;
	private TextView name;
	private TextView postname;
	private ImageView avatar;
	private ImageView preson_detail;
	private Button select_day_bt;
	private Button select_month_bt;
	private Button select_week_bt;
	private Button select_year_bt;
	/**
	 * empId and branchId come from the extras set by the branch screen, and type changes with each
	 * period button.
	 */
	private String type, empId = "", branchId;
	private WaitAnimation wait;
	private MarketingPop bi;
	/**
	 * binfo is read from the "user" extra and supplies the name, the post and the values sent to
	 * the employee screen.
	 */
	private BranchEmpInfo binfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_markmap_preson_detail);
		initTitle();
		initView();
		initdata();
	}

	private void initdata() {
		// All three extras are read before the click below, so the first request already carries
		// empId and branchId.
		empId = getIntent().getExtras().getString("empId");
		branchId = getIntent().getExtras().getString("branchId");
		binfo = (BranchEmpInfo) getIntent().getExtras().getSerializable("user");
		wait = new WaitAnimation(this);
		// This runs onClick for the day button, which sets type to "day", disables the day button
		// and starts the first request.
		select_day_bt.performClick();
		// Precondition: the "user" extra holds a BranchEmpInfo; a null binfo would throw here.
		name.setText(binfo.getEmpName());
		postname.setText(binfo.getPostName());
	}


	private void initView() {
		ksum_tv = (TextView) findViewById(R.id.ksum_tv);
		csum_tv = (TextView) findViewById(R.id.csum_tv);
		real_amount = (TextView) findViewById(R.id.real_amount);
		asum_tv = (TextView) findViewById(R.id.asum_tv);
		zasum_tv = (TextView) findViewById(R.id.zasum_tv);
		back_amount = (TextView) findViewById(R.id.back_amount);
		name = (TextView) findViewById(R.id.name);
		avatar = (ImageView) findViewById(R.id.avatar);
		postname = (TextView) findViewById(R.id.postname);
		preson_detail = (ImageView) findViewById(R.id.preson_detail);
		select_day_bt = (Button) findViewById(R.id.select_day_bt);
		select_week_bt = (Button) findViewById(R.id.select_week_bt);
		select_month_bt = (Button) findViewById(R.id.select_month_bt);
		select_year_bt = (Button) findViewById(R.id.select_year_bt);
		select_day_bt.setOnClickListener(this);
		select_week_bt.setOnClickListener(this);
		select_month_bt.setOnClickListener(this);
		select_year_bt.setOnClickListener(this);
	}

	private void initTitle() {
		titleBar = (TitleBarView) findViewById(R.id.title_bar);
		 titleBar.setCommonTitle(View.VISIBLE, View.GONE, View.GONE, View.VISIBLE);
		 titleBar.getBackDescribe().setText("个人营销地图");
		 titleBar.setBtnRight(R.drawable.maket_preson_selector);
		 // The listener reads binfo only when tapped, so it can be attached in initTitle before
		 // initdata assigns binfo.
		 titleBar.setBtnRightOnclickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MarketingMapPresonDetail.this,EmployeeActivity.class);
				intent.putExtra("login_name", binfo.getLoginName());
				intent.putExtra("user_id", binfo.getEmpId());
				intent.putExtra("emp_name", binfo.getEmpName());
				intent.putExtra("from_type", "个人营销地图");
				startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Only the chosen button is disabled and the other three are re-enabled. Example: year
		// sets type to "year" and posts empId, "year" and branchId.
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
		// A dialog still showing is cancelled before show(); wait is created in initdata before
		// the first click, because show() is not null-checked.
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
			map.put("empId", empId);
			map.put("type", type);
			map.put("branchId", branchId);
			// This uses the same address as the branch figures request, and the added empId
			// narrows it to this employee.
			result = HttpRequestUtils.doPost(ConstParam.marketingDetailURL, map);
		}
		return result;
	}


	@Override
	public void onFinish(int resCode, String result, String methodName)
			throws UnsupportedEncodingException {
		// Codes 1 to 3 report through showError, which hides the dialog. In default only 200 with
		// a body is parsed, and the dialog is cancelled for every code that reaches it.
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
					}
				}
			}
			if (wait != null) {
				wait.cancel();
			}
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

	
	/**
	 * Shows the first element of the parsed list. A body of exactly "{}" or an empty list puts the
	 * placeholder text in all six fields. Otherwise the four counts are concatenated into strings
	 * and the two amounts are formatted by CommonUtils.bigDecimalFormat.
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
}
