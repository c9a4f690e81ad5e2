/*
 * Drives phone-number sign-in on one screen by switching which shared panels are visible.
 * loginMode tracks three of them (code login, password login and password recovery), and there are
 * also a six-digit PIN panel and a fingerprint offer panel. Input goes out through HttpClient
 * requests signed with AppSignUtil. A successful sign-in stores the user id and the MD5 of the PIN
 * in PrefsHelper, then either offers fingerprint unlock or opens MainActivity. Most requests
 * identify the user as the area code, a hyphen and the phone number with one leading zero removed,
 * rebuilt from the views each time. The screen also checks for a new version, listens for the
 * download to finish and installs the APK once its package name matches; onCreate runs findViews,
 * then initData, then setListeners, because later steps dereference the views.
 */
package com.app.mixpay.ui;

import android.Manifest;
import android.app.DownloadManager;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.core.content.FileProvider;

import com.app.mixpay.MyApp;
import com.app.mixpay.R;
import com.app.mixpay.adapter.AreaCodeAdapter;
import com.app.mixpay.beans.AreaCodeBean;
import com.app.mixpay.constants.AppConstants;
import com.app.mixpay.dialog.AreaChoosePopup;
import com.app.mixpay.dialog.BiometricPromptHelper;
import com.app.mixpay.dialog.FingerprintDialog;
import com.app.mixpay.dialog.SliderDialogFragment;
import com.app.mixpay.listener.SelectCallback;
import com.app.mixpay.listener.SliderCallback;
import com.app.mixpay.listener.ResultCallback;
import com.app.mixpay.listener.VerifyListener;
import com.app.mixpay.receiver.ConfirmDialog;
import com.app.mixpay.receiver.UpdateAppUtils;
import com.app.mixpay.utils.CoinUtils;
import com.app.mixpay.utils.DateUtils;
import com.app.mixpay.utils.HttpClient;
import com.app.mixpay.utils.KeyStoreCipher;
import com.app.mixpay.utils.LocaleUtils;
import com.app.mixpay.utils.LogUtils;
import com.app.mixpay.utils.Md5Util;
import com.app.mixpay.utils.PrefsHelper;
import com.app.mixpay.utils.SendCodeTimer;
import com.app.mixpay.utils.AppSignUtil;
import com.app.mixpay.utils.ToastUtils;
import com.app.mixpay.utils.UserInfoUploader;
import com.app.mixpay.view.LoadingDialog;
import com.app.mixpay.view.PinDialog;
import com.just.agentweb.AgentWeb;

import okhttp3.Request;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登陆界面
 */
public class LoginActivity extends AllBaseActivity implements View.OnClickListener, VerifyListener, ResultCallback<Object>, SelectCallback, SliderCallback {
    private ImageView backImg;
    private RelativeLayout loginRl;
    private TextView titleTv;
    private TextView registerHintTv;
    private EditText phoneEt;
    private EditText codeEt;
    private TextView codeTv;
    private ImageView pwdEyeImg;
    private TextView forgetPwdTv;
    private TextView loginTv;
    private TextView changePwdTv;

    private RelativeLayout securityCodeRl;
    private TextView securityHintTv;
    private EditText securityEt;
    private ImageView dotOne;
    private ImageView dotTwo;
    private ImageView dotThree;
    private ImageView dotFour;
    private ImageView dotFive;
    private ImageView dotSix;
    /**
     * Holds the six dots in on-screen order, so index i lights up for the i-th typed character. It
     * stays null until showSecurityCodeView builds it, and if the PIN watcher fires before then,
     * its catch absorbs the failure.
     */
    private List<ImageView> dotViews;

    private RelativeLayout getbackRl;
    private ImageView getbackBackImg;
    private TextView getbackDivider;

    //登陆模式,0 验证码登陆,1 密码登陆,2 找回密码
    private int loginMode;


    /**
     * Preference store through which this screen reads and writes PHONE (the signed-in user id),
     * PIN (the MD5 hex of the secret sent at login) and FINGER_STATE (fingerprint unlock turned
     * on).
     */
    private PrefsHelper prefs;
    private RelativeLayout fingerprintRl;
    /**
     * Recreated after each successful code send.
     */
    private SendCodeTimer countDownTimer;
    /**
     * Created in initData; requests show it and their callbacks dismiss it. After bindPhone
     * succeeds it stays up until requestToken's callback dismisses it.
     */
    private LoadingDialog loadingDialog;
    private TextView fingerprintOpenTv;
    private TextView fingerprintLaterTv;
    /**
     * Set by showUpdateDialog. onResume drops it once the download progress reads 100, and
     * installApk dismisses its confirm dialog on a package mismatch.
     */
    private UpdateAppUtils updateDialog;
    /**
     * Registered in initData and unregistered in onDestroy; the two calls must stay paired,
     * because unregisterReceiver throws for a receiver that was never registered.
     */
    private UpdateAppReceiver updateAppReceiver;//更新监听
    /**
     * Set only by onResult after the PIN dialog. The next successful requestLogin clears it and
     * starts fingerprint verification instead of the usual next screen.
     */
    private boolean pendingFingerprintSetup;

    private RelativeLayout changeProtocolLl;
    private TextView userProtocolTv;
    private TextView privacyProtocolTv;

    /*区号栏*/
    private AreaChoosePopup areaPicker;
    private RelativeLayout areaRl;
    private TextView areaTv;

    /**
     * Kept for the activity's lifetime so onDestroy can write the user id into the page's
     * localStorage before destroying it.
     */
    private AgentWeb agentWeb;


    /**
     * Every registered click goes to onClick, which dispatches on the view id. The watcher below
     * turns the PIN panel into a login request as soon as six characters are entered.
     */
    private void setListeners() {
        backImg.setOnClickListener(this);
        codeTv.setOnClickListener(this);
        loginTv.setOnClickListener(this);
        forgetPwdTv.setOnClickListener(this);
        changePwdTv.setOnClickListener(this);
        pwdEyeImg.setOnClickListener(this);
        getbackBackImg.setOnClickListener(this);
        fingerprintLaterTv.setOnClickListener(this);
        fingerprintOpenTv.setOnClickListener(this);
        userProtocolTv.setOnClickListener(this);
        privacyProtocolTv.setOnClickListener(this);
        areaRl.setOnClickListener(this);


        //监听密码输入框输入
        securityEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    String entryStr = s.toString();
                    // Fills one dot per typed character and blanks the rest; for example, three
                    // characters fill dots 0 to 2 and clear dots 3 to 5.
                    for (int i = 0; i < 6; i++) {
                        ImageView dot = dotViews.get(i);
                        if (i < entryStr.length()) {
                            dot.setImageResource(R.mipmap.dot_blue_select);
                        } else {
                            dot.setImageDrawable(null);
                        }
                    }
                    // Acts only once six characters exist, and cuts off any extra, so "1234567" is
                    // handled as "123456".
                    if (entryStr.length() >= 6) {
                        if (entryStr.length() > 6) {
                            entryStr = entryStr.substring(0, 6);
                        }
                        String phoneStr = phoneEt.getText().toString();
                        // Drops a single leading zero, so area "+44" and phone "0123456789" give
                        // the user id "+44-123456789".
                        if (phoneStr.startsWith("0")) {
                            phoneStr = phoneStr.substring(1);
                        }
                        String userid = areaTv.getText().toString() + "-" + phoneStr;
                        // Rejects a PIN that appears anywhere in the user id, such as "345678"
                        // inside "+12-3456789". Clearing the field runs this watcher again with
                        // empty text, which only blanks the dots.
                        if (userid.contains(entryStr)) {
                            ToastUtils.showShortSafe(R.string.pwd_sub_phone);
                            securityEt.setText("");
                            return;
                        }
                        // In recovery mode the new PIN goes out with action 4 together with the
                        // verification code still in codeEt; otherwise it goes out with action 2
                        // and an empty code. A rejected PIN clears the field so it can be typed
                        // again.
                        if (isPasswordValid(entryStr)) {
                            if (loginMode == 2) {
                                requestLogin(entryStr, codeEt.getText().toString(), userid, 4);
                            } else {
                                requestLogin(entryStr, "", userid, 2);
                            }
                        } else {
                            securityEt.setText("");
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        });
    }

    //初始化布局
    private void findViews() {
        // Must run before initData and setListeners, since both dereference these fields.
        loginRl = findViewById(R.id.activity_login_login_rl);
        titleTv = findViewById(R.id.activity_login_title_tv);
        registerHintTv = findViewById(R.id.activity_login_register_hint);
        phoneEt = findViewById(R.id.activity_login_phone_et);
        codeEt = findViewById(R.id.activity_login_code_et);
        codeTv = findViewById(R.id.activity_login_code_tv);
        pwdEyeImg = findViewById(R.id.activity_login_pwd_eye);
        forgetPwdTv = findViewById(R.id.activity_login_forget_pwd_tv);
        loginTv = findViewById(R.id.activity_login_login_tv);
        changePwdTv = findViewById(R.id.activity_login_change_pwd_tv);

        securityCodeRl = findViewById(R.id.activity_login_security_code_view);
        backImg = findViewById(R.id.activity_login_back_img);
        securityHintTv = findViewById(R.id.activity_login_security_hint_tv);
        securityEt = findViewById(R.id.activity_login_security_et);
        dotOne = findViewById(R.id.activity_login_security_dot_one);
        dotTwo = findViewById(R.id.activity_login_security_dot_two);
        dotThree = findViewById(R.id.activity_login_security_dot_three);
        dotFour = findViewById(R.id.activity_login_security_dot_four);
        dotFive = findViewById(R.id.activity_login_security_dot_five);
        dotSix = findViewById(R.id.activity_login_security_dot_six);

        getbackBackImg = findViewById(R.id.activity_login_getback_back_img);
        getbackRl = findViewById(R.id.activity_login_getback_rl);
        getbackDivider = findViewById(R.id.activity_login_getback_divide);

        //fingerprint
        fingerprintRl = findViewById(R.id.activity_login_fingerprint_rl);
        fingerprintOpenTv = findViewById(R.id.activity_login_fingerprint_open);
        fingerprintLaterTv = findViewById(R.id.activity_login_fingerprint_talk_later);

        //Login Protocol
        changeProtocolLl = findViewById(R.id.activity_login_change_protocol_ll);
        userProtocolTv = findViewById(R.id.activity_login_change_user_protocol);
        privacyProtocolTv = findViewById(R.id.activity_login_change_privacy_protocol);

        //区号
        areaRl = findViewById(R.id.activity_login_area_rl);
        areaTv = findViewById(R.id.activity_login_area_tv);
    }

    /**
     * 加载webview
     */
    private void loadAgentWeb() {
        FrameLayout base = findViewById(R.id.activity_login_update_localstorage);
        // Builds the web view inside the frame and loads the hosted page; the base class's
        // applyLocale runs afterwards.
        agentWeb = AgentWeb.with(LoginActivity.this).setAgentWebParent(base, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)).useDefaultIndicator(0xfffe7b32).createAgentWeb().ready().go("https://www.service.example/h5mixapp/");
        applyLocale();
    }

    /**
     * Posts a signed registration for the phone and ignores both the response and any failure.
     */
    private void requestLendingRegister() {
        String phoneStr = phoneEt.getText().toString();
        if (phoneStr.startsWith("0")) {
            phoneStr = phoneStr.substring(1);
        }
        Map<String, Object> root = new HashMap<>();
        root.put("apikey", AppSignUtil.appKey);
        root.put("mobile", phoneStr);
        // The prefix is sent without its plus sign, so "+44" becomes "44".
        root.put("mobilenoprefix", areaTv.getText().toString().replace("+", ""));
        root.put("signatureversion", "1.0");
        root.put("signaturemethod", "SHA256WithRSA");
        // The query string is built from the map before "sign" is added, so the signature covers
        // every field except itself.
        String data = AppSignUtil.buildSignedQuery(root);
        root.put("sign", AppSignUtil.signData(data.getBytes()));
        String postParams = new JSONObject(root).toString();
        Log.d("LendingRegisterRequest", postParams);
        HttpClient.postJsonAsync("https://service.example/mixapp/api/user/lendingregister", postParams, new HttpClient.Callback() {
            @Override
            public void onSuccess(String responseStr) throws Exception {

            }

            @Override
            public void onFailure(Request request, IOException exception) {
            }
        });
    }

    private void requestOtcRegister() {
        // Fires the lending registration first, then posts the same kind of signed parameters to
        // the otc endpoint. Both callbacks are empty, so nothing here depends on either answer.
        requestLendingRegister();
        String phoneStr = phoneEt.getText().toString();
        if (phoneStr.startsWith("0")) {
            phoneStr = phoneStr.substring(1);
        }
        Map<String, Object> root = new HashMap<>();
        root.put("apikey", AppSignUtil.appKey);
        root.put("mobile", phoneStr);
        root.put("mobilenoprefix", areaTv.getText().toString().replace("+", ""));
        root.put("signatureversion", "1.0");
        root.put("signaturemethod", "SHA256WithRSA");
        String data = AppSignUtil.buildSignedQuery(root);
        root.put("sign", AppSignUtil.signData(data.getBytes()));
        String postParams = new JSONObject(root).toString();
        HttpClient.postJsonAsync("https://service.example/mixapp/api/user/otcregister", postParams, new HttpClient.Callback() {
            @Override
            public void onSuccess(String responseStr) throws Exception {
            }

            @Override
            public void onFailure(Request request, IOException exception) {
            }
        });
    }

    //注册下载完成监听
    private void registerUpdateReceiver() {
        // Listens for the system download-complete broadcast so the update APK can be installed
        // once it arrives.
        IntentFilter intentFilter = new IntentFilter("android.intent.action.DOWNLOAD_COMPLETE");
        updateAppReceiver = new UpdateAppReceiver();
        registerReceiver(updateAppReceiver, intentFilter);
    }


    //初始化区号为当前语言区域
    private void initAreaFromLocale() {
        // Defaults the area code from the country of the configuration locale; the area picker can
        // still change it.
        String country = this.getResources().getConfiguration().locale.getCountry();
        areaTv.setText(CoinUtils.getAreaCodePrefix(country));
    }

    /**
     * Leaves loginMode untouched, so callers set it to 2 first. It also leaves the PIN panel
     * alone, which the back handler hides after calling it.
     */
    private void showForgetPwdView() {
        loginRl.setVisibility(View.VISIBLE);
        forgetPwdTv.setVisibility(View.GONE);
        getbackRl.setVisibility(View.GONE);
        getbackDivider.setVisibility(View.GONE);
        titleTv.setText(getString(R.string.retrieve_pwd));
        codeTv.setVisibility(View.VISIBLE);
        pwdEyeImg.setVisibility(View.GONE);
        codeEt.setHint(getString(R.string.please_input_verifycation_code));
        changePwdTv.setVisibility(View.GONE);
        loginTv.setText(getString(R.string.NEXT));
        getbackRl.setVisibility(View.VISIBLE);
        getbackDivider.setVisibility(View.VISIBLE);
        codeEt.setText("");
        codeEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        fingerprintRl.setVisibility(View.GONE);
        changeProtocolLl.setVisibility(View.GONE);
    }

    /**
     * Reached after a sign-in when fingerprint unlock is available; the open and later buttons in
     * onClick decide what comes next.
     */
    private void showFingerprintView() {
        fingerprintRl.setVisibility(View.VISIBLE);
        loginRl.setVisibility(View.GONE);
        securityCodeRl.setVisibility(View.GONE);
    }

    /**
     * Starts with the eye selected, which onClick treats as the masked state.
     */
    private void showPwdLoginView() {
        loginMode = 1;

        getbackRl.setVisibility(View.GONE);
        getbackDivider.setVisibility(View.GONE);
        securityCodeRl.setVisibility(View.GONE);
        loginRl.setVisibility(View.VISIBLE);
        titleTv.setText(getString(R.string.Login_by_pwd));
        registerHintTv.setVisibility(View.GONE);
        codeTv.setVisibility(View.GONE);
        pwdEyeImg.setVisibility(View.VISIBLE);
        codeEt.setHint(getString(R.string.Please_input_pwd));
        changePwdTv.setText(getString(R.string.login_without_pwd));
        pwdEyeImg.setSelected(true);
        codeEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
        codeEt.setText("");
        changePwdTv.setVisibility(View.VISIBLE);
        loginTv.setText(getString(R.string.Login));
        forgetPwdTv.setVisibility(View.VISIBLE);
        codeEt.setText("");
        fingerprintRl.setVisibility(View.GONE);
        changeProtocolLl.setVisibility(View.VISIBLE);
    }

    /**
     * Opened as the next step in recovery and after a token reply with status 11. Clearing
     * securityEt first fires the watcher; on the first call that meets a null dotViews and ends in
     * its catch. The dot list is rebuilt on every call.
     */
    private void showSecurityCodeView() {
        loginRl.setVisibility(View.GONE);
        securityCodeRl.setVisibility(View.VISIBLE);
        securityEt.setText("");
        securityEt.requestFocus();
        // Puts the entered phone into the hint, masked by CoinUtils.maskSensitive.
        securityHintTv.setText(getString(R.string.now_bind_phone, CoinUtils.maskSensitive(phoneEt.getText().toString())));
        dotViews = new ArrayList<>();
        dotViews.add(dotOne);
        dotViews.add(dotTwo);
        dotViews.add(dotThree);
        dotViews.add(dotFour);
        dotViews.add(dotFive);
        dotViews.add(dotSix);
        fingerprintRl.setVisibility(View.GONE);
    }

    /**
     * Does not set loginMode: the field starts at 0, onClick sets 0 before its toggle calls this,
     * and the back handler calls it only when the mode is already 0.
     */
    private void showCodeLoginView() {
        changeProtocolLl.setVisibility(View.VISIBLE);
        getbackRl.setVisibility(View.GONE);
        getbackDivider.setVisibility(View.GONE);
        forgetPwdTv.setVisibility(View.GONE);
        securityCodeRl.setVisibility(View.GONE);
        loginRl.setVisibility(View.VISIBLE);
        titleTv.setText(getString(R.string.login_without_pwd));
        registerHintTv.setVisibility(View.VISIBLE);
        codeTv.setVisibility(View.VISIBLE);
        pwdEyeImg.setVisibility(View.GONE);
        codeEt.setHint(getString(R.string.please_input_verifycation_code));
        codeEt.setText("");
        changePwdTv.setText(getString(R.string.Login_by_pwd));
        codeEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        changePwdTv.setVisibility(View.VISIBLE);
        fingerprintRl.setVisibility(View.GONE);
    }

    //开启指纹识别
    private void startFingerprintVerify() {
        // Android 9 and later use the biometric prompt, which reports to this activity's onSuccess
        // and onFailed. Older versions fall back to the fingerprint dialog built on the keystore
        // cipher.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            BiometricPromptHelper promptHelper = new BiometricPromptHelper(this);
            promptHelper.setListener(this);
            promptHelper.showPrompt();
            return;
        }
        FingerprintDialog fingerprintDialog = new FingerprintDialog();
        fingerprintDialog.setCipher(KeyStoreCipher.getCipher());
        fingerprintDialog.show(getSupportFragmentManager(), "fingerprint");
    }

    /*Show slider dialog*/
    private void showSliderVerify() {
        // A passed slider arrives in onSliderPassed, which then sends the verification code.
        SliderDialogFragment sliderDialog = new SliderDialogFragment();
        sliderDialog.setCallback(this);
        sliderDialog.show(getSupportFragmentManager(), "slider");
    }

    //开启安装未知应用权限
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void openUnknownSourceSettings() {
        // onActivityResult matches request code 1 to retry installApk after the user returns from
        // this settings screen.
        Uri uri = Uri.parse("package:" + getPackageName());
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, uri);
        startActivityForResult(intent, 1);
    }

    /**
     * 绑定手机号
     */
    private void bindPhone() {
        // Completes code login by posting the user id and the verification code. On reply code 1
        // it records the phone for UserInfoUploader, requests a token and fires the registration
        // calls. The loading dialog is left open on success so requestToken's callback can close
        // it.
        JSONObject jsonObject = new JSONObject();
        String phoneStr = phoneEt.getText().toString();
        if (phoneStr.startsWith("0")) {
            phoneStr = phoneStr.substring(1);
        }
        String userid = areaTv.getText().toString() + "-" + phoneStr;
        try {
            jsonObject.put("phone", userid);
            jsonObject.put("captcha", codeEt.getText().toString());
            jsonObject.put("produceType", 2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        loadingDialog.setMessage(getString(R.string.loading));
        loadingDialog.show();
        HttpClient.postJsonAsync("https://service.example/mixapp/wallet/tvt/bind/", jsonObject.toString(), new HttpClient.Callback() {
            @Override
            public void onSuccess(String responseStr) throws Exception {
                LogUtils.logDebug("LoginBindPhone", responseStr);
                JSONObject jsonObject1 = new JSONObject(responseStr);
                if (jsonObject1.optInt("code") == 1) {
                    String phoneStr = phoneEt.getText().toString();
                    if (phoneStr.startsWith("0")) {
                        phoneStr = phoneStr.substring(1);
                    }
                    String userid = areaTv.getText().toString() + "-" + phoneStr;
                    UserInfoUploader.setPhone(userid);
                    UserInfoUploader.getInstance().uploadInfo("verify_login");
                    requestToken();
                    requestOtcRegister();
                } else {
                    loadingDialog.dismiss();
                    // Server messages are shown from msgCn when the app locale is Chinese and from
                    // msg otherwise.
                    if (LocaleUtils.isChinese(LoginActivity.this)) {
                        ToastUtils.showShort(jsonObject1.getString("msgCn"));
                    } else {
                        ToastUtils.showShort(jsonObject1.getString("msg"));
                    }
                }
            }

            @Override
            public void onFailure(Request request, IOException exception) {
                ToastUtils.showShortSafe(R.string.failure);
                loadingDialog.dismiss();
            }
        });
    }

    //检查输入合法性
    private boolean validateInput() {
        // Every mode requires codeEt to hold exactly six characters, password login included. For
        // example, a five-character password in mode 1 gets the six-number message, while the same
        // input in modes 0 and 2 gets the wrong-code message.
        String phoneStr = phoneEt.getText().toString();
        if (!CoinUtils.isValidPhoneForArea(areaTv.getText().toString(), phoneStr)) {
            ToastUtils.showLong(R.string.please_input_correct_phoneNumber);
            return false;
        }
        String codeStr = codeEt.getText().toString();
        if (!TextUtils.isEmpty(codeStr) && codeStr.length() == 6) {
            return true;
        }
        if (loginMode == 1) {
            ToastUtils.showShortSafe(R.string.Please_input_six_number);
        } else {
            ToastUtils.showShortSafe(R.string.verify_code_incorrect);
        }
        return false;
    }

    //检查是否开启安装权限
    private void checkInstallPermission() {
        // From Android 8.0 an app needs the user's permission to install packages. Without it the
        // settings screen opens first, and installation resumes from onActivityResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !getPackageManager().canRequestPackageInstalls()) {
            openUnknownSourceSettings();
        } else {
            installApk(this);
        }
    }

    /*Request area code*/
    private void requestAreaCodes() {
        // Fetches the list again on every tap, passes it through MyApp.keepAreaCodes and fills the
        // picker with the result.
        loadingDialog.show();
        HttpClient.get("https://service.example/mixapp/frontend/getAreacode/", new HttpClient.Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                loadingDialog.dismiss();
            }

            @Override
            public void onSuccess(String responseStr) throws Exception {
                loadingDialog.dismiss();
                JSONObject response = new JSONObject(responseStr);
                String dataStr = response.getJSONArray("data").toString();
                List<AreaCodeBean> areaBeanList = MyApp.getInstance().keepAreaCodes(dataStr);
                showAreaPicker(areaBeanList);
            }
        });
    }


    //请求token, 未设置PIN时进入PIN输入界面
    private void requestToken() {
        // Requests a token for the verified phone. The signature covers the user id and the
        // current minute timestamp, but only userid and sign are posted. Status 1 stores PHONE,
        // status 11 opens the PIN panel, and any other status shows the server message.
        String phoneStr = phoneEt.getText().toString();
        if (phoneStr.startsWith("0")) {
            phoneStr = phoneStr.substring(1);
        }
        String userid = areaTv.getText().toString() + "-" + phoneStr;
        String path = "userid=" + userid + "&timestamp=" + DateUtils.currentMinuteTimestamp();
        String sign = AppSignUtil.signData(path.getBytes());
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid", userid);
            jsonObject.put("sign", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpClient.postJsonAsync("https://service.example/mixapp/sign/token", jsonObject.toString(), new HttpClient.Callback() {
            @Override
            public void onSuccess(String responseStr) throws Exception {
                Log.d("LoginResult", responseStr);
                loadingDialog.dismiss();
                JSONObject jsonObject1 = new JSONObject(responseStr);
                int status = jsonObject1.getInt("status");
                if (status == 1) {
                    String phoneStr = phoneEt.getText().toString();
                    if (phoneStr.startsWith("0")) {
                        phoneStr = phoneStr.substring(1);
                    }
                    String userid = areaTv.getText().toString() + "-" + phoneStr;
                    prefs.putString("PHONE", userid);
                    boolean fingerprintState = prefs.getBoolean("FINGER_STATE", false);
                    // Shows the fingerprint offer only when the hardware is usable and the user
                    // has not already turned it on; otherwise MainActivity opens.
                    if (isFingerprintAvailable() && !fingerprintState) {
                        showFingerprintView();
                    } else {
                        finish();
                        startActivity(new Intent(LoginActivity.this, MainActivity.class));
                    }
                } else if (status == 11) {
                    showSecurityCodeView();
                } else {
                    if (LocaleUtils.isChinese(LoginActivity.this)) {
                        ToastUtils.showShort(jsonObject1.getString("msgCn"));
                    } else {
                        ToastUtils.showShort(jsonObject1.getString("msg"));
                    }
                }
            }

            @Override
            public void onFailure(Request request, IOException exception) {
                loadingDialog.dismiss();
                ToastUtils.showShortSafe(R.string.failure);
            }
        });
    }

    /**
     * 检查版本更新
     */
    private void checkVersion() {
        HttpClient.get("https://service.example/mixapp/wallet/checkVersion/1", new HttpClient.Callback() {
            @Override
            public void onSuccess(String responseStr) throws Exception {
                JSONObject jsonObject = new JSONObject(responseStr);
                JSONObject dataObj = jsonObject.getJSONObject("data");
                if (dataObj != null) {
                    // force is optional and stays false when absent. The description key follows
                    // the app locale, and the download URL is saved under DOWNLOAD_URL before the
                    // dialog opens.
                    int newVersionCode = dataObj.getInt("versionCode");
                    boolean isForce = false;
                    try {
                        isForce = dataObj.getBoolean("force");
                    } catch (Exception e) {
                    }
                    String downloadUrl = dataObj.getString("downloadUrl");
                    boolean isChinese = LocaleUtils.isChinese(LoginActivity.this);
                    String update = dataObj.getString(isChinese ? "description" : "descriptionEn");
                    PrefsHelper.getInstance().putString("DOWNLOAD_URL", downloadUrl);
                    showUpdateDialog(newVersionCode, isForce, downloadUrl, update);
                }
            }

            @Override
            public void onFailure(Request request, IOException exception) {
            }
        });
    }

    private void initData() {
        // The receiver is registered first because onDestroy unregisters it unconditionally, even
        // when this method jumps straight to MainActivity.
        registerUpdateReceiver();
        loadingDialog = new LoadingDialog(this);
        prefs = PrefsHelper.getInstance();
        // A stored PHONE means an earlier sign-in, so the screen closes and MainActivity opens.
        // Otherwise code login shows, and the version check runs unless AppConstants turns it off.
        // The area and web view setup below run in both cases.
        if (TextUtils.isEmpty(prefs.getString("PHONE"))) {
            showCodeLoginView();
            if (!AppConstants.SKIP_VERSION_CHECK) {
                checkVersion();
            }
        } else {
            finish();
            startActivity(new Intent(LoginActivity.this, MainActivity.class));
        }
        initAreaFromLocale();
        loadAgentWeb();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The unknown-sources settings screen (request 1) reports cancelled even when the user allowed installs.
        if (resultCode != RESULT_OK && requestCode != 1) return;
        // Any other request code reaches this point only with RESULT_OK, and then password login
        // is shown.
        if (requestCode == 1) {
            installApk(this);
        } else {
            showPwdLoginView();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_login_area_rl:
                requestAreaCodes();
                break;
            case R.id.activity_login_back_img:
                // Outside code-login mode, going back from the visible PIN panel returns to
                // recovery. The PIN panel is then hidden in every branch, because
                // showForgetPwdView leaves it as it is.
                if (loginMode == 0) {
                    showCodeLoginView();
                } else if (securityCodeRl.getVisibility() == View.VISIBLE) {
                    showForgetPwdView();
                } else {
                    showPwdLoginView();
                }
                securityCodeRl.setVisibility(View.GONE);
                break;
            case R.id.activity_login_change_privacy_protocol:
                Intent intent2 = new Intent(this, ProtocolActivity.class);
                intent2.putExtra("PROTOCOL_TYPE", 2);
                startActivity(intent2);
                break;
            case R.id.activity_login_change_pwd_tv:
                // Toggles between code and password login. showPwdLoginView sets mode 1 itself,
                // but the code-login branch has to set 0 here.
                if (loginMode == 0) {
                    showPwdLoginView();
                } else {
                    loginMode = 0;
                    showCodeLoginView();
                }
                break;
            case R.id.activity_login_change_user_protocol:
                Intent intent1 = new Intent(this, ProtocolActivity.class);
                intent1.putExtra("PROTOCOL_TYPE", 1);
                startActivity(intent1);
                break;
            case R.id.activity_login_code_tv:
                // The area text is trimmed before the phone check, and the slider must be passed
                // before any code is sent.
                if (CoinUtils.isValidPhoneForArea(this.areaTv.getText().toString().trim(), phoneEt.getText().toString())) {
                    showSliderVerify();
                } else {
                    ToastUtils.showShortSafe(R.string.Please_input_correct_phone_number);
                }
                break;
            case R.id.activity_login_fingerprint_open:
                if (isFingerprintAvailable()) {
                    // With no stored PIN the PIN dialog opens first and its result arrives in
                    // onResult; with a stored PIN, verification starts at once. If fingerprint
                    // unlock is unavailable, the tap does nothing.
                    if (TextUtils.isEmpty(prefs.getString("PIN"))) {
                        new PinDialog(this, this).show();
                    } else {
                        startFingerprintVerify();
                    }
                }
                break;
            case R.id.activity_login_fingerprint_talk_later:
                // Skipping fingerprint setup still stores the user id, so the next launch goes
                // straight to MainActivity, but FINGER_STATE stays unset.
                String phoneStr = phoneEt.getText().toString();
                if (phoneStr.startsWith("0")) {
                    phoneStr = phoneStr.substring(1);
                }
                String userid = areaTv.getText().toString() + "-" + phoneStr;
                prefs.putString("PHONE", userid);
                finish();
                startActivity(new Intent(LoginActivity.this, MainActivity.class));
                break;
            case R.id.activity_login_forget_pwd_tv:
                loginMode = 2;
                showForgetPwdView();
                break;
            case R.id.activity_login_getback_back_img:
                showPwdLoginView();
                break;
            case R.id.activity_login_login_tv:
                // validateInput shows its own message on failure. Mode 0 binds the phone, mode 1
                // sends the six characters in codeEt as the password with action 1, and mode 2
                // opens the PIN panel, where the watcher sends the new PIN with the code.
                if (!validateInput()) return;
                if (loginMode == 0) {
                    bindPhone();
                } else if (loginMode == 1) {
                    String codeStr = codeEt.getText().toString();
                    String phoneStr2 = phoneEt.getText().toString();
                    if (phoneStr2.startsWith("0")) {
                        phoneStr2 = phoneStr2.substring(1);
                    }
                    String userid2 = areaTv.getText().toString() + "-" + phoneStr2;
                    requestLogin(codeStr, "", userid2, 1);
                } else if (loginMode == 2) {
                    showSecurityCodeView();
                }
                break;
            case R.id.activity_login_pwd_eye:
                boolean isSelect = pwdEyeImg.isSelected();
                // Saves the caret position before switching between masked and plain text and
                // restores it afterwards; selected means masked.
                int start = codeEt.getSelectionStart();
                if (isSelect) {
                    pwdEyeImg.setSelected(false);
                    codeEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    pwdEyeImg.setSelected(true);
                    codeEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                codeEt.setSelection(start);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Asks for each permission through the base-class helper, one call per permission.
        requestPermissionsIfNeeded(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
        requestPermissionsIfNeeded(new String[]{Manifest.permission.INTERNET});
        findViews();
        initData();
        setListeners();
    }

    @Override
    protected void onDestroy() {
        // Writes the current user id into the page's localStorage under "phone" before the web
        // view is destroyed, then releases the receiver registered in initData.
        super.onDestroy();
        if (agentWeb != null) {
            String phoneStr = phoneEt.getText().toString();
            if (phoneStr.startsWith("0")) {
                phoneStr = phoneStr.substring(1);
            }
            String userid = areaTv.getText().toString() + "-" + phoneStr;
            agentWeb.getJsAccessEntrace().quickCallJs("localStorage.setItem", "phone", userid);
            agentWeb.destroy();
        }
        unregisterReceiver(updateAppReceiver);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens the home screen instead of finishing, so this activity is not finished here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent home = new Intent(Intent.ACTION_MAIN);
            home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            home.addCategory(Intent.CATEGORY_HOME);
            startActivity(home);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 设置PIN成功回调
     */
    @Override
    public void onResult(Object data) {
        // The flag is raised before the request so its success callback starts fingerprint
        // verification; the PIN from PinDialog goes out with action 0.
        pendingFingerprintSetup = true;
        String pinStr = (String) data;
        String phoneStr = phoneEt.getText().toString();
        if (phoneStr.startsWith("0")) {
            phoneStr = phoneStr.substring(1);
        }
        String userid = areaTv.getText().toString() + "-" + phoneStr;
        requestLogin(pinStr, "", userid, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Once the update download reads 100 percent, the confirm dialog is closed and the
        // reference dropped; any failure while reading it also drops the reference.
        if (updateDialog != null) {
            try {
                ConfirmDialog confirmDialog = updateDialog.getConfirmDialog();
                int rate = confirmDialog.progressBar.getProgress();
                if (rate == 100) {
                    confirmDialog.dismiss();
                    updateDialog = null;
                }
            } catch (Exception e) {
                updateDialog = null;
            }
        }
    }

    /**
     * 指纹识别成功
     */
    @Override
    public void onSuccess() {
        // Recording FINGER_STATE stops requestToken from offering fingerprint setup again;
        // MainActivity then opens.
        ToastUtils.showShortSafe(R.string.Finger_verify_success);
        prefs.putBoolean("FINGER_STATE", true);
        finish();
        startActivity(new Intent(LoginActivity.this, MainActivity.class));
    }

    //检查是否可以使用指纹识别: 硬件可用、已设置锁屏且已录入指纹
    public boolean isFingerprintAvailable() {
        try {
            // Fingerprint APIs exist from Android 6.0. After that, usable hardware, a secure lock
            // screen and at least one enrolled fingerprint are all required, and any exception
            // counts as unavailable.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                return false;
            }
            KeyguardManager keyguardManager = getSystemService(KeyguardManager.class);
            FingerprintManager fingerprintManager = getSystemService(FingerprintManager.class);

            boolean isHardwareDetected = fingerprintManager.isHardwareDetected();
            if (!isHardwareDetected) {
                return false;
            }
            if (!keyguardManager.isKeyguardSecure()) {
                return false;
            }
            if (!fingerprintManager.hasEnrolledFingerprints()) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * 发送验证码
     *
     * @param jsonStr Slider的json字符串
     */
    private void sendVerifyCode(String jsonStr) {
        // Extends the slider result JSON with phone and produceType 2; if that JSON cannot be
        // parsed, an empty string is posted instead.
        loadingDialog.setMessage(getString(R.string.Sending));
        loadingDialog.show();
        String phoneStr = phoneEt.getText().toString();
        if (phoneStr.startsWith("0")) {
            phoneStr = phoneStr.substring(1);
        }
        String userid = areaTv.getText().toString() + "-" + phoneStr;
        String params;
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            jsonObject.put("phone", userid);
            jsonObject.put("produceType", 2);
            params = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            params = "";
        }
        HttpClient.postJsonAsync("https://service.example/mixapp/wallet/tvt/sendPhoneCode", params, new HttpClient.Callback() {
            @Override
            public void onSuccess(String responseStr) throws Exception {
                LogUtils.logDebug("SendVerifyCodeResult", responseStr);
                loadingDialog.dismiss();
                JSONObject jsonObject = new JSONObject(responseStr);
                if (jsonObject.optInt("code") == 1) {
                    // On reply code 1 a 60-second countdown with 1-second ticks runs on codeTv.
                    // Any other reply, or a failure, makes codeTv clickable again so the user can
                    // retry.
                    countDownTimer = new SendCodeTimer(LoginActivity.this, codeTv, 60000, 1000);
                    countDownTimer.start();
                    codeTv.setSelected(false);
                    codeEt.requestFocus();
                } else {
                    codeTv.setClickable(true);
                    if (LocaleUtils.isChinese(LoginActivity.this)) {
                        ToastUtils.showShort(jsonObject.getString("msgCn"));
                    } else {
                        ToastUtils.showShort(jsonObject.getString("msg"));
                    }
                }
            }

            @Override
            public void onFailure(Request request, IOException exception) {
                ToastUtils.showShortSafe(R.string.failure);
                codeTv.setClickable(true);
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * 验证密码合法性
     *
     * @param s 密码
     * @return 是否合法
     */
    public static boolean isPasswordValid(String s) {
        // Null, empty or shorter-than-six input returns false without a message.
        if (!TextUtils.isEmpty(s)) {
            int length = s.length();
            if (length >= 6) {
                char[] chars = s.toCharArray();
                int sameCount = 1;
                int risingCount = 1;
                int fallingCount = 1;
                // Each counter starts at 1 and gains one for every adjacent pair that is equal,
                // one higher or one lower, totalled over the whole string rather than by runs.
                // "123456" gives risingCount 6 and "111111" gives sameCount 6. "121212" gives 1, 4
                // and 3 and passes.
                for (int i = 1; i < chars.length; i++) {
                    if (chars[i] == chars[i - 1]) {
                        sameCount++;
                    }
                    if (chars[i] - chars[i - 1] == 1) {
                        risingCount++;
                    }
                    if (chars[i] - chars[i - 1] == -1) {
                        fallingCount++;
                    }
                }
                // Only a count of exactly six is refused, and the refusal comes with a toast.
                if (sameCount == 6 || risingCount == 6 || fallingCount == 6) {
                    ToastUtils.showShortSafe(R.string.pwd_illegal);
                } else {
                    return true;
                }
            }
        }
        return false;
    }

    /*Slider verify result callback*/
    @Override
    public void onSliderPassed(String resultStr) {
        // Calls applyLocale again after the slider closes, before the code request goes out.
        LogUtils.logDebug("SliderResultInLogin", resultStr);
        applyLocale();
        //发送验证码
        sendVerifyCode(resultStr);
    }

    /*Message callback*/
    @Override
    public void onFailed(String errMsg) {
        // Shows the failure text from a callback as it is.
        ToastUtils.showShort(errMsg);
    }

    /**
     * 区号选择回调
     */
    @Override
    public void onSelect(String msg) {
        // areaPicker is assigned in showAreaPicker before the adapter that calls this is shown.
        areaTv.setText(msg);
        areaPicker.dismiss();
    }

    /**
     * 显示更新框
     */
    private void showUpdateDialog(int newVersionCode, boolean isForce, String downloadUrl, String description) {
        // Passes the force flag into setCancelable as it is, then runs checkUpdate with the
        // configured values.
        updateDialog = UpdateAppUtils.create(this).setCancelable(isForce).setNewVersionCode(newVersionCode).setDescription(description).setDownloadUrl(downloadUrl);
        updateDialog.checkUpdate();
    }

    //安装APK
    private void installApk(Context context) {
        Intent install = new Intent(Intent.ACTION_VIEW);
        try {
            // Reads the APK that UpdateAppUtils names in the public Downloads directory and
            // compares its package name with this app's before launching the installer.
            File outputDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            String filePath = outputDir.getAbsolutePath() + File.separator + UpdateAppUtils.APK_FILE_NAME;
            File apkFile = new File(filePath);
            PackageManager pm = getPackageManager();
            // getPackageArchiveInfo returns null for an unreadable archive; the next line then
            // throws and the catch shows Install_failed.
            PackageInfo info = pm.getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES);
            String pkgName = info.packageName;
            if (!TextUtils.equals("com.app.mixpay", pkgName)) {
                ToastUtils.showShort(getString(R.string.Package_name_not_match));
                // On a mismatch the update dialog is closed and nothing is installed.
                updateDialog.confirmDialog.dismiss();
                return;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri apkUri = FileProvider.getUriForFile(context, "com.app.mixpay.fileprovider", apkFile);
                install.setDataAndType(apkUri, "application/vnd.android.package-archive");
            } else {
                install.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
            }
            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(install);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showShort(getString(R.string.Install_failed));
        }
    }

    //显示区域选择界面
    private void showAreaPicker(List<AreaCodeBean> areaBeanList) {
        // Builds a new popup and adapter on every call. The adapter reports picks to onSelect and
        // highlights the current area text.
        areaPicker = new AreaChoosePopup(this);
        areaPicker.setTitle(getString(R.string.Choose_country_or_area));
        AreaCodeAdapter areaCodeAdapter = new AreaCodeAdapter();
        areaCodeAdapter.setListener(this);
        areaCodeAdapter.setSelectedCode(areaTv.getText().toString());
        areaPicker.setAdapter(areaCodeAdapter);
        areaCodeAdapter.setAreaCodes(areaBeanList);
        areaPicker.show();
    }

    /*下载完成监听*/
    public class UpdateAppReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any other action falls through to the download-failure toast below.
            if ("android.intent.action.DOWNLOAD_COMPLETE".equals(intent.getAction())) {
                long download = UpdateAppUtils.downloadId;
                // With a negative id no query is made and installation is attempted directly.
                if (download < 0) {
                    checkInstallPermission();
                    return;
                }
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(download);
                DownloadManager manager = (DownloadManager) context.getSystemService(DOWNLOAD_SERVICE);
                Cursor cursor = manager.query(query);
                // Paused and pending downloads are left alone, a failed one is removed, and a
                // successful one goes to the install check. If the id is not found, installation
                // is attempted anyway.
                if (cursor != null && cursor.moveToFirst()) {
                    int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    switch (status) {
                        case DownloadManager.STATUS_PAUSED:
                        case DownloadManager.STATUS_PENDING:
                            break;
                        case DownloadManager.STATUS_FAILED:
                            manager.remove(download);
                            break;
                        case DownloadManager.STATUS_SUCCESSFUL:
                            checkInstallPermission();
                            break;
                        default:
                            break;
                    }
                } else {
                    checkInstallPermission();
                }
                // The cursor is closed whether or not a row was found.
                if (cursor != null) {
                    cursor.close();
                }
            } else {
                ToastUtils.showShortSafe(R.string.download_failure);
            }
        }
    }

    /**
     * 登陆请求
     *
     * @param token      密码或PIN
     * @param codeStr    验证码,无时为空字符串
     * @param userid     用户名
     * @param action     请求类型
     */
    private void requestLogin(String token, String codeStr, String userid, int action) {
        // Hashes the token to MD5 hex. The signature covers action, captcha, produceType, the
        // hash, udid, userid and the minute timestamp in that order, while the body carries the
        // same fields except the timestamp. Callers use action 0 from the PIN dialog, 1 for
        // password login, 2 for the PIN panel and 4 for recovery.
        loadingDialog.show();
        String md5Str = Md5Util.md5Hex(token);
        String path = "action=" + action + "&captcha=" + codeStr + "&produceType=2&token=" + md5Str + "&udid=" + UserInfoUploader.udid + "&userid=" + userid + "&timestamp=" + DateUtils.currentMinuteTimestamp();
        String sign = AppSignUtil.signData(path.getBytes());
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("produceType", 2);
            jsonObject.put("userid", userid);
            jsonObject.put("token", md5Str);
            jsonObject.put("captcha", codeStr);
            jsonObject.put("udid", UserInfoUploader.udid);
            jsonObject.put("action", action);
            jsonObject.put("sign", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpClient.postJsonAsync("https://service.example/mixapp/sign/sign", jsonObject.toString(), new HttpClient.Callback() {
            @Override
            public void onSuccess(String responseStr) throws Exception {
                Log.d("LoginResult", responseStr);
                loadingDialog.dismiss();
                JSONObject jsonObject = new JSONObject(responseStr);
                int status = jsonObject.getInt("status");
                // On status 1, a pending fingerprint setup starts verification. Otherwise the
                // fingerprint offer appears when the hardware allows, without checking
                // FINGER_STATE, and otc registration fires; if fingerprint unlock is unavailable,
                // MainActivity opens.
                if (status == 1) {
                    //登陆成功标记，可进行主页面
                    String phoneStr = phoneEt.getText().toString();
                    if (phoneStr.startsWith("0")) {
                        phoneStr = phoneStr.substring(1);
                    }
                    String userid2 = areaTv.getText().toString() + "-" + phoneStr;
                    prefs.putString("PHONE", userid2);
                    // PIN holds the hash, not the typed value, and the fingerprint button checks
                    // only that it is non-empty.
                    prefs.putString("PIN", md5Str);
                    UserInfoUploader.setPhone(userid2);
                    UserInfoUploader.getInstance().uploadInfo("verify_login");
                    if (pendingFingerprintSetup) {
                        pendingFingerprintSetup = false;
                        startFingerprintVerify();
                    } else {
                        if (isFingerprintAvailable()) {
                            showFingerprintView();
                            requestOtcRegister();
                        } else {
                            finish();
                            startActivity(new Intent(LoginActivity.this, MainActivity.class));
                        }
                    }
                } else if (loginMode == 2 && status == 2) {
                    ToastUtils.showShortSafe(R.string.success);
                    showPwdLoginView();
                } else {
                    if (LocaleUtils.isChinese(LoginActivity.this)) {
                        ToastUtils.showShort(jsonObject.getString("msgCn"));
                    } else {
                        ToastUtils.showShort(jsonObject.getString("msg"));
                    }
                }
            }

            @Override
            public void onFailure(Request request, IOException exception) {
                ToastUtils.showShortSafe(R.string.failure);
                loadingDialog.dismiss();
            }
        });
    }
}
