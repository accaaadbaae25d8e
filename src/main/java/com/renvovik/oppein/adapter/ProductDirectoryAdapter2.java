/*
 * Changes one thing in ProductDirectoryAdapter: every notifyDataSetChanged first resets the
 * highlighted index to 0, while notifyDataSetInvalidated leaves it as it is.
 */
package com.renvovik.oppein.adapter;

import android.content.Context;

import com.renvovik.oppein.entity.MyProduct;

import java.util.List;

/**
 * 产品目录第二级数据适配器: 与第一级相同, 只是换了数据时选中项回到第一行
 */
public class ProductDirectoryAdapter2 extends ProductDirectoryAdapter {

	public ProductDirectoryAdapter2(Context context, List<MyProduct> objects) {
		super(context, objects);
	}

	/**
	 * The caller refills the list and calls this when another first-level row is chosen; the new
	 * rows start with the first one highlighted, as the product list then shows its children. A
	 * row tap uses notifyDataSetInvalidated and keeps the index it set.
	 */
	@Override
	public void notifyDataSetChanged() {
		// The reset comes before the super call, so the redraw already uses index 0.
		setSelectedItem(0);
		super.notifyDataSetChanged();
	}
}
