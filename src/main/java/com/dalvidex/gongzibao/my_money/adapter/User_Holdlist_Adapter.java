/*
 * Binds a list of held debt records (HoldList) to ListView rows, each showing title, principal,
 * rate, days held and a transfer state read from getTransfer(). getView reuses or inflates a row,
 * fills it, and attaches two touch listeners: one on the transfer button, which confirms with a
 * CustomDialog and then calls Transfer or CancelTransfer, and one on the whole row, which opens
 * HoldList_Detail_Activity with a Bundle of title, id, button text and badge drawables. Transfer
 * and CancelTransfer send signed GET requests and, on a true result, start a pull refresh of
 * User_HoldList_Acticity's list. Text sizes scale by a width rate read once in the constructor,
 * and the Authorization header is built from the "LOGINED" preferences.
 */
package com.dalvidex.gongzibao.my_money.adapter;

import android.content.Context;
import android.content.DialogInterface;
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

import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.request.JsonObjectRequest;
import com.dalvidex.gongzibao.R;
import com.dalvidex.gongzibao.application.Netroid;
import com.dalvidex.gongzibao.model.HoldList;
import com.dalvidex.gongzibao.my_money.activity.User_HoldList_Acticity;
import com.dalvidex.gongzibao.my_money.detail.HoldList_Detail_Activity;
import com.dalvidex.gongzibao.public_message.PublicMsg;
import com.dalvidex.gongzibao.tools.BaseTools;
import com.dalvidex.gongzibao.tools.MD5;
import com.dalvidex.gongzibao.tools.SharePre;
import com.dalvidex.gongzibao.tools.ToastUtil;
import com.dalvidex.gongzibao.widget.CustomDialog;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ClassName: User_Holdlist_Adapter
 * Description: 持有中债权适配器
 */
public class User_Holdlist_Adapter extends BaseAdapter {

    /**
     * Used for inflation, resources, dialogs, toasts and starting the detail activity, so it must
     * stay valid while rows and dialogs are shown.
     */
    Context contexts;
    /**
     * Holder of the row being bound right now; it is overwritten on every getView call, so the
     * listeners work on the view passed to them instead of this field.
     */
    ViewHolder viewHolder;
    /**
     * Scratch copy of the current row's transfer state, replaced on each getView call.
     */
    private String transfer;
    private LayoutInflater inflater;
    /**
     * The caller's list itself is kept, not a copy, so the caller's changes show up after the
     * adapter is told the data changed.
     */
    private ArrayList<HoldList> HoldList_list;
    /**
     * Rebuilt as a new list on each getView call, so one row's badges never carry into another
     * row's bundle.
     */
    private ArrayList<Integer> badges_layout_images;
    /**
     * Preferences file "LOGINED", read only for the SNO and SECRET values that sign requests.
     */
    SharePre shp;
    /**
     * Width ratio read once; every text size below is a base size plus rate*2.
     */
    float rate;
    ArrayList<String> button_text;

    /**
     * Only stores its arguments and reads the preferences and width rate; nothing is drawn or
     * fetched until getView runs.
     */
    public User_Holdlist_Adapter(ArrayList<HoldList> HoldList_lists, Context context) {
        super();
        this.contexts = context;
        HoldList_list = new ArrayList<HoldList>();
        inflater = LayoutInflater.from(context);
        HoldList_list = HoldList_lists;
        shp = new SharePre(contexts, "LOGINED",PublicMsg.MODE);
        rate= BaseTools.getWidth_Rate(contexts);
        button_text = new ArrayList<String>();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView shows no rows instead of failing.
        return HoldList_list != null ? HoldList_list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // No null or range check here; position must be below getCount().
        return HoldList_list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Rows have no stable ids, so the position itself serves as the id.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Views are looked up and sized only when no recycled row is given; the holder stored as
        // the tag lets later calls skip findViewById.
        if (convertView == null) {
            // Inflated with no parent, so the inflater does not apply the item root's layout_
            // attributes against the ListView.
            convertView = inflater.inflate(R.layout.user_holdlist_layout_item2,
                    null);
            viewHolder = new ViewHolder();
            viewHolder.title = (TextView) convertView.findViewById(R.id.user_holdlist_title);
            // Sizes are in sp; for example with rate 1.5 the title gets 12+3 = 15, days held 10+3
            // = 13, and the remaining texts 8+3 = 11.
            viewHolder.title.setTextSize(12+rate*2);

            viewHolder.user_holdlist_holdDay = (TextView) convertView.findViewById(R.id.user_holdlist_holdDay);
            viewHolder.user_holdlist_holdDay.setTextSize(10+rate*2);

            viewHolder.principal = (TextView) convertView.findViewById(R.id.user_holdlist_money_text);
            viewHolder.principal.setTextSize(8+rate*2);
            // The static caption views are sized here but not kept in the holder, since their text
            // never changes per row.
            TextView user_holdlist_money_title = (TextView) convertView.findViewById(R.id.user_holdlist_money_title);
            user_holdlist_money_title.setTextSize(8+rate*2);

            viewHolder.rate = (TextView) convertView.findViewById(R.id.user_holdlist_rate_text);
            viewHolder.rate.setTextSize(8+rate*2);
            TextView user_holdlist_rate_title = (TextView) convertView.findViewById(R.id.user_holdlist_rate_title);
            user_holdlist_rate_title.setTextSize(8+rate*2);

            viewHolder.user_holdlist_state = (TextView) convertView.findViewById(R.id.user_holdlist_state);
            viewHolder.user_holdlist_state.setTextSize(8+rate*2);

            viewHolder.user_hold_layout = (LinearLayout) convertView.findViewById(R.id.user_holdlist_layout);

            viewHolder.user_holdlist_layout_item_hide_zhuanrang_image = (ImageView) convertView.findViewById(R.id.user_holdlist_layout_item_hide_zhuanrang_image);
            viewHolder.user_holdlist_layout_item_hide_zhuanrang = (RelativeLayout) convertView.findViewById(R.id.user_holdlist_layout_item_hide_zhuanrang);
            viewHolder.user_holdlist_layout_item_hide_zhuanrang_text = (TextView) convertView.findViewById(R.id.user_holdlist_layout_item_hide_zhuanrang_text);
            viewHolder.user_holdlist_layout_item_hide_zhuanrang_text.setTextSize(8+rate*2);

            viewHolder.user_hold_layout.setId(position);

            // Stored so a recycled convertView can hand back its holder in the else branch.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.title.setText(HoldList_list.get(position)
                .getTitle());
        viewHolder.principal.setText(HoldList_list.get(position)
                .getPrincipal());
        // The rate string is wrapped as "*" + value + "%", e.g. "8.5" becomes "*8.5%".
        viewHolder.rate.setText("*"+HoldList_list.get(position)
                .getRate() + "%");
        // Built as HTML so one TextView shows three colours: grey "held", the day count in red,
        // then grey "days"; e.g. 30 days shows the 30 in red.
        viewHolder.user_holdlist_holdDay.setText(Html.fromHtml("<font color=#808080>已持有</font><font color=#c4342b>" + HoldList_list.get(position).getHoldday() + "</font><font color=#808080>天</font>"));
        // equals is called on this value below, so getTransfer() must not return null.
        transfer = HoldList_list.get(position).getTransfer();
        // A new Intent per call, held final so the row listener below opens this row's details
        // even after later getView calls.
        final Intent mIntent = new Intent(contexts,
                HoldList_Detail_Activity.class);

        Bundle bundle = new Bundle();
        // Four cases follow: "no" offers a transfer, "apply" offers to cancel the request, "yes"
        // shows a disabled button, and any other value hides the button.
        if (transfer.equals("no")) {
            // The "Button_Tetx" key carries the button label to the detail screen alongside the
            // other extras set below.
            bundle.putString("Button_Tetx", "我要转让");

            viewHolder.user_holdlist_state.setText("(" + "持有中" + ")");
            viewHolder.user_holdlist_state.setTextColor(Color.parseColor("#7bc702"));
            viewHolder.user_holdlist_layout_item_hide_zhuanrang_text.setText("我要转让");
            viewHolder.user_holdlist_layout_item_hide_zhuanrang_image.setImageResource(R.drawable.user_zhuanrang1);
            viewHolder.user_holdlist_layout_item_hide_zhuanrang.setBackgroundDrawable(contexts.getResources().getDrawable(R.drawable.user_holdlist_layout_transfer_style1));
            // Padding is set again after each background change because setting a background
            // drawable replaces the view's padding with the drawable's own.
            viewHolder.user_holdlist_layout_item_hide_zhuanrang.setPadding(5,8,5,8);
            viewHolder.user_holdlist_layout_item_hide_zhuanrang.setVisibility(View.VISIBLE);
            // Re-enabled here because a recycled row may have been disabled by the "yes" branch.
            viewHolder.user_holdlist_layout_item_hide_zhuanrang.setEnabled(true);
            // Replaces any listener the recycled row had; returning true consumes the whole
            // gesture, so ACTION_UP works as the click.
            viewHolder.user_holdlist_layout_item_hide_zhuanrang.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            Log.e("ACTION_DOWN", "ACTION_DOWN");
                            v.setBackgroundDrawable(contexts.getResources().getDrawable(R.drawable.user_holdlist_layout_transfer_style1_select));
                            v.setPadding(5,8,5,8);
                            break;
                        case MotionEvent.ACTION_UP:
                            Log.e("ACTION_UP", "ACTION_UP");
                            v.setBackgroundDrawable(contexts.getResources().getDrawable(R.drawable.user_holdlist_layout_transfer_style1));
                            v.setPadding(5,8,5,8);
                            // The dialog opens on every ACTION_UP the button receives, and nothing
                            // is sent until the user confirms.
                            CustomDialog.Builder customBuilder = new CustomDialog.Builder(
                                    contexts);
                            customBuilder
                                    .setTitle("债权转让申请")
                                    .setMessage("是否确认申请转让该债权？")
                                    .setPositiveButton("确定",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {
                                                    // Reads the list at confirm time through the
                                                    // captured position, then sends the transfer request
                                                    // for that holding's id with the global user id.
                                                    Transfer("Transfer", PublicMsg.userid, HoldList_list.get(position).getId());
                                                    dialog.dismiss();
                                                }
                                            }
                                    )
                                    .setNegativeButton("取消",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {
                                                    // Declining only logs the button index and closes
                                                    // the dialog; no request is made.
                                                    Log.e("which2", which + "");
                                                    dialog.dismiss();
                                                }
                                            }
                                    );
                            customBuilder.create().show();
                            break;
                        // Moving keeps the pressed look so the highlight stays while the finger is
                        // held down.
                        case MotionEvent.ACTION_MOVE:
                            Log.e("ACTION_MOVE", "ACTION_MOVE");
                            v.setBackgroundDrawable(contexts.getResources().getDrawable(R.drawable.user_holdlist_layout_transfer_style1_select));
                            v.setPadding(5,8,5,8);
                            break;
                        // Other actions, such as a cancelled gesture, restore the normal look
                        // without opening a dialog.
                        default:
                            Log.e("default", "default");
                            v.setBackgroundDrawable(contexts.getResources().getDrawable(R.drawable.user_holdlist_layout_transfer_style1));
                            v.setPadding(5,8,5,8);
                            break;
                    }
                    return true;
                }
            });
        } else if (transfer.equals("apply")) {
            // Same layout as the "no" branch, but with the second drawable set and a dialog that
            // cancels a pending transfer request.
            bundle.putString("Button_Tetx", "取消转让");

            viewHolder.user_holdlist_state.setText("(" + "转让申请中" + ")");
            viewHolder.user_holdlist_state.setTextColor(Color.parseColor("#ffcb2b"));
            viewHolder.user_holdlist_layout_item_hide_zhuanrang_text.setText("取消转让");
            viewHolder.user_holdlist_layout_item_hide_zhuanrang_image.setImageResource(R.drawable.user_zhuanrang2);
            viewHolder.user_holdlist_layout_item_hide_zhuanrang.setBackgroundDrawable(contexts.getResources().getDrawable(R.drawable.user_holdlist_layout_transfer_style2));
            viewHolder.user_holdlist_layout_item_hide_zhuanrang.setPadding(5,8,5,8);
            viewHolder.user_holdlist_layout_item_hide_zhuanrang.setEnabled(true);
            viewHolder.user_holdlist_layout_item_hide_zhuanrang.setVisibility(View.VISIBLE);
            // Mirrors the "no" listener with style2 drawables; only the dialog texts and the
            // request sent on confirm differ.
            viewHolder.user_holdlist_layout_item_hide_zhuanrang.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            Log.e("ACTION_DOWN", "ACTION_DOWN");
                            v.setBackgroundDrawable(contexts.getResources().getDrawable(R.drawable.user_holdlist_layout_transfer_style2_select));
                            v.setPadding(5,8,5,8);
                            break;
                        case MotionEvent.ACTION_UP:
                            Log.e("ACTION_UP", "ACTION_UP");
                            v.setBackgroundDrawable(contexts.getResources().getDrawable(R.drawable.user_holdlist_layout_transfer_style2));
                            v.setPadding(5,8,5,8);
                            CustomDialog.Builder customBuilder = new CustomDialog.Builder(
                                    contexts);
                            customBuilder
                                    .setTitle("取消债权转让")
                                    .setMessage("是否取消该债权转让申请？")
                                    .setPositiveButton("确定",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {
                                                    // Sends the cancel request for the holding at the
                                                    // captured position, then closes the dialog.
                                                    CancelTransfer("CancelTransfer", PublicMsg.userid, HoldList_list.get(position).getId());
                                                    dialog.dismiss();
                                                }
                                            }
                                    )
                                    .setNegativeButton("取消",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {
                                                    Log.e("which2", which + "");
                                                    dialog.dismiss();
                                                }
                                            }
                                    );
                            customBuilder.create().show();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            Log.e("ACTION_MOVE", "ACTION_MOVE");
                            v.setBackgroundDrawable(contexts.getResources().getDrawable(R.drawable.user_holdlist_layout_transfer_style2_select));
                            v.setPadding(5,8,5,8);
                            break;
                        default:
                            Log.e("default", "default");
                            v.setBackgroundDrawable(contexts.getResources().getDrawable(R.drawable.user_holdlist_layout_transfer_style2));
                            v.setPadding(5,8,5,8);
                            break;
                    }
                    return true;
                }
            });

        } else if (transfer.equals("yes")) {
            // Here the button is shown with style3 and disabled, and no new touch listener is
            // assigned in this branch.
            bundle.putString("Button_Tetx", "正在转让");

            viewHolder.user_holdlist_state.setText("(" + "转让中" + ")");
            viewHolder.user_holdlist_state.setTextColor(Color.parseColor("#ff432b"));
            viewHolder.user_holdlist_layout_item_hide_zhuanrang_text.setText("正在转让");
            viewHolder.user_holdlist_layout_item_hide_zhuanrang_image.setImageResource(R.drawable.user_zhuanrang3);
            viewHolder.user_holdlist_layout_item_hide_zhuanrang.setBackgroundDrawable(contexts.getResources().getDrawable(R.drawable.user_holdlist_layout_transfer_style3));
            viewHolder.user_holdlist_layout_item_hide_zhuanrang.setPadding(5,8,5,8);
            viewHolder.user_holdlist_layout_item_hide_zhuanrang.setEnabled(false);
            viewHolder.user_holdlist_layout_item_hide_zhuanrang.setVisibility(View.VISIBLE);
        } else {
            // Unknown states pass an empty label to the detail screen, blank the state text and
            // remove the button from layout.
            bundle.putString("Button_Tetx", "");
            viewHolder.user_holdlist_state.setText("");
            viewHolder.user_holdlist_layout_item_hide_zhuanrang.setVisibility(View.GONE);
        }

        // Badges of this row, built before they are handed to the detail screen
        String[] images = HoldList_list.get(position)
                .getImages();
        badges_layout_images = new ArrayList<Integer>();
        // getImages() must not return null; an empty array leaves the badge list empty.
        if (images.length > 0) {
            for (int i = 0; i < images.length; i++) {
                // Only the first matching keyword per name counts, in this order; e.g. "
                // benxi_zhuanrang " is trimmed, matches "zhuanrang" first and adds drawable 0,
                // while names with no keyword add nothing.
                if (images[i].trim().contains("zhuanrang")) {
                    badges_layout_images.add(addImage_mid(0));
                } else if (images[i].trim().contains("benxi")) {
                    badges_layout_images.add(addImage_mid(1));
                } else if (images[i].trim().contains("benjin")) {
                    badges_layout_images.add(addImage_mid(2));
                } else if (images[i].trim().contains("shenhe")) {
                    badges_layout_images.add(addImage_mid(3));
                } else if (images[i].trim().contains("shenfen")) {
                    badges_layout_images.add(addImage_mid(4));
                }
            }
        }

        // The detail screen receives title, listid, the button label and the badge drawable ids
        // through this one bundle.
        bundle.putString("title", HoldList_list.get(position)
                .getTitle());
        bundle.putString("listid", HoldList_list.get(position)
                .getId());
        bundle.putIntegerArrayList("badges_layout_images", badges_layout_images);
        mIntent.putExtras(bundle);

        // The row gets its normal background and padding on each bind, clearing any pressed look
        // left on a recycled view.
        viewHolder.user_hold_layout.setBackgroundDrawable(contexts.getResources().getDrawable(R.drawable.user_holdlist_layout_style));
        viewHolder.user_hold_layout.setPadding(5,30,5,30);
        // Like the button listener, it consumes every event; only ACTION_UP opens the details, and
        // the captured mIntent decides which row is shown.
        viewHolder.user_hold_layout.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        Log.e("ACTION_DOWN", "ACTION_DOWN");
                        v.setBackgroundDrawable(contexts.getResources().getDrawable(R.drawable.user_holdlist_layout_style_select));
                        v.setPadding(5,30,5,30);
                        break;
                    case MotionEvent.ACTION_UP:
                        Log.e("ACTION_UP", "ACTION_UP");
                        v.setBackgroundDrawable(contexts.getResources().getDrawable(R.drawable.user_holdlist_layout_style));
                        v.setPadding(5,30,5,30);
                        // Started from the adapter's context with the extras attached above.
                        contexts.startActivity(mIntent);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        Log.e("ACTION_MOVE", "ACTION_MOVE");
                        v.setBackgroundDrawable(contexts.getResources().getDrawable(R.drawable.user_holdlist_layout_style_select));
                        v.setPadding(5,30,5,30);
                        break;
                    default:
                        Log.e("default", "default");
                        v.setBackgroundDrawable(contexts.getResources().getDrawable(R.drawable.user_holdlist_layout_style));
                        v.setPadding(5,30,5,30);
                        break;
                }
                return true;
            }
        });

        // The same view object is returned whether it was inflated or recycled.
        return convertView;
    }

    /**
     * Caches a row's child views so getView can rebind a recycled row without searching the view
     * tree again.
     */
    class ViewHolder {

        private TextView title;

        private TextView user_holdlist_holdDay;

        private TextView principal;

        private TextView rate;

        private TextView user_holdlist_state;

        private RelativeLayout user_holdlist_layout_item_hide_zhuanrang;

        private ImageView user_holdlist_layout_item_hide_zhuanrang_image;

        private TextView user_holdlist_layout_item_hide_zhuanrang_text;

        private LinearLayout user_hold_layout;
    }


    /**
     * Maps a badge index to a drawable id: 0 and 1 give the first two images, up to 4 for the
     * fifth; an index outside 0 to 4 throws IndexOutOfBoundsException, though getView only passes
     * 0 to 4.
     */
    private Integer addImage_mid(int position) {
        ArrayList<Integer> images = new ArrayList<Integer>();
        images.add(R.drawable.investlist_fragment_layout_item_image1);
        images.add(R.drawable.investlist_fragment_layout_item_image2);
        images.add(R.drawable.investlist_fragment_layout_item_image3);
        images.add(R.drawable.investlist_fragment_layout_item_image4);
        images.add(R.drawable.investlist_fragment_layout_item_image5);
        return images.get(position);
    }


    /**
     * 转让申请接口
     */
    private void Transfer(String MethodName, String userid, String id) {
        // Query values are joined as given; e.g. MethodName "Transfer", userid "12", id "7" give
        // BASEURL + "Transfer?userid=12&holdid=7".
        String Url = PublicMsg.BASEURL + MethodName + "?" + "userid=" + userid + "&holdid=" + id;
        Log.e("Transfer", Url);
        //Get方式
        JsonObjectRequest request = new JsonObjectRequest(Url, null, new Listener<JSONObject>() {

            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {

                    // getBoolean throws JSONException when "result" is missing, which skips both
                    // toasts below.
                    boolean result = jsonObject.getBoolean("result");
                    if (result == true) {

                        ToastUtil.RightImageToast(contexts,"转让债权申请成功","short");
                        // On success the holdings screen's list view is told to pull-refresh, with
                        // 500 as the delay argument, so the row can show its new state.
                        User_HoldList_Acticity.mPullListView.doPullRefreshing(true, 500);

                    } else {
                        // On a false result the server's message in "data" is shown as the error
                        // text.
                        ToastUtil.ErrorImageToast(contexts,jsonObject.getString("data"),"short");
                    }
                } catch (JSONException e) {
                    // A malformed reply only prints a stack trace, so the user sees no message.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(NetroidError error) {
                // Any transport or server error shows the fixed network-error string resource
                // instead of the reply.
                ToastUtil.ErrorImageToast(contexts, contexts.getResources().getString(R.string.newWork_error),"short");
            }
        });
        // The header value is the MD5 of "SNO:SECRET" from the login preferences; missing keys
        // default to empty strings, giving the hash of ":".
        request.addHeader("Authorization", MD5.GetMD5Code(shp.getString("SNO", "") + ":" + shp.getString("SECRET", "")));
        // Force update and a zero cache time keep the queue from answering with a stored response.
        request.setForceUpdate(true);
        request.setCacheExpireTime(TimeUnit.MINUTES, 0);
        // Queued and sent asynchronously; the method returns at once and the listener runs when
        // the reply arrives.
        Netroid.mRequestQueue.add(request);
    }

    /**
     * 取消转让申请接口
     */
    private void CancelTransfer(String MethodName, String userid, String id) {
        // Same shape as Transfer, built from MethodName "CancelTransfer" and the same userid and
        // holdid query keys.
        String Url = PublicMsg.BASEURL + MethodName + "?" + "userid=" + userid + "&holdid=" + id;
        Log.e("CancelTransfer", Url);

        //Get方式
        JsonObjectRequest request = new JsonObjectRequest(Url, null, new Listener<JSONObject>() {

            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {

                    // A missing "result" key throws JSONException and skips the toasts, as in
                    // Transfer.
                    boolean result = jsonObject.getBoolean("result");
                    if (result == true) {
                        ToastUtil.RightImageToast(contexts, "取消债权申请成功", "short");
                        // Refreshes the holdings list the same way as a successful transfer
                        // request.
                        User_HoldList_Acticity.mPullListView.doPullRefreshing(true, 500);
                    } else {

                        // Shows the server's reason from "data" when the cancel is refused.
                        ToastUtil.ErrorImageToast(contexts, jsonObject.getString("data"), "short");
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
        // Signed the same way as Transfer, from the SNO and SECRET preference values.
        request.addHeader("Authorization", MD5.GetMD5Code(shp.getString("SNO", "") + ":" + shp.getString("SECRET", "")));
        request.setForceUpdate(true);
        request.setCacheExpireTime(TimeUnit.MINUTES, 0);
        // Added to the shared request queue; the result arrives later through the listener.
        Netroid.mRequestQueue.add(request);

    }
}
