package com.dalvidex.gongzibao;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvidex.gongzibao.guideview.GuideViewActivity;
import com.dalvidex.gongzibao.widget.ninelock.LockPatternView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

/**
 * The README's start: runs the app in Robolectric from its launcher against the backend replacement, as a user
 * would, and for each screen it reaches saves a PNG under target/screens/ and prints its visible texts. It ends with
 * the 关于我们 screen, the share dialog and a later start, which shows the stored index ad before the login screen.
 * Run with: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	private int shot;

	@Test
	public void start() throws Exception {
		BackendServer server = TestSupport.startServer();
		try {
			GuideViewActivity guide = Robolectric.buildActivity(GuideViewActivity.class).setup().get();
			ViewPager pages = (ViewPager) guide.findViewById(R.id.guidePages);
			for (int i = 0; i < pages.getAdapter().getCount(); i++) {
				pages.setCurrentItem(i, false);
				show(guide, "guide-" + (i + 1));
			}
			guide.findViewById(R.id.guideview_start_button).performClick();

			Activity login = TestSupport.launch(TestSupport.next(guide));
			show(login, "login");
			TestSupport.type(login, R.id.phone_num, TestSupport.USER);
			TestSupport.type(login, R.id.password, TestSupport.PASSWORD);
			login.findViewById(R.id.loginButton).performClick();

			Activity gesture = TestSupport.launch(TestSupport.next(login));
			show(gesture, "gesture-new");
			LockPatternView grid = (LockPatternView) gesture.findViewById(R.id.gesturepwd_unlock_lockview);
			TestSupport.drawPattern(grid, 0, 3, 6, 7, 8);
			show(gesture, "gesture-again");
			TestSupport.drawPattern(grid, 0, 3, 6, 7, 8);

			Intent mainIntent = TestSupport.next(gesture);
			MainTabActivity main = TestSupport.launch(mainIntent);
			View shareIcon = TestSupport.actionBarIcon(main); // each tab gives the icon its index as id
			for (int tab = 0; tab < 4; tab++) {
				MainTabActivity.mTabHost.setCurrentTab(tab);
				settle();
				show(main, "tab-" + (tab + 1));
			}
			main.findViewById(R.id.about_sys_service).performClick();
			show(TestSupport.launch(TestSupport.next(main)), "about");
			MainTabActivity.mTabHost.setCurrentTab(0);
			shareIcon.performClick();
			settle();
			Dialog share = ShadowDialog.getLatestDialog();
			save(share.getWindow().getDecorView(), "Dialog", "share");

			// a later start: the index ad stored by the login shows a moment, then the login screen
			GuideViewActivity later = Robolectric.buildActivity(GuideViewActivity.class).setup().get();
			show(later, "index-ad");
			show(TestSupport.launch(TestSupport.next(later)), "login-later");
		} finally {
			server.stop();
		}
	}

	/** Lets the screen's requests come back and its timers run for a moment, its clock moving 100 ms a pass. */
	private void settle() throws Exception {
		long end = System.currentTimeMillis() + 1500;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
	}

	private void show(Activity activity, String name) throws Exception {
		settle();
		View root = activity.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 720, 1280);
		save(root, activity.getClass().getSimpleName(), name);
	}

	/** Saves the view as laid out and prints its visible texts. */
	private void save(View root, String screen, String name) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		File file = new File(dir, String.format("%02d-%s.png", ++shot, name));
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		StringBuilder texts = new StringBuilder();
		collectTexts(root, texts);
		System.out.println("== " + screen + " (" + file + ")\n" + texts);
	}

	private static void collectTexts(View view, StringBuilder texts) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append("  ").append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collectTexts(group.getChildAt(i), texts);
			}
		}
	}
}
