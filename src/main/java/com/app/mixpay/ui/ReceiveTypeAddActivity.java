/*
 * Collects a receiving account, either an account number with a holder name or bank card details,
 * and submits it to a payment service once the user has proved their identity. Tapping submit runs
 * validateInput, and then verifyIdentity picks a fingerprint check or a PIN dialog from a stored
 * preference. A String delivered to onResult is MD5-hashed, and a biometric success in onSuccess
 * sends the stored PIN; both paths call submitAccount. submitAccount encrypts the form fields,
 * signs the parameter map and posts it as JSON. When the service answers code 1, it closes with
 * result code 2.
 */
package com.app.mixpay.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.mixpay.R;
import com.app.mixpay.dialog.BiometricPromptHelper;
import com.app.mixpay.dialog.FingerprintDialog;
import com.app.mixpay.listener.ResultCallback;
import com.app.mixpay.listener.VerifyListener;
import com.app.mixpay.utils.AesUtil;
import com.app.mixpay.utils.BankLookup;
import com.app.mixpay.utils.CoinUtils;
import com.app.mixpay.utils.HttpClient;
import com.app.mixpay.utils.KeyStoreCipher;
import com.app.mixpay.utils.LocaleUtils;
import com.app.mixpay.utils.LogUtils;
import com.app.mixpay.utils.Md5Util;
import com.app.mixpay.utils.PrefsHelper;
import com.app.mixpay.utils.AppSignUtil;
import com.app.mixpay.utils.ToastUtils;
import com.app.mixpay.view.LoadingDialog;
import com.app.mixpay.view.PinDialog;

import okhttp3.Request;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class ReceiveTypeAddActivity extends AllBaseActivity implements View.OnClickListener, ResultCallback<Object>, VerifyListener {
    private ImageView backImage;
    private TextView titleText;
    private LinearLayout chooseTypeLayout;
    private TextView wechatOption;
    private TextView alipayOption;
    private TextView bankOption;
    private LinearLayout alipayLayout;
    private EditText accountInput;
    private EditText nameInput;
    private LinearLayout bankLayout;
    private EditText holderInput;
    private EditText bankNumberInput;
    private RelativeLayout bankNameRow;
    private TextView bankValue;
    private RelativeLayout submitRow;
    private TextView submitButton;
    private LoadingDialog loadingDialog;
    private String phone;
    /**
     * Sent as the "payment" parameter. It is set to 1 in initData and when the alipay option is
     * chosen, and validateInput checks the account fields only while it equals 1.
     */
    private int paymentType;

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.activity_receive_type_add);
        initView();
        initData();
        initListener();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes at once and returns true, so the default back handling does not
        // also run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returning activity whose intent carries "NEWS_ID", such as BankChooseActivity
        // started with request code 11, fills the bank name; requestCode and resultCode are not
        // checked.
        if (data != null && data.hasExtra("NEWS_ID")) {
            bankValue.setText(data.getStringExtra("NEWS_ID"));
        }
    }

    @Override
    public void onResult(Object result) {
        // Only a String result is used, hashed to MD5 hex and sent as the token; results of any
        // other type are ignored.
        if (result instanceof String) {
            submitAccount(Md5Util.md5Hex((String) result));
        }
    }

    private void initData() {
        // The phone is read once here and is sent with every submission.
        phone = PrefsHelper.getInstance().getString("PHONE");
        loadingDialog = new LoadingDialog(this);


        titleText.setText(getString(R.string.Add_alipay_account));
        // The screen opens straight on the account form with type 1, without showing the type
        // chooser first.
        paymentType = 1;
        showAlipayForm();
    }

    private void initListener() {
        backImage.setOnClickListener(this);

        submitButton.setOnClickListener(this);
        wechatOption.setOnClickListener(this);
        alipayOption.setOnClickListener(this);
        bankOption.setOnClickListener(this);
        bankNameRow.setOnClickListener(this);

    }

    private void initView() {
        backImage = findViewById(R.id.activity_receive_type_add_back_img);
        titleText = findViewById(R.id.activity_receive_type_add_title);

        chooseTypeLayout = findViewById(R.id.activity_receive_type_add_choose_type_ll);
        wechatOption = findViewById(R.id.activity_receive_type_add_choose_wechat);
        alipayOption = findViewById(R.id.activity_receive_type_add_choose_alipay);
        bankOption = findViewById(R.id.activity_receive_type_add_choose_bank);

        alipayLayout = findViewById(R.id.activity_receive_type_add_alipay_ll);
        accountInput = findViewById(R.id.activity_receive_type_add_account);
        nameInput = findViewById(R.id.activity_receive_type_add_name);

        bankLayout = findViewById(R.id.activity_receive_type_add_bank_ll);
        holderInput = findViewById(R.id.activity_receive_type_add_holder_et);
        bankNumberInput = findViewById(R.id.activity_receive_type_add_bank_no);
        bankNameRow = findViewById(R.id.activity_receive_type_add_bank_name_rl);
        bankValue = findViewById(R.id.activity_receive_type_add_bank_value);

        submitRow = findViewById(R.id.activity_receive_type_add_submit_rl);
        submitButton = findViewById(R.id.activity_receive_type_add_submit);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_receive_type_add_back_img:
                this.finish();
                break;
            case R.id.activity_receive_type_add_choose_wechat:
                // The wechat option changes the title and shows the same account form, but
                // paymentType keeps its current value.
                titleText.setText(getString(R.string.Add_wechat_account));
                showAlipayForm();
                break;
            case R.id.activity_receive_type_add_choose_alipay:
                titleText.setText(getString(R.string.Add_alipay_account));
                paymentType = 1;
                showAlipayForm();
                break;
            case R.id.activity_receive_type_add_choose_bank:
                showBankForm();
                break;
            case R.id.activity_receive_type_add_bank_name_rl:
                // Whitespace is stripped, so a card typed in groups like "1234 5678" is looked up
                // as "12345678".
                String cardNo = bankNumberInput.getText().toString().replaceAll("\\s+","");
                BankLookup bank = new BankLookup(cardNo);
                String bankName = bank.getBankName();
                // If the lookup finds no bank name, the user picks one from a list and the choice
                // comes back through onActivityResult; otherwise the name is filled in directly.
                if (TextUtils.isEmpty(bankName)) {
                    startActivityForResult(new Intent(this, BankChooseActivity.class), 11);
                } else {
                    bankValue.setText(bankName);
                }

                break;
            case R.id.activity_receive_type_add_submit:
                // The identity check starts only after the input passes validation.
                if (validateInput()) {
                    verifyIdentity();
                }
                break;
            default:
                break;
        }
    }

    private void verifyIdentity() {
        // "FINGER_STATE" defaults to false, so without a stored preference the PIN dialog is used.
        boolean isFinger = PrefsHelper.getInstance().getBoolean("FINGER_STATE", false);
        if (isFinger) {
            verifyFingerprint();
        } else {
            new PinDialog(this, this).show();
        }
    }

    private boolean validateInput() {

        // The checks apply only to type 1; any other type passes with no checks at all.
        if (paymentType == 1) {
            if (TextUtils.isEmpty(nameInput.getText().toString())) {
                ToastUtils.showShortSafe(R.string.Input_account_name);
                return false;
            }
            String account = accountInput.getText().toString();
            if (TextUtils.isEmpty(account)) {
                ToastUtils.showShortSafe(R.string.Input_alipay_no);
                return false;
            }
            if (paymentType == 1) {
                //校验支付宝
                Pattern p = Pattern.compile("^[0-9]*$");
                Matcher m = p.matcher(account);
                if (m.matches()) {
                    //是数字
                    if (account.length() > 20) {
                        ToastUtils.showShortSafe(R.string.Input_correct_alipay_account);
                        return false;
                    }
                } else {
                    //是字母+数字，是邮箱
                    if (!CoinUtils.isEmail(account)) {
                        ToastUtils.showShortSafe(R.string.Input_correct_alipay_account);
                        return false;
                    }
                }
            }
        }

        return true;
    }

    private void verifyFingerprint() {
        // On API 28 and later, BiometricPromptHelper reports back to this activity's onSuccess or
        // onFailed. Older devices use FingerprintDialog with the cipher from KeyStoreCipher.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            BiometricPromptHelper biometricPromptHelper = new BiometricPromptHelper(this);
            biometricPromptHelper.setListener(this);
            biometricPromptHelper.showPrompt();
        } else {
            FingerprintDialog dialog = new FingerprintDialog();
            dialog.setCipher(KeyStoreCipher.getCipher());
            dialog.show(getSupportFragmentManager(), "fingerprint");
        }
    }

    private void submitAccount(String token) {
        // The loading dialog is shown before the request, and both network callbacks dismiss it.
        loadingDialog.show();
        // The three text fields are AES-encrypted and Base64-encoded before signing, so the
        // signature covers the encrypted values. The bank name text is sent whichever form is
        // shown, and it may be empty.
        String account = AesUtil.encryptBase64(accountInput.getText().toString());
        String name = AesUtil.encryptBase64(nameInput.getText().toString());
        String bankName = AesUtil.encryptBase64(bankValue.getText().toString());


        Map<String, Object> params = new HashMap<>();
        params.put("apikey", AppSignUtil.appKey);
        params.put("payment", paymentType);
        params.put("accountno", account);
        params.put("accountname", name);
        params.put("bankname", bankName);
        params.put("phone", phone);
        params.put("token", token);
        params.put("action", "0");
        params.put("captcha", "");
        params.put("status", 0);
        params.put("signatureversion", "1.0");
        params.put("signaturemethod", "SHA256WithRSA");
        String sign = new StringBuilder().append("action=").append(0).append("&accountname=").append(name).append("&accountno=").append(account).append("&apikey=").append(AppSignUtil.appKey).append("&bankname=").append(bankName)
                .append("&captcha=").append("")
                .append("&payment=").append(paymentType).append("&phone=").append(phone).append("&signaturemethod=").append("SHA256WithRSA").append("&signatureversion=").append("1.0").append("&status=").append(0)
                .append("&token=").append(token).toString();
        // The string that is actually signed comes from AppSignUtil.buildSignedQuery over the map.
        // Its bytes, in the platform default charset, are then signed by AppSignUtil.signData.
        sign = AppSignUtil.buildSignedQuery(params);
        String signed = AppSignUtil.signData(sign.getBytes());
        // "sign" is added only after signing, so it is not part of the signed data.
        params.put("sign", signed);

        JSONObject jsonObject = new JSONObject(params);
        String json = jsonObject.toString();

        HttpClient.postJsonAsync("https://pay-service.example/mixapp/otc/adduseraccount", json, new HttpClient.Callback() {
            @Override
            public void onFailure(Request call, IOException e) {
                // On a network failure the loading dialog is closed and no message is shown, so
                // the user stays on the form.
                loadingDialog.dismiss();
            }

            @Override
            public void onSuccess(String result) throws Exception {
                LogUtils.logDebug("AddAccountRes", result);
                loadingDialog.dismiss();
                JSONObject responseJSONObject = new JSONObject(result);
                // Code 1 means success. If "code" is missing, getInt throws a JSONException out of
                // this callback.
                int code = responseJSONObject.getInt("code");
                if (code == 1) {
                    ToastUtils.showShortSafe(R.string.success);
                    Intent resultData = new Intent();
                    // Result code 2 with an empty intent tells the caller that an account was
                    // added.
                    setResult(2, resultData);
                    finish();
                } else {
                    // The error text comes from "msgCn" when the locale is Chinese, otherwise from
                    // "msg".
                    if (LocaleUtils.isChinese(ReceiveTypeAddActivity.this)) {
                        ToastUtils.showShort(responseJSONObject.getString("msgCn"));
                    } else {
                        ToastUtils.showShort(responseJSONObject.getString("msg"));
                    }
                }
            }
        });
    }

    private void showAlipayForm() {
        chooseTypeLayout.setVisibility(View.GONE);
        alipayLayout.setVisibility(View.VISIBLE);
        submitRow.setVisibility(View.VISIBLE);
        bankLayout.setVisibility(View.GONE);
    }

    private void showChooseType() {
        titleText.setText(getString(R.string.Choose_receive_type));
        chooseTypeLayout.setVisibility(View.VISIBLE);
        alipayLayout.setVisibility(View.GONE);
        submitRow.setVisibility(View.GONE);
        bankLayout.setVisibility(View.GONE);
    }

    private void showBankForm() {
        titleText.setText(getString(R.string.Add_bank_account));
        chooseTypeLayout.setVisibility(View.GONE);
        alipayLayout.setVisibility(View.GONE);
        submitRow.setVisibility(View.VISIBLE);
        bankLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSuccess() {
        // On biometric success the stored "PIN" value is sent as the token as it is, without the
        // MD5 step that onResult applies.
        submitAccount(PrefsHelper.getInstance().getString("PIN"));
    }

    @Override
    public void onFailed(String error) {
        // A biometric failure falls back to the PIN dialog.
        new PinDialog(this, this).show();
    }
}
