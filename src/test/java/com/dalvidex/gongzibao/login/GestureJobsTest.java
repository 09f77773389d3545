/*
 * Tests the nine-cell gesture lock: setting it at a first login, unlocking at a later one,
 * counting down wrong tries, changing it from the more tab, the forget and change-account dialogs,
 * and the toggle that turns it off and on. The shared state is the pattern held by the
 * application's LockPatternUtils and the flags in the LOGINED preferences (LoginStatus,
 * UseNineLock, SetNineLock, BootNineLock); loginToLockScreen seeds both so that a login lands on
 * the unlock screen. Each screen is launched from the intent its predecessor started, read with
 * next, so the steps follow the app's own navigation.
 */
package com.dalvidex.gongzibao.login;

import static com.dalvidex.gongzibao.TestSupport.cells;
import static com.dalvidex.gongzibao.TestSupport.drawPattern;
import static com.dalvidex.gongzibao.TestSupport.launch;
import static com.dalvidex.gongzibao.TestSupport.next;
import static com.dalvidex.gongzibao.TestSupport.prefs;
import static com.dalvidex.gongzibao.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ToggleButton;

import com.dalvidex.gongzibao.BackendTest;
import com.dalvidex.gongzibao.MainTabActivity;
import com.dalvidex.gongzibao.R;
import com.dalvidex.gongzibao.TestSupport;
import com.dalvidex.gongzibao.application.MoneyApplication;
import com.dalvidex.gongzibao.login.nielock.CloseCheckGesturePasswordActivity;
import com.dalvidex.gongzibao.login.nielock.UnlockGesturePasswordActivity;
import com.dalvidex.gongzibao.login.nielock.UpdateGesturePasswordActivity;
import com.dalvidex.gongzibao.public_message.PublicMsg;
import com.dalvidex.gongzibao.tools.SharePre;
import com.dalvidex.gongzibao.widget.ninelock.LockPatternUtils;
import com.dalvidex.gongzibao.widget.ninelock.LockPatternView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The gesture lock: unlock at a later login, change it, forget it, change account, turn it off and on (J12–J16, J64). */
@RunWith(RobolectricTestRunner.class)
public class GestureJobsTest extends BackendTest {

	/**
	 * OLD has four cells, the fewest accepted, since the three-cell attempts below are refused;
	 * OLD is stored before a test and NEW is drawn as its replacement.
	 */
	private static final int[] OLD = {0, 3, 6, 7};
	private static final int[] NEW = {2, 4, 6, 7, 8};

	/**
	 * Goes through the application singleton, so patterns saved or checked here are the ones the
	 * screens use.
	 */
	private static LockPatternUtils lock() {
		return MoneyApplication.getInstance().getLockPatternUtils();
	}

	private static LockPatternView grid(Activity screen) {
		return (LockPatternView) screen.findViewById(R.id.gesturepwd_unlock_lockview);
	}

	private static String prompt(Activity screen) {
		return TestSupport.text(screen, R.id.gesturepwd_unlock_text);
	}

	/** The lock screen of a login on a device where the OLD gesture was set at an earlier login. */
	private static UnlockGesturePasswordActivity loginToLockScreen() throws Exception {
		// Saves OLD first so the unlock screen has a pattern to compare against.
		lock().saveLockPattern(cells(OLD));
		SharePre shp = prefs("LOGINED");
		shp.put("LoginStatus", 1);
		shp.put("UseNineLock", 1);
		shp.put("SetNineLock", 1);
		// The flags must be committed before the login below, which reads these preferences.
		shp.commit();
		return launch(TestSupport.login(TestSupport.USER, TestSupport.PASSWORD));
	}

	/** Unlocks with the OLD gesture and opens the 更多 tab. */
	private static ActivityController<MainTabActivity> unlockToMoreTab() throws Exception {
		UnlockGesturePasswordActivity screen = loginToLockScreen();
		drawPattern(grid(screen), OLD);
		// Built with a controller rather than launch so tests can later pause and resume the main
		// screen.
		ActivityController<MainTabActivity> main = Robolectric.buildActivity(MainTabActivity.class, next(screen)).setup();
		TestSupport.showTab(3);
		return main;
	}

	private static void confirm(String message) {
		// Takes the most recent AlertDialog, so this must run right after the click that raised
		// it; idling after the positive button lets the resulting navigation happen before the
		// caller reads next.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(message, shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.idle();
	}

	@Test
	public void aLaterLoginUnlocksWithTheGestureDrawnAtTheFirst() throws Exception {
		// With no pattern saved, the first login goes to drawing a new one, which must be drawn
		// twice to match.
		UnlockGesturePasswordActivity first = launch(TestSupport.login(TestSupport.USER, TestSupport.PASSWORD));
		drawPattern(grid(first), NEW);
		assertEquals("请再次绘制手势密码", prompt(first));
		drawPattern(grid(first), NEW);
		assertEquals(1, prefs("LOGINED").getInt("UseNineLock", 0));
		assertEquals(MainTabActivity.class.getName(), next(first).getComponent().getClassName());

		// The second login shows the unlock prompt instead of the set-up prompt, and NEW, saved at
		// the first login, opens it.
		UnlockGesturePasswordActivity later = launch(TestSupport.login(TestSupport.USER, TestSupport.PASSWORD));
		assertEquals("请绘制手势密码", prompt(later));
		drawPattern(grid(later), NEW);
		assertEquals(MainTabActivity.class.getName(), next(later).getComponent().getClassName());
		assertTrue(later.isFinishing());
	}

	@Test
	public void aWrongUnlockPatternCountsDownTheTries() throws Exception {
		UnlockGesturePasswordActivity screen = loginToLockScreen();
		// Each wrong pattern lowers the tries left by one, from 4 to 3, and the right pattern
		// still unlocks before they run out.
		drawPattern(grid(screen), 3, 4, 5, 8);
		assertEquals("密码错误，还可以再输入4次", prompt(screen));
		drawPattern(grid(screen), 3, 4, 5, 8);
		assertEquals("密码错误，还可以再输入3次", prompt(screen));
		drawPattern(grid(screen), OLD);
		assertEquals(MainTabActivity.class.getName(), next(screen).getComponent().getClassName());
	}

	@Test
	public void theMoreTabChangesTheGestureAfterTheOldOneIsDrawn() throws Exception {
		MainTabActivity main = unlockToMoreTab().get();
		View row = main.findViewById(R.id.setting_nielock_password);
		assertEquals(View.VISIBLE, row.getVisibility());
		row.performClick();
		UpdateGesturePasswordActivity update = launch(next(main));
		// The three-cell pattern is refused by toast without costing a try: the wrong pattern that
		// follows still reports four tries left, as a first miss does.
		drawPattern(grid(update), 0, 1, 2);
		assertEquals("输入长度不够，请重试", ShadowToast.getTextOfLatestToast());
		drawPattern(grid(update), 8, 7, 6, 3);
		assertEquals("密码错误，还可以再输入4次", prompt(update));
		// Drawing OLD leads to the draw screen with isChangePass set, and SetNineLock drops to 0
		// until a new pattern is saved.
		drawPattern(grid(update), OLD);
		Intent change = next(update);
		assertTrue(change.getBooleanExtra("isChangePass", false));
		assertEquals(0, prefs("LOGINED").getInt("SetNineLock", -1));
		assertTrue(update.isFinishing());

		// After a short pattern, NEW, then a mismatch, the pair starts over, so NEW is drawn twice
		// more before it is saved.
		UnlockGesturePasswordActivity draw = launch(change);
		drawPattern(grid(draw), 0, 1, 2);
		assertEquals("至少连接4个点，请重新绘制", prompt(draw));
		drawPattern(grid(draw), NEW);
		assertEquals("请再次绘制手势密码", prompt(draw));
		drawPattern(grid(draw), 0, 1, 2, 5);
		assertEquals("与上次绘制不一致，请重新绘制", prompt(draw));
		drawPattern(grid(draw), NEW);
		drawPattern(grid(draw), NEW);
		// The new pattern replaces the old one; OLD no longer checks.
		assertTrue(lock().checkPattern(cells(NEW)));
		assertFalse(lock().checkPattern(cells(OLD)));
		assertEquals(1, prefs("LOGINED").getInt("SetNineLock", -1));
		assertTrue(draw.isFinishing());
		assertNull(shadowOf(draw).getNextStartedActivity()); // back to the settings, not a second main screen
	}

	@Test
	public void aForgottenGestureLeadsToLoginAndThenANewGesture() throws Exception {
		MainTabActivity main = unlockToMoreTab().get();
		main.findViewById(R.id.setting_nielock_password).performClick();
		UpdateGesturePasswordActivity update = launch(next(main));
		// The forget link raises a confirmation; after OK, UseNineLock is 0 and login is started
		// with CLEAR_TOP, so activities above an existing login screen are cleared.
		update.findViewById(R.id.gesturepwd_unlock_forget).performClick();
		confirm("忘记手势密码,请重新登录");
		Intent toLogin = next(update);
		assertTrue((toLogin.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertEquals(0, prefs("LOGINED").getInt("UseNineLock", -1));

		// Logging in again with UseNineLock at 0 leads to drawing a new pattern twice.
		LoginActivity login = launch(toLogin);
		type(login, R.id.phone_num, TestSupport.USER);
		type(login, R.id.password, TestSupport.PASSWORD);
		login.findViewById(R.id.loginButton).performClick();
		UnlockGesturePasswordActivity draw = launch(next(login));
		drawPattern(grid(draw), NEW);
		assertEquals("请再次绘制手势密码", prompt(draw));
		drawPattern(grid(draw), NEW);
		assertEquals(MainTabActivity.class.getName(), next(draw).getComponent().getClassName());
		assertTrue(lock().checkPattern(cells(NEW)));
	}

	@Test
	public void changingAccountOnTheLockScreenLeadsToLoginForAnotherUser() throws Exception {
		UnlockGesturePasswordActivity screen = loginToLockScreen();
		// Changing account keeps the saved pattern, so another user logging in on this device
		// unlocks with OLD.
		screen.findViewById(R.id.gesturepwd_change_user).performClick();
		confirm("更换账号，您需要重新登录");
		Intent toLogin = next(screen);
		assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
		assertTrue((toLogin.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(screen.isFinishing());
		assertEquals(1, prefs("LOGINED").getInt("UseNineLock", -1)); // no preference is reset

		UnlockGesturePasswordActivity other = launch(TestSupport.login("13900139000", "654321"));
		drawPattern(grid(other), OLD);
		assertEquals(MainTabActivity.class.getName(), next(other).getComponent().getClassName());
		// The static PublicMsg.userid now holds the second account's id.
		assertEquals("10002", PublicMsg.userid);
	}

	@Test
	public void theMoreTabTurnsTheLockOffThroughTheGestureAndOnAgain() throws Exception {
		ActivityController<MainTabActivity> controller = unlockToMoreTab();
		MainTabActivity main = controller.get();
		ToggleButton toggle = (ToggleButton) main.findViewById(R.id.personnal_switchButton);
		View row = main.findViewById(R.id.setting_nielock_password);
		assertTrue(toggle.isChecked());

		// The test pauses and resumes the main screen after each attempt to bring the toggle up to
		// date.
		toggle.performClick();
		assertEquals(CloseCheckGesturePasswordActivity.class.getName(), next(main).getComponent().getClassName());
		controller.pause().resume(); // backed out without drawing: the lock stays on
		assertTrue(toggle.isChecked());
		assertTrue(prefs("LOGINED").getBoolean("BootNineLock", false));

		toggle.performClick();
		CloseCheckGesturePasswordActivity check = launch(next(main));
		// A wrong pattern on the check screen costs a try and leaves BootNineLock true.
		drawPattern(grid(check), 8, 5, 2, 1);
		assertEquals("密码错误，还可以再输入4次", prompt(check));
		assertTrue(prefs("LOGINED").getBoolean("BootNineLock", false));
		// OLD on the check screen turns the lock off: after resume the toggle is unchecked, the
		// change-gesture row is hidden, and a fresh login goes straight to the main tabs.
		drawPattern(grid(check), OLD);
		controller.pause().resume();
		assertFalse(toggle.isChecked());
		assertEquals(View.GONE, row.getVisibility());
		assertEquals(MainTabActivity.class.getName(),
				TestSupport.login(TestSupport.USER, TestSupport.PASSWORD).getComponent().getClassName());

		// Turning the lock back on needs no gesture and starts no screen; BootNineLock and the row
		// return at once.
		toggle.performClick();
		assertTrue(prefs("LOGINED").getBoolean("BootNineLock", false));
		assertEquals(View.VISIBLE, row.getVisibility());
		assertNull(shadowOf(main).getNextStartedActivity());
	}
}
