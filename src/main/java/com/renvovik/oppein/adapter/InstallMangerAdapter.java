/*
 * Binds install reports to rows of a manager list, showing customer name, phone, address, branch
 * name and a formatted install date. Rows are recycled with a ViewHolder kept in each view's tag,
 * so findViewById runs only when a row is first inflated.
 */
package com.renvovik.oppein.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renvovik.oppein.R;
import com.renvovik.oppein.entity.InstallreprotInfo;
import com.renvovik.oppein.utils.OpDateUtils;

import java.util.List;

@SuppressLint("NewApi")
public class InstallMangerAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<InstallreprotInfo> list;
	private Context mContext;
	
	public InstallMangerAdapter(Context context, List<InstallreprotInfo> installs) {
		this.inflater = LayoutInflater.from(context);
		this.mContext = context;
		// The list is kept by reference, so additions to it show once the adapter is told the data
		// changed.
		this.list = installs;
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

		// The id is the position, so it is not stable across insertions.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView != null) {
			viewHolder = (ViewHolder) convertView.getTag();
		} else {
			convertView = inflater.inflate(R.layout.install_manger_item, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		}
		// Every text field is set on each bind, so a recycled row keeps nothing from its earlier
		// item. The install date goes through getDatetampString2, a different formatter from the
		// one the history list uses for report times.
		final InstallreprotInfo installInfo = list.get(position);
		
		// 客户名称
		viewHolder.name.setText(installInfo.getCustName());
		// 手机号码
		viewHolder.phone.setText(installInfo.getPhone());
		// 地址
		viewHolder.address.setText(installInfo.getAddress());
		// 设计师
		viewHolder.approval_designer_tv.setText(installInfo.getBranchName());
		// 安装时间
		viewHolder.approval_time_tv.setText(OpDateUtils.getDatetampString2(installInfo.getInstalldate()));
		
		return convertView;
	}
	
	/**
	 * The view named approval_designer_tv receives the branch name, not a person's name.
	 */
	private static class ViewHolder {
		public TextView name;
		public TextView phone;
		public TextView address;
		public TextView approval_time_tv;
		public TextView approval_designer_tv;
		
		ViewHolder(View v) {
			name = (TextView) v.findViewById(R.id.approval_name_tv);
			phone = (TextView) v.findViewById(R.id.approval_phone_tv);
			address = (TextView) v.findViewById(R.id.approval_addr_tv);
			approval_time_tv = (TextView) v.findViewById(R.id.approval_time_tv);
			approval_designer_tv = (TextView) v.findViewById(R.id.approval_designer_tv);
		}

	}

}
