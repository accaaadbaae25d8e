/*
 * Shows the list of approvals still awaiting action, one page at a time, and opens the detail
 * screen for a tapped row. Each load is run through AsyncLoader under one of three tags:
 * "approvaling" on resume, "approvalingRefresh" on pull-down and "approvalingMore" on pull-up or
 * footer tap. onRun builds the POST for a tag and onFinish applies the JSON reply to allList, the
 * list the adapter was built on. The static page counter is reset to 1 for the first two tags and
 * advanced for "approvalingMore". setPagesBackByErr steps the counter back when a "more" request
 * fails or returns nothing.
 */
package com.renvovik.oppein.ui.approval;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvovik.oppein.OppeInApp;
import com.renvovik.oppein.R;
import com.renvovik.oppein.adapter.ApprovalAdapter;
import com.renvovik.oppein.entity.ApprovalInfo;
import com.renvovik.oppein.net.AsyncLoader;
import com.renvovik.oppein.net.HttpRequestUtils;
import com.renvovik.oppein.utils.ConstParam;
import com.renvovik.oppein.utils.WaitAnimation;
import com.renvovik.oppein.widget.MyNotice;
import com.renvovik.oppein.widget.XListView;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;

@SuppressLint("SimpleDateFormat")
public class ApprovalPendingFragment extends Fragment implements AsyncLoader.OnAsyncLoadedListener,XListView.IXListViewListener {

		/**
		 * Set to the host activity in onCreateView; showError later casts it to ApprovalActivity,
		 * so the fragment only works inside that activity.
		 */
		private Context mContext;
		private XListView listView;
		/**
		 * Formats the "last refreshed" label as month-day plus 24-hour time.
		 */
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm:ss");
		private ApprovalAdapter adapter;
		private LinkedList<ApprovalInfo> allList;
		/**
		 * Page number for the next request; static, so every instance of this fragment shares it
		 * and it outlives a recreated fragment.
		 */
		private static int approvalingPages = 1;
		private WaitAnimation wait;
		/**
		 * Holds this fragment so the anonymous click listener below can hand it to singleLoad.
		 */
		private AsyncLoader.OnAsyncLoadedListener listener;
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			mContext = getActivity();
			listener = this;
			return inflater.inflate(R.layout.fragment_approval, container, false);
		}
		
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			listView = (XListView) getView().findViewById(R.id.listview_approval);
			listView.setXListViewListener(this);
			// Pull-up loading starts on; onFinish turns it off once a page comes back with fewer
			// than 10 items.
			listView.setPullLoadEnable(true);
			// One list instance for the fragment's life; onFinish clears and refills it instead of
			// replacing it, because the adapter is given this same list.
			allList = new LinkedList<ApprovalInfo>();
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// XListView puts a header row at position 0, so item positions are shifted by
					// one, and position size+1 is the footer row. With 10 items, positions 1..10
					// open items 0..9, and position 11 loads the next page; the header opens nothing.
					if(position >= 1 && allList.size() >= position){
						ApprovalInfo approvalInfo = allList.get(position-1);
						startActivity(new Intent(mContext,ApprovalDetailActivity.class)
						.putExtra("orderId", approvalInfo.getOrderId())
						.putExtra("status", approvalInfo.getStatus())
						.putExtra("isApproval", false));
					}else if(allList.size()+1 == position){
						// One spinner at a time: reuse the existing one, dismissing it before
						// showing it again.
						if(wait == null){
							wait = new WaitAnimation(mContext);
						}else{
							wait.cancel();
						}
						wait.show();
						AsyncLoader.getInstance(mContext).singleLoad(listener, "approvalingMore");
					}
				}
			});
		}
		
		@Override
		public void onResume() {
			super.onResume();
			// Runs each time the fragment becomes visible, such as on return from the detail
			// screen, so the first page is reloaded.
			wait = new WaitAnimation(mContext);
			wait.show();
			AsyncLoader.getInstance(mContext).singleLoad(this, "approvaling");
		}
		
		@Override
		public String onRun(String tag) throws Exception {
			// Stays null for any tag not handled below.
			String postData=null;
			if("approvaling".equals(tag)||"approvalingRefresh".equals(tag)){
				// The first load and a refresh both start over from page 1.
				approvalingPages = 1;
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("pages", String.valueOf(approvalingPages));
				map.put("userId", OppeInApp.getUserId_2());
				map.put("isApprove", "0");
				postData=HttpRequestUtils.doPost(ConstParam.ApprovalURL, map);
			}else if("approvalingMore".equals(tag)){
				// Advanced before the request is sent; if it fails, setPagesBackByErr undoes this.
				// With page 1 shown, this asks for 2, and after a failure the counter is back at 1
				// so a retry asks for 2 again.
				approvalingPages++;
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("pages", String.valueOf(approvalingPages));
				map.put("userId", OppeInApp.getUserId_2());
				map.put("isApprove", "0");
				postData=HttpRequestUtils.doPost(ConstParam.ApprovalURL, map);
			}
			return postData;
		}

		@Override
		public void onFinish(int code, String result,String tag) throws UnsupportedEncodingException {
			// Codes 1 to 3 are error results from AsyncLoader; each rolls back the page counter
			// for a "more" request, stops the list indicators and shows its notice.
			switch (code) {
			case 1:
				setPagesBackByErr(tag);
				showError("服务端异常，访问出错");
				break;
			case 2:
				setPagesBackByErr(tag);
				showError("连接服务端异常,请检查设备网络");
				break;
			case 3:
				setPagesBackByErr(tag);
				showError("网络请求数据不完整,请联系开发");
				break;
			default:
				// Any other code, or a null body, is handled as a server error.
				if (code == 200 && result != null ) {
					if("approvaling".equals(tag)){
						Type listType = new TypeToken<LinkedList<ApprovalInfo>>() {}.getType();
						Gson gson = new Gson();
						// fromJson can return null, for example on an empty body, hence the check
						// before addAll.
						LinkedList<ApprovalInfo> list = gson.fromJson(result, listType);
						allList.clear();
						if(list != null){
							allList.addAll(list);
						}
						if(allList != null && allList.size() != 0){
							adapter = new ApprovalAdapter(mContext,allList,false);
							listView.setAdapter(adapter);
							// A page of 10 is taken as full, so more may follow; with 7 items the
							// pull-up loader is turned off.
							if(allList.size() >= 10){
								listView.setPullLoadEnable(true);
							}else{
								listView.setPullLoadEnable(false);
							}
						}else{
							// An empty first page keeps any adapter from an earlier load and
							// notifies it, so the now-empty list is drawn.
							if(adapter != null){
								adapter.notifyDataSetChanged();
							}
							showError("暂无数据");
						}
					}else if("approvalingRefresh".equals(tag)){
						Type listType = new TypeToken<LinkedList<ApprovalInfo>>() {}.getType();
						Gson gson = new Gson();
						LinkedList<ApprovalInfo> list = gson.fromJson(result, listType);
						allList.clear();
						if(list != null){
							allList.addAll(list);
						}
						// The same 10-item rule as the first load decides whether pull-up loading
						// stays on.
						if(allList.size() >= 10){
							listView.setPullLoadEnable(true);
						}else{
							listView.setPullLoadEnable(false);
						}
						// the first load may have returned nothing, so no adapter exists yet
						if(adapter == null){
							adapter = new ApprovalAdapter(mContext,allList,false);
							listView.setAdapter(adapter);
						}else{
							adapter.notifyDataSetChanged();
						}
						String time = sdf.format(new Date());
						listView.setRefreshTime(time);
						// Stops the pull-down indicator that onRefresh started.
						listView.stopRefresh();
					}else if("approvalingMore".equals(tag)){
						Type listType = new TypeToken<LinkedList<ApprovalInfo>>() {}.getType();
						Gson gson = new Gson();
						LinkedList<ApprovalInfo> list = gson.fromJson(result, listType);
						// A new page is appended after the rows already shown.
						if(list != null && list.size() != 0){
							allList.addAll(list);
							// Decided from the size of the new page, not the total: 10 shown plus
							// a page of 4 turns pull-up loading off.
							if(list.size() >= 10){
								listView.setPullLoadEnable(true);
							}else{
								listView.setPullLoadEnable(false);
							}
							adapter.notifyDataSetChanged();
						}else{
							// An empty page means the end of the list, so loading is turned off
							// and the counter goes back to the last page that had data.
							listView.setPullLoadEnable(false);
							setPagesBackByErr(tag);
						}
						listView.stopLoadMore();
					}
				}else {
					setPagesBackByErr(tag);
					showError("服务端异常，访问出错");
				}
				// The spinner is dismissed after every reply that reaches this branch.
				if (wait != null){
					wait.cancel();
				}
				break;
			}
		}
		
		/**
		 * Shared cleanup after a failed or empty reply: it stops both list indicators whatever the
		 * tag, and steps the page counter back only for "approvalingMore".
		 */
		private void setPagesBackByErr(String tag){
			if (wait != null){
				wait.cancel();
			}
			listView.stopRefresh();
			listView.stopLoadMore();
			if("approvalingMore".equals(tag)){
				approvalingPages--;
			}
		}
		
		/**
		 * Shows the text in a notice, then a background thread waits one second and closes the
		 * notice on the UI thread through the host activity.
		 */
		public void showError(String errorText){
			final MyNotice myNotice = new MyNotice(mContext);
			myNotice.setText(errorText);
			myNotice.show();
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					((ApprovalActivity) mContext).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							myNotice.cancel();
						}
					});
				}
			}).start();
		}
		
		@Override
		public void onRefresh() {
			// Same spinner handling as the footer tap, then a page-1 reload under the refresh tag.
			if(wait == null){
				wait = new WaitAnimation(mContext);
			}else{
				wait.cancel();
			}
			wait.show();
			AsyncLoader.getInstance(mContext).singleLoad(this, "approvalingRefresh");
		}
		
		@Override
		public void onLoadMore() {
			// Spinner handling as in onRefresh, followed by a request for the next page.
			if(wait == null){
				wait = new WaitAnimation(mContext);
			}else{
				wait.cancel();
			}
			wait.show();
			AsyncLoader.getInstance(mContext).singleLoad(this, "approvalingMore");
		}
	}
