/*
 * Shows three paged question lists, one per showType (1, 2, 3), each with its own XListView,
 * adapter and backing list. Title-bar tabs and the two buttons hide all lists and call the chosen
 * list's onRefresh listener. That listener records showType, clears the list's data and starts
 * postForData; load-more calls postForData directly to append the next page. The background thread
 * sends the reply to the handler, which hides every list, fills the matching one through changeUi
 * and shows only that list, or shows an error. isLoading blocks overlapping refreshes, and
 * isNeedToRefresh makes onResume reload the current list.
 */
package com.renvovik.oppein.ui.question;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvovik.oppein.R;
import com.renvovik.oppein.adapter.QuestionAdapter;
import com.renvovik.oppein.entity.MyQuestion;
import com.renvovik.oppein.imchathx.HxBaseActivity;
import com.renvovik.oppein.net.HttpRequestUtils;
import com.renvovik.oppein.utils.ConstParam;
import com.renvovik.oppein.utils.WaitAnimation;
import com.renvovik.oppein.widget.TitleBarView;
import com.renvovik.oppein.widget.XListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class QuestionCenter extends HxBaseActivity {
	private TitleBarView tb;
	private Button unvisit, visit;
	private LinearLayout ll;
	/**
	 * The lists, adapters and data lists are numbered alike: 1 is list_undone, 2 is list_unvisit
	 * and 3 is list_visit. The same number is used as showType, as the handler's success code and
	 * to pick the status parameter.
	 */
	private XListView myListView1, myListView2, myListView3;
	private QuestionAdapter myAdapter1, myAdapter2, myAdapter3;
	private WaitAnimation wait;
	private final int ERROR_REQUEST = -1;
	private final int ERROR_IO = -2;// 连接服务器出错
	private final int ERROR_PROTOCOL = -3;
	private List<MyQuestion> data1 = new ArrayList<MyQuestion>();
	private List<MyQuestion> data2 = new ArrayList<MyQuestion>();
	private List<MyQuestion> data3 = new ArrayList<MyQuestion>();
	// 当前显示的列表 1.list_undone 2.list_unvisit 3.list_visit
	private int showType = 1;
	/**
	 * Set when a detail screen returns result code 1212, read in onResume, and cleared again by
	 * setShowType when a refresh starts.
	 */
	private boolean isNeedToRefresh = false;
	/**
	 * Set only by refreshData and cleared by the handler after any reply, so a pull-to-refresh
	 * while a refresh is pending is ignored; load-more neither checks nor sets it.
	 */
	private boolean isLoading = false;

	public int getShowType() {
		return showType;
	}

	/**
	 * Called from each list's onRefresh, so showType names the list last refreshed, and initData
	 * reloads that one.
	 */
	public void setShowType(int showType) {
		this.showType = showType;
		isNeedToRefresh = false;
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			String myJson = (String) msg.obj;
			// Every list is hidden first and only a success case shows one again, so after an
			// error no list is visible.
			myListView1.setVisibility(View.GONE);
			myListView2.setVisibility(View.GONE);
			myListView3.setVisibility(View.GONE);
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
			case 3:
				changeUi(myJson, myListView3, myAdapter3, data3);
				stopLoad(myListView3);
				break;
			default:
				break;
			}
			isLoading = false;
			if (wait.isShowing() && !isfinished) {
				wait.cancel();
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_questioncenter);
		myListView1 = (XListView) findViewById(R.id.list_undone);
		myListView2 = (XListView) findViewById(R.id.list_unvisit);
		myListView3 = (XListView) findViewById(R.id.list_visit);
		myAdapter1 = new QuestionAdapter(this, data1);
		myAdapter2 = new QuestionAdapter(this, data2);
		myAdapter3 = new QuestionAdapter(this, data3);
		wait = new WaitAnimation(this);
		initTitle();
		initBts();
		initListView1();
		initListView2();
		initListView3();
		initData();

	}

	private void initListView1() {
		myListView1.setAdapter(myAdapter1);
		myListView1.setXListViewListener(new XListView.IXListViewListener() {

			public void onRefresh() {
				setShowType(1);
				refreshData(data1, 1, myListView1);
			}

			public void onLoadMore() {
				postForData(data1, 1, myListView1);

			}
		});
		myListView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				String questionId = data1.get(position - 1).getQuestionId();
				Intent intent = new Intent(QuestionCenter.this,
						QuestionDetail.class);
				intent.putExtra("questionId", questionId);
				intent.putExtra("backto", "未完成");
				// Only this list opens the detail for a result (request code 1), so only returns
				// from the first list can set isNeedToRefresh.
				startActivityForResult(intent, 1);

			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code is not checked; any result of 1212 triggers a reload on the next
		// resume.
		if (resultCode == 1212) {
			isNeedToRefresh = true;
		}
	}

	private void initListView2() {
		myListView2.setAdapter(myAdapter2);
		myListView2.setXListViewListener(new XListView.IXListViewListener() {

			public void onRefresh() {
				setShowType(2);
				refreshData(data2, 2, myListView2);

			}

			public void onLoadMore() {
				postForData(data2, 2, myListView2);

			}
		});
		myListView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				String questionId = data2.get(position - 1).getQuestionId();
				Intent intent = new Intent(QuestionCenter.this,
						QuestionDetail.class);
				intent.putExtra("questionId", questionId);
				intent.putExtra("backto", "已完成");
				startActivity(intent);

			}
		});
	}

	private void initListView3() {
		myListView3.setAdapter(myAdapter3);
		myListView3.setXListViewListener(new XListView.IXListViewListener() {

			public void onRefresh() {
				setShowType(3);
				refreshData(data3, 3, myListView3);
			}

			public void onLoadMore() {
				postForData(data3, 3, myListView3);

			}
		});
		myListView3.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				String questionId = data3.get(position - 1).getQuestionId();
				Intent intent = new Intent(QuestionCenter.this,
						QuestionDetail.class);
				intent.putExtra("questionId", questionId);
				intent.putExtra("backto", "已完成");
				startActivity(intent);

			}
		});

	}

	private void goneTheListView() {
		myListView1.setVisibility(View.GONE);
		myListView2.setVisibility(View.GONE);
		myListView3.setVisibility(View.GONE);
	}

	/**
	 * The two buttons in ll switch between lists 2 and 3; the disabled button marks the list being
	 * shown.
	 */
	private void initBts() {
		ll = (LinearLayout) findViewById(R.id.ll);
		unvisit = (Button) findViewById(R.id.bt_unvisit);
		unvisit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goneTheListView();
				visit.setEnabled(true);
				unvisit.setEnabled(false);
				myListView2.getmListViewListener().onRefresh();

			}
		});
		visit = (Button) findViewById(R.id.bt_visit);
		visit.setEnabled(false);
		visit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goneTheListView();
				visit.setEnabled(false);
				unvisit.setEnabled(true);
				myListView3.getmListViewListener().onRefresh();
			}
		});

	}

	private void initTitle() {
		tb = (TitleBarView) findViewById(R.id.title_bar);
		tb.getTitleLeft().setText("未完成");
		tb.getTitleRight().setText("已完成");
		tb.getTitleLeft().setEnabled(false);
		tb.getTitleLeft().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				goneTheListView();
				tb.getTitleLeft().setEnabled(false);
				tb.getTitleRight().setEnabled(true);
				// The button row ll is used only for lists 2 and 3, so it is hidden here and shown
				// by the right tab.
				ll.setVisibility(View.GONE);
				myListView1.getmListViewListener().onRefresh();

			}
		});
		tb.getTitleRight().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goneTheListView();
				tb.getTitleLeft().setEnabled(true);
				tb.getTitleRight().setEnabled(false);
				// The right tab always opens list 2, so the buttons are reset to match: unvisit
				// disabled, visit enabled.
				unvisit.setEnabled(false);
				visit.setEnabled(true);
				ll.setVisibility(View.VISIBLE);
				myListView2.getmListViewListener().onRefresh();

			}
		});
		tb.getBackDescribe().setText("主界面");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs right after onCreate, but the flag starts false, so the first load
		// comes only from onCreate's initData.
		if (isNeedToRefresh) {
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
		case 3:
			myListView3.getmListViewListener().onRefresh();
			break;

		default:
			break;
		}
	}

	private void stopLoad(XListView mylistView) {
		mylistView.stopRefresh();
		mylistView.stopLoadMore();
		mylistView.setRefreshTime("刚刚");
	}

	private void postForData(final List<MyQuestion> data, final int type,
			final XListView myListView) {
		wait.show();
		new Thread(new Runnable() {

			@Override
			public void run() {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				// Pages hold five items and are numbered from 1, based on the items already held:
				// 0 items gives page 1, 5 gives 2, and 7 gives 7/5+1 = 2. data is read here on the
				// background thread, while the handler appends to it on the main thread.
				int pages = data.size() / 5 + 1;
				nameValuePairs.add(new BasicNameValuePair("userId", userId));
				nameValuePairs.add(new BasicNameValuePair("pages", pages + ""));
				// The list type sets the status field: 1 sends "0", 2 sends "1" and 3 sends "2";
				// any other type sends no status.
				switch (type) {
				case 1:
					setParams("0", nameValuePairs);
					break;
				case 2:
					setParams("1", nameValuePairs);
					break;
				case 3:
					setParams("2", nameValuePairs);
					break;
				default:
					break;
				}
				String con = HttpRequestUtils.doPost(
						ConstParam.GetQuestionList_URL, nameValuePairs);
				// "1", "2" and "3" become error codes; any other reply is sent with what set to
				// the list type, so the handler updates the right list.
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
	 * Clearing data first makes the page number come out as 1, so a refresh replaces the list
	 * instead of appending. Load-more is turned back on because getDataByJson may have turned it
	 * off at the end of the last set.
	 */
	private void refreshData(final List<MyQuestion> data, int type,
			final XListView myListView) {
		if (!isLoading) {
			isLoading = true;
			myListView.setPullLoadEnable(true);
			data.clear();
			postForData(data, type, myListView);

		}
	}

	private void setParams(String status, List<NameValuePair> nameValuePairs) {
		nameValuePairs.add(new BasicNameValuePair("status", status));
	}

	/**
	 * Rows are appended before notifyDataSetChanged so the adapter is told after they are in
	 * place. The empty notice checks the whole list, so it shows only when no page has yielded any
	 * items, not when a later page comes back empty.
	 */
	private void changeUi(String myJson, XListView myListView,
			QuestionAdapter myAdapter, List<MyQuestion> data) {
		getDataByJson(myJson, myListView, data);
		myListView.setVisibility(View.VISIBLE);
		myAdapter.notifyDataSetChanged();
		if (data.size() == 0) {
			showError("暂无数据");
		}
	}

	/**
	 * A page with fewer than five items, or none, is taken as the last one and turns load-more
	 * off. For example, 3 items are appended and load-more is switched off, while 5 items leave it
	 * on for the next page.
	 */
	private void getDataByJson(String json, XListView mylistView,
			List<MyQuestion> data) {
		List<MyQuestion> myDataInfo = new ArrayList<MyQuestion>();
		Gson gson = new Gson();
		Type listType = new TypeToken<List<MyQuestion>>() {

		}.getType();
		myDataInfo = gson.fromJson(json, listType);
		if (myDataInfo.size() == 0) {
			mylistView.setPullLoadEnable(false);
		} else {
			data.addAll(myDataInfo);
			if (myDataInfo.size() < 5) {
				mylistView.setPullLoadEnable(false);
			}
		}
	}

	/**
	 * Passes this activity as the context to the two-argument showError.
	 */
	protected void showError(String string) {
		showError(this, string);
	}
}
