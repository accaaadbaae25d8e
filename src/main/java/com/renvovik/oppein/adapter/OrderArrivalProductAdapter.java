/*
 * Shows an arrival's product lines as ListView rows. Each row has the product name with its spec,
 * a factor text, the dimensions in metres, the storage status and a delivery description. Rows
 * reuse inflated views through a holder stored in each view's tag.
 */
package com.renvovik.oppein.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renvovik.oppein.R;
import com.renvovik.oppein.entity.OrderDetialInfo;

import java.util.List;

public class OrderArrivalProductAdapter extends BaseAdapter {
	private List<OrderDetialInfo> infos;
	private Context mContext;
	private OrderDetialInfo odInfo;
	
	public OrderArrivalProductAdapter(Context ctx,List<OrderDetialInfo> info)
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChildHolder holder;
		if(convertView==null){
			convertView=LayoutInflater.from(mContext).inflate(R.layout.order_arrival_product_itme, null);
			holder=new ChildHolder(convertView);		
			convertView.setTag(holder);
		}else{
			holder=(ChildHolder) convertView.getTag();
		}
		odInfo=infos.get(position);
		// For example, name "Door" with spec "A1" becomes "Door(A1)"; through string concatenation
		// a null getter result prints as "null".
		holder.order_title.setText(odInfo.getProductName()+"("+odInfo.getProductSpec()+")");
		holder.order_factor.setText(odInfo.getNonsc());
		// For example, width 0.6, height 2.1 and depth 0.04 give "0.6*2.1*0.04(m)".
		holder.order_data.setText(odInfo.getProductWidth()+"*"+odInfo.getProductHeight()+"*"+odInfo.getProductDeep()+"(m)");
		String way=odInfo.getWay();
		if("001".equals(way)){
		}else if("002".equals(way)){
		}
		// In this layout the order_num view holds the storage status, not a quantity.
		holder.order_num.setText(odInfo.getStorageStatus());
		holder.describe_tv.setText(odInfo.getDeliveryDesc());
		return convertView;
	}
	
	class ChildHolder {
		TextView order_title;
		TextView order_factor;
		TextView order_num;
		TextView order_data;
		TextView describe_tv;
		ChildHolder(View view) {
			order_title=(TextView) view.findViewById(R.id.order_title);
			order_factor=(TextView) view.findViewById(R.id.order_factor);
			order_num=(TextView) view.findViewById(R.id.order_num);
			order_data=(TextView) view.findViewById(R.id.order_data);
			describe_tv=(TextView) view.findViewById(R.id.describe_tv);
		}
	}
}
