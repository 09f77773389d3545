/*
 * Shows the user's trade records in a pull-to-refresh list, loaded from the server ten rows at a
 * time. A pull-down or pull-up calls getRef, which picks the offset from mIsStart and mCurIndex
 * and passes it to getTradeListJson. The network listener then parses the rows into
 * TradeList_Json_list and either installs a new adapter or notifies the existing one. mIsStart,
 * mCurIndex, hasMoreData and the list are shared between the refresh listener and the response
 * callback. The list's loading indicators are stopped in both the success and error callbacks.
 */
package com.dalvidex.gongzibao.Right_Setting.Trade_List;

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
import android.widget.ListView;
import android.widget.TextView;

import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.request.JsonObjectRequest;
import com.dalvidex.gongzibao.R;
import com.dalvidex.gongzibao.Right_Setting.Trade_List.adapter.TradeListAdapter;
import com.dalvidex.gongzibao.adapter.List_No_Info_Adapt;
import com.dalvidex.gongzibao.application.Netroid;
import com.dalvidex.gongzibao.model.TradeListModel;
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

public class TradeList extends SwipeBackActivity {
    private TextView ActionBarText;
    private PullToRefreshListView mPullListView;
    private ListView mListView;
    /**
     * Formats the last-update label as month-day and 24-hour time.
     */
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
    /**
     * True for a pull-down (reload from offset 0 and clear the list), false for a pull-up (append
     * the next page).
     */
    private boolean mIsStart = true;
    /**
     * Count of rows loaded so far, used as the offset of the next pull-up page.
     */
    private int mCurIndex=0;
    String Method_Name="TradeList";
    String userid= PublicMsg.userid;
    String offset="0";
    /**
     * Page size sent as the size query parameter; the paging math assumes ten.
     */
    String  Size="10";
    /**
     * Passed to TradeListAdapter by reference, so rows appended here show up after
     * notifyDataSetChanged without building a new adapter.
     */
    ArrayList<TradeListModel>TradeList_Json_list=new ArrayList<TradeListModel>();
    String tag="Inbox_Fragment";
    /**
     * Reset to true before each request and cleared when a pull-up page comes back short; handed
     * to setHasMoreData after each successful response.
     */
    boolean hasMoreData=true;
    private SharePre shp;
    //获取屏幕界面的参数
    int width;
    int height;
    /**
     * Screen width divided by 320, used to scale text sizes.
     */
    float rate;
    TradeListAdapter trade_list_adapter;

    LayoutInflater inflater;
    //银行卡字段匹配
    String[] BankName;
    TypedArray BankIconInfo;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before setContentView, because window features cannot be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trade_list_layout);
        // Login preferences; their SNO and SECRET values build the Authorization header of every
        // request.
        shp=new SharePre(this,"LOGINED", PublicMsg.MODE);

        //初始化控件
        ActionBarText = (TextView) findViewById(R.id.actionbarText).findViewById(R.id.content_text);
        ActionBarText.setText("交易记录");
        getRate();

        BankIconInfo = getResources().obtainTypedArray(R.array.bankicon);
        BankIconInfo.recycle();
        BankName = getResources().getStringArray(R.array.bankname);
        inflater = LayoutInflater.from(this);
        View  views=inflater.inflate(R.layout.trade_list_listitem, null);
        TextView title = (TextView)views.findViewById(R.id.title);
        // With a 720-pixel-wide screen, rate is 2.25, so this size is 12 + 4.5 = 16.5.
        title.setTextSize(12+2*rate);
        TextView date = (TextView)views.findViewById(R.id.date);
        date.setTextSize(10+2*rate);
        TextView rates = (TextView)views.findViewById(R.id.rate);
        rates.setTextSize(10+2*rate);
        TextView amount = (TextView)views.findViewById(R.id.amount);
        amount.setTextSize(10+2*rate);
        //获取交易记录列表
        mPullListView = (PullToRefreshListView) findViewById(R.id.refreshable_view);
        // Paging starts off; the first pull-down turns scroll-loading on, and an empty reload
        // turns it off again.
        mPullListView.setPullLoadEnabled(false);
        mPullListView.setScrollLoadEnabled(false);
        mCurIndex = 10;
        mListView = mPullListView.getRefreshableView();


        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String str = TradeList_Json_list.get(position) + ", index = " + (position + 1);
            }
        });
        mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                mIsStart = true;
                // Re-enabled on every pull-down so a list that showed the empty placeholder can
                // page again.
                if (!mPullListView.isScrollLoadEnabled()) {
                    mPullListView.setScrollLoadEnabled(true);
                }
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
        setLastUpdateTime();
        // Starts the first load through the same path as a manual pull-down, so
        // onPullDownToRefresh requests page one.
        mPullListView.doPullRefreshing(true, 500);

    }
    @Override
    protected void onResume() {
        // Each return to the screen reloads the first page; on first launch this runs after the
        // onCreate refresh.
        mPullListView.doPullRefreshing(true, 500);
        super.onResume();
        Log.i("TAG", "onResume called.");
    }

    /**
     * 获取交易记录列表
     */
    private void getTradeListJson(String Method_Name,String userid,String offset,String Size,boolean is_Web_Loading) {
        // For example: BASEURL + "TradeList?userid=<id>&offset=20&size=10".
        String Url= new StringBuilder().append(PublicMsg.BASEURL).append(Method_Name).
                append("?userid=").
                append(userid).
                append("&offset=").
                append(offset).
                append("&size=").
                append(Size).toString();
        Log.e("Url:",Url);
        JsonObjectRequest request = new JsonObjectRequest(Url,null,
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
                    public void onSuccess(JSONObject responseObject) {

                        try {
                            // A false result means the server refused; its data field then holds
                            // the message shown in the toast.
                            if(responseObject.getBoolean("result")==true)
                            {
                                //下拉刷新的时候需要清空集合中的数据
                                if(mIsStart)
                                {
                                    // Clearing only on pull-down lets the fresh first page replace
                                    // old rows, while a pull-up keeps them and appends.
                                    TradeList_Json_list.clear();
                                }
                                //第一层
                                try {
                                    for(int i=0;i<responseObject.getJSONArray("data").length();i++)
                                    {
                                        //二层
                                        TradeListModel trademodel = new TradeListModel();
                                        try {//拿到data下的第一个目录
                                            // Each row is parsed in its own try block, so a row
                                            // missing a field is skipped and the rest still load.
                                            JSONObject test =responseObject.getJSONArray("data").getJSONObject(i);
                                            trademodel.setTitle(test.getString("title"));//标题
                                            Log.e("TAG", test.getString("title"));
                                            trademodel.setAmount(test.getString("amount"));//总额
                                            Log.e("TAG", test.getString("amount"));
                                            trademodel.setDate(test.getString("date"));//时间
                                            Log.e("TAG", test.getString("date"));
                                            trademodel.setRate(test.getString("rate"));//收益率
                                            Log.e("TAG",test.getString("rate"));

                                            TradeList_Json_list.add(trademodel);//添加值到TradeList_Json_list里面
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                //适配器
                                if(mIsStart || trade_list_adapter == null){
                                    if(TradeList_Json_list.size()>0){
                                        //获取到值
                                        trade_list_adapter=new TradeListAdapter(TradeList_Json_list,TradeList.this);
                                        mListView.setAdapter(trade_list_adapter);
                                    }else {
                                        //没有获取到值的页面
                                        List_No_Info_Adapt   adapt=new List_No_Info_Adapt(TradeList.this);
                                        mListView.setAdapter(adapt);
                                        // An empty reload shows the placeholder adapter and stops
                                        // scroll-loading, so no pull-up follows.
                                        mPullListView.setScrollLoadEnabled(false);
                                    }

                                }else{
                                    trade_list_adapter.notifyDataSetChanged();
                                    // For example, with mCurIndex 10 and a full second page, the
                                    // size is 20, so end stays 20 and mCurIndex becomes 20. If
                                    // only 4 rows came, the size is 14, so end becomes 14,
                                    // hasMoreData goes false, and mCurIndex is 14.
                                    int end = mCurIndex + 10;
                                    System.out.println("mCurIndex:"+mCurIndex);
                                    System.out.println("end:"+end);
                                    System.out.println("Inbox_Json_list.size():"+TradeList_Json_list.size());
                                    if (end > TradeList_Json_list.size()){
                                        end = TradeList_Json_list.size();
                                        hasMoreData = false;
                                    }
                                    mCurIndex = end;
                                }

                            }else{

                                ToastUtil.ErrorImageToast(TradeList.this, responseObject.getString("data"), "short");

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        } finally {
                            // 失败或数据不全时也结束刷新
                            mPullListView.onPullDownRefreshComplete();
                            mPullListView.onPullUpRefreshComplete();
                            mPullListView.setHasMoreData(hasMoreData);
                            setLastUpdateTime();
                        }

                    }


                    @Override
                    public void onError(NetroidError error) {
                        // Only the indicators are reset here; hasMoreData and the last-update
                        // label keep their old values.
                        ToastUtil.ErrorImageToast(TradeList.this, getResources().getString(R.string.newWork_error), "show");
                        mPullListView.onPullDownRefreshComplete();
                        mPullListView.onPullUpRefreshComplete();
                    }

                });

        // The header is the MD5 hash of the stored SNO and SECRET joined by a colon.
        request.addHeader("Authorization", MD5.GetMD5Code(shp.getString("SNO", "") + ":" + shp.getString("SECRET","")));

        //是否强制更新，不从cache中取数据
        request.setForceUpdate(true);
        request.setCacheExpireTime(TimeUnit.MINUTES, 20);
        // The request runs asynchronously, so this method returns before any response; results
        // arrive in the listener above.
        Netroid.mRequestQueue.add(request);

    }

    /**
     * 获取屏幕缩放比例
     * */
    public void getRate() {
        WindowManager wm = this.getWindowManager();
        width = wm.getDefaultDisplay().getWidth();
        height = wm.getDefaultDisplay().getHeight();
        Log.e("width",width+"");
        Log.e("height",height+"");
        // For example, a 480-pixel-wide screen gives a rate of 1.5.
        rate= width / 320f;
    }

    /**
     * Action Bar Item 点击回调方法
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // 返回键
            case android.R.id.home:
                finish();
                // Called right after finish so the closing screen uses these animations.
                overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_left);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Only the press is handled and consumed; the release then falls through to the
            // default handling.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                finish();
                overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 设置上次刷新时间
     */
    private void setLastUpdateTime(){
        String text = formatDateTime(System.currentTimeMillis());
        mPullListView.setLastUpdatedLabel(text);
    }

    /**
     * 格式化时间
     */
    private String formatDateTime(long time){
        // A zero timestamp yields an empty label instead of a formatted date.
        if (0 == time){
            return "";
        }

        return mDateFormat.format(new Date(time));
    }

    /**
     * 下拉刷新组件，刷新操作
     */
    public void getRef() {
        // Reset on every request, so a new pull-down re-allows pull-up loading after an earlier
        // short page.
        hasMoreData = true;
        // 还没有一页数据时（首次加载失败），上拉也从第一页取
        if (mIsStart || trade_list_adapter == null)
        {
            offset="0" ;
            // Presets one full page, so the next pull-up asks for offset 10.
            mCurIndex=10;
            getTradeListJson(Method_Name, userid, offset, Size,false);
        }
        else {
            System.out.println("----------------------下拉刷新的执行---------------");
            // A pull-up requests from the number of rows already counted, for example offset 20
            // after two full pages.
            int start = mCurIndex;
            offset=""+start;
            getTradeListJson(Method_Name, userid, offset, Size,false);
        }

    }
}
