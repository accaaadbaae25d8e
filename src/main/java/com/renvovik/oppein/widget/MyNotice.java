/*
 * A Toast that shows the mydialog layout centred on screen, with the message written into that
 * layout's tv1 text view.
 */
package com.renvovik.oppein.widget;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.renvovik.oppein.R;

/**
 * 自定义样式的短提示。调用者自己 show() 和 cancel();
 * showDialog 显示后约一秒自己关闭。
 */
public class MyNotice extends Toast {

	private TextView text;

	public MyNotice(Context context) {
		super(context);
		View view = LayoutInflater.from(context).inflate(R.layout.mydialog, null);
		text = (TextView) view.findViewById(R.id.tv1);
		setView(view);
		setGravity(Gravity.CENTER, 0, 0);
		setDuration(Toast.LENGTH_SHORT);
	}

	/** Toast.setText 对自定义视图的提示会抛异常, 所以文字写到自己的视图里 */
	public void setText(String msg) {
		text.setText(msg);
	}

	/** 显示提示, 一秒后关闭; 要在有 Looper 的线程上调用 */
	public static void showDialog(Context context, String msg) {
		final MyNotice notice = new MyNotice(context);
		notice.setText(msg);
		notice.show();
		// Cancelling after 1000 ms ends the toast before its LENGTH_SHORT duration would.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				notice.cancel();
			}
		}, 1000);
	}
}
