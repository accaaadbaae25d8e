/*
 * Lets the user enter a reason and reject an approval for the order and status passed in the
 * intent. A text watcher measures the reason in GBK bytes and stores the result as a true or false
 * tag on the input field. send reads that tag and whether the text is empty before starting the
 * "approve" request. On a successful reply the activity sets result code 4, shows a notice and
 * finishes one second later; any failure shows an error notice and the screen stays open.
 */
package com.renvovik.oppein.ui.approval;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.google.gson.Gson;
import com.renvovik.oppein.R;
import com.renvovik.oppein.entity.ApprovedResultInfo;
import com.renvovik.oppein.imchathx.HxBaseActivity;
import com.renvovik.oppein.net.AsyncLoader;
import com.renvovik.oppein.net.HttpRequestUtils;
import com.renvovik.oppein.utils.ConstParam;
import com.renvovik.oppein.utils.WaitAnimation;
import com.renvovik.oppein.widget.MyNotice;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

/**
 * 审批驳回
 *
 */
public class ApprovalRejectActivity extends HxBaseActivity implements AsyncLoader.OnAsyncLoadedListener {
	private Context mContext;
	private EditText reject_et;
	private ApprovedResultInfo aRinfo;
	private WaitAnimation wait;
	private InputMethodManager manager;
	/**
	 * Holds the reason taken from the field in send, so onRun can post it.
	 */
	private String reject_str = "";
	private String orderId;
	private String status;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = ApprovalRejectActivity.this;
		setContentView(R.layout.activity_approval_reject);

		wait = new WaitAnimation(mContext);
		// Both intent values are read once here and later sent unchanged with the request.
		orderId= getIntent().getStringExtra("orderId");
		status= getIntent().getStringExtra("status");
		findView();
	}

	private void findView() {
		reject_et = (EditText) findViewById(R.id.reject_et);
		// The tag starts true so send works before anything has been typed; send casts it back to
		// Boolean.
		reject_et.setTag(true);
		manager = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));
		reject_et.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				int counts = 0;
				try {
					// Length is counted in GBK bytes: a common Chinese character takes 2 and an
					// ASCII character 1. So 260 Chinese characters (520 bytes) are over the
					// 500-byte limit, while 400 ASCII characters are not. If the encoding is
					// missing, counts stays 0 and the text passes.
					counts = s.toString().getBytes("GBK").length;
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// The warning appears on every change while the text is over the limit, and the
				// keyboard is hidden each time.
				if (counts > 500) {
					hideKeyboard();
					showError(mContext, "字符长度限制为250字符");
					reject_et.setTag(false);
				} else {
					reject_et.setTag(true);
				}
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	public void send(View v) {
		boolean canSend = (Boolean) reject_et.getTag();
		if (canSend) {
			reject_str = reject_et.getText().toString();
			// Only an empty field is refused; a reason of spaces alone is still sent.
			if(!(reject_str.length()>0)){
				showErrors("请填写驳回理由");
			}else{
				AsyncLoader.getInstance(mContext).singleLoad(this, "approve");
			}
		} else {
			showError(mContext, "字符长度限制为250字符");
		}
		// Runs after every send attempt, whether or not a request was started.
		hideKeyboard();
	}

	public void back_list(View v) {
		this.finish();
	}

	@Override
	public String onRun(String tag) throws Exception {
		String postData=null;
		if("approve".equals(tag)){
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("orderId", orderId);
			// userId is not declared here, so it comes from HxBaseActivity.
			map.put("userId", userId);
			map.put("auditType", status);
			// The fixed resultType "02" for this screen is sent alongside the user's remarks.
			map.put("resultType", "02");
			map.put("remarks", reject_str);
			postData=HttpRequestUtils.doPost(ConstParam.ApproveURL, map);
		}
		return postData;
	}

	@Override
	public void onFinish(int code, String result,String tag) throws UnsupportedEncodingException {
		switch (code) {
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
			if (code == 200 && result != null) {
				Gson gson = new Gson();
				if("approve".equals(tag)){
					aRinfo = gson.fromJson(result, ApprovedResultInfo.class);
					// The reply's isApprove flag decides success; otherwise the server's error
					// text is shown.
					if(aRinfo.getIsApprove()){
						// Result code 4 tells the calling screen that the rejection went through.
						setResult(4);
						showError2("驳回成功");
					}else{
						showErrors(aRinfo.getError());
					}
				}
			}else {
				showErrors("服务端异常，访问出错");
			}
			if (wait != null){
				wait.cancel();
			}
			break;
		}
	}
	
	/**
	 * Dismisses the spinner before showing the notice, so the two never show at once.
	 */
	public void showErrors(String text){
		if (wait != null){
			wait.cancel();
		}
		showError(mContext, text);
	}
	
	private void hideKeyboard() {
		// Hides only when the window's soft-input mode is not already STATE_HIDDEN and a focused
		// view exists to supply the window token.
		if(getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
			if(getCurrentFocus() != null) {
			manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	/**
	 * 显示提示，一秒后关闭提示并结束页面
	 * 
	 * @param errorText
	 */
	public void showError2(String errorText){
		if (wait != null){
			wait.cancel();
		}
		final MyNotice myNotice = new MyNotice(mContext);
		myNotice.setText(errorText);
		myNotice.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Both closing the notice and finishing the activity must run on the UI thread,
				// not on this sleeping thread.
				ApprovalRejectActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						myNotice.cancel();
						ApprovalRejectActivity.this.finish();
					}
				});
			}
		}).start();
	}
}
