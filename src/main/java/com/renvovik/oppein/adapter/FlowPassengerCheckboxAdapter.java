/*
 * Lists FlowPessengerInfo rows like the plain traffic list, but each row has a checkbox whose
 * state lives in a static map from row position to Boolean. The static isShowCheckBox flag decides
 * on each bind whether checkboxes appear, and tapping a row's check area flips both the box and
 * the map entry. selectAll, selectNotAll and selectAgainstAll change only the map, so rows on
 * screen show the new state only after getView runs again. getSelectInfo and getSelectInfoString
 * read the map back into the chosen records or their ids.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvovik.oppein.R;
import com.renvovik.oppein.entity.FlowPessengerInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class FlowPassengerCheckboxAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<FlowPessengerInfo> list;
	private Context mContext;
	/**
	 * Static, and recreated by each constructor, so all instances share one map and building a new
	 * adapter drops every earlier selection. Keys are positions, so if the list changes, a
	 * selection stays with the position rather than the record.
	 */
	private static HashMap<Integer, Boolean> isSelected; // 存储是否被选择的状态
	/**
	 * Read on every bind, so a change takes effect only when rows are redrawn.
	 */
	public static boolean isShowCheckBox = false;

	public FlowPassengerCheckboxAdapter(Context context, List<FlowPessengerInfo> flist) {
		this.inflater = LayoutInflater.from(context);
		this.list = flist;
		this.mContext = context;
		isSelected = new HashMap<Integer, Boolean>();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.fragment_traffic_item, null);

			holder = new ViewHolder(convertView);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (isShowCheckBox) {
			holder.check_box_group.setVisibility(View.VISIBLE);
		} else {
			holder.check_box_group.setVisibility(View.GONE);
		}
		FlowPessengerInfo info = list.get(position);

		holder.traffic_name_tv.setText(info.getEmpName());
		holder.traffic_time_tv.setText(info.getTimeSoltName());
		holder.traffic_receive_time_tv.setText(info.getTimes() + "分钟");
		holder.traffic_intention_tv.setText(info.getCustIntentName());

		// Set from the map on every bind because a recycled row may still show the previous
		// position's check.
		holder.check_box_group.setChecked(getCheckStatue(position));
		
		// A new listener is attached on every bind so that the captured position and holder match
		// the row now shown.
		holder.check_rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A position missing from the map counts as unchecked, so the first tap checks it.
				boolean b = getCheckStatue(position); 
				if (!b) { 
					b = true;
				}else {
					b = false;
				}
				holder.check_box_group.setChecked(b);
				setIsSelected(position, b);
			}
		});
		return convertView;
	}

	public static HashMap<Integer, Boolean> getIsSelected() {
		return isSelected;
	}

	public void setIsSelected(Integer i, boolean b) {
		isSelected.put(i, b);
	}

	public void selectAll() {
		for (int i = 0; i < list.size(); i++) {
			isSelected.put(i, true);
		}
	}
	
	public void selectNotAll() {
		isSelected.clear();
	}
	
	public void selectAgainstAll() {
		for (int i = 0; i < list.size(); i++) {
			// Missing positions count as unchecked. With 3 rows and only row 0 selected, the
			// result marks row 0 false and rows 1 and 2 true.
			if (Boolean.TRUE.equals(isSelected.get(i))) {
				isSelected.put(i, false);
			}else {
				isSelected.put(i, true);
			}
		}
	}
	
	private boolean getCheckStatue(int position) {
		// Returns false for positions never tapped or already cleared by selectNotAll.
		return getIsSelected().get(position) != null ? getIsSelected().get(position):false;
	}

	public List<FlowPessengerInfo> getSelectInfo() {
		List<FlowPessengerInfo> list = new ArrayList<FlowPessengerInfo>();
		// Entries come out in HashMap order, so the records need not follow list order. Entries
		// left false by toggling are skipped.
		Iterator<?> iter = isSelected.entrySet().iterator();
		while (iter.hasNext()) {
			@SuppressWarnings("unchecked")
			Map.Entry<Integer, Boolean> entry = (Map.Entry<Integer, Boolean>) iter.next();
			Integer key = entry.getKey();
			boolean b = entry.getValue();
			if (b) {
				list.add(this.list.get(key));
			}
		}
		return list;
	}
	
	public String getSelectInfoString() {
		Iterator<?> iter = isSelected.entrySet().iterator();
		String s = "";
		while (iter.hasNext()) {
			@SuppressWarnings("unchecked")
			Map.Entry<Integer, Boolean> entry = (Map.Entry<Integer, Boolean>) iter.next();
			Integer key = entry.getKey();
			boolean b = entry.getValue();
			if (b) {
				// Ids are joined with a trailing comma that is cut off afterwards: ids 3 and 7
				// build "3,7," and return "3,7". With nothing selected, the result is an empty
				// string.
				s = s + list.get(key).getId() + ",";
			}
		}
		if (s.length() !=0 ) {
			s= s.substring(0, s.lastIndexOf(","));
		}
		return s;
	}

	private class ViewHolder {
		public TextView traffic_name_tv; // 姓名
		public TextView traffic_time_tv;
		public TextView traffic_receive_time_tv; // 接待时间
		public TextView traffic_intention_tv; // 意向
		public CheckBox check_box_group;
		public RelativeLayout check_rl;

		ViewHolder(View v) {
			traffic_name_tv = (TextView) v.findViewById(R.id.traffic_name_tv);
			traffic_time_tv = (TextView) v.findViewById(R.id.traffic_time_tv);
			traffic_receive_time_tv = (TextView) v.findViewById(R.id.traffic_receive_time_tv);
			traffic_intention_tv = (TextView) v.findViewById(R.id.traffic_intention_tv);
			check_box_group = (CheckBox) v.findViewById(R.id.check_box_group);
			check_rl = (RelativeLayout) v.findViewById(R.id.check_rl);
		}
	}
}
