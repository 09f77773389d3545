/*
 * Binds a list of held items to list rows, showing each item's title, its principal after a yuan
 * sign, its rate with a percent sign, and icons chosen from its image tags. getView reuses row
 * views through a ViewHolder stored as the view's tag, but sets the texts and rebuilds the icons
 * on every call. Touching a row tints it while pressed and, on release, opens
 * HoldList_Detail_Activity with the item's title and id. Two helpers turn an icon index into a
 * drawable resource.
 */
package com.dalvidex.gongzibao.my_money.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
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
import com.dalvidex.gongzibao.model.HoldList;
import com.dalvidex.gongzibao.my_money.detail.HoldList_Detail_Activity;

import java.util.ArrayList;

/**
 * 
 * 持有列表适配器
 * 
 */
public class HoldList_Adapt extends BaseAdapter {

	/**
	 * Used to build and start the detail Intent and to create the middle ImageViews.
	 */
	Context contexts;
	private LayoutInflater inflater;
	private ArrayList<HoldList> HoldList_list;

	public HoldList_Adapt(ArrayList<HoldList> HoldList_list, Context context) {
		super();
		this.contexts = context;
		this.HoldList_list = new ArrayList<HoldList>();
		this.inflater = LayoutInflater.from(context);
		// The caller's list replaces the empty one made above, so the adapter reads the caller's
		// list directly and does not copy it.
		this.HoldList_list = HoldList_list;
	}

	public int getCount() {

		// A null list counts as zero rows, so the list shows empty instead of failing.
		return HoldList_list != null ? HoldList_list.size() : 0;

	}

	public Object getItem(int position) {
		return HoldList_list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		Log.e("position:", position + "");

		ViewHolder holder = null;
		// Only a newly inflated row looks up its child views; a recycled row gets the same holder
		// back from the tag set below.
		if (convertView == null) {

			convertView = inflater.inflate(
					R.layout.holdlist_fragment_layout_item, null);

			holder = new ViewHolder();

			holder.Hold_layout = (RelativeLayout) convertView
					.findViewById(R.id.Hold_layout);

			holder.title = (TextView) convertView
					.findViewById(R.id.holdlist_fragment_layout_item_title);
			holder.principal = (TextView) convertView
					.findViewById(R.id.holdlist_fragment_layout_item_principal);
			holder.rate = (TextView) convertView
					.findViewById(R.id.holdlist_fragment_layout_item_rate);

			holder.image_type = (ImageView) convertView
					.findViewById(R.id.holdlist_fragment_layout_item_image_type);
			holder.image_Risk = (ImageView) convertView
					.findViewById(R.id.holdlist_fragment_layout_item_risk_image);

			// 获取中间图片的容器
			holder.midImage_layout = (LinearLayout) convertView
					.findViewById(R.id.holdlist_fragment_layout_item_midImage_layout);

			//将position保存到holder.image_type.setId上
			holder.image_type.setId(position);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Texts are set outside the inflate branch, so a recycled row always shows the item at its
		// current position.
		holder.title.setText(HoldList_list.get(position).getTitle());

		holder.principal.setText("￥"
				+ HoldList_list.get(position).getPrincipal());

		holder.rate.setText(HoldList_list.get(position).getRate() + "%");

		// Each bind sets a new listener in place of the old one, so the captured position is
		// always the row's current one.
		holder.Hold_layout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {

				// Both DOWN and MOVE keep the pressed background while the finger stays down.
				case MotionEvent.ACTION_DOWN:
					Log.e("ACTION_DOWN", "ACTION_DOWN");

					v.setBackgroundColor(Color.parseColor("#fef9f9"));
					break;

				case MotionEvent.ACTION_MOVE:
					Log.e("ACTION_MOVE", "ACTION_MOVE");

					v.setBackgroundColor(Color.parseColor("#fef9f9"));
					break;

				// Every ACTION_UP opens the details, even after a MOVE, because nothing here
				// tracks how far the finger moved.
				case MotionEvent.ACTION_UP:
					Log.e("ACTION_UP", "ACTION_UP");

					v.setBackgroundColor(Color.parseColor("#ffffff"));

					// 点击进入HoldList_Detail_Activity界面,准备数据
					Intent mIntent = new Intent(contexts,
							HoldList_Detail_Activity.class);
					Bundle bundle = new Bundle();
					bundle.putString("title",
							HoldList_list.get(position).getTitle());
					bundle.putString("listid", HoldList_list.get(position)
							.getId());
					bundle.putString("Button_Tetx", ""); //投资记录只查看详情

					mIntent.putExtras(bundle);

					contexts.startActivity(mIntent);

					break;

				// Other actions, such as ACTION_CANCEL, restore the background without opening
				// anything.
				default:
					Log.e("default", "default");

					v.setBackgroundColor(Color.parseColor("#ffffff"));
					break;
				}

				// Returning true consumes the whole gesture, so this view keeps getting the MOVE
				// and UP events that follow DOWN.
				return true;
			}
		});

		// 根据前两个图片标识设置image_type和image_Risk的图片
		String imgS[] = HoldList_list.get(position).getImages();
		// Only the first two image tags choose the type and risk icons, so getImages() must hold
		// at least two entries or this throws. "tuijian" is tested before the risk letters. Both icons
		// are cleared first, so a recycled row keeps no icon that this row's tags do not set.
		holder.image_type.setImageDrawable(null);
		holder.image_Risk.setImageDrawable(null);
		for (int i = 0; i < 2; i++) {
			if (imgS[i].trim().contains("tuijian")) {
				holder.image_type
						.setImageResource(R.drawable.investlist_type2);
			}

			else if (imgS[i].trim().contains("A")) {
				// Tags are matched with contains and the first match wins, so a tag holding both
				// "A" and "B" picks risk index 0; "HR" and "dengji" both pick index 5.
				holder.image_Risk.setImageResource(addImage_Risk(0));
			} else if (imgS[i].trim().contains("B")) {
				holder.image_Risk.setImageResource(addImage_Risk(1));
			} else if (imgS[i].trim().contains("C")) {
				holder.image_Risk.setImageResource(addImage_Risk(2));
			} else if (imgS[i].trim().contains("D")) {
				holder.image_Risk.setImageResource(addImage_Risk(3));
			} else if (imgS[i].trim().contains("E")) {
				holder.image_Risk.setImageResource(addImage_Risk(4));
			} else if (imgS[i].trim().contains("HR")) {
				holder.image_Risk.setImageResource(addImage_Risk(5));
			} else if (imgS[i].trim().contains("dengji")) {
				holder.image_Risk.setImageResource(addImage_Risk(5));
			}

		}

		holder.midImage_layout.removeAllViews();

		// 保存图片的动态容器
		ArrayList<String> list = new ArrayList<String>();

		// 要加载的图片资源
		for (int x = imgS.length - 1; x > 1; x--) {

			// Walks from the last tag down to index 2, so the middle icons appear in reverse tag
			// order: tags {A, tuijian, benxi, shenhe} give shenhe, then benxi.
			list.add(imgS[x]);
		}

		String[] imgs_mid = new String[list.size()];
		for (int y = 0; y < list.size(); y++) {
			imgs_mid[y] = list.get(y);
		}

		// 动态添加图片，之前的图片都被清空removeAllViews()过了
		for (int k = 0; k < imgs_mid.length; k++) {
			ImageView iv_mid_m = new ImageView(contexts);

			iv_mid_m.setPadding(2, 2, 2, 2);

			// A tag matching none of these still adds an ImageView with padding but no image.
			if (imgs_mid[k].trim().contains("zhuanrang")) {
				iv_mid_m.setImageResource(addImage_mid(0));
			} else if (imgs_mid[k].trim().contains("benxi")) {
				iv_mid_m.setImageResource(addImage_mid(1));
			} else if (imgs_mid[k].trim().contains("benjin")) {
				iv_mid_m.setImageResource(addImage_mid(2));
			} else if (imgs_mid[k].trim().contains("shenhe")) {
				iv_mid_m.setImageResource(addImage_mid(3));
			} else if (imgs_mid[k].trim().contains("shenfen")) {
				iv_mid_m.setImageResource(addImage_mid(4));
			}

			holder.midImage_layout.addView(iv_mid_m);
		}

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				System.out.println("点击事件！！");

			}

		});

		return convertView;
	}

	/**
	 * Indices 0 to 4 give risk1 to risk5, and 5 gives risk0; any other index throws
	 * IndexOutOfBoundsException. The list is rebuilt on every call.
	 */
	private Integer addImage_Risk(int position) {

		ArrayList<Integer> list = new ArrayList<Integer>();
		list.add(R.drawable.product_list_risk1);
		list.add(R.drawable.product_list_risk2);
		list.add(R.drawable.product_list_risk3);
		list.add(R.drawable.product_list_risk4);
		list.add(R.drawable.product_list_risk5);
		list.add(R.drawable.product_list_risk0);
		return list.get(position);

	}

	/**
	 * Indices 0 to 4 follow the caller's tag order zhuanrang, benxi, benjin, shenhe, shenfen; any
	 * other index throws.
	 */
	private Integer addImage_mid(int position) {

		ArrayList<Integer> list = new ArrayList<Integer>();
		list.add(R.drawable.investlist_fragment_layout_item_image1);
		list.add(R.drawable.investlist_fragment_layout_item_image2);
		list.add(R.drawable.investlist_fragment_layout_item_image3);
		list.add(R.drawable.investlist_fragment_layout_item_image4);
		list.add(R.drawable.investlist_fragment_layout_item_image5);

		return list.get(position);

	}

	// 缓存列表项中的控件
	private class ViewHolder {

		/**
		 * The row container that gets the touch listener, so its background is the one tinted on
		 * press.
		 */
		private RelativeLayout Hold_layout;

		private TextView title;

		private TextView principal;

		private TextView rate;

		private ImageView image_type;
		private ImageView image_Risk;

		private LinearLayout midImage_layout;

	}
}
