/*
 * Binds TradeListModel rows to list item views, scaling the amount column width and text sizes by
 * a screen-width rate from BaseTools. It reads the list handed in by reference, so the owning
 * screen can append rows and call notifyDataSetChanged. Row views are recycled through a
 * ViewHolder stored in each view's tag.
 */
package com.dalvidex.gongzibao.Right_Setting.Trade_List.adapter;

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

public class TradeListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList<TradeListModel> Trade_list;
    Context contexts;
    float rate;
    /**
     * Keeps the caller's list itself rather than the empty list made first, and reads the rate
     * once for all rows.
     */
    public TradeListAdapter(ArrayList<TradeListModel> contents, Context context) {
        contexts=context;
        Trade_list=new ArrayList<TradeListModel>();
        this.inflater = LayoutInflater.from(context);
        this.Trade_list = contents;
        rate = BaseTools.getWidth_Rate(contexts);
    }

    @Override
    public int getCount() {
        // A null list shows as zero rows.
        return Trade_list != null ? Trade_list.size():0;
    }

    @Override
    public Object getItem(int i) {
        return Trade_list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        // A new row view is inflated, sized and cached in a holder; a recycled view reuses its
        // holder, so sizing runs once per view.
        if(view == null) {
            view = inflater.inflate(R.layout.trade_list_listitem, null);
            viewHolder = new ViewHolder();

            viewHolder.amount_text_layout=(RelativeLayout)view.findViewById(R.id.amount_text_layout);
            ViewGroup.LayoutParams lp=viewHolder.amount_text_layout.getLayoutParams();
            // The amount column is 120 scaled by the rate in pixels; a rate of 1.5 gives 180.
            lp.width=(int)(120*BaseTools.getWidth_Rate(contexts));
            viewHolder.amount_text_layout.setLayoutParams(lp);
            viewHolder.title=(TextView)view.findViewById(R.id.title);
            // A rate of 1.5 gives the title size 12, the date 8, and the rate and amount texts 9.
            viewHolder.title.setTextSize(9 + 2 * rate);
            viewHolder.date=(TextView)view.findViewById(R.id.date);
            viewHolder.date.setTextSize(5 + 2 * rate);
            viewHolder.rate=(TextView)view.findViewById(R.id.rate);
            TextView rate_text=(TextView)view.findViewById(R.id.rate_text);
            rate_text.setTextSize(6 + 2 * rate);
            viewHolder.rate.setTextSize(6 + 2 * rate);
            viewHolder.amount=(TextView)view.findViewById(R.id.amount);
            TextView amount_text=(TextView)view.findViewById(R.id.amount_text);
            amount_text.setTextSize(6 + 2 * rate);
            viewHolder.amount.setTextSize(6 + 2 * rate);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        viewHolder.title.setText(Trade_list.get(i).getTitle());

        viewHolder.date.setText(Trade_list.get(i).getDate());
        // The rate gets a leading asterisk and a percent sign, and the amount gets a 元 suffix.
        viewHolder.rate.setText("*"+Trade_list.get(i).getRate()+"%");
        viewHolder.amount.setText(Trade_list.get(i).getAmount()+"元");
        return view;
    }

    /**
     * Holds the four views rewritten on each bind; the label TextViews are only sized once, so
     * they are not kept.
     */
    class ViewHolder {

        private RelativeLayout amount_text_layout;
        public TextView title;
        public TextView date;
        public TextView rate;
        public TextView amount;
    }

}
