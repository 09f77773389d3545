/*
 * Supplies an empty ScrollView as the refreshable view for PullToRefreshBase, which handles the
 * header and the pull gesture; callers add the scrolled content into it.
 */
package com.dalvidex.gongzibao.tools.listview_refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/** 下拉刷新的 ScrollView，ScrollView 开始是空的，调用方往里面 addView 一个子控件 */
public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

	public PullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
		return new ScrollView(context);
	}
}
