/*
 * Hosts one support Fragment per tab inside a TabHost. addTab records the tab's tag, fragment
 * class and arguments in a TabInfo, and gives the tab an empty placeholder view; the real content
 * goes into the container id passed to setup. setup must run before any addTab, because addTab
 * reads the context it stores. Window attachment and tab changes both go through doTabChanged,
 * which builds one transaction that detaches the previous tab's fragment and either adds a new
 * instance or reattaches an existing one. mLastTab and mAttached are shared by these callbacks;
 * while detached from the window, a tab change only reaches the outside listener.
 */
package com.dalvidex.gongzibao;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TabHost;

import java.util.ArrayList;

/**
 * TabHost whose tabs are support Fragments (support-v4 r7 has no FragmentTabHost).
 * The tab content views are empty placeholders; the fragment of the current tab is
 * shown in the container given to setup() (realtabcontent), the others are detached.
 */
public class FragmentTabHost extends TabHost implements TabHost.OnTabChangeListener {

	/**
	 * Registered tabs in insertion order; doTabChanged scans this list by tag.
	 */
	private final ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();
	private Context mContext;
	private FragmentManager mFragmentManager;
	private int mContainerId;
	private TabHost.OnTabChangeListener mOnTabChangeListener;
	/**
	 * Tab whose fragment is currently attached in the container, or null before the first switch;
	 * compared by identity, so reselecting the same tab builds no transaction.
	 */
	private TabInfo mLastTab;
	/**
	 * True between onAttachedToWindow and onDetachedFromWindow; onTabChanged only touches
	 * fragments while it is set.
	 */
	private boolean mAttached;

	static final class TabInfo {
		final String tag;
		final Class<?> clss;
		final Bundle args;
		/**
		 * Stays null until the tab is first shown, or until onAttachedToWindow finds a fragment
		 * under its tag in the manager.
		 */
		Fragment fragment;

		TabInfo(String tag, Class<?> clss, Bundle args) {
			this.tag = tag;
			this.clss = clss;
			this.args = args;
		}
	}

	// 每个 tab 的占位内容
	static class DummyTabFactory implements TabHost.TabContentFactory {
		private final Context mContext;

		DummyTabFactory(Context context) {
			mContext = context;
		}

		@Override
		public View createTabContent(String tag) {
			// Zero minimum size so the placeholder asks for no space next to the real fragment
			// container.
			View v = new View(mContext);
			v.setMinimumWidth(0);
			v.setMinimumHeight(0);
			return v;
		}
	}

	public FragmentTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Calls TabHost.setup and installs this object as the real TabHost listener, so an outside
	 * listener is only reachable through the override below.
	 */
	public void setup(Context context, FragmentManager manager, int containerId) {
		super.setup();
		mContext = context;
		mFragmentManager = manager;
		mContainerId = containerId;
		super.setOnTabChangedListener(this);
	}

	@Override
	public void setOnTabChangedListener(TabHost.OnTabChangeListener l) {
		mOnTabChangeListener = l;
	}

	public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args) {
		// The content is always replaced by a placeholder, overriding whatever was set on the
		// spec.
		tabSpec.setContent(new DummyTabFactory(mContext));
		mTabs.add(new TabInfo(tabSpec.getTag(), clss, args));
		// When this is the first tab, TabHost selects it and fires onTabChanged; fragments are
		// only created then if the view is already attached.
		addTab(tabSpec);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		String currentTab = getCurrentTabTag();
		// 让已存在的 fragment 与当前 tab 一致：只保留当前 tab 的
		FragmentTransaction ft = null;
		for (TabInfo tab : mTabs) {
			// Re-links each tab with a fragment the manager already holds under its tag, e.g.
			// after recreation, so doTabChanged reattaches it instead of adding a duplicate.
			tab.fragment = mFragmentManager.findFragmentByTag(tab.tag);
			if (tab.fragment != null && !tab.fragment.isDetached()) {
				if (tab.tag.equals(currentTab)) {
					// Recording it as the last tab makes doTabChanged leave this already visible
					// fragment as it is.
					mLastTab = tab;
				} else {
					if (ft == null) {
						ft = mFragmentManager.beginTransaction();
					}
					ft.detach(tab.fragment);
				}
			}
		}
		// Set before doTabChanged so that later tab changes also drive fragments.
		mAttached = true;
		// Passes the detach transaction along so the detaches and the new tab's add or attach are
		// committed together.
		ft = doTabChanged(currentTab, ft);
		if (ft != null) {
			ft.commit();
			// Applies the transaction now instead of on a later main-loop pass.
			mFragmentManager.executePendingTransactions();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mAttached = false;
	}

	@Override
	public void onTabChanged(String tabId) {
		// While not attached, fragments are left alone; onAttachedToWindow later brings them in
		// line with the current tag.
		if (mAttached) {
			FragmentTransaction ft = doTabChanged(tabId, null);
			if (ft != null) {
				ft.commit();
				mFragmentManager.executePendingTransactions();
			}
		}
		if (mOnTabChangeListener != null) {
			mOnTabChangeListener.onTabChanged(tabId);
		}
	}

	/**
	 * Returns the given transaction, a new one if a switch was needed, or null when the tab is
	 * unchanged and none was passed; an unknown tag throws. Example: going from tab "a" (fragment
	 * shown) to never-shown "b" detaches a's fragment, instantiates b's class with its args and
	 * adds it under tag "b".
	 */
	private FragmentTransaction doTabChanged(String tabId, FragmentTransaction ft) {
		TabInfo newTab = null;
		for (TabInfo tab : mTabs) {
			if (tab.tag.equals(tabId)) {
				// No break: with duplicate tags the last registered tab wins.
				newTab = tab;
			}
		}
		if (newTab == null) {
			throw new IllegalStateException("No tab known for tag " + tabId);
		}
		if (mLastTab != newTab) {
			if (ft == null) {
				ft = mFragmentManager.beginTransaction();
			}
			if (mLastTab != null && mLastTab.fragment != null) {
				ft.detach(mLastTab.fragment);
			}
			if (newTab.fragment == null) {
				// Tagged with the tab tag so onAttachedToWindow can find it again through
				// findFragmentByTag.
				newTab.fragment = Fragment.instantiate(mContext, newTab.clss.getName(), newTab.args);
				ft.add(mContainerId, newTab.fragment, newTab.tag);
			} else {
				ft.attach(newTab.fragment);
			}
			mLastTab = newTab;
		}
		return ft;
	}
}
