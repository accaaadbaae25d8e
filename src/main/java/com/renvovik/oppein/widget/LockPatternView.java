/*
 * Touch events build a 3x3 pattern. ACTION_DOWN clears the old pattern, and each DOWN or MOVE runs
 * addHit, which finds the cell under the finger, fills in a skipped middle cell and appends to
 * mPattern. ACTION_UP hands a copy of the pattern to the listener. mPattern holds the order and
 * mPatternDrawLookup the membership; both must change together, which addCellToPattern and
 * resetPattern do. Cells are equal thirds of the padded area, and onDraw draws the line path first
 * and the cells over it.
 */
package com.renvovik.oppein.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import com.renvovik.oppein.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 3x3 手势密码盘。手指划过的点依次连成图案, 抬起时交给 OnPatternListener.onPatternDetected。
 * 没有在布局里给图片时用圆圈和线画出来; DisplayMode.Wrong 时画成红色。
 */
public class LockPatternView extends View {

	/**
	 * Colours for the drawn fallback: the unselected ring, the default line colour and the Wrong
	 * mode colour.
	 */
	private static final int COLOR_NORMAL = 0xffbbbbbb;
	private static final int COLOR_CORRECT = 0xff2e9bdc;
	private static final int COLOR_WRONG = 0xffe53935;

	private OnPatternListener mOnPatternListener;
	/**
	 * Cells in the order they were hit. It holds at most nine, because a cell already marked in
	 * mPatternDrawLookup is never hit again.
	 */
	private ArrayList<Cell> mPattern = new ArrayList<Cell>(9);
	/**
	 * Indexed [row][column], and true exactly for the cells in mPattern, so repeat checks cost one
	 * array read.
	 */
	private boolean[][] mPatternDrawLookup = new boolean[3][3];
	private DisplayMode mPatternDisplayMode = DisplayMode.Correct;
	private boolean mPatternInProgress = false;
	private boolean mEnableHapticFeedback = false;
	/**
	 * Last finger position, drawn as the open end of the line; -1 until the first touch.
	 */
	private float mInProgressX = -1;
	private float mInProgressY = -1;

	private String mAspect;
	private int mLineColor;
	private Drawable mBtnNormal;
	private Drawable mBtnTouched;
	private Drawable mCircleNormal;
	private Drawable mCircleGreen;
	private Drawable mCircleRed;

	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Path mLinePath = new Path();

	public LockPatternView(Context context) {
		this(context, null);
	}

	public LockPatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LockPatternView);
		mAspect = a.getString(R.styleable.LockPatternView_aspect);
		// The line colour falls back to COLOR_CORRECT; any drawable not given in the layout stays
		// null and selects the drawn fallback.
		mLineColor = a.getColor(R.styleable.LockPatternView_line, COLOR_CORRECT);
		mBtnNormal = a.getDrawable(R.styleable.LockPatternView_btnNormal);
		mBtnTouched = a.getDrawable(R.styleable.LockPatternView_btnTouched);
		mCircleNormal = a.getDrawable(R.styleable.LockPatternView_circleNormal);
		mCircleGreen = a.getDrawable(R.styleable.LockPatternView_circleGreen);
		mCircleRed = a.getDrawable(R.styleable.LockPatternView_circleRed);
		a.recycle();
		mLinePaint.setStyle(Paint.Style.STROKE);
		mLinePaint.setStrokeJoin(Paint.Join.ROUND);
		mLinePaint.setStrokeCap(Paint.Cap.ROUND);
	}

	public void setOnPatternListener(OnPatternListener onPatternListener) {
		mOnPatternListener = onPatternListener;
	}

	public void setTactileFeedbackEnabled(boolean tactileFeedbackEnabled) {
		mEnableHapticFeedback = tactileFeedbackEnabled;
	}

	public void setDisplayMode(DisplayMode displayMode) {
		mPatternDisplayMode = displayMode;
		invalidate();
	}

	/** 清掉已画的图案 */
	public void clearPattern() {
		resetPattern();
	}

	private void resetPattern() {
		mPattern.clear();
		// A fresh array; the lookup must be all false whenever mPattern is empty.
		mPatternDrawLookup = new boolean[3][3];
		mPatternDisplayMode = DisplayMode.Correct;
		mPatternInProgress = false;
		invalidate();
	}

	/** aspect: square(默认, 取宽高中小的)、lockWidth(宽不变)、lockHeight(高不变) */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// An unspecified dimension copies the other one, e.g. inside a vertical ScrollView the
		// height follows the width.
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			height = width;
		}
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			width = height;
		}
		// For 1080 x 1500 the result is 1080 x 1080 by default and with lockWidth, and stays 1080
		// x 1500 with lockHeight.
		int min = Math.min(width, height);
		if ("lockWidth".equals(mAspect)) {
			height = min;
		} else if ("lockHeight".equals(mAspect)) {
			width = min;
		} else {
			width = min;
			height = min;
		}
		setMeasuredDimension(width, height);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// DOWN starts from an empty board; MOVE only extends the current pattern.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				resetPattern();
			}
			addHit(x, y);
			mInProgressX = x;
			mInProgressY = y;
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
			// Fires only if at least one cell was hit, so a touch that misses every cell reports
			// nothing.
			if (mPatternInProgress) {
				mPatternInProgress = false;
				if (mOnPatternListener != null) {
					// The listener gets a copy, so it may keep the list while the view later
					// clears or extends its own.
					mOnPatternListener.onPatternDetected(new ArrayList<Cell>(mPattern));
				}
				invalidate();
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			// Unlike UP, a cancelled gesture always clears the pattern and reports
			// onPatternCleared.
			resetPattern();
			if (mOnPatternListener != null) {
				mOnPatternListener.onPatternCleared();
			}
			return true;
		}
		return false;
	}

	/** 手指落在某个点上时把它(以及跨过的中间点)加进图案 */
	private void addHit(float x, float y) {
		Cell cell = checkForNewHit(x, y);
		if (cell == null) {
			return;
		}
		// The first hit of a gesture starts the pattern and resets the display mode to Correct.
		if (!mPatternInProgress) {
			mPatternInProgress = true;
			mPatternDisplayMode = DisplayMode.Correct;
			if (mOnPatternListener != null) {
				mOnPatternListener.onPatternStart();
			}
		}
		if (!mPattern.isEmpty()) {
			Cell last = mPattern.get(mPattern.size() - 1);
			int dRow = cell.row - last.row;
			int dColumn = cell.column - last.column;
			// A middle cell is added only when neither step is 1: (0,0) to (2,2) adds (1,1), (0,0)
			// to (0,2) adds (0,1), and (0,0) to (1,2) adds none. A middle cell already in the
			// pattern is not added again.
			if (Math.abs(dRow) != 1 && Math.abs(dColumn) != 1) {
				Cell middle = Cell.of(last.row + dRow / 2, last.column + dColumn / 2);
				if (!mPatternDrawLookup[middle.row][middle.column]) {
					addCellToPattern(middle);
				}
			}
		}
		addCellToPattern(cell);
		if (mEnableHapticFeedback) {
			performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,
					HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING
							| HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
		}
	}

	private void addCellToPattern(Cell cell) {
		mPatternDrawLookup[cell.row][cell.column] = true;
		mPattern.add(cell);
		if (mOnPatternListener != null) {
			mOnPatternListener.onPatternCellAdded(new ArrayList<Cell>(mPattern));
		}
	}

	/** 落在点的圆内(格子宽高较小者的 0.35 倍半径)且还没选过的点 */
	private Cell checkForNewHit(float x, float y) {
		float cellWidth = getCellWidth();
		float cellHeight = getCellHeight();
		float hitRadius = Math.min(cellWidth, cellHeight) * 0.35f;
		// The cast truncates toward zero, so a slightly negative offset would land on cell 0. That
		// is why touches left of or above the padding are rejected explicitly; touches past the
		// right or bottom edge give an index above 2.
		int column = (int) ((x - getPaddingLeft()) / cellWidth);
		int row = (int) ((y - getPaddingTop()) / cellHeight);
		if (x < getPaddingLeft() || y < getPaddingTop() || row > 2 || column > 2
				|| mPatternDrawLookup[row][column]) {
			return null;
		}
		float dx = x - getCenterX(column);
		float dy = y - getCenterY(row);
		// Only touches within hitRadius of the centre count: with a 300 px cell the radius is 105
		// px, so the corners of a cell do not select it.
		if (dx * dx + dy * dy > hitRadius * hitRadius) {
			return null;
		}
		return Cell.of(row, column);
	}

	private float getCellWidth() {
		return (getWidth() - getPaddingLeft() - getPaddingRight()) / 3f;
	}

	private float getCellHeight() {
		return (getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
	}

	private float getCenterX(int column) {
		return getPaddingLeft() + getCellWidth() * (column + 0.5f);
	}

	private float getCenterY(int row) {
		return getPaddingTop() + getCellHeight() * (row + 0.5f);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int color = mPatternDisplayMode == DisplayMode.Wrong ? COLOR_WRONG : mLineColor;
		float radius = Math.min(getCellWidth(), getCellHeight()) * 0.35f;
		if (!mPattern.isEmpty()) {
			mLinePath.rewind();
			for (int i = 0; i < mPattern.size(); i++) {
				Cell cell = mPattern.get(i);
				if (i == 0) {
					mLinePath.moveTo(getCenterX(cell.column), getCenterY(cell.row));
				} else {
					mLinePath.lineTo(getCenterX(cell.column), getCenterY(cell.row));
				}
			}
			// While the finger is dragging, the path continues from the last cell to the finger.
			if (mPatternInProgress && mInProgressX >= 0) {
				mLinePath.lineTo(mInProgressX, mInProgressY);
			}
			mLinePaint.setColor(color);
			// The line is half transparent and 30 % of the cell radius wide.
			mLinePaint.setAlpha(128);
			mLinePaint.setStrokeWidth(radius * 0.3f);
			canvas.drawPath(mLinePath, mLinePaint);
		}
		for (int row = 0; row < 3; row++) {
			for (int column = 0; column < 3; column++) {
				drawCell(canvas, row, column, radius, color);
			}
		}
	}

	private void drawCell(Canvas canvas, int row, int column, float radius, int color) {
		float cx = getCenterX(column);
		float cy = getCenterY(row);
		boolean on = mPatternDrawLookup[row][column];
		Drawable outer;
		if (!on) {
			outer = mCircleNormal;
		} else if (mPatternDisplayMode == DisplayMode.Wrong) {
			outer = mCircleRed;
		} else {
			outer = mCircleGreen;
		}
		// Selected cells show the touched inner drawable only while the gesture is in progress.
		Drawable inner = on && mPatternInProgress ? mBtnTouched : mBtnNormal;
		// If either drawable is set, only drawables are used for this cell and the drawn fallback
		// is skipped, even when the other drawable is null.
		if (outer != null || inner != null) {
			drawDrawable(canvas, inner, cx, cy, radius);
			drawDrawable(canvas, outer, cx, cy, radius);
			return;
		}
		// Fallback drawing: a ring in the line colour for a selected cell or grey otherwise, plus
		// a filled centre at 30 % of the radius.
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(radius * 0.08f);
		mPaint.setColor(on ? color : COLOR_NORMAL);
		canvas.drawCircle(cx, cy, radius, mPaint);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(on ? color : Color.WHITE);
		canvas.drawCircle(cx, cy, radius * 0.3f, mPaint);
	}

	private void drawDrawable(Canvas canvas, Drawable drawable, float cx, float cy, float radius) {
		if (drawable != null) {
			drawable.setBounds((int) (cx - radius), (int) (cy - radius), (int) (cx + radius), (int) (cy + radius));
			drawable.draw(canvas);
		}
	}

	/** 盘上的一个点, 同一行列只有一个对象 */
	public static class Cell {
		/**
		 * Each cell is created once for the class, so two hits on one cell give the same object
		 * and can be compared with ==.
		 */
		private static final Cell[][] CELLS = new Cell[3][3];
		static {
			for (int row = 0; row < 3; row++) {
				for (int column = 0; column < 3; column++) {
					CELLS[row][column] = new Cell(row, column);
				}
			}
		}

		private final int row;
		private final int column;

		private Cell(int row, int column) {
			this.row = row;
			this.column = column;
		}

		/**
		 * row and column must each be 0 to 2; other values throw ArrayIndexOutOfBoundsException.
		 */
		public static Cell of(int row, int column) {
			return CELLS[row][column];
		}

		public int getRow() {
			return row;
		}

		public int getColumn() {
			return column;
		}
	}

	public enum DisplayMode {
		Correct, Wrong
	}

	public interface OnPatternListener {
		void onPatternStart();

		void onPatternCleared();

		void onPatternCellAdded(List<Cell> pattern);

		void onPatternDetected(List<Cell> pattern);
	}
}
