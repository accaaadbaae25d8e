/*
 * Lists a product's price history, one row per ProductPriceData with its creation time and price,
 * taken straight from the caller's list. Rows are recycled through a tagged ViewHolder.
 */
package com.renvovik.oppein.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.renvovik.oppein.R;
import com.renvovik.oppein.entity.ProductPriceData;
import com.renvovik.oppein.utils.CheckUtils;

import java.util.List;

/**
 * 产品历史价格数据适配器
 */
public class ProductPriceAdapter extends ArrayAdapter<ProductPriceData> {
	private LayoutInflater mInflater;
	private List<ProductPriceData> list;

	public ProductPriceAdapter(Context context, List<ProductPriceData> objects) {
		// getView inflates listitem_productprice itself, so the 1 given to super is not used for
		// rows.
		super(context,1, objects);
		mInflater = LayoutInflater.from(context);
		this.list = objects;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public ProductPriceData getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listitem_productprice,
			        null);
			// findViewById runs only here, when a row is first inflated.
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ProductPriceData ppd = list.get(position);
		// Time and price are checked separately, so a row may show a date with 暂无 as the price, or
		// the reverse. Both are rewritten on every bind, which clears a recycled row.
		if (!CheckUtils.isEmpty(ppd.getCreateTime())) {
			holder.date.setText(ppd.getCreateTime());
		} else {
			holder.date.setText("暂无");
		}
		if (!CheckUtils.isEmpty(ppd.getPrice())) {
			holder.price.setText(ppd.getPrice());
		} else {
			holder.price.setText("暂无");
		}

		return convertView;
	}

	/**
	 * holder模式
	 */
	private static class ViewHolder {
		public TextView date;
		public TextView price;

		ViewHolder(View view) {
			date = (TextView) view.findViewById(R.id.date);
			price = (TextView) view.findViewById(R.id.price);
		}

	}

}
