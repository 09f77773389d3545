/*
 * Grid adapter for picking a bank: position i shows icon i of the typed array and name i of the
 * string array, so the two arrays must share one order. Item ids are the positions.
 */
package com.dalvidex.gongzibao.Right_Setting.Personal_Setting.BankCard.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvidex.gongzibao.R;

/**
 * 选择银行的网格：每格一个银行图标和银行名，位置即银行序号
 */
public class BankGridAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private TypedArray BankIconInfo;
	private String[] BankName;

	public BankGridAdapter(Context context, TypedArray BankIconInfo, String[] BankName) {
		this.inflater = LayoutInflater.from(context);
		this.BankIconInfo = BankIconInfo;
		this.BankName = BankName;
	}

	@Override
	public int getCount() {
		// The count follows the name array only; the icon array has to have an entry for every
		// name.
		return BankName.length;
	}

	@Override
	public Object getItem(int position) {
		return BankName[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Recycled cells are reused, and icon and text are rebound on every call so a recycled
			// cell never keeps the previous bank.
			convertView = inflater.inflate(R.layout.bankcard_grid_item, parent, false);
		}
		ImageView icon = (ImageView) convertView.findViewById(R.id.bank_grid_icon);
		TextView name = (TextView) convertView.findViewById(R.id.bank_grid_name);
		// Falls back to resource id 0 when the entry at this index is not a resource reference.
		icon.setImageResource(BankIconInfo.getResourceId(position, 0));
		name.setText(BankName[position]);
		return convertView;
	}
}
