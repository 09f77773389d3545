/*
 * Shows the investable list in a pull-to-refresh list inside a pager and loads it from the server
 * page by page. The view is inflated once and reused; Initialization runs either at creation, when
 * the pager is on page 0, or on the first visible hint. Pull-down sets mIsStart and reloads from
 * offset 0, while pull-up clears it so getRef asks for the next offset. getInvestList_FragmentJson
 * sends the request, and its callback parses the items into InvestList_Json_list and then replaces
 * or refreshes the adapter. mCurIndex, hasMoreData and the static mPullListView carry the paging
 * state between calls.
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
import com.dalvidex.gongzibao.adapter.InvestList_Adapt;
import com.dalvidex.gongzibao.adapter.List_No_Info_Adapt;
import com.dalvidex.gongzibao.application.Netroid;
import com.dalvidex.gongzibao.model.InvestList;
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

public class InvestList_Fragment extends Fragment {
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	/**
	 * True for a pull-down reload, which clears the list and builds a new adapter; false for a
	 * pull-up, which appends and only notifies the adapter.
	 */
	private boolean mIsStart = true;
	View view;
	/**
	 * Static, so it is shared by every instance and outlives the fragment; onDestroy clears it
	 * only while it still points at this fragment's list.
	 */
	public static PullToRefreshListView mPullListView;
	private ListView mListView;
	/**
	 * Offset of the next page. It is set to 10 at setup and on reload, and after each appended
	 * page it becomes the list size, capped at 10 more than before: from 10, a page of 10 gives
	 * 20, while a page of 4 gives 14 and ends paging.
	 */
	private int mCurIndex = 0;
	int ViewPager_index = 0;
	String Method_Name="InvestList";
	String userid=PublicMsg.userid;
	String offset="0";
	/**
	 * Page size sent to the server; the paging arithmetic in the callback and in getRef assumes
	 * 10, so the two must change together.
	 */
	String Size="10";
	InvestList_Adapt investList_Adapt;
	String Last_Method_Name;
	ArrayList<InvestList> InvestList_Json_list=new ArrayList<InvestList>();
	String tag="InvestList_Fragment";
	/**
	 * Reset to true before each request and set false when an appended page comes back short.
	 */
	boolean hasMoreData=true;
	private ImageView system_help1;
	private SharePre shp_syshelp;
	/**
	 * Counts the setup runs made from setUserVisibleHint, so that path runs at most once.
	 */
	private int InvestList_index=0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.e(tag, "onCreate");
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.e(tag, "onCreateView");
			// The view is kept in a field and returned again when the fragment's view is
			// recreated, so data and listeners set on it survive.
			if (view == null) {
				view = inflater
						.inflate(R.layout.investlist_fragment_layout, null);
				if (Pagination_List_Fragment.viewPager_index == 0) {
					Initialization();
				}
			}

		// A reused view may still belong to the old container, and a view can have only one
		// parent, so it is detached before being returned.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}

	/**
	 * @param Method_Name
	 * @param userid
	 * @param offsets
	 * @param Size
	 * 功能：获取内容Json
	 */
	private void getInvestList_FragmentJson(String Method_Name, String userid,
			String offsets, String Size, boolean is_Web_Loading) {
		// The URL is BASEURL followed by the method name and a query, for example
		// InvestList?userid=<id>&offset=10&size=10 for the second page.
		final String Url;
			Url = PublicMsg.BASEURL + Method_Name + "?userid=" + userid
					+ "&offset=" + offsets + "&size=" + Size;
		// Stored so that the callback parses the response only while the method is InvestList.
		Last_Method_Name = Method_Name;
		Log.e("Url:", Url);
		JsonObjectRequest request = new JsonObjectRequest(Url, null,
				new Listener<JSONObject>() {
					public void onSuccess(JSONObject JSONObject_response) {
						// The callback can arrive after the fragment is detached; with no
						// activity, nothing is updated.
						if (getActivity() == null) return;
						try {
							// A false result means data holds a message string, which the else
							// branch shows.
							boolean result = JSONObject_response
									.getBoolean("result");
							if (result) {
								JSONArray response = JSONObject_response
										.getJSONArray("data");
								if (Last_Method_Name != null
										&& Last_Method_Name.trim().equals(
												"InvestList")) {
									// A reload replaces the whole list, while an append keeps the
									// earlier items.
									if (mIsStart == true) {
										Log.e("清空数据", "清空数据");
										InvestList_Json_list.clear();
									}
									for (int i = 0; i < response.length(); i++) {

										InvestList investList = new InvestList();
										JSONObject test;
										// Each item has its own try, so an item missing a field is
										// skipped while the rest are still added; an item is added
										// only after every field has been read.
										try {
											test = response.getJSONObject(i);

											Log.e("TAG", test.getString("id"));
											investList.setId(test
													.getString("id"));
											Log.e("TAG",
													test.getString("title"));
											investList.setTitle(test
													.getString("title"));
											Log.e("TAG", test.getString("rate"));
											investList.setRate(test
													.getString("rate"));
											Log.e("TAG",
													test.getString("period"));
											investList.setPeriod(test
													.getString("period"));
											Log.e("TAG",
													test.getString("minquota"));
											investList.setMinquota(test
													.getString("minquota"));
											Log.e("TAG",
													test.getString("progress"));
											investList.setProgress(test
													.getString("progress"));
											Log.e("TAG",
													test.getString("grade"));
											investList.setGrade(test
													.getString("grade"));
											Log.e("TAG",
													test.getString("imgs"));
											// imgs is a comma-separated string, split into the
											// keyword array that the adapter matches against.
											investList.setImages(test.getString(
													"imgs").split(","));
											InvestList_Json_list
													.add(investList);
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
									// A new adapter is made on reload or when none exists yet; an
									// empty result shows the no-info adapter and turns scroll
									// loading off.
									if (mIsStart == true || investList_Adapt == null) {
										if (InvestList_Json_list.size() > 0) {
											investList_Adapt = new InvestList_Adapt(
													InvestList_Json_list,
													view.getContext());
											mListView.setAdapter(investList_Adapt);
										} else {
											List_No_Info_Adapt no_Info_Adapt = new List_No_Info_Adapt(
													view.getContext());
											mListView.setAdapter(no_Info_Adapt);
											mPullListView.setScrollLoadEnabled(false);
										}
									} else {
										// Append path: the adapter already holds this list, so
										// notifying it is enough; mCurIndex then advances as
										// traced at its field.
										investList_Adapt.notifyDataSetChanged();
										int start = mCurIndex;
										int end = start + 10;
										if (end > InvestList_Json_list.size()) {
											end = InvestList_Json_list.size();
											hasMoreData = false;
										}
										mCurIndex = end;
									}

									// Both completion calls run whatever the pull direction, so
									// the active indicator stops in every branch.
									mPullListView.onPullDownRefreshComplete();
									mPullListView.onPullUpRefreshComplete();

									mPullListView.setHasMoreData(hasMoreData);
									setLastUpdateTime();
								}
							} else {
								// The server answered with result false: its message is shown and
								// the indicators are stopped.
								ToastUtil.ErrorImageToast(
										view.getContext(),
										JSONObject_response.getString("data"),
										"show");
								mPullListView.onPullDownRefreshComplete();
								mPullListView.onPullUpRefreshComplete();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							ToastUtil.ErrorImageToast(view.getContext(), view.getContext()
									.getString(R.string.newWork_error), "show");
							mPullListView.onPullDownRefreshComplete();
							mPullListView.onPullUpRefreshComplete();
						}
					}

					public void onError(NetroidError error) {
						if (getActivity() == null) return;
						ToastUtil.ErrorImageToast(view.getContext(),
								getResources()
										.getString(R.string.newWork_error),
								"show");
						mPullListView.onPullDownRefreshComplete();
						mPullListView.onPullUpRefreshComplete();
					}
				});
		// Forces a fresh request instead of a cached reply, with a cache expiry of ten minutes.
		request.setForceUpdate(true);
		request.setCacheExpireTime(TimeUnit.MINUTES, 10);
		SharePre shp = new SharePre(view.getContext(), "LOGINED",
				PublicMsg.MODE);
		// The Authorization header is the MD5 of SNO and SECRET from the LOGINED preferences,
		// joined by a colon.
		request.addHeader(
				"Authorization",
				MD5.GetMD5Code(shp.getString("SNO", "") + ":"
						+ shp.getString("SECRET", "")));
		// Queued on the shared Netroid queue; the listener runs later, so the list has not changed
		// yet when this method returns.
		Netroid.mRequestQueue.add(request);
	}

	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		mPullListView.setLastUpdatedLabel(text);
	}

	/**
	 * Zero gives an empty label; any other time is formatted as month-day hour:minute.
	 */
	private String formatDateTime(long time) {
		if (0 == time) {
			return "";
		}
		return mDateFormat.format(new Date(time));
	}

	/**
	 * Chooses the offset: a reload, or a pull-up before any adapter exists, starts from 0 and sets
	 * mCurIndex to 10; otherwise the offset is mCurIndex, for example 20 after two full pages.
	 */
	public void getRef() {
		hasMoreData=true;
		// 还没有一页数据时（首次加载失败），上拉也从第一页取
		if (mIsStart == true || investList_Adapt == null) {
			offset="0";
			mCurIndex = 10;
			getInvestList_FragmentJson(Method_Name, userid, offset, Size,true);
		} else {
			int start = mCurIndex;
			offset=start+"";
			getInvestList_FragmentJson(Method_Name, userid, offset, Size,true);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setupViews();
	}

	private void setupViews() {

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Compared by identity, so a list from a newer instance that is held in the static field
		// is left in place.
		if (view != null && mPullListView == view.findViewById(R.id.investlist_fragment_layout_refreshable_view)) {
			mPullListView = null; // 页面销毁后静态引用不再留住它
		}
	}

	@Override
	public void onStart() {
		Log.e("onStart", "onStart");
		super.onStart();
	}

	@Override
	public void setMenuVisibility(boolean menuVisible) {
		super.setMenuVisibility(menuVisible);
		Log.e(tag, "加载可投资列表页面setMenuVisibility");
	}
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		Log.e(tag, "ViewPager_index:" + ViewPager_index);
		Log.e(tag, "InvestList_index:" + InvestList_index);
		Log.e(tag, "MainTabActivity.Pagination_List_Fragment_flag:"
				+ MainTabActivity.Pagination_List_Fragment_flag);
		// Setup through the visibility hint runs once, and only while the list is still missing:
		// directly when the pager is off page 0, or on page 0 the first time the shared
		// MainTabActivity flag is found unset, which this call then sets.
		if (isVisibleToUser == true && InvestList_index==0) {
			if (Pagination_List_Fragment.viewPager_index != 0 && mListView==null) {
				Initialization();
				InvestList_index++;
			}
			if (!MainTabActivity.Pagination_List_Fragment_flag) {
				MainTabActivity.Pagination_List_Fragment_flag = true;
				if (Pagination_List_Fragment.viewPager_index == 0 && mListView==null) {
					Initialization();
					InvestList_index++;
				}
			}
		}
		Log.e(tag, "加载可投资列表页面setUserVisibleHint");

		super.setUserVisibleHint(isVisibleToUser);
	}

	private void Initialization() {
		if (view != null) {
			shp_syshelp = new SharePre(view.getContext(), "SYSHELP",PublicMsg.MODE);
			
			system_help1 = (ImageView) view.findViewById(R.id.system_help1);
			// The help overlay stays visible until it is first touched; that touch hides it and
			// stores SHOWHELP1 as false so it stays hidden.
			if(shp_syshelp.getBoolean("SHOWHELP1", true)){
				system_help1.setVisibility(View.VISIBLE);
				system_help1.setOnTouchListener(new View.OnTouchListener() {
					
					@Override
					public boolean onTouch(View arg0, MotionEvent arg1) {
						system_help1.setVisibility(View.GONE);
						shp_syshelp.put("SHOWHELP1", false);
						shp_syshelp.commit();
						return true;
					}
				});
			}else{
				system_help1.setVisibility(View.GONE);
			}
			mPullListView = (PullToRefreshListView) view
					.findViewById(R.id.investlist_fragment_layout_refreshable_view);
			// Both load modes start off; a pull-down turns scroll loading on, and an empty result
			// turns it off again.
			mPullListView.setPullLoadEnabled(false);
			mPullListView.setScrollLoadEnabled(false);
			mCurIndex = 10;
			mListView = mPullListView.getRefreshableView();
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View view,
						int position, long id) {

				}
			});
			mPullListView
					.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
						@Override
						public void onPullDownToRefresh(
								PullToRefreshBase<ListView> refreshView) {
							// Marks the request as a reload before getRef reads the flag.
							mIsStart = true;
							// 下拉刷新，可以显示上拉
							if (!mPullListView.isScrollLoadEnabled()) {
								mPullListView.setScrollLoadEnabled(true);
							}
							Log.e(tag, "进入程序下拉刷新默认执行");
							getRef();
						}

						@Override
						public void onPullUpToRefresh(
								PullToRefreshBase<ListView> refreshView) {
							// Marks the request as an append, so getRef uses mCurIndex as the
							// offset.
							mIsStart = false;
							Log.e(tag, "进入程序上拉加载数据！！！！！！");
							getRef();
						}
					});

			setLastUpdateTime();
			// Starts a pull-down refresh; until a refresh reaches getRef, the list has no adapter.
			mPullListView.doPullRefreshing(true, 500);
		}
	}

}
