/*
 * Lets a logged-in user buy part or all of a transferred claim. onCreate reads the listing's name,
 * term, minimum and remaining amount from the launching Intent, and the buy button enforces that
 * amount range. A purchase runs as a chain of server calls that share TradeId: OrderMethod creates
 * the order, TradeInfo picks the payment route, and TradePay settles from the balance or hands off
 * to the UnionPay plug-in. The plug-in's outcome arrives in onActivityResult, which on success
 * confirms through TradePays. Every request carries the same Authorization header and skips
 * Netroid's cache.
 */
package com.dalvidex.gongzibao.fragment.detail.buy_invest;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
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
import com.dalvidex.gongzibao.my_money.activity.User_HoldList_Acticity;
import com.dalvidex.gongzibao.public_message.PublicMsg;
import com.dalvidex.gongzibao.tools.MD5;
import com.dalvidex.gongzibao.tools.SharePre;
import com.dalvidex.gongzibao.tools.ToastUtil;
import com.dalvidex.gongzibao.widget.ClearEditText;
import com.dalvidex.gongzibao.widget.CustomDialog;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import java.util.concurrent.TimeUnit;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class Transfer_Buy_Activity2 extends SwipeBackActivity {
	private TextView ActionBarText;
	private TextView project_name;
	private String project_name_text;
	private TextView period_time;
	private String period_time_text;
	/**
	 * Kept as strings from the Intent and parsed with Float.parseFloat at each comparison, here
	 * and in the click handler.
	 */
	private String minquota_text;
	private String over_money;
	private String Listid;
	private Button caculateButton;
	private TextView minquota_textview;
	private ClearEditText input_money;
	SharePre shp;
	/**
	 * Set only by a successful OrderMethod reply; TradeInfo, TradePay, TradePays and
	 * onActivityResult all reuse it.
	 */
	String TradeId;
	Dialog PassWordDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, since window features cannot be requested once content
		// has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invest_buy_layout);
		// Login preferences; their SNO and SECRET entries feed the Authorization header of every
		// request below.
		shp = new SharePre(this, "LOGINED", PublicMsg.MODE);
		// The action bar is an included layout, so the title TextView is looked up inside that
		// container.
		ActionBarText = (TextView) findViewById(R.id.actionbarText)
				.findViewById(R.id.content_text);
		ActionBarText.setText("购买转让债权");

		project_name_text = getIntent().getStringExtra("project_name");
		period_time_text = getIntent().getStringExtra("period_time_text");
		// over_money and minquota must be numeric strings, because both are parsed as floats right
		// below and again on every click.
		minquota_text = getIntent().getStringExtra("minquota");
		Listid = getIntent().getStringExtra("listid");
		over_money = getIntent().getStringExtra("over_money");
		Log.e("Listid", Listid + "");
		project_name = (TextView) findViewById(R.id.title);
		minquota_textview = (TextView) findViewById(R.id.minquota_textview);
		period_time = (TextView) findViewById(R.id.period_time_text);
		project_name.setText(project_name_text);
		period_time.setText("理财期限:" + period_time_text);
		caculateButton = (Button) findViewById(R.id.caculateButton);
		input_money = (ClearEditText) findViewById(R.id.input_money);
		// Remaining amount below the minimum: the whole remainder is bought, no input needed
		if (Float.parseFloat(over_money) < Float.parseFloat(minquota_text)) {
			// Example: over_money 500 with minquota 1000 disables typing, shows 500 in the hint
			// and enables the button at once, so a click orders the full 500.
			input_money.setEnabled(false);
			input_money.setHint(Html.fromHtml("<font color=" + "#4d5356" + ">"
					+ over_money + "</font>"));
			caculateButton.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.guide_btn_blue));
			caculateButton.setEnabled(true);
			minquota_textview.setText("可投金额:" + over_money + "元");
		} else {
			// Otherwise the button starts disabled until text is typed; for example, minquota 1000
			// and over_money 5000 show the range 1000元~5000元.
			input_money.setHint("起投金额:" + minquota_text + "元");
			input_money.setEnabled(true);
			caculateButton.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.v5_0_1_guide_blue_gray));
			caculateButton.setEnabled(false);
			minquota_textview.setText("可投金额:" + minquota_text + "元~" + over_money
					+ "元");
		}

		input_money.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The watcher only checks that the box is non-empty; range checks are left to the
				// click handler.
				if (input_money.getText().toString().length() > 0) {
					caculateButton.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.guide_btn_blue));
					caculateButton.setEnabled(true);
				} else {
					caculateButton.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.v5_0_1_guide_blue_gray));
					caculateButton.setEnabled(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		caculateButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Same remainder-below-minimum test as in onCreate: the whole remainder is ordered
				// and the input box is ignored.
				if (Float.parseFloat(over_money) < Float
						.parseFloat(minquota_text)) {
					OrderMethod("Order", PublicMsg.userid, Listid,
							over_money);
				} else {
					if (caculateButton.isEnabled()) {
						// With over_money 5000 and minquota 1000, typing 800 warns about the
						// minimum, 6000 warns about the maximum, and 2000 is ordered using the
						// typed text.
						if (Float.parseFloat(input_money.getText().toString()) < Float
								.parseFloat(minquota_text)) {
							ToastUtil.WarnImageToast(
									Transfer_Buy_Activity2.this, "最小投资额为:"
											+ minquota_text + "元", "short");
						} else if (Float.parseFloat(input_money.getText()
								.toString()) > Float.parseFloat(over_money)) {
							ToastUtil.WarnImageToast(
									Transfer_Buy_Activity2.this, "最大投资额为:"
											+ over_money + "元", "short");
						} else {
							OrderMethod("Order", PublicMsg.userid, Listid,
									input_money.getText().toString());
						}
					}
				}

			}
		});

	}

	/**
	 * 下单，成功后查询交易信息
	 */
	private void OrderMethod(String MethodName, String userid, String listid,
			String money) {
		// money is sent exactly as given, either over_money or the typed text, and only userid,
		// listid and money go in the query.
		String url = PublicMsg.BASEURL + MethodName + "?userid=" + userid
				+ "&listid=" + listid + "&money=" + money;
		Log.e("SmsRegisterActivity", url);
		JsonObjectRequest request = new JsonObjectRequest(
				url,
				null,
				new Listener<JSONObject>() {

					@Override
					public void onSuccess(JSONObject response) {
						try {
							boolean result = response.getBoolean("result");
							Log.e("result", result + "");
							// On success the chain moves straight into TradeInfo with the new
							// trade id; on failure data holds a message shown as a toast.
							if (result == true) {
								JSONObject info = response
										.getJSONObject("data");
								TradeId = info.getString("tradeid");
								TradeInfo("TradeInfo", PublicMsg.userid,
										TradeId);
							} else {
								ToastUtil.ErrorImageToast(
										Transfer_Buy_Activity2.this,
										response.getString("data"), "short");
							}
						} catch (JSONException e) {
							// If a reply lacks result or data, only the stack trace is printed;
							// the user sees nothing and the chain stops.
							e.printStackTrace();
						}
					}

					@Override
					public void onError(NetroidError error) {
						ToastUtil.ErrorImageToast(
								Transfer_Buy_Activity2.this,
								getResources().getString(
										R.string.newWork_error), "short");

					}
				});
		// The header value is the MD5 of the stored SNO and SECRET joined by a colon; a missing
		// entry defaults to an empty string.
		request.addHeader(
				"Authorization",
				MD5.GetMD5Code(shp.getString("SNO", "") + ":"
						+ shp.getString("SECRET", "")));
		// Forced update with a zero-minute expiry: the reply comes from the network rather than
		// from Netroid's cache.
		request.setForceUpdate(true);
		request.setCacheExpireTime(TimeUnit.MINUTES, 0);
		// Queued asynchronously, so OrderMethod returns before the listener runs and before
		// TradeId is set.
		Netroid.mRequestQueue.add(request);

	}

	/**
	 * Non-null while the low-balance confirm dialog exists; TradeInfo builds a new one only when
	 * this is null, and both of its buttons reset it.
	 */
	CustomDialog.Builder customBuilder;

	private void showPayPasswordDialog() {
		// A dialog is built only when none is showing, so repeated TradeInfo replies don't stack
		// password dialogs.
		if (PassWordDialog == null || !PassWordDialog.isShowing()) {
			PassWordDialog = new Dialog(Transfer_Buy_Activity2.this,
					R.style.FullHeightDialog);
			PassWordDialog.setContentView(R.layout.pay_password_dialog);
			// Touching outside dismisses the dialog without clearing the field; the isShowing
			// check above still lets the next call rebuild it.
			PassWordDialog.setCanceledOnTouchOutside(true);
			final ClearEditText paypassword = (ClearEditText) PassWordDialog
					.findViewById(R.id.paypassword);
			Button Submit_btn = (Button) PassWordDialog
					.findViewById(R.id.submit);
			Button Cancel_btn = (Button) PassWordDialog
					.findViewById(R.id.canccel);
			((TextView) PassWordDialog.findViewById(R.id.content))
					.setText("请输入支付密码,默认支付密码为登录密码");
			((TextView) PassWordDialog.findViewById(R.id.actionbarText)
					.findViewById(R.id.content_text)).setText("输入支付密码");
			PassWordDialog.show();
			// Submit leaves the dialog open. Only a TradePay reply containing the success text
			// dismisses it, so a wrong password can be typed again.
			Submit_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 支付密码放在请求体里，原样发送
					TradePay("TradePay", PublicMsg.userid, TradeId,
							paypassword.getText().toString());

				}
			});

			Cancel_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Clearing the field after dismiss makes the next showPayPasswordDialog build
					// a fresh dialog.
					PassWordDialog.dismiss();
					PassWordDialog = null;
				}
			});
		}
	}

	/**
	 * 支付交易，余额不足时转入银联支付
	 */
	private void TradePay(String MethodName, String userid, String tradeid,
			String paypass) {
		// Only userid and tradeid go in the URL; paypass is an empty string on the paths from
		// TradeInfo that need no password.
		String url = PublicMsg.BASEURL + MethodName + "?userid=" + userid
				+ "&tradeid=" + tradeid;
		Log.e("SmsRegisterActivity", PublicMsg.BASEURL + MethodName + "?userid=" + userid
				+ "&tradeid=" + tradeid);
		JsonObjectRequest request = new JsonObjectRequest(
				url,
				Netroid.body("paypass", paypass),
				new Listener<JSONObject>() {

					@Override
					public void onSuccess(JSONObject response) {
						try {
							boolean result = response.getBoolean("result");
							Log.e("result", result + "");
							if (result == true) {
								// On Android, getString turns a nested object into its JSON text,
								// so this check works on both reply shapes: a message string for a
								// finished balance payment, or an object with querystring for a
								// card payment.
								if (response.getString("data").contains("投资成功")) {
									ToastUtil.RightImageToast(
											Transfer_Buy_Activity2.this,
											response.getString("data"), "short");
									// Null check, because TradeInfo can reach TradePay without
									// ever showing the password dialog.
									if (PassWordDialog != null) {
										PassWordDialog.dismiss();
										PassWordDialog = null;
									}
									Intent intent = new Intent();
									intent.setClass(
											Transfer_Buy_Activity2.this,
											User_HoldList_Acticity.class);
									startActivity(intent);
									// Finishing removes this screen, so going back from the
									// holdings list skips the settled purchase form.
									Transfer_Buy_Activity2.this.finish();
								} else {
									Log.e("orderinfo", response.getString("data"));
									// Any true reply without the success text is read as a request
									// to pay externally; if data is a plain string here,
									// getJSONObject throws and control lands in the catch.
									JSONObject info = response.getJSONObject("data");
									Log.e("querystring", info.getString("querystring"));
									String spId = null;
									String sysProvider = null;
									String tn = info.getString("querystring");
									// querystring is passed as the UnionPay transaction number tn
									// with no sp id or provider, and the mode flag comes from
									// PublicMsg; the plug-in's outcome comes back through
									// onActivityResult.
									UPPayAssistEx.startPayByJAR(Transfer_Buy_Activity2.this, PayActivity.class,spId, sysProvider, tn, PublicMsg.useTestMode);
								}
							} else {
								ToastUtil.ErrorImageToast(
										Transfer_Buy_Activity2.this,
										response.getString("data"), "short");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onError(NetroidError error) {
						ToastUtil.ErrorImageToast(
								Transfer_Buy_Activity2.this,
								getResources().getString(
										R.string.newWork_error), "short");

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

	/**
	 * 检测投资信息
	 */
	private void TradeInfo(String MethodName, String userid, String tradeid) {
		String url = PublicMsg.BASEURL + MethodName + "?userid=" + userid
				+ "&tradeid=" + tradeid;
		Log.e("SmsRegisterActivity", url);
		JsonObjectRequest request = new JsonObjectRequest(
				url,
				null,
				new Listener<JSONObject>() {

					@Override
					public void onSuccess(JSONObject response) {
						try {
							boolean result = response.getBoolean("result");
							Log.e("result", result + "");
							if (result == true) {
								JSONObject info = response
										.getJSONObject("data");
								// The password dialog appears only when the server reports balance
								// payment with paypassshow 1; every other reply compares principal
								// against the cached available balance.
								if (info.getString("paytype").equals("balance")
										&& info.getInt("paypassshow") == 1) {
									showPayPasswordDialog();
								} else {
									Log.e("可用余额", PublicMsg.User_CanUseMoney);
									// Example: principal 3000 with User_CanUseMoney 1200 asks for
									// confirmation, while principal 800 pays at once. While
									// customBuilder is set, an over-balance reply matches neither
									// branch and does nothing.
									if (Float.parseFloat(info
											.getString("principal")) > Float
											.parseFloat(PublicMsg.User_CanUseMoney)
											&& customBuilder == null ) {
										customBuilder = new CustomDialog.Builder(
												Transfer_Buy_Activity2.this);
										customBuilder
												.setTitle("购买债权")
												.setMessage("当前可用余额不足，是否继续？")
												.setPositiveButton(
														"确定",
														new DialogInterface.OnClickListener() {
															@Override
															public void onClick(
																	DialogInterface dialog,
																	int which) {
																// Confirming pays with an empty password, the same
																// as the direct-pay branch below.
																TradePay(
																		"TradePay",
																		PublicMsg.userid,
																		TradeId,
																		"");
																dialog.dismiss();
																// Reset so a later TradeInfo reply can show the
																// confirm dialog again.
																customBuilder = null;
															}
														})
												.setNegativeButton(
														"取消",
														new DialogInterface.OnClickListener() {
															@Override
															public void onClick(
																	DialogInterface dialog,
																	int which) {
																dialog.dismiss();
																// Cancel also resets the builder and sends no
																// payment request.
																customBuilder = null;
															}
														});
										customBuilder.create().show();
									} else if (Float.parseFloat(info.getString("principal")) <= Float
											.parseFloat(PublicMsg.User_CanUseMoney)) { // 余额够且不用支付密码：直接支付
										TradePay("TradePay", PublicMsg.userid, TradeId, "");
									}

								}
							} else {
								ToastUtil.ErrorImageToast(
										Transfer_Buy_Activity2.this,
										response.getString("data"), "short");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onError(NetroidError error) {
						ToastUtil.ErrorImageToast(
								Transfer_Buy_Activity2.this,
								getResources().getString(
										R.string.newWork_error), "short");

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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results that carry an Intent are handled; the request and result codes are not
		// checked.
		if (data != null) {
			// pay_result is matched case-insensitively against success, fail and cancel; any other
			// value leaves the screen unchanged with no message.
			String str = data.getExtras().getString("pay_result");
			Log.v("zftphone", "2 "+data.getExtras().getString("merchantOrderId"));
			if (str.equalsIgnoreCase("success")) {
				//支付成功
				TradePays("TradePay", PublicMsg.userid, TradeId, "");
			} else {
				String msg = "";
				if (str.equalsIgnoreCase("fail")) {
					msg = "支付失败！";
					ToastUtil.ErrorImageToast(Transfer_Buy_Activity2.this, msg, "show");
				} else if (str.equalsIgnoreCase("cancel")) {
					msg = "用户取消了支付";
					ToastUtil.WarnImageToast(Transfer_Buy_Activity2.this, msg, "show");
				}	
			}
		}
	}
	
	/**
	 * Confirms the purchase after the UnionPay plug-in reports success, using the same TradePay
	 * endpoint, TradeId and an empty paypass. Unlike TradePay, it never starts the plug-in again
	 * and looks for a different success text.
	 */
	private void TradePays(String MethodName, String userid, String tradeid,
			String paypass) {
		String url = PublicMsg.BASEURL + MethodName + "?userid=" + userid
				+ "&tradeid=" + tradeid;
		Log.e("SmsRegisterActivity", url);
		JsonObjectRequest request = new JsonObjectRequest(
				url,
				Netroid.body("paypass", paypass),
				new Listener<JSONObject>() {

					@Override
					public void onSuccess(JSONObject response) {
						try {
							boolean result = response.getBoolean("result");
							Log.e("result", result + "");
							if (result == true) {
								// Only this success text opens the holdings list; any other true
								// reply shows as a success-style toast and keeps this screen open.
								if (response.getString("data").contains("购买成功")) {
									ToastUtil.RightImageToast(
											Transfer_Buy_Activity2.this,
											response.getString("data"), "short");
									Intent intent = new Intent();
									intent.setClass(
											Transfer_Buy_Activity2.this,
											User_HoldList_Acticity.class);
									startActivity(intent);
									Transfer_Buy_Activity2.this.finish();
								} else {
									ToastUtil.RightImageToast(
											Transfer_Buy_Activity2.this,
											response.getString("data"), "short");
								}
							} else {
								ToastUtil.ErrorImageToast(
										Transfer_Buy_Activity2.this,
										response.getString("data"), "short");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onError(NetroidError error) {
						ToastUtil.ErrorImageToast(
								Transfer_Buy_Activity2.this,
								getResources().getString(
										R.string.newWork_error), "short");

					}
				});
		// Same header and cache settings as the other three requests.
		request.addHeader(
				"Authorization",
				MD5.GetMD5Code(shp.getString("SNO", "") + ":"
						+ shp.getString("SECRET", "")));
		request.setForceUpdate(true);
		request.setCacheExpireTime(TimeUnit.MINUTES, 0);
		Netroid.mRequestQueue.add(request);

	}
}
