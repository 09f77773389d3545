/*
 * Runs the SMS-verification step of password recovery: the user enters a phone number, requests a
 * code, types the code, then sends number and code to the server for checking. Two text watchers
 * keep the two buttons' look and clickability in step with whether each field is empty. Requesting
 * a code starts a shared countdown timer, and failed requests cancel it. A successful check opens
 * FindPasswordActivity with the verified number and code. The countdown timer is the only state
 * shared across callbacks: both request paths, the timer's own callbacks and onDestroy touch it
 * and the SMS button.
 */
package com.dalvidex.gongzibao.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.net.Uri;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.request.JsonObjectRequest;
import com.dalvidex.gongzibao.R;
import com.dalvidex.gongzibao.application.Netroid;
import com.dalvidex.gongzibao.public_message.PublicMsg;
import com.dalvidex.gongzibao.tools.ToastUtil;
import com.dalvidex.gongzibao.widget.ClearEditText;

import java.util.concurrent.TimeUnit;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工资宝Android版
 * 找回密码短信验证
 * @Title: SmsFindPasswordActivity.java
 */

public class SmsFindPasswordActivity extends SwipeBackActivity {
	
	private TextView ActionBarText;
	/**
	 * Both fields are read by both watchers and both click handlers, so each handler decides from
	 * the current text of the two fields, not only the one that changed.
	 */
	private ClearEditText phone_num,sms_code;
	private Intent mIntent;
	private Button get_sms_btn,check_phone_btn;
	/**
	 * Created once in onCreate and reused; each successful tap of the SMS button restarts the same
	 * timer.
	 */
	private MyCount mc;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Window features must be requested before content is set, which is why this comes ahead
		// of setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sms_register_layout);
		
		ActionBarText = (TextView) findViewById(R.id.actionbarText).findViewById(R.id.content_text);
		ActionBarText.setText("找回密码");
		get_sms_btn = (Button) findViewById(R.id.get_sms_btn);
		phone_num = (ClearEditText) findViewById(R.id.phone_num);
		sms_code = (ClearEditText) findViewById(R.id.sms_code);
		check_phone_btn = (Button) findViewById(R.id.check_phone_btn);
		// Both fields start empty, so both buttons start disabled; the text watchers are the only
		// code here that enables them.
		check_phone_btn.setClickable(false);
		get_sms_btn.setClickable(false);
		// 60 000 ms total with 1 000 ms ticks gives about sixty per-second updates of the SMS
		// button label.
		mc = new MyCount(60000,1000);
		
		/**
		 * 手机号码输入监听
		 */
		phone_num.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				// The four branches cover every empty/non-empty combination. The SMS button is
				// enabled whenever the phone field has text, while the next button needs both
				// fields filled. For example, phone "138..." with an empty code gives an enabled
				// SMS button and a grey, unclickable next button.
				if(phone_num.getText().toString().length()!=0 && sms_code.getText().toString().length()!=0){
					
					get_sms_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.guide_btn_blue));
					// Padding is set again because replacing a view's background drawable can
					// replace its padding with the drawable's own.
					get_sms_btn.setPadding(5, 5, 5, 5);
					get_sms_btn.setClickable(true);
					check_phone_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.guide_btn_blue));
					check_phone_btn.setClickable(true);
					
				}else if(phone_num.getText().toString().length()==0 && sms_code.getText().toString().length()!=0){
					
					get_sms_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.v5_0_1_guide_blue_gray));
					get_sms_btn.setPadding(5, 5, 5, 5);
					get_sms_btn.setClickable(false);
					check_phone_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.v5_0_1_guide_blue_gray));
					check_phone_btn.setClickable(false);
					
				}else if(phone_num.getText().toString().length()!=0 && sms_code.getText().toString().length()==0){
					
					get_sms_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.guide_btn_blue));
					get_sms_btn.setPadding(5, 5, 5, 5);
					get_sms_btn.setClickable(true);
					check_phone_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.v5_0_1_guide_blue_gray));
					check_phone_btn.setClickable(false);
					
				}else if(phone_num.getText().toString().length()==0 && sms_code.getText().toString().length()==0){
					
					get_sms_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.v5_0_1_guide_blue_gray));
					get_sms_btn.setPadding(5, 5, 5, 5);
					get_sms_btn.setClickable(false);
					check_phone_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.v5_0_1_guide_blue_gray));
					check_phone_btn.setClickable(false);
					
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
		
		/**
		 * 验证码输入监听
		 */
		sms_code.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				// Same enable rules as the phone watcher, but without reapplying padding after the
				// background change.
				if(phone_num.getText().toString().length()!=0 && sms_code.getText().toString().length()!=0){
					
					get_sms_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.guide_btn_blue));
					get_sms_btn.setClickable(true);
					check_phone_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.guide_btn_blue));
					check_phone_btn.setClickable(true);
					
				}else if(phone_num.getText().toString().length()==0 && sms_code.getText().toString().length()!=0){
					
					get_sms_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.v5_0_1_guide_blue_gray));
					get_sms_btn.setClickable(false);
					check_phone_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.v5_0_1_guide_blue_gray));
					check_phone_btn.setClickable(false);
					
				}else if(phone_num.getText().toString().length()!=0 && sms_code.getText().toString().length()==0){
					
					get_sms_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.guide_btn_blue));
					get_sms_btn.setClickable(true);
					check_phone_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.v5_0_1_guide_blue_gray));
					check_phone_btn.setClickable(false);
					
				}else if(phone_num.getText().toString().length()==0 && sms_code.getText().toString().length()==0){
					
					get_sms_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.v5_0_1_guide_blue_gray));
					get_sms_btn.setClickable(false);
					check_phone_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.v5_0_1_guide_blue_gray));
					check_phone_btn.setClickable(false);
					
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
		
		/**
		 * 获取验证码
		 */
		get_sms_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				// The length test uses trimmed text, but the regex and the request use the raw
				// text, so any surrounding spaces must also pass PublicMsg.telRegex.
				if (phone_num.getText().toString().trim().length() == 0) {
					ToastUtil.WarnImageToast(SmsFindPasswordActivity.this, "请先填写手机号","short");
				} else if (phone_num.getText().toString().trim().length() >= 11 && phone_num.getText().toString().matches(PublicMsg.telRegex)) {
					// The countdown starts before the request is sent, so the button locks at
					// once; the error callback and the matching-message branch in getSmsCode
					// cancel it and unlock the button.
					mc.start();
					getSmsCode("SendSms", phone_num.getText().toString(),"reset");
				} else {
					ToastUtil.WarnImageToast(SmsFindPasswordActivity.this,"手机格式不正确","short");
				}
			}
		});
		
		/**
		 * 下一步
		 */
		check_phone_btn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				
				// The keyboard is hidden before validation so that the toasts are not covered by
				// it.
				hideSoftKeyboard();
				
				if (phone_num.getText().toString().trim().length() == 0) {
					ToastUtil.WarnImageToast(SmsFindPasswordActivity.this, "请先填写手机号","short");
				} else if (sms_code.getText().toString().trim().length() == 0) {
					ToastUtil.WarnImageToast(SmsFindPasswordActivity.this, "请输入验证码","short");
				} else if (phone_num.getText().toString().trim().length() >= 11 && phone_num.getText().toString().matches(PublicMsg.telRegex)) {
					String Phone_Num = phone_num.getText().toString();
					String Sms_Code = sms_code.getText().toString();
					// The number is sent exactly as typed, with the type fixed to "reset" inside
					// checkSmsCode.
					checkSmsCode("verifymobile",Phone_Num,Sms_Code);
				} else {
					ToastUtil.WarnImageToast(SmsFindPasswordActivity.this, "手机格式不正确","short");
				}
			}
		});
		
	}
	
	/**
	 * @Title: getSmsCode
	 * @Description: 短信验证码获取
	 * @param MethodName 获取短信方法
	 * @param phoneNum 手机号
	 * @param type 短信类型
	 */
	private void getSmsCode(String MethodName, String phoneNum,String type){
		
		// The phone number goes into the query string unencoded; callers only pass numbers that
		// already matched the phone regex.
		String url = PublicMsg.BASEURL + MethodName + "?mobile=" + phoneNum + "&type=" + type;
		JsonObjectRequest mJsonObjectRequest = new JsonObjectRequest(url, null,
				new Listener<JSONObject>() {
					@Override
					public void onSuccess(JSONObject response) {
						try {
							// Whatever text the server puts in "data" is shown as a success-style
							// toast, even when it reports a problem.
							ToastUtil.RightImageToast(SmsFindPasswordActivity.this,response.getString("data"), "short");
							Log.e("返回值", response.getString("data"));
							// Only an exact match with this message after trimming stops the
							// countdown early and re-enables the button. Any other text leaves the
							// 60-second lock running.
							if(response.getString("data").trim().equals("手机号已存在！")){
								mc.cancel();
								get_sms_btn.setText("获取验证码");
								get_sms_btn.setClickable(true);
							}
						} catch (JSONException e) {
							// A missing "data" key ends up here; the user sees no toast and the
							// countdown keeps running.
							e.printStackTrace();
						}
					}

					@Override
					public void onError(NetroidError error) {
						ToastUtil.ErrorImageToast(SmsFindPasswordActivity.this,getResources().getString(R.string.newWork_error),"short");
						mc.cancel();
						get_sms_btn.setText("获取验证码");
						get_sms_btn.setClickable(true);
					}
		});
		// Forced update plus a zero-minute cache expiry makes each tap produce a real server call
		// instead of reusing an earlier response.
		mJsonObjectRequest.setForceUpdate(true);
		mJsonObjectRequest.setCacheExpireTime(TimeUnit.MINUTES, 0);
		Netroid.mRequestQueue.add(mJsonObjectRequest);
		
	}
	
	/**
	 * @Title: checkSmsCode
	 * @Description: 验证短信验证码有效性
	 * @param MethodName 验证短信方法
	 * @param phoneNum 手机号码
	 * @param smsCode 验证码
	 */
	private void checkSmsCode(String MethodName, final String phoneNum,final String smsCode){
		
		// The code is user-typed, so it is percent-encoded; for example, "12 3" becomes "12%203".
		// The number has already passed the phone regex.
		String url = PublicMsg.BASEURL + MethodName + "?mobile=" + phoneNum + "&code=" + Uri.encode(smsCode) + "&type=reset";
		// 日志中不输出验证码
		Log.e("SmsRegisterActivity",PublicMsg.BASEURL + MethodName);
		JsonObjectRequest mJsonObjectRequest = new JsonObjectRequest(url, null,
				new Listener<JSONObject>() {
					@Override
					public void onSuccess(JSONObject response) {
						try {
							// A response without a boolean "result" throws JSONException; that is
							// only logged, and no toast or navigation happens.
							boolean result = response.getBoolean("result");
							if(result){
								ToastUtil.RightImageToast(SmsFindPasswordActivity.this,response.getString("data"), "short");
								// phoneNum and smsCode are final parameters captured by this
								// callback, which is how the verified values reach the bundle.
								mIntent = new Intent(SmsFindPasswordActivity.this,FindPasswordActivity.class);
								Bundle bundle = new Bundle();  
								// 传下去的是验证过的号码和验证码，不是此刻输入框里的
								bundle.putString("phone_num", phoneNum); 
								bundle.putString("sms_code", smsCode);
								mIntent.putExtras(bundle);
								startActivity(mIntent);
								// Calling this right after startActivity makes the slide
								// animations apply to that transition.
								overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
							}else{
								ToastUtil.ErrorImageToast(SmsFindPasswordActivity.this,response.getString("data"),"short");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onError(NetroidError error) {
						// A network failure on the check also cancels the SMS countdown and
						// unlocks the SMS button, so the user can request a fresh code at once.
						ToastUtil.ErrorImageToast(SmsFindPasswordActivity.this,getResources().getString(R.string.newWork_error),"short");
						mc.cancel();
						get_sms_btn.setText("获取验证码");
						get_sms_btn.setClickable(true);
					}
		});
		mJsonObjectRequest.setForceUpdate(true);
		mJsonObjectRequest.setCacheExpireTime(TimeUnit.MINUTES, 0);
		Netroid.mRequestQueue.add(mJsonObjectRequest);
		
	}

	@Override
	protected void onDestroy() {
		// Cancelling here stops ticks from reaching the button after the activity is destroyed.
		mc.cancel();
		super.onDestroy();
	}
	
	/**
	 * @Title: hideSoftKeyboard
	 * @Description: 隐藏软键盘
	 */
	private void hideSoftKeyboard(){  
	    // getCurrentFocus supplies the window token, so this relies on some view in the activity
	    // holding focus when the next button is tapped.
	    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
	    imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	/**
	 * @ClassName: MyCount
	 * @Description: 短信验证码倒计时
	 */
	class MyCount extends CountDownTimer {    
		
		public MyCount(long millisInFuture, long countDownInterval) {    
            super(millisInFuture, countDownInterval);    
        }    
  
        @Override    
        public void onFinish() {    
            // The timer ran its full 60 seconds, so the button gets its original label back and a
            // new code can be requested.
            get_sms_btn.setText("获取验证码");   
            get_sms_btn.setClickable(true);
        }   
        @Override    
        public void onTick(long millisUntilFinished) {    
        	// Clickability is forced off on every tick because the text watchers can re-enable the
        	// button while the countdown runs. Seconds are found by integer division, so 59 990 ms
        	// left shows as "59秒".
        	get_sms_btn.setClickable(false);
        	get_sms_btn.setText(millisUntilFinished / 1000 + "秒");
        }    
    }  
}
