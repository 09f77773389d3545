package com.dalvidex.gongzibao.fragment;

import static com.dalvidex.gongzibao.TestSupport.text;
import static com.dalvidex.gongzibao.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvidex.gongzibao.ListScreensTest;
import com.dalvidex.gongzibao.R;
import com.dalvidex.gongzibao.TestSupport;
import com.dalvidex.gongzibao.fragment.detail.buy_invest.Invest_Buy_Activity;
import com.dalvidex.gongzibao.fragment.detail.buy_invest.Transfer_Buy_Activity2;
import com.dalvidex.gongzibao.my_money.activity.User_HoldList_Acticity;
import com.unionpay.uppay.PayActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Buying a product with the balance or by card, and buying a transfer (J40, J41). */
@RunWith(RobolectricTestRunner.class)
public class BuyJobsTest extends ListScreensTest {

	private static final String BOUGHT = "购买成功，投资成功！可在“个人持有”中查看";

	@After
	public void payScreenTakesNoMoney() {
		PayActivity.answerSuccessForTest(false);
	}

	@Test
	public void buyingWithTheBalanceChecksTheAmountAndAsksForThePayPassword() throws Exception {
		final Invest_Buy_Activity buy = openBuyScreen(0); // 月月盈 A期: 100 to 306000 yuan left
		assertEquals("我要投资", text(buy.findViewById(R.id.actionbarText), R.id.content_text));
		assertEquals("可投金额:100.00元~306000.00元", text(buy, R.id.minquota_textview));
		View pay = buy.findViewById(R.id.caculateButton);
		assertFalse(pay.isEnabled());
		TestSupport.type(buy, R.id.input_money, "50");
		pay.performClick();
		assertEquals("最小投资额为:100.00元", ShadowToast.getTextOfLatestToast());
		TestSupport.type(buy, R.id.input_money, "10000000000"); // beyond an int
		pay.performClick();
		assertEquals("最大投资额为:306000.00元", ShadowToast.getTextOfLatestToast());

		TestSupport.type(buy, R.id.input_money, "1000");
		pay.performClick();
		Dialog password = waitForDialog(null);
		assertEquals("请输入支付密码,默认支付密码为登录密码", text(password, R.id.content));
		submitPayPassword(password, "000000");
		waitForToast("支付密码错误");

		password.onBackPressed(); // closed by Back, the dialog comes again at the next tap
		assertFalse(password.isShowing());
		pay.performClick();
		Dialog again = waitForDialog(password);
		long now = SystemClock.uptimeMillis();
		again.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_OUTSIDE, -10, -10, 0)); // and by a tap outside
		assertFalse(again.isShowing());
		pay.performClick();
		Dialog third = waitForDialog(again);

		submitPayPassword(third, "123456");
		assertBought(buy);
	}

	@Test
	public void buyingBeyondTheBalanceGoesThroughThePayScreen() throws Exception {
		Invest_Buy_Activity buy = openBuyScreen(0); // the balance is 10000 yuan
		TestSupport.type(buy, R.id.input_money, "20000");

		Intent payScreen = confirmCardPayment(buy);
		PayActivity unpaid = Robolectric.buildActivity(PayActivity.class, payScreen).setup().get();
		payButton(unpaid).performClick(); // the stand-in takes no money

		returnResult(buy, payScreen, unpaid);
		assertEquals("支付失败！", ShadowToast.getTextOfLatestToast());

		payScreen = confirmCardPayment(buy);
		PayActivity cancelled = Robolectric.buildActivity(PayActivity.class, payScreen).setup().get();
		cancelled.onBackPressed();
		returnResult(buy, payScreen, cancelled);
		assertEquals("用户取消了支付", ShadowToast.getTextOfLatestToast());

		payScreen = confirmCardPayment(buy);
		server.markPaid(payScreen.getStringExtra("tn")); // the bank takes the money
		PayActivity.answerSuccessForTest(true);
		PayActivity paid = Robolectric.buildActivity(PayActivity.class, payScreen).setup().get();
		payButton(paid).performClick();
		returnResult(buy, payScreen, paid);
		assertBought(buy);
	}

	@Test
	public void lessLeftThanTheMinimumBuysTheWholeRemainder() throws Exception {
		// the other account buys 500 of 季季红 C期, leaving 300 where 500 is the minimum
		buyElsewhere(loginElsewhere("13900139000", "654321"), "10002", 3, 500, "654321");

		ListView list = openInvestList(TestSupport.loginToMainTabs());
		final Activity detail = openRow(list, 2, R.id.invest_layout);
		TestSupport.waitFor("the product", () -> text(detail, R.id.year_rate).equals("9.60%"));
		detail.findViewById(R.id.buy_invest).performClick();
		Invest_Buy_Activity buy = TestSupport.launch(TestSupport.next(detail));
		assertEquals("可投金额:300.00元", text(buy, R.id.minquota_textview));
		assertFalse(buy.findViewById(R.id.input_money).isEnabled());
		buy.findViewById(R.id.caculateButton).performClick();
		Dialog password = waitForDialog(null);
		submitPayPassword(password, "123456");
		waitForToast(BOUGHT);

		final Activity soldOut = openRow(list, 2, R.id.invest_layout); // all sold: no more buying
		TestSupport.waitFor("the product", () -> text(soldOut, R.id.readyMoneyPercent).equals("已融资100%"));
		assertFalse(soldOut.findViewById(R.id.buy_invest).isEnabled());
	}

	@Test
	public void buyingATransferChecksTheAmountAndAsksForThePayPassword() throws Exception {
		ListView list = openTransferList(TestSupport.loginToMainTabs());
		final Activity detail = openRow(list, 0, R.id.Transfer_layout); // the other account's 3000 of 月月盈 A期
		TestSupport.waitFor("the listing", () -> text(detail, R.id.transfer_detail_year_rate).equals("8.50%"));
		detail.findViewById(R.id.buy_invest).performClick();
		Transfer_Buy_Activity2 buy = TestSupport.launch(TestSupport.next(detail));
		assertEquals("购买转让债权", text(buy.findViewById(R.id.actionbarText), R.id.content_text));
		assertEquals("可投金额:3000.00元~3000.00元", text(buy, R.id.minquota_textview));
		View pay = buy.findViewById(R.id.caculateButton);
		TestSupport.type(buy, R.id.input_money, "2000");
		pay.performClick();
		assertEquals("最小投资额为:3000.00元", ShadowToast.getTextOfLatestToast());
		TestSupport.type(buy, R.id.input_money, "4000");
		pay.performClick();
		assertEquals("最大投资额为:3000.00元", ShadowToast.getTextOfLatestToast());

		TestSupport.type(buy, R.id.input_money, "3000");
		pay.performClick();
		Dialog first = waitForDialog(null);
		first.onBackPressed(); // closed by Back, the dialog comes again at the next tap
		pay.performClick();
		Dialog password = waitForDialog(first);
		submitPayPassword(password, "123456");
		assertBought(buy);
	}

	/** The purchase went through: 购买成功, the holdings screen opens, the buy screen closes, and no password was in a URL. */
	private void assertBought(Activity buy) throws Exception {
		waitForToast(BOUGHT);
		assertEquals(User_HoldList_Acticity.class.getName(), TestSupport.next(buy).getComponent().getClassName());
		assertNoPasswordInRequestLog();
		assertTrue(buy.isFinishing());
	}

	/** Taps buy with an amount beyond the balance, accepts 当前可用余额不足 and returns the pay screen it starts. */
	private static Intent confirmCardPayment(Activity buy) throws Exception {
		buy.findViewById(R.id.caculateButton).performClick();
		final Dialog[] confirm = new Dialog[1];
		TestSupport.waitFor("the confirm dialog", () -> {
			confirm[0] = ShadowDialog.getLatestDialog();
			return confirm[0] != null && confirm[0].isShowing() && confirm[0].findViewById(R.id.custom_dialog_message) != null;
		});
		assertEquals("当前可用余额不足，是否继续？", text(confirm[0], R.id.custom_dialog_message));
		confirm[0].findViewById(R.id.custom_dialog_positive).performClick();
		assertFalse(confirm[0].isShowing());
		Intent payScreen = TestSupport.next(buy);
		assertEquals(PayActivity.class.getName(), payScreen.getComponent().getClassName());
		return payScreen;
	}

	/** The pay screen's 支付 button. */
	private static View payButton(PayActivity pay) {
		return ((ViewGroup) ((ViewGroup) pay.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
	}

	/** Hands the pay screen's answer to the buy screen, as the system does when the pay screen finishes. */
	private static void returnResult(Activity buy, Intent payScreen, PayActivity pay) {
		assertTrue(pay.isFinishing());
		shadowOf(buy).receiveResult(payScreen, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
		TestSupport.idle();
	}

	/** Waits for a pay-password dialog other than the given one to show. */
	private static Dialog waitForDialog(final Dialog old) throws Exception {
		final Dialog[] dialog = new Dialog[1];
		TestSupport.waitFor("the pay-password dialog", () -> {
			dialog[0] = ShadowDialog.getLatestDialog();
			return dialog[0] != null && dialog[0] != old && dialog[0].isShowing() && dialog[0].findViewById(R.id.paypassword) != null;
		});
		assertNotSame(old, dialog[0]);
		return dialog[0];
	}

	/** Types the pay password into the dialog and taps 确定. */
	private static void submitPayPassword(Dialog dialog, String password) {
		((EditText) dialog.findViewById(R.id.paypassword)).setText(password);
		dialog.findViewById(R.id.submit).performClick();
	}

	/** Opens the buy screen of a row of the products on sale. */
	private static Invest_Buy_Activity openBuyScreen(int row) throws Exception {
		final Activity detail = openRow(openInvestList(TestSupport.loginToMainTabs()), row, R.id.invest_layout);
		TestSupport.waitFor("the product", () -> ((TextView) detail.findViewById(R.id.year_rate)).getText().length() > 0);
		detail.findViewById(R.id.buy_invest).performClick();
		return TestSupport.launch(TestSupport.next(detail));
	}

}
