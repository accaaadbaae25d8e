/*
 * A horizontal AdapterView that creates a view for every adapter item at once and lays them side
 * by side, with no recycling and no selection. A data change or a size change runs fillChildren
 * (get and measure all views), and every layout pass runs positionChildren. The gesture detector
 * turns drags into a clamped horizontal offset and taps into item clicks.
 */
package com.renvovik.oppein.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 横向排列的列表: 适配器的每一项从左到右排开, 超出宽度时可以左右拖动,
 * 点一项交给 OnItemClickListener。
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	private int mScrollX = 0;
	private int mContentWidth = 0;
	private boolean mDataChanged = true;
	private GestureDetector mGesture;

	/**
	 * Any change or invalidation makes the next layout pass rebuild all children.
	 */
	private DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mDataChanged = true;
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			mDataChanged = true;
			requestLayout();
		}
	};

	public HorizontalListView(Context context) {
		this(context, null);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Claiming ACTION_DOWN lets the detector receive the rest of the gesture.
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				scrollContent((int) distanceX);
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				clickChildAt((int) e.getX(), (int) e.getY());
				return true;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		// The adapter must not be null. The offset is reset so a new list starts at its left edge.
		mAdapter.registerDataSetObserver(mDataObserver);
		mScrollX = 0;
		mDataChanged = true;
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mAdapter == null) {
			return;
		}
		if (mDataChanged || changed) {
			mDataChanged = false;
			fillChildren();
		}
		positionChildren();
	}

	/** 向适配器要全部的项, 旧的子视图当 convertView 用 */
	private void fillChildren() {
		List<View> old = new ArrayList<View>();
		for (int i = 0; i < getChildCount(); i++) {
			old.add(getChildAt(i));
		}
		removeAllViewsInLayout();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		for (int i = 0; i < mAdapter.getCount(); i++) {
			// Old children are offered back by index as convertView, so item i may reuse whichever
			// view held slot i before.
			View child = mAdapter.getView(i, i < old.size() ? old.get(i) : null, this);
			ViewGroup.LayoutParams lp = child.getLayoutParams();
			if (lp == null) {
				lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
			}
			addViewInLayout(child, -1, lp, true);
			// Width is measured against the full view width; height is measured against the inner
			// height after padding.
			child.measure(childSpec(lp.width, getWidth()), childSpec(lp.height, height));
		}
	}

	/**
	 * Maps a layout size to a spec: a fixed size is exact, MATCH_PARENT is exactly the parent
	 * size, and WRAP_CONTENT is at most the parent size.
	 */
	private int childSpec(int size, int parentSize) {
		if (size >= 0) {
			return MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
		}
		if (size == ViewGroup.LayoutParams.MATCH_PARENT) {
			return MeasureSpec.makeMeasureSpec(parentSize, MeasureSpec.EXACTLY);
		}
		return MeasureSpec.makeMeasureSpec(parentSize, MeasureSpec.AT_MOST);
	}

	private void positionChildren() {
		int left = getPaddingLeft() - mScrollX;
		int top = getPaddingTop();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
			left += child.getMeasuredWidth();
		}
		// Removes the offset and padding, so the result is the sum of child widths, e.g. three 120
		// px items give 360.
		mContentWidth = left + mScrollX - getPaddingLeft();
	}

	private void scrollContent(int dx) {
		// With 360 px of content in a 300 px inner width the limit is 60. Content narrower than
		// the view gives 0, so it cannot scroll.
		int max = Math.max(0, mContentWidth - (getWidth() - getPaddingLeft() - getPaddingRight()));
		mScrollX = Math.max(0, Math.min(max, mScrollX + dx));
		positionChildren();
		invalidate();
	}

	private void clickChildAt(int x, int y) {
		Rect rect = new Rect();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.getHitRect(rect);
			if (rect.contains(x, y)) {
				// Hit rects are in this view's coordinates after scrolling, so the tap's x maps
				// directly to the visible child.
				performItemClick(child, i, mAdapter.getItemId(i));
				return;
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		super.dispatchTouchEvent(ev);
		// Children still get the event through super, but the detector's result is returned, so
		// this view keeps the gesture.
		return mGesture.onTouchEvent(ev);
	}
}
