/*
 * Shows the about screen: it fills in the app version and the service phone and chat numbers, and
 * wires each row to an action (dial, open a chat client and copy the number, replay the guide,
 * offer an update, send feedback). The push toggle is loaded from the "PUSH" preferences under
 * ISPUSH, and each change is saved back there and starts or stops the push service. Feedback flows
 * from a dialog's text box to a send handler that checks the stored username and URL-encodes the
 * text. It then calls UpdateFeedBack, which queues a GET request whose callbacks close the
 * progress dialog, and on success the feedback dialog too.
 */
package com.dalvidex.gongzibao.Right_Setting.System_Setting.About;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.baidu.android.pushservice.PushManager;
import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.request.JsonObjectRequest;
import com.dalvidex.gongzibao.R;
import com.dalvidex.gongzibao.application.Netroid;
import com.dalvidex.gongzibao.guideview.GuideViewActivity;
import com.dalvidex.gongzibao.public_message.PublicMsg;
import com.dalvidex.gongzibao.tools.MD5;
import com.dalvidex.gongzibao.tools.SharePre;
import com.dalvidex.gongzibao.tools.ToastUtil;
import com.dalvidex.gongzibao.tools.Utils;
import com.dalvidex.gongzibao.widget.CustomDialog;
import com.dalvidex.gongzibao.widget.MyDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutActivity extends SwipeBackActivity {

	private TextView ActionBarText;
	private TextView Version_String;
	private TextView service_phone_string;
	private RelativeLayout Service_Phone_Layout;
	private Intent mIntent;
	/**
	 * Both numbers are read from PublicMsg once, when the activity object is built, and are used
	 * for display, dialing and the clipboard.
	 */
	private String phone_number = PublicMsg.servicePhone;
	private String qq_number = PublicMsg.serviceQQ;
	private RelativeLayout Feed_Back_Layout;
	private RelativeLayout welcome_layout;
	private String Version;
	/**
	 * A new dialog is made on every feedback tap; the success callback dismisses whichever one
	 * this field holds at that moment.
	 */
	private Dialog myDialog = null;
	private EditText feedBackText = null;
	private TextView lastWord = null;
	private TextView service_qq_string = null;
	private RelativeLayout service_qq_Layout;
	private ImageView updateIcon;
	private RelativeLayout updateLayout;
	/**
	 * Created at the end of onCreate, shown after a feedback request is queued, and dismissed by
	 * the request callbacks.
	 */
	private ProgressDialog pd;
	/**
	 * USERINFO supplies username and mobile, PUSH holds the ISPUSH flag, and LOGINED supplies SNO
	 * and SECRET for the request header.
	 */
	private SharePre shp_info;
	private SharePre shp_push;
	private SharePre shp;
	private ToggleButton switchButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Window features must be requested before any content is set, so this comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.about_layout);
		shp = new SharePre(this, "LOGINED", PublicMsg.MODE);
		// The title text sits inside the included action bar view, so it is found in two steps;
		// the feedback dialog repeats this lookup on its own layout.
		ActionBarText = (TextView) findViewById(R.id.actionbarText)
				.findViewById(R.id.content_text);
		ActionBarText.setText("关于我们");

		Version_String = (TextView) findViewById(R.id.current_version_string);
		service_phone_string = (TextView) findViewById(R.id.service_phone_string);
		service_phone_string.setText(phone_number);
		Service_Phone_Layout = (RelativeLayout) findViewById(R.id.service_phone_Layout);
		shp_info = new SharePre(this, "USERINFO", PublicMsg.MODE);
		shp_push = new SharePre(this, "PUSH", PublicMsg.MODE);
		service_qq_Layout = (RelativeLayout) findViewById(R.id.service_qq_Layout);
		updateIcon = (ImageView) findViewById(R.id.updateIcon);
		updateLayout = (RelativeLayout) findViewById(R.id.updateLayout);

		service_qq_string = (TextView) findViewById(R.id.service_qq_string);
		service_qq_string.setText(qq_number);
		switchButton = (ToggleButton) findViewById(R.id.switchButton);
		// Defaults to true, so push counts as on until the user turns it off.
		boolean ispush = shp_push.getBoolean("ISPUSH", true);
		if (ispush) {
			switchButton.setChecked(true);
		} else {
			switchButton.setChecked(false);
		}

		// The listener is attached after setChecked, so restoring the saved state does not start
		// or stop the push service.
		switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					// On
					shp_push.put("ISPUSH", isChecked);
					shp_push.commit();
					// Restarts the push service with the api_key value that Utils reads from the
					// app's meta-data.
					PushManager.startWork(AboutActivity.this,
							0,
							Utils.getMetaValue(AboutActivity.this, "api_key"));
				} else {
					// Off
					shp_push.put("ISPUSH", isChecked);
					shp_push.commit();
					PushManager.stopWork(AboutActivity.this);
				}
			}
		});
		// Runs once here, so the update icon reflects only the server version known when the
		// screen opens.
		checkIfUpdate();

		Service_Phone_Layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// ACTION_DIAL opens the dialer with the number filled in but does not place the
				// call, so no call permission is needed.
				mIntent = new Intent("android.intent.action.DIAL",
						Uri.parse("tel:" + phone_number));
				mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(mIntent);

				overridePendingTransition(R.anim.enter_lefttoright,
						R.anim.exit_lefttoright);

			}
		});
		service_qq_Layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The full client is tried first, then the lite one; both branches open the
				// client's launch screen and copy the number so the user can paste it there.
				if (isAvailable(AboutActivity.this, "com.tencent.mobileqq")) {
					Intent intent = new Intent();
					ComponentName comp = new ComponentName("com.tencent.mobileqq",
							"com.tencent.mobileqq.activity.SplashActivity");
					intent.setComponent(comp);
					intent.setAction("android.intent.action.MAIN");
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					cm.setText(service_qq_string.getText().toString());
					ToastUtil.RightImageToast(AboutActivity.this, "客服QQ已经复制到黏贴板", "short");
				}else if (isAvailable(AboutActivity.this, "com.tencent.qqlite")) {
					Intent intent = new Intent();
					ComponentName comp = new ComponentName("com.tencent.qqlite",
							"com.tencent.qqlite.activity.SplashActivity");
					intent.setComponent(comp);
					intent.setAction("android.intent.action.MAIN");
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					cm.setText(service_qq_string.getText().toString());
					ToastUtil.RightImageToast(AboutActivity.this, "客服QQ已经复制到黏贴板", "short");
				} else {
					ToastUtil.WarnImageToast(AboutActivity.this, "没有安装QQ客户端", "short");
				}
			}
		});

		// getVersionName throws if the package lookup fails; catching it lets the screen open with
		// the layout's default version text.
		try {
			Version = getVersionName();
			Version_String.setText(Version);
		} catch (Exception e) {
			e.printStackTrace();
		}

		Feed_Back_Layout = (RelativeLayout) findViewById(R.id.feed_back_Layout);
		Feed_Back_Layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				ShowFeedBackWindow();
			}
		});
		try {
			Version = getVersionName();
			Version_String.setText(Version);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		welcome_layout = (RelativeLayout) findViewById(R.id.welcome_layout);
		welcome_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(AboutActivity.this,GuideViewActivity.class);
				intent.putExtra("canBack", true);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

			}
		});

		// setCancelable lets the user close the progress dialog while a request is pending; the
		// callbacks still run and call dismiss.
		pd = new MyDialog(this);
		pd.setCancelable(true);
	}

	/**
	 * Looks up this app's own package with no extra flags and returns its versionName.
	 */
	private String getVersionName() throws Exception {
		PackageManager packageManager = getPackageManager();
		PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),
				0);
		return packInfo.versionName;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Finishing before overridePendingTransition makes the exit use the custom animation; the
		// key still goes on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			overridePendingTransition(R.anim.enter_lefttoright,
					R.anim.exit_lefttoright);
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * ActionBarText is reassigned to the dialog's title view, so after the first open the field no
	 * longer points at the activity's title.
	 */
	private void ShowFeedBackWindow() {

		myDialog = new Dialog(this, R.style.FullHeightDialog);
		myDialog.setContentView(R.layout.feedback_dialog);
		myDialog.setCanceledOnTouchOutside(true);
		ActionBarText = (TextView) myDialog.findViewById(R.id.actionbarText)
				.findViewById(R.id.content_text);
		ActionBarText.setText("用户反馈");
		feedBackText = (EditText) myDialog.findViewById(R.id.editFeedback);
		lastWord = (TextView) myDialog.findViewById(R.id.lastword);
		// The string resource is a format with one integer argument; the counter starts at 140.
		final String format = getResources().getString(R.string.lastword_text);
		final String result = String.format(format, 140);
		lastWord.setText(result);
		feedBackText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Show how many of the 140 characters are left
				String content = feedBackText.getText().toString();
				// Counts the untrimmed text, so spaces count too: after 25 typed characters the
				// label shows 140 - 25 = 115.
				final String result = String.format(format, 140-content.length());
				Log.e("", result);
				lastWord.setText(result);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		myDialog.show();
		// The listener is attached after show(); the dialog's views already exist because
		// setContentView ran earlier.
		myDialog.findViewById(R.id.send).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						Log.e("feedBack", feedBackText.getText().toString());
						// An empty stored username blocks sending and shows a warning instead.
						if (!shp_info.getString("username", "").equals("")) {
							// Trimming makes text of only whitespace count as empty.
							if (feedBackText.getText().toString().trim()
									.length() > 0) {

								String FeedBackString = feedBackText.getText()
										.toString().trim();
								String realString = null;
								try {
									// Encoding keeps spaces, ampersands and non-ASCII text from
									// breaking the query string, e.g. "a b&c" becomes "a+b%26c".
									realString = URLEncoder.encode(
											FeedBackString, "UTF-8");
								} catch (UnsupportedEncodingException e1) {
									e1.printStackTrace();
								}
								String mobile = shp_info.getString("mobile", "");
								// The user id comes from PublicMsg's static field, while the
								// mobile number comes from USERINFO preferences.
								String userid = PublicMsg.userid;
								UpdateFeedBack("Feedback", userid, mobile,
										realString);
								pd.show();
							} else {
								ToastUtil.WarnImageToast(AboutActivity.this,
										"反馈信息为空,无法发送", "short");
							}
						} else {
							ToastUtil.WarnImageToast(AboutActivity.this,
									"获取身份信息失败,无法发送反馈信息",
									"short");
						}
					}
				});
	}

	/**
	 * Builds a URL such as BASEURL + "Feedback?userid=7&mobile=...&content=..." and queues it;
	 * only content is URL-encoded by the caller.
	 */
	private void UpdateFeedBack(String MethodName, String userid,
			String mobile, String content) {

		String url = PublicMsg.BASEURL + MethodName + "?userid=" + userid
				+ "&mobile=" + mobile + "&content=" + content;
		Log.e("SmsRegisterActivity", url);
		JsonObjectRequest request = new JsonObjectRequest(
				url,
				null,
				new Listener<JSONObject>() {

					@Override
					public void onSuccess(JSONObject response) {
						try {
							// On a true result both dialogs close; on false only the progress
							// dialog closes, so the text stays in the feedback dialog for another
							// try.
							if (response.getBoolean("result")) {
								ToastUtil.RightImageToast(AboutActivity.this,
										response.getString("data"),
										"short");
								myDialog.dismiss();
								pd.dismiss();
							} else {
								ToastUtil.ErrorImageToast(AboutActivity.this,
										response.getString("data"),
										"short");
								pd.dismiss();
							}

							pd.dismiss();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onError(NetroidError error) {
						ToastUtil.ErrorImageToast(AboutActivity.this,
								getResources()
										.getString(R.string.newWork_error),
								"short");
						pd.dismiss();
					}
				});
		// Authorization header is the MD5 of "SNO:SECRET"
		request.addHeader(
				"Authorization",
				MD5.GetMD5Code(shp.getString("SNO", "") + ":" + shp.getString("SECRET", "")));
		// Asks the queue to skip any cached response and keep none, so each send reaches the
		// server.
		request.setForceUpdate(true);
		request.setCacheExpireTime(TimeUnit.MINUTES, 0);
		// Netroid.mRequestQueue is a static queue held by the application class, so the callbacks
		// run after this method has already returned.
		Netroid.mRequestQueue.add(request);
	}

	/**
	 * Compares PublicMsg.server_version with the running app's version; a null, empty or at most
	 * four-character value hides the icon, e.g. "1.0" (3 characters) is hidden while "1.0.1" (5)
	 * goes on to isNewer.
	 */
	private void checkIfUpdate() {
		String appVersion = PublicMsg.getVersion(this);
		String serVersion = PublicMsg.server_version;
		if (serVersion == null || serVersion.equals("")
				|| serVersion.length() <= 4) {
			updateIcon.setVisibility(View.GONE);
		} else {
			// Only a newer server version gives the update row a click action; otherwise the row
			// does nothing when tapped.
			if (PublicMsg.isNewer(serVersion, appVersion)) {
				updateIcon.setVisibility(View.VISIBLE);
				updateLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						CustomDialog.Builder customBuilder = new CustomDialog.Builder(
								AboutActivity.this);
						customBuilder
								.setMessage("是否下载新版本的应用？")
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												// Opens PublicMsg.server_url with ACTION_VIEW,
												// leaving it to whatever app handles that link.
												Intent intent = new Intent();
												intent.setAction("android.intent.action.VIEW");
												Uri content_url = Uri
														.parse(PublicMsg.server_url);
												intent.setData(content_url);
												startActivity(intent);
												dialog.dismiss();
											}
										})
								.setNegativeButton("取消",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										});

						customBuilder.create().show();
					}
				});
			} else {
				updateIcon.setVisibility(View.GONE);
			}
		}
	}

	/** 判断是否安装目标应用　*/
	private boolean isAvailable(Context context, String packageName){
	 // Collects every installed package name and checks whether the target is among them; flag 0
	 // asks only for basic package info.
	 final PackageManager packageManager = context.getPackageManager();//获取packagemanager
	 List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);//获取所有已安装程序的包信息
	 List<String> packageNames = new ArrayList<String>();//用于存储所有已安装程序的包名
	 //从pinfo中将包名字逐一取出，压入pName list中
	 if(packageInfos != null){
	 for(int i = 0; i < packageInfos.size(); i++){
	 String packName = packageInfos.get(i).packageName;
	 Log.e("packName", packName);
	 packageNames.add(packName);
	 }
	 }
	 return packageNames.contains(packageName);//判断packageNames中是否有目标程序的包名，有TRUE，没有FALSE
	}

}
