/*
 * A 3x3 gesture grid. onTouchEvent maps touch points to cells through cellAt, detectAndAddHit
 * appends them along with any skipped middle cell, and addCell marks them, vibrates and notifies
 * the listener. mPattern and mDrawn hold the same cells, as an ordered list and as a lookup, and
 * clearPattern resets both. onDraw paints the lines and circles in the colour chosen by
 * setDisplayMode.
 */
package com.dalvidex.gongzibao.widget.ninelock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/** 九宫格手势：手指划过的点连成图案，抬起时通过 onPatternDetected 交出；不可用(setEnabled(false))时不接受输入 */
public class LockPatternView extends View {

	/** 九宫格中的一个点，行列都是 0..2 */
	public static class Cell {
		/**
		 * There is one shared instance per position, so Cell.of returns the same object for the
		 * same row and column.
		 */
		private static final Cell[][] sCells = new Cell[3][3];
		static {
			for (int i = 0; i < 3; i++) {
				for (int j = 0; j < 3; j++) {
					sCells[i][j] = new Cell(i, j);
				}
			}
		}

		private final int row;
		private final int column;

		private Cell(int row, int column) {
			this.row = row;
			this.column = column;
		}

		public static Cell of(int row, int column) {
			return sCells[row][column];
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

	private OnPatternListener mListener;
	private boolean mTactileFeedback;
	private DisplayMode mDisplayMode = DisplayMode.Correct;
	/**
	 * Holds cells in the order they were added; no cell appears twice, because mDrawn is checked
	 * first.
	 */
	private ArrayList<Cell> mPattern = new ArrayList<Cell>(9);
	private boolean[][] mDrawn = new boolean[3][3];
	private boolean mInProgress;
	private float mX;
	private float mY;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Path mPath = new Path();

	public LockPatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnPatternListener(OnPatternListener listener) {
		mListener = listener;
	}

	public void setTactileFeedbackEnabled(boolean enabled) {
		mTactileFeedback = enabled;
	}

	public void setDisplayMode(DisplayMode displayMode) {
		mDisplayMode = displayMode;
		invalidate();
	}

	public void clearPattern() {
		mPattern.clear();
		mDrawn = new boolean[3][3];
		// Each new gesture starts in Correct mode, so the Wrong colour from a failed try
		// disappears.
		mDisplayMode = DisplayMode.Correct;
		mInProgress = false;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 正方形
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// With unbounded height, as inside a ScrollView, the width is used, so 600 wide gives a
		// 600x600 square.
		int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? width : MeasureSpec
				.getSize(heightMeasureSpec);
		int size = Math.min(width, height);
		setMeasuredDimension(size, size);
	}

	private float cellWidth() {
		return (getWidth() - getPaddingLeft() - getPaddingRight()) / 3f;
	}

	private float cellHeight() {
		return (getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
	}

	private float centerX(int column) {
		return getPaddingLeft() + (column + 0.5f) * cellWidth();
	}

	private float centerY(int row) {
		return getPaddingTop() + (row + 0.5f) * cellHeight();
	}

	/** 手指所在的点（离圆心不超过格子的 0.35），没有则 null */
	private Cell cellAt(float x, float y) {
		int column = (int) ((x - getPaddingLeft()) / cellWidth());
		int row = (int) ((y - getPaddingTop()) / cellHeight());
		// Casting truncates toward zero, so a point just left of or above the padding would land
		// in column or row 0; the explicit checks reject such points, and an index above 2 lies
		// past the grid.
		if (x < getPaddingLeft() || y < getPaddingTop() || column > 2 || row > 2) {
			return null;
		}
		// Only a disc of 0.35 cell size counts, so diagonal moves through the gaps between dots
		// add nothing: cells 100 wide give a radius of 35.
		float radius = Math.min(cellWidth(), cellHeight()) * 0.35f;
		float dx = x - centerX(column);
		float dy = y - centerY(row);
		return dx * dx + dy * dy <= radius * radius ? Cell.of(row, column) : null;
	}

	/** 加上手指下的点；和上一个点之间隔着的点一并加上 */
	private void detectAndAddHit(float x, float y) {
		Cell cell = cellAt(x, y);
		if (cell == null || mDrawn[cell.row][cell.column]) {
			return;
		}
		if (!mPattern.isEmpty()) {
			Cell last = mPattern.get(mPattern.size() - 1);
			int dRow = cell.row - last.row;
			int dColumn = cell.column - last.column;
			// Only steps of 0 or 2 in each direction skip a cell. From (0,0), moving to (2,2) adds
			// (1,1) and moving to (0,2) adds (0,1), while moving to (1,2) adds nothing. Negative
			// steps work as well, since -2/2 is -1.
			if (dRow % 2 == 0 && dColumn % 2 == 0) {
				Cell between = Cell.of(last.row + dRow / 2, last.column + dColumn / 2);
				if (!mDrawn[between.row][between.column]) {
					addCell(between);
				}
			}
		}
		addCell(cell);
	}

	private void addCell(Cell cell) {
		mDrawn[cell.row][cell.column] = true;
		mPattern.add(cell);
		if (mTactileFeedback) {
			// FLAG_IGNORE_VIEW_SETTING vibrates even when the view's haptic setting is off, so
			// setTactileFeedbackEnabled alone decides.
			performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,
					HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING);
		}
		if (mListener != null) {
			mListener.onPatternCellAdded(mPattern);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Every touch-down discards the previous pattern and display mode.
			clearPattern();
			mX = event.getX();
			mY = event.getY();
			detectAndAddHit(mX, mY);
			if (!mPattern.isEmpty()) {
				mInProgress = true;
				if (mListener != null) {
					mListener.onPatternStart();
				}
			} else if (mListener != null) {
				// Touching down between dots reports an empty pattern instead of a start.
				mListener.onPatternCleared();
			}
			invalidate();
			return true;
		case MotionEvent.ACTION_MOVE:
			// Walks the batched historical samples and then the current point (when i equals
			// historySize), so a fast swipe cannot skip over a dot between two events.
			for (int i = 0; i <= event.getHistorySize(); i++) {
				mX = i < event.getHistorySize() ? event.getHistoricalX(i) : event.getX();
				mY = i < event.getHistorySize() ? event.getHistoricalY(i) : event.getY();
				boolean empty = mPattern.isEmpty();
				detectAndAddHit(mX, mY);
				// A gesture that begins between dots starts at its first hit during the move.
				if (empty && !mPattern.isEmpty()) {
					mInProgress = true;
					if (mListener != null) {
						mListener.onPatternStart();
					}
				}
			}
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
			if (!mPattern.isEmpty()) {
				mInProgress = false;
				if (mListener != null) {
					// Passes a copy, because the next ACTION_DOWN clears mPattern.
					mListener.onPatternDetected(new ArrayList<Cell>(mPattern));
				}
			}
			invalidate();
			return true;
		case MotionEvent.ACTION_CANCEL:
			// A cancelled gesture is dropped and never reported as detected.
			clearPattern();
			if (mListener != null) {
				mListener.onPatternCleared();
			}
			return true;
		}
		return false;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// All sizes scale with the smaller cell side: lines are 1/12 of it, rings 1/30, the ring
		// radius 0.3 and the dot radius 0.1.
		float size = Math.min(cellWidth(), cellHeight());
		int color = mDisplayMode == DisplayMode.Wrong ? 0xffe53935 : 0xff2196f3;
		// 连线
		if (!mPattern.isEmpty()) {
			mPath.rewind();
			for (int i = 0; i < mPattern.size(); i++) {
				Cell cell = mPattern.get(i);
				if (i == 0) {
					mPath.moveTo(centerX(cell.column), centerY(cell.row));
				} else {
					mPath.lineTo(centerX(cell.column), centerY(cell.row));
				}
			}
			if (mInProgress) {
				mPath.lineTo(mX, mY);
			}
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(size / 12);
			mPaint.setColor(color);
			canvas.drawPath(mPath, mPaint);
		}
		// 圆圈，选中的加实心圆点
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				mPaint.setStyle(Paint.Style.STROKE);
				mPaint.setStrokeWidth(size / 30);
				mPaint.setColor(mDrawn[i][j] ? color : 0xff9e9e9e);
				canvas.drawCircle(centerX(j), centerY(i), size * 0.3f, mPaint);
				if (mDrawn[i][j]) {
					mPaint.setStyle(Paint.Style.FILL);
					canvas.drawCircle(centerX(j), centerY(i), size * 0.1f, mPaint);
				}
			}
		}
	}
}
