/*
 * Browses a two-level product category tree kept in a local table through ProductDao, and syncs
 * that table with the server. initdata checks the cache on a worker thread; when the cache is
 * empty or no sync time is stored, it clears the table and starts a full download through
 * postForData. postForData sends the stored lastTime, merges the returned inserts, updates and
 * deletes through saveData, reloads productList and signals handler. handler runs on the main
 * thread and calls initDirectory, which fills the two directory lists and the product list from
 * the DAO. The "lastTime" preference is shared state: an empty value means the next sync is a full
 * reload.
 */
package com.renvovik.oppein.ui.product;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.renvovik.oppein.R;
import com.renvovik.oppein.adapter.ProductCenterAdapter;
import com.renvovik.oppein.adapter.ProductDirectoryAdapter;
import com.renvovik.oppein.adapter.ProductDirectoryAdapter2;
import com.renvovik.oppein.db.ProductDao;
import com.renvovik.oppein.entity.MyProduct;
import com.renvovik.oppein.entity.MyProductData;
import com.renvovik.oppein.imchathx.HxBaseActivity;
import com.renvovik.oppein.net.HttpRequestUtils;
import com.renvovik.oppein.utils.CheckUtils;
import com.renvovik.oppein.utils.ConstParam;
import com.renvovik.oppein.utils.WaitAnimation;
import com.renvovik.oppein.widget.TitleBarView;
import com.renvovik.oppein.widget.XListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ProductCenter extends HxBaseActivity {

	private TitleBarView tb;
	private WaitAnimation wait;
	private XListView listView1;
	private ListView directory1;
	private ListView directory2;
	/**
	 * Backs myAdapter1 and is only changed in place with clear/addAll, so the adapter built in
	 * initListView keeps showing it.
	 */
	private List<MyProduct> data1 = new ArrayList<MyProduct>();
	/**
	 * Reassigned and given a new adapter on each initDirectory call.
	 */
	private List<MyProduct> directoryData1 = new ArrayList<MyProduct>();
	/**
	 * Reassigned in initDirectory but changed in place in the level-1 click listener, because
	 * pdAdapter2 already holds this list.
	 */
	private List<MyProduct> directoryData2 = new ArrayList<MyProduct>();
	private ProductCenterAdapter myAdapter1;
	private ProductDirectoryAdapter pdAdapter1;
	private ProductDirectoryAdapter2 pdAdapter2;

	private LinearLayout conditions;
	private ImageButton dismiss;
	private Button open_close;
	private TextView d_tv1;
	private TextView d_tv2;
	public AlertDialog alertDialog;

	private final int ERROR_REQUEST = -1;
	private final int ERROR_IO = -2;
	private final int ERROR_PROTOCOL = -3;
	private final int OK = 10;
	private final int REQUEST = 11;


	/**
	 * Written on a worker thread in initdata and postForData, then read in handler after the
	 * matching message is sent.
	 */
	private List<MyProduct> productList;

	private SharedPreferences sp = null;
	private static final String LASTTIME = "lastTime";

	/**
	 * true selects the left title tab and parent id "1"; false selects the right tab and parent id
	 * "2".
	 */
	private boolean tag = true;// 展示两种不同dict列表状态的标识

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_productcenter);
		directory1 = (ListView) findViewById(R.id.directory1);
		directory2 = (ListView) findViewById(R.id.directory2);
		d_tv1 = (TextView) findViewById(R.id.level1);
		d_tv2 = (TextView) findViewById(R.id.level2);
		wait = new WaitAnimation(ProductCenter.this);
		initTitleBar();
		// Must run before initdata, since initDirectory and handler use myAdapter1 and listView1.
		initListView();
		initConditions();
		initdata(); 

	}

	/**
	 * Loads the level-2 entries under parent "1" or "2", then the children of the first entry,
	 * then the products under the first child. Example: with entries A and B, where A has children
	 * A1 and A2, it shows A, A1 and A1's products.
	 */
	private void initDirectory() {
		if (tag) {
			directoryData1 = ProductDao.getInstance(ProductCenter.this)
					.getItemByparentIdandlevel("1", "2");
		} else {
			directoryData1 = ProductDao.getInstance(ProductCenter.this)
					.getItemByparentIdandlevel("2", "2");
		}
		if (directoryData1.size() == 0) {
			showError("暂无数据");
		} else {
			if (directoryData1.size() > 0) {
				d_tv1.setText(directoryData1.get(0).getCategoryName());
			} else {
				d_tv1.setText("");
			}

			pdAdapter1 = new ProductDirectoryAdapter(ProductCenter.this,
					directoryData1);
			directory1.setAdapter(pdAdapter1);
			directory1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					// Marks the tapped row, then invalidates the list so the highlight is redrawn.
					pdAdapter1.setSelectedItem(position);
					pdAdapter1.notifyDataSetInvalidated();
					d_tv1.setText(directoryData1.get(position).getCategoryName());
					List<MyProduct> data = ProductDao.getInstance(
							ProductCenter.this).getItemByparentId(
							directoryData1.get(position).getCategoryId());
					// Fills directoryData2 in place, because pdAdapter2 was built on this list
					// object.
					directoryData2.clear();
					directoryData2.addAll(data);
					pdAdapter2.notifyDataSetChanged();
					// If the entry has no children, the product list and the second label are
					// cleared. Otherwise the product list shows the first child's products.
					if (data.size() == 0) {
						data1.clear();
						myAdapter1.notifyDataSetChanged();
						d_tv2.setText("");
					} else {
						List<MyProduct> mdata = ProductDao.getInstance(
								ProductCenter.this).getItemByparentId(
								directoryData2.get(0).getCategoryId());
						data1.clear();
						data1.addAll(mdata);
						myAdapter1.notifyDataSetChanged();
						d_tv2.setText(data.get(0).getCategoryName());
					}
					
				}
			});

			directoryData2 = ProductDao.getInstance(ProductCenter.this)
					.getItemByparentId(directoryData1.get(0).getCategoryId());
			if (directoryData2.size() > 0) {
				d_tv2.setText(directoryData2.get(0).getCategoryName());
			} else {
				d_tv2.setText("");
			}

			pdAdapter2 = new ProductDirectoryAdapter2(ProductCenter.this,
					directoryData2);
			directory2.setAdapter(pdAdapter2);
			directory2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					pdAdapter2.setSelectedItem(position);
					pdAdapter2.notifyDataSetInvalidated();
					d_tv2.setText(directoryData2.get(position).getCategoryName());
					List<MyProduct> data = ProductDao.getInstance(
							ProductCenter.this).getItemByparentId(
							directoryData2.get(position).getCategoryId());
					data1.clear();
					data1.addAll(data);
					myAdapter1.notifyDataSetChanged();
					// Choosing a second-level category also closes the filter panel.
					conditions.setVisibility(View.GONE);
				}
			});

			List<MyProduct> data;
			if (directoryData2.size() > 0) {
				data = ProductDao.getInstance(ProductCenter.this)
						.getItemByparentId(directoryData2.get(0).getCategoryId());
			} else {
				data = new ArrayList<MyProduct>();
			}

			data1.clear();
			data1.addAll(data);
			myAdapter1.notifyDataSetChanged();
		}

	}

	private void initdata() {
		wait.show();
		new Thread(new Runnable() {

			@Override
			public void run() {
				productList = ProductDao.getInstance(ProductCenter.this)
						.getItemList();
				// The cache is used only when it has rows and a sync time is stored. Otherwise
				// "opproduct_tb" is emptied, the time is reset to empty, and a full download
				// starts.
				if (productList.size() > 0
						&& !CheckUtils.isEmpty(getLastTime())) {
					Message msg = handler.obtainMessage();
					msg.what = OK;
					handler.sendMessage(msg);
				} else {
					ProductDao.getInstance(ProductCenter.this).deleteAll(
							"opproduct_tb");
					setLastTime(0);
					// Called from this worker thread; postForData starts its own thread for the
					// request.
					postForData(true);
				}
			}
		}).start();
	}

	private void initConditions() {
		conditions = (LinearLayout) findViewById(R.id.conditions);
		open_close = (Button) findViewById(R.id.open_close);
		dismiss = (ImageButton) findViewById(R.id.dismiss);

		open_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the filter panel and swaps the button image to match its state.
				if (conditions.getVisibility() == View.GONE) {
					open_close
							.setBackgroundResource(R.drawable.mail_list_group_chat_pulldown);
					conditions.setVisibility(View.VISIBLE);
				} else {
					open_close
							.setBackgroundResource(R.drawable.mail_list_group_chat_pull);
					conditions.setVisibility(View.GONE);
				}
			}
		});

		dismiss.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				open_close
						.setBackgroundResource(R.drawable.mail_list_group_chat_pull);
				conditions.setVisibility(View.GONE);
			}
		});

	}

	private void initListView() {
		listView1 = (XListView) findViewById(R.id.listview1);

		myAdapter1 = new ProductCenterAdapter(ProductCenter.this, data1);
		listView1.setAdapter(myAdapter1);

		// A pull-down runs an incremental sync through postForData(false). Load-more is disabled,
		// and its callback does nothing.
		listView1.setPullRefreshEnable(true);
		listView1.setPullLoadEnable(false);

		listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position 0 is the list header
				Intent intent = new Intent(ProductCenter.this,
						ProductDetail.class);
				intent.putExtra("categoryId",
						data1.get(position - 1).getCategoryId());
				intent.putExtra("categoryName",
						data1.get(position - 1).getCategoryName());
				startActivity(intent);
			}
		});
		listView1.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				wait.show();
				postForData(false);
			}

			@Override
			public void onLoadMore() {

			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	/**
	 * Ends both pull indicators and sets the refresh-time label.
	 */
	private void stopLoad(XListView mylistView) {
		mylistView.stopRefresh();
		mylistView.stopLoadMore();
		mylistView.setRefreshTime("刚刚");
	}

	private void initTitleBar() {
		tb = (TitleBarView) findViewById(R.id.title_bar);
		tb.getTitleLeft().setText("橱柜");
		tb.getTitleRight().setText("衣柜");
		tb.setBtnLeft(R.drawable.forget_back);
		tb.getTitleLeft().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tb.getTitleLeft().setEnabled(false);
				tb.getTitleRight().setEnabled(true);
				tag = true;
				initDirectory();
			}
		});
		// Starts disabled to match the initial tag = true. The disabled tab marks the category set
		// on screen.
		tb.getTitleLeft().setEnabled(false);
		tb.getTitleRight().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tb.getTitleLeft().setEnabled(true);
				tb.getTitleRight().setEnabled(false);
				tag = false;
				initDirectory();
			}
		});
		tb.getBackDescribe().setText("主界面");
		tb.getbtnRight().setBackgroundResource(
				R.drawable.product_information_icon_update);
		tb.getbtnRight().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// On confirm, the stored time is cleared before initdata runs. initdata therefore
				// sees an empty lastTime, deletes the table and downloads everything.
				alertDialog = new AlertDialog.Builder(ProductCenter.this).create();
				alertDialog.setCancelable(true);
				alertDialog.show();
				Window window = alertDialog.getWindow();
				window.setContentView(R.layout.alertdailog_approval);
				TextView approval_alert_tv = (TextView) window
						.findViewById(R.id.approval_alert_tv);
				TextView approval_alert_tv2 = (TextView) window
						.findViewById(R.id.approval_alert_tv2);
				approval_alert_tv.setText("初始化所需时间");
				approval_alert_tv2.setText("较长是否需要进行初始化刷新？");
				Button alert_ok = (Button) window.findViewById(R.id.alert_ok);
				Button alert_cancel = (Button) window
						.findViewById(R.id.alert_cancel);
				alert_ok.setText("确定");
				alert_cancel.setText("取消");
				alert_ok.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						alertDialog.cancel();
						wait.show();
						setLastTime(0);
						initdata();
					}
				});
				alert_cancel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						alertDialog.cancel();
					}
				});

			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	private void postForData(final boolean firstTime) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				// firstTime sends an empty lastTime, which asks for a full list. Otherwise an
				// empty stored time also clears the table and sends empty, and a stored time is
				// sent as its string.
				if (firstTime) {
					nameValuePairs.add(new BasicNameValuePair("lastTime", ""));
				} else {
					if (CheckUtils.isEmpty(getLastTime())) {
						ProductDao.getInstance(ProductCenter.this).deleteAll(
								"opproduct_tb");
						nameValuePairs
								.add(new BasicNameValuePair("lastTime", ""));
					} else {
						nameValuePairs.add(new BasicNameValuePair("lastTime", ""
								+ getLastTime()));						
					}
				}
				String con = HttpRequestUtils.doPost(ConstParam.GetProductList_URL,
						nameValuePairs);
				if (con.equals("1")) {
					Message msg_error1 = handler.obtainMessage();
					msg_error1.what = ERROR_REQUEST;
					handler.sendMessage(msg_error1);

				} else if (con.equals("2")) {
					Message msg_error2 = handler.obtainMessage();
					msg_error2.what = ERROR_IO;
					handler.sendMessage(msg_error2);
				} else if (con.equals("3")) {
					// 协议数据不完整
					Message msg_error3 = handler.obtainMessage();
					msg_error3.what = ERROR_PROTOCOL;
					handler.sendMessage(msg_error3);
				} else {
					Message msg = handler.obtainMessage();
					msg.what = REQUEST;
					// saveData and the productList reload finish on this thread before the message
					// is sent, so handler sees the merged table.
					saveData(con);

					productList = ProductDao.getInstance(ProductCenter.this)
							.getItemList();
					handler.sendMessage(msg);

				}
			}
		}).start();
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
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

			case OK:
				if (productList.size() == 0) {
					showError("暂无数据");
				} else {
					initDirectory();
				}
				break;

			// Unlike OK, this also resets the pull indicators through stopLoad.
			case REQUEST:
				if (productList.size() == 0) {
					showError("暂无数据");
				} else {
					initDirectory();
					stopLoad(listView1);
				}
				break;
			}
			// A failed or empty sync stops the pull indicator too.
			listView1.stopRefresh();

			// Dismissed after every message, errors included.
			if (wait.isShowing() && !ProductCenter.this.isfinished) {
				wait.cancel();
			}
		};
	};

	private void showError(String message) {
		showError(this, message);
	}

	/**
	 * Stores the server's lastTime first, then applies inserts, updates and deletes in that order;
	 * a null or empty list is skipped. Because deletes run last, a categoryId present in both
	 * insert and delete ends up removed.
	 */
	private void saveData(String json) {
		Gson gson = new Gson();
		MyProductData md = gson.fromJson(json, MyProductData.class);
		setLastTime(md.getLastTime());
		if (md.getInsert() == null || md.getInsert().size() == 0) {
			System.out.println("无新增数据");
		} else {
			List<MyProduct> list = md.getInsert();

			ProductDao.getInstance(ProductCenter.this).insertProductList(list);

		}

		if (md.getUpdate() == null || md.getUpdate().size() == 0) {

			System.out.println("无更新数据");
		} else {
			updateData(md.getUpdate());
		}

		if (md.getDelete() == null || md.getDelete().size() == 0) {
			System.out.println("无删减数据");
		} else {
			deleteData(md.getDelete());
		}
	}

	/**
	 * A value of 0 stores an empty string, which means no sync has happened. Any other value is
	 * treated as epoch milliseconds via new Date(long) and formatted by
	 * CheckUtils.getStringByDate2. The preferences are fetched lazily.
	 */
	private void setLastTime(long lastTime) {
		if (sp == null) {
			sp = this.getSharedPreferences(LASTTIME, MODE_PRIVATE);

		}
		SharedPreferences.Editor edit = sp.edit();

		if (lastTime == 0) {
			edit.putString("lastTime", "");
			edit.commit();
		} else {
			String timeStr = CheckUtils.getStringByDate2(new Date(
					lastTime));
			edit.putString("lastTime", timeStr);
			edit.commit();
		}
	}

	/**
	 * Reloads the preferences on every call. It returns "" when nothing is stored, which initdata
	 * and postForData treat as needing a full reload.
	 */
	private String getLastTime() {
		sp = this.getSharedPreferences(LASTTIME, MODE_PRIVATE);
		String lastTime = sp.getString("lastTime", "");
		return lastTime;
	}

	private void updateData(List<MyProduct> list) {
		for (int i = 0; i < list.size(); i++) {
			// Each row is matched by its categoryId, converted to a string.
			ProductDao.getInstance(ProductCenter.this).updateItem(list.get(i),
					list.get(i).getCategoryId() + "", "opproduct_tb");
		}
	}

	private void deleteData(List<MyProduct> list) {
		for (MyProduct myProduct : list) {
			// Each row is removed by categoryId alone; the other fields of the item are not used.
			ProductDao.getInstance(ProductCenter.this).deleteItem(
					myProduct.getCategoryId());
		}

	}

}
