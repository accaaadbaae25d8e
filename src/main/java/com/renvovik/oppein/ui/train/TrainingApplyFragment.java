/*
 * Shows a two-option switch whose text views act as tabs above a nested container. Each click
 * colours the chosen text orange and the other grey. It then replaces child_train_fragment with a
 * new TrainingOrderListFragment, tagged "1" for the left option or "2" for the right; both options
 * load the same class and differ only in tag. The views are looked up in onActivityCreated, once
 * getView returns the inflated layout. At the end of init the left option is clicked once, so a
 * list shows on first display.
 */
package com.renvovik.oppein.ui.train;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvovik.oppein.R;

public class TrainingApplyFragment extends Fragment {

	private static final String TAG = "TrainingApplyFragment";
	private View mView;
	
	private TextView train_order_left_tv;
	private TextView train_order_right_tv;
	private int currentTabIndex;
	private Context mContext;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		// attachToRoot is false, so the container adds the returned view itself.
		return inflater.inflate(R.layout.fragment_train_order, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mView = getView();
		findView();
		init();
	}

	private void findView() {
		train_order_left_tv = (TextView)mView.findViewById(R.id.train_order_left_tv);
		train_order_right_tv = (TextView)mView.findViewById(R.id.train_order_right_tv);
	}

	private void init() {
		train_order_left_tv.setOnClickListener(new View.OnClickListener() {						
					@SuppressLint("NewApi")
					@Override
					public void onClick(View v) {
						train_order_left_tv.setTextColor(getResources()
								.getColor(R.color.text_orange));
						train_order_right_tv.setTextColor(getResources()
								.getColor(R.color.text_color_grey));
						// getFragmentManager() is the manager that holds this fragment, not its
						// child manager, so the nested list goes through the host's transactions.
						FragmentTransaction ft = getFragmentManager().beginTransaction();
						TrainingOrderListFragment traininghadorderfragment = new TrainingOrderListFragment();
						ft.replace(R.id.child_train_fragment, traininghadorderfragment, "1");
						ft.commit();
						currentTabIndex = 0;
					}
				});
		train_order_right_tv.setOnClickListener(new View.OnClickListener() {
					@SuppressLint("NewApi")
					@Override
					public void onClick(View v) {
						train_order_left_tv.setTextColor(getResources()
								.getColor(R.color.text_color_grey));
						train_order_right_tv.setTextColor(getResources()
								.getColor(R.color.text_orange));
						FragmentTransaction ft = getFragmentManager().beginTransaction();
						TrainingOrderListFragment trainingcanorderfragment = new TrainingOrderListFragment();
						ft.replace(R.id.child_train_fragment, trainingcanorderfragment, "2");
						ft.commit();
						currentTabIndex = 1;
					}
				});
		train_order_left_tv.performClick();
	}

}
