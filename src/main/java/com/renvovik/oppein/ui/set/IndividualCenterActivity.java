/*
 * Shows the signed-in user's profile. Each time the screen resumes, it posts the userId to the
 * person endpoint on a worker thread. The reply string is the only channel back to the UI: "1",
 * "2" and "3" become the three error codes, and anything else goes to the handler as profile JSON.
 * The handler either fills the profile views from that JSON or shows an error and returns to the
 * main screen. A wait animation is shown before each request and cancelled on each error path and
 * after the fields are filled.
 */
package com.renvovik.oppein.ui.set;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.renvovik.oppein.OppeInApp;
import com.renvovik.oppein.R;
import com.renvovik.oppein.entity.IndividualMsg;
import com.renvovik.oppein.imchathx.HxBaseActivity;
import com.renvovik.oppein.net.HttpRequestUtils;
import com.renvovik.oppein.ui.MainActivity;
import com.renvovik.oppein.utils.CheckUtils;
import com.renvovik.oppein.utils.ConstParam;
import com.renvovik.oppein.utils.WaitAnimation;
import com.renvovik.oppein.widget.RoundImageView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 个人中心主界面
 */
public class IndividualCenterActivity extends HxBaseActivity implements View.OnClickListener {
    private RoundImageView head;
    private LinearLayout back;
    private TextView name, phone, job, email, branch, mood, emp_code_tv;
    private ImageView edit;
    private RelativeLayout set;
    private IndividualMsg msg;
    private WaitAnimation wait;
    /**
     * Negative what codes keep the three error cases apart from the success code 1 sent by the
     * worker thread.
     */
    private final int ERROR_REQUEST = -1;
    private final int ERROR_IO = -2;
    private final int ERROR_PROTOCOL = -3;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Created on the activity's thread, so handleMessage runs on the UI thread and may touch
     * views. msg.obj is only set for what == 1, so json is null on the error paths and is not used
     * there.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            String json = (String) msg.obj;
            switch (msg.what) {
                case ERROR_REQUEST:
                    wait.cancel();
                    showError(IndividualCenterActivity.this, "服务端异常，访问出错");
                    // back() waits one second before opening the main screen, so the error stays
                    // visible briefly first.
                    back();
                    break;
                case ERROR_IO:
                    wait.cancel();
                    showError(IndividualCenterActivity.this, "连接服务端异常,请检查设备网络");
                    back();
                    break;
                case ERROR_PROTOCOL:
                    wait.cancel();
                    showError(IndividualCenterActivity.this, "网络请求数据不完整,请联系开发");
                    back();
                    break;
                case 1:
                    // initInfo cancels the wait animation itself, after all views are filled.
                    initInfo(json);
                    break;
            }
        }
    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    protected void onResume() {
        super.onResume();
        // Fetching on every resume rather than once in onCreate means the profile is loaded again
        // after returning from the edit screen.
        initdata();
    }

    // 初始化界面
    private void initView() {
        setContentView(R.layout.individual_center);
        head = (RoundImageView) findViewById(R.id.emp_head_imgbnt);
        back = (LinearLayout) findViewById(R.id.emp_back_bt);
        name = (TextView) findViewById(R.id.emp_name_tv);
        phone = (TextView) findViewById(R.id.emp_phone_tv);
        job = (TextView) findViewById(R.id.emp_job_tv);
        email = (TextView) findViewById(R.id.emp_email_tv);
        branch = (TextView) findViewById(R.id.emp_website_tv);
        mood = (TextView) findViewById(R.id.emp_feel_tv);
        edit = (ImageView) findViewById(R.id.tv_edit);
        set = (RelativeLayout) findViewById(R.id.lay_set);
        emp_code_tv = (TextView) findViewById(R.id.emp_code_tv);
        edit.setOnClickListener(this);
        back.setOnClickListener(this);
        set.setOnClickListener(this);
        wait = new WaitAnimation(IndividualCenterActivity.this);
    }

    // 获取数据

    private void initdata() {
        wait.show();
        new Thread(new Runnable() {

            @Override
            public void run() {
                List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
                valuePairs.add(new BasicNameValuePair("userId", userId));
                // This call blocks, hence the background thread. The comparisons below call equals
                // on its result, so a null reply would throw here rather than reach the handler.
                String con = HttpRequestUtils.doPost(ConstParam.URL_person, valuePairs);

                // Single-character replies are error markers. For example, "2" becomes ERROR_IO
                // and the network message. Any other string, such as a JSON object, is passed on
                // as obj with what 1.
                if (con.equals("1")) {
                    Message msg_error = handler.obtainMessage();
                    msg_error.what = ERROR_REQUEST;
                    handler.sendMessage(msg_error);
                } else if (con.equals("2")) {
                    Message msg_error = handler.obtainMessage();
                    msg_error.what = ERROR_IO;
                    handler.sendMessage(msg_error);
                } else if (con.equals("3")) {
                    Message msg_error = handler.obtainMessage();
                    msg_error.what = ERROR_PROTOCOL;
                    handler.sendMessage(msg_error);
                } else {
                    Message msg = handler.obtainMessage();
                    msg.what = 1;
                    msg.obj = con;
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }

    // 初始化数据
    protected void initInfo(String json) {
        // The parsed profile is kept in the field and also stored app-wide under the key "AGENT"
        // before the views are filled.
        msg = new Gson().fromJson(json, IndividualMsg.class);
        OppeInApp.setMapMainNotifi("AGENT", msg);
        // 没有头像时为空, 显示默认头像
        getHead(msg.getHeadUrl() == null ? null : msg.getHeadUrl().trim());
        name.setText(msg.getEmpName());
        mood.setText(msg.getMood());
        phone.setText(msg.getPhoneNumber());
        email.setText(msg.getEmail());
        emp_code_tv.setText(msg.getEmpCode());
        // 设置岗位
        job.setText(msg.getPostName());
        // 设置部门 先判空吧
        String branchName = setBranch(msg);
        // setBranch never returns null, so the branch view always gets some text.
        branch.setText(branchName);
        wait.cancel();
    }

    private String setJobName(final IndividualMsg extra) {
        String postName = extra.getPostName();
        String result = "";
        String[] post = postName.split(",");
        for (int i = 0; i < post.length; i++) {
            if (!post[i].equals("null") && !post[i].equals("")) {
                result = result + post[i] + ",";
            }
        }
        return result.length() > 0 ? result.substring(0, result.length() - 1) : "";
    }

    @SuppressWarnings("deprecation")
    private String setBranch(final IndividualMsg extra) {
        // Falls back in order: branch name, then department name, then the placeholder. For
        // example, an empty branch name with department "Sales" shows "Sales", and both empty
        // shows "暂无".
        return !CheckUtils.isEmpty(extra.getBranchName()) ? extra.getBranchName() :
                (!CheckUtils.isEmpty(extra.getDepartmentName()) ? extra.getDepartmentName() : "暂无");
    }

    @SuppressWarnings("deprecation")
    private void getHead(final String headUrl) {
        // The loader is configured with defaults on each call before display. Both options below
        // use the bundled head drawable, so a null URL or a failed download still shows the
        // default image.
        ImageLoaderConfiguration configuration = ImageLoaderConfiguration.createDefault(this);
        ImageLoader.getInstance().init(configuration);
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.individualcenter_head) // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.individualcenter_head) // 设置图片加载/解码过程中错误时候显示的图片
                .build();
        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.displayImage(headUrl, head, options);
    }

    //入口
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.emp_back_bt:
                finish();
                break;
            case R.id.tv_edit://编辑信息
                // Opens the edit screen. On return, onResume reloads the profile.
                Intent intent = new Intent(IndividualCenterActivity.this, EditIndividualMsgActivity.class);
                startActivity(intent);
                break;
            case R.id.lay_set://设置
                Intent intent1 = new Intent(IndividualCenterActivity.this, SettingActivity.class);
                startActivity(intent1);
                break;
            default:
                break;
        }

    }

    /**
     * Posting on the back view runs the navigation on the UI thread 1000 ms later.
     */
    public void back() {
        back.postDelayed(new Runnable() {
            @Override
            public void run() {
                openActivity(MainActivity.class);
            }
        }, 1000);
    }

    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared loader's memory and disk caches, so the head image is downloaded again
        // the next time it is shown.
        imageLoader.clearMemoryCache();
        imageLoader.clearDiscCache();
    }
}
