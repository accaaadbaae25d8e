/*
 * Lists installation records as ListView rows. Each row shows the installer names, install date,
 * content, status name, reporter, report time and install result. Both dates go through the same
 * formatter and fall back to the raw string if it throws. The LayoutInflater is taken once from
 * the constructor's context and reused for every new row, and rows are recycled through a tagged
 * holder.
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
import com.renvovik.oppein.entity.OrderInstallInfo;
import com.renvovik.oppein.utils.CommonUtils;

import java.util.List;

@SuppressLint("NewApi")
public class OrderInstallAdapter extends BaseAdapter {

	/**
	 * Built once from the constructor's context so that getView does not look it up for each new
	 * row.
	 */
	private LayoutInflater inflater;
	private List<OrderInstallInfo> list;
	private Context mContext;
	
	public OrderInstallAdapter(Context context,List<OrderInstallInfo> orderInstallInfos) {
		inflater=LayoutInflater.from(context);
		mContext=context;
		list=orderInstallInfos;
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
		
        // A null convertView means no row is free to recycle, so one is inflated and its views are
        // cached once in the tag.
        if (convertView == null) {
        	convertView = inflater.inflate(R.layout.order_install_item, null);
        	holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        OrderInstallInfo info=list.get(position);
        
        // trim drops leading and trailing whitespace; a null installer-names value throws here,
        // because trim is called on it directly.
        String namesString=info.getInstallerNames().trim();
        holder.ins_men_tv.setText(namesString);
        String ins_time;
        // If the install date cannot be formatted, the stored string is shown as it is.
        try {
        	ins_time=CommonUtils.getfromatDate5(info.getInstallDate());
		} catch (Exception e) {
			ins_time = info.getInstallDate();
		}
        holder.ins_time_tv.setText(ins_time);
        holder.ins_explain_tv.setText(info.getContent());
        holder.ins_result_tv.setText(info.getStatusName());
        holder.ins_ins_reporter_tv.setText(info.getReporterName());
       
        String rep_time;
        try {
        	// The report time gets the same formatting as the install date, with the same
        	// raw-string fallback.
        	rep_time=CommonUtils.getfromatDate5(info.getReportTime());
		} catch (Exception e) {
			rep_time = info.getReportTime();
		}
        holder.ins_ins_report_time.setText(rep_time);
        holder.ins_ins_explain_tv.setText(info.getInstallResult());
		return convertView;
	}
		
    /**
     * Declared static so a holder keeps no reference to the adapter; it only caches the row's
     * TextViews.
     */
    private static class ViewHolder {
    	public TextView ins_men_tv;//安装工姓名
    	public TextView ins_time_tv;//安装 时间
    	public TextView ins_explain_tv;//安装说明
    	public TextView ins_result_tv;//安装状态
    	public TextView ins_ins_reporter_tv;//汇报人
    	public TextView ins_ins_report_time;//汇报时间
    	public TextView ins_ins_explain_tv;//汇报详情
    	ViewHolder(View view) {
    		ins_men_tv=(TextView) view.findViewById(R.id.ins_men_tv);
    		ins_time_tv=(TextView) view.findViewById(R.id.ins_time_tv);
    		ins_explain_tv=(TextView) view.findViewById(R.id.ins_explain_tv);
    		ins_result_tv=(TextView) view.findViewById(R.id.ins_result_tv);
    		ins_ins_reporter_tv=(TextView) view.findViewById(R.id.ins_ins_reporter_tv);
    		ins_ins_report_time=(TextView) view.findViewById(R.id.ins_ins_report_time);
    		ins_ins_explain_tv=(TextView) view.findViewById(R.id.ins_ins_explain_tv);
    	}
    }
}
