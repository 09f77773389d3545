package com.dalvidex.gongzibao.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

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
import com.dalvidex.gongzibao.tools.MD5;
import com.dalvidex.gongzibao.tools.SharePre;
import com.dalvidex.gongzibao.tools.listview_refresh.PullToRefreshListView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** The three product lists, reached from the home buttons: rows, pull down, load more, server errors (J24, J26–J28). */
@RunWith(RobolectricTestRunner.class)
public class ProductListJobsTest {

	private BackendServer server;

	@Before
	public void setUp() {
		server = TestSupport.startServer();
		// a fresh process: no list page has been made yet
		InvestList_Fragment.mPullListView = null;
		ReserveList_Fragment.mPullListView = null;
		TransferList_Fragment.mPullListView = null;
		Pagination_List_Fragment.indicator = null;
		Pagination_List_Fragment.viewPager_index = 0;
		MainTabActivity.Pagination_List_Fragment_flag = true;
		MainTabActivity.Pagination_List_Fragment_index = -1;
	}

	@After
	public void tearDown() throws Exception {
		Thread.sleep(200); // replies still on their way land here, not in the next test
		shadowOf(Looper.getMainLooper()).idle();
		server.stop();
	}

	@Test
	public void theInvestButtonOpensTheProductsOnSale() throws Exception {
		MainTabActivity main = TestSupport.loginToMainTabs();
		main.findViewById(R.id.small_money_layout_guide_IndexInvest_state_button).performClick();
		assertEquals(1, MainTabActivity.mTabHost.getCurrentTab());
		assertEquals(0, Pagination_List_Fragment.indicator.getCurrentItem());
		PullToRefreshListView pull = (PullToRefreshListView) main.findViewById(R.id.investlist_fragment_layout_refreshable_view);
		final ListView list = pull.getRefreshableView();
		waitShown("the products on sale", () -> list.getAdapter() != null && rows(list) == 4);
		assertTrue(((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() instanceof InvestList_Adapt);
		View row = list.getChildAt(1);
		assertEquals("稳盈宝 B期", text(row, R.id.investlist_fragment_layout_item_title));
		assertEquals("7.20%", text(row, R.id.investlist_fragment_layout_item_rate));
		assertEquals("周期3个月", text(row, R.id.investlist_fragment_layout_item_period));
		assertEquals("起投1000元", text(row, R.id.investlist_fragment_layout_item_minquota));
		assertEquals(R.drawable.investlist_risk2, shadowOf(((ImageView) row.findViewById(R.id.investlist_fragment_layout_item_risk_image)).getDrawable()).getCreatedFromResId());

		View help = ((View) pull.getParent()).findViewById(R.id.system_help1); // the list's help overlay goes at a touch
		assertEquals(View.VISIBLE, help.getVisibility());
		touch(help, MotionEvent.ACTION_DOWN, 0);
		assertEquals(View.GONE, help.getVisibility());
		assertFalse(new SharePre(main, "SYSHELP", PublicMsg.MODE).getBoolean("SHOWHELP1", true));

		tap(row.findViewById(R.id.invest_layout));
		Intent detail = TestSupport.next(main);
		assertEquals(InvestList_Detail_Activity.class.getName(), detail.getComponent().getClassName());
		assertEquals("2", detail.getStringExtra("listid"));
		assertEquals("稳盈宝 B期", detail.getStringExtra("title"));
		assertEquals(21, detail.getIntExtra("progress", -1)); // 42000 of 200000 sold
		assertEquals(Arrays.asList(R.drawable.investlist_fragment_layout_item_image3), detail.getIntegerArrayListExtra("badges_layout_images"));

		loadMore(list); // only 4 on sale: the next page is empty and the rows stay
		waitShown("the end of the list", () -> footer(list).equals("没有更多数据了"));
		assertEquals(4, rows(list));

		loginElsewhere(TestSupport.USER, TestSupport.PASSWORD); // the session ends: the server says so
		pullDown(pull);
		waitShown("the server's message", () -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void theReserveButtonOpensThePreOrderProducts() throws Exception {
		MainTabActivity main = TestSupport.loginToMainTabs();
		main.findViewById(R.id.small_money_layout_guide_IndexReserve_state_button).performClick();
		assertEquals(1, Pagination_List_Fragment.indicator.getCurrentItem());
		PullToRefreshListView pull = (PullToRefreshListView) main.findViewById(R.id.reservelist_fragment_layout_refreshable_view);
		final ListView list = pull.getRefreshableView();
		waitShown("the pre-order products", () -> list.getAdapter() != null && rows(list) == 4);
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

		tap(row.findViewById(R.id.reserver_layout));
		Intent detail = TestSupport.next(main);
		assertEquals(ReserveList_Detail_Activity.class.getName(), detail.getComponent().getClassName());
		assertEquals("6", detail.getStringExtra("listid"));
		long online = detail.getLongExtra("Onlinetime", 0);
		assertEquals(online, detail.getLongExtra("endTime", 0)); // counting down to going online
		assertEquals(online - 86400000L - 3600000L, detail.getLongExtra("Createtime", 0), 5000);
		assertEquals(Arrays.asList(R.drawable.investlist_fragment_layout_item_image5), detail.getIntegerArrayListExtra("badges_layout_images"));

		loadMore(list);
		waitShown("the end of the list", () -> footer(list).equals("没有更多数据了"));
		assertEquals(4, rows(list));

		loginElsewhere(TestSupport.USER, TestSupport.PASSWORD);
		pullDown(pull);
		waitShown("the server's message", () -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void theTransferButtonOpensTheTransfersAndLoadMoreAppends() throws Exception {
		server.setTransferReviewSeconds(0);
		listTenMoreTransfers(); // 11 on sale with the seeded one
		MainTabActivity main = TestSupport.loginToMainTabs();
		main.findViewById(R.id.small_money_layout_guide_indextransfer_state_button).performClick();
		assertEquals(2, Pagination_List_Fragment.indicator.getCurrentItem());
		PullToRefreshListView pull = (PullToRefreshListView) main.findViewById(R.id.transferList_layout_refreshable_view);
		final ListView list = pull.getRefreshableView();
		waitShown("the first page of transfers", () -> list.getAdapter() != null && list.getAdapter().getCount() >= 10);
		assertTrue(((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() instanceof TransferList_Adapt);
		assertEquals(10, rows(list));
		View row = list.getChildAt(0);
		assertEquals("月月盈 A期", text(row, R.id.transferlist_fragment_layout_item_title));
		assertEquals("100.00元", text(row, R.id.transferlist_fragment_layout_item_principal));
		assertEquals("8.50%", text(row, R.id.transferlist_fragment_layout_item_rate));
		assertTrue(text(row, R.id.transferlist_fragment_layout_item_period).matches("剩余\\d+天"));
		assertTrue(text(row, R.id.transferlist_fragment_layout_item_value_text).matches("\\d+\\.\\d\\d元"));

		tap(row.findViewById(R.id.Transfer_layout));
		Intent detail = TestSupport.next(main);
		assertEquals(TransferList_Detail_Activity.class.getName(), detail.getComponent().getClassName());
		assertEquals(0, detail.getIntExtra("button", -1));
		assertEquals("月月盈 A期", detail.getStringExtra("title"));
		assertTrue(detail.getStringExtra("listid").length() > 0);
		assertEquals(new ArrayList<Integer>(), detail.getIntegerArrayListExtra("badges_layout_images"));

		loadMore(list);
		waitShown("the second page", () -> rows(list) == 11);
		waitShown("the end of the list", () -> footer(list).equals("没有更多数据了"));

		loginElsewhere(TestSupport.USER, TestSupport.PASSWORD);
		pullDown(pull);
		waitShown("the server's message", () -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The other account buys ten times 100 yuan of product 1 and puts each holding up for transfer. */
	private void listTenMoreTransfers() throws Exception {
		JSONObject login = call("Login?username=13900139000&password=654321", "").getJSONObject("data");
		String auth = MD5.GetMD5Code(login.getString("userid") + ":" + login.getString("secret"));
		for (int i = 0; i < 10; i++) {
			String tradeid = call("Order?userid=10002&listid=1&money=100", auth).getJSONObject("data").getString("tradeid");
			assertTrue(call("TradePay?userid=10002&tradeid=" + tradeid + "&paypass=654321", auth).getBoolean("result"));
		}
		JSONArray holds = call("HoldList?userid=10002&offset=0&size=100", auth).getJSONArray("data");
		for (int i = 0; i < holds.length(); i++) {
			if (holds.getJSONObject(i).getString("transfer").equals("no")) {
				assertTrue(call("Transfer?userid=10002&holdid=" + holds.getJSONObject(i).getString("id"), auth).getBoolean("result"));
			}
		}
	}

	/** A login on another device: the server hands out a new secret and the app's one no longer holds. */
	private void loginElsewhere(String user, String password) throws Exception {
		assertTrue(call("Login?username=" + user + "&password=" + password, "").getBoolean("result"));
	}

	private JSONObject call(String query, String auth) throws Exception {
		HttpURLConnection http = (HttpURLConnection) new URL(server.getBaseUrl() + query).openConnection();
		http.setRequestProperty("Authorization", auth);
		InputStream in = http.getInputStream();
		String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		in.close();
		return new JSONObject(body);
	}

	/** Waits as TestSupport.waitFor does, letting the clock run so that delayed posts fire. */
	private static void waitShown(String what, final Callable<Boolean> condition) throws Exception {
		TestSupport.waitFor(what, () -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return condition.call();
		});
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The rows of the list, without its load-more footer. */
	private static int rows(ListView list) {
		return list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	private static String footer(ListView list) {
		int last = list.getAdapter().getCount() - 1;
		return list.getFooterViewsCount() == 0 ? "" : ((TextView) list.getAdapter().getView(last, null, list)).getText().toString();
	}

	/** Scrolls to the bottom of the list, which asks for the next page. */
	private static void loadMore(ListView list) {
		for (int i = 0; i < 20 && list.getLastVisiblePosition() < list.getAdapter().getCount() - 1; i++) {
			list.scrollListBy(list.getHeight() / 2);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static void touch(View view, int action, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, y, 0));
	}

	/** A finger put down on the view and lifted. */
	private static void tap(View view) {
		touch(view, MotionEvent.ACTION_DOWN, 10);
		touch(view, MotionEvent.ACTION_UP, 10);
	}

	/** Scrolls the list back to its top, drags a finger down, well past the header, and lets go. */
	private static void pullDown(PullToRefreshListView view) {
		ListView list = view.getRefreshableView();
		for (int i = 0; i < 20 && list.canScrollVertically(-1); i++) {
			list.scrollListBy(-list.getHeight() / 2);
			shadowOf(Looper.getMainLooper()).idle();
		}
		touch(view, MotionEvent.ACTION_DOWN, 10);
		touch(view, MotionEvent.ACTION_MOVE, 60);
		touch(view, MotionEvent.ACTION_MOVE, 600);
		touch(view, MotionEvent.ACTION_UP, 600);
	}
}
