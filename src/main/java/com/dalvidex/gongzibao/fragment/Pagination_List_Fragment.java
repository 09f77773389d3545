/*
 * Product list tab with three pages in a ViewPager, each a child fragment made by ListPagerAdapter
 * and selected by three title views or by swiping. It shares state with other code through
 * statics: indicator exposes the live pager, viewPager_index marks which page should load its data
 * on creation, and MainTabActivity's flag and index let the home screen request a page for the
 * next view build. onDestroyView sets that flag, and when the fragment itself is detached it
 * detaches the page fragments so the adapter can reattach them to the next pager.
 */
package com.dalvidex.gongzibao.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvidex.gongzibao.MainTabActivity;
import com.dalvidex.gongzibao.R;

/**
 * 产品列表：在售产品(0) / 提前预约(1) / 等额转让(2)
 */
public class Pagination_List_Fragment extends CommonFragment {
	// 当前页面的ViewPager，页面不存在时为null
	public static ViewPager indicator;
	// 最先请求打开的页面，对应页面在onCreateView时直接加载数据
	public static int viewPager_index = 0;
	public static int count = 0;

	private ViewPager mViewPager;
	private TextView[] titles;
	/**
	 * Lives on with the fragment instance after its view is destroyed, so a rebuilt view returns
	 * to the page last shown.
	 */
	private int currentPage = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.pagination_list_layout,
				container, false);
		// Title index equals pager position; markTitle and the click listeners rely on this order.
		titles = new TextView[] {
				(TextView) view.findViewById(R.id.pagination_list_title_invest),
				(TextView) view.findViewById(R.id.pagination_list_title_reserve),
				(TextView) view.findViewById(R.id.pagination_list_title_transfer) };
		for (int i = 0; i < titles.length; i++) {
			final int page = i;
			titles[i].setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showPage(page);
				}
			});
		}

		mViewPager = (ViewPager) view.findViewById(R.id.pagination_list_viewpager);
		// 位置由下面决定，不恢复旧的ViewPager状态
		mViewPager.setSaveEnabled(false);
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Swipes update currentPage and the highlighted title, the same as title clicks.
				currentPage = position;
				markTitle(position);
			}
		});

		// 从首页按钮跳转过来时打开指定页面，否则回到上次的页面
		if (!MainTabActivity.Pagination_List_Fragment_flag
				&& MainTabActivity.Pagination_List_Fragment_index >= 0) {
			// A false flag with a non-negative index means a page was requested from outside; that
			// index becomes both the page shown and the page that loads.
			currentPage = MainTabActivity.Pagination_List_Fragment_index;
			viewPager_index = currentPage;
		} else if (findPage(currentPage) == null) {
			// A page with no fragment in the manager will be created fresh, so it is marked to
			// load its data.
			viewPager_index = currentPage;
		}
		// Built on this fragment's own manager, so the page fragments sit beside it and findPage
		// can look them up there.
		mViewPager.setAdapter(new ListPagerAdapter(getFragmentManager()));
		mViewPager.setCurrentItem(currentPage);
		markTitle(currentPage);
		// Published only after the adapter and the position are set.
		indicator = mViewPager;
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		indicator = null;
		// With the flag set, the next onCreateView ignores the stored index unless something
		// clears the flag again.
		MainTabActivity.Pagination_List_Fragment_flag = true;
		// Only taken when this fragment itself is detached; a view teardown for any other reason
		// leaves the page fragments as they are.
		if (isDetached()) {
			// Tab切走时把三个列表页面也detach，切回来时由适配器重新attach到新的ViewPager
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			for (int i = 0; i < titles.length; i++) {
				Fragment page = findPage(i);
				if (page != null) {
					ft.detach(page);
				}
			}
			// commitAllowingStateLoss does not throw if the activity has already saved its state.
			ft.commitAllowingStateLoss();
		}
	}

	/**
	 * 点击标题切换页面；还没创建过的页面，让它在创建时加载数据
	 */
	private void showPage(int page) {
		if (findPage(page) == null) {
			viewPager_index = page;
		}
		mViewPager.setCurrentItem(page);
	}

	private void markTitle(int page) {
		for (int i = 0; i < titles.length; i++) {
			if (i == page) {
				// The chosen title gets the highlight colors and every other title is reset, so
				// exactly one of positions 0-2 is marked.
				titles[i].setTextColor(Color.parseColor("#CD3700"));
				titles[i].setBackgroundColor(Color.parseColor("#FBE9E3"));
			} else {
				titles[i].setTextColor(Color.parseColor("#515151"));
				titles[i].setBackgroundColor(Color.WHITE);
			}
		}
	}

	// FragmentPagerAdapter给页面用的tag
	private Fragment findPage(int position) {
		// Rebuilds the tag FragmentPagerAdapter gives its pages: "android:switcher:" + pager view
		// id + ":" + item id, and the item id is the position by default. Example: position 2
		// gives "android:switcher:" + id + ":2".
		return getFragmentManager().findFragmentByTag(
				"android:switcher:" + R.id.pagination_list_viewpager + ":" + position);
	}

	private class ListPagerAdapter extends FragmentPagerAdapter {

		public ListPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Every position except 0 and 1 gives the transfer list; getCount keeps positions
			// within 0-2.
			switch (position) {
			case 0:
				return new InvestList_Fragment();
			case 1:
				return new ReserveList_Fragment();
			default:
				return new TransferList_Fragment();
			}
		}

		@Override
		public int getCount() {
			return 3;
		}
	}
}
