/*
 * Searches the current user's orders by the typed text and shows the results in a paged list;
 * tapping a row opens OrderFlowActivity for that order. A search from the button or the keyboard's
 * search action queues an "orderList" load through AsyncLoader. onRun then posts page 1 with
 * userId and query, and onFinish parses the JSON reply and replaces the list. Pulling up at the
 * bottom calls onLoadMore, which queues "orderMore" for the next page and appends its rows. The
 * page counter is shared by onRun, onFinish and setPagesBackByErr, so a failed or empty page is
 * rolled back.
 */
package com.renvovik.oppein.ui.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvovik.oppein.R;
import com.renvovik.oppein.adapter.OrderListAdapter;
import com.renvovik.oppein.entity.OrderListInfo;
import com.renvovik.oppein.imchathx.HxBaseActivity;
import com.renvovik.oppein.net.AsyncLoader;
import com.renvovik.oppein.net.HttpRequestUtils;
import com.renvovik.oppein.utils.ConstParam;
import com.renvovik.oppein.utils.WaitAnimation;
import com.renvovik.oppein.widget.XListView;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.LinkedList;

/** 
 * 搜索订单
 */
public class OrderSerachActivity extends HxBaseActivity implements AsyncLoader.OnAsyncLoadedListener,XListView.IXListViewListener{

	private Context mContext;
	private XListView listView;
	private AsyncLoader.OnAsyncLoadedListener listener;
	private TextView ol_serach_tv;
	private EditText ol_serach_et;
	private WaitAnimation wait;
	private OrderListAdapter adapter;

	private String query;
	private LinkedList<OrderListInfo> allList;
	/**
	 * Static, so the page number is shared by every instance of this activity; "orderList" resets
	 * it to 1 and "orderMore" raises it before posting.
	 */
	private static int orderPages = 1;
	/**
	 * True until the first tap on the button; after that the same button closes the screen instead
	 * of searching.
	 */
	private boolean isSearch=true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		mContext = this;
		listener = this;
		ol_serach_tv = (TextView) findViewById(R.id.ol_serach_tv);
		ol_serach_et = (EditText) findViewById(R.id.ol_serach_et);
		listView = (XListView) findViewById(R.id.search_lv);
		listView.setXListViewListener(this);
		// Pull-up loading starts on, and onFinish switches it on or off from the size of each
		// reply.
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(false);
		allList = new LinkedList<OrderListInfo>();
		wait = new WaitAnimation(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(allList.size()>=position){
					
					// List rows start at position 1, so position 1 maps to allList index 0; the
					// size check stops positions past the last row, e.g. with 3 results position 3
					// reads index 2.
					OrderListInfo orderInfo = allList.get(position-1);
					startActivity(new Intent(mContext,OrderFlowActivity.class).putExtra("orderId", orderInfo.getOrderId()).putExtra("item", orderInfo).putExtra("userid", userId));
				}
			}
			
		});
		
		ol_serach_tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(isSearch){
					query = ol_serach_et.getText().toString();
					if(query != null && query.length()>0){
						wait.show();
						AsyncLoader.getInstance(mContext).singleLoad(listener,"orderList");
					}
					// The label and mode switch even when the box is empty; then no request is
					// sent and the next tap just closes the screen.
					ol_serach_tv.setText("取消");
					isSearch=false;
				}else{
					hideKeyboard(ol_serach_et);
					finish();
				}
			
			}
		});
		ol_serach_et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(actionId == EditorInfo.IME_ACTION_SEARCH){
					query = ol_serach_et.getText().toString();
					if(query != null && query.length()>0){
						wait.show();
						AsyncLoader.getInstance(mContext).singleLoad(listener,"orderList");
					}
				}
				
				// Returning false leaves the action unconsumed, so the default editor handling
				// still runs; this path never switches the button to its cancel mode.
				return false;
			}
		});
	}

	 public static void hideKeyboard(View view) {
	 
	        // Uses the view's window token, so any attached view works; nothing happens when the
	        // manager reports no active input.
	        InputMethodManager imm = (InputMethodManager) view.getContext()
	                .getSystemService(INPUT_METHOD_SERVICE);
	        //得到InputMethodManager的实例
	        if (imm.isActive()) {
	            //如果开启
	            imm.hideSoftInputFromWindow(
	                    view.getApplicationWindowToken(), 0);
	            //关闭软键盘
	 
	        }
	 
	    }
	 
	public  void showKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) view.getContext()
				.getSystemService(INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
	}
	
	@Override
	public String onRun(String what) throws Exception {
		String result = null;
		if("orderList".equals(what)){
			// A fresh search always restarts at page 1, so the later "orderMore" requests ask for
			// 2, 3 and so on.
			orderPages = 1;
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("pages", String .valueOf(orderPages));
			map.put("userId", userId);
			map.put("query", query);
			result = HttpRequestUtils.doPost(ConstParam.OrderURL, map);
		}else if("orderMore".equals(what)){
			// Raised before the request; if that page fails or comes back empty, setPagesBackByErr
			// lowers it again.
			++orderPages;
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("pages", String .valueOf(orderPages));
			map.put("userId", userId);
			map.put("query", query);
			result = HttpRequestUtils.doPost(ConstParam.OrderURL, map);
		}
		return result;
	}

	@Override
	public void onFinish(int resultCode, String result, String what)throws UnsupportedEncodingException {
		LinkedList<OrderListInfo> list ;
		switch (resultCode) {
		case 1:
			setPagesBackByErr(what);
			showError(this,"服务端异常，访问出错");
			break;
		case 2:
			setPagesBackByErr(what);
			showError(this,"连接服务端异常,请检查设备网络");
			break;
		case 3:
			
			setPagesBackByErr(what);
			showError(this,"网络请求数据不完整,请联系开发");
			break;
		default:
			if (resultCode == 200) {
				if (result != null) {
					if ("orderList".equals(what)) {
						Type listType = new TypeToken<LinkedList<OrderListInfo>>() {
						}.getType();
						Gson gson = new Gson();
						list = gson.fromJson(result, listType);
						// The old rows are dropped before the new ones are added, so an empty
						// reply leaves the list empty.
						allList.clear();
						if (list != null) {
							allList.addAll(list);
						}
						if(allList==null||allList.size()==0){
							if (adapter != null) {
								// The existing adapter still holds allList, so notifying it clears
								// the old rows from the screen.
								adapter.notifyDataSetChanged();
							}
							showError(mContext,"暂无数据");
						}else{
							adapter = new OrderListAdapter(mContext, allList,false);
							listView.setAdapter(adapter);
							// Ten or more rows suggests a further page may exist: 10 rows keep
							// pull-up loading on, 7 rows turn it off.
							if(allList.size()>=10){
								listView.setPullLoadEnable(true);
							}else{
								listView.setPullLoadEnable(false);
							}
							
						}
					} else {
						if ("orderMore".equals(what)) {
								Type listType = new TypeToken<LinkedList<OrderListInfo>>() {
								}.getType();
								Gson gson = new Gson();
								list = gson.fromJson(result, listType);
								// An empty page means the end was reached: loading is turned off
								// and the page number is lowered, e.g. page 3 back to 2.
								if(list==null||list.size()==0){
									listView.setPullLoadEnable(false);
									setPagesBackByErr(what);
								}else{
									allList.addAll(list);
									if(list.size()>=10){
										listView.setPullLoadEnable(true);
									}else{
										listView.setPullLoadEnable(false);
									}
									adapter.notifyDataSetChanged();
								}
								listView.stopLoadMore();
						}
					}
				} else {

					setPagesBackByErr(what);
					showError(this,"服务端异常，访问出错");
				}
			}else {

				setPagesBackByErr(what);
				showError(this,"服务端异常，访问出错");
			}
			if (wait != null) {
				wait.cancel();
			}
			break;
		}
	}
	
	private void setPagesBackByErr(String what){
		if (wait != null) {
			wait.cancel();
		}
		listView.stopLoadMore();
		// Only a load-more raised the counter, so only that case is undone; a failed first search
		// keeps page 1.
		if("orderMore".equals(what)){
			--orderPages;	
		}
	}
	
	@Override
	public void onRefresh() {
		
	}

	@Override
	public void onLoadMore() {
		// Any spinner still showing is cancelled before it is shown again.
		if (wait == null) {
			wait = new WaitAnimation(mContext);
		}else{
			wait.cancel();
		}
		// The query is read again from the box, so the next page uses whatever text is there now,
		// not necessarily the text of the first search.
		query = ol_serach_et.getText().toString();
		if(query != null && query.length()>0){
			wait.show();
			AsyncLoader.getInstance(mContext).singleLoad(listener,"orderMore");
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returnVal = false;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
		//按下的如果是BACK
		    hideKeyboard(ol_serach_et);
		    this.finish();
		    // Returning true consumes the back key, so the default handling does not run after
		    // finish.
		    returnVal = true; 
		} else {
		    returnVal = super.onKeyDown(keyCode, event); 
		}
		return returnVal;
	}
	
}
