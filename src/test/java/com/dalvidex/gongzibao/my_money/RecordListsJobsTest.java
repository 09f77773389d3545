package com.dalvidex.gongzibao.my_money;

import static com.dalvidex.gongzibao.TestSupport.launch;
import static com.dalvidex.gongzibao.TestSupport.text;
import static com.dalvidex.gongzibao.TestSupport.texts;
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
import com.dalvidex.gongzibao.public_message.PublicMsg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** 我的理财 → 收益记录, 预约记录, 提现记录: the lists, their paging and pull down, and every list of a new account. */
@RunWith(RobolectricTestRunner.class)
public class RecordListsJobsTest extends BackendTest {

	/** Taps a row of the 我的理财 tab and opens the screen it starts. */
	private static Activity launchFromWealthTab(MainTabActivity main, int row) throws Exception {
		return launch(TestSupport.openFromWealthTab(main, row));
	}

	/** The list of a screen, once its first reply has been shown. */
	private static ListView shownList(Activity screen, int id) throws Exception {
		return TestSupport.waitForChildren(TestSupport.refreshableList(screen, id), 1);
	}

	@Test
	public void earningsShowEachInterestPaymentAsGreenIncome() throws Exception {
		MainTabActivity main = TestSupport.loginToMainTabs();
		Activity screen = launchFromWealthTab(main, R.id.my_wealth_earnings);
		ListView list = shownList(screen, R.id.refreshable_view);
		// two monthly payments of 月月盈 A期 so far
		assertEquals(3, list.getAdapter().getCount()); // and the load-more footer
		for (int i = 0; i < 2; i++) {
			View row = list.getChildAt(i);
			assertEquals("月月盈 A期", text(row, R.id.title));
			assertTrue(text(row, R.id.date).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
			TextView amount = (TextView) row.findViewById(R.id.amount);
			assertEquals("+35.42元", amount.getText().toString());
			assertEquals(screen.getResources().getColor(R.color.money_green), amount.getCurrentTextColor());
		}
	}

	@Test
	public void reservationsShowTheReservedProduct() throws Exception {
		MainTabActivity main = TestSupport.loginToMainTabs();
		Activity screen = launchFromWealthTab(main, R.id.my_wealth_reserve);
		String row = texts(shownList(screen, R.id.user_reservelist_fragment_layout_refreshable_view).getChildAt(0));
		assertTrue(row, row.matches("预约宝 一期\\|预约时间:\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\|预约金额:1000.00元\\|上线时间:\\d{4}-.*"));
	}

	@Test
	public void withdrawalsArriveTenAPageAndPullingDownStartsAgain() throws Exception {
		MainTabActivity main = TestSupport.loginToMainTabs();
		String auth = TestSupport.appAuthorization();
		String card = call("BankcardList?userid=10001&offset=0&size=10", auth).getJSONArray("data").getJSONObject(0).getString("id");
		for (int i = 0; i < 12; i++) {
			get("Withdraw?userid=10001&money=10&bankcardid=" + card + "&paypass=" + TestSupport.PASSWORD, auth);
		}
		Activity screen = launchFromWealthTab(main, R.id.my_wealth_withdraw);
		final ListView list = shownList(screen, R.id.user_WithdrawList_layout_refreshable_view);
		assertEquals(11, list.getAdapter().getCount()); // ten and the footer
		View row = list.getChildAt(0);
		assertEquals("工商银行", text(row, R.id.withdraw_bank));
		assertEquals("尾号:3445", text(row, R.id.withdraw_cardno));
		assertEquals("10.00元", text(row, R.id.withdraw_money));
		assertEquals("处理中", text(row, R.id.withdraw_state));

		list.setSelection(9); // scrolled to the bottom
		TestSupport.waitFor("the next page", () -> list.getAdapter().getCount() == 13);
		list.setSelection(11);
		TestSupport.waitFor("the footer", () -> texts(list.getChildAt(list.getChildCount() - 1)).equals("没有更多数据了|"));

		get("Withdraw?userid=10001&money=20&bankcardid=" + card + "&paypass=" + TestSupport.PASSWORD, auth);
		list.setSelection(0);
		TestSupport.idle();
		TestSupport.pullDown((View) list.getParent());
		TestSupport.waitFor("the newest withdrawal", () -> texts(list.getChildAt(0)).contains("20.00元"));
		assertEquals(11, list.getAdapter().getCount());
	}

	@Test
	public void reservationsAndWithdrawalsShowTheServersMessageWhenTheLoginHasExpired() throws Exception {
		MainTabActivity main = TestSupport.loginToMainTabs();
		loginElsewhere(TestSupport.USER, TestSupport.PASSWORD); // the app's session no longer holds
		int[][] rowsAndLists = {
				{R.id.my_wealth_reserve, R.id.user_reservelist_fragment_layout_refreshable_view},
				{R.id.my_wealth_withdraw, R.id.user_WithdrawList_layout_refreshable_view}};
		for (int[] rowAndList : rowsAndLists) {
			Activity screen = launchFromWealthTab(main, rowAndList[0]);
			TestSupport.waitForToast("登录已失效，请重新登录");
			ShadowToast.reset();
			// the refresh is over, so a pull down can ask again
			assertEquals("下拉刷新", text(screen.findViewById(rowAndList[1]), R.id.pull_to_refresh_header_hint));
		}
	}

	/** Registers an account that holds nothing yet and logs it in. */
	private MainTabActivity newAccount() throws Exception {
		String mobile = "13700137000";
		get("SendSms?mobile=" + mobile, "");
		String code = server.lastSmsCode(mobile);
		get("verifymobile?mobile=" + mobile + "&code=" + code, "");
		get("Register?username=" + mobile + "&password=abc123&verifycode=" + code + "&invitecode=", "");
		return TestSupport.loginToMainTabs(mobile, "abc123");
	}

	/** The 我的理财 rows whose lists show 暂无数据 when empty, each with its list's id. */
	private static final int[][] WEALTH_ROWS_WITH_NO_DATA_VIEW = {
			{R.id.my_wealth_hold, R.id.holdList_layout_refreshable_view},
			{R.id.my_wealth_earnings, R.id.refreshable_view},
			{R.id.my_wealth_reserve, R.id.user_reservelist_fragment_layout_refreshable_view},
			{R.id.my_wealth_money, R.id.refreshable_view},
			{R.id.my_wealth_trade, R.id.refreshable_view},
			{R.id.my_wealth_withdraw, R.id.user_WithdrawList_layout_refreshable_view}};

	@Test
	public void everyListOfANewAccountSaysThereIsNoData() throws Exception {
		MainTabActivity main = newAccount();

		for (int[] rowAndList : WEALTH_ROWS_WITH_NO_DATA_VIEW) {
			ListView list = shownList(launchFromWealthTab(main, rowAndList[0]), rowAndList[1]);
			assertEquals("暂无数据|", texts(list));
		}
		// 投资记录 has no such view: its list stays empty
		ListView records = shownList(launchFromWealthTab(main, R.id.my_wealth_holdlist), R.id.holdList_layout_refreshable_view);
		assertEquals(1, records.getAdapter().getCount()); // the footer alone
	}

	@Test
	public void anEmptyListLoadsItsNextPageAfterAFailedPullDown() throws Exception {
		MainTabActivity main = newAccount();
		for (int[] rowAndList : WEALTH_ROWS_WITH_NO_DATA_VIEW) {
			final ListView list = shownList(launchFromWealthTab(main, rowAndList[0]), rowAndList[1]);
			PublicMsg.BASEURL = "http://127.0.0.1:1/"; // nothing listens there: the pull down fails
			TestSupport.pullDown((View) list.getParent());
			PublicMsg.BASEURL = server.getBaseUrl();
			TestSupport.waitForToast(main.getString(R.string.newWork_error));
			// the pull down showed the load-more footer, which asks for the next page: there is none
			TestSupport.waitFor("the next page", () -> list.getFooterViewsCount() == 0);
			assertEquals("暂无数据|", texts(list));
			ShadowToast.reset();
		}
	}
}
