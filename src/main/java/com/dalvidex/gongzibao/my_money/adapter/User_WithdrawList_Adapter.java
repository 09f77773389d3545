/*
 * Feeds a ListView with one row per withdrawal record: bank name, masked card number, amount with
 * a yuan suffix, state and time. Rows are inflated once and reused through a ViewHolder stored as
 * the view tag. Every text size is a base size plus twice the width rate from BaseTools, read once
 * in the constructor.
 */
package com.dalvidex.gongzibao.my_money.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvidex.gongzibao.R;
import com.dalvidex.gongzibao.model.WithdrawList;
import com.dalvidex.gongzibao.tools.BaseTools;

import java.util.ArrayList;

/**
 * 提现记录列表：银行、卡号尾号、金额、状态、时间
 */
public class User_WithdrawList_Adapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<WithdrawList> WithdrawList_list;
	/**
	 * Width divided by 320; on a 640-pixel screen it is 2, so bank and amount text become 11 + 4 =
	 * 15 sp and the time 8 + 4 = 12 sp.
	 */
	private float rate;

	public User_WithdrawList_Adapter(ArrayList<WithdrawList> WithdrawList_lists, Context context) {
		this.inflater = LayoutInflater.from(context);
		this.WithdrawList_list = WithdrawList_lists;
		rate = BaseTools.getWidth_Rate(context);
	}

	@Override
	public int getCount() {
		return WithdrawList_list != null ? WithdrawList_list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return WithdrawList_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.user_withdrawlist_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.bank = (TextView) convertView.findViewById(R.id.withdraw_bank);
			viewHolder.bank.setTextSize(11 + 2 * rate);
			viewHolder.cardno = (TextView) convertView.findViewById(R.id.withdraw_cardno);
			viewHolder.cardno.setTextSize(9 + 2 * rate);
			viewHolder.money = (TextView) convertView.findViewById(R.id.withdraw_money);
			viewHolder.money.setTextSize(11 + 2 * rate);
			viewHolder.state = (TextView) convertView.findViewById(R.id.withdraw_state);
			viewHolder.state.setTextSize(9 + 2 * rate);
			viewHolder.time = (TextView) convertView.findViewById(R.id.withdraw_time);
			viewHolder.time.setTextSize(8 + 2 * rate);
			convertView.setTag(viewHolder);
		} else {
			// A recycled row already carries its holder, so only the texts below are rewritten.
			viewHolder = (ViewHolder) convertView.getTag();
		}
		WithdrawList item = WithdrawList_list.get(position);
		viewHolder.bank.setText(item.getBanknames());
		// Must not be null. A 16-digit number shows only its last four digits, while one of four
		// or fewer characters, such as 123, is shown whole.
		String cardno = item.getCardno();
		// 只显示卡号后四位
		viewHolder.cardno.setText("尾号:" + (cardno.length() > 4 ? cardno.substring(cardno.length() - 4) : cardno));
		viewHolder.money.setText(item.getMoney() + "元");
		viewHolder.state.setText(item.getState());
		viewHolder.time.setText(item.getTime());
		return convertView;
	}

	class ViewHolder {
		TextView bank;
		TextView cardno;
		TextView money;
		TextView state;
		TextView time;
	}
}
