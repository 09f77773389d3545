/*
 * Shows the logged-in user's reservation records in a pull-to-refresh list, fetched page by page
 * from the UserReserves endpoint. A pull-down calls getRef with mIsStart true and requests offset
 * 0. The first pull-down is started from onCreate, and another from onResume. A scroll load at the
 * bottom calls getRef with mIsStart false and requests the next page at offset mCurIndex.
 * getUserReserveJson queues a Netroid request, and its success handler either rebuilds the shared
 * User_Reserve_Json_list and adapter or appends to them, then moves mCurIndex and hasMoreData
 * forward.
 */
package com.dalvidex.gongzibao.my_money.activity;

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
import com.dalvidex.gongzibao.adapter.List_No_Info_Adapt;
import com.dalvidex.gongzibao.application.Netroid;
import com.dalvidex.gongzibao.model.User_Reserve_Modle;
import com.dalvidex.gongzibao.my_money.adapter.User_Reserve_Adapter;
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

public class User_Reserve_List extends SwipeBackActivity{
	
    private PullToRefreshListView mPullListView;
    private TextView ActionBarText;
    private ListView mListView;
    LayoutInflater inflater;
	/**
	 * Label format for the last-update time under the refresh header: month-day and 24-hour time,
	 * without a year.
	 */
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	/**
	 * True while the current request is a pull-down; getRef reads it to pick offset 0, and the
	 * success handler reads it to clear the list and build a new adapter instead of appending.
	 */
	private boolean mIsStart = true;
	/**
	 * Count of rows the list is taken to hold, used as the offset of the next scroll load; reset
	 * to 10 on every first-page request and advanced by at most 10 per appended page.
	 */
	private int mCurIndex = 0; 
	float rate;
	int width;
	int height;
	String Method_Name = "UserReserves";
	/**
	 * Copied from PublicMsg.userid when the activity object is created, so a later change to that
	 * static value is not seen by this instance.
	 */
	String userid = PublicMsg.userid;
	String offset = "0";
	/**
	 * Page size sent to the server; the paging arithmetic in the success handler and getRef uses
	 * the same 10 as a literal.
	 */
	String Size = "10";
	SharePre shp;
	String Last_Method_Name;
	ArrayList<User_Reserve_Modle> User_Reserve_Json_list = new ArrayList<User_Reserve_Modle>() ; 
	User_Reserve_Adapter User_Reserve_adapter;// 自定义的适配器
	String tag = "User_Reserve_Fragment";
	/**
	 * Passed to setHasMoreData after each successful response; getRef sets it back to true, and
	 * only an appended page that falls short clears it.
	 */
	boolean hasMoreData = true;
	@Override
	protected void onCreate(Bundle savedInstanceState){
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_reservelist_fragment_layout);
        // Preferences holding the SNO and SECRET values that build each request's Authorization
        // header.
        shp = new SharePre(this, "LOGINED", PublicMsg.MODE);
        ActionBarText = (TextView) findViewById(R.id.actionbarText).findViewById(R.id.content_text);
        ActionBarText.setText("预约记录");
         
        getRate();
		inflater = LayoutInflater.from(this);
		View views = inflater.inflate(R.layout.user_reservelist_fragment_layout_item, null);
		TextView title = (TextView) views.findViewById(R.id.user_reserve_title);
		title.setTextSize(12 +rate * 2);
		TextView date = (TextView) views.findViewById(R.id.user_reserve_date);
		date.setTextSize(10 +rate * 2);
		TextView money = (TextView) views.findViewById(R.id.user_reserve_money_text);
		money.setTextSize(10 +rate * 2);
		TextView deposit = (TextView) views.findViewById(R.id.user_reserve_deposit_text);
		deposit.setTextSize(10 +rate * 2);
 	    mPullListView = (PullToRefreshListView) findViewById(R.id.user_reservelist_fragment_layout_refreshable_view);
        // Both loading modes start off; the first pull-down turns scroll loading on, so further
        // pages can only load after a refresh has run.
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
                // Turns scroll loading back on when an empty first page had switched it off.
                if (!mPullListView.isScrollLoadEnabled()) {
	                mPullListView.setScrollLoadEnabled(true);
	            }
                Log.e(tag, "进入程序下拉刷新默认执行");
                getRef();
	        }

	        @Override
	        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
	        	// Marks the request as an append, so getRef asks for offset mCurIndex and the
	        	// handler keeps the existing rows.
	        	mIsStart = false;
                Log.e(tag, "进入程序上拉加载数据！！！！！！");
	        	
	        	getRef();
            }
	    });

	    setLastUpdateTime();
	    // Starts a pull-down after a 500 ms delay, which runs onPullDownToRefresh and so loads the
	    // first page.
	    mPullListView.doPullRefreshing(true, 500);
	}
	
	@Override
	protected void onResume() {
		// Reloads the first page every time the activity comes to the foreground, which also
		// happens right after onCreate.
		mPullListView.doPullRefreshing(true, 500);

		super.onResume();

		Log.i("TAG", "onResume called.");
	}
	
	private void getUserReserveJson(String Method_Name, String userid, String offset, String Size, boolean is_Web_Loading){
		// Query built by plain concatenation, e.g. offset 10 and size 10 give
		// UserReserves?userid=<id>&offset=10&size=10 after BASEURL.
		final String Url = PublicMsg.BASEURL+Method_Name+"?userid="
				             +userid+"&offset="+offset+"&size="+Size;
		this.Last_Method_Name = Method_Name;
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
					if(response.getBoolean("result")){
						// Only a refresh drops the old rows; an append adds the new page after
						// them.
						if(mIsStart)
						User_Reserve_Json_list.clear();
						try {
							for (int i = 0; i < response.getJSONArray("data").length(); i++) {
								User_Reserve_Modle user_Reserve_Modle = new User_Reserve_Modle();
								// A record missing any of its four fields throws here and is
								// skipped, so a page can add fewer than 10 rows.
								try {				
									JSONObject test = response.getJSONArray("data").getJSONObject(i);
									user_Reserve_Modle.setTitle(test.getString("title"));
									Log.e("TAG", test.getString("title"));
									user_Reserve_Modle.setMoney(test.getString("money"));
									Log.e("TAG", test.getString("money"));
									user_Reserve_Modle.setDate(test.getString("reserve"));
									Log.e("TAG", test.getString("reserve"));
									user_Reserve_Modle.setOnlinetime(test.getString("online"));
									Log.e("TAG", test.getString("online"));
									User_Reserve_Json_list.add(user_Reserve_Modle);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
	        	        // A refresh, or an append before any adapter exists, builds a new adapter
	        	        // over the shared list; an empty result instead shows the no-info adapter
	        	        // and switches scroll loading off until the next pull-down.
	        	        if(mIsStart || User_Reserve_adapter == null){
	        	        	if(User_Reserve_Json_list.size()>0){
	        	        	    User_Reserve_adapter = new User_Reserve_Adapter(User_Reserve_Json_list,User_Reserve_List.this);
	        	        	    mListView.setAdapter(User_Reserve_adapter);
	        	        	}else{
			        	        List_No_Info_Adapt adapt = new List_No_Info_Adapt(User_Reserve_List.this);
			        			mListView.setAdapter(adapt);
			        			mPullListView.setScrollLoadEnabled(false);
	        	        	}
	        	        }else{
	        	        	User_Reserve_adapter.notifyDataSetChanged();
	        	        	// Example: with mCurIndex 10 and a list grown from 10 to 17 rows, end
	        	        	// is 20, which exceeds 17, so mCurIndex becomes 17 and hasMoreData
	        	        	// false; a full page of 10 gives 20 and keeps hasMoreData true.
	        	        	int end = mCurIndex + 10;
	        	        	if(end > User_Reserve_Json_list.size()){
	        	        		end = User_Reserve_Json_list.size();
	        	        		hasMoreData = false;
	        	        	}
	        	            mCurIndex = end;
	        	        }
				        // Both indicators are closed because the same handler serves pull-down and
				        // scroll load.
				        mPullListView.onPullDownRefreshComplete();
				        mPullListView.onPullUpRefreshComplete();
				        mPullListView.setHasMoreData(hasMoreData);
				        setLastUpdateTime();
					}else{
				    	// A false result shows the server's data string as the error text; the
				    	// list and paging state stay as they were.
				    	ToastUtil.ErrorImageToast(User_Reserve_List.this,
								 response.getString("data"),"short");
				    	mPullListView.onPullDownRefreshComplete();
				    	mPullListView.onPullUpRefreshComplete();
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
        	}
        	@Override
            public void onError(NetroidError error) {
        		// On a network error the list, mCurIndex and hasMoreData are left untouched; only
        		// the spinners stop.
        		ToastUtil.ErrorImageToast(User_Reserve_List.this,
						 getResources().getString(R.string.newWork_error),"show");
		    	  mPullListView.onPullDownRefreshComplete();
				  mPullListView.onPullUpRefreshComplete();
            }
        });
        // Header value is the MD5 of SNO and SECRET joined by a colon, using empty strings for
        // keys absent from preferences.
        request.addHeader("Authorization", MD5.GetMD5Code(shp.getString("SNO","")+":"+shp.getString("SECRET","")));
        request.setForceUpdate(true);
        request.setCacheExpireTime(TimeUnit.MINUTES, 10);
        Netroid.mRequestQueue.add(request);
    }
	
	public void getRate()
	{
		WindowManager wm = this.getWindowManager();

		width = wm.getDefaultDisplay().getWidth();
		height = wm.getDefaultDisplay().getHeight();
		Log.e("width", width+"");
		Log.e("height", height+"");
		
		// Scale against a 320-pixel-wide screen; a 720-pixel width gives 2.25, so the title size
		// set in onCreate becomes 12 + 4.5 = 16.5.
		rate = (float) width/320;		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	  switch (item.getItemId()) {
	    case android.R.id.home:
	    this.finish();
	    // Home finishes with a slide animation, then the item is still passed on to the
	    // superclass.
	    this.overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_left);
	    break;
	  }
	  return super.onOptionsItemSelected(item);
	}
	
	@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			boolean ret;
			// Only the Back key-down is consumed; it finishes with a left-to-right animation and
			// returns true so default Back handling does not also run.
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
	    // Zero maps to an empty label; setLastUpdateTime passes the current time, so it does not
	    // reach this case.
	    if (0 == time) {
	        return "";
	    }
	    return mDateFormat.format(new Date(time));
	}
	public void getRef(){
		hasMoreData = true;
		 // 还没有一页数据时（首次加载失败），上拉也从第一页取
		 if(mIsStart || User_Reserve_adapter == null){
			    // First-page request: offset 0, with mCurIndex set to 10 before the response,
			    // assuming one full page.
			    offset = "0";
			    mCurIndex = 10;
			    getUserReserveJson(Method_Name, userid, offset, Size, false);
	    }else{
	    	    System.out.println("----------------------下拉刷新的执行---------------");
				// Next page starts where the list ends, e.g. offset 17 after an earlier short page
				// left 17 rows.
				int start = mCurIndex;
			    offset = String.valueOf(start);
				getUserReserveJson(Method_Name, userid, offset, Size, false);
	    }
	}
}
