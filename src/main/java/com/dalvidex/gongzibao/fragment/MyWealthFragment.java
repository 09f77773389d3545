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
public class MyWealthFragment extends CommonFragment implements View.OnClickListener {

	public MyWealthFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.my_wealth_layout, container, false);
		view.findViewById(R.id.my_wealth_hold).setOnClickListener(this);
		view.findViewById(R.id.my_wealth_holdlist).setOnClickListener(this);
		view.findViewById(R.id.my_wealth_earnings).setOnClickListener(this);
		view.findViewById(R.id.my_wealth_reserve).setOnClickListener(this);
		view.findViewById(R.id.my_wealth_money).setOnClickListener(this);
		view.findViewById(R.id.my_wealth_trade).setOnClickListener(this);
		view.findViewById(R.id.my_wealth_withdraw).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		Class<?> target;
		switch (v.getId()) {
		case R.id.my_wealth_hold:
			target = User_HoldList_Acticity.class;// 个人持有
			break;
		case R.id.my_wealth_holdlist:
			target = HoldList_Activity.class;// 投资记录
			break;
		case R.id.my_wealth_earnings:
			target = Earnings_Record_Activity.class;// 收益记录
			break;
		case R.id.my_wealth_reserve:
			target = User_Reserve_List.class;// 预约记录
			break;
		case R.id.my_wealth_money:
			target = MoneyList.class;// 资金流水
			break;
		case R.id.my_wealth_trade:
			target = TradeList.class;// 交易记录
			break;
		case R.id.my_wealth_withdraw:
			target = User_WithdrawList_Avtivity.class;// 提现记录
			break;
		default:
			return;
		}
		Intent intent = new Intent(getActivity(), target);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.slide_in_left,
				R.anim.slide_out_right);
	}
}
