/*
 * Builds a refreshable container. The constructor adds the header first, then the subclass's view
 * filling the remaining height, and points mContent at that view so the inherited touch handling
 * tests its scroll position. Both pulling past the header and doPullRefreshing go through
 * startRefreshing, which marks the header refreshing and calls onPullDownToRefresh once until
 * onPullDownRefreshComplete resets it.
 */
package com.dalvidex.gongzibao.tools.listview_refresh;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.dalvidex.gongzibao.tools.RefreshScrollView.PullDownElasticImp;
import com.dalvidex.gongzibao.tools.RefreshScrollView.PullDownScrollView;

/**
 * 下拉刷新容器：上面是头部，下面是子类创建的可刷新控件（ListView/ScrollView）。
 * 可刷新控件在顶部时往下拉，超过头部高度松手就调用 onPullDownToRefresh（拖动处理同 PullDownScrollView）。
 */
public abstract class PullToRefreshBase<T extends View> extends PullDownScrollView {

	public interface OnRefreshListener<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	protected OnRefreshListener<T> mRefreshListener;
	private T mRefreshableView;
	private Handler mHandler = new Handler();

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setPullDownElastic(new PullDownElasticImp(context));
		// Called from this constructor, so a subclass's own field initializers have not run yet
		// when it executes.
		mRefreshableView = createRefreshableView(context, attrs);
		// Height 0 with weight 1 makes the view take all the height left after the header.
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		// Set here so onFinishInflate keeps this view instead of taking child 0, which is the
		// header.
		mContent = mRefreshableView;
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
	}

	public void setLastUpdatedLabel(CharSequence label) {
		mElastic.setLastUpdate(label);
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
		mElastic.reset();
	}

	/** 上拉加载结束，列表子类覆盖 */
	public void onPullUpRefreshComplete() {
	}

	@Override
	protected void onPulledPastHeader() {
		startRefreshing();
	}

	private void startRefreshing() {
		if (mElastic.isRefreshing()) {
			return; // 已在刷新，不再重复请求
		}
		mElastic.refreshing();
		if (mRefreshListener != null) {
			mRefreshListener.onPullDownToRefresh(this);
		}
	}
}
