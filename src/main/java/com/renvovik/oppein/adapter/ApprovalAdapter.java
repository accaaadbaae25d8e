/*
 * Lists approval requests, each row showing customer name, phone, order time, address, designer
 * and branch, plus one field that depends on status. The isApproved flag, fixed at construction,
 * picks grey text and a grey clock for approved lists and orange text and the plain clock for
 * pending ones. The status string decides what the money field holds: a discount for "10", a
 * formatted approval deadline with the clock icon for "11", and blank text with the icon for any
 * other value. Dates the formatters reject are shown as their raw strings.
 */
package com.renvovik.oppein.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvovik.oppein.R;
import com.renvovik.oppein.entity.ApprovalInfo;
import com.renvovik.oppein.utils.CommonUtils;
import com.renvovik.oppein.utils.OpDateUtils;

import java.util.List;

@SuppressLint("NewApi")
public class ApprovalAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<ApprovalInfo> list;
	private Context mContext;
	private boolean isApproved; //是否已审批

	public ApprovalAdapter(Context context, List<ApprovalInfo> flist, boolean isApproved) {
		this.inflater = LayoutInflater.from(context);
		this.list = flist;
		this.mContext = context;
		this.isApproved = isApproved;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.frament_approval_item, null);

			holder = new ViewHolder(convertView);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Styling depends only on the constructor flag, so every row of one adapter gets the same
		// colour and icon.
		if (isApproved){
			holder.approval_money_tv.setTextColor(mContext.getResources().getColor(R.color.text_color_grey));
			holder.approval_work_img.setBackgroundResource(R.drawable.problem_folder_unfinished_icon_alarm_clock_gray);
		}else {
			holder.approval_money_tv.setTextColor(mContext.getResources().getColor(R.color.text_orange));
			holder.approval_work_img.setBackgroundResource(R.drawable.problem_folder_unfinished_icon_alarm_clock);
		}

		ApprovalInfo info = list.get(position);
	
		holder.name.setText(info.getCustName());
		holder.phone.setText(info.getPhone());
		
		// If OpDateUtils throws on an unexpected order time, the raw string is shown and the row
		// still renders.
		String time = null;
		try{
			time = OpDateUtils.getDatetampString(info.getOrderTime());
		}catch(Exception e){
			time = info.getOrderTime();
		}
		holder.creatTime.setText(time);
		holder.address.setText(info.getAddress());
		holder.approval_designer_tv.setText(info.getDesignerName());
		holder.approval_website_tv.setText(info.getBranchName());
		
		String statusString = info.getStatus();
		// Status "10" shows the sales discount followed by 折, so "8.5" becomes "8.5折". An empty
		// discount gives empty text, and the clock icon is hidden.
		if ("10".equals(statusString)){
			holder.approval_money_tv.setText(!"".equals(info.getSalesApproveDiscount())?info.getSalesApproveDiscount()+"折":"");
			holder.approval_work_img.setVisibility(View.GONE);
		}else if ("11".equals(statusString)){
			// Visibility is set again here because a recycled row may have had its icon hidden by
			// a "10" item.
			holder.approval_work_img.setVisibility(View.VISIBLE);
			String deadtime = null;
			try{
				// As with the order time, a deadline the formatter cannot handle falls back to the
				// raw value.
				deadtime = CommonUtils.getfromatDate3(info.getDeadlineApproveTime());
			}catch(Exception e){
				deadtime = info.getDeadlineApproveTime();
			}
			holder.approval_money_tv.setText(deadtime);
		}else {
			// Any other status (12 asks for both) shows no text and the icon, as a new row does.
			holder.approval_money_tv.setText("");
			holder.approval_work_img.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	private static class ViewHolder {
		public TextView name; // 姓名
		public TextView phone; // 电话
		public TextView creatTime; // 时间
		public TextView address; // 地址
		public TextView approval_designer_tv; // 设计师
		/**
		 * Holds the discount, the deadline or nothing, depending on the row's status.
		 */
		public TextView approval_money_tv; // 金额
		public ImageView approval_img;
		public ImageView approval_work_img;
		public TextView approval_website_tv; // 网点

		ViewHolder(View v) {
			name = (TextView) v.findViewById(R.id.approval_name_tv);
			phone = (TextView) v.findViewById(R.id.approval_phone_tv);
			creatTime = (TextView) v.findViewById(R.id.approval_time_tv);
			address = (TextView) v.findViewById(R.id.approval_addr_tv);
			approval_designer_tv = (TextView) v.findViewById(R.id.approval_designer_tv);
			approval_money_tv = (TextView) v.findViewById(R.id.approval_money_tv);
			approval_img = (ImageView) v.findViewById(R.id.approval_img);
			approval_work_img = (ImageView) v.findViewById(R.id.approval_work_img);
			approval_website_tv = (TextView) v.findViewById(R.id.approval_website_tv);
		}
	}
}
