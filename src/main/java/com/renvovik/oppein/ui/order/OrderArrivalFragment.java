/*
 * Shows the arrival step of an order flow as a two-tab pager: after showing a wait animation it
 * fires two AsyncLoader requests, "orderProduct" and "orderConstract", which onRun posts with the
 * current orderId to two different URLs. In onFinish the product reply is only stored in the
 * static opInfo. The contract reply is grouped by room code into the static maps, closes the
 * spinner and builds the ViewPager. The two tab labels move the pager on click, and each page
 * change recolors the labels and their underlines.
 */
package com.renvovik.oppein.ui.order;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvovik.oppein.R;
import com.renvovik.oppein.adapter.OrderViewPagerAdapter;
import com.renvovik.oppein.entity.OrderDetialInfo;
import com.renvovik.oppein.net.AsyncLoader;
import com.renvovik.oppein.net.HttpRequestUtils;
import com.renvovik.oppein.utils.ConstParam;
import com.renvovik.oppein.utils.WaitAnimation;
import com.renvovik.oppein.widget.MyNotice;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * @Description:订单流程--到货
 */
public class OrderArrivalFragment extends Fragment implements AsyncLoader.OnAsyncLoadedListener {
	
	public static int NUM = 2;
	private TextView ca_tv1,ca_tv2;
	private ImageView ca_v1,ca_v2;
	private ViewPager arrival_vp;
	private OrderViewPagerAdapter vpAdapter;
	
	/**
	 * Self reference that initViewPager uses to reach this fragment's manager for the pager
	 * adapter.
	 */
	private OrderArrivalFragment instance;
	private Context mContext;
	private AsyncLoader.OnAsyncLoadedListener listener;
	private WaitAnimation wait;
	
	/**
	 * opInfo and maps are public and static, so their contents stay reachable from other classes
	 * after this fragment is gone, and each new reply replaces them.
	 */
	public static List<OrderDetialInfo> opInfo;
	private List<OrderDetialInfo> ocInfo;
	/**
	 * Keys are room codes in ascending order, each mapped to that room's contract rows in reply
	 * order; the map is rebuilt from scratch on each contract reply.
	 */
	public static LinkedHashMap<String,List<OrderDetialInfo>> maps;

	public OrderArrivalFragment(){
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = this.getActivity();
		instance = this;
		listener = this;
		
		return inflater.inflate(R.layout.fragment_order_arrival, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		findview();
		initData();
	}
	

	/**
	 * 绑定控件id
	 */
	private void findview() {
		wait = new WaitAnimation(mContext);
		
		ca_tv1 = (TextView) getView().findViewById(R.id.ca_tv1);
		ca_tv2 = (TextView) getView().findViewById(R.id.ca_tv2);
		ca_v1 = (ImageView) getView().findViewById(R.id.ca_v1);
		ca_v2 = (ImageView) getView().findViewById(R.id.ca_v2);
		
		// Each label listener carries the page index it selects: the first label selects page 0,
		// the second page 1.
		ca_tv1.setOnClickListener(new MyOnClickListener(0));
		ca_tv2.setOnClickListener(new MyOnClickListener(1));
	}
	
	private void initData() {
		// One spinner covers both requests; on success only the contract reply closes it, while
		// any error reply closes it at once.
		wait.show();
		
		AsyncLoader.getInstance(mContext).singleLoad(listener, "orderProduct");
		AsyncLoader.getInstance(mContext).singleLoad(listener, "orderConstract");
	}

	//初始化ViewPager容器
	private void initViewPager(){
		// A reply that comes after the step was left finds no view, and no pager is built.
		if (getView() == null) {
			return;
		}
		arrival_vp = (ViewPager) getView().findViewById(R.id.arrival_vp);
		// The adapter is given the fragment manager this fragment is attached through.
		vpAdapter = new OrderViewPagerAdapter(instance.getFragmentManager(),0);
		arrival_vp.setAdapter(vpAdapter);
		arrival_vp.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	@Override
	public String onRun(String urlkey) throws Exception {
		String json = null;
		// Both keys send the same orderId parameter and differ only in the URL; an unknown key
		// makes this return null.
		if("orderProduct".equals(urlkey)){
			HashMap<String, String> param = new HashMap<String, String>();
			param.put("orderId", OrderFlowActivity.orderId);
			json = HttpRequestUtils.doPost(ConstParam.ArrivalDetailURL,param);
		}else if ("orderConstract".equals(urlkey)) {
			HashMap<String, String> param = new HashMap<String, String>();
			param.put("orderId", OrderFlowActivity.orderId);
			json = HttpRequestUtils.doPost(ConstParam.ContractDetailURL,param);
		}
		return json;
	}

	@Override
	public void onFinish(int status, String json, String urlkey)
			throws UnsupportedEncodingException {
		switch (status) {
		case 1://服务器端异常
			if(wait != null)
				wait.cancel();
			showError("服务端异常，访问出错");
			break;
		case 2://网络连接异常
			if(wait != null)
				wait.cancel();
			showError("连接服务端异常,请检查设备网络");
			break;
		case 3://请求数据不完整
			if(wait != null)
				wait.cancel();
			showError("网络请求数据不完整,请联系开发");
			break;
		default:
			if(status == 200 && json != null){
				if("orderProduct".equals(urlkey)){
					Type type = new TypeToken<LinkedList<OrderDetialInfo>>() {}.getType(); 
					Gson gson = new Gson();
					// The product list is only stored here; it neither closes the spinner nor
					// builds the pager.
					opInfo = gson.fromJson(json, type); 
				}else if ("orderConstract".equals(urlkey)) {
					Type type = new TypeToken<LinkedList<OrderDetialInfo>>() {}.getType(); 
					Gson gson = new Gson();
					ocInfo = gson.fromJson(json, type); 
					// An empty or "null" body leaves ocInfo null; swapping in an empty list lets
					// the grouping below run and produce an empty maps.
					if (ocInfo == null) {
						ocInfo = new LinkedList<OrderDetialInfo>();
					}
					
					// Grouping takes three passes: collect distinct room codes in a sorted
					// TreeSet, add an empty list per room in that order, then append each row to
					// its room's list. For example, rows with rooms "K2", "K1", "K2" give the keys
					// K1 and K2, with K1 holding the second row and K2 the first and third.
					Set<String> roomset = new TreeSet<String>();
					maps = new LinkedHashMap<String,List<OrderDetialInfo>>();
					for(OrderDetialInfo info : ocInfo){
						roomset.add(info.getRoomCode());
					}
					
					for(String room : roomset){
						maps.put(room, new ArrayList<OrderDetialInfo>());
					}
					
					for(OrderDetialInfo info : ocInfo){
						List<OrderDetialInfo> list = maps.get(info.getRoomCode());
						list.add(info);
					}
					if(wait != null)wait.cancel();
					// Built only after maps is filled, so the pages are created from the finished
					// grouping; initViewPager returns early if the view is already gone.
					initViewPager();
				}
			}else {
				// Covers a 200 with a null body and every unlisted status, closing the spinner
				// without touching the stored data.
				if(wait != null)wait.cancel();
			}
			break;
		}
	}
	
	/**
	 * 提示对话框
	 * @param err
	 */
	public void showError(String err) {
			// Shows the message, then a background thread waits 1000 ms and posts the cancel to
			// the UI thread; the host activity has to be an OrderFlowActivity for the cast to
			// hold.
			final MyNotice notice = new MyNotice(mContext);
			notice.setText(err);
			notice.show();
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					((OrderFlowActivity) mContext).runOnUiThread(new Runnable() {
		                public void run() {
		                	notice.cancel();
		                }
		            });
				}
			}).start();
	}


	private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Position 0 marks the first label and underline with common_title and dims the
			// second; position 1 does the reverse; any other position leaves the colors unchanged.
			switch (position) {
			case 0:
				ca_tv1.setTextColor(mContext.getResources().getColor(R.color.common_title));
				ca_tv2.setTextColor(mContext.getResources().getColor(R.color.emp_right));
				ca_v1.setBackgroundColor(mContext.getResources().getColor(R.color.common_title));
				ca_v2.setBackgroundColor(mContext.getResources().getColor(R.color.white));
				break;
			case 1:
				ca_tv1.setTextColor(mContext.getResources().getColor(R.color.emp_right));
				ca_tv2.setTextColor(mContext.getResources().getColor(R.color.common_title));
				ca_v1.setBackgroundColor(mContext.getResources().getColor(R.color.white));
				ca_v2.setBackgroundColor(mContext.getResources().getColor(R.color.common_title));
				break;
			}
		}
	}
	
	private class MyOnClickListener implements View.OnClickListener {
		 /**
		  * Page index handed to setCurrentItem when the label is clicked.
		  */
		 int index = 0;

	    public MyOnClickListener(int index) {
	      this.index = index;
	    }

	    @Override
	    public void onClick(View v) {
	    	arrival_vp.setCurrentItem(index);
	    }
	}

}
