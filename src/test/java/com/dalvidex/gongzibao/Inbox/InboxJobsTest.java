/*
 * Robolectric tests that sign in through TestSupport, open the inbox from the product-list tab's
 * action-bar icon and check it against the backend started by BackendTest. One test checks the
 * messages, the single reserve-code link and the clipboard copy. The other makes the app's session
 * stale and checks that the refused load still ends the refresh.
 */
package com.dalvidex.gongzibao.Inbox;

import static com.dalvidex.gongzibao.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvidex.gongzibao.BackendTest;
import com.dalvidex.gongzibao.Inbox.activity.Inbox_Avtivity;
import com.dalvidex.gongzibao.MainTabActivity;
import com.dalvidex.gongzibao.R;
import com.dalvidex.gongzibao.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The inbox, opened from the product-list tab: reading messages and copying a reserve code (J83, J84). */
@RunWith(RobolectricTestRunner.class)
public class InboxJobsTest extends BackendTest {

	@Test
	public void theInboxShowsTheMessagesAndCopiesAReserveCode() throws Exception {
		// asking to reserve the code-only product without its code sends the code to the inbox
		call("Reserve?userid=10001&listid=6", loginElsewhere(TestSupport.USER, TestSupport.PASSWORD));

		// The reserve request runs before the app logs in, so the app's own login replaces that
		// other session and the message already exists when the inbox loads.
		MainTabActivity main = TestSupport.loginToMainTabs();
		View inboxIcon = TestSupport.actionBarIcon(main);
		MainTabActivity.mTabHost.getTabWidget().getChildAt(1).performClick(); // 产品列表
		// Clicking the icon while tab 1 is current launches the inbox, which is read back from the
		// main activity's next started intent.
		inboxIcon.performClick();
		Inbox_Avtivity inbox = TestSupport.launch(TestSupport.next(main));
		assertEquals("系统通知", text(inbox.findViewById(R.id.actionbarText), R.id.content_text));
		// Waits until two rows show: the reserve-code message and the welcome message.
		ListView list = TestSupport.waitForRows(TestSupport.refreshableList(inbox, R.id.refreshable_view), 2);

		View code = list.getChildAt(0); // the newest first
		assertEquals("系统消息", text(code, R.id.inbox_list_item_username));
		// Accepts a date with hours and minutes, with seconds optional.
		assertTrue(text(code, R.id.inbox_list_item_createtime).matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}(:\\d{2})?"));
		TextView content = (TextView) code.findViewById(R.id.inbox_list_item_content);
		assertEquals("您的“尊享宝 VIP专场”预约码为 VIPK8M2Q ，点击预约码即可复制，请在预约页面粘贴使用。", content.getText().toString());
		View welcome = list.getChildAt(1);
		assertEquals("欢迎使用，您的账户已开通，祝您投资愉快！", text(welcome, R.id.inbox_list_item_content));
		// The welcome text has no code-like run, so it gets no link.
		assertEquals(0, links((TextView) welcome.findViewById(R.id.inbox_list_item_content)).length);

		ClickableSpan[] links = links(content); // runs of 5 or more letters and digits: not the 3 of "VIP"
		assertEquals(1, links.length);
		Spanned spanned = (Spanned) content.getText();
		assertEquals("VIPK8M2Q", spanned.subSequence(spanned.getSpanStart(links[0]), spanned.getSpanEnd(links[0])).toString());
		// Clicking the span copies the code, stores it in Inbox_Avtivity.Reserve_Code and shows a
		// toast.
		links[0].onClick(content);
		assertEquals("预约码已复制到剪切板", ShadowToast.getTextOfLatestToast());
		assertEquals("VIPK8M2Q", Inbox_Avtivity.Reserve_Code);
		ClipboardManager clipboard = (ClipboardManager) inbox.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("VIPK8M2Q", clipboard.getText().toString());
	}

	@Test
	public void aRefusedLoadEndsTheRefresh() throws Exception {
		MainTabActivity main = TestSupport.loginToMainTabs();
		View inboxIcon = TestSupport.actionBarIcon(main);
		loginElsewhere(TestSupport.USER, TestSupport.PASSWORD); // the app's session no longer holds
		MainTabActivity.mTabHost.getTabWidget().getChildAt(1).performClick();
		inboxIcon.performClick();
		final Inbox_Avtivity inbox = TestSupport.launch(TestSupport.next(main));
		// Only requests logged after this point count, so the earlier login requests cannot
		// satisfy the wait.
		final int from = server.requestLog().length();
		TestSupport.waitFor("the refused load", () -> server.requestLog().indexOf("/Inbox?", from) >= 0);
		// The hint returning to 下拉刷新 shows that the refresh ended even though the load was
		// refused.
		TestSupport.waitFor("the refresh to end", () -> text(inbox, R.id.pull_to_refresh_header_hint).equals("下拉刷新"));
	}

	private static ClickableSpan[] links(TextView view) {
		CharSequence text = view.getText();
		// Plain text has no spans, so it counts as having no links.
		return text instanceof Spanned ? ((Spanned) text).getSpans(0, text.length(), ClickableSpan.class) : new ClickableSpan[0];
	}

}
