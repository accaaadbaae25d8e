/*
 * Shows a buyer's order lines as ListView rows. Each row has the product name with its spec, a
 * factor text, the dimensions in metres and the quantity. A per-unit price label is built from a
 * way code, then hidden. Rows reuse views through a holder kept in the tag.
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

public class OrderBuyerAdapter extends BaseAdapter {
	private List<OrderDetialInfo> infos;
	private Context mContext;
	private OrderDetialInfo odInfo;
	
	public OrderBuyerAdapter(Context ctx,List<OrderDetialInfo> info)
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
			convertView=LayoutInflater.from(mContext).inflate(R.layout.order_detial_itme2, null);
			holder=new ChildHolder(convertView);		
			convertView.setTag(holder);
		}else{
			holder=(ChildHolder) convertView.getTag();
		}
		odInfo=infos.get(position);
		holder.order_title.setText(odInfo.getProductName()+"("+odInfo.getProductSpec()+")");
		holder.order_factor.setText(odInfo.getNonsc());
		holder.order_data.setText(odInfo.getProductWidth()+"*"+odInfo.getProductHeight()+"*"+odInfo.getProductDeep()+"(m)");
		// Turns the way code into a unit label: "001" becomes 计件 (per piece) and "002" becomes 平米
		// (square metre). Any other value, null included, is used as it is.
		String way=odInfo.getWay();
		if("001".equals(way)){
			way="计件";
		}else if("002".equals(way)){
			way="平米";
		}
		holder.order_num.setText(odInfo.getNum());
		// For example, reserved "120" with way "002" gives "¥ 120/平米".
		holder.unitprice.setText("¥ "+odInfo.getReserved()+"/"+way);
		// Hidden on every row, so buyer rows never show the price even though its text is set.
		holder.unitprice.setVisibility(View.GONE);
		return convertView;
	}
	
	class ChildHolder {
		TextView order_title;
		TextView order_factor;
		TextView order_num;
		TextView order_data;
		TextView unitprice;
		ChildHolder(View view) {
			order_title=(TextView) view.findViewById(R.id.order_title);
			order_factor=(TextView) view.findViewById(R.id.order_factor);
			order_num=(TextView) view.findViewById(R.id.order_num);
			order_data=(TextView) view.findViewById(R.id.order_data);
			unitprice=(TextView) view.findViewById(R.id.unitprice_tv);
		}
	}
}
