/*
 * Binds a new bank card for a bank picked on an earlier screen, whose intent supplies an index
 * into the bankicon and bankname resource arrays plus a bank code. Two text fields turn the submit
 * button blue once both hold text. Submitting URL-encodes the branch, sends it with the card
 * number and bank code to the server's "Bankcard" method, hides the keyboard and shows a progress
 * dialog. The response callback shows the server's message, closes the screen on success and
 * dismisses the dialog.
 */
package com.dalvidex.gongzibao.Right_Setting.Personal_Setting.BankCard;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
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
import com.dalvidex.gongzibao.widget.MyDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class AddBankCard extends SwipeBackActivity {

    private TextView ActionBarText;

    private ProgressDialog pd;
    private Button regist_BankCard_btn;
    /**
     * Icon drawables indexed in parallel with BankName, both looked up by BankPosition.
     */
    private TypedArray BankIconInfo;
    private String[] BankName;
    private ImageView Bank_Icon;
    private TextView Bank_Name;
    /**
     * Must be a valid index into both resource arrays; the -1 default would make
     * BankName[BankPosition] throw ArrayIndexOutOfBoundsException in onCreate.
     */
    private int BankPosition;
    /**
     * Bank code from the intent, sent to the server as the cardtype parameter.
     */
    private String BankNo;
    private ClearEditText Bank_Address;
    private ClearEditText BankCard_No;
    SharePre shp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before setContentView adds content, so this comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bankcard_add_layout);

        // Shared preferences holding the logged-in SNO and SECRET, read when building the
        // Authorization header.
        shp = new SharePre(AddBankCard.this, "LOGINED", PublicMsg.MODE);

        ActionBarText = (TextView) findViewById(R.id.actionbarText).findViewById(R.id.content_text);
        ActionBarText.setText("绑定银行卡");
        Bank_Icon = (ImageView) findViewById(R.id.bank_icon);
        Bank_Name = (TextView) findViewById(R.id.bank_text);

        BankPosition = getIntent().getIntExtra("BankPosition", -1);
        BankNo = getIntent().getStringExtra("BankNo");
        BankIconInfo = getResources().obtainTypedArray(R.array.bankicon);
        BankName = getResources().getStringArray(R.array.bankname);

        regist_BankCard_btn = (Button) findViewById(R.id.regist_BankCard_btn);

        Bank_Name.setText(BankName[BankPosition]);
        Bank_Icon.setImageDrawable(getResources().getDrawable(BankIconInfo.getResourceId(BankPosition, 0)));
        // MyDialog is used as a ProgressDialog; being cancelable, the user can dismiss it while
        // the request keeps running.
        pd = new MyDialog(this);
        pd.setCancelable(true);

        Bank_Address = (ClearEditText) findViewById(R.id.Bank_Address);
        BankCard_No = (ClearEditText) findViewById(R.id.Bank_No);
        Bank_Address.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads both fields in full rather than s, because a change in either field can
                // complete or break the pair; the second watcher repeats this check for the card
                // number field.
                if (Bank_Address.getText().toString().length() > 0
                        && BankCard_No.getText().toString().length() > 0) {
                    regist_BankCard_btn.setBackgroundResource(R.drawable.guide_btn_blue);
                    regist_BankCard_btn.setClickable(true);
                } else {
                    regist_BankCard_btn.setBackgroundResource(R.drawable.v5_0_1_guide_blue_gray);
                    regist_BankCard_btn.setClickable(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        BankCard_No.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (Bank_Address.getText().toString().length() > 0
                        && BankCard_No.getText().toString().length() > 0) {
                    regist_BankCard_btn.setBackgroundResource(R.drawable.guide_btn_blue);
                    regist_BankCard_btn.setClickable(true);
                } else {
                    regist_BankCard_btn.setBackgroundResource(R.drawable.v5_0_1_guide_blue_gray);
                    regist_BankCard_btn.setClickable(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        regist_BankCard_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                String trueAddress = "";
                try {
                    // The branch text goes straight into a query string, so spaces and Chinese
                    // characters must be encoded; UTF-8 is always supported, so the catch is not
                    // reached in practice.
                    trueAddress = URLEncoder.encode(Bank_Address.getText().toString(), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                UpdateBankCard("Bankcard", PublicMsg.userid, BankCard_No.getText().toString(), BankNo,
                        trueAddress, "");
                // Keyboard is hidden before the dialog shows so the dialog is not covered.
                hideSoftKeyboard();
                pd.show();
            }
        });

    }

    /**
     * Builds a GET-style URL by string concatenation; only subbranch arrives encoded, the other
     * values are inserted as given.
     */
    private void UpdateBankCard(String MethodName, String userid, String cardno, String cardtype,
                                String subbranch, String id) {

        String url = PublicMsg.BASEURL + MethodName + "?"
                + "userid=" + userid + "&cardno=" + cardno + "&cardtype=" + cardtype + "&subbranch="
                + subbranch + "&id=" + id;
        // 日志中不输出银行卡号
        Log.e("SmsRegisterActivity", PublicMsg.BASEURL + MethodName);
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Listener<JSONObject>() {

            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // Compares result as a string; getString also turns a JSON boolean true into
                    // "true", so both forms pass.
                    if (response.getString("result").equals("true")) {
                        ToastUtil.RightImageToast(AddBankCard.this, response.getString("data"), "short");
                        // finish does not stop this method, so the dialog dismissal below still
                        // runs before the screen closes.
                        finish();
                    } else {
                        ToastUtil.ErrorImageToast(AddBankCard.this, response.getString("data"), "short");
                    }
                    pd.dismiss();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(NetroidError error) {
                ToastUtil.ErrorImageToast(AddBankCard.this,
                        getResources().getString(R.string.newWork_error), "short");
                pd.dismiss();
            }
        });
        // Same header as the card list request: an MD5 digest of SNO, a colon and SECRET from the
        // LOGINED preferences.
        request.addHeader(
                "Authorization",
                MD5.GetMD5Code(shp.getString("SNO", "") + ":" + shp.getString("SECRET", "")));
        // Forces a network fetch and keeps no cached copy, since this call changes the server's
        // data and a cached reply would be stale.
        request.setForceUpdate(true);
        request.setCacheExpireTime(TimeUnit.MINUTES, 0);
        Netroid.mRequestQueue.add(request);

    }

    /**
     * hide input method
     */
    private void hideSoftKeyboard() {
        // Hides the keyboard for whichever view currently has focus; HIDE_NOT_ALWAYS leaves it up
        // if the user opened it explicitly.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

}
