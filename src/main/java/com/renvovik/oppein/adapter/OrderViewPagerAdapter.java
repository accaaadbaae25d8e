/*
 * Pages child fragments for one of four screens chosen by an integer type: 0 order arrival, 1
 * orders, 2 sign detail, 3 flow passenger. Each type takes its page count from that screen's NUM
 * constant and builds pages through newInstance(position). notifyDataSetChanged and
 * getItemPosition together make every page be rebuilt after a data change.
 */
package com.renvovik.oppein.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;

import com.renvovik.oppein.ui.flow.FlowPassengerActivity;
import com.renvovik.oppein.ui.flow.FlowPassengerChildFragment;
import com.renvovik.oppein.ui.order.OrderArrivalChildFragment;
import com.renvovik.oppein.ui.order.OrderArrivalFragment;
import com.renvovik.oppein.ui.order.OrdersChildFragment;
import com.renvovik.oppein.ui.order.OrdersFragment;
import com.renvovik.oppein.ui.sign.SignDetailActivity;
import com.renvovik.oppein.ui.sign.SignDetalChildFragment;

/**
 *<p>
 * 可复用的viewpager适配器
 * </p>
 */
public class OrderViewPagerAdapter extends FragmentStatePagerAdapter {
	/**
	 * The single-argument constructor leaves -1, which matches no type, so getCount is 0 and
	 * getItem returns null.
	 */
	private int type = -1;
	public OrderViewPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	public OrderViewPagerAdapter(FragmentManager fm,int type) {
		super(fm);
		this.type = type;
	}

	@Override
	public int getCount() {
		return type == 0 ? OrderArrivalFragment.NUM : 1 == type ? OrdersFragment.NUM : 2 == type ? SignDetailActivity.NUM :3 == type ? FlowPassengerActivity.NUM : 0;
	}

	@Override
	public Fragment getItem(int position) {
		return type == 0 ? OrderArrivalChildFragment.newInstance(position) : 1 == type ? OrdersChildFragment.newInstance(position) : 2 == type ? SignDetalChildFragment.newInstance(position) :3 == type ? FlowPassengerChildFragment.newInstance(position) : null;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == ((Fragment) object).getView();
	}

	/**
	 * notifyDataSetChanged sets this to the page count. The next that many getItemPosition calls
	 * then return POSITION_NONE, so the pager drops and recreates those pages, and after that the
	 * base answer applies. With 3 pages, the first three calls after a change return
	 * POSITION_NONE.
	 */
	private int mChileCount = 0;
	@Override
	public int getItemPosition(Object object) {
		if (mChileCount > 0) {
			mChileCount --;
			return POSITION_NONE;
		}
		return super.getItemPosition(object);
	}

	@Override
	public void notifyDataSetChanged() {
		mChileCount = getCount();
		super.notifyDataSetChanged();
	}
}
