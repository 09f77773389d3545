package com.dalvidex.gongzibao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.dalvidex.gongzibao.Right_Setting.Money_List.MoneyList;
import com.dalvidex.gongzibao.Right_Setting.Trade_List.TradeList;
import com.dalvidex.gongzibao.fragment.ReserveList_Fragment;
import com.dalvidex.gongzibao.fragment.TransferList_Fragment;
import com.dalvidex.gongzibao.my_money.activity.Earnings_Record_Activity;
import com.dalvidex.gongzibao.my_money.activity.HoldList_Activity;
import com.dalvidex.gongzibao.my_money.activity.User_HoldList_Acticity;
import com.dalvidex.gongzibao.my_money.activity.User_Reserve_List;
import com.dalvidex.gongzibao.my_money.activity.User_WithdrawList_Avtivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The 我的理财 and 产品列表 tabs of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class TabsTest extends BackendTest {

	private static void tapTab(int index) {
		MainTabActivity.mTabHost.getTabWidget().getChildAt(index).performClick();
		TestSupport.idle();
	}

	@Test
	public void myWealthRowsOpenTheirRecordScreens() throws Exception {
		MainTabActivity main = TestSupport.loginToMainTabs();
		tapTab(2);
		int[] rows = { R.id.my_wealth_hold, R.id.my_wealth_holdlist, R.id.my_wealth_earnings, R.id.my_wealth_reserve,
				R.id.my_wealth_money, R.id.my_wealth_trade, R.id.my_wealth_withdraw };
		Class<?>[] screens = { User_HoldList_Acticity.class, HoldList_Activity.class, Earnings_Record_Activity.class,
				User_Reserve_List.class, MoneyList.class, TradeList.class, User_WithdrawList_Avtivity.class };
		for (int i = 0; i < rows.length; i++) {
			main.findViewById(rows[i]).performClick();
			assertEquals(screens[i].getName(), TestSupport.next(main).getComponent().getClassName());
		}
	}

	@Test
	public void homeButtonsOpenTheProductListOnTheirPage() throws Exception {
		MainTabActivity main = TestSupport.loginToMainTabs();
		View help = main.findViewById(R.id.system_help3);
		if (help.getVisibility() == View.VISIBLE) {
			TestSupport.touch(help, MotionEvent.ACTION_DOWN, 10, 10);
			assertEquals(View.GONE, help.getVisibility());
		}

		main.findViewById(R.id.small_money_layout_guide_IndexReserve_state_button).performClick();
		TestSupport.idle();
		assertShowsPage(main, 1, ReserveList_Fragment.class);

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
