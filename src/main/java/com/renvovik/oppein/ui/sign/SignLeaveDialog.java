/*
 * Collects a leave request on a dialog-style screen and posts it to the server. On creation it
 * shows a wait animation and starts the "leaveInit" load through AsyncLoader. onRun performs the
 * HTTP post for a given key, and onFinish fills the reason spinner from the returned JSON list.
 * The start and end pickers share the single birth popup, and timeClick records which field it is
 * serving. Submitting starts "leaveSubmit", which reads leaveCode, both dates and leaveHours, so
 * the spinner and checkEndDate must have set them first.
 */
package com.renvovik.oppein.ui.sign;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvovik.oppein.R;
import com.renvovik.oppein.entity.SignLeaveInfo;
import com.renvovik.oppein.imchathx.HxBaseActivity;
import com.renvovik.oppein.net.AsyncLoader;
import com.renvovik.oppein.net.HttpRequestUtils;
import com.renvovik.oppein.utils.ConstParam;
import com.renvovik.oppein.utils.WaitAnimation;
import com.renvovik.oppein.widget.datepicker.SelectBirthday;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SignLeaveDialog extends HxBaseActivity implements AsyncLoader.OnAsyncLoadedListener{

	private List<String> spinner_list;
	/**
	 * Maps each displayed reason name to its code; if two reasons share a name, the last code wins
	 * while the spinner still lists both.
	 */
	private HashMap<String, String> spinner_map;
	private SignLeaveDialog mContext;
	private Spinner sign_leave_sp;
	private SelectBirthday birth;
	/**
	 * Tells which field the shared picker is editing: 1 for start, 2 for end; at 0 the picker's
	 * confirm button does nothing.
	 */
	private int timeClick = 0;
	private TextView sign_leave_start_time_tv; 
	private TextView sign_leave_end_time_tv;
	private TextView sign_leave_days;
	private EditText sign_leave_remake;
	
	/**
	 * Holds the formatted day count from getLeaveDays, such as "1.5", and is sent as the "hours"
	 * parameter.
	 */
	private String leaveHours;
	/**
	 * Set only by the spinner's selection listener; while it is empty, submit shows the
	 * missing-reason error and stops.
	 */
	private String leaveCode; 
	/**
	 * Both dates are kept in the picker's "yyyy-MM-dd HH" text form; onRun appends ":00" before
	 * sending.
	 */
	private String startDate;
	private String endDate;
	private WaitAnimation wait;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sign_leave_dialog);
		this.mContext = this;
		initView();
		initDate();
	}

	private void initView() {
		sign_leave_sp = (Spinner)findViewById(R.id.sign_leave_sp);
		sign_leave_start_time_tv = (TextView)findViewById(R.id.sign_leave_start_time_tv);
		sign_leave_end_time_tv = (TextView)findViewById(R.id.sign_leave_end_time_tv);
		sign_leave_days = (TextView)findViewById(R.id.sign_leave_days);
		sign_leave_remake = (EditText)findViewById(R.id.sign_leave_remake);
		
	}
	private void initDate(){
		wait = new WaitAnimation(this);
		// The spinner stays empty until the "leaveInit" reply arrives; onFinish cancels the
		// animation on every response code.
		wait.show();
		AsyncLoader.getInstance(this).singleLoad(this, "leaveInit");
	}
	public void signLeaveClick(View view){
		switch(view.getId()){
		// 弹出时间选择框
		case R.id.sign_leave_start_time:
			timeClick = 1;
			// Each press builds a new picker seeded with the field's current text, replacing any
			// earlier instance held in birth.
			birth = new SelectBirthday(mContext, sign_leave_start_time_tv.getText().toString());
			birth.showAtLocation(mContext.findViewById(R.id.sign_leave_rl),Gravity.BOTTOM, 0, 0);
			break;
		case R.id.sign_leave_end_time:
			timeClick = 2;
			birth = new SelectBirthday(mContext, sign_leave_end_time_tv.getText().toString());
			birth.showAtLocation(mContext.findViewById(R.id.sign_leave_rl),Gravity.BOTTOM, 0, 0);
			break;
		// 关闭弹框
		case R.id.sign_cancel_bt:
			finish();
			break;
		// 提交请假
		case R.id.sign_done_bt:
			// Dates are re-read from the text views, so an end date the picker rejected is not
			// submitted.
			startDate = sign_leave_start_time_tv.getText().toString();
			endDate   = sign_leave_end_time_tv.getText().toString();
			if (TextUtils.isEmpty(leaveCode)) {
				showError(mContext,"请假事由未填选！");
				return;
			}
			if (checkEndDate(startDate, endDate)) {
				wait.show();
				AsyncLoader.getInstance(this).singleLoad(this, "leaveSubmit");
			}
			break;
		// 取消选择
		case R.id.bir_cancel:
			birth.dismiss();
			break;
		// 确认选择 开始时间 结束时间 
		case R.id.bir_submit:
			if (1 == timeClick) {
				// The start date is accepted without comparison; ordering is checked only when an
				// end date is confirmed or on submit.
				startDate = birth.getDates();
				sign_leave_start_time_tv.setText(startDate);
				birth.dismiss();
			} else if(2 == timeClick){
				endDate = birth.getDates();
				// The popup is dismissed and the end field updated only inside checkEndDate on a
				// valid range, so an invalid choice leaves the popup open with an error.
				checkEndDate(startDate, endDate);
			} 
			break;
		}
	}
	
	/** 计算请假天数 **/
	private boolean checkEndDate(String sd,String ed){
		// Returns false with a message when either date is empty or the end is not after the
		// start. On a valid range it dismisses the picker, writes endDate to the end field and
		// stores the day count. If parsing fails, the trace is printed, those steps are skipped
		// and true is still returned.
		boolean edit = true;
		if (TextUtils.isEmpty(sd)) {
			edit = false;
			showError(mContext,"开始时间未填！");
		} else if (TextUtils.isEmpty(ed)) {
			edit= false;
			showError(mContext,"截止时间未填！");
		} else {
			// The picker text has no minutes, so the difference between two parsed times is a
			// whole number of hours.
			SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH");
			try {
				long sl = sf.parse(sd).getTime();
				long el = sf.parse(ed).getTime();
				if (sl > el) {
					edit = false;
					showError(mContext,"截止时间小于开始时间！");
				} else if(sl == el){
					edit = false;
					showError(mContext,"截止时间等于开始时间！");
				}else {
					edit = true;
					birth.dismiss();
					sign_leave_end_time_tv.setText(endDate);
					leaveHours = getLeaveDays(sl, el);
					sign_leave_days.setText(leaveHours);
				}
			} catch (ParseException e) {
				e.printStackTrace();
				}
		}
		return edit;
	} 
	
	private String getLeaveDays(long start,long end){
		// Days to one decimal. For example, 36 hours apart gives "1.5" and 12 hours "0.5".
		double between_days=(end-start)/(1000*60*60*24.0);
		// "#0.0" keeps one decimal and a leading digit; 2 hours (0.0833 days) gives "0.1".
		DecimalFormat df = new DecimalFormat("#0.0");
		String days = df.format(between_days);
		return days;
	}
	
	private void initSpinner(List<SignLeaveInfo> leaves) {
		// A null or empty list leaves the spinner without an adapter, so leaveCode stays null and
		// submit is refused.
		if (leaves != null && leaves.size() != 0) {
			spinner_list = new ArrayList<String>();
			spinner_map = new HashMap<String, String>();
			for (SignLeaveInfo info : leaves) {
				spinner_list.add(info.getName());
				spinner_map.put(info.getName(), info.getCode());
			}
			ArrayAdapter<String> adapter  = new ArrayAdapter<String>(this, R.layout.sign_spinner_item, spinner_list);
			sign_leave_sp.setAdapter(adapter);
			sign_leave_sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
					String name = spinner_list.get(position);
					leaveCode = spinner_map.get(name);
				}

				@Override
				public void onNothingSelected(AdapterView<?> adapterView) {
				}
			});

		}
	}


	@Override
	public String onRun(String param) throws Exception {
		// Returns the raw response body for the key, or null for any other key.
		String result = null;
		if ("leaveInit".startsWith(param)) {
			HashMap<String, String> map = new HashMap<String, String>();
			result = HttpRequestUtils.doPost(ConstParam.signLeaveInitURL, map);
		} else if("leaveSubmit".equals(param)){
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("type", leaveCode);
			// userId is a field inherited from HxBaseActivity.
			map.put("userId", userId);
			map.put("startTime", startDate + ":00");
			map.put("endTime", endDate + ":00");
			map.put("reason", sign_leave_remake.getText().toString());
			map.put("hours", leaveHours);
			result = HttpRequestUtils.doPost(ConstParam.signLeaveSubmitURL, map);
		}
		return result;
	}


	@Override
	public void onFinish(int responseCode, String result, String param) throws UnsupportedEncodingException {
		// Codes 1, 2 and 3 each cancel the wait animation and show their own error; any other code
		// processes the body.
		switch (responseCode) {
		case 1:
			if (wait !=  null && wait.isShowing()) {
				wait.cancel();
			}
			showError(mContext, "服务端异常，访问出错");
			break;
		case 2:
			if (wait !=  null && wait.isShowing()) {
				wait.cancel();
			}
			showError(mContext, "连接服务端异常,请检查设备网络");
			break;
		case 3:
			if (wait !=  null && wait.isShowing()) {
				wait.cancel();
			}
			showError(mContext, "网络请求数据不完整,请联系开发");
			break;
		default:
			if (!TextUtils.isEmpty(result)) {
				if ("leaveInit".startsWith(param)) {
					// The init reply is parsed as a JSON array of reason objects into a LinkedList
					// through the TypeToken.
					Type typeList = new TypeToken<LinkedList<SignLeaveInfo>>() {}.getType();
					Gson gson = new Gson();
					List<SignLeaveInfo> leaves = gson.fromJson(result, typeList);
					initSpinner(leaves);
				} else if("leaveSubmit".equals(param)){
					try {
						JSONObject object = new JSONObject(result);
						// The submit reply carries a boolean "success" and a "data" string, which
						// is shown as the error text on failure.
						boolean success = object.getBoolean("success");
						String msg = object.getString("data");
						if (success) {
							Intent intent = new Intent(mContext,SignDetailActivity.class);
							// On success, opens SignDetailActivity with index 1 and closes this
							// screen.
							intent.putExtra("index", 1);
							startActivity(intent);
							finish();
						} else {
							showError(mContext, msg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} else {
				showError(mContext, "服务端异常，访问出错");
			}
			if (wait !=  null && wait.isShowing()) {
				wait.cancel();
			}
			break;
		}
	}
}
