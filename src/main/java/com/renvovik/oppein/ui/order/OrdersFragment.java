/*
 * Shows the purchase orders of one order in a ViewPager, one page per buyer, with three tappable
 * titles naming the previous, current and next buyer. initData requests the buyer list for
 * OrderFlowActivity.orderId. When it arrives, onFinish stores it in the static obInfos, sets the
 * titles for buyer 0 and queues one detail request per buyer, feeding each purId through a queue
 * that onRun drains. Each detail reply is appended to the static odInfos and counted down in
 * pendingDetails, and the pager is built only when the count reaches zero. After that, page
 * swipes, the arrow buttons and the title taps all move currentIndex and the pager together.
 */
package com.renvovik.oppein.ui.order;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvovik.oppein.R;
import com.renvovik.oppein.adapter.OrderViewPagerAdapter;
import com.renvovik.oppein.entity.OrderBuyerlistInfo;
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
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 专卖店订单（订单详情）
 */
public class OrdersFragment extends Fragment implements AsyncLoader.OnAsyncLoadedListener,View.OnClickListener{

	private Context mContext;
	private AsyncLoader.OnAsyncLoadedListener listener;
	private OrdersFragment instance;
	
	private WaitAnimation wait;
	private Button order_bt_left,order_bt_right;
	private ViewPager orders_vp;
	private OrderViewPagerAdapter vpAdapter;
	private TextView buyer_title_lift,buyer_title_middle,buyer_title_right;
	
	/**
	 * Static state shared by all instances. NUM is the buyer count. pendingDetails counts detail
	 * responses still outstanding. currentIndex stays in 0..NUM-1.
	 */
	public static int currentIndex ;
	public static int NUM ;
	public static int pendingDetails; 
	/**
	 * onRun takes one purId from the head for each detail request; poll returns null when the
	 * queue is empty.
	 */
	private ConcurrentLinkedQueue<String> currentPurid = new ConcurrentLinkedQueue<String>();
	
	public static List<OrderBuyerlistInfo> obInfos;
	/**
	 * One detail list per buyer, in request order; being static it outlives this fragment, and
	 * each initData clears it.
	 */
	public static List<List<OrderDetialInfo>> odInfos;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		mContext = getActivity();
		instance = this;
		listener = this;
		
		return inflater.inflate(R.layout.fragment_orders, container,false);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// findview must run first because initData shows the spinner that findview creates.
		findview();
		initData();
	}

	private void findview(){
		wait=new WaitAnimation(mContext);
		buyer_title_lift=(TextView)getView().findViewById(R.id.buyer_title_lift);
		buyer_title_middle=(TextView)getView().findViewById(R.id.buyer_title_middle);
		buyer_title_right=(TextView)getView().findViewById(R.id.buyer_title_right);
		
		order_bt_left=(Button)getView().findViewById(R.id.order_bt_left);
		order_bt_right=(Button)getView().findViewById(R.id.order_bt_right);
		order_bt_left.setOnClickListener(this);
		order_bt_right.setOnClickListener(this);
		buyer_title_lift.setOnClickListener(this);
		buyer_title_middle.setOnClickListener(this);
		buyer_title_right.setOnClickListener(this);
	}

	private void initData(){
		wait.show();
		if(odInfos==null){
			odInfos=new ArrayList<List<OrderDetialInfo>>();
		}else{
			// Clearing drops details left from an earlier load, so the indexes line up with the
			// new buyer list.
			odInfos.clear();
		}

		AsyncLoader.getInstance(mContext).singleLoad(listener,"orderBuyList");
		
	}

	private void initViewPager(){
		// Called only once every detail list is in, so the adapter is created after odInfos is
		// complete; until then orders_vp stays null.
		orders_vp=(ViewPager)getView().findViewById(R.id.orders_vp);
		vpAdapter= new OrderViewPagerAdapter(instance.getFragmentManager(),1);
		orders_vp.setAdapter(vpAdapter);
		orders_vp.setOnPageChangeListener(new MyOnPageChangeListener());	
	}
	
	//切换标题
		private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
			@Override
			public void onPageScrollStateChanged(int state) {
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			@Override
			public void onPageSelected(final int position) {
					// Swiping updates the titles and the shared index; a setCurrentItem from the
					// buttons or titles that changes the page also lands here.
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							setTitleText(position);
							currentIndex=position;
						}
					});
					
			}
		}
	
		/**
		 * Each title's tag holds the buyer index it shows, or "" when there is no neighbour, and
		 * onClick reads it back. With NUM 3, position 0 gives a blank left title, buyer 0 in the
		 * middle and buyer 1 on the right; position 2 gives buyers 1 and 2 and a blank right. The
		 * middle lookup is unchecked, so position must be in 0..NUM-1.
		 */
		private void setTitleText(int position){
			if(position-1>=0){
				OrderBuyerlistInfo leftBuyer=obInfos.get(position-1);
				buyer_title_lift.setText(getSuffix(leftBuyer.getSuffix()));
				buyer_title_lift.setTag(position-1);
			}else{
				buyer_title_lift.setText("");
				buyer_title_lift.setTag("");
			}
				OrderBuyerlistInfo middleBuyer=obInfos.get(position);
				buyer_title_middle.setText(getSuffix(middleBuyer.getSuffix()));
				buyer_title_middle.setTag(position);
			if(position+1<NUM){
				OrderBuyerlistInfo rightBuyer=obInfos.get(position+1);
				buyer_title_right.setText(getSuffix(rightBuyer.getSuffix()));
				buyer_title_right.setTag(position+1);
			}else{
				buyer_title_right.setText("");
				buyer_title_right.setTag("");
			}
		}
		
		private String getSuffix(String suffix){
			String back="暂无";
			// A null or empty suffix shows the placeholder text instead.
			if("".equals(suffix) || suffix==null){
				return back;
			}
			return suffix;
		}
		
	@Override
	public String onRun(String what) throws Exception {
		String result = null;
		if("orderBuyList".equals(what)){
			HashMap<String, String> map = new HashMap<String, String>();
			// The order id is read from OrderFlowActivity's static field, so it must be set before
			// this fragment loads.
			map.put("orderId", OrderFlowActivity.orderId);
			result = HttpRequestUtils.doPost(ConstParam.BuyerListURL, map);
		}else if("orderBuyDetail".equals(what)){
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("purId",currentPurid.poll());
			result = HttpRequestUtils.doPost(ConstParam.BuyerDetailURL, map);
		}
		return result;
	}

	@Override
	public void onFinish(int resultCode, String result, String what)throws UnsupportedEncodingException {
		List<OrderDetialInfo> listDetial;
		switch (resultCode) {
		// Error codes only dismiss the spinner and show a notice. pendingDetails changes only on
		// detail replies with code 200 and a body, so the pager is built only after every detail
		// request has succeeded.
		case 1:
			if (wait != null) {
				wait.cancel();
			}
			showError("服务端异常，访问出错");
			break;
		case 2:
			if (wait != null) {
				wait.cancel();
			}
			showError("连接服务端异常,请检查设备网络");
			break;
		case 3:
			if (wait != null) {
				wait.cancel();
			}
			showError("网络请求数据不完整,请联系开发");
			break;
		default:
			if (resultCode == 200) {
				if (result != null) {
					if ("orderBuyList".equals(what)) {
						Type listType = new TypeToken<LinkedList<OrderBuyerlistInfo>>() {
						}.getType();
						Gson gson = new Gson();
						obInfos = gson.fromJson(result, listType);
						if(obInfos!=null && obInfos.size()>0){
							// With 3 buyers, NUM and pendingDetails both become 3 and three
							// requests are queued; the third reply brings the count to 0.
							NUM=obInfos.size();
							pendingDetails=NUM;
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									setTitleText(0);
									currentIndex=0;
								}
							});
							
							// One detail request is queued per buyer, and that buyer's purId is
							// queued with it; the requests run in order and each takes its own.
							for(OrderBuyerlistInfo  obInfo:obInfos){
								currentPurid.add(obInfo.getPurId());
								AsyncLoader.getInstance(mContext).singleLoad(listener,"orderBuyDetail");
							}

						}else if (wait != null) {
							// No purchase orders: there are no details to wait for.
							wait.cancel();
						}
					} else {
						if ("orderBuyDetail".equals(what)) {
							Type listType = new TypeToken<LinkedList<OrderDetialInfo>>() {
							}.getType();
							Gson gson = new Gson();
							listDetial = gson.fromJson(result, listType);
							if(listDetial==null){
								listDetial=new LinkedList<OrderDetialInfo>();
							}
							// Detail lists are appended in the order responses arrive, which is the
							// order the requests were queued in, one list for each buyer.
							odInfos.add(listDetial);
							// A null detail body counts toward completion as an empty list.
							pendingDetails--;
							if(pendingDetails==0){
								initViewPager();
								if (wait != null) {
									wait.cancel();
								}
							}
						} else {
							if (wait != null) {
								wait.cancel();
							}
						}
					}
				}
			}
			break;
		}
	}

	public void onClick(View v) {
		// Until every detail has come the pager is not built, and the arrows and titles do nothing.
		if (orders_vp == null) {
			return;
		}
		switch (v.getId()) {
		case R.id.order_bt_left://向左
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Step back first, then undo if it went below 0: at index 0 it becomes -1 and
					// returns to 0, leaving the page unchanged.
					currentIndex--;
					if(currentIndex>=0){
						setTitleText(currentIndex);
						orders_vp.setCurrentItem(currentIndex);
					}else{
						currentIndex++;
					}
				}
			});
			
			break;
		case R.id.order_bt_right://向右
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// With NUM 3, index 2 becomes 3, fails the bound and goes back to 2.
					currentIndex++;
					if(currentIndex<NUM){
						setTitleText(currentIndex);
						orders_vp.setCurrentItem(currentIndex);
					}else{
						currentIndex--;
					}
				}
			});
			break;
	/*-----------------修改标题------------------------*/
		case R.id.buyer_title_lift:
			// A blank tag means no buyer on that side, so the tap is ignored; otherwise the tag is
			// the index to jump to, and onPageSelected then refreshes the titles.
			String textl=buyer_title_lift.getTag().toString();
			if(!textl.equals("")){
				currentIndex=Integer.valueOf(textl);
				orders_vp.setCurrentItem(currentIndex);
			}
			break;
		case R.id.buyer_title_middle:
			String textm=buyer_title_middle.getTag().toString();
			if(!textm.equals("")){
				currentIndex=Integer.valueOf(textm);
				orders_vp.setCurrentItem(currentIndex);
			}
			break;
		case R.id.buyer_title_right:
			String textr=buyer_title_right.getTag().toString();
			if(!textr.equals("")){
				currentIndex=Integer.valueOf(textr);
				orders_vp.setCurrentItem(currentIndex);
			}
			break;
		}
	}
	
	/**
	 * Shows a notice that a background thread dismisses on the UI thread after about one second;
	 * the cast requires the fragment to be hosted by OrderFlowActivity.
	 */
	public void showError(String text) {
		final  MyNotice myNotice = new MyNotice(mContext);
		myNotice.setText(text);
		myNotice.show();
		new Thread(new Runnable() {
			public void run() {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				((OrderFlowActivity) mContext).runOnUiThread(new Runnable() {
					public void run() {
						myNotice.cancel();
					}
				});
			}
		}).start();
	}
}
