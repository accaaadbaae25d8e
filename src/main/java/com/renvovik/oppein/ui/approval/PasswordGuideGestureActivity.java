/*
 * Offers two choices, edit or clear the gesture password. Each opens PasswordUnlockGestureActivity
 * with the boolean extra "isEdit" or "isClear" set to true, so that screen first verifies the
 * current pattern. This screen then finishes, so Back from the unlock screen does not return here.
 */
package com.renvovik.oppein.ui.approval;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.renvovik.oppein.R;
import com.renvovik.oppein.imchathx.HxBaseActivity;

/**
 * 设置界面
 */
public class PasswordGuideGestureActivity extends HxBaseActivity implements View.OnClickListener{

	private Context mContext;
	private  RelativeLayout gesture_edit_rl, gesture_clear_rl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gesture);
		mContext = this;
		gesture_edit_rl = (RelativeLayout) findViewById(R.id.gesture_edit_rl);
		gesture_edit_rl.setOnClickListener(this);
		gesture_clear_rl = (RelativeLayout) findViewById(R.id.gesture_clear_rl);
		gesture_clear_rl.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Ids that match neither row are ignored.
		switch (v.getId()) {
		case R.id.gesture_edit_rl:
			mContext.startActivity(new Intent(mContext, PasswordUnlockGestureActivity.class).putExtra(
					"isEdit", true));
			finish();
			break;
		case R.id.gesture_clear_rl:
			mContext.startActivity(new Intent(mContext, PasswordUnlockGestureActivity.class).putExtra(
					"isClear", true));
			finish();
			break;
		default:
			break;
		}
		
	}
	
}
