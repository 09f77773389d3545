/*
 * Opens the About screen from the more tab and checks each of its rows. These are the version
 * text, the dial intent for the service phone, and the QQ row with and without the QQ package
 * installed. They also include the feedback dialog with its character counter, the push switch
 * kept in the PUSH preferences, the guide started again, and the download offered when the server
 * has a newer version. openAbout is the single way in: it clicks the row in the main tab and
 * launches the intent that the click recorded.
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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.baidu.android.pushservice.PushManager;
import com.dalvidex.gongzibao.BackendTest;
import com.dalvidex.gongzibao.MainTabActivity;
import com.dalvidex.gongzibao.R;
import com.dalvidex.gongzibao.Right_Setting.System_Setting.About.AboutActivity;
import com.dalvidex.gongzibao.TestSupport;
import com.dalvidex.gongzibao.guideview.GuideViewActivity;
import com.dalvidex.gongzibao.public_message.PublicMsg;
import com.dalvidex.gongzibao.tools.SharePre;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 关于我们: service phone and QQ, feedback, the push switch, the guide again and the update download. */
@RunWith(RobolectricTestRunner.class)
public class AboutJobsTest extends BackendTest {

	/** Taps 关于 in the 更多 tab and starts the screen. */
	private static AboutActivity openAbout(MainTabActivity main) throws Exception {
		// The click only records an intent; next takes it and launch starts the About activity
		// from it.
		main.findViewById(R.id.about_sys_service).performClick();
		return launch(next(main));
	}

	@Test
	public void theServicePhoneIsDialledAndTheServiceQqCopiedWhenQqIsInstalled() throws Exception {
		AboutActivity about = openAbout(openMoreTab());
		// The app's version reads 1.0.0, and the update test below sets the server one step above
		// it.
		assertEquals("1.0.0", text(about, R.id.current_version_string));
		about.findViewById(R.id.service_phone_Layout).performClick();
		Intent dial = next(about);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + PublicMsg.servicePhone, dial.getData().toString());

		// Without the QQ package installed, the row only toasts and starts nothing.
		about.findViewById(R.id.service_qq_Layout).performClick();
		assertEquals("没有安装QQ客户端", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(about).getNextStartedActivity());

		// A PackageInfo carrying only the package name, installed through the shadow package
		// manager, is enough for the row to find QQ. The row then launches QQ and copies the
		// service QQ to the clipboard.
		PackageInfo qq = new PackageInfo();
		qq.packageName = "com.tencent.mobileqq";
		shadowOf(about.getPackageManager()).installPackage(qq);
		about.findViewById(R.id.service_qq_Layout).performClick();
		assertEquals("com.tencent.mobileqq", next(about).getComponent().getPackageName());
		assertEquals("客服QQ已经复制到黏贴板", ShadowToast.getTextOfLatestToast());
		ClipboardManager clipboard = (ClipboardManager) about.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(PublicMsg.serviceQQ, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void feedbackCountsDownItsCharactersRefusesBlankTextAndIsSent() throws Exception {
		AboutActivity about = openAbout(openMoreTab());
		about.findViewById(R.id.feed_back_Layout).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		TextView left = (TextView) dialog.findViewById(R.id.lastword);
		EditText text = (EditText) dialog.findViewById(R.id.editFeedback);
		// The counter shows 140 minus the typed length, spaces included, so three spaces give 137.
		// Send still refuses those spaces as blank text.
		assertEquals("还可以输入140字", left.getText().toString());
		text.setText("   ");
		assertEquals("还可以输入137字", left.getText().toString());
		dialog.findViewById(R.id.send).performClick();
		assertEquals("反馈信息为空,无法发送", ShadowToast.getTextOfLatestToast());

		// Real text goes to the server, so the test waits for the thanks toast; after that the
		// dialog is closed.
		text.setText("希望增加更多产品");
		dialog.findViewById(R.id.send).performClick();
		waitForToast("感谢您的反馈，我们会尽快处理！");
		assertFalse(dialog.isShowing());
	}

	@Test
	public void pushTurnedOffStaysOffWhenAboutIsOpenedAgain() throws Exception {
		MainTabActivity main = openMoreTab();
		AboutActivity about = openAbout(main);
		ToggleButton push = (ToggleButton) about.findViewById(R.id.switchButton);
		// Push starts on. One click turns PushManager off and stores ISPUSH as false.
		assertTrue(push.isChecked());
		push.performClick();
		assertFalse(PushManager.isWorking(about));
		// With a default of true, this check passes only if false was really stored.
		assertFalse(prefs("PUSH").getBoolean("ISPUSH", true));

		// A second About screen reads the stored value, so its switch starts off, and a click
		// turns push back on.
		about = openAbout(main);
		push = (ToggleButton) about.findViewById(R.id.switchButton);
		assertFalse(push.isChecked());
		push.performClick();
		assertTrue(PushManager.isWorking(about));
		assertTrue(prefs("PUSH").getBoolean("ISPUSH", false));
	}

	@Test
	public void theGuideIsShownAgainAndItsStartButtonOnlyClosesIt() throws Exception {
		SharePre guide = prefs("GUIDE");
		// showGuide is committed as false first; the About row still starts the guide, with
		// canBack set to true.
		guide.put("showGuide", false);
		guide.commit();
		AboutActivity about = openAbout(openMoreTab());
		about.findViewById(R.id.welcome_layout).performClick();
		Intent intent = next(about);
		assertEquals(GuideViewActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue(intent.getBooleanExtra("canBack", false));

		GuideViewActivity screen = launch(intent);
		ViewPager pages = (ViewPager) screen.findViewById(R.id.guidePages);
		assertEquals(4, pages.getAdapter().getCount());
		// Jumps to the last of the four pages without the scroll animation, then idles so the page
		// change settles before the start button is tapped.
		pages.setCurrentItem(3, false);
		TestSupport.idle();
		screen.findViewById(R.id.guideview_start_button).performClick();
		assertTrue(screen.isFinishing());
		// When reached from About, the start button only finishes the guide and starts no other
		// screen.
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void aNewerServerVersionIsMarkedAndOffersItsDownload() throws Exception {
		// 1.0.1 is above the app's 1.0.0, so both the more tab and About show the update mark.
		server.setAppVersion("1.0.1");
		MainTabActivity main = openMoreTab();
		assertEquals(View.VISIBLE, main.findViewById(R.id.updateIcon).getVisibility());
		AboutActivity about = openAbout(main);
		assertEquals(View.VISIBLE, about.findViewById(R.id.updateIcon).getVisibility());
		about.findViewById(R.id.updateLayout).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("是否下载新版本的应用？", text(dialog, R.id.custom_dialog_message));
		// The positive button opens the base URL plus page/app in an ACTION_VIEW intent.
		dialog.findViewById(R.id.custom_dialog_positive).performClick();
		Intent download = next(about);
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals(server.getBaseUrl() + "page/app", download.getDataString());
	}
}
