/*
 * Binds each TransferList entry to a row showing title, remaining period, rate, principal and
 * value, plus a risk icon chosen from the grade and a strip of badge icons chosen from image
 * keywords. getView inflates and sizes a row once, caches its child views in a ViewHolder stored
 * as the view tag, then rebinds the data on every call, recycled rows included. Each row layout
 * carries its badge resource list as a tag, and a touch listener reads that tag on release to
 * start TransferList_Detail_Activity with the row's title, id and badges. addImage_Risk and
 * addImage_mid turn an index into a drawable id.
 */
package com.dalvidex.gongzibao.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvidex.gongzibao.R;
import com.dalvidex.gongzibao.fragment.detail.TransferList_Detail_Activity;
import com.dalvidex.gongzibao.model.TransferList;
import com.dalvidex.gongzibao.tools.BaseTools;

import java.util.ArrayList;

/**
 * 功能：转让类列表基本信息
 */

public class TransferList_Adapt extends BaseAdapter {
	Context contexts;
	private LayoutInflater inflater;
	/**
	 * Holds the caller's list itself rather than a copy, so changes the caller makes show up after
	 * notifyDataSetChanged; getCount treats null as an empty list.
	 */
	private ArrayList<TransferList> TransferList_list;
	/**
	 * Width scale factor from BaseTools, read once in the constructor and added, doubled, to each
	 * row's base text sizes.
	 */
	private float rate;
	/**
	 * Rebuilt on every getView call; each row keeps its own list through its layout tag, so this
	 * field only points at the list of the most recently bound row.
	 */
	private ArrayList<Integer> badges_layout_images;

	public TransferList_Adapt(ArrayList<TransferList> TransferList_lists,
			Context context) {
		System.out.println("TransferList_Adapt");
		this.contexts = context;
		TransferList_list = new ArrayList<TransferList>();
		this.inflater = LayoutInflater.from(context);
		this.TransferList_list = TransferList_lists;
		rate = BaseTools.getWidth_Rate(contexts);
	}

	@Override
	public int getCount() {
		return TransferList_list != null ? TransferList_list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return TransferList_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so an id stays tied to a place in the list, not to an
		// item.
		return position;
	}

	// 内部类
	private class ViewHolder {
		private TextView title, period, rate_title, principal_title,value_title;// 标题
		private TextView rate; // 年化利率
		private TextView principal; // 本金
		private LinearLayout midImage_layout;// 标徽图
		private TextView value;
		private ImageView image_type, image_Risk;// 图片
		private RelativeLayout Transfer_layout;
	}

	public View getView(final int position, View convertView,
			final ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Only a freshly inflated row is resized and given text sizes; a recycled row keeps the
		// values from its first bind.
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.transferlist_fragment_layout_item, null);
			viewHolder = new ViewHolder();
			
			viewHolder.Transfer_layout = (RelativeLayout) convertView.findViewById(R.id.Transfer_layout);
			ViewGroup.LayoutParams params=viewHolder.Transfer_layout.getLayoutParams();
			// Row height is the height scale times 93 pixels, truncated to an int; a scale of 1.5
			// gives 139.5, so the row is 139 pixels high.
			params.height=(int)(BaseTools.getHeight_Rate(contexts)*93);
			viewHolder.Transfer_layout.setLayoutParams(params); 
			viewHolder.title = (TextView) convertView
					.findViewById(R.id.transferlist_fragment_layout_item_title);
			// setTextSize with a single float uses sp units; each size is a base plus twice the
			// width rate, so a rate of 1 gives 14sp for the title, 9sp for the period and 11sp for
			// the other labels.
			viewHolder.title.setTextSize(12 + 2 * rate);
			viewHolder.period = (TextView) convertView
					.findViewById(R.id.transferlist_fragment_layout_item_period);
			viewHolder.period.setTextSize(7 + 2 * rate);
			viewHolder.rate_title = (TextView) convertView
					.findViewById(R.id.transferlist_fragment_layout_item_rate_title);
			viewHolder.rate_title.setTextSize(9 + 2 * rate);
			viewHolder.rate = (TextView) convertView
					.findViewById(R.id.transferlist_fragment_layout_item_rate);
			viewHolder.rate.setTextSize(9 + 2 * rate);
			viewHolder.principal_title = (TextView) convertView
					.findViewById(R.id.transferlist_fragment_layout_item_principal_title);
			viewHolder.principal_title.setTextSize(9 + 2 * rate);
			viewHolder.principal = (TextView) convertView
					.findViewById(R.id.transferlist_fragment_layout_item_principal);
			viewHolder.principal.setTextSize(9 + 2 * rate);
			viewHolder.value_title = (TextView) convertView
					.findViewById(R.id.transferlist_fragment_layout_item_value_title);
			viewHolder.value_title.setTextSize(9 + 2 * rate);
			viewHolder.value = (TextView) convertView
					.findViewById(R.id.transferlist_fragment_layout_item_value_text);
			viewHolder.value.setTextSize(9 + 2 * rate);
			viewHolder.image_type = (ImageView) convertView
					.findViewById(R.id.transferlist_fragment_layout_item_image_type);
			viewHolder.image_Risk = (ImageView) convertView
					.findViewById(R.id.transferlist_fragment_layout_item_risk_image);
			viewHolder.midImage_layout = (LinearLayout) convertView
					.findViewById(R.id.transferlist_fragment_layout_item_midImage_layout);
			// The icon's view id is set to the position at inflation time, and a recycled row
			// keeps the id from that first position.
			viewHolder.image_type.setId(position);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();

		}

		// Everything from here on is rebound on every call, so a recycled row shows the item at
		// the current position.
		viewHolder.title.setText(TransferList_list.get(position).getTitle());
		viewHolder.principal.setText(TransferList_list.get(position)
				.getPrincipal() + "元");
		viewHolder.rate.setText(TransferList_list.get(position).getRate()
				+ "%");
		// The period is parsed as HTML and shown in white after the prefix 剩余.
		viewHolder.period.setText(Html.fromHtml("<font color=#ffffff>剩余</font>"
				+ "<font color=#ffffff>"
				+ TransferList_list.get(position).getPeriod() + "</font>"));
		viewHolder.value.setText(TransferList_list.get(position).getValue()
				+ "元");
		
		// A new listener replaces the old one on each bind, so the captured position matches the
		// current item. Returning true consumes every event, so the pressed look is drawn by hand:
		// down and move show the selection drawable, up restores white and opens the detail
		// screen, and any other action, such as cancel, restores white.
		viewHolder.Transfer_layout.setOnTouchListener(new View.OnTouchListener() { 
			public boolean onTouch(View v, MotionEvent event) { 
				switch (event.getAction()) { 
				case MotionEvent.ACTION_UP: 
					Log.e("ACTION_UP", "ACTION_UP");
					v.setBackgroundColor(Color.parseColor("#ffffff"));
					Intent mIntent = new Intent(contexts,
							TransferList_Detail_Activity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("button", 0);
					bundle.putString("title", TransferList_list.get(position)
							.getTitle());
					bundle.putString("listid", TransferList_list.get(position)
							.getId());
					// The badge list is read from the touched view's tag, set during this row's
					// latest bind, so it matches the badges the row shows.
					bundle.putIntegerArrayList("badges_layout_images", (ArrayList<Integer>) v.getTag());
					mIntent.putExtras(bundle);
					contexts.startActivity(mIntent);
					break; 
				case MotionEvent.ACTION_DOWN:   //手指按下
					Log.e("ACTION_DOWN", "ACTION_DOWN");
					v.setBackgroundDrawable(contexts.getResources().getDrawable(R.drawable.project_list_select)); 
					break;
				case MotionEvent.ACTION_MOVE:   //手指移动
					Log.e("ACTION_MOVE", "ACTION_MOVE");
					v.setBackgroundDrawable(contexts.getResources().getDrawable(R.drawable.project_list_select)); 
					break;
				default:
					Log.e("default", "default");
					v.setBackgroundColor(Color.parseColor("#ffffff")); 
					break;
				} 
				return true; 
				} 
				}); 

		String[] images = TransferList_list.get(position).getImages();

		// The grade is tested with contains on the trimmed string in the order A, B, C, D, E, HR,
		// so the first match wins: "B+" gives index 1 (investlist_risk2), "HR" gives index 5
		// (investlist_risk0), and anything else clears the icon.
		String grade = TransferList_list.get(position).getGrade();
		// 按风险等级设置图标
		if (grade.trim().contains("A"))
			viewHolder.image_Risk.setImageResource(addImage_Risk(0));
		else if (grade.trim().contains("B"))
			viewHolder.image_Risk.setImageResource(addImage_Risk(1));
		else if (grade.trim().contains("C"))
			viewHolder.image_Risk.setImageResource(addImage_Risk(2));
		else if (grade.trim().contains("D"))
			viewHolder.image_Risk.setImageResource(addImage_Risk(3));
		else if (grade.trim().contains("E"))
			viewHolder.image_Risk.setImageResource(addImage_Risk(4));
		else if (grade.trim().contains("HR"))
			viewHolder.image_Risk.setImageResource(addImage_Risk(5));
		else
			viewHolder.image_Risk.setImageDrawable(null);// 没有评级
		// Removes the badges left over from a previous bind before this item's are added.
		viewHolder.midImage_layout.removeAllViews();

		// A fresh list on each bind, stored on the row layout so that the touch listener reads
		// this row's badges.
		badges_layout_images = new ArrayList<Integer>();
		viewHolder.Transfer_layout.setTag(badges_layout_images);  //每行自己的徽章
		if (images.length > 0) {
			// Keywords are tested in a fixed order with contains; an entry that matches none still
			// adds an empty padded ImageView but no badge id, so the strip can hold more views
			// than the badge list holds ids.
			for (int i = 0; i < images.length; i++) {
				ImageView imageView = new ImageView(contexts);
				imageView.setPadding(2, 2, 2, 2);
				if (images[i].trim().contains("zhuanrang")) {
					imageView.setImageResource(addImage_mid(0));
					badges_layout_images.add(addImage_mid(0));
				} else if (images[i].trim().contains("benxi")) {
					imageView.setImageResource(addImage_mid(1));
					badges_layout_images.add(addImage_mid(1));
				} else if (images[i].trim().contains("benjin")) {
					imageView.setImageResource(addImage_mid(2));
					badges_layout_images.add(addImage_mid(2));
				} else if (images[i].trim().contains("shenhe")) {
					imageView.setImageResource(addImage_mid(3));
					badges_layout_images.add(addImage_mid(3));
				} else if (images[i].trim().contains("shenfen")) {
					imageView.setImageResource(addImage_mid(4));
					badges_layout_images.add(addImage_mid(4));
				}
				viewHolder.midImage_layout.addView(imageView);
			}
		}
		// Replaces any earlier click listener on the row; this one only prints a message.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				System.out.println("点击事件！！");

			}
		});
		return convertView;
	}

	/**
	 * 添加风险图标
	 * */
	private Integer addImage_Risk(int position) {
		// Builds the lookup list on every call; valid indexes are 0 to 5, with index 5 giving
		// investlist_risk0, and any other index throws IndexOutOfBoundsException.
		ArrayList<Integer> list = new ArrayList<Integer>();
		list.add(R.drawable.investlist_risk1);
		list.add(R.drawable.investlist_risk2);
		list.add(R.drawable.investlist_risk3);
		list.add(R.drawable.investlist_risk4);
		list.add(R.drawable.investlist_risk5);
		list.add(R.drawable.investlist_risk0);
		return list.get(position);

	}

	/**
	 * 添加标徽图
	 * */
	private Integer addImage_mid(int position) {
		// Same pattern with indexes 0 to 4, in the keyword order zhuanrang, benxi, benjin, shenhe,
		// shenfen that getView uses.
		ArrayList<Integer> list = new ArrayList<Integer>();
		list.add(R.drawable.investlist_fragment_layout_item_image1);
		list.add(R.drawable.investlist_fragment_layout_item_image2);
		list.add(R.drawable.investlist_fragment_layout_item_image3);
		list.add(R.drawable.investlist_fragment_layout_item_image4);
		list.add(R.drawable.investlist_fragment_layout_item_image5);
		return list.get(position);

	}

}
