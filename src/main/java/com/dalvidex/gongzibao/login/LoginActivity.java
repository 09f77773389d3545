/*
 * Logs a user in with a phone number or email and a password, then routes to a gesture-lock screen
 * or the main tabs using flags kept in the "LOGINED" SharePre store. onCreate wires links to SMS
 * registration and password recovery. It also wires a login button that checks the fields, shows
 * the progress dialog and calls LoginSystem. LoginSystem sends the username in the URL and the
 * password in the body. On success it sets PublicMsg.userid, saves "SNO" and "SECRET", and picks
 * the next screen from "BootNineLock", "LoginStatus" and "UseNineLock". The Back key uses a
 * two-press exit driven by isExit and a delayed Handler message.
 */
package com.dalvidex.gongzibao.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.request.JsonObjectRequest;
import com.dalvidex.gongzibao.MainTabActivity;
import com.dalvidex.gongzibao.R;
import com.dalvidex.gongzibao.application.Netroid;
import com.dalvidex.gongzibao.login.nielock.UnlockGesturePasswordActivity;
import com.dalvidex.gongzibao.public_message.PublicMsg;
import com.dalvidex.gongzibao.tools.SharePre;
import com.dalvidex.gongzibao.tools.ToastUtil;
import com.dalvidex.gongzibao.widget.ClearEditText;
import com.dalvidex.gongzibao.widget.MyDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {
	private Intent mIntent;
	private ClearEditText username,password;
	private String PhoneNum, PassWord;
	/**
	 * Preferences named "LOGINED", opened with PublicMsg.MODE; they hold the login and
	 * gesture-lock flags that LoginSystem reads and writes after a successful response.
	 */
	private SharePre shp;
	/**
	 * Shown just before the request is queued and dismissed on success, on a false result or on a
	 * network error.
	 */
	MyDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 进入页面时隐藏软键盘
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// 创建ProgressDialog对话
		pd = new MyDialog(this);
		// Cancelable, so the user can back out of the dialog while a request is still pending.
		pd.setCancelable(true);
		setContentView(R.layout.login_layout);
		username = (ClearEditText) findViewById(R.id.phone_num);// 用户名文本框
		password = (ClearEditText) findViewById(R.id.password);// 密码文本框
		shp = new SharePre(this, "LOGINED", PublicMsg.MODE);

		//注册
		findViewById(R.id.registerText)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mIntent = new Intent(LoginActivity.this,
								SmsRegisterActivity.class);
						startActivity(mIntent);
						overridePendingTransition(R.anim.slide_in_left,
								R.anim.slide_out_right);
					}
				});

		//忘记密码
		findViewById(R.id.findpasswordText)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						mIntent = new Intent(LoginActivity.this,
								SmsFindPasswordActivity.class);
						startActivity(mIntent);
						overridePendingTransition(R.anim.slide_in_left,
								R.anim.slide_out_right);
					}

				});

		findViewById(R.id.loginButton)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						hideSoftKeyboard();
						// 不能为空
						if (TextUtils.isEmpty(username.getText())) {
							username.setShakeAnimation();
							ToastUtil.WarnImageToast(LoginActivity.this,
									"用户名不能为空", "short");
						} else if (TextUtils.isEmpty(password.getText())) {
							if (TextUtils.isEmpty(password.getText())) {
								password.setShakeAnimation();
								ToastUtil.WarnImageToast(LoginActivity.this,
										"密码不能为空", "short");
							}

						} else {
							if (!TextUtils.isEmpty(password.getText())) {
								// 可以
								if (password.getText().toString().length() >= 6) {
									PhoneNum = username.getText().toString();
									PassWord = password.getText().toString();
									pd.show();
									// The progress dialog shown just before this call is closed
									// inside LoginSystem's callbacks, not here.
									LoginSystem("Login", PhoneNum, PassWord);
								} else if (password.getText().toString()
										.length() < 6) {
									password.setShakeAnimation();
									ToastUtil.WarnImageToast(LoginActivity.this,
											"密码长度小于6,请重新输入", "short");
								}
							}
						}
					}
				});

	}

	/**
	 * @param MethodName
	 *            调用的api方法名
	 * @param phoneNum
	 *            登录的手机号或者邮箱
	 * @param password
	 *            登录的密码
	 */
	private void LoginSystem(String MethodName, String phoneNum, String password) {
		String url;

		try {
			// Only the username is URL-encoded into the query; the password is sent in the request
			// body built by Netroid.body.
			url = PublicMsg.BASEURL + MethodName + "?username="
					+ URLEncoder.encode(phoneNum, "UTF-8");

			Log.e("SmsRegisterActivity", PublicMsg.BASEURL + MethodName);
		} catch (UnsupportedEncodingException e1) {
			return;
		}

		JsonObjectRequest request = new JsonObjectRequest(url, Netroid.body("password", password),
				new Listener<JSONObject>() {
					@Override
					public void onSuccess(JSONObject response) {
						try {
							boolean result = response.getBoolean("result");
							if (result) {
								pd.dismiss();
								// Keeps the server's user id in the static PublicMsg.userid so
								// other screens can read it after this activity finishes.
								PublicMsg.userid = response.getJSONObject(
										"data").getString("userid");
								Log.e("UserId", response.getJSONObject("data")
										.getString("userid"));
								Log.e("shp.getInt('UseNineLock', -1):",
										shp.getInt("UseNineLock", -1) + "");
								Log.e("LoginStatus",
										shp.contains("LoginStatus") + "");
								// When "BootNineLock" is stored as false, the main tabs open
								// directly. When the key is true or has never been stored, the
								// gesture-lock path runs. There, a stored "LoginStatus" with
								// "UseNineLock" equal to 1 goes straight to the unlock screen. Any
								// other case sets LoginStatus to 1, resets UseNineLock and
								// SetNineLock to 0, and opens the same screen. Every success
								// branch saves "SNO" and "SECRET" from the response data and
								// finishes this activity.
								if (shp.contains("BootNineLock")) {
									// The key is known to exist at this point, so the true default
									// is never used.
									if (shp.getBoolean("BootNineLock", true)) {
										if (shp.contains("LoginStatus")) {
											// 不是第一次登录并且是使用过九宫格功能的，然后直接打开就可以了
											if (shp.getInt("UseNineLock", -1) == 1) {
												shp.put("SNO",
														response.getJSONObject(
																"data")
																.getString(
																		"userid"));
												shp.put("SECRET", response
														.getJSONObject("data")
														.getString("secret"));
												shp.commit();
												Intent intent = new Intent(
														LoginActivity.this,
														UnlockGesturePasswordActivity.class);
												// Unlike the other success branches, this one starts
												// the unlock screen without the slide transition.
												LoginActivity.this
														.startActivity(intent);
												LoginActivity.this.finish();
												// 当不是使用过九宫格登录，说明现在是虚拟的第一次登录，直接到创建密码的页面
											} else {
												// A user who logged in before but never used the
												// gesture lock is reset to the same flags as a first
												// login.
												shp.put("LoginStatus", 1);
												shp.put("UseNineLock", 0);
												shp.put("SetNineLock", 0);
												shp.put("SNO",
														response.getJSONObject(
																"data")
																.getString(
																		"userid"));
												shp.put("SECRET", response
														.getJSONObject("data")
														.getString("secret"));
												shp.commit();
												// UseNineLock was just written as 0 and committed,
												// so this test always passes and the unlock screen
												// opens.
												if (shp.getInt("UseNineLock",
														-1) == 0) {
													mIntent = new Intent(
															LoginActivity.this,
															UnlockGesturePasswordActivity.class);
													startActivity(mIntent);
													overridePendingTransition(
															R.anim.slide_in_left,
															R.anim.slide_out_right);
													LoginActivity.this.finish();
												}
											}
											// 第一次登录的，到创建密码页面
										} else {
											// No "LoginStatus" is stored, so this is treated as a
											// first login: flags are initialised before the unlock
											// screen opens.
											shp.put("LoginStatus", 1);
											shp.put("UseNineLock", 0);
											shp.put("SetNineLock", 0);
											shp.put("SNO",
													response.getJSONObject(
															"data").getString(
															"userid"));
											shp.put("SECRET",
													response.getJSONObject(
															"data").getString(
															"secret"));
											shp.commit();
											mIntent = new Intent(
													LoginActivity.this,
													UnlockGesturePasswordActivity.class);
											startActivity(mIntent);
											overridePendingTransition(
													R.anim.slide_in_left,
													R.anim.slide_out_right);
											LoginActivity.this.finish();
										}
										// 如果不需要启动手势密码，直接到系统了
									} else {
										// "BootNineLock" is stored as false, so the gesture screen
										// is skipped and the main tabs open after the credentials
										// are saved.
										shp.put("SNO",
												response.getJSONObject("data")
														.getString("userid"));
										shp.put("SECRET",
												response.getJSONObject("data")
														.getString("secret"));
										shp.commit();
										mIntent = new Intent(
												LoginActivity.this,
												MainTabActivity.class);
										startActivity(mIntent);
										overridePendingTransition(
												R.anim.slide_in_left,
												R.anim.slide_out_right);
										LoginActivity.this.finish();
									}
								} else {
									// Same routing as the branch above, used when "BootNineLock"
									// has never been stored.
									if (shp.contains("LoginStatus")) {
										// 不是第一次登录并且是使用过九宫格功能的，然后直接打开就可以了
										if (shp.getInt("UseNineLock", -1) == 1) {
											shp.put("SNO",
													response.getJSONObject(
															"data").getString(
															"userid"));
											shp.put("SECRET",
													response.getJSONObject(
															"data").getString(
															"secret"));
											shp.commit();
											Intent intent = new Intent(
													LoginActivity.this,
													UnlockGesturePasswordActivity.class);
											LoginActivity.this
													.startActivity(intent);
											LoginActivity.this.finish();
											// 当不是使用过九宫格登录，说明现在是虚拟的第一次登录，直接到创建密码的页面
										} else {
											shp.put("LoginStatus", 1);
											shp.put("UseNineLock", 0);
											shp.put("SetNineLock", 0);
											shp.put("SNO",
													response.getJSONObject(
															"data").getString(
															"userid"));
											shp.put("SECRET",
													response.getJSONObject(
															"data").getString(
															"secret"));
											shp.commit();
											if (shp.getInt("UseNineLock", -1) == 0) {
												mIntent = new Intent(
														LoginActivity.this,
														UnlockGesturePasswordActivity.class);
												startActivity(mIntent);
												overridePendingTransition(
														R.anim.slide_in_left,
														R.anim.slide_out_right);
												LoginActivity.this.finish();
											}
										}
										// 第一次登录的，到创建密码页面
									} else {
										shp.put("LoginStatus", 1);
										shp.put("UseNineLock", 0);
										shp.put("SetNineLock", 0);
										shp.put("SNO",
												response.getJSONObject("data")
														.getString("userid"));
										shp.put("SECRET",
												response.getJSONObject("data")
														.getString("secret"));
										shp.commit();
										mIntent = new Intent(
												LoginActivity.this,
												UnlockGesturePasswordActivity.class);
										startActivity(mIntent);
										overridePendingTransition(
												R.anim.slide_in_left,
												R.anim.slide_out_right);
										LoginActivity.this.finish();
									}
								}

							} else {
								// A false result shows the server's "data" string and closes the
								// progress dialog.
								ToastUtil.ErrorImageToast(LoginActivity.this,
										response.getString("data"), "short");
								pd.dismiss();
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onError(NetroidError error) {
						// A network failure shows the shared error string and closes the progress
						// dialog so the user can retry.
						ToastUtil.ErrorImageToast(LoginActivity.this, getResources()
								.getString(R.string.newWork_error), "short");
						pd.dismiss();
					}
				});
		// Force-update with a zero-minute cache expiry sends every login to the network instead of
		// using a cached reply.
		request.setForceUpdate(true);
		request.setCacheExpireTime(TimeUnit.MINUTES, 0);
		Netroid.mRequestQueue.add(request);
	}

	/**
	 * Runs when the delayed message from exit arrives and clears isExit, closing the two-second
	 * window for a second Back press.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			isExit = false;
		}
	};
	boolean isExit;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = false;
		// For Back, super.onKeyDown is not called, so the default finish does not run and exit()
		// decides instead; other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 按下的如果是BACK
			exit();
		} else
			b = super.onKeyDown(keyCode, event);
		return b;
	}

	/**
	 * The first press sets isExit, shows a hint and schedules a message 2000 ms later that clears
	 * the flag. A second press inside that window ends the process with System.exit(0). Example:
	 * presses at 0 s and 1.5 s exit; presses at 0 s and 2.5 s only show the hint again.
	 */
	public void exit() {
		if (!isExit) {
			isExit = true;
			Toast.makeText(getApplicationContext(), R.string.twicebackexit,
					Toast.LENGTH_SHORT).show();
			// 利用handler延迟发送更改状态信息
			mHandler.sendEmptyMessageDelayed(0, 2000);
		} else {
			System.exit(0);
		}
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
