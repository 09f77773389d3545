package com.dalvidex.gongzibao;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost shadow keeps tabs in a list of its own and never fills the TabWidget, which the app's
 * FragmentTabHost and MainTabActivity use; these empty shadows take its place so that the framework's TabHost runs.
 * Registered in robolectric.properties.
 */
public class FrameworkTabHost {

	@Implements(TabHost.class)
	public static class Host extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}
}
