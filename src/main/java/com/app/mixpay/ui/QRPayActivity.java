/*
 * Pays a scanned address, taken from the MIXPAY Intent extra, from one of the user's off-chain
 * coin balances, with the amount entered in CNY. On creation, five independent asynchronous
 * requests fill the balance, exchange rate, user limits, risk codes and first-time flag, and they
 * may finish in any order. updateHint and the amount watcher act only once both balance and rate
 * are present. The watcher turns the send button's selected state on or off, and only a selected
 * button starts a payment. Sending runs an optional verification-code dialog, then biometric,
 * fingerprint or PIN checks, and each success path ends in submitWithdraw. A response code listed
 * in the risk codes shows a warning whose onSelect submits again with isSafe set to 1.
 */
package com.app.mixpay.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.mixpay.R;
import com.app.mixpay.adapter.WalletBalanceChooseAdapter;
import com.app.mixpay.beans.PropertyBean;
import com.app.mixpay.dialog.AlertWarningPopup;
import com.app.mixpay.dialog.BiometricPromptHelper;
import com.app.mixpay.dialog.FingerprintDialog;
import com.app.mixpay.dialog.PayAndReceivePopup;
import com.app.mixpay.dialog.VerifyCodeDialogFragment;
import com.app.mixpay.listener.CodeCallback;
import com.app.mixpay.listener.SelectCallback;
import com.app.mixpay.listener.ResultCallback;
import com.app.mixpay.listener.VerifyListener;
import com.app.mixpay.utils.CoinUtils;
import com.app.mixpay.utils.HttpClient;
import com.app.mixpay.utils.JsonUtils;
import com.app.mixpay.utils.KeyStoreCipher;
import com.app.mixpay.utils.LocaleUtils;
import com.app.mixpay.utils.LogUtils;
import com.app.mixpay.utils.Md5Util;
import com.app.mixpay.utils.PrefsHelper;
import com.app.mixpay.utils.AppSignUtil;
import com.app.mixpay.utils.TextFormatter;
import com.app.mixpay.utils.DateUtils;
import com.app.mixpay.utils.ToastUtils;
import com.app.mixpay.view.LoadingDialog;
import com.app.mixpay.view.PinDialog;
import com.app.mixpay.utils.UserInfoUploader;

import okhttp3.Request;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QRPayActivity extends AllBaseActivity implements View.OnClickListener, ResultCallback<Object>, VerifyListener, SelectCallback, CodeCallback {
    /**
     * Set only by onCode after validation. It is cleared before each send attempt and again once
     * submitWithdraw has copied it into the request.
     */
    String captcha = "";
    private ImageView backButton;
    private TextView rateText, balanceText;
    private TextView availableText;
    private EditText amountInput;
    private RelativeLayout balanceLayout;
    private TextView sendButton;
    private PayAndReceivePopup walletDialog;
    /**
     * Wallet coin name as stored in preferences or chosen in the wallet dialog. Its lowercase form
     * is used as the key for balance lookups and for the request body.
     */
    private String coin;

    private List<PropertyBean> properties;
    private String rate;
    private String phone;
    private String balance;
    private String token;
    /**
     * Stays null until loadRiskCodes succeeds; until then handleResultCode matches no code.
     */
    private JSONArray riskCodes;
    private LoadingDialog loadingDialog;
    private String address;
    private String minLimit;
    private String maxLimit;
    /**
     * False until its request returns, so a send tap before then skips the verification-code
     * dialog.
     */
    private boolean firstTime;
    /**
     * 0 for a normal submission. onSelect sets it to 1, and submitWithdraw resets it to 0 after
     * reading it, so the flag applies to one request only.
     */
    private int isSafe;

    private void findViews() {
        backButton = findViewById(R.id.activity_ortpay_trans_back_img);
        amountInput = findViewById(R.id.activity_ortpay_trans_amount_value);
        sendButton = findViewById(R.id.activity_ortpay_trans_send);
        availableText = findViewById(R.id.activity_ortpay_trans_available_tv);
        balanceText = findViewById(R.id.activity_ortpay_trans_balance);
        balanceLayout = findViewById(R.id.activity_ortpay_trans_balance_rl);
        rateText = findViewById(R.id.activity_ortpay_trans_rate);
    }

    /**
     * The FINGER_STATE preference decides between biometric or fingerprint auth and the PIN
     * dialog. Both routes end in a callback on this activity that sets token and calls
     * submitWithdraw.
     */
    private void checkFingerprint() {
        boolean open = PrefsHelper.getInstance().getBoolean("FINGER_STATE", false);
        if (open) {
            startFingerprintAuth();
        } else {
            PinDialog dialog = new PinDialog(this, this);
            dialog.show();
        }
    }


    private void showAvailable() {
        if (balance != null && rate != null) {
            BigDecimal balanceValue = new BigDecimal(balance);
            BigDecimal rateValue = new BigDecimal(rate);
            String balanceCNY = balanceValue.multiply(rateValue).setScale(2, BigDecimal.ROUND_DOWN).toString();
            availableText.setText(getString(R.string.transfer_available) + "  " + balanceCNY + " CNY");
        }
    }

    /**
     * Called after the balance, rate and limits responses, and it does nothing until balance and
     * rate are both set. If the limits have not arrived, new BigDecimal(null) throws, the catch
     * leaves the views as they were, and the later limits response runs this again.
     */
    private void updateHint() {
        try {
            if (balance != null && rate != null) {
                BigDecimal balanceValue = new BigDecimal(balance);
                BigDecimal rateValue = new BigDecimal(rate);
                String balanceCNY = balanceValue.multiply(rateValue).setScale(2, BigDecimal.ROUND_DOWN).toString();

                BigDecimal remaining = new BigDecimal(balanceCNY).subtract(new BigDecimal(maxLimit));
                // 余额小于最大限额
                if (remaining.floatValue() < 0f) {
                    availableText.setText(getString(R.string.transfer_available) + "  " + balanceCNY + " CNY");
                    amountInput.setHint(getString(R.string.Please_input) + " " + minLimit + "-" + balanceCNY);
                } else {
                    availableText.setText(getString(R.string.transfer_available) + "  " + balanceCNY + " CNY");
                    amountInput.setHint(getString(R.string.Please_input) + " " + minLimit + "-" + maxLimit);
                }
            }
        } catch (Exception e) {

        }

    }

    /**
     * On API 28 and above the biometric prompt reports back through this activity's VerifyListener
     * methods, onSuccess and onFailed. Older versions show a fingerprint dialog built on the
     * keystore cipher.
     */
    private void startFingerprintAuth() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            BiometricPromptHelper helper = new BiometricPromptHelper(this);
            helper.setListener(this);
            helper.showPrompt();
        } else {
            FingerprintDialog dialog = new FingerprintDialog();
            dialog.setCipher(KeyStoreCipher.getCipher());
            dialog.show(getSupportFragmentManager(), "fingerprint");
        }

    }

    /**
     * The pairs are appended in a fixed order, and the signature covers exactly these bytes, so
     * changing the order, a key name or a value's format changes the sign.
     */
    private void submitWithdraw() {
        // 提交请求
        loadingDialog.show();
        StringBuilder signString = new StringBuilder();
        String amount = amountInput.getText().toString();
        signString.append("action=").append(0);
        signString.append("&address=").append(address);
        signString.append("&amount=").append(amount);
        signString.append("&btype=").append(1);
        signString.append("&captcha=").append(captcha);
        // Lowercase here must match the coin value sent in the body below.
        signString.append("&coin=").append(coin.toLowerCase());
        signString.append("&issafe=").append(isSafe);

        signString.append("&phone=").append(phone);
        signString.append("&produceType=").append(2);

        signString.append("&token=").append(token);

        signString.append("&timestamp=").append(DateUtils.currentMinuteTimestamp());

        String sign = AppSignUtil.signData(signString.toString().getBytes());
        JSONObject params = new JSONObject();
        try {
            // 提现基础参数
            params.put("qrpayCnyAmount", amount);
            params.put("captcha", captcha);
            params.put("phone", phone);
            params.put("btype", 1);
            params.put("amount", amount);
            params.put("address", address);
            params.put("coin", coin.toLowerCase());
            params.put("token", token);
            params.put("produceType", 2);
            params.put("action", 0);
            params.put("sign", sign);
            params.put("issafe", isSafe);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The values were already copied into the signed string and params, so clearing them here
        // only affects the next submission.
        this.captcha = "";
        this.isSafe = 0;

        HttpClient.postJsonAsync("https://backend.example/mixapp/offchain/withdrawn", params.toString(), new HttpClient.Callback() {
            @Override
            public void onFailure(Request call, IOException e) {
                ToastUtils.showShortSafe(R.string.failure);
                loadingDialog.dismiss();
            }

            @Override
            public void onSuccess(String result) throws Exception {
                Log.d("ALIPAYSignStringRes", result);
                loadingDialog.dismiss();
                JSONObject obj = new JSONObject(result);
                int code = obj.getInt("code");
                // Code 1 opens the result screen with type 3 and closes this screen. Other codes
                // are first checked against the risk list. If the code is not a risk code, a
                // message is shown and the result screen opens with type 4 while this activity
                // stays open.
                if (code == 1) {
                    Intent intent = new Intent(QRPayActivity.this, PayResultActivity.class);
                    intent.putExtra("RESULT_TYPE", 3);
                    startActivity(intent);
                    QRPayActivity.this.finish();
                } else {
                    boolean handled = handleResultCode(obj, code);
                    if (!handled) {
                        // In a Chinese locale, msgCn is preferred when it is not empty and msg is
                        // the fallback; other locales always use msg.
                        String msg = obj.getString("msgCn");
                        if (LocaleUtils.isChinese(QRPayActivity.this)) {
                            if (!TextUtils.isEmpty(msg)) {
                                ToastUtils.showShort(msg);
                            } else {
                                ToastUtils.showShort(obj.getString("msg"));
                            }
                        } else {
                            ToastUtils.showShort(obj.getString("msg"));
                        }

                        Intent intent = new Intent(QRPayActivity.this, PayResultActivity.class);
                        intent.putExtra("RESULT_TYPE", 4);
                        startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * Failures are ignored, which leaves riskCodes null so that no response code is treated as a
     * risk code.
     */
    private void loadRiskCodes() {
        HttpClient.get("https://backend.example/mixapp/risk/getriskcode", new HttpClient.Callback() {
            @Override
            public void onFailure(Request call, IOException e) {

            }

            @Override
            public void onSuccess(String result) throws Exception {
                JSONObject obj = new JSONObject(result);
                riskCodes = obj.getJSONArray("data");
            }
        });
    }

    private void loadFirstTimeState() {
        Map<String, Object> params = new HashMap<>();
        params.put("apikey", AppSignUtil.appKey);
        params.put("phone", phone);
        params.put("signatureversion", "1.0");
        params.put("signaturemethod", "SHA256WithRSA");
        // The signature is computed over the query built from the params before sign is added,
        // then sign is put into the same map and sent as JSON.
        String sign = AppSignUtil.signData(AppSignUtil.buildSignedQuery(params).getBytes());
        params.put("sign", sign);
        JSONObject obj = new JSONObject(params);
        Log.d("DeviceStateReq", obj.toString());
        HttpClient.postJsonAsync("https://backend.example/mixapp/device/isfirsttime", obj.toString(), new HttpClient.Callback() {
            @Override
            public void onFailure(Request call, IOException e) {

            }

            @Override
            public void onSuccess(String result) throws Exception {
                Log.d("DeviceStateRes", result);
                JSONObject obj = new JSONObject(result);
                // If this request fails, firstTime stays false and sends skip the
                // verification-code dialog.
                firstTime = obj.getBoolean("data");
            }
        });
    }


    private void loadRate() {
        HttpClient.get("https://tokenview.com/v2api/market/exchange", new HttpClient.Callback() {
            @Override
            public void onFailure(Request call, IOException e) {

            }

            @Override
            public void onSuccess(String result) throws Exception {
                JSONObject obj = new JSONObject(result);
                // The rate key is stripDigits of the lowercase coin followed by "cny1"; for
                // example, a result of "btc" reads the field btccny1.
                String coinName = TextFormatter.stripDigits(coin.toLowerCase());
                rate = obj.getString(coinName + "cny1");
                // Showing the rate and calling updateHint here lets the hint fill in as soon as
                // both rate and balance are known.
                rateText.setText(getString(R.string.rate) + "  ¥" + rate + "/" + TextFormatter.stripDigits(coin));
                updateHint();
            }
        });
    }

    private void loadUserLimits() {
        Map<String, Object> params = new HashMap<>();
        params.put("phone", phone);
        params.put("type", 1);
        params.put("coin", "cny");

        params.put("apikey", AppSignUtil.appKey);

        params.put("signatureversion", "1.0");
        params.put("signaturemethod", "SHA256WithRSA");

        // Signed the same way as the other requests. The returned minimal and maximum are kept as
        // strings and parsed only in updateHint.
        String sign = AppSignUtil.signData(AppSignUtil.buildSignedQuery(params).getBytes());
        params.put("sign", sign);

        JSONObject obj = new JSONObject(params);
        LogUtils.logDebug("OTCUserLimitation", obj.toString());
        HttpClient.postJsonAsync("https://backend.example/mixapp/api/user/limitation", obj.toString(), new HttpClient.Callback() {
            @Override
            public void onFailure(Request call, IOException e) {

            }

            @Override
            public void onSuccess(String result) throws Exception {
                LogUtils.logDebug("OTCUserLimitationRes", result);
                JSONObject ret = new JSONObject(result);
                JSONObject data = ret.getJSONObject("data");
                minLimit = data.getString("minimal");
                maxLimit = data.getString("maximum");
                updateHint();
            }
        });
    }

    private void loadBalance() {
        Map<String, Object> params = new HashMap<>();
        params.put("apikey", AppSignUtil.appKey);
        params.put("activityid", 2);
        params.put("phone", phone);

        params.put("btype", 1);
        params.put("charge", 0);
        params.put("signatureversion", "1.0");
        params.put("signaturemethod", "SHA256WithRSA");
        String sign = AppSignUtil.signData(AppSignUtil.buildSignedQuery(params).getBytes());
        params.put("sign", sign);
        JSONObject obj = new JSONObject(params);
        Log.d("BBBBBBBBBB", obj.toString());
        HttpClient.postJsonAsync("https://backend.example/mixapp/offchain/balance", obj.toString(), new HttpClient.Callback() {

            @Override
            public void onFailure(Request call, IOException e) {

            }

            @Override
            public void onSuccess(String result) throws Exception {
                Log.d("vvvvvvvv", result);
                Map<String, Object> map = JsonUtils.parseMap(result);
                Map<String, String> balMap = ((Map<String, String>) map.get("data"));
                // Each wallet entry defaults to 0. If the data map has the lowercase coin name as
                // a key, the amount is read from the entry with "_Free" appended; for example, BTC
                // is checked as "btc" and read from "btc_Free". The beans are updated in place, so
                // the wallet chooser shows these amounts.
                for (int i = 0; i < properties.size(); i++) {
                    PropertyBean prop = properties.get(i);
                    String coinName = prop.getNickName();
                    String free = "0";
                    if (balMap.containsKey(coinName.toLowerCase())) {
                        free = balMap.get(coinName.toLowerCase() + "_Free");
                    }

                    prop.setAmount(new BigDecimal(free));

                    properties.set(i, prop);
                }
                // The selected coin's balance comes from the plain lowercase key, not the _Free
                // entry, and it feeds the CNY available amount.
                balance = balMap.get(coin.toLowerCase());
                balanceText.setText(CoinUtils.getFullName(coin) + " - " + CoinUtils.formatEightDecimals(balance) + " " + TextFormatter.stripDigits(coin));

                updateHint();
            }
        });

    }

    private void initData() {
        UserInfoUploader.getInstance().uploadInfo("Scan and pay for alipay");
        Intent intent = getIntent();
        loadingDialog = new LoadingDialog(this);

        // The address to pay is passed by the launching Intent. The coin falls back to BTC when no
        // main wallet is stored.
        address = intent.getStringExtra("MIXPAY");
        phone = PrefsHelper.getInstance().getString("PHONE");
        properties = CoinUtils.getAllCoins();
        coin = PrefsHelper.getInstance().getString("MAIN_WALLET", "BTC");
        // The five requests run without ordering; each response writes its own fields, and the
        // ones that affect the hint call updateHint.
        loadBalance();
        loadRate();
        loadUserLimits();
        loadRiskCodes();
        loadFirstTimeState();

    }

    private void setupListeners() {
        backButton.setOnClickListener(this);

        sendButton.setOnClickListener(this);
        balanceLayout.setOnClickListener(this);
        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                try {
                    // Removes a leading zero that is followed by a digit, so "05" becomes "5";
                    // "0.5" is kept because a dot follows the zero. setText runs this watcher
                    // again, which is why it returns at once.
                    Pattern p = Pattern.compile("^(0[0-9]+)");
                    Matcher matcher = p.matcher(text);
                    if (matcher.find()) {
                        String newString = text.substring(1);
                        amountInput.setText(newString);
                        amountInput.setSelection(newString.length());

                        return;
                    }
                    //判断小数是否超过两位
                    int index = text.indexOf(".");
                    if (index > 0) {
                        if ((text.length() - index - 1) > 2) {
                            String newString = text.substring(0, text.length() - 1);
                            amountInput.setText(newString);
                            amountInput.setSelection(newString.length());
                            return;
                        }
                    }

                    // Send is enabled only when the amount is nonzero and no larger than balance
                    // times rate, rounded down to two places. With 3500.00 available, 4000
                    // disables it and 3000 enables it.
                    if (rate != null && balance != null) {

                        BigDecimal rateValue = new BigDecimal(rate);

                        BigDecimal balanceValue = new BigDecimal(balance);

                        String balanceCNY = rateValue.multiply(balanceValue).setScale(2, BigDecimal.ROUND_DOWN).toString();

                        BigDecimal available = new BigDecimal(balanceCNY);
                        BigDecimal input = new BigDecimal(text);
                        BigDecimal remaining = available.subtract(input);
                        if (remaining.floatValue() < 0f) {
                            sendButton.setSelected(false);
                        } else {
                            float inputValue = new BigDecimal(text).floatValue();
                            if (inputValue != 0f) {
                                sendButton.setSelected(true);
                            } else {
                                sendButton.setSelected(false);
                            }
                        }
                    } else {
                        sendButton.setSelected(false);
                    }


                } catch (Exception ex) {
                    if (text != null && text.length() > 0) {
                        String newString = text.substring(0, text.length() - 1);
                        amountInput.setText(newString);
                        amountInput.setSelection(newString.length());
                    }
                }
            }
        });
    }

    /**
     * The balance row opens the wallet chooser over properties and deselects send until a new
     * amount is typed. The send button does nothing unless the watcher has selected it; a
     * first-time device gets the code dialog first, and others go straight to authentication.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id != R.id.activity_ortpay_trans_back_img) {
            if (id != R.id.activity_ortpay_trans_balance_rl) {
                if (id == R.id.activity_ortpay_trans_send) {
                    if (sendButton.isSelected()) {
                        this.captcha = "";
                        if (firstTime) {
                            VerifyCodeDialogFragment dialog = new VerifyCodeDialogFragment();
                            dialog.setListener(this);
                            dialog.show(getSupportFragmentManager(), "otc");
                        } else {
                            checkFingerprint();
                        }

                    }
                }
            } else {
                WalletBalanceChooseAdapter adapter = new WalletBalanceChooseAdapter(properties, this);
                walletDialog = new PayAndReceivePopup(this);
                walletDialog.setAdapter(adapter);
                walletDialog.setTitle(getString(R.string.Choose_wallet));
                walletDialog.show();
                sendButton.setSelected(false);
            }
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alipay);
        findViews();

        initData();
        setupListeners();
    }


    /**
     * A PropertyBean is a wallet choice. It clears the amount and sets rate and balance to null,
     * so send stays disabled until both reload; the limits are not reloaded. A String is hashed
     * with MD5 into token before submitting.
     */
    @Override
    public void onResult(Object o) {
        if (o instanceof PropertyBean) {
            coin = ((PropertyBean) o).getNickName();
            walletDialog.dismiss();
            amountInput.setText("");
            rate = null;
            balance = null;
            availableText.setText(getString(R.string.transfer_available));
            loadBalance();
            loadRate();
        } else if (o instanceof String) {
            token = Md5Util.md5Hex((String) o);
            submitWithdraw();

        }
    }

    @Override
    public void onSuccess() {

        // After biometric success, the stored PIN preference value is used as the token without
        // further hashing.
        token = PrefsHelper.getInstance().getString("PIN");
        submitWithdraw();
    }

    /**
     * Accepts any text of exactly six characters; the characters themselves are not checked.
     */
    private boolean validateCode(String code) {
        if (TextUtils.isEmpty(code) || code.length() != 6) {
            ToastUtils.showShortSafe(R.string.verify_code_incorrect);
            return false;
        }
        return true;
    }

    /**
     * A valid code is kept in captcha for the next submitWithdraw and leads on to the normal
     * authentication step.
     */
    @Override
    public void onCode(String code) {
        boolean valid = validateCode(code);
        if (valid) {
            this.captcha = code;
            checkFingerprint();
        }
    }

    /**
     * Resubmits with the current amount and token and isSafe set to 1. The captcha was cleared by
     * the previous submission, so it is sent empty.
     */
    @Override
    public void onSelect(String code) {
        isSafe = 1;
        loadingDialog.show();
        submitWithdraw();
    }

    /**
     * Compares the numeric code as a decimal string with each entry. The first match shows the
     * warning and returns true, and an entry that cannot be read as a string is skipped.
     */
    private boolean handleResultCode(JSONObject obj, int code) {
        if (riskCodes != null) {
            for (int i = 0; i < riskCodes.length(); i++) {
                try {
                    if (TextUtils.equals("" + code, riskCodes.getString(i))) {
                        showRiskWarning(obj);
                        return true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return false;
    }

    private void showRiskWarning(JSONObject obj) {
        // The popup is given this activity, whose onSelect sends the flagged resubmission.
        AlertWarningPopup dialog = new AlertWarningPopup(this, this);
        dialog.show();
    }

    /**
     * A failed biometric check falls back to PIN entry instead of aborting the payment.
     */
    @Override
    public void onFailed(String code) {
        PinDialog dialog = new PinDialog(this, this);
        dialog.show();
    }
}
