/*
 * Shows the user's income records as a pull-to-refresh list loaded page by page from the
 * InterestList endpoint. getRef picks the offset: 0 for a pull-down refresh or when there is no
 * adapter yet, otherwise mCurIndex. getEarningsJson then builds the request, signs it with an
 * Authorization header, and queues it with Netroid. The success callback parses the "data" array
 * into TradeListModel entries tagged "income". On a refresh it first clears the list and sets a
 * new adapter; on a load-more it notifies the adapter and advances mCurIndex. A refresh is started
 * both in onCreate and on every onResume.
 */
package com.dalvidex.gongzibao.my_money.activity;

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

/**
 * 
 * 收益记录
 */
public class Earnings_Record_Activity extends SwipeBackActivity {
	private TextView ActionBarText;
	TypedArray BankIconInfo;
	String[] BankName;

	LayoutInflater inflater;
	/**
	 * Used only to format the "last updated" label shown by the pull-to-refresh header.
	 */
	private SimpleDateFormat mDateFormat =new SimpleDateFormat("MM-dd HH:mm");
	private PullToRefreshListView mPullListView;
	private ListView mListView;
	/**
	 * True for a pull-down (reload from the first page), false for a pull-up load-more. The
	 * success callback reads it to decide whether to clear the list.
	 */
	private boolean mIsStart = true;
	/**
	 * Number of records treated as loaded so far; getRef uses it as the offset of the next page.
	 */
	private int mCurIndex = 0;

	/********************
	 * 网络解析数据的变量
	 ******************/
	String Method_Name = "InterestList";
	/**
	 * Copied once when the activity object is constructed, so later changes to PublicMsg.userid do
	 * not reach this field.
	 */
	String userid = PublicMsg.userid;
	/**数据偏移量*/
	String offset = "0";
	/**页面大小*/
	String Size = "10";

	MoneyListAdapter earnings_list_adapter;
	ArrayList<TradeListModel> Earnings_Json_list = new ArrayList<TradeListModel>();

	String tag = "Inbox_Fragment";

	String Last_Method_Name;
	/****************** 网络解析数据的变量 *********************************/
	/**是否还有更多数据*/
	boolean hasMoreData = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before any content is set, which is why this comes
		// before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.money_list_layout);
		/*****************提示标题********************/
		ActionBarText = (TextView) findViewById(R.id.actionbarText)
				.findViewById(R.id.content_text);
		ActionBarText.setText("收益记录");

		getRate();
		BankIconInfo = this.getResources().obtainTypedArray(R.array.bankicon);// 获取钱银行卡的显示
		BankIconInfo.recycle();

		BankName = this.getResources().getStringArray(R.array.bankname);// 获取钱包内的银行卡的银行{列表元素}

		inflater = LayoutInflater.from(this);
		View views = inflater.inflate(R.layout.money_list_listitem, null);

		TextView title = (TextView) views.findViewById(R.id.title);
		// Text size grows with screen width. On a 320 px wide screen, rate is 1, so the size is 10
		// + 2 = 12; on 720 px, rate is 2.25, so the size is 14.5.
		title.setTextSize(10.0f + rate * 2);

		TextView date = (TextView) views.findViewById(R.id.date);
		date.setTextSize(10.0f + rate * 2);

		TextView amount = (TextView) views.findViewById(R.id.amount);
		amount.setTextSize(10.0f + rate * 2);

		mPullListView = (PullToRefreshListView) findViewById(R.id.refreshable_view);
		// Pull-up and scroll loading start off; the first pull-down turns scroll loading on, so
		// load-more is only possible after a refresh.
		mPullListView.setPullLoadEnabled(false);
		mPullListView.setScrollLoadEnabled(false);

		// One page is 10 records, matching Size.
		mCurIndex = 10;

		mListView = mPullListView.getRefreshableView();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				String str = String.valueOf(Earnings_Json_list.get(position))
						+ ", index = " + (position + 1);

			}

		});

		mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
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
				mIsStart = false;
				Log.e(tag, "进入程序上拉加载数据！！！！！！");
				getRef();
			}
		});
		setLastUpdateTime();

		// Starts the first load as a pull-down refresh, which reaches getRef through the listener
		// above.
		mPullListView.doPullRefreshing(true, 500);

	}

	@Override
	protected void onResume() {
		mPullListView.doPullRefreshing(true, 500);
		super.onResume();
		Log.i("TAG", "onResume called.");
	}

	/**
	 * 获取网络信息,进行界面信息的加载
	 */
	private void getEarningsJson(String Method_Name, String userid,
			String offset, String Size, boolean is_Web_Loading) {

		// Example: with offset 10, the URL is BASEURL followed by
		// "InterestList?userid=<id>&offset=10&size=10".
		String Url = PublicMsg.BASEURL + Method_Name + "?userid=" + userid
				+ "&offset=" + offset + "&size=" + Size;
		Last_Method_Name = Method_Name;
		Log.e("Url:", Url);
		JsonObjectRequest request = new JsonObjectRequest(Url, null,
				new Listener<JSONObject>() {
					@Override
					public void onNetworking() {
						// 请求网络时调用
						Log.e(tag, "请求网络时获取该方法");
					}

					@Override
					public void onUsedCache() {
						// 请求缓存时调用
						Log.e(tag, "请求缓存时获取该方法");
					}

					@Override
					public void onSuccess(JSONObject response) {
						try {
							if (response.getBoolean("result")) {

								/************************下拉刷新时清空列表************************/
								if (mIsStart) {
									// A refresh replaces the list instead of appending the first
									// page again.
									Earnings_Json_list.clear();
								}

								try {
									// A bad entry only skips that entry through the inner catch,
									// while a missing "data" array ends parsing through the outer
									// catch.
									for (int i = 0; i < response.getJSONArray(
											"data").length(); i++) {
										TradeListModel trademodel = new TradeListModel();
										/******************* 设置实体类属性值 *************************/
										try {
											JSONObject test = response
													.getJSONArray("data")
													.getJSONObject(i);
											trademodel
											.setTitle(test
													.getString("title"));
											Log.e("TAG", test.getString("title"));
											trademodel.setAmount(test
													.getString("money"));
											Log.e("TAG", test
													.getString("money"));
											trademodel.setDate(test.getString("createtime"));
											Log.e("TAG", test
													.getString("createtime"));
											

											Earnings_Json_list
													.add(trademodel);//添加实体
											// The model is set after it is added, but the list
											// holds the same object, so the tag still appears in
											// the list.
											trademodel.setRate("income");//添加收益标志
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
								
								// An empty first page shows a placeholder adapter and turns scroll
								// loading off, so nothing tries to load more from an empty list.
								if (mIsStart || earnings_list_adapter == null) {
									if (Earnings_Json_list.size() > 0) {
										earnings_list_adapter = new MoneyListAdapter(
												Earnings_Json_list,
												Earnings_Record_Activity.this);
										mListView
												.setAdapter(earnings_list_adapter);
									} else {
										List_No_Info_Adapt List_No_Info_Adapt = new List_No_Info_Adapt(
												Earnings_Record_Activity.this);
										mListView
												.setAdapter(List_No_Info_Adapt);
									
										mPullListView
												.setScrollLoadEnabled(false);	
									}

								} else {
									earnings_list_adapter
											.notifyDataSetChanged();
									// Example: mCurIndex is 10 and the list now holds 20, so end
									// becomes 20 and more data remains. If the list holds only 15,
									// end is clamped to 15 and hasMoreData becomes false.
									int end = mCurIndex + 10;
									if (end > Earnings_Json_list.size()) {
										end = Earnings_Json_list.size();
										hasMoreData = false;
									}
									mCurIndex = end;
								}

								// Both completion calls run because the same callback serves
								// refresh and load-more, so whichever indicator is active gets
								// stopped.
								mPullListView.onPullDownRefreshComplete();
								mPullListView.onPullUpRefreshComplete();
								mPullListView.setHasMoreData(hasMoreData);
								setLastUpdateTime();
							} else {
								// When result is false, the server's "data" field is shown as the
								// error message.
								ToastUtil
										.ErrorImageToast(
												Earnings_Record_Activity.this,
												response.getString("data"),
												"short");
								mPullListView.onPullDownRefreshComplete();
								mPullListView.onPullUpRefreshComplete();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onError(NetroidError error) {
						// 请求出现错误时调用
						ToastUtil.ErrorImageToast(
								Earnings_Record_Activity.this, getResources()
										.getString(R.string.newWork_error),
								"show");
						mPullListView.onPullDownRefreshComplete();
						mPullListView.onPullUpRefreshComplete();
					}
				});

		SharePre shp = new SharePre(this, "LOGINED", PublicMsg.MODE);
		// The header value is the MD5 of "SNO:SECRET" from the login preferences, with empty
		// strings used for either value if it is missing.
		request.addHeader("Authorization", MD5.GetMD5Code(shp.getString("SNO",
				"") + ":" + shp.getString("SECRET", "")));

		request.setForceUpdate(true);
		request.setCacheExpireTime(TimeUnit.MINUTES, 10);

		Netroid.mRequestQueue.add(request);
	}



	float rate;//比例因子
	// 获取屏幕尺寸
	int width;
	int height;
	public void getRate() {
		WindowManager wm = this.getWindowManager();
		width = wm.getDefaultDisplay().getWidth();
		height = wm.getDefaultDisplay().getHeight();
		 Log.e("width",width+"");
		 Log.e("height",height+"");
		// Scale factor relative to a 320 px wide screen; for example, 480 px gives 1.5.
		rate = width / (float) 320;
	}
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// 返回到上一层
			finish();
			overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_left);
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * 返回键响应
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
			overridePendingTransition(R.anim.enter_lefttoright,
					R.anim.exit_lefttoright);

			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		mPullListView.setLastUpdatedLabel(text);
	}

	private String formatDateTime(long time) {
		// A zero time gives an empty label instead of a formatted date.
		if (0 == time) {
			return "";
		}

		return mDateFormat.format(new Date(time));
	}

	public void getRef() {
		// Reset before every request; only a load-more that comes back short sets it to false
		// again.
		hasMoreData = true;
		// 还没有一页数据时（首次加载失败），上拉也从第一页取
		if (mIsStart || earnings_list_adapter == null) {
			offset = "0";
			mCurIndex = 10;
			getEarningsJson(Method_Name, userid, offset, Size, false);

		} else {
			System.out.println("----------------------下拉刷新的执行---------------");
			// Example: after the first page, mCurIndex is 10, so the next request asks for offset
			// 10.
			int start = mCurIndex;
			offset = start + "";
			getEarningsJson(Method_Name, userid, offset, Size, false);
		}
	}
}
