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
 * 产品目录第二级数据适配器
 */
public class ProductDirectoryAdapter2 extends ArrayAdapter<MyProduct> {
	private LayoutInflater mInflater;
	private List<MyProduct> list;
	/**
	 * Index of the highlighted row. The first row starts highlighted.
	 */
	private int selectedItem = 0;


	public ProductDirectoryAdapter2(Context context, List<MyProduct> objects) {
		super(context,1, objects);
		mInflater = LayoutInflater.from(context);
		this.list = objects;
	}

	public int getSelectedItem() {
		return selectedItem;
	}

	/**
	 * This only stores the index. The highlight changes when rows are next drawn, for example
	 * after notifyDataSetChanged.
	 */
	public void setSelectedItem(int selectedItem) {
		this.selectedItem = selectedItem;
	}

	/**
	 * The caller refills the list and calls this when another first-level row is chosen; the new
	 * rows start with the first one highlighted, as the product list then shows its children. A
	 * row tap uses notifyDataSetInvalidated and keeps the index it set.
	 */
	@Override
	public void notifyDataSetChanged() {
		selectedItem = 0;
		super.notifyDataSetChanged();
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
		// The ViewHolder is stored in the row's tag so a recycled row reuses its looked-up
		// TextView.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listitem_productdirectory,
			        null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MyProduct mp = list.get(position);
		// 选中某项改变字体颜色和背景色
		if (position == selectedItem) {
			holder.categoryName.setTextColor(holder.categoryName.getResources()
			        .getColor(R.color.common_title));
			convertView.setBackgroundResource(R.color.white);
		} else {
			// The unselected branch resets both text colour and background, because a recycled row
			// may still carry the highlight.
			holder.categoryName.setTextColor(holder.categoryName.getResources()
			        .getColor(R.color.emp_right));
			convertView.setBackgroundResource(R.color.list_back);
		}
		// When CheckUtils.isEmpty reports the name empty, the placeholder 暂无 is shown instead.
		if (!CheckUtils.isEmpty(mp.getCategoryName())) {
			holder.categoryName.setText(mp.getCategoryName());
		} else {
			holder.categoryName.setText("暂无");
		}

		return convertView;
	}

    /**
     * holder模式
     */
    private static class ViewHolder {
		public TextView categoryName;

        ViewHolder(View view) {
            categoryName = (TextView) view.findViewById(R.id.categoryName);
        }

	}

}
