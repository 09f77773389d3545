package com.dalvidex.gongzibao.tools.listview_refresh;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.dalvidex.gongzibao.tools.RefreshScrollView.PullDownElasticImp;

/**
 * 下拉刷新容器：上面是头部，下面是子类创建的可刷新控件（ListView/ScrollView）。
 * 可刷新控件在顶部时往下拉，超过头部高度松手就调用 onPullDownToRefresh。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	protected OnRefreshListener<T> mRefreshListener;
	protected PullDownElasticImp mHeader;
	private T mRefreshableView;
	private boolean mPullLoadEnabled;
	private Handler mHandler = new Handler();
	private float mDownY;
	private int mTouchSlop;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeader = new PullDownElasticImp(context);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.topMargin = -mHeader.getElasticHeight();
		addView(mHeader.getElasticLayout(), lp);
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		mRefreshListener = listener;
	}

	/** 上拉（拖动）加载；调用方都传 false，拖动上拉没有实现，列表的加载更多见 setScrollLoadEnabled */
	public void setPullLoadEnabled(boolean pullLoadEnabled) {
		mPullLoadEnabled = pullLoadEnabled;
	}

	public void setLastUpdatedLabel(CharSequence label) {
		mHeader.setLastUpdate(label);
	}

	/** delayMillis 之后显示正在刷新并调用 onPullDownToRefresh */
	public void doPullRefreshing(boolean smoothScroll, long delayMillis) {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				startRefreshing();
			}
		}, delayMillis);
	}

	public void onPullDownRefreshComplete() {
		mHeader.reset();
	}

	/** 上拉加载结束，列表子类覆盖 */
	public void onPullUpRefreshComplete() {
	}

	private void startRefreshing() {
		if (mHeader.isRefreshing()) {
			return; // 已在刷新，不再重复请求
		}
		mHeader.refreshing();
		if (mRefreshListener != null) {
			mRefreshListener.onPullDownToRefresh(this);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!isEnabled() || mHeader.isRefreshing()) {
			return false;
		}
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			return ev.getY() - mDownY > mTouchSlop && !mRefreshableView.canScrollVertically(-1);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!isEnabled() || mHeader.isRefreshing()) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			mHeader.pull((int) Math.max(0, ev.getY() - mDownY));
			return true;
		case MotionEvent.ACTION_UP:
			if (ev.getY() - mDownY >= mHeader.getElasticHeight()) {
				startRefreshing();
			} else {
				mHeader.reset();
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			mHeader.reset();
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
