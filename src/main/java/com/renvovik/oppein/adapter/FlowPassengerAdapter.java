/*
 * Shows a read-only list of FlowPessengerInfo records, each row giving the employee name, time
 * slot name, duration in minutes and customer intent. It inflates the same row layout as
 * FlowPassengerCheckboxAdapter, so the row's checkbox is hidden on every bind. Rows are recycled
 * through a ViewHolder stored in the view's tag.
 */
package com.renvovik.oppein.adapter;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.renvovik.oppein.R;
import com.renvovik.oppein.entity.FlowPessengerInfo;

import java.util.List;

@SuppressLint("NewApi")
public class FlowPassengerAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<FlowPessengerInfo> list;
	private Context mContext;

	public FlowPassengerAdapter(Context context, List<FlowPessengerInfo> flist) {
		this.inflater = LayoutInflater.from(context);
		this.list = flist;
		this.mContext = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.fragment_traffic_item, null);

			holder = new ViewHolder(convertView);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The shared row layout contains a checkbox; hiding it on each bind keeps every row of
		// this list free of selection controls.
		holder.check_box_group.setVisibility(View.GONE);
		FlowPessengerInfo info = list.get(position);

		holder.traffic_name_tv.setText(info.getEmpName());
		holder.traffic_time_tv.setText(info.getTimeSoltName());
		// For example, a times value of 15 shows as "15分钟".
		holder.traffic_receive_time_tv.setText(info.getTimes() + "分钟");
		holder.traffic_intention_tv.setText(info.getCustIntentName());
		return convertView;
	}

	private class ViewHolder {
		public TextView traffic_name_tv; // 姓名
		public TextView traffic_time_tv;
		public TextView traffic_receive_time_tv; // 接待时间
		public TextView traffic_intention_tv; // 意向
		public CheckBox check_box_group;

		ViewHolder(View v) {
			traffic_name_tv = (TextView) v.findViewById(R.id.traffic_name_tv);
			traffic_time_tv = (TextView) v.findViewById(R.id.traffic_time_tv);
			traffic_receive_time_tv = (TextView) v.findViewById(R.id.traffic_receive_time_tv);
			traffic_intention_tv = (TextView) v.findViewById(R.id.traffic_intention_tv);
			// Looked up only so getView can hide it; nothing in this adapter reads its checked
			// state.
			check_box_group = (CheckBox) v.findViewById(R.id.check_box_group);
		}
	}
}
