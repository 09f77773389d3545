/*
 * Adds scroll-triggered loading to a pull-to-refresh ListView: once enabled, a footer shows the
 * load state and onScroll requests more data when the last item comes into view. mLoading blocks
 * further requests until onPullUpRefreshComplete, and setHasMoreData(false) stops requests and
 * changes the footer text.
 */
package com.dalvidex.gongzibao.tools.listview_refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvidex.gongzibao.R;

/** 下拉刷新的 ListView；打开滚动加载后，滚到最后一项且还有数据时显示“加载中...”并调用 onPullUpToRefresh */
public class PullToRefreshListView extends PullToRefreshBase<ListView> implements AbsListView.OnScrollListener {
	private TextView mFooter;
	private boolean mScrollLoadEnabled;
	private boolean mHasMoreData = true;
	private boolean mLoading;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mFooter = (TextView) LayoutInflater.from(context).inflate(R.layout.pull_to_load_footer, null);
		updateFooter();
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView listView = new ListView(context);
		listView.setOnScrollListener(this);
		return listView;
	}

	public void setScrollLoadEnabled(boolean enabled) {
		if (enabled == mScrollLoadEnabled) {
			return;
		}
		mScrollLoadEnabled = enabled;
		if (enabled) {
			// The footer is not selectable; the early return above keeps it from being added
			// twice.
			getRefreshableView().addFooterView(mFooter, null, false);
		} else {
			getRefreshableView().removeFooterView(mFooter);
		}
	}

	public boolean isScrollLoadEnabled() {
		return mScrollLoadEnabled;
	}

	public void setHasMoreData(boolean hasMoreData) {
		mHasMoreData = hasMoreData;
		updateFooter();
	}

	@Override
	public void onPullUpRefreshComplete() {
		mLoading = false;
		updateFooter();
	}

	private void updateFooter() {
		// No-more-data takes priority over loading, so the footer never says loading once the end
		// is reached.
		mFooter.setText(!mHasMoreData ? "没有更多数据了" : mLoading ? "加载中..." : "上拉加载更多");
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// 最后一项（底部）露出来了
		if (mScrollLoadEnabled && mHasMoreData && !mLoading && !mElastic.isRefreshing()
				&& totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
			// With firstVisibleItem 12, visibleItemCount 8 and totalItemCount 20, the sum reaches
			// 20 and a load starts; a running pull-down refresh blocks it.
			mLoading = true;
			updateFooter();
			if (mRefreshListener != null) {
				mRefreshListener.onPullUpToRefresh(this);
			}
		}
	}
}
