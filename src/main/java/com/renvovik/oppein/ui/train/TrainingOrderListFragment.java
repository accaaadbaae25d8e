/*
 * Shows one list of TrainingInfo rows for the fragment's tag and lets a row's button queue a
 * cancel or submit request. Each action hands a request key to AsyncLoader with this fragment as
 * listener; onRun turns the key into a POST and onFinish parses the reply into allList, which the
 * TrainingAdapter displays. trainPages, trainId and remarks are shared between the handlers that
 * set them and onRun that reads them, so trainId and remarks must be set before a trainCancel or
 * trainSubmit key is queued. Failed replies go through setPagesBackByErr to stop spinners and undo
 * a page step.
 */
package com.renvovik.oppein.ui.train;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvovik.oppein.OppeInApp;
import com.renvovik.oppein.R;
import com.renvovik.oppein.adapter.TrainingAdapter;
import com.renvovik.oppein.entity.TrainingInfo;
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

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class TrainingOrderListFragment extends Fragment implements AsyncLoader.OnAsyncLoadedListener, XListView.IXListViewListener, View.OnClickListener {
    private XListView listView;
    private Context mContext;
    /**
     * Each instance keeps the page counter of its own list.
     */
    private int trainPages = 1;
    private TrainingAdapter adapter;
    private String mType;
    private LinkedList<TrainingInfo> allList;
    /**
     * Used only to format the time handed to setRefreshTime after a pull-to-refresh completes.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm:ss");
    private WaitAnimation wait;
    /**
     * Holds the fragment itself so the anonymous click handlers can pass it to AsyncLoader, where
     * their own this would be the inner class.
     */
    private AsyncLoader.OnAsyncLoadedListener listener;
    /**
     * trainId comes from the clicked button's tag in onClick and remarks from the dialog's OK
     * handler; onRun reads both when building the cancel or submit request.
     */
    private String trainId, remarks;
    public AlertDialog alertDialog;
    /**
     * False while the remark text is over the byte limit; the dialog's OK button refuses to submit
     * until it turns true again.
     */
    public boolean canTextSubmit = true;

    public TrainingOrderListFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The tag is sent as the type parameter, compared with "1" and "2" in onClick, and parsed
        // with Integer.valueOf for the adapter.
        mType = (String) getTag();
        mContext = getActivity();
        listener = this;
        return inflater.inflate(R.layout.fragment_approval, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listView = (XListView) getView().findViewById(R.id.listview_approval);
        listView.setXListViewListener(this);
        // Load-more waits for a first page with rows, so an empty or failed first load cannot ask
        // for page 2 before any adapter exists.
        listView.setPullLoadEnable(false);
        allList = new LinkedList<TrainingInfo>();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
            	
                // List positions run one ahead of allList, so item rows map to
                // allList.get(position - 1), the header row at 0 opens nothing, and position
                // allList.size() + 1, the row after the last item, asks for the next page.
                if(position>0&&allList.size()>=position){
                	TrainingInfo trainInfo = allList.get(position-1);
                    startActivity(new Intent(mContext, TrainingDetailFlowActivity.class)
                    	.putExtra("trainId", trainInfo.getId())
                    	.putExtra("userId", OppeInApp.getUserId_2())
                    	.putExtra("title",trainInfo.getTitle())
                    	.putExtra("mType", mType));
                }else if(allList.size()+1==position){
                	if(wait == null) {
                		wait = new WaitAnimation(mContext);
                	}else {
                		wait.cancel();
                	}
                	wait.show();
                	AsyncLoader.getInstance(mContext).singleLoad(listener, "trainMore");
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fresh spinner and a page-1 load on every resume, so the list is rebuilt after
        // returning from the detail screen.
        wait = new WaitAnimation(mContext);
        wait.show();
        AsyncLoader.getInstance(mContext).singleLoad(this, "training");
    }

    @Override
    public void onClick(View view) {
        // Taps that ConstParam reports as a fast double click are ignored, so one tap opens at
        // most one dialog.
        if(!ConstParam.isFastDoubleClick()){
		    // The clicked view's tag is the training id and its text decides the action, so an
		    // empty tag or any other label does nothing.
		    trainId = (String) view.getTag();
			if(!TextUtils.isEmpty(trainId)){
				String title = ((TextView)view).getText().toString();
				// Type "1" with its label opens a confirm dialog without a remark field (showType
				// 1); type "2" with its label opens one with a remark field (showType 2).
				if("1".equals(mType)&&"取消预约".equals(title)){
					showAlertdailog(1, "取消预约", "是", "否");
				}else if("2".equals(mType) && "预约".equals(title)){
					showAlertdailog(2, "申请预约", "申请", "取消");
				}
			}
        }
	}
    
    

    private void showAlertdailog(final int showType,String title,String ok_str,String cancel_str){
    	alertDialog = new AlertDialog.Builder(mContext).create();
	    alertDialog.setCancelable(false);
	    // Setting an EditText as the dialog view before show lets its window take keyboard input
	    // for the text field of the custom layout.
	    alertDialog.setView(new EditText(mContext));  
	    canTextSubmit = true;
		alertDialog.show();
		Window window=alertDialog.getWindow(); 
		// The layout is set on the window after show(), so every view below is looked up from the
		// window.
		window.setContentView(R.layout.alertdailog_train); 
		TextView approval_alert_tv=(TextView)window.findViewById(R.id.approval_alert_tv);  
		final EditText approval_alert_ed = (EditText) window.findViewById(R.id.approval_alert_ed);  
		approval_alert_tv.setText(title); 
		// For showType 1 the remark field is hidden, so remarks is read as whatever it holds
		// (normally empty) and sent with the cancel request.
		if(showType==1){
			approval_alert_ed.setVisibility(View.GONE); 
		}
		Button alert_ok = (Button) window.findViewById(R.id.alert_ok); 
		alert_ok.setText(ok_str);
		alert_ok.setOnClickListener(new View.OnClickListener() {  
	        public void onClick(View v) {
	        	// On success the dialog closes before the request is queued; over the limit it
	        	// stays open and only the notice is shown.
	        	if(canTextSubmit){
	        		remarks = approval_alert_ed.getText().toString();
		        	alertDialog.cancel();
		        	alertDialog = null;
		        	if(1==showType){
		        		wait.show();
		                AsyncLoader.getInstance(mContext).singleLoad(listener, "trainCancel");
		        	}else if(2==showType){
		        		wait.show();
		        		AsyncLoader.getInstance(mContext).singleLoad(listener, "trainSubmit");
		        	}
	        	}else{
	        		Toast.makeText(mContext, "字数限制至多200中文字符", Toast.LENGTH_SHORT).show();
	        		canTextSubmit = false;
	        	}
	        }  
	    }); 
		Button cancel = (Button) window.findViewById(R.id.alert_cancel);  
		cancel.setText(cancel_str);
		cancel.setOnClickListener(new View.OnClickListener() {  
	        public void onClick(View v) {  
	        	alertDialog.cancel();
	        	alertDialog = null;
	        }  
	    }); 
		
		approval_alert_ed.addTextChangedListener(new TextWatcher() {  
		    @Override  
		    public void onTextChanged(CharSequence s, int start, int before,  
		            int count) {  
		    	// GBK uses two bytes per Chinese character, so 400 bytes allow 200 characters
		    	int counts = 0;
				try {
					// For example, 200 Chinese characters give 400 bytes and pass, while 201 give
					// 402 and block OK; Latin letters count one byte each, so up to 400 of them
					// pass.
					counts = s.toString().getBytes("GBK").length;
				} catch (UnsupportedEncodingException e) {
					// If the charset lookup fails, counts stays 0 and the limit never blocks
					// submission.
					e.printStackTrace();
				}
		    	if(counts>400){
	        		Toast.makeText(mContext, "字数限制至多200中文字符", Toast.LENGTH_SHORT).show();
	        		canTextSubmit = false;
	        	}else{
	        		canTextSubmit = true;
	        	}
		    }  
		    @Override  
		    public void beforeTextChanged(CharSequence s, int start, int count,  
		            int after) {  
		    }  
		    @Override  
		    public void afterTextChanged(Editable s) {  
		    }  
		});  
    }
    
    
    
	@Override
	public String onRun(String request) throws Exception {
		String result = null;
        // A first load and a pull-to-refresh both restart at page 1, so a later load-more asks for
        // page 2.
        if("training".equals(request)||"trainRefresh".equals(request)){
        	trainPages=1;
			HashMap<String, String> map = new HashMap<String, String>();
            map.put("pages", String.valueOf(trainPages));
            map.put("userId", OppeInApp.getUserId_2());
            map.put("type", mType);
            result = HttpRequestUtils.doPost(ConstParam.trainURL, map);
        }else if("trainMore".equals(request)) {
        	// The counter is raised before the request so it names the next page; onFinish lowers
        	// it again when that page fails or comes back empty.
        	trainPages++;
        	HashMap<String, String> map = new HashMap<String, String>();
            map.put("pages", String.valueOf(trainPages));
            map.put("userId", OppeInApp.getUserId_2());
            map.put("type", mType);
            result = HttpRequestUtils.doPost(ConstParam.trainURL, map);
		}else if("trainCancel".equals(request)){
			HashMap<String, String> map = new HashMap<String, String>();
			// Cancel and submit send the same three fields and differ only in the target URL.
			map.put("trainId", trainId);
            map.put("userId", OppeInApp.getUserId_2());
            map.put("remark", remarks);
            result = HttpRequestUtils.doPost(ConstParam.trainCancelURL, map);
		}else if("trainSubmit".equals(request)){
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("trainId", trainId);
            map.put("userId", OppeInApp.getUserId_2());
            map.put("remark", remarks);
            result = HttpRequestUtils.doPost(ConstParam.trainSubmitURL, map);
		}
		// A key matching none of the branches returns null.
		return result;
	}
	@Override
	public void onFinish(int responseCode,String result,String request) throws UnsupportedEncodingException {
			// Codes 1 to 3 each stop spinners, undo a load-more page step and show their own
			// message; anything else falls to the default branch.
			switch (responseCode) {
			case 1:
				setPagesBackByErr(request);
				showError("服务端异常，访问出错");
				break;
			case 2:
				setPagesBackByErr(request);
				showError("连接服务端异常,请检查设备网络");
				break;
			case 3:
				setPagesBackByErr(request);
				showError("网络请求数据不完整,请联系开发");
				break;
			default:
				// Only a 200 code with a non-null body is parsed; any other pair is treated like a
				// server error.
				if (responseCode == 200 && result != null) {
					if("training".equals(request)){
						// The first load replaces the list and builds a new adapter when rows come,
						// and later refreshes reuse that adapter.
						Type listType = new TypeToken<LinkedList<TrainingInfo>>() {}.getType();
						Gson gson = new Gson();
						LinkedList<TrainingInfo> list = gson.fromJson(result, listType);
						allList.clear();
						allList.addAll(list);
						if (allList == null || allList.size() == 0) {
							if (adapter != null)
			                    adapter.notifyDataSetChanged();
							// TrainingActivity.isSignTag suppresses the empty-list notice once and
							// is then cleared, so the next empty load shows it again.
							if (!TrainingActivity.isSignTag) {
			                    showError("暂无数据");
			                }else {
			                    TrainingActivity.isSignTag = false;
			                }
						} else {
							adapter = new TrainingAdapter(mContext, allList, Integer.valueOf(mType),this);
							listView.setAdapter(adapter);
							// A full page is taken as 10 rows: 10 or more enables load-more, while
							// for example 7 rows means no further page and disables it.
							if (allList.size() >= 10) {
			                    listView.setPullLoadEnable(true);
			                } else {
			                    listView.setPullLoadEnable(false);
			                }
						}
					}else if("trainRefresh".equals(request)){
						Type listType = new TypeToken<LinkedList<TrainingInfo>>() {}.getType();
						Gson gson = new Gson();
						LinkedList<TrainingInfo> list = gson.fromJson(result, listType);
						allList.clear();
						allList.addAll(list);
						if (allList.size() >= 10) {
			                listView.setPullLoadEnable(true);
			            } else {
			                listView.setPullLoadEnable(false);
			            }
						// the first load may have returned nothing, so no adapter exists yet
						if (adapter == null) {
							adapter = new TrainingAdapter(mContext, allList, Integer.valueOf(mType),this);
							listView.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}
						// Both indicators are stopped here, so a refresh that returns rows still
						// hides the pull header.
						String time = sdf.format(new Date());
			            listView.setRefreshTime(time);
			            listView.stopRefresh();
					}else if("trainMore".equals(request)){
						Type listType = new TypeToken<LinkedList<TrainingInfo>>() {}.getType();
						Gson gson = new Gson();
						LinkedList<TrainingInfo> list = gson.fromJson(result, listType);
						// An empty page disables load-more and steps trainPages back, so a page-3
						// request that returns nothing leaves the counter at 2.
						if (list == null || list.size() == 0) {
			                listView.setPullLoadEnable(false);
			                setPagesBackByErr(request);
			            } else {
			            	allList.addAll(list);
			            	if(list.size()>=10){
			            		listView.setPullLoadEnable(true);
			            	}else{
			            		listView.setPullLoadEnable(false);
			            	}
			            	adapter.notifyDataSetChanged();
			            }
			            listView.stopLoadMore();
					}else if("trainCancel".equals(request) || "trainSubmit".equals(request)){
						JSONObject json;
						try {
							json = new JSONObject(result);
							// The reply must carry a boolean success and a string data; data is
							// always shown, and only success triggers a refresh so the button
							// labels update. A missing key throws JSONException, which only prints
							// the trace.
							boolean success = json.getBoolean("success");
							String data = json.getString("data");
							showError(data);
							if(success){
								wait.show();
								AsyncLoader.getInstance(mContext).singleLoad(this, "trainRefresh");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} else {
					setPagesBackByErr(request);
					showError("服务端异常，访问出错");
				}
				// Every default-branch outcome ends by hiding the spinner.
				if (wait != null) {
					wait.cancel();
				}
				break;
			}
	}

	/**
	 * Stops the spinner and both list indicators whatever the request was, but only trainMore
	 * undoes its page increment, since the other keys never raise it.
	 */
	private void setPagesBackByErr(String request){
		if (wait != null) {
			wait.cancel();
		}
		listView.stopRefresh();
        listView.stopLoadMore();
        if("trainMore".equals(request)){
        	trainPages--;
        }
	}
	
	/**
	 * The notice stays up for one second; a background thread sleeps and then dismisses it on the
	 * UI thread, which requires mContext to be an Activity.
	 */
	public void showError(String text) {
		final MyNotice myNotice = new MyNotice(mContext);
		myNotice.setText(text);
		myNotice.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				((Activity) mContext).runOnUiThread(new Runnable() {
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
		// Called by XListView when the list is pulled down; any shown spinner is cancelled before
		// it is shown again, then page 1 is reloaded.
		if(wait == null) {
    		wait = new WaitAnimation(mContext);
    	}else {
    		wait.cancel();
    	}
    	wait.show();
    	AsyncLoader.getInstance(mContext).singleLoad(this, "trainRefresh");
	}

	/**
	 * Called by XListView when the footer asks for more rows, which is possible only after
	 * setPullLoadEnable(true) following a page of 10 or more.
	 */
	@Override
	public void onLoadMore() {
		if(wait == null) {
    		wait = new WaitAnimation(mContext);
    	}else {
    		wait.cancel();
    	}
    	wait.show();
    	AsyncLoader.getInstance(mContext).singleLoad(this, "trainMore");
	}
	
}
