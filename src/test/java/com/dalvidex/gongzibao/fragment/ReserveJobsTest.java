/*
 * Drives the reservation flow under Robolectric against the test backend. Each test logs in to the
 * main tabs, opens the reserve list inherited from ListScreensTest, and uses openReserveScreen to
 * tap a row and then the detail screen's buy_invest button, launching Reserve_Buy_Activity from
 * the intent that tap started. One test reserves without a code and is refused on a product
 * already online, one enters a wrong and then a right code, and one gets the code from the inbox
 * through the clipboard. Success is awaited by polling the latest toast, then confirmed by
 * User_Reserve_List being the next activity started.
 */
package com.dalvidex.gongzibao.fragment;

import static com.dalvidex.gongzibao.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvidex.gongzibao.Inbox.activity.Inbox_Avtivity;
import com.dalvidex.gongzibao.ListScreensTest;
import com.dalvidex.gongzibao.MainTabActivity;
import com.dalvidex.gongzibao.R;
import com.dalvidex.gongzibao.TestSupport;
import com.dalvidex.gongzibao.fragment.detail.buy_invest.Reserve_Buy_Activity;
import com.dalvidex.gongzibao.my_money.activity.User_Reserve_List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Reserving a pre-order product, with and without a code, and with the code copied in the inbox (J44–J46). */
@RunWith(RobolectricTestRunner.class)
public class ReserveJobsTest extends ListScreensTest {

	@Test
	public void reservingWithoutACode() throws Exception {
		ListView list = openReserveList(TestSupport.loginToMainTabs());
		Reserve_Buy_Activity reserve = openReserveScreen(list, 1); // 预约宝 二期, online in two hours
		// The action bar title lives in a content_text view nested inside actionbarText, so the
		// lookup is scoped to that view.
		assertEquals("预约投资", text(reserve.findViewById(R.id.actionbarText), R.id.content_text));
		assertEquals("预约宝 二期", text(reserve, R.id.title));
		assertEquals("融资总额：300000.00元", text(reserve, R.id.total_textview));
		assertEquals("预期年化收益率：10.00%", text(reserve, R.id.rate_textview));
		reserve.findViewById(R.id.Reserve_caculateButton).performClick();
		// startsWith allows more text after the success wording, and String.valueOf turns a
		// missing toast into the string "null" instead of throwing while the poll waits.
		TestSupport.waitFor("the reservation", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("预约成功"));
		assertEquals(User_Reserve_List.class.getName(), TestSupport.next(reserve).getComponent().getClassName());
		assertTrue(reserve.isFinishing());

		// Reuses the list from the first step, so the second reservation runs in the same
		// logged-in session without a new login.
		Reserve_Buy_Activity ended = openReserveScreen(list, 0); // 预约宝 一期 is online already
		ended.findViewById(R.id.Reserve_caculateButton).performClick();
		TestSupport.waitForToast("预约已结束");
		// A refused reservation must not navigate; getNextStartedActivity is null when the
		// activity started nothing.
		assertNull(shadowOf(ended).getNextStartedActivity());
	}

	@Test
	public void reservingWithACode() throws Exception {
		Reserve_Buy_Activity reserve = openReserveScreen(openReserveList(TestSupport.loginToMainTabs()), 2); // 尊享宝 VIP专场 takes a code
		View withCode = reserve.findViewById(R.id.caculateButton);
		// The code button starts disabled and is enabled once the code field has text.
		assertFalse(withCode.isEnabled());
		TestSupport.type(reserve, R.id.reserve_Code, "VIPK8M2X");
		assertTrue(withCode.isEnabled());
		assertEquals(View.GONE, reserve.findViewById(R.id.reserve_Code_copy).getVisibility());
		withCode.performClick();
		// The first code differs from the one accepted below only in its last character.
		TestSupport.waitForToast("预约码错误");
		assertNull(shadowOf(reserve).getNextStartedActivity());

		TestSupport.type(reserve, R.id.reserve_Code, "VIPK8M2Q");
		withCode.performClick();
		TestSupport.waitFor("the reservation", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("预约成功"));
		assertEquals(User_Reserve_List.class.getName(), TestSupport.next(reserve).getComponent().getClassName());
	}

	@Test
	public void theCodeCopiedInTheInboxIsPastedIntoTheReservation() throws Exception {
		MainTabActivity main = TestSupport.loginToMainTabs();
		Reserve_Buy_Activity reserve = openReserveScreen(openReserveList(main), 2); // 尊享宝 VIP专场 takes a code
		// On a product that takes a code, the plain reserve button does not reserve; it leads to
		// the code being sent to the inbox, which the next steps read.
		reserve.findViewById(R.id.Reserve_caculateButton).performClick();
		TestSupport.waitForToast("该产品需凭预约码预约，预约码已发送至您的站内信");

		// The icon is looked up by the runtime id 1 set on it, not by a resource id.
		main.findViewById(R.id.main_slidement_actionbar).findViewById(1).performClick(); // the inbox icon of the 产品列表 tab
		Inbox_Avtivity inbox = TestSupport.launch(TestSupport.next(main));
		// Waits for the refreshable list to show two rows before reading the first one.
		ListView messages = TestSupport.waitForRows(TestSupport.refreshableList(inbox, R.id.refreshable_view), 2);
		TextView content = (TextView) messages.getChildAt(0).findViewById(R.id.inbox_list_item_content);
		Spanned text = (Spanned) content.getText();
		// Calls the first clickable span's onClick with the TextView, as a tap on it would.
		text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(content); // a tap on the code
		assertEquals("预约码已复制到剪切板", ShadowToast.getTextOfLatestToast());

		// The paste button fills reserve_Code from the clipboard the inbox just wrote, so it must
		// come after the copy above.
		reserve.findViewById(R.id.reserve_Code_copy).performClick();
		assertEquals("VIPK8M2Q", text(reserve, R.id.reserve_Code));
		reserve.findViewById(R.id.caculateButton).performClick();
		TestSupport.waitFor("the reservation", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("预约成功"));
		assertEquals(User_Reserve_List.class.getName(), TestSupport.next(reserve).getComponent().getClassName());
	}

	/** Taps a row of the list, then the detail screen's reserve button. */
	private static Reserve_Buy_Activity openReserveScreen(ListView list, int row) throws Exception {
		// The detail activity is final so the lambda below can capture it; the year-rate text
		// turning non-empty marks that the product has loaded before the button is pressed.
		final Activity detail = openRow(list, row, R.id.reserver_layout);
		TestSupport.waitFor("the product", () -> text(detail, R.id.reserve_detail_year_rate).length() > 0);
		detail.findViewById(R.id.buy_invest).performClick();
		// The reserve screen is built from the intent the button click started.
		return TestSupport.launch(TestSupport.next(detail));
	}

}
