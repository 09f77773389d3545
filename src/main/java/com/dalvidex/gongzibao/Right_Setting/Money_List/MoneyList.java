/*
 * Shows the signed-in user's money records as a pull-to-refresh list, fetched one page at a time
 * from the BalanceList endpoint. Pulling down or up sets mIsStart and then calls getRef, which
 * picks the offset and calls getMoneyListJson. The response callback parses each record into a
 * TradeListModel in MoneyList_Json_list. On a first page it installs a new adapter; on a later
 * page it notifies the existing adapter and moves mCurIndex forward. mIsStart, mCurIndex and
 * hasMoreData are shared by the listener, getRef and the callback, so mIsStart must be set before
 * getRef runs.
 */
package com.dalvidex.gongzibao.Right_Setting.Money_List;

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
import com.dalvidex.gongzibao.Right_Setting.Money_List.adapter.MoneyListAdapter;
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

public class MoneyList extends SwipeBackActivity {
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	/**
	 * True means the next response replaces the list (pull-down); false means it is appended to
	 * the list (pull-up).
	 */
	private boolean mIsStart = true;
	private PullToRefreshListView mPullListView;
	private ListView mListView;
	private TextView ActionBarText;
	/**
	 * Number of rows the list is taken to hold, which is also the offset sent for the next pull-up
	 * page; it is reset to 10 whenever the first page is requested.
	 */
	private int mCurIndex = 0;
	String Method_Name = "BalanceList";
	String userid = PublicMsg.userid;
	String offset = "0";
	/**
	 * Page size sent to the server; the paging step in onSuccess adds a fixed 10, which matches
	 * this value.
	 */
	String Size = "10";
	ArrayList<TradeListModel> MoneyList_Json_list = new ArrayList<TradeListModel>();
	String tag = "Inbox_Fragment";
	LayoutInflater inflater;
	MoneyListAdapter money_list_adapter;
	int width;
	  int  height;
	  float rate;
	  TypedArray BankIconInfo; //图标对应设置
	  String[] BankName ; //银行名称数组
	  SharePre shp;
	  @Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.money_list_layout);
		// The Authorization header in getMoneyListJson is built from SNO and SECRET read through
		// this store.
		shp = new SharePre(this, "LOGINED", PublicMsg.MODE);
		ActionBarText = (TextView) findViewById(R.id.actionbarText).findViewById(
				R.id.content_text);
		ActionBarText.setText("资金流水");
		// Must run before the text sizes below, which are derived from rate.
		getRate();
		BankIconInfo = getResources().obtainTypedArray(R.array.bankicon);
		BankName =  getResources().getStringArray(R.array.bankname);
		 inflater = LayoutInflater.from(MoneyList.this);
		 View views =  inflater.inflate(R.layout.money_list_listitem,null);
		 TextView title = (TextView) views.findViewById(R.id.title);
		 title.setTextSize(10+rate*2);
		 TextView date = (TextView) views.findViewById(R.id.date);
		 date.setTextSize(10+rate*2);
		 TextView amount = (TextView) views.findViewById(R.id.amount);
		 amount.setTextSize(10+rate*2);
		 mPullListView = (PullToRefreshListView) findViewById(R.id.refreshable_view);
			// Loading more starts disabled; the first pull-down turns scroll loading on, and an
			// empty first page turns it off again.
			mPullListView.setPullLoadEnabled(false);

			mPullListView.setScrollLoadEnabled(false);
			mCurIndex = 10;
			mListView = mPullListView.getRefreshableView();
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View view, int position,
						long id) {
					final String str = MoneyList_Json_list
							.get(position) + ", index = " + (position + 1);
				}
			});
			mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
				@Override
				public void onPullDownToRefresh(
						PullToRefreshBase<ListView> refreshView) {
					// 下拉刷新
					mIsStart = true;
					if (!mPullListView.isScrollLoadEnabled()) {
						mPullListView.setScrollLoadEnabled(true);
					}
					Log.e(tag, "进入程序下拉刷新默认执行");
					getRef();
				}

				@Override
				public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
					// 上拉加载更多
					mIsStart = false;
					Log.e(tag, "进入程序上拉加载数据！！！！！！");
					getRef();
				}
			});
			setLastUpdateTime();
			mPullListView.doPullRefreshing(true, 500);
	}
	@Override
	protected void onResume() {
		mPullListView.doPullRefreshing(true, 500);
		super.onResume();
		Log.i("TAG", "onResume called.");
		
	}
	private void getMoneyListJson(String Method_Name, String userid,
			String offset, String Size,boolean is_Web_Loading) {
		// For example, offset 10 and size 10 give BASEURL +
		// "BalanceList?userid=<id>&offset=10&size=10".
		final String Url = PublicMsg.BASEURL + Method_Name + "?userid=" + userid
				+ "&offset=" + offset + "&size=" + Size;
		Log.e("Url:", Url);
		
				JsonObjectRequest request = new JsonObjectRequest(Url, null,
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
							public void onSuccess(JSONObject response) {
								try {
									// When result is false, the server's "data" string is shown as
									// the error toast instead of being parsed.
									if (response.getBoolean("result")) {

										// Only a pull-down clears the list, so a pull-up page is
										// added after the rows already shown.
										if (mIsStart) {
											MoneyList_Json_list.clear();
										}
										try {
											for (int i = 0; i < response.getJSONArray("data")
													.length(); i++) {
												TradeListModel trademodel = new TradeListModel();
												// Each record has its own try, so a record with a
												// missing field is skipped and the other records are
												// still added.
												try {
													JSONObject test = response
															.getJSONArray("data").getJSONObject(i);
													trademodel.setTitle(test.getString("purpose"));
													Log.e("TAG", test
															.getString("purpose"));
													trademodel.setAmount(test.getString("money"));
													Log.e("TAG", test
															.getString("money"));
													trademodel.setDate(test.getString("createtime"));
													Log.e("TAG", test
															.getString("createtime"));
													// The record's "direction" is stored in the model's
													// rate field.
													trademodel.setRate(test
															.getString("direction"));
													Log.e("TAG", test
															.getString("direction"));
													MoneyList_Json_list.add(trademodel);
												} catch (JSONException e) {
													e.printStackTrace();
												}
												
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
										// A pull-up made while there is still no adapter is also
										// treated as a first page.
										if (mIsStart || money_list_adapter == null) {
											if (MoneyList_Json_list.size() > 0) {
												money_list_adapter = new MoneyListAdapter(MoneyList_Json_list,MoneyList.this
														);
												mListView.setAdapter(money_list_adapter);
											} else {
												// An empty first page shows the no-information
												// adapter, and further loading is disabled.
												List_No_Info_Adapt mListView_Adapt = 
														new List_No_Info_Adapt(MoneyList.this);
												mListView.setAdapter(mListView_Adapt);
												mPullListView.setScrollLoadEnabled(false);
											}
										} else {
											money_list_adapter.notifyDataSetChanged();
											// Worked example: mCurIndex 10, and a pull-up that
											// returns 7 rows leaves a list size of 17; end is 20,
											// which is greater than 17, so end becomes 17,
											// hasMoreData becomes false and mCurIndex becomes 17.
											// A full page of 10 would give a size of 20, and
											// hasMoreData would stay true.
											int end = mCurIndex + 10;
											System.out.println("mCurIndex:" + mCurIndex);
											System.out.println("end:" + end);
											System.out.println("Inbox_Json_list.size():"
													+ MoneyList_Json_list.size());
											if (end > MoneyList_Json_list.size()) {
												end = MoneyList_Json_list.size();
												hasMoreData = false;
											}
											mCurIndex = end;
										}
									} else {
										ToastUtil.ErrorImageToast(MoneyList.this,
												response.getString("data"), "short");
									}
								} catch (JSONException e) {
									e.printStackTrace();
								} finally {
									// 失败或数据不全时也结束刷新
									mPullListView.onPullDownRefreshComplete();
									mPullListView.onPullUpRefreshComplete();
									// getRef reset hasMoreData to true, so it is false here only
									// after a short pull-up page.
									mPullListView.setHasMoreData(hasMoreData);
									setLastUpdateTime();
								}
							}
							@Override
							public void onError(NetroidError error) {
								// On a network error hasMoreData and the last-update label are
								// left unchanged.
								ToastUtil.ErrorImageToast(MoneyList.this, getResources().getString(
										R.string.newWork_error), "show");
								mPullListView.onPullDownRefreshComplete();
								mPullListView.onPullUpRefreshComplete();
							}
						});
				// The header value is the MD5 of "SNO:SECRET", and both values default to empty
				// when they are not stored.
				request.addHeader("Authorization",MD5.GetMD5Code(shp.getString("SNO", "")+":"+shp.getString("SECRET", "")) ); 
				request.setForceUpdate(true);
				request.setCacheExpireTime(TimeUnit.MINUTES, 10);
				Netroid.mRequestQueue.add(request);		
	}
	  public void getRate() { //获取窗口大小和倍率
			WindowManager wm = this.getWindowManager();			// 获取屏幕分辨率
			 width = wm.getDefaultDisplay().getWidth();
			 height = wm.getDefaultDisplay().getHeight();
			Log.e("width", width+"");
			Log.e("height", height+"");
			// Scale against a 320-pixel-wide screen; a width of 720 gives a rate of 2.25, which
			// gives a text size of 10 + 2.25 * 2 = 14.5.
			rate = width / 320f;		
		}	
	  @Override
	public boolean onOptionsItemSelected(MenuItem item) {
			switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				overridePendingTransition(
						R.anim.slide_out_right,
						R.anim.slide_in_left);
				break;
			default:
				break;
			}
		// After the home button finishes the activity, the event is still passed to super, and its
		// result is returned.
		return super.onOptionsItemSelected(item);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isReturn;
		// Only a back key press is consumed here, with its own exit animation; every other key
		// goes to super.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			this.finish();
			overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
			isReturn = true;
		}else{
			isReturn = super.onKeyDown(keyCode, event);
		}
		return isReturn;
	}
	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		mPullListView.setLastUpdatedLabel(text);
	}

	private String formatDateTime(long time) {
		// A time of 0 gives an empty label rather than a formatted date.
		if (0 == time) {
			return "";
		}

		return mDateFormat.format(new Date(time));
	}

	boolean hasMoreData = true;

	public void getRef() {
		// Reset on every request, so only the response to this request can mark the list as
		// complete.
		hasMoreData = true;
		// 还没有一页数据时（首次加载失败），上拉也从第一页取
		if (mIsStart || money_list_adapter == null) {
			offset = "0";
			mCurIndex = 10;
			getMoneyListJson(Method_Name, userid, offset, Size,false);
		} else {
			System.out.println("----------------------下拉刷新的执行---------------");
				// A pull-up asks for rows starting at the current count; for example, after 10
				// rows the offset is "10".
				int start = mCurIndex;
				offset = start + "";
				getMoneyListJson(Method_Name, userid, offset, Size,false);
		}
		
	}
	
}
