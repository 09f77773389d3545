/*
 * Shows the detail screen for one investment listing, identified by the listid extra. It fetches
 * the listing as JSON from the server, fills in labels, the grade icon and a progress bar, and
 * connects the buttons to the calculator, purchase and web-page screens. getOneInvestDetailJson
 * runs from onCreate, again from every onResume, and one second after each pull-down refresh; each
 * response overwrites the same view fields and listeners. A background thread counts up from 0
 * toward the reported progress and posts each value to myMessageHandler on the main thread, where
 * progressRun makes sure only the newest count moves the bar.
 */
package com.dalvidex.gongzibao.fragment.detail;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.MotionEvent;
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
import com.dalvidex.gongzibao.fragment.detail.buy_invest.Invest_Buy_Activity;
import com.dalvidex.gongzibao.fragment.detail.caculator.CaculatorActivity;
import com.dalvidex.gongzibao.fragment.detail.leveltimeline.LevelTimeLine;
import com.dalvidex.gongzibao.public_message.PublicMsg;
import com.dalvidex.gongzibao.tools.MD5;
import com.dalvidex.gongzibao.tools.RefreshScrollView.PullDownElasticImp;
import com.dalvidex.gongzibao.tools.RefreshScrollView.PullDownScrollView;
import com.dalvidex.gongzibao.tools.SharePre;
import com.dalvidex.gongzibao.tools.ToastUtil;
import com.dalvidex.gongzibao.widget.SpringProgressView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class InvestList_Detail_Activity extends SwipeBackActivity implements PullDownScrollView.RefreshListener
{


	ImageView system_help2;
	/**
	 * Preferences holding the SHOWHELP2 flag, which controls whether the one-time help overlay
	 * appears.
	 */
	SharePre shp_syshelp;
	/**
	 * Login preferences; the SNO and SECRET values stored here build the Authorization header of
	 * every detail request.
	 */
	SharePre shp;
	
	private RelativeLayout invest_detail_newdesc, invest_detail_assets_safe, invest_detail_assets_trade;
	private TextView repay_day;
	private RelativeLayout repay_day_layout;
	private View hline;
	private SpringProgressView IndexProgressBar;
	private PullDownScrollView mPullScrollView;

	private LinearLayout compute_icon;
	private LinearLayout badges_layout;
	private TextView readyMoneyPercent, leftMoneyText, principal, prograssBar_text, year_rate, buy_nums_text, period_time_text, return_money_mode, start_Interest_Date, repay_date;
	private String title, listid;
	private TextView ActionBarText;
	private String minquota,return_type;
	private Button buy_invest;
	private ImageView project_grade,invest_detail_assets_trade_jiantou;
	/**
	 * Remaining amount, always given a decimal part, passed to the purchase screen.
	 */
	private String over_money;
	private String assets_url_URL, organ_url_URL, trade_url_URL;
	
	/**
	 * Last step value written by the animation thread.
	 */
	public int  intCounter = 0;
	/**
	 * Incremented once per successful response; because onCreate and onResume both request on
	 * first start, messages tagged with an older run are ignored by the handler.
	 */
	private int progressRun = 0; // 第几次加载的进度动画，只有最新一次推动进度条
	
	
	
	/**
	 * Drawable resource ids supplied by the caller through the intent, shown as small badge icons.
	 */
	private ArrayList<Integer> badges_layout_images;

	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Window features must be requested before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.investlist_detail_layout);
		shp = new SharePre(this, "LOGINED", PublicMsg.MODE);

		title = getIntent().getStringExtra("title");
		listid = getIntent().getStringExtra("listid");
		badges_layout_images = getIntent().getIntegerArrayListExtra("badges_layout_images");
		
		
		
		
		system_help2=(ImageView) findViewById(R.id.system_help2);
		shp_syshelp= new SharePre(this, "SYSHELP", PublicMsg.MODE);
		// Defaults to true, so the overlay shows until it is first touched; the touch hides it and
		// stores false so later visits hide it at once.
		if(shp_syshelp.getBoolean("SHOWHELP2", true))
		{
			system_help2.setOnTouchListener(new View.OnTouchListener()
			{
				
				@Override
				public boolean onTouch(View arg0, MotionEvent arg1)
				{
					system_help2.setVisibility(View.GONE);
					shp_syshelp.put("SHOWHELP2",false);
					shp_syshelp.commit();
					// Returning true consumes the touch so it does not reach views underneath.
					return true;
				}
			});
		}
		else
		{
			system_help2.setVisibility(View.GONE);
		}
		
		
		
		Log.e("listid", listid);

		mPullScrollView = (PullDownScrollView) findViewById(R.id.refresh_scrollview);
		mPullScrollView.setRefreshListener(this);
		mPullScrollView.setPullDownElastic(new PullDownElasticImp(this));

		// 更新显示最后更新时间
		setLastUpdateTime();

		ActionBarText = (TextView) findViewById(R.id.actionbarText).findViewById(R.id.content_text);
		ActionBarText.setText(title);

		prograssBar_text = (TextView) findViewById(R.id.prograssBar_text);
		IndexProgressBar = (SpringProgressView) findViewById(R.id.prograssBar);
		// The maximum of 100 matches the server's percentage progress; the bar starts at 0 and is
		// animated up after each response.
		IndexProgressBar.setMaxCount(100, prograssBar_text);
		IndexProgressBar.setCurrentCount(0);
		badges_layout = (LinearLayout) findViewById(R.id.badges_layout);
		// Badges are only rebuilt when the intent list is non-empty.
		addBadges_Layout_Image(badges_layout, badges_layout_images);
		readyMoneyPercent = (TextView) findViewById(R.id.readyMoneyPercent);
		leftMoneyText = (TextView) findViewById(R.id.leftMoneyText);
		principal = (TextView) findViewById(R.id.principal);
		buy_nums_text = (TextView) findViewById(R.id.buy_nums_text);
		year_rate = (TextView) findViewById(R.id.year_rate);
		period_time_text = (TextView) findViewById(R.id.period_time_text);
		return_money_mode = (TextView) findViewById(R.id.invest_detail_mode);
		start_Interest_Date = (TextView) findViewById(R.id.start_Interest_Date);

		repay_day = (TextView) findViewById(R.id.repayday);

		repay_date = (TextView) findViewById(R.id.repaydate);
		buy_invest = (Button) findViewById(R.id.buy_invest);

		project_grade = (ImageView) findViewById(R.id.project_grade);
		project_grade.setOnClickListener(new View.OnClickListener() { //查看投资资产等级
			@Override
			public void onClick(View v) {
				startActivity(new Intent(InvestList_Detail_Activity.this, LevelTimeLine.class));
			}
		});

		compute_icon = (LinearLayout) findViewById(R.id.compute_icon);

		repay_day_layout = (RelativeLayout) findViewById(R.id.repay_day_layout);
		hline = findViewById(R.id.hline);

		invest_detail_newdesc = (RelativeLayout) findViewById(R.id.invest_detail_newdesc);
		invest_detail_assets_safe = (RelativeLayout) findViewById(R.id.invest_detail_assets_safe);
		invest_detail_assets_trade = (RelativeLayout) findViewById(R.id.invest_detail_assets_trade);

		invest_detail_assets_trade_jiantou = (ImageView) findViewById(R.id.invest_detail_assets_trade_jiantou);

		getOneInvestDetailJson();
	}

	private String tag = "InvestList_Detail_Activity";

	/**
	 * False when the listing's reserve value is 1, meaning a reservation is required before
	 * buying.
	 */
	private boolean canBuy = false;
	/**
	 * True when the server's userreserve is nonzero, i.e. this user holds a reservation.
	 */
	private boolean reserve = false;

	/**
	 * Click handler that opens a URL from the response in Detail_WebViewActivity under the given
	 * screen title, with a slide animation.
	 */
	private class URL_OnClick implements View.OnClickListener
	{
		private String url, title;

		public URL_OnClick( String url, String title)
		{

			this.url = url;
			this.title = title;
			
		}

		@Override
		public void onClick(View v)
		{

			Intent intent = new Intent();
			intent.setClass(InvestList_Detail_Activity.this, Detail_WebViewActivity.class);
			intent.putExtra("url", url);
			intent.putExtra("title", title);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		}
	}

	/**
	 * Builds a GET URL from the base URL, the user id and listid, then queues it on the shared
	 * Netroid queue; the listener fills the views on success, shows the server's message on a
	 * false result, and shows a network error toast otherwise.
	 */
	private void getOneInvestDetailJson()
	{
		
		
		String Url = PublicMsg.BASEURL + "OneInvest" + "?userid=" + PublicMsg.userid + "&listid=" + listid;


		Log.e("Url:", Url);

		JsonObjectRequest request = new JsonObjectRequest(Url, null, new Listener<JSONObject>()
		{
			public void onNetworking()
			{
				Log.e(tag, "请求网络时获取该方法");
			}

			public void onUsedCache()
			{
				Log.e(tag, "请求缓存时获取该方法");
			}

			@Override
			public void onSuccess(JSONObject response)
			{
				try
				{

					// On a false result, the server puts an error message in the data field
					// instead of an object.
					if (response.getBoolean("result") == true)
					{

						try
						{
							JSONObject test = response.getJSONObject("data");

							Log.e(tag, "债权描述:" + test.getString("newdesc"));
							Log.e(tag, "债权总额:" + test.getString("principal"));
							Log.e(tag, "最小投资金额:" + test.getString("minquota"));
							// Kept so the calculator and purchase screens receive the minimum
							// investment amount.
							minquota = test.getString("minquota");
							Log.e(tag, "还款方式:" + test.getString("mode"));
							Log.e(tag, "年利率:" + test.getString("rate"));
							Log.e(tag, "周期:" + test.getString("period"));
							Log.e(tag, "购买人数:" + test.getString("buynum"));
							Log.e(tag, "是否推荐:" + test.getString("recommend"));
							Log.e(tag, "等级:" + test.getString("grade"));
							Log.e(tag, "资产URL:" + test.getString("assets_url"));
							Log.e(tag, "担保商URL:" + test.getString("organ_url"));
							Log.e(tag, "交易URL:" + test.getString("trade_url"));
							Log.e(tag, "预约状态:" + test.getInt("reserve"));

							// Percentage funded; it drives the bar animation, the percent label
							// and whether buying is allowed.
							final int Progress = test.getInt("progress");

							Log.e("Progress", Progress + "");

							
							
							// Captured so the thread's messages can be matched against progressRun
							// when they arrive.
							final int run = ++progressRun;
							new Thread(new Runnable()
							{
								public void run()
								{
								
									// Steps 0..100 with a 10 ms pause each. For Progress 60 it
									// sends 0x109 for 0..59 and then 0x108 carrying 60 and stops
									// after about 600 ms. A value outside 0..100 never matches, so
									// all 101 steps go out as 0x109.
									for (int i = 0; i <= 100; i++)
									{
										
										try
										{
											intCounter = i;
											
											
											Thread.sleep(10); // 每递增一次，停十毫秒
											if (i == Progress)
											{
												Message m = new Message();
												m.what = 0x108;
												m.arg1 = i; // 计数随消息带上，不读别的线程改着的字段
												m.arg2 = run;
												myMessageHandler.sendMessage(m); // 传递消息
												break;
											}
											else
											{
												Message m = new Message();
												m.what = 0x109;
												m.arg1 = i;
												m.arg2 = run;
												myMessageHandler.sendMessage(m); // 传递消息
											}
										}
										catch (Exception e)
										{
											e.printStackTrace();
										}
									}
								}
							}).start();

							// Normalizes whole amounts for display: "5000" becomes "5000.00",
							// while "5000.5" is shown unchanged.
							if (test.getString("principal").contains("."))
							{
								principal.setText(test.getString("principal"));
							}
							else
							{
								principal.setText(test.getString("principal") + ".00");
							}

							// A fully funded listing gets a disabled, greyed buy button; otherwise
							// the button is re-enabled, because the same view is reused across
							// refreshes.
							if (Progress == 100)
							{
								buy_invest.setEnabled(false);
								buy_invest.setBackgroundColor(Color.parseColor("#9e9e9e"));
								buy_invest.setTextColor(Color.parseColor("#ffffff"));
							}
							else
							{
								buy_invest.setEnabled(true);
							}
							readyMoneyPercent.setText(Html.fromHtml("已融资" + "<font color=red>" + Progress + "%" + "</font>"));

							// Same normalization as principal, stored for the purchase screen; the
							// label below shows the raw value.
							if (test.getString("left").contains("."))
							{
								over_money = test.getString("left");
							}
							else
							{
								over_money = test.getString("left") + ".00";
							}
							Log.e("剩余金额：", test.getString("left"));
							leftMoneyText.setText(Html.fromHtml("剩余" + ":" + "<font color=red>" + test.getString("left") + "</font>元"));

							year_rate.setText(test.getString("rate") + "%");
							buy_nums_text.setText(test.getString("buynum"));
							period_time_text.setText(test.getString("period"));
							return_money_mode.setText(test.getString("mode"));
							start_Interest_Date.setText(test.getString("valuedate"));
							repay_date.setText(test.getString("enddate"));
							// isNull is true for a missing key or a JSON null; then the
							// repayment-day row and its divider are hidden.
							if (test.isNull("repayday") == true)
							{
								repay_day_layout.setVisibility(View.GONE);
								hline.setVisibility(View.GONE);
							}
							else
							{
								repay_day.setText("每月" + test.getString("repayday") + "日");
							}

							assets_url_URL = test.getString("assets_url");
							organ_url_URL = test.getString("organ_url");
							trade_url_URL = test.getString("trade_url");

							invest_detail_newdesc.setOnClickListener(new URL_OnClick(assets_url_URL, "项目介绍"));
							invest_detail_assets_safe.setOnClickListener(new URL_OnClick(organ_url_URL, "资产安全"));
							
							// With no buyers, the arrow is hidden and this response attaches no
							// click listener to the investment-record row.
							if(test.getString("buynum").trim().equals("0"))
							{
								invest_detail_assets_trade_jiantou.setVisibility(View.INVISIBLE);
							}
							else
							{
								invest_detail_assets_trade.setOnClickListener(new URL_OnClick(trade_url_URL,"投资记录"));
							}
							
							
							
							if (1 == test.getInt("reserve"))
							{
								canBuy = false;
							}
							else
							{
								canBuy = true;
							}
							if (test.getInt("userreserve") == 0)
							{
								reserve = false;
							}
							else
							{
								reserve = true;
							}

							// Grades A to E map to risk icons 1 to 5; HR and any other value use
							// icon 0.
							String grade = test.getString("grade");
							if (grade.equals("A"))
							{
								project_grade.setImageDrawable(getResources().getDrawable(R.drawable.investlist_risk1));
							}
							else if (grade.equals("B"))
							{
								project_grade.setImageDrawable(getResources().getDrawable(R.drawable.investlist_risk2));
							}
							else if (grade.equals("C"))
							{
								project_grade.setImageDrawable(getResources().getDrawable(R.drawable.investlist_risk3));
							}
							else if (grade.equals("D"))
							{
								project_grade.setImageDrawable(getResources().getDrawable(R.drawable.investlist_risk4));
							}
							else if (grade.equals("E"))
							{
								project_grade.setImageDrawable(getResources().getDrawable(R.drawable.investlist_risk5));
							}
							else if (grade.equals("HR"))
							{
								project_grade.setImageDrawable(getResources().getDrawable(R.drawable.investlist_risk0));
							}
							else
							{
								project_grade.setImageDrawable(getResources().getDrawable(R.drawable.investlist_risk0));
							}
							
							return_type=test.getString("repaytype");
							// Passes the displayed texts, so principal carries the added ".00" and
							// rate carries the "%" suffix.
							compute_icon.setOnClickListener(new View.OnClickListener()
							{

								@Override
								public void onClick(View arg0)
								{

									Intent intent = new Intent();

									intent.setClass(InvestList_Detail_Activity.this, CaculatorActivity.class);
									intent.putExtra("project_name", title);
									intent.putExtra("principal", principal.getText().toString());
									intent.putExtra("period_time_text", period_time_text.getText().toString());
									intent.putExtra("minquota", minquota);
									intent.putExtra("rate", year_rate.getText().toString());
									intent.putExtra("repaytype", return_type);
									intent.putExtra("listid", listid);
									startActivity(intent);
									overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

								}
							});

							// Buying opens the purchase screen when no reservation is required, or
							// when one is required and the user holds it; otherwise a warning
							// toast asks the user to reserve. Both launch paths send the same
							// extras.
							buy_invest.setOnClickListener(new View.OnClickListener()
							{

								@Override
								public void onClick(View arg0)
								{
									if (canBuy)
									{

										Intent intent = new Intent();

										intent.setClass(InvestList_Detail_Activity.this, Invest_Buy_Activity.class);
										intent.putExtra("project_name", title);
										intent.putExtra("period_time_text", period_time_text.getText().toString());
										intent.putExtra("minquota", minquota);
										intent.putExtra("over_money", over_money);
										intent.putExtra("listid", listid);
										startActivity(intent);
										overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
									}
									else
									{
										if (!reserve)
										{
											ToastUtil.WarnImageToast(InvestList_Detail_Activity.this, "需预约该产品才可购买", "short");
										}
										else
										{
											Intent intent = new Intent();

											intent.setClass(InvestList_Detail_Activity.this, Invest_Buy_Activity.class);
											intent.putExtra("project_name", title);
											intent.putExtra("period_time_text", period_time_text.getText().toString());
											intent.putExtra("minquota", minquota);
											intent.putExtra("listid", listid);
											intent.putExtra("over_money", over_money);
											startActivity(intent);
											overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
										}
									}

								}
							});

						}
						catch (JSONException e1)
						{
							// A missing or mistyped key stops the remaining view updates; fields
							// already set keep their new values, and the refresh indicator is
							// still finished below.
							e1.printStackTrace();
						}

						setLastUpdateTime();

					}
					else
					{
						ToastUtil.ErrorImageToast(InvestList_Detail_Activity.this, response.getString("data"), "short");
						setLastUpdateTime();
					}

				}
				catch (JSONException e1)
				{
					e1.printStackTrace();
				}

			}

			@Override
			public void onError(NetroidError error)
			{
				// Network failures also finish the pull-down refresh, so the indicator does not
				// stay spinning.
				ToastUtil.ErrorImageToast(InvestList_Detail_Activity.this, getResources().getString(R.string.newWork_error), "show");
				setLastUpdateTime();
			}
		});
		// The header value is the MD5 hash of "SNO:SECRET" from the login preferences, using empty
		// strings when either is absent.
		request.addHeader("Authorization", MD5.GetMD5Code(shp.getString("SNO", "") + ":" + shp.getString("SECRET", "")));

		// Forcing an update always asks the network even when a cached copy exists; the response
		// is still cached for 20 minutes.
		request.setForceUpdate(true);
		request.setCacheExpireTime(TimeUnit.MINUTES, 20);
		Netroid.mRequestQueue.add(request);
	}

	/**
	 * Month-day and hour:minute format shown as the last refresh time.
	 */
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");

	/**
	 * Stops the pull-down refresh and labels it with the current time; called on every completed
	 * response path.
	 */
	private void setLastUpdateTime()
	{
		String text = formatDateTime(System.currentTimeMillis());
		mPullScrollView.finishRefresh(text);
	}

	private String formatDateTime(long time)
	{
		// Zero yields an empty label; the only caller passes the current time.
		if (0 == time)
		{
			return "";
		}

		return mDateFormat.format(new Date(time));
	}

	/**
	 * Created on the main thread, so handleMessage runs there and can touch the views that the
	 * animation thread cannot.
	 */
	Handler myMessageHandler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{

			switch (msg.what)
			{
			// 更新进度条的当前计数；若已中断则不再显示
			case 0x109:
				// Intermediate steps move the bar only when they belong to the newest animation
				// run.
				if (!Thread.currentThread().isInterrupted() && msg.arg2 == progressRun)
				{
					IndexProgressBar.setCurrentCount(msg.arg1);
					Log.e("GUI_THREADING_NOTIFIER", "22222");
				}
				break;
			// 进度已到达目标值，清除当前线程的中断标记
			case 0x108:
				// The final step sets the exact target value so the bar does not stop one count
				// short.
				if (msg.arg2 == progressRun)
					IndexProgressBar.setCurrentCount(msg.arg1); // 停在目标值，不差最后一格
				// Clears the current thread's interrupted flag. The case then falls through to
				// default, which only breaks.
				Thread.interrupted();
				Log.e("GUI_STOP_NOTIFIER", "1111");
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Replaces the layout's children with one wrap-content ImageView per resource id, each with a
	 * 5-pixel right margin; a null or empty list leaves the layout unchanged.
	 */
	private void addBadges_Layout_Image(LinearLayout layout, ArrayList<Integer> images)
	{
		if (layout != null && images != null && images.size() > 0)
		{
			layout.removeAllViews();
			for (int i = 0; i < images.size(); i++)
			{
				ImageView imageView = new ImageView(InvestList_Detail_Activity.this);
				imageView.setImageResource(images.get(i));
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.setMargins(0, 0, 5, 0);
				imageView.setLayoutParams(lp);
				layout.addView(imageView);
			}
		}

	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Re-fetches on every return to the screen, so figures changed by a purchase elsewhere are
		// shown.
		getOneInvestDetailJson();

	}

	@Override
	protected void onPause()
	{

		super.onPause();

	}

	/**
	 * The delayed fetch runs on the main thread after one second; the refresh indicator is
	 * finished by the response handlers, not here.
	 */
	@Override
	public void onRefresh(PullDownScrollView view)
	{
		// 刷新操作
		new Handler().postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				// 更新数据，完成后会结束刷新
				getOneInvestDetailJson();
			}
		}, 1000);

	}

}
