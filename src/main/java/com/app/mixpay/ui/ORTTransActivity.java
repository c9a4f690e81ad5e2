/*
 * Runs an off-chain coin transfer screen: it loads the chosen coin's withdraw settings, wallet
 * balances and a list of risk codes, checks the typed address and amount, and posts a signed
 * transfer request. A send goes through a confirmation popup, an optional six-character code
 * dialog, then fingerprint or PIN verification, and each step hands control on through a callback
 * this activity implements. The string fields balance, fee and minWithdraw are shared by the
 * loaders, the view refresh and the validator. They are cleared when another wallet is picked, so
 * sends wait for fresh data. A server code found in the risk list opens a warning popup, and
 * onSelect then resubmits with the issafe flag set.
 */
package com.app.mixpay.ui;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.mixpay.R;
import com.app.mixpay.constants.AppConstants;
import com.app.mixpay.beans.PropertyBean;
import com.app.mixpay.adapter.WalletBalanceChooseAdapter;
import com.app.mixpay.listener.ResultCallback;
import com.app.mixpay.listener.CodeCallback;
import com.app.mixpay.listener.VerifyListener;
import com.app.mixpay.listener.SelectCallback;
import com.app.mixpay.dialog.PayAndReceivePopup;
import com.app.mixpay.dialog.AlertWarningPopup;
import com.app.mixpay.dialog.VerifyCodeDialogFragment;
import com.app.mixpay.dialog.BiometricPromptHelper;
import com.app.mixpay.dialog.FingerprintDialog;
import com.app.mixpay.utils.CoinUtils;
import com.app.mixpay.utils.DateUtils;
import com.app.mixpay.utils.HttpClient;
import com.app.mixpay.utils.JsonUtils;
import com.app.mixpay.utils.KeyStoreCipher;
import com.app.mixpay.utils.LocaleUtils;
import com.app.mixpay.utils.Md5Util;
import com.app.mixpay.utils.NetworkUtils;
import com.app.mixpay.utils.PrefsHelper;
import com.app.mixpay.utils.AppSignUtil;
import com.app.mixpay.utils.TextFormatter;
import com.app.mixpay.utils.ToastUtils;
import com.app.mixpay.utils.UserInfoUploader;
import com.app.mixpay.view.LoadingDialog;
import com.app.mixpay.view.PinDialog;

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

/**
 * Implements each listener interface itself so the dialogs it opens report back here: onCode takes
 * the code, onResult takes a PIN string or a picked wallet, onSuccess and onFailed load the stored
 * PIN or reopen the PIN dialog, and onSelect follows the risk warning.
 */
public class ORTTransActivity extends AllBaseActivity
        implements View.OnClickListener, ResultCallback<Object>, VerifyListener, CodeCallback, SelectCallback {

    /**
     * Built anew by showConfirmPopup each time; its close and send buttons land in onClick, which
     * dismisses it.
     */
    private PopupWindow confirmPopup;

    private ImageView backImage;
    private RelativeLayout balanceLayout;
    private RelativeLayout noNetworkLayout;
    private TextView balanceText;
    private EditText addressInput;
    private TextView coinTypeText;
    private TextView amountKeyText;
    private TextView allButton;
    private TextView availableText;
    private TextView feeText;
    private TextView sendButton;
    private EditText amountInput;
    private LoadingDialog loadingDialog;
    private List<PropertyBean> wallets;
    private PrefsHelper prefs;
    private PayAndReceivePopup walletPicker;
    private RelativeLayout mainLayout;
    private LinearLayout receiveLayout;
    private TextView receiveAmountText;
    private LinearLayout belowLayout;
    /**
     * Either the MD5 hex of a String result from onResult or the stored PIN preference, set just
     * before each submitTransfer call.
     */
    private String verifyToken;
    private String phone;
    /**
     * Empty until onCode accepts a code; it then keeps that value for later submissions from this
     * screen.
     */
    private String captcha = "";
    private PinDialog pinDialog;
    /**
     * Countdown of the outstanding config and balance requests; whichever of the two finishes last
     * dismisses the loading dialog.
     */
    private int pendingRequests;
    /**
     * Multiplier from coin amount to USD, used only when transferMode is not 0.
     */
    private double exchangeRate = 1.0;
    private ImageView qrCodeImage;
    /**
     * 0 means amounts are typed in the coin itself; any other value switches the hint, the decimal
     * limit and the available figure to USD.
     */
    private int transferMode;
    private String coinSymbol;
    /**
     * minWithdraw, fee and balance hold decimal strings as the server sent them and are parsed
     * with BigDecimal at each use; an empty string means not loaded yet.
     */
    private String minWithdraw;
    private String fee;
    private String balance;
    private String mixpayCode;
    /**
     * issafe value for the next transfer; onSelect sets it to 1.
     */
    private int safeFlag;
    /**
     * True when the activity was opened with the MIXPAY extra; the first place that sees a loaded
     * balance opens the wallet picker and clears it, so the picker appears once.
     */
    private boolean pendingWalletPrompt;
    /**
     * Server error codes that call for the risk warning instead of a failure page; null until
     * loadRiskCodes succeeds.
     */
    private JSONArray riskCodes;

    /**
     * 校验指纹授权
     */
    private void checkFingerprint() {
        // The FINGER_STATE preference picks the path; without it the PIN dialog opens and its
        // entry comes back through onResult.
        if (prefs.getBoolean("FINGER_STATE", false)) {
            startFingerprintAuth();
        } else {
            pinDialog = new PinDialog(this, this);
            pinDialog.show();
        }
    }

    /**
     * 验证转账表单有效性
     */
    private boolean validateTransfer() {
        // Checks run in this order and stop at the first failure, each with its own toast;
        // isValidAddress shows its toast itself.
        if (!isValidAddress(addressInput.getText().toString())) {
            return false;
        }

        String amt = amountInput.getText().toString();
        // A lone dot would make the BigDecimal parse below throw, so it counts as no amount.
        if (TextUtils.isEmpty(amt) || ".".equals(amt)) {
            ToastUtils.showShortSafe(R.string.Please_input_amount);
            return false;
        }

        if (TextUtils.isEmpty(balance)) {
            ToastUtils.showShortSafe(R.string.Please_waiting_for_balance_loading);
            return false;
        }

        if (TextUtils.isEmpty(fee)) {
            ToastUtils.showShortSafe(R.string.Please_waiting_for_fee_loading);
            return false;
        }

        // Rejects amounts under the server minimum, e.g. 0.0005 against a minimum of 0.001 gives a
        // negative difference.
        if (new BigDecimal(amt).subtract(new BigDecimal(minWithdraw)).floatValue() < 0) {
            String type = TextFormatter.stripDigits(coinSymbol);
            ToastUtils.showShort(
                    getString(R.string.Insufficient_transfer_amount) + minWithdraw + " " + type);
            return false;
        }

        // The fee comes out of the balance, so with balance 1.5 and fee 0.0005 an amount of 1.5
        // fails while 1.4995 passes.
        BigDecimal availableBal = new BigDecimal(balance).subtract(new BigDecimal(fee));
        if (availableBal.subtract(new BigDecimal(amt)).floatValue() < 0) {
            ToastUtils.showShortSafe(R.string.Insufficient_amount);
            return false;
        }

        return true;
    }

    /**
     * 发送链下转账请求
     */
    private void submitTransfer() {
        // The loading dialog stays up until one of the request callbacks dismisses it.
        loadingDialog.show();
        final String amount = amountInput.getText().toString().trim();
        final String address = addressInput.getText().toString().trim();
        // The signed text repeats each body value below, plus a timestamp from DateUtils that the
        // body does not carry; a body field changed without the same change here leaves the
        // signature covering different data.
        final String signature = AppSignUtil.signData((
                                                           "action=0&"
                                                                   + "address="
                                                                   + address
                                                                   + "&amount="
                                                                   + amount
                                                                   + "&btype=1&"
                                                                   + "captcha="
                                                                   + captcha
                                                                   + "&coin="
                                                                   + coinSymbol.toLowerCase()
                                                                   + "&" + "issafe="
                                                                   + safeFlag
                                                                   + "&" + "phone="
                                                                   + phone
                                                                   + "&"
                                                                   + "produceType=2&"
                                                                   + "token="
                                                                   + verifyToken
                                                                   + "&"
                                                                   + "timestamp="
                                                                   + DateUtils.currentMinuteTimestamp())
                                                           .getBytes());

        final JSONObject o = new JSONObject();

        try {
            o.put("captcha", captcha);
            o.put("phone", phone);
            o.put("btype", 1);
            o.put("amount", amount);
            o.put("address", address);
            o.put("coin", coinSymbol.toLowerCase());
            o.put("token", verifyToken);
            o.put("produceType", 2);
            o.put("action", 0);
            // The signature computed above goes in as its own field and is not part of the signed
            // text.
            o.put("sign", signature);
            o.put("issafe", safeFlag);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        // Reset only after the body already holds the value, so the next plain send goes out with
        // 0 and only the resubmission from onSelect carries 1.
        safeFlag = 0;

        HttpClient.postJsonAsync(
                "https://wallet-service.example/mixapp/offchain/withdrawn", o.toString(),
                new HttpClient.Callback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onSuccess(String result) throws Exception {
                        loadingDialog.dismiss();

                        JSONObject json = new JSONObject(result);

                        int code = json.getInt("code");

                        // Code 1 is success: show result type 1 and finish, so this filled form is
                        // no longer on the back stack.
                        if (code == 1) {
                            Intent intent = new Intent(ORTTransActivity.this, PayResultActivity.class);
                            intent.putExtra("RESULT_TYPE", 1);
                            startActivity(intent);

                            finish();
                        } else {
                            // Any other code first goes through the risk list; only when it is not
                            // listed is the server message shown, msgCn under a Chinese locale and
                            // msg otherwise, followed by the type 4 result page, with this screen
                            // left open behind it.
                            if (!handleRiskCode(code)) {
                                if (LocaleUtils.isChinese(ORTTransActivity.this)) {
                                    ToastUtils.showShort(json.getString("msgCn"));
                                } else {
                                    ToastUtils.showShort(json.getString("msg"));
                                }

                                Intent intent = new Intent(ORTTransActivity.this, PayResultActivity.class);
                                intent.putExtra("RESULT_TYPE", 4);
                                startActivity(intent);
                            }
                        }
                    }
                }
        );
    }

    /**
     * 刷新钱包余额视图
     */
    private void refreshBalanceView() {
        try {
            // Both the header and the available line depend on balance and fee, so this runs after
            // the loaders finish; a parse failure on an empty or null balance or fee jumps to the
            // catch and leaves only the label.
            balanceText.setText(
                    CoinUtils.getFullName(coinSymbol)
                            + " - "
                            + CoinUtils.formatEightDecimals(balance)
                            + " "
                            + TextFormatter.stripDigits(coinSymbol));

            // A null fee becomes an empty string so the StringBuilder below gets text; the
            // BigDecimal parse then throws on it and the catch branch runs.
            if (TextUtils.isEmpty(fee)) {
                fee = "";
            }

            feeText.setText(new StringBuilder(fee).append(" ").append(TextFormatter.stripDigits(coinSymbol)));
            BigDecimal availableBal = new BigDecimal(balance).subtract(new BigDecimal(fee));

            // Worked example in coin mode: balance 0.01 and fee 0.0005 show 0.0095, and a fee
            // above the balance shows 0 rather than a negative figure.
            if (transferMode == 0) {
                amountInput.setHint(getString(R.string.Please_input_trnasfer_amount));
                if (availableBal.floatValue() < 0) {
                    availableBal = BigDecimal.valueOf(0);
                }
                availableText.setText(
                        new StringBuilder(getText(R.string.transfer_available)).append(" ").append(availableBal.toString()).append(" ")
                                .append(TextFormatter.stripDigits(coinSymbol)));
            } else {
                amountInput.setHint(getString(R.string.Please_input_transfer_volume));
                // In USD mode the same figure is scaled by exchangeRate, e.g. 0.0095 at rate 2
                // shows 0.0190 USD.
                availableBal = availableBal.multiply(new BigDecimal(exchangeRate));

                if (availableBal.floatValue() < 0) {
                    availableBal = BigDecimal.valueOf(0);
                }
                availableText.setText(
                        new StringBuilder(getText(R.string.transfer_available)).append(" ").append(availableBal.toString()).append(" ").append("USD"));
            }

            // Opens the MIXPAY wallet picker the first time a balance is present, narrowed to
            // BTC-type or ERC-type coins by the current symbol; onWindowFocusChanged does the
            // same, and whichever runs first clears the flag.
            if (pendingWalletPrompt && !TextUtils.isEmpty(balance)) {
                // The header is blanked while the picker waits for a wallet; a pick goes through
                // onResult, which reloads the data and refreshes this view.
                balanceText.setText("");
                List<PropertyBean> data;
                if (TextUtils.equals("BTC", coinSymbol)) {
                    data = CoinUtils.filterBtcCoins(wallets);
                } else {
                    data = CoinUtils.filterErcCoins(wallets);
                }
                WalletBalanceChooseAdapter adapter = new WalletBalanceChooseAdapter(data, this);

                walletPicker = new PayAndReceivePopup(this);
                walletPicker.setAdapter(adapter);
                walletPicker.setTitle(getString(R.string.Choose_wallet));
                walletPicker.show();

                pendingWalletPrompt = false;
            }
        } catch (Exception ex) {
            availableText.setText(new StringBuilder(getText(R.string.transfer_available)));
        }
    }

    /**
     * 显示钱包选择弹窗
     */
    private void showWalletPicker() {
        // Offers the BTC-filtered list whatever the current symbol, unlike refreshBalanceView,
        // which picks by symbol.
        List<PropertyBean> data = CoinUtils.filterBtcCoins(wallets);
        WalletBalanceChooseAdapter adapter = new WalletBalanceChooseAdapter(data, this);

        walletPicker = new PayAndReceivePopup(this);
        walletPicker.setAdapter(adapter);
        walletPicker.setTitle(getString(R.string.Choose_wallet));
        walletPicker.show();
    }

    /**
     * 显示交易确认弹窗
     */
    private void showConfirmPopup() {
        // Full-screen focusable popup on a half-transparent black backdrop; it shows the typed
        // amount, the address and the fee text already formatted on screen.
        View view = LayoutInflater.from(this).inflate(R.layout.popup_trans_sure, null);
        confirmPopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        ColorDrawable dw = new ColorDrawable(0x80000000);
        confirmPopup.setBackgroundDrawable(dw);

        TextView amountText = view.findViewById(R.id.popup_trans_sure_amount);
        amountText.setText(amountInput.getText().toString() + " " + TextFormatter.stripDigits(coinSymbol));

        TextView addressText = view.findViewById(R.id.popup_trans_sure_address);
        addressText.setText(addressInput.getText().toString());

        TextView feeText = view.findViewById(R.id.popup_trans_sure_fee);
        feeText.setText(this.feeText.getText().toString());

        TextView sendBtn = view.findViewById(R.id.popup_trans_sure_send);
        // Both buttons route to onClick, which decides the next step.
        sendBtn.setOnClickListener(this);

        View closeBtn = view.findViewById(R.id.popup_trans_sure_close);
        closeBtn.setOnClickListener(this);
        confirmPopup.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    /**
     * 启动指纹验证
     */
    private void startFingerprintAuth() {
        // Android 9 (API 28) and later use the biometric prompt helper reporting to this activity;
        // older versions show a fingerprint dialog fragment given a KeyStore cipher.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            BiometricPromptHelper helper = new BiometricPromptHelper(this);
            helper.setListener(this);
            helper.showPrompt();
        } else {
            FingerprintDialog fingerprint = new FingerprintDialog();
            fingerprint.setCipher(KeyStoreCipher.getCipher());

            fingerprint.show(getSupportFragmentManager(), "fingerprint");
        }
    }

    /**
     * 显示风控验证弹窗
     */
    private void showVerifyDialog() {
        // The popup gets this activity as its callbacks; onSelect is where the resubmission with
        // issafe set happens.
        AlertWarningPopup p = new AlertWarningPopup(this, this);
        p.show();
    }

    /**
     * 获取风控码列表
     */
    private void loadRiskCodes() {
        // A failure is ignored and leaves riskCodes null, so handleRiskCode then matches nothing;
        // this request does not touch pendingRequests.
        HttpClient.get(
                "https://wallet-service.example/mixapp/risk/getriskcode",
                new HttpClient.Callback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                    }

                    @Override
                    public void onSuccess(String result) throws Exception {
                        JSONObject json = new JSONObject(result);
                        riskCodes = json.getJSONArray("data");
                    }
                }
        );
    }

    /**
     * 加载提现配置、钱包余额及风控码
     */
    private void loadCoinData() {
        // The count of 2 covers only the config and balance requests; the risk-code request runs
        // outside it.
        loadingDialog.show();
        pendingRequests = 2;
        loadWithdrawConfig();
        loadWalletBalances();
        loadRiskCodes();
    }

    /**
     * 获取当前币种的提现配置（手续费与最小提现额）
     */
    private void loadWithdrawConfig() {
        // The coin goes in lower case, as in the other requests.
        HttpClient.get(String.format("https://wallet-service.example/mixapp/offchain/systemstat?coin=%s", coinSymbol.toLowerCase()), new HttpClient.Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // When the last counted request fails, the view is still refreshed so the
                // available line falls back to its bare label.
                if (--pendingRequests == 0) {
                    loadingDialog.dismiss();
                    refreshBalanceView();
                }
            }

            @Override
            public void onSuccess(String result) throws Exception {
                // Each success refreshes the view itself, so the countdown here only handles the
                // dialog.
                if (--pendingRequests == 0) {
                    loadingDialog.dismiss();
                }

                JSONObject json = new JSONObject(result);

                JSONObject dataJson = json.getJSONObject("data");
                boolean canWithdraw = dataJson.getBoolean("canWithdraw");

                // When withdrawal is off, fee and minWithdraw keep their old values; after a
                // wallet switch they are empty, so validateTransfer stops at the fee-loading
                // toast.
                if (canWithdraw) {
                    fee = dataJson.getString("fee");
                    minWithdraw = dataJson.getString("minWithDraw");

                    refreshBalanceView();
                }
            }
        });
    }

    /**
     * 加载钱包余额
     */
    private void loadWalletBalances() {
        // The signed query text is built from these params first and the sign entry is added
        // afterwards, so sign is never part of what it signs.
        Map<String, Object> params = new HashMap<>();
        params.put("apikey", AppSignUtil.appKey);
        params.put("activityid", 2);
        params.put("phone", phone);
        params.put("btype", 1);
        params.put("charge", 0);
        params.put("signatureversion", "1.0");
        params.put("signaturemethod", "SHA256WithRSA");

        String plaintext = AppSignUtil.buildSignedQuery(params);
        params.put("sign", AppSignUtil.signData(plaintext.getBytes()));

        JSONObject o = new JSONObject(params);

        HttpClient.postJsonAsync(
                "https://wallet-service.example/mixapp/offchain/balance",
                o.toString(),
                new HttpClient.Callback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        if (--pendingRequests == 0) {
                            loadingDialog.dismiss();
                            refreshBalanceView();
                        }
                    }

                    @Override
                    public void onSuccess(String result) throws Exception {
                        if (--pendingRequests == 0) {
                            loadingDialog.dismiss();
                        }
                        Log.d("vvvvvvvv",result);

                        // data maps lower-case coin names to balance strings.
                        Map<String, Object> json = JsonUtils.parseMap(result);

                        Map<String, String> data = (Map) json.get("data");

                        // Each wallet in the list gets its amount from that map, with 0 for coins
                        // the server leaves out, so the wallet pickers show current figures.
                        for (int i = 0; i < wallets.size(); i++) {
                            PropertyBean pb = wallets.get(i);

                            String coin = pb.getNickName();
                            String bal = "0";

                            if (data.containsKey(coin.toLowerCase())) {
                                bal = data.get(coin.toLowerCase());
                            }

                            pb.setAmount(new BigDecimal(bal));

                            wallets.set(i, pb);
                        }

                        // If the current coin is missing this becomes null, and refreshBalanceView
                        // then ends in its catch branch.
                        balance = data.get(coinSymbol.toLowerCase());

                        refreshBalanceView();
                    }
                });
    }

    /**
     * Must run after bindViews, since it hides views and sets the coin label.
     */
    private void initData() {
        prefs = PrefsHelper.getInstance();

        Intent intent = getIntent();
        // With the MIXPAY extra the code is kept for the address field, and the amount area and
        // send button stay hidden until onResult receives a picked wallet.
        if (intent.hasExtra("MIXPAY")) {
            mixpayCode = intent.getStringExtra("MIXPAY");
            pendingWalletPrompt = true;

            receiveLayout.setVisibility(View.GONE);
            belowLayout.setVisibility(View.GONE);
            sendButton.setVisibility(View.GONE);
        }

        if (intent.hasExtra("COIN_TYPE")) {
            this.coinSymbol = intent.getStringExtra("COIN_TYPE");
        } else {
            // Without an explicit coin the saved main wallet is used, with BTC as the default.
            this.coinSymbol = PrefsHelper.getInstance().getString("MAIN_WALLET", "BTC");
        }

        phone = PrefsHelper.getInstance().getString("PHONE");

        coinTypeText.setText(TextFormatter.stripDigits(coinSymbol));

        loadingDialog = new LoadingDialog(this);

        // wallets must be set before loadCoinData, because the balance callback writes amounts
        // into it.
        wallets = CoinUtils.getAllCoins();

        loadCoinData();

        // Reports which way the screen was opened.
        if (intent.hasExtra("MIXPAY")) {
            UserInfoUploader.getInstance().uploadInfo("Code scanning transfer");
        } else {
            UserInfoUploader.getInstance().uploadInfo("transfer");
        }
    }

    private void bindListeners() {
        backImage.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        qrCodeImage.setOnClickListener(this);
        allButton.setOnClickListener(this);
        balanceLayout.setOnClickListener(this);

        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // 去掉前导零并限制小数位数
            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                try {
                    // Matches a zero followed by more digits, e.g. 05 becomes 5, while 0.5 and 0
                    // are left alone; setText runs this watcher again, so 007 loses one zero per
                    // pass until it reads 7.
                    Pattern pattern = Pattern.compile("^(0[0-9]+)");
                    Matcher ma = pattern.matcher(text);
                    if (ma.find()) {
                        text = text.substring(1);
                        amountInput.setText(text);
                        amountInput.setSelection(text.length());
                    } else {
                        int limit;

                        // Decimal places allowed: 6 for USDC and USDT2, 8 for other coins, 2 in
                        // USD mode.
                        if (transferMode == 0) {
                            if (TextUtils.equals("USDC", coinSymbol)
                                    || TextUtils.equals("USDT2", coinSymbol)) {
                                limit = 6;
                            } else {
                                limit = 8;
                            }
                        } else {
                            limit = 2;
                        }

                        if (text.contains(".")) {
                            int num = text.substring(text.indexOf(".") + 1).length();

                            // Only the last character is dropped, but setText re-enters the
                            // watcher, so a paste of 0.1234567891 with limit 8 is trimmed pass by
                            // pass to 0.12345678.
                            if (num > limit) {
                                text = text.substring(0, text.length() - 1);

                                amountInput.setText(text);

                                receiveAmountText.setText(new StringBuilder(text).append(" ").append(TextFormatter.stripDigits(coinSymbol)));

                                amountInput.setSelection(text.length());
                                return;
                            }
                        }

                        // The receive line mirrors the accepted text with the coin symbol.
                        receiveAmountText.setText(new StringBuilder(text).append(" ").append(TextFormatter.stripDigits(coinSymbol)));
                    }
                } catch (Exception e) {
                    // On any failure the last character is removed, which again re-enters the
                    // watcher.
                    if (text != null && text.length() > 0) {
                        String temp = text.substring(0, text.length() - 1);
                        amountInput.setText(temp);
                        amountInput.setSelection(temp.length());
                    }
                }
            }
        });
    }

    private void bindViews() {
        backImage = findViewById(R.id.activity_ortpay_trans_back_img);
        addressInput =
                findViewById(R.id.activity_ortpay_trans_to_value);
        amountInput =
                findViewById(R.id.activity_ortpay_trans_amount_value);
        feeText =
                findViewById(R.id.activity_ortpay_trans_fee_value);
        sendButton =
                findViewById(R.id.activity_ortpay_trans_send);
        qrCodeImage = findViewById(R.id.activity_ortpay_trans_qrcode);
        coinTypeText =
                findViewById(R.id.activity_ortpay_trans_amount_type);
        allButton =
                findViewById(R.id.activity_ortpay_trans_all_tv);
        availableText =
                findViewById(R.id.activity_ortpay_trans_available_tv);
        receiveAmountText =
                findViewById(R.id.activity_ortpay_trans_receive_amount);
        balanceText =
                findViewById(R.id.activity_ortpay_trans_balance);
        amountKeyText =
                findViewById(R.id.activity_ortpay_trans_amount_key);
        balanceLayout =
                findViewById(R.id.activity_ortpay_trans_balance_rl);
        belowLayout =
                findViewById(R.id.activity_ortpay_trans_below_ll);
        receiveLayout = findViewById(R.id.activity_ortpay_trans_receive_amount_ll);
        mainLayout = findViewById(R.id.activity_ortpay_trans_ui);
        noNetworkLayout = findViewById(R.id.activity_ortpay_trans_no_network);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only scan results are handled; a result that fails isValidAddress is dropped after its
        // toast and the field keeps its old text.
        if (requestCode == AppConstants.REQUEST_CODE_SCAN && data != null) {
            String result = data.getExtras().getString("result_string");

            if (TextUtils.isEmpty(result)) {
                ToastUtils.showShortSafe(R.string.identify_failure);
            } else {
                if (isValidAddress(result)) {
                    addressInput.setText(result);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Fills the amount with balance minus fee, floored at 0; if either value is missing or
            // unparsable the raw balance is used instead.
            case R.id.activity_ortpay_trans_all_tv:
                try {
                    BigDecimal availableBal = new BigDecimal(balance).subtract(new BigDecimal(fee));
                    if (availableBal.floatValue() < 0) {
                        availableBal = BigDecimal.valueOf(0);
                    }
                    amountInput.setText(availableBal.toString());
                } catch (Exception e) {
                    amountInput.setText(balance);
                }

                break;
            case R.id.activity_ortpay_trans_back_img:
                finish();
                break;
            case R.id.activity_ortpay_trans_balance_rl:
                // This picker lists every wallet without filtering.
                WalletBalanceChooseAdapter adapter = new WalletBalanceChooseAdapter(wallets, this);

                walletPicker = new PayAndReceivePopup(this);
                walletPicker.setAdapter(adapter);
                walletPicker.setTitle(getString(R.string.Choose_wallet));
                walletPicker.show();
                break;
            case R.id.activity_ortpay_trans_send:
                // Validation runs before the confirmation popup, so the popup only shows figures
                // that passed.
                if (validateTransfer()) {
                    showConfirmPopup();
                }
                break;
            case R.id.activity_ortpay_trans_qrcode:
                if (hasPermission(Manifest.permission.CAMERA)) {
                    Intent intent = new Intent(ORTTransActivity.this, QRCodeActivity.class);
                    startActivityForResult(intent, AppConstants.REQUEST_CODE_SCAN);
                } else {
                    requestPermission(Manifest.permission.CAMERA);
                }
                break;
            case R.id.popup_trans_sure_close:
                confirmPopup.dismiss();
                break;
            case R.id.popup_trans_sure_send:
                // CoinUtils.isAmountSufficient decides whether the code dialog comes first; its
                // onCode then calls checkFingerprint, so both branches reach the same
                // verification.
                confirmPopup.dismiss();
                if (CoinUtils.isAmountSufficient(amountInput.getText().toString(), coinSymbol)) {
                    VerifyCodeDialogFragment dialog = new VerifyCodeDialogFragment();
                    dialog.setListener(this);

                    dialog.show(getSupportFragmentManager(), "otc");
                } else {
                    checkFingerprint();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views must be bound before initData hides and labels them; listeners are attached once
        // data loading has started.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orttrans);

        bindViews();
        initData();
        bindListeners();
    }

    @Override
    protected void onPause() {
        super.onPause();
        hideKeyboard();
    }

    @Override
    public void onResult(Object data) {
        // A String result is kept only as its MD5 hex token before the transfer is sent.
        if (data instanceof String) {
            this.verifyToken = Md5Util.md5Hex((String) data);

            submitTransfer();
        } else if (data instanceof PropertyBean) {
            belowLayout.setVisibility(View.VISIBLE);
            receiveLayout.setVisibility(View.VISIBLE);
            sendButton.setVisibility(View.VISIBLE);

            coinSymbol = ((PropertyBean) data).getNickName();

            walletPicker.dismiss();

            // Clearing these makes validateTransfer refuse a send until loadCoinData refills them
            // for the new coin.
            minWithdraw = "";
            fee = "";
            balance = "";
            amountInput.setText("");
            receiveAmountText.setText("");

            if (transferMode == 0) {
                coinTypeText.setText(TextFormatter.stripDigits(coinSymbol));
            } else {
                coinTypeText.setText("USD");
            }

            // The MIXPAY code fills the address only on the first pick; later switches start with
            // an empty address.
            if (!TextUtils.isEmpty(mixpayCode)) {
                addressInput.setText(mixpayCode);
                mixpayCode = null;
            } else {
                addressInput.setText("");
            }

            loadCoinData();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When offline the form is swapped for the no-network layout.
        if (!NetworkUtils.isNetworkAvailable()) {
            noNetworkLayout.setVisibility(View.VISIBLE);
            mainLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSuccess() {
        // The stored PIN preference is used as is, without the MD5 step onResult applies to a
        // String result.
        this.verifyToken = prefs.getString("PIN");

        submitTransfer();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Shows the MIXPAY picker once the window has focus and a balance exists; it shares the
        // flag with refreshBalanceView so the picker appears once.
        if (hasFocus && pendingWalletPrompt && !TextUtils.isEmpty(balance)) {
            showWalletPicker();
            pendingWalletPrompt = false;
        }
    }

    /**
     * Compares the code as decimal text with each entry, e.g. 42 matches "42"; a match opens the
     * risk warning and returns true so submitTransfer skips the failure page, and unreadable
     * entries are skipped.
     */
    private boolean handleRiskCode(int code) {
        if (riskCodes != null) {
            for (int i = 0; i < riskCodes.length(); i++) {
                try {
                    if (TextUtils.equals("" + code, riskCodes.getString(i))) {
                        showVerifyDialog();
                        return true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    private boolean isValidCode(String code) {
        // Exactly six characters are required; their content is not checked here.
        if (TextUtils.isEmpty(code) || code.length() != 6) {
            ToastUtils.showShortSafe(R.string.verify_code_incorrect);
            return false;
        }
        return true;
    }

    private boolean isValidAddress(String address) {
        // BTC and USDT use the Bitcoin address check and every other symbol the Ethereum one; a
        // failure shows the same toast, so callers only return.
        if (TextUtils.equals("BTC", coinSymbol) || TextUtils.equals("USDT", coinSymbol)) {
            if (!CoinUtils.isBitcoinAddress(address)) {
                ToastUtils.showShortSafe(R.string.Please_input_to_address);
                return false;
            }
        } else {
            if (!CoinUtils.isEthereumAddress(address)) {
                ToastUtils.showShortSafe(R.string.Please_input_to_address);
                return false;
            }
        }
        return true;
    }

    @Override
    public void onSelect(String code) {
        // Sets issafe to 1 and sends the same form again with the existing token and captcha.
        safeFlag = 1;

        loadingDialog.show();
        submitTransfer();
    }

    @Override
    public void onCode(String code) {
        // A rejected code shows its toast and ends the flow; a valid one is kept for the request
        // and verification starts.
        if (isValidCode(code)) {
            captcha = code;

            checkFingerprint();
        }
    }

    @Override
    public void onFailed(String message) {
        // Falls back to the PIN dialog, whose result comes back through onResult.
        pinDialog = new PinDialog(this, this);
        pinDialog.show();
    }
}
