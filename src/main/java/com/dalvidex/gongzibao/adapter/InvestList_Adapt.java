/*
 * Supplies the rows of an adapter view from a list of InvestList items, each row showing a title,
 * rate, period, minimum amount, a round progress bar, a risk icon and a strip of badge icons. The
 * constructor keeps the caller's list and a width factor. getView inflates a row, or reuses one
 * through its ViewHolder tag, then fills it from the item at that position. The risk icon comes
 * from addImage_Risk according to the grade letters, and the badge icons come from addImage_mid
 * according to keywords in the item's image strings. The badge ids are also collected into a list
 * that is stored as the tag of the row layout. A touch listener on that layout highlights the row
 * while it is pressed and, when the touch is released, starts InvestList_Detail_Activity with the
 * progress, title, id and that badge list.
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
import com.dalvidex.gongzibao.fragment.detail.InvestList_Detail_Activity;
import com.dalvidex.gongzibao.model.InvestList;
import com.dalvidex.gongzibao.tools.BaseTools;
import com.dalvidex.gongzibao.widget.RoundProgressBar;

import java.util.ArrayList;

public class InvestList_Adapt extends BaseAdapter {

	/**
	 * Holds the child views of one inflated row so that a recycled row can be filled again without
	 * repeating the findViewById lookups; it is stored as the row view's tag.
	 */
	private class ViewHolder {

	    private TextView title;
	    private TextView rate_title;
	    private TextView rate;
	    private ImageView image_type;

	    private TextView period;
	    
	    private TextView minquota;
	    private RoundProgressBar progress;
	    private ImageView image_Risk;
	    private LinearLayout midImage_layout;
	    private RelativeLayout invest_layout;

	}

    private LayoutInflater inflater;
    Context contexts; 
    /**
     * Width factor read once in the constructor; every scaled text size is a base size plus twice
     * this value.
     */
    private float rate;
    private ArrayList<InvestList> InvestList_list;
    /**
     * Rebuilt by getView for every row and kept as the tag of that row's layout, from which the
     * touch listener sends it when a touch is released.
     */
    private ArrayList<Integer> badges_layout_images;
	/**
	 * Keeps a reference to the caller's list rather than a copy, so the empty list created first
	 * is replaced at once; the context is later used for inflating, scaling, loading resources and
	 * starting the detail screen.
	 */
	@SuppressWarnings("deprecation")
	public InvestList_Adapt(ArrayList<InvestList> IL_list,Context context) {
		
		System.out.println("Inbox_List_Adapt");
		this.contexts=context;
		InvestList_list=new ArrayList<InvestList>();
		inflater = LayoutInflater.from(context); //获取系统服务布局填充器

		this.InvestList_list=IL_list;
		rate=BaseTools.getWidth_Rate(contexts);
	    
	}
    /**
     *  获取列表条目总数
     */
	@Override
	public int getCount() {
		// A null list counts as zero rows, although getItem and getView index the list directly.
		return (InvestList_list!=null)? InvestList_list.size():0;
	}
    /**
     * 
     * 获取某个条目
     */
	@Override
	public Object getItem(int position) {
		return InvestList_list.get(position);
	}
	/**
	 * 
	 * 以 position 作为条目ID
	 */
	@Override
	public long getItemId(int position) {
		// The id is simply the position, so it follows the row's place in the list rather than the
		// item itself.
		return position;
	}


	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder=null;
		
		Log.e("position:", position+"");
		Log.e("InvestList_list.size()", InvestList_list.size()+"");
	
		// Only a newly inflated row does the lookups and sizing; a recycled row brings them along
		// in its ViewHolder tag.
		if(convertView==null){	
			convertView = inflater.inflate(R.layout.investlist_fragment_layout_item, null);//加载布置 
			viewHolder=new ViewHolder();
			viewHolder.invest_layout=(RelativeLayout) convertView.findViewById(R.id.invest_layout);	
			
			ViewGroup.LayoutParams params=viewHolder.invest_layout.getLayoutParams();
			// LayoutParams height is in pixels; with a height factor of 1.5 it is (int)(93*1.5) =
			// 139.
			params.height=(int) (93*BaseTools.getHeight_Rate(contexts));
			viewHolder.invest_layout.setLayoutParams(params);
			
			
			viewHolder.title = (TextView) convertView.findViewById(R.id.investlist_fragment_layout_item_title);
			// Single-argument setTextSize takes scaled pixels; a width factor of 1.5 gives 12+3 =
			// 15 here and 9+3 = 12 for the smaller labels below.
			viewHolder.title.setTextSize(12+2*rate);			
			
			viewHolder.rate_title = (TextView) convertView.findViewById(R.id.investlist_fragment_layout_item_rate_title);
			viewHolder.rate_title.setTextSize(9+2*rate);
			
			viewHolder.rate = (TextView) convertView.findViewById(R.id.investlist_fragment_layout_item_rate);
			viewHolder.rate.setTextSize(9+2*rate);
			
			viewHolder.period = (TextView) convertView.findViewById(R.id.investlist_fragment_layout_item_period);
			viewHolder.period.setTextSize(9+2*rate);
			
			viewHolder.minquota = (TextView) convertView.findViewById(R.id.investlist_fragment_layout_item_minquota);
			viewHolder.minquota.setTextSize(9+2*rate);
			
			viewHolder.progress = (RoundProgressBar) convertView.findViewById(R.id.investlist_fragment_layout_item_roundProgressBar);
			
			viewHolder.image_type = (ImageView) convertView.findViewById(R.id.investlist_fragment_layout_item_image_type);  //状态标描
			
			viewHolder.image_Risk = (ImageView) convertView.findViewById(R.id.investlist_fragment_layout_item_risk_image); //风险标志
			
			viewHolder.midImage_layout =(LinearLayout)convertView.findViewById(R.id.investlist_fragment_layout_item_midImage_layout); //中间独立图片
		
			// The id is set only when the row is inflated, so a recycled row keeps the position it
			// was first created for.
			viewHolder.image_type.setId(position);  //用 position 作为控件的ID号
			convertView.setTag(viewHolder);  //缓存 ViewHolder
			
		}else{
			viewHolder= (ViewHolder)convertView.getTag(); //复用已缓存的 ViewHolder
		}
		
	
		//往item添加数据
		viewHolder.title.setText(InvestList_list.get(position).getTitle());
		viewHolder.rate.setText(InvestList_list.get(position).getRate()+"%");

		viewHolder.period.setText(Html.fromHtml("<font color=#4d5356>周期</font><font color=#d53f36>"+InvestList_list.get(position).getPeriod()+"</font>"));
		// Trimming and then splitting on the dot keeps only the whole part, so "1000.00" is shown
		// as 1000元, and a value with no dot is shown unchanged.
		viewHolder.minquota.setText(Html.fromHtml("<font color=#4d5356>起投</font><font color=#d53f36>"+InvestList_list.get(position).getMinquota().trim().split("\\.")[0]+"元</font>"));

		// The progress string is parsed as a double and truncated, so "66.7" becomes 66; a string
		// that is not numeric throws NumberFormatException.
		viewHolder.progress.setProgress((int)Double.parseDouble(InvestList_list.get(position).getProgress()));
		
		//按下事件的监听
		viewHolder.invest_layout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Every event is consumed by returning true, so the layout's own click handling
				// never runs and the release below is what opens the detail screen; the listener
				// is replaced on each bind, so it captures the row's current position.
				switch(event.getAction())
			 	{
			   		//按下动作	 
					case MotionEvent.ACTION_DOWN: 
						
						v.setBackgroundDrawable(contexts.getResources().getDrawable(R.drawable.project_list_select));
					break;
					
					//按下的移动动作
					case MotionEvent.ACTION_MOVE:
						
						Log.e("ACTION_MOVE", "ACTION_MOVE");
						v.setBackgroundDrawable(contexts.getResources().getDrawable(R.drawable.project_list_select));
					break;
					    
					//松开动作	
					case MotionEvent.ACTION_UP:
						Log.e("ACTION_UP", "ACTION_UP");
						// Resets the background before launching, so the pressed drawable set on
						// down or move does not stay on the row.
						v.setBackgroundColor(Color.parseColor("#ffffff"));
						
						Intent mIntent = new Intent(contexts,InvestList_Detail_Activity.class);  
		                Bundle bundle = new Bundle(); 
		                bundle.putInt("progress",((int)Double.parseDouble(InvestList_list.get(position).getProgress())));
		                bundle.putString("title",InvestList_list.get(position).getTitle());  
						bundle.putString("listid",InvestList_list.get(position).getId());
						
						// The tag is the badge list attached to this layout by its most recent
						// bind, so the detail screen receives this row's badges.
						bundle.putIntegerArrayList("badges_layout_images",(ArrayList<Integer>) v.getTag()); //图标
						mIntent.putExtras(bundle);
						contexts.startActivity(mIntent);
					break; 
					
					default:
							
						Log.e("default", "default");
						// Any other action, such as ACTION_CANCEL, clears the pressed background
						// without opening the detail screen.
						v.setBackgroundColor(Color.parseColor("#ffffff"));
					break;
			 	}
			
			return true;
			}
		});

	
		String []images =InvestList_list.get(position).getImages();  //中部图片
		String grade = InvestList_list.get(position).getGrade(); //评级
		// The checks run in the order A, B, C, D, E, HR and the first match wins, so a grade "BA"
		// gets index 0; getGrade must not return null.
		if(grade.trim().contains("A")){
			viewHolder.image_Risk.setImageResource(addImage_Risk(0));
		}else if(grade.trim().contains("B")){
			viewHolder.image_Risk.setImageResource(addImage_Risk(1));
		}else if(grade.trim().contains("C")){
			viewHolder.image_Risk.setImageResource(addImage_Risk(2));
		}else if(grade.trim().contains("D")){
			viewHolder.image_Risk.setImageResource(addImage_Risk(3));
		}else if(grade.trim().contains("E")){
			viewHolder.image_Risk.setImageResource(addImage_Risk(4));
		}else if(grade.trim().contains("HR")){  //高风险
			viewHolder.image_Risk.setImageResource(addImage_Risk(5));
		}else{
			// Clearing the image keeps a recycled row from showing the previous item's risk icon.
			viewHolder.image_Risk.setImageDrawable(null);  //没有评级
		}
         
		  viewHolder.midImage_layout.removeAllViews();  //先要清空之前的View
		// 中部图片：1、转让  2、本息  3、本金  4、审核  5、身份
		badges_layout_images=new ArrayList<Integer>();
		viewHolder.invest_layout.setTag(badges_layout_images);  //每行自己的徽章
		// getImages must return a non-null array; an empty array leaves the strip empty after the
		// clear above.
		if(images.length>0){
	
			 // Every entry adds one ImageView, which is left empty when no keyword matches; only
			 // the benxi, benjin and shenfen icons are added to the badge list, while zhuanrang
			 // and shenhe are only displayed.
			 for(int i=0;i<images.length;i++){
				 
				 ImageView iv_images = new ImageView(contexts);
			     iv_images.setPadding(0, 0, 0, 5);
				 if(images[i].trim().contains("zhuanrang")){
					 
					 iv_images.setImageResource(addImage_mid(0));
				 }else if(images[i].trim().contains("benxi")){
					 
					 iv_images.setImageResource(addImage_mid(1));
					 badges_layout_images.add(addImage_mid(1));
				 }else if(images[i].trim().contains("benjin")){   
					 
					 iv_images.setImageResource(addImage_mid(2));
					 badges_layout_images.add(addImage_mid(2));
				 }else if(images[i].trim().contains("shenhe")){

					 iv_images.setImageResource(addImage_mid(3));
				 }else if(images[i].trim().contains("shenfen")){
					 
					 iv_images.setImageResource(addImage_mid(4));
					 badges_layout_images.add(addImage_mid(4));
				 }
				 viewHolder.midImage_layout.addView(iv_images);
			 }

			 // A second pass adds one more ImageView per entry after all the first-pass views, and
			 // only entries containing tuijian get an icon, so the strip ends up with twice as
			 // many children as there are entries.
			 for(int i=0;i<images.length;i++){ //推荐标志
				 
				 ImageView iv_images = new ImageView(contexts);
				 if(images[i].trim().contains("tuijian")){

					 iv_images.setImageResource(R.drawable.investlist_type2);
				 }
				 viewHolder.midImage_layout.addView(iv_images);
			 }
		}

		
		// This listener only prints a message; the touch listener on the inner layout handles
		// navigation.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				System.out.println("点击事件！！");
				
			}
		});
		
		return convertView;
	}
	
	
	//风险评估图
	private Integer addImage_Risk(int position) {
		
		// The six ids are rebuilt on every call: indexes 0 to 4 give risk1 to risk5 and index 5
		// gives risk0, and any other index throws IndexOutOfBoundsException.
		ArrayList<Integer> list=new ArrayList<Integer>();
		
		list.add(R.drawable.investlist_risk1);
		list.add(R.drawable.investlist_risk2);
		list.add(R.drawable.investlist_risk3);

		list.add(R.drawable.investlist_risk4);
		list.add(R.drawable.investlist_risk5);
		list.add(R.drawable.investlist_risk0);    //高风险
		
		return list.get(position);
	}
	
	//列表 -中部图片
	private Integer addImage_mid(int position) {
		
		// Indexes 0 to 4 follow the order of the keyword checks in getView; any other index throws
		// IndexOutOfBoundsException.
		ArrayList<Integer> list=new ArrayList<Integer>();
		
		list.add(R.drawable.investlist_fragment_layout_item_image1);  //转让
		
		list.add(R.drawable.investlist_fragment_layout_item_image2); //本息
		
		list.add(R.drawable.investlist_fragment_layout_item_image3); //本金
		
		list.add(R.drawable.investlist_fragment_layout_item_image4); //审核
		
		list.add(R.drawable.investlist_fragment_layout_item_image5); //身份
		
		return list.get(position);
	}

}
