/*
 * Reserves an investment in a listed project, either directly or with a reservation code. onCreate
 * shows the project name, principal and rate from intent extras and keeps listid for the requests.
 * A text watcher enables caculateButton only while the code field holds text, hiding the copy link
 * meanwhile. Reserve_caculateButton calls Reserve without a code and caculateButton calls
 * reserve_Code_Reserve with the typed code. Both send a request to the same "Reserve" endpoint
 * and, on success, open User_Reserve_List and close this screen.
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
import com.dalvidex.gongzibao.Inbox.activity.Inbox_Avtivity;
import com.dalvidex.gongzibao.R;
import com.dalvidex.gongzibao.application.Netroid;
import com.dalvidex.gongzibao.my_money.activity.User_Reserve_List;
import com.dalvidex.gongzibao.public_message.PublicMsg;
import com.dalvidex.gongzibao.tools.MD5;
import com.dalvidex.gongzibao.tools.SharePre;
import com.dalvidex.gongzibao.tools.ToastUtil;
import com.dalvidex.gongzibao.widget.ClearEditText;

import java.util.concurrent.TimeUnit;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预约投资
 */
public class Reserve_Buy_Activity extends SwipeBackActivity {
	private TextView ActionBarText;
	private SharePre shp;// 用户登录信息
	
	/**
	 * Endpoint name used by both request methods; the only difference between them is the code
	 * query parameter.
	 */
	String MethodName = "Reserve";
	/**
	 * Copied from PublicMsg.userid when the activity object is constructed, so a later change to
	 * PublicMsg.userid is not seen by this screen.
	 */
	String userid = PublicMsg.userid;// 用户ID
	private String listId;//列表id
	private TextView project_name;
	private TextView total_textview;//融资总额
	private TextView reserve_Code_copy;
	private String project_name_text;
	
	private TextView rate_textview;//预期收益率
	private String rate_text;
	private String total_text;
	private ClearEditText reserve_Code;
	private Button caculateButton;
	private Button Reserve_caculateButton;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// 去除标题栏
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reserve_buy_layout);
		
		shp = new SharePre(this, "LOGINED", PublicMsg.MODE);
		
		ActionBarText = (TextView) findViewById(R.id.actionbarText).findViewById(R.id.content_text);
		ActionBarText.setText("预约投资");
		
		project_name_text = getIntent().getStringExtra("project_name");
		// listid is the only extra sent to the server; the name, principal and rate extras are
		// only displayed.
		listId = getIntent().getStringExtra("listid");
		total_text = getIntent().getStringExtra("principal");
		rate_text = getIntent().getStringExtra("rate");
		
		Log.e("listid", listId+"");
		
		project_name = (TextView) findViewById(R.id.title);
		total_textview = (TextView) findViewById(R.id.total_textview);
		rate_textview = (TextView) findViewById(R.id.rate_textview);
		project_name.setText(project_name_text);
		// String concatenation shows a missing extra as the text "null" in these labels.
		total_textview.setText("融资总额：" + total_text + "元");
		rate_textview.setText("预期年化收益率："+rate_text+"");
		
		reserve_Code_copy = (TextView) findViewById(R.id.reserve_Code_copy);
		reserve_Code_copy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Copies the static Inbox_Avtivity.Reserve_Code into the field; setText fires the
				// watcher below, which hides this link and enables caculateButton when the copied
				// value is not empty.
				reserve_Code.setText(Inbox_Avtivity.Reserve_Code);
			}
		});
		caculateButton = (Button) findViewById(R.id.caculateButton);
		Reserve_caculateButton = (Button) findViewById(R.id.Reserve_caculateButton);
		
		reserve_Code = (ClearEditText) findViewById(R.id.reserve_Code);
		reserve_Code.setHint("请填写预约码");
		// Starts disabled to match the empty field; the watcher then keeps the enabled state, the
		// background and the copy link's visibility in step with the text length.
		caculateButton.setEnabled(false);
		
		reserve_Code.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Example: typing one character enables the button with the blue background;
				// deleting back to zero characters disables it again with the gray one and shows
				// the copy link.
				if(reserve_Code.getText().toString().length() > 0){
					reserve_Code_copy.setVisibility(View.GONE);
					caculateButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.guide_btn_blue));
					caculateButton.setEnabled(true);
				}else{
					reserve_Code_copy.setVisibility(View.VISIBLE);
					caculateButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.v5_0_1_guide_blue_gray));
					caculateButton.setEnabled(false);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		Reserve_caculateButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Reserves without a code, whatever the code field holds.
				Reserve(MethodName, userid, listId);
			}
		});
		
		caculateButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Checks the same enabled state the watcher maintains, so a code is sent only
				// while the field is non-empty.
				if(caculateButton.isEnabled()){
					reserve_Code_Reserve(MethodName, userid, listId,reserve_Code.getText().toString());
				}
			}
		});
	}
	
	/**
	 * 预约投资,输入预约码预约
	 * @param methodName
	 * @param userid
	 * @param listid
	 * @param code
	 */
	private void reserve_Code_Reserve(String methodName, String userid, String listid, String code) {
		// The code is appended to the query string exactly as typed, after userid and listid.
		String Url = PublicMsg.BASEURL + methodName + "?userid=" + userid + "&listid=" + listid + "&code="+  code;
		Log.e("Reserve", Url);
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Url, null,new Listener<JSONObject>() {
					@Override
					public void onSuccess(JSONObject response) {
						try {
							boolean result = response.getBoolean("result");
							// On true the server's data text is shown as a success toast, the
							// reserve list opens, and finish removes this screen so Back does not
							// return to it; on false the same data text appears as an error toast.
							if (result) {
								ToastUtil.RightImageToast(Reserve_Buy_Activity.this, response.getString("data"),"short");
								Intent intent = new Intent();
								intent.setClass(Reserve_Buy_Activity.this, User_Reserve_List.class);
								startActivity(intent);
								finish();
							} else {
								ToastUtil.ErrorImageToast(Reserve_Buy_Activity.this,
										response.getString("data"), "short");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
		
					@Override
					public void onError(NetroidError error) {
						ToastUtil.ErrorImageToast(Reserve_Buy_Activity.this,
								getResources().getString(R.string.newWork_error), "short");
					}
				});
		// Same Authorization value as the other requests: the MD5 hash of SNO and SECRET joined by
		// a colon, read with empty defaults.
		jsonObjectRequest
				.addHeader(
						"Authorization",
						MD5.GetMD5Code(shp.getString("SNO", "") + ":"
								+ shp.getString("SECRET", "")));
		// Forced update with zero expiry keeps each reserve tap from being answered by Netroid's
		// cache.
		jsonObjectRequest.setForceUpdate(true);
		jsonObjectRequest
				.setCacheExpireTime(TimeUnit.MINUTES, 0);
		Netroid.mRequestQueue.add(jsonObjectRequest);
	}
	
	/**
	 * Same request and response handling as reserve_Code_Reserve, but without the code parameter,
	 * so the server receives only userid and listid.
	 */
	private void Reserve(String MethodName,String userid,String listid) {
		String Url = PublicMsg.BASEURL + MethodName + "?userid=" + userid + "&listid=" + listid;
		Log.e("Reserve", Url);
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Url, null,new Listener<JSONObject>() {
					@Override
					public void onSuccess(JSONObject response) {
						try {
							boolean result = response.getBoolean("result");
							if (result) {
								ToastUtil.RightImageToast(Reserve_Buy_Activity.this, response.getString("data"),"short");
								Intent intent = new Intent();
								intent.setClass(Reserve_Buy_Activity.this, User_Reserve_List.class);
								startActivity(intent);
								finish();
							} else {
								ToastUtil.ErrorImageToast(Reserve_Buy_Activity.this,
										response.getString("data"), "short");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
		
					@Override
					public void onError(NetroidError error) {
						ToastUtil.ErrorImageToast(Reserve_Buy_Activity.this,
								getResources().getString(R.string.newWork_error), "short");
					}
				});
		jsonObjectRequest
				.addHeader(
						"Authorization",
						MD5.GetMD5Code(shp.getString("SNO", "") + ":"
								+ shp.getString("SECRET", "")));
		jsonObjectRequest.setForceUpdate(true);
		jsonObjectRequest
				.setCacheExpireTime(TimeUnit.MINUTES, 0);
		Netroid.mRequestQueue.add(jsonObjectRequest);
	}
	
	
	
	
	
}
