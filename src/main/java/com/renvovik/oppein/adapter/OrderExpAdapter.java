/*
 * Adds no behaviour: the constructor passes every argument straight to OrderOverbookExpAdapter, so
 * all grouping and drawing come from that class and only the type differs.
 */
package com.renvovik.oppein.adapter;

import android.content.Context;

import com.renvovik.oppein.entity.OrderDetialInfo;
import com.renvovik.oppein.widget.IphoneTreeView;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * Rooms and their order lines for IphoneTreeView, which pins the current room at the top: the same list as
 * OrderOverbookExpAdapter shows for the order's contract.
 */
public class OrderExpAdapter extends OrderOverbookExpAdapter {

	public OrderExpAdapter(Context context,
			LinkedHashMap<String, List<OrderDetialInfo>> maps, IphoneTreeView iphoneTreeView) {
		super(context, maps, iphoneTreeView);
	}
}
