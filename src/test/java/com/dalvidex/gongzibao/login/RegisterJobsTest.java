/*
 * Tests sign-up against the test backend: SmsRegisterActivity requests a code and checks it,
 * RegisterActivity sets the password, and the new account then logs in. The SMS code is read back
 * from the inherited server with lastSmsCode rather than guessed. The verified phone and code
 * travel to RegisterActivity as intent extras, which the third test builds by hand to test the
 * password screen alone.
 */
package com.dalvidex.gongzibao.login;

import static com.dalvidex.gongzibao.TestSupport.launch;
import static com.dalvidex.gongzibao.TestSupport.next;
import static com.dalvidex.gongzibao.TestSupport.tap;
import static com.dalvidex.gongzibao.TestSupport.type;
import static com.dalvidex.gongzibao.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;

import com.dalvidex.gongzibao.BackendTest;
import com.dalvidex.gongzibao.R;
import com.dalvidex.gongzibao.TestSupport;
import com.dalvidex.gongzibao.login.nielock.UnlockGesturePasswordActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Registration: an SMS code, the phone verified with it, the account made, then a login with it (J6–J8). */
@RunWith(RobolectricTestRunner.class)
public class RegisterJobsTest extends BackendTest {

	private static final String MOBILE = "13700137000";

	@Test
	public void aNewUserRegistersWithTheTextedCodeAndLogsIn() throws Exception {
		SmsRegisterActivity sms = Robolectric.buildActivity(SmsRegisterActivity.class).setup().get();
		Button getCode = (Button) sms.findViewById(R.id.get_sms_btn);
		type(sms, R.id.phone_num, MOBILE);
		tap(sms, R.id.get_sms_btn);
		waitForToast("验证码已发送，请注意查收");
		assertTrue(getCode.getText().toString().endsWith("秒")); // the 60 s countdown runs
		// The code sent to MOBILE, read back from the test server.
		String code = server.lastSmsCode(MOBILE);

		// A wrong code of the same length made by changing the first digit: 482913 becomes 982913
		// and 935120 becomes 035120, so it can never equal the real code.
		type(sms, R.id.sms_code, (code.charAt(0) == '9' ? "0" : "9") + code.substring(1));
		tap(sms, R.id.check_phone_btn);
		waitForToast("验证码错误");
		assertNull(shadowOf(sms).getNextStartedActivity());

		type(sms, R.id.sms_code, code);
		tap(sms, R.id.check_phone_btn);
		// The correct code starts RegisterActivity with the phone and code as extras.
		Intent toRegister = next(sms);
		assertEquals(MOBILE, toRegister.getExtras().getString("phone_num"));
		assertEquals(code, toRegister.getExtras().getString("sms_code"));

		RegisterActivity register = launch(toRegister);
		type(register, R.id.password1, "abc123");
		type(register, R.id.password2, "abc123");
		// The agreement box must be ticked or registration is refused, as the third test checks.
		register.findViewById(R.id.agree_check_box).performClick();
		tap(register, R.id.registerButton);
		Intent toLogin = next(register);
		assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
		assertEquals("注册成功，请登录", ShadowToast.getTextOfLatestToast());

		Intent afterLogin = TestSupport.login(MOBILE, "abc123");
		// A new account has no gesture yet, so its first login goes to the gesture screen.
		assertEquals(UnlockGesturePasswordActivity.class.getName(), afterLogin.getComponent().getClassName());
		assertNoPasswordInRequestLog();
	}

	@Test
	public void theSmsScreenChecksThePhoneAndTheCodeAndStopsTheCountdownForAKnownNumber() throws Exception {
		SmsRegisterActivity sms = Robolectric.buildActivity(SmsRegisterActivity.class).setup().get();
		Button getCode = (Button) sms.findViewById(R.id.get_sms_btn);
		// The shared helper gets a blank number and a ten-digit one.
		TestSupport.assertPhoneAndCodeChecks(sms, "  ", "1380013800");
		type(sms, R.id.sms_code, "123456");
		// Eleven digits starting with 2 is refused as a bad format, so length alone does not pass
		// a number.
		type(sms, R.id.phone_num, "23800138000");
		assertEquals("手机格式不正确", tap(sms, R.id.check_phone_btn));
		assertNull(shadowOf(sms).getNextStartedActivity());

		// USER already has an account, so the code request fails and the button returns to its
		// label and stays clickable instead of counting down.
		type(sms, R.id.phone_num, TestSupport.USER);
		tap(sms, R.id.get_sms_btn);
		waitForToast("手机号已存在！");
		assertEquals("获取验证码", getCode.getText().toString());
		assertTrue(getCode.isClickable());
	}

	@Test
	public void theRegisterScreenChecksThePasswordsAndTheAgreement() throws Exception {
		// Building the intent by hand skips the SMS step; the extras mirror those
		// SmsRegisterActivity passes.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class);
		intent.putExtra("phone_num", MOBILE);
		intent.putExtra("sms_code", "123456");
		RegisterActivity register = launch(intent);
		// Besides a valid password, the helper gets abc12, one character short, and abc124, which
		// does not match.
		TestSupport.assertNewPasswordChecks(register, "abc123", "abc12", "abc124");
		// With both fields matching, only the unticked agreement is left to refuse registration.
		type(register, R.id.password2, "abc123");
		assertEquals("同意《工资宝用户服务协议》后方可继续注册", tap(register, R.id.registerButton));
		assertNull(shadowOf(register).getNextStartedActivity());
	}
}
