package com.dalvidex.gongzibao.login;

import static com.dalvidex.gongzibao.TestSupport.launch;
import static com.dalvidex.gongzibao.TestSupport.next;
import static com.dalvidex.gongzibao.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.dalvidex.gongzibao.R;
import com.dalvidex.gongzibao.TestSupport;
import com.dalvidex.gongzibao.public_message.PublicMsg;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** The login screen: its checks, the server's refusal, its two links and back to exit (J2–J5). */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

	private BackendServer server;

	@Before
	public void setUp() {
		server = TestSupport.startServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static boolean dialogShowing() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing();
	}

	private static void tapLogin(LoginActivity login) {
		login.findViewById(R.id.loginButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void anEmptyOrShortFieldIsRefusedWithNoProgressDialogLeftShowing() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.phone_num, "");
		tapLogin(login);
		assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(dialogShowing());

		type(login, R.id.phone_num, TestSupport.USER);
		tapLogin(login);
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());

		type(login, R.id.password, "12345");
		tapLogin(login);
		assertEquals("密码长度小于6,请重新输入", ShadowToast.getTextOfLatestToast());
		assertFalse(dialogShowing());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void aWrongPasswordOrNoNetworkIsToldAndTheProgressDialogCloses() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.phone_num, TestSupport.USER);
		type(login, R.id.password, "654321");
		login.findViewById(R.id.loginButton).performClick();
		assertTrue(dialogShowing());
		TestSupport.waitFor("the server's answer", () -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(dialogShowing());

		PublicMsg.BASEURL = "http://127.0.0.1:1/"; // nothing listens there
		login.findViewById(R.id.loginButton).performClick();
		final String networkError = login.getString(R.string.newWork_error);
		TestSupport.waitFor("the network error", () -> networkError.equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(dialogShowing());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void theRegisterAndForgotPasswordLinksOpenTheirScreens() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.registerText).performClick();
		SmsRegisterActivity register = launch(next(login));
		assertEquals("验证手机", ((TextView) register.findViewById(R.id.content_text)).getText().toString());

		login.findViewById(R.id.findpasswordText).performClick();
		SmsFindPasswordActivity find = launch(next(login));
		assertEquals("找回密码", ((TextView) find.findViewById(R.id.content_text)).getText().toString());
	}

	@Test
	public void backOnceWarnsAndOnlyASecondBackWithinTwoSecondsExits() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(login.getString(R.string.twicebackexit), ShadowToast.getTextOfLatestToast());
		assertTrue(login.isExit); // a second back now would call System.exit, which would end the test JVM
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertFalse(login.isExit);
	}
}
