/*
 * Shows the details of one held debt claim and lets the user apply for its transfer or withdraw a
 * pending application. onCreate inflates a detail view into a pull-to-refresh scroll view and
 * starts a refresh at once. The refresh listener calls getOneInvestDetailJson, whose success
 * handler fills the fields, hides rows the server leaves null, animates the progress bar through a
 * worker thread and myMessageHandler, and styles the action button from Button_Text. Confirmation
 * dialogs call Transfer_Application or CancelTransfer. On success, each of these rewrites
 * Button_Text, sets transfer_changed and triggers the same refresh, so the button is redrawn from
 * the new state.
 */
package com.dalvidex.gongzibao.my_money.detail;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.request.JsonObjectRequest;
import com.dalvidex.gongzibao.R;
import com.dalvidex.gongzibao.application.Netroid;
import com.dalvidex.gongzibao.fragment.detail.Detail_WebViewActivity;
import com.dalvidex.gongzibao.public_message.PublicMsg;
import com.dalvidex.gongzibao.tools.MD5;
import com.dalvidex.gongzibao.tools.SharePre;
import com.dalvidex.gongzibao.tools.ToastUtil;
import com.dalvidex.gongzibao.tools.listview_refresh.PullToRefreshBase;
import com.dalvidex.gongzibao.tools.listview_refresh.PullToRefreshScrollView;
import com.dalvidex.gongzibao.widget.CustomDialog;
import com.dalvidex.gongzibao.widget.SpringProgressView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends SwipeBackActivity from the swipebacklayout library, so the screen can also be closed
 * with a swipe gesture.
 */
public class HoldList_Detail_Activity extends SwipeBackActivity{
	
	//首页进度条控件
	private SpringProgressView IndexProgressBar;
	/**
	 * ActionBarText belongs to the activity layout. prograssBar_text is handed to the progress
	 * view in onCreate. prograssBar_repaydate receives the coloured days-left text after each
	 * load.
	 */
	private TextView ActionBarText,prograssBar_text,prograssBar_repaydate;
	//本金(可投总额)
	private TextView principal;
	//年收益率
	private TextView year_rate,repay_day,period_time_text,repay_date,type,start_Interest_Date;
	private LinearLayout badges_layout;
	private RelativeLayout repay_day_layout;
	/**
	 * Drawable resource IDs taken from the intent extra "badges_layout_images";
	 * addBadges_Layout_Image turns each one into an ImageView.
	 */
	private ArrayList<Integer> badges_layout_images;
	//项目描述
	private RelativeLayout holdlist_detail_newdesc,holdlist_detail_assets_safe,holdlist_detail_lastdate_layout;
	//项目描述更多点击事件对应的URL
	private String assets_url_URL,organ_url_URL; 
	
	//刷新控件
	private PullToRefreshScrollView mPullScrollView;
	private ScrollView mScrollView;
	/**
	 * Formats the "last updated" label as month-day hour:minute, with no year.
	 */
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	/**
	 * Transfer state label read from the intent extra keyed "Button_Tetx", spelled as it stands.
	 * Every successful detail load compares it against three labels to pick the button's text,
	 * background, enabled state and touch handling. Transfer_Application and CancelTransfer
	 * overwrite it before they trigger a reload.
	 */
	private String Button_Text;
	//倒数第二行横线--最后两行中的。
	private View hline,holdlist_detail_lastdate_hline;
	
	private TextView holdlist_detail_interest,holdlist_detail_lastdate;//待收利息.最后还款日期
	Button holdlist_detail_Transfer_invest;//转让投资
	
	
	/**
	 * Preferences store named "LOGINED"; every request reads its SNO and SECRET values to build
	 * the Authorization header.
	 */
	SharePre shp;

	
	private String tag =HoldList_Detail_Activity.class.getSimpleName();	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, because Android only accepts window features before
		// content is added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题

		super.onCreate(savedInstanceState);
		setContentView(R.layout.holdlist_detail_layout);
		holdlist_detail_Transfer_invest = (Button) findViewById(R.id.holdlist_detail_Transfer_invest);
		shp = new SharePre(this, "LOGINED", PublicMsg.MODE);
		String title = getIntent().getStringExtra("title");
		// Stored in a static field, so the dialogs created later read the same ID through the
		// class name.
		listid = getIntent().getStringExtra("listid");
		//按钮文字
		Button_Text=getIntent().getStringExtra("Button_Tetx");
		//徽章图片资源
		badges_layout_images=getIntent().getIntegerArrayListExtra("badges_layout_images");

		Log.e(tag, listid);
		
		// Inflated with no parent and attached later as the scroll view's child; all detail
		// widgets below are looked up in this view, not through the activity.
		View transfer_detail_view = LayoutInflater.from(this).inflate(R.layout.holdlist_detail_inflate, null);
		
		mPullScrollView = (PullToRefreshScrollView)findViewById(R.id.holdlist_refresh_scrollview);
		// Only pull-down reloads data; pull-up does nothing on this screen.
		mPullScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				//请求网络,获取JSON
			    getOneInvestDetailJson("Hold", PublicMsg.userid, listid);				
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				
			}
		});
		//TOP TIP
		ActionBarText = (TextView) findViewById(R.id.actionbarText).findViewById(R.id.content_text);
		ActionBarText.setText(title);
		
		//徽章图片布局LinearLayout控件
		badges_layout = (LinearLayout) transfer_detail_view.findViewById(R.id.holdlist_detail_badges_layout);
		
		//本金(可投总额)
		principal = (TextView) transfer_detail_view.findViewById(R.id.holdlist_detail_principal);
		//年收益率
		year_rate = (TextView) transfer_detail_view.findViewById(R.id.holdlist_detail_year_rate);
		//项目周期
		period_time_text = (TextView) transfer_detail_view.findViewById(R.id.holdlist_detail_period_time_text);
		//Type 类型
		type = (TextView) transfer_detail_view.findViewById(R.id.holdlist_detail_type);
		//计息日期
		start_Interest_Date = (TextView) transfer_detail_view.findViewById(R.id.start_Interest_Date);
		//待收利息
		holdlist_detail_interest = (TextView) transfer_detail_view.findViewById(R.id.holdlist_detail_interest);
		//最后还款日期
		holdlist_detail_lastdate = (TextView) transfer_detail_view.findViewById(R.id.holdlist_detail_lastdate);
		//最后还款日父布局
		holdlist_detail_lastdate_layout = (RelativeLayout) transfer_detail_view.findViewById(R.id.holdlist_detail_lastdate_layout);
		//还款日
		repay_date = (TextView) transfer_detail_view.findViewById(R.id.repaydate);
		//每月固定还款日
		repay_day = (TextView) transfer_detail_view.findViewById(R.id.repayday);
		
		//横线
		hline = transfer_detail_view.findViewById(R.id.hline);
		//最后还款日下方的横线
		holdlist_detail_lastdate_hline = transfer_detail_view.findViewById(R.id.holdlist_detail_lastdate_hline);
		
		
		//每月固定还款日父布局
		repay_day_layout = (RelativeLayout) transfer_detail_view.findViewById(R.id.repay_day_layout);
		//还款日标签
		prograssBar_repaydate = (TextView) transfer_detail_view.findViewById(R.id.prograssBar_repaydate);
		//进度条名字
		prograssBar_text = (TextView) transfer_detail_view.findViewById(R.id.prograssBar_text);
	    //首页进度条控件
		IndexProgressBar = (SpringProgressView) transfer_detail_view.findViewById(R.id.prograssBar);
		// A maximum of 100 matches the worker loop in getOneInvestDetailJson, which counts from 0
		// to 100, so the server's progress value is treated as a percentage.
		IndexProgressBar.setMaxCount(100, prograssBar_text);
		IndexProgressBar.setCurrentCount(0);
		
		//设置按钮点击的事件
		holdlist_detail_Transfer_invest.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//定义对话框
				//点击转让,弹出对话框,点击取消或确定按钮
				CustomDialog.Builder customBuilder = new CustomDialog.Builder(HoldList_Detail_Activity.this);
				customBuilder.setTitle("债权转让申请").setMessage("是否确认转让该债权？").
				setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						//点击确定,--转让成功或者转让失败提示
						Transfer("Transfer",PublicMsg.userid,listid);
						dialog.dismiss();
						
					}
				}).setNegativeButton("取消",new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						Log.e("which2", which+"");
						dialog.dismiss();
					}
				});
				customBuilder.create().show();
				
			}
		});
		
		
		//徽章详情按钮
		badges_layout.setEnabled(false);
		// Opens the badge dialog only when the list of badge resources has at least one entry.
		badges_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (badges_layout_images.size()>0) {
					showbadgesDialog();
				}
				
			}
		});
		
		
		
		//项目描述更多点击事件的控件
		holdlist_detail_newdesc= (RelativeLayout) transfer_detail_view.findViewById(R.id.holdlist_detail_newdesc);
		holdlist_detail_assets_safe = (RelativeLayout) transfer_detail_view.findViewById(R.id.holdlist_detail_assets_safe);
		
		// A ScrollView takes one direct child, so the whole inflated detail view becomes that
		// child.
		mScrollView = mPullScrollView.getRefreshableView();
		mScrollView.addView(transfer_detail_view);
		
		//进入该Activity,就触发PULL刷新事件,刷新网络
		mPullScrollView.doPullRefreshing(true, 500);
		// Sets the label right away, so a time shows before the first load completes.
		setLastUpdateTime();
	}

	
	
	
	
	
	
	/**
	 * 转让投资申请
	 * @param MethodName
	 * @param userid
	 * @param id
	 */
	private void Transfer(String MethodName,String userid,String id){
		// Parameters are joined into the query string without URL encoding. This request sends the
		// claim as "id", while Transfer_Application and CancelTransfer send it as "holdid".
		String Url = PublicMsg.BASEURL+ MethodName +"?userid="+userid+"&id="+id;
		Log.e("Transfer", Url);
		JsonObjectRequest request = new JsonObjectRequest(Url, null, new Listener<JSONObject>() {

			@Override
			public void onSuccess(JSONObject response) {
				try {
					// A missing or non-boolean "result" throws here, and the catch below only
					// prints the trace, so no toast appears in that case.
					boolean result =response.getBoolean("result");
					if(result){//转让成功提示
						ToastUtil.RightImageToast(HoldList_Detail_Activity.this, "转让债权申请成功", "short");
					}else{
						// When the result is false, the server's "data" field holds the message
						// shown to the user.
						ToastUtil.ErrorImageToast(HoldList_Detail_Activity.this, response.getString("data"), "short");
					}
					
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}

			@Override
			public void onError(NetroidError error) {
				
				ToastUtil.ErrorImageToast(HoldList_Detail_Activity.this, getResources().getString(R.string.newWork_error), "short");
			}
			
		});
		// Header value is MD5.GetMD5Code of the stored SNO and SECRET joined by a colon; empty
		// strings are used when either is absent.
		request.addHeader("Authorization", MD5.GetMD5Code(shp.getString("SNO", "")+":"+shp.getString("SECRET", "")));
		// Forcing an update plus a zero expiry means every call goes to the network and no
		// response is kept for reuse.
		request.setForceUpdate(true);
		request.setCacheExpireTime(TimeUnit.MINUTES,0);//不缓存
		Netroid.mRequestQueue.add(request);		
	}
	
	
	//进度条当前进度值
	public int intCounter = 0;
	/**
	 * Created as a field during activity construction on the main thread, so it is bound to the
	 * main Looper and handleMessage may touch views.
	 */
	Handler myMessageHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			
			// 265 steps the bar to intCounter and 264 sets the final value from arg1. For example,
			// with progress 40 the worker sends 265 for i = 0 to 39, then one 264 carrying 40. If
			// progress lies outside 0 to 100, no 264 is sent and the bar ends at 100.
			switch (msg.what) {
			case 264://停止
				IndexProgressBar.setCurrentCount(msg.arg1);
				Thread.currentThread();
				Thread.interrupted();        
				String str = "1111";
				Log.e("GUI_STOP_NOTIFIER",str);
				break;
			case 265://刷新进度
				if(!Thread.currentThread().isInterrupted()){
					IndexProgressBar.setCurrentCount(intCounter);
					String str2 = "22222";
					Log.e("GUI_THREADING_NOTIFIER",str2);
				}
	
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	
	
	
	


	
	/**
	 * Loads one holding's details ("Hold" from the refresh listener, with the claim sent as "id")
	 * and renders them. Success and network error both end the pull-down refresh and update its
	 * timestamp label. The call is cached for 10 minutes but still forced to the network.
	 */
	private void getOneInvestDetailJson(String Method_Name,String userid,String listid){
		String Url = PublicMsg.BASEURL+ Method_Name +"?userid="+userid+"&id="+listid;
		Log.e("Url:", Url);
		JsonObjectRequest request = new JsonObjectRequest(Url, null, new Listener<JSONObject>() {

			@Override
			public void onNetworking() {
				Log.e(tag, "请求网络时获取该方法");
			}
			@Override
			public void onUsedCache() {//获取的是缓存
				Log.e(tag, "请求缓存时获取该方法");
				
			}
			@Override
			public void onSuccess(JSONObject response) {
				
				try {
					boolean result =response.getBoolean("result");
					if(result){

						
						//加载徽章图片
						addBadges_Layout_Image(badges_layout,badges_layout_images);
						
						
					
						try {
							// Each getString throws if its key is missing, which jumps to the
							// inner catch. Fields after the missing key stay unchanged, but the
							// refresh still completes below.
							JSONObject test = response.getJSONObject("data");
							Log.e(tag, "债权名称:"+test.getString("title"));
							Log.e(tag, "待收利息:"+test.getString("interest"));
							Log.e(tag, "债权金额:"+test.getString("principal"));
							Log.e(tag, "债权年收益:"+test.getString("rate"));
							Log.e(tag, "债权类型:"+test.getString("mode"));
							Log.e(tag, "资产URL:"+test.getString("assets_url"));
							Log.e(tag, "担保商URL:"+test.getString("organ_url"));
							//本金格式处理
							if (test.getString("principal").contains(".")) {
								principal.setText(test.getString("principal"));
							}else{
								principal.setText(test.getString("principal")+".00");
								
							}
							Log.e("test.getString(rate)", test.getString("rate"));
							
							
							// The rate string gets a percent sign, for example "8.5" becomes
							// "8.5%".
							year_rate.setText(test.getString("rate")+"%");
							
							
							//债权类型
							type.setText(test.getString("mode"));
							//计息日期
							start_Interest_Date.setText(test.getString("valuedate"));
							//债权还款日期
							repay_date.setText(test.getString("enddate"));
		
							// isNull is true both for an absent key and for JSON null; either way
							// the monthly repayment row and its divider are hidden.
							if (test.isNull("repayday")) {
								//固定还款日这一行全部隐藏
								repay_day_layout.setVisibility(View.GONE);
								hline.setVisibility(View.GONE);//隐藏还款日下方的横线
								
							}else{
								repay_day.setText("每月"+test.getString("repayday")+"日");//每月固定还款日
							}
							
							
							// Same rule for the last repayment date: a null or absent value hides
							// that row and its divider.
							if (test.isNull("lastdate")) {
								//最后还款日控件隐藏
								holdlist_detail_lastdate_layout.setVisibility(View.GONE);
								holdlist_detail_lastdate_hline.setVisibility(View.GONE);//横线隐藏
							}else{
								//最后还款日--自由还款时候
								holdlist_detail_lastdate.setText(test.getString("lastdate"));

							}
							
							//进度条用线程处理
						    final int progress=test.getInt("progress");
							Log.e("Progress", progress+"");
							// A new worker starts on every successful load. It advances one step
							// every 10 ms, so progress 40 animates in about 0.4 s, and it posts
							// each step to myMessageHandler because views can only be changed on
							// the UI thread.
							new Thread(new Runnable(){
								public void run() {
									 for (int i = 0; i <= 100; i++) {
										 try {
											 intCounter = i;
											//intCounter中保存着进度值,时间越小t进度条越快
											 Thread.sleep(10);
											 //循环设循环的次数,和循环的等待时间
											 //然后预先定义一定的条件,来停止Handler线程
											 if(i==progress)       
											 {
												 Message m= new Message(); 
												 m.what =264;			  
												 m.arg1 = progress;
												 myMessageHandler.sendMessage(m);  
												 break;	
											 }else{        
												 Message m= new Message(); 
												 m.what =265;			  
												 myMessageHandler.sendMessage(m);  		      		
											 }    		
									 }catch (Exception e) {
										 e.printStackTrace();
									 }    	  
								 }
							}
							}).start();
							
							//距离还款截至日还有X天 --添加颜色
							String Word1 = "<font color=#808080>距还款截止日还有</font>";
							String Word2 = test.getString("leftday");
							String Word3 = "<font color=#808080>天</font>";
							prograssBar_repaydate.setText(Html.fromHtml(Word1+"<font color=#d53f36>"+Word2+"</font>"+Word3));
							
							//Button_Text为传递过来的按钮状态值
							//以此设置按钮文字和按钮是否可用
							if (Button_Text.trim().equals("我要转让")) {
								Log.e("Button_Tetx-----", Button_Text);
								//按钮文字
								holdlist_detail_Transfer_invest.setText("我要转让");
								// Setting a background drawable can replace the view's padding
								// with the drawable's own, so padding is set again after every
								// background change.
								holdlist_detail_Transfer_invest.setBackgroundDrawable(getResources().getDrawable(R.drawable.user_holdlist_layout_transfer_style1));
								//按钮设置裁剪
								holdlist_detail_Transfer_invest.setPadding(5, 8, 5, 8);
								//按钮日限可见
								holdlist_detail_Transfer_invest.setVisibility(View.VISIBLE);
								//按钮设置敏感点
								holdlist_detail_Transfer_invest.setEnabled(true);
								
								// Returning true consumes every touch event. The dialog is
								// therefore opened from ACTION_UP here rather than through the
								// click listener set in onCreate.
								holdlist_detail_Transfer_invest.setOnTouchListener(new View.OnTouchListener() {
									 
						            @Override
						            public boolean onTouch(View v, MotionEvent event) {
						            	
						            	// DOWN and MOVE show the pressed drawable, UP restores the
						            	// normal one and opens the dialog, and any other action
						            	// such as CANCEL just restores it.
						            	switch (event.getAction()) {
										case MotionEvent.ACTION_DOWN:
											Log.e("ACTION_DOWN", "ACTION_DOWN");
											v.setBackgroundDrawable(getResources().getDrawable(R.drawable.user_holdlist_layout_transfer_style1_select));
											//按钮设置裁剪
											v.setPadding(5, 8, 5, 8);
											break;
										case MotionEvent.ACTION_MOVE:
											Log.e("ACTION_MOVE", "ACTION_MOVE");
											v.setBackgroundDrawable(getResources().getDrawable(R.drawable.user_holdlist_layout_transfer_style1_select));
											//按钮设置裁剪
											v.setPadding(5, 8, 5, 8);
											break;
										case MotionEvent.ACTION_UP:
											Log.e("ACTION_UP", "ACTION_UP");
											v.setBackgroundDrawable(getResources().getDrawable(R.drawable.user_holdlist_layout_transfer_style1));
											//按钮设置裁剪
											v.setPadding(5, 8, 5, 8);
											//定义对话框--点击确认申请转让按钮
											CustomDialog.Builder customBuilder = new CustomDialog.Builder(HoldList_Detail_Activity.this);
											
											customBuilder.setTitle("债权转让申请").setMessage("是否确认申请转让该债权？").
													setPositiveButton("确定", new DialogInterface.OnClickListener() {
														
														@Override
														public void onClick(DialogInterface dialog, int which) {
															//点击确定,--转让成功或者转让失败提示
															    Transfer_Application("Transfer",PublicMsg.userid,HoldList_Detail_Activity.listid);
															dialog.dismiss();
														}
															}).setNegativeButton("取消",new DialogInterface.OnClickListener() {
														
														@Override
														public void onClick(DialogInterface dialog, int which) {
															Log.e("which2", which+"");
															dialog.dismiss();
														}
													});
											customBuilder.create().show();
											
											break;
										default:
											Log.e("default", "default");
											v.setBackgroundDrawable(getResources().getDrawable(R.drawable.user_holdlist_layout_transfer_style1));
											//按钮设置裁剪
											v.setPadding(5, 8, 5, 8);
											break;
										}
						            	
						                 return true;
						             }
						      }); 
								
								
								
							}else if(Button_Text.trim().equals("取消转让")){
								System.out.println("*******************************8");
								holdlist_detail_Transfer_invest.setText("取消转让");
								holdlist_detail_Transfer_invest.setBackgroundDrawable(getResources().getDrawable(R.drawable.user_holdlist_layout_transfer_style2));
								//按钮设置裁剪
								holdlist_detail_Transfer_invest.setPadding(5, 8, 5, 8);
								//按钮设置敏感点
								holdlist_detail_Transfer_invest.setEnabled(true);
								//按钮日限可见
								holdlist_detail_Transfer_invest.setVisibility(View.VISIBLE);
								
								holdlist_detail_Transfer_invest.setOnTouchListener(new View.OnTouchListener() {
									
									@Override
									public boolean onTouch(View v, MotionEvent event) {
										switch (event.getAction()) {
										case MotionEvent.ACTION_DOWN:
											Log.e("ACTION_DOWN", "ACTION_DOWN");
											v.setBackgroundDrawable(getResources().getDrawable(R.drawable.user_holdlist_layout_transfer_style2_select));
											//按钮设置裁剪
											v.setPadding(5, 8, 5, 8);
											break;
										case MotionEvent.ACTION_MOVE:
											Log.e("ACTION_MOVE", "ACTION_MOVE");
											v.setBackgroundDrawable(getResources().getDrawable(R.drawable.user_holdlist_layout_transfer_style2_select));
											//按钮设置裁剪
											v.setPadding(5, 8, 5, 8);
											break;
										case MotionEvent.ACTION_UP:
											Log.e("ACTION_UP", "ACTION_UP");
											v.setBackgroundDrawable(getResources().getDrawable(R.drawable.user_holdlist_layout_transfer_style2));
											//按钮设置裁剪
											v.setPadding(5, 8, 5, 8);
											
											//定义对话框--点击确认取消转让按钮
											CustomDialog.Builder customBuilder = new CustomDialog.Builder(HoldList_Detail_Activity.this);
											
											customBuilder.setTitle("取消债权转让").setMessage("是否取消该债权转让申请？").
													setPositiveButton("确定", new DialogInterface.OnClickListener() {
														
														@Override
														public void onClick(DialogInterface dialog, int which) {
															//点击确定,--取消成功或者取消失败提示
															CancelTransfer("CancelTransfer",PublicMsg.userid,HoldList_Detail_Activity.listid);
															dialog.dismiss();
														}
															}).setNegativeButton("取消",new DialogInterface.OnClickListener() {
														
														@Override
														public void onClick(DialogInterface dialog, int which) {
															Log.e("which2", which+"");
															dialog.dismiss();
														}
													});
											customBuilder.create().show();

											break;
										default:
											Log.e("default", "default");
											v.setBackgroundDrawable(getResources().getDrawable(R.drawable.user_holdlist_layout_transfer_style2));
											//按钮设置裁剪
											v.setPadding(5, 8, 5, 8);
											break;
										}
										return true;
									}
								});
								
							}else if(Button_Text.trim().equals("正在转让")){
								//按钮文字
								holdlist_detail_Transfer_invest.setText("正在转让");
								holdlist_detail_Transfer_invest.setBackgroundDrawable(getResources().getDrawable(R.drawable.user_holdlist_layout_transfer_style3));
								//按钮设置裁剪
								holdlist_detail_Transfer_invest.setPadding(5, 8, 5, 8);
								//按钮设置敏感点
								holdlist_detail_Transfer_invest.setEnabled(false);
								//按钮日限可见
								holdlist_detail_Transfer_invest.setVisibility(View.VISIBLE);
							}

							
							
							//待收利息
							holdlist_detail_interest.setText(test.getString("interest"));
							//项目描述
							assets_url_URL = test.getString("assets_url");
							//安全保障
							organ_url_URL = test.getString("organ_url");
							
							//触发URL点击事件
							holdlist_detail_newdesc.setOnClickListener(new URL_OnClick(assets_url_URL,"项目介绍"));
							holdlist_detail_assets_safe.setOnClickListener(new URL_OnClick(organ_url_URL,"资产安全"));

							
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						// Reached even when the inner catch fired, so the refresh indicator always
						// stops once "result" is true.
						mPullScrollView.onPullDownRefreshComplete();
						setLastUpdateTime();


					}else{
						ToastUtil.ErrorImageToast(HoldList_Detail_Activity.this, response.getString("data"), "short");
						mPullScrollView.onPullDownRefreshComplete();
						setLastUpdateTime();
					}

				} catch (JSONException e) {
					
					e.printStackTrace();
				}
				
			}


			@Override
			public void onError(NetroidError error) {
				ToastUtil.ErrorImageToast(HoldList_Detail_Activity.this,getResources().getString(R.string.newWork_error),"show");
				mPullScrollView.onPullDownRefreshComplete();
				setLastUpdateTime();
			}
			
		});
		// Force update sends the request to the network, while the 10-minute expiry lets Netroid
		// keep the response in its cache.
		request.addHeader("Authorization", MD5.GetMD5Code(shp.getString("SNO", "")+":"+shp.getString("SECRET", "")));
		request.setForceUpdate(true);
		request.setCacheExpireTime(TimeUnit.MINUTES,10);//缓存10分钟
		Netroid.mRequestQueue.add(request);
		
	}
	
	
	
	Dialog badgesDialog;
	//显示徽章详情对话框
	private void showbadgesDialog() {
		badgesDialog = new Dialog(HoldList_Detail_Activity.this, R.style.FullHeightDialog);
		badgesDialog.setContentView(R.layout.investlist_badge_dialog);
		badgesDialog.setCanceledOnTouchOutside(true);
		TextView ActionBarText = (TextView) badgesDialog.findViewById(R.id.actionbarText)
						.findViewById(R.id.content_text);
		ActionBarText.setText("徽章详情");

		badgesDialog.show();
		
	}
	
	
	/**
	 * Stamps the pull-to-refresh header with the current time; it is called after each load
	 * attempt finishes and once in onCreate.
	 */
	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		mPullScrollView.setLastUpdatedLabel(text);
	}

	/**
	 * A time of 0 yields an empty label; any other value is formatted with mDateFormat.
	 */
	private String formatDateTime(long time) {
		if (0 == time) {
			return "";
		}
		return mDateFormat.format(new Date(time));
	}



	
	
	
	
	//徽章布局容器文章动态挂载
	private void addBadges_Layout_Image(LinearLayout badges_layout,ArrayList<Integer> badges){

		if (null != badges_layout && null != badges && badges.size()>0) {
				badges_layout.removeAllViews();//避免重复加载

			for (int i = 0; i < badges.size(); i++) {
				ImageView imageView = new ImageView(this);
				imageView.setImageResource(badges.get(i));
				//新增布局参数
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.setMargins(5, 0, 5, 0);//图片间距
				imageView.setLayoutParams(lp);
				badges_layout.addView(imageView);
			}
		}

		
	}
		
	@Override
	protected void onResume() {
		super.onResume();
	};
	
	
	//转让状态是否变更的标记,当前债权ID
	public static boolean transfer_changed = false;
	/**
	 * Static, so it is shared by every instance of this activity. onCreate overwrites it from the
	 * intent, and the dialog callbacks read it through the class name.
	 */
	public static String listid;

	
	
	/**
	 * 启用转让该债权申请
	 * @param MethodName
	 * @param userid
	 * @param id
	 */
	private void Transfer_Application(String MethodName,String userid,String id){
		String Url = PublicMsg.BASEURL+ MethodName +"?userid="+userid+"&holdid="+id;
		Log.e("Transfer", Url);
		JsonObjectRequest request = new JsonObjectRequest(Url, null, new Listener<JSONObject>() {

			@Override
			public void onSuccess(JSONObject response) {
				try {
					boolean result =response.getBoolean("result");
					if(result){//转让成功提示
						ToastUtil.RightImageToast(HoldList_Detail_Activity.this, "转让债权申请成功", "short");
						//转让申请成功---取消转让为可点击状态
						Button_Text = "取消转让";
						// Button_Text must be assigned before this reload, because the success
						// handler of getOneInvestDetailJson reads it to style the button.
						mPullScrollView.doPullRefreshing(true, 500);
						//标记转让状态已变更
						transfer_changed = true;
					}else{
						ToastUtil.ErrorImageToast(HoldList_Detail_Activity.this, response.getString("data"), "short");
					}
					
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}

			@Override
			public void onError(NetroidError error) {
				ToastUtil.ErrorImageToast(HoldList_Detail_Activity.this, getResources().getString(R.string.newWork_error), "short");
			}
			
		});
		request.addHeader("Authorization", MD5.GetMD5Code(shp.getString("SNO", "")+":"+shp.getString("SECRET", "")));
		request.setForceUpdate(true);
		request.setCacheExpireTime(TimeUnit.MINUTES,0);//不缓存
		Netroid.mRequestQueue.add(request);		
	}
	
	
	
	
	
	/**
	 * 取消转让申请
	 * @param MethodName
	 * @param userid
	 * @param listid
	 */
	private void CancelTransfer(String MethodName,String userid,String listid){
		String Url = PublicMsg.BASEURL+ MethodName +"?userid="+userid+"&holdid="+listid;
		Log.e("CancelTransfer", Url);
		JsonObjectRequest request = new JsonObjectRequest(Url, null, new Listener<JSONObject>() {
			@Override
			public void onSuccess(JSONObject response) {
				try {
					boolean result =response.getBoolean("result");
					//点击取消转让---展现 并带有"我要转让"字
					if(result){//取消转让申请成功
						ToastUtil.RightImageToast(HoldList_Detail_Activity.this, "取消债权申请成功", "short");
						Button_Text = "我要转让";
						mPullScrollView.doPullRefreshing(true, 500);
						
						//标记转让状态已变更
						transfer_changed = true;
						
					}else{
						ToastUtil.ErrorImageToast(HoldList_Detail_Activity.this, response.getString("data"), "short");
					}
									
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}

			@Override
			public void onError(NetroidError error) {
				ToastUtil.ErrorImageToast(HoldList_Detail_Activity.this, getResources().getString(R.string.newWork_error), "short");
			}
			
		});
		request.addHeader("Authorization", MD5.GetMD5Code(shp.getString("SNO", "")+":"+shp.getString("SECRET", "")));
		request.setForceUpdate(true);
		request.setCacheExpireTime(TimeUnit.MINUTES,0);//不缓存
		Netroid.mRequestQueue.add(request);		
	}
	
	
	
	
	/**
	 * Holds the URL and title it was built with and opens them in Detail_WebViewActivity through
	 * the "url" and "title" extras. The values are fixed when the listener is created, so a later
	 * load must install a new listener to change them.
	 */
	private class URL_OnClick implements View.OnClickListener{
		private String url;
		private String title;
		public URL_OnClick(String url,String title){
			this.url=url;
			this.title = title;
		}
		@Override
		public void onClick(View v) {
			
			
			Intent intent = new Intent();
			intent.setClass(HoldList_Detail_Activity.this, Detail_WebViewActivity.class);
			Log.e("----url----", url);
			intent.putExtra("url", url);
			intent.putExtra("title", title);
			startActivity(intent);
			// overridePendingTransition takes effect only when called right after startActivity,
			// so the slide animation call must stay in this position.
			HoldList_Detail_Activity.this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			
		}
		
	}
	
}
