/*
 * Shows one tab of a paged list of flow-passenger approval records: the unapproved tab (mode 0,
 * checkbox adapter) or the approved tab (mode 1). User gestures become numeric modes, and
 * loaderData turns each mode into a string flag. onRun posts the matching page request and returns
 * the raw body. onFinish parses it with Gson and then replaces the shared list, appends to it or
 * refreshes it in place. The page counters and the checkbox adapter are static, so every instance
 * shares them, and setPagesBackByErr rolls a counter back when a load-more fails or returns
 * nothing.
 */
package com.renvovik.oppein.ui.flow;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvovik.oppein.OppeInApp;
import com.renvovik.oppein.R;
import com.renvovik.oppein.adapter.FlowPassengerAdapter;
import com.renvovik.oppein.adapter.FlowPassengerCheckboxAdapter;
import com.renvovik.oppein.entity.FlowPessengerInfo;
import com.renvovik.oppein.net.AsyncLoader;
import com.renvovik.oppein.net.HttpRequestUtils;
import com.renvovik.oppein.utils.ConstParam;
import com.renvovik.oppein.utils.WaitAnimation;
import com.renvovik.oppein.widget.MyNotice;
import com.renvovik.oppein.widget.XListView;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 流量审批
 */
public class FlowPassengerChildFragment extends Fragment implements AsyncLoader.OnAsyncLoadedListener, XListView.IXListViewListener {
    private XListView flow_listView;
    private Context mContext;
    private WaitAnimation wait;
    /**
     * Formats the time shown by the pull-refresh header as month, day and time of day, with no
     * year.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm:ss");
    private List<FlowPessengerInfo> flowPessengerInfos;
    private FlowPassengerAdapter adapter_have;
    /**
     * Being static, this adapter is shared by every instance; the selection methods below act on
     * whichever notList or notRefresh load last created or filled it.
     */
    private static FlowPassengerCheckboxAdapter adapterCheckbox;
    /**
     * Only 0 or 1 are meant to arrive from newInstance; the others are derived, with onLoadMore
     * adding 2 and onRefresh adding 4.
     */
    private int mNum;// 0.未审批  1.已审批  2.未审批加载更多  3.已审批加载更多  4.未审批刷新 5.已审批刷新
    /**
     * Holds the 1-based page last requested for the unapproved list. First loads and refreshes
     * reset it to 1, each load-more raises it before posting, and a failed or empty load-more
     * lowers it again.
     */
    private static int PAGES = 1;
    private static int PAGES_HAVE = 1;

    /**
     * The tab mode goes into the arguments bundle rather than a field, so onCreate can read it
     * back when the framework re-creates the fragment.
     */
    public static FlowPassengerChildFragment newInstance(int num) {
        FlowPassengerChildFragment fragmentTabs = new FlowPassengerChildFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("num", num);
        fragmentTabs.setArguments(bundle);
        return fragmentTabs;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing arguments fall back to the unapproved tab.
        mNum = getArguments() != null ? getArguments().getInt("num") : 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_flow_passenger, container, false);

        flow_listView = (XListView) view.findViewById(R.id.flow_listView);
        flow_listView.setXListViewListener(this);
        // Load-more waits for a first page, so a failed first load cannot ask for page 2.
        flow_listView.setPullLoadEnable(false);
        flow_listView.setPullRefreshEnable(true);
        flow_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The list counts its header row in position, so item 0 is at position 1. Hence
                // the get(position - 1), and the header row at 0 opens nothing.
                if (position > 0 && flowPessengerInfos.size() >= position) {
                    FlowPessengerInfo flowPessengerInfo = flowPessengerInfos.get(position - 1);
                    startActivity(new Intent(mContext, FlowPassengerText.class).putExtra("info", flowPessengerInfo));
                }
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // mContext is set here, not in onCreateView, so loaderData, the adapters and showError can
        // only work once this has run.
        mContext = getActivity();
        wait = new WaitAnimation(mContext);

        // Only modes 0 and 1 fetch a first page; any other mNum starts with no request.
        switch (mNum) {
            case 0:
                loaderData(mNum);
                break;
            case 1:
                loaderData(mNum);
                break;
        }
    }

    /**
     * The flag strings are matched exactly in onRun, onFinish and setPagesBackByErr, so spellings
     * such as "havaMore" must stay identical in all of them. A mode outside 0 to 5 leaves the flag
     * empty, and onRun then posts nothing and returns null.
     */
    public void loaderData(int num) {
        if (wait != null && !wait.isShowing()) {
            wait.show();
        }
        String loadFlag = "";
        switch (num) {
            case 0:
                loadFlag = "notList";
                break;
            case 1:
                loadFlag = "haveList";
                break;
            case 2:
                loadFlag = "notMore";
                break;
            case 3:
                loadFlag = "havaMore";
                break;
            case 4:
                loadFlag = "notRefresh";
                break;
            case 5:
                loadFlag = "haveRefresh";
                break;
        }
        AsyncLoader.getInstance(mContext).singleLoad(this, loadFlag);
    }

    @Override
    public String onRun(String param) throws Exception {
        String result = null;
        if ("notList".equals(param) || "notRefresh".equals(param)) {
            if ("notRefresh".equals(param)) {
            }
            // The reset happens before the request, so a refresh restarts paging even if it then
            // fails; setPagesBackByErr only undoes load-more increments.
            PAGES = 1;
            Map<String, String> params = new HashMap<String, String>();
            params.put("type", "1");
            params.put("userId", OppeInApp.getUserId_2());
            params.put("pages", "" + PAGES);
            params.put("sec", "" + FlowPassengerActivity.isShopManager);
            result = HttpRequestUtils.doPost(ConstParam.flowPassengerListURL, params);
        } else if ("notMore".equals(param)) {
            // Example: after a first page, PAGES goes from 1 to 2 and page 2 is posted; if that
            // fails, setPagesBackByErr returns it to 1 so the next pull asks for page 2 again.
            PAGES++;
            Map<String, String> params = new HashMap<String, String>();
            params.put("type", "1");
            params.put("userId", OppeInApp.getUserId_2());
            params.put("pages", "" + PAGES);
            params.put("sec", "" + FlowPassengerActivity.isShopManager);
            result = HttpRequestUtils.doPost(ConstParam.flowPassengerListURL, params);
        } else if ("haveList".equals(param) || "haveRefresh".equals(param)) {
            PAGES_HAVE = 1;
            Map<String, String> params = new HashMap<String, String>();
            params.put("type", "2");
            params.put("userId", OppeInApp.getUserId_2());
            params.put("pages", "" + PAGES_HAVE);
            params.put("sec", "" + FlowPassengerActivity.isShopManager);
            result = HttpRequestUtils.doPost(ConstParam.flowPassengerListURL, params);
        } else if ("havaMore".equals(param)) {
            PAGES_HAVE++;
            Map<String, String> params = new HashMap<String, String>();
            params.put("type", "2");
            params.put("userId", OppeInApp.getUserId_2());
            params.put("pages", "" + PAGES_HAVE);
            params.put("sec", "" + FlowPassengerActivity.isShopManager);
            result = HttpRequestUtils.doPost(ConstParam.flowPassengerListURL, params);
        }
        return result;
    }

    @Override
    public void onFinish(int responseCode, String result, String param) throws UnsupportedEncodingException {
        // Codes 1 to 3 are error kinds, and each one stops the spinners, rolls back a load-more
        // counter and shows a short notice. Every other code is handled as success.
        switch (responseCode) {
            case 1:
                setPagesBackByErr(param);
                showError(mContext, "服务端异常，访问出错");
                break;
            case 2:
                setPagesBackByErr(param);
                showError(mContext, "连接服务端异常,请检查设备网络");
                break;
            case 3:
                setPagesBackByErr(param);
                showError(mContext, "网络请求数据不完整,请联系开发");
                break;
            default:
                // An empty body counts as a failure but shows no notice.
                if (!TextUtils.isEmpty(result)) {

                    //S 0.未审批 1.已审批  2.未审批加载更多 3.已审批加载更多
                    if ("notList".equals(param) || "haveList".equals(param)) {
                        Gson gson = new Gson();
                        Type listType = new TypeToken<List<FlowPessengerInfo>>() {
                        }.getType();
                        // The first load replaces the list reference with the Gson result and
                        // hands that same object to a new adapter; later appends and refreshes
                        // mutate this object so the adapter sees them.
                        flowPessengerInfos = gson.fromJson(result, listType);
                        if ("notList".equals(param)) {
                            adapterCheckbox = new FlowPassengerCheckboxAdapter(mContext, flowPessengerInfos);
                            flow_listView.setAdapter(adapterCheckbox);
                        } else if ("haveList".equals(param)) {
                            adapter_have = new FlowPassengerAdapter(mContext, flowPessengerInfos);
                            flow_listView.setAdapter(adapter_have);
                        }
                        pullLoadMore(flowPessengerInfos, false, param);
                    } else if ("notMore".equals(param) || "havaMore".equals(param)) {
                        Gson gson = new Gson();
                        Type listType = new TypeToken<List<FlowPessengerInfo>>() {
                        }.getType();
                        List<FlowPessengerInfo> moreInfos = gson.fromJson(result, listType);
                        // Appending to the list the adapter already holds, then notifying it, adds
                        // rows without replacing the adapter.
                        flowPessengerInfos.addAll(moreInfos);
                        if ("notMore".equals(param)) {
                            adapterCheckbox.notifyDataSetChanged();
                        } else if ("havaMore".equals(param)) {
                            adapter_have.notifyDataSetChanged();
                        }
                        flow_listView.stopLoadMore();
                        // Only the new page is checked, so a last page of 3 rows turns load-more
                        // off.
                        pullLoadMore(moreInfos, true, param);
                    } else if ("haveRefresh".equals(param) || "notRefresh".equals(param)) {

                        Gson gson = new Gson();
                        Type listType = new TypeToken<List<FlowPessengerInfo>>() {
                        }.getType();
                        List<FlowPessengerInfo> refreshedInfos = gson.fromJson(result, listType);
                        // the first load may have failed, so no list or adapter exists yet
                        if (flowPessengerInfos == null) {
                            flowPessengerInfos = new ArrayList<FlowPessengerInfo>();
                            if ("notRefresh".equals(param)) {
                                adapterCheckbox = new FlowPassengerCheckboxAdapter(mContext, flowPessengerInfos);
                                flow_listView.setAdapter(adapterCheckbox);
                            } else {
                                adapter_have = new FlowPassengerAdapter(mContext, flowPessengerInfos);
                                flow_listView.setAdapter(adapter_have);
                            }
                        }
                        // Clearing and refilling keeps the same list object the adapter holds, so
                        // no new adapter is needed after the first one exists.
                        flowPessengerInfos.clear();
                        flowPessengerInfos.addAll(refreshedInfos);
                        if ("haveRefresh".equals(param)) {
                            adapter_have.notifyDataSetChanged();
                        } else if ("notRefresh".equals(param)) {
                            // On the unapproved tab, clearing every check also notifies the
                            // adapter, so old selections do not carry over to the reloaded rows.
                            selectAgainstAll();
                        }
                        String time = sdf.format(new Date());
                        flow_listView.setRefreshTime(time);
                        flow_listView.stopRefresh();
                        // After a refresh the list holds only page 1, so this checks the same size
                        // a first load would.
                        pullLoadMore(flowPessengerInfos, false, param);
                    }
                    //E 0.未审批 1.已审批  2.未审批加载更多 3.已审批加载更多
                    if (wait != null && wait.isShowing()) {
                        wait.cancel();
                    }
                } else {
                    setPagesBackByErr(param);
                }
                break;
        }
    }

    /**
     * Exactly 5 rows counts as a full page and enables load-more; fewer rows disable it. An empty
     * load-more page also rolls the counter back, so PAGES_HAVE at 3 with an empty reply goes back
     * to 2. The parameter hides the field of the same name, so only the passed page is measured.
     */
    private void pullLoadMore(List<FlowPessengerInfo> flowPessengerInfos, boolean isMore, String param) {
        if (flowPessengerInfos == null || flowPessengerInfos.size() == 0) {
            flow_listView.setPullLoadEnable(false);
            if (isMore) {
                setPagesBackByErr(param);
            }
        } else if (flowPessengerInfos.size() == 5) {
            flow_listView.setPullLoadEnable(true);
        } else {
            flow_listView.setPullLoadEnable(false);
        }
    }

    /**
     * Undoes what a request already changed: it hides the spinner, stops both the header and
     * footer animations, and lowers only the counter a load-more raised.
     */
    private void setPagesBackByErr(String param) {
        if (wait != null && wait.isShowing()) {
            wait.cancel();
        }
        flow_listView.stopRefresh();
        flow_listView.stopLoadMore();
        if ("notMore".equals(param)) {
            PAGES--;
        }
        if ("havaMore".equals(param)) {
            PAGES_HAVE--;
        }
    }

    @Override
    public void onRefresh() {
        // Mode 0 becomes 4 ("notRefresh") and mode 1 becomes 5 ("haveRefresh").
        loaderData(mNum + 4);
    }

    @Override
    public void onLoadMore() {
        // Mode 0 becomes 2 ("notMore") and mode 1 becomes 3 ("havaMore").
        loaderData(mNum + 2);
    }

    /**
     * Shows the message, then a background thread waits about one second and cancels the notice.
     */
    public void showError(Context context, String param) {
        final MyNotice myNotice = new MyNotice(context);
        myNotice.setText(param);
        myNotice.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    myNotice.cancel();
                }
                myNotice.cancel();
            }
        }).start();
    }

    /**
     * 显示选择或取消
     */
    public void approveReflash() {
        // isShowCheckBox is a public flag on the adapter; notifying only on a change avoids
        // redrawing when checkboxes are already visible.
        if (adapterCheckbox != null && !adapterCheckbox.isShowCheckBox) {
            adapterCheckbox.isShowCheckBox = true;
            adapterCheckbox.notifyDataSetChanged();
        }
    }

    /**
     * 取消选择或取消
     */
    public void approveReflashCancel() {
        // This mirrors approveReflash: it hides the checkboxes only when they are shown.
        if (adapterCheckbox != null && adapterCheckbox.isShowCheckBox) {
            adapterCheckbox.isShowCheckBox = false;
            adapterCheckbox.notifyDataSetChanged();
        }
    }

    /**
     * 全选
     */
    public void selectAll() {
        // Does nothing until an unapproved load has created the adapter.
        if (adapterCheckbox != null) {
            adapterCheckbox.selectAll();
            adapterCheckbox.notifyDataSetChanged();
        }
    }

    /**
     * 全不选
     */
    public void selectAgainstAll() {
        if (adapterCheckbox != null) {
            adapterCheckbox.selectNotAll();
            adapterCheckbox.notifyDataSetChanged();
        }

    }

    /**
     * 取消或选择后刷新
     */
    public void refrashApproval() {
        // Always requests "notRefresh", whatever this fragment's mNum is, so it reloads page 1 of
        // the unapproved records into this instance's list.
        loaderData(0 + 4);
    }

    /**
     * 返回选中的信息
     */
    public  List<FlowPessengerInfo> getSelectInfo(){
        return adapterCheckbox.getSelectInfo();
    }

    /**
     * 返回选中的信息
     */
    public String getSelectInfoString(){
        // Returns an empty string while no unapproved load has created the adapter.
        return adapterCheckbox != null ? adapterCheckbox.getSelectInfoString() : "";
    }

}
