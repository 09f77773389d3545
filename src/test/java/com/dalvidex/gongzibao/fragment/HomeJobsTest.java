package com.dalvidex.gongzibao.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dalvidex.gongzibao.MainTabActivity;
import com.dalvidex.gongzibao.R;
import com.dalvidex.gongzibao.TestSupport;
import com.dalvidex.gongzibao.fragment.detail.Detail_WebViewActivity;
import com.dalvidex.gongzibao.public_message.PublicMsg;
import com.dalvidex.gongzibao.tools.SharePre;

import com.dalvidex.gongzibao.tools.MD5;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** The home tab: account summary, banner carousel, product counts, help overlay (J21–J23, J25). */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

	private BackendServer server;

	@Before
	public void setUp() {
		server = TestSupport.startServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Waits as TestSupport.waitFor does, letting the clock run so that delayed posts fire. */
	private static void waitShown(String what, final Callable<Boolean> condition) throws Exception {
		TestSupport.waitFor(what, () -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return condition.call();
		});
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The page that the pager shows now. */
	private static View shownPage(ViewPager pages) {
		for (int i = 0; i < pages.getChildCount(); i++) {
			if (pages.getChildAt(i).getLeft() == pages.getScrollX()) {
				return pages.getChildAt(i);
			}
		}
		throw new AssertionError("no page shown");
	}

	@Test
	public void homeShowsTheSummaryTheCountsAndTheCarousel() throws Exception {
		server.setTransferReviewSeconds(100000000); // the seeded transfer is still in review: none on sale
		final MainTabActivity main = TestSupport.loginToMainTabs();
		waitShown("the summary", () -> text(main, R.id.holdCount).equals("7,000.00"));
		assertEquals("8.13%", text(main, R.id.avgrate));
		assertEquals("10000.00", PublicMsg.User_CanUseMoney);

		waitShown("the counts", () -> text(main, R.id.small_money_layout_guide_IndexInvest_state_text).equals("当前在售产品：4个"));
		assertEquals("提前预约产品：3个", text(main, R.id.small_money_layout_guide_IndexReserve_state_text));
		assertEquals("暂无转让产品", text(main, R.id.small_money_layout_guide_indextransfer_state_text));
		assertEquals(R.drawable.small_money_layout_guide_gray_button_style, shadowOf(
				main.findViewById(R.id.small_money_layout_guide_indextransfer_state_button).getBackground()).getCreatedFromResId());

		final RadioGroup dots = (RadioGroup) main.findViewById(R.id.dotGroupButton);
		waitShown("the carousel", () -> dots.getChildCount() == 2);
		assertTrue(((RadioButton) dots.getChildAt(0)).isChecked());
		ViewPager pages = (ViewPager) main.findViewById(R.id.vp);
		shownPage(pages).performClick();
		Intent web = TestSupport.next(main);
		assertEquals(Detail_WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(server.getBaseUrl() + "page/ad?id=0", web.getStringExtra("url"));
		assertEquals("新手专享 稳健收益", web.getStringExtra("title"));

		pages.setCurrentItem(1); // the dots follow the pages
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(((RadioButton) dots.getChildAt(1)).isChecked());
		assertFalse(((RadioButton) dots.getChildAt(0)).isChecked());

		View help = main.findViewById(R.id.system_help3); // the help overlay goes at a touch, for good
		assertEquals(View.VISIBLE, help.getVisibility());
		touch(help, MotionEvent.ACTION_DOWN, 0);
		assertEquals(View.GONE, help.getVisibility());
		assertFalse(new SharePre(main, "SYSHELP", PublicMsg.MODE).getBoolean("SHOWHELP3", true));
		MainTabActivity again = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		assertEquals(View.GONE, again.findViewById(R.id.system_help3).getVisibility());
	}

	@Test
	public void offlineTheCarouselShowsTheAdsOfTheLastVisit() throws Exception {
		final MainTabActivity main = TestSupport.loginToMainTabs();
		waitShown("the carousel", () -> ((RadioGroup) main.findViewById(R.id.dotGroupButton)).getChildCount() == 2);
		String adUrl = server.getBaseUrl() + "page/ad?id=0";
		server.stop();
		PublicMsg.BASEURL = "http://127.0.0.1:1/"; // no server there: the requests fail

		final MainTabActivity offline = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		waitShown("the cached carousel", () -> ((RadioGroup) offline.findViewById(R.id.dotGroupButton)).getChildCount() == 2);
		assertEquals(offline.getString(R.string.newWork_error), ShadowToast.getTextOfLatestToast());
		shownPage((ViewPager) offline.findViewById(R.id.vp)).performClick();
		Intent web = TestSupport.next(offline);
		assertEquals(Detail_WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(adUrl, web.getStringExtra("url"));
		assertEquals("新手专享 稳健收益", web.getStringExtra("title"));
	}

	@Test
	public void pullingTheHomeDownReloadsTheSummary() throws Exception {
		final MainTabActivity main = TestSupport.loginToMainTabs();
		waitShown("the summary", () -> text(main, R.id.holdCount).equals("7,000.00"));
		SharePre logined = new SharePre(main, "LOGINED", PublicMsg.MODE);
		String auth = MD5.GetMD5Code(logined.getString("SNO", "") + ":" + logined.getString("SECRET", ""));
		// meanwhile the same account buys 100 yuan of product 1 elsewhere
		String tradeid = call("Order?userid=10001&listid=1&money=100", auth).getJSONObject("data").getString("tradeid");
		assertTrue(call("TradePay?userid=10001&tradeid=" + tradeid + "&paypass=123456", auth).getBoolean("result"));

		pullDown(main.findViewById(R.id.small_money_layout_refresh_scrollview));
		waitShown("the new summary", () -> text(main, R.id.holdCount).equals("7,100.00"));
		assertEquals("9900.00", PublicMsg.User_CanUseMoney);
	}

	private JSONObject call(String query, String auth) throws Exception {
		HttpURLConnection http = (HttpURLConnection) new URL(server.getBaseUrl() + query).openConnection();
		http.setRequestProperty("Authorization", auth);
		InputStream in = http.getInputStream();
		String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		in.close();
		return new JSONObject(body);
	}

	private static void touch(View view, int action, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, y, 0));
	}

	/** Drags a finger down the view, well past its header, and lets go. */
	private static void pullDown(View view) {
		touch(view, MotionEvent.ACTION_DOWN, 10);
		touch(view, MotionEvent.ACTION_MOVE, 60);
		touch(view, MotionEvent.ACTION_MOVE, 600);
		touch(view, MotionEvent.ACTION_UP, 600);
	}
}
