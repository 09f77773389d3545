/*
 * Shows the user's withdrawal records in a pull-to-refresh list, loaded ten at a time from the
 * WithdrawList endpoint. A pull-down, first started from onCreate, calls getRef with mIsStart true
 * and fetches offset 0, while a scroll load at the bottom fetches offset mCurIndex.
 * getWithdrawListJson queues a Netroid request signed from the LOGINED preferences. Its success
 * handler parses each record into WithdrawList_Json_list, rebuilds or notifies the adapter, and
 * moves mCurIndex and hasMoreData forward. There is no onResume override, so coming back to the
 * screen does not reload it.
 */
package com.dalvidex.gongzibao.my_money.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.request.JsonObjectRequest;
import com.dalvidex.gongzibao.R;
import com.dalvidex.gongzibao.adapter.List_No_Info_Adapt;
import com.dalvidex.gongzibao.application.Netroid;
import com.dalvidex.gongzibao.model.WithdrawList;
import com.dalvidex.gongzibao.my_money.adapter.User_WithdrawList_Adapter;
import com.dalvidex.gongzibao.public_message.PublicMsg;
import com.dalvidex.gongzibao.tools.BaseTools;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class User_WithdrawList_Avtivity extends SwipeBackActivity{
	
    private PullToRefreshListView mPullListView;
    private TextView ActionBarText;
    private ListView mListView;
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	/**
	 * True for a pull-down; decides both the request offset in getRef and whether the handler
	 * clears the list and builds a new adapter.
	 */
	private boolean mIsStart = true;
	/**
	 * Rows assumed loaded, and the offset of the next scroll load; getRef resets it to 10 and each
	 * appended page raises it by at most 10.
	 */
	private int mCurIndex = 0; 
	String Method_Name = "WithdrawList";
	String userid = PublicMsg.userid;
	String offset = "0";
	String Size = "10";
	SharePre shp;
	String Last_Method_Name;
	User_WithdrawList_Adapter WithdrawList_Adapt;
	ArrayList<WithdrawList> WithdrawList_Json_list = new ArrayList<WithdrawList>() ; 
	String tag = "WithdrawList";
	float rate = 0;
	/**
	 * Set true by each getRef call, cleared when an appended page leaves the list below mCurIndex
	 * plus 10.
	 */
	boolean hasMoreData = true;
	@Override
	protected void onCreate(Bundle savedInstanceState){
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        rate= BaseTools.getWidth_Rate(this);
        setContentView(R.layout.user_withdrawlist_layout);
        shp = new SharePre(this, "LOGINED", PublicMsg.MODE);
        ActionBarText = (TextView) findViewById(R.id.actionbarText).findViewById(R.id.content_text);
        ActionBarText.setText("提现记录");
        mPullListView = (PullToRefreshListView) findViewById(R.id.user_WithdrawList_layout_refreshable_view);
        // Scroll loading stays off until the first pull-down enables it.
        mPullListView.setPullLoadEnabled(false);
	    mPullListView.setScrollLoadEnabled(false);
	    mCurIndex = 10;
	    mListView = mPullListView.getRefreshableView();

	    mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        @Override
	        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	        }
	    });
	    mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
	        @Override
	        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
	        	mIsStart = true;
                // Turns scroll loading back on after an empty list had disabled it.
                if (!mPullListView.isScrollLoadEnabled()) {
	                mPullListView.setScrollLoadEnabled(true);
	            }
                Log.e(tag, "进入程序下拉刷新默认执行");
                getRef();
	        }
	    	@Override
	        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
	        	// Append mode: getRef requests offset mCurIndex and existing rows are kept.
	        	mIsStart = false;
                Log.e(tag, "进入程序上拉加载数据！！！！！！");
	        	getRef();
            }
	    });
	    setLastUpdateTime();
	    // Delayed pull-down that triggers onPullDownToRefresh and so the first-page load.
	    mPullListView.doPullRefreshing(true, 500);
	
	}
	
	private void getWithdrawListJson(String Method_Name, String userid, String offset, String Size, boolean is_Web_Loading) {
		// E.g. offset 10 gives WithdrawList?userid=<id>&offset=10&size=10 appended to BASEURL.
		final String Url = PublicMsg.BASEURL + Method_Name + "?userid="
				             +userid+"&offset="+offset+"&size="+Size;
		this.Last_Method_Name = Method_Name;
        System.out.println("Url:"+Url);
        JsonObjectRequest request = new JsonObjectRequest(Url, null, new Listener<JSONObject>() {
			@Override
        	public void onSuccess(JSONObject JSONObject_response) {
        		try {
        			// A missing result or data field throws into the outer catch, which only
        			// prints the trace.
        			boolean result = JSONObject_response.getBoolean("result");
        			if(result){
        				JSONArray data = JSONObject_response.getJSONArray("data");
				        // Rows are handled only when the last built request named WithdrawList,
				        // which is the value this class always passes.
				        if (Last_Method_Name != null && Last_Method_Name.trim().equals("WithdrawList")) {
	        	        	if(mIsStart)
	        	        	WithdrawList_Json_list.clear();
		        	        for (int i = 0; i < data.length(); i++) {
		        	        	WithdrawList withdrawList = new WithdrawList();
		    					// A record lacking any of its six fields throws and is skipped, so
		    					// a page may add fewer than 10 rows.
		    					try {				
		    						JSONObject test = data.getJSONObject(i);
		    						Log.e("TAG", test.getString("id"));
		    						withdrawList.setId(test.getString("id"));
		    						withdrawList.setMoney(test.getString("money"));
		    						Log.e("TAG", test.getString("state"));
		    						withdrawList.setState(test.getString("state"));
		    						Log.e("TAG", test.getString("bank"));
		    						withdrawList.setBanknames(test.getString("bank"));
		    						withdrawList.setCardno(test.getString("cardno"));
		    						Log.e("TAG", test.getString("date"));
		    						withdrawList.setTime(test.getString("date"));
		    						WithdrawList_Json_list.add(withdrawList);
		    					} catch (JSONException e) {
		    						e.printStackTrace();
		    					}
	        	        	}
	        	      
		        	        // New adapter for a refresh or when none exists yet; an empty list
		        	        // gets the no-info adapter and scroll loading is turned off.
		        	        if(mIsStart || WithdrawList_Adapt == null){
	            	        	if(WithdrawList_Json_list.size()>0){
	            	        		WithdrawList_Adapt = new User_WithdrawList_Adapter(WithdrawList_Json_list, User_WithdrawList_Avtivity.this);
					    			mListView.setAdapter(WithdrawList_Adapt);
	            	        	}else{
			        	        List_No_Info_Adapt adapt = new List_No_Info_Adapt(User_WithdrawList_Avtivity.this);
			        			mListView.setAdapter(adapt);
			        			mPullListView.setScrollLoadEnabled(false);
		        	        }
	        	        }else{
	        	        	WithdrawList_Adapt.notifyDataSetChanged();
	        	        	// Example: mCurIndex 10 and 14 rows after appending give end 20 > 14,
	        	        	// so mCurIndex becomes 14 and hasMoreData false; 20 rows keep it true.
	        	        	int end = mCurIndex + 10;
	        	        	if(end > WithdrawList_Json_list.size()){
	        	        		end = WithdrawList_Json_list.size();
	        	        		hasMoreData = false;
	        	        	}
	        	            mCurIndex = end;
	        	        }

		        	        // The same handler serves both gestures, so both indicators are
		        	        // closed.
		        	        mPullListView.onPullDownRefreshComplete();
		        	        mPullListView.onPullUpRefreshComplete();
		        	        mPullListView.setHasMoreData(hasMoreData);
		        	        setLastUpdateTime();
        			}
        	        }else{
        	        	// A false result shows the server's data text and stops the spinners;
        	        	// paging state is unchanged.
        	        	ToastUtil.ErrorImageToast(User_WithdrawList_Avtivity.this,
        	        			JSONObject_response.getString("data"),"show");
        	        	mPullListView.onPullDownRefreshComplete();
        	        	mPullListView.onPullUpRefreshComplete();
        	        }
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
        	}
        	@Override
            public void onError(NetroidError error) {
        		// A network error stops both spinners without touching the list or paging state.
        		ToastUtil.ErrorImageToast(User_WithdrawList_Avtivity.this,
						 getResources().getString(R.string.newWork_error),"show");
		    	  mPullListView.onPullDownRefreshComplete();
				  mPullListView.onPullUpRefreshComplete();
        	}
        });
        // MD5 of SNO and SECRET joined by a colon; absent keys become empty strings.
        request.addHeader("Authorization", MD5.GetMD5Code(shp.getString("SNO","")+":"+shp.getString("SECRET","")));
        request.setForceUpdate(true);
        request.setCacheExpireTime(TimeUnit.MINUTES, 10);
        Netroid.mRequestQueue.add(request);
    }
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	  switch (item.getItemId()) {
	    case android.R.id.home:
	    this.finish();
	    this.overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_left);
	    break;
	  }
	  return super.onOptionsItemSelected(item);
	}
	
	@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			boolean ret;
			// Consumes only the Back key-down, finishing with a left-to-right animation; other
			// keys go to the superclass.
			if (keyCode == KeyEvent.KEYCODE_BACK && KeyEvent.ACTION_DOWN == event.getAction()) {
				this.finish();
				this.overridePendingTransition(R.anim.enter_lefttoright,
						R.anim.exit_lefttoright);
				ret = true;
			} else {
				ret = super.onKeyDown(keyCode, event);
			}
			return ret;
		}
	
	private void setLastUpdateTime() {
	    String text = formatDateTime(System.currentTimeMillis());
	    mPullListView.setLastUpdatedLabel(text);
	}
	private String formatDateTime(long time) {
	    // Zero yields an empty label; callers here pass the current time.
	    if (0 == time) {
	        return "";
	    }
	    return mDateFormat.format(new Date(time));
	}
	public void getRef(){
		hasMoreData = true;
		 // 还没有一页数据时（首次加载失败），上拉也从第一页取
		 if(mIsStart || WithdrawList_Adapt == null){
			    // First page: offset 0, and mCurIndex set to a full page of 10 before the response
			    // arrives.
			    offset = "0";
			    mCurIndex = 10;
			    getWithdrawListJson(Method_Name, userid, offset, Size, true);
	    }else{
	    	    System.out.println("----------------------下拉刷新的执行---------------");
				// Continues from the current row count, e.g. offset 14 after a short page.
				int start = mCurIndex;
			    offset = String.valueOf(start);
				getWithdrawListJson(Method_Name, userid, offset, Size, true);
	    }
	}
	
	
}
