/*
 * Builds the home tab: a pull-to-refresh scroll view holding an auto-rotating banner carousel, a
 * user summary of holdings and average rate, and three entry cards that jump to the list tab.
 * onCreateView inflates the layout once, caches it in main_view, and fires three JSON requests
 * (GetMoneyCount, GetAdList, GetListTypeCount); each success and error callback ends by calling
 * setLastUpdateTime, which closes the refresh indicator. The carousel shares state across several
 * classes: imageViews feeds MyAdapter, ScrollTask advances currentItem on a background scheduler
 * and applies it on the main thread through handler, and MyPageChangeListener keeps currentItem
 * and the dot RadioGroup in step, stopping the scheduler while the user drags. Banner data are
 * saved to the "ADLIST" preferences so the error path can rebuild the carousel from that cache,
 * and a pull-down refresh re-requests only the user summary.
 */
package com.dalvidex.gongzibao.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.image.NetworkImageView;
import com.duowan.mobile.netroid.request.JsonObjectRequest;
import com.fima.cardsui.objects.CardStack;
import com.dalvidex.gongzibao.MainTabActivity;
import com.dalvidex.gongzibao.R;
import com.dalvidex.gongzibao.application.Netroid;
import com.dalvidex.gongzibao.fragment.detail.Detail_WebViewActivity;
import com.dalvidex.gongzibao.public_message.PublicMsg;
import com.dalvidex.gongzibao.tools.BaseTools;
import com.dalvidex.gongzibao.tools.MD5;
import com.dalvidex.gongzibao.tools.RefreshScrollView.PullDownElasticImp;
import com.dalvidex.gongzibao.tools.RefreshScrollView.PullDownScrollView;
import com.dalvidex.gongzibao.tools.SharePre;
import com.dalvidex.gongzibao.tools.ToastUtil;
import com.dalvidex.gongzibao.tools.Utils;
import com.dalvidex.gongzibao.widget.CustomScrollView;
import com.imbryk.viewPager.LoopViewPager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class MainFragment extends CommonFragment implements PullDownScrollView.RefreshListener {
	/**
	 * Receives finishRefresh from setLastUpdateTime, and is disabled while a banner drag is in
	 * progress.
	 */
	private PullDownScrollView mPullScrollView;
	/**
	 * Cached across onCreateView calls, so the views, listeners and the three requests are set up
	 * only once per fragment instance.
	 */
	View main_view;
	CustomScrollView customScrollView;
	/**
	 * Holds only the summary request; the ad and count requests use locals.
	 */
	JsonObjectRequest request;
	SharePre shp;
	String tag = "MainFragment";
	/**
	 * Formats the last-refresh label as month-day hour:minute, for example "03-07 14:05".
	 */
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");

	/**
	 * Screen scale factors filled in onCreate; rate_height sizes the banner area in onCreateView.
	 */
	float rate_width = 0, rate_height = 0;
	int width = 0, height = 0;

	// 可切换的图片资源List
	private List<ImageView> imageViews;

	TextView small_money_layout_guide_IndexInvest_title;
	TextView small_money_layout_guide_IndexInvest_state_text;
	TextView small_money_layout_guide_IndexInvest_state_button;

	TextView small_money_layout_guide_IndexReserve_title;
	TextView small_money_layout_guide_IndexReserve_state_text;
	TextView small_money_layout_guide_IndexReserve_state_button;

	TextView small_money_layout_guide_indextransfer_title;
	TextView small_money_layout_guide_indextransfer_state_text;
	TextView small_money_layout_guide_indextransfer_state_button;

	/**
	 * Holds one RadioButton per ad, each with id and tag equal to the ad index, so check(0)
	 * selects the first dot.
	 */
	RadioGroup dotGroupButton;
	private TextView HoldCount;
	private TextView AvgRate;

	private ImageView system_help3;
	/**
	 * Ad cache with keys "adpic"+i, "adurl"+i and "title"+i, written on success and read back on
	 * error.
	 */
	private SharePre shp_adlist;
	SharePre shp_syshelp;

	// 图片播放
	private LoopViewPager viewPager;

	/**
	 * Created in onStart, shut down in onStop and when a drag begins, and recreated once the pager
	 * is idle again.
	 */
	private ScheduledExecutorService scheduledExecutorService;

	// 轮播的图片索引
	private int currentItem = 0;

	/**
	 * Created during construction on the main thread; its messages carry no data, so it reads
	 * currentItem at the moment each message is handled.
	 */
	private Handler handler = new Handler() {// 处理轮播图片的handler
		@Override
		public void handleMessage(Message msg) {
			viewPager.setCurrentItem(currentItem);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before onCreateView, which needs rate_height to size the banner.
		rate_width = BaseTools.getWidth_Rate(getActivity());
		rate_height = BaseTools.getHeight_Rate(getActivity());
		width = BaseTools.getWindowWidth(getActivity());
		height = BaseTools.getWindowHeight(getActivity());
		Log.e("rate_height", rate_height + "");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Later calls skip setup and only detach the cached view from its old parent.
		if (null == main_view) {
			main_view = inflater.inflate(
					R.layout.small_money_scrollview_layout2, null);

			shp_syshelp = new SharePre(main_view.getContext(), "SYSHELP",
					PublicMsg.MODE);
			system_help3 = (ImageView) main_view
					.findViewById(R.id.system_help3);
			// The help overlay stays until it is first touched; the touch hides it and saves
			// false, so later instances hide it at once, and returning true consumes the touch.
			if (shp_syshelp.getBoolean("SHOWHELP3", true)) {
				system_help3.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						system_help3.setVisibility(View.GONE);
						shp_syshelp.put("SHOWHELP3", false);
						shp_syshelp.commit();
						return true;
					}

				});
			} else {
				system_help3.setVisibility(View.GONE);
			}

			// The "LOGINED" preferences supply SNO and SECRET for the Authorization header, so
			// this must be assigned before GetMoneyCount and GetListTypeCount run.
			shp = new SharePre(main_view.getContext(), "LOGINED",
					PublicMsg.MODE);

			// 获取回弹ScrollView
			mPullScrollView = (PullDownScrollView) main_view
					.findViewById(R.id.small_money_layout_refresh_scrollview);
			// 开启下拉刷新功能
			mPullScrollView.setRefreshListener(this);
			// 设置回弹的背影
			mPullScrollView.setPullDownElastic(new PullDownElasticImp(main_view
					.getContext()));

			// Disabled together with mPullScrollView during a banner drag so the vertical scroll
			// does not take the gesture.
			customScrollView = (CustomScrollView) main_view
					.findViewById(R.id.scrollview);

			// Calls finishRefresh right away so the label shows a time before any response
			// arrives.
			setLastUpdateTime();

			LinearLayout viewPager_layout = (LinearLayout) main_view
					.findViewById(R.id.ViewPager_fragment);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// Banner height is scaled from a base of 130, for example 130 * 1.5 = 195 px.
			params.height = (int) (130 * rate_height);
			viewPager_layout.setLayoutParams(params);

			// XXX 形象宣传:投资项目入口
			small_money_layout_guide_IndexInvest_title = (TextView) main_view
					.findViewById(R.id.small_money_layout_guide_IndexInvest_title);
			small_money_layout_guide_IndexInvest_state_text = (TextView) main_view
					.findViewById(R.id.small_money_layout_guide_IndexInvest_state_text);
			small_money_layout_guide_IndexInvest_state_button = (TextView) main_view
					.findViewById(R.id.small_money_layout_guide_IndexInvest_state_button);
			small_money_layout_guide_IndexInvest_state_button
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							// Each entry button sets the static list index (0 invest, 1 reserve, 2
							// transfer) and clears the flag, switches to tab 1, and refreshes that
							// list only if its static list view already exists.
							MainTabActivity.Pagination_List_Fragment_index = 0;
							MainTabActivity.Pagination_List_Fragment_flag = false;
							MainTabActivity.mTabHost.setCurrentTab(1);
							if (null != InvestList_Fragment.mPullListView) {
								InvestList_Fragment.mPullListView
										.doPullRefreshing(true, 500);
							}
						}
					});

			// XXX 形象宣传:提前预约入口
			small_money_layout_guide_IndexReserve_title = (TextView) main_view
					.findViewById(R.id.small_money_layout_guide_IndexReserve_title);
			small_money_layout_guide_IndexReserve_state_text = (TextView) main_view
					.findViewById(R.id.small_money_layout_guide_IndexReserve_state_text);
			small_money_layout_guide_IndexReserve_state_button = (TextView) main_view
					.findViewById(R.id.small_money_layout_guide_IndexReserve_state_button);
			small_money_layout_guide_IndexReserve_state_button
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							// Same pattern as the invest entry, with list index 1.
							MainTabActivity.Pagination_List_Fragment_index = 1;
							MainTabActivity.Pagination_List_Fragment_flag = false;
							MainTabActivity.mTabHost.setCurrentTab(1);
							if (null != ReserveList_Fragment.mPullListView) {
								ReserveList_Fragment.mPullListView
										.doPullRefreshing(true, 500);
							}
						}
					});

			// XXX 形象宣传:转让项目入口
			small_money_layout_guide_indextransfer_title = (TextView) main_view
					.findViewById(R.id.small_money_layout_guide_indextransfer_title);
			small_money_layout_guide_indextransfer_state_text = (TextView) main_view
					.findViewById(R.id.small_money_layout_guide_indextransfer_state_text);
			small_money_layout_guide_indextransfer_state_button = (TextView) main_view
					.findViewById(R.id.small_money_layout_guide_indextransfer_state_button);
			small_money_layout_guide_indextransfer_state_button
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							// Same pattern as the invest entry, with list index 2.
							MainTabActivity.Pagination_List_Fragment_index = 2;
							MainTabActivity.Pagination_List_Fragment_flag = false;
							MainTabActivity.mTabHost.setCurrentTab(1);
							if (null != TransferList_Fragment.mPullListView) {
								TransferList_Fragment.mPullListView
										.doPullRefreshing(true, 500);
							}
						}
					});

			dotGroupButton = (RadioGroup) main_view
					.findViewById(R.id.dotGroupButton);
			HoldCount = (TextView) main_view.findViewById(R.id.holdCount);
			AvgRate = (TextView) main_view.findViewById(R.id.avgrate);

			// dotGroupButton, HoldCount and AvgRate are assigned above, and imageViews and
			// viewPager below are assigned before GetAdList, because the callbacks use all of
			// them.
			GetMoneyCount("UserSummary", PublicMsg.userid);

			shp_adlist = new SharePre(main_view.getContext(), "ADLIST",
					PublicMsg.MODE);

			// init viewPager
			imageViews = new ArrayList<ImageView>();
			viewPager = (LoopViewPager) main_view.findViewById(R.id.vp);
			GetAdList("AdList", PublicMsg.userid);

			// XXX ListTypeCount
			GetListTypeCount("ListTypeCount", PublicMsg.userid);

		}

		// The cached view may still be attached to the container it was given earlier, and Android
		// rejects adding a view that already has a parent, so it is detached first.
		ViewGroup parent = (ViewGroup) main_view.getParent();
		if (parent != null) {
			parent.removeView(main_view);
		}

		return main_view;
	}

	/**
	 * Sends GET BASEURL+MethodName+"?userid=..." and treats the string "true" in "result" as
	 * success; on success it also stores the spendable money in PublicMsg with commas removed, for
	 * example "1,234.50" becomes "1234.50".
	 */
	private void GetMoneyCount(String MethodName, String userid) {
		final String url = PublicMsg.BASEURL + MethodName + "?userid="
				+ userid;
		Log.e("SmsRegisterActivity", url);
		request = new JsonObjectRequest(url, null,
				new Listener<JSONObject>() {
					@Override
					public void onSuccess(JSONObject response) {
						try {

							if (response.getString("result").equals("true")) {
								JSONObject test = response
										.getJSONObject("data");
								Log.e("HoldCount", test.getString("holdcount"));
								HoldCount.setText(Utils.moneyIt(test
										.getString("holdcount")));
								Log.e("avgrate", test.getString("avgrate"));
								// Strips any percent sign before adding one, so both "8.5" and
								// "8.5%" display as "8.5%".
								AvgRate.setText(test.getString("avgrate")
										.replace("%", "")
										+ "%");

								PublicMsg.User_CanUseMoney = test.getString(
										"money").replace(",", "");

							} else {
								ToastUtil.ErrorImageToast(
										main_view.getContext(),
										response.getString("data"), "short");
								setLastUpdateTime();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Sits after the try/catch, so it runs on every success path, including
						// after a JSON exception, and the refresh spinner always closes.
						setLastUpdateTime();
					}

					@Override
					public void onError(NetroidError error) {
						// Returns when the fragment is detached, because getResources would throw
						// there.
						if (getActivity() == null) return;
						ToastUtil.ErrorImageToast(main_view.getContext(),
								getResources()
										.getString(R.string.newWork_error),
								"short");
						setLastUpdateTime();
					}
				});
		// Authorization is the MD5 of "SNO:SECRET" read from the login preferences.
		request.addHeader(
				"Authorization",
				MD5.GetMD5Code(shp.getString("SNO", "") + ":"
						+ shp.getString("SECRET", "")));
		// Forced update with zero cache lifetime makes each call fetch fresh data, unlike the ad
		// list, which may come from cache.
		request.setForceUpdate(true);
		request.setCacheExpireTime(TimeUnit.MINUTES, 0);
		Netroid.mRequestQueue.add(request);
	}

	/**
	 * Fetches banner ads, builds one dot and one image per ad, caches each ad's fields, and then
	 * attaches the adapter; on network error it rebuilds the carousel from the cache.
	 */
	private void GetAdList(String MethodName, String userid) {
		final String url = PublicMsg.BASEURL + MethodName + "?userid="
				+ userid;
		Log.e("SmsRegisterActivity", url);
		JsonObjectRequest request = new JsonObjectRequest(url, null,
				new Listener<JSONObject>() {
					@Override
					public void onSuccess(JSONObject response) {
						try {
							if (response.getString("result").equals("true")) {
								// Dot size and margins are given in dp; at density 2.0 that is a
								// 24x40 px button with 12 px side margins.
								float density = getResources()
										.getDisplayMetrics().density;
								// 小圆点按钮的尺寸与间距
								RadioGroup.LayoutParams params_rb = new RadioGroup.LayoutParams(
										(int) (12 * density),
										(int) (20 * density));
								int margin = (int) (6 * density);
								params_rb.setMargins(margin, 0, margin, 0);

								// Every pass uses the same index i for the dot id, the dot tag,
								// the image position and the cache keys, which keeps them aligned.
								for (int i = 0; i < response.getJSONArray(
										"data").length(); i++) {
									NetworkImageView imageView = new NetworkImageView(
											main_view.getContext());
									JSONObject test = response.getJSONArray(
											"data").getJSONObject(i);
									Log.e("URL", test.getString("img"));

									final RadioButton dotButton = new RadioButton(
											getActivity());
									dotButton.setId(i);
									dotButton.setGravity(Gravity.CENTER_VERTICAL);
									dotButton
											.setButtonDrawable(R.drawable.dot_bg);
									dotButton.setTag(i);

									dotButton
											.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
												@Override
												public void onCheckedChanged(
														CompoundButton buttonView,
														boolean isChecked) {
													if (isChecked) {
														// Checking a dot moves the pager to the page stored
														// in the dot's tag.
														viewPager
																.setCurrentItem(((Integer) dotButton
																		.getTag())
																		.intValue());
													}
												}
											});
									// 将按钮加入到布局中
									dotGroupButton.addView(dotButton, params_rb);
									// 默认选中第一个按钮
									dotGroupButton.check(0);

									Netroid.displayImage(test.getString("img"),
											imageView);
									imageView.setScaleType(ImageView.ScaleType.FIT_XY);
									imageViews.add(imageView);
									String adurl = test.getString("url");
									// Only URLs starting with "http" get a click handler; any
									// other ad image is not clickable.
									if (adurl.startsWith("http")) {
										imageView
												.setOnClickListener(new URL_OnClick(
														adurl,
														test.getString("title")));
									}

									// The cache is committed once per ad, so it holds every ad
									// processed before any exception.
									shp_adlist.put("adpic" + i,
											test.getString("img"));
									shp_adlist.put("adurl" + i,
											test.getString("url"));
									shp_adlist.put("title" + i,
											test.getString("title"));
									shp_adlist.commit();
								}
								// The adapter is attached after the loop, so getCount sees the
								// full list.
								viewPager.setAdapter(new MyAdapter());
								viewPager
										.setOnPageChangeListener(new MyPageChangeListener());

							} else {
								ToastUtil.ErrorImageToast(
										main_view.getContext(),
										response.getString("data"), "short");
								setLastUpdateTime();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						setLastUpdateTime();
					}

					@Override
					public void onError(NetroidError error) {
						if (getActivity() == null) return;
						// Each cached ad uses three keys, so the ad count is size/3; for example 9
						// keys give ads 0 to 2, read by consecutive index.
						HashMap<String, String> shp_all = (HashMap<String, String>) shp_adlist
								.getAll();
						Log.e("----------shp_all", "" + shp_all.size());
						// 每条广告缓存了adpic、adurl、title三个键
						for (int i = 0; i < (shp_all.size() / 3); i++) {

							// 创建小圆点按钮
							final RadioButton dotButton = new RadioButton(
									getActivity());

							dotButton.setId(i);
							// This path sizes dots with wrap_content and 20 px padding instead of
							// the dp sizes used on success.
							dotButton.setLayoutParams(new RadioGroup.LayoutParams(
									RadioGroup.LayoutParams.WRAP_CONTENT,
									RadioGroup.LayoutParams.WRAP_CONTENT));
							dotButton.setPadding(20, 20, 20, 20);

							dotButton.setButtonDrawable(R.drawable.dot_bg);

							dotButton.setTag(i);

							dotButton
									.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
										@Override
										public void onCheckedChanged(
												CompoundButton buttonView,
												boolean isChecked) {
											if (isChecked) {
												viewPager.setCurrentItem(((Integer) dotButton
														.getTag()).intValue());
											}
										}
									});

							// 将按钮加入到布局中
							dotGroupButton.addView(dotButton);

							// 默认选中第一个按钮
							dotGroupButton.check(0);

							NetworkImageView imageView = new NetworkImageView(
									main_view.getContext());

							Netroid.displayImage(shp_all.get("adpic" + i),
									imageView);
							imageView.setScaleType(ImageView.ScaleType.FIT_XY);
							final String currentUrl = shp_all.get("adurl" + i);
							// Here every cached ad gets a click handler, whatever its URL prefix.
							imageView.setOnClickListener(new URL_OnClick(
									currentUrl, shp_all.get("title" + i)));
							imageViews.add(imageView);

							viewPager.setAdapter(new MyAdapter());
							viewPager
									.setOnPageChangeListener(new MyPageChangeListener());
						}
						// The network error toast appears even when the carousel was rebuilt from
						// the cache.
						ToastUtil.ErrorImageToast(main_view.getContext(),
								getResources()
										.getString(R.string.newWork_error),
								"short");
						setLastUpdateTime();
					}
				});
		// Without a forced update, a cached response up to 20 minutes old may be used.
		request.setForceUpdate(false);
		request.setCacheExpireTime(TimeUnit.MINUTES, 20);
		Netroid.mRequestQueue.add(request);
	}

	// 首页：在售产品数量、预约产品数量、转让产品数量
	private void GetListTypeCount(String MethodName, String userid) {
		final String url = PublicMsg.BASEURL + MethodName + "?userid="
				+ userid;
		Log.e("SmsRegisterActivity", url);
		JsonObjectRequest request = new JsonObjectRequest(url, null,
				new Listener<JSONObject>() {
					@Override
					public void onSuccess(JSONObject response) {
						try {

							if (response.getString("result").equals("true")) {
								JSONObject test = response
										.getJSONObject("data");

								new CardStack();

								// XXX 投资项目:可投标数量
								Log.e("reservecount", test.getString("investcount"));
								// The count is trimmed and parsed; a non-numeric value throws
								// NumberFormatException into the catch below, which leaves this
								// card and the later cards unchanged.
								if (Integer.parseInt(test.getString(
										"investcount").trim()) > 0) { // 显示
									small_money_layout_guide_IndexInvest_state_text
											.setText(Html
													.fromHtml("<font color=#4d5356>当前在售产品："
															+ "</font><font color=#d53f36>"
															+ test.getString("investcount")
															+ "</font><font color=#4d5356>个"
															+ "</font>"));

								} else {// 不显示
									small_money_layout_guide_IndexInvest_state_text
											.setText(Html
													.fromHtml("<font color=#9e9e9e>暂无在售产品</font>"));
									small_money_layout_guide_IndexInvest_state_button
											.setBackgroundDrawable(getResources()
													.getDrawable(
															R.drawable.small_money_layout_guide_gray_button_style));
								}

								// XXX 提前预约:产品数量
								Log.e("investcount", test.getString("reservecount"));
								// Same rule as the invest count, applied to reservecount and the
								// reserve card.
								if (Integer.parseInt(test.getString(
										"reservecount").trim()) > 0) { // 显示
									small_money_layout_guide_IndexReserve_state_text
											.setText(Html
													.fromHtml("<font color=#4d5356>提前预约产品："
															+ "</font><font color=#d53f36>"
															+ test.getString("reservecount")
															+ "</font></font><font color=#4d5356>个"
															+ "</font>"));

								} else {// 不显示
									small_money_layout_guide_IndexReserve_state_text
											.setText(Html
													.fromHtml("<font color=#9e9e9e>暂无预约产品</font>"));
									small_money_layout_guide_IndexReserve_state_button
											.setBackgroundDrawable(getResources()
													.getDrawable(
															R.drawable.small_money_layout_guide_gray_button_style));
								}

								// XXX 等额转让:产品数量
								Log.e("transfercount", test.getString("transfercount"));
								// Same rule again, applied to transfercount and the transfer card.
								if (Integer.parseInt(test.getString(
										"transfercount").trim()) > 0) { // 显示
									small_money_layout_guide_indextransfer_state_text
											.setText(Html
													.fromHtml("<font color=#4d5356>投资人转让中："
															+ "</font><font color=#d53f36>"
															+ test.getString("transfercount")
															+ "</font></font><font color=#4d5356>个"
															+ "</font>"));

								} else {// 不显示
									small_money_layout_guide_indextransfer_state_text
											.setText(Html
													.fromHtml("<font color=#9e9e9e>暂无转让产品</font>"));
									small_money_layout_guide_indextransfer_state_button
											.setBackgroundDrawable(getResources()
													.getDrawable(
															R.drawable.small_money_layout_guide_gray_button_style));
								}

							} else {
								ToastUtil.ErrorImageToast(
										main_view.getContext(),
										response.getString("data"), "short");
								setLastUpdateTime();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						setLastUpdateTime();
					}

					@Override
					public void onError(NetroidError error) {
						if (getActivity() == null) return;
						ToastUtil.ErrorImageToast(main_view.getContext(),
								getResources()
										.getString(R.string.newWork_error),
								"short");
						setLastUpdateTime();
					}
				});
		request.addHeader(
				"Authorization",
				MD5.GetMD5Code(shp.getString("SNO", "") + ":"
						+ shp.getString("SECRET", "")));
		request.setForceUpdate(true);
		request.setCacheExpireTime(TimeUnit.MINUTES, 0);
		Netroid.mRequestQueue.add(request);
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
	}

	/**
	 * Starts a new scheduler only when none exists or the old one is shut down; the first switch
	 * comes after 10 s and then every 5 s.
	 */
	@Override
	public void onStart() {
		super.onStart();
		// 当activity显示时，开始更新图片轮播
		if (scheduledExecutorService != null
				&& scheduledExecutorService.isShutdown()) {
			scheduledExecutorService = Executors
					.newSingleThreadScheduledExecutor();
			scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 10,
					5, TimeUnit.SECONDS);
		} else if (scheduledExecutorService == null) {
			scheduledExecutorService = Executors
					.newSingleThreadScheduledExecutor();
			scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 10,
					5, TimeUnit.SECONDS);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// After shutdown, no further ScrollTask ticks run until onStart or an idle pager recreates
		// the scheduler.
		scheduledExecutorService.shutdown();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}

	/**
	 * oldPosition records which dot was last checked, so only that dot is cleared when a new page
	 * is selected.
	 */
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
		private int oldPosition = 0;

		@Override
		public void onPageSelected(int position) {
			// Syncs currentItem with manual swipes so the next automatic step continues from the
			// page the user chose.
			currentItem = position;
			Log.e("----currentItem:", currentItem + "");

			((RadioButton) dotGroupButton.getChildAt(oldPosition))
					.setChecked(false);
			((RadioButton) dotGroupButton.getChildAt(position)).setChecked(true);

			oldPosition = position;
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			// state为1时表示正在拖动，为2时表示正在滑向目标页，为0时表示空闲
			Log.e("onPageScrollStateChanged", state + "");
			// A drag stops the rotation and disables vertical scrolling so the gesture stays with
			// the pager; idle restarts rotation with a 5 s first delay, and scrolling is
			// re-enabled only in that branch.
			if (state == ViewPager.SCROLL_STATE_DRAGGING) {
				// 停止轮播
				scheduledExecutorService.shutdown();// 关闭线程，不再执行轮播图切换
				// 禁用上下滑动
				customScrollView.setEnabled(false);
				mPullScrollView.setEnabled(false);
			} else if (state == ViewPager.SCROLL_STATE_IDLE) {// 为0表示已停止

				// 开始轮播
				if (null != scheduledExecutorService
						&& scheduledExecutorService.isShutdown()) {
					scheduledExecutorService = Executors
							.newSingleThreadScheduledExecutor();
					scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 5,
							5, TimeUnit.SECONDS);
					// 启用上下滑动
					customScrollView.setEnabled(true);
					mPullScrollView.setEnabled(true);
				}
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}
	}

	// 执行轮播图切换任务
	private class ScrollTask implements Runnable {

		@Override
		public void run() {
			// Synchronizes on viewPager so that read-modify-write of currentItem happens under one
			// lock.
			synchronized (viewPager) {
				// Until the ads load, each tick does nothing and the next tick tries again.
				if (imageViews.size() == 0) { // 广告还没有加载到，下次再轮播
					return;
				}
				// Wraps around; with 3 ads the sequence is 0, 1, 2, 0.
				currentItem = (currentItem + 1) % imageViews.size();
				Log.e("currentItem:", currentItem + "");
				// setCurrentItem must run on the main thread, so the switch is posted to handler
				// instead of being done here.
				handler.obtainMessage().sendToTarget();// 通过Handler切换图片
			}
		}

	}

	/**
	 * @方法描述：填充ViewPager页面的适配器
	 */
	private class MyAdapter extends PagerAdapter {

		/**
		 * Serves the shared imageViews list directly, so its count follows the list as it grows.
		 */
		@Override
		public int getCount() {
			return imageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// Any exception from addView is discarded, and the same view is still returned so
			// isViewFromObject matches it.
			try {
				((ViewPager) container).addView(imageViews.get(position));
			} catch (Exception e) {
			}
			return imageViews.get(position);
		}

		/**
		 * Left empty, so page views are never removed from the pager once added.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {

		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {

		}

		@Override
		public Parcelable saveState() {
			// Returning null means the adapter saves no state.
			return null;
		}

		@Override
		public void startUpdate(View arg0) {

		}

		@Override
		public void finishUpdate(View arg0) {

		}

	}

	/**
	 * Opens the web detail activity for an ad, passing the url and title as "url" and "title"
	 * extras, with a slide transition.
	 */
	private class URL_OnClick implements View.OnClickListener {
		private String url;
		private String title;

		public URL_OnClick(String url, String title) {
			super();
			this.url = url;
			this.title = title;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(main_view.getContext(),
					Detail_WebViewActivity.class);
			intent.putExtra("url", url);
			intent.putExtra("title", title);
			Log.e("----------------Onclickurl", url);
			MainFragment.this.startActivity(intent);
			MainFragment.this.getActivity().overridePendingTransition(
					R.anim.slide_in_left, R.anim.slide_out_right);
		}
	}

	/**
	 * #下拉刷新
	 */
	private void setLastUpdateTime() {
		// Closes the pull-to-refresh state and stamps it with the current time; the request
		// callbacks call it both to end a refresh and to update the label.
		String text = formatDateTime(System.currentTimeMillis());
		mPullScrollView.finishRefresh(text);
	}

	private String formatDateTime(long time) {
		// A time of 0 gives an empty label rather than a formatted epoch date.
		if (0 == time) {
			return "";
		}

		return mDateFormat.format(new Date(time));
	}

	@Override
	public void onRefresh(PullDownScrollView view) {
		// Waits 1000 ms on the calling thread's looper and then reloads only the user summary,
		// whose callbacks end the refresh through setLastUpdateTime.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				GetMoneyCount("UserSummary", PublicMsg.userid);
			}
		}, 1000);
	}

}
