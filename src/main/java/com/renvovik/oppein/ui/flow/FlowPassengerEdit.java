/*
 * Runs a form for recording one visitor: name, phone, address and remark fields, a two-image
 * gender toggle, and three popup pickers for intention, time slot and reception minutes. initData
 * fills the pickers from the FlowCheckboxInfo held in FlowPassengerActivity.flowCheckboxInfo and
 * selects the first entry of each. The click handlers, and the listeners registered in onListener,
 * keep sex, custCode, timeCode and isPhone up to date. On submit the phone number is checked
 * again, the wait animation is shown, and the "flowSave" job is handed to AsyncLoader; onRun posts
 * the fields and onFinish reads the JSON reply. After a successful save, a notice is shown for 1.5
 * s, then result code 2 is set and the activity finishes.
 */
package com.renvovik.oppein.ui.flow;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renvovik.oppein.OppeInApp;
import com.renvovik.oppein.R;
import com.renvovik.oppein.entity.FlowCheckboxInfo;
import com.renvovik.oppein.imchathx.HxBaseActivity;
import com.renvovik.oppein.net.AsyncLoader;
import com.renvovik.oppein.net.HttpRequestUtils;
import com.renvovik.oppein.utils.CheckUtils;
import com.renvovik.oppein.utils.CommonUtils;
import com.renvovik.oppein.utils.ConstParam;
import com.renvovik.oppein.utils.WaitAnimation;
import com.renvovik.oppein.widget.MyNotice;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FlowPassengerEdit extends HxBaseActivity implements AsyncLoader.OnAsyncLoadedListener {

    private TextView traf_time_tv;
    private EditText traf_name_et;
    private EditText traf_phone_et;
    private EditText traf_address_et;
    private EditText traf_remark_et;
    private TextView traf_intention_et, traf_section_et, traf_receive_et;

    ImageView market_right_iv;
    ImageView market_left_iv;

    private WaitAnimation wait;
    private MyNotice myNotice;
    private Context mContext;
    /**
     * Gender code sent as "sex". "1" goes with the left image disabled and "2" with the right
     * image disabled, and the default "1" matches the state that initData sets.
     */
    private String sex = "1";

    /**
     * Reception-duration labels "10分钟" to "60分钟", built in initData; onRun strips the suffix
     * before sending.
     */
    private List<String> times;
    private List<String> custList, timeList;
    /**
     * Codes looked up in boxInfo from the display name currently shown. The code, not the label,
     * is what gets posted.
     */
    private String custCode, timeCode;//进店意向code
    /**
     * Updated when the phone field loses focus and again on submit, and an empty number counts as
     * valid.
     */
    private boolean isPhone = true;
    /**
     * Taken from FlowPassengerActivity's static field, so that field must be set before this
     * activity is created.
     */
    private FlowCheckboxInfo boxInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_traffic_datail);
        mContext = this;
        initView();
        initData();
    }

    private void initData() {
        wait = new WaitAnimation(this);
        market_left_iv.setEnabled(false);
        market_right_iv.setEnabled(true);
        traf_time_tv.setText(CommonUtils.getfromatDate(System.currentTimeMillis()));
        boxInfo = FlowPassengerActivity.flowCheckboxInfo;
        // Both lists must be non-empty, because get(0) is read from each just below.
        custList = boxInfo.getCustList();
        timeList = boxInfo.getTimeList();
        times = new ArrayList<>();
        // i takes the values 10, 20, 30, 40, 50 and 60, giving six entries; 70 ends the loop.
        for (int i = 10; i < 70; i += 10) {
            times.add(i + "分钟");
        }
        // Preselects the first intention and the first time slot. An empty list would throw
        // IndexOutOfBoundsException here.
        custCode = boxInfo.getCustCodeByName(custList.get(0));
        traf_intention_et.setText(custList.get(0));
        timeCode = boxInfo.getTimeCodeByName(timeList.get(0));
        traf_section_et.setText(timeList.get(0));
        // Matches times.get(0), so the default shown agrees with the first picker entry.
        traf_receive_et.setText("10" + "分钟");
        onListener();
    }

    private void initView() {
        traf_time_tv = (TextView) findViewById(R.id.traf_time_tv);
        traf_name_et = (EditText) findViewById(R.id.traf_name_et);
        traf_phone_et = (EditText) findViewById(R.id.traf_phone_et);
        traf_address_et = (EditText) findViewById(R.id.traf_address_et);
        traf_remark_et = (EditText) findViewById(R.id.traf_remark_et);
        market_right_iv = (ImageView) findViewById(R.id.market_right_iv);
        market_left_iv = (ImageView) findViewById(R.id.market_left_iv);
        traf_intention_et = (TextView) findViewById(R.id.traf_intention_et);
        traf_section_et = (TextView) findViewById(R.id.traf_section_et);
        traf_receive_et = (TextView) findViewById(R.id.traf_receive_et);
    }

    /**
     * Dispatches on the clicked view's id. The disabled image of the pair marks the chosen gender.
     */
    public void flowEdit(View view) {
        switch (view.getId()) {
            case R.id.market_left_rl:
                sex = "1";
                market_left_iv.setEnabled(false);
                market_right_iv.setEnabled(true);
                break;
            case R.id.market_right_rl:
                sex = "2";
                market_left_iv.setEnabled(true);
                market_right_iv.setEnabled(false);
                break;
            case R.id.intention_rl:
                showPopupWindow(traf_intention_et, 0);
                break;
            case R.id.time_rl:
                showPopupWindow(traf_section_et, 1);
                break;
            case R.id.receive_rl:
                showPopupWindow(traf_receive_et, 2);
                break;
            case R.id.flow_submit://编辑提交
                // When ConstParam.isFastDoubleClick() returns true, the tap does nothing.
                if (!ConstParam.isFastDoubleClick()) {
                    // The field may still have focus, so the number as it is now is checked.
                    String phone = traf_phone_et.getText().toString();
                    // An empty phone number is accepted; any other value must pass
                    // CheckUtils.isMobilePhone, or the submit stops with an error before anything
                    // is sent.
                    isPhone = TextUtils.isEmpty(phone) || CheckUtils.isMobilePhone(phone);
                    if (!isPhone) {
                        showError(mContext, "电话号码输入有误！");
                        return;
                    }
                    // The animation is shown here and hidden by hideShow in onFinish, whatever the
                    // result code.
                    wait.show();
                    // The method name "flowSave" is the key that onRun and onFinish both match on.
                    AsyncLoader.getInstance(this).singleLoad(this, "flowSave");
                }
                break;
        }
    }

    @Override
    public String onRun(final String method) throws Exception {
        String result = null;
        if ("flowSave".equals(method)) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("userId", OppeInApp.getUserId_2());
            map.put("sex", sex);
            map.put("custName", traf_name_et.getText().toString());
            map.put("custIntent", custCode);
            map.put("address", traf_address_et.getText().toString());
            map.put("timeSlot", timeCode);
            // Example: "30分钟" becomes "30".
            map.put("times", traf_receive_et.getText().toString().replace("分钟", ""));
            map.put("remark", traf_remark_et.getText().toString());
            map.put("phone", traf_phone_et.getText().toString());
            result = HttpRequestUtils.doPost(ConstParam.flowPassengerSaveURL, map);
        }
        return result;
    }

    @Override
    public void onFinish(int resultCode, String result, String method) throws UnsupportedEncodingException {
        //访问出错
        switch (resultCode) {
            case 1:
                hideShow();
                showError(this, "服务端异常，访问出错");
                break;
            case 2:
                hideShow();
                showError(this, "连接服务端异常,请检查设备网络");
                break;
            case 3:
                hideShow();
                showError(this, "网络请求数据不完整,请联系开发");
                break;
        }
        // 数据请求正确
        if (resultCode == 200 && result != null) {
            if ("flowSave".equals(method)) {//编辑提交
                try {
                    // "success", "state" and "data" must all be present. If any is missing,
                    // getBoolean or getString throws, the catch only logs it, and no message is
                    // shown.
                    JSONObject object = new JSONObject(result);
                    boolean success = object.getBoolean("success");
                    object.getString("state");
                    String data = object.getString("data");
                    if (success) {
                        // On success, showError3 displays the data text and then closes the
                        // activity with result 2. On failure, the data text is shown as an error
                        // and the form stays open.
                        showError3(this, data);
                    } else {
                        showError(this, data);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                hideShow();
                showError(this, "服务端异常，访问出错");
            }
        }
        // Reached on every path, so the animation is dismissed even for unlisted codes.
        hideShow();
    }

    /**
     * 取消dialog
     */
    private void hideShow() {
        // Cancels only a dialog that is actually showing.
        if (wait != null && wait.isShowing()) {
            wait.cancel();
        }
    }

    /**
     * Registers length limits on the text fields and the phone focus check.
     */
    private void onListener() {
        //姓名
        traf_name_et.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                int counts = 0;
                try {
                    // Counts GBK bytes, in which a Chinese character takes 2 bytes and an ASCII
                    // character 1. If the encoding is unavailable, counts stays 0 and no limit
                    // applies.
                    counts = s.toString().getBytes("GBK").length;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // Example: 9 Chinese characters make 18 bytes, which is over 16, so the text is
                // cut to 8 characters (16 bytes). Since every character is at most 2 bytes, more
                // than 16 bytes means at least 9 characters, so substring(0, 8) cannot go out of
                // range. The setText call fires this listener again with at most 16 bytes, so it
                // does not repeat.
                if (counts > 16) {
                    hideKeyboard();//隐藏键盘
                    traf_name_et.setText(s.toString().substring(0, 8));
                    showError(mContext, "字符长度限制为8字符");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });
        //地址
        traf_address_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int counts = 0;
                try {
                    counts = s.toString().getBytes("GBK").length;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // Same scheme with a 100-byte limit, cut to 50 characters. For example, 51 Chinese
                // characters make 102 bytes and are cut to 50, which is at most 100 bytes.
                if (counts > 100) {
                    hideKeyboard();
                    traf_address_et.setText(s.toString().substring(0, 50));
                    showError(mContext, "字符长度限制为50字符");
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
        //备注
        traf_remark_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                int counts = 0;
                try {
                    counts = s.toString().getBytes("GBK").length;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // Same scheme with a 400-byte limit, cut to 200 characters.
                if (counts > 400) {
                    hideKeyboard();
                    traf_remark_et.setText(s.toString().substring(0, 200));
                    showError(mContext, "字符长度限制为200字符");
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
        //电话
        traf_phone_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Counts characters, not bytes. A 13th character cuts the text back to 12, and the
                // re-entrant call then sees 12 and stops.
                int counts = s.toString().length();
                if (counts > 12) {
                    hideKeyboard();
                    traf_phone_et.setText(s.toString().substring(0, 12));
                    showError(mContext, "电话号码输入有误！");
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
        traf_phone_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String phone = ((EditText) v).getText().toString();
                // Checked only when focus leaves the field. The submit branch re-checks anyway,
                // because focus may never leave the field before the tap.
                if (!hasFocus) {
                    if (!TextUtils.isEmpty(phone) && !CheckUtils.isMobilePhone(phone)) {
                        isPhone = false;
                        showError(mContext, "电话号码输入有误！");
                    } else {
                        isPhone = true;
                    }
                }
            }
        });
    }

    /**
     * 隐藏键盘
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Skipped when the window's soft input mode is exactly SOFT_INPUT_STATE_HIDDEN. A focused
        // view is needed to supply the window token.
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getCurrentFocus() != null)
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Reuses one MyNotice instance. A background thread waits 1500 ms and then, on the UI thread,
     * cancels the notice, sets result 2 with an empty Intent and finishes. If the sleep is
     * interrupted, this happens at once.
     */
    public void showError3(Context context, String msg) {
        if (myNotice == null) {
            myNotice = new MyNotice(context);
        }
        myNotice.setText(msg);
        myNotice.show();

        new Thread(new Runnable() {

            @Override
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
                        Intent intent = new Intent();
                        setResult(2, intent);
                        finish();
                    }
                });
            }
        }).start();
    }

    /**
     * The with argument picks the list: 0 for intentions, 1 for time slots, 2 for minutes. Any
     * other value leaves the adapter null, so the list is empty. The popup is created focusable,
     * wraps its content and drops down under the given view.
     */
    private void showPopupWindow(View showPopview, final int with) {
        hideKeyboard();
        // 初始化contentView
        View contentView = LayoutInflater.from(mContext).inflate(
                R.layout.flow_popview, null);
        // 初始化POP,并给定宽高
        final PopupWindow popupWindow = new PopupWindow(contentView,
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false passes touches on to the popup, which is what lets a tap outside
                // close it.
                return false;
                // 这里如果返回true的话，touch事件将被拦截
                // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
            }
        });
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        ListView listview = (ListView) contentView
                .findViewById(R.id.ins_pop_listview);
        ArrayAdapter<String> adapter = null;
        if (with == 0) {
            adapter = new ArrayAdapter<String>(this,
                    R.layout.sign_spinner_item, custList);
        } else if (with == 1) {
            adapter = new ArrayAdapter<String>(this,
                    R.layout.sign_spinner_item, timeList);
        } else if (with == 2) {
            adapter = new ArrayAdapter<String>(this,
                    R.layout.sign_spinner_item, times);
        }

        listview.setAdapter(adapter);
        // 设置好参数之后再show
        popupWindow.showAsDropDown(showPopview, 0, 0);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Updates the matching code field and label. Minutes have no code, because onRun
                // reads them from the label.
                if (with == 0) {
                    custCode = boxInfo.getCustCodeByName(custList.get(position));
                    traf_intention_et.setText(custList.get(position));
                } else if (with == 1) {
                    timeCode = boxInfo.getTimeCodeByName(timeList.get(position));
                    traf_section_et.setText(timeList.get(position));
                } else if (with == 2) {
                    traf_receive_et.setText(times.get(position));
                }
                // The popup is dismissed 100 ms after the pick, using a delayed post on the
                // clicked row.
                view.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        popupWindow.dismiss();
                    }
                }, 100);
            }
        });
    }
}
