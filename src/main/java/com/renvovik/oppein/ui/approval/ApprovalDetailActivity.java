/*
 * Shows one approval request for the order named in the intent and lets the user approve it or go
 * on to reject it. onCreate reads orderId, status and isApproval, binds the views and shows a wait
 * animation while AsyncLoader runs the "approvalDetail" task. onRun posts the form for a tag, and
 * onFinish parses the JSON reply into ApprovalDetailInfo or ApprovedResultInfo. Approving and
 * rejecting both pass the same gate: a saved gesture pattern must be confirmed first, and
 * onActivityResult then resumes the action by request code. A successful approval shows a notice
 * and closes the page after 1.5 seconds.
 */
package com.renvovik.oppein.ui.approval;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.renvovik.core.utils.Path;
import com.renvovik.oppein.OppeInApp;
import com.renvovik.oppein.R;
import com.renvovik.oppein.entity.ApprovalDetailInfo;
import com.renvovik.oppein.entity.ApprovedResultInfo;
import com.renvovik.oppein.imchathx.HxBaseActivity;
import com.renvovik.oppein.net.AsyncLoader;
import com.renvovik.oppein.net.HttpRequestUtils;
import com.renvovik.oppein.utils.CommonUtils;
import com.renvovik.oppein.utils.ConstParam;
import com.renvovik.oppein.utils.LockPatternUtils;
import com.renvovik.oppein.utils.WaitAnimation;
import com.renvovik.oppein.widget.MyNotice;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.util.HashMap;

/**
 * 审批明细页面
 *
 */
public class ApprovalDetailActivity extends HxBaseActivity implements AsyncLoader.OnAsyncLoadedListener {
    private Context mContext;
    private ApprovalDetailInfo aDinfo;//审批明细
    private ApprovedResultInfo aRinfo;//审批后返回结果
    private String orderId;//订单编号Id
    /**
     * Sent as auditType when approving and forwarded to the reject screen; the values "10", "11"
     * and "12" select which result sections findView shows.
     */
    private String status;//审批类型
    private boolean isApproval;//是否已审批
    private WaitAnimation wait;
    private FrameLayout approval_fl;
    /**
     * 后退按钮处的说明
     **/
    private TextView back_decribe;

    /**
     * 审核结果明细显示
     **/
    private LinearLayout approval_price_ly, approval_time_ly;
    /**
     * 申请人人姓名
     **/
    private TextView approval_name_tv;
    /**
     * 申请人手机号码
     **/
    private TextView approval_phone_tv;
    /**
     * 申请人地址
     **/
    private TextView approval_address_tv;
    /**
     * 申请人级别
     **/
    private TextView approval_level_img;
    /**
     * 申请人同行
     **/
    private TextView approval_peer_tv;
    /**
     * 申请人设计师
     **/
    private TextView designer_tv;
    /**
     * 申请人申请时间
     **/
    private TextView order_time_tv;
    /**
     * 申请人订单号
     **/
    private TextView order_num_tv;
    /**
     * 申请人产品类别
     **/
    private TextView product_class_tv;
    /**
     * 申请人安装日期
     **/
    private TextView setup_time_tv;
    /**
     * 申请人价格
     **/
    private TextView price_tv;
    /**
     * 申请人当前活动(无)
     **/
    private TextView activity_tv;
    /**
     * 申请人特价折扣
     **/
    private TextView special_price_dis_tv;
    /**
     * 申请人原价
     **/
    private TextView original;
    /**
     * 申请人合同金额
     **/
    private TextView money_tv;
    /**
     * 申请人折扣描述
     **/
    private TextView price_explain_tv;
    /**
     * 申请人特价申请
     **/
    private TextView special_price_tv;
    /**
     * 申请人特价描述
     **/
    private TextView special_price_detail_tv;
    /**
     * 申请人网点
     **/
    private TextView approvals_website_tv;

    /**
     * 申请人特殊发货时间
     **/
    private TextView special_time_tv;
    /**
     * 申请人特殊时间描述
     **/
    private TextView special_time_detail_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_approval_detail);
        mContext = this;
        orderId = getIntent().getStringExtra("orderId");
        status = getIntent().getStringExtra("status");
        // Defaults to false, so a caller that omits the extra gets the pending layout with
        // approval_fl visible.
        isApproval = getIntent().getBooleanExtra("isApproval", false);
        wait = new WaitAnimation(mContext);
        findView();
        initData();
    }

    private void initData() {
        wait.show();
        // The tag passed here returns as param in onRun and onFinish, and both methods branch on
        // it.
        AsyncLoader.getInstance(mContext).singleLoad(this, "approvalDetail");
    }

    /**
     * 获取页面的组件
     */
    @SuppressLint("CutPasteId")
    private void findView() {
        approval_name_tv = (TextView) findViewById(R.id.approval_name_tv);
        approval_phone_tv = (TextView) findViewById(R.id.approval_phone_tv);
        approval_address_tv = (TextView) findViewById(R.id.approval_address_tv);
        approval_level_img = (TextView) findViewById(R.id.approval_level_img);
        approval_peer_tv = (TextView) findViewById(R.id.approval_peer_tv);
        designer_tv = (TextView) findViewById(R.id.designer_tv);
        order_time_tv = (TextView) findViewById(R.id.order_time_tv);
        order_num_tv = (TextView) findViewById(R.id.order_num_tv);
        product_class_tv = (TextView) findViewById(R.id.product_class_tv);
        setup_time_tv = (TextView) findViewById(R.id.setup_time_tv);
        price_tv = (TextView) findViewById(R.id.price_tv);
        activity_tv = (TextView) findViewById(R.id.activity_tv);
        original = (TextView) findViewById(R.id.original);
        money_tv = (TextView) findViewById(R.id.money_tv);
        price_explain_tv = (TextView) findViewById(R.id.price_explain_tv);
        special_price_tv = (TextView) findViewById(R.id.special_price_tv);
        special_price_detail_tv = (TextView) findViewById(R.id.special_price_detail_tv);
        special_time_tv = (TextView) findViewById(R.id.special_time_tv);
        special_time_detail_tv = (TextView) findViewById(R.id.special_time_detail_tv);
        back_decribe = (TextView) findViewById(R.id.back_decribe);
        approval_fl = (FrameLayout) findViewById(R.id.approval_fl);
        approval_price_ly = (LinearLayout) findViewById(R.id.approval_price_ly);
        approval_time_ly = (LinearLayout) findViewById(R.id.approval_time_ly);
        special_price_dis_tv = (TextView) findViewById(R.id.special_price_dis_tv);
        approvals_website_tv = (TextView) findViewById(R.id.approvals_website_tv);
        // Status "10" shows only the price section, "11" only the time section, and "12" both; any
        // other value leaves the visibility set in the layout.
        if ("10".equals(status)) {
            approval_price_ly.setVisibility(View.VISIBLE);
            approval_time_ly.setVisibility(View.GONE);
        } else if ("11".equals(status)) {
            approval_price_ly.setVisibility(View.GONE);
            approval_time_ly.setVisibility(View.VISIBLE);
        } else if ("12".equals(status)) {
            approval_price_ly.setVisibility(View.VISIBLE);
            approval_time_ly.setVisibility(View.VISIBLE);
        }
        // An already approved order hides approval_fl and changes the back caption to match.
        if (isApproval == true) {
            approval_fl.setVisibility(View.GONE);
            back_decribe.setText("已审批");
        } else {
            approval_fl.setVisibility(View.VISIBLE);
            back_decribe.setText("待审批");
        }
    }

    /**
     * 显示数据
     *
     * @param info 审批的明细
     */
    private void initViewData(ApprovalDetailInfo info) {
        // A null info, such as Gson returns for an empty reply, leaves every field as laid out.
        if (info != null) {
            approval_name_tv.setText(info.getCustName());
            approval_phone_tv.setText(info.getPhone());
            approval_address_tv.setText(info.getAddress());
            approval_peer_tv.setText(info.getSourceName());
            designer_tv.setText(info.getDesignerName());
            String time;
            // If the date formatter throws on an unexpected createTime, the raw string is shown
            // instead.
            try {
                time = CommonUtils.getfromatDate5(info.getCreateTime());
            } catch (Exception e) {
                time = info.getCreateTime();
            }
            order_time_tv.setText(time);
            order_num_tv.setText(info.getOrderCode());
            product_class_tv.setText(info.getProductType());
            setup_time_tv.setText(info.getInstallDate());
            price_tv.setText(info.getPrice());
            // Text fields that come back as exactly "" show 暂无 in their place, while amounts that
            // come back as "" show nothing.
            activity_tv.setText(!"".equals(info.getPromotionName()) ? info.getPromotionName() : "暂无");
            // Amounts go through BigDecimal.toPlainString, so exponent notation is spelled out:
            // "1.2E+4" shows as ¥12000, while "3999.00" stays ¥3999.00.
            original.setText(!"".equals(info.getTotalAmount()) ? "¥" + new BigDecimal(info.getTotalAmount()).toPlainString() : "");
            money_tv.setText(!"".equals(info.getContAmount()) ? "¥" + new BigDecimal(info.getContAmount()).toPlainString() : "");
            price_explain_tv.setText(!"".equals(info.getPriceDesc()) ? info.getPriceDesc() : "暂无");
            special_price_tv.setText(!"".equals(info.getSalesApprovePrice()) ? "¥" + info.getSalesApprovePrice() : "");
            special_price_detail_tv.setText(!"".equals(info.getSalesApproveRemark()) ? info.getSalesApproveRemark() : "暂无");
            special_time_tv.setText(info.getDeadlineApproveTime());
            special_time_detail_tv.setText(!"".equals(info.getDeadlineApproveRemark()) ? info.getDeadlineApproveRemark() : "暂无");
            approval_level_img.setText(info.getLevelName());
            // The discount gets the 折 suffix, so "8.5" shows as 8.5折.
            special_price_dis_tv.setText(!"".equals(info.getSalesApproveDiscount()) ? info.getSalesApproveDiscount() + "折" : "暂无");
            approvals_website_tv.setText(info.getBranchName());
        }
    }

    /**
     * 查看审批记录
     */
    public void approvalRejcet(View v) {
        // Opens the approval record list for orderId; nothing is changed on this page.
        startActivity(new Intent(this, ApprovalRecordActivity.class).putExtra("orderId", orderId));
    }

    /**
     * 拒绝审批
     */
    public void approvalCancel(View v) {
        // If a gesture pattern is saved, it is checked first (request 2). If the firstLogin flag
        // is 1, the setup prompt is shown instead. Otherwise the reject screen opens directly.
        // The lock pattern helper is created on demand, as for '同意'.
        if (OppeInApp.getmLockPatternUtils() == null) {
            OppeInApp.setmLockPatternUtils(new LockPatternUtils(mContext, OppeInApp.getLoginName()));
        }
        if (OppeInApp.getmLockPatternUtils().savedPatternExists()) {
            startActivityForResult(new Intent(this, PasswordUnlockGestureActivity.class).putExtra("isCheck", true), 2);
        } else if (Path.ph.getInt(OppeInApp.getLoginName() + "firstLogin") == 1) {
            showOKAlert();
        } else {
            // onActivityResult has no branch for request 5. If the reject screen returns result
            // code 4, this page closes as well.
            startActivityForResult(new Intent(mContext, ApprovalRejectActivity.class).putExtra("orderId", orderId).putExtra("status", status), 5);
        }
    }

    /**
     * '订单详情'按钮
     *
     */
    public void orderDetail(View v) {
        startActivity(new Intent(this, ApprovalOrderDetailActivity.class).putExtra("orderId", orderId));
    }

    /**
     * '同意'按钮
     */
    public void approvalOK(View v) {
        // Same gate as approvalCancel, but a confirmed gesture comes back as request 1 and leads
        // to the "approve" task.
        if (OppeInApp.getmLockPatternUtils() == null) {
            LockPatternUtils mLockPatternUtils = new LockPatternUtils(mContext, OppeInApp.getLoginName());
            OppeInApp.setmLockPatternUtils(mLockPatternUtils);
        }
        if (OppeInApp.getmLockPatternUtils().savedPatternExists()) {
            startActivityForResult(new Intent(this, PasswordUnlockGestureActivity.class).putExtra("isCheck", true), 1);
        } else if (Path.ph.getInt(OppeInApp.getLoginName() + "firstLogin") == 1) {
            showOKAlert();
        } else {
            wait.show();
            // With no saved pattern and no prompt due, the approval is posted at once.
            AsyncLoader.getInstance(mContext).singleLoad(this, "approve");
        }
    }

    private void showOKAlert() {
        final AlertDialog dlg = new AlertDialog.Builder(this).create();
        // Because the dialog is not cancelable, the back key cannot dismiss it, and one of the two
        // buttons is the only way out.
        dlg.setCancelable(false);
        dlg.show();
        final Window window = dlg.getWindow();
        window.setContentView(R.layout.alertdailog_approval);
        Button alert_ok = (Button) window.findViewById(R.id.alert_ok);
        alert_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the gesture screen without isCheck and without awaiting a result, so the
                // pending approve or reject is dropped and must be tapped again.
                startActivity(new Intent(mContext, PasswordUnlockGestureActivity.class));
                dlg.cancel();
            }
        });
        Button cancel = (Button) window.findViewById(R.id.alert_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dlg.cancel();
                // Writing 2 stops the prompt from returning for this login, since the gate shows
                // it only on 1; later taps go straight to the action.
                Path.ph.setInt(OppeInApp.getLoginName() + "firstLogin", 2);
            }
        });
    }

    @Override
    public String onRun(String param) throws Exception {
        String result = null;
        HashMap<String, String> map;
        if ("approvalDetail".equals(param)) {
            map = new HashMap<>();
            map.put("orderId", orderId);
            result = HttpRequestUtils.doPost(ConstParam.ApprovalDetialURL, map);
        } else if ("approve".equals(param)) {
            map = new HashMap<>();
            map.put("orderId", orderId);
            map.put("userId", userId);
            map.put("auditType", status);
            map.put("resultType", "01");
            map.put("remarks", "");
            result = HttpRequestUtils.doPost(ConstParam.ApproveURL, map);
        }
        return result;
    }

    @Override
    public void onFinish(int responseCode, String result, String param) throws UnsupportedEncodingException {
        Gson gson;
        // Codes 1 to 3 show a message through showErrors, which also stops the wait animation; any
        // other code reaches default, where only 200 with a body is parsed.
        switch (responseCode) {
            case 1:
                showErrors("服务端异常，访问出错");
                break;
            case 2:
                showErrors("连接服务端异常,请检查设备网络");
                break;
            case 3:
                showErrors("网络请求数据不完整,请联系开发");
                break;
            default:
                if (responseCode == 200 && result != null) {
                    gson = new Gson();
                    if ("approvalDetail".equals(param)) {
                        aDinfo = gson.fromJson(result, ApprovalDetailInfo.class);
                        initViewData(aDinfo);
                    } else if ("approve".equals(param)) {
                        aRinfo = gson.fromJson(result, ApprovedResultInfo.class);
                        // A successful approval goes to showError2, which closes this page; a
                        // refusal shows the server's error text and the page stays open.
                        if (aRinfo.getIsApprove()) {
                            showError2("审批通过");
                        } else {
                            showErrors(aRinfo.getError());
                        }
                    }
                }
                // Runs for every code outside 1 to 3, so a reply other than 200 just stops the
                // spinner and shows no message.
                if (wait != null) {
                    wait.cancel();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 3 resumes the action chosen by request code: 1 approves and 2 opens the
        // reject screen. Result code 4 from any child closes this page too.
        if (resultCode == 3) {
            if (requestCode == 1) {
                wait.show();
                AsyncLoader.getInstance(mContext).singleLoad(this, "approve");
            } else if (requestCode == 2) {
                startActivityForResult(new Intent(mContext, ApprovalRejectActivity.class).
                        putExtra("orderId", orderId).putExtra("status", status), 5);
            }
        } else if (resultCode == 4) {
            finish();
        }
    }

    /**
     * Stops the wait animation before calling the inherited showError, so failure paths need no
     * separate cancel.
     */
    public void showErrors(String text) {
        if (wait != null) {
            wait.cancel();
        }
        showError(mContext, text);
    }

    /**
     * The notice stays up for 1500 ms on a background thread. Dismissal and finish() are posted
     * through runOnUiThread because views may only be touched on the main thread.
     */
    public void showError2(String text) {
        if (wait != null) {
            wait.cancel();
        }
        final MyNotice myNotice = new MyNotice(mContext);
        myNotice.setText(text);
        myNotice.show();
        new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(1500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        myNotice.cancel();
                        finish();
                    }
                });
            }
        }).start();
    }
}
