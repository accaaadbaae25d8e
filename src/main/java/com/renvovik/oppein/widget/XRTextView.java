/*
 * A TextView subclass with only the two standard constructors; it measures and draws exactly as
 * TextView does.
 */
package com.renvovik.oppein.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** 关于我们页面的说明文字 */
public class XRTextView extends TextView {

	public XRTextView(Context context) {
		super(context);
	}

	public XRTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
