/*
 * Shows the line items of one order grouped by room, in an expandable tree with a pinned header.
 * onCreate reads orderId and the optional toActivity caption key, and initData then starts the
 * "orderDetail" task. onRun posts orderId, and onFinish parses the JSON array into OrderDetialInfo
 * items. onFinish must build maps, which links each room name to its items, before calling init,
 * since init builds the adapter from it.
 */
package com.renvovik.oppein.ui.approval;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvovik.oppein.R;
import com.renvovik.oppein.adapter.OrderExpAdapter;
import com.renvovik.oppein.entity.OrderDetialInfo;
import com.renvovik.oppein.imchathx.HxBaseActivity;
import com.renvovik.oppein.net.AsyncLoader;
import com.renvovik.oppein.net.HttpRequestUtils;
import com.renvovik.oppein.utils.ConstParam;
import com.renvovik.oppein.utils.WaitAnimation;
import com.renvovik.oppein.widget.IphoneTreeView;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * 订单明细
 *
 */
public class ApprovalOrderDetailActivity extends HxBaseActivity implements AsyncLoader.OnAsyncLoadedListener {
    private Context mContext;
    private IphoneTreeView mIphoneTreeView;
    private OrderExpAdapter mExpAdapter;
    private String orderId;
    /**
     * Chooses the back caption. When the extra is missing this becomes null, both equals checks in
     * initData fail, and the default 订单详情 is shown.
     */
    private String toActivity = "";
    /**返回按钮处的说明**/
    private TextView back_decribe;

    private WaitAnimation wait;
    private List<OrderDetialInfo> oInfo;
    private LinkedHashMap<String, List<OrderDetialInfo>> maps;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orderdetial);
        mContext = this;
        orderId = getIntent().getStringExtra("orderId");
        toActivity = getIntent().getStringExtra("toActivity");
        initData();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        back_decribe = (TextView) findViewById(R.id.back_decribe);
        if ("unfinish".equals(toActivity)) {
            back_decribe.setText("安装任务详情");
        } else if ("finish".equals(toActivity)) {
            back_decribe.setText("安装完成任务详情");
        } else {
            back_decribe.setText("订单详情");
        }
        wait = new WaitAnimation(mContext);
        wait.show();
        AsyncLoader.getInstance(mContext).singleLoad(this, "orderDetail");
    }

    /**
     * 初始化页面
     */
    private void init() {
        mIphoneTreeView = (IphoneTreeView) findViewById(R.id.iphone_tree_view);
        // An empty or missing map skips all setup, leaving the tree with no adapter.
        if (maps != null && !maps.isEmpty()) {
            // The inflated group layout becomes the pinned header; it is given the tree as parent
            // but is not attached to it.
            mIphoneTreeView.setHeaderView(LayoutInflater.from(mContext).inflate(R.layout.activity_order_group, mIphoneTreeView, false));
            mIphoneTreeView.setHeadNoClick(false);
            mIphoneTreeView.setGroupIndicator(null);
            mExpAdapter = new OrderExpAdapter(mContext, maps, mIphoneTreeView);
            mIphoneTreeView.setAdapter(mExpAdapter);
            // Every group is expanded up front, and the listener returning true consumes group
            // taps so no group can collapse.
            int groupCount = mIphoneTreeView.getCount();
            for (int i = 0; i < groupCount; i++) {
                mIphoneTreeView.expandGroup(i);
            }
            mIphoneTreeView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View view, int groupPostion, long id) {
                    return true;
                }
            });
        }
    }

    @Override
    public String onRun(String param) throws Exception {
        String result = null;
        HashMap<String, String> map;
        if ("orderDetail".equals(param)) {
            map = new HashMap<>();
            map.put("orderId", orderId);
            result = HttpRequestUtils.doPost(ConstParam.OrderDetialURL, map);
        }
        return result;
    }

    @Override
    public void onFinish(int responseCode, String result, String param) throws UnsupportedEncodingException {
        Gson gson;
        switch (responseCode) {
            case 1:
                // Each failure branch stops the spinner before showing its message.
                if (wait != null) {
                    wait.cancel();
                }
                showError(mContext, "服务端异常，访问出错");
                break;
            case 2:
                if (wait != null) {
                    wait.cancel();
                }
                showError(mContext, "连接服务端异常,请检查设备网络");
                break;
            case 3:
                if (wait != null) {
                    wait.cancel();
                }
                showError(mContext, "网络请求数据不完整,请联系开发");
                break;
            default:
                // Only a 200 reply with a body for this tag is grouped; the spinner is stopped in
                // every case.
                if (responseCode == 200 && result != null && "orderDetail".equals(param)) {
                    @SuppressWarnings("serial")
                    Type listtype = new TypeToken<LinkedList<OrderDetialInfo>>() {
                    }.getType();
                    gson = new Gson();
                    oInfo = gson.fromJson(result, listtype);
                    Set<String> roomset;
                    // Room names are gathered in a TreeSet, so groups come out sorted with no
                    // duplicates, and the LinkedHashMap keeps that order. Items in rooms B, A, B
                    // give group A and then group B, with B holding the first and third items in
                    // reply order.
                    roomset = new TreeSet<String>();
                    maps = new LinkedHashMap<String, List<OrderDetialInfo>>();
                    for (OrderDetialInfo info : oInfo) {
                        roomset.add(info.getRoomName());
                    }
                    for (String room : roomset) {
                        maps.put(room, new ArrayList<OrderDetialInfo>());
                    }
                    // Each get finds a list, because the previous loop added every room name.
                    for (OrderDetialInfo info : oInfo) {
                        List<OrderDetialInfo> list = maps.get(info.getRoomName());
                        list.add(info);
                    }
                    init();
                }
                if (wait != null) {
                    wait.cancel();
                }
                break;
        }
    }
}
