/*
 * Base adapter for popup lists: subclasses supply getView, while the count, items and ids come
 * from mObjects.
 */
package com.dalvidex.gongzibao.withdraw_cash.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 下拉选择列表的适配器基类：持有数据列表（保留调用方的引用）
 */
public abstract class AbstractSpinerAdapter<T> extends BaseAdapter {

	public static interface IOnItemSelectListener {
		void onItemClick(int pos);
	}

	protected LayoutInflater mInflater;
	protected List<T> mObjects = new ArrayList<T>();

	public AbstractSpinerAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	public void refreshData(List<T> objects, int selIndex) {
		// Keeps the caller's list itself, so changes the caller makes later show up on the next
		// notifyDataSetChanged.
		mObjects = objects;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mObjects.size();
	}

	@Override
	public Object getItem(int pos) {
		return mObjects.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		// Ids are simply the positions.
		return pos;
	}
}
