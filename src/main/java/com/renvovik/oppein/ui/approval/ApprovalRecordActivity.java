/*
 * Shows the approval history of one order, whose id comes from the launching intent. One request
 * to RecordURL is made when the activity is created. onFinish parses the reply into records, sorts
 * them with the latest audit time first and shows them in the list. The pull-to-refresh header and
 * footer load nothing; each only closes itself after one second.
 */
package com.renvovik.oppein.ui.approval;

import android.content.Context;
import android.os.Bundle;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvovik.oppein.R;
import com.renvovik.oppein.adapter.ApprovalRejectAdapter;
import com.renvovik.oppein.entity.ApprovalRecord;
import com.renvovik.oppein.imchathx.HxBaseActivity;
import com.renvovik.oppein.net.AsyncLoader;
import com.renvovik.oppein.net.HttpRequestUtils;
import com.renvovik.oppein.utils.CommonUtils;
import com.renvovik.oppein.utils.ConstParam;
import com.renvovik.oppein.utils.WaitAnimation;
import com.renvovik.oppein.widget.PullToRefreshView;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * 审批流转记录
 *
 */
public class ApprovalRecordActivity extends HxBaseActivity implements PullToRefreshView.OnHeaderRefreshListener,PullToRefreshView.OnFooterRefreshListener,AsyncLoader.OnAsyncLoadedListener{
	private PullToRefreshView mPullToRefreshView;
	/**
	 * Replaced by the parsed list when the reply arrives; the initial empty list is never shown.
	 */
	private List<ApprovalRecord> approvals = new ArrayList<ApprovalRecord>();
	private ApprovalRejectAdapter adapter;
	private ListView listView;
	private Context mContext;
	private WaitAnimation wait;
	private String orderId;
	/**
	 * Formats the header's "updated at" label as month-day plus 24-hour time.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm:ss");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = ApprovalRecordActivity.this;
		// The layout must be set before findView looks up its views.
		setContentView(R.layout.activity_approval_record);
		findView();
		initData();
	}
	
	private void initData() {
		wait = new WaitAnimation(mContext);
		wait.show();
		// Read before the load starts, because onRun sends this id.
		orderId= getIntent().getStringExtra("orderId");
		AsyncLoader.getInstance(mContext).singleLoad(this, "approvalRecord");
	}
	
	private void findView(){
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		listView = (ListView) findViewById(R.id.listview_approval);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView viewt) {
		// Nothing is fetched here; the footer just closes after one second.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullToRefreshView.onFooterRefreshComplete();
			}
		}, 1000);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Also fetches nothing: after one second the header closes with the current time as its
		// label.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				String time = sdf.format(new Date());
				mPullToRefreshView.onHeaderRefreshComplete("更新于:"+time);
			}
		}, 1000);
	}
	
	@Override
	public String onRun(String tag) throws Exception {
		String postData=null;
		// Only the "approvalRecord" tag sends a request; other tags return null.
		if("approvalRecord".equals(tag)){
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("orderId", orderId);
			postData= HttpRequestUtils.doPost(ConstParam.RecordURL, map);
		}
		return postData;
	}
	
	@Override
	public void onFinish(int code, String result,String tag) throws UnsupportedEncodingException {
		// Codes 1 to 3 are error results from AsyncLoader; each dismisses the spinner and shows a
		// matching notice.
		switch (code) {
		case 1:
			if (wait != null)
				wait.cancel();
			showError(mContext, "服务端异常，访问出错");
			break;
		case 2:
			if (wait != null)
				wait.cancel();
			showError(mContext, "连接服务端异常,请检查设备网络");
			break;
		case 3:
			if (wait != null)
				wait.cancel();
			showError(mContext, "网络请求数据不完整,请联系开发");
			break;
		default:
			if (code == 200 && result != null) {
				if("approvalRecord".equals(tag)){
					Type listType = new TypeToken<LinkedList<ApprovalRecord>>() {}.getType();
					Gson gson = new Gson();
					approvals = gson.fromJson(result, listType);
					// An empty history leaves the list as it was and shows a "no data" notice.
					if(approvals.size() > 0){
						sortTime(approvals);
						adapter = new ApprovalRejectAdapter(mContext,approvals);
						listView.setAdapter(adapter);
					}else{
						if(adapter != null){
							adapter.notifyDataSetChanged();
						}
						showError(mContext, "暂无数据");
					}
				}
			}
			// Reached for a 200 reply and for any other code outside 1 to 3, so the spinner is
			// always dismissed.
			if (wait != null){
				wait.cancel();
			}
			break;
		}
	}
	/**
	 * Sorts in place with the newest entry first. Each record's auditTime goes through
	 * CommonUtils.getfromatDate6 and the result is parsed as a long. With times 100 and 200,
	 * compare(100, 200) returns 1, so 200 sorts first.
	 */
	private void sortTime(List<ApprovalRecord> list) {
		Collections.sort(list, new Comparator<ApprovalRecord>() {
			@Override
			public int compare(ApprovalRecord con1, ApprovalRecord con2) {
				// The default -1 covers time1 greater than time2, and also any record whose time
				// fails to convert, because the catch block leaves -1 in place.
				int result = -1;
				try {
					long time1 = Long.valueOf(CommonUtils.getfromatDate6(con1.getAuditTime()));
					long time2 = Long.valueOf(CommonUtils.getfromatDate6(con2.getAuditTime()));
					if (time1 == time2) {
						result = 0;
					} else if (time1 < time2) {
						result = 1;
					}
				} catch (Exception e) {}
				return result;
			}
		});
	}
}
