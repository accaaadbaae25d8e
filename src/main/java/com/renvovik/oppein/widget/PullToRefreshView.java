/*
 * Hides the header above the view with a negative top margin, and every other child moves with
 * that one margin because this is a vertical LinearLayout. Raising the margin toward 0 reveals the
 * header. Lowering it below minus the header height pushes the content up and reveals the footer
 * added last. onInterceptTouchEvent takes the gesture only when the content can't scroll further.
 * onTouchEvent moves the margin and, on release, starts a header or footer refresh that sets
 * mRefreshing. Touches stay blocked until the caller runs the matching complete method.
 */
package com.renvovik.oppein.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renvovik.oppein.R;

/**
 * 竖直的 LinearLayout, 里面放一个可滚动的视图(如 ListView)。内容在顶部时下拉出头部,
 * 拉够头部高度松手就调 OnHeaderRefreshListener; 内容在底部时上拉出尾部, 同样调
 * OnFooterRefreshListener。刷新完由调用者调 onHeaderRefreshComplete / onFooterRefreshComplete。
 */
public class PullToRefreshView extends LinearLayout {

	/**
	 * mPullState is 0 from each down event until the interception picks one of these two
	 * directions.
	 */
	private static final int PULL_DOWN = 1;
	private static final int PULL_UP = 2;
	/** 手指移动距离换算成拉出距离的比例 */
	private static final float OFFSET_RADIO = 2f;

	private View mHeaderView;
	private ImageView mHeaderImage;
	private ProgressBar mHeaderProgress;
	private TextView mHeaderText;
	private TextView mHeaderUpdatedAt;
	/**
	 * Read as raw layout height in pixels, so the refresh_header root needs an exact height and
	 * not match_parent or wrap_content.
	 */
	private int mHeaderViewHeight;

	private View mFooterView;
	private ImageView mFooterImage;
	private ProgressBar mFooterProgress;
	private TextView mFooterText;
	private int mFooterViewHeight;

	private View mContentView;
	private float mLastY;
	private int mPullState;
	/**
	 * One flag for both ends: while either the header or the footer is refreshing, no new pull of
	 * either kind starts.
	 */
	private boolean mRefreshing;

	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterRefreshListener mOnFooterRefreshListener;

	public PullToRefreshView(Context context) {
		this(context, null);
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mHeaderView = LayoutInflater.from(context).inflate(R.layout.refresh_header, this, false);
		mHeaderImage = (ImageView) mHeaderView.findViewById(R.id.pull_to_refresh_image);
		mHeaderProgress = (ProgressBar) mHeaderView.findViewById(R.id.pull_to_refresh_progress);
		mHeaderText = (TextView) mHeaderView.findViewById(R.id.pull_to_refresh_text);
		mHeaderUpdatedAt = (TextView) mHeaderView.findViewById(R.id.pull_to_refresh_updated_at);
		LayoutParams lp = (LayoutParams) mHeaderView.getLayoutParams();
		mHeaderViewHeight = lp.height;
		// With a 60 px header the margin is -60, which puts the whole header above the top edge.
		lp.topMargin = -mHeaderViewHeight;
		// Index 0 places the header before the children inflated from XML, which is why the
		// content is later found at index 1.
		addView(mHeaderView, 0, lp);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// 布局里的内容视图在头部之后; 尾部加在最后
		mContentView = getChildAt(1);
		// The footer goes after the content, so it only comes into view when the header margin
		// drops below -mHeaderViewHeight.
		mFooterView = LayoutInflater.from(getContext()).inflate(R.layout.refresh_footer2, this, false);
		mFooterImage = (ImageView) mFooterView.findViewById(R.id.pull_to_load_image);
		mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.pull_to_load_progress);
		mFooterText = (TextView) mFooterView.findViewById(R.id.pull_to_load_text);
		// Like the header, the footer layout's root needs an exact pixel height, because the
		// release threshold adds the two heights.
		mFooterViewHeight = mFooterView.getLayoutParams().height;
		addView(mFooterView);
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		mOnHeaderRefreshListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		mOnFooterRefreshListener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The down event is only recorded and returns false, so the child still gets it and
			// can scroll or take taps normally.
			mLastY = e.getRawY();
			mPullState = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			// mLastY is not updated here, so the delta is measured from the down point. Once this
			// returns true, the rest of the gesture goes to onTouchEvent.
			return isRefreshViewScroll(e.getRawY() - mLastY);
		}
		return false;
	}

	/** 内容到顶还往下拉、到底还往上拉时由本视图接管手势 */
	private boolean isRefreshViewScroll(float deltaY) {
		if (mRefreshing || mContentView == null) {
			return false;
		}
		// canScrollVertically(-1) false means the content is at its top, so a downward finger move
		// belongs to the header.
		if (deltaY > 0 && !mContentView.canScrollVertically(-1)) {
			mPullState = PULL_DOWN;
			return true;
		}
		if (deltaY < 0 && !mContentView.canScrollVertically(1)) {
			mPullState = PULL_UP;
			return true;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// Everything is consumed while refreshing, so the margin stays where headerRefreshing or
		// footerRefreshing put it.
		if (mRefreshing) {
			return true;
		}
		switch (e.getAction()) {
		case MotionEvent.ACTION_MOVE:
			float deltaY = e.getRawY() - mLastY;
			// The first move handled here still measures from the down point recorded during
			// interception; later moves measure from the previous event.
			mLastY = e.getRawY();
			int topMargin = changeHeaderTopMargin(deltaY);
			if (mPullState == PULL_DOWN) {
				setHeaderState(topMargin >= 0);
			} else if (mPullState == PULL_UP) {
				// Example: header 60 and footer 50 give a threshold of 110, so the margin must
				// fall from -60 to -110, which takes 100 px of finger travel at ratio 2.
				setFooterState(Math.abs(topMargin) >= mHeaderViewHeight + mFooterViewHeight);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Release decides by where the margin ended up, not by how far the finger travelled in
			// total.
			int margin = getHeaderTopMargin();
			if (mPullState == PULL_DOWN && margin >= 0) {
				headerRefreshing();
			} else if (mPullState == PULL_UP && Math.abs(margin) >= mHeaderViewHeight + mFooterViewHeight) {
				footerRefreshing();
			} else {
				// A pull that fell short, or a gesture with no direction, snaps back to the hidden
				// position.
				setHeaderTopMargin(-mHeaderViewHeight);
			}
			break;
		}
		return true;
	}

	/** 按手指移动改头部的上边距, 下拉时最多拉出两倍头部高度, 上拉时不越过原位往下 */
	private int changeHeaderTopMargin(float deltaY) {
		// Half the finger movement is applied and truncated: margin -60 with a 30 px move down
		// becomes -45.
		int margin = (int) (getHeaderTopMargin() + deltaY / OFFSET_RADIO);
		if (mPullState == PULL_DOWN) {
			// For a 60 px header the margin stays between -60 and 60, so at most 120 px of space
			// opens above the content.
			margin = Math.max(-mHeaderViewHeight, Math.min(margin, mHeaderViewHeight));
		} else {
			// Example: margin -60 with a finger move of +40 would give -40, but it is clamped back
			// to -60.
			margin = Math.min(-mHeaderViewHeight, margin);
		}
		setHeaderTopMargin(margin);
		return margin;
	}

	private int getHeaderTopMargin() {
		return ((LayoutParams) mHeaderView.getLayoutParams()).topMargin;
	}

	private void setHeaderTopMargin(int topMargin) {
		LayoutParams lp = (LayoutParams) mHeaderView.getLayoutParams();
		lp.topMargin = topMargin;
		// Setting the params again is what makes the layout pass run, so the children actually
		// move.
		mHeaderView.setLayoutParams(lp);
	}

	private void setHeaderState(boolean release) {
		// The arrow and label flip once the margin reaches 0, telling the user that letting go
		// will refresh.
		mHeaderImage.setImageResource(release ? R.drawable.ic_pulltorefresh_arrow_up
				: R.drawable.ic_pulltorefresh_arrow);
		mHeaderText.setText(release ? R.string.pull_to_refresh_release_label
				: R.string.pull_to_refresh_pull_label);
	}

	private void setFooterState(boolean release) {
		mFooterImage.setImageResource(release ? R.drawable.ic_pulltorefresh_arrow
				: R.drawable.ic_pulltorefresh_arrow_up);
		mFooterText.setText(release ? R.string.pull_to_refresh_footer_release_label
				: R.string.pull_to_refresh_footer_pull_label);
	}

	private void headerRefreshing() {
		mRefreshing = true;
		// Margin 0 holds the header fully in view for as long as the refresh runs.
		setHeaderTopMargin(0);
		mHeaderImage.setVisibility(View.GONE);
		mHeaderProgress.setVisibility(View.VISIBLE);
		mHeaderText.setText(R.string.pull_to_refresh_refreshing_label);
		if (mOnHeaderRefreshListener != null) {
			mOnHeaderRefreshListener.onHeaderRefresh(this);
		}
	}

	private void footerRefreshing() {
		mRefreshing = true;
		// The margin is held exactly at the footer threshold, so the footer stays fully shown
		// while loading.
		setHeaderTopMargin(-(mHeaderViewHeight + mFooterViewHeight));
		mFooterImage.setVisibility(View.GONE);
		mFooterProgress.setVisibility(View.VISIBLE);
		mFooterText.setText(R.string.pull_to_refresh_footer_refreshing_label);
		if (mOnFooterRefreshListener != null) {
			mOnFooterRefreshListener.onFooterRefresh(this);
		}
	}

	/** 头部刷新完成, lastUpdated 显示在头部的更新时间处 */
	public void onHeaderRefreshComplete(CharSequence lastUpdated) {
		// The updated-at text is made visible here, so it only appears after the first completed
		// header refresh.
		mHeaderUpdatedAt.setText(lastUpdated);
		mHeaderUpdatedAt.setVisibility(View.VISIBLE);
		// Either complete method clears the shared flag, whichever end started the refresh.
		mRefreshing = false;
		setHeaderTopMargin(-mHeaderViewHeight);
		mHeaderImage.setVisibility(View.VISIBLE);
		mHeaderProgress.setVisibility(View.GONE);
		setHeaderState(false);
	}

	public void onFooterRefreshComplete() {
		mRefreshing = false;
		// Completing the footer resets the header margin, because the footer's exposure came only
		// from that margin.
		setHeaderTopMargin(-mHeaderViewHeight);
		mFooterImage.setVisibility(View.VISIBLE);
		mFooterProgress.setVisibility(View.GONE);
		setFooterState(false);
	}

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}
}
