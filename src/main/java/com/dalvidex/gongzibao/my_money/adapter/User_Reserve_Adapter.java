/*
 * Feeds a ListView with one row per reservation record, each row showing title, date, amount and
 * online time behind fixed Chinese labels. Text sizes grow with the screen width through the rate
 * taken once from BaseTools at construction. Each inflated row keeps its TextViews in a ViewHolder
 * stored as the view tag, so recycled rows skip the lookups.
 */
package com.dalvidex.gongzibao.my_money.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvidex.gongzibao.R;
import com.dalvidex.gongzibao.model.User_Reserve_Modle;
import com.dalvidex.gongzibao.tools.BaseTools;

import java.util.ArrayList;

/**
 * 我的预约记录列表：产品名、预约时间、预约金额、上线时间
 */
public class User_Reserve_Adapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * The caller's list itself, not a copy; after changing it the caller must call
	 * notifyDataSetChanged for the list to redraw.
	 */
	private ArrayList<User_Reserve_Modle> User_Reserve_list;
	/**
	 * Screen width divided by 320, e.g. 1.125 on a 360-pixel-wide screen, which makes the title 12
	 * + 2.25 = 14.25 sp.
	 */
	private float rate;

	public User_Reserve_Adapter(ArrayList<User_Reserve_Modle> User_Reserve_lists, Context context) {
		this.inflater = LayoutInflater.from(context);
		this.User_Reserve_list = User_Reserve_lists;
		rate = BaseTools.getWidth_Rate(context);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so an adapter built before data arrives shows no rows.
		return User_Reserve_list != null ? User_Reserve_list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return User_Reserve_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.user_reservelist_fragment_layout_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.title = (TextView) convertView.findViewById(R.id.user_reserve_title);
			viewHolder.title.setTextSize(12 + rate * 2);
			viewHolder.date = (TextView) convertView.findViewById(R.id.user_reserve_date);
			viewHolder.date.setTextSize(10 + rate * 2);
			viewHolder.money = (TextView) convertView.findViewById(R.id.user_reserve_money_text);
			viewHolder.money.setTextSize(10 + rate * 2);
			viewHolder.deposit = (TextView) convertView.findViewById(R.id.user_reserve_deposit_text);
			viewHolder.deposit.setTextSize(10 + rate * 2);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		User_Reserve_Modle item = User_Reserve_list.get(position);
		viewHolder.title.setText(item.getTitle());
		viewHolder.date.setText("预约时间:" + item.getDate());
		viewHolder.money.setText("预约金额:" + item.getMoney() + "元");
		viewHolder.deposit.setText("上线时间:" + item.getOnlinetime());
		return convertView;
	}

	class ViewHolder {
		TextView title;
		TextView date;
		TextView money;
		TextView deposit;
	}
}
