/*
 * Opens each of the three product lists from its home-tab button. For each, it checks the page
 * shown, the rows, the Intent a row tap sends to its detail screen, loading more at the bottom,
 * and the expired-session message on a pull down after another login. Two tests cover failures: a
 * pull down sent to a port that never answers, and screens destroyed while their first requests
 * are still pending. The helpers drive the list directly: loadMore scrolls down in half-height
 * steps, pullDown scrolls back up before dragging, footer reads the footer text, and
 * listTenMoreTransfers uses the second account to fill a second page of transfers.
 */
package com.dalvidex.gongzibao.fragment;

import static com.dalvidex.gongzibao.TestSupport.fingerTap;
import static com.dalvidex.gongzibao.TestSupport.rows;
import static com.dalvidex.gongzibao.TestSupport.text;
import static com.dalvidex.gongzibao.TestSupport.waitForRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvidex.gongzibao.ListScreensTest;
import com.dalvidex.gongzibao.MainTabActivity;
import com.dalvidex.gongzibao.R;
import com.dalvidex.gongzibao.TestSupport;
import com.dalvidex.gongzibao.adapter.InvestList_Adapt;
import com.dalvidex.gongzibao.adapter.ReserveList_Adapt;
import com.dalvidex.gongzibao.adapter.TransferList_Adapt;
import com.dalvidex.gongzibao.fragment.detail.InvestList_Detail_Activity;
import com.dalvidex.gongzibao.fragment.detail.ReserveList_Detail_Activity;
import com.dalvidex.gongzibao.fragment.detail.TransferList_Detail_Activity;
import com.dalvidex.gongzibao.public_message.PublicMsg;
import com.dalvidex.gongzibao.tools.listview_refresh.PullToRefreshListView;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The three product lists, reached from the home buttons: rows, pull down, load more, server errors (J24, J26–J28). */
@RunWith(RobolectricTestRunner.class)
public class ProductListJobsTest extends ListScreensTest {

	/**
	 * The invest button switches to tab 1 and its page 0. Row 1 holds list id 2, with a 3-month
	 * period, a 1000 minimum and the risk2 grade image.
	 */
	@Test
	public void theInvestButtonOpensTheProductsOnSale() throws Exception {
		MainTabActivity main = TestSupport.loginToMainTabs();
		main.findViewById(R.id.small_money_layout_guide_IndexInvest_state_button).performClick();
		assertEquals(1, MainTabActivity.mTabHost.getCurrentTab());
		assertEquals(0, Pagination_List_Fragment.indicator.getCurrentItem());
		PullToRefreshListView pull = (PullToRefreshListView) main.findViewById(R.id.investlist_fragment_layout_refreshable_view);
		final ListView list = pull.getRefreshableView();
		waitForRows(list, 4);
		// The ListView wraps the app's adapter in a HeaderViewListAdapter, so the check unwraps it
		// first.
		assertTrue(((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() instanceof InvestList_Adapt);
		View row = list.getChildAt(1);
		assertEquals("稳盈宝 B期", text(row, R.id.investlist_fragment_layout_item_title));
		assertEquals("7.20%", text(row, R.id.investlist_fragment_layout_item_rate));
		assertEquals("周期3个月", text(row, R.id.investlist_fragment_layout_item_period));
		assertEquals("起投1000元", text(row, R.id.investlist_fragment_layout_item_minquota));
		assertEquals(R.drawable.investlist_risk2, shadowOf(((ImageView) row.findViewById(R.id.investlist_fragment_layout_item_risk_image)).getDrawable()).getCreatedFromResId());

		View help = ((View) pull.getParent()).findViewById(R.id.system_help1); // the list's help overlay goes at a touch
		assertEquals(View.VISIBLE, help.getVisibility());
		TestSupport.touch(help, MotionEvent.ACTION_DOWN, 10, 0);
		assertEquals(View.GONE, help.getVisibility());
		assertFalse(TestSupport.prefs("SYSHELP").getBoolean("SHOWHELP1", true));

		// A tap on the row passes its data on to the detail screen: the list id, the title, the
		// percent sold and the badge drawables as an integer list.
		fingerTap(row.findViewById(R.id.invest_layout));
		Intent detail = TestSupport.next(main);
		assertEquals(InvestList_Detail_Activity.class.getName(), detail.getComponent().getClassName());
		assertEquals("2", detail.getStringExtra("listid"));
		assertEquals("稳盈宝 B期", detail.getStringExtra("title"));
		assertEquals(21, detail.getIntExtra("progress", -1)); // 42000 of 200000 sold
		assertEquals(Arrays.asList(R.drawable.investlist_fragment_layout_item_image3), detail.getIntegerArrayListExtra("badges_layout_images"));

		loadMore(list); // only 4 on sale: the next page is empty and the rows stay
		TestSupport.waitFor("the end of the list", () -> footer(list).equals("没有更多数据了"));
		assertEquals(4, rows(list));

		pullDownAfterALoginElsewhere(pull); // the session ends: the server says so
	}

	/**
	 * The reserve button opens page 1. The list shows products 4 to 7, so row 2 is list id 6.
	 */
	@Test
	public void theReserveButtonOpensThePreOrderProducts() throws Exception {
		MainTabActivity main = TestSupport.loginToMainTabs();
		main.findViewById(R.id.small_money_layout_guide_IndexReserve_state_button).performClick();
		assertEquals(1, Pagination_List_Fragment.indicator.getCurrentItem());
		PullToRefreshListView pull = (PullToRefreshListView) main.findViewById(R.id.reservelist_fragment_layout_refreshable_view);
		final ListView list = pull.getRefreshableView();
		waitForRows(list, 4);
		assertTrue(((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() instanceof ReserveList_Adapt);
		// products 4..7: ended, counting down, counting down, not started
		assertEquals("已结束", text(list.getChildAt(0), R.id.reservelist_fragment_layout_item_Countdown_text));
		assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.reservelist_fragment_layout_item_Countdown_time).getVisibility());
		assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.reservelist_fragment_layout_item_Countdown_text).getVisibility());
		assertTrue(text(list.getChildAt(1), R.id.reservelist_fragment_layout_item_Countdown_time).matches("0天01:5\\d:\\d\\d")); // two hours to go
		View row = list.getChildAt(2);
		assertEquals("尊享宝 VIP专场", text(row, R.id.reservelist_fragment_layout_item_title));
		assertEquals("500000.00元", text(row, R.id.reservelist_fragment_layout_item_principal_text));
		assertEquals("5000起购", text(row, R.id.reservelist_fragment_layout_item_minquota));
		assertEquals("未开始", text(list.getChildAt(3), R.id.reservelist_fragment_layout_item_Countdown_text));
		// The ended row's countdown text is struck through. The adapter must clear that flag when
		// the same view is reused for a product that has not started.
		TextView ended = (TextView) list.getChildAt(0).findViewById(R.id.reservelist_fragment_layout_item_Countdown_text);
		assertTrue(ended.getPaint().isStrikeThruText());
		list.getAdapter().getView(3, list.getChildAt(0), list); // the ended row's view, recycled for the not-started product
		assertEquals("未开始", ended.getText().toString());
		assertFalse(ended.getPaint().isStrikeThruText());

		fingerTap(row.findViewById(R.id.reserver_layout));
		Intent detail = TestSupport.next(main);
		assertEquals(ReserveList_Detail_Activity.class.getName(), detail.getComponent().getClassName());
		assertEquals("6", detail.getStringExtra("listid"));
		// For a product not yet online, endTime equals Onlinetime. Createtime must lie 86400000 +
		// 3600000 ms, that is 25 hours, before it, within 5 seconds.
		long online = detail.getLongExtra("Onlinetime", 0);
		assertEquals(online, detail.getLongExtra("endTime", 0)); // counting down to going online
		assertEquals(online - 86400000L - 3600000L, detail.getLongExtra("Createtime", 0), 5000);
		assertEquals(Arrays.asList(R.drawable.investlist_fragment_layout_item_image5), detail.getIntegerArrayListExtra("badges_layout_images"));

		loadMore(list);
		TestSupport.waitFor("the end of the list", () -> footer(list).equals("没有更多数据了"));
		assertEquals(4, rows(list));

		pullDownAfterALoginElsewhere(pull);
	}

	/**
	 * With transfers approved at once, the ten new listings plus the seeded one make 11 on sale.
	 * That is more than the first page of 10, so loading more must add exactly one row and then
	 * reach the end.
	 */
	@Test
	public void theTransferButtonOpensTheTransfersAndLoadMoreAppends() throws Exception {
		server.setTransferReviewSeconds(0);
		listTenMoreTransfers(); // 11 on sale with the seeded one
		MainTabActivity main = TestSupport.loginToMainTabs();
		main.findViewById(R.id.small_money_layout_guide_indextransfer_state_button).performClick();
		assertEquals(2, Pagination_List_Fragment.indicator.getCurrentItem());
		PullToRefreshListView pull = (PullToRefreshListView) main.findViewById(R.id.transferList_layout_refreshable_view);
		final ListView list = pull.getRefreshableView();
		TestSupport.waitFor("the first page of transfers", () -> list.getAdapter() != null && list.getAdapter().getCount() >= 10);
		assertTrue(((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() instanceof TransferList_Adapt);
		assertEquals(10, rows(list));
		// Row 0 is one of the new 100.00 listings; its remaining days and its value are checked
		// only by form.
		View row = list.getChildAt(0);
		assertEquals("月月盈 A期", text(row, R.id.transferlist_fragment_layout_item_title));
		assertEquals("100.00元", text(row, R.id.transferlist_fragment_layout_item_principal));
		assertEquals("8.50%", text(row, R.id.transferlist_fragment_layout_item_rate));
		assertTrue(text(row, R.id.transferlist_fragment_layout_item_period).matches("剩余\\d+天"));
		assertTrue(text(row, R.id.transferlist_fragment_layout_item_value_text).matches("\\d+\\.\\d\\d元"));

		fingerTap(row.findViewById(R.id.Transfer_layout));
		Intent detail = TestSupport.next(main);
		assertEquals(TransferList_Detail_Activity.class.getName(), detail.getComponent().getClassName());
		// The transfer detail Intent carries button 0 and an empty badge list.
		assertEquals(0, detail.getIntExtra("button", -1));
		assertEquals("月月盈 A期", detail.getStringExtra("title"));
		assertTrue(detail.getStringExtra("listid").length() > 0);
		assertEquals(new ArrayList<Integer>(), detail.getIntegerArrayListExtra("badges_layout_images"));

		loadMore(list);
		TestSupport.waitFor("the second page", () -> rows(list) == 11);
		TestSupport.waitFor("the end of the list", () -> footer(list).equals("没有更多数据了"));

		pullDownAfterALoginElsewhere(pull);
	}

	/**
	 * No transfer is on sale, so the list holds only its no-data row. The pull down goes to a
	 * local socket that is bound but never read. BASEURL is restored right after, so the later
	 * request for more rows, which the short list triggers, goes to the real server and comes back
	 * empty.
	 */
	@Test
	public void anEmptyListLoadsMoreAfterAPullDownThatFailed() throws Exception {
		server.setTransferReviewSeconds(100000000); // the seeded transfer is still in review: none on sale
		MainTabActivity main = TestSupport.loginToMainTabs();
		main.findViewById(R.id.small_money_layout_guide_indextransfer_state_button).performClick();
		final PullToRefreshListView pull = (PullToRefreshListView) main.findViewById(R.id.transferList_layout_refreshable_view);
		TestSupport.waitFor("the no-data row", () -> pull.getRefreshableView().getAdapter() != null);
		String base = PublicMsg.BASEURL;
		try (ServerSocket silent = new ServerSocket(0)) { // the network drops during a pull down
			PublicMsg.BASEURL = "http://127.0.0.1:" + silent.getLocalPort() + "/";
			pullDown(pull);
			PublicMsg.BASEURL = base; // and is back at once
		}
		TestSupport.waitForToast("网络连接失败，请检查网络");
		TestSupport.waitFor("the next, empty page", () -> !pull.isScrollLoadEnabled()); // the list fits the screen: it asks for more
	}

	/**
	 * Logs in without opening the tabs, then builds the main screen against a silent socket. Each
	 * button is pressed from the home tab, which showTab(0) brings back first, and one second is
	 * idled so each list sends its first request. The screen is then destroyed, and closing the
	 * socket at the end of the try makes the waiting requests fail.
	 */
	@Test
	public void listsLeftBeforeTheirRepliesFailDoNotCrash() throws Exception {
		TestSupport.turnOffGestureLock();
		Intent tabs = TestSupport.login(TestSupport.USER, TestSupport.PASSWORD);
		try (ServerSocket silent = new ServerSocket(0)) { // a server that answers nothing, then goes
			PublicMsg.BASEURL = "http://127.0.0.1:" + silent.getLocalPort() + "/";
			ActivityController<MainTabActivity> main = Robolectric.buildActivity(MainTabActivity.class, tabs).setup();
			for (int button : new int[] { R.id.small_money_layout_guide_IndexInvest_state_button,
					R.id.small_money_layout_guide_IndexReserve_state_button, R.id.small_money_layout_guide_indextransfer_state_button }) {
				TestSupport.showTab(0);
				main.get().findViewById(button).performClick();
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the list asks for its first page
			}
			main.pause().stop().destroy(); // the user leaves
		}
		// The sleep gives the failed replies time to arrive. The test passes if delivering them
		// throws nothing.
		Thread.sleep(1000);
		TestSupport.idle(); // the failures come to the lists and the home tab
	}

	/** The other account buys ten times 100 yuan of product 1 and puts each holding up for transfer. */
	private void listTenMoreTransfers() throws Exception {
		// Makes ten purchases of 100 yuan of product 1 as user 10002. It then reads the hold list
		// in one page of up to 100 entries and puts every hold whose transfer field is "no" up for
		// transfer, requiring each call to return a result of true.
		String auth = loginElsewhere("13900139000", "654321");
		for (int i = 0; i < 10; i++) {
			buyElsewhere(auth, "10002", 1, 100, "654321");
		}
		JSONArray holds = call("HoldList?userid=10002&offset=0&size=100", auth).getJSONArray("data");
		for (int i = 0; i < holds.length(); i++) {
			if (holds.getJSONObject(i).getString("transfer").equals("no")) {
				assertTrue(call("Transfer?userid=10002&holdid=" + holds.getJSONObject(i).getString("id"), auth).getBoolean("result"));
			}
		}
	}

	/** Another login of the account ends the app's session: a pull down shows the server's message. */
	private void pullDownAfterALoginElsewhere(PullToRefreshListView pull) throws Exception {
		loginElsewhere(TestSupport.USER, TestSupport.PASSWORD);
		pullDown(pull);
		TestSupport.waitForToast("登录已失效，请重新登录");
	}

	/**
	 * Returns the text of the list's footer, or an empty string when there is none. The adapter
	 * count includes the footer, so the last position is the footer; it is built without a view to
	 * reuse and read as a TextView.
	 */
	private static String footer(ListView list) {
		int last = list.getAdapter().getCount() - 1;
		return list.getFooterViewsCount() == 0 ? "" : ((TextView) list.getAdapter().getView(last, null, list)).getText().toString();
	}

	/** Scrolls to the bottom of the list, which asks for the next page. */
	private static void loadMore(ListView list) {
		// Scrolls half a list height at a time, idling after each step so loads can run, until the
		// last position, the footer, is visible. The cap of 20 steps stops a list that never
		// reaches its end from looping forever.
		for (int i = 0; i < 20 && list.getLastVisiblePosition() < list.getAdapter().getCount() - 1; i++) {
			list.scrollListBy(list.getHeight() / 2);
			TestSupport.idle();
		}
	}

	/** Scrolls the list back to its top, drags a finger down, well past the header, and lets go. */
	private static void pullDown(PullToRefreshListView view) {
		ListView list = view.getRefreshableView();
		// canScrollVertically(-1) stays true while rows lie above the top, so this loop ends with
		// the first row at the top before the drag starts. It is also capped at 20 steps.
		for (int i = 0; i < 20 && list.canScrollVertically(-1); i++) {
			list.scrollListBy(-list.getHeight() / 2);
			TestSupport.idle();
		}
		TestSupport.pullDown(view);
	}
}
