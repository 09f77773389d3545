package com.dalvidex.gongzibao.Inbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvidex.gongzibao.Inbox.activity.Inbox_Avtivity;
import com.dalvidex.gongzibao.MainTabActivity;
import com.dalvidex.gongzibao.R;
import com.dalvidex.gongzibao.TestSupport;
import com.dalvidex.gongzibao.tools.MD5;
import com.dalvidex.gongzibao.tools.listview_refresh.PullToRefreshListView;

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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** The inbox, opened from the product-list tab: reading messages and copying a reserve code (J83, J84). */
@RunWith(RobolectricTestRunner.class)
public class InboxJobsTest {

	private BackendServer server;

	@Before
	public void setUp() {
		server = TestSupport.startServer();
		Inbox_Avtivity.Reserve_Code = null;
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void theInboxShowsTheMessagesAndCopiesAReserveCode() throws Exception {
		// asking to reserve the code-only product without its code sends the code to the inbox
		JSONObject login = call("Login?username=13800138000&password=123456", "").getJSONObject("data");
		String auth = MD5.GetMD5Code(login.getString("userid") + ":" + login.getString("secret"));
		call("Reserve?userid=10001&listid=6", auth);

		MainTabActivity main = TestSupport.loginToMainTabs();
		View inboxIcon = main.findViewById(R.id.main_slidement_actionbar).findViewById(R.id.main_actionbar_right_icon);
		MainTabActivity.mTabHost.getTabWidget().getChildAt(1).performClick(); // 产品列表
		inboxIcon.performClick();
		Inbox_Avtivity inbox = TestSupport.launch(TestSupport.next(main));
		assertEquals("系统通知", ((TextView) inbox.findViewById(R.id.actionbarText).findViewById(R.id.content_text)).getText().toString());
		final ListView list = ((PullToRefreshListView) inbox.findViewById(R.id.refreshable_view)).getRefreshableView();
		waitShown("the messages", () -> list.getAdapter() != null && list.getAdapter().getCount() - list.getFooterViewsCount() == 2);

		View code = list.getChildAt(0); // the newest first
		assertEquals("系统消息", text(code, R.id.inbox_list_item_username));
		assertTrue(text(code, R.id.inbox_list_item_createtime).matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}(:\\d{2})?"));
		TextView content = (TextView) code.findViewById(R.id.inbox_list_item_content);
		assertEquals("您的“尊享宝 VIP专场”预约码为 VIPK8M2Q ，点击预约码即可复制，请在预约页面粘贴使用。", content.getText().toString());
		View welcome = list.getChildAt(1);
		assertEquals("欢迎使用，您的账户已开通，祝您投资愉快！", text(welcome, R.id.inbox_list_item_content));
		assertEquals(0, links((TextView) welcome.findViewById(R.id.inbox_list_item_content)).length);

		ClickableSpan[] links = links(content); // runs of 5 or more letters and digits: not the 3 of "VIP"
		assertEquals(1, links.length);
		Spanned spanned = (Spanned) content.getText();
		assertEquals("VIPK8M2Q", spanned.subSequence(spanned.getSpanStart(links[0]), spanned.getSpanEnd(links[0])).toString());
		links[0].onClick(content);
		assertEquals("预约码已复制到剪切板", ShadowToast.getTextOfLatestToast());
		assertEquals("VIPK8M2Q", Inbox_Avtivity.Reserve_Code);
		ClipboardManager clipboard = (ClipboardManager) inbox.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("VIPK8M2Q", clipboard.getText().toString());
	}

	private static ClickableSpan[] links(TextView view) {
		CharSequence text = view.getText();
		return text instanceof Spanned ? ((Spanned) text).getSpans(0, text.length(), ClickableSpan.class) : new ClickableSpan[0];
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
}
