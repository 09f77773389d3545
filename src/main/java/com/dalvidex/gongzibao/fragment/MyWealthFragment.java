/*
 * Screen of links to the wealth record pages: a click on the row view at index i of ROWS opens the
 * activity at index i of SCREENS with a slide transition. onCreateView loops over ROWS and indexes
 * SCREENS with the same counter, so the two arrays must keep the same length and order.
 */
package com.dalvidex.gongzibao.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalvidex.gongzibao.R;
import com.dalvidex.gongzibao.Right_Setting.Money_List.MoneyList;
import com.dalvidex.gongzibao.Right_Setting.Trade_List.TradeList;
import com.dalvidex.gongzibao.my_money.activity.Earnings_Record_Activity;
import com.dalvidex.gongzibao.my_money.activity.HoldList_Activity;
import com.dalvidex.gongzibao.my_money.activity.User_HoldList_Acticity;
import com.dalvidex.gongzibao.my_money.activity.User_Reserve_List;
import com.dalvidex.gongzibao.my_money.activity.User_WithdrawList_Avtivity;

/**
 * 我的理财：各类记录的入口
 */
public class MyWealthFragment extends CommonFragment {

	// 每一行和它打开的页面
	private static final int[] ROWS = {R.id.my_wealth_hold, R.id.my_wealth_holdlist, R.id.my_wealth_earnings,
			R.id.my_wealth_reserve, R.id.my_wealth_money, R.id.my_wealth_trade, R.id.my_wealth_withdraw};
	/**
	 * Paired by index with ROWS; adding a row means adding its screen at the same position.
	 */
	private static final Class<?>[] SCREENS = {User_HoldList_Acticity.class, // 个人持有
			HoldList_Activity.class, // 投资记录
			Earnings_Record_Activity.class, // 收益记录
			User_Reserve_List.class, // 预约记录
			MoneyList.class, // 资金流水
			TradeList.class, // 交易记录
			User_WithdrawList_Avtivity.class}; // 提现记录

	/**
	 * Public no-argument constructor, which the framework needs to re-create the fragment.
	 */
	public MyWealthFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.my_wealth_layout, container, false);
		for (int i = 0; i < ROWS.length; i++) {
			// Copied into a final local so each listener keeps its own target class.
			final Class<?> screen = SCREENS[i];
			view.findViewById(ROWS[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(getActivity(), screen));
					// The animation override follows startActivity so that it applies to this
					// transition.
					getActivity().overridePendingTransition(R.anim.slide_in_left,
							R.anim.slide_out_right);
				}
			});
		}
		return view;
	}
}
