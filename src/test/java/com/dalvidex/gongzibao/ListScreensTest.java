package com.dalvidex.gongzibao;

import android.app.Activity;
import android.widget.ListView;

import org.junit.After;

/** A test of the three product lists and their screens. */
public abstract class ListScreensTest extends BackendTest {

	@After
	public void letLateRepliesLand() throws Exception {
		Thread.sleep(200); // replies still on their way land here, not in the next test
		TestSupport.idle();
	}

	/** Taps the home button of the products on sale and waits for its four rows. */
	protected static ListView openInvestList(MainTabActivity main) throws Exception {
		return openList(main, R.id.small_money_layout_guide_IndexInvest_state_button, R.id.investlist_fragment_layout_refreshable_view, 4);
	}

	/** Taps the home button of the pre-order products and waits for its four rows. */
	protected static ListView openReserveList(MainTabActivity main) throws Exception {
		return openList(main, R.id.small_money_layout_guide_IndexReserve_state_button, R.id.reservelist_fragment_layout_refreshable_view, 4);
	}

	/** Taps the home button of the transfers and waits for the one seeded listing. */
	protected static ListView openTransferList(MainTabActivity main) throws Exception {
		return openList(main, R.id.small_money_layout_guide_indextransfer_state_button, R.id.transferList_layout_refreshable_view, 1);
	}

	private static ListView openList(MainTabActivity main, int button, int list, int rows) throws Exception {
		main.findViewById(button).performClick();
		return TestSupport.waitForRows(TestSupport.refreshableList(main, list), rows);
	}

	/** Taps a row of the list and opens the detail screen that it starts. */
	protected static Activity openRow(ListView list, int row, int layout) throws Exception {
		TestSupport.fingerTap(list.getChildAt(row).findViewById(layout));
		return TestSupport.launch(TestSupport.next((Activity) list.getContext()));
	}
}
