/*
 * Collects a real name and ID number, sends them for real-name verification and, on acceptance,
 * moves to the waiting screen. Two identical text watchers keep the submit button's background and
 * clickable state in step with whether both fields are non-empty. A click first checks the ID
 * length, then URL-encodes the name and calls Certification, which sends an authorized request. A
 * positive reply writes "2" to validatoridcardno in USERINFO and saves the name and ID under
 * CHCEKNAME, which RealNameCheckWait and RealNameCheckSuccess read back, before opening
 * RealNameCheckWait and finishing.
 */
package com.dalvidex.gongzibao.Right_Setting.Personal_Setting.RealName_Check;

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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class RealNameCheckBefore extends SwipeBackActivity {
    private TextView ActionBarText;
    private ClearEditText name,id_code;
    private Button submit_name_btn;
    /**
     * shp supplies the login credentials for the token; shp_info holds the user info updated after
     * a successful check.
     */
    private SharePre shp,shp_info;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.realname_check_before_layout);

        ActionBarText = (TextView) findViewById(R.id.actionbarText).findViewById(R.id.content_text);
        ActionBarText.setText("实名认证");
        name = (ClearEditText)findViewById(R.id.real_name);
        id_code = (ClearEditText)findViewById(R.id.id_code);
        submit_name_btn = (Button)findViewById(R.id.submit_name_btn);
        shp = new SharePre(RealNameCheckBefore.this, "LOGINED", PublicMsg.MODE);
        shp_info = new SharePre(RealNameCheckBefore.this, "USERINFO", PublicMsg.MODE);

        name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Both fields are read directly rather than s, so the same rule holds whichever
                // field changed.
                if(name.getText().toString().length()>0 && id_code.getText().toString().length()>0){
                    submit_name_btn.setBackground(getResources().getDrawable(R.drawable.guide_btn_blue));
                    submit_name_btn.setClickable(true);
                }else{
                    submit_name_btn.setBackground(getResources().getDrawable(R.drawable.v5_0_1_guide_blue_gray));
                    submit_name_btn.setClickable(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        id_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same rule as the name watcher; both are needed because either field may be
                // edited last.
                if(name.getText().toString().length()>0 && id_code.getText().toString().length()>0){
                    submit_name_btn.setBackground(getResources().getDrawable(R.drawable.guide_btn_blue));
                    submit_name_btn.setClickable(true);
                }else{
                    submit_name_btn.setBackground(getResources().getDrawable(R.drawable.v5_0_1_guide_blue_gray));
                    submit_name_btn.setClickable(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        submit_name_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Only a length below 18 is rejected: 17 characters warn and send nothing, while
                // 18 or more go on with no further format check.
                if (id_code.getText().toString().length()<18){
                    ToastUtil.WarnImageToast(RealNameCheckBefore.this, "身份证号位数不足", "short");
                }else{
                    String trueName="";
                    try {
                        // The name is URL-encoded because it may hold non-ASCII characters such as
                        // Chinese. UTF-8 is always supported in Java, so the catch that would
                        // leave trueName empty does not run in practice. The ID number is sent
                        // unencoded.
                        trueName = URLEncoder.encode(name.getText().toString(), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    Certification("Certification", PublicMsg.userid,trueName,id_code.getText().toString());
                }

            }
        });
    }
    private void Certification(String MethodName,String userid,String trueName,String IDCode){
        String url = PublicMsg.BASEURL + MethodName + "?userid=" + userid + "&truename=" + trueName+"&idcard="+IDCode;
        // 日志中不输出姓名和身份证号
        Log.e("SmsRegisterActivity", PublicMsg.BASEURL + MethodName);
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Listener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // result is read as text and compared to "true"; Android's getString turns a
                    // JSON boolean true into that same string.
                    String result = response.getString("result");
                    if (result.equals("true")) {
                        ToastUtil.RightImageToast(RealNameCheckBefore.this, response.getString("data"), "short");
                        shp_info.put("validatoridcardno", "2");
                        shp_info.commit();
                        // The values typed into the fields, not anything from the reply, are saved
                        // here for the waiting and success screens to display.
                        SharePre shp_name = new SharePre(RealNameCheckBefore.this, "CHCEKNAME", PublicMsg.MODE);
                        shp_name.put("RealName", name.getText().toString());
                        shp_name.put("IDCode", id_code.getText().toString());
                        shp_name.commit();
                        startActivity(new Intent(RealNameCheckBefore.this, RealNameCheckWait.class));
                        // Finishing the form means Back from the waiting screen does not return to
                        // it.
                        RealNameCheckBefore.this.finish();
                    } else {
                        // On refusal the server's data message is shown and the form stays open
                        // for changes; a JSONException is only printed.
                        ToastUtil.ErrorImageToast(RealNameCheckBefore.this, response.getString("data"), "short");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(NetroidError error) {
                ToastUtil.ErrorImageToast(RealNameCheckBefore.this, getResources().getString(R.string.newWork_error), "short");

            }
        });
        //获取Token
        String Token = MD5.GetMD5Code(shp.getString("SNO", "") + ":" + shp.getString("SECRET", ""));
        request.addHeader("Authorization", Token);
        // Force update and a zero-minute cache expiry ask Netroid to go to the network instead of
        // reusing a cached reply.
        request.setForceUpdate(true);
        request.setCacheExpireTime(TimeUnit.MINUTES, 0);
        Netroid.mRequestQueue.add(request);
    }
}
