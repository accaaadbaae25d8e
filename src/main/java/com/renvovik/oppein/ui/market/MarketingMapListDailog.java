/*
 * Lists marketing ranking entries for a chosen period and order code, with four period buttons and
 * two toggles that switch the order. initdata sets order to "c", selects the day period and
 * attaches an adapter over list. marketDialogClick updates type or order and starts a
 * "branchDetail" load, onRun posts both values, and onFinish replaces the list contents with the
 * parsed JSON reply. One wait dialog is shown for each request and is cancelled on finish or
 * error.
 */
package com.renvovik.oppein.ui.market;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvovik.oppein.R;
import com.renvovik.oppein.adapter.MarketingDialogAdapter;
import com.renvovik.oppein.entity.MarketingMapMsg;
import com.renvovik.oppein.imchathx.HxBaseActivity;
import com.renvovik.oppein.net.AsyncLoader;
import com.renvovik.oppein.net.HttpRequestUtils;
import com.renvovik.oppein.utils.ConstParam;
import com.renvovik.oppein.utils.WaitAnimation;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MarketingMapListDailog extends HxBaseActivity implements
		AsyncLoader.OnAsyncLoadedListener {

	private Button select_day_bt;
	private Button select_month_bt;
	private Button select_week_bt;
	private Button select_year_bt;
	/**
	 * type is the period and order is either "c" or "f"; every request sends both, so changing one
	 * reuses the last value of the other.
	 */
	private String type,order;
	private WaitAnimation wait;
	private ImageView market_left_iv;
	private ImageView market_right_iv;
	private ListView market_listview;
	private List<MarketingMapMsg> list;
	private MarketingDialogAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_marketingmaplist);
		initView();
		initdata();
	}

	private void initdata() {

		wait = new WaitAnimation(this);
		// The left toggle starts disabled to match the initial order "c" set below.
		market_left_iv.setEnabled(false);
		market_right_iv.setEnabled(true);
		order="c";
		select_day_bt.performClick();
		list=new ArrayList<MarketingMapMsg>();
		adapter=new MarketingDialogAdapter(this, list);
		market_listview.setAdapter(adapter);

	}

	private void initView() {
		market_left_iv = (ImageView) findViewById(R.id.market_left_iv);
		market_right_iv = (ImageView) findViewById(R.id.market_right_iv);
		select_day_bt = (Button) findViewById(R.id.select_day_bt);
		select_week_bt = (Button) findViewById(R.id.select_week_bt);
		select_month_bt = (Button) findViewById(R.id.select_month_bt);
		select_year_bt = (Button) findViewById(R.id.select_year_bt);
		market_listview=(ListView) findViewById(R.id.market_listview);
		
	}

	/**
	 * No listeners are set in code; a public void method taking one View is the form that a layout
	 * onClick attribute calls. Period cases disable the chosen button and set type. The left
	 * toggle sets order to "c" and the right toggle sets "f", each disabling itself and enabling
	 * the other, and the back area finishes the activity.
	 */
	public void marketDialogClick(View v) {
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
		case R.id.market_back_rl:
			finish();
			break;
		case R.id.market_left_rl:
			market_left_iv.setEnabled(false);
			market_right_iv.setEnabled(true);
			order="c";
			intBranchDetail();
			break;
		case R.id.market_right_rl:
			market_left_iv.setEnabled(true);
			market_right_iv.setEnabled(false);
			order="f";
			intBranchDetail();
			break;

		default:
			break;
		}
	}

	/**
	 * A dialog still showing is cancelled before show(); wait has to be set already, because
	 * show() is called without a null check.
	 */
	private void intBranchDetail() {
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
			map.put("order", order);
			map.put("type", type);
			result = HttpRequestUtils.doPost(ConstParam.marketingOrderURL, map);
		}
		return result;
	}

	@Override
	public void onFinish(int resCode, String result, String methodName)
			throws UnsupportedEncodingException {
		// Codes 1 to 3 go through showError, which hides the dialog. In default only 200 with a
		// body is parsed, and the dialog is cancelled for every code that reaches it.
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
						Type listType = new TypeToken<List<MarketingMapMsg>>() {
						}.getType();
						Gson gson = new Gson();
						List<MarketingMapMsg> li = gson.fromJson(result,
								listType);
						// Clearing before addAll makes each reply replace the earlier entries
						// instead of adding to them; a new adapter over the same list is then set
						// on the view.
						list.clear();
						list.addAll(li);
						adapter=new MarketingDialogAdapter(this, list);
						market_listview.setAdapter(adapter);
						
					}
				}
			}
			if (wait != null) {
				wait.cancel();
			}
		}
	}

	/**
	 * Hides the wait dialog, then passes the message to the inherited two-argument showError with
	 * this activity.
	 */
	protected void showError(String error) {
		if (wait != null) {
			wait.cancel();
		}
		showError(this, error);
	}

}
