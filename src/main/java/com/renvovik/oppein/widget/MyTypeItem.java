/*
 * Builds one row in code: a text view that takes all the width the check image leaves, and the
 * check image, which starts hidden. The row keeps the MyProductDetail it was made for, so a tap
 * handler can read it back through getMdp. Callers fill the text and show or hide the image
 * themselves.
 */
package com.renvovik.oppein.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvovik.oppein.R;
import com.renvovik.oppein.entity.MyProductDetail;

/** 产品详情里的一个规格: 规格文字和选中时显示的勾 */
public class MyTypeItem extends LinearLayout {

	private TextView tv;
	private ImageView img;
	private MyProductDetail mdp;

	public MyTypeItem(Context context, MyProductDetail mdp) {
		super(context);
		this.mdp = mdp;
		// Ten density-independent pixels turned into real pixels, truncated; at density 2 this
		// gives 20 px of padding on every side.
		int pad = (int) (10 * getResources().getDisplayMetrics().density);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setPadding(pad, pad, pad, pad);
		tv = new TextView(context);
		addView(tv, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		img = new ImageView(context);
		img.setImageResource(R.drawable.product_information_classification_checkmark_chengse);
		img.setVisibility(View.GONE);
		addView(img, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public TextView getTv() {
		return tv;
	}

	public ImageView getImg() {
		return img;
	}

	public MyProductDetail getMdp() {
		return mdp;
	}
}
