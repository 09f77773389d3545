/*
 * Shows one transfer listing fetched from the server and offers either a buy action or a
 * cancel-transfer action, chosen by the "button" intent extra. onCreate reads the intent extras
 * and binds views, then getOneInvestDetailJson sends an authorized request. Its success callback
 * fills the views, stores the quota, amount and URL fields, and attaches listeners that open the
 * calculator, web pages, buy screen or cancel dialog. The same fetch runs again in onResume and
 * one second after a pull-down in onRefresh, and most response paths end in setLastUpdateTime to
 * close the pull-down. A background thread steps the progress bar toward the returned progress
 * through myMessageHandler, and progressRun drops messages from older runs.
 */
package com.dalvidex.gongzibao.fragment.detail;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.dalvidex.gongzibao.fragment.detail.buy_invest.Transfer_Buy_Activity2;
import com.dalvidex.gongzibao.fragment.detail.caculator.CaculatorActivity;
import com.dalvidex.gongzibao.public_message.PublicMsg;
import com.dalvidex.gongzibao.tools.MD5;
import com.dalvidex.gongzibao.tools.RefreshScrollView.PullDownElasticImp;
import com.dalvidex.gongzibao.tools.RefreshScrollView.PullDownScrollView;
import com.dalvidex.gongzibao.tools.SharePre;
import com.dalvidex.gongzibao.tools.ToastUtil;
import com.dalvidex.gongzibao.widget.CustomDialog;
import com.dalvidex.gongzibao.widget.SpringProgressView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class TransferList_Detail_Activity extends SwipeBackActivity implements PullDownScrollView.RefreshListener{
	private TextView ActionBarText;
	private SpringProgressView IndexProgressBar;
	private LinearLayout badges_layout;
	private TextView principal;
	private TextView buy_nums_text;
	private TextView year_rate;
	private TextView period_time_text;
	private TextView return_money_mode;
	private TextView repay_day,repay_date;
   
	private RelativeLayout repay_day_layout;
	private View hline;
	
    private String title;

    private TextView prograssBar_repaydate;
    private TextView prograssBar_text;
    
	private Button buy_invest;// 购买债权/取消转让按钮
	/**
	 * Drawable resource ids passed in by the caller; they are drawn as badge icons after a
	 * successful response, and their count decides whether the badge dialog opens.
	 */
	private ArrayList<Integer> badges_layout_images;
	public int intCounter = 0;
	private int progressRun = 0; // 第几次加载的进度动画，只有最新一次推动进度条
	
	private TextView start_Interest_Date;
	
	private RelativeLayout transfer_detail_newdesc,transfer_detail_assets_safe,transfer_detail_assets_trade; //项目介绍、资产安全、投资记录layout 
	private ImageView transfer_detail_assets_trade_jiantou;
	private ImageView project_grade;//项目风险等级

	   /** 下拉刷新ScrollView*/
    private PullDownScrollView mPullScrollView;
	  /**时间格式*/
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
    
	/**
	 * Listing id from the intent; sent with both requests and forwarded to the calculator and buy
	 * screens.
	 */
	private String listid;
	/**
	 * Quotas are kept as the raw strings from the response and passed on unchanged, so they stay
	 * null until the first successful load.
	 */
	private String minquota;
	private String maxquota;
	
	private String assets_url_URL;
	private String organ_url_URL;
	private String trade_url_URL;
	/**
	 * Set only in buy mode, from the response's "amount", and handed to the buy screen as the
	 * remaining amount.
	 */
	private String over_money;
	private String repaytype;
	private String tag = "InvestList_Detail_Activity";
	/**
	 * 0 selects buy mode; any other value selects cancel mode, including the -1 default used when
	 * the extra is missing.
	 */
	private int Cancel_Transfer_flag;
	private LinearLayout compute_icon;
	
	private String Tip; // 当tip_exist为true，Tip=""，否则Tip为标的错误信息
	/**
	 * True when the response's "tip" is JSON null or missing; a buy click proceeds only when this
	 * is true, and otherwise it toasts Tip.
	 */
	private boolean tip_exist = false;
	/**
	 * Preferences named "LOGINED"; their SNO and SECRET values build the Authorization header of
	 * every request.
	 */
	SharePre shp;

	/**
	 * Listing title from the response, sent to the buy screen; the calculator receives the
	 * intent's title instead.
	 */
	private String titles;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		 // Window features must be requested before setContentView adds content, or Android
		 // throws.
		 requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
		super.onCreate(savedInstanceState);
		setContentView(R.layout.transferlist_detail_layout);
		// Created before the fetch at the end of onCreate, because building the request header
		// reads these preferences.
		shp  = new SharePre(this, "LOGINED",PublicMsg.MODE);
		title = getIntent().getStringExtra("title");
		listid = getIntent().getStringExtra("listid");
		// 0:购买债权   其他：取消转让     
		Cancel_Transfer_flag = getIntent().getIntExtra("button", -1);
		// 徽章信息列表
		badges_layout_images = getIntent().getIntegerArrayListExtra("badges_layout_images");
		Log.e("Cancel_Transfer_flag", Cancel_Transfer_flag+"");
		compute_icon = (LinearLayout)findViewById(R.id.compute_icon);
		
		Log.e(tag, listid);
		mPullScrollView = (PullDownScrollView)findViewById(R.id.transfer_refresh_scrollview);
		// Pull-downs now call onRefresh, which refetches the data.
		mPullScrollView.setRefreshListener(this);
		mPullScrollView.setPullDownElastic(new PullDownElasticImp(this));
		//初始化界面刷新时间
		setLastUpdateTime();
		
		ActionBarText = (TextView) findViewById(R.id.actionbarText).findViewById(
				R.id.content_text);
		ActionBarText.setText(title);

		prograssBar_repaydate = (TextView) findViewById(R.id.prograssBar_repaydate);
		prograssBar_text = (TextView) findViewById(R.id.prograssBar_text);
		IndexProgressBar = (SpringProgressView) findViewById(R.id.prograssBar);
		// A maximum of 100 matches the percentage the server sends as "progress", which the
		// animation thread then steps through one unit at a time.
		IndexProgressBar.setMaxCount(100, prograssBar_text);
		IndexProgressBar.setCurrentCount(0);
		badges_layout = (LinearLayout) findViewById(R.id.transfer_detail_badges_layout);  //徽章列表layout
		principal = (TextView) findViewById(R.id.transfer_detail_principal);  //本金
		buy_nums_text = (TextView)findViewById(R.id.transfer_detail_buy_nums_text);
		year_rate = (TextView) findViewById(R.id.transfer_detail_year_rate);  //年利率
		period_time_text = (TextView) findViewById(R.id.transfer_detail_period_time_text);
		return_money_mode = (TextView) findViewById(R.id.transfer_detail_mode);
		start_Interest_Date = (TextView) findViewById(R.id.start_Interest_Date);
		buy_invest = (Button) findViewById(R.id.buy_invest);
		project_grade = (ImageView)findViewById(R.id.project_grade);
		repay_day = (TextView)findViewById(R.id.repayday);
		repay_date = (TextView)findViewById(R.id.repaydate);
		repay_day_layout = (RelativeLayout)findViewById(R.id.repay_day_layout);
		
		hline = findViewById(R.id.hline);

		// Only the label is set here; the click listener is attached after a response succeeds, so
		// the button does nothing until then.
		if(Cancel_Transfer_flag == 0){
			
			buy_invest.setText("购买债权");
		}else{
			
			buy_invest.setText("取消转让");
		}
		
		badges_layout.setEnabled(false);
		// Opens the badge dialog only when at least one badge id was passed in.
		badges_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(badges_layout_images.size()>0){  //如果包含徽章，则显示徽章详情
					showbadgesDialog();
				}
			}
		});
		
		// 项目介绍
		transfer_detail_newdesc = (RelativeLayout)findViewById(R.id.transfer_detail_newdesc);
		// 资产安全
		transfer_detail_assets_safe = (RelativeLayout)findViewById(R.id.transfer_detail_assets_safe);
		// 投资记录
		transfer_detail_assets_trade = (RelativeLayout)findViewById(R.id.transfer_detail_assets_trade);
		transfer_detail_assets_trade_jiantou = (ImageView)findViewById(R.id.transfer_detail_assets_trade_jiantou);
		
		// First fetch. onResume runs right after onCreate and fetches again, so two requests go
		// out when the screen opens; progressRun keeps their animations from mixing.
		getOneInvestDetailJson();
	}
	/**
	 * 取得标的列表详情
	 */
	private void getOneInvestDetailJson() {
	
		String MethodName = "OneInvest";
		
		// Query values are appended as they are, without encoding.
		final String Url = PublicMsg.BASEURL + MethodName + "?userid="+PublicMsg.userid + "&listid="+listid;   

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
							// A false result shows the server's message from "data" instead of
							// binding anything.
							Boolean result = response.getBoolean("result");
							if(result){
								// Badges are drawn before the data is parsed, so they appear even
								// if a field below is missing.
								addBadges_Layout_Image(badges_layout, badges_layout_images);
								
								try {
									
									// Each getString throws JSONException for a missing key, which
									// skips the remaining binding; the catch below still lets
									// setLastUpdateTime run.
									JSONObject test = response
											.getJSONObject("data");
					
									Log.e(tag, "债权名称:" + test.getString("title"));
									titles = test.getString("title");
									Log.e(tag, "债权描述:" + test.getString("newdesc"));
									Log.e(tag, "债权总额:" + test.getString("principal"));
									Log.e(tag, "最小投资金额:" + test.getString("minquota"));
									Log.e(tag, "最大购买金额:" + test.getString("maxquota"));
									maxquota = test.getString("maxquota");
									Log.e(tag, "还款方式:" + test.getString("mode"));
									Log.e(tag, "收益方式:" + test.getString("repaytype"));
									Log.e(tag, "年利率:" + test.getString("rate"));
									Log.e(tag, "周期:" + test.getString("period"));
									Log.e(tag, "购买人数:" + test.getString("buynum"));
									Log.e(tag, "是否预约:" + test.getString("reserve"));
									Log.e(tag, "是否推荐:" + test.getString("recommend"));
									Log.e(tag, "等级:" + test.getString("grade"));
									Log.e(tag, "tip_exist" + test.isNull("tip"));
									// isNull is true both for an explicit JSON null and for an
									// absent key.
									tip_exist = test.isNull("tip");
									if(!tip_exist){
										Tip = test.getString("tip");
									}else{
										Tip = "";
									}
									Log.e(tag, "融资进度:"
											+ test.getString("progress"));
									Log.e(tag, "资产URL:" + test.getString("assets_url"));
									Log.e(tag, "担保商URL:"
											+ test.getString("organ_url"));
									Log.e(tag, "交易URL:" + test.getString("trade_url"));
									Log.e(tag, "是否转让:" + test.getString("transfer"));
									Log.e(tag, "转让总额:" + test.getString("amount"));
									minquota = test.getString("minquota");
									test.getString("period").replace("月", "").trim();
									// 设置进度百分百   
									final int Progress = test
											.getInt("progress");
									Log.e("Progress", Progress+"");
									// 启动一个计数的线程
									final int run = ++progressRun;
									// Sleeping 10 ms per step makes 37% take roughly 370 ms. Views
									// are updated only through the handler, because they must be
									// touched on the main thread.
									new Thread(new Runnable() {

										@Override
										public void run() {
											for (int i = 0; i <= 100; i++) {
												// 为了保证界面能一刷新以个百分百一次次的增加
												try {
													intCounter = i;
													Thread.sleep(10);

													if (i == Progress) {
														Message m = new Message();
														m.what = GUI_STOP_NOTIFIER;
														m.arg1 = i; // 计数随消息带上，不读别的线程改着的字段
														m.arg2 = run;
														myMessageHandler
																.sendMessage(m);
														break;
													}
													Message m = new Message();
													m.what = GUI_THREADING_NOTIFIER;
													m.arg1 = i;
													m.arg2 = run;
													myMessageHandler.sendMessage(m); // 发送消息
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
										}

									}).start();
									// Shows the "leftday" count in red between grey text.
									prograssBar_repaydate.setText(Html.fromHtml("<font color=#808080>距还款截止日还有</font><font color=#d53f36>"
													+ test.getString("leftday")
													+ "</font><font color=#808080>天</font>"));
									// Buy mode shows the transfer "amount" with no currency sign;
									// cancel mode shows "principal" prefixed with ￥. Both append
									// ".00" when there is no decimal point: "1500" becomes
									// "1500.00", while "1500.5" is left as is.
									if(Cancel_Transfer_flag== 0){
										if(test.getString("amount").contains(".")){
											principal.setText(test.getString("amount"));  //转让金额 
										}else{
											principal.setText(test.getString("amount")+".00");  //转让金额 
										}
										over_money = test.getString("amount");
									}else{
										
										if(test.getString("principal").contains(".")){
											principal
											.setText("￥" + test.getString("principal"));
										}else{
											principal
											.setText("￥" + test.getString("principal")+".00");
										}
										
									}
									
									// 年利率
									Log.e("test.getString(rate)", test.getString("rate"));				
									year_rate.setText(test.getString("rate")+"%");
									// 周期
									
									buy_nums_text.setText(test.getString("buynum"));
									period_time_text
											.setText(test.getString("period"));
									return_money_mode.setText(test
											.getString("mode"));
									
									start_Interest_Date.setText(test.getString("valuedate"));
									// 到期时间
									repay_date.setText(test.getString("enddate"));  
									// 每月还款时间
									if(test.isNull("repayday")){
										repay_day_layout.setVisibility(View.GONE);
										hline.setVisibility(View.GONE);
									}else{
										repay_day.setText("每月"+test.getString("repayday")+"日");
									}
									
									// 资产URL
									assets_url_URL = test.getString("assets_url");
									// 担保商URL
									organ_url_URL = test.getString("organ_url");
									// 交易URL
									trade_url_URL = test
											.getString("trade_url");
			
									// 项目介绍绑定事件
									transfer_detail_newdesc
											.setOnClickListener(new URL_OnClick(
													assets_url_URL, "项目介绍"));
									// 资产安全绑定事件
									transfer_detail_assets_safe
											.setOnClickListener(new URL_OnClick(
													organ_url_URL, "资产安全"));
									// 投资纪录绑定事件
									if (test.getString("buynum").trim()
											.equals("0")) {
										transfer_detail_assets_trade_jiantou.setVisibility(View.INVISIBLE);
									}else{
										transfer_detail_assets_trade
										.setOnClickListener(new URL_OnClick(
												trade_url_URL, "投资记录"));
									}
									
									String grade = test.getString("grade");
									// 设置项目风险
									if (grade.equals("A")) {
										project_grade
												.setImageDrawable(getResources()
														.getDrawable(
																R.drawable.investlist_risk1));
									} else if (grade.equals("B")) {
										project_grade
												.setImageDrawable(getResources()
														.getDrawable(
																R.drawable.investlist_risk2));
									} else if (grade.equals("C")) {
										project_grade
												.setImageDrawable(getResources()
														.getDrawable(
																R.drawable.investlist_risk3));
									} else if (grade.equals("D")) {
										project_grade
												.setImageDrawable(getResources()
														.getDrawable(
																R.drawable.investlist_risk4));
									} else if (grade.equals("E")) {
										project_grade
												.setImageDrawable(getResources()
														.getDrawable(
																R.drawable.investlist_risk5));
									} else if (grade.equals("HR")) {
										project_grade
												.setImageDrawable(getResources()
														.getDrawable(
																R.drawable.investlist_risk0));
									} else {
										project_grade
												.setImageDrawable(getResources()
														.getDrawable(
																R.drawable.investlist_risk0));
									}
									
									repaytype =test.getString("repaytype");
									
									// 计算器跳转
									compute_icon.setOnClickListener(new View.OnClickListener() {
										
										@Override
										public void onClick(View v) {
											Intent intent = new Intent();
											intent.setClass(TransferList_Detail_Activity.this, CaculatorActivity.class);
											intent.putExtra("project_name", title);									
											intent.putExtra("listid",listid);
											// Sends the principal text as displayed, so it may
											// include the ￥ prefix and the added ".00".
											intent.putExtra("principal", principal.getText().toString());
											intent.putExtra("period_time_text",period_time_text.getText().toString());
											intent.putExtra("minquota", minquota);   //最小购买额
											intent.putExtra("maxquota", maxquota);  //最大可买额
											intent.putExtra("rate",year_rate.getText().toString());
											intent.putExtra("repaytype", repaytype);	//收益方式
											// 设置进入新页面动画
											startActivity(intent);
											overridePendingTransition(R.anim.slide_in_left,
													R.anim.slide_out_right);
										}
									});
									
									
									// buy_invest按钮设置点击事件   根据cancel_transfer_flag判断 0:购买债权  其他：取消转让
									buy_invest.setClickable(true);   //true点击
									if(Cancel_Transfer_flag == 0){
										
										buy_invest.setOnClickListener(new View.OnClickListener() {
											
											@Override
											public void onClick(View v) {
												if(!tip_exist){
													
													ToastUtil.ErrorImageToast(TransferList_Detail_Activity.this,Tip, "short");
												}else{
													
													Intent intent = new Intent();
													intent.setClass(TransferList_Detail_Activity.this, Transfer_Buy_Activity2.class);
													intent.putExtra("project_name", titles);//债权名称
													intent.putExtra("period_time_text",period_time_text.getText().toString());// 剩余期限
													intent.putExtra("minquota", minquota);   //最小购买额
													intent.putExtra("maxquota", maxquota);  //最大可买额
													intent.putExtra("listid",listid);
													intent.putExtra("over_money", over_money);
													startActivity(intent);
													overridePendingTransition(R.anim.slide_in_left,
															R.anim.slide_out_right);
												}
												
											}
										});
									}else{ 
										
										buy_invest.setOnClickListener(new View.OnClickListener() {
											
											@Override
											public void onClick(View arg0) {
												CustomDialog.Builder customBuilder = new CustomDialog.Builder(
														TransferList_Detail_Activity.this);
												customBuilder
														.setTitle("取消债权转让")
														.setMessage("是否取消该债权转让申请？")
														.setPositiveButton("确定",
																new DialogInterface.OnClickListener() {
																	public void onClick(
																			DialogInterface dialog,
																			int which) {
																		
																			
																		// The dialog closes as soon as the request is
																		// queued; the outcome comes back later as a toast,
																		// and the page is not reloaded.
																		CancelTransfer("CancelTransfer",PublicMsg.userid,listid);
																		dialog.dismiss();
																	}
																})
														.setNegativeButton(
																"取消",
																new DialogInterface.OnClickListener() {
																	public void onClick(
																			DialogInterface dialog,
																			int which) {
																		Log.e("which2", which+"");
																		
																		dialog.dismiss();
																	}
																});
												customBuilder.create().show();
												
											}
										});
										
									}
							
									
								} catch (JSONException e) {
									e.printStackTrace();
								}
								setLastUpdateTime();
							}else {
								ToastUtil.ErrorImageToast(TransferList_Detail_Activity.this,response.getString("data"), "short");
								setLastUpdateTime();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}

					@Override
					public void onError(NetroidError error) {
						ToastUtil.ErrorImageToast(
								TransferList_Detail_Activity.this,
								getResources().getString(R.string.newWork_error),
								"show");
						setLastUpdateTime();
					}
					
					
				});
		// The header is the MD5 of "SNO:SECRET" from preferences, with empty strings used for
		// missing keys.
		request.addHeader("Authorization",  MD5.GetMD5Code(shp.getString("SNO", "")+":"+shp.getString("SECRET", "")));
		// Forcing an update makes Netroid go to the network rather than serve a cached copy; the
		// response is still stored for 20 minutes.
		request.setForceUpdate(true);
		request.setCacheExpireTime(TimeUnit.MINUTES, 20);
		Netroid.mRequestQueue.add(request);
	}
	
	
	/** 取消债权转让申请 */
	private void CancelTransfer(String MethodName,String userid,String listid){
		// The method name comes from the caller and becomes the path segment after BASEURL.
		final String Url = PublicMsg.BASEURL + MethodName + "?userid="+userid + "&listid="+listid;  
		
		Log.e("CancelTransfer", Url);
		
		JsonObjectRequest request = new JsonObjectRequest(Url, null,
				new Listener<JSONObject>() {

					@Override
					public void onSuccess(JSONObject response) {
						
						try {
							boolean result = response.getBoolean("result");
							if(result){
								
								ToastUtil.RightImageToast(TransferList_Detail_Activity.this,"取消债权申请成功", "short");
							}else{
								
								ToastUtil.ErrorImageToast(TransferList_Detail_Activity.this,response.getString("data"), "short");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onError(NetroidError error) {
						ToastUtil.ErrorImageToast(
								TransferList_Detail_Activity.this,
								getResources().getString(R.string.newWork_error),
								"short");
					}
					
					
				});
		request.addHeader("Authorization",  MD5.GetMD5Code(shp.getString("SNO", "")+":"+shp.getString("SECRET", "")));
		request.setForceUpdate(true);
		// A zero expiry keeps the cancel response out of the cache, so a repeat request always
		// reaches the server.
		request.setCacheExpireTime(TimeUnit.MINUTES, 0);
		Netroid.mRequestQueue.add(request);
	}
	
	
	/**
	 * Holds the URL and page title captured when a response was bound, and opens
	 * Detail_WebViewActivity with them on click.
	 */
	private class URL_OnClick implements View.OnClickListener{
		private String url;
		private String title;
		public URL_OnClick(String url,String title){
			
			this.url = url;
			this.title = title;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(TransferList_Detail_Activity.this,
					Detail_WebViewActivity.class);
			Log.e("----url----", url);
			intent.putExtra("url", url);
			intent.putExtra("title", title);	
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		}
		
	}
	
	Dialog badgesDialog;
	
	private void showbadgesDialog() {
		// A new dialog is built on each call, and the field keeps only the latest one.
		badgesDialog = new Dialog(this, R.style.FullHeightDialog);
		badgesDialog.setContentView(R.layout.investlist_badge_dialog);
		badgesDialog.setCanceledOnTouchOutside(true);
		TextView ActionBarText = (TextView) badgesDialog.findViewById(R.id.actionbarText).findViewById(
				R.id.content_text);
		ActionBarText.setText("徽章详情");
		badgesDialog.show();
	}
    
	/**
	 * 更新刷新时间
	 */
	private void setLastUpdateTime(){
		// Passing the current time to finishRefresh both ends the pull-down animation and shows
		// this time as the last update.
		String text = formatDateTime(System.currentTimeMillis());  
		mPullScrollView.finishRefresh(text);
	}
	
	private String formatDateTime(long time) {
		// Zero is treated as "no time" and yields an empty label.
		if (0 == time) {
			return "";
		}
		return mDateFormat.format(new Date(time));
	}
	/**
	 * 添加徽章图片
	 */

	private void addBadges_Layout_Image(LinearLayout layout, ArrayList<Integer> images){
		
		// Null or empty input leaves the layout's current icons as they are.
		if(layout == null || images == null || images.size() <= 0){
			return;
		}
		
		// Clearing first keeps repeated loads from stacking duplicate icons.
		layout.removeAllViews();
		for(int i =0; i < images.size() ;i++){
			
			ImageView imageView = new ImageView(this);
			imageView.setImageResource(images.get(i));
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// Margins are in pixels: 5 on the left and 20 on the right of each icon.
			lp.setMargins(5, 0, 20, 0);
			imageView.setLayoutParams(lp);
			layout.addView(imageView);
		}
		
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Reloading on resume shows fresh data after returning from the buy, calculator or web
		// screens.
		getOneInvestDetailJson();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	
	@Override
	public void onRefresh(PullDownScrollView view) {
        // The fetch starts after a one-second delay, and the pull-down closes only when the
        // response or error callback calls setLastUpdateTime.
        new Handler().postDelayed(new Runnable() {
            
            @Override
            public void run() {
            	
            	getOneInvestDetailJson();
            }
        }, 1000);
	}
	
	// 进度条动画消息
	private static final int GUI_STOP_NOTIFIER = 264;
	private static final int GUI_THREADING_NOTIFIER = 265;
	
	/**
	 * Created as a field while the activity is built on the main thread, so handleMessage runs
	 * there and may touch views.
	 */
	Handler myMessageHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GUI_THREADING_NOTIFIER:
				// Steps from a run other than the latest are ignored, so an older thread cannot
				// pull the bar back.
				if (!Thread.currentThread().isInterrupted() && msg.arg2 == progressRun) {
					IndexProgressBar.setCurrentCount(msg.arg1);
					Log.e("GUI_THREADING_NOTIFIER", "22222");
				}
				break;
			case GUI_STOP_NOTIFIER:
				if (msg.arg2 == progressRun)
					IndexProgressBar.setCurrentCount(msg.arg1); // 停在目标值，不差最后一格
				Thread.interrupted();
				Log.e("GUI_STOP_NOTIFIER", "1111");
				break;
			}
			super.handleMessage(msg);
		};
	};
	
	
	
	
}
