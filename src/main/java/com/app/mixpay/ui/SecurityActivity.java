/*
 * Runs the security screen, which swaps one layout between a settings list and three flows
 * selected by the mode field. The flows are changing the security password after an SMS code,
 * changing the pay password by entering the old, new and repeated six-character PINs, and turning
 * on fingerprint unlock after the security password is verified. PIN entry goes through one
 * EditText whose watcher fills six dot images and acts once six characters arrive. Server calls go
 * through HttpClient with a signature over a key=value string, and each reply is interpreted
 * against mode as it stands when the reply arrives. The fingerprint flow chains PinDialog,
 * sendSignRequest and a fingerprint check, whose callback saves the flag and the PIN hash.
 */
package com.app.mixpay.ui;

import android.app.KeyguardManager;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.app.mixpay.MyApp;
import com.app.mixpay.R;
import com.app.mixpay.dialog.BiometricPromptHelper;
import com.app.mixpay.dialog.FingerprintDialog;
import com.app.mixpay.dialog.SliderDialogFragment;
import com.app.mixpay.listener.SliderCallback;
import com.app.mixpay.listener.ResultCallback;
import com.app.mixpay.listener.VerifyListener;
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

import okhttp3.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click, PIN-dialog result, fingerprint verify and slider callback; each interface
 * method below handles one step of a flow.
 */
public class SecurityActivity extends AllBaseActivity implements View.OnClickListener, VerifyListener, ResultCallback<Object>, SliderCallback {

    private PrefsHelper prefs;
    private ImageView backImg;
    private TextView titleTv;
    private EditText verifyCodeEdit;
    private LoadingDialog loadingDialog;
    private SendCodeTimer sendCodeTimer;
    private LinearLayout itemsLayout;
    private RelativeLayout fingerprintLayout, modifySecurityPwdLayout, modifyPwdLayout, payPwdLayout, modifyLayout, verifyCodeLayout, dotsLayout, pwdLayout;
    private EditText modifyEdit;
    /**
     * phone comes from the PHONE pref and is sent as userid in every request. In mode 2 firstPwd
     * holds the original pay PIN and secondPwd the new one; in the fingerprint flow firstPwd holds
     * the PIN typed into the dialog.
     */
    private String phone, firstPwd, secondPwd;
    // 0: settings list, 1: change security password, 2: change pay password, 3: enable fingerprint
    private int mode;
    private TextView modifyTitleTv, verifyCodeDivider, sendCodeTv, hintTv, nextStepTv;
    private Switch fingerprintSwitch;
    /**
     * The six PIN indicator dots in on-screen order; afterTextChanged indexes them 0 to 5, so the
     * list must hold exactly six.
     */
    private List<ImageView> dotViews = new ArrayList<>();
    private PinDialog passwordDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security);
        // Views must be bound before initData, which reads fingerprintSwitch and picks the
        // starting screen.
        initViews();
        initData();
        bindListeners();
    }

    private void initViews() {
        backImg = findViewById(R.id.activity_security_back_img);
        titleTv = findViewById(R.id.activity_security_title_tv);
        itemsLayout = findViewById(R.id.activity_security_items_ll);
        fingerprintLayout = findViewById(R.id.activity_security_fingerprint_rl);
        fingerprintSwitch = findViewById(R.id.activity_security_fingerprint_switch);
        pwdLayout = findViewById(R.id.activity_security_pwd_rl);
        payPwdLayout = findViewById(R.id.activity_security_pay_pwd_rl);
        modifyLayout = findViewById(R.id.activity_security_modify_rl);
        modifyEdit = findViewById(R.id.activity_security_modify_edit);
        modifyTitleTv = findViewById(R.id.activity_security_modify_title_tv);
        verifyCodeLayout = findViewById(R.id.activity_security_verify_code_rl);
        verifyCodeEdit = findViewById(R.id.activity_security_verify_code_et);
        sendCodeTv = findViewById(R.id.activity_security_verify_send_tv);
        verifyCodeDivider = findViewById(R.id.activity_security_verify_code_divide);
        dotsLayout = findViewById(R.id.activity_security_modify_dot_ll);
        nextStepTv = findViewById(R.id.activity_security_verify_next_step);
        hintTv = findViewById(R.id.activity_security_modify_hint_tv);
        modifyPwdLayout = findViewById(R.id.activity_security_modify_pwd_rl);
        modifySecurityPwdLayout = findViewById(R.id.activity_security_modify_security_pwd_rl);

        ImageView dotOne = findViewById(R.id.activity_security_modify_dot_one);
        ImageView dotTwo = findViewById(R.id.activity_security_modify_dot_two);
        ImageView dotThree = findViewById(R.id.activity_security_modify_dot_three);
        ImageView dotFour = findViewById(R.id.activity_security_modify_dot_four);
        ImageView dotFive = findViewById(R.id.activity_security_modify_dot_five);
        ImageView dotSix = findViewById(R.id.activity_security_modify_dot_six);
        dotViews.add(dotOne);
        dotViews.add(dotTwo);
        dotViews.add(dotThree);
        dotViews.add(dotFour);
        dotViews.add(dotFive);
        dotViews.add(dotSix);
    }

    private void initData() {
        prefs = PrefsHelper.getInstance();
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage(getString(R.string.Sending));
        phone = prefs.getString("PHONE");
        // The switch ignores taps, so only the fingerprint row changes it, and turning it on
        // always goes through the PIN and fingerprint checks.
        fingerprintSwitch.setClickable(false);
        // category picks the entry screen: 2 opens the security-password change with mode 1, and 1
        // opens the pay-password change, which sets mode 2 itself. Anything else, including a
        // missing extra read as 0, shows the list.
        int category = getIntent().getIntExtra("category", 0);
        if (category == 2) {
            mode = 1;
            showChangePwdAuth();
        } else if (category == 1) {
            showModifyPayPwd();
        } else {
            showSecuritySetting();
        }
    }

    private void showSecuritySetting() {
        mode = 0;
        verifyCodeEdit.setText("");
        titleTv.setText(getString(R.string.Security_setting));
        modifyLayout.setVisibility(View.GONE);
        itemsLayout.setVisibility(View.VISIBLE);
        modifySecurityPwdLayout.setVisibility(View.GONE);
        modifyPwdLayout.setVisibility(View.GONE);
        // The switch mirrors FINGER_STATE; setting it false here fires the change listener, which
        // writes false again.
        if (prefs.getBoolean("FINGER_STATE", false)) {
            fingerprintSwitch.setChecked(true);
        } else {
            fingerprintSwitch.setChecked(false);
        }
        UserInfoUploader.getInstance().uploadInfo("Security setting");
    }

    private void bindListeners() {
        backImg.setOnClickListener(this);
        pwdLayout.setOnClickListener(this);
        payPwdLayout.setOnClickListener(this);
        fingerprintLayout.setOnClickListener(this);
        sendCodeTv.setOnClickListener(this);
        nextStepTv.setOnClickListener(this);
        fingerprintSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only turning off is saved here. Turning on is written in onSuccess after
                // fingerprint verification, so setChecked(true) there needs no action from this
                // listener.
                if (!isChecked) {
                    prefs.putBoolean("FINGER_STATE", false);
                }
            }
        });
        modifyEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // One dot lights per character. For example, 3 typed characters fill dots 0 to 2
                // and clear dots 3 to 5.
                String input = s.toString();
                for (int i = 0; i < 6; i++) {
                    ImageView imageView = dotViews.get(i);
                    if (i < input.length()) {
                        imageView.setImageResource(R.mipmap.dot_blue_select);
                    } else {
                        imageView.setImageDrawable(null);
                    }
                }
                // Nothing happens before six characters. Extra characters are cut to six for the
                // checks, while all six dots stay full.
                if (input.length() >= 6) {
                    if (input.length() > 6) {
                        input = input.substring(0, 6);
                    }
                    if (mode == 1) {
                        // Mode 1 rejects a new security password that appears anywhere in the
                        // phone number (phone 5551234567 with input 123456 is rejected), then the
                        // patterns isPasswordLegal refuses. Either way the field is cleared for a
                        // retry. A passing value goes to sendSignRequest with action 3, together
                        // with the SMS code typed earlier.
                        if (phone.contains(input)) {
                            ToastUtils.showShortSafe(R.string.pwd_sub_phone);
                            modifyEdit.setText("");
                            return;
                        } else if (!isPasswordLegal(input)) {
                            modifyEdit.setText("");
                            return;
                        }
                        sendSignRequest(input, 3);
                    } else if (mode == 2) {
                        // Mode 2 takes three six-character entries in turn: the original PIN into
                        // firstPwd, the new PIN into secondPwd, then a repeat that must equal
                        // secondPwd. Clearing the field after each stored entry resets the dots,
                        // and the cleared text comes back here with length 0, so it does nothing.
                        if (TextUtils.isEmpty(firstPwd)) {
                            modifyTitleTv.setText(getString(R.string.Input_new_pwd));
                            firstPwd = input;
                            modifyEdit.setText("");
                        } else if (TextUtils.isEmpty(secondPwd)) {
                            modifyTitleTv.setText(getString(R.string.Input_new_pwd_again));
                            secondPwd = input;
                            modifyEdit.setText("");
                        } else {
                            if (TextUtils.equals(secondPwd, input)) {
                                submitNewPassword();
                            } else {
                                ToastUtils.showShortSafe(R.string.pwd_not_unanimous);
                                showModifyPayPwd();
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_security_back_img:
                finish();
                break;
            // The row only acts when isFingerprintAvailable passes. A checked switch is simply
            // turned off, which the listener saves; an unchecked one starts the enable flow with
            // the security-password dialog.
            case R.id.activity_security_fingerprint_rl:
                if (isFingerprintAvailable()) {
                    mode = 3;
                    if (fingerprintSwitch.isChecked()) {
                        fingerprintSwitch.setChecked(false);
                    } else {
                        showPasswordInput();
                    }
                }
                break;
            case R.id.activity_security_pwd_rl:
                mode = 1;
                showChangePwdAuth();
                break;
            case R.id.activity_security_pay_pwd_rl: {
                // return instead of break still ends onClick; the pay-password flow opens only
                // when MyApp.mixCardStatus is 3.
                if (MyApp.mixCardStatus != 3) {
                    ToastUtils.showShortSafe(R.string.Active_card_first);
                    return;
                }
                showModifyPayPwd();
                break;
            }
            case R.id.activity_security_verify_next_step: {
                // Only the code's length is checked here; the code itself is sent later with the
                // new password in sendSignRequest.
                if (checkVerifyCode()) {
                    showNewPwdInput();
                }
                break;
            }
            case R.id.activity_security_verify_send_tv:
                // Requesting an SMS code first goes through the slider dialog, whose result
                // reaches onSliderPassed.
                showSlider();
                break;
        }
    }

    private void showPasswordInput() {
        // The dialog reports the typed PIN back through onResult on this activity.
        passwordDialog = new PinDialog(this, this);
        passwordDialog.setTitle(getString(R.string.Input_security_pwd));
        passwordDialog.show();
    }

    /**
     * Second step of the fingerprint flow. The PIN is kept for onSuccess and checked with action
     * 0; the reply handler starts fingerprint verification when mode is 3 and status is 1.
     */
    @Override
    public void onResult(Object o) {
        firstPwd = (String) o;
        sendSignRequest(firstPwd, 0);
    }

    @Override
    public void onSliderPassed(String data) {
        hideKeyboard();
        sendPhoneCode(data);
    }

    @Override
    public void onSuccess() {
        prefs.putBoolean("FINGER_STATE", true);
        prefs.putString("PIN", Md5Util.md5Hex(firstPwd));
        ToastUtils.showShortSafe(R.string.success);
        fingerprintSwitch.setChecked(true);
    }

    @Override
    public void onFailed(String errorMessage) {
        firstPwd = "";
        ToastUtils.showShort(errorMessage);
    }

    private void showSlider() {
        SliderDialogFragment sliderDialogFragment = new SliderDialogFragment();
        sliderDialogFragment.setCallback(this);
        sliderDialogFragment.show(getSupportFragmentManager(), "slider");
    }

    /**
     * Second step of mode 1. It hides the code row and shows the dots, so the next six characters
     * typed are treated as the new security password.
     */
    private void showNewPwdInput() {
        modifyEdit.setText("");
        verifyCodeLayout.setVisibility(View.GONE);
        nextStepTv.setVisibility(View.GONE);
        verifyCodeDivider.setVisibility(View.GONE);
        dotsLayout.setVisibility(View.VISIBLE);
        modifyEdit.requestFocus();
        UserInfoUploader.getInstance().uploadInfo("Change security password _Change Password");
    }

    /**
     * Resets mode 2 to its first entry. Emptying both stored PINs is what makes the watcher treat
     * the next six characters as the original PIN. It is also used to restart after a mismatch or
     * a failed submit.
     */
    private void showModifyPayPwd() {
        dotsLayout.setVisibility(View.VISIBLE);
        modifyEdit.setText("");
        mode = 2;
        verifyCodeEdit.setText("");
        itemsLayout.setVisibility(View.GONE);
        modifyLayout.setVisibility(View.VISIBLE);
        titleTv.setText(getString(R.string.Modify_pay_pwd));
        modifyTitleTv.setText(getString(R.string.Input_original_pwd));
        verifyCodeLayout.setVisibility(View.GONE);
        hintTv.setText("");
        verifyCodeDivider.setVisibility(View.GONE);
        nextStepTv.setVisibility(View.GONE);
        firstPwd = "";
        secondPwd = "";
        pwdLayout.setVisibility(View.VISIBLE);
        modifyPwdLayout.setVisibility(View.VISIBLE);
        modifySecurityPwdLayout.setVisibility(View.GONE);
        UserInfoUploader.getInstance().uploadInfo("Change Mix card Password");
    }

    /**
     * First step of mode 1. It shows the masked bound phone and the SMS code row and hides the
     * dots; the caller must set mode to 1.
     */
    private void showChangePwdAuth() {
        verifyCodeEdit.setText("");
        titleTv.setText(getString(R.string.modify_pwd));
        modifyTitleTv.setText(getString(R.string.modify_pwd));
        hintTv.setText(getString(R.string.now_bind_phone, CoinUtils.maskSensitive(phone)));
        itemsLayout.setVisibility(View.GONE);
        modifyLayout.setVisibility(View.VISIBLE);
        dotsLayout.setVisibility(View.GONE);
        nextStepTv.setVisibility(View.VISIBLE);
        verifyCodeDivider.setVisibility(View.VISIBLE);
        verifyCodeLayout.setVisibility(View.VISIBLE);
        modifyPwdLayout.setVisibility(View.GONE);
        modifySecurityPwdLayout.setVisibility(View.VISIBLE);
        UserInfoUploader.getInstance().uploadInfo("Change security password _Authentication");
    }

    private void startFingerprintVerify() {
        // Android P and later use BiometricPromptHelper, which reports to onSuccess or onFailed;
        // older versions show FingerprintDialog with a KeyStore cipher.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            BiometricPromptHelper biometricPromptHelper = new BiometricPromptHelper(this);
            biometricPromptHelper.setListener(this);
            biometricPromptHelper.showPrompt();
        } else {
            FingerprintDialog fingerprintDialog = new FingerprintDialog();
            fingerprintDialog.setCipher(KeyStoreCipher.getCipher());
            fingerprintDialog.show(getSupportFragmentManager(), "fingerprint");
        }
    }

    /**
     * Returns true only on M or later with fingerprint hardware, a secure keyguard and at least
     * one enrolled fingerprint. Each failed condition shows its own toast and returns false, and
     * any exception is treated as unsupported.
     */
    public boolean isFingerprintAvailable() {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                Toast.makeText(this, getString(R.string.version_not_support), Toast.LENGTH_SHORT).show();
            } else {
                KeyguardManager km = this.getSystemService(KeyguardManager.class);
                FingerprintManager fingerprintManager = this.getSystemService(FingerprintManager.class);
                if (!fingerprintManager.isHardwareDetected()) {
                    Toast.makeText(this, getString(R.string.you_mobile_not_support_finger), Toast.LENGTH_SHORT).show();
                } else if (!km.isKeyguardSecure()) {
                    Toast.makeText(this, getString(R.string.not_set_locked_screen), Toast.LENGTH_SHORT).show();
                } else if (!fingerprintManager.hasEnrolledFingerprints()) {
                    Toast.makeText(this, getString(R.string.a_locked_screen_at_least), Toast.LENGTH_SHORT).show();
                } else {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            Toast.makeText(this, getString(R.string.version_not_support), Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    private void submitNewPassword() {
        loadingDialog.show();
        // The server receives MD5 hex digests rather than the PINs: oldtoken from the original
        // PIN, newtoken from the new one.
        String oldToken = Md5Util.md5Hex(firstPwd);
        String newToken = Md5Util.md5Hex(secondPwd);
        // The signed string lists the fields as key=value pairs joined by &, with timestamp last.
        // The JSON body repeats the same values plus sign but leaves out the timestamp, so both
        // must be kept in step when a field changes.
        StringBuilder builder = new StringBuilder();
        builder.append("newtoken=");
        builder.append(newToken);
        builder.append("&oldtoken=");
        builder.append(oldToken);
        builder.append("&type=");
        builder.append("P");
        builder.append("&udid=");
        builder.append(UserInfoUploader.udid);
        builder.append("&userid=");
        builder.append(phone);
        builder.append("&timestamp=");
        builder.append(DateUtils.currentMinuteTimestamp());
        String sign = AppSignUtil.signData(builder.toString().getBytes());
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("oldtoken", oldToken);
            jsonObject.put("userid", phone);
            jsonObject.put("newtoken", newToken);
            jsonObject.put("udid", UserInfoUploader.udid);
            jsonObject.put("type", "P");
            jsonObject.put("sign", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A network failure and any code other than 1 both return to the first pay-password entry.
        HttpClient.postJsonAsync("https://api.example/mixapp/wallet/globalcash/changetoken", jsonObject.toString(), new HttpClient.Callback() {
            @Override
            public void onFailure(Request call, IOException e) {
                loadingDialog.dismiss();
                ToastUtils.showShortSafe(R.string.failure);
                showModifyPayPwd();
            }

            @Override
            public void onSuccess(String result) throws Exception {
                loadingDialog.dismiss();
                JSONObject obj = new JSONObject(result);
                // code 1 closes the activity. Otherwise the form resets and the message is shown;
                // in the Chinese locale msgCn is used, falling back to msg when it is empty.
                if (obj.getInt("code") == 1) {
                    ToastUtils.showShortSafe(R.string.modify_pwd_success);
                    finish();
                } else {
                    showModifyPayPwd();
                    if (LocaleUtils.isChinese(SecurityActivity.this)) {
                        String msgCn = obj.getString("msgCn");
                        if (TextUtils.isEmpty(msgCn)) {
                            ToastUtils.showShort(obj.getString("msg"));
                        } else {
                            ToastUtils.showShort(msgCn);
                        }
                    } else {
                        ToastUtils.showShort(obj.getString("msg"));
                    }
                }
            }
        });
    }

    private boolean checkVerifyCode() {
        String code = verifyCodeEdit.getText().toString();
        // Accepts any six characters; for example, 12345 or 1234567 shows the error and stays on
        // the code step.
        if (TextUtils.isEmpty(code) || code.length() != 6) {
            ToastUtils.showShortSafe(R.string.verify_code_incorrect);
            return false;
        }
        return true;
    }

    private void sendPhoneCode(String data) {
        loadingDialog.setMessage(getString(R.string.Sending));
        loadingDialog.show();
        JSONObject param;
        // If data is not a JSON object, params stays empty and the empty string is still posted.
        String params = "";
        try {
            param = new JSONObject(data);
            param.put("phone", phone);
            param.put("produceType", 2);
            params = param.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpClient.postJsonAsync("https://api.example/mixapp/wallet/tvt/sendPhoneCode", params, new HttpClient.Callback() {
            @Override
            public void onFailure(Request call, IOException e) {
                ToastUtils.showShortSafe(R.string.failure);
                sendCodeTv.setClickable(true);
                loadingDialog.dismiss();
            }

            @Override
            public void onSuccess(String result) throws Exception {
                loadingDialog.dismiss();
                JSONObject object = new JSONObject(result);
                int code = object.optInt("code");
                // code 1 starts the countdown on the send button and moves focus to the code
                // field. Any other code re-enables the button and shows msgCn or msg by locale,
                // with no fallback.
                if (code == 1) {
                    sendCodeTimer = new SendCodeTimer(SecurityActivity.this, sendCodeTv, 60000L, 1000L);
                    sendCodeTimer.start();
                    sendCodeTv.setSelected(false);
                    verifyCodeEdit.requestFocus();
                } else {
                    sendCodeTv.setClickable(true);
                    if (LocaleUtils.isChinese(SecurityActivity.this)) {
                        ToastUtils.showShort(object.getString("msgCn"));
                    } else {
                        ToastUtils.showShort(object.getString("msg"));
                    }
                }
            }
        });
    }

    // Rejects passwords made of six identical, ascending or descending characters.
    public static boolean isPasswordLegal(String password) {
        // Each adjacent pair adds to three totals; these are not runs. A six-character input has
        // five pairs, so a count of 6 means every pair matched: 111111, 123456 and 654321 are all
        // rejected with a toast. 112233 reaches only sameCount 4 and ascendingCount 3, so it
        // passes. Empty or shorter input returns false without a toast.
        if (!TextUtils.isEmpty(password)) {
            if (password.length() >= 6) {
                char[] charArray = password.toCharArray();
                int sameCount = 1;
                int ascendingCount = 1;
                int descendingCount = 1;
                for (int x = 1; x < charArray.length; ++x) {
                    if (charArray[x] == charArray[x - 1]) {
                        ++sameCount;
                    }
                    if (charArray[x] - charArray[x - 1] == 1) {
                        ++ascendingCount;
                    }
                    if (charArray[x] - charArray[x - 1] == -1) {
                        ++descendingCount;
                    }
                }
                if (sameCount == 6 || ascendingCount == 6 || descendingCount == 6) {
                    ToastUtils.showShortSafe(R.string.pwd_illegal);
                    return false;
                }
                return true;
            }
        }
        return false;
    }

    private void sendSignRequest(String password, int action) {
        loadingDialog.show();
        // token is the MD5 hex of the password; in mode 1 it is also the value stored as PIN on
        // success.
        String token = Md5Util.md5Hex(password);
        // captcha carries whatever the code field holds, which in mode 1 is the SMS code typed on
        // the first step.
        String shortCode = verifyCodeEdit.getText().toString();
        StringBuilder params = new StringBuilder();
        // The key=value pairs are signed in this order with timestamp last; the JSON body carries
        // the same values plus sign, without the timestamp.
        params
                .append("action=")
                .append(action)
                .append("&captcha=")
                .append(shortCode).append("&produceType=").append(2)
                .append("&token=")
                .append(token)
                .append("&udid=")
                .append(UserInfoUploader.udid)
                .append("&userid=")
                .append(phone)
                .append("&timestamp=")
                .append(DateUtils.currentMinuteTimestamp());
        String sign = AppSignUtil.signData(params.toString().getBytes());
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("produceType", 2);
            jsonObject.put("userid", phone);
            jsonObject.put("token", token);
            jsonObject.put("captcha", shortCode);
            jsonObject.put("udid", UserInfoUploader.udid);
            jsonObject.put("action", action);
            jsonObject.put("sign", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpClient.postJsonAsync("https://api.example/mixapp/sign/sign", jsonObject.toString(), new HttpClient.Callback() {
            @Override
            public void onFailure(Request call, IOException e) {
                // A network failure only hides the loading dialog and shows no message.
                loadingDialog.dismiss();
            }

            @Override
            public void onSuccess(String result) throws Exception {
                loadingDialog.dismiss();
                LogUtils.logDebug("MODIFYRes", result);
                JSONObject object = new JSONObject(result);
                int status = object.getInt("status");
                // mode is read when the reply arrives. Status 1 in mode 3 moves on to fingerprint
                // verification. Status 2 in mode 1 stores the new PIN hash, returns RESULT_OK and
                // closes. Every other combination only shows the server message by locale.
                if (mode == 3 && status == 1) {
                    startFingerprintVerify();
                } else if (mode == 1 && status == 2) {
                    prefs.putString("PIN", token);
                    Intent intent = new Intent();
                    setResult(RESULT_OK, intent);
                    finish();
                    ToastUtils.showShortSafe(R.string.modify_pwd_success);
                } else if (LocaleUtils.isChinese(SecurityActivity.this)) {
                    ToastUtils.showShort(object.getString("msgCn"));
                } else {
                    ToastUtils.showShort(object.getString("msg"));
                }
            }
        });
    }
}
