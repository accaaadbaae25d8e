/*
 * ArrayAdapter over EMGroup objects that binds only the group name; item storage and getItem come
 * from the superclass, which holds the list passed in.
 */
package com.renvovik.oppein.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.easemob.chat.EMGroup;
import com.renvovik.oppein.R;

import java.util.List;

/**
 * 群组列表: 每行显示群名称。getView自己加载row_group, 不用传给super的资源。
 */
public class GroupListAdapter extends ArrayAdapter<EMGroup> {

	private LayoutInflater inflater;

	public GroupListAdapter(Context context, int res, List<EMGroup> groups) {
		super(context, res, groups);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused, but the name view is looked up again on every call because no
		// holder is stored.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.row_group, null);
		}
		((TextView) convertView.findViewById(R.id.name)).setText(getItem(position).getGroupName());
		return convertView;
	}
}
