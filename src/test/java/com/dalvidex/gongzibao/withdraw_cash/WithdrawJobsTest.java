package com.dalvidex.gongzibao.withdraw_cash;

import static com.dalvidex.gongzibao.TestSupport.launch;
import static com.dalvidex.gongzibao.TestSupport.next;
import static com.dalvidex.gongzibao.TestSupport.text;
import static com.dalvidex.gongzibao.TestSupport.type;
import static com.dalvidex.gongzibao.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dalvidex.gongzibao.BackendTest;
import com.dalvidex.gongzibao.MainTabActivity;
import com.dalvidex.gongzibao.R;
import com.dalvidex.gongzibao.TestSupport;
import com.dalvidex.gongzibao.my_money.activity.User_WithdrawList_Avtivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** 我要取钱: withdrawing to a bound card, its checks, and the records icon. */
@RunWith(RobolectricTestRunner.class)
public class WithdrawJobsTest extends BackendTest {

	/** Logs in and taps the 我的理财 tab's action-bar icon, which opens 我要取钱 for a verified user. */
	private static WithDrawCashActivity openWithdraw() throws Exception {
		MainTabActivity main = TestSupport.loginToMainTabsWithProfile();
		View icon = main.findViewById(R.id.main_actionbar_right_icon);
		TestSupport.showTab(2);
		icon.performClick();
		final WithDrawCashActivity screen = launch(next(main));
		TestSupport.waitFor("the withdraw info and the cards", () -> text(screen, R.id.holdCount).length() > 0 && cardRows(screen) > 0);
		return screen;
	}

	/** Taps the card field, which opens the card picker, and returns the picker's list. */
	private static ListView picker(WithDrawCashActivity screen) {
		screen.findViewById(R.id.bank_card_value).performClick();
		TestSupport.idle();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return (ListView) popup.getContentView().findViewById(R.id.spiner_listview);
	}

	/** How many cards the picker offers (it is opened and closed again). */
	private static int cardRows(WithDrawCashActivity screen) {
		ListView list = picker(screen);
		int n = list.getAdapter().getCount();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
		return n;
	}

	/** Picks the card in the given row of the picker. */
	private static void pickCard(WithDrawCashActivity screen, int row) {
		ListView list = picker(screen);
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		TestSupport.idle();
	}

	@Test
	public void withdrawingToTheBoundCardLowersTheBalanceAndClearsTheForm() throws Exception {
		final WithDrawCashActivity screen = openWithdraw();
		assertEquals("10000.00", text(screen, R.id.holdCount));
		assertEquals("10000.00", text(screen, R.id.usemoney));
		assertEquals("*提现手续费：2元", text(screen, R.id.fee));
		assertEquals("提现申请提交后一个工作日内到账，每笔收取手续费2元。", text(screen, R.id.desc));

		ListView list = picker(screen);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("工商银行(尾号:3445)", list.getAdapter().getItem(0));
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
		pickCard(screen, 0);
		assertEquals("工商银行(尾号:3445)", text(screen, R.id.bank_card_value));
		type(screen, R.id.wish_get_money, "10000000000"); // beyond an int
		assertEquals("9999999998", text(screen, R.id.real_get_money));
		type(screen, R.id.wish_get_money, "100");
		assertEquals("98", text(screen, R.id.real_get_money));
		type(screen, R.id.pay_code, TestSupport.PASSWORD);
		screen.findViewById(R.id.getMoneyButton).performClick();

		waitForToast("提现申请成功，实际到账98.00元");
		assertEquals("", text(screen, R.id.bank_card_value));
		assertEquals("", text(screen, R.id.wish_get_money));
		assertEquals("", text(screen, R.id.real_get_money));
		assertEquals("", text(screen, R.id.pay_code));
		TestSupport.waitFor("the balance to fall", () -> text(screen, R.id.holdCount).equals("9900.00"));
		assertNoPasswordInRequestLog();
		assertNotLogged("6222020200112233445");
	}

	@Test
	public void emptyFieldsAreRefusedOnTheScreenAndAWrongPayPasswordByTheServer() throws Exception {
		final WithDrawCashActivity screen = openWithdraw();
		screen.findViewById(R.id.getMoneyButton).performClick();
		assertEquals("请选择提现银行卡并输入提现金额和支付密码", ShadowToast.getTextOfLatestToast());
		type(screen, R.id.wish_get_money, "100");
		type(screen, R.id.pay_code, TestSupport.PASSWORD);
		screen.findViewById(R.id.getMoneyButton).performClick();
		assertEquals("请选择提现银行卡并输入提现金额和支付密码", ShadowToast.getTextOfLatestToast());

		pickCard(screen, 0);
		type(screen, R.id.pay_code, "000000");
		screen.findViewById(R.id.getMoneyButton).performClick();
		waitForToast("支付密码错误");
		assertEquals("工商银行(尾号:3445)", text(screen, R.id.bank_card_value));
		assertEquals("100", text(screen, R.id.wish_get_money));
		assertEquals("10000.00", text(screen, R.id.holdCount));
	}

	@Test
	public void theRecordsIconOpensTheWithdrawalList() throws Exception {
		WithDrawCashActivity screen = openWithdraw();
		screen.findViewById(R.id.actionbarText).findViewById(R.id.custon_actionbar_right_icon).performClick();
		assertEquals(User_WithdrawList_Avtivity.class.getName(), next(screen).getComponent().getClassName());
	}
}
