/*
 * Adapter standing in for an empty list: it always reports exactly one row, inflated from a fixed
 * layout with no backing item, and marks that row disabled so it cannot be clicked or selected.
 */
package com.dalvidex.gongzibao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dalvidex.gongzibao.R;

/**
 * 列表为空时使用：只有一行“暂无数据”，不可点击
 */
public class List_No_Info_Adapt extends BaseAdapter {

	private LayoutInflater inflater;

	public List_No_Info_Adapt(Context context) {
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return 1;
	}

	@Override
	public Object getItem(int position) {
		// No data sits behind the single row, so callers always get null.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Makes the list ask isEnabled for each row, and that always answers false.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The row's content is fixed by the layout, so a recycled view is returned unchanged.
			convertView = inflater.inflate(R.layout.list_no_info_item, parent, false);
		}
		return convertView;
	}
}
