/*
 * Shows a list of approval records as ListView rows. Each row shows the auditor, the formatted
 * audit time, the audit type, the remarks and a result icon. A row view is inflated once and then
 * reused, with its child views cached in a holder kept in the view's tag. The adapter keeps a
 * reference to the caller's list rather than a copy.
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
import com.renvovik.oppein.entity.OrderCensorInfo;
import com.renvovik.oppein.utils.CommonUtils;

import java.util.List;

@SuppressLint("NewApi")
public class OrderApprovalAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Overwritten on every getView call, so it only ever holds the record of the row bound most
	 * recently.
	 */
	private OrderCensorInfo odInfo;
	private List<OrderCensorInfo> infos;
	public OrderApprovalAdapter(Context ctx,List<OrderCensorInfo> info)
	{
		mContext=ctx;
		infos=info;
	}

	@Override
	public int getCount() {
		return infos.size();
	}
	@Override
	public Object getItem(int position) {
		return infos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChildHolder holder;
		if(convertView==null){
			convertView=LayoutInflater.from(mContext).inflate(R.layout.order_approval_item, null);
			holder=new ChildHolder(convertView);		
			// The tag is what lets a recycled row skip findViewById; the else branch assumes every
			// convertView it gets was tagged here.
			convertView.setTag(holder);
		}else{
			holder=(ChildHolder) convertView.getTag();
		}
		odInfo=infos.get(position);
		holder.approval_men_tv.setText(odInfo.getAuditorName());
		String time;
		// If the formatter throws on the stored time, the raw time string is shown unchanged.
		try {
			time = CommonUtils.getfromatDate7(odInfo.getAuditTime());
		} catch (Exception e) {
			time=odInfo.getAuditTime();
		}
		holder.approval_time_tv.setText(time);
		holder.approval_type_tv.setText(odInfo.getAuditTypeName());
		holder.approval_desc.setText(odInfo.getRemarks());
		String resultType=odInfo.getResultType();
		// "01" = approved, "02" = rejected
		if("01".equals(resultType)){
			holder.oa_img.setBackground(mContext.getResources().getDrawable(R.drawable.pending_approval_list_check_by));
		}else if("02".equals(resultType) ){
			holder.oa_img.setBackground(mContext.getResources().getDrawable(R.drawable.pending_approval_list_check_did_not_pass));
		}
		return convertView;
	}

	class ChildHolder {
		ImageView oa_img;
		TextView approval_men_tv;
		TextView approval_time_tv;
		TextView approval_type_tv;
		TextView approval_desc;

		ChildHolder(View view) {
			approval_men_tv=(TextView) view.findViewById(R.id.approval_men_tv);
			approval_time_tv=(TextView) view.findViewById(R.id.approval_time_tv);
			approval_type_tv=(TextView) view.findViewById(R.id.approval_type_tv);
			approval_desc=(TextView) view.findViewById(R.id.approval_desc);
			oa_img=(ImageView) view.findViewById(R.id.oa_img);
		}
	}
}
