/*
 * Shows MyCustomer rows of name, phone, level and address, reading from the caller's list rather
 * than from ArrayAdapter's own storage. Rows are recycled through a tagged ViewHolder, and any
 * empty value is shown as 暂无.
 */
package com.renvovik.oppein.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.renvovik.oppein.R;
import com.renvovik.oppein.entity.MyCustomer;
import com.renvovik.oppein.utils.CheckUtils;

import java.util.List;

/**
 * Description : 我的客户/我的关注数据适配器
 */
public class CustomerAdapter extends ArrayAdapter<MyCustomer> {
	private LayoutInflater mInflater;
	/**
	 * The caller's own list: it appends pages to it and then calls notifyDataSetChanged.
	 */
	private List<MyCustomer> list;

	public CustomerAdapter(Context context, List<MyCustomer> objects) {
		// getView is overridden and inflates listitem_customer itself, so the 1 passed to super is
		// not used for rows.
		super(context,1, objects);
		mInflater = LayoutInflater.from(context);
		this.list = objects;
	}

	@Override
	public int getCount() {
		// Count and items come from list, so they reflect the caller's changes once
		// notifyDataSetChanged is called.
		return list.size();
	}

	@Override
	public MyCustomer getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listitem_customer,
			        null);
			// The holder is created only for a freshly inflated row and is kept in its tag for
			// reuse.
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MyCustomer mc = list.get(position);
		// Every field writes its value or 暂无, so a recycled row keeps nothing of the last customer.
		setText(holder.name, mc.getCustName());
		setText(holder.phone, mc.getPhone());
		setText(holder.level, mc.getLevelName());
		setText(holder.address, mc.getAddress());

		return convertView;
	}

	private void setText(TextView tv, String value) {
		// Whatever CheckUtils.isEmpty reports as empty is shown as 暂无 instead of the value.
		if (!CheckUtils.isEmpty(value)) {
			tv.setText(value);
		} else {
			tv.setText("暂无");
		}
	}

	/**
	 * holder布局
	 */
	private static class ViewHolder {
		public TextView name;
		public TextView phone;
		public TextView level;
		public TextView address;

		ViewHolder(View view) {
			name = (TextView) view.findViewById(R.id.name);
			phone = (TextView) view.findViewById(R.id.phone);
			level = (TextView) view.findViewById(R.id.level);
			address = (TextView) view.findViewById(R.id.address);
		}

	}

}
