/*
 * Shows two paged customer lists on one screen, the user's own customers and the ones they follow,
 * switched by the two title-bar buttons. A pull refresh or load-more on either XListView calls
 * postForData. postForData sends the page request on a worker thread and answers through handler
 * with either an error code or the JSON body tagged with the list type. The handler parses the
 * page into data1 or data2, shows that list and ends the loading state. Tapping a row opens
 * CustomerDetail, and a 1212 result from it makes onResume reload the current list.
 */
package com.renvovik.oppein.ui.customer;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvovik.oppein.R;
import com.renvovik.oppein.adapter.CustomerAdapter;
import com.renvovik.oppein.entity.MyCustomer;
import com.renvovik.oppein.imchathx.HxBaseActivity;
import com.renvovik.oppein.net.HttpRequestUtils;
import com.renvovik.oppein.utils.ConstParam;
import com.renvovik.oppein.utils.WaitAnimation;
import com.renvovik.oppein.widget.TitleBarView;
import com.renvovik.oppein.widget.XListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CustomerCenter extends HxBaseActivity {
	
	private TitleBarView tb;
	private XListView myListView1;
	private XListView myListView2;
	/**
	 * Negative message codes, so they cannot clash with the list types 1 and 2 that handler also
	 * receives in msg.what.
	 */
	private final int ERROR_REQUEST = -1;
	private final int ERROR_IO = -2;
	private final int ERROR_PROTOCOL = -3;
	private WaitAnimation wait;
	private CustomerAdapter myAdapter1;
	private CustomerAdapter myAdapter2;
	/**
	 * Backing lists shared with the adapters. Pages are appended here and cleared on refresh, so
	 * their size also decides which page is requested next.
	 */
	private List<MyCustomer> data1 = new ArrayList<MyCustomer>();
	private List<MyCustomer> data2 = new ArrayList<MyCustomer>();
	/**
	 * Which list is current: 1 for my customers, 2 for followed ones. initData and onResume reload
	 * only that one.
	 */
	private int showType = 1;
	/**
	 * Set when CustomerDetail returns 1212, and cleared by setShowType, which every refresh passes
	 * through.
	 */
	private boolean isNeedToRefresh = false;
	
	public int getShowType() {
		return showType;
	}

	/**
	 * Called from each list's onRefresh, so starting a refresh also consumes a pending reload
	 * request.
	 */
	public void setShowType(int showType) {
		this.showType = showType;
		this.isNeedToRefresh = false;
	}

	/**
	 * Guards refreshData against overlapping refreshes, and handler resets it after any reply,
	 * success or error. Load-more does not check it.
	 */
	private boolean isLoading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_questioncenter);

		setContentView(R.layout.activity_questioncenter);
		myListView1 = ((XListView) findViewById(R.id.list_undone));
		myListView2 = ((XListView) findViewById(R.id.list_unvisit));
		
		// The adapters hold data1 and data2 themselves, so changing those lists and calling
		// notifyDataSetChanged updates the rows.
		myAdapter1 = new CustomerAdapter(this,data1);
		myAdapter2 = new CustomerAdapter(this,data2);

		initTitle();
		initListView1();
		initListView2();
		wait = new WaitAnimation(this);

		// Must come after wait is created, because the refresh it triggers ends in postForData
		// calling wait.show().
		initData();

	}

	/**
	 * Both lists stay hidden until a reply arrives, and changeUi then shows only the list that was
	 * loaded.
	 */
	private void goneTheListView() {
		myListView1.setVisibility(View.GONE);
		myListView2.setVisibility(View.GONE);

	}

	private void initTitle() {
		tb = ((TitleBarView) findViewById(R.id.title_bar));
		tb.getTitleLeft().setText("我的客户");
		tb.getTitleRight().setText("我的关注");

		// The left button starts disabled because the first load shows list 1. Each button
		// disables itself and enables the other, so only the inactive tab can be clicked.
		tb.getTitleLeft().setEnabled(false);
		tb.getTitleLeft().setOnClickListener(
				new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						goneTheListView();
						tb.getTitleLeft().setEnabled(false);
						tb.getTitleRight().setEnabled(true);
						// Goes through the list's own refresh listener so that showType, pull-load
						// state and clearing the data are all handled in one place.
						myListView1.getmListViewListener().onRefresh();
					}
				});
		tb.getTitleRight().setOnClickListener(
				new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						goneTheListView();
						tb.getTitleLeft().setEnabled(true);
						tb.getTitleRight().setEnabled(false);
						myListView2.getmListViewListener().onRefresh();
					}
				});
		tb.getBackDescribe().setText("主界面");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads only after CustomerDetail reported a change; otherwise returning from a detail
		// screen keeps the pages already loaded.
		if (isNeedToRefresh){
			initData();
		}
	}
	
	private void initData() {
		goneTheListView();
		switch (showType) {
		case 1:
			myListView1.getmListViewListener().onRefresh();
			break;
		case 2:
			myListView2.getmListViewListener().onRefresh();
			break;
		default:
			break;
		}
	}

	private void initListView1() {
		myListView1.setAdapter(myAdapter1);
		myListView1.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				setShowType(1);
				refreshData(data1, 1, myListView1);
			}

			@Override
			public void onLoadMore() {
				postForData(data1, 1, myListView1);
			}
		});
		myListView1
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Item positions run one ahead of the data index, so position 1 is
						// data1.get(0).
						MyCustomer mc = data1.get(position - 1);
						String customerId = mc
								.getCustId();

						Intent intent = new Intent(CustomerCenter.this,
								CustomerDetail.class);
						intent.putExtra("customerId", customerId);
						intent.putExtra("backto", "我的客户");
						// Request code 1 is not checked in onActivityResult; only the result code
						// matters there.
						startActivityForResult(intent, 1);
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 1212 is the result CustomerDetail sets after a successful follow or unfollow.
		if (resultCode == 1212){
			isNeedToRefresh = true;
		}
	}

	private void initListView2() {
		myListView2.setAdapter(myAdapter2);

		myListView2.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				setShowType(2);
				refreshData(data2, 2, myListView2);
			}

			@Override
			public void onLoadMore() {
				postForData(data2, 2, myListView2);
			}
		});
		myListView2
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						MyCustomer mc = data2
								.get(position - 1);
						String customerId = mc
								.getCustId();

						Intent intent = new Intent(CustomerCenter.this,
								CustomerDetail.class);
						intent.putExtra("customerId", customerId);
						intent.putExtra("backto", "我的关注");
						startActivityForResult(intent, 1);
					}
				});
	}

	private void stopLoad(XListView mylistView) {
		mylistView.stopRefresh();
		mylistView.stopLoadMore();
		mylistView.setRefreshTime("刚刚");
	}

	private void postForData(final List<MyCustomer> data, final int type,
			final XListView myListView) {

		wait.show();
		new Thread(new Runnable() {
			public void run() {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				// Page numbers start at 1 and assume 10 rows per page: 0 loaded rows ask for page
				// 1, 20 ask for page 3, and 15 ask for page 2.
				int pages = data.size() / 10 + 1;
				nameValuePairs.add(new BasicNameValuePair("userId", userId));
				nameValuePairs.add(new BasicNameValuePair("pages", pages + ""));
				// isAttention is "0" for list 1 and "1" for list 2; any other type sends no
				// isAttention at all.
				switch (type) {
				case 1:
					setParams("0", nameValuePairs);
					break;
				case 2:
					setParams("1", nameValuePairs);
					break;
				default:
					break;
				}
				String con = HttpRequestUtils.doPost(ConstParam.GetList_URL, nameValuePairs);
				// doPost's reply is either one of the codes "1", "2", "3" or the JSON body. Each
				// code becomes a negative message, and anything else is forwarded with what set to
				// the list type.
				if (con.equals("1")) {
					Message msg_error1 = handler.obtainMessage();
					msg_error1.what = ERROR_REQUEST;
					handler.sendMessage(msg_error1);
				} else if (con.equals("2")) {
					Message msg_error2 = handler.obtainMessage();
					msg_error2.what = ERROR_IO;
					handler.sendMessage(msg_error2);
				} else if (con.equals("3")) {
					Message msg_error3 = handler.obtainMessage();
					msg_error3.what = ERROR_PROTOCOL;
					handler.sendMessage(msg_error3);
				} else {
					Message msg = handler.obtainMessage();
					msg.what = type;
					msg.obj = con;
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * Clears the list before the request, so the page computed in postForData is page 1. Also
	 * re-enables pull-load, which an earlier short page may have turned off.
	 */
	private void refreshData(List<MyCustomer> data, int type,
			XListView myListView) {
		if (!isLoading) {
			isLoading = true;
			myListView.setPullLoadEnable(true);
			data.clear();
			postForData(data, type, myListView);
		}
	}

	/**
	 * Created during field initialisation on the main thread, so its messages run there and may
	 * touch views, unlike postForData's worker.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			String myJson = (String) msg.obj;

			// Hides both lists on every reply, so an error leaves nothing shown while a success
			// shows only the list it filled.
			myListView1.setVisibility(View.GONE);
			myListView2.setVisibility(View.GONE);
			switch (msg.what) {
			case ERROR_REQUEST:

				showError("服务端异常，访问出错");
				break;

			case ERROR_IO:
				showError("连接服务端异常,请检查设备网络");
				break;

			case ERROR_PROTOCOL:
				showError("网络请求数据不完整,请联系开发");
				break;
			case 1:
				changeUi(myJson, myListView1, myAdapter1, data1);
				stopLoad(myListView1);
				break;
			case 2:
				changeUi(myJson, myListView2, myAdapter2, data2);
				stopLoad(myListView2);

				break;
			default:
				break;
			}
			// Reset on every outcome, so a new refresh can start even after an error.
			isLoading = false;
			if (wait.isShowing()&&!isfinished) {
				wait.cancel();
			}
		}
	};

	private void setParams(String status, List<NameValuePair> nameValuePairs) {
		nameValuePairs.add(new BasicNameValuePair("isAttention", status));
	}

	private void changeUi
	(String myJson, XListView myListView, CustomerAdapter myAdapter, List<MyCustomer> data) {
		// Rows are appended before the adapter is notified. The 暂无数据 message appears only when the
		// list is still empty after appending.
		getDataByJson(myJson, myListView, data);
		myListView.setVisibility(View.VISIBLE);
		myAdapter.notifyDataSetChanged();
		
		if (data.size() == 0) {
			showError("暂无数据");
		}

	}

	private void getDataByJson(String json, final XListView mylistView,
			List<MyCustomer> data)
	{
		List<MyCustomer> myDataInfo = new ArrayList<MyCustomer>();
		Gson gson = new Gson();
		myDataInfo = gson.fromJson(json, new TypeToken<List<MyCustomer>>() {
		}.getType());
		// An empty page means there is nothing left, so pull-load is turned off and load-more
		// stops being offered.
		if (myDataInfo.size() == 0) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					mylistView.setPullLoadEnable(false);
				}
			});
		} else {
			data.addAll(myDataInfo);
			// fewer than a full page means there is nothing more to load
			if (myDataInfo.size() < 10) {
				
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						mylistView.setPullLoadEnable(false);
					}
				});
				
			}
		}
	}

	// 显示错误
	protected void showError(String string) {

		// Delegates to the two-argument showError with this activity as context.
		showError(this, string);
	}

}
