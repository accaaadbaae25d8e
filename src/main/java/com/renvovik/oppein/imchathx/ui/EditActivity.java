/*
 * Lets the user edit one line of text, prefilled from the "data" extra with the "title" extra as
 * header, and returns it as the "data" result on save. Each text change measures the content in
 * GBK bytes and updates a counter, a save flag and the save button, so save() returns only text of
 * 1 to 30 bytes and warns when it is empty.
 */
package com.renvovik.oppein.imchathx.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.renvovik.oppein.R;
import com.renvovik.oppein.imchathx.HxBaseActivity;

import java.io.UnsupportedEncodingException;

/**
 * 编辑界面
 * 
 */
public class EditActivity extends HxBaseActivity {
	private EditText editText;
	private TextView edit_sum_tv;
	private Button save_bt;
	private String hintName;
	/**
	 * Starts true; showText sets it and save() reads it.
	 */
	private boolean isCanSave = true;
	/**
	 * Byte count of the last measured text, shared by showText's measurement, its UI update and
	 * save()'s empty check.
	 */
	private int count;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, false);
		setContentView(R.layout.activity_edit);
		editText = (EditText) findViewById(R.id.edittext);
		edit_sum_tv = (TextView) findViewById(R.id.edit_sum_tv);
		save_bt = (Button) findViewById(R.id.save_bt);
		String title = getIntent().getStringExtra("title");
		String data = getIntent().getStringExtra("data");
		if (title != null) {
			((TextView) findViewById(R.id.tv_title)).setText(title);
			showText(title);
			hintName = title;
		}
		// When both extras are present, data is measured after title, so the counter starts from
		// data.
		if (data != null) {
			editText.setText(data);
			showText(data);
			hintName = data;
		}
		// Puts the cursor after the prefilled text.
		editText.setSelection(editText.length());
		// beforeTextChanged measures the old text and afterTextChanged the new one; the later call
		// sets the final counter state.
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				showText(s.toString());
			}
			@Override
			public void afterTextChanged(Editable s) {
				showText(s.toString());
			}
		});
	}
	
	/**
	 * 显示
	 */
	private void showText(final int count) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (count <= 30) {
					isCanSave = true;
					edit_sum_tv.setText(count + "/30");
					edit_sum_tv.setTextColor(getResources().getColor(
							R.color.emp_right));
					save_bt.setTextColor(getResources().getColor(R.color.whites));
					save_bt.setEnabled(true);
				} else {
					isCanSave = false;
					edit_sum_tv.setText("内容超出！" + count + "/30");
					edit_sum_tv.setTextColor(getResources().getColor(
							R.color.common_title));
					save_bt.setTextColor(getResources().getColor(R.color.emp_right));
					save_bt.setEnabled(false);
				}
			}
		});
	}
	private void showText(String text) {
		try {
			// GBK takes two bytes for a Chinese character and one for ASCII, so "群组" gives count 4
			// and shows "4/30", and 30 bytes fit 15 Chinese characters.
			count = text.getBytes("GBK").length;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Empty text cannot be saved, yet the button stays enabled so a tap reaches save()
				// and its empty-name message.
				if (count == 0) {
					isCanSave = false;
					edit_sum_tv.setText(count + "/30");
					edit_sum_tv.setTextColor(getResources().getColor(
							R.color.emp_right));
					save_bt.setTextColor(getResources().getColor(R.color.whites));
					save_bt.setEnabled(true);
				} else if (count <= 30) {
					isCanSave = true;
					edit_sum_tv.setText(count + "/30");
					edit_sum_tv.setTextColor(getResources().getColor(
							R.color.emp_right));
					save_bt.setTextColor(getResources().getColor(R.color.whites));
					save_bt.setEnabled(true);
				} else {
					isCanSave = false;
					edit_sum_tv.setText("内容超出！" + count + "/30");
					edit_sum_tv.setTextColor(getResources().getColor(
							R.color.common_title));
					save_bt.setTextColor(getResources().getColor(R.color.emp_right));
					save_bt.setEnabled(false);
				}
			}
		});
	}

	public void save(View view) {
		if (isCanSave) {
			setResult(RESULT_OK,
					new Intent().putExtra("data", editText.getText().toString()));
			finish();
		} else {
			// Over-length text is refused with no message; only empty text shows one.
			if(count == 0){
				showError(this,"群组名称不能为空!");
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onStop() {
		super.onStop();
	}
}
