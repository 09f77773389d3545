package com.dalvidex.gongzibao;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;

import com.dalvidex.gongzibao.login.LoginActivity;
import com.dalvidex.gongzibao.public_message.PublicMsg;
import com.dalvidex.gongzibao.tools.SharePre;
import com.dalvidex.gongzibao.widget.ninelock.LockPatternView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;

import backend.BackendServer;

/** Test helpers: a fresh backend replacement per test, and waiting on the main looper for its replies. */
public final class TestSupport {

	public static final String USER = "13800138000";
	public static final String PASSWORD = "123456";

	private TestSupport() {
	}

	/** Starts the backend replacement on a free port and points the app at it, logged out. */
	public static BackendServer startServer() {
		BackendServer server = BackendServer.start(0);
		PublicMsg.BASEURL = server.getBaseUrl();
		PublicMsg.userid = "";
		PublicMsg.User_CanUseMoney = "0";
		return server;
	}

	/** Idles the main looper until the condition holds: network replies are posted to it. */
	public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long deadline = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("timed out waiting for " + what);
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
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
		shadowOf(Looper.getMainLooper()).idle();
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
		type(login, R.id.phone_num, user);
		type(login, R.id.password, password);
		login.findViewById(R.id.loginButton).performClick();
		return next(login);
	}

	/** Logs in with the gesture lock turned off, and opens the main tabs. */
	public static MainTabActivity loginToMainTabs() throws Exception {
		SharePre logined = new SharePre(org.robolectric.RuntimeEnvironment.getApplication(), "LOGINED", PublicMsg.MODE);
		logined.put("BootNineLock", false);
		logined.commit();
		return launch(login(USER, PASSWORD));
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
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Gesture cells by number (row * 3 + column). */
	public static List<LockPatternView.Cell> cells(int... numbers) {
		List<LockPatternView.Cell> cells = new ArrayList<LockPatternView.Cell>();
		for (int n : numbers) {
			cells.add(LockPatternView.Cell.of(n / 3, n % 3));
		}
		return cells;
	}
}
