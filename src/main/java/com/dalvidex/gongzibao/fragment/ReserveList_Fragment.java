/*
 * Shows a pull-to-refresh list of reservable plans that it loads from the server in pages of 10.
 * Initialization runs when the root view exists and the pager state allows it, from either
 * onCreateView or setUserVisibleHint. It hooks up the refresh listener and starts an automatic
 * pull-down refresh. Both pull directions set mIsStart and call getRef, which picks an offset and
 * calls getReserveList_FragmentJson. Its response handler replaces or appends to
 * ReserveList_Json_list, sets or refreshes the adapter, advances mCurIndex and stops the refresh
 * animations. The refresh widget sits in a static field shared by every instance.
 */
package com.dalvidex.gongzibao.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.request.JsonObjectRequest;
import com.dalvidex.gongzibao.MainTabActivity;
import com.dalvidex.gongzibao.R;
import com.dalvidex.gongzibao.adapter.List_No_Info_Adapt;
import com.dalvidex.gongzibao.adapter.ReserveList_Adapt;
import com.dalvidex.gongzibao.application.Netroid;
import com.dalvidex.gongzibao.model.ReserveList;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReserveList_Fragment extends Fragment {
	/**
	 * Root view, inflated on the first onCreateView and returned again on later calls.
	 */
	View view;

	/**
	 * Used for the last-updated label, e.g. "07-15 09:30".
	 */
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	/**
	 * True for pull-down (reload from offset 0, replacing rows) and false for pull-up (append).
	 * The response handler reads it when the reply arrives, not when the request is sent.
	 */
	private boolean mIsStart = true;
	/**
	 * Offset of the next page for pull-up, i.e. the rows expected to be loaded already. It starts
	 * at 10 because the first page asks for 10 rows.
	 */
	private int mCurIndex = 0;

	String tag = "ReserveList_Fragment";

	// 下拉刷新控件组件定义Begin
	public static PullToRefreshListView mPullListView;
	private ListView mListView;
	/**
	 * Preferences holding the SHOWHELP1 flag that decides whether the guide image system_help1 is
	 * shown.
	 */
	private SharePre shp_syshelp;
	private ImageView system_help1;
	// 下拉刷新控件组件定义End

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.e(tag, "可预约列表onCreate");
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.e(tag, "可预约列表onCreateView");
		// Inflates only once; later calls reuse the cached view and its widgets.
		if (null == view) {
			view = inflater.inflate(R.layout.reservelist_fragment_layout, null);
			// Sets up here only when Pagination_List_Fragment.viewPager_index is 1; otherwise
			// setUserVisibleHint does it when the page becomes visible.
			if (Pagination_List_Fragment.viewPager_index == 1)
				Initialization();
		}
		// 缓存的rootView需要判断是否已经被加过parent，如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}

		return view;
	}

	/**
	 * 可预约数据包含字段有： 1， 计划名， 2，年化收益率， 3，计划期限， 4，起投金额， 5，本金保障， 6，图片，
	 * 7，计划评级， 8，上线时间， 9，创建时间
	 * 
	 * 此列表请求服务器采用RestFul形式请求 地址：BaseUrl+方法名+?参数名=参数值(参数)
	 */

	/**
	 * @param Method_Name
	 *            方法名
	 * @param userid
	 *            用户ID
	 * @param offsets
	 *            起始条数
	 * @param Size
	 *            加载条数
	 * @param is_Web_Loading
	 *            是否网络加载
	 */
	private void getReserveList_FragmentJson(String Method_Name, String userid,
			String offsets, String Size, boolean is_Web_Loading) {

		// Values are concatenated without URL encoding, e.g. BASEURL +
		// "ReserveList?userid=<id>&offset=10&size=10".
		String Url = PublicMsg.BASEURL + Method_Name + "?" + "userid" + "="
				+ userid + "&" + "offset" + "=" + offsets + "&" + "size" + "="
				+ Size;
		// Kept in a field, so every pending response is checked against the method name of the
		// most recent call.
		Last_Method_Name = Method_Name;
		String md5 = "";
		Log.e("Url:", Url);
		// request请求
		JsonObjectRequest request = new JsonObjectRequest(Url, null,
				new Listener<JSONObject>() {
					@Override
					public void onSuccess(JSONObject JSONObject_response) {
						// The reply can arrive after the fragment has detached; returning early
						// avoids touching a context that is gone.
						if (getActivity() == null) return;
						try {
							// When result is false, "data" holds an error message rather than an
							// array; that case is handled in the else branch below.
							boolean result = JSONObject_response
									.getBoolean("result");
							if (result) {
								final JSONArray response = JSONObject_response
										.getJSONArray("data");
								Log.e("response",
										new StringBuilder(String.valueOf(response
												.length())).toString());
								if (Last_Method_Name != null
										&& Last_Method_Name.trim().equals(
												"ReserveList")) {
									// A pull-down empties the list first, so a refresh replaces
									// rows instead of duplicating them.
									if (mIsStart)
										ReserveList_Json_list.clear();
									ReserveList data = null;
									for (int i = 0; i < response.length(); i++) {
										data = new ReserveList();
										// A JSONException on one entry skips only that entry; the
										// remaining entries are still added.
										try {
											final JSONObject test = response
													.getJSONObject(i);

											Log.e("TAG", test.getString("id"));
											data.setId(test.getString("id"));
											Log.e("TAG",
													test.getString("title"));
											data.setTitle(test
													.getString("title"));// 计划名
											Log.e("TAG", test.getString("rate"));
											data.setRate(test.getString("rate"));// 年化利率
											Log.e("TAG",
													test.getString("period"));
											data.setPeriod(test
													.getString("period"));// 期限
											Log.e("TAG",
													test.getString("minquota"));
											data.setMinquota(test
													.getString("minquota"));// 起投金额
											Log.e("TAG", test.getString("principal"));
											data.setPrincipal(test
													.getString("principal")
													);// 本金担保
											Log.e("TAG",
													test.getString("imgs"));
											// The "imgs" string is comma-separated, so
											// "a.jpg,b.jpg" becomes a two-element array.
											data.setImages(test.getString("imgs").split(","));// 图片
											Log.e("TAG", test.getString("grade"));
											data.setGrade(test.getString("grade"));// 评级
											// Server times are in seconds and are multiplied to
											// milliseconds to compare with currentTimeMillis, e.g.
											// "1500000000" becomes 1500000000000.
											long createtime = Long.parseLong(test
													.getString("createtime")) * 1000;
											Log.e("创建时间：",
													new StringBuilder(String
															.valueOf(createtime))
															.toString());
											long onlinetime = Long.parseLong(test
													.getString("onlinetime")) * 1000;
											Log.e("上线时间：",
													new StringBuilder(String
															.valueOf(onlinetime))
															.toString());
											long systemTime = System
													.currentTimeMillis();
											Log.e("系统时间：",
													new StringBuilder(String
															.valueOf(systemTime))
															.toString());
											// In the branch below, remainTime is 0 before creation
											// and 1 after the online time. Between the two it
											// holds the online timestamp itself, so one field
											// carries both markers and a millisecond time.
											data.setCreatetime(createtime);
											data.setOnlinetime(onlinetime);
											// 计算剩余时间
											if ((systemTime < createtime)) {
												// 当前系统时间早于创建时间，状态为0
												data.setRemainTime(0);
											} else if ((systemTime > onlinetime)) {
												// 已过上线时间，状态为1
												data.setRemainTime(1);
											} else if ((((systemTime >= createtime)) && (systemTime <= onlinetime))) {
												// 在创建时间和上线时间之间
												data.setRemainTime(onlinetime);
											}
											ReserveList_Json_list.add(data);
										} catch (JSONException e1) {
											e1.printStackTrace();
										}
									}

									// A new adapter is built for a pull-down, or when no adapter
									// exists yet because earlier loads failed. An empty result
									// shows the placeholder adapter and turns off scroll loading.
									if (mIsStart || reserveList_Adapt == null) {
										if (ReserveList_Json_list.size() > 0) {
											reserveList_Adapt = new ReserveList_Adapt(
													ReserveList_Json_list,
													view.getContext());
											mListView
													.setAdapter(reserveList_Adapt);
										} else {
											List_No_Info_Adapt listadt = new List_No_Info_Adapt(
													view.getContext());
											mListView.setAdapter(listadt);
											mPullListView
													.setScrollLoadEnabled(false);
										}
									} else {
										// The adapter wraps this same list, so a notify is enough
										// after appending. mCurIndex then advances by 10, capped
										// at the list size. Example: mCurIndex 10 with 15 rows
										// gives end 15 and hasMoreData false; with 20 rows end
										// stays 20 and more data is assumed.
										reserveList_Adapt.notifyDataSetChanged();
										int end = mCurIndex + 10;
										if ((end) > ReserveList_Json_list.size()) {
											end = ReserveList_Json_list.size();
											hasMoreData = false;
										}
										mCurIndex = end;
									}

									// 停止动画
									mPullListView
											.onPullDownRefreshComplete();
									// Both completions are called because the handler does not
									// track which gesture started the load.
									mPullListView.onPullUpRefreshComplete();
									mPullListView.setHasMoreData(hasMoreData);
									setLastUpdateTime();
								}
							} else {
								// Shows the server's own message from "data".
								ToastUtil.ErrorImageToast(view.getContext(),
										JSONObject_response.getString("data"),
										"show");
								mPullListView.onPullDownRefreshComplete();
								mPullListView.onPullUpRefreshComplete();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// Reached when "result" or "data" is missing or has the wrong type.
							ToastUtil.ErrorImageToast(view.getContext(), view.getContext()
									.getString(R.string.newWork_error), "show");
							mPullListView.onPullDownRefreshComplete();
							mPullListView.onPullUpRefreshComplete();
						}
					}

					@Override
					public void onError(NetroidError error) {
						if (getActivity() == null) return;
						ToastUtil.ErrorImageToast(view.getContext(),
								getResources().getString(
										R.string.newWork_error), "show");
						mPullListView.onPullDownRefreshComplete();
						mPullListView.onPullUpRefreshComplete();
					}
				});
		// The Authorization header is the MD5 of "SNO:SECRET" from the LOGINED preferences; it
		// must be added before the request is queued.
		SharePre shp = new SharePre(view.getContext(), "LOGINED",
				PublicMsg.MODE);
		md5 = MD5.GetMD5Code(shp.getString("SNO", "") + ":"
				+ shp.getString("SECRET", ""));
		request.addHeader("Authorization", md5);

		request.setForceUpdate(true);
		request.setCacheExpireTime(TimeUnit.MINUTES, 10);
		// Queued on the shared Netroid queue; the listener above runs later, when the reply
		// arrives.
		Netroid.mRequestQueue.add(request);
	}

	/**
	 * The same instance is handed to ReserveList_Adapt, so clear and add calls here change what
	 * the adapter shows.
	 */
	ArrayList<ReserveList> ReserveList_Json_list = new ArrayList<ReserveList>();

	ReserveList_Adapt reserveList_Adapt;

	/**
	 * 更新时间
	 */
	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		mPullListView.setLastUpdatedLabel(text);
	}

	private String formatDateTime(long time) {
		// A zero time yields an empty label instead of a 1970 date.
		if (0 == time) {
			return "";
		}

		return mDateFormat.format(new Date(time));
	}

	String Method_Name = "ReserveList";
	/**
	 * Copied once when the fragment is created, so a later change to PublicMsg.userid is not
	 * picked up by this instance.
	 */
	String userid = PublicMsg.userid;
	String offset = "0";
	String Size = "10";
	/**
	 * Reset to true on every load and set false by the handler when a page comes back short.
	 */
	boolean hasMoreData = true;

	/**
	 * 下拉刷新或上拉加载数据
	 */
	public void getRef() {
		hasMoreData = true;
		// 还没有一页数据时（首次加载失败），上拉也从第一页取
		if (mIsStart || reserveList_Adapt == null) {
			// Sets the next pull-up offset to 10, the end of the first page.
			offset = "0";
			mCurIndex = 10;

			getReserveList_FragmentJson(Method_Name, userid, offset, Size, true);

		} else {
			// Pull-up uses the running count as the offset, e.g. "10" after the first page and
			// "20" after the second.
			int start = mCurIndex;
			offset = "" + start;

			getReserveList_FragmentJson(Method_Name, userid, offset, Size, true);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setupViews();

	}

	String Last_Method_Name;

	private void setupViews() {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the static reference only if it still points at this view's widget, so destroying
		// an old instance does not null a newer instance's widget.
		if (view != null && mPullListView == view.findViewById(R.id.reservelist_fragment_layout_refreshable_view)) {
			mPullListView = null; // 页面销毁后静态引用不再留住它
		}
	}

	/*******************************************
	 * 类的下拉刷新控件实现Begin
	 ******************************************/

	@Override
	public void setMenuVisibility(boolean menuVisible) {
		super.setMenuVisibility(menuVisible);
		Log.e(tag, "加载可预约列表页面setMenuVisibility");
	}

	/**
	 * Becomes nonzero after setUserVisibleHint runs Initialization; from then on that setup block
	 * is skipped.
	 */
	private int ReserveList_index = 0;

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {

		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			if (ReserveList_index == 0) {
				// Pages other than pager index 1 set up on their first visible call, if
				// onCreateView has not already built the list.
				if (Pagination_List_Fragment.viewPager_index != 1)
					if (mListView == null) {
						Initialization();
						ReserveList_index++;
					}
				// The shared MainTabActivity flag is set true on the first visible call that sees
				// it false. Only that call can set up the index-1 page from here.
				if (!(MainTabActivity.Pagination_List_Fragment_flag)) {
					MainTabActivity.Pagination_List_Fragment_flag = true;
					if (Pagination_List_Fragment.viewPager_index == 1)
						if (mListView == null) {
							Initialization();
							ReserveList_index++;
						}

				}
			}
		}
		Log.e(tag, "加载可预约列表页面setUserVisibleHint");
	}

	private void Initialization() {
		// Does nothing if the root view has not been inflated yet.
		if (view != null) {
			// -----------------------系统引导------Begin
			shp_syshelp = new SharePre(view.getContext(),
					"SYSHELP", PublicMsg.MODE);

			system_help1 = (ImageView) view.findViewById(R.id.system_help1);

			// Defaults to true, so the guide appears until the user first touches it; the touch
			// hides it and stores false.
			if (shp_syshelp.getBoolean("SHOWHELP1", true)) {
				system_help1.setVisibility(View.VISIBLE);
				system_help1.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						system_help1.setVisibility(View.GONE);
						shp_syshelp.put("SHOWHELP1", false);
						shp_syshelp.commit();
						return true;
					}
				});
			} else {
				system_help1.setVisibility(View.GONE);
			}
			// -----------------------系统引导------End

			mPullListView = (PullToRefreshListView) view
					.findViewById(R.id.reservelist_fragment_layout_refreshable_view);

			// Pull-up and scroll loading start disabled; a pull-down turns scroll loading on, and
			// an empty result turns it off again.
			mPullListView.setPullLoadEnabled(false);
			mPullListView.setScrollLoadEnabled(false);

			mCurIndex = 10;

			// 获取ListView
			mListView = mPullListView.getRefreshableView();

			mListView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
						}
					});

			// After the listener is set, doPullRefreshing below triggers onPullDownToRefresh after
			// 500 ms, which performs the first load.
			mPullListView
					.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
						@Override
						public void onPullDownToRefresh(
								PullToRefreshBase<ListView> refreshView) {
							mIsStart = true;
							// Turns scroll loading back on in case an earlier empty result
							// disabled it.
							if (!(mPullListView.isScrollLoadEnabled())) {
								mPullListView.setScrollLoadEnabled(true);
							}
							Log.e(tag, "进入程序下拉刷新默认执行");

							getRef();
						}

						@Override
						public void onPullUpToRefresh(
								PullToRefreshBase<ListView> refreshView) {
							// Marks the load as an append, so the handler keeps the existing rows
							// and advances mCurIndex.
							mIsStart = false;
							Log.e(tag, "进入程序上拉加载数据！！！！！！");
							getRef();
						}
					});

			// 设置更新时间
			setLastUpdateTime();
			// 第一次加载数据
			mPullListView.doPullRefreshing(true, 500);
		}
	}
	/*******************************************
	 * 类的下拉刷新控件实现End
	 ******************************************/
}
