/*
 * Drives the main tab screen against the backend that BackendTest holds as server. Each test logs
 * in through TestSupport, then taps views and checks the dialogs, toasts and intents that follow.
 * Most tests first wait until the profile reply has filled the USERINFO preferences, because the
 * real-name state arrives asynchronously and later checks read it. Taps go through tap, which
 * idles the main looper so that posted work runs before the asserts.
 */
package com.dalvidex.gongzibao;

import static com.dalvidex.gongzibao.TestSupport.actionBarIcon;
import static com.dalvidex.gongzibao.TestSupport.prefs;
import static com.dalvidex.gongzibao.TestSupport.showTab;
import static com.dalvidex.gongzibao.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.dalvidex.gongzibao.Inbox.activity.Inbox_Avtivity;
import com.dalvidex.gongzibao.Right_Setting.Personal_Setting.RealName_Check.RealNameCheckBefore;
import com.dalvidex.gongzibao.fragment.detail.Detail_WebViewActivity;
import com.dalvidex.gongzibao.login.LoginActivity;
import com.dalvidex.gongzibao.login.nielock.UnlockGesturePasswordActivity;
import com.dalvidex.gongzibao.public_message.PublicMsg;
import com.dalvidex.gongzibao.share.AndroidShare;
import com.dalvidex.gongzibao.tools.SharePre;
import com.dalvidex.gongzibao.widget.CustomDialog;
import com.dalvidex.gongzibao.withdraw_cash.WithDrawCashActivity;

import java.net.URL;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The main tabs: profile and update check, the home ad, the action-bar icon of each tab and the help page it opens, back, log out (J17–J20, J68, J85). */
@RunWith(RobolectricTestRunner.class)
public class MainTabJobsTest extends BackendTest {

	/** Waits until UserInfo has filled USERINFO with the given real-name state. */
	private static void waitForProfile(final String state) throws Exception {
		// Polls through TestSupport.waitFor. The empty default means a missing key never matches,
		// because every state passed here is a non-empty digit string.
		TestSupport.waitFor("the profile", () -> state.equals(prefs("USERINFO").getString("validatoridcardno", "")));
	}

	/**
	 * Clicks, then idles the main looper so the dialog, toast or started intent that the click
	 * posts is in place before the caller asserts on it.
	 */
	private static void tap(View view) {
		view.performClick();
		TestSupport.idle();
	}

	@Test
	public void theStartLoadsTheProfileAndTheHomeAdAndOffersANewerVersion() throws Exception {
		// 9.9.9 is above the app's version, so the update check offers a download. The positive
		// button then opens the base URL plus page/app in a browser intent.
		server.setAppVersion("9.9.9");
		MainTabActivity main = TestSupport.loginToMainTabs();
		waitForProfile("1");
		SharePre info = prefs("USERINFO");
		assertEquals(TestSupport.USER, info.getString("username", ""));
		assertEquals("张三", info.getString("truename", ""));
		TestSupport.waitFor("the index ad", () -> prefs("INDEXAD").getString("adpic_url", "").length() > 0);
		assertEquals(server.getBaseUrl() + "img/ad_orange.png", prefs("INDEXAD").getString("adpic_url", ""));

		// The update dialog comes with a server reply, so the test polls for it instead of reading
		// it at once.
		TestSupport.waitFor("the update dialog", () -> ShadowDialog.getLatestDialog() instanceof CustomDialog);
		Dialog update = ShadowDialog.getLatestDialog();
		assertEquals("最新版本是9.9.9，是否更新？", text(update, R.id.custom_dialog_message));
		// The fourth tab's icon is found by view id 3 inside its tab widget child. While the
		// update is pending it must be drawn from tab_more_btn1.
		ImageView moreIcon = (ImageView) MainTabActivity.mTabHost.getTabWidget().getChildAt(3).findViewById(3);
		assertEquals(R.drawable.tab_more_btn1, shadowOf(moreIcon.getDrawable()).getCreatedFromResId());
		tap(update.findViewById(R.id.custom_dialog_positive));
		Intent browser = TestSupport.next(main);
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(server.getBaseUrl() + "page/app", browser.getDataString());
		assertFalse(update.isShowing());
	}

	/**
	 * One action-bar icon changes its role with the tab, checked in order on the same view: the
	 * share dialog on tab 0, the inbox on tab 1, withdrawal on tab 2 and the help page on tab 3.
	 */
	@Test
	public void theActionBarIconDoesWhatEachTabNeeds() throws Exception {
		MainTabActivity main = TestSupport.loginToMainTabs();
		waitForProfile("1");
		assertFalse(ShadowDialog.getLatestDialog() instanceof CustomDialog); // the app is up to date: no update dialog
		ImageView icon = actionBarIcon(main);

		tap(icon);
		Dialog share = ShadowDialog.getLatestDialog();
		assertTrue(share instanceof AndroidShare);
		assertTrue(share.isShowing());
		assertEquals("https://m.wage.example/yaoqing/10001", text(share, R.id.share_url));
		share.dismiss();

		showTab(1);
		assertTrue(PublicMsg.is_new_Inbox); // the welcome message is unread
		assertEquals(R.drawable.actionbar_icon_inbox_new, shadowOf(icon.getDrawable()).getCreatedFromResId());
		tap(icon);
		assertEquals(Inbox_Avtivity.class.getName(), TestSupport.next(main).getComponent().getClassName());
		// Opening the inbox clears the shared unread flag.
		assertFalse(PublicMsg.is_new_Inbox);

		showTab(2);
		tap(icon);
		assertEquals(WithDrawCashActivity.class.getName(), TestSupport.next(main).getComponent().getClassName());

		showTab(3);
		tap(icon);
		Intent help = TestSupport.next(main);
		assertEquals(Detail_WebViewActivity.class.getName(), help.getComponent().getClassName());
		assertEquals("帮助说明", help.getStringExtra("title"));
		assertEquals(PublicMsg.help_URL, help.getStringExtra("url"));
		// URL.getFile gives the path with its query and a leading slash. substring(1) drops the
		// slash so get receives a path relative to the server base; for example, /a/b?x=1 becomes
		// a/b?x=1.
		String path = new URL(help.getStringExtra("url")).getFile().substring(1);
		assertTrue(get(path, "").contains("<title>帮助说明</title>"));
		Detail_WebViewActivity page = TestSupport.launch(help); // J85: the page opens in the app's own browser
		assertEquals("帮助说明", TestSupport.text(page.findViewById(R.id.actionbarText), R.id.content_text));
		assertEquals(PublicMsg.help_URL, shadowOf((WebView) page.findViewById(R.id.detail_webview)).getLastLoadedUrl());
	}

	/**
	 * The test has two halves. First, the session goes stale before the screen opens, and the icon
	 * only toasts. Then one fresh MainTabActivity is built for each of the states 0, 2 and 3, and
	 * each waits for its own profile reply before the tap.
	 */
	@Test
	public void theRechargeIconFollowsTheRealNameState() throws Exception {
		// the account signs in elsewhere before the main screen opens: UserInfo is refused and the state unknown
		TestSupport.turnOffGestureLock();
		// login returns the intent toward the main screen without starting it, so loginElsewhere
		// can invalidate the session before MainTabActivity asks for the profile.
		Intent toMain = TestSupport.login(TestSupport.USER, TestSupport.PASSWORD);
		loginElsewhere(TestSupport.USER, TestSupport.PASSWORD);
		MainTabActivity stale = TestSupport.launch(toMain);
		TestSupport.waitFor("the refusal", () -> ShadowToast.showedToast("登录已失效，请重新登录"));
		ImageView staleIcon = actionBarIcon(stale);
		showTab(2);
		tap(staleIcon);
		assertTrue(ShadowToast.showedToast("无法获取实名认证状态!"));
		assertNull(shadowOf(stale).getNextStartedActivity());

		TestSupport.loginToMainTabs();
		waitForProfile("1"); // its reply must not land after that of the next screen, with another state
		String[] states = {"0", "2", "3"};
		for (String state : states) {
			server.setRealNameState(TestSupport.USER, state);
			// setup runs create, start and resume, so each pass sends its own profile request with
			// the state just set on the server.
			MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
			waitForProfile(state);
			ImageView icon = actionBarIcon(main);
			showTab(2);
			tap(icon);
			if (state.equals("0")) {
				assertEquals(RealNameCheckBefore.class.getName(), TestSupport.next(main).getComponent().getClassName());
			} else {
				assertEquals(state.equals("2") ? "实名认证申请中，请耐心等待" : "实名认证申请失败，请重新申请", ShadowToast.getTextOfLatestToast());
				assertNull(shadowOf(main).getNextStartedActivity());
			}
		}
	}

	@Test
	public void backOnceWarnsAndOnlyASecondBackWithinTwoSecondsExits() throws Exception {
		MainTabActivity main = TestSupport.loginToMainTabs();
		// onKeyDown is called directly with a back key-down event, not through event dispatch.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(main.getString(R.string.twicebackexit), ShadowToast.getTextOfLatestToast());
		assertTrue(main.isExit); // a second back now would call System.exit, which would end the test JVM
		assertFalse(main.isFinishing());
		// Advancing the main looper by two seconds runs the work posted with that delay, after
		// which isExit must be false again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertFalse(main.isExit);
	}

	/**
	 * Cancelling leaves the login data in place, with SNO still stored. Confirming empties LOGINED
	 * and USERINFO, finishes the screen and returns to login with FLAG_ACTIVITY_CLEAR_TOP.
	 */
	@Test
	public void logOutAsksFirstThenClearsTheAccountAndReturnsToLogin() throws Exception {
		MainTabActivity main = TestSupport.loginToMainTabs();
		waitForProfile("1");
		showTab(3);
		tap(main.findViewById(R.id.exit_system_btn));
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("是否确认退出当前账户？", text(ask, R.id.custom_dialog_message));
		tap(ask.findViewById(R.id.custom_dialog_negative));
		assertFalse(ask.isShowing());
		assertTrue(prefs("LOGINED").contains("SNO"));

		tap(main.findViewById(R.id.exit_system_btn));
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive));
		Intent toLogin = TestSupport.next(main);
		assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
		// This is a bitwise test, so other flags on the intent do not matter.
		assertTrue((toLogin.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(main.isFinishing());
		assertTrue(prefs("LOGINED").getAll().isEmpty());
		assertTrue(prefs("USERINFO").getAll().isEmpty());

		// the next login finds no gesture settings and asks for a new gesture
		Intent next = TestSupport.login(TestSupport.USER, TestSupport.PASSWORD);
		assertEquals(UnlockGesturePasswordActivity.class.getName(), next.getComponent().getClassName());
	}
}
