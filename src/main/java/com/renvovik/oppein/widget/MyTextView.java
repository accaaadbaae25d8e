/*
 * Adds no behaviour to TextView; both constructors only pass through, the second for inflation
 * from XML.
 */
package com.renvovik.oppein.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** 客户详情的备注文字 */
public class MyTextView extends TextView {

	public MyTextView(Context context) {
		super(context);
	}

	public MyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
