/*
 * Tests the two record screens that the 我的理财 tab opens: the cash-flow list, where spending is red
 * and shown with a minus sign and income is green and shown with a plus sign, and the trade list,
 * which shows a rate and an amount for each purchase. Each test logs in through TestSupport, taps
 * a row of the wealth tab and launches the screen that the tap starts. It then waits on the main
 * looper until the list has laid out rows. A third test invalidates the session first and checks
 * that both screens drop their pull-to-refresh state after the refused load.
 */
package com.dalvidex.gongzibao.Right_Setting;

import static com.dalvidex.gongzibao.TestSupport.launch;
import static com.dalvidex.gongzibao.TestSupport.text;
import static com.dalvidex.gongzibao.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvidex.gongzibao.BackendTest;
import com.dalvidex.gongzibao.MainTabActivity;
import com.dalvidex.gongzibao.R;
import com.dalvidex.gongzibao.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** 我的理财 → 资金流水 and 交易记录. */
@RunWith(RobolectricTestRunner.class)
public class RecordsJobsTest extends BackendTest {

	/**
	 * Whole-string pattern for a row's timestamp: four-digit year, two-digit month and day, then
	 * hour, minute and second, joined by dashes, a space and colons.
	 */
	private static final String TIME = "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d";

	/** Opens a row of the 我的理财 tab and returns the list of the screen it starts, once it shows two rows. */
	private static ListView openList(int row) throws Exception {
		Activity screen = launch(TestSupport.openFromWealthTab(TestSupport.loginToMainTabs(), row));
		// Waits for two laid-out child views, because the tests read getChildAt(0) and
		// getChildAt(1). The adapter count alone would not show that the rows have been drawn.
		return TestSupport.waitForChildren(TestSupport.refreshableList(screen, R.id.refreshable_view), 2);
	}

	@Test
	public void cashFlowShowsIncomeInGreenWithPlusAndSpendingInRedWithMinus() throws Exception {
		ListView list = openList(R.id.my_wealth_money);
		// newest first: the purchase of 稳盈宝 B期 ten days ago, then the last interest of 月月盈 A期
		assertEquals(5, list.getAdapter().getCount()); // two purchases, two interest payments, the footer
		View spent = list.getChildAt(0);
		assertEquals("购买：稳盈宝 B期", text(spent, R.id.title));
		assertEquals("-2000.00元", text(spent, R.id.amount));
		// Compares the resolved colour int from resources with the colour the amount text actually
		// shows.
		assertEquals(list.getResources().getColor(R.color.project_red), ((TextView) spent.findViewById(R.id.amount)).getCurrentTextColor());
		View earned = list.getChildAt(1);
		assertEquals("收益：月月盈 A期", text(earned, R.id.title));
		assertEquals("+35.42元", text(earned, R.id.amount));
		assertEquals(list.getResources().getColor(R.color.money_green), ((TextView) earned.findViewById(R.id.amount)).getCurrentTextColor());
		// matches() must match the whole date text, so any extra characters fail.
		assertTrue(text(earned, R.id.date).matches(TIME));
	}

	@Test
	public void aRefusedLoadEndsTheRefreshOfBothRecordLists() throws Exception {
		MainTabActivity main = TestSupport.loginToMainTabs();
		loginElsewhere(TestSupport.USER, TestSupport.PASSWORD); // the app's session no longer holds
		for (int row : new int[] {R.id.my_wealth_money, R.id.my_wealth_trade}) {
			// Both screens expect the same toast text. Without the reset, the toast from the first
			// screen would satisfy waitForToast at once for the second.
			ShadowToast.reset();
			Activity screen = launch(TestSupport.openFromWealthTab(main, row));
			waitForToast("登录已失效，请重新登录");
			// The header back on its idle hint shows that the refresh ended, even though the load
			// was refused.
			assertEquals("下拉刷新", text(screen, R.id.pull_to_refresh_header_hint));
		}
	}

	@Test
	public void tradeRecordsShowEachPurchaseWithRateAndAmount() throws Exception {
		ListView list = openList(R.id.my_wealth_trade);
		// Unlike the cash flow, only the purchases appear here, plus the footer.
		assertEquals(3, list.getAdapter().getCount()); // two purchases and the footer
		View row = list.getChildAt(0);
		assertEquals("稳盈宝 B期", text(row, R.id.title));
		assertTrue(text(row, R.id.date).matches(TIME));
		assertEquals("*7.20%", text(row, R.id.rate));
		assertEquals("2000.00元", text(row, R.id.amount));
		row = list.getChildAt(1);
		assertEquals("月月盈 A期", text(row, R.id.title));
		assertEquals("*8.50%", text(row, R.id.rate));
		assertEquals("5000.00元", text(row, R.id.amount));
	}
}
