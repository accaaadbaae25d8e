/*
 * Binds branch performance entries of the marketing map into a ranked list, showing a rank, the
 * branch name, a formatted performance figure and a customer count. The rank shown comes only from
 * the list position, so the order of the list decides the ranking. The first three positions show
 * the icons market_order1 to market_order3 in place of a number.
 */
package com.renvovik.oppein.adapter;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvovik.oppein.R;
import com.renvovik.oppein.entity.MarketingMapMsg;
import com.renvovik.oppein.utils.CommonUtils;

import java.util.List;

/**
 * 营销地图
 *
 */
@SuppressLint("NewApi")
public class MarketingDialogAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<MarketingMapMsg> list;
	private Context mContext;
	
	/**
	 * The list is kept by reference, and getCount reads its size on each call.
	 */
	public MarketingDialogAdapter(Context context, List<MarketingMapMsg> proceeds) {
		this.inflater = LayoutInflater.from(context);
		this.list = proceeds;
		this.mContext = context;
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
	

	/**
	 * setBackground(Drawable) needs API 16, Jelly Bean. These annotations only silence lint and
	 * add no runtime version check.
	 */
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A recycled row brings its ViewHolder in its tag. A new row is inflated and tagged once.
		if (convertView != null) {
			viewHolder = (ViewHolder) convertView.getTag();
		} else {
			convertView = inflater.inflate(R.layout.marketing_map_list_item, null);
			viewHolder = new ViewHolder(convertView);

			convertView.setTag(viewHolder);

		}
		// The performance figure is formatted by CommonUtils.bigDecimalFormat2 before display,
		// while the branch name and customer count are set as returned.
		MarketingMapMsg info = list.get(position);
		
		// 前三名的排名图标
		Drawable b1 = mContext.getResources().getDrawable(R.drawable.market_order1);
        // All three rank icons are fetched from resources on each bind, though only positions 0 to
        // 2 use them.
        Drawable b2 = mContext.getResources().getDrawable(R.drawable.market_order2);
        Drawable b3 = mContext.getResources().getDrawable(R.drawable.market_order3);
        
        // Positions 0 to 2 show an icon and clear the rank text. From position 3 on, the text is
        // the rank, one more than the position, so position 3 shows "4" and position 4 shows "5",
        // and the icon is removed.
        if(position == 0){
        	viewHolder.market_tv1.setText("");
        	viewHolder.market_imagView.setVisibility(View.VISIBLE);
        	viewHolder.market_imagView.setBackground(b1);
        }else if(1 == position){
        	viewHolder.market_tv1.setText("");
        	viewHolder.market_imagView.setVisibility(View.VISIBLE);
        	viewHolder.market_imagView.setBackground(b2);
        }else if(2 == position){
        	viewHolder.market_tv1.setText("");
        	viewHolder.market_imagView.setVisibility(View.VISIBLE);
        	viewHolder.market_imagView.setBackground(b3);
        }else{
        	viewHolder.market_tv1.setText(String.valueOf(position + 1));
        	// GONE removes the icon's space, so from the fourth row on the rank text takes its
        	// place.
        	viewHolder.market_imagView.setVisibility(View.GONE);
        }
        
        // 业绩
        viewHolder.market_tv3.setText(CommonUtils.bigDecimalFormat2(info.getRecorded()));
        // 名称
        viewHolder.market_tv2.setText(info.getBranchName());
        // 客户点数量
        viewHolder.market_tv4.setText(info.getCustNum());
        
		return convertView;
	}
	
	/**
	 * As a non-static inner class, each holder keeps a reference to the adapter.
	 */
	private class ViewHolder {

		public TextView market_tv1;
		public TextView market_tv2;
		public TextView market_tv3;
		public TextView market_tv4;
		public ImageView market_imagView;
		
		ViewHolder(View v) {
			market_tv1 = (TextView) v.findViewById(R.id.market_tv1);
			market_tv2 = (TextView) v.findViewById(R.id.market_tv2);
			market_tv3 = (TextView) v.findViewById(R.id.market_tv3);
			market_tv4 = (TextView) v.findViewById(R.id.market_tv4);
			market_imagView = (ImageView)v.findViewById(R.id.market_imagView);
		}

	}

}
