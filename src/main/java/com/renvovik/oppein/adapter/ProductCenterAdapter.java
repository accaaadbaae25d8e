/*
 * Lists products by their category name alone, one TextView per row. It reads from the caller's
 * list and recycles rows through a tagged ViewHolder.
 */
package com.renvovik.oppein.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.renvovik.oppein.R;
import com.renvovik.oppein.entity.MyProduct;
import com.renvovik.oppein.utils.CheckUtils;

import java.util.List;

/**
 * 产品列表数据适配器(第三级分类,即产品)
 */
public class ProductCenterAdapter extends ArrayAdapter<MyProduct> {
	private LayoutInflater mInflater;
	/**
	 * The caller's own list: it clears and refills it, then calls notifyDataSetChanged.
	 */
	private List<MyProduct> list;

	public ProductCenterAdapter(Context context, List<MyProduct> objects) {
		// getView inflates listitem_product itself, so the 1 given to super is not used for rows.
		super(context,1, objects);
		mInflater = LayoutInflater.from(context);
		this.list = objects;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public MyProduct getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids equal positions, so they change when the caller refills the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listitem_product,
			        null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MyProduct mp = list.get(position);
		// The row text is the category name; an empty one shows 暂无, so a recycled row never keeps
		// an old name.
		if (!CheckUtils.isEmpty(mp.getCategoryName())) {
			holder.productName.setText(mp.getCategoryName());
		} else {
			holder.productName.setText("暂无");
		}

		return convertView;
	}

	/**
	 * holder模式
	 */
	private static class ViewHolder {
		public TextView productName;

		ViewHolder(View view) {
			productName = (TextView) view.findViewById(R.id.product_name);
		}

	}

}
