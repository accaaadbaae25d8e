/*
 * Loads and shows one attendance list per page number (0 to 3), with load-more paging. loaderData
 * turns a position into a request name and hands this fragment to AsyncLoader.singleLoad. onRun
 * performs the HTTP request for that name, and onFinish parses the reply into the list or reports
 * an error. Page counters are static, so all instances share them. A first-page request resets its
 * counter to 1, and a load-more request increments it first. setPagesBackByErr rolls the counter
 * back when a load-more fails or returns nothing. The month comes from SignDetailActivity.month
 * when each request is built.
 */
package com.renvovik.oppein.ui.sign;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvovik.oppein.OppeInApp;
import com.renvovik.oppein.R;
import com.renvovik.oppein.adapter.SignAttendanceAdapter;
import com.renvovik.oppein.entity.SignDetailInfo;
import com.renvovik.oppein.entity.SignDetailLeavaInfo;
import com.renvovik.oppein.entity.SignDetailListInfo;
import com.renvovik.oppein.net.AsyncLoader;
import com.renvovik.oppein.net.HttpRequestUtils;
import com.renvovik.oppein.utils.ConstParam;
import com.renvovik.oppein.utils.OpDateUtils;
import com.renvovik.oppein.utils.WaitAnimation;
import com.renvovik.oppein.widget.MyNotice;
import com.renvovik.oppein.widget.XListView;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class SignDetalChildFragment extends Fragment implements AsyncLoader.OnAsyncLoadedListener, XListView.IXListViewListener {

    private TextView sign_fm_title;
    /**
     * Page number: 0 node, 1 leave, 2 evection, 3 worktime. onLoadMore adds 4 to it to select the
     * matching load-more request.
     */
    private int mNum;
    private Context mContext;

	/* XListView  加载更多 */
    private XListView sign_listView;
    private SignAttendanceAdapter adapter;

    private TextView sign_work_tv;
    private WaitAnimation wait;

    /**
     * Current page per list, shared by every instance because the fields are static. For example:
     * a first page sets 1, load-more makes it 2, and an empty second page returns it to 1.
     */
    private static int PAGES_NODE = 1;
    private static int PAGES_LEAVE = 1;

    private List<SignDetailListInfo> signDetailListInfos;  // 对象集合
    private List<SignDetailLeavaInfo> signLeaveInfos;  // 对象集合
    private SignAttendanceAdapter leaveAdapter;
    /**
     * Names the list in the server-error message. It is set in onActivityCreated for numbers 0 to
     * 3 and stays empty for any other number.
     */
    private String errTitle = "";

    /**
     * 创建片段实例
     */
    public static SignDetalChildFragment newInstance(int num) {
        SignDetalChildFragment f = new SignDetalChildFragment();
        //储存数据
        Bundle bundle = new Bundle();
        bundle.putInt("num", num);
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //获取数据  设置数据
        mNum = getArguments() != null ? getArguments().getInt("num") : 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_sign_detail, container,
                false);
        sign_fm_title = (TextView) view.findViewById(R.id.fm_sign_title);

        sign_work_tv = (TextView) view.findViewById(R.id.sign_work_tv);
        sign_listView = (XListView) view.findViewById(R.id.sign_listView);
        sign_listView.setXListViewListener(this);
        // Load-more waits for a first page, so a failed first page cannot ask for page 2.
        sign_listView.setPullLoadEnable(false);
        // Pull-to-refresh stays off, and onRefresh does nothing.
        sign_listView.setPullRefreshEnable(false);


        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The context and spinner exist only from here on. loaderData checks wait for null and
        // skips the spinner while wait is unset.
        mContext = getActivity();
        wait = new WaitAnimation(mContext);
        // A number outside 0 to 3 sets no title and starts no load.
        switch (mNum) {
            case  0:
                sign_fm_title.setText(mContext.getString(R.string.sign_node));
                loaderData(mNum);
                errTitle = "出勤记录";
                break;
            case 1:
                sign_fm_title.setText(mContext.getString(R.string.sign_leave));
                loaderData(mNum);

                errTitle = "请假记录";
                break;
            case 2:
                sign_fm_title.setText(mContext.getString(R.string.sign_evection));
                loaderData(mNum);
                errTitle = "出差记录";
                break;
            case 3:
                sign_fm_title.setText(mContext.getString(R.string.sign_worktime));
                loaderData(mNum);
                errTitle = "加班记录";
                break;
        }
    }

    /**
     * 加载数据
     */
    public void loaderData(int position) {
        // Shows the spinner only if it is not already showing. It is closed by onFinish after a
        // non-empty reply, or by setPagesBackByErr.
        if (wait != null) {
            if (!wait.isShowing()) {
                wait.show();
            }
        }

        String param = "";
        // Positions 4 to 7 come from onLoadMore as mNum + 4; for example, leave page 1 gives 5,
        // which is "leaveMore". Any other position leaves param empty.
        switch (position) {
            case 0://正常出勤
                param = "nodeList";
                break;
            case 1:///请假
                param = "leaveList";
                break;
            case 2://出差
                param = "evectionList";
                break;
            case 3://加班
                param = "worktimeList";
                break;
            case 4: // 加载更多
                param = "nodeMore";
                break;
            case 5: // 加载更多
                param = "leaveMore";
                break;
            case 6://出差 加载更多
                param = "evectionMore";
                break;
            case 7://加班 加载更多
                param = "worktimeMore";
                break;
        }
        // This fragment is the listener, so the request runs through onRun and the reply comes
        // back in onFinish. onFinish compares its param argument with the same names.
        AsyncLoader.getInstance(mContext).singleLoad(this, param);  /** App异步加载  */
    }

    @Override
    public String onRun(String param) throws Exception {
        String result = null;
        // Node lists use GET with a query string, and leave lists use POST with a form map. Any
        // other name matches no branch and returns null.
        if ("nodeList".equals(param)) {
            // Reset before the URL is built, so a reload for a new month starts again at page 1.
            PAGES_NODE = 1;
            result = HttpRequestUtils.doGet(ConstParam.signListURL
                    + "?beginTime=" + OpDateUtils.getMonth2(SignDetailActivity.month)
                    + "&userId=" + OppeInApp.getUserId_2() + "&pages=" + PAGES_NODE);
        } else if ("nodeMore".equals(param)) {
            // Incremented before the request. If the reply fails or is empty, setPagesBackByErr
            // takes it back; for example 2 goes back to 1.
            PAGES_NODE++;
            result = HttpRequestUtils.doGet(ConstParam.signListURL
                    + "?beginTime=" + OpDateUtils.getMonth2(SignDetailActivity.month)
                    + "&userId=" + OppeInApp.getUserId_2() + "&pages=" + PAGES_NODE);

        } else if ("leaveList".equals(param)) {
            PAGES_LEAVE = 1;

            HashMap<String, String> map = new HashMap<String, String>();
            map.put("beginTime", OpDateUtils.getMonth2(SignDetailActivity.month));
            map.put("userId", OppeInApp.getUserId_2());
            // The map holds only strings, so the page number is sent as text.
            map.put("pages", PAGES_LEAVE + "");

            result = HttpRequestUtils.doPost(ConstParam.signLeaveListURL, map);// 请假记录

        } else if ("leaveMore".equals(param)) {
            PAGES_LEAVE++;

            HashMap<String, String> map = new HashMap<String, String>();
            map.put("beginTime", OpDateUtils.getMonth2(SignDetailActivity.month));
            map.put("userId", OppeInApp.getUserId_2());
            map.put("pages", PAGES_LEAVE + "");

            result = HttpRequestUtils.doPost(ConstParam.signLeaveListURL, map);// 请假记录
        }
        return result;
    }

    @Override
    public void onFinish(int responseCode, String result, String param)
            throws UnsupportedEncodingException {
        // Codes 1, 2 and 3 roll back the page counter and show a message. Any other code is
        // treated as a reply to parse.
        switch (responseCode) {

            case 1:  // 服务端异常
                setPagesBackByErr(param);
                showError(mContext, "服务端异常，" + errTitle + "访问出错");
                break;

            case 2:  // 网络异常
                setPagesBackByErr(param);
                showError(mContext, "连接服务端异常,请检查设备网络");
                break;

            case 3:  // 数据不完整
                setPagesBackByErr(param);
                showError(mContext, "网络请求数据不完整,请联系开发");
                break;

            default:
                // A null or empty reply only rolls back the page counter and closes the spinner.
                // No message is shown.
                if (!TextUtils.isEmpty(result)) {  // 数据返回值

                    if ("nodeList".equals(param)) {
                        // Gson 解析
                        Gson gson = new Gson();
                        SignDetailInfo sifo = gson.fromJson(result, SignDetailInfo.class);

                        sign_work_tv.setText(sifo.getDays());  // 出勤天数

                        signDetailListInfos = sifo.getData();

                        // Each first-page reply gets a new adapter, so rows from the previous
                        // month are replaced rather than kept.
                        adapter = new SignAttendanceAdapter(signDetailListInfos,
                                mContext, 0);

                        sign_listView.setAdapter(adapter);

                        // Load-more is enabled only when the page holds exactly five rows. For
                        // example, 5 rows turn it on, while 3 rows or none turn it off.
                        if (signDetailListInfos == null || signDetailListInfos.size() == 0) {
                            sign_listView.setPullLoadEnable(false);
                        } else {
                            if (signDetailListInfos.size() == 5) {
                                sign_listView.setPullLoadEnable(true);
                            } else {
                                sign_listView.setPullLoadEnable(false);
                            }
                        }

                    } else if ("nodeMore".equals(param)) {  // 出勤记录的更多数据

                        Gson gson = new Gson();
                        SignDetailInfo sifo = gson.fromJson(result, SignDetailInfo.class);

                        // New rows go into the same list the adapter holds, so
                        // notifyDataSetChanged shows them. This needs an earlier nodeList reply to
                        // have set the list and adapter.
                        List<SignDetailListInfo> moreDetailListInfos = sifo.getData();

                        // 添加集合
                        signDetailListInfos.addAll(moreDetailListInfos);

                        // 更新数据
                        adapter.notifyDataSetChanged();

                        sign_listView.stopLoadMore(); // 关闭 loading

                        // 更新底部
                        if (moreDetailListInfos.size() == 0) {
                            sign_listView.setPullLoadEnable(false);
                            setPagesBackByErr(param);  // 没有更多数据，还原页码
                        } else {
                            if (moreDetailListInfos.size() == 5) {
                                sign_listView.setPullLoadEnable(true);
                            } else {
                                sign_listView.setPullLoadEnable(false);
                            }
                        }

                    } else if ("leaveList".equals(param)) {

                        //请假数据
                        Type typeList = new TypeToken<LinkedList<SignDetailLeavaInfo>>() {}.getType();
                        Gson gson = new Gson();

                        signLeaveInfos = gson.fromJson(result, typeList);

                        leaveAdapter = new SignAttendanceAdapter(signLeaveInfos,
                                mContext, 1);
                        sign_listView.setAdapter(leaveAdapter);

                        if (signLeaveInfos == null || signLeaveInfos.size() == 0) {
                            sign_listView.setPullLoadEnable(false);
                        } else {
                            if (signLeaveInfos.size() == 5) {
                                sign_listView.setPullLoadEnable(true);
                            } else {
                                sign_listView.setPullLoadEnable(false);
                            }
                        }

                    } else if ("leaveMore".equals(param)) {
                        //加载更多
                        Type typeList = new TypeToken<LinkedList<SignDetailLeavaInfo>>() {
                        }.getType();
                        Gson gson = new Gson();

                        List<SignDetailLeavaInfo> moreLeaveInfos = gson.fromJson(result,
                                typeList);

                        // 添加集合
                        if (moreLeaveInfos != null) {
                            signLeaveInfos.addAll(moreLeaveInfos);
                        }

                        // 更新数据
                        leaveAdapter.notifyDataSetChanged();

                        sign_listView.stopLoadMore(); // 关闭 loading
                        if (moreLeaveInfos == null || moreLeaveInfos.size() == 0) {
                            sign_listView.setPullLoadEnable(false);
                            setPagesBackByErr(param);  // 没有更多数据，还原页码
                        } else {
                            if (moreLeaveInfos.size() == 5) {
                                sign_listView.setPullLoadEnable(true);
                            } else {
                                sign_listView.setPullLoadEnable(false);
                            }

                        }

                    }

                    // The spinner is closed after any non-empty reply, including one whose param
                    // matched none of the branches above.
                    if (wait != null) {  // 关闭 图形
                        if (wait.isShowing()) {
                            wait.cancel();
                        }
                    }
                } else {
                    setPagesBackByErr(param);
                }
        }
    }

    /**
     * 当请求失败会还原页面号
     */
    private void setPagesBackByErr(String param) {
        if (wait != null) {  // 关闭 图形
            if (wait.isShowing()) {
                wait.cancel();
            }
        }
        // Only load-more requests roll back a counter, because first-page requests set theirs to 1
        // on the next call anyway.
        if ("nodeMore".equals(param)) {
            sign_listView.stopLoadMore();
            PAGES_NODE--;
        } else if ("leaveMore".equals(param)) {
            sign_listView.stopLoadMore();
            PAGES_LEAVE--;
        }
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        // Maps 0 to 4 (nodeMore), 1 to 5 (leaveMore), 2 to 6 and 3 to 7.
        loaderData(mNum + 4);
    }


    public void showError(Context context, String text) {
        // The notice is shown at once and cancelled about one second later from a separate thread,
        // so the UI thread never waits.
        final MyNotice myNotice = new MyNotice(context);
        myNotice.setText(text);
        myNotice.show();
        // 线程
        new Thread(new Runnable() {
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


}
