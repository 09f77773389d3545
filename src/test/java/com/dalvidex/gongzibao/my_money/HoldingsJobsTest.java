package com.dalvidex.gongzibao.my_money;

import static com.dalvidex.gongzibao.TestSupport.fingerTap;
import static com.dalvidex.gongzibao.TestSupport.launch;
import static com.dalvidex.gongzibao.TestSupport.next;
import static com.dalvidex.gongzibao.TestSupport.openFromWealthTab;
import static com.dalvidex.gongzibao.TestSupport.text;
import static com.dalvidex.gongzibao.TestSupport.texts;
import static com.dalvidex.gongzibao.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvidex.gongzibao.BackendTest;
import com.dalvidex.gongzibao.MainTabActivity;
import com.dalvidex.gongzibao.R;
import com.dalvidex.gongzibao.TestSupport;
import com.dalvidex.gongzibao.fragment.detail.Detail_WebViewActivity;
import com.dalvidex.gongzibao.my_money.activity.HoldList_Activity;
import com.dalvidex.gongzibao.my_money.activity.User_HoldList_Acticity;
import com.dalvidex.gongzibao.my_money.detail.HoldList_Detail_Activity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 我的理财 → 个人持有 and 投资记录: holdings, their detail, and applying to transfer or cancelling it. */
@RunWith(RobolectricTestRunner.class)
public class HoldingsJobsTest extends BackendTest {

	@Before
	public void noTransferChangeYet() {
		HoldList_Detail_Activity.transfer_changed = false;
	}

	/** The rows the list shows, once at least the given number have arrived. */
	private static List<View> rows(final ListView list, final int count) throws Exception {
		TestSupport.waitFor(count + " rows", () -> list.getChildCount() >= count && list.getAdapter() != null
				&& !texts(list.getChildAt(0)).contains("暂无数据"));
		List<View> rows = new ArrayList<View>();
		for (int i = 0; i < list.getChildCount(); i++) {
			rows.add(list.getChildAt(i));
		}
		return rows;
	}

	private static ListView holdingsList(Activity screen) {
		return TestSupport.refreshableList(screen, R.id.holdList_layout_refreshable_view);
	}

	/** The row's 我要转让 / 取消转让 / 正在转让 button. */
	private static View rowButton(View row) {
		return row.findViewById(R.id.user_holdlist_layout_item_hide_zhuanrang);
	}

	/** Answers 确定 in the confirm dialog shown last, and returns its message. */
	private static String confirm() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		String message = text(dialog, R.id.custom_dialog_message);
		dialog.findViewById(R.id.custom_dialog_positive).performClick();
		return message;
	}

	@Test
	public void holdingsListShowsEachHoldingAndATapOpensItsDetail() throws Exception {
		MainTabActivity main = TestSupport.loginToMainTabs();
		User_HoldList_Acticity screen = launch(openFromWealthTab(main, R.id.my_wealth_hold));
		List<View> rows = rows(holdingsList(screen), 2);
		// newest first: 稳盈宝 B期 bought 10 days ago, 月月盈 A期 75 days ago
		assertEquals("稳盈宝 B期|(持有中)|已持有10天|持有本金(元)|2000.00|年化收益率|*7.20%|我要转让|", texts(rows.get(0)));
		assertEquals("月月盈 A期|(持有中)|已持有75天|持有本金(元)|5000.00|年化收益率|*8.50%|我要转让|", texts(rows.get(1)));

		fingerTap(((ViewGroup) rows.get(1)).getChildAt(0));
		Intent detail = next(screen);
		assertEquals(HoldList_Detail_Activity.class.getName(), detail.getComponent().getClassName());
		assertEquals("我要转让", detail.getStringExtra("Button_Tetx"));
		assertEquals("月月盈 A期", detail.getStringExtra("title"));

		HoldList_Detail_Activity shown = launch(detail);
		final TextView principal = (TextView) shown.findViewById(R.id.holdlist_detail_principal);
		TestSupport.waitFor("the holding's detail", () -> principal.getText().length() > 0);
		assertEquals("5000.00", principal.getText().toString());
		assertEquals("8.50%", text(shown, R.id.holdlist_detail_year_rate));
		assertEquals("按月付息，到期还本", text(shown, R.id.holdlist_detail_type));
		// six months' interest of 35.42 each, two of them paid
		assertEquals("141.68", text(shown, R.id.holdlist_detail_interest));
		assertTrue(text(shown, R.id.repayday).matches("每月\\d+日"));
		Button button = (Button) shown.findViewById(R.id.holdlist_detail_Transfer_invest);
		assertEquals(View.VISIBLE, button.getVisibility());
		assertEquals("我要转让", button.getText().toString());

		shown.findViewById(R.id.holdlist_detail_newdesc).performClick();
		Intent page = next(shown);
		assertEquals(Detail_WebViewActivity.class.getName(), page.getComponent().getClassName());
		assertTrue(page.getStringExtra("url").startsWith(server.getBaseUrl() + "page/assets?id="));
	}

	@Test
	public void aHoldingIsOfferedForTransferAndWithdrawnFromTheList() throws Exception {
		MainTabActivity main = TestSupport.loginToMainTabs();
		User_HoldList_Acticity screen = launch(openFromWealthTab(main, R.id.my_wealth_hold));
		final ListView list = holdingsList(screen);
		fingerTap(rowButton(rows(list, 2).get(0)));
		assertEquals("是否确认申请转让该债权？", confirm());
		waitForToast("转让债权申请成功");
		TestSupport.waitFor("the list to show the application", () -> texts(list.getChildAt(0)).contains("(转让申请中)"));
		assertEquals("取消转让", ((TextView) list.getChildAt(0).findViewById(R.id.user_holdlist_layout_item_hide_zhuanrang_text)).getText().toString());
		assertTrue(texts(list.getChildAt(1)).contains("(持有中)"));

		fingerTap(rowButton(list.getChildAt(0)));
		assertEquals("是否取消该债权转让申请？", confirm());
		waitForToast("取消债权申请成功");
		TestSupport.waitFor("the list to show the holding again", () -> texts(list.getChildAt(0)).contains("(持有中)|"));

		// once the review is over the holding is listed for sale: its button no longer reacts
		server.setTransferReviewSeconds(0);
		fingerTap(rowButton(list.getChildAt(0)));
		confirm();
		TestSupport.waitFor("the list to show the transfer", () -> texts(list.getChildAt(0)).contains("(转让中)"));
		View button = rowButton(list.getChildAt(0));
		assertFalse(button.isEnabled());
		Dialog last = ShadowDialog.getLatestDialog();
		fingerTap(button);
		assertEquals(last, ShadowDialog.getLatestDialog());
		fingerTap(((ViewGroup) list.getChildAt(0)).getChildAt(0));
		HoldList_Detail_Activity detail = launch(next(screen));
		final Button detailButton = (Button) detail.findViewById(R.id.holdlist_detail_Transfer_invest);
		TestSupport.waitFor("the detail", () -> detailButton.getVisibility() == View.VISIBLE);
		assertEquals("正在转让", detailButton.getText().toString());
		assertFalse(detailButton.isEnabled());
	}

	@Test
	public void theDetailScreenAppliesAndCancelsAndTheListFollowsOnReturn() throws Exception {
		MainTabActivity main = TestSupport.loginToMainTabs();
		ActivityController<User_HoldList_Acticity> list = Robolectric.buildActivity(User_HoldList_Acticity.class,
				openFromWealthTab(main, R.id.my_wealth_hold)).setup();
		final ListView rows = holdingsList(list.get());
		fingerTap(((ViewGroup) rows(rows, 2).get(0)).getChildAt(0));
		Intent intent = next(list.get());
		list.pause();
		HoldList_Detail_Activity detail = launch(intent);
		final Button button = (Button) detail.findViewById(R.id.holdlist_detail_Transfer_invest);
		TestSupport.waitFor("the detail", () -> button.getVisibility() == View.VISIBLE);
		assertEquals("我要转让", button.getText().toString());

		fingerTap(button);
		assertEquals("是否确认申请转让该债权？", confirm());
		waitForToast("转让债权申请成功");
		TestSupport.waitFor("the button to flip", () -> button.getText().toString().equals("取消转让"));
		fingerTap(button);
		assertEquals("是否取消该债权转让申请？", confirm());
		waitForToast("取消债权申请成功");
		TestSupport.waitFor("the button to flip back", () -> button.getText().toString().equals("我要转让"));
		fingerTap(button);
		confirm();
		TestSupport.waitFor("the button to flip", () -> button.getText().toString().equals("取消转让"));
		assertTrue(HoldList_Detail_Activity.transfer_changed);

		list.resume();
		TestSupport.waitFor("the list to show the application", () -> texts(rows.getChildAt(0)).contains("(转让申请中)"));
		assertFalse(HoldList_Detail_Activity.transfer_changed);
	}

	@Test
	public void investmentRecordsOpenADetailWithoutTransferButton() throws Exception {
		MainTabActivity main = TestSupport.loginToMainTabs();
		HoldList_Activity screen = launch(openFromWealthTab(main, R.id.my_wealth_holdlist));
		List<View> rows = rows(holdingsList(screen), 2);
		assertEquals("稳盈宝 B期|￥2000.00|7.20%|", texts(rows.get(0)));
		assertEquals("月月盈 A期|￥5000.00|8.50%|", texts(rows.get(1)));
		// the tags after type and grade are badges: benjin and shenhe
		assertEquals(2, ((ViewGroup) rows.get(0).findViewById(R.id.holdlist_fragment_layout_item_midImage_layout)).getChildCount());
		// scrolling hands 月月盈's row, with its 推荐 icon, to 稳盈宝, which has no type icon
		View reused = holdingsList(screen).getAdapter().getView(0, rows.get(1), null);
		assertNull(((ImageView) ((ViewGroup) reused.findViewById(R.id.Hold_layout)).getChildAt(0)).getDrawable());

		fingerTap(rows.get(0).findViewById(R.id.Hold_layout));
		Intent intent = next(screen);
		assertEquals("", intent.getStringExtra("Button_Tetx"));
		HoldList_Detail_Activity detail = launch(intent);
		final TextView principal = (TextView) detail.findViewById(R.id.holdlist_detail_principal);
		TestSupport.waitFor("the holding's detail", () -> principal.getText().length() > 0);
		assertEquals("2000.00", principal.getText().toString());
		assertEquals("36.00", text(detail, R.id.holdlist_detail_interest));
		assertEquals(View.GONE, detail.findViewById(R.id.repay_day_layout).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.holdlist_detail_Transfer_invest).getVisibility());
	}

	@Test
	public void bothHoldingListsShowTheServersMessageWhenTheLoginHasExpired() throws Exception {
		MainTabActivity main = TestSupport.loginToMainTabs();
		// logging in on another device gives the account a new secret, so this one's Authorization is stale
		loginElsewhere(TestSupport.USER, TestSupport.PASSWORD);

		launch(openFromWealthTab(main, R.id.my_wealth_hold));
		waitForToast("登录已失效，请重新登录");
		ShadowToast.reset();
		launch(openFromWealthTab(main, R.id.my_wealth_holdlist));
		waitForToast("登录已失效，请重新登录");
	}
}
