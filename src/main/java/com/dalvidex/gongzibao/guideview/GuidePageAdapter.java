/*
 * Pager adapter over a fixed list of prebuilt views: each page object is the view itself, added to
 * the container when instantiated and removed when destroyed. The list is kept by reference, so
 * any change to it has to be followed by notifyDataSetChanged.
 */
package com.dalvidex.gongzibao.guideview;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 引导页的 ViewPager 适配器：每页就是列表里的一个 View
 */
public class GuidePageAdapter extends PagerAdapter {

	private ArrayList<View> pageViews;

	public GuidePageAdapter(ArrayList<View> pageViews) {
		this.pageViews = pageViews;
	}

	@Override
	public int getCount() {
		return pageViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// An identity check is enough because instantiateItem returns the view itself as the page
		// key.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(pageViews.get(position));
		return pageViews.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes the view found by position in the list rather than the passed object; both refer
		// to the same view.
		container.removeView(pageViews.get(position));
	}
}
