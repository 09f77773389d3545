/*
 * Final step of phone registration: takes a password, its confirmation and an optional invite
 * code, checks them locally, then submits them with the phone number and SMS code handed over by
 * the previous screen. onCreate reads those two values from the launching Intent and wires the
 * checkbox, button and text watchers. The checkbox listener keeps isChecked current, and the click
 * handler reads it before calling RegisterUser. RegisterUser puts everything except the password
 * in the URL query, sends the password in the request body, and on a true "result" opens
 * LoginActivity.
 */
package com.dalvidex.gongzibao.login;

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
import android.widget.CheckBox;
import android.widget.CompoundButton;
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

/**
 * 注册页面
 */
public class RegisterActivity extends SwipeBackActivity {

	private TextView ActionBarText;
	/**
	 * Mirrors the agreement checkbox; it starts false, so registration is refused until the box
	 * has been ticked at least once.
	 */
	private boolean isChecked;
	private Button register_btn;

	/**
	 * First holds the launching Intent, then is reused for the Intent that opens LoginActivity
	 * after a successful registration.
	 */
	private Intent mIntent;

	private CheckBox agree_check_box;
	private String tag = "RegisterActivity";
	/**
	 * 手机号码
	 */
	private String Phone_Num;

	/**
	 * 手机验证码
	 */
	private String Sms_Code;

	/**
	 * 输入的密码
	 */
	private ClearEditText password1;
	/**
	 * 二次输入的密码
	 */
	private ClearEditText password2;
	/**
	 * 邀请码
	 */
	private ClearEditText FCode;
	/**
	 * 最终输入的密码
	 */
	String PassWord;
	/**
	 * 最终的输入的邀请码
	 */
	String InviteCode;

	/**
	 * 渠道号
	 */
	private String channel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 去掉Activity上面的标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// setContentView runs after requestWindowFeature because window features can't be
		// requested once content has been added.
		setContentView(R.layout.register_layout);

		// 初始化控件
		ActionBarText = (TextView) findViewById(R.id.actionbarText).findViewById(
				R.id.content_text);
		ActionBarText.setText("用户注册");
		agree_check_box = (CheckBox) findViewById(R.id.agree_check_box);
		password1 = (ClearEditText) findViewById(R.id.password1);
		password2 = (ClearEditText) findViewById(R.id.password2);
		FCode = (ClearEditText) findViewById(R.id.fCode);
		register_btn = (Button) findViewById(R.id.registerButton);

		// 获取前一个页面传递过来的值
		mIntent = getIntent();
		// The launching Intent is expected to carry extras with "phone_num" and "sms_code"; a
		// missing key leaves the field null, which encode later sends as the text "null".
		Bundle mBundle = mIntent.getExtras();
		Phone_Num = mBundle.getString("phone_num");
		Sms_Code = mBundle.getString("sms_code");

		// 从xml文件中获取渠道号
		channel = getString(R.string.distribute_channel);

		// check多选框的监听
		agree_check_box
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton view, boolean checked) {
						isChecked = checked;
					}
				});
		// 注册按钮点击监听
		register_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideSoftKeyboard();

				// An empty invite code only shakes the field and does not stop the checks below,
				// so registration can go ahead with an empty code.
				if (TextUtils.isEmpty(FCode.getText())) {
					FCode.setShakeAnimation();

				}

				if (!TextUtils.isEmpty(password1.getText())
						&& !TextUtils.isEmpty(password2.getText())) {
					if (!TextUtils.isEmpty(password1.getText())
							&& !TextUtils.isEmpty(password2.getText())) {
						// Both entries need at least 6 characters. Example: "abc12" (5) with
						// "abc123" fails here and lands in the password1 branch below, so only the
						// first field shakes.
						if ((password1.getText().toString().length() >= 6)
								&& (password2.getText().toString().length() >= 6)) {
							if (!password1
									.getText()
									.toString()
									.equals(password2.getText().toString())) {
								password1.setShakeAnimation();
								password2.setShakeAnimation();
								ToastUtil.WarnImageToast(RegisterActivity.this,
										"两次密码不相同,请重新输入密码", "short");

							} else if (password1.getText().toString()
									.equals(password2.getText().toString())
									&& isChecked) {
								// Reached only when both entries match, are 6 or more characters
								// and the agreement is ticked; a match without the tick falls to
								// the last branch instead.
								PassWord = password1.getText().toString();
								InviteCode = FCode.getText().toString();
								Log.e(tag, Phone_Num + ":" + InviteCode);
								RegisterUser("Register", Phone_Num, PassWord,
										Sms_Code, InviteCode);

							} else if (password1.getText().toString()
									.equals(password2.getText().toString())
									&& (isChecked == false)) {
								ToastUtil.WarnImageToast(RegisterActivity.this,
										"同意《工资宝用户服务协议》后方可继续注册",
										"short");

							}

						} else if ((password1.getText().toString().length() < 6)) {
							password1.setShakeAnimation();
							ToastUtil.WarnImageToast(RegisterActivity.this,
									"密码长度小于6,请重新输入", "short");

						} else if ((password2.getText().toString().length() < 6)) {
							password2.setShakeAnimation();
							ToastUtil.WarnImageToast(RegisterActivity.this,
									"确认密码长度小于6,请重新输入", "short");

						}

					}
				} else if (TextUtils.isEmpty(password1.getText())) {
					password1.setShakeAnimation();
					ToastUtil
							.WarnImageToast(RegisterActivity.this, "密码不能为空", "short");
				} else if (TextUtils.isEmpty(password2.getText())) {
					password2.setShakeAnimation();
					ToastUtil.WarnImageToast(RegisterActivity.this, "确认密码不能为空",
							"short");
				}

			}
		});
		// 输入密码的监视器
		password1.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if ((password1.getText().toString().length() > 0)
						&& (password2.getText().toString().length() > 0)) {
					// The button is enabled only while both password fields are non-empty; the
					// other two watchers repeat this test so that any edit re-evaluates it.
					register_btn
							.setBackgroundResource(R.drawable.v5_0_1_guide_blue_default);
					register_btn.setClickable(true);
				} else {
					register_btn
							.setBackgroundResource(R.drawable.v5_0_1_guide_blue_gray);
					register_btn.setClickable(false);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// 确认密码的监视器
		password2.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if ((password1.getText().toString().length() > 0)
						&& (password2.getText().toString().length() > 0)) {
					register_btn
							.setBackgroundResource(R.drawable.v5_0_1_guide_blue_default);
					register_btn.setClickable(true);
				} else {
					register_btn
							.setBackgroundResource(R.drawable.v5_0_1_guide_blue_gray);
					register_btn.setClickable(false);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// 邀请码的监视器
		FCode.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Editing the invite code re-runs the same password-only test; the invite code
				// itself never affects whether the button is enabled.
				if ((password1.getText().toString().length() > 0)
						&& (password2.getText().toString().length() > 0)) {
					register_btn
							.setBackgroundResource(R.drawable.v5_0_1_guide_blue_default);
					register_btn.setClickable(true);
				} else {
					register_btn
							.setBackgroundResource(R.drawable.v5_0_1_guide_blue_gray);
					register_btn.setClickable(false);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

	}

	/**
	 * 方法描述：发送网络请求,注册用户
	 * 
	 * @param MethodName
	 *            方法名称
	 * @param phoneNum
	 *            手机号码
	 * @param password
	 *            密码
	 * @param verifyCode
	 *            短信验证码
	 * @param inviteCode
	 *            邀请码
	 */

	private void RegisterUser(String MethodName, final String phoneNum,
			String password, String verifyCode, String inviteCode) {
		// Each value is URL-encoded, so an invite code "a b" is sent as "a+b"; the password stays
		// out of the URL.
		String URL = PublicMsg.BASEURL + MethodName + "?username=" + encode(phoneNum)
				+ "&verifycode=" + encode(verifyCode)
				+ "&invitecode=" + encode(inviteCode);
		Log.e("SmsRegisterActivity", PublicMsg.BASEURL + MethodName);
		// The password goes into the request body through Netroid.body rather than into the query
		// string.
		JsonObjectRequest mJsonObjectRequest = new JsonObjectRequest(URL, Netroid.body("password", password),
				new Listener<JSONObject>() {

					@Override
					public void onError(NetroidError error) {
						ToastUtil.ErrorImageToast(RegisterActivity.this,
								getResources().getString(R.string.newWork_error),
								"short");

					}

					@Override
					public void onSuccess(JSONObject response) {
						try {
							// A response without a boolean "result" or a string "data" throws
							// JSONException, which is only printed, so the user sees no message.
							boolean result = response.getBoolean("result");
							if (result) {
								String RegisterSuccess = response.getString("data");
								ToastUtil.RightImageToast(RegisterActivity.this,
										RegisterSuccess, "short");

								// This activity is not finished here, so it stays on the back
								// stack beneath LoginActivity.
								mIntent = new Intent(RegisterActivity.this,
										LoginActivity.class);
								startActivity(mIntent);
								overridePendingTransition(R.anim.slide_in_left,
										R.anim.slide_out_right);

							} else {
								String RegisterError = response.getString("data");
								ToastUtil
										.ErrorImageToast(RegisterActivity.this,
												RegisterError, "short");

							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});
		mJsonObjectRequest.addHeader("APKCHANNEL", channel);
		// Force-update together with a zero-minute cache expiry is set so that a registration
		// attempt is not answered from a cached response.
		mJsonObjectRequest.setForceUpdate(true);
		mJsonObjectRequest.setCacheExpireTime(TimeUnit.MINUTES, 0);
		// The request runs asynchronously on the shared queue; the listener callbacks above
		// deliver the result later.
		Netroid.mRequestQueue.add(mJsonObjectRequest);
	}

	/**
	 * 对查询参数进行URL编码,null按"null"处理
	 */
	private static String encode(String value) {
		// String.valueOf on a null String gives the literal "null", which then appears in the
		// query as "null".
		if (value == null) {
			return String.valueOf(value);
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Falls back to the raw, unencoded value if the UTF-8 encoding is reported as
			// unsupported.
			return value;
		}
	}

	/**
	 * 方法描述：隐藏软键盘
	 */
	private void hideSoftKeyboard() {
		View focus = this.getCurrentFocus();
		// With no focused view there is no window token to pass to the input method manager, so
		// there is nothing to hide.
		if (focus == null) {
			return;
		}
		((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(focus.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
	}

}
