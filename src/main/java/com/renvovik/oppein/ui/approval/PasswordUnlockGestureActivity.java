/*
 * Checks a drawn gesture pattern against the saved one and then acts according to the mode set by
 * intent extras. In "isEdit" mode it opens PasswordCreateGestureActivity to draw a new pattern, in
 * "isClear" mode it clears the saved lock, and in "isCheck" mode it returns result code 3 to the
 * caller. With no mode set, onResume sends the user to the guide screen if a pattern is saved, or
 * otherwise to the create screen. Wrong attempts are counted in persistent storage under the login
 * name plus "failec", so the count outlasts this screen. At three failures a dialog that cannot be
 * dismissed clears the lock and the login and forces a new login.
 */
package com.renvovik.oppein.ui.approval;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.renvovik.core.utils.Path;
import com.renvovik.oppein.OppeInApp;
import com.renvovik.oppein.R;
import com.renvovik.oppein.imchathx.HxBaseActivity;
import com.renvovik.oppein.ui.LoginActivity;
import com.renvovik.oppein.widget.LockPatternView;

import java.util.List;

/**
 * 解锁密码
 */
public class PasswordUnlockGestureActivity extends HxBaseActivity {
	private LockPatternView mLockPatternView;
	private Toast mToast;
	private TextView mHeadTextView;
	private TextView gesture_title;
	private Animation mShakeAnim;
	private TextView gesturepwd_unlock_forget;
	/**
	 * Mirrors the stored failure count: it is reloaded from storage on each wrong non-empty
	 * pattern before being raised.
	 */
	private int mFailedPatternAttemptsSinceLastTimeout = 0;
	private CountDownTimer mCountdownTimer = null;
	private Handler mHandler = new Handler();
	private boolean isEdit = false, isClear = false, isCheck = false;
	private Context mContext;

	/**
	 * Reuses one Toast, so a quick second message replaces the first instead of queueing behind
	 * it.
	 */
	private void showToast(CharSequence message) {
		if (null == mToast) {
			mToast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
			mToast.setGravity(Gravity.CENTER, 0, 0);
		} else {
			mToast.setText(message);
		}

		mToast.show();
	}

	@SuppressLint("CutPasteId")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gesturepassword_unlock);
		mContext = this;
		mLockPatternView = (LockPatternView) this
				.findViewById(R.id.gesturepwd_unlock_lockview);
		mLockPatternView.setOnPatternListener(mChooseNewLockPatternListener);
		mLockPatternView.setTactileFeedbackEnabled(true);

		mHeadTextView = (TextView) findViewById(R.id.gesturepwd_unlock_text);
		gesture_title = (TextView) findViewById(R.id.gesture_title);
		gesturepwd_unlock_forget = (TextView) findViewById(R.id.gesturepwd_unlock_forget);
		mShakeAnim = AnimationUtils.loadAnimation(this, R.anim.shake_x);
		gesturepwd_unlock_forget.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initDialog(mContext);
			}
		});
		// The mode flags are read here and acted on in onResume.
		isEdit = getIntent().getBooleanExtra("isEdit", false);
		isClear = getIntent().getBooleanExtra("isClear", false);
		isCheck = getIntent().getBooleanExtra("isCheck", false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isEdit) {
			gesture_title.setText("修改手势密码");
			mHeadTextView.setText("请输入原手势密码 ");
		} else if (isClear) {
			gesture_title.setText("清空手势密码");
		} else if (isCheck) {
			gesture_title.setText("移动审批");
		} else if (!isEdit && !isClear && !isCheck) {
			if (OppeInApp.getmLockPatternUtils().savedPatternExists()) {
				startActivity(new Intent(this, PasswordGuideGestureActivity.class));
				finish();
			} else {
				startActivity(new Intent(this, PasswordCreateGestureActivity.class));
				finish();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mCountdownTimer != null)
			mCountdownTimer.cancel();
	}

	protected LockPatternView.OnPatternListener mChooseNewLockPatternListener = new LockPatternView.OnPatternListener() {
		public void onPatternStart() {
			// Cancels a pending delayed clear so it cannot wipe a pattern that is being drawn.
			mLockPatternView.removeCallbacks(mClearPatternRunnable);
			patternInProgress();
		}
		public void onPatternCleared() {
			mLockPatternView.removeCallbacks(mClearPatternRunnable);
		}
		public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
		}
		public void onPatternDetected(List<LockPatternView.Cell> pattern) {
			if (pattern == null)
				return;
			if (OppeInApp.getmLockPatternUtils().checkPattern(pattern)) {
				mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
				// A correct pattern resets the stored failure count to zero.
				Path.ph.setInt(OppeInApp.getLoginName()+"failec", 0);
				if (isEdit) {
					startActivity(new Intent(mContext,PasswordCreateGestureActivity.class).putExtra(
							"isEdit", true));
					finish();
				} else if (isClear) {
					OppeInApp.getmLockPatternUtils().clearLock();
					showToast("清空手势密码");
					finish();
				}else if(isCheck){
					setResult(3);
					finish();
				}
			} else {
				mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
				// Only a non-empty wrong pattern counts as a failure. For example, a stored count
				// of 1 becomes 2 and the text says one more try is left; a stored count of 2
				// becomes 3 and shows 0 tries left.
				if (pattern.size() >= 1) {
					// 失败次数按登录名持久保存
					int failecount = Path.ph.getInt(OppeInApp.getLoginName()+"failec");
					mFailedPatternAttemptsSinceLastTimeout = failecount;
					mFailedPatternAttemptsSinceLastTimeout++;
					int retry = 3 - mFailedPatternAttemptsSinceLastTimeout;
					if (retry >= 0) {
						mHeadTextView.setText("密码错误，还可以再输入" + retry + "次");
						mHeadTextView.setTextColor(Color.RED);
						mHeadTextView.startAnimation(mShakeAnim);
					}
					Path.ph.setInt(OppeInApp.getLoginName()+"failec",mFailedPatternAttemptsSinceLastTimeout);
				} else {
					showToast("输入长度不够，请重试");
				}
				// Reaching 3 opens the forced re-login dialog; otherwise the wrong pattern stays
				// visible for 2 seconds and is then cleared.
				if (mFailedPatternAttemptsSinceLastTimeout >= 3) {
					initDialog();
				} else {
					mLockPatternView.postDelayed(mClearPatternRunnable, 2000);
				}
			}
		}
		private void patternInProgress() {
		}
	};

	private Runnable mClearPatternRunnable = new Runnable() {
		public void run() {
			mLockPatternView.clearPattern();
		}
	};

	Runnable attemptLockout = new Runnable() {
		@Override
		public void run() {
			mLockPatternView.clearPattern();
			mLockPatternView.setEnabled(false);
			mCountdownTimer = new CountDownTimer(
					5001, 1000) { 
				@Override
				public void onTick(long millisUntilFinished) {
					int secondsRemaining = (int) (millisUntilFinished / 1000) - 1;
					if (secondsRemaining > 0) {
						mHeadTextView.setText(secondsRemaining + " 秒后重试");
					} else {
						mHeadTextView.setText("请绘制手势密码");
						mHeadTextView.setTextColor(Color.WHITE);
					}
				}

				@Override
				public void onFinish() {
					mLockPatternView.setEnabled(true);
					mFailedPatternAttemptsSinceLastTimeout = 0;
				}
			}.start();
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is swallowed, so the screen can only be left through a pattern or one of the
		// dialogs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Shown after three failures. The dialog cannot be cancelled and has a single button: it
	 * starts the login screen with the extra gesture=true, then clears the saved lock and the
	 * stored login, logs out and exits the app.
	 */
	private void initDialog() {
		final Window window;
		alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setCancelable(false);
		alertDialog.show();
		window = alertDialog.getWindow();
		window.setContentView(R.layout.alertdailog_gesture_err);
		TextView approval_alert_tv = (TextView) window
				.findViewById(R.id.approval_alert_tv);
		approval_alert_tv.setText("手势密码输入次数过多，需重新登陆设置");
		Button alert_ok = (Button) window.findViewById(R.id.alert_ok);
		alert_ok.setText("重新登陆");
		alert_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.cancel();
				Intent intent=new  Intent(mContext,LoginActivity.class);
				// The login screen is started before the app exits, so it is launched in a new
				// task.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("gesture", true);
				mContext.startActivity(intent);
				OppeInApp.getmLockPatternUtils().clearLock();
				OppeInApp.deleteLogin();
				OppeInApp.logout(null);
				OppeInApp.exit();
			}
		});

	}

	/**
	 * The forgot-password dialog. Its confirm button triggers the same re-login and clearing as
	 * the failure dialog, and its cancel button only closes the dialog and leaves the saved
	 * pattern in place.
	 */
	private void initDialog(final Context context) {
		final Window window;
		alertDialog = new AlertDialog.Builder(context).create();
		alertDialog.show();
		alertDialog.setCancelable(false);
		window = alertDialog.getWindow();
		window.setContentView(R.layout.alertdailog_approval);
		TextView approval_alert_tv = (TextView) window
				.findViewById(R.id.approval_alert_tv);
		approval_alert_tv.setText("旧的手势密码将清除，需要重新登陆设置");
		Button alert_ok = (Button) window.findViewById(R.id.alert_ok);
		alert_ok.setText("确定");
		alert_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.cancel();
				Intent intent=new  Intent(mContext,LoginActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("gesture", true);
				mContext.startActivity(intent);
				OppeInApp.getmLockPatternUtils().clearLock();
				OppeInApp.deleteLogin();
				OppeInApp.logout(null);
				OppeInApp.exit();
			}
		});
		Button cancel = (Button) window.findViewById(R.id.alert_cancel);
		cancel.setText("取消");
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.cancel();
			}
		});
	}
}
