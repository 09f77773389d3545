/*
 * Owns the pull-to-refresh header and its state text, and moves the header by changing its top
 * margin; a margin of minus the header height hides it fully. PullDownScrollView feeds pull
 * distances into pull, then calls refreshing or reset, and checks mRefreshing to ignore touches
 * during a refresh.
 */
package com.dalvidex.gongzibao.tools.RefreshScrollView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvidex.gongzibao.R;

/**
 * 下拉刷新的头部：状态文字（下拉刷新/释放刷新/正在刷新）和最后更新时间。
 * 头部放在容器最上面，用负的 topMargin 藏起来，下拉多少就露出多少。
 */
public class PullDownElasticImp {
	private View mLayout;
	private TextView mStateText;
	private TextView mTimeText;
	private int mHeight;
	private boolean mRefreshing;

	public PullDownElasticImp(Context context) {
		mLayout = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, null);
		mStateText = (TextView) mLayout.findViewById(R.id.pull_to_refresh_header_hint);
		mTimeText = (TextView) mLayout.findViewById(R.id.pull_to_refresh_header_time);
		mStateText.setText("下拉刷新");
		// Measures with unspecified size, so the header height is known before it is ever laid
		// out.
		mLayout.measure(0, 0);
		mHeight = mLayout.getMeasuredHeight();
	}

	public View getElasticLayout() {
		return mLayout;
	}

	/** 头部的高度，也是触发刷新需要下拉的距离 */
	public int getElasticHeight() {
		return mHeight;
	}

	public boolean isRefreshing() {
		return mRefreshing;
	}

	/** 拖动中：露出 distance 像素 */
	public void pull(int distance) {
		setVisibleHeight(distance);
		mStateText.setText(distance >= mHeight ? "释放刷新" : "下拉刷新");
	}

	public void refreshing() {
		mRefreshing = true;
		setVisibleHeight(mHeight);
		mStateText.setText("正在刷新");
	}

	public void reset() {
		mRefreshing = false;
		setVisibleHeight(0);
		mStateText.setText("下拉刷新");
	}

	public void setLastUpdate(CharSequence lastUpdate) {
		mTimeText.setText("最后更新：" + lastUpdate);
	}

	private void setVisibleHeight(int height) {
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mLayout.getLayoutParams();
		// With a 60-pixel header, pull(25) sets a margin of -35 and leaves 25 pixels visible. The
		// header must already be in a parent that gives it margin layout params.
		lp.topMargin = height - mHeight;
		mLayout.setLayoutParams(lp);
	}
}
