/*
 * Draws a pinned group header over an ExpandableListView. On every dispatchDraw, the adapter's
 * state for the first visible row decides whether the header shows and where it sits. The adapter
 * fills the header through configureTreeHeader before it is laid out at the top. A touch that
 * starts on the header is kept from the list and becomes a group click on release.
 */
package com.renvovik.oppein.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * 组标题固定在顶部的 ExpandableListView。适配器要实现 IphoneTreeHeaderAdapter,
 * 按 getTreeHeaderState 的返回值画顶部标题: 0 不画, 1 画在顶部, 2 被下一组顶上去。
 * 没有 setHeaderView 时就是普通的 ExpandableListView。
 */
public class IphoneTreeView extends ExpandableListView {

	private View mHeaderView;
	private boolean mHeaderVisible;
	private boolean mHeadNoClick;
	private boolean mHeaderTouched;
	private IphoneTreeHeaderAdapter mAdapter;

	public IphoneTreeView(Context context) {
		super(context);
	}

	public IphoneTreeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setHeaderView(View view) {
		mHeaderView = view;
		requestLayout();
	}

	/** true 时点顶部标题不起作用 */
	public void setHeadNoClick(boolean noClick) {
		mHeadNoClick = noClick;
	}

	@Override
	public void setAdapter(ExpandableListAdapter adapter) {
		super.setAdapter(adapter);
		// The adapter must implement IphoneTreeHeaderAdapter, or this cast throws.
		mAdapter = (IphoneTreeHeaderAdapter) adapter;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mHeaderView != null) {
			// The header is measured with the list's own specs, so it takes the list's width.
			measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The header is drawn after the children, so it sits on top of the rows.
		super.dispatchDraw(canvas);
		configureHeaderView();
		if (mHeaderVisible) {
			drawChild(canvas, mHeaderView, getDrawingTime());
		}
	}

	/** 按第一行的位置决定顶部标题画不画、画在哪 */
	private void configureHeaderView() {
		mHeaderVisible = false;
		if (mHeaderView == null || mAdapter == null || getChildCount() == 0) {
			return;
		}
		long packed = getExpandableListPosition(getFirstVisiblePosition());
		int group = getPackedPositionGroup(packed);
		int child = getPackedPositionChild(packed);
		// A first row with a null packed position, i.e. neither a group nor a child, draws no
		// header.
		if (getPackedPositionType(packed) == PACKED_POSITION_TYPE_NULL) {
			return;
		}
		int state = mAdapter.getTreeHeaderState(group, child);
		if (state == 0) {
			return;
		}
		int width = mHeaderView.getMeasuredWidth();
		int height = mHeaderView.getMeasuredHeight();
		int top = 0;
		int alpha = 255;
		if (state == 2) {
			// In state 2, once the first row's bottom is above the header's height, the header
			// moves up with it and fades: height 60 and bottom 30 give top -30 and alpha 255*30/60
			// = 127.
			int bottom = getChildAt(0).getBottom();
			if (bottom < height) {
				top = bottom - height;
				alpha = 255 * (height + top) / height;
			}
		}
		mAdapter.configureTreeHeader(mHeaderView, group, child, alpha);
		mHeaderView.layout(0, top, width, top + height);
		mHeaderVisible = true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// Whether a gesture belongs to the header is decided once, on ACTION_DOWN, and the
			// rest of that gesture follows that decision.
			mHeaderTouched = mHeaderVisible && ev.getY() <= mHeaderView.getBottom();
		}
		if (!mHeaderTouched) {
			return super.onTouchEvent(ev);
		}
		if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
			mHeaderTouched = false;
			if (ev.getAction() == MotionEvent.ACTION_UP && !mHeadNoClick
					&& ev.getY() <= mHeaderView.getBottom()) {
				headerViewClick();
			}
		}
		return true;
	}

	/** 点顶部标题等于点这一组: 先走组点击监听, 没被拦下就展开或收起, 再告诉适配器 */
	private void headerViewClick() {
		int group = getPackedPositionGroup(getExpandableListPosition(getFirstVisiblePosition()));
		int flat = getFlatListPosition(getPackedPositionForGroup(group));
		// Uses the normal item-click path, so an OnGroupClickListener can take the click;
		// otherwise the list toggles the group.
		performItemClick(mHeaderView, flat, getExpandableListAdapter().getGroupId(group));
		boolean expanded = isGroupExpanded(group);
		// Read after the click, so the status is the new state: 1 for expanded, 0 for collapsed.
		mAdapter.onHeadViewClick(group, expanded ? 1 : 0);
		if (!expanded) {
			// After a collapse, the group is scrolled to the top so its row is in view.
			setSelectedGroup(group);
		}
	}

	/** 固定组标题的数据来源 */
	public interface IphoneTreeHeaderAdapter {
		/** 0 不显示, 1 显示, 2 正被往上推 */
		int getTreeHeaderState(int groupPosition, int childPosition);

		void configureTreeHeader(View header, int groupPosition, int childPosition, int alpha);

		void onHeadViewClick(int groupPosition, int status);

		int getHeadViewClickStatus(int groupPosition);
	}
}
