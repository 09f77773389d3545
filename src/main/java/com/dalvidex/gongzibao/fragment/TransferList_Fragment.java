/*
 * Shows a pull-to-refresh list of transfer items loaded page by page from a JSON endpoint. The
 * root view is inflated once and cached. Initialization wires the pull list and starts a refresh;
 * it runs from onCreateView when the pager index is 2 and from setUserVisibleHint otherwise. A
 * pull-down sets mIsStart and reloads from offset 0, while a pull-up clears mIsStart and asks for
 * the page starting at mCurIndex. The success listener replaces or extends TransferList_Json_list,
 * then either builds an adapter or notifies the existing one, and updates mCurIndex and
 * hasMoreData.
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
import com.dalvidex.gongzibao.adapter.TransferList_Adapt;
import com.dalvidex.gongzibao.application.Netroid;
import com.dalvidex.gongzibao.model.TransferList;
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

/**
 * 等额转让列表页面
 */
public class TransferList_Fragment extends Fragment {
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	private ListView mListView;
	/**
	 * When true, the next successful response replaces the list; when false, its items are
	 * appended.
	 */
	private boolean mIsStart = true;
	View view;
	String Method_Name = "indextransfer";
	String userid = PublicMsg.userid;
	String offset = "0";// 默认
	/**
	 * Both values are sent as query parameters; the size of 10 matches the step of 10 that
	 * mCurIndex advances by.
	 */
	String Size = "10";// 默认 offset偏移量 size每页条数，
	ArrayList<TransferList> TransferList_Json_list = new ArrayList<TransferList>();
	TransferList_Adapt transferList_Adapt;
	String tag = "TransferList_Fragment";
	public static PullToRefreshListView mPullListView;
	/**
	 * Set to false when a load-more brings the list below the next 10-item boundary; getRef resets
	 * it to true before every request.
	 */
	boolean hasMoreData = true;// 标识是否还有下一页数据
	private SharePre shp_syshelp;
	private ImageView system_help1;

	// 标记数据加载到哪
	private int mCurIndex = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated only once per instance, so the list and its adapter survive when
		// the pager re-creates this view.
		if (view == null) {
			view = inflater.inflate(R.layout.transferlist_fragment_layout,
					null);
			// When the pager is already on index 2 at creation, setUserVisibleHint may have run
			// before the view existed, so the list is set up here instead.
			if (Pagination_List_Fragment.viewPager_index == 2) {
				Initialization();
			}
		}
		// 缓存的rootView需要判断是否已经被加过parent
		// 如果已经被加过parent需要从parent删除
		ViewGroup parent = (ViewGroup) view.getParent();
		// The cached view can still be attached to its previous container, and a view with a
		// parent cannot be added to a new one.
		if (parent != null) {
			parent.removeView(view);
		}

		return view;
	}

	/**
	 * Records which endpoint the last request used; a response is applied only while this equals
	 * "indextransfer".
	 */
	String Last_Method_Name;

	private void getTransferList_FragmentJson(String Method_Name, String userid,
			String offsets, String Size, boolean is_Web_Loading) {
		String Url = PublicMsg.BASEURL + Method_Name + "?userid=" + userid
				+ "&offset=" + offsets + "&size=" + Size;
		this.Last_Method_Name = Method_Name;
		Log.e("Url:", Url);
		Listener<JSONObject> listener = new Listener<JSONObject>() {
			@Override
			public void onSuccess(JSONObject JSONObject_response) {
				// The response can arrive after the fragment has detached; without this check,
				// calls such as getResources would fail.
				if (getActivity() == null) return;
				try {
					boolean result = JSONObject_response.getBoolean("result");
					if (result) {
						JSONArray response = JSONObject_response
								.getJSONArray("data");
						if (Last_Method_Name != null
								&& Last_Method_Name.trim().equals("indextransfer")) {
							// On a refresh the old items are dropped, so the new first page
							// replaces them instead of being appended to them.
							if (mIsStart) {
								System.out.println("list清除所有数据");
								TransferList_Json_list.clear();
							}
							for (int i = 0; i < response.length(); i++) {
								TransferList jieBaoBao = new TransferList();
								JSONObject test;
								// An item with a missing field is skipped, and the rest of the
								// page is still added.
								try {
									test = response.getJSONObject(i);
									Log.e("TAG", test.getString("id"));
									jieBaoBao.setId(test.getString("id"));
									Log.e("TAG", test.getString("title"));
									jieBaoBao.setTitle(test.getString("title"));
									Log.e("TAG", test.getString("rate"));
									jieBaoBao.setRate(test.getString("rate"));
									Log.e("TAG", test.getString("minquota"));
									jieBaoBao.setPrincipal(test
											.getString("minquota"));
									Log.e("TAG", test.getString("period"));
									jieBaoBao
											.setPeriod(test.getString("period"));
									Log.e("TAG", test.getString("grade"));
									jieBaoBao.setGrade(test.getString("grade"));
									Log.e("TAG", test.getString("value"));
									jieBaoBao.setValue(test.getString("value"));
									jieBaoBao.setImages(new String[] {});

									TransferList_Json_list.add(jieBaoBao);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							// This branch covers the first page, or any page while no adapter
							// exists yet. An empty result shows the no-data adapter and turns off
							// scroll loading.
							if (mIsStart || transferList_Adapt == null) {
								if (TransferList_Json_list.size() > 0) {
									transferList_Adapt = new TransferList_Adapt(
											TransferList_Json_list,
											view.getContext());
									mListView.setAdapter(transferList_Adapt);
								} else {
									List_No_Info_Adapt nodata = new List_No_Info_Adapt(
											view.getContext());
									mListView.setAdapter(nodata);
									mPullListView.setScrollLoadEnabled(false);
								}

							} else {
								// For example, with mCurIndex 10, a list of 15 gives end 20, which
								// is more than 15. So end becomes 15, hasMoreData becomes false
								// and mCurIndex becomes 15. A list of 20 keeps hasMoreData true
								// and moves mCurIndex to 20.
								transferList_Adapt.notifyDataSetChanged();
								int begin = mCurIndex;
								int end = begin + 10;
								if (end > TransferList_Json_list.size()) {
									end = TransferList_Json_list.size();
									hasMoreData = false;
								}
								mCurIndex = end;
							}
							// Both completions are called whichever way the refresh started, so
							// the active indicator always stops.
							mPullListView.onPullDownRefreshComplete();
							mPullListView.onPullUpRefreshComplete();
							mPullListView.setHasMoreData(hasMoreData);
							setLastUpdateTime();
						}
					} else {
						// When result is false, "data" holds a message string, which is shown as
						// the toast text.
						ToastUtil.ErrorImageToast(view.getContext(),
								JSONObject_response.getString("data"), "show");
						mPullListView.onPullDownRefreshComplete();
						mPullListView.onPullUpRefreshComplete();
					}
				} catch (JSONException e1) {
					// A missing "result" or "data" key, or an unparseable message, ends up here
					// and is shown as a network error.
					e1.printStackTrace();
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
						getResources().getString(R.string.newWork_error), "show");
				mPullListView.onPullDownRefreshComplete();
				mPullListView.onPullUpRefreshComplete();
			}
		};

		JsonObjectRequest request = new JsonObjectRequest(Url, null, listener);
		SharePre shp = new SharePre(view.getContext(), "LOGINED", PublicMsg.MODE);
		// The Authorization header is the MD5 of the stored SNO and SECRET joined by a colon. Both
		// come from the LOGINED preferences and default to empty.
		String keys = MD5.GetMD5Code(shp.getString("SNO", "") + ":"
				+ shp.getString("SECRET", ""));
		request.addHeader("Authorization", keys);
		// Forcing an update sends the request even while a cached response for this URL is still
		// within its 10-minute expiry.
		request.setForceUpdate(true); // true 强制更新该响应的数据
		request.setCacheExpireTime(TimeUnit.MINUTES, 10); // 设置该响应缓存的过期时间为
															// 10 MINUTES, 过期后将移除该请求产生的缓存.
		Netroid.mRequestQueue.add(request);
	}

	/**
	 * 设置上次刷新时间
	 */
	private void setLastUpdateTime() {

		String text = formatDateTime(System.currentTimeMillis());
		mPullListView.setLastUpdatedLabel(text);
	}

	private String formatDateTime(long time) {
		// A time of 0 gives an empty label instead of a formatted date.
		if (0 == time) {
			return "";
		}

		return mDateFormat.format(new Date(time));
	}

	/**
	 * A refresh, or a load before any adapter exists, asks for offset 0 and sets mCurIndex to 10,
	 * as if the first page will be full. Otherwise the offset is mCurIndex, for example 20 after
	 * two full pages.
	 */
	public void getRef() {
		hasMoreData = true;
		// 还没有一页数据时（首次加载失败），上拉也从第一页取
		if (mIsStart || transferList_Adapt == null) {
			offset = "0";
			mCurIndex = 10;
			getTransferList_FragmentJson(Method_Name, userid, offset, Size, true);
		} else {
			int start = mCurIndex;
			offset = start + "";
			getTransferList_FragmentJson(Method_Name, userid, offset, Size, true);
		}
	}

	// 界面绑定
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
		// mPullListView is static, so it is cleared only if it still points at this instance's
		// view. This keeps a newer instance's reference intact.
		if (view != null && mPullListView == view.findViewById(R.id.transferList_layout_refreshable_view)) {
			mPullListView = null; // 页面销毁后静态引用不再留住它
		}
	}

	@Override
	public void setMenuVisibility(boolean menuVisible) {
		super.setMenuVisibility(menuVisible);
		Log.e(tag, "加载可预约列表页面setMenuVisibility");
	}

	private int TransferList_index = 0;

	// 适用于ViewPager中的Fragment，表明这个Fragment对用户是否可见。
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			// TransferList_index rises after each call to Initialization here, so later visibility
			// changes do not repeat the setup.
			if (TransferList_index == 0) {
				if (Pagination_List_Fragment.viewPager_index != 2) {
					if (mListView == null) {
						Initialization();
						TransferList_index++;
					}
				}

				// The flag in MainTabActivity is a one-way switch: the first visible call that
				// finds it false sets it to true. That call also sets up the list if the pager is
				// on index 2 and the list is not ready.
				if (MainTabActivity.Pagination_List_Fragment_flag == false) {
					MainTabActivity.Pagination_List_Fragment_flag = true;
					if (Pagination_List_Fragment.viewPager_index == 2) {
						if (mListView == null) {
							Initialization();
							TransferList_index++;
						}
					}
				}
			}
		}
		Log.e(tag, "加载可预约列表页面setUserVisibleHint");
	}

	private void Initialization() {
		// Before onCreateView has run, view is null and nothing is set up here.
		if (view != null) {
			// 帮助指示初始化
			shp_syshelp = new SharePre(view.getContext(), "SYSHELP",
					PublicMsg.MODE);
			system_help1 = (ImageView) view
					.findViewById(R.id.system_help1);
			// The help overlay stays visible until its first touch, which hides it and stores
			// SHOWHELP1 as false so it stays hidden.
			if (shp_syshelp.getBoolean("SHOWHELP1", true)) {
				system_help1.setVisibility(View.VISIBLE);
				system_help1.setOnTouchListener(new View.OnTouchListener() {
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
			mPullListView = (PullToRefreshListView) view
					.findViewById(R.id.transferList_layout_refreshable_view);
			// Loading more starts out disabled; onPullDownToRefresh turns scroll loading on, so
			// more pages can load only after a refresh.
			mPullListView.setPullLoadEnabled(false);// 是否可以上拉加载
			mPullListView.setScrollLoadEnabled(false);// 是否滚动到底部自动加载
			// This assumes the first page will hold the default of 10 items.
			mCurIndex = 10;
			mListView = mPullListView.getRefreshableView();
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
				}
			});

			mPullListView
					.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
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

			// The first load is started through the pull-refresh control instead of by calling
			// getRef directly.
			mPullListView.doPullRefreshing(true, 500);
		}
	}
}
