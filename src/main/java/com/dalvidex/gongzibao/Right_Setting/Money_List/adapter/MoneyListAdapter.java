/*
 * Feeds a list of trade records into list rows, each showing a title, a date and an amount in yuan
 * marked + in green or - in red. Row views are recycled through a ViewHolder kept in the view's
 * tag, and text sizes grow with a scale factor read once when the adapter is built.
 */
package com.dalvidex.gongzibao.Right_Setting.Money_List.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvidex.gongzibao.R;
import com.dalvidex.gongzibao.model.TradeListModel;
import com.dalvidex.gongzibao.tools.BaseTools;

import java.util.ArrayList;

public class MoneyListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<TradeListModel> Money_list;
	/**
	 * Scale factor from BaseTools.getWidth_Rate; each text size below adds 2 * rate to a fixed
	 * base.
	 */
	private float rate;
	Context contexts;

	public MoneyListAdapter(ArrayList<TradeListModel> Money_lists,
			Context context) {
		super();
		this.contexts = context;
		Money_list = new ArrayList<TradeListModel>();
		inflater = LayoutInflater.from(context);
		// Keeps the caller's list itself, not a copy, so items the caller adds show up once
		// notifyDataSetChanged is called.
		this.Money_list = Money_lists;
		rate = BaseTools.getWidth_Rate(contexts);
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the list view shows nothing instead of asking for
		// items.
		return Money_list != null ? Money_list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return Money_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.money_list_listitem, null);
			viewHolder = new ViewHolder();
			viewHolder.user_reserve_money_layout = (RelativeLayout) convertView
					.findViewById(R.id.user_reserve_money_layout);
			viewHolder.title = (TextView) convertView.findViewById(R.id.title);
			((TextView) convertView.findViewById(R.id.title))
					.setTextSize(9 + 2 * rate);
			viewHolder.date = (TextView) convertView.findViewById(R.id.date);
			((TextView) convertView.findViewById(R.id.date))
					.setTextSize(5 + 2 * rate);
			viewHolder.amount = (TextView) convertView
					.findViewById(R.id.amount);
			((TextView) convertView.findViewById(R.id.amount))
					.setTextSize(11 + 2 * rate);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.title.setText(Money_list.get(position).getTitle());
		viewHolder.date.setText(Money_list.get(position).getDate());
		// Exact, case-sensitive match: any rate value other than "income" is shown as an outgoing
		// amount.
		if(Money_list.get(position).getRate().equals("income")){
			viewHolder.amount.setText("+" + Money_list.get(position).getAmount() + "元");
			viewHolder.amount.setTextColor(contexts.getResources().getColor(R.color.money_green));
		}else{
			viewHolder.amount.setText("-" + Money_list.get(position).getAmount() + "元");
			viewHolder.amount.setTextColor(contexts.getResources().getColor(R.color.project_red));
		}
		return convertView;
	}

	class ViewHolder {
		private RelativeLayout user_reserve_money_layout;
		public TextView title;
		public TextView date;
		public TextView amount;

	}

}
