/*
 * Lists orders as ListView rows. Each row shows the customer name, phone, creation time, address,
 * branch and salesperson. The creation time is converted by OpDateUtils, and the raw value is
 * shown if that throws. Inflated rows are reused through a holder kept in each view's tag, and the
 * inflater is created once in the constructor.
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
import com.renvovik.oppein.entity.OrderListInfo;
import com.renvovik.oppein.utils.OpDateUtils;

import java.util.List;

@SuppressLint("NewApi")
public class OrderListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<OrderListInfo> list;
	private Context mContext;
	
	public OrderListAdapter(Context context,List<OrderListInfo> orderListInfos, boolean isData) {
		// Taken once from the given context and reused whenever getView has no recycled row.
		inflater=LayoutInflater.from(context);
		mContext=context;
		list=orderListInfos;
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
		
        // New rows are inflated and tagged with their holder; recycled rows reuse that holder, so
        // the lookups run once per row view.
        if (convertView == null) {
        	convertView = inflater.inflate(R.layout.activity_order_list_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Fetched by position on every call, because a recycled view may have shown a different
        // order before.
        OrderListInfo info=list.get(position);
        holder.order_name_tv.setText(info.getCustName());
        holder.order_phone_tv.setText(info.getPhone());
        String time;
		try {
			// Any exception from the date conversion is caught, and the stored creation-time
			// string is displayed unchanged.
			time = OpDateUtils.getDatetampString(info.getCreateTime());
		} catch (Exception e) {
			time =info.getCreateTime();
		}
        holder.order_time_tv.setText(time);
        holder.order_addr_tv.setText(info.getAddress());
        holder.duty_website_tv.setText(info.getBranchName());
        holder.order_market_tv.setText(info.getSalesManName());

		return convertView;
	}
		
    /**
     * Static, so it holds only the row's six TextViews and no adapter reference.
     */
    private static class ViewHolder {
        
        public TextView order_name_tv;
        public TextView order_phone_tv;
        public TextView order_time_tv;
        public TextView order_addr_tv;
        public TextView duty_website_tv;
        public TextView order_market_tv;
        
        ViewHolder(View view) {
        	order_name_tv=(TextView) view.findViewById(R.id.order_name_tv);
        	order_phone_tv=(TextView) view.findViewById(R.id.order_phone_tv);
        	order_time_tv=(TextView) view.findViewById(R.id.order_time_tv);
        	order_addr_tv=(TextView) view.findViewById(R.id.order_addr_tv);
        	duty_website_tv=(TextView) view.findViewById(R.id.duty_website_tv);
        	order_market_tv=(TextView) view.findViewById(R.id.order_market_tv);
        }
    }
}
