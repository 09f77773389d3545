package com.dalvidex.gongzibao;

import static com.dalvidex.gongzibao.TestSupport.drawPattern;
import static com.dalvidex.gongzibao.TestSupport.launch;
import static com.dalvidex.gongzibao.TestSupport.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvidex.gongzibao.application.MoneyApplication;
import com.dalvidex.gongzibao.guideview.GuideViewActivity;
import com.dalvidex.gongzibao.login.LoginActivity;
import com.dalvidex.gongzibao.login.nielock.CloseCheckGesturePasswordActivity;
import com.dalvidex.gongzibao.login.nielock.UnlockGesturePasswordActivity;
import com.dalvidex.gongzibao.tools.SharePre;
import com.dalvidex.gongzibao.widget.ninelock.LockPatternView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start: guide, login, the gesture lock and the main tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartFlowTest extends BackendTest {

	@Test
	public void firstRunShowsTheGuideAndALaterRunGoesStraightToLogin() throws Exception {
		GuideViewActivity guide = Robolectric.buildActivity(GuideViewActivity.class).setup().get();
		ViewPager pages = (ViewPager) guide.findViewById(R.id.guidePages);
		assertEquals(4, pages.getAdapter().getCount());
		pages.setCurrentItem(3, false);
		shadowOf(Looper.getMainLooper()).idle();
		guide.findViewById(R.id.guideview_start_button).performClick();
		assertEquals(LoginActivity.class.getName(), next(guide).getComponent().getClassName());
		assertTrue(guide.isFinishing());

		GuideViewActivity later = Robolectric.buildActivity(GuideViewActivity.class).setup().get();
		assertEquals(LoginActivity.class.getName(), next(later).getComponent().getClassName());
		assertTrue(later.isFinishing());
	}

	@Test
	public void aLaterStartShowsTheStoredIndexAdAMomentThenOpensLogin() throws Exception {
		TestSupport.loginToMainTabs();
		TestSupport.waitFor("the index ad", () -> TestSupport.prefs("INDEXAD").getString("adpic_url", "").length() > 0);
		SharePre guideSeen = TestSupport.prefs("GUIDE");
		guideSeen.put("showGuide", false);
		guideSeen.commit();

		GuideViewActivity later = Robolectric.buildActivity(GuideViewActivity.class).setup().get();
		ImageView ad = (ImageView) ((ViewGroup) later.findViewById(android.R.id.content)).getChildAt(0);
		assertNull(shadowOf(later).peekNextStartedActivity());
		TestSupport.waitFor("the ad image", () -> ad.getDrawable() != null);
		assertEquals(LoginActivity.class.getName(), next(later).getComponent().getClassName());
		assertTrue(later.isFinishing());
	}

	@Test
	public void firstLoginDrawsANewGestureTwiceThenOpensTheFourTabs() throws Exception {
		Intent unlock = TestSupport.login(TestSupport.USER, TestSupport.PASSWORD);
		assertEquals(UnlockGesturePasswordActivity.class.getName(), unlock.getComponent().getClassName());
		UnlockGesturePasswordActivity screen = launch(unlock);
		LockPatternView grid = (LockPatternView) screen.findViewById(R.id.gesturepwd_unlock_lockview);
		drawPattern(grid, 0, 1, 2, 5, 8);
		assertEquals("请再次绘制手势密码", ((TextView) screen.findViewById(R.id.gesturepwd_unlock_text)).getText().toString());
		drawPattern(grid, 0, 1, 2, 5, 8);
		assertEquals(1, TestSupport.prefs("LOGINED").getInt("UseNineLock", 0));

		MainTabActivity main = launch(next(screen));
		assertEquals(4, MainTabActivity.mTabHost.getTabWidget().getTabCount());
		assertTrue(MoneyApplication.getInstance().getLockPatternUtils().checkPattern(TestSupport.cells(0, 1, 2, 5, 8)));
	}

	@Test
	public void aWrongUnlockPatternCountsDownTheTries() throws Exception {
		MoneyApplication.getInstance().getLockPatternUtils().saveLockPattern(TestSupport.cells(0, 1, 2, 5));
		SharePre shp = TestSupport.prefs("LOGINED");
		shp.put("LoginStatus", 1);
		shp.put("UseNineLock", 1);
		shp.put("SetNineLock", 1);
		shp.commit();
		UnlockGesturePasswordActivity screen = launch(TestSupport.login(TestSupport.USER, TestSupport.PASSWORD));
		LockPatternView grid = (LockPatternView) screen.findViewById(R.id.gesturepwd_unlock_lockview);
		TextView prompt = (TextView) screen.findViewById(R.id.gesturepwd_unlock_text);
		drawPattern(grid, 3, 4, 5, 8);
		assertEquals("密码错误，还可以再输入4次", prompt.getText().toString());
		drawPattern(grid, 3, 4, 5, 8);
		assertEquals("密码错误，还可以再输入3次", prompt.getText().toString());
		drawPattern(grid, 0, 1, 2, 5);
		assertEquals(MainTabActivity.class.getName(), next(screen).getComponent().getClassName());
	}

	@Test
	public void closeCheckWithTheRightPatternTurnsTheLockOff() throws Exception {
		MoneyApplication.getInstance().getLockPatternUtils().saveLockPattern(TestSupport.cells(6, 7, 8, 5));
		CloseCheckGesturePasswordActivity screen = Robolectric.buildActivity(CloseCheckGesturePasswordActivity.class).setup().get();
		LockPatternView grid = (LockPatternView) screen.findViewById(R.id.gesturepwd_unlock_lockview);
		drawPattern(grid, 0, 1, 2, 5);
		assertTrue(TestSupport.prefs("LOGINED").getBoolean("BootNineLock", true));
		drawPattern(grid, 6, 7, 8, 5);
		assertFalse(TestSupport.prefs("LOGINED").getBoolean("BootNineLock", true));
		assertTrue(screen.isFinishing());
	}
}
