/*
 * Checks the more tab of the main screen: the masked account rows, the dialogs for a new account
 * name, login password and pay password, and the rows whose behaviour follows the real-name state.
 * The dialog tests use fill to set a field and submit to click the confirm button. submit reads
 * only a toast shown at once on the click; toasts that come with a server reply are awaited with
 * waitForToast. changePassword wraps the refused-then-accepted pair that both password dialogs go
 * through.
 */
package com.dalvidex.gongzibao.Right_Setting;

import static com.dalvidex.gongzibao.TestSupport.launch;
import static com.dalvidex.gongzibao.TestSupport.next;
import static com.dalvidex.gongzibao.TestSupport.openMoreTab;
import static com.dalvidex.gongzibao.TestSupport.prefs;
import static com.dalvidex.gongzibao.TestSupport.text;
import static com.dalvidex.gongzibao.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.dalvidex.gongzibao.BackendTest;
import com.dalvidex.gongzibao.MainTabActivity;
import com.dalvidex.gongzibao.R;
import com.dalvidex.gongzibao.Right_Setting.Personal_Setting.BankCard.MyBankCardList;
import com.dalvidex.gongzibao.Right_Setting.Personal_Setting.RealName_Check.RealNameCheckBefore;
import com.dalvidex.gongzibao.Right_Setting.Personal_Setting.RealName_Check.RealNameCheckFailure;
import com.dalvidex.gongzibao.Right_Setting.System_Setting.About.AboutActivity;
import com.dalvidex.gongzibao.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The 更多 tab: the account rows, the name and password dialogs, and the rows that follow the real-name state. */
@RunWith(RobolectricTestRunner.class)
public class PersonalSettingJobsTest extends BackendTest {

	private static void fill(Dialog dialog, int id, String text) {
		((EditText) dialog.findViewById(id)).setText(text);
	}

	/** Taps 确定 in the dialog and returns the toast it shows on the spot. */
	private static String submit(Dialog dialog) {
		dialog.findViewById(R.id.submit).performClick();
		// Reads the latest toast at once, so a toast that arrives later with a reply is not seen
		// here.
		return ShadowToast.getTextOfLatestToast();
	}

	/** Asks for the new password with a wrong old one, which the server refuses, then with the right one. */
	private static void changePassword(Dialog dialog, String wrongOld, String rightOld, String password, String refused, String changed)
			throws Exception {
		// Both new-password fields match, so only the old password decides the outcome. The dialog
		// must stay open after the refusal and close after the change.
		fill(dialog, R.id.settingPasswordold, wrongOld);
		fill(dialog, R.id.settingPassword1, password);
		fill(dialog, R.id.settingPassword2, password);
		submit(dialog);
		waitForToast(refused);
		assertTrue(dialog.isShowing());
		fill(dialog, R.id.settingPasswordold, rightOld);
		submit(dialog);
		waitForToast(changed);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void theAccountRowsShowTheMaskedProfileAndAboutOpens() throws Exception {
		MainTabActivity main = openMoreTab();
		View tab = main.findViewById(R.id.setting_username).getRootView();
		// In the default verified state the rows show masked profile values, the real-name row is
		// disabled and no update mark is shown.
		assertEquals("138****8000", text(tab, R.id.loginnameText));
		assertEquals("*三", text(tab, R.id.realnameText));
		assertEquals(View.VISIBLE, tab.findViewById(R.id.binding_idcard).getVisibility());
		assertEquals("1101051********1002X", text(tab, R.id.idcardText));
		assertFalse(tab.findViewById(R.id.check_real_name).isEnabled());
		assertEquals(View.GONE, tab.findViewById(R.id.updateIcon).getVisibility());

		main.findViewById(R.id.binding_bankcard).performClick();
		assertEquals(MyBankCardList.class.getName(), next(main).getComponent().getClassName());
		main.findViewById(R.id.about_sys_service).performClick();
		assertEquals(AboutActivity.class.getName(), next(main).getComponent().getClassName());
	}

	@Test
	public void aNewAccountNameMustNotBeEmptyAndServesToLogIn() throws Exception {
		MainTabActivity main = openMoreTab();
		main.findViewById(R.id.setting_username).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// With the field empty, the dialog toasts at once.
		assertEquals("账户名不能为空", submit(dialog));
		fill(dialog, R.id.editUsername, "张小三");
		// A filled name shows a toast on the click itself, and the success toast follows with the
		// reply.
		assertEquals("提交账户名", submit(dialog));
		waitForToast("重新设置账户名成功");
		assertFalse(dialog.isShowing());
		assertEquals("张小三", text(main.findViewById(R.id.setting_username), R.id.loginnameText));
		assertEquals("张小三", prefs("USERINFO").getString("username", ""));

		// The new name is accepted at login and leads to the main tabs.
		assertEquals(MainTabActivity.class.getName(), TestSupport.login("张小三", TestSupport.PASSWORD).getComponent().getClassName());
	}

	@Test
	public void theLoginPasswordDialogChecksItsFields() throws Exception {
		MainTabActivity main = openMoreTab();
		main.findViewById(R.id.setting_login_password).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The checks run in this order: old password, new, confirm, new length, confirm length,
		// match. With new and confirm both set to abc, the new length fails first. New abcdef with
		// confirm abc then fails on the confirm length, and confirm abcdeg fails on the mismatch.
		assertEquals("旧密码不能为空", submit(dialog));
		fill(dialog, R.id.settingPasswordold, TestSupport.PASSWORD);
		assertEquals("密码不能为空", submit(dialog));
		fill(dialog, R.id.settingPassword1, "abcdef");
		assertEquals("确认密码不能为空", submit(dialog));
		fill(dialog, R.id.settingPassword1, "abc");
		fill(dialog, R.id.settingPassword2, "abc");
		assertEquals("密码长度小于6,请重新输入", submit(dialog));
		fill(dialog, R.id.settingPassword1, "abcdef");
		assertEquals("确认密码长度小于6,请重新输入", submit(dialog));
		fill(dialog, R.id.settingPassword2, "abcdeg");
		assertEquals("两次密码不相同,请重新输入密码", submit(dialog));
		assertTrue(dialog.isShowing());
	}

	@Test
	public void aNewLoginPasswordRenewsTheSessionAndThePayPasswordChangesAfterIt() throws Exception {
		MainTabActivity main = openMoreTab();
		// Saves SECRET from before the change; afterwards SNO stays 10001 while SECRET is renewed.
		String secret = prefs("LOGINED").getString("SECRET", "");
		main.findViewById(R.id.setting_login_password).performClick();
		changePassword(ShadowDialog.getLatestDialog(), "999999", TestSupport.PASSWORD, "abcdef", "原登录密码错误", "修改成功");
		assertEquals("10001", prefs("LOGINED").getString("SNO", ""));
		assertNotEquals(secret, prefs("LOGINED").getString("SECRET", ""));

		// the pay password is still the old login password; the next call runs on the renewed session
		main.findViewById(R.id.setting_pay_password).performClick();
		// abcdef, the new login password, is refused as the old pay password, which is still the
		// original login password.
		changePassword(ShadowDialog.getLatestDialog(), "abcdef", TestSupport.PASSWORD, "654321", "原支付密码错误", "支付密码修改成功");
		// The backend request log is checked for the passwords typed above.
		assertNoPasswordInRequestLog();
	}

	@Test
	public void theRealNameAndBankCardRowsFollowTheRealNameState() throws Exception {
		// Each state is set on the server before a fresh more tab opens, so the new screen reads
		// that state.
		server.setRealNameState(TestSupport.USER, "0");
		MainTabActivity main = openMoreTab();
		assertTrue(main.findViewById(R.id.check_real_name).isEnabled());
		main.findViewById(R.id.check_real_name).performClick();
		assertEquals(RealNameCheckBefore.class.getName(), next(main).getComponent().getClassName());
		main.findViewById(R.id.binding_bankcard).performClick();
		// In state 0 the card row toasts and opens the real-name form instead.
		assertEquals("请先通过实名认证", ShadowToast.getTextOfLatestToast());
		assertEquals(RealNameCheckBefore.class.getName(), next(main).getComponent().getClassName());

		server.setRealNameState(TestSupport.USER, "2");
		main = openMoreTab();
		assertFalse(main.findViewById(R.id.check_real_name).isEnabled());
		assertEquals("实名认证审核中", text(main.findViewById(R.id.check_real_name), R.id.realnameText));
		main.findViewById(R.id.binding_bankcard).performClick();
		assertEquals("实名认证审核中", ShadowToast.getTextOfLatestToast());
		// In state 2 the real-name row is disabled and the card row only toasts, starting nothing.
		assertNull(shadowOf(main).getNextStartedActivity());

		server.setRealNameState(TestSupport.USER, "3");
		main = openMoreTab();
		assertTrue(main.findViewById(R.id.check_real_name).isEnabled());
		main.findViewById(R.id.binding_bankcard).performClick();
		assertEquals("实名认证失败,请重新提交审核", ShadowToast.getTextOfLatestToast());
		// In state 3 the real-name row opens the failure screen. Its resubmit button starts the
		// real-name form and finishes the failure screen.
		main.findViewById(R.id.check_real_name).performClick();
		Intent failure = next(main);
		assertEquals(RealNameCheckFailure.class.getName(), failure.getComponent().getClassName());
		RealNameCheckFailure screen = launch(failure);
		screen.findViewById(R.id.resubmit_name_btn).performClick();
		assertEquals(RealNameCheckBefore.class.getName(), next(screen).getComponent().getClassName());
		assertTrue(screen.isFinishing());
	}
}
