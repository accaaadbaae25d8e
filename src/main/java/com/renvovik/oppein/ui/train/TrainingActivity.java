/*
 * Hosts two training tabs in the title bar and handles check-in by scanning a code. The left and
 * right title texts work as a tab pair: the disabled one marks the active tab. Clicking the other
 * swaps their enabled states and replaces child_fragment with a new TrainingApplyFragment or
 * TrainingOrderListFragment. The right title button launches CaptureActivity for a result. A valid
 * scanned id is trimmed, stored in trainId and posted by the "trainSign" load, and onFinish turns
 * the reply into a short image dialog or an error.
 */
package com.renvovik.oppein.ui.train;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvovik.oppein.OppeInApp;
import com.renvovik.oppein.R;
import com.renvovik.oppein.Zxing.activity.CaptureActivity;
import com.renvovik.oppein.imchathx.HxBaseActivity;
import com.renvovik.oppein.net.AsyncLoader;
import com.renvovik.oppein.net.HttpRequestUtils;
import com.renvovik.oppein.utils.ConstParam;
import com.renvovik.oppein.utils.WaitAnimation;
import com.renvovik.oppein.widget.TitleBarView;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 培训列表及申请界面
 */
public class TrainingActivity extends HxBaseActivity implements AsyncLoader.OnAsyncLoadedListener {

	private static final String TAG = "TrainingActivity";

	
	private Context mContext;
	private TrainingActivity instance;
	private TitleBarView mTitleBarView;
	private TextView back_decribe;
	private int currentTabIndex;

	private String trainId;
	private WaitAnimation  wait;

	/**
	 * Set to true each time the scanner is launched and never cleared in this class; because it is
	 * static, the value persists across instances.
	 */
	public static boolean isSignTag = false; //用来区分是否是扫描签到

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_adressbook);
		mContext = this;
		instance = this;
		findView();
		init();
	}

	private void findView() {
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		back_decribe = (TextView)findViewById(R.id.back_decribe);
		back_decribe.setVisibility(View.VISIBLE);
		back_decribe.setText("主界面");
		mTitleBarView.setCommonTitle(View.VISIBLE, View.GONE,
				View.VISIBLE, View.VISIBLE);
		mTitleBarView.setBtnLeft(R.drawable.forget_back);
		mTitleBarView.setTitleLeft(R.string.train_left);
		mTitleBarView.setTitleRight(R.string.train_right);
		mTitleBarView.setBtnRight(R.drawable.icon_sm);
	}

	private void init() {
		wait = new WaitAnimation(this);
		mTitleBarView.getTitleLeft().setOnClickListener(new View.OnClickListener() {
					@SuppressLint("NewApi")
					@Override
					public void onClick(View v) {
						// The isEnabled check makes a click on the tab that is already active do
						// nothing, so its fragment is not recreated.
						if (mTitleBarView.getTitleLeft().isEnabled()) {
							mTitleBarView.getTitleLeft().setEnabled(false);
							mTitleBarView.getTitleRight().setEnabled(true);

							FragmentTransaction ft = getSupportFragmentManager()
									.beginTransaction();
							TrainingApplyFragment trainingapplyfragment = new TrainingApplyFragment();
							ft.replace(R.id.child_fragment,																			
									   trainingapplyfragment,
									   "TrainingActivity");
							ft.commit();
							currentTabIndex = 0;
						}
					}
				});

		mTitleBarView.getTitleRight().setOnClickListener(new View.OnClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				if (mTitleBarView.getTitleRight().isEnabled()) {
					mTitleBarView.getTitleLeft().setEnabled(true);
					mTitleBarView.getTitleRight().setEnabled(false);
					FragmentTransaction ft = getSupportFragmentManager()
							.beginTransaction();
					TrainingOrderListFragment traininghistoryfragment = new TrainingOrderListFragment();
					ft.replace(R.id.child_fragment, traininghistoryfragment, "3");
					ft.commit();
					currentTabIndex = 1;
				}
			}
		});
		// Selects the left tab at start-up, so the apply fragment is shown first.
		mTitleBarView.getTitleLeft().performClick();

		mTitleBarView.setBtnRightOnclickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (isSignTag == false) {
					isSignTag = true;					
				}
				Intent intent = new Intent(instance,CaptureActivity.class);
				// Uses request code 1; onActivityResult ignores the request code and acts only on
				// result code 2.
				instance.startActivityForResult(intent, 1);
			}
		});
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 2) {
			String trainId_tag = data.getStringExtra("trainId");
			final String tag = "oppein";
			// The scanned text must be longer than six characters and contain "oppein". The first
			// six characters are then dropped, so "oppein42" gives trainId "42".
			if (!TextUtils.isEmpty(trainId_tag) && trainId_tag.length() > 6) {
				if (trainId_tag.contains(tag)) {
					trainId = trainId_tag.substring(6, trainId_tag.length());	
					wait.show();
					AsyncLoader.getInstance(mContext).singleLoad(this, "trainSign");
				} else {
					showError(this, "请扫描签到二维码！");
				}
			} else {
				showError(this, "请扫描签到二维码！");
			}
			
		}
		}

	@Override
	public String onRun(String param) throws Exception {
		String result = null;
		if ("trainSign".equals(param)) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("trainId", trainId);
			// The user id comes from OppeInApp.getUserId_2() instead of the inherited field.
			map.put("userId", OppeInApp.getUserId_2());
			result = HttpRequestUtils.doPost(ConstParam.trainSignURL, map);
		}
		return result;
	}


	@Override
	public void onFinish(int responseCode, String result, String param) throws UnsupportedEncodingException {
		switch (responseCode) {
		case 1:
			if (wait !=  null ) {
				wait.cancel();
			}
			showError(this, "服务端异常，访问出错");
			break;
		case 2:
			if (wait !=  null) {
				wait.cancel();
			}
			showError(this, "连接服务端异常,请检查设备网络");
			break;
		case 3:
			if (wait !=  null ) {
				wait.cancel();
			}
			showError(this, "网络请求数据不完整,请联系开发");
			break;
		default:
			// Among the other codes, only 200 with a non-null body is processed, and the wait
			// animation is cancelled inside this branch.
			if (responseCode == 200 && result != null) {
				if ("trainSign".equals(param)) {
					try {
						JSONObject json = new JSONObject(result);
						boolean success = json.getBoolean("success");
						String data = json.getString("data");
						if (success) {
							// The dialog is shown first and the image is then added to its window;
							// a task posted on the image closes it after 2000 ms, and it can also
							// be cancelled by the user.
							final AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
							alertDialog.setCancelable(true);
							alertDialog.show();
							Window window = alertDialog.getWindow();
							ImageView img = new ImageView(mContext);
							img.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_train_sign));
							window.addContentView(img, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
									ViewGroup.LayoutParams.WRAP_CONTENT));
							img.postDelayed(new Runnable() {
								@Override
								public void run() {
									alertDialog.cancel();
				
								}
							}, 2000);
						} else {
							showError(this, data);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					// Reached only for a key other than "trainSign", which this class never
					// starts.
					if (wait !=  null ) {
						wait.cancel();
					}
					showError(this, "服务端异常，访问出错");
				}
				if (wait !=  null ) {
					wait.cancel();
				}
			}
			break;
		}
	}
}
