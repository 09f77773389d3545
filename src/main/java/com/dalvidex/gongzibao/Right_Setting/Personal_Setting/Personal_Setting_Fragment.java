/*
 * Shows the personal settings screen. It reads three SharePre stores: "LOGINED" for the
 * gesture-lock flag and the SNO/SECRET credentials, "USERINFO" for profile and real-name data, and
 * "PUSH". It masks the stored name, ID number and phone for display, and routes each settings row
 * either to another activity or to an input dialog. Each dialog checks its input locally and then
 * hands a JsonObjectRequest to Netroid.mRequestQueue, signed with an MD5 of "SNO:SECRET". The
 * request callbacks toast the outcome and dismiss the shared progress dialog. The root view is
 * inflated once and cached; later onCreateView calls only refresh the real-name section, and
 * onResume resyncs the gesture-lock switch.
 */
package com.dalvidex.gongzibao.Right_Setting.Personal_Setting;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.request.JsonObjectRequest;
import com.dalvidex.gongzibao.R;
import com.dalvidex.gongzibao.Right_Setting.Personal_Setting.BankCard.MyBankCardList;
import com.dalvidex.gongzibao.Right_Setting.Personal_Setting.RealName_Check.RealNameCheckBefore;
import com.dalvidex.gongzibao.Right_Setting.Personal_Setting.RealName_Check.RealNameCheckFailure;
import com.dalvidex.gongzibao.Right_Setting.Personal_Setting.RealName_Check.RealNameCheckSuccess;
import com.dalvidex.gongzibao.Right_Setting.System_Setting.About.AboutActivity;
import com.dalvidex.gongzibao.application.Netroid;
import com.dalvidex.gongzibao.fragment.CommonFragment;
import com.dalvidex.gongzibao.login.LoginActivity;
import com.dalvidex.gongzibao.login.nielock.CloseCheckGesturePasswordActivity;
import com.dalvidex.gongzibao.login.nielock.UpdateGesturePasswordActivity;
import com.dalvidex.gongzibao.public_message.PublicMsg;
import com.dalvidex.gongzibao.tools.MD5;
import com.dalvidex.gongzibao.tools.SharePre;
import com.dalvidex.gongzibao.tools.ToastUtil;
import com.dalvidex.gongzibao.widget.ClearEditText;
import com.dalvidex.gongzibao.widget.CustomDialog;
import com.dalvidex.gongzibao.widget.MyDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so that one onClick can dispatch by view id for the eight rows
 * registered in onCreateView, while the switch and the logout button use their own anonymous
 * listeners.
 */
public class Personal_Setting_Fragment extends CommonFragment implements View.OnClickListener {
    /**
     * Cached root layout: null only before the first onCreateView, after which it is reused so
     * that widgets are looked up and listeners attached just once per fragment instance.
     */
    View view;
    /**
     * Each dialog is rebuilt every time its row is tapped, so these fields always refer to the
     * most recently created dialog, which is the one the request callbacks dismiss.
     */
    Dialog UserNameDialog, PassWordDialog, PayPasswordDialog;
    RelativeLayout settingUserName, settingLoginPass, settingNinelockPass, settingPayPass, CheckRealName, BindingBankCard, about_sys_service;
    RelativeLayout binding_idcard;
    private TextView loginnameText, realnameText, idcardText;
    private ImageView real_name_right_arrow;
    private Button exit_system_btn;
    /**
     * The "LOGINED" store holds the BootNineLock flag and the SNO/SECRET pair that is hashed into
     * every request's Authorization header.
     */
    private SharePre shp;
    /**
     * The "USERINFO" store supplies validatoridcardno, truename, idcardno, username and mobile,
     * and receives the new username after a successful rename.
     */
    SharePre shp_info;
    private Intent mIntent;
    private ToggleButton switchButton;
    /**
     * Shared progress dialog, shown right after a request is queued and dismissed by whichever
     * callback answers it.
     */
    private ProgressDialog pd;
    /**
     * Screen width divided by 320, filled in by getRate.
     */
    float rate;
    int width, height;
    /**
     * Real-name status string: "0", "1", "2" and "3" each select a different layout of the
     * real-name rows, and any other value, including a missing key read as "", matches no branch
     * and leaves the widgets as the layout defined them.
     */
    private String TrueName_State;
    private ImageView updateIcon;
    public static boolean showSettingLayout = true;
    /**
     * The "PUSH" store; in this class it is only cleared and committed on logout.
     */
    private SharePre shp_push;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // First creation inflates and wires everything; the else branch below handles a fragment
        // whose view was already built. Passing a null parent to inflate keeps the new view
        // unattached.
        if (view == null) {
            view = inflater.inflate(R.layout.personnal_setting_layout, null);
            Log.e("回到当前Fragement", "View==null");
            mIntent = new Intent();
            // getRate uses getActivity(), so it relies on the fragment already being attached when
            // onCreateView runs.
            getRate();
            shp = new SharePre(view.getContext(), "LOGINED", PublicMsg.MODE);
            shp_info = new SharePre(view.getContext(), "USERINFO", PublicMsg.MODE);
            shp_push = new SharePre(view.getContext(), "PUSH", PublicMsg.MODE);
            settingUserName = (RelativeLayout) view.findViewById(R.id.setting_username);
            settingLoginPass = (RelativeLayout) view.findViewById(R.id.setting_login_password);
            settingPayPass = (RelativeLayout) view.findViewById(R.id.setting_pay_password);
            settingNinelockPass = (RelativeLayout) view.findViewById(R.id.setting_nielock_password);
            CheckRealName = (RelativeLayout) view.findViewById(R.id.check_real_name);
            binding_idcard = (RelativeLayout) view.findViewById(R.id.binding_idcard);
            BindingBankCard = (RelativeLayout) view.findViewById(R.id.binding_bankcard);
            about_sys_service = (RelativeLayout) view.findViewById(R.id.about_sys_service);
            loginnameText = (TextView) view.findViewById(R.id.loginnameText);
            real_name_right_arrow = (ImageView) view.findViewById(R.id.real_name_right_arrow);
            realnameText = (TextView) view.findViewById(R.id.realnameText);
            idcardText = (TextView) view.findViewById(R.id.idcardText);
            updateIcon = (ImageView) view.findViewById(R.id.updateIcon);
            switchButton = (ToggleButton) view.findViewById(R.id.personnal_switchButton);
            // The default of true means a user who has never touched the switch sees the lock
            // enabled and the gesture-password row visible.
            if (shp.getBoolean("BootNineLock", true)) {
                settingNinelockPass.setVisibility(View.VISIBLE);
                switchButton.setChecked(true);
            } else {
                settingNinelockPass.setVisibility(View.GONE);
                switchButton.setChecked(false);
            }

            // Checking the switch writes the flag directly, but unchecking does not write false
            // here; it only opens CloseCheckGesturePasswordActivity. When the fragment resumes,
            // onResume rereads BootNineLock, so if that activity left the flag true the switch
            // returns to checked.
            switchButton.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    if (isChecked) {

                        shp.put("BootNineLock", true);
                        shp.commit();
                        settingNinelockPass.setVisibility(View.VISIBLE);
                    } else {
                        mIntent = new Intent(view.getContext(), CloseCheckGesturePasswordActivity.class);
                        startActivity(mIntent);
                        getActivity().overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_lefttoright);
                    }
                }
            });
            // Must run after updateIcon has been looked up above, because checkIfUpdate sets its
            // visibility.
            checkIfUpdate();
            BindingBankCard.setOnClickListener(this);
            binding_idcard.setOnClickListener(this);
            CheckRealName.setOnClickListener(this);
            settingNinelockPass.setOnClickListener(this);
            settingPayPass.setOnClickListener(this);
            settingLoginPass.setOnClickListener(this);
            settingUserName.setOnClickListener(this);
            about_sys_service.setOnClickListener(this);
            // The real-name section is rebuilt from the stored status; the same logic is repeated
            // in the else branch for a cached view.
            TrueName_State = shp_info.getString("validatoridcardno", "");
            // Status "0": the row stays clickable and leads to RealNameCheckBefore via onClick.
            if (TrueName_State.equals("0")) {
                CheckRealName.setEnabled(true);
            } else if (TrueName_State.equals("1")) {
                CheckRealName.setEnabled(false);
                if (shp_info.getString("truename", "").length() > 0) {
                    char StarText = shp_info.getString("truename", "").charAt(0);
                    realnameText.setText(shp_info.getString("truename", "").replace(StarText, '*'));
                    real_name_right_arrow.setVisibility(View.GONE);
                } else {
                    realnameText.setText("");
                    real_name_right_arrow.setVisibility(View.GONE);
                }
                // The ID-card row is made visible only for status "1", and its click opens
                // RealNameCheckSuccess.
                binding_idcard.setVisibility(View.VISIBLE);
                if (shp_info.getString("idcardno", "").length() > 0) {
                    // Takes the six characters at indices 7 to 12 and replaces every occurrence of
                    // that substring with eight asterisks, so the result is two characters longer.
                    // For example, "110101199001011234" takes "990010" and becomes
                    // "1101011********11234". The substring call needs at least 13 characters.
                    String StarText = shp_info.getString("idcardno", "").substring(7, 13);
                    String realIDCARD = shp_info.getString("idcardno", "").replace(StarText, "********");
                    idcardText.setText(realIDCARD);
                } else {
                    idcardText.setText("");
                }

            } else if (TrueName_State.equals("2")) {
                // Status "2": the row is disabled and the label shows the under-review text
                // instead of a name.
                CheckRealName.setEnabled(false);
                realnameText.setText("实名认证审核中");
                real_name_right_arrow.setVisibility(View.GONE);
            } else if (TrueName_State.equals("3")) {
                // Status "3": the row stays clickable, the label is hidden and the arrow is shown;
                // onClick sends this status to RealNameCheckFailure.
                CheckRealName.setEnabled(true);
                realnameText.setVisibility(View.GONE);
                real_name_right_arrow.setVisibility(View.VISIBLE);
            }
            // MyDialog is assignable to the ProgressDialog field. Making it cancelable lets the
            // user dismiss it with back while a request is still pending.
            pd = new MyDialog(view.getContext());
            pd.setCancelable(true);
            // Chooses the account label: if username is empty, fall back to the masked mobile
            // number; a username matching PublicMsg.telRegex is masked the same way; any other
            // username is shown as is.
            if (shp_info.getString("username", "").equals("")) {
                if (shp_info.getString("mobile", "").equals("")) {
                    loginnameText.setText("账户名获取失败");
                } else {
                    String phone_number = shp_info.getString("mobile", "");
                    // The prefix length is length minus length-of-substring(3), which is always 3,
                    // so the result is the first three characters, "****", and everything from
                    // index 7. For example, "13812345678" becomes "138****5678". The input needs
                    // at least 7 characters.
                    String rs = phone_number.substring(0, phone_number.length() - phone_number.substring(3).length()) + "****" + phone_number.substring(7);
                    loginnameText.setText(rs);
                }
            } else if (shp_info.getString("username", "").matches(PublicMsg.telRegex)) {
                // A username that looks like a phone number gets the same 3 + "****" + tail
                // masking as the mobile fallback.
                String phone_number = shp_info.getString("username", "");
                String rs = phone_number.substring(0, phone_number.length() - phone_number.substring(3).length()) + "****" + phone_number.substring(7);
                loginnameText.setText(rs);
            } else {
                loginnameText.setText(shp_info.getString("username", ""));
            }

            exit_system_btn = (Button) view.findViewById(R.id.exit_system_btn);
            // Logout asks for confirmation first; only the positive button clears data and leaves
            // the screen.
            exit_system_btn.setOnClickListener(new View.OnClickListener() {
                                                   public void onClick(View arg0) {
                                                       CustomDialog.Builder customBuilder = new CustomDialog.Builder(
                                                               getActivity());
                                                       customBuilder
                                                               .setMessage("是否确认退出当前账户？")
                                                               .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                                   public void onClick(DialogInterface dialog,
                                                                                       int which) {
                                                                       // All three stores are cleared and each is
                                                                       // committed, so the credentials, profile and lock
                                                                       // flag are removed together. The next BootNineLock
                                                                       // read therefore falls back to its default of true.
                                                                       shp_push.clear();
                                                                       shp.clear();
                                                                       shp_info.clear();
                                                                       shp.commit();
                                                                       shp_info.commit();
                                                                       shp_push.commit();
                                                                       mIntent = new Intent(view.getContext(), LoginActivity.class);
                                                                       // CLEAR_TOP plus finishing the host activity keeps
                                                                       // the settings screen from staying on the back stack
                                                                       // behind the login screen.
                                                                       mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                                       startActivity(mIntent);
                                                                       dialog.dismiss();
                                                                       getActivity().finish();
                                                                   }
                                                               })

                                                               .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                                                   public void onClick(DialogInterface dialog, int which) {
                                                                       dialog.dismiss();
                                                                   }
                                                               });

                                                       customBuilder.create().show();

                                                   }

                                               }
            );
        } else {
            // Cached-view path: only the real-name rows are refreshed from storage. The login name
            // and update icon keep their earlier values, and the lock switch is handled in
            // onResume.
            Log.e("回到当前Fragement", "View!=null");
            TrueName_State = shp_info.getString("validatoridcardno", "");
            if (TrueName_State.equals("0")) {
                CheckRealName.setEnabled(true);
            } else if (TrueName_State.equals("1")) {
                CheckRealName.setEnabled(false);
                if (shp_info.getString("truename", "").length() > 0) {
                    char StarText = shp_info.getString("truename", "").charAt(0);
                    realnameText.setText(shp_info.getString("truename", "").replace(StarText, '*'));
                    real_name_right_arrow.setVisibility(View.GONE);
                } else {
                    realnameText.setText("");
                    real_name_right_arrow.setVisibility(View.GONE);
                }
                binding_idcard.setVisibility(View.VISIBLE);
                if (shp_info.getString("idcardno", "").length() > 0) {
                    String StarText = shp_info.getString("idcardno", "").substring(7, 13);
                    String realIDCARD = shp_info.getString("idcardno", "").replace(StarText, "********");
                    idcardText.setText(realIDCARD);
                } else {
                    idcardText.setText("");
                }

            } else if (TrueName_State.equals("2")) {
                CheckRealName.setEnabled(false);
                realnameText.setText("实名认证审核中");
                real_name_right_arrow.setVisibility(View.GONE);
            } else if (TrueName_State.equals("3")) {
                // On this path status "3" shows the failure text and hides the arrow, whereas
                // first inflation hides the label and shows the arrow.
                CheckRealName.setEnabled(true);
                realnameText.setText("实名认证失败!");
                real_name_right_arrow.setVisibility(View.GONE);
            }
        }
        // 已有父布局时先移除，避免重复添加
        ViewGroup parent = (ViewGroup) view.getParent();
        // The cached view can still be attached to the container of a previous creation, and
        // Android throws IllegalStateException when a view that already has a parent is added
        // again.
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    /**
     * The parameter shadows the field view, so view.getContext() inside this method uses the
     * clicked row's context.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.setting_username:
                showUserNameSettingDialog();
                break;
            case R.id.setting_login_password:
                showPasswordSettingDialog();
                break;
            case R.id.setting_pay_password:
                showPayPasswordSettingDialog();
                break;
            case R.id.setting_nielock_password:
                mIntent = new Intent(view.getContext(), UpdateGesturePasswordActivity.class);
                startActivity(mIntent);
                getActivity().overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_lefttoright);
                break;
            case R.id.check_real_name:
                // The target depends on the status at click time: "3" opens the failure screen,
                // and every other status opens the pre-check screen, although the row is disabled
                // for "1" and "2".
                mIntent = new Intent(view.getContext(), "3".equals(shp_info.getString("validatoridcardno", "")) ? RealNameCheckFailure.class : RealNameCheckBefore.class);
                startActivity(mIntent);
                getActivity().overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_lefttoright);
                break;
            case R.id.binding_bankcard:
                // The status is re-read on each click so that a change saved by the real-name
                // activities takes effect without rebuilding the view. Only status "1" reaches the
                // bank-card list; "0" redirects to real-name checking, and "2" and "3" only toast.
                TrueName_State = shp_info.getString("validatoridcardno", "");
                if (TrueName_State.equals("0")) {
                    ToastUtil.WarnImageToast(view.getContext(), "请先通过实名认证", "short");
                    mIntent = new Intent(view.getContext(), RealNameCheckBefore.class);
                    startActivity(mIntent);
                    getActivity().overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_lefttoright);
                } else if (TrueName_State.equals("1")) {
                    mIntent = new Intent(view.getContext(), MyBankCardList.class);
                    startActivity(mIntent);
                    getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                } else if (TrueName_State.equals("2")) {
                    ToastUtil.WarnImageToast(view.getContext(), "实名认证审核中", "short");
                } else if (TrueName_State.equals("3")) {
                    ToastUtil.ErrorImageToast(view.getContext(), "实名认证失败,请重新提交审核", "short");
                }
                break;
            case R.id.binding_idcard:
                // Reachable only in status "1", because that is the only state that makes this row
                // visible.
                startActivity(new Intent(view.getContext(), RealNameCheckSuccess.class));
                getActivity().overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_lefttoright);
                break;
            case R.id.about_sys_service:
                mIntent = new Intent(view.getContext(), AboutActivity.class);
                startActivity(mIntent);
                getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                break;
        }
    }

    /**
     * Brings the switch and the gesture-password row back in line with BootNineLock after the
     * close or update gesture activities return.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The row is still null if onCreateView has not yet built the view, so the guard skips the
        // refresh in that case.
        if (settingNinelockPass != null) {
            Log.e("--------------------------", "resume");
            if (shp.getBoolean("BootNineLock", true)) {
                Log.e("--------------------------", "VISIBLE");
                settingNinelockPass.setVisibility(View.VISIBLE);
                switchButton.setChecked(true);
            } else {
                Log.e("--------------------------", "GONE");
                settingNinelockPass.setVisibility(View.GONE);
                switchButton.setChecked(false);
            }
        }
    }

    /**
     * Username dialog: the only local check is that the text is non-empty. The text is then
     * URL-encoded and sent by EditUserName, and the dialog stays open until the response arrives.
     */
    private void showUserNameSettingDialog() {
        UserNameDialog = new Dialog(view.getContext(), R.style.FullHeightDialog);
        UserNameDialog.setContentView(R.layout.personal_setting_username_dialog);
        UserNameDialog.setCanceledOnTouchOutside(true);
        final ClearEditText userNameText = (ClearEditText) UserNameDialog.findViewById(R.id.editUsername);
        Button Submit_btn = (Button) UserNameDialog.findViewById(R.id.submit);
        Button Cancel_btn = (Button) UserNameDialog.findViewById(R.id.canccel);
        TextView content = (TextView) UserNameDialog.findViewById(R.id.content);
        content.setText("账户名可用于系统登录，需要唯一");
        // 设置标题
        View titleTV = UserNameDialog.findViewById(R.id.actionbarText);
        TextView titletext = (TextView) titleTV.findViewById(R.id.content_text);
        titletext.setText("重新设置账户名");
        // 设置输入框的监听器；
        userNameText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });
        UserNameDialog.show();
        Submit_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (userNameText.getText().toString().length() <= 0) {
                    ToastUtil.WarnImageToast(view.getContext(), "账户名不能为空",
                            "short");
                } else {
                    ToastUtil.WarnImageToast(view.getContext(), "提交账户名",
                            "short");
                    // UTF-8 is a charset every Java platform must support, so the catch is not
                    // expected to run; if it did, newName would stay "".
                    String newName = "";
                    try {
                        newName = URLEncoder.encode(
                                userNameText.getText().toString(), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // The user id comes from the static PublicMsg.userid rather than from the
                    // stores read above.
                    EditUserName("EditName", PublicMsg.userid, newName);
                    // pd is shown after the request is queued, and the callbacks in EditUserName
                    // dismiss it in both the success and error branches.
                    pd.show();
                }

            }
        });
        Cancel_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                UserNameDialog.dismiss();
            }
        });

    }

    /**
     * Login-password dialog. On submit, checks run in a fixed order: old password non-empty, both
     * new fields non-empty, both at least 6 characters, both equal. The first failing check shakes
     * its field and shows one toast.
     */
    private void showPasswordSettingDialog() {
        PassWordDialog = new Dialog(view.getContext(), R.style.FullHeightDialog);
        PassWordDialog.setContentView(R.layout.personal_setting_password_dialog);
        PassWordDialog.setCanceledOnTouchOutside(true);
        final ClearEditText oldpasword = (ClearEditText) PassWordDialog.findViewById(R.id.settingPasswordold);
        final ClearEditText password1 = (ClearEditText) PassWordDialog.findViewById(R.id.settingPassword1);
        final ClearEditText password2 = (ClearEditText) PassWordDialog.findViewById(R.id.settingPassword2);
        Button Submit_btn = (Button) PassWordDialog.findViewById(R.id.submit);
        Button Cancel_btn = (Button) PassWordDialog.findViewById(R.id.canccel);
        TextView content = (TextView) PassWordDialog.findViewById(R.id.content);
        content.setText("设置登录密码,密码最少6位,不允许输入'#''?'等特殊字符");
        // 设置标题
        View titleTV = PassWordDialog.findViewById(R.id.actionbarText);
        TextView titletext = (TextView) titleTV.findViewById(R.id.content_text);
        titletext.setText("设置登录密码");

        password1.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });
        password2.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });
        PassWordDialog.show();
        Submit_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Only one problem is reported per click. For example, entering "12345" and
                // "123456" shakes password1 with the length message, and the mismatch is not
                // reported until both fields are long enough.
                if (TextUtils.isEmpty(oldpasword.getText())) {
                    oldpasword.setShakeAnimation();
                    ToastUtil.WarnImageToast(view.getContext(), "旧密码不能为空", "short");
                } else if (TextUtils.isEmpty(password1.getText()) || TextUtils.isEmpty(password2.getText())) {
                    if (TextUtils.isEmpty(password1.getText())) {
                        password1.setShakeAnimation();
                        ToastUtil.WarnImageToast(view.getContext(), "密码不能为空", "short");
                    } else if (TextUtils.isEmpty(password2.getText())) {
                        password2.setShakeAnimation();
                        ToastUtil.WarnImageToast(view.getContext(), "确认密码不能为空", "short");
                    }
                } else if ((!TextUtils.isEmpty(password1.getText())) && (!TextUtils.isEmpty(password2.getText()))) {
                    // 检查密码长度，并且比较是否相等
                    if (password1.getText().toString().length() < 6 || password2.getText().toString().length() < 6) {
                        if (password1.getText().toString().length() < 6) {
                            password1.setShakeAnimation();
                            ToastUtil.WarnImageToast(view.getContext(),
                                    "密码长度小于6,请重新输入", "short");
                        } else if (password2.getText().toString().length() < 6) {
                            password2.setShakeAnimation();
                            ToastUtil.WarnImageToast(view.getContext(),
                                    "确认密码长度小于6,请重新输入", "short");
                        }
                    } else {
                        // 准备提交更改登录密码
                        if (!password1.getText().toString().equals(password2.getText().toString())) {
                            password1.setShakeAnimation();
                            password2.setShakeAnimation();
                            ToastUtil.WarnImageToast(view.getContext(),
                                    "两次密码不相同,请重新输入密码", "short");
                        } else {
                            String oldPassWord = oldpasword.getText().toString();
                            String PassWord = password1.getText().toString();
                            String userid = PublicMsg.userid;
                            // Passing "UpPassword" makes UpdateNewPassword send the
                            // oldpassword/newpassword body keys. The dialog is dismissed only when
                            // the server reports success.
                            UpdateNewPassword("UpPassword", userid, oldPassWord, PassWord);
                            pd.show();
                        }
                    }
                }
            }
        });
        Cancel_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                PassWordDialog.dismiss();
            }
        });

    }

    /**
     * Pay-password dialog. It reuses the login-password layout with different titles and runs the
     * same ordered checks: old non-empty, new fields non-empty, at least 6 characters, equal. It
     * then submits through UpdatePayPassword.
     */
    private void showPayPasswordSettingDialog() {
        PayPasswordDialog = new Dialog(view.getContext(),
                R.style.FullHeightDialog);
        PayPasswordDialog
                .setContentView(R.layout.personal_setting_password_dialog);
        PayPasswordDialog.setCanceledOnTouchOutside(true);
        final ClearEditText oldpasword = (ClearEditText) PayPasswordDialog
                .findViewById(R.id.settingPasswordold);
        final ClearEditText password1 = (ClearEditText) PayPasswordDialog
                .findViewById(R.id.settingPassword1);
        final ClearEditText password2 = (ClearEditText) PayPasswordDialog
                .findViewById(R.id.settingPassword2);
        Button Submit_btn = (Button) PayPasswordDialog.findViewById(R.id.submit);
        Button Cancel_btn = (Button) PayPasswordDialog.findViewById(R.id.canccel);
        TextView content = (TextView) PayPasswordDialog.findViewById(R.id.content);
        content.setText("设置支付密码,默认的支付密码为用户的登录密码");
        // 设置标题
        View titleTV = PayPasswordDialog
                .findViewById(R.id.actionbarText);
        TextView titletext = (TextView) titleTV.findViewById(R.id.content_text);
        titletext.setText("设置支付密码");

        password1.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });
        password2.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });
        PayPasswordDialog.show();
        Submit_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if (TextUtils.isEmpty(oldpasword.getText())) {
                    oldpasword.setShakeAnimation();
                    ToastUtil.WarnImageToast(view.getContext(), "旧密码不能为空",
                            "short");
                } else if (TextUtils.isEmpty(password1.getText())
                        || TextUtils.isEmpty(password2.getText())) {
                    if (TextUtils.isEmpty(password1.getText())) {
                        password1.setShakeAnimation();
                        ToastUtil.WarnImageToast(view.getContext(), "密码不能为空",
                                "short");
                    } else if (TextUtils.isEmpty(password2.getText())) {
                        password2.setShakeAnimation();
                        ToastUtil.WarnImageToast(view.getContext(), "确认密码不能为空",
                                "short");
                    }
                } else if ((!TextUtils.isEmpty(password1.getText()))
                        && (!TextUtils.isEmpty(password2.getText()))) {
                    // 检查密码长度，并且比较是否相等
                    if (password1.getText().toString().length() < 6
                            || password2.getText().toString().length() < 6) {
                        if (password1.getText().toString().length() < 6) {
                            password1.setShakeAnimation();
                            ToastUtil.WarnImageToast(view.getContext(),
                                    "密码长度小于6,请重新输入", "short");
                        } else if (password2.getText().toString().length() < 6) {
                            password2.setShakeAnimation();
                            ToastUtil.WarnImageToast(view.getContext(),
                                    "确认密码长度小于6,请重新输入", "short");
                        }
                    } else {
                        // 准备提交更改支付密码
                        if (!password1.getText().toString()
                                .equals(password2.getText().toString())) {
                            password1.setShakeAnimation();
                            password2.setShakeAnimation();
                            ToastUtil.WarnImageToast(view.getContext(),
                                    "两次密码不相同,请重新输入密码", "short");
                        } else {

                            String oldPassWord = oldpasword.getText().toString();
                            String PassWord = password1.getText().toString();
                            String userid = PublicMsg.userid;
                            // "UpPaypass" is both the endpoint name and the method that selects
                            // the oldpaypass/newpaypass body keys.
                            UpdatePayPassword("UpPaypass", userid, oldPassWord,
                                    PassWord);
                            pd.show();
                        }
                    }
                }

            }
        });
        Cancel_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                PayPasswordDialog.dismiss();
            }
        });

    }

    /**
     * Sends a password change to BASEURL + MethodName with userid in the query string and the old
     * and new values in a JSON body. On success the server's data object supplies a new userid and
     * secret, which replace SNO and SECRET, so later requests are signed with the updated
     * credentials.
     */
    private void UpdateNewPassword(String MethodName, String userid,
                                   String oldPassword, String password) {
        String URL = PublicMsg.BASEURL + MethodName + "?userid=" + userid;
        JSONObject body;
        // 编写json的请求，将参数传递过去
        if ("UpPassword".equals(MethodName)) {
            body = Netroid.body("oldpassword", oldPassword, "newpassword", password);
        } else {
            body = Netroid.body("oldpaypass", oldPassword, "newpaypass", password);
        }
        Log.e("SmsRegisterActivity", PublicMsg.BASEURL + MethodName);
        JsonObjectRequest request1 = new JsonObjectRequest(URL, body,
                new Listener<JSONObject>() {

                    @Override
                    public void onSuccess(JSONObject response) {
                        try {
                            if (response.getBoolean("result")) {
                                ToastUtil.RightImageToast(view.getContext(), "修改成功",
                                        "short");
                                // The stored credentials are refreshed before the dialog is
                                // dismissed, so any request started afterwards already uses the
                                // new pair.
                                shp.put("SNO", response.getJSONObject("data").getString("userid"));
                                shp.put("SECRET", response.getJSONObject("data").getString("secret"));
                                shp.commit();
                                PassWordDialog.dismiss();
                            } else {
                                // When result is false, data is read as a plain string and shown
                                // as the server's error message.
                                ToastUtil.ErrorImageToast(view.getContext(),
                                        response.getString("data"), "short");
                            }
                            pd.dismiss();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(NetroidError error) {
                        // Transport errors show a fixed network-error string instead of server
                        // text and still close the progress dialog.
                        ToastUtil.ErrorImageToast(view.getContext(), getResources()
                                .getString(R.string.newWork_error), "short");
                        pd.dismiss();
                    }

                });
        // The Authorization header is the MD5 of the stored SNO and SECRET joined by ':', read
        // when the request is built, so it reflects whatever credentials are current at that
        // moment.
        request1.addHeader("Authorization", MD5.GetMD5Code(shp.getString("SNO", "") + ":" + shp.getString("SECRET", "")));
        // Forcing an update and setting a zero-minute expiry ask the queue not to answer from a
        // cached response, because each call changes server state.
        request1.setForceUpdate(true);
        request1.setCacheExpireTime(TimeUnit.MINUTES, 0);
        Netroid.mRequestQueue.add(request1);
    }

    /**
     * Pay-password request: same URL pattern, header and cache settings as UpdateNewPassword, but
     * on success it toasts the server's data text and leaves the stored credentials untouched.
     */
    private void UpdatePayPassword(String MethodName, String userid,
                                   String oldPassword, String password) {
        String URL = null;
        // 编写json的请求，将参数传递过去
        URL = PublicMsg.BASEURL + MethodName + "?userid=" + userid;
        Log.e("SmsRegisterActivity", PublicMsg.BASEURL + MethodName);
        JsonObjectRequest request1 = new JsonObjectRequest(URL, Netroid.body("oldpaypass", oldPassword, "newpaypass", password),
                new Listener<JSONObject>() {

                    @Override
                    public void onSuccess(JSONObject response) {
                        try {
                            if (response.getBoolean("result")) {
                                ToastUtil.RightImageToast(view.getContext(),
                                        response.getString("data"), "short");
                                PayPasswordDialog.dismiss();
                            } else {
                                ToastUtil.ErrorImageToast(view.getContext(), response.getString("data"),
                                        "short");
                            }

                            pd.dismiss();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(NetroidError error) {
                        ToastUtil.ErrorImageToast(view.getContext(), getResources()
                                .getString(R.string.newWork_error), "short");
                        pd.dismiss();
                    }

                });
        request1.addHeader("Authorization", MD5.GetMD5Code(shp.getString("SNO", "") + ":" + shp.getString("SECRET", "")));
        request1.setForceUpdate(true);
        request1.setCacheExpireTime(TimeUnit.MINUTES, 0);
        Netroid.mRequestQueue.add(request1);
    }

    /**
     * Rename request: both the id and the already URL-encoded name travel in the query string, and
     * the body is null. On success the name returned in data is saved as username and shown.
     */
    private void EditUserName(String MethodName, String userid, String username) {
        String URL = null;
        // 编写json的请求，将参数传递过去
        URL = PublicMsg.BASEURL + MethodName + "?userid=" + userid + "&name=" + username;
        Log.e("SmsRegisterActivity", URL);
        JsonObjectRequest request1 = new JsonObjectRequest(URL, null,
                new Listener<JSONObject>() {

                    @Override
                    public void onSuccess(JSONObject response) {
                        try {
                            if (response.getBoolean("result")) {
                                ToastUtil.RightImageToast(view.getContext(), "重新设置账户名成功",
                                        "short");
                                UserNameDialog.dismiss();
                                pd.dismiss();
                                // The saved name is the server's data string, not the typed text,
                                // so the label matches what the server accepted.
                                shp_info.put("username", response.getString("data"));
                                shp_info.commit();
                                // Set without the phone-number masking used in onCreateView, so a
                                // phone-like name appears in full until the view is built again.
                                loginnameText.setText(shp_info.getString("username", ""));
                            } else {
                                ToastUtil.ErrorImageToast(view.getContext(),
                                        response.getString("data"), "short");
                                pd.dismiss();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(NetroidError error) {
                        ToastUtil.ErrorImageToast(view.getContext(), getResources()
                                .getString(R.string.newWork_error), "short");
                        pd.dismiss();
                    }

                });
        request1.addHeader("Authorization", MD5.GetMD5Code(shp.getString("SNO", "") + ":" + shp.getString("SECRET", "")));
        request1.setForceUpdate(true);
        request1.setCacheExpireTime(TimeUnit.MINUTES, 0);
        Netroid.mRequestQueue.add(request1);
    }

    /**
     * Records the display size in pixels and derives rate as width / 320, so a 720-pixel-wide
     * screen gives 2.25. It must run while the fragment has an activity.
     */
    public void getRate() {

        WindowManager wm = getActivity().getWindowManager();
        width = wm.getDefaultDisplay().getWidth();
        height = wm.getDefaultDisplay().getHeight();
        Log.e("width", width + "");
        Log.e("height", height + "");
        rate = width / 320.0f;
    }

    /**
     * Shows the update badge only when PublicMsg.server_version is usable and newer. Null, empty,
     * the literal text "null", or anything of four characters or fewer (such as "1.0") hides it; a
     * longer value such as "1.2.3" goes to PublicMsg.isNewer against the installed version.
     */
    private void checkIfUpdate() {
        String appVersion = PublicMsg.getVersion(view.getContext());
        Log.e("appVersion", appVersion + "");
        String serVersion = PublicMsg.server_version;
        Log.e("serVersion", serVersion + "");
        if (serVersion == null || serVersion.equals("") || serVersion.equals("null") || serVersion.length() <= 4) {
            updateIcon.setVisibility(View.GONE);
        } else {
            if (PublicMsg.isNewer(serVersion, appVersion)) {
                updateIcon.setVisibility(View.VISIBLE);
            } else {
                updateIcon.setVisibility(View.GONE);
            }
        }
    }
}
