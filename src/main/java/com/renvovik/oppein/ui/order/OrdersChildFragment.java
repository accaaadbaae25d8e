/*
 * Shows one purchase order as a pager page. newInstance puts the index in the arguments, onCreate
 * reads it into mNum, onCreateView only finds the views, and onActivityCreated fills them from
 * OrdersFragment.obInfos and odInfos at that index. So the views exist before the static lists are
 * read, and the lists must hold the index by the time the activity is created.
 */
package com.renvovik.oppein.ui.order;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.renvovik.oppein.R;
import com.renvovik.oppein.adapter.OrderBuyerAdapter;
import com.renvovik.oppein.entity.OrderBuyerlistInfo;

/**
 * One page of the buyer pager: the purchase order at index mNum and its order lines. The data is
 * what OrdersFragment loaded into its static lists before it built the pager.
 */
public class OrdersChildFragment extends Fragment {

	/**
	 * Index into OrdersFragment.obInfos and odInfos; 0 when there are no arguments.
	 */
	private int mNum;

	/**
	 * Kept as fields because they are found in onCreateView and filled later in onActivityCreated.
	 */
	private TextView contract_num_tv, settlement_amount_tv, supplier_nam_tv, buyer_type_tv,
			difference_explain_tv;
	private ListView ob_listview;

	/**
	 * 创建片段实例
	 */
	public static OrdersChildFragment newInstance(int num) {
		OrdersChildFragment f = new OrdersChildFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("num", num);
		f.setArguments(bundle);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mNum = getArguments() != null ? getArguments().getInt("num") : 0;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.order_buyer_item, container, false);
		contract_num_tv = (TextView) view.findViewById(R.id.contract_num_tv);
		settlement_amount_tv = (TextView) view.findViewById(R.id.settlement_amount_tv);
		supplier_nam_tv = (TextView) view.findViewById(R.id.supplier_nam_tv);
		buyer_type_tv = (TextView) view.findViewById(R.id.buyer_type_tv);
		difference_explain_tv = (TextView) view.findViewById(R.id.difference_explain_tv);
		ob_listview = (ListView) view.findViewById(R.id.ob_listview);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// obInfos is read without a bounds check, so mNum must be below its size; odInfos is
		// checked further down.
		OrderBuyerlistInfo obInfo = OrdersFragment.obInfos.get(mNum);
		// Each line is a label from string resources followed by the raw value; string
		// concatenation shows a null value as "null".
		contract_num_tv.setText(getString(R.string.contract_num) + obInfo.getPurId());
		settlement_amount_tv.setText(getString(R.string.settlement_amount) + obInfo.getAmount());
		supplier_nam_tv.setText(getString(R.string.supplier_nam) + obInfo.getSuppName());
		buyer_type_tv.setText(getString(R.string.buyer_type) + obInfo.getPurType());
		difference_explain_tv.setText(getString(R.string.difference_explain) + obInfo.getDiffDesc());
		// Detail lists are kept in request order, one for each buyer (empty for a null detail
		// body).
		if (mNum < OrdersFragment.odInfos.size()) {
			// An index past the end of odInfos leaves the list without an adapter, so only the
			// order fields show.
			ob_listview.setAdapter(new OrderBuyerAdapter(getActivity(), OrdersFragment.odInfos.get(mNum)));
		}
	}
}
