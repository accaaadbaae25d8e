/*
 * Shows notifications in a list with a title, an urgency marker, a formatted creation time, a body
 * and a delete control. A missing title or body is shown as the placeholder "暂无". A state of "1"
 * turns the texts grey. Taps on delete are reported by position to the ClickListener set through
 * setL.
 */
package com.renvovik.oppein.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.renvovik.oppein.R;
import com.renvovik.oppein.entity.MyNotification;
import com.renvovik.oppein.entity.MyNotificationInfo;
import com.renvovik.oppein.utils.CheckUtils;
import com.renvovik.oppein.utils.OpDateUtils;

import java.util.List;

@SuppressLint("ResourceAsColor")
public class NotificationCenterAdapter extends
		ArrayAdapter<MyNotification> {
	 
	private Context context;
	private List<MyNotification> list;
	private LayoutInflater mInflater;

	public NotificationCenterAdapter(Context context,List<MyNotification> list) {
		// ArrayAdapter receives 1 as its resource id, but rows come from the overridden getView,
		// which inflates notify_chat_item itself.
		super(context, 1, list);
		this.mInflater = LayoutInflater.from(context);
		this.context = context;
		this.list = list;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView != null) {
			viewHolder = (ViewHolder) convertView.getTag();
		} else {
			convertView = mInflater.inflate(R.layout.notify_chat_item, null);
			viewHolder = new ViewHolder(convertView);

			convertView.setTag(viewHolder);

		}
		MyNotification item = list.get(position);
		MyNotificationInfo info = item.getInfo();
		// An empty title shows the placeholder, so the row never shows a blank title.
		if(CheckUtils.isEmpty(info.getTitle())){
			viewHolder.senderName.setText("暂无");
		}else{
			viewHolder.senderName.setText(info.getTitle());
		}
		if("1".equals(info.getUrgency())){
			// Urgency "1" shows the marker, and every other value hides it, so recycling cannot
			// leave a stale marker.
			viewHolder.urgency.setVisibility(View.VISIBLE);
		}else{
			viewHolder.urgency.setVisibility(View.GONE);
		}
		// When the time is empty, the placeholder itself is passed to getDatetampString, so what
		// appears depends on how that method treats a non-date string.
		if(CheckUtils.isEmpty(info.getCreatTime())){
			viewHolder.creattime.setText(OpDateUtils.getDatetampString("暂无"));
		}else{
			viewHolder.creattime.setText(OpDateUtils.getDatetampString(info.getCreatTime()));
		}
		if(CheckUtils.isEmpty(info.getContext())){
			viewHolder.context.setText("暂无");
		}else{
			viewHolder.context.setText(info.getContext());
		}
		// Only state "1" sets a colour. Other states set none, so a fresh row uses the layout
		// colours and a recycled row keeps those of its previous item.
		if("1".equals(info.getState())){
			int grey = context.getResources().getColor(R.color.text_grey);
			viewHolder.senderName.setTextColor(grey);
			viewHolder.creattime.setTextColor(grey);
			viewHolder.context.setTextColor(grey);
		}
		// A new listener capturing this position replaces the one from the row's previous item on
		// every bind. l is read only when the tap happens, so setL must be called before a delete
		// is tapped, or the tap throws NullPointerException.
		viewHolder.delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				l.doClick(position);
			}
		});
		return convertView;
	}

	@Override
	public int getCount() {
		return list.size();
	}
	@Override
	public MyNotification getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Receiver of delete taps, null until setL is called.
	 */
	private ClickListener l;
	public ClickListener getL() {
		return l;
	}
	public void setL(ClickListener l) {
		this.l = l;
	}
	public interface ClickListener{
		public void doClick(int position);
	}

	private static class ViewHolder {

		public TextView senderName;
		public TextView urgency;
		public TextView creattime;
		public TextView context;
		public View delete;

		ViewHolder(View v) {
			senderName = (TextView) v.findViewById(R.id.sender_name);
			urgency = (TextView) v.findViewById(R.id.urgency);
			creattime = (TextView) v.findViewById(R.id.creattime);
			context = (TextView) v.findViewById(R.id.context);
			// delete is cast to ViewGroup but kept as a plain View, since only a click listener is
			// attached to it.
			delete=(ViewGroup)v.findViewById(R.id.delete);
		}
	}

}
