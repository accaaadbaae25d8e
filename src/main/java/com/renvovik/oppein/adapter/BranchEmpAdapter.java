/*
 * Maps the caller's BranchEmpInfo list to rows showing name and post. Recycled rows are reused
 * through a ViewHolder kept in the row's tag, so findViewById only runs when a row is first
 * inflated.
 */
package com.renvovik.oppein.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renvovik.oppein.R;
import com.renvovik.oppein.entity.BranchEmpInfo;

import java.util.List;

/***
 * 网点人员列表: 姓名和职位
 ***/
public class BranchEmpAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<BranchEmpInfo> list;

	public BranchEmpAdapter(Context context, List<BranchEmpInfo> data) {
		inflater = LayoutInflater.from(context);
		// 保留调用者的列表, 调用者追加数据后notifyDataSetChanged即可显示
		this.list = data;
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
		// The id is just the position, so ids shift whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// With a null parent, the row root's layout params are not resolved against the list.
			convertView = inflater.inflate(R.layout.listitem_branchemp, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		BranchEmpInfo info = list.get(position);
		// Both fields are rewritten on every bind, so a recycled row keeps nothing from its
		// previous employee.
		holder.name.setText(info.getEmpName());
		holder.postname.setText(info.getPostName());
		return convertView;
	}

	private static class ViewHolder {
		public TextView name;
		public TextView postname;

		ViewHolder(View view) {
			name = (TextView) view.findViewById(R.id.name);
			postname = (TextView) view.findViewById(R.id.postname);
		}
	}
}
