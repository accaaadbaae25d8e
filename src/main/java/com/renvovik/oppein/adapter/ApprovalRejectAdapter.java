/*
 * Lists audit records and picks a row layout for each record by result type: "01" uses the pass
 * layout, and "02" uses the reject layout, which also shows the remarks. Each row gets the auditor
 * name and the audit time. The time is formatted by OpDateUtils, or shown raw if formatting
 * throws.
 */
package com.renvovik.oppein.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renvovik.oppein.R;
import com.renvovik.oppein.entity.ApprovalRecord;
import com.renvovik.oppein.utils.OpDateUtils;

import java.util.List;

public class ApprovalRejectAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<ApprovalRecord> list;

	public ApprovalRejectAdapter(Context context, List<ApprovalRecord> alist) {
		this.inflater = LayoutInflater.from(context);
		this.list = alist;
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
        ApprovalRecord aRecord = list.get(position);
        String type = aRecord.getResultType();
        
		// A fresh view is inflated for every row instead of reusing convertView, since a recycled
		// view could belong to the other layout.
		if ("01".equals(type)){
			convertView = inflater.inflate(R.layout.approval_record_itme_pass, null);
		}else if ("02".equals(type)){
			convertView = inflater.inflate(R.layout.approval_record_itme_reject, null);		
		}
		
		ViewHolder holder = new ViewHolder(convertView,type);
		holder.name.setText(aRecord.getAuditorName());
        String time = null;
		try{
			time = OpDateUtils.getDatetampString(aRecord.getAuditTime());
		}catch(Exception e){
			time = aRecord.getAuditTime();
		}
        holder.time.setText(time);
        
        // Remarks are written only for rejected records, the only type whose holder looks up the
        // remarks view.
        if ("02".equals(type)){
        	holder.approval_reject.setText(aRecord.getRemarks());
        }
        
		return convertView;
	}

	private class ViewHolder {
		public TextView name; // 姓名
		public TextView time; // 时间
		public TextView approval_reject;
	
		/**
		 * The remarks view is looked up only for "02", matching the only case in which getView
		 * writes to it.
		 */
		ViewHolder(View v,String type) {
			if (type != null){
				name = (TextView) v.findViewById(R.id.record_name);
				time = (TextView) v.findViewById(R.id.record_time);
				if ("02".equals(type)){
				    approval_reject = (TextView) v.findViewById(R.id.record_reject);
				}
			}
		}
	}

}
