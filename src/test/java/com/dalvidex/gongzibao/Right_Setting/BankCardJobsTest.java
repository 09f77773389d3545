package com.dalvidex.gongzibao.Right_Setting;

import static com.dalvidex.gongzibao.TestSupport.launch;
import static com.dalvidex.gongzibao.TestSupport.next;
import static com.dalvidex.gongzibao.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvidex.gongzibao.MainTabActivity;
import com.dalvidex.gongzibao.R;
import com.dalvidex.gongzibao.Right_Setting.Personal_Setting.BankCard.AddBankCard;
import com.dalvidex.gongzibao.Right_Setting.Personal_Setting.BankCard.MyBankCardList;
import com.dalvidex.gongzibao.Right_Setting.Personal_Setting.BankCard.ShowBankCardGrid;
import com.dalvidex.gongzibao.TestSupport;
import com.dalvidex.gongzibao.public_message.PublicMsg;
import com.dalvidex.gongzibao.tools.SharePre;
import com.dalvidex.gongzibao.tools.listview_refresh.PullToRefreshListView;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** 我的银行卡: the list of bound cards, binding a new card through the bank grid, and deleting by a left swipe. */
@RunWith(RobolectricTestRunner.class)
public class BankCardJobsTest {

	private BackendServer server;

	@Before
	public void setUp() {
		server = TestSupport.startServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Like TestSupport.waitFor, but lets the main looper's clock run too: the list loads after a delay. */
	private static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long deadline = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("timed out waiting for " + what);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(10);
		}
	}

	/** Logs in, taps 绑定银行卡 in the 更多 tab and starts the card list, keeping its controller. */
	private static ActivityController<MyBankCardList> openCardList() throws Exception {
		MainTabActivity main = TestSupport.loginToMainTabs();
		final SharePre info = new SharePre(RuntimeEnvironment.getApplication(), "USERINFO", PublicMsg.MODE);
		waitFor("the profile", () -> info.getString("validatoridcardno", "").length() > 0);
		MainTabActivity.mTabHost.setCurrentTab(3);
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.binding_bankcard).performClick();
		return Robolectric.buildActivity(MyBankCardList.class, next(main)).setup();
	}

	private static ListView cards(MyBankCardList screen) {
		return ((PullToRefreshListView) screen.findViewById(R.id.refreshable_view)).getRefreshableView();
	}

	/** The card rows shown, once there are as many as expected. */
	private static ListView waitForCards(MyBankCardList screen, final int count) throws Exception {
		final ListView list = cards(screen);
		waitFor(count + " cards", () -> list.getAdapter() != null && list.getAdapter().getCount() - list.getFooterViewsCount() == count
				&& list.getChildCount() > count);
		return list;
	}

	/** Bank, tail number and branch of a row. */
	private static String row(View row) {
		return ((TextView) row.findViewById(R.id.bankcard_name)).getText() + "|" + ((TextView) row.findViewById(R.id.bankcard_no)).getText()
				+ "|" + ((TextView) row.findViewById(R.id.bankcard_subbranch)).getText();
	}

	private static void waitForToast(final String text) throws Exception {
		waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void theListShowsTheBoundCardAndACardPickedInTheBankGridIsBound() throws Exception {
		ActivityController<MyBankCardList> controller = openCardList();
		MyBankCardList list = controller.get();
		assertEquals("工商银行|尾号:3445  储蓄卡|北京分行营业部", row(waitForCards(list, 1).getChildAt(0)));

		list.findViewById(R.id.add_bankcard).performClick();
		controller.pause().stop();
		ShowBankCardGrid grid = launch(next(list));
		GridView banks = (GridView) grid.findViewById(R.id.bank_Grid);
		assertEquals(6, banks.getAdapter().getCount());
		banks.performItemClick(banks.getChildAt(5), 5, 5);
		Intent add = next(grid);
		assertEquals(AddBankCard.class.getName(), add.getComponent().getClassName());
		assertEquals("CMB", add.getStringExtra("BankNo"));
		assertTrue(grid.isFinishing());

		AddBankCard bind = launch(add);
		assertEquals("招商银行", ((TextView) bind.findViewById(R.id.bank_text)).getText().toString());
		type(bind, R.id.Bank_Address, "");
		bind.findViewById(R.id.regist_BankCard_btn).performClick();
		waitForToast("银行卡号格式不正确");
		assertFalse(bind.isFinishing());
		type(bind, R.id.Bank_Address, "上海分行");
		type(bind, R.id.Bank_No, "6225880000001234");
		bind.findViewById(R.id.regist_BankCard_btn).performClick();
		waitForToast("银行卡绑定成功");
		assertTrue(bind.isFinishing());

		controller.restart().resume();
		ListView rows = waitForCards(list, 2);
		assertEquals("工商银行|尾号:3445  储蓄卡|北京分行营业部", row(rows.getChildAt(0)));
		assertEquals("招商银行|尾号:1234  储蓄卡|上海分行", row(rows.getChildAt(1)));
	}

	@Test
	public void aLeftSwipeShowsDeleteWhichUnbindsTheCard() throws Exception {
		MyBankCardList list = openCardList().get();
		ListView rows = waitForCards(list, 1);
		View card = rows.getChildAt(0);
		View delete = card.findViewById(R.id.del);
		assertEquals(View.GONE, delete.getVisibility());
		// a finger on the card row moves left across the list
		float y = card.getTop() + card.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		rows.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, rows.getWidth() * 0.8f, y, 0));
		rows.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, rows.getWidth() * 0.4f, y, 0));
		rows.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, rows.getWidth() * 0.4f, y, 0));
		assertEquals(View.VISIBLE, delete.getVisibility());

		delete.performClick();
		waitForToast("银行卡已删除");
		assertEquals(0, rows.getAdapter().getCount() - rows.getFooterViewsCount());
	}
}
