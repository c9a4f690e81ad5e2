/*
 * Lets the user add collateral to an open lending position described by the extras it is started
 * with. On creation it fetches the free balance of the source currency and the settlement rate.
 * Each rate answer starts a 15 second countdown, and the end of that countdown fetches the rate
 * again. Each edit of the amount is cleaned, checked against the balance to enable the confirm
 * button, and sent with the existing amount to fetch alert and market prices. Confirming asks for
 * fingerprint or PIN verification, and the verification callbacks post the signed cover request,
 * closing the screen when the server answers code 1.
 */
package com.app.mixpay.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.mixpay.R;
import com.app.mixpay.dialog.BiometricPromptHelper;
import com.app.mixpay.dialog.FingerprintDialog;
import com.app.mixpay.listener.ResultCallback;
import com.app.mixpay.listener.VerifyListener;
import com.app.mixpay.utils.HttpClient;
import com.app.mixpay.utils.KeyStoreCipher;
import com.app.mixpay.utils.LocaleUtils;
import com.app.mixpay.utils.LogUtils;
import com.app.mixpay.utils.Md5Util;
import com.app.mixpay.utils.PrefsHelper;
import com.app.mixpay.utils.AppSignUtil;
import com.app.mixpay.utils.SignUtils;
import com.app.mixpay.utils.ToastUtils;
import com.app.mixpay.utils.UserInfoUploader;
import com.app.mixpay.view.LoadingDialog;
import com.app.mixpay.view.PinDialog;

import okhttp3.Request;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * MarginCall
 */
public class MarginCallActivity extends AllBaseActivity implements View.OnClickListener, ResultCallback<Object>, VerifyListener {

    private ImageView backImage;

    /**
     * Currencies and amounts come from the starting intent; sourceAmount must parse as a number
     * for each price request.
     */
    private String sourceCurrency, targetCurrency;
    private String tradeId;
    /**
     * Free balance of the source currency. It stays null until loadFreeBalance answers.
     */
    private String freeBalance;
    private String sourceAmount, targetAmount;
    private int leverageRatio;
    private EditText amountInput;
    private TextView warningPriceText, closePriceText, hintText, chargeText, confirmButton, customerText;
    /**
     * Set by loadSettlementRate and written into the hint; null until the first rate answer
     * arrives.
     */
    private String settlementRate;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_margin_call);
        // bindView runs first because initData writes the price placeholders and bindListener
        // attaches to the views.
        bindView();
        initData();
        bindListener();
    }

    /**
     * On API 28 and above, the biometric prompt reports to this activity through VerifyListener.
     * Below that, a FingerprintDialog fragment is shown with a cipher from KeyStoreCipher.
     */
    private void showFingerprintAuth() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            BiometricPromptHelper prompt = new BiometricPromptHelper(this);
            prompt.setListener(this);
            prompt.showPrompt();
        } else {
            FingerprintDialog dialog = new FingerprintDialog();
            dialog.setCipher(KeyStoreCipher.getCipher());
            dialog.show(getSupportFragmentManager(), "fingerprint");
        }
    }

    private void loadClosePrice() {
        // Nothing is requested for an empty field, so the price texts keep their last values.
        String s = amountInput.getText().toString();
        if (TextUtils.isEmpty(s)) {
            return;
        }
        Map<String, Object> param = new HashMap<>();
        param.put("apikey", SignUtils.apiKey);
        param.put("sourcecurrency", sourceCurrency);
        // The price is quoted for the position after the top-up: sourceamount is the existing
        // amount plus the entry, e.g. "1.5" and "0.5" give "2.0".
        param.put("sourceamount", new BigDecimal(sourceAmount).add(new BigDecimal(s)).toString());
        param.put("targetamount", targetAmount);
        param.put("signaturemethod", "SHA256WithRSA");
        param.put("signatureversion", "1.0");
        // The signature covers the query built from the parameters before "sign" is added, so the
        // sign field itself is not part of what is signed.
        String sign = SignUtils.sign(SignUtils.buildQueryString(param).getBytes());
        param.put("sign", sign);
        JSONObject jsonObject = new JSONObject(param);
        String request = jsonObject.toString();
        LogUtils.logDebug("LoanClosePriceRequest", request);
        HttpClient.postJsonAsync("https://api.example/lendingdev/api/lending/v1/getprice", request, new HttpClient.Callback() {

            // A failed request leaves the previous prices on screen.
            @Override
            public void onFailure(Request call, IOException e) {
            }

            @Override
            public void onSuccess(String result) throws Exception {
                LogUtils.logDebug("LoanClosePrice", result);
                JSONObject msg = new JSONObject(result);
                JSONObject data = msg.getJSONObject("data");
                String marketPrice = data.getString("marketprice");
                String alertPrice = data.getString("alertprice");
                String upperCase = sourceCurrency.toUpperCase();
                // marketprice goes to the close price text and alertprice to the warning price
                // text, both in USD per unit of the source currency.
                closePriceText.setText(marketPrice + " USD/" + upperCase);
                warningPriceText.setText(alertPrice + " USD/" + upperCase);
            }
        });
    }

    /**
     * This endpoint is signed with AppSignUtil instead of SignUtils, and the result is only
     * stored, not displayed.
     */
    private void loadFreeBalance() {
        Map<String, Object> params = new HashMap<>();
        params.put("apikey", AppSignUtil.appKey);
        params.put("activityid", 2);
        params.put("phone", PrefsHelper.getInstance().getString("PHONE"));
        params.put("btype", 1);
        params.put("charge", 0);
        params.put("signatureversion", "1.0");
        params.put("signaturemethod", "SHA256WithRSA");
        String signQuery = AppSignUtil.buildSignedQuery(params);
        params.put("sign", AppSignUtil.signData(signQuery.getBytes()));
        JSONObject jsonObject = new JSONObject(params);
        String request = jsonObject.toString();
        LogUtils.logDebug("BBBBBBBBBB", request);
        HttpClient.postJsonAsync("https://api.example/mixapp/offchain/balance", request, new HttpClient.Callback() {

            @Override
            public void onFailure(Request call, IOException e) {
                ToastUtils.showShortSafe(R.string.failure);
            }

            @Override
            public void onSuccess(String result) throws Exception {
                LogUtils.logDebug("LoanCloudBalance", result);
                JSONObject resultObject = new JSONObject(result);
                JSONObject dataObject = resultObject.getJSONObject("data");
                // The key is the source currency exactly as passed in plus "_Free", e.g. "BTC"
                // reads "BTC_Free".
                freeBalance = dataObject.getString(sourceCurrency + "_Free");
            }
        });
    }

    /**
     * After each successful answer the countdown restarts, and its onFinish calls this method
     * again, giving a refresh every 15 seconds. A failed request ends that cycle until onRestart.
     */
    private void loadSettlementRate() {
        Map<String, Object> param = new HashMap<>();
        param.put("apikey", SignUtils.apiKey);
        param.put("sourcecurrency", sourceCurrency);
        param.put("targetcurrency", targetCurrency);
        param.put("signaturemethod", "SHA256WithRSA");
        param.put("signatureversion", "1.0");
        String sign = SignUtils.sign(SignUtils.buildQueryString(param).getBytes());
        param.put("sign", sign);
        JSONObject jsonObject = new JSONObject(param);
        HttpClient.postJsonAsync("https://api.example/lendingdev/api/biz/v1/getrate", jsonObject.toString(), new HttpClient.Callback() {
            @Override
            public void onFailure(Request call, IOException e) {
            }

            @Override
            public void onSuccess(String result) throws Exception {
                LogUtils.logDebug("LoanExchangeRate", result);
                JSONObject msg = new JSONObject(result);
                JSONObject data = msg.getJSONObject("data");
                // The rate key is the lower-case currency plus "-usd", e.g. "BTC" reads "btc-usd".
                settlementRate = data.getString(sourceCurrency.toLowerCase() + "-usd");
                LogUtils.logDebug("LoanExchangeRate", settlementRate);
                hintText.setText(getString(R.string.Settlement_Price) + " " + settlementRate + " USD/" + sourceCurrency.toUpperCase());
                countDownTimer.start();
            }
        });
    }

    private void initData() {
        UserInfoUploader.getInstance().uploadInfo("Replenishment");
        loadingDialog = new LoadingDialog(this);
        // 获取仓单id
        Intent intent = getIntent();
        tradeId = intent.getStringExtra("TRADEID");
        // -1 is kept when the ratio extra is missing and is sent as is with the cover request.
        leverageRatio = intent.getIntExtra("LENDINGRATIO", -1);
        targetCurrency = intent.getStringExtra("TARGETCURRENCY");
        sourceCurrency = intent.getStringExtra("SOURCECURRENCY");
        targetAmount = intent.getStringExtra("TARGETAMOUNT");
        sourceAmount = intent.getStringExtra("SOURCEAMOUNT");
        // Placeholder prices until the first getprice answer; sourceCurrency must be present here
        // or toUpperCase throws.
        closePriceText.setText("- USD/" + sourceCurrency.toUpperCase());
        warningPriceText.setText("- USD/" + sourceCurrency.toUpperCase());
        // Both requests are asynchronous, so they may answer in either order.
        loadSettlementRate();
        loadFreeBalance();
    }

    private void bindListener() {
        backImage.setOnClickListener(this);
        customerText.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        chargeText.setOnClickListener(this);
        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The setText calls below run this watcher again with the new text before
                // returning, so each correction is checked again from the top.
                String input = s.toString();
                // Empty or non-numeric text throws at the BigDecimal parse and is handled in the
                // catch block.
                try {
                    // 判断第一位如果为0并且长度大于1
                    if (Pattern.compile("^(0[0-9]+)").matcher(input).find()) {
                        // One leading zero before another digit is dropped, e.g. "05" becomes "5";
                        // "0.5" does not match because a dot follows the zero.
                        String substring = input.substring(1);
                        amountInput.setText(substring);
                        amountInput.setSelection(substring.length());
                        return;
                    }
                    // 校验输入是否为数字，不是则抛出异常
                    BigDecimal bigDecimal = new BigDecimal(input);
                    if (input.contains(".")) {
                        int index = input.indexOf(".");
                        String substring2 = input.substring(index + 1);
                        //如果小数点后面数量超过6位
                        if (substring2.length() > 6) {
                            // Only the last character is removed, which is enough because each
                            // keystroke adds one: "1.1234567" becomes "1.123456".
                            substring2 = input.substring(0, input.length() - 1);
                            amountInput.setText(substring2);
                            amountInput.setSelection(substring2.length());
                            return;
                        }
                    }
                    // Until the free balance has arrived the amount is not compared with it, as in the countdown.
                    BigDecimal balance = new BigDecimal(TextUtils.isEmpty(freeBalance) ? input : freeBalance);
                    // A negative difference means the entry exceeds the free balance. For example,
                    // free "2" and entry "2.5" give -0.5, which disables confirm and shows the
                    // not-enough hint.
                    float spend = balance.subtract(new BigDecimal(input)).floatValue();
                    if (spend < 0) {
                        hintText.setText(getString(R.string.Balance_not_enough));
                        hintText.setTextColor(getResources().getColor(R.color.text_state_failure_ly));
                        confirmButton.setSelected(false);
                    } else {
                        String unit = sourceCurrency.toUpperCase();
                        hintText.setText(getString(R.string.Settlement_Price) + " " + settlementRate + " USD/" + unit);
                        hintText.setTextColor(getResources().getColor(R.color.text_gray_color_ly));
                        confirmButton.setSelected(true);
                    }
                } catch (Exception e) {
                    // A non-empty invalid entry loses its last character, e.g. "1.2." becomes
                    // "1.2", and the rerun watcher handles the rest. An emptied field resets both
                    // prices to "-" and disables confirm.
                    if (input != null && input.length() > 0) {
                        input = input.substring(0, input.length() - 1);
                        amountInput.setText(input);
                        amountInput.setSelection(input.length());
                        return;
                    } else {
                        String upperCase = sourceCurrency.toUpperCase();
                        closePriceText.setText("- USD/" + upperCase);
                        warningPriceText.setText("- USD/" + upperCase);
                    }
                    confirmButton.setSelected(false);
                }
                // Reached after a valid entry or an emptied field; for the empty field,
                // loadClosePrice returns at once.
                loadClosePrice();
            }
        });
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.activity_margin_call_back_img:
                finish();
                break;
            case R.id.activity_margin_call_customer:
                startActivity(new Intent(this, ContactUsActivity.class));
                break;
            case R.id.activity_margin_call_confirm:
                // The button's selected state is the watcher's verdict on the amount, so an empty,
                // invalid or too large entry does nothing here.
                if (!confirmButton.isSelected()) {
                    return;
                }
                startVerification();
                break;
            case R.id.activity_margin_call_charge_tv:
                intent = new Intent(this, ReceiveActivity.class);
                intent.putExtra("COIN_TYPE", sourceCurrency.toUpperCase());
                startActivity(intent);
                break;
        }
    }

    private void bindView() {
        warningPriceText = findViewById(R.id.activity_margin_call_warning_price_tv);
        closePriceText = findViewById(R.id.activity_margin_call_close_price_tv);
        hintText = findViewById(R.id.activity_margin_call_hint);
        chargeText = findViewById(R.id.activity_margin_call_charge_tv);
        confirmButton = findViewById(R.id.activity_margin_call_confirm);
        amountInput = findViewById(R.id.activity_margin_call_amount_et);
        customerText = findViewById(R.id.activity_margin_call_customer);
        backImage = findViewById(R.id.activity_margin_call_back_img);
    }

    /**
     * 开始验证
     */
    private void startVerification() {
        // FINGER_STATE defaults to false, so PIN entry is used unless fingerprint has been
        // switched on.
        boolean isFingerState = PrefsHelper.getInstance().getBoolean("FINGER_STATE", false);
        if (isFingerState) {
            showFingerprintAuth();
        } else {
            new PinDialog(this, this).show();
        }
    }

    @Override
    public void onResult(Object data) {
        // Only String results are acted on; the value is hashed with MD5, and the hash is sent as
        // the token.
        if (data instanceof String) {
            loadingDialog.show();
            String md5Hex = Md5Util.md5Hex((String) data);
            submitLoanCover(md5Hex);
        }
    }

    /**
     * 汇率刷新倒计时
     */
    private CountDownTimer countDownTimer = new CountDownTimer(15000, 1000) {

        // The timer is created with the activity and started only by loadSettlementRate; it runs
        // 15 seconds and ticks once a second.
        @Override
        public void onTick(long millisUntilFinished) {
            // Each tick repeats the balance check, so the not-enough hint takes priority over the
            // countdown. Otherwise the hint shows the rate and the whole seconds left, e.g. 14999
            // ms shows 14.
            String input = amountInput.getText().toString();
            if ((!TextUtils.isEmpty(input)) && (!TextUtils.isEmpty(freeBalance))) {
                BigDecimal balance = new BigDecimal(freeBalance);
                float spend = balance.subtract(new BigDecimal(input)).floatValue();
                if (spend < 0) {
                    hintText.setText(getString(R.string.Balance_not_enough));
                    hintText.setTextColor(getResources().getColor(R.color.text_state_failure_ly));
                    return;
                }
            }
            String unit = sourceCurrency.toUpperCase();
            hintText.setText(getString(R.string.Settlement_Price) + " " + settlementRate + " USD/" + unit + "，" + (millisUntilFinished / 1000) + getString(R.string.Refresh_exchange_after_seconds));
            hintText.setTextColor(getResources().getColor(R.color.text_gray_color_ly));
        }

        @Override
        public void onFinish() {
            loadSettlementRate();
        }
    };

    /**
     * 界面不可见时取消倒计时
     */
    @Override
    protected void onStop() {
        super.onStop();
        // Cancelling stops both the tick updates and the onFinish rate request while the screen is
        // hidden.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * Visible again: the rate is fetched anew, which starts the countdown again.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        loadSettlementRate();
    }

    @Override
    public void onSuccess() {
        // This path sends the PIN stored in prefs as the token without hashing it, unlike
        // onResult.
        String pin = PrefsHelper.getInstance().getString("PIN");
        loadingDialog.show();
        submitLoanCover(pin);
    }

    /**
     * 成功后需要的处理
     */
    private void submitLoanCover(String token) {
        //仓单追保
        Map<String, Object> param = new HashMap<>();
        // The body carries the trade id and ratio from the intent, the amount field's current text
        // as volume, and the verification token. It is signed over the query built before sign is
        // added.
        param.put("apikey", AppSignUtil.appKey);
        param.put("sourcecurrency", sourceCurrency);
        param.put("targetcurrency", targetCurrency);
        param.put("tradeid", tradeId);
        param.put("ratio", leverageRatio);
        param.put("volume", amountInput.getText().toString());
        param.put("signaturemethod", "SHA256WithRSA");
        param.put("signatureversion", "1.0");
        param.put("phone", PrefsHelper.getInstance().getString("PHONE"));
        param.put("action", 0);
        param.put("token", token);
        String query = AppSignUtil.buildSignedQuery(param);
        String sign = AppSignUtil.signData(query.getBytes());
        param.put("sign", sign);
        JSONObject jsonObject = new JSONObject(param);
        String request = jsonObject.toString();
        HttpClient.postJsonAsync("https://api.example/mixapp/lending/cover", request, new HttpClient.Callback() {
            @Override
            public void onFailure(Request call, IOException e) {
                // The loading dialog is dismissed first on both paths, so a parse error in the
                // answer does not leave it showing.
                loadingDialog.dismiss();
                ToastUtils.showShortSafe(R.string.failure);
            }

            @Override
            public void onSuccess(String result) throws Exception {
                LogUtils.logDebug("LoanCoverResult", result);
                loadingDialog.dismiss();
                JSONObject msg = new JSONObject(result);
                int code = msg.getInt("code");
                // Only code 1 counts as success and closes the screen. Any other code shows the
                // server's msgCn for Chinese locales and msg otherwise.
                if (code == 1) {
                    ToastUtils.showLong(R.string.success);
                    finish();
                } else {
                    if (LocaleUtils.isChinese(MarginCallActivity.this)) {
                        ToastUtils.showShort(msg.getString("msgCn"));
                    } else {
                        ToastUtils.showShort(msg.getString("msg"));
                    }
                }
            }
        });
    }

    @Override
    public void onFailed(String errorMsg) {
        // A failed fingerprint check falls back to PIN entry.
        new PinDialog(this, this).show();
    }
}
