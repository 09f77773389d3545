/*
 * Sets a new password for the account named by a phone number and SMS code that arrive in the
 * launching Intent's extras. onCreate reads those extras and wires two password fields and a
 * submit button. The click handler requires both fields to be non-empty, at least 6 characters
 * long and equal, then calls ResetPassword. ResetPassword puts the phone number and code in the
 * URL query and the password in the request body, and queues the request on the shared Netroid
 * queue. A true "result" opens LoginActivity; otherwise the server's "data" text or a
 * network-error string is toasted.
 */
package com.dalvidex.gongzibao.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class FindPasswordActivity extends SwipeBackActivity {
	private TextView ActionBarText;
	private ClearEditText password1, password2;
	private Intent mIntent;
	/**
	 * Read once in onCreate from the extras under "phone_num" and "sms_code" and passed unchanged
	 * to ResetPassword.
	 */
	private String Phone_Num, Sms_Code;
	String PassWord;
	private Button register_btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features have to be requested before content is set, so this call comes ahead of
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.findpassword_layout);
		// The title TextView sits inside the included action-bar view, so it is looked up within
		// that container rather than from the activity root.
		ActionBarText = (TextView) findViewById(R.id.actionbarText)
				.findViewById(R.id.content_text);
		ActionBarText.setText("修改密码");

		password1 = (ClearEditText) findViewById(R.id.password1);
		password2 = (ClearEditText) findViewById(R.id.password2);

		mIntent = getIntent();
		// Both values come from the caller; getString returns null for a key that is absent, and
		// that null would reach ResetPassword.
		Bundle bundle = mIntent.getExtras();
		Phone_Num = bundle.getString("phone_num");
		Sms_Code = bundle.getString("sms_code");

		register_btn = (Button) findViewById(R.id.registerButton);
		register_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideSoftKeyboard();
				// 不能为空
				if (!TextUtils.isEmpty(password1.getText())
						&& !TextUtils.isEmpty(password2.getText())) {
					if (TextUtils.isEmpty(password1.getText())
							|| TextUtils.isEmpty(password2.getText())) {
					} else {
						// 可以
						if (password1.getText().toString().length() >= 6
								&& password2.getText().toString().length() >= 6) {
							// Both fields are at least 6 characters long here. A mismatch shakes
							// both fields and warns; a match stores the text in PassWord and sends
							// the reset request. Example: "abcdef" and "abcdeg" pass the length
							// test but fail equality.
							if (!password1.getText().toString()
									.equals(password2.getText().toString())) {
								password1.setShakeAnimation();
								password2.setShakeAnimation();
								ToastUtil.WarnImageToast(
										FindPasswordActivity.this,
										"两次密码不相同,请重新输入密码", "short");
							} else {
								if (password1.getText().toString()
										.equals(password2.getText().toString())) {
									PassWord = password1.getText().toString();
									ResetPassword("ResetPassword", Phone_Num,
											PassWord, Sms_Code);
								}
							}
						} else {
							// At least one field is shorter than 6 characters, and only the first
							// short field is reported. Example: with "abc" and "xy", only
							// password1 shakes and the first warning appears.
							if (password1.getText().toString().length() < 6) {
								password1.setShakeAnimation();
								ToastUtil.WarnImageToast(
										FindPasswordActivity.this,
										"密码长度小于6,请重新输入", "short");
							} else {
								if (password2.getText().toString().length() < 6) {
									password2.setShakeAnimation();
									ToastUtil.WarnImageToast(
											FindPasswordActivity.this,
											"确认密码长度小于6,请重新输入", "short");
								}
							}

						}
					}
				} else {
					// Reached when either field is empty. password1 is checked first, so when both
					// are empty only it is flagged.
					if (TextUtils.isEmpty(password1.getText())) {
						password1.setShakeAnimation();
						ToastUtil.WarnImageToast(
								FindPasswordActivity.this,
								"密码不能为空", "short");
					} else {
						if (TextUtils.isEmpty(password2.getText())) {
							password2.setShakeAnimation();
							ToastUtil.WarnImageToast(
									FindPasswordActivity.this,
									"确认密码不能为空", "short");
						}
					}

				}

			}
		});

		// Turns the button blue and clickable only while both fields hold text, and gray and
		// unclickable otherwise. password2 gets the same watcher, so typing in either field
		// updates the button. Length and equality are checked only in the click handler.
		password1.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if ((password1.getText().toString().length() > 0)
						&& (password2.getText().toString().length() > 0)) {
					register_btn.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.guide_btn_blue));
					register_btn.setClickable(true);
				} else {
					register_btn.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.v5_0_1_guide_blue_gray));
					register_btn.setClickable(false);
				}
			}
		});
		password2.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if ((password1.getText().toString().length() > 0)
						&& (password2.getText().toString().length() > 0)) {
					register_btn.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.guide_btn_blue));
					register_btn.setClickable(true);
				} else {
					register_btn.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.v5_0_1_guide_blue_gray));
					register_btn.setClickable(false);
				}
			}
		});

	}

	/**
	 * @param MethodName
	 *            调用的api方法名
	 * @param phoneNum
	 *            手机号
	 * @param password
	 *            新密码
	 * @param verifyCode
	 *            短信验证码
	 */
	private void ResetPassword(String MethodName, String phoneNum,
			String password, String verifyCode) {
		String url;

		try {
			// Only the SMS code is URL-encoded into the query; the phone number is appended as is,
			// and the password travels in the body built by Netroid.body.
			url = PublicMsg.BASEURL + MethodName + "?username="
					+ phoneNum + "&verifycode="
					+ URLEncoder.encode(verifyCode, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			// Java platforms always support UTF-8, so this early return, which sends no request,
			// is not expected to run.
			return;
		}

		Log.e("SmsRegisterActivity", PublicMsg.BASEURL + MethodName);
		JsonObjectRequest request = new JsonObjectRequest(url, Netroid.body("password", password),
				new Listener<JSONObject>() {
					@Override
					public void onSuccess(JSONObject response) {
						try {
							// getBoolean throws JSONException when "result" is missing or not
							// boolean; the catch below then only prints a stack trace.
							boolean result = response.getBoolean("result");
							if (result) {
								// On success the login screen opens over this one. This activity
								// is not finished, so it stays on the back stack.
								mIntent = new Intent(FindPasswordActivity.this,
										LoginActivity.class);
								startActivity(mIntent);
								overridePendingTransition(
										R.anim.slide_in_left,
										R.anim.slide_out_right);
							} else {
								// On a false result the server's "data" string is shown as the
								// error message.
								ToastUtil.ErrorImageToast(FindPasswordActivity.this,
										response.getString("data"), "short");
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onError(NetroidError error) {
						ToastUtil.ErrorImageToast(FindPasswordActivity.this,
								getResources().getString(
										R.string.newWork_error), "short");
					}
				});
		// Force-update together with a zero-minute cache expiry makes each request go to the
		// network instead of reusing a cached response.
		request.setForceUpdate(true);
		request.setCacheExpireTime(TimeUnit.MINUTES, 0);
		// The request runs asynchronously, so the click handler returns before either callback
		// fires.
		Netroid.mRequestQueue.add(request);
	}



	/**
	 * 隐藏软键盘
	 */
	private void hideSoftKeyboard() {
		// Hides the keyboard attached to the focused view's window; HIDE_NOT_ALWAYS leaves a
		// keyboard that was opened explicitly.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}
}
