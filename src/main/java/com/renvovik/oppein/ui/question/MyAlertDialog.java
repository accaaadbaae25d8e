/*
 * Collects report text and hands it back to the caller. ok puts non-empty text in a "reportInfo"
 * extra with RESULT_OK and finishes; empty text shows an error and keeps the screen open. cancel
 * finishes without calling setResult.
 */
package com.renvovik.oppein.ui.question;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.renvovik.oppein.R;
import com.renvovik.oppein.imchathx.HxBaseActivity;
import com.renvovik.oppein.utils.CheckUtils;

public class MyAlertDialog extends HxBaseActivity {
	private EditText et;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alert);
		et = (EditText) findViewById(R.id.detail);

	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onStart() {
		super.onStart();
		
	}
	public void cancel(View view){
		finish();
	}
	public void ok(View view){
		Intent intent = new Intent(this,QuestionDetail.class);
		String reportInfo = et.getText().toString();
		if (CheckUtils.isEmpty(reportInfo)) {
			showError(this, "汇报内容不能为空。");
		} else {
			intent.putExtra("reportInfo", reportInfo);
			setResult(RESULT_OK, intent);
			finish();
		}
	};
	/**
	 * Returning true consumes every touch that no child view handled.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}

	

}
