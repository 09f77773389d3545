/*
 * Shows one trade order fetched from the server and lets the user pay for it. onCreate reads the
 * "tradeid" intent extra and calls TradeInfo. TradeInfo's success callback fills the labels,
 * stores the principal in order_moneys, sets isShowPayPass and only then gives buyButton a
 * listener, so the button does nothing until that response arrives. A tap either opens the
 * pay-password dialog or compares the principal with PublicMsg.User_CanUseMoney. Each route ends
 * in TradePay, which posts the password in the request body and, when the server returns order
 * data, starts an activity of this app with the returned query string.
 */
package com.dalvidex.gongzibao.fragment.detail.buy_invest;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.request.JsonObjectRequest;
import com.dalvidex.gongzibao.R;
import com.dalvidex.gongzibao.application.Netroid;
import com.dalvidex.gongzibao.public_message.PublicMsg;
import com.dalvidex.gongzibao.tools.MD5;
import com.dalvidex.gongzibao.tools.SharePre;
import com.dalvidex.gongzibao.tools.ToastUtil;
import com.dalvidex.gongzibao.widget.ClearEditText;
import com.dalvidex.gongzibao.widget.CustomDialog;

import java.util.concurrent.TimeUnit;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class Invest_Buy_Trade_Detail_Activity extends SwipeBackActivity {
	private TextView ActionBarText;
	private SharePre shp;
	private Button backButton;
	private TextView project_name;
	private TextView order_money;
	private TextView trade_id;
	/**
	 * Raw principal text from the TradeInfo response, kept unformatted so the buy handler can
	 * parse it with Float.parseFloat; it stays null until that response arrives.
	 */
	private String order_moneys;
	private Button buyButton;
	Dialog PassWordDialog;
	/**
	 * Taken from the "tradeid" extra and reused by every TradePay call; if the extra is absent it
	 * is null and string concatenation puts the text "null" into the URLs.
	 */
	private String tradeId;
	/**
	 * Written only in TradeInfo's success callback; true sends a buy tap to the password dialog
	 * instead of the balance check.
	 */
	private boolean isShowPayPass = false;// 默认不显示支付密码
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// 去除标题栏
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invest_buy_trade_detail_layout);
		// TradePay and TradeInfo read SNO and SECRET from these login preferences to build the
		// Authorization header.
		shp = new SharePre(this, "LOGINED", PublicMsg.MODE);
		
		// The title TextView sits inside the included action bar view, so it is looked up within
		// that view rather than the whole layout.
		ActionBarText = (TextView) findViewById(R.id.actionbarText).findViewById(R.id.content_text);
		ActionBarText.setText("订单详情");
		
		project_name = (TextView) findViewById(R.id.project_name);
		order_money = (TextView) findViewById(R.id.order_money);
		trade_id = (TextView) findViewById(R.id.trade_id);
		backButton = (Button) findViewById(R.id.backButton);
		buyButton = (Button) findViewById(R.id.buyButton);
		tradeId = getIntent().getStringExtra("tradeid");
		
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// The only request made on creation; the buy button is wired later, inside this request's
		// success callback.
		TradeInfo("TradeInfo", PublicMsg.userid, tradeId);// 获取详细信息
	}
	/**
	 * Builds a new dialog on each call and stores it in PassWordDialog, which both button
	 * listeners dismiss.
	 */
	private void showPayPasswordDialog() {//输入支付密码
		PassWordDialog = new Dialog(Invest_Buy_Trade_Detail_Activity.this, R.style.FullHeightDialog);
		PassWordDialog.setContentView(R.layout.pay_password_dialog);
		// Touching outside closes the dialog without sending anything, the same as the cancel
		// button.
		PassWordDialog.setCanceledOnTouchOutside(true);
		final ClearEditText paypassword = (ClearEditText) PassWordDialog.findViewById(R.id.paypassword);
		Button Submit_btn = (Button) PassWordDialog.findViewById(R.id.submit);
		Button Cancel_btn = (Button) PassWordDialog.findViewById(R.id.canccel);
		TextView content = (TextView) PassWordDialog.findViewById(R.id.content);
		content.setText("请输入支付密码,默认支付密码为登录密码");
		TextView dialogTitle = (TextView) PassWordDialog.findViewById(R.id.actionbarText).findViewById(R.id.content_text);
		dialogTitle.setText("输入支付密码");
		PassWordDialog.show();

		Submit_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 支付密码放在请求体里，原样发送；提交后关掉对话框，免得重复提交
				PassWordDialog.dismiss();
				// The typed text is sent as is; an empty field is not blocked here and goes out as
				// an empty paypass.
				TradePay("TradePay", PublicMsg.userid, tradeId, paypassword.getText().toString());
			}
		});
		Cancel_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PassWordDialog.dismiss();
			}
		});

	}
	
	/**
	 * userid and tradeid go in the query string and paypass in the body via Netroid.body; the
	 * paths without a password pass an empty string. On result true, a data value that reads
	 * exactly "[]" is shown in a toast and the screen closes. Any other data must be an object
	 * holding querystring, otherwise getJSONObject throws and the JSONException is only printed.
	 */
	private void TradePay(String MethodName, String userid, String tradeid,String paypass) {
		String url = PublicMsg.BASEURL + MethodName + "?userid=" + userid + "&tradeid=" + tradeid;
		// 日志中不输出支付密码
		Log.e("SmsRegisterActivity", PublicMsg.BASEURL + MethodName + "?userid=" + userid + "&tradeid=" + tradeid);
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, Netroid.body("paypass", paypass),new Listener<JSONObject>() {
					@Override
					public void onSuccess(JSONObject response) {
						try {
							boolean result = response.getBoolean("result");
							Log.e("result", result + "");
							if (result) {
								// getString returns the data value as text, so an empty JSON array
								// in data compares equal to "[]".
								if(response.getString("data").equals("[]")){
									ToastUtil.RightImageToast(Invest_Buy_Trade_Detail_Activity.this, response.getString("data"), "short");
									finish();
								}else{
									Log.e("orderinfo", response.getString("data"));
									JSONObject info = response.getJSONObject("data");
									
									 // start the pay.
						            Intent intent = new Intent();
						            // setPackage limits resolution to activities of this same app;
						            // the order string is passed as the order_info extra, with
						            // request code 0.
						            intent.setPackage(getPackageName());
						            intent.setAction("com.alipay.mobilepay.android");				            
						            Log.e("querystring", info.getString("querystring"));
						            ToastUtil.RightImageToast(Invest_Buy_Trade_Detail_Activity.this, info.getString("querystring"), "short");
						            intent.putExtra("order_info", info.getString("querystring"));
						            startActivityForResult(intent, 0);
								}
							} else {
								ToastUtil.ErrorImageToast(Invest_Buy_Trade_Detail_Activity.this,response.getString("data"), "short");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onError(NetroidError error) {
						ToastUtil.ErrorImageToast(Invest_Buy_Trade_Detail_Activity.this,
								getResources().getString(R.string.newWork_error), "short");
					}
				});
		// Authorization is the MD5 hash of SNO and SECRET joined by a colon, both read from the
		// login preferences with empty defaults.
		jsonObjectRequest.addHeader("Authorization",
				MD5.GetMD5Code(shp.getString("SNO", "") + ":" + shp.getString("SECRET", "")));
		// Forced update plus a zero-minute expiry make every call go to the network instead of
		// Netroid's cache.
		jsonObjectRequest.setForceUpdate(true);
		jsonObjectRequest.setCacheExpireTime(TimeUnit.MINUTES, 0);
		Netroid.mRequestQueue.add(jsonObjectRequest);
	}
	
	
	/**
	 * Fetches the order and prepares the buy button. A result of false shows the server's data
	 * text as an error, and in that case no listener is attached.
	 */
	private void TradeInfo(String MethodName, String userid, String tradeid) {
		String url = PublicMsg.BASEURL + MethodName + "?userid=" + userid + "&tradeid=" + tradeid;
		Log.e("SmsRegisterActivity", url);
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,new Listener<JSONObject>() {
					@Override
					public void onSuccess(JSONObject response) {
						try {
							boolean result = response.getBoolean("result");
							Log.e("result", result + "");
							if (result) {
								// data must be an object with title, principal, tradeid, paytype
								// and paypassshow; any missing key throws a JSONException, caught
								// below, which leaves buyButton without a listener.
								JSONObject info = response.getJSONObject("data");
								project_name.setText(info.getString("title"));
								order_money.setText("￥"+info.getString("principal"));
								order_moneys = info.getString("principal");
								trade_id.setText(info.getString("tradeid"));
								
								Log.e("paytype", info.getString("paytype"));
								Log.e("paypassshow", info.getInt("paypassshow")+"");
								
								// Example: paytype "balance" with paypassshow 1 leads to the
								// password dialog; "balance" with 0, or any other paytype, leads
								// to the balance check.
								if(info.getString("paytype").equals("balance") && info.getInt("paypassshow") == 1){//如果支付方式是余额,并且要输入支付密码
									isShowPayPass = true;
								}else{
									isShowPayPass = false;
								}
								
								// Attached on each successful response, replacing any earlier
								// listener.
								buyButton.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										Log.e("isShowPayPass", isShowPayPass+"");
										if(!isShowPayPass){// 可用余额不足时询问是否继续
											Log.e("可用余额", PublicMsg.User_CanUseMoney);
											// Both sides are parsed as floats. For example,
											// principal "1000.00" against a usable balance of
											// "800" gives 1000 > 800 and shows the confirmation
											// dialog, while equal values pay directly. A
											// non-numeric string throws NumberFormatException,
											// which nothing here catches.
											if (Float.parseFloat(order_moneys) > Float.parseFloat(PublicMsg.User_CanUseMoney)) {
												CustomDialog.Builder customBuilder = new CustomDialog.Builder(Invest_Buy_Trade_Detail_Activity.this);
												customBuilder.setTitle("我要投资")
												.setMessage("当前可用余额不足，是否继续？")
												.setPositiveButton("确定",
														new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog,
															int which) {
														// 确定按钮
														TradePay("TradePay", PublicMsg.userid, tradeId,"");												
														dialog.dismiss();
													}
												}).setNegativeButton("取消",
														new android.content.DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog,
															int which) {
														dialog.dismiss();
													}
												});
												CustomDialog customDialog = customBuilder.create();
												customDialog.show(); // 显示Dialog
											} else { // 余额够且不用支付密码：直接支付
												TradePay("TradePay", PublicMsg.userid, tradeId, "");
											}
										}else{
											showPayPasswordDialog();
										}
										
									}
								});
								
							} else {
								ToastUtil.ErrorImageToast(Invest_Buy_Trade_Detail_Activity.this,response.getString("data"), "short");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onError(NetroidError error) {
						ToastUtil.ErrorImageToast(Invest_Buy_Trade_Detail_Activity.this,
								getResources().getString(R.string.newWork_error), "short");
					}
				});
		jsonObjectRequest.addHeader("Authorization",
				MD5.GetMD5Code(shp.getString("SNO", "") + ":" + shp.getString("SECRET", "")));
		jsonObjectRequest.setForceUpdate(true);
		jsonObjectRequest.setCacheExpireTime(TimeUnit.MINUTES, 0);
		Netroid.mRequestQueue.add(jsonObjectRequest);
	}
}
