/*
 * Shows the loan confirmation screen. It reads the loan choice from the launching intent and fills
 * the text views. It then uses signed JSON POSTs to fetch the collateral needed, the close and
 * alert price, the interest due, and the BTC and USDC rates. A 15-second CountDownTimer shows the
 * seconds left and, when it finishes, fetches the rate and the collateral again; each rate reply
 * restarts the timer only while the screen is resumed, and onPause cancels it. On confirm, a
 * first-time device first enters a code in a dialog, then identity is checked by biometric prompt,
 * fingerprint dialog or PIN dialog, and a verified result reaches submitLoan through onSuccess or
 * onResult. submitLoan builds the loan from the shown texts and from fields the earlier replies
 * filled, so it sends whatever those requests have set by then.
 */
package com.app.mixpay.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;

import com.app.mixpay.R;
import com.app.mixpay.dialog.BiometricPromptHelper;
import com.app.mixpay.dialog.FingerprintDialog;
import com.app.mixpay.dialog.LoanDirectionPopup;
import com.app.mixpay.dialog.VerifyCodeDialogFragment;
import com.app.mixpay.listener.CodeCallback;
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
import com.app.mixpay.utils.AppSignUtil;
import com.app.mixpay.utils.SignUtils;
import com.app.mixpay.utils.TimeUtils;
import com.app.mixpay.utils.ToastUtils;
import com.app.mixpay.utils.UserInfoUploader;
import com.app.mixpay.view.LoadingDialog;
import com.app.mixpay.view.PinDialog;

import okhttp3.Request;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 质押确认页面，用户在此查看借款详情与实时汇率，
 * 并完成指纹/PIN 验证后提交借款请求
 */
public class PledgeConfirmActivity extends AllBaseActivity implements View.OnClickListener, ResultCallback<Object>, VerifyListener, CodeCallback {

    // 返回按钮
    private ImageView backImage;
    // 借款接收金额展示
    private TextView receiveAmountText;
    // 借款期限展示
    private TextView loanTermText;
    // 还款日展示
    private TextView repayDateText;
    // 计息利息展示
    private TextView interestText;
    // 质押率展示
    private TextView pledgeRateText;
    // 平仓价格展示
    private TextView closeText;
    // 结算汇率展示
    private TextView settlePriceText;
    // 结算汇率倒计时展示
    private TextView settleRateText;
    // 需质押金额展示
    private TextView needPledgeText;
    // 协议
    private TextView protocolText;
    // 确认按钮
    private TextView sureText;
    // 质押率说明
    private TextView pledgeRateKey;
    // 还款方式说明
    private TextView repaymentTypeKey;
    /**
     * Shows the PROMOCODE extra; submitLoan sends this view's text as invitecode.
     */
    private TextView promoCodeText;
    /**
     * Lowercase or raw code from the intent; the screen shows it uppercased with every "3"
     * removed, and submitLoan strips that same form from the receive amount text.
     */
    private String targetCurrency;
    private String sourceCurrency;
    /**
     * Loan amount as passed in the intent, sent as-is to the collateral, interest and close price
     * requests.
     */
    private String loanAmount;
    /**
     * The three ids come from the intent with 0 as default and are sent unchanged to the server
     * requests and the final submit.
     */
    private int interestId;
    private int termsId;
    private int pledgeId;
    /**
     * Set only by the close price reply, with " USD/BTC" appended; until then it is null, and the
     * pledge rate popup appends the text "null".
     */
    private String alertPrice;
    // 借款利息年化百分比
    private double interestRate;
    /**
     * Read from prefs once in readIntentData; loadFirstTimeState sends it, while submitLoan reads
     * the preference again itself.
     */
    private String phone;
    // 标记是否首次操作(首次需图形验证码)
    private boolean isFirstTime;
    //图像验证码
    private String captCode = "";
    /**
     * Interest due as returned by the dueamount request; stays "" if that request fails, and is
     * then sent empty as dueamount.
     */
    private String amountOfInterest = "";
    /**
     * Both rates are null until the first getrate reply and are sent as sourcerate and targetrate
     * when the loan is submitted.
     */
    private String btcRate;
    private String usdcRate;
    /**
     * Both parsed from the TERMSDATA extra, whose first word is the value and second the unit.
     */
    private int termUnit;
    private int termValue;
    /**
     * Created in readIntentData; shown when submitLoan starts and dismissed in either callback of
     * the submit request.
     */
    private LoadingDialog loadingDialog;


    /**
     * 倒计时器，每秒刷新一次展示，15 秒倒计时结束时
     * 自动刷新汇率
     */
    private CountDownTimer timer = new CountDownTimer(15 * 1000L, 1000L) {
        // Integer division drops the fraction, so 14999 ms left shows 14.
        @Override
        public void onTick(long millisUntilFinished) {
            settleRateText.setText((millisUntilFinished / 1000L) + getString(R.string.Refresh_exchange_after_seconds));
        }

        @Override
        public void onFinish() {
            //结束后开始查询汇率
            loadRate();
            // Fetching the collateral again also fetches the close price, since its reply chains
            // into requestClosePrice.
            requestPledgeAmount();
        }
    };

    /**
     * Reached from the confirm button directly, or from onCode after a first-time code; the
     * FINGER_STATE preference defaults to false, so without it the PIN dialog opens.
     */
    private void verifyIdentity() {
        //验证 通过或者切换数字键盘
        if (PrefsHelper.getInstance().getBoolean("FINGER_STATE", false)) {
            showFingerprintPrompt();
        } else {
            new PinDialog(this, this).show();
        }
    }

    private void updateInterest() {
        String repaymentAmount = receiveAmountText.getText().toString().replace("USDC", "");
        repaymentAmount = repaymentAmount.trim();
        BigDecimal termYears = new BigDecimal(1);
        if (termUnit == 1) {
            termYears = termYears.multiply(BigDecimal.valueOf(termValue / 365f));
        } else if (termUnit == 2) {
            termYears = termYears.multiply(BigDecimal.valueOf(termValue / 12f));
        } else {
            termYears = termYears.multiply(BigDecimal.valueOf(termValue));
        }
        String interestAmount = new BigDecimal(repaymentAmount)
                .multiply(BigDecimal.valueOf(interestRate / 100))
                .multiply(termYears)
                .toString();

        interestText.setText(CoinUtils.formatGroupedTwoDecimals(interestAmount) + " USD");
    }

    //android 9.0 及以上使用系统生物识别弹窗，以下使用指纹对话框
    private void showFingerprintPrompt() {
        // VERSION_CODES.P is API 28; only the prompt path registers this activity as its
        // VerifyListener in this code.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            BiometricPromptHelper biometricPromptHelper = new BiometricPromptHelper(this);
            biometricPromptHelper.setListener(this);
            biometricPromptHelper.showPrompt();
        } else {
            FingerprintDialog fingerIdentifyDialog = new FingerprintDialog();
            // The dialog receives the cipher from KeyStoreCipher for its fingerprint operation.
            fingerIdentifyDialog.setCipher(KeyStoreCipher.getCipher());
            fingerIdentifyDialog.show(getSupportFragmentManager(), "fingerprint");
        }
    }

    /**
     * Signs with AppSignUtil, unlike the lending quote calls, which use SignUtils. The boolean
     * "data" of the reply goes into isFirstTime. On failure the flag keeps its last value, which
     * is false before any reply.
     */
    private void loadFirstTimeState() {
        Map<String, Object> requestParams = new HashMap<>();
        requestParams.put("apikey", AppSignUtil.appKey);
        requestParams.put("phone", phone);
        requestParams.put("signatureversion", "1.0");
        requestParams.put("signaturemethod", "SHA256WithRSA");
        // The signed text is built before "sign" is put, so the signature covers every parameter
        // put above and nothing added after it.
        String signMsg = AppSignUtil.buildSignedQuery(requestParams);
        String sign = AppSignUtil.signData(signMsg.getBytes());
        requestParams.put("sign", sign);
        JSONObject jsonObject = new JSONObject(requestParams);
        String jsonObjectString = jsonObject.toString();
        Log.d("DeviceStateReq", jsonObjectString);
        HttpClient.postJsonAsync("https://api.example/mixapp/device/isfirsttime", jsonObjectString, new HttpClient.Callback() {
            @Override
            public void onSuccess(String response) throws Exception {
                Log.d("DeviceStateRes", response);
                JSONObject jsonObject = new JSONObject(response);
                isFirstTime = jsonObject.getBoolean("data");
            }

            @Override
            public void onFailure(Request call, IOException e) {
                Log.d("DeviceStateReq", e.getMessage());
            }
        });
    }

    /**
     * Asks the server for the interest due on loanAmount for the chosen term and rate ids, and
     * shows the "data" string as is with " USD". This replaces any interest text shown before.
     */
    private void loadDueAmount() {
        Map<String, Object> requestParams = new HashMap<>();
        requestParams.put("apikey", SignUtils.apiKey);
        requestParams.put("currency", targetCurrency);
        requestParams.put("lendingdurationid", termsId);
        requestParams.put("annualratioid", interestId);
        requestParams.put("amount", loanAmount);
        requestParams.put("signaturemethod", "SHA256WithRSA");
        requestParams.put("signatureversion", "1.0");
        String signMsg = SignUtils.buildQueryString(requestParams);
        String sign = SignUtils.sign(signMsg.getBytes());
        requestParams.put("sign", sign);
        JSONObject jsonObject = new JSONObject(requestParams);
        String jsonObjectString = jsonObject.toString();
        LogUtils.logDebug("LoanDueAmountRequest", jsonObjectString);
        HttpClient.postJsonAsync("https://api.example/lendingdev/api/lending/v1/dueamount", jsonObjectString, new HttpClient.Callback() {
            @Override
            public void onSuccess(String response) throws Exception {
                LogUtils.logDebug("LoanDueAmount", response);
                JSONObject jsonObject = new JSONObject(response);
                amountOfInterest = jsonObject.getString("data");
                interestText.setText(amountOfInterest + " USD");
            }

            @Override
            public void onFailure(Request call, IOException e) {

            }
        });
    }

    /**
     * Reads the fixed keys "btc-usd" and "usdc-usd" from the reply, whatever currencies were asked
     * for. On failure nothing is updated and the countdown is not restarted, so refreshing stops
     * until the next onResume calls this again.
     */
    private void loadRate() {
        Map<String, Object> requestParams = new HashMap<>();
        requestParams.put("apikey", SignUtils.apiKey);
        requestParams.put("sourcecurrency", sourceCurrency);
        requestParams.put("targetcurrency", targetCurrency);
        requestParams.put("signaturemethod", "SHA256WithRSA");
        requestParams.put("signatureversion", "1.0");
        String signMsg = SignUtils.buildQueryString(requestParams);
        String sign = SignUtils.sign(signMsg.getBytes());
        requestParams.put("sign", sign);
        JSONObject jsonObject = new JSONObject(requestParams);
        HttpClient.postJsonAsync("https://api.example/lendingdev/api/biz/v1/getrate", jsonObject.toString(), new HttpClient.Callback() {
            @Override
            public void onSuccess(String response) throws Exception {
                LogUtils.logDebug("LoanExchangeRate", response);
                JSONObject jsonObject = new JSONObject(response);
                JSONObject data = jsonObject.getJSONObject("data");
                btcRate = data.getString("btc-usd");
                usdcRate = data.getString("usdc-usd");
                settlePriceText.setText(CoinUtils.formatGroupedTwoDecimals(btcRate) + " USD/BTC");
                //每次查询完开始倒计时刷新
                // Not once paused or finished: onResume fetches the rate again and starts it then.
                if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                    timer.start();
                }
            }

            @Override
            public void onFailure(Request call, IOException e) {

            }
        });
    }

    /**
     * Gets the collateral for loanAmount at pledge ratio pledgeId and replaces the intent's
     * eight-decimal figure with a six-decimal one plus the uppercased source code. It then chains
     * into the close price request with that amount.
     */
    private void requestPledgeAmount() {
        Map<String, Object> requestParams = new HashMap<>();
        requestParams.put("apikey", SignUtils.apiKey);
        requestParams.put("sourcecurrency", sourceCurrency);
        requestParams.put("targetcurrency", targetCurrency);
        requestParams.put("amount", loanAmount);
        requestParams.put("lendingratioid", pledgeId);
        requestParams.put("signatureversion", "1.0");
        requestParams.put("signaturemethod", "SHA256WithRSA");
        String signMsg = SignUtils.buildQueryString(requestParams);
        String sign = SignUtils.sign(signMsg.getBytes());
        requestParams.put("sign", sign);
        JSONObject jsonObject = new JSONObject(requestParams);
        String jsonObjectString = jsonObject.toString();
        Log.d("LoanPledgeAmountRequest", jsonObjectString);
        HttpClient.postJsonAsync("https://api.example/lendingdev/api/lending/v1/lendingamount", jsonObjectString, new HttpClient.Callback() {
            @Override
            public void onSuccess(String response) throws Exception {
                Log.d("LoanPledgeAmount", response);
                JSONObject jsonObject = new JSONObject(response);
                double data = jsonObject.getDouble("data");
                needPledgeText.setText(CoinUtils.formatSixDecimals(data + "") + " " + sourceCurrency.toUpperCase());
                // 质押金额获取完以后开始查询平仓价格
                requestClosePrice(loanAmount, data + "");
            }

            @Override
            public void onFailure(Request call, IOException e) {

            }
        });
    }

    /**
     * Must run after bindViews because it writes to the views.
     */
    private void readIntentData() {
        UserInfoUploader.getInstance().uploadInfo("Confirm lending");
        loadingDialog = new LoadingDialog(this);
        phone = PrefsHelper.getInstance().getString("PHONE");
        Intent intent = getIntent();
        // Any exception in this block, such as a missing extra or a TERMSDATA without two words,
        // leaves the rest unrun, including the two requests at its end.
        try {
            targetCurrency = intent.getStringExtra("TARGETCURRENCY");
            sourceCurrency = intent.getStringExtra("SOURCECURRENCY");
            loanAmount = intent.getStringExtra("LOANAMOUNT");
            receiveAmountText.setText(loanAmount + " " + targetCurrency.toUpperCase().replace("3", ""));
            String loanTime = intent.getStringExtra("TERMDATA");
            loanTermText.setText(loanTime);
            String termsData = intent.getStringExtra("TERMSDATA");
            // For example "30 1" gives termValue 30 and termUnit 1.
            String[] termParts = termsData.split(" ");
            //单位和数值
            termUnit = Integer.parseInt(termParts[1]);
            termValue = Integer.parseInt(termParts[0]);
            // Overwrites the TERMDATA text set just above with the value followed by the unit
            // name.
            loanTermText.setText(termValue + TimeUtils.getUnitName(termUnit, this));
            repayDateText.setText(getString(R.string.Repay_date_i) + " " + TimeUtils.getExpireDate(termUnit, termValue));
            interestRate = intent.getDoubleExtra("INTERESTRATE", 0);

            String pledgeAmount = intent.getStringExtra("PLEDGEAMOUNT");
            needPledgeText.setText(CoinUtils.formatEightDecimals(pledgeAmount) + " " + sourceCurrency.toUpperCase());
            double pledgeRate = intent.getDoubleExtra("PLEDGERATE", 0f);
            // The cast drops the fraction, so a rate of 65.9 shows "65%".
            pledgeRateText.setText((int) pledgeRate + "%");
            interestId = intent.getIntExtra("INTERESTID", 0);
            pledgeId = intent.getIntExtra("PLEDGEID", 0);
            termsId = intent.getIntExtra("TERMSID", 0);
            promoCodeText.setText(intent.getStringExtra("PROMOCODE"));
            // First server fetches of collateral (and through it the close price) and of interest
            // due; the rate itself is first fetched in onResume.
            requestPledgeAmount();
            loadDueAmount();
        } catch (Exception e) {

        }
    }

    /**
     * The contact-us view gets its listener in bindViews instead.
     */
    private void bindClickListeners() {
        protocolText.setOnClickListener(this);
        sureText.setOnClickListener(this);
        backImage.setOnClickListener(this);
        pledgeRateKey.setOnClickListener(this);
        repaymentTypeKey.setOnClickListener(this);
        findViewById(R.id.activity_pledge_detail_repayment_type_img).setOnClickListener(this);
        findViewById(R.id.activity_pledge_detail_pledge_rate_img).setOnClickListener(this);
    }

    private void bindViews() {
        backImage = findViewById(R.id.activity_pledge_detail_back_img);
        receiveAmountText = findViewById(R.id.activity_pledge_detail_receive_amount_tv);
        loanTermText = findViewById(R.id.activity_pledge_detail_loan_term_tv);
        repayDateText = findViewById(R.id.activity_pledge_detail_repay_date_tv);
        interestText = findViewById(R.id.activity_pledge_detail_interes_tv);
        pledgeRateText = findViewById(R.id.activity_pledge_detail_pledge_rate_tv);
        closeText = findViewById(R.id.activity_pledge_detail_close_tv);
        settlePriceText = findViewById(R.id.activity_pledge_detail_settle_price_tv);
        settleRateText = findViewById(R.id.activity_pledge_detail_settle_rate_tv);
        needPledgeText = findViewById(R.id.activity_pledge_detail_need_pledge_tv);
        protocolText = findViewById(R.id.activity_pledge_detail_protocol_tv);
        sureText = findViewById(R.id.activity_pledge_detail_sure_tv);
        pledgeRateKey = findViewById(R.id.activity_pledge_detail_pledge_rate_key);
        repaymentTypeKey = findViewById(R.id.activity_pledge_detail_repayment_type_key);
        promoCodeText = findViewById(R.id.activity_pledge_detail_promo_code_tv);
        findViewById(R.id.activity_pledge_detail_contact_us).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Every shown case runs with this activity as the click listener set in bindViews or
        // bindClickListeners.
        switch (v.getId()) {
            case R.id.activity_pledge_detail_sure_tv:
                //判断是否首次借款，首次需先输入验证码
                if (isFirstTime) {
                    VerifyCodeDialogFragment verifyDialog = new VerifyCodeDialogFragment();
                    verifyDialog.setListener(this);
                    verifyDialog.show(getSupportFragmentManager(), "otc");
                } else {
                    verifyIdentity();
                }
                break;
            case R.id.activity_pledge_detail_repayment_type_img:
            case R.id.activity_pledge_detail_repayment_type_key:
                // Same display form as the receive amount, put into all three placeholders of the
                // hint.
                String currency = targetCurrency.toUpperCase().replace("3", "");
                String message = getString(R.string.Repay_type_hint, currency, currency, currency);
                new LoanDirectionPopup(this).show(getString(R.string.Repayment_type), message);
                break;
            case R.id.activity_pledge_detail_pledge_rate_key:
            case R.id.activity_pledge_detail_pledge_rate_img:
                // Builds "<rate text>:<warning label>:<alertPrice>,<close price text>" from what
                // the views and the close price reply hold at tap time.
                StringBuilder stringBuilder = new StringBuilder(pledgeRateText.getText()).append(":").
                        append(getString(R.string.Warning_price)).append(":").
                        append(alertPrice).
                        append(",").append(closeText.getText());
                new LoanDirectionPopup(this).show(getString(R.string.Pledge_rate), stringBuilder.toString());
                break;
            case R.id.activity_pledge_detail_back_img:
                finish();
                break;
            case R.id.activity_pledge_detail_protocol_tv:
                Intent intent = new Intent(this, ProtocolActivity.class);
                intent.putExtra("PROTOCOL_TYPE", 3);
                startActivity(intent);
                break;
            case R.id.activity_pledge_detail_contact_us:
                startActivity(new Intent(this, ContactUsActivity.class));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are bound before readIntentData writes to them and before bindClickListeners
        // attaches to them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pledge_detail);
        bindViews();
        readIntentData();
        bindClickListeners();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancelling stops both ticks and onFinish; a rate reply that arrives after this sees the
        // state below RESUMED and does not start the timer again.
        timer.cancel();
    }

    /**
     * Biometric success submits with the PIN stored under "PIN" in prefs, passed as it is stored.
     */
    @Override
    public void onSuccess() {
        String pin = PrefsHelper.getInstance().getString("PIN");
        submitLoan(pin);
    }

    @Override
    public void onResult(Object data) {
        // Only String results are used; the token is their MD5 hex, and other result types submit
        // nothing.
        if (data instanceof String) {
            submitLoan(Md5Util.md5Hex((String) data));
        }
    }

    @Override
    protected void onResume() {
        // Runs on every return to the screen; a successful rate reply starts the countdown, and
        // the first-time flag is re-read.
        super.onResume();
        loadRate();
        loadFirstTimeState();
    }

    private void submitLoan(String token) {
        // The dialog stays up until the submit request calls back.
        loadingDialog.show();
        String phone = PrefsHelper.getInstance().getString("PHONE");
        // For example "0.123456 BTC" becomes "0.123456"; only the literal "BTC" is removed,
        // whatever sourceCurrency is.
        String pledgeAmount = this.needPledgeText.getText().toString().replace("BTC", "").trim();
        // For target "usdc" the text "100 USDC" becomes "100", which is loanAmount as shown by
        // readIntentData.
        String receiveAmount = this.receiveAmountText.getText().toString().replace(targetCurrency.toUpperCase().replace("3", ""), "").trim();
        Map<String, Object> requestParams = new HashMap<>();
        requestParams.put("apikey", AppSignUtil.appKey);
        requestParams.put("sourcecurrency", sourceCurrency);
        requestParams.put("targetcurrency", targetCurrency);
        requestParams.put("sourcerate", btcRate);
        requestParams.put("targetamount", receiveAmount);
        requestParams.put("sourceamount", pledgeAmount);
        requestParams.put("targetrate", usdcRate);
        // The same emptiness test guards the signed text below, so the map and the signature list
        // captcha together or not at all.
        if (!TextUtils.isEmpty(captCode)) {
            //有图形验证码时一并提交
            requestParams.put("captcha", captCode);
        }
        requestParams.put("lendingratioid", pledgeId);
        //默认
        requestParams.put("valuationid", 1);
        requestParams.put("lendingdurationid", termsId);
        requestParams.put("annualratioid", interestId);
        requestParams.put("signaturemethod", "SHA256WithRSA");
        requestParams.put("signatureversion", "1.0");

        requestParams.put("dueamount", amountOfInterest);

        requestParams.put("action", 0);
        requestParams.put("token", token);
        requestParams.put("phone", phone);
        String invitecode = promoCodeText.getText().toString();
        requestParams.put("invitecode", invitecode);
        // The signed text is built by hand with keys in alphabetical order, separate from the map.
        // The signature covers only what is appended here, so a parameter added to the map must
        // also be appended here in its sorted place.
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("action=").append(0);
        stringBuilder.append("&apikey=").append(AppSignUtil.appKey);
        stringBuilder.append("&annualratioid=").append(interestId);
        if (!TextUtils.isEmpty(captCode)) {
            stringBuilder.append("&captcha=").append(captCode);
        }
        stringBuilder.append("&dueamount=").append(amountOfInterest);
        stringBuilder.append("&invitecode=").append(invitecode);

        stringBuilder.append("&lendingdurationid=").append(termsId);
        stringBuilder.append("&lendingratioid=").append(pledgeId);
        stringBuilder.append("&phone=").append(phone);
        stringBuilder.append("&signaturemethod=").append("SHA256WithRSA");
        stringBuilder.append("&signatureversion=").append("1.0");

        stringBuilder.append("&sourceamount=").append(pledgeAmount);
        stringBuilder.append("&sourcecurrency=").append(sourceCurrency);
        stringBuilder.append("&sourcerate=").append(btcRate);

        stringBuilder.append("&targetamount=").append(receiveAmount);
        stringBuilder.append("&targetcurrency=").append(targetCurrency);
        stringBuilder.append("&targetrate=").append(usdcRate);

        stringBuilder.append("&token=").append(token);
        stringBuilder.append("&valuationid=").append(1);

        // The timestamp ends the signed text but is not put into requestParams, so it is not in
        // the JSON body.
        stringBuilder.append("&timestamp=").append(DateUtils.currentMinuteTimestamp());
        requestParams.put("sign", AppSignUtil.signData(stringBuilder.toString().getBytes()));
        JSONObject jsonObject = new JSONObject(requestParams);
        String jsonObjectString = jsonObject.toString();
        //使用后清空
        captCode = "";
        HttpClient.postJsonAsync("https://api.example/mixapp/lending/lending", jsonObjectString, new HttpClient.Callback() {
            @Override
            public void onSuccess(String response) throws Exception {
                loadingDialog.dismiss();
                Log.d("LoanLoan", response);
                JSONObject jsonObject = new JSONObject(response);
                // Code 1 opens the result screen with RESULT_TYPE 2 and closes this one; any other
                // code shows msgCn on a Chinese locale and msg otherwise.
                if (jsonObject.getInt("code") == 1) {
                    //成功界面
                    Intent intent = new Intent(PledgeConfirmActivity.this, PayResultActivity.class);
                    intent.putExtra("RESULT_TYPE", 2);
                    startActivity(intent);
                    finish();
                } else {
                    //提示错误信息
                    if (LocaleUtils.isChinese(PledgeConfirmActivity.this)) {
                        ToastUtils.showShort(jsonObject.getString("msgCn"));
                    } else {
                        ToastUtils.showShort(jsonObject.getString("msg"));
                    }
                }
            }

            @Override
            public void onFailure(Request call, IOException e) {
                // A network failure only hides the loading dialog and shows no message.
                loadingDialog.dismiss();
            }
        });
    }

    @Override
    public void onCode(String code) {
        // Kept for the next submitLoan, which sends and then clears it.
        captCode = code;
        verifyIdentity();
    }

    //获取平仓价格
    private void requestClosePrice(String amount, String source) {
        Map<String, Object> requestParams = new HashMap<>();
        requestParams.put("apikey", SignUtils.apiKey);
        requestParams.put("sourcecurrency", sourceCurrency);
        //抵押 btc 的标的数量
        requestParams.put("sourceamount", source);
        requestParams.put("targetamount", amount);
        requestParams.put("signaturemethod", "SHA256WithRSA");
        requestParams.put("signatureversion", "1.0");
        String signMsg = SignUtils.buildQueryString(requestParams);
        String sign = SignUtils.sign(signMsg.getBytes());
        requestParams.put("sign", sign);
        JSONObject jsonObject = new JSONObject(requestParams);

        String param = jsonObject.toString();
        LogUtils.logDebug("LoanClosePriceRequest", param);
        HttpClient.postJsonAsync("https://api.example/lendingdev/api/lending/v1/getprice", param, new HttpClient.Callback() {
            @Override
            public void onSuccess(String response) throws Exception {
                LogUtils.logDebug("LoanClosePrice", response);
                JSONObject jsonObject = new JSONObject(response);

                JSONObject data = jsonObject.getJSONObject("data");
                //平仓价格
                String marketprice = data.getString("marketprice");
                // Stored with its unit for the pledge rate popup, while the market price is
                // formatted to two grouped decimals for the close price line.
                alertPrice = data.getString("alertprice") + " USD/BTC";
                closeText.setText(getString(R.string.Close_price) + " " + CoinUtils.formatGroupedTwoDecimals(marketprice) + " USD/BTC");
            }

            @Override
            public void onFailure(Request call, IOException e) {

            }
        });
    }

    @Override
    public void onFailed(String error) {
        // Any biometric failure falls back to the PIN dialog, with this activity again as its
        // callback.
        new PinDialog(this, this).show();
    }

}
