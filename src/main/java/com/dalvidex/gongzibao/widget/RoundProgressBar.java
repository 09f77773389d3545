/*
 * Draws a circular progress ring sized to the view's smaller side. setProgress stores the value
 * and invalidates, and onDraw repaints the track, the arc and the label from it.
 */
package com.dalvidex.gongzibao.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** 圆环进度：灰色圆环上画出 progress% 的红色弧，中间写百分比 */
public class RoundProgressBar extends View {
	private int mProgress;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF mOval = new RectF();

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setProgress(int progress) {
		mProgress = progress;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float size = Math.min(getWidth(), getHeight());
		float stroke = size / 10;
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// The stroke is centred on the radius, so subtracting it keeps the ring inside the view:
		// size 200 gives stroke 20, radius 90 and the outer edge at 100.
		float radius = (size - stroke) / 2;
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(stroke);
		mPaint.setColor(0xffe5e5e5);
		canvas.drawCircle(cx, cy, radius, mPaint);
		mPaint.setColor(0xffd53f36);
		mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);
		// The arc starts at 12 o'clock and sweeps clockwise; progress 25 gives 90 degrees.
		canvas.drawArc(mOval, -90, 360f * mProgress / 100, false, mPaint);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setTextSize(size / 4);
		mPaint.setTextAlign(Paint.Align.CENTER);
		// Offsetting by half of descent plus ascent centres the text vertically on cy.
		canvas.drawText(mProgress + "%", cx, cy - (mPaint.descent() + mPaint.ascent()) / 2, mPaint);
	}
}
