/*
 * Tests the start screen, GuideViewActivity. On a first run it pages to the last of four guide
 * pages, and its start button opens login and finishes the guide. Built a second time in the same
 * test, it goes straight to login, which relies on state that the first pass left behind. The
 * second test logs in so that the app stores an index-ad URL in the INDEXAD preferences and marks
 * the guide as seen. It then checks that a later start shows the ad image before anything is
 * started, and opens login only afterwards.
 */
package com.dalvidex.gongzibao;

import static com.dalvidex.gongzibao.TestSupport.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalvidex.gongzibao.guideview.GuideViewActivity;
import com.dalvidex.gongzibao.login.LoginActivity;
import com.dalvidex.gongzibao.tools.SharePre;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start: the guide on a first run; on a later one the login screen, after the stored index ad if there is one. */
@RunWith(RobolectricTestRunner.class)
public class StartFlowTest extends BackendTest {

	@Test
	public void firstRunShowsTheGuideAndALaterRunGoesStraightToLogin() throws Exception {
		GuideViewActivity guide = Robolectric.buildActivity(GuideViewActivity.class).setup().get();
		ViewPager pages = (ViewPager) guide.findViewById(R.id.guidePages);
		assertEquals(4, pages.getAdapter().getCount());
		// Jumps to the last page (index 3 of 4) without animation.
		pages.setCurrentItem(3, false);
		// Runs the work that the page change posted before the start button is tapped.
		shadowOf(Looper.getMainLooper()).idle();
		guide.findViewById(R.id.guideview_start_button).performClick();
		assertEquals(LoginActivity.class.getName(), next(guide).getComponent().getClassName());
		assertTrue(guide.isFinishing());

		// No reset between the two builds: this start sees what the first one stored.
		GuideViewActivity later = Robolectric.buildActivity(GuideViewActivity.class).setup().get();
		assertEquals(LoginActivity.class.getName(), next(later).getComponent().getClassName());
		assertTrue(later.isFinishing());
	}

	@Test
	public void aLaterStartShowsTheStoredIndexAdAMomentThenOpensLogin() throws Exception {
		TestSupport.loginToMainTabs();
		// Logging in leads the app to fetch the ad. The loop idles until its URL is stored.
		TestSupport.waitFor("the index ad", () -> TestSupport.prefs("INDEXAD").getString("adpic_url", "").length() > 0);
		SharePre guideSeen = TestSupport.prefs("GUIDE");
		// Marks the guide as seen, so this start takes the ad path instead of the guide.
		guideSeen.put("showGuide", false);
		guideSeen.commit();

		GuideViewActivity later = Robolectric.buildActivity(GuideViewActivity.class).setup().get();
		ImageView ad = (ImageView) ((ViewGroup) later.findViewById(android.R.id.content)).getChildAt(0);
		// Nothing is started at once; the ad stays on screen first.
		assertNull(shadowOf(later).peekNextStartedActivity());
		// next() then keeps idling until the delayed start of login.
		TestSupport.waitFor("the ad image", () -> ad.getDrawable() != null);
		assertEquals(LoginActivity.class.getName(), next(later).getComponent().getClassName());
		assertTrue(later.isFinishing());
	}
}
