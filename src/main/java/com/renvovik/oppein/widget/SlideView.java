/*
 * A LinearLayout subclass with only the two standard constructors, adding no behaviour of its own.
 */
package com.renvovik.oppein.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** 通知列表一行的视图, 由 MyNotification 保存 */
public class SlideView extends LinearLayout {

	public SlideView(Context context) {
		super(context);
	}

	public SlideView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
