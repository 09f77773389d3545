/*
 * Tests LoginActivity on its own, each built with Robolectric.buildActivity: the client-side field
 * checks, the server refusing a wrong password, an unreachable server, the register and
 * forgot-password links, and the two-step back to exit. dialogShowing reads the latest dialog to
 * check that the progress dialog opened for a request is closed again after each failure, and the
 * failing tests end by asserting that no next activity was started.
 */
package com.dalvidex.gongzibao.login;

import static com.dalvidex.gongzibao.TestSupport.launch;
import static com.dalvidex.gongzibao.TestSupport.next;
import static com.dalvidex.gongzibao.TestSupport.tap;
import static com.dalvidex.gongzibao.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;

import com.dalvidex.gongzibao.BackendTest;
import com.dalvidex.gongzibao.R;
import com.dalvidex.gongzibao.TestSupport;
import com.dalvidex.gongzibao.public_message.PublicMsg;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The login screen: its checks, the server's refusal, its two links and back to exit (J2–J5). */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest extends BackendTest {

	/**
	 * Null means no dialog has been shown yet, which counts as not showing.
	 */
	private static boolean dialogShowing() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing();
	}

	@Test
	public void anEmptyOrShortFieldIsRefusedWithNoProgressDialogLeftShowing() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// tap's result is compared with the expected message, so each field check is matched in
		// one line.
		type(login, R.id.phone_num, "");
		assertEquals("用户名不能为空", tap(login, R.id.loginButton));
		assertFalse(dialogShowing());

		type(login, R.id.phone_num, TestSupport.USER);
		assertEquals("密码不能为空", tap(login, R.id.loginButton));

		// 12345 has five characters, one fewer than the minimum of six the message names.
		type(login, R.id.password, "12345");
		assertEquals("密码长度小于6,请重新输入", tap(login, R.id.loginButton));
		assertFalse(dialogShowing());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void aWrongPasswordOrNoNetworkIsToldAndTheProgressDialogCloses() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.phone_num, TestSupport.USER);
		type(login, R.id.password, "654321");
		login.findViewById(R.id.loginButton).performClick();
		// The progress dialog is up while the request runs and must be gone once the refusal toast
		// appears.
		assertTrue(dialogShowing());
		TestSupport.waitForToast("密码错误");
		assertFalse(dialogShowing());

		// Points the static BASEURL at a closed loopback port so the next request fails with a
		// connection error and takes the network-error branch.
		PublicMsg.BASEURL = "http://127.0.0.1:1/"; // nothing listens there
		login.findViewById(R.id.loginButton).performClick();
		TestSupport.waitForToast(login.getString(R.string.newWork_error));
		assertFalse(dialogShowing());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void theRegisterAndForgotPasswordLinksOpenTheirScreens() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.registerText).performClick();
		SmsRegisterActivity register = launch(next(login));
		// Each opened screen is identified by its action-bar title.
		assertEquals("验证手机", TestSupport.text(register, R.id.content_text));

		login.findViewById(R.id.findpasswordText).performClick();
		SmsFindPasswordActivity find = launch(next(login));
		assertEquals("找回密码", TestSupport.text(find, R.id.content_text));
	}

	@Test
	public void backOnceWarnsAndOnlyASecondBackWithinTwoSecondsExits() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// onKeyDown is called directly with a back event; the first press only warns and sets
		// isExit.
		login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(login.getString(R.string.twicebackexit), ShadowToast.getTextOfLatestToast());
		assertTrue(login.isExit); // a second back now would call System.exit, which would end the test JVM
		// Advancing the main looper two seconds runs the delayed reset, so isExit is false again
		// and a later back would warn anew.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertFalse(login.isExit);
	}
}
