/*
 * Runs the purchase screen for one investment listing: it shows the listing's name, term and
 * allowed amount range from the launching Intent, takes an amount, and drives a chain of server
 * calls that places and pays the order. A button click posts the amount to the Order endpoint,
 * whose trade id is kept in TradeId and passed to TradeInfo, which picks the payment path. Balance
 * payments may first ask for a pay password in a dialog, while other payment types compare the
 * order principal with the cached usable balance before calling TradePay. TradePay either
 * completes the purchase or hands off to an external payment activity, whose result returns
 * through onActivityResult and is confirmed by TradePays. Every request sends the same
 * Authorization header built from stored login values and skips the Netroid cache.
 */
package com.dalvidex.gongzibao.fragment.detail.buy_invest;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.dalvidex.gongzibao.my_money.activity.User_HoldList_Acticity;
import com.dalvidex.gongzibao.public_message.PublicMsg;
import com.dalvidex.gongzibao.tools.MD5;
import com.dalvidex.gongzibao.tools.SharePre;
import com.dalvidex.gongzibao.tools.ToastUtil;
import com.dalvidex.gongzibao.widget.ClearEditText;
import com.dalvidex.gongzibao.widget.CustomDialog;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import java.util.concurrent.TimeUnit;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the listing values read once in onCreate, plus the trade id and dialog references that the
 * network callbacks share. All callbacks run back into this same instance, so the fields below are
 * the only state that links one step of the order flow to the next.
 */
public class Invest_Buy_Activity extends SwipeBackActivity{

    /**
     * Project name, term text, minimum amount and remaining amount, all read as strings from
     * Intent extras in onCreate; the last two are parsed with Float.parseFloat wherever amounts
     * are compared.
     */
    private String project_name_text = "";
    private String period_time_text = "";
    private String minquota_text = "";
    private String over_money = "";
    private TextView project_name,minquota_textview,period_time,ActionBarText;
    private ClearEditText input_money;
    private Button caculateButton;
   /**
    * Listing id from the "listid" extra, sent as the listid query parameter of the Order request.
    */
   private  String Listid;
   /**
    * Set only in OrderMethod's success callback from data.tradeid; TradeInfo, TradePay, TradePays
    * and the password dialog all read it, so none of them can run meaningfully before an Order
    * call has succeeded.
    */
   String TradeId;
    /**
     * Pay-password dialog; it is non-null only while a dialog exists, which lets
     * showPayPasswordDialog avoid stacking a second one and lets TradePay dismiss it after a
     * successful purchase.
     */
    Dialog PassWordDialog;
    /**
     * Non-null while the low-balance confirmation dialog is open; TradeInfo checks it so that a
     * repeated TradeInfo response does not open a second confirmation.
     */
    CustomDialog.Builder customBuilder;
    /**
     * Preferences file "LOGINED"; its SNO and SECRET values form the Authorization header of every
     * request.
     */
    SharePre shp;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The window feature has to be requested before super.onCreate and setContentView, because
        // Android rejects feature requests once the content view exists.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invest_buy_layout);

        shp = new SharePre( Invest_Buy_Activity.this, "LOGINED", PublicMsg.MODE);
        // The title TextView sits inside the included action-bar layout, so it is looked up
        // through that container rather than straight from the activity.
        ActionBarText = (TextView)findViewById(R.id.actionbarText).findViewById(R.id.content_text);
        ActionBarText.setText("我要投资");
        project_name_text = getIntent().getStringExtra("project_name");
        period_time_text = getIntent().getStringExtra("period_time_text");
        minquota_text = getIntent().getStringExtra("minquota");
        Listid = getIntent().getStringExtra("listid");

        // Remaining amount that can still be invested in this listing; it is the upper bound
        // checked on click and, when below the minimum, the only amount that can be ordered.
        over_money = getIntent().getStringExtra("over_money");

        project_name = (TextView)findViewById(R.id.title);
        minquota_textview = (TextView)findViewById(R.id.minquota_textview);
        period_time = (TextView)findViewById(R.id.period_time_text);
        project_name.setText(project_name_text);

        minquota_textview.setText("起投金额:"+minquota_text + "元");
        period_time.setText("理财期限:"+period_time_text);

        caculateButton = (Button)findViewById(R.id.caculateButton);

        input_money = (ClearEditText) findViewById(R.id.input_money);

        // Example for this branch: over_money "500" and minquota "1000" gives 500 < 1000, so the
        // field is locked, the hint shows 500元, the button starts enabled and a click orders
        // exactly 500.
        Log.e("剩余金额:", over_money);
        Log.e("起投金额:", minquota_text);
        // When the remaining amount is below the minimum, the whole remainder is invested without input
        if (Float.parseFloat(over_money)< Float.parseFloat(minquota_text))
        {
            input_money.setEnabled(false);
            input_money.setBackgroundDrawable(null);
            input_money.setHint(Html.fromHtml("<font color=#d53f36>"+over_money+"元</font>"));
            caculateButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.guide_btn_blue));
            caculateButton.setEnabled(true);
            minquota_textview.setText("可投金额:"+over_money + "元");
        }
        else
        {
            input_money.setHint("起投金额:"+minquota_text+"元");
            input_money.setEnabled(true);
            input_money.setBackgroundDrawable(getResources().getDrawable(R.drawable.login_edittext_bg));
            caculateButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.v5_0_1_guide_blue_gray));
            caculateButton.setEnabled(false);
            minquota_textview.setText("可投金额:"+minquota_text+"元~"+over_money + "元");
        }


        // Only the presence of text decides whether the button is enabled; the minimum and maximum
        // checks happen later in the click handler.
        input_money.addTextChangedListener(new TextWatcher()
        {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(input_money.getText().toString().length()>0)
                {

                    caculateButton.setBackgroundResource(R.drawable.guide_btn_blue);
                    caculateButton.setEnabled(true);
                }
                else
                {
                    caculateButton.setBackgroundResource(R.drawable.v5_0_1_guide_blue_gray);
                    caculateButton.setEnabled(false);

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

        // The click repeats the onCreate comparison to choose between ordering the fixed remainder
        // and validating the typed amount.
        caculateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (Float.parseFloat(over_money)< Float.parseFloat(minquota_text))
                {

                    OrderMethod("Order", PublicMsg.userid, Listid, over_money);
                }
                else
                {
                    // The typed amount must lie within [minquota, over_money], inclusive at both
                    // ends. Example with minquota 1000 and over_money 5000: 800 shows the minimum
                    // warning, 6000 shows the maximum warning, and 3000 is sent to Order as the
                    // text the user typed.
                    if (caculateButton.isEnabled())
                    {
                        if (Float.parseFloat(input_money.getText().toString())< Float.parseFloat(minquota_text))
                        {
                            ToastUtil.WarnImageToast(Invest_Buy_Activity.this, "最小投资额为:"+ minquota_text + "元", "short");
                            return;
                        }
                        else if (Float.parseFloat(input_money.getText().toString())> Float.parseFloat(over_money))
                        {
                            ToastUtil.WarnImageToast(Invest_Buy_Activity.this,"最大投资额为:"+ over_money + "元", "short");
                            return;
                        }
                        else
                        {

                            OrderMethod("Order", PublicMsg.userid, Listid, input_money.getText().toString());
                        }
                    }
                }

            }
        });



    }


    /**
     * Places the order: a GET to BASEURL + "Order" with userid, listid and money in the query
     * string, e.g. "Order?userid=7&listid=12&money=3000". On success the returned tradeid is
     * stored and TradeInfo is called at once; on a false result the server's data string is shown
     * as an error toast.
     */
    private void OrderMethod (String MethodName,String userid,String listid,String money)
    {
        String url = PublicMsg.BASEURL + MethodName +
                "?userid="+userid+"&listid="+listid+"&money="+money;
        Log.e("SmsRegisterActivity", url);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Listener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                try {

                    boolean result = response.getBoolean("result");
                    Log.e("result", result + "");

                    if (result) {

                        JSONObject info = response.getJSONObject("data");

                        // TradeId must be assigned before TradeInfo runs, because TradeInfo and
                        // every later payment step read the field rather than receiving the value
                        // from this callback.
                        TradeId = info.getString("tradeid");
                        TradeInfo("TradeInfo", PublicMsg.userid, TradeId);

                    } else {
                        ToastUtil.ErrorImageToast(Invest_Buy_Activity.this,
                                response.getString("data"), "short");
                    }

                } catch (JSONException e){
                    // Any missing or mistyped field in the response lands here and is only
                    // printed, so the flow stops with no message to the user.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(NetroidError error) {
                ToastUtil.ErrorImageToast(Invest_Buy_Activity.this,
                        Invest_Buy_Activity.this.getResources().getString(R.string.newWork_error), "short");
            }
        });

        // The header value is the MD5 digest of "SNO:SECRET" from the LOGINED preferences, with an
        // empty string for any missing value; the same three lines recur in each request method
        // below.
        jsonObjectRequest.addHeader("Authorization", MD5.GetMD5Code(shp.getString("SNO", "") + ":"+ shp.getString("SECRET", "")));
        // Forcing an update and setting the cache expiry to zero minutes makes Netroid go to the
        // network every time instead of answering from its cache.
        jsonObjectRequest.setForceUpdate(true);
        jsonObjectRequest.setCacheExpireTime(TimeUnit.MINUTES, 0);
        Netroid.mRequestQueue.add(jsonObjectRequest);
    }


    /**
     * Shows the pay-password dialog for balance payments. The guard only builds a new dialog when
     * none exists or the old one is hidden, so a repeated call while it is on screen does nothing.
     */
    private void showPayPasswordDialog() {
        if (PassWordDialog == null || !PassWordDialog.isShowing()) {
            PassWordDialog = new Dialog(Invest_Buy_Activity.this, R.style.FullHeightDialog);
            PassWordDialog.setContentView(R.layout.pay_password_dialog);
            PassWordDialog.setCanceledOnTouchOutside(true);

            final ClearEditText paypassword = (ClearEditText) PassWordDialog.findViewById(R.id.paypassword);
            Button Submit_btn = (Button)PassWordDialog.findViewById(R.id.submit);
            Button Cancel_btn =(Button)PassWordDialog.findViewById(R.id.canccel);
            TextView  dialogContentText = (TextView)PassWordDialog.findViewById(R.id.content);
            dialogContentText.setText("请输入支付密码,默认支付密码为登录密码");
            ((TextView)PassWordDialog.findViewById(R.id.actionbarText).findViewById(R.id.content_text)).setText("输入支付密码");

            PassWordDialog.show();
            // Submit does not close the dialog; it stays open until TradePay reports a purchase
            // success or the user cancels, so a wrong password can be retyped.
            Submit_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // 支付密码放在请求体里，原样发送
                    TradePay("TradePay", PublicMsg.userid, TradeId, paypassword.getText().toString());
                }
            });
            Cancel_btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    PassWordDialog.dismiss();
                    // Clearing the reference lets the next showPayPasswordDialog call build a
                    // fresh dialog.
                    PassWordDialog = null;

                }
            });
        }
    }

    /**
     * Pays the trade: a request to BASEURL + "TradePay" with userid and tradeid in the query and
     * the password supplied through Netroid.body as the request body. A true result whose data
     * text contains the purchase-success phrase ends the flow; any other true result is read as an
     * object naming an external payment type.
     */
    private void TradePay(String MethodName,String userid,String tradeid,String paypass)
    {


        String url = PublicMsg.BASEURL + MethodName +
                "?userid="+userid+"&tradeid="+tradeid;
        Log.e("SmsRegisterActivity", PublicMsg.BASEURL + MethodName + "?userid="+userid+"&tradeid="+tradeid);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, Netroid.body("paypass", paypass), new Listener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                try {

                    boolean result = response.getBoolean("result");
                    Log.e("result", result + "");

                    if (result) {

                        if(response.getString("data").contains("购买成功"))
                        {
                            ToastUtil.RightImageToast(Invest_Buy_Activity.this,
                                    response.getString("data"), "short");

                            // On success the holdings list is opened, the password dialog (if any)
                            // is closed and cleared, and this activity finishes, so the user
                            // cannot return to the order form.
                            Intent intent = new Intent();
                            intent.setClass(Invest_Buy_Activity.this, User_HoldList_Acticity.class);
                            startActivity(intent);
                            if (PassWordDialog != null)
                            {
                                PassWordDialog.dismiss();
                                PassWordDialog = null;
                            }
                            Invest_Buy_Activity.this.finish();
                        }
                        else
                        {

                            Log.e("orderinfo", response.getString("data"));
                            // This branch expects data to be a JSON object; if it is plain text
                            // without the success phrase, getJSONObject throws JSONException and
                            // the catch below only prints it.
                            JSONObject info = response.getJSONObject("data");

                            String paytype = info.getString("type");
                            // Only the types "malipay" and "munion" are handled; any other type
                            // value leaves the screen unchanged.
                            if (paytype.equals("malipay"))
                            {
                                // 支付宝
                                Intent intent = new Intent();
                                // The intent is limited to this app's package, so the action is
                                // resolved only against activities declared in this app;
                                // requestCode 0 routes the result to onActivityResult.
                                intent.setPackage(getPackageName());
                                intent.setAction("com.alipay.mobilepay.android");
                                Log.e("querystring", info.getString("querystring"));
                                ToastUtil.RightImageToast(Invest_Buy_Activity.this,
                                        info.getString("querystring"), "short");
                                intent.putExtra("order_info", info.getString("querystring"));
                                startActivityForResult(intent, 0);
                            }
                            else if (paytype.equals("munion"))
                            {
                                String spId = null;
                                String sysProvider = null;
                                String tn = info.getString("querystring");
                                // Passes the querystring as the trade number to the UPPayAssistEx
                                // plugin, with null sp id and provider and PublicMsg.useTestMode
                                // choosing its mode; the plugin's result also returns through
                                // onActivityResult.
                                UPPayAssistEx.startPayByJAR(Invest_Buy_Activity.this, PayActivity.class,  spId, sysProvider, tn, PublicMsg.useTestMode);
                            }


                        }

                    } else {
                        ToastUtil.ErrorImageToast(Invest_Buy_Activity.this, response.getString("data"), "short");
                    }

                } catch (JSONException e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(NetroidError error) {
                ToastUtil.ErrorImageToast(Invest_Buy_Activity.this,
                        Invest_Buy_Activity.this.getResources().getString(R.string.newWork_error), "short");
            }
        });

        jsonObjectRequest.addHeader("Authorization", MD5.GetMD5Code(shp.getString("SNO", "") + ":"+ shp.getString("SECRET", "")));
        jsonObjectRequest.setForceUpdate(true);
        jsonObjectRequest.setCacheExpireTime(TimeUnit.MINUTES, 0);
        Netroid.mRequestQueue.add(jsonObjectRequest);

    }


    /**
     * Asks the server how this trade is to be paid and branches on data.paytype. For "balance",
     * the password dialog appears only when paypassshow is 1. For any other type, the principal is
     * compared with PublicMsg.User_CanUseMoney: above it, a confirmation dialog is shown; at or
     * below it, payment goes ahead without a prompt.
     */
    private void TradeInfo (String MethodName , String userid , String tradeid)
    {
        String url = PublicMsg.BASEURL + MethodName +
                "?userid="+userid+"&tradeid="+tradeid;
        Log.e("SmsRegisterActivity", url);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Listener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                try {

                    boolean result = response.getBoolean("result");
                    Log.e("result", result + "");

                    if (result) {

                        JSONObject info = response.getJSONObject("data");

                       if (info.getString("paytype").equals("balance"))
                       {
                           if (info.getInt("paypassshow") == 1)
                           {
                               showPayPasswordDialog();
                           }
                       }
                        else
                       {

                           Log.e("可用余额", PublicMsg.User_CanUseMoney);
                            // Example: principal 3000 with usable balance 2000 opens the
                            // confirmation; principal 2000 with balance 2000 falls to the branch
                            // below, since equality counts as enough. The customBuilder check
                            // keeps a second confirmation from opening while one is already on
                            // screen.
                            if (Float.parseFloat(info.getString("principal"))>  Float.parseFloat(PublicMsg.User_CanUseMoney) && (customBuilder == null))
                            {
                                customBuilder = new CustomDialog.Builder(Invest_Buy_Activity.this);
                                customBuilder.setTitle("购买债权")
                                        .setMessage("当前可用余额不足，是否继续？")
                                        .setPositiveButton("确定",
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {

                                                        // Confirming pays with an empty password, as in the
                                                        // enough-balance branch below.
                                                        TradePay("TradePay", PublicMsg.userid, TradeId, "");
                                                        dialog.dismiss();
                                                        customBuilder = null;
                                                    }
                                                }).setNegativeButton("取消",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                // Both buttons clear customBuilder so a later
                                                // TradeInfo response can ask again.
                                                customBuilder = null;
                                            }
                                        });
                                customBuilder.create().show();
                            }
                            else if (Float.parseFloat(info.getString("principal")) <= Float.parseFloat(PublicMsg.User_CanUseMoney))
                            {
                                // 余额够且不用支付密码：直接支付
                                TradePay("TradePay", PublicMsg.userid, TradeId, "");
                            }

                        }
                    } else {
                        ToastUtil.ErrorImageToast(Invest_Buy_Activity.this, response.getString("data"), "short");
                    }

                } catch (JSONException e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(NetroidError error) {
                ToastUtil.ErrorImageToast(Invest_Buy_Activity.this,
                        Invest_Buy_Activity.this.getResources().getString(R.string.newWork_error), "short");
            }
        });

        jsonObjectRequest.addHeader("Authorization", MD5.GetMD5Code(shp.getString("SNO", "") + ":"+ shp.getString("SECRET", "")));
        jsonObjectRequest.setForceUpdate(true);
        jsonObjectRequest.setCacheExpireTime(TimeUnit.MINUTES, 0);
        Netroid.mRequestQueue.add(jsonObjectRequest);
    }




    /**
     * Receives the outcome of the payment activity started from TradePay. The "pay_result" extra
     * decides the next step: "success" (any letter case) asks the server to confirm through
     * TradePays, while "fail" and "cancel" only show a message.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A null Intent, for example when the payment activity closes without setting a result,
        // ends handling here with no message.
        if(data == null){
            return;
        }

        // 处理支付控件返回的支付结果
        String msg = "";
        String str = data.getExtras().getString("pay_result");
        Log.v("zftphone", "2 " + data.getExtras().getString("merchantOrderId"));
        if (str.equalsIgnoreCase("success")) {

            // Confirmation reuses the TradePay endpoint with an empty password and the TradeId
            // kept from the Order step.
            TradePays("TradePay", PublicMsg.userid, TradeId, "");

        } else if (str.equalsIgnoreCase("fail")) {
            msg = "支付失败！";

            ToastUtil.ErrorImageToast(Invest_Buy_Activity.this, msg, "show");
        } else if (str.equalsIgnoreCase("cancel")) {
            msg = "用户取消了支付";

            ToastUtil.WarnImageToast(Invest_Buy_Activity.this, msg, "show");
        }

    }

    /**
     * Sends the same request as TradePay, but after an external payment has finished. Its response
     * handling differs: data is always treated as text, so any non-success message is shown as a
     * toast instead of being parsed as a payment type, and there is no password dialog to close.
     */
    private void TradePays(String MethodName, String userid, String tradeid, String paypass)
    {


        String url = PublicMsg.BASEURL + MethodName +
                "?userid="+userid+"&tradeid="+tradeid;
        Log.e("SmsRegisterActivity", url);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, Netroid.body("paypass", paypass), new Listener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                try {

                    boolean result = response.getBoolean("result");
                    Log.e("result", result + "");

                    if (result) {

                        // Matching the success phrase leads to the holdings list and finishes this
                        // activity, as in TradePay.
                        if(response.getString("data").contains("购买成功"))
                        {
                            ToastUtil.RightImageToast(Invest_Buy_Activity.this,
                                    response.getString("data"), "short");

                            Intent intent = new Intent();
                            intent.setClass(Invest_Buy_Activity.this, User_HoldList_Acticity.class);
                            startActivity(intent);
                            Invest_Buy_Activity.this.finish();
                        }
                        else
                        {

                            // Any other message from a successful call is shown with the
                            // success-style toast, and the user stays on this screen.
                            ToastUtil.RightImageToast(Invest_Buy_Activity.this,
                                    response.getString("data"), "short");
                        }

                    } else {
                        ToastUtil.ErrorImageToast(Invest_Buy_Activity.this, response.getString("data"), "short");
                    }

                } catch (JSONException e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(NetroidError error) {
                ToastUtil.ErrorImageToast(Invest_Buy_Activity.this,
                        Invest_Buy_Activity.this.getResources().getString(R.string.newWork_error), "short");
            }
        });

        jsonObjectRequest.addHeader("Authorization", MD5.GetMD5Code(shp.getString("SNO", "") + ":"+ shp.getString("SECRET", "")));
        jsonObjectRequest.setForceUpdate(true);
        jsonObjectRequest.setCacheExpireTime(TimeUnit.MINUTES, 0);
        Netroid.mRequestQueue.add(jsonObjectRequest);

    }

}
