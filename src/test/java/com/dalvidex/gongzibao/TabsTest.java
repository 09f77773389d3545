/*
 * Tests two home-page buttons that each switch to the 产品列表 tab (index 1) with its ViewPager on a
 * given page. The second button is tapped after a return to tab 0, so it must choose its own page
 * rather than keep the one left behind. assertShowsPage checks the tab, the pager, and the
 * fragment added for that page.
 */
package com.dalvidex.gongzibao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.dalvidex.gongzibao.fragment.ReserveList_Fragment;
import com.dalvidex.gongzibao.fragment.TransferList_Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The 产品列表 tab, left and opened again from another home button: the pages come back on the page asked for. */
@RunWith(RobolectricTestRunner.class)
public class TabsTest extends ListScreensTest {

	private static void tapTab(int index) {
		// Taps the tab widget's child as a user would, instead of calling setCurrentTab. mTabHost
		// is static, so it refers to the activity launched last.
		MainTabActivity.mTabHost.getTabWidget().getChildAt(index).performClick();
		TestSupport.idle();
	}

	@Test
	public void homeButtonsOpenTheProductListOnTheirPage() throws Exception {
		MainTabActivity main = TestSupport.loginToMainTabs();
		main.findViewById(R.id.small_money_layout_guide_IndexReserve_state_button).performClick();
		TestSupport.idle();
		assertShowsPage(main, 1, ReserveList_Fragment.class);

		// Back to 首页, where the second button sits; the pager is still on page 1 from the first
		// button.
		tapTab(0);
		main.findViewById(R.id.small_money_layout_guide_indextransfer_state_button).performClick();
		TestSupport.idle();
		assertShowsPage(main, 2, TransferList_Fragment.class);
	}

	private static void assertShowsPage(MainTabActivity main, int page, Class<?> list) {
		assertEquals(1, MainTabActivity.mTabHost.getCurrentTab());
		ViewPager pager = (ViewPager) main.findViewById(R.id.pagination_list_viewpager);
		assertTrue(pager.isShown());
		assertEquals(page, pager.getCurrentItem());
		Fragment shown = main.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pagination_list_viewpager + ":" + page);
		assertEquals(list, shown.getClass());
		assertTrue(shown.isVisible());
	}
}
