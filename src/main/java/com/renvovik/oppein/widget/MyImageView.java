/*
 * Adds no behaviour to ImageView; both constructors only pass through, the second for inflation
 * from XML.
 */
package com.renvovik.oppein.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** 相册列表里的图片 */
public class MyImageView extends ImageView {

	public MyImageView(Context context) {
		super(context);
	}

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
