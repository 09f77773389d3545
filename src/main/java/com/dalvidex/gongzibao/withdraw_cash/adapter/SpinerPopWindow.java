/*
 * A dropdown window that lists strings. init inflates the layout and binds an anonymous adapter,
 * refreshData hands that adapter the list, and showAsDropDown refreshes the list before showing
 * it. A row click dismisses the window and then calls the listener, so setItemListener must be
 * called before any row is clicked.
 */
package com.dalvidex.gongzibao.withdraw_cash.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalvidex.gongzibao.R;

import java.util.List;

/**
 * 银行卡下拉选择窗口。点击某行后关闭窗口，并以从 1 开始的序号（行号+1）回调
 * IOnItemSelectListener.onItemClick，与 WithDrawCashActivity.setSelectedBankCard 的 pos-1 对应。
 */
public class SpinerPopWindow extends PopupWindow implements AdapterView.OnItemClickListener {

	private Context mContext;
	private ListView mListView;
	private AbstractSpinerAdapter<String> mAdapter;
	private AbstractSpinerAdapter.IOnItemSelectListener mItemSelectListener;

	public SpinerPopWindow(Context context) {
		super(context);
		mContext = context;
		init();
	}

	private void init() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.spiner_window_layout, null);
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// The window is focusable and allows outside touches, so a tap outside dismisses it and
		// the list takes key input.
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.spiner_popup_bg));

		mListView = (ListView) view.findViewById(R.id.spiner_listview);
		mAdapter = new AbstractSpinerAdapter<String>(mContext) {
			@Override
			public View getView(int pos, View convertView, ViewGroup parent) {
				if (convertView == null) {
					// Recycled rows are reused as they are; only their text is reset.
					convertView = mInflater.inflate(R.layout.spiner_item_layout, parent, false);
				}
				((TextView) convertView.findViewById(R.id.spiner_item_text)).setText(mObjects.get(pos));
				return convertView;
			}
		};
		mListView.setAdapter(mAdapter);
		// This window itself receives the row clicks.
		mListView.setOnItemClickListener(this);
	}

	public void refreshData(List<String> list, int selIndex) {
		mAdapter.refreshData(list, selIndex);
	}

	public void setItemListener(AbstractSpinerAdapter.IOnItemSelectListener listener) {
		mItemSelectListener = listener;
	}

	// 列表内容可能在 refreshData 之后才异步填充，显示前刷新一次
	@Override
	public void showAsDropDown(View anchor) {
		mAdapter.notifyDataSetChanged();
		super.showAsDropDown(anchor);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		dismiss();
		// The window is dismissed first, so the listener runs with it already closed.
		mItemSelectListener.onItemClick(pos + 1);
	}
}
