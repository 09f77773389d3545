package com.dalvidex.gongzibao.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvidex.gongzibao.Inbox.activity.Inbox_Avtivity;
import com.dalvidex.gongzibao.MainTabActivity;
import com.dalvidex.gongzibao.R;
import com.dalvidex.gongzibao.TestSupport;
import com.dalvidex.gongzibao.fragment.detail.buy_invest.Reserve_Buy_Activity;
import com.dalvidex.gongzibao.my_money.activity.User_Reserve_List;
import com.dalvidex.gongzibao.tools.listview_refresh.PullToRefreshListView;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** Reserving a pre-order product, with and without a code, and with the code copied in the inbox (J44–J46). */
@RunWith(RobolectricTestRunner.class)
public class ReserveJobsTest {

	private BackendServer server;
	private MainTabActivity main;

	@Before
	public void setUp() {
		server = TestSupport.startServer();
		// a fresh process: no list page has been made yet, nothing copied
		InvestList_Fragment.mPullListView = null;
		ReserveList_Fragment.mPullListView = null;
		TransferList_Fragment.mPullListView = null;
		Pagination_List_Fragment.indicator = null;
		Pagination_List_Fragment.viewPager_index = 0;
		MainTabActivity.Pagination_List_Fragment_flag = true;
		MainTabActivity.Pagination_List_Fragment_index = -1;
		Inbox_Avtivity.Reserve_Code = null;
	}

	@After
	public void tearDown() throws Exception {
		Thread.sleep(200); // replies still on their way land here, not in the next test
		shadowOf(Looper.getMainLooper()).idle();
		server.stop();
	}

	@Test
	public void reservingWithoutACode() throws Exception {
		ListView list = openReserveList();
		Reserve_Buy_Activity reserve = openReserveScreen(list, 1); // 预约宝 二期, online in two hours
		assertEquals("预约投资", text(reserve.findViewById(R.id.actionbarText), R.id.content_text));
		assertEquals("预约宝 二期", text(reserve, R.id.title));
		assertEquals("融资总额：300000.00元", text(reserve, R.id.total_textview));
		assertEquals("预期年化收益率：10.00%", text(reserve, R.id.rate_textview));
		reserve.findViewById(R.id.Reserve_caculateButton).performClick();
		waitShown("the reservation", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("预约成功"));
		assertEquals(User_Reserve_List.class.getName(), TestSupport.next(reserve).getComponent().getClassName());
		assertTrue(reserve.isFinishing());

		Reserve_Buy_Activity ended = openReserveScreen(list, 0); // 预约宝 一期 is online already
		ended.findViewById(R.id.Reserve_caculateButton).performClick();
		waitShown("the server's answer", () -> "预约已结束".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(ended).getNextStartedActivity());
	}

	@Test
	public void reservingWithACode() throws Exception {
		Reserve_Buy_Activity reserve = openReserveScreen(openReserveList(), 2); // 尊享宝 VIP专场 takes a code
		View withCode = reserve.findViewById(R.id.caculateButton);
		assertFalse(withCode.isEnabled());
		TestSupport.type(reserve, R.id.reserve_Code, "VIPK8M2X");
		assertTrue(withCode.isEnabled());
		assertEquals(View.GONE, reserve.findViewById(R.id.reserve_Code_copy).getVisibility());
		withCode.performClick();
		waitShown("the server's answer", () -> "预约码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(reserve).getNextStartedActivity());

		TestSupport.type(reserve, R.id.reserve_Code, "VIPK8M2Q");
		withCode.performClick();
		waitShown("the reservation", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("预约成功"));
		assertEquals(User_Reserve_List.class.getName(), TestSupport.next(reserve).getComponent().getClassName());
	}

	@Test
	public void theCodeCopiedInTheInboxIsPastedIntoTheReservation() throws Exception {
		Reserve_Buy_Activity reserve = openReserveScreen(openReserveList(), 2); // 尊享宝 VIP专场 takes a code
		reserve.findViewById(R.id.Reserve_caculateButton).performClick();
		waitShown("the server's answer", () -> "该产品需凭预约码预约，预约码已发送至您的站内信".equals(ShadowToast.getTextOfLatestToast()));

		main.findViewById(R.id.main_slidement_actionbar).findViewById(1).performClick(); // the inbox icon of the 产品列表 tab
		Inbox_Avtivity inbox = TestSupport.launch(TestSupport.next(main));
		final ListView messages = ((PullToRefreshListView) inbox.findViewById(R.id.refreshable_view)).getRefreshableView();
		waitShown("the messages", () -> messages.getAdapter() != null && messages.getAdapter().getCount() - messages.getFooterViewsCount() == 2);
		TextView content = (TextView) messages.getChildAt(0).findViewById(R.id.inbox_list_item_content);
		Spanned text = (Spanned) content.getText();
		text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(content); // a tap on the code
		assertEquals("预约码已复制到剪切板", ShadowToast.getTextOfLatestToast());

		reserve.findViewById(R.id.reserve_Code_copy).performClick();
		assertEquals("VIPK8M2Q", text(reserve, R.id.reserve_Code));
		reserve.findViewById(R.id.caculateButton).performClick();
		waitShown("the reservation", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("预约成功"));
		assertEquals(User_Reserve_List.class.getName(), TestSupport.next(reserve).getComponent().getClassName());
	}

	/** Logs in, taps the home button of the pre-order products and waits for its four rows. */
	private ListView openReserveList() throws Exception {
		main = TestSupport.loginToMainTabs();
		main.findViewById(R.id.small_money_layout_guide_IndexReserve_state_button).performClick();
		final ListView list = ((PullToRefreshListView) main.findViewById(R.id.reservelist_fragment_layout_refreshable_view)).getRefreshableView();
		waitShown("the pre-order products", () -> list.getAdapter() != null && list.getAdapter().getCount() - list.getFooterViewsCount() == 4);
		return list;
	}

	/** Taps a row of the list, then the detail screen's reserve button. */
	private static Reserve_Buy_Activity openReserveScreen(ListView list, int row) throws Exception {
		View target = list.getChildAt(row).findViewById(R.id.reserver_layout);
		long now = SystemClock.uptimeMillis();
		target.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		target.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
		final Activity detail = TestSupport.launch(TestSupport.next((Activity) list.getContext()));
		waitShown("the product", () -> text(detail, R.id.reserve_detail_year_rate).length() > 0);
		detail.findViewById(R.id.buy_invest).performClick();
		return TestSupport.launch(TestSupport.next(detail));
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

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
