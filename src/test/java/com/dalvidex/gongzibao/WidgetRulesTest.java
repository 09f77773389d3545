/*
 * Tests three widgets in isolation. PullToRefreshListView must fire its pull-down only after the
 * requested delay, and ask for more rows at the list's end only while a request is not pending and
 * more data exists. ClearEditText must empty the field only when the touch lands on its right-hand
 * icon. LockPatternView must report one pattern per drawn stroke, adding the cells that the stroke
 * passes over, and LockPatternUtils must accept only that exact saved sequence. Timing is driven
 * by the main looper: idle() runs what is due, and idleFor() moves the clock.
 */
package com.dalvidex.gongzibao;

import static com.dalvidex.gongzibao.TestSupport.idle;
import static com.dalvidex.gongzibao.TestSupport.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dalvidex.gongzibao.application.MoneyApplication;
import com.dalvidex.gongzibao.login.SmsRegisterActivity;
import com.dalvidex.gongzibao.tools.listview_refresh.PullToRefreshBase;
import com.dalvidex.gongzibao.tools.listview_refresh.PullToRefreshListView;
import com.dalvidex.gongzibao.widget.ClearEditText;
import com.dalvidex.gongzibao.widget.ninelock.LockPatternUtils;
import com.dalvidex.gongzibao.widget.ninelock.LockPatternView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The rules that the list, field and gesture parts carry for the screens. */
@RunWith(RobolectricTestRunner.class)
public class WidgetRulesTest extends BackendTest {

	// ---- PullToRefreshListView: pull-down on doPullRefreshing, load-more at the end while there is more ----

	@Test
	public void pullListRefreshesOnDoPullRefreshingAndLoadsMoreAtItsEndUntilNoMoreData() {
		// A bare host activity, so the list is tested without any screen's own loading.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		host.setContentView(R.layout.money_list_layout);
		idle();
		final PullToRefreshListView pull = (PullToRefreshListView) host.findViewById(R.id.refreshable_view);
		// One-element arrays let the anonymous listener count calls.
		final int[] down = new int[1];
		final int[] up = new int[1];
		pull.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The listener must receive the widget itself.
				assertSame(pull, refreshView);
				down[0]++;
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				assertSame(pull, refreshView);
				up[0]++;
			}
		});

		// The pull-down is posted with a 500 ms delay. idle() does not move the clock, so the
		// count stays 0 until idleFor(500).
		pull.doPullRefreshing(true, 500);
		idle();
		assertEquals("not before the delay", 0, down[0]);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(1, down[0]);
		// Ends the pull-down, as a screen does once its first reply arrives.
		pull.onPullDownRefreshComplete();

		// a page of rows, as the screens set after the first reply
		List<String> rows = new ArrayList<String>();
		// Forty rows, so that the end is out of view at first; the 0 asserted at the top relies on
		// this.
		for (int i = 0; i < 40; i++) {
			rows.add("row " + i);
		}
		pull.setScrollLoadEnabled(true);
		ListView list = pull.getRefreshableView();
		list.setAdapter(new ArrayAdapter<String>(host, android.R.layout.simple_list_item_1, rows));
		idle();
		assertEquals("the top of the list asks for nothing", 0, up[0]);
		scroll(list, true);
		assertEquals("the end of the list asks for the next page", 1, up[0]);
		// Back to the top and down again while the first page request is still pending.
		scroll(list, false);
		scroll(list, true);
		assertEquals("not again while that page is loading", 1, up[0]);

		pull.onPullUpRefreshComplete();
		scroll(list, false);
		scroll(list, true);
		assertEquals("again once the page came", 2, up[0]);

		// With no more data, later arrivals at the end must not call onPullUpToRefresh.
		pull.setHasMoreData(false);
		pull.onPullUpRefreshComplete();
		scroll(list, false);
		scroll(list, true);
		assertEquals("no more once the server has no more", 2, up[0]);
	}

	/** Scrolls the list a page at a time, as a finger does, to its first row or to its end. */
	private static void scroll(ListView list, boolean toEnd) {
		// Stops when the last visible position reaches the last index, which counts the footer, or
		// when the first visible row is row 0. Each pass scrolls one list height and idles so the
		// list lays out again.
		while (toEnd ? list.getLastVisiblePosition() < list.getCount() - 1 : list.getFirstVisiblePosition() > 0) {
			list.scrollListBy(toEnd ? list.getHeight() : -list.getHeight());
			idle();
		}
	}

	// ---- ClearEditText: a touch on the clear icon empties the field, a touch on the text does not ----

	@Test
	public void clearEditTextIconEmptiesTheField() {
		SmsRegisterActivity screen = Robolectric.buildActivity(SmsRegisterActivity.class).setup().get();
		idle();
		// type() focuses the field and sets its text; the icon appears on a focused field that has
		// text.
		TestSupport.type(screen, R.id.phone_num, "13800138000");
		ClearEditText phone = (ClearEditText) screen.findViewById(R.id.phone_num);
		assertNotNull("the icon shows on a focused field with text", phone.getCompoundDrawables()[2]);
		float y = phone.getHeight() / 2f;
		// A touch just inside the left padding lands on the text, so the text must stay.
		touch(phone, MotionEvent.ACTION_DOWN, phone.getPaddingLeft() + 2, y);
		touch(phone, MotionEvent.ACTION_UP, phone.getPaddingLeft() + 2, y);
		assertEquals("13800138000", phone.getText().toString());

		// Aims at the centre of the right-hand drawable. For example, width 300, right padding 10
		// and icon width 40 give x = 300 − 10 − 20 = 270.
		float iconX = phone.getWidth() - phone.getPaddingRight() - phone.getCompoundDrawables()[2].getBounds().width() / 2f;
		touch(phone, MotionEvent.ACTION_DOWN, iconX, y);
		touch(phone, MotionEvent.ACTION_UP, iconX, y);
		assertEquals("", phone.getText().toString());
		// The icon goes away once the field is empty.
		assertNull("no icon on an empty field", phone.getCompoundDrawables()[2]);
	}

	// ---- LockPatternView and LockPatternUtils: the drawn pattern is reported and checked ----

	@Test
	public void drawnPatternIsReportedAndCheckedAgainstTheSavedOne() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		LockPatternView grid = new LockPatternView(host, null);
		// A fixed 300×300 size sets drawPattern's cell size to (300 − padding) / 3. With no
		// padding, cell 2's centre is at (250, 50).
		host.setContentView(grid, new ViewGroup.LayoutParams(300, 300));
		idle();
		final List<List<LockPatternView.Cell>> detected = new ArrayList<List<LockPatternView.Cell>>();
		// Only onPatternDetected is recorded; the other callbacks are ignored.
		grid.setOnPatternListener(new LockPatternView.OnPatternListener() {
			@Override
			public void onPatternStart() {
			}

			@Override
			public void onPatternCleared() {
			}

			@Override
			public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
			}

			@Override
			public void onPatternDetected(List<LockPatternView.Cell> pattern) {
				detected.add(pattern);
			}
		});

		// 0 -> 2 passes 1, 2 -> 6 passes 4
		TestSupport.drawPattern(grid, 0, 2, 6);
		// One stroke, from finger down to finger up, gives exactly one report.
		assertEquals(1, detected.size());
		// Compares digit strings ("01246") instead of relying on Cell equality.
		assertEquals(numbers(TestSupport.cells(0, 1, 2, 4, 6)), numbers(detected.get(0)));

		// Saves the detected pattern through the application's utils, then checks candidate
		// patterns against it.
		LockPatternUtils utils = MoneyApplication.getInstance().getLockPatternUtils();
		utils.saveLockPattern(detected.get(0));
		assertTrue(utils.savedPatternExists());
		assertTrue(utils.checkPattern(TestSupport.cells(0, 1, 2, 4, 6)));
		// Neither a prefix nor the reversed order matches, so the check requires the same length
		// and order.
		assertFalse("a part of it", utils.checkPattern(TestSupport.cells(0, 1, 2, 4)));
		assertFalse("the same cells the other way", utils.checkPattern(TestSupport.cells(6, 4, 2, 1, 0)));

		// the screens lock the grid for 30 s after five wrong tries
		grid.setEnabled(false);
		// A disabled grid reports nothing, so the count stays 1.
		TestSupport.drawPattern(grid, 0, 1, 2, 5);
		assertEquals(1, detected.size());
	}

	/**
	 * Each cell becomes row * 3 + column; for example, row 1, column 1 gives 4.
	 */
	private static String numbers(List<LockPatternView.Cell> cells) {
		StringBuilder sb = new StringBuilder();
		for (LockPatternView.Cell cell : cells) {
			sb.append(cell.getRow() * 3 + cell.getColumn());
		}
		return sb.toString();
	}
}
