/*
 * Lists the user's bound bank cards in a pull-to-refresh list, fetched page by page from the
 * server's "BankcardList" method. A pull-down, the first load and every onResume set mIsStart and
 * reload from offset 0, replacing the list contents and the adapter. Scrolling to the end clears
 * mIsStart and loads the next page at offset mCurIndex, appending to the same list. The success
 * callback parses cards, decides whether more pages remain and always ends both refresh states. A
 * button opens ShowBankCardGrid to choose a bank for a new card.
 */
package com.dalvidex.gongzibao.Right_Setting.Personal_Setting.BankCard;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.request.JsonObjectRequest;
import com.dalvidex.gongzibao.R;
import com.dalvidex.gongzibao.Right_Setting.Personal_Setting.BankCard.adapter.MyBankCardListAdapter;
import com.dalvidex.gongzibao.application.Netroid;
import com.dalvidex.gongzibao.model.MyBankCardModel;
import com.dalvidex.gongzibao.public_message.PublicMsg;
import com.dalvidex.gongzibao.tools.MD5;
import com.dalvidex.gongzibao.tools.SharePre;
import com.dalvidex.gongzibao.tools.ToastUtil;
import com.dalvidex.gongzibao.tools.listview_refresh.PullToRefreshBase;
import com.dalvidex.gongzibao.tools.listview_refresh.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class MyBankCardList extends SwipeBackActivity {
    private TextView ActionBarText;
    SharePre shp;
    /**
     * Screen size in pixels, filled by getRate.
     */
    int width;
    int height;
    /**
     * Width scale relative to a 320-pixel-wide screen, used to enlarge text sizes.
     */
    float rate;
    LayoutInflater inflater;

    /**
     * Month-day hour:minute label shown as the list's last-update time, in the default locale.
     */
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
    private PullToRefreshListView mPullListView;
    private ListView mListView;
    /**
     * True for a reload from the start, false for a next-page load; the async callback reads it,
     * so it reflects the most recent pull.
     */
    private boolean mIsStart = true;
    /**
     * Offset of the next page; it moves forward by the page size after each appended page.
     */
    private int mCurIndex = 0;// 刷新后数据当前的下标
    String Method_Name = "BankcardList";
    String userid = PublicMsg.userid;
    String offset = "0";
    /**
     * Page size sent to the server; mCurIndex steps by the same 10.
     */
    String Size = "10";
    TypedArray BankIconInfo;
    String[] BankName;
    /**
     * Shared with the adapter, which holds this same list; it is cleared and refilled in place.
     */
    ArrayList<MyBankCardModel> MyBankCard_Json_list = new ArrayList<MyBankCardModel>();
    MyBankCardListAdapter my_bank_list_adapter;
    /**
     * LOG TAG
     */
    String tag = "Inbox_Fragment";

    private Intent mIntent;
    Button AddBankCard;

    // 设置适配器是否有更多数据
    boolean hasMoreData = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bankcard_mine_layout);

        shp = new SharePre(MyBankCardList.this, "LOGINED", PublicMsg.MODE);
        ActionBarText = (TextView) findViewById(R.id.actionbarText).findViewById(R.id.content_text);
        ActionBarText.setText("我的银行卡");
        // Must run before the text sizes below are computed from rate.
        getRate();

        BankIconInfo = getResources().obtainTypedArray(R.array.bankicon);
        BankName = getResources().getStringArray(R.array.bankname);

        inflater = LayoutInflater.from(this);

        View views = inflater.inflate(R.layout.bankcard_mine_listitem, null);
        TextView bankcard_no = (TextView) views.findViewById(R.id.bankcard_no);
        bankcard_no.setTextSize(10 + 2 * rate);
        TextView bankcard_name = (TextView) views.findViewById(R.id.bankcard_name);
        bankcard_name.setTextSize(12 + 2 * rate);
        TextView bankcard_subbranch = (TextView) views.findViewById(R.id.bankcard_subbranch);
        bankcard_subbranch.setTextSize(10 + 2 * rate);

        mPullListView = (PullToRefreshListView) findViewById(R.id.refreshable_view);
        // The pull-up gesture is off; the next page loads when the list is scrolled to its end,
        // which calls onPullUpToRefresh.
        mPullListView.setPullLoadEnabled(false);
        mPullListView.setScrollLoadEnabled(true);
        // One page of 10 is already counted as requested by the first load.
        mCurIndex = 10;
        mListView = mPullListView.getRefreshableView();
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
                String s = MyBankCard_Json_list.get(position) + ", index = " + (position + 1);
            }
        });
        // Both directions go through getRef, which picks the offset from mIsStart.
        mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 下拉刷新
                mIsStart = true;
                Log.e(tag, "进入程序下拉刷新默认执行");
                getRef();

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                mIsStart = false;
                Log.e(tag, "进入程序上拉加载数据！！！！！！");
                getRef();
            }
        });
        // 设置最近更新时间
        setLastUpdateTime();
        // Starts a pull-down refresh after a 500 ms delay so the first page loads without user
        // input.
        mPullListView.doPullRefreshing(true, 500);
        AddBankCard = (Button) findViewById(R.id.add_bankcard);
        AddBankCard.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                mIntent = new Intent(MyBankCardList.this, ShowBankCardGrid.class);
                startActivity(mIntent);
                // Slide-in animation for the bank picker screen.
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_lefttoright);
            }
        });
    }

    @Override
    protected void onResume() {
        // Reloads from the start each time the screen returns, so a card just bound via
        // AddBankCard appears.
        mPullListView.doPullRefreshing(true, 500);
        super.onResume();
        Log.i("TAG", "onResume called.");
    }

    private void getMyBankCardJson(final String Method_Name, String userid, String offset, String Size,
                                   boolean is_Web_Loading) {

        // Offset and size are appended as query parameters, e.g. offset=10&size=10 for the second
        // page.
        String Url = PublicMsg.BASEURL + Method_Name + "?" + "userid=" + userid + "&offset=" + offset
                + "&size=" + Size;
        Log.e("Url:", Url);
        JsonObjectRequest request = new JsonObjectRequest(Url, null, new Listener<JSONObject>() {

            @Override
            public void onNetworking() {
                Log.e(tag, "请求网络时获取该方法");
            }

            @Override
            public void onUsedCache() {
                Log.e(tag, "请求缓存时获取该方法");
            }

            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // org.json's getBoolean accepts a JSON boolean or the strings "true" and
                    // "false".
                    if (response.getBoolean("result")) {
                        // A reload drops old cards before parsing; a page load appends to them.
                        if (mIsStart) {
                            System.out.println("list清除所有数据");
                            MyBankCard_Json_list.clear();
                        }
                        try {
                            // Each card is parsed on its own, so one malformed entry is skipped
                            // while the rest are added; a missing "data" array jumps to the outer
                            // catch.
                            for (int i = 0; i < response.getJSONArray("data").length(); i++) {
                                MyBankCardModel mybankcard = new MyBankCardModel();
                                try {
                                    JSONObject test = response.getJSONArray("data").getJSONObject(i);
                                    Log.e("TAG", test.getString("id"));
                                    mybankcard.setId(test.getString("id"));
                                    mybankcard.setCardno(test.getString("cardno"));
                                    Log.e("TAG", test.getString("subbranch"));
                                    mybankcard.setSubbranch(test.getString("subbranch"));
                                    Log.e("TAG", test.getString("cardtype"));
                                    mybankcard.setCardtype(test.getString("cardtype"));
                                    MyBankCard_Json_list.add(mybankcard);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // 组装完成
                        if (mIsStart || my_bank_list_adapter == null) {
                            System.out.println("******mIsStart*********:" + mIsStart);
                            my_bank_list_adapter = new MyBankCardListAdapter(MyBankCard_Json_list,
                                    BankIconInfo, BankName, MyBankCardList.this);
                            mListView.setAdapter(my_bank_list_adapter);

                        } else {

                            my_bank_list_adapter.notifyDataSetChanged();
                            // Example: mCurIndex 10 and a full second page give 20 cards, end 20,
                            // more data stays true and mCurIndex becomes 20; if only 3 cards came
                            // back the list holds 13, end drops to 13, hasMoreData turns false and
                            // the next offset would be 13.
                            int end = mCurIndex + 10;
                            System.out.println("mCurIndex:" + mCurIndex);
                            System.out.println("end:" + end);
                            System.out.println("Inbox_Json_list.size():" + MyBankCard_Json_list.size());
                            // 如果加载的数据小于1页 ，设置没有加载更多
                            if (end > MyBankCard_Json_list.size()) {
                                end = MyBankCard_Json_list.size();
                                hasMoreData = false;
                            }
                            mCurIndex = end;
                        }
                    } else {
                        // A false result shows the server's message from "data" and leaves the
                        // list as it was.
                        ToastUtil.ErrorImageToast(MyBankCardList.this, response.getString("data"), "short");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // 失败或数据不全时也结束刷新
                    mPullListView.onPullDownRefreshComplete();

                    mPullListView.onPullUpRefreshComplete();
                    // After a reload hasMoreData is still the true set by getRef, even when fewer
                    // than 10 cards came back.
                    mPullListView.setHasMoreData(hasMoreData);
                    // 设置最近更新时间
                    setLastUpdateTime();
                }

            }

            @Override
            public void onError(NetroidError error) {
                ToastUtil.ErrorImageToast(MyBankCardList.this,
                        getResources().getString(R.string.newWork_error), "show");

                // On a network error only the refresh indicators stop; hasMoreData and the update
                // label stay unchanged.
                mPullListView.onPullDownRefreshComplete();

                mPullListView.onPullUpRefreshComplete();

            }
        });
        request.addHeader(
                "Authorization",
                MD5.GetMD5Code(shp.getString("SNO", "") + ":" + shp.getString("SECRET", "")));
        request.setForceUpdate(true);
        // Forced update still goes to the network; the 10-minute expiry applies to what Netroid
        // keeps in its cache.
        request.setCacheExpireTime(TimeUnit.MINUTES, 10);
        Netroid.mRequestQueue.add(request);

    }

    /**
     * Example: a screen 720 pixels wide gives rate 2.25, so the card name text becomes 12 + 4.5 =
     * 16.5.
     */
    @SuppressWarnings("deprecation")
    public void getRate() {
        WindowManager wm = getWindowManager();// Activity的方法，直接获取
        width = wm.getDefaultDisplay().getWidth();
        height = wm.getDefaultDisplay().getHeight();
        Log.e("width", width + "");
        Log.e("height", height + "");
        rate = (float) width / (float) 320;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                // Closes with a slide animation when the action bar home button is pressed.
                overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_left);
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handled on ACTION_DOWN and returns true so the default back handling does not also run;
        // only the exit animation differs.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            finish();
            overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 设置最近更新时间
     */
    private void setLastUpdateTime() {
        String text = formatDateTime(System.currentTimeMillis());
        mPullListView.setLastUpdatedLabel(text);
    }

    private String formatDateTime(long time) {
        // A zero time yields an empty label instead of a date.
        if (0 == time) {
            return "";
        }
        return mDateFormat.format(new Date(time));
    }

    public void getRef() {
        // Each request starts by assuming more data; the success callback clears it when a short
        // page arrives.
        hasMoreData = true;
        // 还没有一页数据时（首次加载失败），上拉也从第一页取
        if (mIsStart == true || my_bank_list_adapter == null) {
            // Restarting at offset 0 with mCurIndex 10 means the next scroll load asks for offset
            // 10.
            offset = "0";
            mCurIndex = 10;
            getMyBankCardJson(Method_Name, userid, offset, Size, true);
        } else {
            System.out.println("----------------------下拉刷新的执行---------------");
            // The next page starts where the last appended page ended, e.g. offset 20 after two
            // full pages.
            int start = mCurIndex;
            offset = String.valueOf(start);
            getMyBankCardJson(Method_Name, userid, offset, Size, true);
        }

    }
}
