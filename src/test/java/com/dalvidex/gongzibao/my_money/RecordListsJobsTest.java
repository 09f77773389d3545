package com.dalvidex.gongzibao.my_money;

import static com.dalvidex.gongzibao.TestSupport.launch;
import static com.dalvidex.gongzibao.TestSupport.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvidex.gongzibao.MainTabActivity;
import com.dalvidex.gongzibao.R;
import com.dalvidex.gongzibao.TestSupport;
import com.dalvidex.gongzibao.public_message.PublicMsg;
import com.dalvidex.gongzibao.tools.MD5;
import com.dalvidex.gongzibao.tools.SharePre;
import com.dalvidex.gongzibao.tools.listview_refresh.PullToRefreshListView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

/** 我的理财 → 收益记录, 预约记录, 提现记录: the lists, their paging and pull down, and every list of a new account. */
@RunWith(RobolectricTestRunner.class)
public class RecordListsJobsTest {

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

	/** Taps a row of the 我的理财 tab and opens the screen it starts. */
	private static <T extends Activity> T openFromWealthTab(MainTabActivity main, int row) throws Exception {
		MainTabActivity.mTabHost.setCurrentTab(2);
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(row).performClick();
		return launch(next(main));
	}

	/** All texts shown under the view, in order. */
	private static String texts(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString() + "|";
		}
		StringBuilder b = new StringBuilder();
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View child = ((ViewGroup) view).getChildAt(i);
				if (child.getVisibility() == View.VISIBLE) {
					b.append(texts(child));
				}
			}
		}
		return b.toString();
	}

	/** The list of a screen, once its first reply has been shown. */
	private static ListView shownList(Activity screen, int id) throws Exception {
		final ListView list = ((PullToRefreshListView) screen.findViewById(id)).getRefreshableView();
		await("the list", () -> list.getAdapter() != null && list.getChildCount() > 0);
		return list;
	}

	/** A GET to the backend, signed as the logged-in app signs it. */
	private String get(String call) throws Exception {
		SharePre shp = new SharePre(RuntimeEnvironment.getApplication(), "LOGINED", PublicMsg.MODE);
		HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + call).openConnection();
		c.setRequestProperty("Authorization", MD5.GetMD5Code(shp.getString("SNO", "") + ":" + shp.getString("SECRET", "")));
		InputStream in = c.getInputStream();
		String body = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
		in.close();
		return body;
	}

	/** Drags a finger down the list from its top, as to refresh it. */
	private static void pullDown(View view) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 60; y <= 560; y += 50) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, 100, 560, 0));
	}

	@Test
	public void earningsShowEachInterestPaymentAsGreenIncome() throws Exception {
		MainTabActivity main = TestSupport.loginToMainTabs();
		Activity screen = openFromWealthTab(main, R.id.my_wealth_earnings);
		ListView list = shownList(screen, R.id.refreshable_view);
		// two monthly payments of 月月盈 A期 so far
		assertEquals(3, list.getAdapter().getCount()); // and the load-more footer
		for (int i = 0; i < 2; i++) {
			View row = list.getChildAt(i);
			assertEquals("月月盈 A期", ((TextView) row.findViewById(R.id.title)).getText().toString());
			assertTrue(((TextView) row.findViewById(R.id.date)).getText().toString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
			TextView amount = (TextView) row.findViewById(R.id.amount);
			assertEquals("+35.42元", amount.getText().toString());
			assertEquals(screen.getResources().getColor(R.color.money_green), amount.getCurrentTextColor());
		}
	}

	@Test
	public void reservationsShowTheReservedProduct() throws Exception {
		MainTabActivity main = TestSupport.loginToMainTabs();
		Activity screen = openFromWealthTab(main, R.id.my_wealth_reserve);
		String row = texts(shownList(screen, R.id.user_reservelist_fragment_layout_refreshable_view).getChildAt(0));
		assertTrue(row, row.matches("预约宝 一期\\|预约时间:\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\|预约金额:1000.00元\\|上线时间:\\d{4}-.*"));
	}

	@Test
	public void withdrawalsArriveTenAPageAndPullingDownStartsAgain() throws Exception {
		MainTabActivity main = TestSupport.loginToMainTabs();
		String card = new JSONObject(get("BankcardList?userid=10001&offset=0&size=10")).getJSONArray("data").getJSONObject(0).getString("id");
		for (int i = 0; i < 12; i++) {
			get("Withdraw?userid=10001&money=10&bankcardid=" + card + "&paypass=" + TestSupport.PASSWORD);
		}
		Activity screen = openFromWealthTab(main, R.id.my_wealth_withdraw);
		final ListView list = shownList(screen, R.id.user_WithdrawList_layout_refreshable_view);
		assertEquals(11, list.getAdapter().getCount()); // ten and the footer
		View row = list.getChildAt(0);
		assertEquals("工商银行", ((TextView) row.findViewById(R.id.withdraw_bank)).getText().toString());
		assertEquals("尾号:3445", ((TextView) row.findViewById(R.id.withdraw_cardno)).getText().toString());
		assertEquals("10.00元", ((TextView) row.findViewById(R.id.withdraw_money)).getText().toString());
		assertEquals("处理中", ((TextView) row.findViewById(R.id.withdraw_state)).getText().toString());

		list.setSelection(9); // scrolled to the bottom
		await("the next page", () -> list.getAdapter().getCount() == 13);
		list.setSelection(11);
		await("the footer", () -> texts(list.getChildAt(list.getChildCount() - 1)).equals("没有更多数据了|"));

		get("Withdraw?userid=10001&money=20&bankcardid=" + card + "&paypass=" + TestSupport.PASSWORD);
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		pullDown((View) list.getParent());
		await("the newest withdrawal", () -> texts(list.getChildAt(0)).contains("20.00元"));
		assertEquals(11, list.getAdapter().getCount());
	}

	@Test
	public void everyListOfANewAccountSaysThereIsNoData() throws Exception {
		String mobile = "13700137000";
		new URL(server.getBaseUrl() + "SendSms?mobile=" + mobile).openStream().close();
		String code = server.lastSmsCode(mobile);
		new URL(server.getBaseUrl() + "verifymobile?mobile=" + mobile + "&code=" + code).openStream().close();
		new URL(server.getBaseUrl() + "Register?username=" + mobile + "&password=abc123&verifycode=" + code + "&invitecode=").openStream().close();
		SharePre logined = new SharePre(RuntimeEnvironment.getApplication(), "LOGINED", PublicMsg.MODE);
		logined.put("BootNineLock", false);
		logined.commit();
		MainTabActivity main = launch(TestSupport.login(mobile, "abc123"));

		int[][] rowsAndLists = {
				{R.id.my_wealth_hold, R.id.holdList_layout_refreshable_view},
				{R.id.my_wealth_earnings, R.id.refreshable_view},
				{R.id.my_wealth_reserve, R.id.user_reservelist_fragment_layout_refreshable_view},
				{R.id.my_wealth_money, R.id.refreshable_view},
				{R.id.my_wealth_trade, R.id.refreshable_view},
				{R.id.my_wealth_withdraw, R.id.user_WithdrawList_layout_refreshable_view}};
		for (int[] rowAndList : rowsAndLists) {
			ListView list = shownList(openFromWealthTab(main, rowAndList[0]), rowAndList[1]);
			assertEquals("暂无数据|", texts(list));
		}
		// 投资记录 has no such view: its list stays empty
		ListView records = shownList(openFromWealthTab(main, R.id.my_wealth_holdlist), R.id.holdList_layout_refreshable_view);
		assertEquals(1, records.getAdapter().getCount()); // the footer alone
	}
}
