/*
 * Runs a phone-verification screen: the user enters a phone number, asks the server to text a
 * code, then sends number and code back for checking, and on success opens RegisterActivity
 * carrying both. Two text watchers decide, from which fields are empty, how the two buttons look
 * and whether they are clickable. The send button starts the MyCount countdown and a GET request,
 * and the server reply or a network error may cancel that countdown. The timer mc and get_sms_btn
 * are shared by the watchers, the timer callbacks and both network callbacks, and onDestroy
 * cancels the timer.
 */
package com.dalvidex.gongzibao.login;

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

public class SmsRegisterActivity extends SwipeBackActivity {

	/**
	 * Single 60-second timer built in onCreate and reused for every send; it is cancelled from
	 * both network callbacks and from onDestroy.
	 */
	private MyCount mc;
	private Button get_sms_btn;
	private ClearEditText phone_num, sms_code;
	private TextView ActionBarText;
	private Button check_phone_btn;
	/**
	 * Only assigned when the server confirms the code.
	 */
	private Intent mIntent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// 使窗口没有Title
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.sms_register_layout);

		// The title TextView lives inside the included action-bar layout, so it is looked up
		// through that container.
		ActionBarText = (TextView) findViewById(R.id.actionbarText)
				.findViewById(R.id.content_text);
		ActionBarText.setText("验证手机");

		get_sms_btn = (Button) findViewById(R.id.get_sms_btn);
		phone_num = (ClearEditText) findViewById(R.id.phone_num);
		sms_code = (ClearEditText) findViewById(R.id.sms_code);
		check_phone_btn = (Button) findViewById(R.id.check_phone_btn);

		check_phone_btn.setClickable(false);
		get_sms_btn.setClickable(false);

		// 60000 ms total with a 1000 ms interval gives roughly one onTick per second for a minute,
		// then onFinish.
		mc = new MyCount(60000, 1000);

		phone_num.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Decision table on raw, untrimmed lengths. Phone empty: both buttons grey. Phone
				// filled but code empty: send enabled, verify grey. Both filled: both enabled.
				// Example: typing "1" into an empty phone field with no code gives lengths 1 and
				// 0, so the second branch runs. A field holding only spaces counts as filled here;
				// the click handlers trim and catch it.
				if (phone_num.getText().toString().length() == 0
						|| sms_code.getText().toString().length() == 0) {
					if (phone_num.getText().toString().length() == 0
							&& sms_code.getText().toString().length() != 0) {
						get_sms_btn.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.v5_0_1_guide_blue_gray));
						// Setting a background drawable can replace the view's padding with the
						// drawable's own, so the 5-pixel padding is reapplied after each swap.
						get_sms_btn.setPadding(5, 5, 5, 5);

						get_sms_btn.setClickable(false);

						check_phone_btn
								.setBackgroundDrawable(getResources()
										.getDrawable(
												R.drawable.v5_0_1_guide_blue_gray));
						check_phone_btn.setClickable(false);
					} else if (phone_num.getText().toString().length() != 0
							&& sms_code.getText().toString().length() == 0) {
						get_sms_btn.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.guide_btn_blue));
						get_sms_btn.setPadding(5, 5, 5, 5);
						get_sms_btn.setClickable(true);

						check_phone_btn
								.setBackgroundDrawable(getResources()
										.getDrawable(
												R.drawable.v5_0_1_guide_blue_gray));
						check_phone_btn.setClickable(false);
					} else if (phone_num.getText().toString().length() == 0
							&& sms_code.getText().toString().length() == 0) {
						get_sms_btn.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.v5_0_1_guide_blue_gray));
						get_sms_btn.setPadding(5, 5, 5, 5);
						get_sms_btn.setClickable(false);

						check_phone_btn
								.setBackgroundDrawable(getResources()
										.getDrawable(
												R.drawable.v5_0_1_guide_blue_gray));
						check_phone_btn.setClickable(false);
					}

				} else {
					get_sms_btn.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.guide_btn_blue));
					get_sms_btn.setPadding(5, 5, 5, 5);
					get_sms_btn.setClickable(true);

					check_phone_btn.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.guide_btn_blue));
					check_phone_btn.setClickable(true);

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

		// Mirrors the phone watcher for the code field, since each watcher fires only for its own
		// field; this copy does not reset padding after swapping backgrounds.
		sms_code.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (phone_num.getText().toString().length() == 0
						|| sms_code.getText().toString().length() == 0) {
					if (phone_num.getText().toString().length() == 0
							&& sms_code.getText().toString().length() != 0) {
						get_sms_btn.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.v5_0_1_guide_blue_gray));

						get_sms_btn.setClickable(false);

						check_phone_btn
								.setBackgroundDrawable(getResources()
										.getDrawable(
												R.drawable.v5_0_1_guide_blue_gray));
						check_phone_btn.setClickable(false);
					} else if (phone_num.getText().toString().length() != 0
							&& sms_code.getText().toString().length() == 0) {
						get_sms_btn.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.guide_btn_blue));

						get_sms_btn.setClickable(true);

						check_phone_btn
								.setBackgroundDrawable(getResources()
										.getDrawable(
												R.drawable.v5_0_1_guide_blue_gray));
						check_phone_btn.setClickable(false);
					} else if (phone_num.getText().toString().length() == 0
							&& sms_code.getText().toString().length() == 0) {
						get_sms_btn.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.v5_0_1_guide_blue_gray));

						get_sms_btn.setClickable(false);

						check_phone_btn
								.setBackgroundDrawable(getResources()
										.getDrawable(
												R.drawable.v5_0_1_guide_blue_gray));
						check_phone_btn.setClickable(false);
					}

				} else {
					get_sms_btn.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.guide_btn_blue));

					get_sms_btn.setClickable(true);

					check_phone_btn.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.guide_btn_blue));
					check_phone_btn.setClickable(true);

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

		get_sms_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Trimmed length rejects an empty or blank number. A number is accepted only if it
				// has at least 11 characters and the whole string matches PublicMsg.telRegex.
				if (phone_num.getText().toString().trim().length() == 0) {
					ToastUtil.WarnImageToast(SmsRegisterActivity.this,
							"请先填写手机号", "short");
				} else if (phone_num.getText().toString().trim().length() >= 11
						&& phone_num.getText().toString()
								.matches(PublicMsg.telRegex)) {
					// The countdown starts before the request is queued, so the button locks at
					// once; the callbacks cancel it if the number already exists or the network
					// fails.
					mc.start();

					getSmsCode("SendSms", phone_num.getText().toString());
				} else {
					ToastUtil.WarnImageToast(SmsRegisterActivity.this,
							"手机格式不正确", "short");
				}

			}
		});

		check_phone_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Runs before validation so the keyboard closes whichever branch follows.
				hideSoftKeyboard();

				if (phone_num.getText().toString().trim().length() == 0) {
					ToastUtil.WarnImageToast(SmsRegisterActivity.this,
							"请先填写手机号", "short");
				} else if (sms_code.getText().toString().trim().length() == 0) {
					ToastUtil.WarnImageToast(SmsRegisterActivity.this,
							"请输入验证码", "short");
				} else if (phone_num.getText().toString().trim().length() >= 11
						&& phone_num.getText().toString()
								.matches(PublicMsg.telRegex)) {

					// The untrimmed field text is what gets sent and later passed on.
					String Phone_Num = phone_num.getText().toString();
					String Sms_Code = sms_code.getText().toString();

					checkSmsCode("verifymobile", Phone_Num, Sms_Code);
				} else {
					ToastUtil.WarnImageToast(SmsRegisterActivity.this,
							"手机格式不正确", "short");
				}

			}
		});

	}

	/**
	 * Builds a GET URL of the form BASEURL + MethodName + "?mobile=" + phoneNum. It queues the
	 * request and returns before any reply arrives; results arrive only through the listener.
	 */
	private void getSmsCode(String MethodName, String phoneNum) {
		final Listener<JSONObject> listener = new Listener<JSONObject>() {

			@Override
			public void onSuccess(JSONObject response) {
				try {
					// The server's "data" text is shown as a success toast whatever it says.
					ToastUtil.RightImageToast(SmsRegisterActivity.this,
							response.getString("data"), "short");
					Log.e("返回值", response.getString("data"));

					// An exact match on the trimmed message is the only reply that stops the
					// countdown; any other text leaves the button locked until onFinish.
					if (response.getString("data").trim().equals("手机号已存在！")) {
						// 手机号已存在 重新返回
						mc.cancel();

						get_sms_btn.setText("获取验证码");
						get_sms_btn.setClickable(true);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onError(NetroidError error) {
				ToastUtil.ErrorImageToast(SmsRegisterActivity.this, getResources().getString(R.string.newWork_error),  "short");
				
				// cancel() does not trigger onFinish, so the label and clickability are restored
				// by hand below.
				mc.cancel();
				
				get_sms_btn.setText("获取验证码");
				get_sms_btn.setClickable(true);
			}

		};

		String url = PublicMsg.BASEURL + MethodName + "?mobile=" + phoneNum;

		// GET请求
		final JsonObjectRequest getRequest = new JsonObjectRequest(url, null,
				listener);
		// 是否 强制更新 true为跳过http缓存
		getRequest.setForceUpdate(true);
		// 设置本地缓存过期时间
		getRequest.setCacheExpireTime(TimeUnit.MINUTES, 0);

		Netroid.mRequestQueue.add(getRequest);
	}

	/**
	 * Sends number and code to the server, and opens RegisterActivity only when the reply's
	 * "result" is true.
	 */
	private void checkSmsCode(String MethodName, final String phoneNum, final String smsCode) {
		final Listener<JSONObject> listener = new Listener<JSONObject>() {

			@Override
			public void onSuccess(JSONObject response) {
				try {

					// A missing or non-boolean "result" throws JSONException, caught below, so
					// nothing is shown and the screen stays put.
					boolean result = response.getBoolean("result");
					if (result) {

						ToastUtil.RightImageToast(SmsRegisterActivity.this,
								response.getString("data"), "short");

						mIntent = new Intent(SmsRegisterActivity.this,
								RegisterActivity.class);
						Bundle bundle = new Bundle();
						// 传下去的是验证过的号码和验证码，不是此刻输入框里的
						bundle.putString("phone_num", phoneNum);
						bundle.putString("sms_code", smsCode);
						mIntent.putExtras(bundle);

						// This activity is not finished here, so going back from RegisterActivity
						// returns to it.
						startActivity(mIntent);
						overridePendingTransition(R.anim.slide_in_left,
								R.anim.slide_out_right);
					} else {
						// On false, the server's message is shown as an error and both fields keep
						// their text for another try.
						ToastUtil.ErrorImageToast(SmsRegisterActivity.this,
								response.getString("data"), "short");
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onError(NetroidError error) {
				ToastUtil.ErrorImageToast(SmsRegisterActivity.this, getResources().getString(R.string.newWork_error),  "short");
				
				// A network failure while verifying also resets the send-code countdown and
				// button.
				mc.cancel();
				
				get_sms_btn.setText("获取验证码");
				get_sms_btn.setClickable(true);
			}

		};

		// Only the code is URI-encoded; for example a code "12 3" is sent as "12%203".
		String url = PublicMsg.BASEURL + MethodName + "?mobile=" + phoneNum
				+ "&code=" + Uri.encode(smsCode);
		// 不记录验证码
		Log.e("SmsRegisterActivity", PublicMsg.BASEURL + MethodName);
		// GET请求
		final JsonObjectRequest getRequest = new JsonObjectRequest(url, null,
				listener);
		// 是否 强制更新 true为跳过http缓存
		getRequest.setForceUpdate(true);
		// 设置本地缓存过期时间
		getRequest.setCacheExpireTime(TimeUnit.MINUTES, 0);

		Netroid.mRequestQueue.add(getRequest);
	}

	/**
	 * Inner, non-static class so its callbacks can reach get_sms_btn of the enclosing activity.
	 */
	class MyCount extends CountDownTimer {
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Runs only when the full minute elapses, not after cancel().
			get_sms_btn.setText("获取验证码");
			get_sms_btn.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Relocked on every tick because the text watchers may re-enable the button while the
			// user types during the countdown.
			get_sms_btn.setClickable(false);
			// Integer division truncates: 45500 ms left shows "45秒".
			get_sms_btn.setText((millisUntilFinished / 1000) + "秒");
		}
	}

	@Override
	protected void onDestroy() {
		// Stops pending ticks so they do not keep updating the button after the activity is gone.
		mc.cancel();
		super.onDestroy();
	}

	private void hideSoftKeyboard() {
		InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// HIDE_NOT_ALWAYS hides the keyboard unless it was explicitly forced open.
		manager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}
}
