package com.dalvidex.gongzibao.login;

import static com.dalvidex.gongzibao.TestSupport.launch;
import static com.dalvidex.gongzibao.TestSupport.next;
import static com.dalvidex.gongzibao.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.dalvidex.gongzibao.R;
import com.dalvidex.gongzibao.TestSupport;
import com.dalvidex.gongzibao.login.nielock.UnlockGesturePasswordActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** Forgotten password: a reset code, the number verified with it, a new password, then a login with it (J9–J11). */
@RunWith(RobolectricTestRunner.class)
public class ResetPasswordJobsTest {

	private BackendServer server;

	@Before
	public void setUp() {
		server = TestSupport.startServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static String tap(Activity activity, int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void aUserResetsThePasswordWithATextedCodeAndLogsInWithTheNewOne() throws Exception {
		SmsFindPasswordActivity sms = Robolectric.buildActivity(SmsFindPasswordActivity.class).setup().get();
		type(sms, R.id.phone_num, TestSupport.USER);
		tap(sms, R.id.get_sms_btn);
		TestSupport.waitFor("the reset code", () -> server.lastSmsCode(TestSupport.USER) != null);
		String code = server.lastSmsCode(TestSupport.USER);
		type(sms, R.id.sms_code, code);
		tap(sms, R.id.check_phone_btn);
		Intent toReset = next(sms);
		assertEquals(TestSupport.USER, toReset.getExtras().getString("phone_num"));
		assertEquals(code, toReset.getExtras().getString("sms_code"));

		FindPasswordActivity reset = launch(toReset);
		type(reset, R.id.password1, "newpass1");
		type(reset, R.id.password2, "newpass1");
		tap(reset, R.id.registerButton);
		LoginActivity login = launch(next(reset));

		type(login, R.id.phone_num, TestSupport.USER);
		type(login, R.id.password, TestSupport.PASSWORD);
		login.findViewById(R.id.loginButton).performClick();
		TestSupport.waitFor("the old password refused", () -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		Intent afterLogin = TestSupport.login(TestSupport.USER, "newpass1");
		assertEquals(UnlockGesturePasswordActivity.class.getName(), afterLogin.getComponent().getClassName());
	}

	@Test
	public void theResetScreensCheckTheNumberTheCodeAndThePasswords() throws Exception {
		SmsFindPasswordActivity sms = Robolectric.buildActivity(SmsFindPasswordActivity.class).setup().get();
		type(sms, R.id.phone_num, " ");
		assertEquals("请先填写手机号", tap(sms, R.id.get_sms_btn));
		assertEquals("请先填写手机号", tap(sms, R.id.check_phone_btn));
		type(sms, R.id.phone_num, "138001380001x");
		assertEquals("手机格式不正确", tap(sms, R.id.get_sms_btn));
		type(sms, R.id.phone_num, TestSupport.USER);
		assertEquals("请输入验证码", tap(sms, R.id.check_phone_btn));
		assertNull(shadowOf(sms).getNextStartedActivity());

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FindPasswordActivity.class);
		intent.putExtra("phone_num", TestSupport.USER);
		intent.putExtra("sms_code", "123456");
		FindPasswordActivity reset = launch(intent);
		type(reset, R.id.password1, "");
		assertEquals("密码不能为空", tap(reset, R.id.registerButton));
		type(reset, R.id.password1, "newpass1");
		assertEquals("确认密码不能为空", tap(reset, R.id.registerButton));
		type(reset, R.id.password1, "newp1");
		type(reset, R.id.password2, "newpass1");
		assertEquals("密码长度小于6,请重新输入", tap(reset, R.id.registerButton));
		type(reset, R.id.password1, "newpass1");
		type(reset, R.id.password2, "newp1");
		assertEquals("确认密码长度小于6,请重新输入", tap(reset, R.id.registerButton));
		type(reset, R.id.password2, "newpass2");
		assertEquals("两次密码不相同,请重新输入密码", tap(reset, R.id.registerButton));
		assertNull(shadowOf(reset).getNextStartedActivity());
	}
}
