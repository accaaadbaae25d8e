/*
 * Shows the details of one training and a four-step progress chart, and sends the apply, sign-in
 * and reload requests for that training. onCreate reads the intent extras, binds the views and
 * starts a "trainingDetail" load. Each key passed to AsyncLoader.singleLoad picks the POST that
 * onRun sends, and the same key, arriving as functionName, picks how onFinish handles the reply. A
 * successful detail reply goes through initViewData, which sets flowState and trainEnd and
 * recolors icons, lines and labels through the setState helpers. Taps on a step are checked
 * against flowState to either highlight labels, open the apply dialog or start the QR scanner
 * whose result triggers "trainSign".
 */
package com.renvovik.oppein.ui.train;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.renvovik.oppein.OppeInApp;
import com.renvovik.oppein.R;
import com.renvovik.oppein.Zxing.activity.CaptureActivity;
import com.renvovik.oppein.entity.TrainingInfo;
import com.renvovik.oppein.imchathx.HxBaseActivity;
import com.renvovik.oppein.net.AsyncLoader;
import com.renvovik.oppein.net.HttpRequestUtils;
import com.renvovik.oppein.utils.ConstParam;
import com.renvovik.oppein.utils.WaitAnimation;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 培训流程详情
 */
public class TrainingDetailFlowActivity extends HxBaseActivity implements View.OnClickListener, AsyncLoader.OnAsyncLoadedListener {
    private static String TAG = "TrainingDetailFlowActivity";
    /**
     * Step icons img1 to img4 and the connector images between them; setFlowImgState turns lne1
     * green from state 2, lne2 from state 3 and lne3 only at state 4.
     */
    private ImageView img1, img2, img3, img4, lne1, lne2, lne3;
    private TextView text_1, text_2, text_3, text_4;
    public TextView training_remark_tv, release_time_tv, train_time_tv, trainer_tv, train_addr_tv, center_content;
    private RelativeLayout title_bar;
    /**
     * flowState is the server's step status, read as 0 to 4 by the chart code; trainEnd is 1 for a
     * finished training and 0 for one still running. Both stay at their last values until a detail
     * reply sets them again.
     */
    private int flowState = 0, trainEnd = 0;
    /**
     * False while the dialog's text is over the GBK byte limit; the OK button checks it before
     * sending anything.
     */
    private boolean canTextSubmit = true;
    private WaitAnimation wait;
    private Context mContext;
    /**
     * Holds this activity so the anonymous dialog and Runnable classes can pass it to singleLoad,
     * where a plain this would mean the inner class.
     */
    private AsyncLoader.OnAsyncLoadedListener listener;
    /**
     * Static, so every instance shares one training id; onCreate sets it from the intent and a
     * valid scan overwrites it.
     */
    public static String trainId, userid;
    /**
     * remarks is filled by the dialog's OK button just before "trainSubmit" is queued, so onRun
     * always reads the text that was just typed; mType "3" selects the per-user icon layout once
     * the training has ended.
     */
    private String remarks, title, mType;


    /**
     * setContentView must run before findView, and findView must run before the first detail
     * reply, because initViewData writes straight into the bound views.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_training_flow);
        mContext = this;
        listener = this;
        trainId = getIntent().getStringExtra("trainId");
        title = getIntent().getStringExtra("title");
        mType = getIntent().getStringExtra("mType");
        findView();
        wait = new WaitAnimation(mContext);
        wait.show();
        // The wait animation shown just above stays up until onFinish cancels it.
        AsyncLoader.getInstance(mContext).singleLoad(this, "trainingDetail");

    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    public String onRun(String what) throws Exception {
        String result = null;
        if ("trainingDetail".equals(what)) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("userId", OppeInApp.getUserId_2());
            map.put("trainId", trainId);
            result = HttpRequestUtils.doPost(ConstParam.trainDetailURL, map);
        } else if ("trainSubmit".equals(what)) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("trainId", trainId);
            map.put("userId", OppeInApp.getUserId_2());
            // remarks is whatever the dialog held when OK was pressed, possibly an empty string.
            map.put("remark", remarks);
            result = HttpRequestUtils.doPost(ConstParam.trainSubmitURL, map);
        } else if ("trainSign".equals(what)) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("trainId", trainId);
            map.put("userId", OppeInApp.getUserId_2());
            result = HttpRequestUtils.doPost(ConstParam.trainSignURL, map);
        }
        return result;
    }

    @Override
    public void onFinish(int what, String result, String functionName) throws UnsupportedEncodingException {
        switch (what) {
            case 1:
                if (wait != null) {
                    wait.cancel();
                }
                showError(this, "服务端异常，访问出错");
                break;

            case 2:
                if (wait != null) {
                    wait.cancel();
                }
                showError(this, "连接服务端异常,请检查设备网络");
                break;

            case 3:
                if (wait != null) {
                    wait.cancel();
                }
                showError(this, "网络请求数据不完整,请联系开发");
                break;

            default:
                // A 200 reply is routed by functionName, the key the load was started with.
                if (what == 200 && result != null) {
                    if ("trainingDetail".equals(functionName)) {
                        try {
                            // The "data" member is a JSON string mapped onto TrainingInfo by Gson;
                            // any failure here, including a non-numeric status inside
                            // initViewData, is caught below and only printed, so the screen keeps
                            // its earlier values.
                            String data = new JSONObject(result).getString("data");
                            Gson gson = new Gson();
                            TrainingInfo trainInfo = gson.fromJson(data, TrainingInfo.class);
                            //初始化界面数据
                            initViewData(trainInfo);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if ("trainSubmit".equals(functionName)) {
                        try {
                            JSONObject json = new JSONObject(result);
                            boolean success = json.getBoolean("success");
                            String data = json.getString("data");
                            // The server's "data" text is shown whether the submit succeeded or
                            // not; only on success is the detail reloaded to move the chart
                            // forward.
                            showError(this, data);
                            if (success) {
                                wait.show();
                                AsyncLoader.getInstance(mContext).singleLoad(listener, "trainingDetail");
                            }
                        } catch (JSONException e) {
                            // Only JSONException is caught on this path, unlike the detail branch,
                            // which catches every Exception.
                            e.printStackTrace();
                        }

                    } else if ("trainSign".equals(functionName)) {
                        try {
                            JSONObject json = new JSONObject(result);
                            boolean success = json.getBoolean("success");
                            String data = json.getString("data");
                            if (success) {
                                // On a successful sign-in a cancelable dialog shows only the sign
                                // icon, added to its window after show() so the window exists.
                                final AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
                                alertDialog.setCancelable(true);
                                alertDialog.show();
                                Window window = alertDialog.getWindow();
                                ImageView img = new ImageView(mContext);
                                img.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_train_sign));
                                window.addContentView(img, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                                // After one second the icon dialog closes and the detail is
                                // reloaded; this reload runs after the wait.cancel() below, so its
                                // animation stays up until the reply arrives.
                                img.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        alertDialog.cancel();
                                        wait.show();
                                        // Uses the shared trainId, which onActivityResult has just
                                        // replaced with the scanned id.
                                        AsyncLoader.getInstance(mContext).singleLoad(listener, "trainingDetail");
                                    }
                                }, 1000);
                            } else {
                                showError(this, data);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    if (wait != null) {
                        wait.cancel();
                    }
                    showError(this, "服务端异常，访问出错");
                }
                // Reached after every default-case outcome, so the animation closes even when a
                // branch above has just called wait.show().
                if (wait != null) {
                    wait.cancel();
                }
                break;
        }
    }

    /**
     * Fills the text fields, then draws the chart. Example: statusEnd "0" and status "2" give
     * icons 1 and 2 green, icon 3 forward gray, lne1 green and labels 1 and 2 green. A statusEnd
     * other than 0 or 1 leaves flowState, trainEnd's chart and all colors as they were.
     */
    private void initViewData(TrainingInfo trainInfo) {
        training_remark_tv.setText(trainInfo.getRemarks());
        release_time_tv.setText(trainInfo.getPublishTime());
        train_time_tv.setText(trainInfo.getTrainTime());
        trainer_tv.setText(trainInfo.getTrainer());
        train_addr_tv.setText(trainInfo.getAddress());
        trainEnd = Integer.valueOf(trainInfo.getStatusEnd());
        // A finished training paints all four steps green through state 4, but flowState still
        // takes the real status, so tap handling in flowFragmentChange uses the real step.
        if (1 == trainEnd) {
            int endState = 4;//流程结束
            flowState = Integer.valueOf(trainInfo.getStatus());
            setFlowImgState(endState);
            setTextStateSelected(endState);
            //单独设置用户流程图状态
            if ("3".equals(mType)) {
                // For mType "3" the all-green chart is partly repainted from the real status; only
                // statuses 1 and 2 change anything there.
                setUserImgState(flowState);
            }


        } else if (0 == trainEnd) {
            flowState = Integer.valueOf(trainInfo.getStatus());
            setFlowImgState(flowState);
            setTextStateSelected(flowState);
        }


    }

    /**
     * Icons and labels share this activity as click listener, and onClick maps each icon and its
     * label to the same step number.
     */
    private void findView() {
        img1 = (ImageView) this.findViewById(R.id.img1);
        lne1 = (ImageView) this.findViewById(R.id.line1);
        img2 = (ImageView) this.findViewById(R.id.img2);
        lne2 = (ImageView) this.findViewById(R.id.line2);
        img3 = (ImageView) this.findViewById(R.id.img3);
        lne3 = (ImageView) this.findViewById(R.id.line3);
        img4 = (ImageView) this.findViewById(R.id.img4);

        text_1 = (TextView) this.findViewById(R.id.text_1);
        text_2 = (TextView) this.findViewById(R.id.text_2);
        text_3 = (TextView) this.findViewById(R.id.text_3);
        text_4 = (TextView) this.findViewById(R.id.text_4);

        training_remark_tv = (TextView) this.findViewById(R.id.training_remark_tv);//培训介绍
        release_time_tv = (TextView) this.findViewById(R.id.release_time_tv);//发布时间
        train_time_tv = (TextView) this.findViewById(R.id.train_time_tv);// 培训时间
        trainer_tv = (TextView) this.findViewById(R.id.trainer_tv); //培训教员
        train_addr_tv = (TextView) this.findViewById(R.id.train_addr_tv);//培训地址


        center_content = (TextView) this.findViewById(R.id.center_content);
        title_bar = (RelativeLayout) this.findViewById(R.id.title_bar);
        // The title bar shows the intent's "title" extra and doubles as the back control, since a
        // click on it calls finish().
        center_content.setText(title);
        title_bar.setOnClickListener(this);
        img1.setOnClickListener(this);
        img2.setOnClickListener(this);
        img3.setOnClickListener(this);
        img4.setOnClickListener(this);

        text_1.setOnClickListener(this);
        text_2.setOnClickListener(this);
        text_3.setOnClickListener(this);
        text_4.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        // When ConstParam.isFastDoubleClick() reports true the click is dropped before any step
        // logic runs.
        if (ConstParam.isFastDoubleClick()) {
            return;
        }
        int id = view.getId();
        switch (id) {
            case R.id.title_bar:
                finish();
                break;

            case R.id.img1:
            case R.id.text_1:
                flowFragmentChange(1, view);
                break;

            case R.id.img2:
            case R.id.text_2:
                flowFragmentChange(2, view);
                break;

            case R.id.img3:
            case R.id.text_3:
                flowFragmentChange(3, view);
                break;

            case R.id.img4:
            case R.id.text_4:
                flowFragmentChange(4, view);
                break;
        }
    }

    /**
     * A step already reached (fragment <= flowState) only recolors labels. Of the unreached steps,
     * only two act: step 1 at status 0 opens the apply dialog, and step 3 at status 2 on a running
     * training opens the scanner; every other tap does nothing.
     */
    private void flowFragmentChange(int fragment, View v) {
        if (flowState >= fragment) {
            setTextStateSelected(fragment);
        } else {
            if (fragment == 1 && flowState == 0) {
                showAlertdailog(2, "申请预约", "申请", "取消");
            } else if (fragment == 3 && flowState == 2 && trainEnd == 0) {
                Intent intent = new Intent(this, CaptureActivity.class);
                // Request code 2 is passed here, but onActivityResult tests only the result code.
                startActivityForResult(intent, 2);
            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Matches on result code 2. The returned "trainId" is the scanned text, read as TrainingActivity
        // reads it: "oppein" + id; the id replaces the shared id before the sign request is sent.
        if (resultCode == 2) {
            String trainId_tag = data.getStringExtra("trainId");
            // The scanned text must be longer than six characters and contain "oppein"; null,
            // "oppein" itself or any text without that word stops here with a prompt and sends
            // nothing.
            if (trainId_tag == null || trainId_tag.length() <= 6 || !trainId_tag.contains("oppein")) {
                showError(this, "请扫描签到二维码！");
                return;
            }
            // Drops the first six characters; for "oppein123" the new trainId is "123".
            trainId = trainId_tag.substring(6);
            wait.show();
            AsyncLoader.getInstance(mContext).singleLoad(this, "trainSign");
        }
    }

    /**
     * Builds the apply or cancel dialog. showType 1 hides the text box and queues "trainCancel";
     * showType 2 keeps it and queues "trainSubmit".
     */
    private void showAlertdailog(final int showType, String title, String ok_str, String cancel_str) {
        alertDialog = new AlertDialog.Builder(mContext).create();
        // Not cancelable, so the back key does not close the dialog; only its two buttons do.
        alertDialog.setCancelable(false);
        EditText et = new EditText(mContext);
        // The AlertDialog controller leaves the window able to show the soft keyboard only when
        // its view holds a text editor, so this EditText is set before show() even though
        // setContentView replaces it below.
        alertDialog.setView(et);
        // Reset on every open so a blocked state from an earlier dialog does not carry over.
        canTextSubmit = true;

        alertDialog.show();

        Window window = alertDialog.getWindow();
        // The custom layout is set after show(), so the views below are looked up in the window,
        // not in the activity.
        window.setContentView(R.layout.alertdailog_train);
        TextView approval_alert_tv = (TextView) window.findViewById(R.id.approval_alert_tv);
        final EditText approval_alert_ed = (EditText) window.findViewById(R.id.approval_alert_ed);
        approval_alert_tv.setText(title);

        if (showType == 1) {//撤销预约

            approval_alert_ed.setVisibility(View.GONE);
        }

        Button alert_ok = (Button) window.findViewById(R.id.alert_ok);
        alert_ok.setText(ok_str);
        alert_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pressing OK while over the limit shows the same toast and keeps the dialog open.
                if (canTextSubmit) {
                    remarks = approval_alert_ed.getText().toString();
                    alertDialog.cancel();
                    if (1 == showType) {//取消培训预约
                        wait.show();
                        AsyncLoader.getInstance(mContext).singleLoad(listener, "trainCancel");
                    } else if (2 == showType) {//申请培训预约
                        wait.show();
                        AsyncLoader.getInstance(mContext).singleLoad(listener, "trainSubmit");
                    }
                } else {
                    Toast.makeText(mContext, "字数限制至多200中文字符", Toast.LENGTH_SHORT).show();
                }
            }
        });
        Button cancel = (Button) window.findViewById(R.id.alert_cancel);
        cancel.setText(cancel_str);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
            }
        });
        approval_alert_ed.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int counts = 0;
                try {
                    // GBK stores a Chinese character in two bytes and an ASCII letter in one, so
                    // 400 bytes is 200 Chinese characters or 400 letters. If GBK is unsupported,
                    // counts stays 0 and the text is accepted.
                    counts = s.toString().getBytes("GBK").length;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // Example: 201 Chinese characters make 402 bytes, which blocks OK and shows a
                // toast on each further change until the text shrinks back to 400 bytes or fewer.
                if (counts > 400) {
                    Toast.makeText(mContext, "字数限制至多200中文字符", Toast.LENGTH_SHORT).show();
                    canTextSubmit = false;
                } else {
                    canTextSubmit = true;
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });


    }


    // 根据流程状态展示图标
    private void setUserImgState(int state) {
        // Repaints icons for an ended training seen with mType "3": icons 1 and 4 green, the steps
        // not reached set to the forward gray, and their labels set to grey. Lines are not
        // touched, so they stay green from state 4.
        switch (state) {
            case 1:
                List<ImageView> selcImg1 = new ArrayList<ImageView>();
                selcImg1.add(img1);
                selcImg1.add(img4);
                List<ImageView> forwImg1 = new ArrayList<ImageView>();
                forwImg1.add(img2);
                forwImg1.add(img3);
                List<TextView> defText1 = new ArrayList<TextView>();
                defText1.add(text_2);
                defText1.add(text_3);
                setState(null, forwImg1, selcImg1, null, null, null, defText1);
                break;
            case 2:
                List<ImageView> selcImg2 = new ArrayList<ImageView>();
                selcImg2.add(img1);
                selcImg2.add(img4);
                selcImg2.add(img2);
                List<ImageView> forwImg2 = new ArrayList<ImageView>();
                forwImg2.add(img3);
                List<TextView> defText2 = new ArrayList<TextView>();
                defText2.add(text_3);
                setState(null, forwImg2, selcImg2, null, null, null, defText2);
                break;
        }

    }

    // 根据流程状态展示图标
    private void setFlowImgState(int flowState) {
        // For state s from 1 to 3, icons and labels 1 to s turn green, icon s+1 turns forward gray
        // and lines before step s turn green. Nothing is reset to the default look, so each call
        // only adds to the earlier coloring.
        switch (flowState) {
            case 0:
                List<ImageView> forwImg = new ArrayList<ImageView>();
                forwImg.add(img1);
                // At status 0 only icon 1 is marked as the next step; no label or line changes.
                setState(null, forwImg, null, null, null, null);
                break;
            case 1:
                List<ImageView> selcImg1 = new ArrayList<ImageView>();
                selcImg1.add(img1);
                List<ImageView> forwImg1 = new ArrayList<ImageView>();
                forwImg1.add(img2);
                List<TextView> selcText1 = new ArrayList<TextView>();
                selcText1.add(text_1);
                setState(null, forwImg1, selcImg1, null, null, selcText1);
                break;
            case 2:
                List<ImageView> selcImg2 = new ArrayList<ImageView>();
                selcImg2.add(img1);
                selcImg2.add(img2);
                List<ImageView> forwImg2 = new ArrayList<ImageView>();
                forwImg2.add(img3);
                List<ImageView> selcLine2 = new ArrayList<ImageView>();
                selcLine2.add(lne1);
                List<TextView> selcText2 = new ArrayList<TextView>();
                selcText2.add(text_1);
                selcText2.add(text_2);

                setState(null, forwImg2, selcImg2, null, selcLine2, selcText2);
                break;
            case 3:
                List<ImageView> selcImg3 = new ArrayList<ImageView>();
                selcImg3.add(img1);
                selcImg3.add(img2);
                selcImg3.add(img3);
                List<ImageView> forwImg3 = new ArrayList<ImageView>();
                forwImg3.add(img4);
                List<ImageView> selcLine3 = new ArrayList<ImageView>();
                selcLine3.add(lne1);
                selcLine3.add(lne2);
                List<TextView> selcText3 = new ArrayList<TextView>();
                selcText3.add(text_1);
                selcText3.add(text_2);
                selcText3.add(text_3);
                setState(null, forwImg3, selcImg3, null, selcLine3, selcText3);
                break;
            case 4:
                List<ImageView> selcImg4 = new ArrayList<ImageView>();
                selcImg4.add(img1);
                selcImg4.add(img2);
                selcImg4.add(img3);
                selcImg4.add(img4);
                List<ImageView> selcLine4 = new ArrayList<ImageView>();
                selcLine4.add(lne1);
                selcLine4.add(lne2);
                selcLine4.add(lne3);
                List<TextView> selcText4 = new ArrayList<TextView>();
                selcText4.add(text_1);
                selcText4.add(text_2);
                selcText4.add(text_3);
                selcText4.add(text_4);
                // State 4 has no forward icon, because every step is complete.
                setState(null, null, selcImg4, null, selcLine4, selcText4);
                break;
        }

    }

    /**
     * Runs the six-list version first, then turns the defText labels grey, so a label in both
     * selcText and defText ends up grey.
     */
    private void setState(List<ImageView> defImg, List<ImageView> forwImg,
                          List<ImageView> selcImg, List<ImageView> defLine,
                          List<ImageView> selcLine, List<TextView> selcText, List<TextView> defText) {
        setState(defImg, forwImg, selcImg, defLine, selcLine, selcText);
        if (defText != null) {
            for (TextView tv : defText) {
                tv.setTextColor(getResources().getColor(R.color.text_color_grey));
            }
        }
    }


    /**
     * Lists are applied in a fixed order (default, forward and selected icons, then lines, then
     * labels), so a view in two icon lists keeps the later look; a null list is skipped.
     */
    private void setState(List<ImageView> defImg, List<ImageView> forwImg,
                          List<ImageView> selcImg, List<ImageView> defLine,
                          List<ImageView> selcLine, List<TextView> selcText) {
        if (defImg != null) {
            for (ImageView img : defImg) {
                setImgStateDefault(img);
            }
        }

        if (forwImg != null) {
            for (ImageView img : forwImg) {
                setImgStateForward(img);
            }
        }

        if (selcImg != null) {
            for (ImageView img : selcImg) {
                setImgStateSelected(img);
            }
        }

        if (defLine != null) {
            for (ImageView img : defLine) {
                setLineStateDefault(img);
            }
        }

        if (selcLine != null) {
            for (ImageView img : selcLine) {
                setLineStateSelected(img);
            }
        }
        if (selcText != null) {
            for (TextView tv : selcText) {
                tv.setTextColor(getResources().getColor(R.color.text_green));
            }
        }
    }

    private void setImgStateDefault(ImageView v) {
        v.setBackgroundResource(R.drawable.order_management_center_flow_chart_grayy);
        // The tag records the icon look: 0 default, 1 forward, 2 selected.
        v.setTag(0);
    }

    private void setImgStateForward(ImageView v) {
        v.setBackgroundResource(R.drawable.order_management_center_flow_chart_gray);
        // Tag 1 marks an icon as the next step.
        v.setTag(1);
    }

    private void setImgStateSelected(ImageView v) {
        v.setBackgroundResource(R.drawable.order_management_center_flow_chart_green);
        // Tag 2 marks an icon as a completed step.
        v.setTag(2);
    }

    private void setLineStateDefault(ImageView v) {
        v.setBackgroundResource(R.drawable.order_management_center_flow_chart_gray_line);
    }

    private void setLineStateSelected(ImageView v) {
        v.setBackgroundResource(R.drawable.order_management_center_flow_chart_green_line);
    }

    /**
     * Turns green each reached label, from text_1 up to flowState, except the one at position
     * index, which is skipped rather than reset and keeps whatever color it had. Example:
     * flowState 3 and index 2 color text_1 and text_3.
     */
    private void setTextStateSelected(int index) {
        List<TextView> selcText = new ArrayList<>();
        selcText.add(text_1);
        selcText.add(text_2);
        selcText.add(text_3);
        selcText.add(text_4);
        // The list holds four labels, so this loop relies on flowState being at most 4.
        for (int i = 0; i < flowState; i++) {
            if (index != (i + 1)) {
                selcText.get(i).setTextColor(getResources().getColor(R.color.text_green));
            }
        }
    }

}
