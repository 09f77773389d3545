/*
 * Shows a clear icon as the right compound drawable only while the field has focus and holds text,
 * recomputing it on every focus and text change. A release inside that icon's horizontal band
 * empties the text, and setShakeAnimation jiggles the field sideways.
 */
package com.dalvidex.gongzibao.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;

import com.dalvidex.gongzibao.R;

/** 有内容且有焦点时右边显示清除图标，点图标清空；setShakeAnimation 左右抖动提示输入有误 */
public class ClearEditText extends EditText {
	private Drawable mClearDrawable;

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		mClearDrawable = getResources().getDrawable(R.drawable.clear_edit_delete);
		mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
		updateClearIcon();
	}

	private void updateClearIcon() {
		Drawable[] d = getCompoundDrawables();
		// Keeps the left, top and bottom drawables and replaces only the right one.
		setCompoundDrawables(d[0], d[1], hasFocus() && length() > 0 ? mClearDrawable : null, d[3]);
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		updateClearIcon();
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		// 父类构造时也会调用，那时图标还没加载
		if (mClearDrawable != null) {
			updateClearIcon();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The band runs from the start of the right compound padding to the inner padding: width
		// 300, total right padding 50 and plain padding 10 accept x from 250 to 290.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
				&& event.getX() >= getWidth() - getTotalPaddingRight()
				&& event.getX() <= getWidth() - getPaddingRight()) {
			setText("");
		}
		return super.onTouchEvent(event);
	}

	public void setShakeAnimation() {
		TranslateAnimation shake = new TranslateAnimation(0, 10, 0, 0);
		// Five sine cycles over one second, moving up to 10 pixels each way.
		shake.setInterpolator(new CycleInterpolator(5));
		shake.setDuration(1000);
		startAnimation(shake);
	}
}
