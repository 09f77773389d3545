/*
 * Shows the detail screen for one reservable investment listing and lets the user open a return
 * calculator, a reservation page or web pages about the listing. onCreate reads the listing id,
 * title, badge icons and three timestamps from the launching Intent, binds the views, then calls
 * getOneInvestDetailJson, which fetches the listing's JSON and fills every field inside the
 * success callback. The click targets are wired only after a successful response, because they
 * need quotas, URLs and the repayment type from that JSON. A pull-down gesture waits one second
 * and then re-runs the same request. Every outcome calls setLastUpdateTime, which closes the
 * pull-down header.
 */
package com.dalvidex.gongzibao.fragment.detail;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.request.JsonObjectRequest;
import com.dalvidex.gongzibao.R;
import com.dalvidex.gongzibao.application.Netroid;
import com.dalvidex.gongzibao.fragment.detail.buy_invest.Reserve_Buy_Activity;
import com.dalvidex.gongzibao.fragment.detail.caculator.CaculatorActivity;
import com.dalvidex.gongzibao.public_message.PublicMsg;
import com.dalvidex.gongzibao.tools.DigitalClock.CustomDigitalClock;
import com.dalvidex.gongzibao.tools.MD5;
import com.dalvidex.gongzibao.tools.RefreshScrollView.PullDownElasticImp;
import com.dalvidex.gongzibao.tools.RefreshScrollView.PullDownScrollView;
import com.dalvidex.gongzibao.tools.SharePre;
import com.dalvidex.gongzibao.tools.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Swipe-to-go-back activity that also acts as the refresh listener of its own pull-down scroll
 * view.
 */
public class ReserveList_Detail_Activity extends SwipeBackActivity implements
		PullDownScrollView.RefreshListener {

	private PullDownScrollView mPullScrollView;
	/**
	 * Formats the "last updated" label shown in the pull-down header, e.g. a refresh at 14:05 on 3
	 * March shows "03-05 14:05" style text as month-day hour:minute.
	 */
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");

	/**
	 * Selects the countdown mode further down: 0 means not started, 1 means ended, any other value
	 * is the countdown target passed to the clock.
	 */
	private Long endTime;
	private String title, listid;
	private ArrayList<Integer> badges_layout_images;
	private LinearLayout badges_layout;
	private TextView ActionBarText,readyMoneyPercent,
			leftMoneyText,
			principal,/* 本金 */
			buy_nums_text,/* 购买人数 */
			year_rate, period_time_text,return_money_mode,
			repay_day, repay_date, start_Interest_Date,/* 起息日 */
			Countdown_text,/* 文字 */
			Countdown_text_texts/* 固定文字 */
			;
	private CustomDigitalClock Countdown;// 倒计时
	private RelativeLayout repay_day_layout,
			reserve_detail_assets_safe,reserve_detail_newdesc;
	private ImageView project_grade, //项目等级
	reserve_detail_assets_trade_jiantou;//项目强制跳转
	private Button buy_invest;
	private LinearLayout compute_icon;//计算器
	private View hline;//分割线


    /**
     * Epoch milliseconds from the Intent; onCreate turns them into yyyy-MM-dd strings for the
     * created and online labels.
     */
    private  Long Createtime,Onlinetime;//创建,上线时间戳
    private String Createtimes,Onlinetimes; //创建,上线时间

	SharePre shp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reservelist_detail_layout);
		shp = new SharePre(ReserveList_Detail_Activity.this, "LOGINED",
				PublicMsg.MODE);

		// A missing "listid" extra leaves listid null, and the request URL then carries the text
		// "null".
		title = getIntent().getStringExtra("title");
		listid = getIntent().getStringExtra("listid");
		badges_layout_images = getIntent().getIntegerArrayListExtra(
				"badges_layout_images");
		Log.e("listid", new StringBuilder().append(listid).toString());
        // Missing long extras default to 0, so an Intent without "endTime" shows the not-started
        // state.
        endTime=getIntent().getLongExtra("endTime", 0l);
        Createtime=getIntent().getLongExtra("Createtime", 0l);
        Onlinetime=getIntent().getLongExtra("Onlinetime", 0l);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // A missing timestamp formats as the epoch date rather than failing.
        Createtimes = dateFormat.format(new java.util.Date(Createtime));
        Onlinetimes = dateFormat.format(new java.util.Date(Onlinetime));
		Log.e(tag, listid);
		// This activity is registered as the refresh listener here; onResume later replaces it
		// with an equivalent anonymous listener.
		mPullScrollView = (PullDownScrollView) findViewById(R.id.reserve_refresh_scrollview);
		mPullScrollView.setRefreshListener(ReserveList_Detail_Activity.this);
		mPullScrollView
				.setPullDownElastic(new PullDownElasticImp(
						ReserveList_Detail_Activity.this));
		// Runs before any request so the header starts out closed with the current time as its
		// label.
		setLastUpdateTime();
		// The title text sits inside the included action bar view, so it is looked up within that
		// view.
		ActionBarText = (TextView) findViewById(R.id.actionbarText)
				.findViewById(R.id.content_text);
		ActionBarText.setText(title);

		badges_layout = (LinearLayout) findViewById(R.id.reserve_detail_badges_layout);
		// Does nothing when no badge list was passed, leaving the layout's XML children in place.
		addBadges_Layout_Image(badges_layout, badges_layout_images);
		readyMoneyPercent = (TextView) findViewById(R.id.reserve_detail_readyMoneyPercent);
		leftMoneyText = (TextView) findViewById(R.id.reserve_detail_leftMoneyText);
		principal = (TextView) findViewById(R.id.reserve_detail_principal);
		buy_nums_text = (TextView) findViewById(R.id.reserve_detail_buy_nums_text);
		year_rate = (TextView) findViewById(R.id.reserve_detail_year_rate);
		period_time_text = (TextView) findViewById(R.id.reserve_detail_period_time_text);
		return_money_mode = (TextView) findViewById(R.id.reserve_detail_mode);
		start_Interest_Date = (TextView) findViewById(R.id.start_Interest_Date);

		Countdown = (CustomDigitalClock) findViewById(R.id.reserve_detail_Countdown_time);// 倒计时
		Countdown_text = (TextView) findViewById(R.id.reserve_detail_Countdown_time_text);// 倒计时文字
		Countdown_text_texts = (TextView) findViewById(R.id.reserve_detail_Countdown_time_texts);// 倒计时固定文字

		repay_day = (TextView) findViewById(R.id.repayday);
		repay_date = (TextView) findViewById(R.id.repaydate);
		repay_day_layout = (RelativeLayout) findViewById(R.id.repay_day_layout);
		hline =  findViewById(R.id.hline);

		buy_invest = (Button) findViewById(R.id.buy_invest);
		project_grade = (ImageView) findViewById(R.id.project_grade);//风险等级

		compute_icon = (LinearLayout) findViewById(R.id.compute_icon);//计算器

		reserve_detail_newdesc = (RelativeLayout) findViewById(R.id.reserve_detail_newdesc);
		reserve_detail_assets_safe = (RelativeLayout) findViewById(R.id.reserve_detail_assets_safe);
		reserve_detail_assets_trade_jiantou = (ImageView) findViewById(R.id.reserve_detail_assets_trade_jiantou);

		// Only the first load starts here; later loads come from pull-down refreshes.
		getOneInvestDetailJson();

	}

	
	

	public int intCounter = 0;// 模拟进度加载
	    //从后台数据中读取是否可以购买的属性值
		private boolean canBuy = false;
		
		/**
		 * Set from the "userreserve" count in the response: false when it is 0, true otherwise.
		 */
		private boolean reserve = false;
		
		/**
		 * Kept as raw strings from the response and forwarded unchanged to the calculator and
		 * reservation screens.
		 */
		private String maxquota,minquota;
		private String assets_url_URL,organ_url_URL,trade_url_URL;

		private String repaytype;
	Handler myMessageHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 264:
				Thread.currentThread();
				Thread.interrupted();
				break;
			case 265:
				Thread.currentThread().isInterrupted();
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Builds BASEURL + "OneInvest?userid=…&listid=…", attaches an Authorization header and queues
	 * the request; the callbacks run later and do all the UI updates.
	 */
	private void getOneInvestDetailJson() {
		String Url = new StringBuilder().append(PublicMsg.BASEURL)
				.append("OneInvest").append("?userid=").append(PublicMsg.userid)
				.append("&listid=").append(listid).toString();
		Log.e("Url:", Url);
		JsonObjectRequest Request = new JsonObjectRequest(Url, null,
				new Listener<JSONObject>() {
					@Override
					public void onNetworking() {
						Log.e(tag, "请求网络时获取该方法");
					};

					@Override
					public void onUsedCache() {
						Log.e(tag, "请求缓存时获取该方法");
					};

					@Override
					public void onSuccess(JSONObject obj) {
						try {
							// Only a true "result" fills the screen; otherwise "data" is taken to
							// be an error message and shown in a toast.
							if (obj.getBoolean("result")) {
								try {
									JSONObject test = obj.getJSONObject("data");
									Log.e(tag, "债权名称:" + test.getString("title"));
									Log.e(tag,
											"债权描述:" + test.getString("newdesc"));
									Log.e(tag,
											"债权总额:" + test.getString("principal"));
									Log.e(tag,
											"最小投资金额:" + test.getString("minquota"));
									// Stored in fields because the click listeners set up below
									// read them later.
									minquota = test.getString("minquota");
									Log.e(tag,
											"最大购买金额:" + test.getString("maxquota"));
									maxquota = test.getString("maxquota");
									Log.e(tag, "还款方式:" + test.getString("mode"));
									Log.e(tag, "年利率:" + test.getString("rate"));
									Log.e(tag, "周期:" + test.getString("period"));
									Log.e(tag, "购买人数:" + test.getString("buynum"));
									Log.e(tag,
											"是否预约:" + test.getString("reserve"));
									Log.e(tag,
											"是否推荐:" + test.getString("recommend"));
									Log.e(tag, "等级:" + test.getString("grade"));
									Log.e(tag,
											"融资进度:" + test.getString("progress"));
									Log.e(tag,
											"资产URL:" + test.getString("assets_url"));
									Log.e(tag,
											"担保商URL:" + test.getString("organ_url"));
									Log.e(tag,
											"交易URL:" + test.getString("trade_url"));
									new Thread(new Runnable() {
										@Override
										public void run() {
											for (int i = 0; i < 100; i++) {
												try {
													intCounter = i;
													Thread.sleep(10);

													if (i == 80) {
														// 使用消息传递方式
														Message m = new Message();
														m.what = 264;
														myMessageHandler
																.sendMessage(m);
														break;
													}
													// 使用消息传递方式
													Message m = new Message();
													m.what = 265;
													myMessageHandler
															.sendMessage(m);
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
										}
									}).start();

									// 判断本金的类型
									if (test.getString("principal").contains(
											".")) {
										// A value with a dot is shown as-is, e.g. "1000.5"; a
										// value without one gets ".00" added, so "1000" becomes
										// "1000.00".
										principal.setText(test
												.getString("principal"));
									} else {
										principal.setText(new StringBuilder()
												.append(test
														.getString("principal"))
												.append(".00").toString());
									}
									// Both labels use the dates from the Intent, not from the
									// response, and colour the date red through HTML.
									readyMoneyPercent.setText(Html
											.fromHtml("创建时间:" + "<font color=red>"+Createtimes+"</font>"));
									leftMoneyText.setText(Html
											.fromHtml("上线时间:" + "<font color=red>"+Onlinetimes+"</font>"));
									Log.e("test.getString(rate)", test.getString("rate"));
									// Appends a percent sign, so "8.5" is shown as "8.5%"; the
									// calculator and reservation screens later receive this text
									// with the sign included.
									year_rate.setText(new StringBuilder().append(test.getString("rate")).append("%").toString());
									// The people-count label shows the "userreserve" value from
									// the response.
									buy_nums_text.setText(test.getString("userreserve"));
									period_time_text.setText(test.getString("period"));
									return_money_mode.setText(test.getString("mode"));
									start_Interest_Date.setText(test.getString("valuedate"));
									repay_date.setText(test.getString("enddate"));
									
									// A JSON null repay day hides both the row and its divider;
									// otherwise it reads e.g. "每月15日" for 15.
									if(test.isNull("repayday")){
										repay_day_layout.setVisibility(View.GONE);
										hline.setVisibility(View.GONE);
									}else {
										repay_day.setText("每月"+test.getString("repayday")+"日");
									}
									
									assets_url_URL = test.getString("assets_url");
									organ_url_URL = test.getString("organ_url");//担保商URL
									trade_url_URL = test.getString("trade_url");//交易URL
									
									// Each row opens a web view on its own URL; the title passed
									// along becomes that page's heading.
									reserve_detail_newdesc.setOnClickListener(new URL_OnClick(assets_url_URL,"项目介绍"));
									reserve_detail_assets_safe.setOnClickListener(new URL_OnClick(organ_url_URL,"资产安全"));
								    // The trade URL is stored, but its arrow is hidden and no
								    // click listener is attached to it.
								    reserve_detail_assets_trade_jiantou.setVisibility(View.INVISIBLE);

									// 初始化button
									buy_invest.setClickable(true);
								     //判断是否预约，1为预约
									  if( 1 == test.getInt("reserve")){ 
										  // A "reserve" value of 1 sets canBuy to false; any other
										  // integer sets it to true.
										  canBuy = false;  
									  }else{
										  canBuy = true; 
									  }
									  
									  if(test.getInt("userreserve") == 0){
											reserve = false; 
										  }else{
											  reserve = true;
										  }
									  	String grade = test.getString("grade");
										// Grades A to E map to risk icons 1 to 5; "HR" and any
										// unrecognised grade both use icon 0.
										if(grade.equals("A")){
											project_grade.setImageDrawable(getResources().getDrawable(R.drawable.investlist_risk1));
										}else if(grade.equals("B")){
											project_grade.setImageDrawable(getResources().getDrawable(R.drawable.investlist_risk2));
										}else if(grade.equals("C")){
											project_grade.setImageDrawable(getResources().getDrawable(R.drawable.investlist_risk3));
										}else if(grade.equals("D")){
											project_grade.setImageDrawable(getResources().getDrawable(R.drawable.investlist_risk4));
										}else if(grade.equals("E")){
											project_grade.setImageDrawable(getResources().getDrawable(R.drawable.investlist_risk5));
										}else if(grade.equals("HR")){
											project_grade.setImageDrawable(getResources().getDrawable(R.drawable.investlist_risk0));
										}else{
											project_grade.setImageDrawable(getResources().getDrawable(R.drawable.investlist_risk0));
										}
							
									  //还款方式
									  repaytype = test.getString("repaytype");
									  
									//跳转至计算器
									  compute_icon.setOnClickListener(new View.OnClickListener() {
												
												@Override
												public void onClick(View arg0) {
													// Passes the displayed principal and rate texts, so
													// the calculator receives forms such as "1000.00"
													// and "8.5%" rather than the raw JSON values.
													Intent intent;
													
													intent = new Intent();
													intent.setClass(ReserveList_Detail_Activity.this,CaculatorActivity.class);
													intent.putExtra("project_name",title);
													intent.putExtra("principal", principal.getText().toString());//项目金额
													intent.putExtra("period_time_text", period_time_text.getText().toString());//项目周期
													intent.putExtra("minquota", minquota);//项目最小投资金额
													intent.putExtra("maxquota", maxquota);//项目最大投资金额
													intent.putExtra("rate", year_rate.getText().toString());//项目利率
													intent.putExtra("repaytype",repaytype);//还款方式
													intent.putExtra("listid", listid);//项目ID
													startActivity(intent);
													overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
													
												}
											});
									  
									  buy_invest.setOnClickListener(new View.OnClickListener() {
												
												@Override
												public void onClick(View arg0) {
												
													Intent intent = null;
													intent = new Intent();
													// Opens the reservation screen with the same listing
													// data as the calculator, minus the repayment type.
													intent.setClass(ReserveList_Detail_Activity.this,Reserve_Buy_Activity.class);
													intent.putExtra("project_name",title);//项目名称
													intent.putExtra("period_time_text", period_time_text.getText().toString());//项目周期
													intent.putExtra("minquota", minquota);//项目最小投资金额
													intent.putExtra("maxquota", maxquota);//项目最大投资金额
													intent.putExtra("listid", listid);//项目ID
													intent.putExtra("rate", year_rate.getText().toString());//项目利率
													intent.putExtra("principal", principal.getText().toString());//项目金额
													startActivity(intent);
													overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
												}
											});
	
									  
									   
				                        
									  //监听时间是否结束
									  if(endTime==0){   
											// Not started: the live clock and its fixed caption
											// are hidden, a "未 开 始" badge is shown, and the
											// created-time label stays visible.
											Countdown.setVisibility(View.GONE);
											Countdown_text_texts.setVisibility(View.GONE);
											Countdown_text.setVisibility(View.VISIBLE);
											Countdown_text.setBackgroundDrawable(getResources().getDrawable(R.drawable.detail_countdown_style_2));
											Countdown_text.setText(Html.fromHtml("<font color=#ffffff>未 开 始</font>"));
											readyMoneyPercent.setVisibility(View.VISIBLE);
											leftMoneyText.setVisibility(View.GONE);
										}
										else if(endTime==1){
											// Ended: the same badge style reads "已结束" and both
											// date labels are hidden.
											Countdown.setVisibility(View.GONE);
											Countdown_text_texts.setVisibility(View.GONE);
											Countdown_text.setVisibility(View.VISIBLE);
											Countdown_text.setBackgroundDrawable(getResources().getDrawable(R.drawable.detail_countdown_style_2));
											Countdown_text.setText(Html.fromHtml("<font color=#ffffff>已结束</font>"));
											// Setting the flags replaces the paint's existing
											// flags with strike-through and anti-aliasing, so the
											// ended text is drawn crossed out.
											Countdown_text.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);
											readyMoneyPercent.setVisibility(View.GONE);
											leftMoneyText.setVisibility(View.GONE);
										
									  }else{
											// Any other endTime starts the live countdown toward
											// that value, with the online-time label showing
											// beside it.
											Countdown.setVisibility(View.VISIBLE);
											Countdown_text_texts.setVisibility(View.VISIBLE);
											Countdown_text.setVisibility(View.GONE);
											readyMoneyPercent.setVisibility(View.GONE);
											leftMoneyText.setVisibility(View.VISIBLE);
											Countdown.setEndTime(endTime);
											Countdown.setClockListener(new CustomDigitalClock.ClockListener() {							
												@Override
												public void timeEnd() {
													//倒计时结束
												
												}
												@Override
												public void remainFiveMinutes() {
													//还剩5分钟
												
												}
											});
										}
									   
									  
		                          

								} catch (JSONException e) {
									e.printStackTrace();
								}

								// Reached even when a field was missing and parsing stopped
								// partway, so the header still closes.
								setLastUpdateTime();
							} else {
								// On a false result the "data" field holds the server's message
								// text, not an object.
								ToastUtil.ErrorImageToast(
										ReserveList_Detail_Activity.this,
										obj.getString("data"), "short");
								setLastUpdateTime();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					};

					@Override
					public void onError(
							com.duowan.mobile.netroid.NetroidError error) {
						// Network failure shows a fixed error string and still closes the refresh
						// header.
						ToastUtil.ErrorImageToast(
								ReserveList_Detail_Activity.this,
								getResources().getString(R.string.newWork_error),"show");
						setLastUpdateTime();
					};
				});
		// The header value is the MD5 of "SNO:SECRET" read from the "LOGINED" preferences; an
		// empty store produces the hash of ":".
		Request.addHeader("Authorization", MD5.GetMD5Code(new StringBuilder()
				.append(shp.getString("SNO", "")).append(":")
				.append(shp.getString("SECRET", "")).toString()));
		Request.setForceUpdate(true);
		// Responses are cached with a twenty-minute expiry.
		Request.setCacheExpireTime(TimeUnit.MINUTES, 20);
		Netroid.mRequestQueue.add(Request);
	}

	/*******************************************************************************************************************/
	private String tag = "InvestList_Detail_Activity";

	/**
	 * Click listener bound to one URL and page title; each instance opens Detail_WebViewActivity
	 * with those two extras.
	 */
	private class URL_OnClick implements View.OnClickListener{
		
		private String url;
		private String title;
		
		public URL_OnClick(String url ,String title){
			this.url = url;
			this.title = title;
		}

		@Override
		public void onClick(View arg0) {
			Intent intent;
			
			intent = new Intent();
			intent.setClass(ReserveList_Detail_Activity.this,Detail_WebViewActivity.class);
			Log.e("----url----", url);
			intent.putExtra("url",url);
			intent.putExtra("title", title);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
		}
	}
	/**
	 * 设置badges_layout图标的添加
	 */
	private void addBadges_Layout_Image(LinearLayout layout,
			ArrayList<Integer> images) {

		// Null or empty input returns early without clearing the layout.
		if (layout == null || images == null || images.size() <= 0) {
			return;
		}
		// Clearing first keeps repeated calls from stacking duplicate icons.
		layout.removeAllViews();
		for (int i = 0; i < images.size(); i++) {
			ImageView img = new ImageView(ReserveList_Detail_Activity.this);
			img.setImageResource(images.get(i).intValue());

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// A 5-pixel right margin separates consecutive badge icons.
			params.setMargins(0, 0, 5, 0);
			img.setLayoutParams(params);
			layout.addView(img);

		}
	}

	/** 更新时间 */
	@SuppressWarnings("deprecation")
	private void setLastUpdateTime() {
		// Stamps the header with the current time and ends the refresh animation; it is called
		// after each request outcome and once at startup.
		String text = formatDateTime(System.currentTimeMillis());
		mPullScrollView.finishRefresh(text);
	}

	private String formatDateTime(long time) {
		// A zero time yields an empty label instead of the epoch date.
		if (0 == time) {
			return "";
		}

		return mDateFormat.format(new Date(time));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Replaces the listener set in onCreate with one that behaves the same: wait one second,
		// then reload.
		mPullScrollView.setRefreshListener(new PullDownScrollView.RefreshListener() {

			@Override
			public void onRefresh(final PullDownScrollView view) {

				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						getOneInvestDetailJson();

					}
				}, 1000);
			}
		});

	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	/** 刷新数据 */
	@Override
	public void onRefresh(final PullDownScrollView view) {
		// Posts the reload to the main thread after a one-second delay; the response then repaints
		// the whole screen and rebinds the click listeners.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				getOneInvestDetailJson();
			}
		}, 1000);
	}

}
