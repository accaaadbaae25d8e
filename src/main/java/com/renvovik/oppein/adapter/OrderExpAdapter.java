package com.renvovik.oppein.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.renvovik.oppein.R;
import com.renvovik.oppein.entity.OrderDetialInfo;
import com.renvovik.oppein.widget.IphoneTreeView;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Rooms and their order lines for IphoneTreeView, which pins the current room at the top. The
 * map is copied into arrays once, in its iteration order, so group 0 is the first key.
 */
@SuppressLint("UseSparseArrays")
public class OrderExpAdapter extends BaseExpandableListAdapter implements
		IphoneTreeView.IphoneTreeHeaderAdapter {

	private Context mContext;
	private IphoneTreeView mIphoneTreeView;
	// 保存组状态
	private HashMap<Integer, Integer> groupStatusMap;
	private String[] groups;
	private Object[][] children;

	public OrderExpAdapter(Context context,
			LinkedHashMap<String, List<OrderDetialInfo>> maps, IphoneTreeView iphoneTreeView) {
		this.mContext = context;
		this.mIphoneTreeView = iphoneTreeView;
		groupStatusMap = new HashMap<Integer, Integer>();
		initArrayByMap(maps);
	}

	private void initArrayByMap(LinkedHashMap<String, List<OrderDetialInfo>> maps) {
		groups = new String[maps.size()];
		children = new Object[maps.size()][];
		int i = 0;
		for (Map.Entry<String, List<OrderDetialInfo>> entry : maps.entrySet()) {
			groups[i] = "房间" + entry.getKey();
			children[i] = entry.getValue().toArray();
			i++;
		}
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return children[groupPosition][childPosition];
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return children[groupPosition].length;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups[groupPosition];
	}

	@Override
	public int getGroupCount() {
		return groups.length;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.order_detial_itme, null);
			holder = new ChildHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ChildHolder) convertView.getTag();
		}
		OrderDetialInfo odInfo = (OrderDetialInfo) children[groupPosition][childPosition];
		holder.order_title.setText(odInfo.getProductName() + "(" + odInfo.getProductSpec() + ")");
		holder.order_factor.setText(odInfo.getNonsc());
		holder.order_data.setText(odInfo.getProductWidth() + "*" + odInfo.getProductHeight() + "*" + odInfo.getProductDeep() + "(m)");
		String way = odInfo.getWay();
		// "001" and "002" become unit labels; any other code is shown as it is.
		if ("001".equals(way)) {
			way = "计件";
		} else if ("002".equals(way)) {
			way = "平米";
		}
		holder.unitprice.setText("¥ " + odInfo.getPrice() + "/" + way);
		holder.order_num.setText(odInfo.getNum());
		return convertView;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_order_group, null);
		}
		((TextView) convertView.findViewById(R.id.group_name)).setText(groups[groupPosition]);
		return convertView;
	}

	// 2: 组的最后一项, 0: 组未展开, 1: 其他
	@Override
	public int getTreeHeaderState(int groupPosition, int childPosition) {
		final int childCount = getChildrenCount(groupPosition);
		if (childPosition == childCount - 1) {
			return 2;
		} else if (childPosition == -1
				&& !mIphoneTreeView.isGroupExpanded(groupPosition)) {
			return 0;
		} else {
			return 1;
		}
	}

	@Override
	public void configureTreeHeader(View header, int groupPosition,
			int childPosition, int alpha) {
		((TextView) header.findViewById(R.id.group_name)).setText(groups[groupPosition]);
	}

	@Override
	public void onHeadViewClick(int groupPosition, int status) {
		groupStatusMap.put(groupPosition, status);
	}

	/**
	 * A group that was never clicked reports status 0.
	 */
	@Override
	public int getHeadViewClickStatus(int groupPosition) {
		if (groupStatusMap.containsKey(groupPosition)) {
			return groupStatusMap.get(groupPosition);
		} else {
			return 0;
		}
	}

	class ChildHolder {
		TextView order_title;
		TextView order_factor;
		TextView order_num;
		TextView order_data;
		TextView unitprice;
		ChildHolder(View view) {
			order_title = (TextView) view.findViewById(R.id.order_title);
			order_factor = (TextView) view.findViewById(R.id.order_factor);
			order_num = (TextView) view.findViewById(R.id.order_num);
			order_data = (TextView) view.findViewById(R.id.order_data);
			unitprice = (TextView) view.findViewById(R.id.unitprice);
		}
	}
}
