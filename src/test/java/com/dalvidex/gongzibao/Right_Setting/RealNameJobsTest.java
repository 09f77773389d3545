/*
 * Walks the real-name flow of the more tab against the server. First come the form's checks on the
 * ID number. Next, a submission moves the state to 2 and shows the waiting screen. After the
 * server state is set to 1, the test checks the masked ID row and the success screen. The second
 * test checks that, after another account submitted on this device and logged out, the success
 * screen shows the signed-in account's own data.
 */
package com.dalvidex.gongzibao.Right_Setting;

import static com.dalvidex.gongzibao.TestSupport.launch;
import static com.dalvidex.gongzibao.TestSupport.next;
import static com.dalvidex.gongzibao.TestSupport.openMoreTab;
import static com.dalvidex.gongzibao.TestSupport.prefs;
import static com.dalvidex.gongzibao.TestSupport.text;
import static com.dalvidex.gongzibao.TestSupport.type;
import static com.dalvidex.gongzibao.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.dalvidex.gongzibao.BackendTest;
import com.dalvidex.gongzibao.MainTabActivity;
import com.dalvidex.gongzibao.R;
import com.dalvidex.gongzibao.Right_Setting.Personal_Setting.RealName_Check.RealNameCheckBefore;
import com.dalvidex.gongzibao.Right_Setting.Personal_Setting.RealName_Check.RealNameCheckSuccess;
import com.dalvidex.gongzibao.Right_Setting.Personal_Setting.RealName_Check.RealNameCheckWait;
import com.dalvidex.gongzibao.TestSupport;
import com.dalvidex.gongzibao.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 实名认证: submitting the name and ID number, the waiting screen, and the verified ID row. */
@RunWith(RobolectricTestRunner.class)
public class RealNameJobsTest extends BackendTest {

	@Test
	public void aSubmittedRealNameWaitsForReviewAndOnceVerifiedTheIdRowShowsIt() throws Exception {
		server.setRealNameState(TestSupport.USER, "0");
		MainTabActivity main = openMoreTab();
		main.findViewById(R.id.check_real_name).performClick();
		RealNameCheckBefore before = launch(next(main));
		type(before, R.id.real_name, "王五");
		// Seventeen characters are one too few, and that check toasts at once. The
		// eighteen-character value ending in a letter is refused with a toast that the test awaits
		// through waitForToast.
		type(before, R.id.id_code, "11010519900101123");
		before.findViewById(R.id.submit_name_btn).performClick();
		assertEquals("身份证号位数不足", ShadowToast.getTextOfLatestToast());
		type(before, R.id.id_code, "11010519900101123A");
		before.findViewById(R.id.submit_name_btn).performClick();
		waitForToast("身份证号码格式不正确");
		assertFalse(before.isFinishing());

		type(before, R.id.id_code, "110105199001011234");
		before.findViewById(R.id.submit_name_btn).performClick();
		// The ID number must not appear in the log, yet the waiting screen shows it in full.
		waitForToast("实名认证已提交，请等待审核");
		assertNotLogged("110105199001011234");
		// USERINFO holds state 2 right after the submission.
		assertEquals("2", prefs("USERINFO").getString("validatoridcardno", ""));
		assertTrue(before.isFinishing());
		Intent wait = next(before);
		assertEquals(RealNameCheckWait.class.getName(), wait.getComponent().getClassName());
		RealNameCheckWait waiting = launch(wait);
		assertEquals("王五", text(waiting, R.id.name_text));
		assertEquals("110105199001011234", text(waiting, R.id.idCode_text));

		// the review passes; the next start shows the verified rows
		server.setRealNameState(TestSupport.USER, "1");
		// A fresh more tab loads the profile in state 1, and its rows show the name and ID masked.
		main = openMoreTab();
		assertEquals("*五", text(main, R.id.realnameText));
		assertEquals("1101051********11234", text(main, R.id.idcardText));
		main.findViewById(R.id.binding_idcard).performClick();
		Intent success = next(main);
		assertEquals(RealNameCheckSuccess.class.getName(), success.getComponent().getClassName());
		RealNameCheckSuccess verified = launch(success);
		assertEquals("王五", text(verified, R.id.name_text));
		assertEquals("110105199001011234", text(verified, R.id.idCode_text));
	}

	@Test
	public void theVerifiedIdRowShowsTheSignedInAccountsOwnNameAfterAnotherAccountSubmittedHere() throws Exception {
		// The other account starts in state 0, submits the same name and ID as the test above,
		// then logs out through the confirm dialog.
		server.setRealNameState("13900139000", "0");
		MainTabActivity other = TestSupport.loginToMainTabs("13900139000", "654321");
		TestSupport.waitFor("the profile", () -> "0".equals(prefs("USERINFO").getString("validatoridcardno", "")));
		TestSupport.showTab(3);
		other.findViewById(R.id.check_real_name).performClick();
		RealNameCheckBefore before = launch(next(other));
		type(before, R.id.real_name, "王五");
		type(before, R.id.id_code, "110105199001011234");
		before.findViewById(R.id.submit_name_btn).performClick();
		waitForToast("实名认证已提交，请等待审核");
		assertEquals(RealNameCheckWait.class.getName(), next(before).getComponent().getClassName());
		other.findViewById(R.id.exit_system_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive).performClick();
		assertEquals(LoginActivity.class.getName(), next(other).getComponent().getClassName());

		// openMoreTab signs the default account in again. Its success screen must show that
		// account's own name and ID, not the data the other account submitted.
		MainTabActivity main = openMoreTab();
		main.findViewById(R.id.binding_idcard).performClick();
		RealNameCheckSuccess verified = launch(next(main));
		assertEquals("张三", text(verified, R.id.name_text));
		assertEquals("11010519491231002X", text(verified, R.id.idCode_text));
	}
}
