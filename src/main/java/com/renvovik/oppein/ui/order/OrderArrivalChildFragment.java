/*
 * Builds one page of a two-page pager from static data on OrderArrivalFragment: num 0 gives the
 * product list from opInfo, any other num gives the room tree from maps. newInstance stores num in
 * the arguments so that onCreate can read it again when the system recreates the fragment. Nothing
 * is loaded here; each page shows whatever the static fields hold when its view is created.
 */
package com.renvovik.oppein.ui.order;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.renvovik.oppein.R;
import com.renvovik.oppein.adapter.OrderArrivalProductAdapter;
import com.renvovik.oppein.adapter.OrderOverbookExpAdapter;
import com.renvovik.oppein.widget.TreeView;

/**
 * One page of the arrival pager: page 0 lists the delivered products (tab ca_tv1), page 1 the
 * contract lines by room (tab ca_tv2). The data is what OrderArrivalFragment loaded into its
 * static fields before it built the pager.
 */
public class OrderArrivalChildFragment extends Fragment {

	/**
	 * Page number: 0 for products, anything else for the room tree.
	 */
	private int mNum;

	/**
	 * 创建片段实例
	 */
	public static OrderArrivalChildFragment newInstance(int num) {
		OrderArrivalChildFragment f = new OrderArrivalChildFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("num", num);
		f.setArguments(bundle);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A fragment built without newInstance has no arguments and shows the product page.
		mNum = getArguments() != null ? getArguments().getInt("num") : 0;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (mNum == 0) {
			View view = inflater.inflate(R.layout.order_arrival_product, container, false);
			ListView arrival_pro_lv = (ListView) view.findViewById(R.id.arrival_pro_lv);
			// opInfo stays null when the product request failed; the list is then left empty.
			if (OrderArrivalFragment.opInfo != null) {
				arrival_pro_lv.setAdapter(new OrderArrivalProductAdapter(getActivity(),
						OrderArrivalFragment.opInfo));
			}
			return view;
		}
		// Every num other than 0 reaches the contract layout.
		View view = inflater.inflate(R.layout.order_arrival_constract, container, false);
		initTreeView(inflater, (TreeView) view.findViewById(R.id.arrival_cons_treev));
		return view;
	}

	/**
	 * Rooms are expanded once and group clicks are consumed, so they stay open.
	 */
	private void initTreeView(LayoutInflater inflater, TreeView treeView) {
		// With null or empty maps the tree gets no header, adapter or listener and stays empty.
		if (OrderArrivalFragment.maps == null || OrderArrivalFragment.maps.isEmpty()) {
			return;// 没有数据
		}
		treeView.setHeaderView(inflater.inflate(R.layout.activity_order_group, treeView, false));
		treeView.setHeadNoClick(false);
		treeView.setGroupIndicator(null);
		treeView.setAdapter(new OrderOverbookExpAdapter(getActivity(), OrderArrivalFragment.maps,
				treeView, true));
		// The count is taken before any expandGroup call, so rows added by expanding do not raise
		// the loop's bound.
		int groupCount = treeView.getCount();
		for (int i = 0; i < groupCount; i++) {
			treeView.expandGroup(i);
		}
		treeView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				return true;
			}
		});
	}
}
