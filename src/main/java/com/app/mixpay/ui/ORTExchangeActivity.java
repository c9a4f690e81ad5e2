/*
 * Screen for converting a USD amount into a chosen crypto currency. Picking a currency tile sets
 * the currency key and fetches rates, and onResume and each finished 30-second countdown refresh
 * both rates and balance, which updateDisplay combines into the balance, USD-equivalent and rate
 * labels. Confirming a checked amount first opens a verification-code dialog or goes straight to
 * verifyPin, depending on CoinUtils.isAmountSufficient and the server's first-time flag. The
 * fingerprint, biometric or PIN step then supplies the token that submitExchange signs and posts.
 * The shared fields currency, rates, balances, token, captcha, firstTime and verifying link these
 * async callbacks.
 */
package com.app.mixpay.ui;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.mixpay.R;
import com.app.mixpay.dialog.BiometricPromptHelper;
import com.app.mixpay.dialog.ExchangeConfirmPopup;
import com.app.mixpay.dialog.FingerprintDialog;
import com.app.mixpay.view.PinDialog;
import com.app.mixpay.dialog.VerifyCodeDialogFragment;
import com.app.mixpay.listener.CodeCallback;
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
import com.app.mixpay.utils.ToastUtils;
import com.app.mixpay.utils.UserInfoUploader;
import com.app.mixpay.utils.DateUtils;
import com.app.mixpay.view.LoadingDialog;

import okhttp3.Request;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ORTExchangeActivity extends AllBaseActivity implements View.OnClickListener, ResultCallback<Object>, VerifyListener, CodeCallback {
    /**
     * Selected currency code ("BTC", "ETH", "USDT", "USDC" or "USDT2"); lowercased it forms the
     * rate key (e.g. "usdt2Usd") and balance keys, and with "2" removed it is the unit shown to
     * the user.
     */
    private String currency;

    private RelativeLayout btcLayout;
    private RelativeLayout usdtLayout;
    private RelativeLayout ethLayout;
    private RelativeLayout usdcLayout;
    private RelativeLayout usdt2Layout;

    private TextView ethText;
    private TextView usdtText;
    private TextView usdcText;
    private TextView usdt2Text;
    private TextView btcText;

    private TextView rateText;
    private TextView countText;
    private ImageView backImage;
    private EditText amountEdit;
    private TextView amountSureButton;
    private TextView canExchangeText;
    private LoadingDialog loadingDialog;

    /**
     * Balance map from the last successful balance response, or null until one arrives;
     * updateDisplay reads the "<currency>_Free" key and checkAmount reads the plain "<currency>"
     * key.
     */
    private Map<String, String> balances;
    /**
     * The "data" object of the last rate response whose code was 1; null until then, and
     * checkAmount rejects every amount while it is null.
     */
    private JSONObject rates;

    private PrefsHelper prefs;

    private TextView balanceText;

    private ExchangeConfirmPopup confirmDialog;

    /**
     * Credential sent with the exchange: either the stored "PIN" preference (biometric path) or
     * the MD5 hex of a PIN typed into PinDialog.
     */
    private String token;


    private ExchangeRefreshTimer refreshTimer;

    private String phone;
    /**
     * Stays empty unless the code dialog was used, in which case onCode stores the 6-character
     * code; it is sent and signed as-is either way.
     */
    private String captcha = "";
    /**
     * Server answer for whether this device is used for the first time; false until the async
     * request returns, so a quick confirm takes the PIN path.
     */
    private boolean firstTime;
    /**
     * True while the code dialog is open, so timer-driven loadRate calls do not put a loading
     * dialog over it; cleared by isCodeValid.
     */
    private boolean verifying;

    private void bindListeners() {
        backImage.setOnClickListener(this);
        btcLayout.setOnClickListener(this);
        ethLayout.setOnClickListener(this);
        usdtLayout.setOnClickListener(this);
        usdcLayout.setOnClickListener(this);
        usdt2Layout.setOnClickListener(this);
        amountSureButton.setOnClickListener(this);

        // Caps the amount at two decimal places; e.g. typing "12.3456" gives 4 decimals, so the
        // text is cut to "12.34" and the cursor moved to its end.
        amountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    String amount = s.toString();
                    if (amount.contains(".")) {
                        int decimals = amount.substring(amount.indexOf(".") + 1).length();
                        if (decimals > 2) {
                            amount = amount.substring(0, amount.indexOf(".") + 3);
                            // setText re-enters afterTextChanged, but the trimmed text now has 2
                            // decimals, so the recursion stops after one pass.
                            amountEdit.setText(amount);
                            amountEdit.setSelection(amount.length());
                        }
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Must run before initData and bindListeners, which dereference these views.
     */
    private void bindViews() {
        backImage = findViewById(R.id.activity_ort_exchange_back_img);
        btcLayout = findViewById(R.id.activity_ort_exchange_btc_rl);
        btcText = findViewById(R.id.activity_ort_exchange_btc_tv);
        ethLayout = findViewById(R.id.activity_ort_exchange_eth_rl);
        ethText = findViewById(R.id.activity_ort_exchange_eth_tv);
        usdtLayout = findViewById(R.id.activity_ort_exchange_usdt_rl);
        usdtText = findViewById(R.id.activity_ort_exchange_usdt_tv);
        balanceText = findViewById(R.id.activity_ort_exchange_balance);

        canExchangeText = findViewById(R.id.activity_ort_exchange_hkd);
        rateText = findViewById(R.id.activity_ort_exchange_rate);
        countText = findViewById(R.id.activity_ort_exchange_count);

        amountSureButton = findViewById(R.id.activity_ort_exchange_amount_sure);
        amountEdit = findViewById(R.id.activity_ort_exchange_amount);

        usdcLayout = findViewById(R.id.activity_ort_exchange_usdc_rl);
        usdcText = findViewById(R.id.activity_ort_exchange_usdc_tv);

        usdt2Layout = findViewById(R.id.activity_ort_exchange_usdt2_rl);
        usdt2Text = findViewById(R.id.activity_ort_exchange_usdt2_tv);
    }

    /**
     * Starts with USDT2 as the selected tile, so the first loadRate in onResume fetches the USDT2
     * rate; only the layout is marked selected here, its text colour is untouched.
     */
    private void initData() {
        UserInfoUploader.getInstance().uploadInfo("Exchange");

        prefs = PrefsHelper.getInstance();
        phone = prefs.getString("PHONE");
        loadingDialog = new LoadingDialog(this);
        usdt2Layout.setSelected(true);
        currency = "USDT2";
        // 30-second countdown with 1-second ticks; it is started by a successful loadRate and
        // restarts the refresh cycle from onFinish.
        refreshTimer = new ExchangeRefreshTimer(this, countText, 30000L, 1000L);

        // Runs once per creation, unlike balance and rate, which are refetched on every onResume.
        loadFirstTimeState();
    }

    /**
     * Handles the currency tiles, the back button, the amount confirm button and the confirm
     * button inside ExchangeConfirmPopup, which routes its clicks back here.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_ort_exchange_back_img:
                finish();
                break;
            case R.id.activity_ort_exchange_btc_rl:
                // Each tile resets every tile to unselected and black text, then highlights itself
                // and reloads rates for the new currency.
                clearSelection();
                btcText.setTextColor(getResources().getColor(R.color.text_blue_ly));
                btcLayout.setSelected(true);
                currency = "BTC";
                loadRate();
                break;
            case R.id.activity_ort_exchange_eth_rl:
                clearSelection();
                ethText.setTextColor(getResources().getColor(R.color.text_blue_ly));
                ethLayout.setSelected(true);
                currency = "ETH";
                loadRate();
                break;
            case R.id.activity_ort_exchange_usdt_rl:
                clearSelection();
                usdtText.setTextColor(getResources().getColor(R.color.text_blue_ly));
                usdtLayout.setSelected(true);
                currency = "USDT";
                loadRate();
                break;
            case R.id.activity_ort_exchange_usdc_rl:
                clearSelection();
                usdcText.setTextColor(getResources().getColor(R.color.text_blue_ly));
                usdcLayout.setSelected(true);
                currency = "USDC";
                loadRate();
                break;
            case R.id.activity_ort_exchange_usdt2_rl:
                clearSelection();
                usdt2Text.setTextColor(getResources().getColor(R.color.text_blue_ly));
                usdt2Layout.setSelected(true);
                currency = "USDT2";
                loadRate();
                break;
            case R.id.activity_ort_exchange_amount_sure:
                if (checkAmount()) {
                    try {
                        confirmDialog = new ExchangeConfirmPopup(this, this::onClick);

                        String fiatAmount = amountEdit.getText().toString().trim();
                        String from = fiatAmount + " USD";
                        // Converts USD to coin units at scale 8, rounding half up; e.g. 100 USD at
                        // a btcUsd rate of "50000" gives 0.00200000, shown as "≈ ... BTC".
                        BigDecimal divide = new BigDecimal(fiatAmount).divide(new BigDecimal(rates.getString(currency.toLowerCase() + "Usd")), 8, BigDecimal.ROUND_HALF_UP);
                        String to = "≈ " + CoinUtils.formatEightDecimals(divide.toString()) + " " + currency.replace("2", "");
                        confirmDialog.showConfirm(from, to);
                    } catch (Exception exception) {
                        // Catches a missing rate key or a zero rate (division by zero), as well as
                        // unparseable input.
                        ToastUtils.showShortSafe(R.string.parameters_incorrect);
                    }
                }
                break;
            case R.id.popup_exchange_confirm_confirm:
                confirmDialog.dismiss();
                String value = amountEdit.getText().toString();
                // PIN or fingerprint goes directly only when isAmountSufficient returns false for
                // the value and the device is not first-time; otherwise the code dialog comes
                // first and onCode calls verifyPin afterwards.
                if (!CoinUtils.isAmountSufficient(value, "USD") && !firstTime) {
                    verifyPin();
                } else {
                    //弹出验证码输入框
                    verifying = true;
                    VerifyCodeDialogFragment dialog = new VerifyCodeDialogFragment();
                    dialog.setListener(this);
                    dialog.show(getSupportFragmentManager(), "otc");
                }
                break;

        }
    }

    /**
     * Redraws balance, USD equivalent and rate from whatever balances and rates currently hold;
     * called by both loaders, so it runs after either response, and the rate part is skipped until
     * rates is set.
     */
    private void updateDisplay() {
        try {
            if (null != balances) {
                String userBalance = balances.get(currency.toLowerCase() + "_Free");
                balanceText.setText(new StringBuilder(userBalance).append(" ").append(TextFormatter.stripDigits(currency)));

                if (null != rates) {
                    String currencyUsd = rates.getString(currency.toLowerCase() + "Usd");
                    // USD value of the free balance; e.g. a balance of "0.5" at a rate of "2000"
                    // gives 1000.0, then formatted with grouping and two decimals.
                    BigDecimal multiply = new BigDecimal(userBalance).multiply(new BigDecimal(currencyUsd));
                    String formatAmount = CoinUtils.formatGroupedTwoDecimals(multiply.toString());
                    canExchangeText.setText(getString(R.string.Can_exchange) + " " + formatAmount + " USD");

                    String coinType = currency.replace("2", "");
                    rateText.setText("1 " + coinType + " ≈ " + currencyUsd + " USD");
                }
            }
        } catch (Exception exception) {
        }
    }

    private void clearSelection() {
        btcLayout.setSelected(false);
        usdtLayout.setSelected(false);
        ethLayout.setSelected(false);
        usdt2Layout.setSelected(false);
        usdcLayout.setSelected(false);

        ethText.setTextColor(getResources().getColor(R.color.text_black_color_ly));
        btcText.setTextColor(getResources().getColor(R.color.text_black_color_ly));
        usdtText.setTextColor(getResources().getColor(R.color.text_black_color_ly));
        usdcText.setTextColor(getResources().getColor(R.color.text_black_color_ly));
        usdt2Text.setTextColor(getResources().getColor(R.color.text_black_color_ly));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ortexchange);

        bindViews();

        initData();

        bindListeners();
    }

    /**
     * Stops the countdown so its onFinish does not keep triggering network reloads while the
     * screen is in the background; onResume restarts the cycle through loadRate.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
    }

    /**
     * 已开启指纹时验证指纹，否则输入PIN
     */
    private void verifyPin() {
        // The "FINGER_STATE" preference chooses between fingerprint or biometric checks and the
        // PIN dialog; both report back through onSuccess, onFailed or onResult.
        if (prefs.getBoolean("FINGER_STATE", false)) {
            verifyFingerprint();
        } else {
            new PinDialog(this, this).show();
        }
    }

    /**
     * 检测AmountEditText
     */
    private boolean checkAmount() {
        try {
            String number = amountEdit.getText().toString().trim();
            if (TextUtils.isEmpty(number)) {
                ToastUtils.showShortSafe(R.string.Input_exchange_amount);
                return false;
            }
            BigDecimal inputAmount = new BigDecimal(number);
            // Compares as float, so "0", "0.00" and "-0" are all rejected here.
            if (inputAmount.floatValue() == 0.0f) {
                ToastUtils.showShortSafe(R.string.exchange_amount_cannot_be_zero);
                return false;
            }

            if (rates == null) {
                ToastUtils.showShortSafe(R.string.Obtaining_exchange_rate);
                return false;
            }

            if (balances == null) {
                ToastUtils.showShortSafe(R.string.Obtaining_balance);
                return false;
            }

            String currencyUsd = rates.getString(currency.toLowerCase() + "Usd");
            String userBalance = balances.get(currency.toLowerCase());

            // Balance times rate minus input, e.g. 0.01 BTC at 50000 is 500 USD, so an input of
            // 600 gives -100 and is refused.
            float sub = new BigDecimal(userBalance).multiply(new BigDecimal(currencyUsd)).subtract(inputAmount).floatValue();
            if (sub < 0.0f) {
                ToastUtils.showShortSafe(R.string.not_enough_balance);
                return false;
            }
            return true;
        } catch (Exception ex) {
            ToastUtils.showShortSafe(R.string.parameters_incorrect);
            return false;
        }
    }

    /**
     * 验证指纹
     */
    private void verifyFingerprint() {
        // BiometricPrompt needs API 28 (P); older devices use the fingerprint dialog backed by a
        // KeyStore cipher.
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
     * Sends the exchange; needs token set first, and captcha, phone and currency as the
     * verification flow left them.
     */
    private void submitExchange() {
        loadingDialog.show();
        // Currency code mapped to the numeric type the server expects; an unknown currency sends
        // -1.
        int exchangeType;
        if (TextUtils.equals("BTC", currency)) {
            exchangeType = 0;
        } else if (TextUtils.equals("USDT", currency)) {
            exchangeType = 1;
        } else if (TextUtils.equals("ETH", currency)) {
            exchangeType = 2;
        } else if (TextUtils.equals("USDC", currency)) {
            exchangeType = 5;
        } else if (TextUtils.equals("USDT2", currency)) {
            exchangeType = 6;
        } else {
            exchangeType = -1;
        }

        String action = "0";
        String tradeAmount = amountEdit.getText().toString().trim();
        String produceType = "2";
        String timestamp = String.valueOf(DateUtils.currentMinuteTimestamp());
        // Signed text lists the fields in alphabetical key order with timestamp appended last;
        // timestamp is signed but not put in the JSON body, and it comes from
        // DateUtils.currentMinuteTimestamp.
        String signString = "action=" + action + "&btype=1&captcha=" + captcha
                + "&phone=" + phone + "&produceType=" + produceType + "&token="
                + token + "&type=" + exchangeType + "&value=" + tradeAmount
                + "&" + "timestamp="
                + timestamp;
        String sign = AppSignUtil.signData(signString.getBytes());

        JSONObject objectParams = new JSONObject();
        try {
            objectParams.put("captcha", captcha);
            objectParams.put("phone", phone);
            objectParams.put("btype", 1);
            objectParams.put("value", tradeAmount);
            objectParams.put("action", Integer.valueOf(action));
            objectParams.put("type", exchangeType);
            objectParams.put("token", token);
            objectParams.put("produceType", Integer.valueOf(produceType));
            // The JSON body carries sign alongside the signed fields; action and produceType are
            // sent as integers although they were signed as strings.
            objectParams.put("sign", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String url = "https://api.example/mixapp/offchain/card/rateConfirm";

        HttpClient.postJsonAsync(url, objectParams.toString(), new HttpClient.Callback() {
            @Override
            public void onFailure(Request call, IOException e) {
                loadingDialog.dismiss();
                ToastUtils.showShortSafe(R.string.failure);
            }

            @Override
            public void onSuccess(String response) throws Exception {
                loadingDialog.dismiss();
                JSONObject jsonObject = new JSONObject(response);
                int statusCode = jsonObject.getInt("code");
                // Code 1 means the exchange went through and the screen closes; any other code
                // shows the server's message in Chinese or the default language per
                // LocaleUtils.isChinese.
                if (statusCode == 1) {
                    ToastUtils.showShortSafe(R.string.success);
                    finish();
                } else {
                    if (LocaleUtils.isChinese(ORTExchangeActivity.this)) {
                        ToastUtils.showShort(jsonObject.getString("msgCn"));
                    } else {
                        ToastUtils.showShort(jsonObject.getString("msg"));
                    }
                }
            }
        });
    }

    /**
     * Biometric success path: the stored "PIN" preference value is used as the token without
     * hashing.
     */
    @Override
    public void onSuccess() {
        token = prefs.getString("PIN");
        submitExchange();
    }

    /**
     * PinDialog path: the typed PIN is hashed to MD5 hex before it is used as the token.
     */
    @Override
    public void onResult(Object result) {
        String pin = (String) result;
        token = Md5Util.md5Hex(pin);
        submitExchange();
    }

    /**
     * 查询余额
     */
    private void loadBalance() {
        // Request parameters are signed in the form built by buildSignedQuery, and only then is
        // "sign" added, so the signature does not cover itself.
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("apikey", AppSignUtil.appKey);
        paramMap.put("activityid", 2);
        paramMap.put("phone", phone);
        paramMap.put("btype", 1);
        paramMap.put("charge", 0);
        paramMap.put("signatureversion", "1.0");
        paramMap.put("signaturemethod", "SHA256WithRSA");


        String signString = AppSignUtil.buildSignedQuery(paramMap);
        String sign = AppSignUtil.signData(signString.getBytes());
        paramMap.put("sign", sign);

        JSONObject objectParams = new JSONObject(paramMap);

        String url = "https://api.example/mixapp/offchain/balance";

        LogUtils.logDebug("BBBBBBBBBB", objectParams.toString());
        HttpClient.postJsonAsync(url, objectParams.toString(), new HttpClient.Callback() {
            @Override
            public void onSuccess(String response) throws Exception {
                Map<String, Object> data = JsonUtils.parseMap(response);
                // The "data" entry is cast to a String map; a failed request leaves the previous
                // balances in place.
                balances = (Map<String, String>) data.get("data");
                updateDisplay();
            }

            @Override
            public void onFailure(Request call, IOException e) {
            }
        });
    }

    /**
     * 查询当前设备是否首次使用
     */
    private void loadFirstTimeState() {
        // Same signing scheme as loadBalance with fewer parameters; failures leave firstTime at
        // false.
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("apikey", AppSignUtil.appKey);
        paramsMap.put("phone", phone);
        paramsMap.put("signatureversion", "1.0");
        paramsMap.put("signaturemethod", "SHA256WithRSA");
        String signString = AppSignUtil.buildSignedQuery(paramsMap);
        String sign = AppSignUtil.signData(signString.getBytes());
        paramsMap.put("sign", sign);
        JSONObject objectParams = new JSONObject(paramsMap);
        String url = "https://api.example/mixapp/device/isfirsttime";
        Log.d("DeviceStateReq", "" + objectParams);
        HttpClient.postJsonAsync(url, objectParams.toString(), new HttpClient.Callback() {
            @Override
            public void onSuccess(String response) throws Exception {
                Log.d("DeviceStateRes", "" + response);
                JSONObject jsonObject = new JSONObject(response);
                firstTime = jsonObject.getBoolean("data");
            }

            @Override
            public void onFailure(Request call, IOException e) {
            }
        });
    }

    /**
     * 获取汇率并刷新显示
     */
    private void loadRate() {
        // Stopping the countdown here keeps it from firing while this request is running; it is
        // restarted only after a response with code 1, so a failed or rejected response ends the
        // automatic refresh until the next currency click or onResume.
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }

        if (!verifying) {
            loadingDialog.show();
        }
        String url = "https://api.example/mixapp/offchain/card/rateConversion";
        HttpClient.get(url, new HttpClient.Callback() {
            @Override
            public void onSuccess(String response) throws Exception {
                loadingDialog.dismiss();
                JSONObject jsonObject = new JSONObject(response);
                int statusCode = jsonObject.getInt("code");
                // Replaces rates only on code 1; other codes keep the old rates but still dismiss
                // the loading dialog.
                if (statusCode == 1) {
                    rates = jsonObject.getJSONObject("data");
                    String currencyLabel = TextFormatter.stripDigits(currency);
                    String currencyRate = rates.getString(currency.toLowerCase() + "Usd");
                    rateText.setText("1 " + currencyLabel + " ≈ " + currencyRate + " USD");
                    updateDisplay();

                    //启动定时器，开启定时刷新
                    refreshTimer.start();
                    amountEdit.requestFocus();
                }
            }

            @Override
            public void onFailure(Request call, IOException e) {
                loadingDialog.dismiss();
            }
        });
    }

    @Override
    protected void onResume() {
        // Each return to the screen fetches balance and rates again, which also restarts the
        // countdown.
        super.onResume();
        loadBalance();
        loadRate();
    }

    @Override
    protected void onStop() {
        super.onStop();
        hideKeyboard();
    }

    /**
     * Drives the periodic refresh: onTick shows the seconds left, and onFinish reloads rates
     * (which restarts this timer on success) and balance.
     */
    public class ExchangeRefreshTimer extends CountDownTimer {

        private Context context;
        private TextView countText;

        public ExchangeRefreshTimer(Context context, TextView countText, long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            this.countText = countText;
            this.context = context;
        }

        @Override
        public void onFinish() {
            try {
                loadRate();
                loadBalance();
            } catch (Exception exception) {
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            try {
                String append = context.getResources().getString(R.string.Refresh_exchange_after_seconds);
                // Integer division truncates, e.g. 29500 ms left shows as 29.
                countText.setText(millisUntilFinished / 1000 + append);
            } catch (Exception exception) {
            }
        }
    }

    @Override
    protected void hideKeyboard() {
        //隐藏键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // peekDecorView returns null if the window's decor view has not been created yet, hence
        // the null check.
        View view = getWindow().peekDecorView();
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Accepts any text of exactly 6 characters; verifying is cleared whether or not the code
     * passes, so later rate reloads show the loading dialog again.
     */
    private boolean isCodeValid(String input) {
        verifying = false;
        if (!TextUtils.isEmpty(input) && input.length() == 6) {
            return true;
        }
        ToastUtils.showShortSafe(R.string.verify_code_incorrect);
        return false;
    }

    /**
     * Code dialog result: a valid code is kept as captcha and the flow continues to PIN or
     * fingerprint.
     */
    @Override
    public void onCode(String code) {
        if (isCodeValid(code)) {
            captcha = code;
            verifyPin();
        }
    }

    /**
     * Biometric failure shows the error and falls back to the PIN dialog, whose result arrives in
     * onResult.
     */
    @Override
    public void onFailed(String error) {
        ToastUtils.showShort(error);
        new PinDialog(this, this).show();
    }
}
