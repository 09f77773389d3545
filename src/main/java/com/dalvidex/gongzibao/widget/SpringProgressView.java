/*
 * Draws a rounded grey track and a gradient fill whose length is current/max of the width.
 * setMaxCount must run before setCurrentCount, because setCurrentCount writes to the label that
 * setMaxCount stores.
 */
package com.dalvidex.gongzibao.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/** 横向进度条：按 current/max 填充渐变色，并把百分比写到旁边的 TextView */
public class SpringProgressView extends View {
	private float mMaxCount;
	private float mCurrentCount;
	private TextView mLabel;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF mRect = new RectF();

	public SpringProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMaxCount(float maxCount, TextView label) {
		mMaxCount = maxCount;
		mLabel = label;
	}

	public void setCurrentCount(float currentCount) {
		mCurrentCount = currentCount;
		mLabel.setText((int) currentCount + "%");
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float radius = getHeight() / 2f;
		// Clears the gradient left from the previous frame, so the track is drawn in plain grey.
		mPaint.setShader(null);
		mPaint.setColor(0xffe5e5e5);
		mRect.set(0, 0, getWidth(), getHeight());
		canvas.drawRoundRect(mRect, radius, radius, mPaint);
		if (mMaxCount > 0 && mCurrentCount > 0) {
			// The ratio is capped at 1: width 300, current 50 and max 200 give right = 75.
			float right = getWidth() * Math.min(mCurrentCount / mMaxCount, 1f);
			// The gradient spans only the filled part, so both end colours show at any fill
			// length.
			mPaint.setShader(new LinearGradient(0, 0, right, 0, 0xfff5a623, 0xffd53f36, Shader.TileMode.CLAMP));
			mRect.set(0, 0, right, getHeight());
			canvas.drawRoundRect(mRect, radius, radius, mPaint);
		}
	}
}
