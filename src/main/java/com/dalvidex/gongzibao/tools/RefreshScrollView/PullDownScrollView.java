/*
 * Watches touches on a vertical LinearLayout that holds the header from setPullDownElastic and one
 * content view. onInterceptTouchEvent takes over the gesture only when the finger moves down past
 * the touch slop while the content is at its top. onTouchEvent then passes the distance to the
 * header and, on release, either starts a refresh or hides the header. setPullDownElastic must run
 * before any touch arrives.
 */
package com.dalvidex.gongzibao.tools.RefreshScrollView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * 包着一个 ScrollView（XML 里的唯一子控件）的下拉刷新容器，头部由 PullDownElasticImp 提供。
 * ScrollView 在顶部时往下拉，超过头部高度松手就刷新。
 */
public class PullDownScrollView extends LinearLayout {

	public interface RefreshListener {
		void onRefresh(PullDownScrollView view);
	}

	private RefreshListener mRefreshListener;
	protected PullDownElasticImp mElastic;
	protected View mContent;
	private float mDownY;
	private int mTouchSlop;

	public PullDownScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (mContent == null) { // PullToRefreshBase 已在构造时设为自己建的控件
			mContent = getChildAt(0);
		}
	}

	public void setRefreshListener(RefreshListener listener) {
		mRefreshListener = listener;
	}

	public void setPullDownElastic(PullDownElasticImp elastic) {
		mElastic = elastic;
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// A negative margin equal to the header height starts the header fully hidden above the
		// content.
		lp.topMargin = -elastic.getElasticHeight();
		addView(elastic.getElasticLayout(), 0, lp);
	}

	/** 结束刷新，显示最后更新时间 */
	public void finishRefresh(String lastUpdate) {
		mElastic.reset();
		mElastic.setLastUpdate(lastUpdate);
	}

	/** 拉过头部高度后松手：开始刷新 */
	protected void onPulledPastHeader() {
		mElastic.refreshing();
		mRefreshListener.onRefresh(this);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!isEnabled() || mElastic.isRefreshing()) {
			return false;
		}
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			// A positive difference means the finger moved down; canScrollVertically(-1) returning
			// false means the content cannot scroll further up.
			return ev.getY() - mDownY > mTouchSlop && !mContent.canScrollVertically(-1);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!isEnabled() || mElastic.isRefreshing()) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			mElastic.pull((int) Math.max(0, ev.getY() - mDownY));
			return true;
		case MotionEvent.ACTION_UP:
			// Only the release distance counts: with an 80-pixel header, releasing 80 or more
			// pixels below the down point refreshes, while 79 just hides the header.
			if (ev.getY() - mDownY >= mElastic.getElasticHeight()) {
				onPulledPastHeader();
			} else {
				mElastic.reset();
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			mElastic.reset();
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
