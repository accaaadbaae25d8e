/*
 * Shows one saved visitor record read-only, taken from the serializable Intent extra "info".
 * initView looks up the views and initData copies each field of the record into them. Reception
 * time gets the "分钟" suffix added, and the two gender images use the same scheme as the edit form:
 * "1" disables the left image and "2" disables the right one.
 */
package com.renvovik.oppein.ui.flow;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvovik.oppein.R;
import com.renvovik.oppein.entity.FlowPessengerInfo;
import com.renvovik.oppein.imchathx.HxBaseActivity;

public class FlowPassengerText extends HxBaseActivity {

	TextView traf_time_tv;
	TextView traf_name_et;
	TextView traf_phone_et;
	TextView traf_address_et;
	ImageView market_right_iv;
	ImageView market_left_iv;
	TextView traf_intention_et, traf_section_et, traf_receive_et, postname,
			traf_remark_et, name_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_traffic_datail_tv);
		// getSerializableExtra returns null when "info" is absent, and initData would then fail on
		// its first call to info.
		FlowPessengerInfo info = (FlowPessengerInfo) getIntent()
				.getSerializableExtra("info");
		initView();
		initData(info);
	}

	private void initData(FlowPessengerInfo info) {
		traf_time_tv.setText(info.getCreateTime());
		traf_name_et.setText(info.getCustName());
		traf_phone_et.setText(info.getPhone());
		traf_address_et.setText(info.getAddress());
		traf_intention_et.setText(info.getCustIntentName());
		traf_section_et.setText(info.getTimeSoltName());
		// Example: a times value of 30 is shown as "30分钟".
		traf_receive_et.setText(info.getTimes()+"分钟");
		traf_remark_et.setText(info.getRemark());
		postname.setText(info.getBranchName());
		name_tv.setText(info.getEmpName());
		String sex = info.getSex();
		// A sex value other than "1" or "2" leaves both images in their layout state.
		if ("1".equals(sex)) {
			market_left_iv.setEnabled(false);
			market_right_iv.setEnabled(true);
		} else if ("2".equals(sex)) {
			market_left_iv.setEnabled(true);
			market_right_iv.setEnabled(false);
		}
	}

	private void initView() {
		traf_time_tv = (TextView) findViewById(R.id.traf_time_tv);
		traf_name_et = (TextView) findViewById(R.id.traf_name_et);
		traf_phone_et = (TextView) findViewById(R.id.traf_phone_et);
		traf_address_et = (TextView) findViewById(R.id.traf_address_et);
		traf_intention_et = (TextView) findViewById(R.id.traf_intention_et);
		traf_section_et = (TextView) findViewById(R.id.traf_section_et);
		traf_receive_et = (TextView) findViewById(R.id.traf_receive_et);
		traf_remark_et = (TextView) findViewById(R.id.traf_remark_et);
		postname = (TextView) findViewById(R.id.postname);
		name_tv = (TextView) findViewById(R.id.name_tv);
		market_right_iv = (ImageView) findViewById(R.id.market_right_iv);
		market_left_iv = (ImageView) findViewById(R.id.market_left_iv);

	}
}
