/*
 * Shows product specs as a single-choice list. selectedItem marks one position, and each bind
 * compares the row's position with it to set the text colour and show or hide the tick image. Rows
 * come straight from the caller's list and are recycled through a tagged ViewHolder, with 暂无 shown
 * for an empty spec.
 */
package com.renvovik.oppein.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvovik.oppein.R;
import com.renvovik.oppein.entity.MyProductDetail;
import com.renvovik.oppein.utils.CheckUtils;

import java.util.List;

/**
 * 产品款式(规格)数据适配器
 */
public class ProductDetailAdapter extends ArrayAdapter<MyProductDetail> {
	private LayoutInflater mInflater;
	private List<MyProductDetail> list;
	/**
	 * Index of the highlighted row. The first row starts highlighted, matching the detail shown
	 * on load.
	 */
	private int selectedItem = 0;

	public ProductDetailAdapter(Context context, List<MyProductDetail> objects) {
		// getView inflates listitem_productetail itself, so the 1 passed to super is not used for
		// rows.
		super(context,1, objects);
		mInflater = LayoutInflater.from(context);
		this.list = objects;
	}

	/**
	 * This only stores the index. The highlight changes when rows are next drawn.
	 */
	public void setSelectedItem(int selectedItem) {
		// There is no range check: an index outside 0 to count minus 1 leaves every row
		// unhighlighted.
		this.selectedItem = selectedItem;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public MyProductDetail getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, the same index that selectedItem holds.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listitem_productetail,
			        null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MyProductDetail mpd = list.get(position);
		// 选中的款式显示勾并改变字体颜色,与MyTypeItem相同
		if (position == selectedItem) {
			holder.content.setTextColor(holder.content.getResources()
			        .getColor(R.color.common_title));
			holder.img.setVisibility(View.VISIBLE);
		} else {
			holder.content.setTextColor(holder.content.getResources()
			        .getColor(R.color.text_grey));
			holder.img.setVisibility(View.GONE);
		}
		if (!CheckUtils.isEmpty(mpd.getProductSpec())) {
			holder.content.setText(mpd.getProductSpec());
		} else {
			holder.content.setText("暂无");
		}

		return convertView;
	}

	/**
	 * holder模式
	 */
	private static class ViewHolder {
		public TextView content;
		public ImageView img;

		ViewHolder(View view) {
			content = (TextView) view.findViewById(R.id.content);
			img = (ImageView) view.findViewById(R.id.img);
		}

	}

}
