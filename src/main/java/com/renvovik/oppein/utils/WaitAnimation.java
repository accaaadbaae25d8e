/*
 * A modal loading dialog that shows two animated GIFs from login_dialog_layout inside a plain
 * RelativeLayout. The back key and outside taps cannot close it, so callers must call cancel.
 * setScreen optionally removes the background dimming.
 */
package com.renvovik.oppein.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.ant.liao.GifView;
import com.renvovik.oppein.R;

public class WaitAnimation extends Dialog {
	private RelativeLayout layout;
	private Window window;
	private GifView pic, text;
	Context context;

	public WaitAnimation(Context context) {
		super(context, R.style.classdialog);
		this.context = context;
		layout = new RelativeLayout(context);
		window = getWindow();
		// Keeps the soft keyboard hidden and pans rather than resizes the window if it appears.
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN|WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(layout);
		init();
	}

	private void init() {
		View view = getLayoutInflater().inflate(R.layout.login_dialog_layout,
				null);
		layout.addView(view);
		// Both calls are needed: one blocks outside taps and the other blocks the back key.
		setCanceledOnTouchOutside(false);
		setCancelable(false);
		pic = (GifView) view.findViewById(R.id.load_pic);
		pic.setGifImage(R.drawable.loading_pic);
		text = (GifView) view.findViewById(R.id.load_text);
		text.setGifImage(R.drawable.loading_text);
	}

	@Override
	public void show() {
		super.show();
	}

	@Override
	public void cancel() {
		super.cancel();
	}

	// 去除对话框背景变暗
	public void setScreen() {
		WindowManager.LayoutParams lp = window.getAttributes();
		// A dim amount of zero leaves the screen behind the dialog undarkened.
		lp.dimAmount = 0.0f;
		window.setAttributes(lp);
	}
}
