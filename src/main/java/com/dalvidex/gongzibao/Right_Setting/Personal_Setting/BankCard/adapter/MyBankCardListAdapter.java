/*
 * Binds the user's saved bank cards to list rows, and lets each row be swiped left to reveal a
 * delete button. For each row the card type is matched against PublicMsg.bankCode to pick the icon
 * and bank name from parallel resource arrays, and only the last four characters of the card
 * number are shown. Touch handling keeps the press X in x and the move X in ux, and curDel_btn,
 * shared by all rows, remembers the one revealed button. Tapping delete calls DelBank, which sends
 * an authorized request and, on a positive reply, drops the card from the list and refreshes.
 */
package com.dalvidex.gongzibao.Right_Setting.Personal_Setting.BankCard.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.request.JsonObjectRequest;
import com.dalvidex.gongzibao.R;
import com.dalvidex.gongzibao.application.Netroid;
import com.dalvidex.gongzibao.model.MyBankCardModel;
import com.dalvidex.gongzibao.public_message.PublicMsg;
import com.dalvidex.gongzibao.tools.MD5;
import com.dalvidex.gongzibao.tools.SharePre;
import com.dalvidex.gongzibao.tools.ToastUtil;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class MyBankCardListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList<MyBankCardModel> BankCard_list;
    private TypedArray BankIconInfo;
    private String[] BankName;
    private float x;
    private float ux;
    /**
     * Shared across every row: only the most recently revealed delete button is tracked, and the
     * next press anywhere hides it first.
     */
    private Button curDel_btn;
    Context contexts;

    public MyBankCardListAdapter(ArrayList<MyBankCardModel> BankCard_lists,TypedArray BankIconInfo, String[] bankName,Context context) {
        contexts = context;
        this.BankCard_list = new ArrayList<MyBankCardModel>();
        this.BankIconInfo = BankIconInfo;
        this.BankName = bankName;
        this.inflater = LayoutInflater.from(context);
        this.BankCard_list = BankCard_lists;
    }
    /**
     * Linear search of PublicMsg.bankCode; the index found also selects the icon and the name. If
     * no code matches, 0 is returned, so an unknown type shows the first bank's icon and name.
     * cardType must not be null, since equals is called on it.
     */
    private Integer getPositionByCardType(String cardType){
        Integer Position =0;
        String[] bankType = PublicMsg.bankCode;
        for (int i = 0; i < bankType.length; i++) {
            if (cardType.equals(bankType[i])){
                Position = i;
                break;
            }
        }
        return Position;
    }
    @Override
    public int getCount() {
        // A null list is treated as empty, so no rows are shown.
        return BankCard_list != null ? BankCard_list.size(): 0;
    }

    @Override
    public Object getItem(int position) {
        return BankCard_list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Rows are recycled: a view is inflated only when none is offered, and its child views are
        // cached in a ViewHolder stored as the tag.
        if(convertView == null)
        {
            convertView = inflater.inflate(R.layout.bankcard_mine_listitem, null);
            viewHolder = new ViewHolder();
            viewHolder.bank_subbranch = (TextView)convertView.findViewById(R.id.bankcard_subbranch);
            viewHolder.bankicon = (ImageView)convertView.findViewById(R.id.bankcard_icon);
            viewHolder.bank_no = (TextView)convertView.findViewById(R.id.bankcard_no);
            viewHolder.bank_name = (TextView)convertView.findViewById(R.id.bankcard_name);
            viewHolder.btnDel = (Button)convertView.findViewById(R.id.del);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder)convertView.getTag();
        }
        String cardNo="";
        Integer cardTypeNo = getPositionByCardType(BankCard_list.get(position).getCardtype());
        viewHolder.bank_subbranch.setText(BankCard_list.get(position).getSubbranch());
        viewHolder.bankicon.setImageDrawable(contexts.getResources().getDrawable(BankIconInfo.getResourceId(cardTypeNo,0)));
        // The number is trimmed first, and only the last four characters are kept if it is longer
        // than four. Example: "6222020012345678" has length 16, so substring(12, 16) gives "5678",
        // while "123" is shown whole.
        if (BankCard_list.get(position).getCardno().trim().length()>4){
            cardNo = BankCard_list.get(position).getCardno().trim().substring(BankCard_list.get(position).getCardno().trim().length() - 4,BankCard_list.get(position).getCardno().trim().length());
        }else{
            cardNo = BankCard_list.get(position).getCardno().trim();
        }
        viewHolder.bank_no.setText("尾号:"+cardNo +"  储蓄卡");
        viewHolder.bank_name.setText(BankName[cardTypeNo]);

        // Giving the row a click listener makes it clickable, so its own touch handling consumes
        // ACTION_DOWN and the row keeps receiving the ACTION_MOVE events the touch listener below
        // relies on.
        convertView.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
            }
        });
        // On press, a delete button showing on any row is hidden and the event consumed, so that
        // press only closes it. On move, a leftward drift of more than 20 pixels from the press
        // point shows this row's button and records it. For example, pressing at 300 and moving to
        // 275 gives 25 and reveals it, while 290 gives 10 and does not. Other cases return false
        // and fall through to normal handling.
        convertView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final ViewHolder holder = (ViewHolder) v.getTag();
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {// 按下
                    Log.e("TAG", "按下时处理");
                    x = event.getX();
                    if (curDel_btn != null && curDel_btn.getVisibility()==View.VISIBLE) { // 如果进行左滑操作，首先恢复上次左滑的item
                        curDel_btn.setVisibility(View.GONE);
                        return true;
                    }
                    break;
                }
                case MotionEvent.ACTION_MOVE: { // 移动
                    // 显示删除
                    Log.e("TAG", "松开处理");
                    ux = event.getX();
                    if (holder.btnDel != null) {
                        Log.e("TAG",""+Math.abs(x-ux));
                        if (ux<x && Math.abs(x-ux)>20) { // 显示删除
                            holder.btnDel.setVisibility(View.VISIBLE);
                            curDel_btn = holder.btnDel;
                            return true;
                        }
                    }
                    break;
                }
                default:
                    break;
            }
            return false;
        }
    });
        // The listener is replaced on every bind, so a recycled row's button deletes the card now
        // at its position.
        viewHolder.btnDel.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (curDel_btn != null)
                curDel_btn.setVisibility(View.GONE);
            DelBank("DelBank", PublicMsg.userid,BankCard_list.get(position).getId(),position);
        }

    });
        return convertView;
    }
    class ViewHolder {
        public TextView bank_subbranch;
        public ImageView bankicon;
        public TextView bank_no;
        public TextView bank_name;
        Button btnDel;
    }
    /**
     * Builds a GET URL with userid and id in the query string, sends it through the shared Netroid
     * queue with an Authorization header, and reports the outcome with a toast.
     */
    private void DelBank(String MethodName,String userid,String id,final int position){
        String url = PublicMsg.BASEURL + MethodName + "?userid=" + userid + "&id=" + id;
        // 按卡删除：回复到达前其他卡可能已删除，位置会变
        final MyBankCardModel card = BankCard_list.get(position);
        Log.e("SmsRegisterActivity", url);
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Listener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // getBoolean also accepts the strings "true" and "false". A missing result or
                    // data key raises a JSONException, which is only printed, so no toast appears.
                    boolean result = response.getBoolean("result");
                    if (result) {
                        ToastUtil.RightImageToast(contexts, response.getString("data"), "short");
                        // ArrayList.remove(Object) removes the first element equal to card, then
                        // notifyDataSetChanged redraws the rows.
                        BankCard_list.remove(card);
                        notifyDataSetChanged();
                    } else {
                        ToastUtil.ErrorImageToast(contexts, response.getString("data"), "short");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(NetroidError error) {
                ToastUtil.ErrorImageToast(contexts, contexts.getResources().getString(R.string.newWork_error), "short");

            }
        });
        //获取Token
        SharePre shp = new SharePre(contexts, "LOGINED", PublicMsg.MODE);
        // The header value is the MD5 of SNO and SECRET from the LOGINED preferences joined by a
        // colon; missing keys become empty strings.
        String Token = MD5.GetMD5Code(shp.getString("SNO", "") + ":" + shp.getString("SECRET", ""));
        request.addHeader("Authorization", Token);
        // Force update together with a zero-minute expiry asks Netroid to go to the network
        // instead of reusing a cached reply.
        request.setForceUpdate(true);
        request.setCacheExpireTime(TimeUnit.MINUTES, 0);
        Netroid.mRequestQueue.add(request);
    }
}
