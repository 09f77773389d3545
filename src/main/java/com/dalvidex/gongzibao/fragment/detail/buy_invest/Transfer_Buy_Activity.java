/*
 * Shows one transferred claim passed in through Intent extras and places a buy order for it.
 * onCreate fills the labels from the extras, and the amount field's watcher enables or disables
 * the order button. A click passes the typed amount, or the minimum amount if the field is empty,
 * to OrderMethod. OrderMethod sends a signed GET request through the shared Netroid queue. On
 * success it opens the trade detail screen with the returned trade id; otherwise it shows a toast
 * with the error.
 */
package com.dalvidex.gongzibao.fragment.detail.buy_invest;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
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
import com.dalvidex.gongzibao.public_message.PublicMsg;
import com.dalvidex.gongzibao.tools.MD5;
import com.dalvidex.gongzibao.tools.SharePre;
import com.dalvidex.gongzibao.tools.ToastUtil;
import com.dalvidex.gongzibao.widget.ClearEditText;

import java.util.concurrent.TimeUnit;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class Transfer_Buy_Activity extends SwipeBackActivity{
	private TextView ActionBarText ;
	private TextView project_name ;
	private String project_name_text ;
	private String period_time_text ;
	private TextView period_time ;
	
	private String minquota_text ;
	private TextView minquota_textview ;
	private String maxquota_text ;
	private TextView maxquota_textview ;
	private TextView buy_moneys;
	private Button caculateButton;
	private ClearEditText input_money;
	private SharePre shp;
	
	private String Listid;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView adds content, so this call comes
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.transfer_buy_layout);
		
		// Holds the login credentials that OrderMethod later signs each request with.
		shp=new SharePre(this, "LOGINED", PublicMsg.MODE);
		// The title view sits inside the included action bar layout, so it is looked up in two
		// steps.
		ActionBarText = (TextView) findViewById(R.id.actionbarText).findViewById(R.id.content_text);
		ActionBarText.setText("购买转让债权");
		
		// A missing extra gives null, which string concatenation below shows as the text "null".
		project_name_text=getIntent().getStringExtra("project_name");
		period_time_text=getIntent().getStringExtra("period_time_text");
		minquota_text=getIntent().getStringExtra("minquota");
		maxquota_text=getIntent().getStringExtra("maxquota");
		Listid=getIntent().getStringExtra("listid");
		
		project_name = (TextView) findViewById(R.id.title);
		minquota_textview = (TextView) findViewById(R.id.minquota_textview);
		maxquota_textview = (TextView) findViewById(R.id.maxquota_textview);
		period_time = (TextView) findViewById(R.id.period_time_text);
		
		project_name.setText(project_name_text);
		minquota_textview.setText("起投金额:￥"+minquota_text);
		maxquota_textview.setText("最大投资金额为:￥"+maxquota_text);
		period_time.setText("理财期限:"+period_time_text);
		buy_moneys=(TextView) findViewById(R.id.buy_moneys);
		buy_moneys.setText("￥"+minquota_text);
		
		caculateButton=(Button) findViewById(R.id.caculateButton);
		input_money=(ClearEditText) findViewById(R.id.input_money);
		input_money.setHint("起投金额:￥"+minquota_text);
		// The button starts enabled even though the field is empty, so the user can order the
		// minimum amount at once. The watcher only disables it after text is typed and then
		// cleared.
		caculateButton.setBackgroundDrawable(getResources()
				.getDrawable(R.drawable.guide_btn_blue));
		caculateButton.setEnabled(true);
		
		input_money.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The order button is only usable while an amount is entered
				if(input_money.getText().toString().length()>0){
					caculateButton.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.guide_btn_blue));
					caculateButton.setEnabled(true);
				}else{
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
		
		caculateButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// 下单填的金额，没填时按起投金额
				OrderMethod("Order", PublicMsg.userid,Listid, input_money.getText().length() > 0 ? input_money.getText().toString() : minquota_text);
			}
		});
	}

	private void OrderMethod(String MethodName,String userid,String listid,String money) {
		// Parameters are joined in as they are; for example Order, 7, 12 and 500 give BASEURL +
		// "Order?userid=7&listid=12&money=500".
		String urlString = PublicMsg.BASEURL + MethodName+"?userid="+userid+"&listid="+listid+"&money="+money;
		Log.e("SmsRegisterActivity", urlString);
		JsonObjectRequest request = new JsonObjectRequest(urlString, null,
				new Listener<JSONObject>() {

					@Override
					public void onSuccess(JSONObject response) {
						try {
							// A reply without "result", or without "data.tradeid" on success,
							// throws here and only prints a stack trace.
							boolean result = response.getBoolean("result");
							Log.e("result",String.valueOf(result));
							if (result) {
								String tradeid=response.getJSONObject("data").getString("tradeid");
								Intent intent=new Intent();
								intent.setClass(Transfer_Buy_Activity.this,Invest_Buy_Trade_Detail_Activity.class);
								intent.putExtra("tradeid", tradeid);
								startActivity(intent);
								overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
								
							} else {
								// On failure the server's "data" field is read as a message string
								// and shown as the error.
								ToastUtil.ErrorImageToast(Transfer_Buy_Activity.this,response.getString("data"),"short");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onError(NetroidError error) {
						ToastUtil.ErrorImageToast(Transfer_Buy_Activity.this,getResources().getString(R.string.newWork_error),"short");
					}
				});
		// The server authenticates the order with this header: the MD5 of "SNO:SECRET", taken from
		// the LOGINED preferences.
		request.addHeader("Authorization",MD5.GetMD5Code(shp.getString("SNO", "")+":"+shp.getString("SECRET", "")));
		// Forcing an update with zero cache lifetime makes each order reach the server instead of
		// reusing a cached reply.
		request.setForceUpdate(true);
		request.setCacheExpireTime(TimeUnit.MINUTES, 0);
		// The request runs asynchronously on the application-wide queue, and the result arrives
		// through the listener above.
		Netroid.mRequestQueue.add(request);
	}
}
