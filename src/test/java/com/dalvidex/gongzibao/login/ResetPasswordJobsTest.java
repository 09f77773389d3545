/*
 * Tests the password reset: SmsFindPasswordActivity gets a code for an existing number and checks
 * it, FindPasswordActivity sets the new password, and login then refuses the old password and
 * accepts the new one. As in registration, the code is read back from the server and the phone and
 * code pass between screens as extras. The second test builds that intent itself to check the
 * password screen alone.
 */
package com.dalvidex.gongzibao.login;

import static com.dalvidex.gongzibao.TestSupport.launch;
import static com.dalvidex.gongzibao.TestSupport.next;
import static com.dalvidex.gongzibao.TestSupport.tap;
import static com.dalvidex.gongzibao.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dalvidex.gongzibao.BackendTest;
import com.dalvidex.gongzibao.R;
import com.dalvidex.gongzibao.TestSupport;
import com.dalvidex.gongzibao.login.nielock.UnlockGesturePasswordActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Forgotten password: a reset code, the number verified with it, a new password, then a login with it (J9–J11). */
@RunWith(RobolectricTestRunner.class)
public class ResetPasswordJobsTest extends BackendTest {

	@Test
	public void aUserResetsThePasswordWithATextedCodeAndLogsInWithTheNewOne() throws Exception {
		SmsFindPasswordActivity sms = Robolectric.buildActivity(SmsFindPasswordActivity.class).setup().get();
		type(sms, R.id.phone_num, TestSupport.USER);
		tap(sms, R.id.get_sms_btn);
		// Polls until the server has recorded a code for USER, since no toast is awaited before
		// the code is read.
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
		// Saving the new password leads back to the login screen.
		LoginActivity login = launch(next(reset));

		type(login, R.id.phone_num, TestSupport.USER);
		type(login, R.id.password, TestSupport.PASSWORD);
		login.findViewById(R.id.loginButton).performClick();
		TestSupport.waitForToast("密码错误"); // the old password is refused
		// login drives a full sign-in and returns the intent it led to; a first-time gesture
		// screen here shows the new password was accepted.
		Intent afterLogin = TestSupport.login(TestSupport.USER, "newpass1");
		assertEquals(UnlockGesturePasswordActivity.class.getName(), afterLogin.getComponent().getClassName());
		assertNoPasswordInRequestLog();
	}

	@Test
	public void theResetScreensCheckTheNumberTheCodeAndThePasswords() throws Exception {
		SmsFindPasswordActivity sms = Robolectric.buildActivity(SmsFindPasswordActivity.class).setup().get();
		// The helper gets a blank number and a thirteen-character one ending in x.
		TestSupport.assertPhoneAndCodeChecks(sms, " ", "138001380001x");
		assertNull(shadowOf(sms).getNextStartedActivity());

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FindPasswordActivity.class);
		intent.putExtra("phone_num", TestSupport.USER);
		intent.putExtra("sms_code", "123456");
		FindPasswordActivity reset = launch(intent);
		// Clears the first password field before the helper runs its checks.
		type(reset, R.id.password1, "");
		TestSupport.assertNewPasswordChecks(reset, "newpass1", "newp1", "newpass2");
		assertNull(shadowOf(reset).getNextStartedActivity());
	}
}
