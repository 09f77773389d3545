/*
 * Shows the notices for the user in PublicMsg.userid in a pull-to-refresh list, fetched from the
 * server ten at a time with an MD5-based Authorization header. onCreate sets up the list and
 * starts a pull-down. Both pull listeners set mIsStart and call getRef, which picks the offset and
 * calls getInboxJson to queue a Netroid request. The success handler either replaces or extends
 * Inbox_Json_list, chooses the adapter, and on appends advances mCurIndex and decides hasMoreData;
 * it then always ends the refresh state and dismisses the dialog. mIsStart, mCurIndex, hasMoreData
 * and inbox_List_Adapt are shared by the listeners, getRef and that handler, so each response is
 * handled with whatever they hold when it arrives.
 */
package com.dalvidex.gongzibao.Inbox.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.request.JsonObjectRequest;
import com.dalvidex.gongzibao.Inbox.adapt.Inbox_List_Adapt;
import com.dalvidex.gongzibao.R;
import com.dalvidex.gongzibao.adapter.List_No_Info_Adapt;
import com.dalvidex.gongzibao.application.Netroid;
import com.dalvidex.gongzibao.model.Inbox;
import com.dalvidex.gongzibao.public_message.PublicMsg;
import com.dalvidex.gongzibao.tools.BaseTools;
import com.dalvidex.gongzibao.tools.MD5;
import com.dalvidex.gongzibao.tools.SharePre;
import com.dalvidex.gongzibao.tools.ToastUtil;
import com.dalvidex.gongzibao.tools.listview_refresh.PullToRefreshBase;
import com.dalvidex.gongzibao.tools.listview_refresh.PullToRefreshListView;
import com.dalvidex.gongzibao.widget.MyDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Inbox_Avtivity extends SwipeBackActivity {
    /**
     * listView控件
     */
    private ListView mListView;
    /**
     * Created only when a non-empty page arrives on a fresh load; while it is null, getRef treats
     * every fetch, even a pull-up, as a fresh load from offset 0.
     */
    Inbox_List_Adapt inbox_List_Adapt;

    /**
     * 更新时间格式化
     */
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
    /**
     * listView控件
     */
    private PullToRefreshListView mPullListView;
    /**
     * 是否从头加载（下拉刷新），否则为上拉加载
     */
    private boolean mIsStart = true;
    /**
     * 当前的索引
     */

    private int mCurIndex = 0;
    /**
     * Request parameters. Size stays "10", matching the step of ten used for mCurIndex, and getRef
     * rewrites offset before each fetch. userid is read from PublicMsg once, when the activity is
     * created.
     */
    String Method_Name = "Inbox", userid = PublicMsg.userid, offset = "0",
            Size = "10";
    /**
     * Set to the method name of the latest request; the success handler parses data only when this
     * equals "Inbox".
     */
    String Last_Method_Name;
    private TextView ActionBarText;
    /**
     * Holds every notice loaded so far; a successful fresh load clears it first, and an append
     * adds to the end.
     */
    ArrayList<Inbox> Inbox_Json_list = new ArrayList<Inbox>();

    String tag = "Inbox_Fragment";

    /**
     * Width ratio from BaseTools, used to enlarge the item text sizes in onCreate.
     */
    float rate = 0.0f;
    /**
     * getRef resets this to true before each fetch, and an append that fills less than a page
     * clears it; the success handler passes it to the list after every response.
     */
    boolean hasMoreData = true;
    LayoutInflater inflater;
    /**
     * Progress dialog, dismissed at the end of both success and error handling.
     */
    MyDialog pd;
    /**
     * Preferences file "LOGINED", read for the SNO and SECRET values that build the Authorization
     * header.
     */
    SharePre shp;

    public static String Reserve_Code = null;
    public static boolean ForceUpdate = false;

    Animation operatingAnim; // 旋转

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before setContentView, because window features cannot be requested once content
        // has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 去掉标题栏
        super.onCreate(savedInstanceState);
        rate = BaseTools.getWidth_Rate(Inbox_Avtivity.this);
        // 设置布局文件
        setContentView(R.layout.inbox_layout);
        shp = new SharePre(Inbox_Avtivity.this, "LOGINED",
                PublicMsg.MODE);
        // 设置ActionBar的标题
        ActionBarText = (TextView) findViewById(R.id.actionbarText).findViewById(
                R.id.content_text);
        ActionBarText
                .setText("系统通知");

        pd = new MyDialog(Inbox_Avtivity.this);
        pd.setCancelable(true);
        addAnimation();
        inflater = LayoutInflater.from(Inbox_Avtivity.this);
        inflater.inflate(R.layout.inbox_layout, null);

        View data_item_View = inflater.inflate(R.layout.inbox_list_item, null);
        TextView inbox_list_item_username=(TextView)data_item_View.findViewById(R.id.inbox_list_item_username);
        // Text sizes grow with the width ratio; for a rate of 1.5 the username gets 11 + 3 = 14.
        inbox_list_item_username.setTextSize(11 + 2*rate);
        TextView inbox_list_item_createtime=(TextView)data_item_View.findViewById(R.id.inbox_list_item_createtime);
        inbox_list_item_createtime.setTextSize(12 + 2*rate);
        TextView inbox_list_item_content=(TextView)data_item_View.findViewById(R.id.inbox_list_item_content);
        inbox_list_item_content.setTextSize(12 + rate * 2);

        mPullListView = (PullToRefreshListView) findViewById(R.id.refreshable_view);
        // 关闭上拉加载和滚动加载
        mPullListView.setPullLoadEnabled(false);
        // Scroll loading stays off until the first pull-down, when the pull-down listener turns it
        // on.
        mPullListView.setScrollLoadEnabled(false);
        // 变量表示当前第几个
        mCurIndex = 10;
        // listView控件
        mListView = mPullListView.getRefreshableView();
        // 注册一个监听器、捕获选中项的位置
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long id)

            {
                String text = Inbox_Json_list.get(position) + ", index = "
                        + (position + 1);

            }
        });
        // 添加下拉和上拉的监听器
        mPullListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // A pull-down marks the fetch as a fresh load, so getRef requests offset 0
                        // and the handler replaces the list.
                        mIsStart = true;
                        if (!mPullListView.isScrollLoadEnabled()) {
                            mPullListView.setScrollLoadEnabled(true);
                        }
                        Log.e(tag, "进入程序下拉刷新默认执行");
                        getRef();
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // A pull-up marks the fetch as an append, but getRef still falls back to
                        // offset 0 if no adapter exists yet.
                        mIsStart = false;
                        Log.e(tag, "进入程序上拉加载数据！！！！！！");
                        getRef();
                    }
                });

        // 设置初始化的时间
        setLastUpdateTime();
        // Starts a pull-down refresh after a 500 ms delay, so the first page is fetched without
        // user action.
        mPullListView.doPullRefreshing(true, 500);
    }

    /**
     * Builds and queues one GET for a page of notices. For example, offset "10" with size "10"
     * asks for the second page.
     */
    private void getInboxJson(String Method_Name, String userid,
                                    String offset, String Size, boolean is_Web_Loading) {
        // 网络获取数据
        String Url = PublicMsg.BASEURL + Method_Name + "?userid=" + userid
                + "&offset=" + offset + "&size=" + Size;
        // Recorded before queuing so the success handler can check which method the latest request
        // used.
        Last_Method_Name = Method_Name;
        System.out.println("Url:" + Url);
        JsonObjectRequest JSONObject_Request = new JsonObjectRequest(Url, null,
                new Listener<JSONObject>() {

                    @Override
                    public void onNetworking() {
                        Log.e(tag, "请求网络时获取该方法");
                    }

                    @Override
                    public void onUsedCache() {
                        Log.e(tag, "请求缓存时获取该方法");
                    }

                    @Override
                    public void onSuccess(JSONObject JSONObject_response) {

                        try {
                            // getBoolean throws JSONException if "result" is missing, which skips
                            // all parsing but still runs the finally block.
                            boolean result = JSONObject_response
                                    .getBoolean("result");
                            // When result is false the list is left as it is, but the finally
                            // block still ends the refresh and applies the current hasMoreData.
                            if (result) {
                                JSONArray response = JSONObject_response
                                        .getJSONArray("data");
                                if (Last_Method_Name != null
                                        && Last_Method_Name.trim().equals(
                                        "Inbox")) {


                                    // Clearing happens only after a successful response, so a
                                    // failed pull-down leaves the old items on screen.
                                    if (mIsStart) {
                                        System.out.println("list清除所有数据");
                                        Inbox_Json_list.clear();
                                    }
                                    for (int i = 0; i < response.length(); i++) {
                                        Inbox mInbox = new Inbox();
                                        // Each item is parsed in its own try, so an item missing
                                        // id, content, createtime or username is skipped while the
                                        // rest of the page is kept. The add comes after all four
                                        // reads, so no half-filled Inbox enters the list.
                                        try {

                                            JSONObject test = response
                                                    .getJSONObject(i);
                                            Log.e("TAG", test.getString("id"));
                                            mInbox.setId(test.getString("id"));

                                            Log.e("TAG",
                                                    test.getString("content"));
                                            mInbox.setContent(test
                                                    .getString("content"));

                                            Log.e("TAG",
                                                    test.getString("createtime"));
                                            mInbox.setCreatetime(test
                                                    .getString("createtime"));

                                            Log.e("TAG", test.getString("username"));
                                            mInbox.setUsername(test.getString("username"));


                                            Inbox_Json_list.add(mInbox);
                                            System.out.println("Inbox_Json_list:"
                                                    + Inbox_Json_list.size());
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // 第一次默认载入数据
                                    if (mIsStart || inbox_List_Adapt == null) {

                                        // A fresh load, or a first page after earlier failures,
                                        // gets a new adapter. An empty result shows the no-info
                                        // adapter instead, turns scroll loading off, and leaves
                                        // inbox_List_Adapt unchanged.
                                        if (Inbox_Json_list.size() > 0) {
                                            inbox_List_Adapt = new Inbox_List_Adapt(
                                                    Inbox_Json_list,
                                                    Inbox_Avtivity.this);
                                            mListView.setAdapter(inbox_List_Adapt);
                                        }

                                        // 为空
                                        else {

                                            List_No_Info_Adapt list_No_Info_Adapt = new List_No_Info_Adapt(
                                                    Inbox_Avtivity.this);
                                            mListView.setAdapter(list_No_Info_Adapt);
                                            mPullListView
                                                    .setScrollLoadEnabled(false);
                                        }


                                    } else {
                                        // The appended items are already in Inbox_Json_list, so
                                        // the existing adapter is only told to refresh.
                                        inbox_List_Adapt.notifyDataSetChanged();
                                        // Advances the loaded count by one page, capped at the
                                        // list size. Example: with mCurIndex 10, a full page
                                        // brings the size to 20, so end is 20, mCurIndex becomes
                                        // 20 and more data is assumed. A page of 4 brings the size
                                        // to 14, so end is capped to 14 and hasMoreData turns
                                        // false.
                                        int end = mCurIndex + 10;
                                        System.out.println("mCurIndex:"
                                                + mCurIndex);
                                        System.out.println("end:" + end);
                                        System.out.println("Inbox_Json_list.size():"
                                                + Inbox_Json_list
                                                .size());
                                        if (end > Inbox_Json_list.size()) {
                                            end = Inbox_Json_list
                                                    .size();
                                            hasMoreData = false;
                                        }
                                        mCurIndex = end;
                                    }
                                }

                            }

                        } catch (JSONException e) {
                            // 解析服务器返回的JSON数据出错
                            e.printStackTrace();
                        } finally {
                            // 失败或数据不全时也结束刷新
                            mPullListView.onPullDownRefreshComplete();
                            // Both completions are called because the handler does not track which
                            // gesture started the fetch. hasMoreData and the update label are
                            // refreshed even when parsing failed.
                            mPullListView.onPullUpRefreshComplete();
                            mPullListView
                                    .setHasMoreData(hasMoreData);
                            setLastUpdateTime();
                            pd.dismiss();
                        }
                    }

                    @Override
                    public void onError(NetroidError error) {
                        // On a network error the list, hasMoreData and the update label stay as
                        // they were; only the toast, the dialog and the refresh state are handled.
                        ToastUtil.ErrorImageToast(
                                Inbox_Avtivity.this,
                                Inbox_Avtivity.this.getResources()
                                        .getString(R.string.newWork_error),
                                "show");

                        // 网络错误提示后结束刷新
                        pd.dismiss();
                        mPullListView.onPullDownRefreshComplete();
                        mPullListView.onPullUpRefreshComplete();

                    }
                });
        // The header value is the MD5 of the stored SNO and SECRET joined by a colon, with empty
        // strings used for missing entries.
        JSONObject_Request
                .addHeader(
                        "Authorization",
                        MD5.GetMD5Code(shp.getString(
                                "SNO", "")
                                + ":"
                                + shp.getString(
                                "SECRET", "")));

        // The request is flagged as a forced update and given a ten-minute cache expiry before it
        // joins the shared Netroid queue.
        JSONObject_Request.setForceUpdate(true);

        JSONObject_Request.setCacheExpireTime(TimeUnit.MINUTES, 10);
        Netroid.mRequestQueue.add(JSONObject_Request);
        // The static flag is cleared after every queued request, so a true value set elsewhere
        // lasts for one fetch.
        if (ForceUpdate == true) {
            ForceUpdate = false;
        }
    }

    /**
     * Prepares an animation from R.anim.animation that restarts endlessly; the linear interpolator
     * keeps its speed constant, as a spinning progress icon needs.
     */
    public void addAnimation() {
        // 设置刷新进度图标
        operatingAnim = AnimationUtils.loadAnimation(Inbox_Avtivity.this,
                R.anim.animation);
        operatingAnim.setRepeatMode(Animation.RESTART);
        operatingAnim.setRepeatCount(Animation.INFINITE);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // The home button closes the activity with a slide transition, and the item is still
            // passed to super afterwards.
            case android.R.id.home:
                finish(); // 返回键事件，返回上层Activity
                overridePendingTransition(R.anim.slide_out_right,
                        R.anim.slide_in_left);
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    // 返回方法的执行
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        // Only the key-down of Back is handled here. It finishes the activity with a left-to-right
        // transition and returns true, so default Back handling does not also run. All other keys
        // go to super.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            finish();
            flag = true;
            overridePendingTransition(R.anim.enter_lefttoright,
                    R.anim.exit_lefttoright);
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    /**
     * 更新已经刷新的时间
     */
    private void setLastUpdateTime() {
        String text = formatDateTime(System.currentTimeMillis());
        mPullListView.setLastUpdatedLabel(text);
    }

    /**
     * Returns an empty string for time 0; otherwise returns a two-digit month and day, then hours
     * in 24-hour form and minutes.
     */
    private String formatDateTime(long time) {
        if (0 == time) {
            return "";
        }

        return mDateFormat.format(new Date(time));
    }

    // 获取数据的操作
    public void getRef() {
        // Each fetch starts by assuming more data exists, and an append that returns a short page
        // clears this again.
        hasMoreData = true;
        // 还没有一页数据时（首次加载失败），上拉也从第一页取
        if (mIsStart || inbox_List_Adapt == null) {
            // Fresh loads always restart at offset 0 and reset mCurIndex to one page, because the
            // handler replaces the list rather than adding to it.
            offset = "0";
            mCurIndex = 10;
            getInboxJson(Method_Name, userid, offset, Size, true);

        } else {

            // Appends continue from mCurIndex, the count after the last page. After two full pages
            // it is 20, so offset "20" asks for the third page.
            System.out.println("----------------------下拉刷新的执行---------------");
            // 获取更新的起始位置
            int start = mCurIndex;
            // 更新列表索引
            offset = start + "";
            getInboxJson(Method_Name, userid, offset, Size, true);
        }
    }

}
