/*
 * Inflates common_title_bar into this RelativeLayout and keeps references to its parts by id.
 * Every other method forwards to one of those views. setCommonTitle sets the visibility of four
 * parts at once. The back text, the right text view and the right container are reached only
 * through getters.
 */
package com.renvovik.oppein.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvovik.oppein.R;

/**
 * 通用标题栏: 左边返回按钮和返回说明, 中间标题或两个选项卡, 右边按钮。
 * 选中的选项卡用 setEnabled(false) 表示, 布局里禁用状态画成选中的样子。
 * 返回按钮默认关闭所在的 Activity。
 */
public class TitleBarView extends RelativeLayout {

	private Button btnLeft;
	private TextView backDescribe;
	private TextView titleText;
	private View tabs;
	private Button titleLeft;
	private Button titleRight;
	private View llRight;
	private Button btnRight;
	private TextView btnRightTv;

	public TitleBarView(Context context) {
		this(context, null);
	}

	public TitleBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Attaching to this view makes the inflated views its children, which the findViewById
		// calls below depend on; each id must exist in the layout with a matching type or the
		// casts fail.
		LayoutInflater.from(context).inflate(R.layout.common_title_bar, this);
		btnLeft = (Button) findViewById(R.id.title_btn_left);
		backDescribe = (TextView) findViewById(R.id.back_decribe);
		titleText = (TextView) findViewById(R.id.title_txt);
		tabs = findViewById(R.id.common_constact);
		titleLeft = (Button) findViewById(R.id.constact_group);
		titleRight = (Button) findViewById(R.id.constact_all);
		llRight = findViewById(R.id.ll_right);
		btnRight = (Button) findViewById(R.id.title_btn_right);
		btnRightTv = (TextView) findViewById(R.id.btn_right_tv);
		// The default back action casts the context to Activity, so the view must be created with
		// an Activity context unless callers replace this listener.
		setBtnLeftOnclickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((Activity) getContext()).finish();
			}
		});
	}

	/** 依次设置左按钮、标题、选项卡、右按钮的可见性 */
	public void setCommonTitle(int leftBtnVisibility, int titleVisibility,
			int tabsVisibility, int rightBtnVisibility) {
		// Each argument is a View visibility constant (VISIBLE, INVISIBLE or GONE). The back text,
		// the right text view and the right container are not changed here.
		btnLeft.setVisibility(leftBtnVisibility);
		titleText.setVisibility(titleVisibility);
		tabs.setVisibility(tabsVisibility);
		btnRight.setVisibility(rightBtnVisibility);
	}

	public void setBtnLeft(int drawableRes) {
		// Only the background changes; the button's text is left as it was.
		btnLeft.setBackgroundResource(drawableRes);
	}

	/** 返回按钮和返回说明共用一个点击事件 */
	public void setBtnLeftOnclickListener(OnClickListener listener) {
		btnLeft.setOnClickListener(listener);
		// One listener serves both views, so a tap on the back text and a tap on the button act
		// the same.
		backDescribe.setOnClickListener(listener);
	}

	public void setBtnRight(int drawableRes) {
		btnRight.setBackgroundResource(drawableRes);
	}

	/** drawableRes 为 0 时不要背景图, 只显示文字 */
	public void setBtnRight(int drawableRes, int stringRes) {
		btnRight.setBackgroundResource(drawableRes);
		// stringRes is a resource id, not a literal, so it goes through setText(int).
		btnRight.setText(stringRes);
	}

	public void setBtnRightOnclickListener(OnClickListener listener) {
		btnRight.setOnClickListener(listener);
	}

	public void setBtnRightIsVisiablity(int visibility) {
		// Only the button itself is changed; llRight and btnRightTv keep their own visibility.
		btnRight.setVisibility(visibility);
	}

	public void setTitleText(int stringRes) {
		titleText.setText(stringRes);
	}

	public void setTitleLeft(int stringRes) {
		titleLeft.setText(stringRes);
	}

	public void setTitleRight(int stringRes) {
		titleRight.setText(stringRes);
	}

	/**
	 * The tab buttons are exposed so callers can attach their own click handling and switch the
	 * enabled state.
	 */
	public Button getTitleLeft() {
		return titleLeft;
	}

	public Button getTitleRight() {
		return titleRight;
	}

	public TextView getBackDescribe() {
		return backDescribe;
	}

	public Button getbtnRight() {
		return btnRight;
	}

	public TextView getBtn_right_tv() {
		return btnRightTv;
	}

	public View getll_right() {
		return llRight;
	}
}
