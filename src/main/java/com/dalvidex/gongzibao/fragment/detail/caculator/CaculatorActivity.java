/*
 * A calculator screen for one investment product. It reads the product's name, term, minimum
 * amount, rate, repay type and request id from the launching Intent. The calculate button is
 * enabled only while the amount field holds text. A press first checks the amount against the
 * minimum, then sends the amount with the product data to the server's Calculate endpoint. On
 * success the formatted total from the JSON reply is shown below the field; on failure a toast
 * shows the server's message or a network error.
 */
package com.dalvidex.gongzibao.fragment.detail.caculator;

import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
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
import com.dalvidex.gongzibao.tools.Utils;
import com.dalvidex.gongzibao.widget.ClearEditText;

import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class CaculatorActivity extends SwipeBackActivity{
    //Actionbar上面的文字
    private TextView ActionBarText;
    TextView project_name;
    TextView period_time;
    Button caculateButton;
    ClearEditText input_money;
    TextView return_money;

    /**
     * Raw Intent extras, kept as strings. minquota_text is parsed as a float on each press, and
     * rate goes into the request URL with its percent sign removed.
     */
    private String project_name_text;
    private String period_time_text;
    private String minquota_text;
    private String rate;
    private String repaytype;
    //请求id
    private String listid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before any content is set, so it comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.caculator_layout2);
        // The title TextView sits inside the included action bar view, so it is looked up through
        // that container.
        this.ActionBarText = ((TextView) findViewById(R.id.actionbarText).findViewById(R.id.content_text));
        ActionBarText.setText("收益计算器");

        //获取标的详情信息
        project_name_text = this.getIntent().getStringExtra("project_name");
        period_time_text = this.getIntent().getStringExtra("period_time_text");
        minquota_text = this.getIntent().getStringExtra("minquota");
        rate = this.getIntent().getStringExtra("rate");
        repaytype = this.getIntent().getStringExtra("repaytype");
        listid =getIntent().getStringExtra("listid");

        project_name = (TextView) findViewById(R.id.project_name);
        period_time = (TextView) findViewById(R.id.period_time_text);
        caculateButton = (Button) findViewById(R.id.caculateButton);
        input_money = (ClearEditText) findViewById(R.id.input_money);
        return_money = (TextView) findViewById(R.id.return_money);

        project_name.setText(project_name_text);
        // Two colored spans: the fixed label in dark gray and the term value from the Intent in
        // red.
        period_time.setText(Html.fromHtml("<font color=#4d5356>理财期限：</font><font color=#d53f36>"+period_time_text+"</font>"));
        input_money.setHint("起投金额："+minquota_text+"元");


        // Disabled at start because the field is empty; the TextWatcher below turns it on once
        // text appears.
        caculateButton.setEnabled(false);

        input_money.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Checks the field's whole text, not just the change, so clearing the last
                // character returns the button to the gray, disabled state.
                if (input_money.getText().toString().length() > 0) {
                    caculateButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.guide_btn_blue));
                    caculateButton.setEnabled(true);
                } else {
                    caculateButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.v5_0_1_guide_blue_gray));
                    caculateButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        caculateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(caculateButton.isEnabled()){
                    // A strict less-than test, so an amount equal to the minimum is accepted. With
                    // minquota "100", an input of "50" shows the warning toast and "100" goes on
                    // to the request.
                    if (Float.parseFloat(input_money.getText().toString()) < Float.parseFloat(minquota_text)) {
                        ToastUtil.WarnImageToast(CaculatorActivity.this, "最小投资额为:￥"+minquota_text, "short");
                    } else {
                        try {
                            String regEx="[^0-9]";
                            Pattern p = Pattern.compile(regEx);
                            p.matcher(period_time_text);
                            // The amount is passed as the raw field text, exactly as typed.
                            CaculatorMethod(input_money.getText().toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });

    }

    /**
     * 计算收益接口
     */
    private void CaculatorMethod(String money) {

        // Query values are joined as plain strings. For example, a rate of "8.5%" is sent as
        // rate=8.5, and money carries the field text unchanged.
        String url = PublicMsg.BASEURL + "Calculate" + "?userid=" + PublicMsg.userid + "&money=" + money + "&rate=" + rate.replace("%", "") + "&listid=" + listid + "&repay=" + repaytype;
        Log.e("SmsRegisterActivity", url);
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Listener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject json) {
                try {
                    // Reply shape: a boolean "result". When true, "data" is an object holding
                    // "allmoney". When false, "data" is a string used as the error message.
                    boolean result = json.getBoolean("result");
                    Log.e("result", "" + result);
                    if (result) {
                        //成功操作
                        JSONObject data = json.getJSONObject("data");
                        // The total is formatted by Utils.moneyIt before "元" is appended.
                        String all_Money = Utils.moneyIt(data.getString("allmoney"));
                        return_money.setText("" + all_Money + "元");
                    } else {
                        ToastUtil.ErrorImageToast(CaculatorActivity.this,json.getString("data"),"short");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


            @Override
            public void onError(NetroidError error) {
                // Any transport or HTTP failure from Netroid ends here and shows the generic
                // network-error string.
                ToastUtil.ErrorImageToast(CaculatorActivity.this, getResources().getString(R.string.newWork_error), "short");
            }


        });
        SharePre shp = new SharePre(CaculatorActivity.this, "LOGINED", PublicMsg.MODE);
        // The Authorization value is the MD5 of "SNO:SECRET" read from the "LOGINED" preferences.
        // If either value is missing, an empty string takes its place.
        request.addHeader("Authorization", MD5.GetMD5Code(shp.getString("SNO", "") + ":" + shp.getString("SECRET", "")));
        request.setForceUpdate(true);
        // Forced refresh plus a zero-minute cache life, so a repeated press asks the server again.
        request.setCacheExpireTime(TimeUnit.MINUTES, 0);
        // The request runs asynchronously on the shared queue; both callbacks arrive later, after
        // this method has returned.
        Netroid.mRequestQueue.add(request);
    }
}
