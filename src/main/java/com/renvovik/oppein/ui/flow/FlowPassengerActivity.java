/*
 * Shows a two-tab pager of passenger flow records whose actions depend on a role kept in the
 * static isShopManager. On creation it shows a wait dialog and starts two requests through
 * AsyncLoader. The menu reply sets the role, labels flow_bt and only then builds the pager. The
 * combo-box reply fills the static flowCheckboxInfo, which must be set before the edit page can
 * open. As listener, onRun posts the HTTP request for each action name and onFinish handles the
 * reply, while flowClick, clickApproral and the page listener slide a bottom approval bar in and
 * out.
 */
package com.renvovik.oppein.ui.flow;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvovik.oppein.OppeInApp;
import com.renvovik.oppein.R;
import com.renvovik.oppein.adapter.FlowPassengerCheckboxAdapter;
import com.renvovik.oppein.adapter.OrderViewPagerAdapter;
import com.renvovik.oppein.entity.FlowCheckboxInfo;
import com.renvovik.oppein.entity.FlowMenuInfo;
import com.renvovik.oppein.imchathx.HxBaseActivity;
import com.renvovik.oppein.net.AsyncLoader;
import com.renvovik.oppein.net.HttpRequestUtils;
import com.renvovik.oppein.utils.ConstParam;
import com.renvovik.oppein.utils.WaitAnimation;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FlowPassengerActivity extends HxBaseActivity implements
		AsyncLoader.OnAsyncLoadedListener {

	/**
	 * Static, so the value outlives this activity and is only changed by a menu reply; onDestroy
	 * does not reset it.
	 */
	public static int isShopManager = 1;// 1 销售（新增） 2 店长（审批）

	private ViewPager arrival_vp;
	private RelativeLayout flow_bottom;
	private Button flow_bt, ca_tv1, ca_tv2, flow_select_bt;
	private ImageView ca_v1, ca_v2;
	private Animation ani_in, ani_out;// 动画效果
	private OrderViewPagerAdapter vpAdapter;
	private WaitAnimation wait;
	private FlowPassengerActivity instance;
	private List<FlowMenuInfo> fmInfos;
	private FlowPassengerChildFragment fragment;
	private Context mContext;
	/**
	 * Filled by the "flowCombox" reply and cleared in onDestroy; flowClick opens the edit page
	 * only while it is non-null.
	 */
	public static FlowCheckboxInfo flowCheckboxInfo;
	public static int NUM = 2;
	/**
	 * Tracks which label flow_select_bt shows, so the next click knows whether to select or clear
	 * everything.
	 */
	private boolean isAllSelect = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_flow_passenger);
		mContext = this;
		instance = this;
		initView();
		initData();
	}

	private void initView() {
		ca_tv1 = (Button) findViewById(R.id.ca_tv1);
		ca_tv2 = (Button) findViewById(R.id.ca_tv2);
		flow_bt = (Button) findViewById(R.id.flow_bt);
		flow_bottom = (RelativeLayout) findViewById(R.id.flow_bottom);
		flow_select_bt = (Button) findViewById(R.id.flow_select_bt);
		ca_v1 = (ImageView) findViewById(R.id.ca_v1);
		ca_v2 = (ImageView) findViewById(R.id.ca_v2);
	}

	private void initData() {
		ani_in = AnimationUtils.loadAnimation(this,
				R.anim.slide_in_from_botton_flow);
		// Keeps the bar at the animation's end position after the slide finishes instead of
		// snapping back.
		ani_in.setFillAfter(true);
		ani_out = AnimationUtils.loadAnimation(this,
				R.anim.slide_out_from_bottom_flow);
		ani_out.setFillAfter(true);
		wait = new WaitAnimation(this);
		// One dialog covers both requests below; hideShow runs at the end of every onFinish, so
		// the first reply to arrive closes it.
		wait.show();
		// The two loads run independently and may finish in either order, so nothing here may rely
		// on flowCheckboxInfo being set when the pager is built.
		AsyncLoader.getInstance(this).singleLoad(this, "flowMenu");
		AsyncLoader.getInstance(this).singleLoad(this, "flowCombox");
	}

	/**
	 * Called only from the "flowMenu" reply, so arrival_vp, vpAdapter and fragment stay null until
	 * that reply succeeds; the tab and refresh handlers check for this.
	 */
	private void initViewPager() {

		arrival_vp = (ViewPager) findViewById(R.id.arrival_vp);

		vpAdapter = new OrderViewPagerAdapter(
				instance.getSupportFragmentManager(), 3);
		arrival_vp.setAdapter(vpAdapter);

		arrival_vp.setOnPageChangeListener(new MyOnPageChangeListener());
		// Looks up the fragment currently held in the pager's container; flowClick and
		// clickApproral call its selection methods through this reference.
		fragment = (FlowPassengerChildFragment) getSupportFragmentManager()
				.findFragmentById(R.id.arrival_vp);

	}

	/**
	 * flow_bt either toggles approval mode (role 2) or opens the edit page (role 1); any other
	 * role does nothing, nor do the tabs and flow_bt while a failed request left the pager or the
	 * form's choices unloaded.
	 */
	public void flowClick(View v) {
		switch (v.getId()) {
		case R.id.flow_bt:
			// 审批监听
			if (2 == isShopManager && fragment != null) {
					clickApproral();
			}
			// 添加新的流程
			else if (1 == isShopManager && flowCheckboxInfo != null) {
				Intent intent = new Intent(this,
						FlowPassengerEdit.class);
				startActivityForResult(intent, 1);
			}
			break;
		case R.id.ca_tv1:
			if (arrival_vp != null) {
				arrival_vp.setCurrentItem(0);
			}
			break;
		case R.id.ca_tv2:
			if (arrival_vp != null) {
				arrival_vp.setCurrentItem(1);
			}
			break;
		case R.id.flow_select_bt:
			//全选
			if(isAllSelect==false){
				fragment.selectAll();
				isAllSelect = true;
				flow_select_bt.setText("清空");
			//清空
			}else{
				fragment.selectAgainstAll();
				isAllSelect = false;
				flow_select_bt.setText("全选");
			}
			break;
		case R.id.flow_approval_bt:
			//审批
			selectString = fragment
					.getSelectInfoString();
			// An empty selection string sends nothing and only shows a prompt; otherwise the
			// string is stored in selectString for onRun to read.
			if (selectString.length() != 0) {
				wait.show();
				AsyncLoader.getInstance(FlowPassengerActivity.this)
						.singleLoad(this, "flowApproval");
			}else{
				showError(mContext,"请选择审批项！");
			}
			break;
		default:
			break;
		}
	}

	private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		// 滚动状态发生改变时回调的方法
		@Override
		public void onPageScrollStateChanged(int state) {

		}

		// 正在滚动的情况下执行的方法
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		// 选中的页面
		@Override
		public void onPageSelected(int position) {
			// Position 0 is the list that can be approved, so flow_bt and, in checkbox mode, the
			// bottom bar appear only there; position 1 hides both.
			switch (position) {
			case 0:
				ca_tv1.setTextColor(mContext.getResources().getColor(
						R.color.common_title));
				ca_tv2.setTextColor(mContext.getResources().getColor(
						R.color.emp_right));
				ca_v1.setBackgroundColor(mContext.getResources().getColor(
						R.color.common_title));
				ca_v2.setBackgroundColor(mContext.getResources().getColor(
						R.color.white));
				flow_bt.setVisibility(View.VISIBLE);
				//审批状态下切换页面时同步显示底部审批栏
				if(FlowPassengerCheckboxAdapter.isShowCheckBox == true){
					flow_bottom.startAnimation(ani_in);
					ani_in.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
							// Visibility is changed when the slide starts, so the bar is already
							// shown while it slides in.
							flow_bottom.setVisibility(View.VISIBLE);
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
						}
					});
				}
				break;
			case 1:
				ca_tv1.setTextColor(mContext.getResources().getColor(
						R.color.emp_right));
				ca_tv2.setTextColor(mContext.getResources().getColor(
						R.color.common_title));
				ca_v1.setBackgroundColor(mContext.getResources().getColor(
						R.color.white));
				ca_v2.setBackgroundColor(mContext.getResources().getColor(
						R.color.common_title));
				flow_bt.setVisibility(View.GONE);
				//审批状态下切换页面时同步隐藏底部审批栏
				if(FlowPassengerCheckboxAdapter.isShowCheckBox == true){
					flow_bottom.startAnimation(ani_out);
					ani_out.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
							flow_bottom.setVisibility(View.GONE);
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
						}
					});
				}
				break;
			}
		}

	}

	/**
	 * 审批按钮监听
	 */
	private void clickApproral() {
		// The mode is read from the adapter's static flag; this method flips only the button label
		// and the bar, not the flag itself.
		if (!FlowPassengerCheckboxAdapter.isShowCheckBox) {

			fragment.approveReflash();
			flow_bt.setText("取消");
			// Made visible before the slide so the incoming animation can be seen.
			flow_bottom.setVisibility(View.VISIBLE);
			flow_bottom.startAnimation(ani_in);
			ani_in.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					flow_bottom.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {

				}
			});
		} else {

			fragment.approveReflashCancel();
			flow_bt.setText("审批");
			flow_bottom.startAnimation(ani_out);
			ani_out.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					// Hiding at the start of the outgoing slide takes the bar off the layout at
					// once instead of after the animation.
					flow_bottom.setVisibility(View.GONE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {

				}
			});
		}
	}

	@Override
	public String onRun(String action) throws Exception {
		// An action name not matched below returns null, which onFinish then ignores because it
		// requires a non-null result.
		String result = null;
		if ("flowMenu".equals(action)) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("userId", OppeInApp.getUserId_2());
			result = HttpRequestUtils.doPost(ConstParam.flowPassengerMenuURL,
					map);
		} else if ("flowApproval".equals(action)) {
			HashMap<String, String> map = new HashMap<String, String>();
			// The approval always posts status "2" with the ids gathered in flowClick.
			map.put("status", "2");
			map.put("id", selectString);
			result = HttpRequestUtils.doPost(
					ConstParam.flowPassengerApprovalURL, map);
		} else if ("flowCombox".equals(action)) {
			HashMap<String, String> map = new HashMap<String, String>();
			result = HttpRequestUtils.doPost(
					ConstParam.flowPassengerConboxURL, map);
		}
		return result;
	}

	@Override
	public void onFinish(int code, String result, String action)
			throws UnsupportedEncodingException {
		// Codes 1 to 3 are transport failures reported to the user; any code other than 200 skips
		// parsing below.
		switch (code) {
		case 1:
			hideShow();
			showError(this, "服务端异常，访问出错");
			break;
		case 2:
			hideShow();
			showError(this, "连接服务端异常,请检查设备网络");
			break;
		case 3:
			hideShow();
			showError(this, "网络请求数据不完整,请联系开发");
			break;
		default:
			break;
		}
		if (code == 200 && result != null) {
			if ("flowMenu".equals(action)) {
				Gson gson = new Gson();
				Type listType = new TypeToken<List<FlowMenuInfo>>() {
				}.getType();
				fmInfos = gson.fromJson(result, listType);
				/*** 审批 设值 **/
				// 默认值为 1
				for (FlowMenuInfo info : fmInfos) {
					String name = info.getMENU_NAME();
					if ("销售".equals(name)) {
						isShopManager = 1;
					}else if("店长".equals(name)){
						isShopManager = 2;
						break;
					}
				}
				if (2 == isShopManager) {
					flow_bt.setText("审批");
				}
				// 添加新的流程
				else if (1 == isShopManager) {
					flow_bt.setText("新增");
				}
				// Built only after the role is known, so the fragments are created with
				// isShopManager already set.
				initViewPager();
			} else if ("flowApproval".equals(action)) {
				/*** 审批结果 */
				try {
					// 解析发送信息结果
					JSONObject json = new JSONObject(result);
					boolean status = json.getBoolean("success");
					// The value is unused, but getString throws if "state" is missing, and the
					// catch then skips both the refresh and the message.
					json.getString("state");
					String data = json.getString("data");
					if (status) {
						flow_select_bt.setText("全选");
						isAllSelect = false;
						// On success the selection label is reset and the pages are rebuilt to
						// show the new approval state.
						vpAdapter.notifyDataSetChanged();
					}
					// The server's "data" text is shown whether or not the approval succeeded.
					showError(mContext,data);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if ("flowCombox".equals(action)) {
				Gson gson = new Gson();
				flowCheckboxInfo = gson.fromJson(result,
						FlowCheckboxInfo.class);
			} else {
				hideShow();
				showError(this, "服务端异常，访问出错");
			}
		}
		// Runs for every code and action, including after the error branches, so the dialog is
		// never left open by a reply.
		hideShow();
	}

	private void hideShow() {
		if (wait != null && wait.isShowing()) {
			wait.cancel();
		}
	}

	/**
	 * 从编辑页返回后刷新页面
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Result code 2 from the edit page means the list should reload; requestCode is not
		// checked, and vpAdapter is null if the menu reply never arrived.
		if (resultCode == 2 && vpAdapter != null) {
			vpAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The static flag and form data would otherwise carry into the next instance, opening it
		// in checkbox mode or with stale choices.
		FlowPassengerCheckboxAdapter.isShowCheckBox = false;
		flowCheckboxInfo = null;
	}

	/**
	 * Written by flowClick before the "flowApproval" load starts and read by onRun, so each
	 * approval posts the selection made at the time of the click.
	 */
	private String selectString;
}
