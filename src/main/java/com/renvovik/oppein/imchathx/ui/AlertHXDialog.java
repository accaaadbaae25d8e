/*
 * Shows a dialog-styled screen that displays a message and can show a cancel button and a text
 * field, all chosen by intent extras. It returns the field's text to the caller. OK returns
 * RESULT_OK with the text, and cancel just closes.
 */
package com.renvovik.oppein.imchathx.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renvovik.oppein.R;
import com.renvovik.oppein.imchathx.HxBaseActivity;

/**
 * 对话框样式的提示/输入界面
 * 
 * msg 提示内容; titleIsCancel 不显示标题; editTextShow 显示输入框; edit_text 输入框内容,
 * editTextHint 为true时作为提示文字; cancel 显示取消按钮。确定返回RESULT_OK, edittext 为输入内容。
 */
public class AlertHXDialog extends HxBaseActivity {
	private EditText editText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Calls HxBaseActivity's two-argument onCreate rather than the platform one.
		super.onCreate(savedInstanceState, false);
		setContentView(R.layout.alert_dialog);
		TextView title = (TextView) findViewById(R.id.title);
		TextView message = (TextView) findViewById(R.id.alert_message);
		editText = (EditText) findViewById(R.id.edit);
		Intent intent = getIntent();
		message.setText(intent.getStringExtra("msg"));
		// Each boolean extra defaults to false, so a bare intent shows the title and message with
		// only the OK button.
		if (intent.getBooleanExtra("titleIsCancel", false)) {
			title.setVisibility(View.GONE);
		}
		if (intent.getBooleanExtra("cancel", false)) {
			findViewById(R.id.btn_cancel).setVisibility(View.VISIBLE);
		}
		if (intent.getBooleanExtra("editTextShow", false)) {
			editText.setVisibility(View.VISIBLE);
			String text = intent.getStringExtra("edit_text");
			// In hint mode the text is only a placeholder and the field stays empty, so ok returns
			// "" unless the user types.
			if (intent.getBooleanExtra("editTextHint", false)) {
				editText.setHint(text);
			} else if (text != null) {
				editText.setText(text);
				// Places the cursor after the prefilled text so typing continues from its end.
				editText.setSelection(text.length());
			}
		}
	}

	public void ok(View view) {
		// The edittext extra is always included. When the field was never shown or filled, it is
		// the empty string.
		setResult(RESULT_OK, new Intent().putExtra("edittext", editText.getText().toString()));
		finish();
	}

	/**
	 * finish is called without setResult, so the caller receives the default RESULT_CANCELED and
	 * no data.
	 */
	public void cancel(View view) {
		finish();
	}
}
