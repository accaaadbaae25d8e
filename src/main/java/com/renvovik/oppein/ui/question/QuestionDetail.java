/*
 * Shows one question's detail, fetched from the server by its id, and lets the user submit a
 * return-visit report for it. Each onResume hides the content area and starts a background thread
 * that posts the question id. That thread turns the response into a Message for the handler, which
 * parses the JSON on the main thread and fills the views. The right title button opens
 * MyAlertDialog for a result, and an OK result carries reportInfo, which is posted on another
 * thread. A successful report returns 1212 to the caller and closes the activity.
 */
package com.renvovik.oppein.ui.question;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.renvovik.oppein.R;
import com.renvovik.oppein.entity.InfoReceiver;
import com.renvovik.oppein.entity.MyQuestionDetail;
import com.renvovik.oppein.imchathx.HxBaseActivity;
import com.renvovik.oppein.net.HttpRequestUtils;
import com.renvovik.oppein.utils.CheckUtils;
import com.renvovik.oppein.utils.ConstParam;
import com.renvovik.oppein.utils.WaitAnimation;
import com.renvovik.oppein.widget.TitleBarView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

@SuppressLint("ResourceAsColor")
public class QuestionDetail extends HxBaseActivity {

    private LinearLayout ll, visitll;
    private TextView name, phonenum, urgent, address, time, visitdetail,context;
    private MyQuestionDetail mq;
    private ImageView  img_time;
    private TitleBarView titleBar;
    private WaitAnimation wait;
    /**
     * Negative codes keep the three failure kinds apart from the success codes 1 (detail loaded)
     * and 2 (report answered) that the handler also receives.
     */
    private final int ERROR_REQUEST = -1;
    private final int ERROR_IO = -2;
    private final int ERROR_PROTOCOL = -3;
    private InfoReceiver ir;
    private String questionId,reportInfo;

    /**
     * Built with the no-argument constructor while the activity object is created, so it is bound
     * to that thread's looper and handleMessage may touch views.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // obj is set only for codes 1 and 2, so it is null on the error paths and is read only
            // by those two cases.
            String myJson = (String) msg.obj;
            switch (msg.what) {
                // 报错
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
                    initInfo(myJson);
                    ll.setVisibility(View.VISIBLE);
                    break;
                // ir is filled by initInfo2; on a successful report the caller gets result 1212
                // and this screen closes, otherwise the screen stays and shows the server's error
                // text.
                case 2:
                    ll.setVisibility(View.VISIBLE);
                    initInfo2(myJson);
                    if(ir.isReport()){
                        setResult(1212);
                        finish();
                    }
                    break;

            }

            /* 获取数据完成则停止等待 */
            if (wait.isShowing() && !isfinished) {
                wait.cancel();
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_questiondetail);

        titleBar = (TitleBarView) findViewById(R.id.title_bar);
        initTitleBar();
        ll = (LinearLayout) findViewById(R.id.ll);
        visitll = (LinearLayout) findViewById(R.id.visitDetail_ll);

        name = (TextView) findViewById(R.id.name);
        phonenum = (TextView) findViewById(R.id.phonenum);
        urgent = (TextView) findViewById(R.id.urgent);
        address = (TextView) findViewById(R.id.address);
        time = (TextView) findViewById(R.id.time);
        visitdetail = (TextView) findViewById(R.id.visitdetail);
        context=(TextView) findViewById(R.id.context);
        img_time = (ImageView) findViewById(R.id.img_time);

        img_time.setBackgroundResource(R.drawable.problem_folder_unfinished_icon_alarm_clock);
        wait = new WaitAnimation(this);

    }

    /**
     * 显示错误信息
     *
     * @param strError 错误回传
     */
    protected void showError(String strError) {
        showError(QuestionDetail.this, strError);
    }

    /**
     * 回访提交返回数据解析
     *
     * @param json json解析串
     */
    private void initInfo2(String json) {
        Gson gson = new Gson();
        ir = gson.fromJson(json, InfoReceiver.class);
        if (!ir.isReport()) {
            showError(QuestionDetail.this, ir.getError());
        }

    }

    /**
     * 标题栏设置
     */
    private void initTitleBar() {
        titleBar.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE);
        titleBar.setBtnLeft(R.drawable.forget_back);
        titleBar.setBtnRight(0, R.string.done);
        titleBar.getbtnRight().setTextSize(17);
        titleBar.getbtnRight().setTextColor(Color.WHITE);
        titleBar.getbtnRight().
                setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        startActivityForResult(new Intent(QuestionDetail.this, MyAlertDialog.class), 1);
                    }

                });
        // Expects the starting intent to carry extras with a "backto" string, shown as the back
        // label; getExtras() returns null when there are no extras.
        String backto = getIntent().getExtras().getString("backto");
        titleBar.getBackDescribe().setText(backto);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs again every time the screen returns to the foreground, including after
        // MyAlertDialog closes, so the detail is fetched anew each time.
        initData();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        //从extra里面取出问题id
        ll.setVisibility(View.GONE);
        // The question id comes from the same intent extras; it is kept in a field because
        // sendReportInfo needs it later.
        questionId = (String) getIntent().getExtras().get("questionId");
        System.out.println("问题id--->"+questionId);
        getDetail(questionId);
    }

    private void getDetail(final String questionId) {
        // The post runs off the main thread; each call starts a fresh thread and reports back only
        // through the handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                postForInfo(questionId);
            }
        }).start();
    }

    private void postForInfo(String questionId) {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("questionId", questionId));
        // doPost signals failure with "1", "2" or "3" and any other string is taken as the JSON
        // body; for example "2" becomes ERROR_IO and shows the network message.
        String con = HttpRequestUtils.doPost(ConstParam.GetQuestionDetail_URL, nameValuePairs);
        if (con.equals("1")) {
            // 异常
            Message msg_error1 = handler.obtainMessage();
            msg_error1.what = ERROR_REQUEST;
            handler.sendMessage(msg_error1);
        } else if (con.equals("2")) {
            // 异常
            Message msg_error2 = handler.obtainMessage();
            msg_error2.what = ERROR_IO;
            handler.sendMessage(msg_error2);
        } else if (con.equals("3")) {
            // 异常
            Message msg_error3 = handler.obtainMessage();
            msg_error3.what = ERROR_PROTOCOL;
            handler.sendMessage(msg_error3);
        } else {
            Message msg = handler.obtainMessage();
            msg.what = 1;
            msg.obj = con;
            handler.sendMessage(msg);
        }
    }

    /**
     * 问题详情数据解析
     *
     * @param myJson json解析串
     */
    public void initInfo(String myJson) {
        Gson gson = new Gson();
        // The status string drives the layout: "0" shows the right button, hides the visit section
        // and tags urgency only when it is "1"; "2" tags the question as visited, shows the report
        // and greys the time; "1" tags it as not visited and shows the report. Any other status
        // leaves the button and tag as they were.
        mq = gson.fromJson(myJson, MyQuestionDetail.class);
        //根据status动态改颜色和字,并且根据状态确定是否有修改的按钮
        if (!CheckUtils.isEmpty(mq.getStatus()) && mq.getStatus().equals("0")) {
            titleBar.getbtnRight().setVisibility(View.VISIBLE);
            visitll.setVisibility(View.GONE);
            // If urgency is empty, the tag keeps whatever visibility it already had.
            if (!CheckUtils.isEmpty(mq.getUrgency()))
            {
                //如果为1则为紧急问题 否则就没有紧急问题的字眼
                if (mq.getUrgency().equals("1")) {
                    urgent.setVisibility(View.VISIBLE);
                    urgent.setBackgroundResource(R.drawable.problem_folder_unfinished_urgent_bg);
                    urgent.setText("紧急");
                } else {
                    urgent.setVisibility(View.GONE);
                }
            }
        } else if (!CheckUtils.isEmpty(mq.getStatus()) && mq.getStatus().equals("2")) {
            titleBar.getbtnRight().setVisibility(View.GONE);
            //设置文字和颜色为已回访
            visitll.setVisibility(View.VISIBLE);
            urgent.setVisibility(View.VISIBLE);
            urgent.setBackgroundResource(R.drawable.problem_folder_detail_have_a_return_visit_bg);
            urgent.setText("已回访");
            // An empty report falls back to the same placeholder used for the other fields.
            if (!CheckUtils.isEmpty(mq.getReport())) {
                visitdetail.setText(mq.getReport());
            } else {
                visitdetail.setText("暂无");
            }
            setColor();
        } else if (!CheckUtils.isEmpty(mq.getStatus()) && mq.getStatus().equals("1")) {
            //设置文字和颜色为未回访
            titleBar.getbtnRight().setVisibility(View.GONE);
            visitll.setVisibility(View.GONE);
            urgent.setVisibility(View.VISIBLE);
            urgent.setBackgroundResource(R.drawable.problem_folder_unfinished_urgent_bg);
            urgent.setText("未回访");
            visitll.setVisibility(View.VISIBLE);

            if (!CheckUtils.isEmpty(mq.getReport())) {
                visitdetail.setText(mq.getReport());
            } else {
                visitdetail.setText("暂无");
            }
        }
        // Each customer field falls back to the placeholder text when CheckUtils reports it empty.
        if (!CheckUtils.isEmpty(mq.getCustomerName())) {
            name.setText(mq.getCustomerName());
        } else {
            name.setText("暂无");
        }
        if (!CheckUtils.isEmpty(mq.getCustomerPhone())) {
            phonenum.setText(mq.getCustomerPhone());
        } else {
            phonenum.setText("暂无");
        }
        if (!CheckUtils.isEmpty(mq.getCustomerAddress())) {
            address.setText(mq.getCustomerAddress());
        } else {
            address.setText("暂无");
        }
        if (!CheckUtils.isEmpty(mq.getDescribe())) {
            context.setText(mq.getDescribe());
        } else {
            context.setText("暂无");
        }
        if (!CheckUtils.isEmpty(mq.getVisitDt())){

            // The visit time is converted from CheckUtils.format1 to CheckUtils.format7 before
            // display.
            String timeStr=CheckUtils.StringtoDateByFormat(mq.getVisitDt(),CheckUtils.format1,CheckUtils.format7);
            time.setText(timeStr);
        } else {
            time.setText("暂无");
        }
    }

    /**
     * 设置颜色
     */
    @SuppressLint("ResourceAsColor")
    private void setColor() {
        //状态是已回访时改变颜色
        time.setTextColor(time.getResources().getColor(R.color.text_grey));
        // Only the time and the description are greyed here; name, phone and address keep their
        // colour.
        context.setTextColor(context.getResources().getColor(R.color.text_grey));
        // Replaces the clock icon set in onCreate with its grey variant.
        img_time.setBackgroundResource(R.drawable.problem_folder_unfinished_icon_alarm_clock_gray);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The request code is not checked, so any OK result triggers a report; data then must
        // carry a "reportInfo" extra.
        if (resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();

            reportInfo = bundle.getString("reportInfo");
            sendReportInfo(questionId,reportInfo);

        }
    }

    /**
     * Uses the same error mapping as postForInfo but reports success with code 2, so the handler
     * parses an InfoReceiver instead of a question detail.
     */
    private void postForInfo2(String questionId,String reportInfo) {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("questionId", questionId));
        nameValuePairs.add(new BasicNameValuePair("reportInfo", reportInfo));
        String con = HttpRequestUtils.doPost(ConstParam.Report_URL, nameValuePairs);
        if (con.equals("1")) {
            // 异常
            Message msg_error1 = handler.obtainMessage();
            msg_error1.what = ERROR_REQUEST;
            handler.sendMessage(msg_error1);
        } else if (con.equals("2")) {
            // 异常
            Message msg_error2 = handler.obtainMessage();
            msg_error2.what = ERROR_IO;
            handler.sendMessage(msg_error2);
        } else if (con.equals("3")) {
            // 异常
            Message msg_error3 = handler.obtainMessage();
            msg_error3.what = ERROR_PROTOCOL;
            handler.sendMessage(msg_error3);
        } else {
            Message msg = handler.obtainMessage();
            msg.what = 2;
            msg.obj = con;
            handler.sendMessage(msg);
        }
    }
    /**
     * Relies on questionId having been stored by the initData call of an earlier onResume, because
     * onActivityResult runs before the next onResume.
     */
    private void sendReportInfo(final String questionId,final String reportInfo){
        new Thread(new Runnable() {
            @Override
            public void run() {
                postForInfo2(questionId,reportInfo);
            }
        }).start();
    }
}
