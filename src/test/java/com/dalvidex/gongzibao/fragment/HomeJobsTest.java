/*
 * Checks the home tab of the logged-in main screen against the test server: the account summary,
 * the per-list product counts, the ad carousel with its dots, its cached copy when offline, the
 * help overlay and the pull-down reload. Values arrive asynchronously, so each test waits on a
 * text or a child count with TestSupport.waitFor before asserting. shownPage finds the carousel
 * page on screen, so a click goes where a user would tap.
 */
package com.dalvidex.gongzibao.fragment;

import static com.dalvidex.gongzibao.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dalvidex.gongzibao.BackendTest;
import com.dalvidex.gongzibao.MainTabActivity;
import com.dalvidex.gongzibao.R;
import com.dalvidex.gongzibao.TestSupport;
import com.dalvidex.gongzibao.fragment.detail.Detail_WebViewActivity;
import com.dalvidex.gongzibao.public_message.PublicMsg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The home tab: account summary, banner carousel, product counts, help overlay (J21–J23, J25). */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest extends BackendTest {

	/** The page that the pager shows now. */
	private static View shownPage(ViewPager pages) {
		// A page is on screen when its left edge sits at the pager's current scroll offset. If no
		// page matches, as happens midway through a scroll, the check fails.
		for (int i = 0; i < pages.getChildCount(); i++) {
			if (pages.getChildAt(i).getLeft() == pages.getScrollX()) {
				return pages.getChildAt(i);
			}
		}
		throw new AssertionError("no page shown");
	}

	/**
	 * Expects holdings of 7,000.00 and spendable money of 10000.00, the latter read from the
	 * static PublicMsg.User_CanUseMoney.
	 */
	@Test
	public void homeShowsTheSummaryTheCountsAndTheCarousel() throws Exception {
		server.setTransferReviewSeconds(100000000); // the seeded transfer is still in review: none on sale
		final MainTabActivity main = TestSupport.loginToMainTabs();
		TestSupport.waitFor("the summary", () -> text(main, R.id.holdCount).equals("7,000.00"));
		assertEquals("8.13%", text(main, R.id.avgrate));
		assertEquals("10000.00", PublicMsg.User_CanUseMoney);

		// Expects 4 products on sale and 3 open for reservation. With no transfer on sale, the
		// transfer line says so and its button gets the gray background.
		TestSupport.waitFor("the counts", () -> text(main, R.id.small_money_layout_guide_IndexInvest_state_text).equals("当前在售产品：4个"));
		assertEquals("提前预约产品：3个", text(main, R.id.small_money_layout_guide_IndexReserve_state_text));
		assertEquals("暂无转让产品", text(main, R.id.small_money_layout_guide_indextransfer_state_text));
		assertEquals(R.drawable.small_money_layout_guide_gray_button_style, shadowOf(
				main.findViewById(R.id.small_money_layout_guide_indextransfer_state_button).getBackground()).getCreatedFromResId());

		final RadioGroup dots = (RadioGroup) main.findViewById(R.id.dotGroupButton);
		// Two ads give two dots. The first dot is checked and its page is the one shown, and
		// clicking that page opens ad id 0 in the web screen.
		TestSupport.waitFor("the carousel", () -> dots.getChildCount() == 2);
		assertTrue(((RadioButton) dots.getChildAt(0)).isChecked());
		ViewPager pages = (ViewPager) main.findViewById(R.id.vp);
		shownPage(pages).performClick();
		Intent web = TestSupport.next(main);
		assertEquals(Detail_WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(server.getBaseUrl() + "page/ad?id=0", web.getStringExtra("url"));
		assertEquals("新手专享 稳健收益", web.getStringExtra("title"));

		pages.setCurrentItem(1); // the dots follow the pages
		TestSupport.idle();
		assertTrue(((RadioButton) dots.getChildAt(1)).isChecked());
		assertFalse(((RadioButton) dots.getChildAt(0)).isChecked());

		View help = main.findViewById(R.id.system_help3); // the help overlay goes at a touch, for good
		assertEquals(View.VISIBLE, help.getVisibility());
		TestSupport.touch(help, MotionEvent.ACTION_DOWN, 10, 0);
		assertEquals(View.GONE, help.getVisibility());
		assertFalse(TestSupport.prefs("SYSHELP").getBoolean("SHOWHELP3", true));
		// A second MainTabActivity, built after the dismissal, must start with the overlay gone,
		// so the stored flag is honoured at setup.
		MainTabActivity again = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		assertEquals(View.GONE, again.findViewById(R.id.system_help3).getVisibility());
	}

	/**
	 * The first visit loads the two ads. The server is then stopped and BASEURL points at local
	 * port 1, where nothing listens, so a new main screen's requests fail. That screen shows the
	 * network error toast yet still builds two dots, and a tap on the shown ad opens the address
	 * captured before the server stopped.
	 */
	@Test
	public void offlineTheCarouselShowsTheAdsOfTheLastVisit() throws Exception {
		final MainTabActivity main = TestSupport.loginToMainTabs();
		TestSupport.waitFor("the carousel", () -> ((RadioGroup) main.findViewById(R.id.dotGroupButton)).getChildCount() == 2);
		String adUrl = server.getBaseUrl() + "page/ad?id=0";
		server.stop();
		PublicMsg.BASEURL = "http://127.0.0.1:1/"; // no server there: the requests fail

		final MainTabActivity offline = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		TestSupport.waitFor("the cached carousel", () -> ((RadioGroup) offline.findViewById(R.id.dotGroupButton)).getChildCount() == 2);
		assertEquals(offline.getString(R.string.newWork_error), ShadowToast.getTextOfLatestToast());
		shownPage((ViewPager) offline.findViewById(R.id.vp)).performClick();
		Intent web = TestSupport.next(offline);
		assertEquals(Detail_WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(adUrl, web.getStringExtra("url"));
		assertEquals("新手专享 稳健收益", web.getStringExtra("title"));
	}

	/**
	 * buyElsewhere places the order for the same user, 10001, directly with the server, so only a
	 * reload can show it. The pull down must raise holdings from 7,000.00 to 7,100.00 and lower
	 * spendable money from 10000.00 to 9900.00.
	 */
	@Test
	public void pullingTheHomeDownReloadsTheSummary() throws Exception {
		final MainTabActivity main = TestSupport.loginToMainTabs();
		TestSupport.waitFor("the summary", () -> text(main, R.id.holdCount).equals("7,000.00"));
		// meanwhile the same account buys 100 yuan of product 1 elsewhere
		buyElsewhere(TestSupport.appAuthorization(), "10001", 1, 100, "123456");

		TestSupport.pullDown(main.findViewById(R.id.small_money_layout_refresh_scrollview));
		TestSupport.waitFor("the new summary", () -> text(main, R.id.holdCount).equals("7,100.00"));
		assertEquals("9900.00", PublicMsg.User_CanUseMoney);
	}

}
