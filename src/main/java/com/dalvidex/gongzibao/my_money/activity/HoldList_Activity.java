/*
 * Shows the investment records for PublicMsg.userid in a pull-to-refresh list, loaded 10 at a time
 * from the HoldList endpoint. Initialization wires the pull-down and pull-up listeners to getRef,
 * which picks the offset and calls getHoldList_FragmentJson. That request's callback parses each
 * record into HoldList_Json_list, then either installs a new adapter or notifies the existing one.
 * The fields mIsStart, mCurIndex and hasMoreData carry paging state from a pull to its
 * asynchronous callback, so they must be set before the request is queued.
 */
package com.dalvidex.gongzibao.my_money.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.request.JsonObjectRequest;
import com.dalvidex.gongzibao.R;
import com.dalvidex.gongzibao.application.Netroid;
import com.dalvidex.gongzibao.model.HoldList;
import com.dalvidex.gongzibao.my_money.adapter.HoldList_Adapt;
import com.dalvidex.gongzibao.public_message.PublicMsg;
import com.dalvidex.gongzibao.tools.MD5;
import com.dalvidex.gongzibao.tools.SharePre;
import com.dalvidex.gongzibao.tools.ToastUtil;
import com.dalvidex.gongzibao.tools.listview_refresh.PullToRefreshBase;
import com.dalvidex.gongzibao.tools.listview_refresh.PullToRefreshBase.OnRefreshListener;
import com.dalvidex.gongzibao.tools.listview_refresh.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HoldList_Activity extends SwipeBackActivity {

	TextView ActionBarText;

	/**
	 * 更新时间格式化类
	 */
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");

	public PullToRefreshListView mPullListView;

	private ListView mListView;

	/**
	 * True when the current load came from a pull-down and should replace the list; false for a
	 * pull-up, which appends. The callback reads it, so it reflects the most recent pull.
	 */
	private boolean mIsStart = true;
	/**
	 * Number of records counted as loaded, used by getRef as the next offset; a first-page request
	 * presets it to 10, one full page.
	 */
	private int mCurIndex = 0;

	HoldList_Adapt HoldList_Adapt;
	String Method_Name = "HoldList";
	/**
	 * Method name of the last request sent; the callback applies a response only when this equals
	 * "HoldList".
	 */
	String Last_Method_Name;
	String userid = PublicMsg.userid;
	String offset = "0";
	String Size = "10";
	/**
	 * Rows shown by the adapter; cleared on a first-page load and appended to on a pull-up.
	 */
	ArrayList<HoldList> HoldList_Json_list = new ArrayList<HoldList>();

	String tag = "HoldList_Fragment";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.holdlist_fragment_layout);
		ActionBarText = (TextView) findViewById(R.id.actionbarText).findViewById(R.id.content_text);
		ActionBarText.setText("投资记录");
		mPullListView = (PullToRefreshListView) findViewById(R.id.holdList_layout_refreshable_view);
		Log.e("mPullListView", "" + mPullListView);
		Initialization();
	}

	/**
	 * Set false when a pull-up returns less than a full page; getRef resets it to true before
	 * every request.
	 */
	boolean hasMoreData = true;

	/**
	 * Builds the GET URL from base URL, method, user id, offset and size, then queues a JSON
	 * request whose callback applies the page; is_Web_Loading is not read here.
	 */
	private void getHoldList_FragmentJson(String Method_Name, String userid, String offsets, String Size, boolean is_Web_Loading) {
		String Url = PublicMsg.BASEURL + Method_Name + "?userid=" + userid + "&offset=" + offsets + "&size=" + Size;
		Last_Method_Name = Method_Name;
		Log.e("Url:", "" + Url);
		JsonObjectRequest request = new JsonObjectRequest(Url, null, new Listener<JSONObject>() {
			@Override
			public void onSuccess(JSONObject JSONObject_response) {
				try {
					boolean result = JSONObject_response.getBoolean("result");
					if (result) {
						JSONArray data = JSONObject_response.getJSONArray("data");
						if (Last_Method_Name != null && Last_Method_Name.trim().equals("HoldList")) {
							if (mIsStart)
								HoldList_Json_list.clear();

							for (int i = 0; i < data.length(); i++) {
								HoldList holdList = new HoldList();
								JSONObject test;
								// A malformed record is logged and skipped, so the remaining
								// records in the page still load.
								try {
									test = data.getJSONObject(i);
									Log.e("TAG", test.getString("id"));
									holdList.setId(test.getString("id"));
									Log.e("TAG", test.getString("title"));
									holdList.setTitle(test.getString("title"));
									Log.e("TAG", test.getString("rate"));
									holdList.setRate(test.getString("rate"));
									Log.e("TAG", test.getString("principal"));
									holdList.setPrincipal(test.getString("principal"));
									Log.e("TAG", test.getString("imgs"));
									// imgs arrives as one comma-separated string and is split into
									// the image array, e.g. "a.png,b.png" gives two entries.
									holdList.setImages(test.getString("imgs").split(","));
									HoldList_Json_list.add(holdList);
								} catch (JSONException e) {
									e.printStackTrace();
								}

							}

							// A pull-down, or having no adapter yet, installs a fresh adapter over
							// the list; a pull-up only notifies the existing adapter after rows
							// were added.
							if (mIsStart || HoldList_Adapt == null) {
								HoldList_Adapt = new HoldList_Adapt(HoldList_Json_list, HoldList_Activity.this);
								mListView.setAdapter(HoldList_Adapt);
							} else {
								HoldList_Adapt.notifyDataSetChanged();
								// Advances one page and clamps to what actually arrived: with 10
								// loaded, a pull-up returning 4 rows makes the size 14, so
								// lastIndex 20 becomes 14 and hasMoreData turns false; returning
								// 10 rows gives size 20 and paging continues.
								int lastIndex = mCurIndex + 10;
								if (lastIndex > HoldList_Json_list.size()) {
									lastIndex = HoldList_Json_list.size();
									hasMoreData = false;
								}
								mCurIndex = lastIndex;
							}
							mPullListView.onPullDownRefreshComplete();
							mPullListView.onPullUpRefreshComplete();
							mPullListView.setHasMoreData(hasMoreData);
							setLastUpdateTime();

						}
					} else {
						// When result is false the server puts its error text in data, which is
						// shown as a toast.
						String errorText = JSONObject_response.getString("data");
						ToastUtil.ErrorImageToast(HoldList_Activity.this, errorText, "show");
						mPullListView.onPullDownRefreshComplete();
						mPullListView.onPullUpRefreshComplete();
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
			@Override
			public void onError(NetroidError error) {
				ToastUtil.ErrorImageToast(HoldList_Activity.this, getResources().getString(R.string.newWork_error), "show");
				mPullListView.onPullDownRefreshComplete();
				mPullListView.onPullUpRefreshComplete();
			}
		});
		SharePre shp = new SharePre(HoldList_Activity.this, "LOGINED", PublicMsg.MODE);
		// The Authorization header is the MD5 of the stored SNO and SECRET joined by a colon, read
		// from the LOGINED preferences.
		request.addHeader("Authorization", MD5.GetMD5Code(shp.getString("SNO", "") + ":" + shp.getString("SECRET", "")));
		request.setForceUpdate(true);
		request.setCacheExpireTime(TimeUnit.MINUTES, 10);
		Netroid.mRequestQueue.add(request);
	}

	/**
	 * 更新"update time" label
	 */
	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		mPullListView.setLastUpdatedLabel(text);
	}

	/**
	 * Formats a millisecond timestamp as month-day hour:minute; a time of 0 yields an empty label.
	 */
	private String formatDateTime(long time) {
		if (0 == time) {
			return "";
		}
		return mDateFormat.format(new Date(time));
	}

	/**
	 * Chooses the offset for the next request: 0 for a first page, otherwise mCurIndex. Example:
	 * after a first page mCurIndex is 10, so the next pull-up asks for offset 10 and size 10.
	 */
	public void getRef() {
		hasMoreData = true;
		// 还没有一页数据时（首次加载失败），上拉也从第一页取
		if (mIsStart || HoldList_Adapt == null) {
			offset = "0";
			mCurIndex = 10;
			getHoldList_FragmentJson(Method_Name, userid, offset, Size, true);
		} else {
			int start = mCurIndex;
			offset = start + "";
			getHoldList_FragmentJson(Method_Name, userid, offset, Size, true);
		}
	}

	/**
	 * 初始化一些属性
	 */
	private void Initialization() {
		// 当拉到底部时候是否显示“更多”
		mPullListView.setPullLoadEnabled(false);
		// 当滚动到底部自动完成加载
		mPullListView.setScrollLoadEnabled(true);
		// Assumes the first page fills 10 rows; getRef sets this again on every first-page
		// request.
		mCurIndex = 10;

		// ListView数据
		mListView = mPullListView.getRefreshableView();
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			}

		});

		// 下拉刷新和上拉加载的监听事件
		mPullListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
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

		setLastUpdateTime();
		// 自动刷新数据
		mPullListView.doPullRefreshing(true, 500);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The home button closes the screen with a slide transition and still passes the item on
		// to the superclass.
		case android.R.id.home:
			finish();
			overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_left);
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key closes with its own transition and returns true to consume the event, so
		// the default back handling does not run as well.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
			overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
