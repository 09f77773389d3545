/*
 * A withdrawal screen that loads the user's bank cards and withdrawal info, shows the net amount
 * as the user types, and submits a withdrawal request. On each resume, getMyBankCardJson fills
 * bankcardList and BankID in parallel by index. Each pull-down refresh calls getWithDrawInfoJson,
 * which fills the balance and fee views and stores the fee in feeint. A spinner selection copies a
 * card label and its ID into bank_card_value and selectedBankID. The button then sends both with
 * the amount and pay password. Every request carries the same Authorization header built from
 * stored SNO and SECRET values.
 */
package com.dalvidex.gongzibao.withdraw_cash;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.request.JsonObjectRequest;
import com.dalvidex.gongzibao.R;
import com.dalvidex.gongzibao.application.Netroid;
import com.dalvidex.gongzibao.my_money.activity.User_WithdrawList_Avtivity;
import com.dalvidex.gongzibao.public_message.PublicMsg;
import com.dalvidex.gongzibao.tools.MD5;
import com.dalvidex.gongzibao.tools.SharePre;
import com.dalvidex.gongzibao.tools.ToastUtil;
import com.dalvidex.gongzibao.tools.listview_refresh.PullToRefreshBase;
import com.dalvidex.gongzibao.tools.listview_refresh.PullToRefreshScrollView;
import com.dalvidex.gongzibao.withdraw_cash.adapter.AbstractSpinerAdapter;
import com.dalvidex.gongzibao.withdraw_cash.adapter.SpinerPopWindow;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class WithDrawCashActivity extends SwipeBackActivity implements AbstractSpinerAdapter.IOnItemSelectListener {


	private PullToRefreshScrollView mPullScrollView;
	private ScrollView mScrollView;
	private View detail_view;
	private SpinerPopWindow mSpinerPopWindow;
	private TextView bank_card_value,holdCount,usemoney,desc,real_get_money,fee;
	private EditText wish_get_money,pay_code;
	private Button getMoneyButton;
	/**
	 * Display labels for the user's cards; index i matches BankID[i], so the spinner position maps
	 * to both.
	 */
	private List<String> bankcardList = new ArrayList<String>();
	/**
	 * Bank display names from resources, indexed by the position getPositionByCardType returns.
	 */
	private String[] BankName;
	private String[] BankID;//银行卡ID号
	/**
	 * Fee from the latest withdraw info response, subtracted by the amount watcher.
	 */
	int feeint;
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	private TextView ActionBarText;
	ImageView Actionbar_Icon_imageView;
	SharePre shp;
	/**
	 * Empty until a card is picked; set and cleared together with bank_card_value's text, so a
	 * non-empty label implies an ID.
	 */
	private String selectedBankID ="";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, because Android rejects window features requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
        setContentView(R.layout.withdraw_cash_layout);
    	shp = new SharePre(WithDrawCashActivity.this,"LOGINED",PublicMsg.MODE);
        ActionBarText = (TextView) findViewById(R.id.actionbarText).findViewById(R.id.content_text);
        ActionBarText.setText("我要取钱");
		Actionbar_Icon_imageView = (ImageView) findViewById(R.id.actionbarText).findViewById(R.id.custon_actionbar_right_icon);
		Actionbar_Icon_imageView.setVisibility(View.VISIBLE);
		Actionbar_Icon_imageView.setImageResource(R.drawable.actionbar_icon_getmoneys);
		Actionbar_Icon_imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(WithDrawCashActivity.this, User_WithdrawList_Avtivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);				
			}
		});
		// Inflated before setupViews, which looks up every form view inside detail_view rather
		// than the activity layout.
		detail_view = LayoutInflater.from(WithDrawCashActivity.this).inflate(R.layout.withdraw_cash_detail, null);
		mPullScrollView = (PullToRefreshScrollView) findViewById(R.id.refresh_scrollview);
		mPullScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>()
				{
					  @Override
					  public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView)
					  {
						  getWithDrawInfoJson("withdrawinfo", PublicMsg.userid);
					  }

					  @Override
					  public void onPullUpToRefresh(
					    PullToRefreshBase<ScrollView> refreshView)
					  {

					  }
				});
		mScrollView = mPullScrollView.getRefreshableView();
		mScrollView.addView(detail_view);
		// getWithDrawInfoJson is called only from the pull-down listener, so this programmatic
		// refresh is what loads the withdraw info when the screen opens.
		mPullScrollView.doPullRefreshing(true, 500);
		setLastUpdateTime();
		setupViews();
	}
	private void setupViews() {
		bank_card_value = (TextView) detail_view.findViewById(R.id.bank_card_value);
		bank_card_value.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				showSpinWindow();
			}
		});
		holdCount = (TextView) detail_view.findViewById(R.id.holdCount);
		usemoney = (TextView) detail_view.findViewById(R.id.usemoney);
		desc = (TextView) detail_view.findViewById(R.id.desc);//提现说明
		wish_get_money = (EditText) detail_view.findViewById(R.id.wish_get_money);//打算取出多少钱
		real_get_money = (TextView) detail_view.findViewById(R.id.real_get_money);//折算后到帐多少钱
		pay_code = (EditText) detail_view.findViewById(R.id.pay_code);
		getMoneyButton = (Button) detail_view.findViewById(R.id.getMoneyButton);
		fee = (TextView) detail_view.findViewById(R.id.fee);//提现手续费
		BankName=this.getResources().getStringArray(R.array.bankname);//银行卡名称
		mSpinerPopWindow = new SpinerPopWindow(WithDrawCashActivity.this);
		// Hands the popup the card list, which is still empty here; the cards arrive later through
		// getMyBankCardJson.
		mSpinerPopWindow.refreshData(bankcardList, 0);
		mSpinerPopWindow.setItemListener(this);
		getMoneyButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Submits only when a card label, an amount and a pay password are all non-empty;
				// otherwise a warning toast is shown.
				if(bank_card_value.getText().toString().length()>0
						&&wish_get_money.getText().toString().length()>0
						&&pay_code.getText().toString().length()>0){
					WithDrawMoneyJson("Withdraw",PublicMsg.userid,wish_get_money.getText().toString(),selectedBankID,pay_code.getText().toString());	
				}else{
					ToastUtil.WarnImageToast(WithDrawCashActivity.this, "请选择提现银行卡并输入提现金额和支付密码", "short");
				}					
			}
		});
	
		
	}
	@Override
	protected void onResume() {
		// Cleared before each fetch because the response handler appends to the list; without
		// this, every resume would add the cards again.
		if(bankcardList != null && bankcardList.size() > 0 ){
			bankcardList.clear();
		}
		getMyBankCardJson("BankcardList",PublicMsg.userid,"0","1000");
		super.onResume();
		 Log.i("TAG", "onResume called.");  
	}

	/**
	 * Linear search of PublicMsg.bankCode for the card type, e.g. a match at bankCode[2] returns
	 * 2. With no match it falls back to 0, so unknown types show BankName[0].
	 */
	private Integer getPositionByCardType(String cardType){
		Integer bankPosition = 0 ;
		String[] bankType = PublicMsg.bankCode;
		for(int i = 0 ;i < bankType.length ; i++){
			if(cardType.equals(bankType[i])){
				bankPosition = i;
				break;
			}
		}
		return bankPosition;
	}
	/**
	 * The spinner position is taken as one-based: pos 1 selects bankcardList[0] and BankID[0]. A
	 * pos of 0 returns without changing the selection.
	 */
	private void setSelectedBankCard(int pos) {
		if(pos-1 <0 || pos-1 > bankcardList.size() )return;
		String value = bankcardList.get(pos-1);
		bank_card_value.setText(value);
		selectedBankID = BankID[pos-1];
	}
	private void showSpinWindow() {
		Log.e("", "showSpinWindow");
		mSpinerPopWindow.setWidth(bank_card_value.getWidth());
		mSpinerPopWindow.showAsDropDown(bank_card_value);
	}
	@Override
	public void onItemClick(int pos) {		
		setSelectedBankCard(pos);
	}
	/**
	 * 我的银行卡列表
	 */
	private void getMyBankCardJson(String Method_Name,String userid,String offset,String Size){		
		// Fixed offset "0" and size "1000" ask for the whole card list in a single page.
		String Url = PublicMsg.BASEURL + Method_Name +"?userid=" + userid + "&offset=" + offset + "&size=" + Size;
		Log.e("Url:",Url);			
		
		JsonObjectRequest request = new JsonObjectRequest(Url, null, new Listener<JSONObject>(){
			
			@Override
			public void onNetworking() {
			}
			@Override
			public void onUsedCache() {
			}
			@Override
			public void onSuccess(JSONObject response) {
				try {
					JSONObject test;
					if(response.getBoolean("result")){
						try {
							// Sized to the returned array, so each reload replaces BankID entirely
							// while bankcardList is only appended to.
							BankID = new String[response.getJSONArray("data").length()];//ID
							for(int i = 0 ; i < response.getJSONArray("data").length() ; i++){
								try {
									 test = response.getJSONArray("data").getJSONObject(i);
									 int bankNamePosition = getPositionByCardType(test.getString("cardtype"));
									 BankID[i] = test.getString("id");//提现卡ID
									 // Numbers of four or fewer trimmed characters are shown
									 // whole. Longer ones show their last four, e.g.
									 // "6222020012345678" becomes "(尾号:5678)".
									 if(test.getString("cardno").trim().length()<=4){
										 bankcardList.add(BankName[bankNamePosition]+"(尾号:"+test.getString("cardno")+")");	
									 }else{
										 bankcardList.add(BankName[bankNamePosition]+
												 "(尾号:"+test.getString("cardno").trim().substring(test.getString("cardno").trim().length()-4, test.getString("cardno").trim().length())+")");
									 }									
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}						
						} catch (JSONException e) {
							e.printStackTrace();
						}	
					}else {
						// On a false result the server's "data" field holds the message text,
						// shown as an error toast.
						ToastUtil.ErrorImageToast(WithDrawCashActivity.this, response.getString("data"), "short");
					}	
				} catch (JSONException e) {
					e.printStackTrace();
				}				
			}
			@Override
			public void onError(NetroidError error) {
				ToastUtil.ErrorImageToast(WithDrawCashActivity.this, getResources().getString(R.string.newWork_error), "show");
			}
		});
		// The header value is MD5.GetMD5Code of "SNO:SECRET" from the LOGINED preferences, with
		// empty strings for missing keys.
		request.addHeader("Authorization", MD5.GetMD5Code(shp.getString("SNO", "")+":"+shp.getString("SECRET", "")));
		request.setForceUpdate(true);
		request.setCacheExpireTime(TimeUnit.MINUTES, 10);
		Netroid.mRequestQueue.add(request);
	}
	/**
	 * 取现说明，可取现金额
	 */
	private void getWithDrawInfoJson(String Method_Name,String userid){	
		// Only the user ID is sent; the response carries balance, usable amount, fee and
		// description.
		String Url = PublicMsg.BASEURL + Method_Name +"?userid=" + userid ;		
		Log.e("Url:",Url);			
		JsonObjectRequest request = new JsonObjectRequest(Url, null, new Listener<JSONObject>(){			
			@Override
			public void onNetworking() {
			}
			@Override
			public void onUsedCache() {
			}
			@Override
			public void onSuccess(JSONObject response) {
				try {
					JSONObject test;
					if(response.getBoolean("result")){
						try {
							test = response.getJSONObject("data");	
							holdCount.setText(test.getString("money"));
							// A usable amount of "0" leaves the view's existing text unchanged,
							// and so does an empty description.
							if(!test.getString("usemoney").equals("0")){
								usemoney.setText(test.getString("usemoney"));
							}						
							fee.setText(Html.fromHtml("<font color='red'>*</font>提现手续费："+test.getString("fee")+"元"));
							if(test.getString("desc").length() > 0){
								desc.setText(test.getString("desc"));
							}
							// Parsed again as an int for arithmetic, while the fee label above
							// shows the raw string.
							feeint = test.getInt("fee");
							// Added on every successful info response. Each watcher reads the
							// field feeint when it runs, so the net amount always uses the latest
							// fee.
							wish_get_money.addTextChangedListener(new TextWatcher() {					
								@Override
								public void onTextChanged(CharSequence s, int start, int before, int count) {
									if(wish_get_money != null 
											&& !wish_get_money.getText().toString().equals("") 
											&& wish_get_money.getText().toString().length() > 0)
									{						
										// BigDecimal keeps amounts with any number of digits or
										// decimals exact, e.g. "100.5" stays 100.5.
										java.math.BigDecimal wish_get_money_count =new java.math.BigDecimal(wish_get_money.getText().toString()); // 位数多也不越界
										// Net amount = typed amount − fee, e.g. 100.5 − 2 gives
										// "98.5". It can go negative when the amount is below the
										// fee.
										real_get_money.setText(""+wish_get_money_count.subtract(java.math.BigDecimal.valueOf(feeint)));
									}
								}
								@Override
								public void beforeTextChanged(CharSequence s, int start, int count, int after) {
								}
								@Override
								public void afterTextChanged(Editable s) {
								}
							});
						} catch (JSONException e) {
							e.printStackTrace();
						}	
						// Ends the pull-down animation and stamps the label, even when a field
						// inside "data" failed to parse.
						mPullScrollView.onPullDownRefreshComplete();
						setLastUpdateTime();
					}else {
						ToastUtil.ErrorImageToast(WithDrawCashActivity.this, response.getString("data"), "short");
						mPullScrollView.onPullDownRefreshComplete();
						setLastUpdateTime();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}

			@Override
			public void onError(NetroidError error) {
				ToastUtil.ErrorImageToast(WithDrawCashActivity.this, getResources().getString(R.string.newWork_error), "show");
				mPullScrollView.onPullDownRefreshComplete();
				setLastUpdateTime();
			}
		});
		request.addHeader("Authorization", MD5.GetMD5Code(shp.getString("SNO", "")+":"+shp.getString("SECRET", "")));
		request.setForceUpdate(true);
		request.setCacheExpireTime(TimeUnit.MINUTES, 20);
		Netroid.mRequestQueue.add(request);
	}
	/**
	 * 提现
	 */
	private void WithDrawMoneyJson(String Method_Name,String userid,String money,String bankcardid,String paypass){		
		// Only the amount is URI-encoded. The pay password travels in the request body built by
		// Netroid.body, not in the URL.
		String Url = PublicMsg.BASEURL + Method_Name +"?userid=" + userid+"&money="+Uri.encode(money)+"&bankcardid="+bankcardid;		
		JsonObjectRequest request = new JsonObjectRequest(Url, Netroid.body("paypass", paypass), new Listener<JSONObject>(){			
			@Override
			public void onNetworking() {
			}
			@Override
			public void onUsedCache() {
			}
			@Override
			public void onSuccess(JSONObject response) {
				try {
					if(response.getBoolean("result")){
						// On success the form and selectedBankID are reset together. A new pull
						// refresh is then started, so the balance and fee reload, while the card
						// list stays as loaded.
						bank_card_value.setText("");
						selectedBankID = "";
						wish_get_money.setText("");
						real_get_money.setText("");
						pay_code.setText("");
						mPullScrollView.doPullRefreshing(true, 500);
						ToastUtil.RightImageToast(WithDrawCashActivity.this, response.getString("data"), "short");
					}else {						
						ToastUtil.ErrorImageToast(WithDrawCashActivity.this, response.getString("data"), "short");
						// Stops any refresh still in progress and updates the timestamp, so the
						// pull view does not stay in its loading state.
						mPullScrollView.onPullDownRefreshComplete();
						setLastUpdateTime();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}

			@Override
			public void onError(NetroidError error) {
				ToastUtil.ErrorImageToast(WithDrawCashActivity.this, getResources().getString(R.string.newWork_error), "show");
				mPullScrollView.onPullDownRefreshComplete();
				setLastUpdateTime();
			}
		});
		request.addHeader("Authorization", MD5.GetMD5Code(shp.getString("SNO", "")+":"+shp.getString("SECRET", "")));
		request.setForceUpdate(true);
		request.setCacheExpireTime(TimeUnit.MINUTES, 20);
		Netroid.mRequestQueue.add(request);
	}
	/**
	 * Labels the pull view with the current time as month-day hours:minutes.
	 */
	private void setLastUpdateTime()
	{
		String text = formatDateTime(System.currentTimeMillis());
		mPullScrollView.setLastUpdatedLabel(text);
	}
	private String formatDateTime (long time)
	{
		// A time of 0 gives an empty label instead of a formatted epoch date.
		if (0 == time)
		{
			return "";
		}
		return mDateFormat.format(new Date(time));
	}

}
