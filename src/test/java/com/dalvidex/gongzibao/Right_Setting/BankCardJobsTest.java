/*
 * Opens the list of bound cards from the more tab and checks it against the server's cards. The
 * cases are the seeded card row, binding a card picked in the bank grid, two deletions tapped
 * before the first reply arrives, and a deletion after a left swipe. openCardList keeps the
 * ActivityController so a test can stop and restart the list, which makes it load again.
 * waitForCards polls until the expected number of rows is shown.
 */
package com.dalvidex.gongzibao.Right_Setting;

import static com.dalvidex.gongzibao.TestSupport.launch;
import static com.dalvidex.gongzibao.TestSupport.next;
import static com.dalvidex.gongzibao.TestSupport.text;
import static com.dalvidex.gongzibao.TestSupport.type;
import static com.dalvidex.gongzibao.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.dalvidex.gongzibao.BackendTest;
import com.dalvidex.gongzibao.MainTabActivity;
import com.dalvidex.gongzibao.R;
import com.dalvidex.gongzibao.Right_Setting.Personal_Setting.BankCard.AddBankCard;
import com.dalvidex.gongzibao.Right_Setting.Personal_Setting.BankCard.MyBankCardList;
import com.dalvidex.gongzibao.Right_Setting.Personal_Setting.BankCard.ShowBankCardGrid;
import com.dalvidex.gongzibao.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** 我的银行卡: the list of bound cards, binding a new card through the bank grid, and deleting by a left swipe. */
@RunWith(RobolectricTestRunner.class)
public class BankCardJobsTest extends BackendTest {

	/** Logs in, taps 绑定银行卡 in the 更多 tab and starts the card list, keeping its controller. */
	private static ActivityController<MyBankCardList> openCardList() throws Exception {
		MainTabActivity main = TestSupport.openMoreTab();
		main.findViewById(R.id.binding_bankcard).performClick();
		// Built from the intent that the click recorded and run through setup. The controller is
		// returned instead of the activity, so pause, stop and restart stay possible.
		return Robolectric.buildActivity(MyBankCardList.class, next(main)).setup();
	}

	/** The card rows shown, once there are as many as expected. */
	private static ListView waitForCards(MyBankCardList screen, final int count) throws Exception {
		final ListView list = TestSupport.refreshableList(screen, R.id.refreshable_view);
		// Requires the adapter to be set, exactly count data rows, and more child views than
		// count, so each row's view is laid out and getChildAt can read it.
		TestSupport.waitFor(count + " cards", () -> list.getAdapter() != null && TestSupport.rows(list) == count && list.getChildCount() > count);
		return list;
	}

	/** Bank, tail number and branch of a row. */
	private static String row(View row) {
		// Joins the three texts with | so that one assert compares a whole row.
		return text(row, R.id.bankcard_name) + "|" + text(row, R.id.bankcard_no) + "|" + text(row, R.id.bankcard_subbranch);
	}

	@Test
	public void theListShowsTheBoundCardAndACardPickedInTheBankGridIsBound() throws Exception {
		ActivityController<MyBankCardList> controller = openCardList();
		MyBankCardList list = controller.get();
		assertEquals("工商银行|尾号:3445  储蓄卡|北京分行营业部", row(waitForCards(list, 1).getChildAt(0)));

		list.findViewById(R.id.add_bankcard).performClick();
		// Pauses and stops the list as another screen would. restart and resume later make it load
		// the cards again.
		controller.pause().stop();
		ShowBankCardGrid grid = launch(next(list));
		GridView banks = (GridView) grid.findViewById(R.id.bank_Grid);
		assertEquals(6, banks.getAdapter().getCount());
		// Item 5 is the sixth and last bank in the grid. It passes BankNo CMB to AddBankCard and
		// closes the grid.
		banks.performItemClick(banks.getChildAt(5), 5, 5);
		Intent add = next(grid);
		assertEquals(AddBankCard.class.getName(), add.getComponent().getClassName());
		assertEquals("CMB", add.getStringExtra("BankNo"));
		assertTrue(grid.isFinishing());

		AddBankCard bind = launch(add);
		assertEquals("招商银行", text(bind, R.id.bank_text));
		// The card number is still empty here, so binding is refused with the card-number format
		// toast and the screen stays open.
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
		// Neither full card number may appear in the log; the rows show only the tail.
		assertNotLogged("6222020200112233445");
		assertNotLogged("6225880000001234");
	}

	@Test
	public void twoCardsDeletedBeforeTheFirstReplyAreTheTwoRemoved() throws Exception {
		ActivityController<MyBankCardList> controller = openCardList();
		waitForCards(controller.get(), 1); // the first load is in: no list reply comes after the taps below
		for (String no : new String[] {"6225880000001234", "6225880000005678"}) {
			// Binds two more cards directly through the backend with the app's authorization.
			// Pause and resume then reload the list with three rows.
			assertTrue(call("Bankcard?userid=10001&cardno=" + no + "&cardtype=CMB&subbranch=x", TestSupport.appAuthorization()).getBoolean("result"));
		}
		controller.pause().resume();
		ListView rows = TestSupport.waitForChildren(TestSupport.waitForRows(TestSupport.refreshableList(controller.get(), R.id.refreshable_view), 3), 2);
		rows.getChildAt(0).findViewById(R.id.del).performClick();
		// the second tap comes once the first reply waits on the main thread
		for (int i = 0; i < 50 && !server.requestLog().contains("/DelBank?"); i++) {
			Thread.sleep(20);
		}
		Thread.sleep(300);
		// Row indices were read before either reply came back. The first tap removes the seeded
		// card and this one removes the 1234 card, which leaves only the 5678 card.
		rows.getChildAt(1).findViewById(R.id.del).performClick();
		TestSupport.waitFor("both deleted", () -> rows.getAdapter().getCount() - rows.getFooterViewsCount() == 1);
		assertEquals("招商银行|尾号:5678  储蓄卡|x", row(rows.getChildAt(0)));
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
		// No data rows remain; footer views are subtracted from the adapter count.
		assertEquals(0, rows.getAdapter().getCount() - rows.getFooterViewsCount());
	}
}
