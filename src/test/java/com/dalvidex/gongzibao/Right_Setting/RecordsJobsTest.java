package com.dalvidex.gongzibao.Right_Setting;

import static com.dalvidex.gongzibao.TestSupport.launch;
import static com.dalvidex.gongzibao.TestSupport.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvidex.gongzibao.MainTabActivity;
import com.dalvidex.gongzibao.R;
import com.dalvidex.gongzibao.TestSupport;
import com.dalvidex.gongzibao.tools.listview_refresh.PullToRefreshListView;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/** 我的理财 → 资金流水 and 交易记录. */
@RunWith(RobolectricTestRunner.class)
public class RecordsJobsTest {

	private static final String TIME = "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d";

	private BackendServer server;

	@Before
	public void setUp() {
		server = TestSupport.startServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Waits as TestSupport.waitFor does, letting the clock run so that the lists' delayed refresh fires. */
	private static void await(String what, final Callable<Boolean> condition) throws Exception {
		TestSupport.waitFor(what, () -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return condition.call();
		});
	}

	/** Opens a row of the 我的理财 tab and returns the list of the screen it starts, once it shows two rows. */
	private static ListView openList(int row) throws Exception {
		MainTabActivity main = TestSupport.loginToMainTabs();
		MainTabActivity.mTabHost.setCurrentTab(2);
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(row).performClick();
		Activity screen = launch(next(main));
		final ListView list = ((PullToRefreshListView) screen.findViewById(R.id.refreshable_view)).getRefreshableView();
		await("the rows", () -> list.getAdapter() != null && list.getChildCount() >= 2);
		return list;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void cashFlowShowsIncomeInGreenWithPlusAndSpendingInRedWithMinus() throws Exception {
		ListView list = openList(R.id.my_wealth_money);
		// newest first: the purchase of 稳盈宝 B期 ten days ago, then the last interest of 月月盈 A期
		assertEquals(5, list.getAdapter().getCount()); // two purchases, two interest payments, the footer
		View spent = list.getChildAt(0);
		assertEquals("购买：稳盈宝 B期", text(spent, R.id.title));
		assertEquals("-2000.00元", text(spent, R.id.amount));
		assertEquals(list.getResources().getColor(R.color.project_red), ((TextView) spent.findViewById(R.id.amount)).getCurrentTextColor());
		View earned = list.getChildAt(1);
		assertEquals("收益：月月盈 A期", text(earned, R.id.title));
		assertEquals("+35.42元", text(earned, R.id.amount));
		assertEquals(list.getResources().getColor(R.color.money_green), ((TextView) earned.findViewById(R.id.amount)).getCurrentTextColor());
		assertTrue(text(earned, R.id.date).matches(TIME));
	}

	@Test
	public void tradeRecordsShowEachPurchaseWithRateAndAmount() throws Exception {
		ListView list = openList(R.id.my_wealth_trade);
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
