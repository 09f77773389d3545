/*
 * Drives the invest, reserve and transfer detail screens of a logged-in app against the test
 * server, opening each one from a row of its list. Each test first waits until the screen's rate
 * text appears, because the product reply fills the screen asynchronously. It then checks the
 * shown fields, clicks links and buttons, and reads each started Intent with TestSupport.next to
 * check its target class and extras. Buy buttons are also tried under the second account to check
 * the refusal toasts, and the calculator is launched and fed amounts. assertWebLink and drawableOf
 * are the shared checks for web links and image resources.
 */
package com.dalvidex.gongzibao.fragment;

import static com.dalvidex.gongzibao.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dalvidex.gongzibao.ListScreensTest;
import com.dalvidex.gongzibao.R;
import com.dalvidex.gongzibao.TestSupport;
import com.dalvidex.gongzibao.fragment.detail.Detail_WebViewActivity;
import com.dalvidex.gongzibao.fragment.detail.buy_invest.Invest_Buy_Activity;
import com.dalvidex.gongzibao.fragment.detail.buy_invest.Reserve_Buy_Activity;
import com.dalvidex.gongzibao.fragment.detail.buy_invest.Transfer_Buy_Activity2;
import com.dalvidex.gongzibao.fragment.detail.caculator.CaculatorActivity;
import com.dalvidex.gongzibao.fragment.detail.leveltimeline.LevelTimeLine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The three detail screens, opened from their lists: what they show, their links, calculator and buy buttons (J29–J37, J86). */
@RunWith(RobolectricTestRunner.class)
public class DetailJobsTest extends ListScreensTest {

	/**
	 * Uses the default account and the first invest row, list id 1. The figures are the seeded
	 * product's: a principal of 500000.00 with 306000.00 left means 194000 sold. 194000 / 500000
	 * is 38.8%, and the screen is expected to show 已融资38%, with the fraction dropped.
	 */
	@Test
	public void investDetailShowsTheProductItsLinksCalculatorBuyAndGradeScale() throws Exception {
		ListView list = openInvestList(TestSupport.loginToMainTabs());
		final Activity detail = openRow(list, 0, R.id.invest_layout); // 月月盈 A期
		// Polls until the rate shows, so the fields below are read only after the product reply
		// has filled the screen.
		TestSupport.waitFor("the product", () -> text(detail, R.id.year_rate).equals("8.50%"));
		assertEquals("月月盈 A期", text(detail.findViewById(R.id.actionbarText), R.id.content_text));
		assertEquals("500000.00", text(detail, R.id.principal));
		assertEquals("已融资38%", text(detail, R.id.readyMoneyPercent));
		assertEquals("剩余:306000.00元", text(detail, R.id.leftMoneyText));
		assertEquals("44", text(detail, R.id.buy_nums_text));
		assertEquals("6个月", text(detail, R.id.period_time_text));
		assertEquals("按月付息，到期还本", text(detail, R.id.invest_detail_mode));
		// Only the form 每月<n>日 is checked; the day itself is not pinned.
		assertTrue(text(detail, R.id.repayday).matches("每月\\d+日"));
		assertEquals(R.drawable.investlist_risk1, drawableOf(detail, R.id.project_grade));
		LinearLayout badges = (LinearLayout) detail.findViewById(R.id.badges_layout);
		assertEquals(1, badges.getChildCount()); // the row's 本息 badge
		// The badge is identified by the resource its drawable was made from, read through the
		// Robolectric shadow.
		assertEquals(R.drawable.investlist_fragment_layout_item_image2, shadowOf(((ImageView) badges.getChildAt(0)).getDrawable()).getCreatedFromResId());
		View help = detail.findViewById(R.id.system_help2); // the help overlay goes at a touch
		assertEquals(View.VISIBLE, help.getVisibility());
		TestSupport.touch(help, MotionEvent.ACTION_DOWN, 10, 10);
		assertEquals(View.GONE, help.getVisibility());
		// The dismissal is stored under SHOWHELP2 in the SYSHELP preferences. The default of true
		// in the read makes the assert fail if the key was never written.
		assertFalse(TestSupport.prefs("SYSHELP").getBoolean("SHOWHELP2", true));

		// Each link click must start the web screen with the server's base URL, this page and id
		// 1, the product's list id.
		assertWebLink(detail, R.id.invest_detail_newdesc, "page/assets?id=1", "项目介绍");
		assertWebLink(detail, R.id.invest_detail_assets_safe, "page/organ?id=1", "资产安全");
		assertWebLink(detail, R.id.invest_detail_assets_trade, "page/trades?id=1", "投资记录");

		// The calculator gets the product's data as string extras. Here repaytype "2" goes with
		// the mode shown above as 按月付息，到期还本, and minquota 100.00 is the product's minimum.
		detail.findViewById(R.id.compute_icon).performClick();
		Intent calculator = TestSupport.next(detail);
		assertEquals(CaculatorActivity.class.getName(), calculator.getComponent().getClassName());
		assertEquals("月月盈 A期", calculator.getStringExtra("project_name"));
		assertEquals("500000.00", calculator.getStringExtra("principal"));
		assertEquals("6个月", calculator.getStringExtra("period_time_text"));
		assertEquals("100.00", calculator.getStringExtra("minquota"));
		assertEquals("8.50%", calculator.getStringExtra("rate"));
		assertEquals("2", calculator.getStringExtra("repaytype"));
		assertEquals("1", calculator.getStringExtra("listid"));

		detail.findViewById(R.id.buy_invest).performClick();
		Intent buy = TestSupport.next(detail);
		assertEquals(Invest_Buy_Activity.class.getName(), buy.getComponent().getClassName());
		assertEquals("月月盈 A期", buy.getStringExtra("project_name"));
		assertEquals("6个月", buy.getStringExtra("period_time_text"));
		assertEquals("100.00", buy.getStringExtra("minquota"));
		// over_money carries the amount still open, the same 306000.00 shown in the 剩余 line.
		assertEquals("306000.00", buy.getStringExtra("over_money"));
		assertEquals("1", buy.getStringExtra("listid"));

		// Tapping the grade image starts the grade scale. TestSupport.launch turns that Intent
		// into a running activity so its rows can be read.
		detail.findViewById(R.id.project_grade).performClick();
		LevelTimeLine scale = TestSupport.launch(TestSupport.next(detail));
		ViewGroup rows = (ViewGroup) scale.findViewById(R.id.timeLineView);
		String[] bands = {"145-159", "130-144", "120-129", "110-119", "100-109", "0-99"};
		int[] grades = {R.drawable.investlist_risk1, R.drawable.investlist_risk2, R.drawable.investlist_risk3,
				R.drawable.investlist_risk4, R.drawable.investlist_risk5, R.drawable.investlist_risk0}; // A..E, HR
		// There is one row per score band, highest first. Row i must show band i and grade image
		// i, so the top band, 145-159, has risk1 and the lowest, 0-99, has risk0.
		assertEquals(bands.length, rows.getChildCount());
		for (int i = 0; i < bands.length; i++) {
			assertEquals("分数区间:" + bands[i], text(rows.getChildAt(i), R.id.date));
			ImageView node = (ImageView) rows.getChildAt(i).findViewById(R.id.node);
			assertEquals(grades[i], shadowOf(node.getDrawable()).getCreatedFromResId());
		}
	}

	/**
	 * Invest row 3 is a product that needs a reservation. Under the second account, which has
	 * none, the buy button only shows a toast and starts nothing. Under the default account, which
	 * has one, the same button opens the purchase screen.
	 */
	@Test
	public void aProductThatNeedsAReservationIsBoughtOnlyAfterOne() throws Exception {
		ListView list = openInvestList(TestSupport.loginToMainTabs("13900139000", "654321"));
		final Activity detail = openRow(list, 3, R.id.invest_layout); // 预约宝 一期, not reserved by this account
		TestSupport.waitFor("the product", () -> text(detail, R.id.year_rate).equals("10.00%"));
		detail.findViewById(R.id.buy_invest).performClick();
		assertEquals("需预约该产品才可购买", ShadowToast.getTextOfLatestToast());
		// getNextStartedActivity is null when no Intent was started, which shows the toast stopped
		// the purchase.
		assertNull(shadowOf(detail).getNextStartedActivity());

		// A fresh login switches the app back to the default account before the same row is opened
		// again.
		list = openInvestList(TestSupport.loginToMainTabs());
		final Activity reserved = openRow(list, 3, R.id.invest_layout); // this account has reserved it
		TestSupport.waitFor("the product", () -> text(reserved, R.id.year_rate).equals("10.00%"));
		reserved.findViewById(R.id.buy_invest).performClick();
		assertEquals(Invest_Buy_Activity.class.getName(), TestSupport.next(reserved).getComponent().getClassName());
	}

	/**
	 * Reserve row 1, list id 5, goes online about two hours after seeding, so its screen is in
	 * countdown mode. The countdown shows, the funded percent is hidden, and the left-money line
	 * gives the online date instead.
	 */
	@Test
	public void reserveDetailShowsItsTimesLinksCalculatorAndReserveButton() throws Exception {
		ListView list = openReserveList(TestSupport.loginToMainTabs());
		final Activity detail = openRow(list, 1, R.id.reserver_layout); // 预约宝 二期, online in two hours
		TestSupport.waitFor("the product", () -> text(detail, R.id.reserve_detail_year_rate).equals("10.00%"));
		assertEquals("300000.00", text(detail, R.id.reserve_detail_principal));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.reserve_detail_Countdown_time).getVisibility());
		// Some seconds pass between seeding and this check, so less than two hours remain. The
		// pattern therefore accepts 0 days, 1 hour and 50 to 59 minutes.
		assertTrue(text(detail, R.id.reserve_detail_Countdown_time).matches("0天01:5\\d:\\d\\d")); // two hours to go
		assertEquals(View.GONE, detail.findViewById(R.id.reserve_detail_readyMoneyPercent).getVisibility());
		assertTrue(text(detail, R.id.reserve_detail_leftMoneyText).matches("上线时间:\\d{4}-\\d{2}-\\d{2}"));
		assertWebLink(detail, R.id.reserve_detail_newdesc, "page/assets?id=5", "项目介绍");
		assertWebLink(detail, R.id.reserve_detail_assets_safe, "page/organ?id=5", "资产安全");

		detail.findViewById(R.id.compute_icon).performClick();
		Intent calculator = TestSupport.next(detail);
		assertEquals(CaculatorActivity.class.getName(), calculator.getComponent().getClassName());
		// The reserve calculator also receives maxquota, 100000.00, a value the invest calculator
		// check does not look at.
		assertEquals("1000.00", calculator.getStringExtra("minquota"));
		assertEquals("100000.00", calculator.getStringExtra("maxquota"));
		assertEquals("10.00%", calculator.getStringExtra("rate"));
		assertEquals("2", calculator.getStringExtra("repaytype"));
		assertEquals("5", calculator.getStringExtra("listid"));

		detail.findViewById(R.id.buy_invest).performClick();
		Intent reserve = TestSupport.next(detail);
		assertEquals(Reserve_Buy_Activity.class.getName(), reserve.getComponent().getClassName());
		assertEquals("预约宝 二期", reserve.getStringExtra("project_name"));
		assertEquals("6个月", reserve.getStringExtra("period_time_text"));
		assertEquals("1000.00", reserve.getStringExtra("minquota"));
		assertEquals("100000.00", reserve.getStringExtra("maxquota"));
		assertEquals("5", reserve.getStringExtra("listid"));
		assertEquals("10.00%", reserve.getStringExtra("rate"));
		assertEquals("300000.00", reserve.getStringExtra("principal"));

		// The same list object is reused, so both remaining rows are opened from the reserve list
		// already shown. Row 0 is already online and row 3 is not yet open, and each is checked
		// for its state text.
		final Activity ended = openRow(list, 0, R.id.reserver_layout); // 预约宝 一期, already online
		TestSupport.waitFor("the product", () -> text(ended, R.id.reserve_detail_year_rate).equals("10.00%"));
		assertEquals("已结束", text(ended, R.id.reserve_detail_Countdown_time_text));
		final Activity later = openRow(list, 3, R.id.reserver_layout); // 预约宝 三期, not yet open
		TestSupport.waitFor("the product", () -> text(later, R.id.reserve_detail_year_rate).equals("9.80%"));
		assertEquals("未 开 始", text(later, R.id.reserve_detail_Countdown_time_text));
		// A product that is not yet open keeps its funded percent visible, unlike row 1, which is
		// in countdown.
		assertEquals(View.VISIBLE, later.findViewById(R.id.reserve_detail_readyMoneyPercent).getVisibility());
	}

	/**
	 * Transfer row 0 under the default account is a listing by the other account, so it can be
	 * bought. The same row under the seller's own login must refuse the purchase with a toast.
	 */
	@Test
	public void transferDetailShowsTheListingAndBuysOnlySomeoneElses() throws Exception {
		ListView list = openTransferList(TestSupport.loginToMainTabs());
		final Activity detail = openRow(list, 0, R.id.Transfer_layout); // the other account's 3000 of 月月盈 A期
		TestSupport.waitFor("the listing", () -> text(detail, R.id.transfer_detail_year_rate).equals("8.50%"));
		// The listing's id is read back from the Intent that opened the screen, because the test
		// does not fix it. Every later listid check uses this value.
		String listid = detail.getIntent().getStringExtra("listid");
		assertEquals("购买债权", text(detail, R.id.buy_invest));
		assertEquals("3000.00", text(detail, R.id.transfer_detail_principal));
		assertTrue(text(detail, R.id.prograssBar_repaydate).matches("距还款截止日还有\\d+天"));
		assertEquals("按月付息，到期还本", text(detail, R.id.transfer_detail_mode));
		assertWebLink(detail, R.id.transfer_detail_newdesc, "page/assets?id=" + listid, "项目介绍");
		// With no buyers yet, the trade-record arrow is hidden and a click on that row starts
		// nothing.
		assertEquals(View.INVISIBLE, detail.findViewById(R.id.transfer_detail_assets_trade_jiantou).getVisibility()); // nobody bought it yet
		detail.findViewById(R.id.transfer_detail_assets_trade).performClick();
		assertNull(shadowOf(detail).getNextStartedActivity());

		detail.findViewById(R.id.compute_icon).performClick();
		Intent calculator = TestSupport.next(detail);
		assertEquals(CaculatorActivity.class.getName(), calculator.getComponent().getClassName());
		assertEquals("3000.00", calculator.getStringExtra("principal"));
		assertEquals("3000.00", calculator.getStringExtra("minquota"));
		assertEquals("2", calculator.getStringExtra("repaytype"));
		assertEquals(listid, calculator.getStringExtra("listid"));

		// minquota, maxquota and over_money must all equal the listing's 3000.00 principal.
		detail.findViewById(R.id.buy_invest).performClick();
		Intent buy = TestSupport.next(detail);
		assertEquals(Transfer_Buy_Activity2.class.getName(), buy.getComponent().getClassName());
		assertEquals("月月盈 A期", buy.getStringExtra("project_name"));
		// The period is compared with the text the detail screen shows rather than with a literal.
		assertEquals(text(detail, R.id.transfer_detail_period_time_text), buy.getStringExtra("period_time_text"));
		assertEquals("3000.00", buy.getStringExtra("minquota"));
		assertEquals("3000.00", buy.getStringExtra("maxquota"));
		assertEquals(listid, buy.getStringExtra("listid"));
		assertEquals("3000.00", buy.getStringExtra("over_money"));

		// Logging in as the seller, 13900139000, and opening the same first row gives the seller's
		// own listing.
		list = openTransferList(TestSupport.loginToMainTabs("13900139000", "654321"));
		final Activity own = openRow(list, 0, R.id.Transfer_layout); // the seller's own listing
		TestSupport.waitFor("the listing", () -> text(own, R.id.transfer_detail_year_rate).equals("8.50%"));
		own.findViewById(R.id.buy_invest).performClick();
		assertEquals("不能购买自己转让的债权", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(own).getNextStartedActivity());
	}

	/**
	 * The calculate button stays disabled until an amount is typed. An amount of 50 is below the
	 * 100.00 minimum, so the click only shows a toast and no earnings appear.
	 */
	@Test
	public void theCalculatorChecksTheMinimumAndShowsTheEarnings() throws Exception {
		ListView list = openInvestList(TestSupport.loginToMainTabs());
		final Activity detail = openRow(list, 0, R.id.invest_layout); // 月月盈 A期: 8.50%, 6 months, interest monthly
		TestSupport.waitFor("the product", () -> text(detail, R.id.year_rate).equals("8.50%"));
		detail.findViewById(R.id.compute_icon).performClick();
		final CaculatorActivity calculator = TestSupport.launch(TestSupport.next(detail));
		assertEquals("月月盈 A期", text(calculator, R.id.project_name));
		View calculate = calculator.findViewById(R.id.caculateButton);
		assertFalse(calculate.isEnabled());
		TestSupport.type(calculator, R.id.input_money, "50");
		assertTrue(calculate.isEnabled());
		calculate.performClick();
		assertEquals("最小投资额为:￥100.00", ShadowToast.getTextOfLatestToast());
		assertEquals("", text(calculator, R.id.return_money)); // nothing was asked of the server

		TestSupport.type(calculator, R.id.input_money, "1000");
		calculate.performClick();
		TestSupport.waitFor("the earnings", () -> text(calculator, R.id.return_money).equals("1,042.50元")); // 1000 × (1 + 8.5% × 6 / 12)
		TestSupport.type(calculator, R.id.input_money, "10000000000"); // beyond an int
		calculate.performClick();
		// The same formula applied to 10,000,000,000 gives 10,000,000,000 × 1.0425 =
		// 10,425,000,000.00. The amount must keep all its digits even though it exceeds
		// 2,147,483,647, the largest int.
		TestSupport.waitFor("the earnings", () -> text(calculator, R.id.return_money).equals("10,425,000,000.00元"));
	}

	/**
	 * Clicks a link on the detail screen and checks the next started Intent. It must target the
	 * web screen, with a url of the server's base URL followed by page and with the given title.
	 */
	private void assertWebLink(Activity detail, int link, String page, String title) throws Exception {
		detail.findViewById(link).performClick();
		Intent web = TestSupport.next(detail);
		assertEquals(Detail_WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(server.getBaseUrl() + page, web.getStringExtra("url"));
		assertEquals(title, web.getStringExtra("title"));
	}

	/**
	 * Returns the resource id that the view's drawable was created from. The view with that id
	 * must be an ImageView, or the cast throws.
	 */
	private static int drawableOf(Activity screen, int id) {
		return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
	}
}
