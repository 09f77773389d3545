package com.dalvidex.gongzibao.Right_Setting;

import static com.dalvidex.gongzibao.TestSupport.launch;
import static com.dalvidex.gongzibao.TestSupport.next;
import static com.dalvidex.gongzibao.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.dalvidex.gongzibao.MainTabActivity;
import com.dalvidex.gongzibao.R;
import com.dalvidex.gongzibao.Right_Setting.Personal_Setting.RealName_Check.RealNameCheckBefore;
import com.dalvidex.gongzibao.Right_Setting.Personal_Setting.RealName_Check.RealNameCheckSuccess;
import com.dalvidex.gongzibao.Right_Setting.Personal_Setting.RealName_Check.RealNameCheckWait;
import com.dalvidex.gongzibao.TestSupport;
import com.dalvidex.gongzibao.public_message.PublicMsg;
import com.dalvidex.gongzibao.tools.SharePre;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** 实名认证: submitting the name and ID number, the waiting screen, and the verified ID row. */
@RunWith(RobolectricTestRunner.class)
public class RealNameJobsTest {

	private BackendServer server;

	@Before
	public void setUp() {
		server = TestSupport.startServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Like TestSupport.waitFor, but lets the main looper's clock run too. */
	private static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long deadline = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("timed out waiting for " + what);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(10);
		}
	}

	private static SharePre userInfo() {
		return new SharePre(RuntimeEnvironment.getApplication(), "USERINFO", PublicMsg.MODE);
	}

	/** Logs in, waits for the fresh profile and opens the 更多 tab. */
	private static MainTabActivity openMoreTab() throws Exception {
		SharePre info = userInfo();
		info.clear();
		info.commit();
		MainTabActivity main = TestSupport.loginToMainTabs();
		waitFor("the profile", () -> userInfo().getString("validatoridcardno", "").length() > 0);
		MainTabActivity.mTabHost.setCurrentTab(3);
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static void waitForToast(final String text) throws Exception {
		waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aSubmittedRealNameWaitsForReviewAndOnceVerifiedTheIdRowShowsIt() throws Exception {
		server.setRealNameState(TestSupport.USER, "0");
		MainTabActivity main = openMoreTab();
		main.findViewById(R.id.check_real_name).performClick();
		RealNameCheckBefore before = launch(next(main));
		type(before, R.id.real_name, "王五");
		type(before, R.id.id_code, "11010519900101123");
		before.findViewById(R.id.submit_name_btn).performClick();
		assertEquals("身份证号位数不足", ShadowToast.getTextOfLatestToast());
		type(before, R.id.id_code, "11010519900101123A");
		before.findViewById(R.id.submit_name_btn).performClick();
		waitForToast("身份证号码格式不正确");
		assertFalse(before.isFinishing());

		type(before, R.id.id_code, "110105199001011234");
		before.findViewById(R.id.submit_name_btn).performClick();
		waitForToast("实名认证已提交，请等待审核");
		assertEquals("2", userInfo().getString("validatoridcardno", ""));
		assertTrue(before.isFinishing());
		Intent wait = next(before);
		assertEquals(RealNameCheckWait.class.getName(), wait.getComponent().getClassName());
		RealNameCheckWait waiting = launch(wait);
		assertEquals("王五", text(waiting, R.id.name_text));
		assertEquals("110105199001011234", text(waiting, R.id.idCode_text));

		// the review passes; the next start shows the verified rows
		server.setRealNameState(TestSupport.USER, "1");
		main = openMoreTab();
		assertEquals("*五", ((TextView) main.findViewById(R.id.realnameText)).getText().toString());
		assertEquals("1101051********11234", ((TextView) main.findViewById(R.id.idcardText)).getText().toString());
		main.findViewById(R.id.binding_idcard).performClick();
		Intent success = next(main);
		assertEquals(RealNameCheckSuccess.class.getName(), success.getComponent().getClassName());
		RealNameCheckSuccess verified = launch(success);
		assertEquals("王五", text(verified, R.id.name_text));
		assertEquals("110105199001011234", text(verified, R.id.idCode_text));
	}
}
