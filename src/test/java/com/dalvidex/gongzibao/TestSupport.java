package com.dalvidex.gongzibao;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvidex.gongzibao.Inbox.activity.Inbox_Avtivity;
import com.dalvidex.gongzibao.login.LoginActivity;
import com.dalvidex.gongzibao.public_message.PublicMsg;
import com.dalvidex.gongzibao.tools.MD5;
import com.dalvidex.gongzibao.tools.SharePre;
import com.dalvidex.gongzibao.tools.listview_refresh.PullToRefreshListView;
import com.dalvidex.gongzibao.widget.ninelock.LockPatternView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** Test helpers: a fresh backend replacement per test, and waiting on the main looper for its replies. */
public final class TestSupport {

	public static final String USER = "13800138000";
	public static final String PASSWORD = "123456";

	private TestSupport() {
	}

	/** Starts the backend replacement on a free port and points the app at it, logged out, with no code copied in the inbox. */
	public static BackendServer startServer() {
		BackendServer server = BackendServer.start(0);
		PublicMsg.BASEURL = server.getBaseUrl();
		PublicMsg.userid = "";
		PublicMsg.User_CanUseMoney = "0";
		Inbox_Avtivity.Reserve_Code = null;
		return server;
	}

	/**
	 * Idles the main looper until the condition holds: network replies are posted to it. Its clock runs 100 ms a pass,
	 * so that delayed posts fire too (screens start loading with doPullRefreshing(true, 500)).
	 */
	public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long deadline = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("timed out waiting for " + what);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(10);
		}
		idle();
	}

	/** Runs what is due on the main looper now, without moving its clock. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void waitForToast(final String text) throws Exception {
		waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The app's preferences file of that name (LOGINED, USERINFO, ...). */
	public static SharePre prefs(String file) {
		return new SharePre(RuntimeEnvironment.getApplication(), file, PublicMsg.MODE);
	}

	/** The Authorization header of the app's session, as the app signs its calls. */
	public static String appAuthorization() {
		SharePre logined = prefs("LOGINED");
		return MD5.GetMD5Code(logined.getString("SNO", "") + ":" + logined.getString("SECRET", ""));
	}

	/** The screen that the activity started last, taken off its list. */
	public static Intent next(Activity activity) throws Exception {
		waitFor("a screen to be started", () -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Creates, starts and resumes the screen that the intent names, as the system would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T launch(Intent intent) throws Exception {
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return activity;
	}

	/** Taps a field, as a user does before typing, and types the text into it. */
	public static void type(Activity activity, int id, String text) {
		EditText field = (EditText) activity.findViewById(id);
		field.requestFocus();
		shadowOf(activity).setCurrentFocus(field); // Robolectric keeps the activity's focus in its shadow
		field.setText(text);
	}

	/** Types the account into the login screen and taps 登录; returns the screen that it opens next. */
	public static Intent login(String user, String password) throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		while (shadowOf(login).getNextStartedActivity() != null); // next() takes what this login opens, not an earlier screen
		type(login, R.id.phone_num, user);
		type(login, R.id.password, password);
		login.findViewById(R.id.loginButton).performClick();
		return next(login);
	}

	/** Taps the view with the id and returns the text of the toast shown last. */
	public static String tap(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
		return ShadowToast.getTextOfLatestToast();
	}

	/** The checks of the phone field and the code field that the SMS screens of registering and of a reset make. */
	public static void assertPhoneAndCodeChecks(Activity sms, String blank, String malformed) {
		type(sms, R.id.phone_num, blank);
		assertEquals("请先填写手机号", tap(sms, R.id.get_sms_btn));
		assertEquals("请先填写手机号", tap(sms, R.id.check_phone_btn));
		type(sms, R.id.phone_num, malformed);
		assertEquals("手机格式不正确", tap(sms, R.id.get_sms_btn));
		type(sms, R.id.phone_num, USER);
		assertEquals("请输入验证码", tap(sms, R.id.check_phone_btn));
	}

	/** The checks of a new password and its repeat that the register and the reset screens make. */
	public static void assertNewPasswordChecks(Activity screen, String password, String tooShort, String other) {
		assertEquals("密码不能为空", tap(screen, R.id.registerButton));
		type(screen, R.id.password1, password);
		assertEquals("确认密码不能为空", tap(screen, R.id.registerButton));
		type(screen, R.id.password1, tooShort);
		type(screen, R.id.password2, password);
		assertEquals("密码长度小于6,请重新输入", tap(screen, R.id.registerButton));
		type(screen, R.id.password1, password);
		type(screen, R.id.password2, tooShort);
		assertEquals("确认密码长度小于6,请重新输入", tap(screen, R.id.registerButton));
		type(screen, R.id.password2, other);
		assertEquals("两次密码不相同,请重新输入密码", tap(screen, R.id.registerButton));
	}

	/** Turns the gesture lock off, so that a login opens the main tabs at once. */
	public static void turnOffGestureLock() {
		SharePre logined = prefs("LOGINED");
		logined.put("BootNineLock", false);
		logined.commit();
	}

	/** Logs in with the gesture lock turned off, and opens the main tabs. */
	public static MainTabActivity loginToMainTabs() throws Exception {
		return loginToMainTabs(USER, PASSWORD);
	}

	/** Logs the account in with the gesture lock turned off, and opens the main tabs. */
	public static MainTabActivity loginToMainTabs(String user, String password) throws Exception {
		turnOffGestureLock();
		return launch(login(user, password));
	}

	/** Logs in to the main tabs and waits until UserInfo has filled a fresh USERINFO. */
	public static MainTabActivity loginToMainTabsWithProfile() throws Exception {
		SharePre info = prefs("USERINFO");
		info.clear();
		info.commit();
		MainTabActivity main = loginToMainTabs();
		waitFor("the profile", () -> prefs("USERINFO").getString("validatoridcardno", "").length() > 0);
		return main;
	}

	/** Logs in, waits for the profile and shows the 更多 tab. */
	public static MainTabActivity openMoreTab() throws Exception {
		MainTabActivity main = loginToMainTabsWithProfile();
		showTab(3);
		return main;
	}

	/** Shows the main tab of that index (0 首页, 1 产品列表, 2 我的理财, 3 更多). */
	public static void showTab(int index) {
		MainTabActivity.mTabHost.setCurrentTab(index);
		idle();
	}

	/** Taps a row of the 我的理财 tab and returns the screen it starts. */
	public static Intent openFromWealthTab(MainTabActivity main, int row) throws Exception {
		showTab(2);
		main.findViewById(row).performClick();
		return next(main);
	}

	/** The icon at the right of the main screen's action bar, which each tab gives its own job. */
	public static ImageView actionBarIcon(MainTabActivity main) {
		return (ImageView) main.findViewById(R.id.main_slidement_actionbar).findViewById(R.id.main_actionbar_right_icon);
	}

	/** Drags a finger over the gesture grid through the given cells (row * 3 + column). */
	public static void drawPattern(LockPatternView view, int... cells) {
		long time = SystemClock.uptimeMillis();
		float cellW = (view.getWidth() - view.getPaddingLeft() - view.getPaddingRight()) / 3f;
		float cellH = (view.getHeight() - view.getPaddingTop() - view.getPaddingBottom()) / 3f;
		for (int i = 0; i < cells.length; i++) {
			float x = view.getPaddingLeft() + (cells[i] % 3 + 0.5f) * cellW;
			float y = view.getPaddingTop() + (cells[i] / 3 + 0.5f) * cellH;
			int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			view.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 20, action, x, y, 0));
			if (i == cells.length - 1) {
				view.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 20 + 10, MotionEvent.ACTION_UP, x, y, 0));
			}
		}
		idle();
	}

	/** Gesture cells by number (row * 3 + column). */
	public static List<LockPatternView.Cell> cells(int... numbers) {
		List<LockPatternView.Cell> cells = new ArrayList<LockPatternView.Cell>();
		for (int n : numbers) {
			cells.add(LockPatternView.Cell.of(n / 3, n % 3));
		}
		return cells;
	}

	/** A touch event of the action at (x, y) on the view. */
	public static void touch(View view, int action, float x, float y) {
		long time = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0));
	}

	/** A finger put down on the view and lifted: a tap as the view's touch handling sees it. */
	public static void fingerTap(View view) {
		touch(view, MotionEvent.ACTION_DOWN, 10, 10);
		touch(view, MotionEvent.ACTION_UP, 10, 10);
		idle();
	}

	/** Drags a finger down the view, well past its header, and lets go. */
	public static void pullDown(View view) {
		touch(view, MotionEvent.ACTION_DOWN, 10, 10);
		touch(view, MotionEvent.ACTION_MOVE, 10, 60);
		touch(view, MotionEvent.ACTION_MOVE, 10, 600);
		touch(view, MotionEvent.ACTION_UP, 10, 600);
	}

	public static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	public static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/** All texts shown under the view, in order, each followed by |. */
	public static String texts(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString() + "|";
		}
		StringBuilder b = new StringBuilder();
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View child = ((ViewGroup) view).getChildAt(i);
				if (child.getVisibility() == View.VISIBLE) {
					b.append(texts(child));
				}
			}
		}
		return b.toString();
	}

	/** The list inside the screen's pull-to-refresh view of that id. */
	public static ListView refreshableList(Activity screen, int id) {
		return ((PullToRefreshListView) screen.findViewById(id)).getRefreshableView();
	}

	/** The rows of the list, without its load-more footer. */
	public static int rows(ListView list) {
		return list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	/** Waits until the list holds that many rows, its load-more footer aside. */
	public static ListView waitForRows(final ListView list, final int count) throws Exception {
		waitFor(count + " rows", () -> list.getAdapter() != null && rows(list) == count);
		return list;
	}

	/** Waits until the list has its adapter and shows at least that many child views. */
	public static ListView waitForChildren(final ListView list, final int count) throws Exception {
		waitFor(count + " shown rows", () -> list.getAdapter() != null && list.getChildCount() >= count);
		return list;
	}
}
