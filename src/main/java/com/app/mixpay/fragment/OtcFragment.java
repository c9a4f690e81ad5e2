/*
 * Runs a screen for buying or selling USDT, BTC or ETH against CNY through a list of OTC
 * providers. Each server call builds a parameter map, signs its query string, adds the signature
 * and posts the map as JSON; the responses fill the provider pager, the limits, the wallet balance
 * and the first-time and threshold values. The shared fields tradeDirection, amountMode, rate,
 * scale and coinType decide how the typed amount is checked, converted and shown. A confirmed buy
 * submits the order and then pays through the Alipay SDK or an embedded web page, while a
 * confirmed sell first passes code, PIN or fingerprint checks. A countdown reloads providers after
 * each rate is applied.
 */
package com.app.mixpay.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.TypeReference;
import com.alipay.sdk.app.H5PayCallback;
import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;
import com.androidkun.xtablayout.XTabLayout;
import com.app.mixpay.MyApp;
import com.app.mixpay.R;
import com.app.mixpay.adapter.PagerViewAdapter;
import com.app.mixpay.adapter.ReceiveAccountAdapter;
import com.app.mixpay.adapter.PaymentTypeAdapter;
import com.app.mixpay.beans.BaseBean;
import com.app.mixpay.beans.OTCCustomerBean;
import com.app.mixpay.beans.ReceiveAccountBean;
import com.app.mixpay.dialog.BiometricPromptHelper;
import com.app.mixpay.dialog.FingerprintDialog;
import com.app.mixpay.dialog.InviteCodeDialogFragment;
import com.app.mixpay.dialog.OtcConfirmPopup;
import com.app.mixpay.dialog.PayAndReceivePopup;
import com.app.mixpay.dialog.RealNameNeedPopup;
import com.app.mixpay.dialog.VerifyCodeDialogFragment;
import com.app.mixpay.listener.CodeCallback;
import com.app.mixpay.listener.MessageCallback;
import com.app.mixpay.listener.ResultCallback;
import com.app.mixpay.listener.VerifyListener;
import com.app.mixpay.ui.OTCOrderListActivity;
import com.app.mixpay.ui.OTCSaleSuccessActivity;
import com.app.mixpay.ui.PayResultActivity;
import com.app.mixpay.utils.AesUtil;
import com.app.mixpay.utils.CoinUtils;
import com.app.mixpay.utils.CurrencyUtils;
import com.app.mixpay.utils.HttpClient;
import com.app.mixpay.utils.JsonUtils;
import com.app.mixpay.utils.KeyStoreCipher;
import com.app.mixpay.utils.LocaleUtils;
import com.app.mixpay.utils.LogUtils;
import com.app.mixpay.utils.Md5Util;
import com.app.mixpay.utils.NetworkUtils;
import com.app.mixpay.utils.PrefsHelper;
import com.app.mixpay.utils.AppSignUtil;
import com.app.mixpay.utils.OtcSignUtil;
import com.app.mixpay.utils.ToastUtils;
import com.app.mixpay.utils.UserInfoUploader;
import com.app.mixpay.view.LoadingDialog;
import com.app.mixpay.view.PinDialog;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.WebViewClient;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * The fragment is itself the listener for its dialogs and adapters: onResult receives a chosen
 * payment type, a receive account or a string code, onCode receives the dialog code, onMessage
 * receives the invite code, and onSuccess and onFailed answer the PIN and fingerprint prompts.
 */
public class OtcFragment extends BaseFragment implements View.OnClickListener,
        ResultCallback<Object>,
        VerifyListener,
        CodeCallback,
        MessageCallback {
    /**
     * Being static, this value is shared by every instance and outlives a recreated fragment until
     * initData sets it back to 1. It picks the source and target currency, which limits apply, and
     * whether confirming opens payment types or receive accounts.
     */
    private static int tradeDirection = 1;//1买入 0卖出
    /**
     * Also static and reset to 1 by initData; the business view switches it between 1 and 2, and
     * loadProviders sends it as "level".
     */
    private static int businessLevel = 1;

    private TextView buyTab;
    private TextView saleTab;

    private LinearLayout orderLayout;
    private TextView confirmButton;
    private TextView businessValueView;
    private TextView businessKeyView;

    private TextView amountLabel;
    private TextView amountTypeView;
    private TextView updateTextView;
    private TextView changeTypeView;
    private TextView rateView;
    private TextView balanceView;
    private TextView amountAllView;

    private XTabLayout tabLayout;
    private ViewPager viewPager;
    private EditText amountEdit;

    private LinearLayout hasDataLayout;

    private String coinType;
    /**
     * Kept as text so it can go straight into BigDecimal; loadWithdrawThreshold puts it back to
     * "0" before each request, and reachesWithdrawThreshold compares the typed amount against it.
     */
    String withdrawThreshold = "0";

    /**
     * Page index of the chosen provider; populatePager takes the rate, promo flag and limits from
     * this index and turns the pager back to it, and clearInputs and tab changes set it to 0.
     */
    private int selectedIndex;
    /**
     * Price as text, used only through BigDecimal; clearInputs sets it to null, and any conversion
     * that multiplies or divides by it then throws and is swallowed by the caller's catch, so
     * views keep their previous state.
     */
    private String rate;
    /**
     * Lower bound for the typed amount, in the unit of the current amountMode, taken from the
     * selected provider by populatePager or onPageSelected.
     */
    private double minAmount;
    private double maxAmount;
    /**
     * Upper limit in CNY, starting at the largest int value as text and later replaced by the
     * "maximum" from loadUserLimitation. In coin mode it is divided by rate: "50000" at rate
     * "7.10" with scale 2 gives 7042.25, rounded down. clearInputs sets it to null, which makes
     * updateLimitHint return early.
     */
    private String maxLimit = "2147483647";
    private String minimalLimit;

    private ImageView stateIcon;
    private TextView stateContent;
    private TextView promoKeyView;
    private TextView promoValueView;

    private List<OTCCustomerBean> providers;
    private LoadingDialog progressDialog;
    /**
     * Decimal places for coin amounts: 2 on the first tab and 6 on the others, set in
     * onTabSelected and used in every coin rounding.
     */
    private int scale;
    private String phone;
    /**
     * Sent only with sell orders; set either to the MD5 hex of a string result in onResult or to
     * the stored "PIN" preference in onSuccess.
     */
    private String token = "";
    private RefreshCountdown countdownTimer;
    /**
     * Filled from the boolean "data" of checkDeviceFirstTime; it stays false until that response
     * arrives and keeps its old value if the request fails.
     */
    private boolean isFirstTime;
    /**
     * The code typed into the code-entry dialog, stored by onCode and sent as "captcha" with sell
     * orders.
     */
    private String captcha = "";
    /**
     * 1 means the amount is typed in CNY and 0 means it is a coin quantity; every conversion,
     * limit choice and label follows this switch.
     */
    private int amountMode;
    /**
     * Balance per coin from the balance response "data"; keys are lowercase coin names with USDT
     * under "usdt2". It is null until a response arrives and is reset to null on each direction
     * switch, which the balance code treats as still loading.
     */
    private Map<String, String> balanceMap;
    private OtcConfirmPopup confirmDialog;
    private PayAndReceivePopup choosePopup;
    private FrameLayout webContainer;
    private AgentWeb agentWeb;

    /**
     * Routes page loads for the embedded payment page according to paymentChannel, which
     * fetchPayment sets before calling showWebPayment.
     */
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(final WebView webView, WebResourceRequest webResourceRequest) {
            final String url = webResourceRequest.getUrl().toString();
            LogUtils.logDebug("OTCshouldOverrideUrlLoadingURL", url);
            // Channels 2 and 3 hand any non-http link to the system as an ACTION_VIEW intent and
            // let http links load normally.
            if (paymentChannel == 2 || paymentChannel == 3) {
                if (!url.startsWith("http")) {
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                        LogUtils.logDebug("OTCshouldOverrideUrlLoadingURL", "我要跳转到支付宝去了");
                        return true;
                    } catch (Exception e) {
                        //防止crash (如果手机上没有安装处理某个scheme开头的url的APP, 会导致crash)
                        LogUtils.logDebug("OTCshouldOverrideUrlLoadingURL", "我走到crash里面来了");
                        return true;//没有安装该app时，返回true，表示拦截自定义链接，但不跳转，避免弹出上面的错误页面
                    }
                }
                return super.shouldOverrideUrlLoading(webView, url);
            } else if (paymentChannel == 1) {
                if (url.startsWith("http") || url.startsWith("https")) {
                    PayTask task = new PayTask(getActivity());
                    boolean handle = task.payInterceptorWithUrl(url, true, new H5PayCallback() {
                        @Override
                        public void onPayResult(final H5PayResultModel result) {
                            final String returnUrl = result.getReturnUrl();
                            final String resultStatus = result.getResultCode();
                            // The result code travels to resultHandler in a Message so that the
                            // result screen is opened from the handler rather than inside the SDK
                            // callback.
                            Message message = Message.obtain();
                            message.obj = resultStatus;
                            resultHandler.sendMessage(message);
                            if (!TextUtils.isEmpty(returnUrl)) {
                                // WebView calls belong on the UI thread, so the return URL from
                                // the SDK is loaded through runOnUiThread; an empty return URL
                                // leaves the page as it is.
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        webView.loadUrl(returnUrl);
                                    }
                                });
                            }
                        }
                    });
                    // A false return means the SDK did not take over this URL, so the page loads
                    // it itself; either way the link is reported as handled.
                    if (!handle) {
                        webView.loadUrl(url);//如果payInterceptorWithUrl为false，表示该url不是支付宝H5支付url，可以在此处加载url
                    }
                    return true;
                } else {
                    return true;
                }
            } else {
                return super.shouldOverrideUrlLoading(webView, url);
            }
        }
    };

    /**
     * Turns a payment status into the RESULT_TYPE extra for PayResultActivity: a status equal to
     * "9000" gives 3, anything else gives 4. A null status fails the equals test and gives 4, and
     * a non-String object throws ClassCastException, which the catch also maps to 4.
     */
    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The result screen is opened only while the fragment still has a view; a status that
            // arrives later is dropped.
            if (OtcFragment.this.getView() != null) {
                Intent intent = new Intent(OtcFragment.this.getActivity(), PayResultActivity.class);
                try {
                    if (TextUtils.equals("9000", (String) msg.obj)) {
                        intent.putExtra("RESULT_TYPE", 3);
                    } else {
                        intent.putExtra("RESULT_TYPE", 4);
                    }
                } catch (Exception e) {
                    intent.putExtra("RESULT_TYPE", 4);
                }
                startActivity(intent);
            }
        }
    };

    /**
     * Hides the data area and puts the no-network icon and text into the shared state view, which
     * showSupplierEmpty also uses.
     */
    private void showNoNetwork() {
        hasDataLayout.setVisibility(View.GONE);
        stateIcon.setImageResource(R.mipmap.no_network);
        stateContent.setText(getString(R.string.No_network));
    }

    /**
     * Stops the refresh countdown before reloading providers; setRate starts it again when the new
     * list fills the pager.
     */
    private void resetAndRefresh() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        progressDialog.show();
        loadProviders();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!NetworkUtils.isNetworkAvailable()) {
            showNoNetwork();
        } else {
            hasDataLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        loadReceiveAccounts();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Buying clears the balance and hides the balance text before switchToBuy, because
            // only sell mode reads balanceMap.
            case R.id.fragment_otc_buy_tv:
                if (!NetworkUtils.isNetworkAvailable()) {
                    showNoNetwork();
                } else {
                    showSupplierEmpty();
                    clearInputs();
                }
                balanceMap = null;
                balanceView.setVisibility(View.GONE);
                amountEdit.setText("");
                switchToBuy();
                break;
            // Selling leaves balanceMap alone here because switchToSell resets it and starts a new
            // balance load itself.
            case R.id.fragment_otc_sale_tv:
                if (!NetworkUtils.isNetworkAvailable()) {
                    showNoNetwork();
                } else {
                    showSupplierEmpty();
                    clearInputs();
                }
                amountEdit.setText("");
                switchToSell();
                break;
            case R.id.fragment_otc_order_tv:
                Intent intent = new Intent(getActivity(), OTCOrderListActivity.class);
                intent.putExtra("NEWS_ID", CurrencyUtils.parseCurrencyType(coinType));
                startActivity(intent);
                break;
            // Switching the business level swaps the two labels, empties the page, and reloads
            // providers and limits with the new "level" value.
            case R.id.fragment_otc_business_value:
                clearInputs();
                progressDialog.show();
                if (businessLevel == 1) {
                    businessLevel = 2;
                    businessKeyView.setText(getString(R.string.math_bulk_supplier));
                    businessValueView.setText(getString(R.string.Normal_business));
                } else {
                    businessLevel = 1;
                    businessKeyView.setText(getString(R.string.match_the_regular_business));
                    businessValueView.setText(getString(R.string.Bulk_business));
                }
                loadProviders();
                loadUserLimitation();
                break;
            case R.id.fragment_otc_change_type_tv:
                toggleAmountType();
                break;
            case R.id.fragment_otc_sure_tv:
                // The button's selected state is the validity flag set by the amount watcher and
                // updateBalanceText; when it is off, checkAmountAndWarn only explains why with a
                // toast.
                if (confirmButton.isSelected()) {
                    if (tradeDirection == 1) {
                        // Buying needs a real-name status equal to "2"; any other status,
                        // including null, shows the real-name popup with that status and stops
                        // here.
                        if (!TextUtils.equals("2", MyApp.realnameAuditStatus)) {
                            RealNameNeedPopup realNameNeedPopup = new RealNameNeedPopup(getActivity());
                            realNameNeedPopup.show(MyApp.realnameAuditStatus);
                            return;
                        }
                        try {
                            choosePopup = new PayAndReceivePopup(this.getActivity());
                            PaymentTypeAdapter adapter = new PaymentTypeAdapter();
                            adapter.setResultCallback(this);
                            choosePopup.setAdapter(adapter);
                            // Payment types come from the provider on the pager's current page; an
                            // empty provider list throws here and the catch shows the failed toast
                            // instead of the popup.
                            int pos = viewPager.getCurrentItem();
                            adapter.setTypes(providers.get(pos).getPayment());
                            choosePopup.show();
                            UserInfoUploader.getInstance().uploadInfo("purchase");
                        } catch (Exception e) {
                            ToastUtils.showShortSafe(R.string.Get_receive_type_failed);
                        }
                    } else {
                        // Selling asks for a receive account first; choosing one comes back
                        // through onResult as a ReceiveAccountBean.
                        loadReceiveAccounts();
                    }
                } else {//点击提醒
                    checkAmountAndWarn();
                }
                break;
            case R.id.fragment_otc_amount_all:
                // Fills the field with the whole balance for the current coin, rounded down to
                // scale and, in CNY mode, converted at the rate and rounded down to 2 places.
                // Example: balance "12.345678" with scale 2 becomes 12.34, and at rate "7.10" that
                // is 87.614, shown as 87.61.
                if (balanceMap != null) {
                    try {
                        String typeKey = coinType.toLowerCase();
                        if (TextUtils.equals("USDT", coinType)) {
                            typeKey += "2";
                        }
                        String balance = balanceMap.get(typeKey);
                        balance = new BigDecimal(balance)
                                .setScale(scale, BigDecimal.ROUND_DOWN)
                                .toString();
                        String amount = "";
                        if (amountMode == 1) {
                            amount = new BigDecimal(balance)
                                    .multiply(new BigDecimal(rate))
                                    .setScale(2, BigDecimal.ROUND_DOWN).toString();
                        } else {
                            amount = new BigDecimal(balance)
                                    .setScale(scale, BigDecimal.ROUND_DOWN).toString();
                        }
                        amountEdit.setText(amount);
                    } catch (Exception e) {
                        ToastUtils.showShortSafe(R.string.Balance_is_loading);
                    }
                } else {
                    ToastUtils.showShortSafe(R.string.Balance_is_loading);
                }
                break;
            case R.id.fragment_otc_promo_code_key:
                // The invite code dialog reports back through onMessage, which fills the promo
                // value that applyOrder sends as "invitecode".
                InviteCodeDialogFragment fragment = new InviteCodeDialogFragment();
                fragment.setListener(this);
                fragment.show(getChildFragmentManager(), "otc");
                break;
            case R.id.popup_otc_confirm_confirm://确认交易
                // Handles the confirm button of the popup built in showConfirmDialog, since that
                // popup is given this fragment; buying orders at once, while selling needs the
                // checks below.
                confirmDialog.dismiss();
                if (tradeDirection == 1) {
                    applyOrder();
                } else {
                    // When reachesWithdrawThreshold() is false on a first-time device, the code-entry
                    // dialog is shown first; otherwise it goes straight to PIN or fingerprint.
                    // When it is true, the code-entry dialog is always shown, and onCode() then
                    // chains into verifyIdentity().
                    if (!reachesWithdrawThreshold()) {
                        if (isFirstTime) {
                            VerifyCodeDialogFragment codeDialog = new VerifyCodeDialogFragment();
                            codeDialog.setListener(this);
                            codeDialog.show(getFragmentManager(), "otc");
                        } else {
                            verifyIdentity();
                        }
                    } else {
                        VerifyCodeDialogFragment codeDialog = new VerifyCodeDialogFragment();
                        codeDialog.setListener(this);
                        codeDialog.show(getFragmentManager(), "otc");
                    }
                }
                break;
        }
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // bindViews must run before initData, which adds tabs and sets labels on the bound views,
        // and listeners are attached only after these defaults are set.
        View view = inflater.inflate(R.layout.fragment_otc, null);
        bindViews(view);
        initData();
        bindListeners();
        return view;
    }

    @Override
    public void onDestroy() {
        // Only a web payment creates agentWeb, so it is destroyed here when one exists.
        super.onDestroy();
        if (agentWeb != null) {
            agentWeb.destroy();
        }
    }

    @Override
    public void onResult(Object data) {
        if (data instanceof String) {//获取的的校验码
            // The token is sent only by sell orders, so this path carries weight only in sell
            // mode.
            token = Md5Util.md5Hex((String) data);
            applyOrder();
        } else {
            if (data instanceof Double) {
                choosePopup.dismiss();
            } else if (data instanceof ReceiveAccountBean) {
                ReceiveAccountBean accountBean = (ReceiveAccountBean) data;
                // The account fields are cleared first so that only the chosen account reaches
                // applyOrder, which merges them into the order and clears them again; name, number
                // and bank are AES-encoded, payment is passed as is.
                extraParams.clear();
                extraParams.put("accountname", AesUtil.encryptBase64(accountBean.getAccountname()));
                extraParams.put("accountno", AesUtil.encryptBase64(accountBean.getAccountno()));
                extraParams.put("bankname", AesUtil.encryptBase64(accountBean.getBankname()));
                extraParams.put("payment", accountBean.getPayment());
                choosePopup.dismiss();
                showConfirmDialog(2);//二次确认弹框
            } else {
                choosePopup.dismiss();
                UserInfoUploader.getInstance().uploadInfo("purchase_Second confirmation");
                if (tradeDirection == 1) {
                    showConfirmDialog(1);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshView();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        // Stops the countdown so no provider reload fires while the screen is stopped.
        super.onStop();
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
    }

    @Override
    public void onSuccess() {//获取pin码输入的正确结果，底层调用做的回调
        this.token = PrefsHelper.getInstance().getString("PIN");
        applyOrder();
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        // Emptying the restored text runs the amount watcher with an empty string, which turns the
        // confirm button off.
        super.onViewStateRestored(savedInstanceState);
        amountEdit.setText("");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && this.getView() != null) {
            if (!NetworkUtils.isNetworkAvailable()) {
                try {
                    showNoNetwork();
                } catch (Exception e) {
                }
            } else {
                if (tradeDirection == 0) {//交易的sale的时候再算
                    loadWalletBalance();
                }
            }
        }
    }

    /**
     * Payment mode chosen by fetchPayment from the payment message: 1, 2 and 3 open the web page
     * and 0 uses the SDK order string; webViewClient and showWebPayment read it.
     */
    private int paymentChannel;

    /**
     * Writes the allowed range into the field hint as "min-max". In CNY mode the upper part is
     * maxLimit as is; in coin mode it is maxLimit divided by rate, rounded down to scale. Example:
     * minAmount 10, maxLimit "50000", rate "7.10", scale 2 gives "10.0-7042.25", since
     * BigDecimal.valueOf on a double keeps the ".0".
     */
    private void updateLimitHint() {
        try {
            if (TextUtils.isEmpty(maxLimit)) {
                return;
            }
            String hint;
            if (amountMode == 1) {
                String minMoney = BigDecimal.valueOf(minAmount).toPlainString();
                hint = minMoney + "-" + maxLimit;
            } else {
                String maxCoin = new BigDecimal(maxLimit).divide(new BigDecimal(rate), scale, BigDecimal.ROUND_DOWN).toString();
                String minMoneyCoin = BigDecimal.valueOf(minAmount).toPlainString();
                hint = minMoneyCoin + "-" + maxCoin;
            }
            LogUtils.logDebug("LIMITEDTEXT", minAmount + "  " + maxAmount + "\n" + minimalLimit + " - " + maxLimit + "\n" + hint);
            /**显示交易限额*/
            amountEdit.setHint(hint);
        } catch (Exception e) {
        }
    }

    /**
     * Android 9 (API 28) and later use the biometric prompt with this fragment as listener; older
     * versions show the fingerprint dialog built on the keystore cipher.
     */
    private void showFingerprint() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            BiometricPromptHelper helper = new BiometricPromptHelper(getActivity());
            helper.setListener(this);
            helper.showPrompt();
        } else {
            FingerprintDialog dialog = new FingerprintDialog();
            dialog.setCipher(KeyStoreCipher.getCipher());
            dialog.show(getActivity().getSupportFragmentManager(), "fingerprint");
        }
    }

    /**
     * The "FINGER_STATE" preference picks fingerprint over PIN; both paths end in onSuccess, and
     * onFailed falls back to the PIN dialog.
     */
    private void verifyIdentity() {
        if (PrefsHelper.getInstance().getBoolean("FINGER_STATE")) {
            showFingerprint();
        } else {
            PinDialog dialog = new PinDialog(getActivity(), this);
            dialog.show();
        }
    }

    private void showSupplierEmpty() {
        hasDataLayout.setVisibility(View.GONE);
        stateIcon.setImageResource(R.mipmap.supplier_empty);
        stateContent.setText(getString(R.string.Supplier_not_enough));
    }

    /**
     * Resets rate, limits and provider list, then rebuilds the pager with no pages. Because
     * maxLimit becomes null the hint is left as is, and the emptied text turns the confirm button
     * off through the watcher.
     */
    private void clearInputs() {
        rateView.setText("");
        amountEdit.setText("");
        rate = null;
        updateTextView.setText("");
        minAmount = 0;
        maxAmount = 0;
        minimalLimit = null;
        maxLimit = null;
        balanceView.setText("");
        providers.clear();
        selectedIndex = 0;
        populatePager();
    }

    /**
     * Asks for providers matching level, direction and currency pair. A response whose
     * "data.resultset" parses to a non-empty list shows the data area and rebuilds the pager; an
     * empty list or any parse failure shows the empty-supplier state. A failed request only closes
     * the loading dialog.
     */
    private void loadProviders() {
        String url = "https://otc-service.example/mixapp/otc/getproviders";
        Map<String, Object> params = new HashMap<>();
        params.put("apikey", AppSignUtil.appKey);
        params.put("phone", phone);
        params.put("country", 1);
        params.put("level", businessLevel);
        params.put("direction", tradeDirection);
        params.put("sourcecurrency", getSourceCurrency());
        params.put("targetcurrency", getTargetCurrency());
        params.put("signatureversion", "1.0");
        params.put("signaturemethod", "SHA256WithRSA");
        // The signature covers only the parameters put before this point; anything added to the
        // map later is sent but stays out of the signed query.
        String query = AppSignUtil.buildSignedQuery(params);
        String sign = AppSignUtil.signData(query.getBytes());
        params.put("sign", sign);
        String postInfo = new JSONObject(params).toString();
        LogUtils.logDebug("OTCBussinessRequest", postInfo);
        HttpClient.postJsonAsync(url, postInfo, new HttpClient.Callback() {
            @Override
            public void onFailure(okhttp3.Request call, IOException e) {
                progressDialog.dismiss();
            }

            @Override
            public void onSuccess(String result) throws Exception {
                LogUtils.logDebug("OTCBussinessResult", result);
                progressDialog.dismiss();
                providers.clear();
                try {
                    JSONObject object = new JSONObject(result);
                    JSONObject data = object.getJSONObject("data");
                    String resultSet = data.getString("resultset");
                    // The parsed list replaces the providers object rather than filling it, so
                    // code must read the field again instead of keeping an old reference.
                    providers = JsonUtils.parseList(resultSet, OTCCustomerBean.class);
                    if (providers.size() == 0) {
                        showSupplierEmpty();
                    } else {
                        hasDataLayout.setVisibility(View.VISIBLE);
                        populatePager();
                    }
                } catch (Exception e) {
                    showSupplierEmpty();
                }
            }
        });
    }

    /**
     * Fetches whether this phone counts as first-time on this device; the result decides, for
     * sells under the threshold, whether the code dialog comes before PIN or fingerprint.
     */
    private void checkDeviceFirstTime() {
        String url = "https://otc-service.example/mixapp/device/isfirsttime";
        Map<String, Object> params = new HashMap<>();
        params.put("apikey", AppSignUtil.appKey);
        params.put("phone", phone);
        params.put("signatureversion", "1.0");
        params.put("signaturemethod", "SHA256WithRSA");
        String query = AppSignUtil.buildSignedQuery(params);
        String sign = AppSignUtil.signData(query.getBytes());
        params.put("sign", sign);
        String paramsString = new JSONObject(params).toString();
        Log.d("DeviceStateReq", paramsString);
        HttpClient.postJsonAsync(url, paramsString, new HttpClient.Callback() {
            @Override
            public void onFailure(okhttp3.Request call, IOException e) {
            }

            @Override
            public void onSuccess(String result) throws Exception {
                JSONObject object = new JSONObject(result);
                isFirstTime = object.getBoolean("data");
            }
        });
    }

    /**
     * Always "alipay"; fetchPayment sends it as "paytype".
     */
    private String getPayType() {
        return "alipay";
    }

    /**
     * Receive-account fields for sell orders, filled by onResult, merged into the order after
     * signing and cleared by applyOrder.
     */
    private Map<String, Object> extraParams = new HashMap<String, Object>();

    /**
     * Amount the user gives. Buying gives CNY: the typed text in CNY mode, or quantity times rate
     * rounded up to 2 places, so "3" at "7.10" gives "21.30". Selling gives coin: in CNY mode CNY
     * divided by rate rounded up to scale, so "100" at "7.10" with scale 2 gives 14.09; in coin
     * mode the typed text.
     */
    private String getSourceAmount() {
        String sourceAmount;
        if (tradeDirection == 1) {
            if (amountMode == 1) {
                sourceAmount = amountEdit.getText().toString();
            } else {
                String amount = amountEdit.getText().toString();
                sourceAmount = new BigDecimal(amount).multiply(new BigDecimal(rate)).setScale(2, BigDecimal.ROUND_UP).toString();
            }
        } else {
            if (amountMode == 1) {
                String amount = amountEdit.getText().toString();
                sourceAmount = new BigDecimal(amount).divide(new BigDecimal(rate), scale, BigDecimal.ROUND_UP).toString();
            } else {
                sourceAmount = amountEdit.getText().toString();
            }
        }
        return sourceAmount;
    }

    /**
     * Buying pays CNY for the coin, so the source is "cny"; selling pays the lowercase coin.
     */
    private String getSourceCurrency() {
        return tradeDirection == 1 ? "cny" : coinType.toLowerCase();
    }

    /**
     * Amount the user receives. Buying: in CNY mode CNY divided by rate rounded down to scale, so
     * "100" at "7.10" gives 14.08; in coin mode the typed text. Selling: in CNY mode the typed
     * text; in coin mode quantity times rate rounded up to scale, so "3" at "7.10" with scale 6
     * gives "21.300000".
     */
    private String getTargetAmount() {
        String amount = amountEdit.getText().toString();
        String targetAmount;
        if (tradeDirection == 1) {
            if (amountMode == 1) {
                targetAmount = new BigDecimal(amount).divide(new BigDecimal(rate), scale, BigDecimal.ROUND_DOWN).toString();
            } else {
                targetAmount = amount;
            }
        } else {
            if (amountMode == 1) {
                targetAmount = amount;
            } else {
                targetAmount = new BigDecimal(amount).multiply(new BigDecimal(rate)).setScale(scale, BigDecimal.ROUND_UP).toString();
            }
        }
        return targetAmount;
    }

    private String getTargetCurrency() {
        return tradeDirection == 1 ? coinType.toLowerCase() : "cny";
    }

    /**
     * Until a threshold arrives, and whenever the request fails, the value stays "0", so any
     * non-negative amount counts as reaching it and the sell always goes through the code dialog.
     */
    private void loadWithdrawThreshold() {
        withdrawThreshold = "0";//先为0
        String url = "https://otc-service.example/mixapp/risk/askedvolume";
        Map<String, Object> params = new HashMap<>();
        params.put("apikey", AppSignUtil.appKey);
        params.put("withdrawtype", 3);
        params.put("coin", coinType.toLowerCase());
        params.put("phone", phone);
        params.put("signatureversion", "1.0");
        params.put("signaturemethod", "SHA256WithRSA");
        String query = AppSignUtil.buildSignedQuery(params);
        String sign = AppSignUtil.signData(query.getBytes());
        params.put("sign", sign);
        String postInfo = new JSONObject(params).toString();
        LogUtils.logDebug("OTCThredholdReq", postInfo);
        HttpClient.postJsonAsync(url, postInfo, new HttpClient.Callback() {
            @Override
            public void onFailure(okhttp3.Request call, IOException e) {
            }

            @Override
            public void onSuccess(String result) throws Exception {
                LogUtils.logDebug("OTCThredholdRes", result);
                JSONObject object = new JSONObject(result);
                withdrawThreshold = object.getString("data");
            }
        });
    }

    /**
     * Both directions ask for limits in "cny", with type 3 when buying and 2 when selling; the
     * response "data" supplies minimal and maximum, and the hint is redrawn since maxLimit
     * changed.
     */
    private void loadUserLimitation() {
        String url = "https://otc-service.example/mixapp/api/user/limitation";
        Map<String, Object> params = new HashMap<>();
        params.put("phone", phone);
        if (tradeDirection == 1) {
            params.put("type", 3);
            params.put("coin", "cny");
        } else {
            params.put("type", 2);
            params.put("coin", "cny");
        }
        params.put("apikey", AppSignUtil.appKey);
        params.put("signatureversion", "1.0");
        params.put("signaturemethod", "SHA256WithRSA");
        String query = AppSignUtil.buildSignedQuery(params);
        String sign = AppSignUtil.signData(query.getBytes());
        params.put("sign", sign);
        String postInfo = new JSONObject(params).toString();
        LogUtils.logDebug("OTCUserLimitation", postInfo);
        HttpClient.postJsonAsync(url, postInfo, new HttpClient.Callback() {
            @Override
            public void onFailure(okhttp3.Request call, IOException e) {

            }

            @Override
            public void onSuccess(String result) throws Exception {
                LogUtils.logDebug("OTCUserLimitationRes", result);
                JSONObject object = new JSONObject(result);
                object = object.getJSONObject("data");
                minimalLimit = object.getString("minimal");
                maxLimit = object.getString("maximum");
                updateLimitHint();
            }
        });
    }

    /**
     * Shows the account chooser whenever the request succeeds, even if parsing fails and the
     * adapter gets a null list; a choice in the adapter calls onResult with the account.
     */
    private void loadReceiveAccounts() {
        progressDialog.show();
        String url = "https://otc-service.example/mixapp/otc/getuseraccounts";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("apikey", AppSignUtil.appKey);
        params.put("phone", phone);
        params.put("signatureversion", "1.0");
        params.put("signaturemethod", "SHA256WithRSA");
        String query = AppSignUtil.buildSignedQuery(params);
        LogUtils.logDebug("UserReceiveAccountRequ", query);
        params.put("sign", AppSignUtil.signData(query.getBytes()));
        String postInfo = new JSONObject(params).toString();
        LogUtils.logDebug("ReceiveAccountRequ", postInfo);
        HttpClient.postJsonAsync(url, postInfo, new HttpClient.Callback() {
            @Override
            public void onFailure(okhttp3.Request call, IOException e) {
                progressDialog.dismiss();
            }

            @Override
            public void onSuccess(String result) throws Exception {
                LogUtils.logDebug("ReceiveAccountResult", result);
                progressDialog.dismiss();
                List<ReceiveAccountBean> accounts = null;
                try {
                    accounts = JsonUtils.parseType(result, new TypeReference<BaseBean<ReceiveAccountBean>>() {
                    }).getData();
                } catch (Exception e) {
                }
                choosePopup = new PayAndReceivePopup(getActivity());
                choosePopup.setTitle(getString(R.string.payment_type));
                ReceiveAccountAdapter adapter = new ReceiveAccountAdapter(getActivity());
                adapter.setCallback(OtcFragment.this::onResult);
                adapter.setFragmentManager(getChildFragmentManager());
                adapter.setAccounts(accounts);
                choosePopup.setAdapter(adapter);
                choosePopup.show();
            }
        });
    }

    /**
     * The response "data" is taken as a string map of balances and the balance text and button
     * state are redrawn; a failed request only logs.
     */
    private void loadWalletBalance() {
        String url = "https://otc-service.example/mixapp/offchain/balance";
        Map<String, Object> params = new HashMap<>();
        params.put("apikey", AppSignUtil.appKey);
        params.put("activityid", 2);
        params.put("phone", phone);
        params.put("btype", 1);
        params.put("charge", 0);
        params.put("signatureversion", "1.0");
        params.put("signaturemethod", "SHA256WithRSA");
        String query = AppSignUtil.buildSignedQuery(params);
        String sign = AppSignUtil.signData(query.getBytes());
        params.put("sign", sign);
        String postInfo = new JSONObject(params).toString();
        LogUtils.logDebug("WalletBalanceParams", postInfo);
        HttpClient.postJsonAsync(url, postInfo, new HttpClient.Callback() {
            @Override
            public void onFailure(okhttp3.Request call, IOException e) {
                LogUtils.logDebug("WalletBalanceFail", "shibai");
            }

            @Override
            public void onSuccess(String result) throws Exception {
                LogUtils.logDebug("WalletBalanceResult", result);
                Map<String, Object> map = JsonUtils.parseMap(result);
                balanceMap = (Map<String, String>) map.get("data");
                updateBalanceText();
            }
        });
    }

    /**
     * Sets defaults for a fresh screen: USDT with 2 places, buying, level 1, coin mode and a
     * 300000 ms countdown ticking each second. The log line runs before these defaults, so for the
     * static fields it shows what an earlier instance left behind.
     */
    private void initData() {
        phone = PrefsHelper.getInstance().getString("PHONE");
        providers = new ArrayList<>();
        progressDialog = new LoadingDialog(getActivity());

        countdownTimer = new RefreshCountdown(5 * 60 * 1000, 1000);
        // The first tab's text carries a "-ERC20" suffix that onTabSelected strips off to get
        // coinType "USDT".
        tabLayout.addTab(tabLayout.newTab().setText("USDT-ERC20"));
        tabLayout.addTab(tabLayout.newTab().setText("BTC"));
        tabLayout.addTab(tabLayout.newTab().setText("ETH"));

        LogUtils.logDebug("OTCInitData", "数量type=" + amountMode + ",coinType=" + coinType + "," + "买卖opreateType=" + tradeDirection + "大宗," + "businessType=" + businessLevel);
        amountMode = 0;
        changeTypeView.setVisibility(View.GONE);
        coinType = "USDT";

        scale = 2;

        tradeDirection = 1;
        businessLevel = 1;//OTC商户
        amountTypeView.setText("CNY");
        hasDataLayout.setVisibility(View.GONE);
    }

    private void bindListeners() {
        buyTab.setOnClickListener(this);
        saleTab.setOnClickListener(this);
        orderLayout.setOnClickListener(this);
        businessValueView.setOnClickListener(this);
        changeTypeView.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        amountAllView.setOnClickListener(this);
        promoKeyView.setOnClickListener(this);
        tabLayout.addOnTabSelectedListener(new XTabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(XTabLayout.Tab tab) {
                // A tab change resets the page index and text, clears all inputs and, when online,
                // reloads providers and limits for the new coin, plus the threshold when selling.
                // Offline it closes the loading dialog and shows the no-network state without
                // clearing.
                progressDialog.show();
                selectedIndex = 0;
                amountEdit.setText("");
                if (!NetworkUtils.isNetworkAvailable()) {
                    progressDialog.dismiss();
                    showNoNetwork();
                    return;
                } else {
                    showSupplierEmpty();
                    clearInputs();
                }
                // Position 0 is USDT with 2 decimal places; BTC and ETH use 6.
                if (tab.getPosition() == 0) {
                    scale = 2;
                } else {
                    scale = 6;
                }
                coinType = tab.getText().toString().replace("-ERC20", "");
                if (countdownTimer != null) {
                    countdownTimer.cancel();
                }
                // The refresh period is 5 minutes for the first tab and 30 seconds for the others.
                if (tabLayout.getSelectedTabPosition() == 0) {
                    countdownTimer = new RefreshCountdown(5 * 60 * 1000, 1000);
                } else {
                    countdownTimer = new RefreshCountdown(30 * 1000, 1000);
                }
                if (amountMode == 1) {
                    amountTypeView.setText("CNY");
                } else {
                    amountTypeView.setText(coinType);
                }
                // The new timer has not started yet; setRate starts it once a provider's rate is
                // applied.
                if (countdownTimer != null) {
                    countdownTimer.cancel();
                }
                loadProviders();
                loadUserLimitation();
                if (tradeDirection == 0) {
                    loadWithdrawThreshold();
                }
            }

            @Override
            public void onTabUnselected(XTabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(XTabLayout.Tab tab) {

            }
        });
        amountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) { //判断限额之内和余额之内，在按钮的登录选择出来
                String amountStr = s.toString();
                double amount = 0;
                try {
                    //由于保护这数值的输入
                    String patternString = "^(0[0-9]+)"; //要求不能0开头
                    Pattern pattern = Pattern.compile(patternString);
                    Matcher matcher = pattern.matcher(amountStr);
                    // A leading zero followed by digits is dropped one at a time: "007" becomes
                    // "07" and then "7", while "0.5" does not match and goes on.
                    if (matcher.find()) {
                        String substring = amountStr.substring(1);
                        amountEdit.setText(substring);
                        amountEdit.setSelection(substring.length());
                        return;
                    }
                    new BigDecimal(amountStr);//先进行是否为数字的判断
                    int point = 6;
                    // CNY amounts and USDT quantities allow 2 decimals, BTC and ETH quantities 6;
                    // one extra digit is cut per pass, so typing "1.234" in CNY mode leaves
                    // "1.23".
                    if (amountMode == 1 || TextUtils.equals("USDT", coinType)) {
                        point = 2;
                    }
                    if (amountStr.contains(".")) {
                        String subAfterPoint = amountStr.substring(amountStr.indexOf(".") + 1);
                        if (subAfterPoint.length() > point) {
                            amountStr = amountStr.substring(0, amountStr.length() - 1);
                            amountEdit.setText(amountStr);
                            amountEdit.setSelection(amountStr.length());
                            return;
                        }
                    }

                    amount = Double.parseDouble(amountStr);
                } catch (Exception e) { //输入非数字,则去掉最后一位
                    // Text that is not a number loses its last character, so "12a" becomes "12"
                    // and "." becomes empty; empty text only turns the button off.
                    if (!TextUtils.isEmpty(amountStr)) {
                        try {
                            amountStr = amountStr.substring(0, amountStr.length() - 1);
                            amountEdit.setText(amountStr);
                            amountEdit.setSelection(amountStr.length());
                        } catch (Exception e2) {
                        }
                    } else {
                        confirmButton.setSelected(false);
                    }
                    return;
                }

                try {
                    // The upper bound is maxLimit in CNY mode and maxLimit divided by rate in coin
                    // mode; a null maxLimit or rate throws and leaves the button as it was.
                    double maxAllowed = Double.parseDouble(maxLimit);
                    if (amountMode != 1) {
                        maxAllowed = new BigDecimal(maxLimit).divide(new BigDecimal(rate), scale, BigDecimal.ROUND_DOWN).doubleValue();
                    }
                    if (amount < minAmount || amount > maxAllowed) {
                        confirmButton.setSelected(false);
                    } else {
                        // Selling also needs the balance to cover the amount; while balanceMap is
                        // null the button keeps its previous state.
                        if (tradeDirection == 0) {//卖出时判断余额
                            if (balanceMap != null) {
                                String typeKey = coinType.toLowerCase();
                                if (TextUtils.equals("USDT", coinType)) {
                                    typeKey += "2";
                                }
                                String balance = balanceMap.get(typeKey);
                                balance = new BigDecimal(balance).setScale(scale, BigDecimal.ROUND_DOWN).toString();
                                if (amountMode == 1) {
                                    // In CNY mode the coin balance is first converted at the rate:
                                    // 12.34 at "7.10" gives 87.61, so typing 87.62 turns the
                                    // button off.
                                    balance = new BigDecimal(balance).multiply(new BigDecimal(rate)).setScale(2, BigDecimal.ROUND_DOWN).toString();
                                    if (new BigDecimal(balance).subtract(new BigDecimal(s.toString())).floatValue() >= 0) {
                                        confirmButton.setSelected(true);
                                    } else {
                                        confirmButton.setSelected(false);
                                    }
                                } else {
                                    if (new BigDecimal(balance).subtract(new BigDecimal(s.toString())).floatValue() >= 0) {
                                        confirmButton.setSelected(true);
                                    } else {
                                        confirmButton.setSelected(false);
                                    }
                                }
                            }
                        } else {
                            // Buying needs only the range check, since no balance is read for it.
                            confirmButton.setSelected(true);
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // Copies the chosen provider's rate, promo flag and limits. Buying reads target limits
            // in coin mode and source limits in CNY mode, selling the reverse, so the bounds are
            // always in the unit being typed.
            @Override
            public void onPageSelected(int position) {
                try {
                    if (providers.size() == 0) {
                        return;
                    }
                    selectedIndex = position;
                    OTCCustomerBean bean = providers.get(position);
                    // This local shadows the rate field; setRate stores it in the field and
                    // restarts the countdown.
                    String rate = bean.getRate();
                    int hasCoupon = bean.getHascoupon();
                    setPromoVisible(hasCoupon);
                    setRate(rate);

                    if (tradeDirection == 1) {
                        if (amountMode == 0) {
                            minAmount = new BigDecimal(bean.getTargetminamount()).doubleValue();
                            maxAmount = new BigDecimal(bean.getTargetmaxamount()).doubleValue();
                        }
                        if (amountMode == 1) {
                            minAmount = new BigDecimal(bean.getSourceminamount()).doubleValue();
                            maxAmount = new BigDecimal(bean.getSourcemaxamount()).doubleValue();
                        }
                    } else {
                        if (amountMode == 0) {
                            minAmount = new BigDecimal(bean.getSourceminamount()).doubleValue();
                            maxAmount = new BigDecimal(bean.getSourcemaxamount()).doubleValue();
                        }
                        if (amountMode == 1) {
                            minAmount = new BigDecimal(bean.getTargetminamount()).doubleValue();
                            maxAmount = new BigDecimal(bean.getTargetmaxamount()).doubleValue();
                        }
                    }
                    updateLimitHint();
                    // Pages are found by an Integer tag equal to their index and marked selected
                    // or not; pages not found are skipped.
                    for (int i = 0; i < providers.size(); i++) {
                        View pageView = viewPager.findViewWithTag(i);
                        if (pageView == null) {
                            continue;
                        }
                        if (position == i) {
                            pageView.setSelected(true);
                        } else {
                            pageView.setSelected(false);
                        }
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Builds and sends the order. Selling adds captcha, token and action 0; provider, rate,
     * currencies, both amounts, phone and invite code are signed, while activityid, payment and
     * the account fields are added after the signature. Code 1 leads a buy to fetchPayment with
     * the loading dialog still open and a sell to the success screen.
     */
    private void applyOrder() {
        progressDialog.show();
        PrefsHelper helper = PrefsHelper.getInstance();
        String url = "https://otc-service.example/mixapp/otc/applyorder";
        Map<String, Object> params = new HashMap<>();
        params.put("apikey", AppSignUtil.appKey);
        if (tradeDirection == 0) {
            params.put("captcha", captcha);
            params.put("token", token);
            params.put("action", 0);
        }
        params.put("country", 1);
        // The provider is read from the pager's current page, which populatePager keeps at
        // selectedIndex; fetchPayment reads the same page.
        params.put("bizid", providers.get(viewPager.getCurrentItem()).getBizid());
        params.put("direction", tradeDirection);
        params.put("rate", rate);
        params.put("sourcecurrency", getSourceCurrency());
        params.put("targetcurrency", getTargetCurrency());
        params.put("sourceamount", getSourceAmount());
        params.put("targetamount", getTargetAmount());
        params.put("phone", helper.getString("PHONE"));
        params.put("invitecode", promoValueView.getText().toString());
        params.put("signatureversion", "1.0");
        params.put("signaturemethod", "SHA256WithRSA");
        String query = AppSignUtil.buildSignedQuery(params);
        String sign = AppSignUtil.signData(query.getBytes());
        params.put("sign", sign);
        params.put("activityid", 2);
        params.put("payment", 1);
        if (tradeDirection == 0) {
            params.putAll(extraParams);
            extraParams.clear();
        }
        String postInfo = new JSONObject(params).toString();
        HttpClient.postJsonAsync(url, postInfo, new HttpClient.Callback() {
            @Override
            public void onFailure(okhttp3.Request call, IOException e) {
                progressDialog.dismiss();
            }

            @Override
            public void onSuccess(String result) throws Exception {
                LogUtils.logDebug("OTCApplyOrder", result);
                JSONObject object = new JSONObject(result);
                int code = object.getInt("code");
                if (code == 1) {
                    if (tradeDirection == 1) {
                        String orderId = object.getString("data");
                        fetchPayment(orderId);
                    } else {
                        progressDialog.dismiss();
                        startActivity(new Intent(getActivity(), OTCSaleSuccessActivity.class));
                    }
                } else {
                    progressDialog.dismiss();
                    // Error text comes from "msgCn" on a Chinese locale and "msg" otherwise; the
                    // one code 10040014 also reloads providers through resetAndRefresh.
                    if (LocaleUtils.isChinese(getActivity())) {
                        ToastUtils.showShort(object.getString("msgCn"));
                    } else {
                        ToastUtils.showShort(object.getString("msg"));
                    }
                    if (code == 10040014) {
                        resetAndRefresh();
                    }
                }
            }
        });
    }

    /**
     * Compares the raw typed text, in whatever unit amountMode shows, with the threshold: at
     * "500", "500" reaches it and "499.99" does not. Text or a threshold that does not parse
     * returns false.
     */
    private boolean reachesWithdrawThreshold() {
        try {
            if (new BigDecimal(amountEdit.getText().toString()).subtract(new BigDecimal(withdrawThreshold)).floatValue() >= 0) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Shows the balance, in CNY at the rate rounded down to 2 places in CNY mode or in coin at
     * scale otherwise, then sets the button from the balance alone; the range check lives in the
     * amount watcher. Empty text or a missing rate or key throws and leaves all as it was.
     */
    private void updateBalanceText() {
        try {
            //USDT余额对应的键为usdt2
            String typeKey = coinType.toLowerCase();
            if (TextUtils.equals("USDT", coinType)) {
                typeKey += "2";
            }
            String balance = balanceMap.get(typeKey);
            //bigNumber运算避免float不准
            balance = new BigDecimal(balance).setScale(scale, BigDecimal.ROUND_DOWN).toString();
            if (amountMode == 1) {
                balance = new BigDecimal(balance).multiply(new BigDecimal(rate)).setScale(2, BigDecimal.ROUND_DOWN).toString();
                balanceView.setText(getString(R.string.Balance) + " ¥" + balance);
            } else {
                balance = new BigDecimal(balance).setScale(scale, BigDecimal.ROUND_DOWN).toString();
                balanceView.setText(getString(R.string.Balance) + " " + balance + " " + coinType);
            }
            if (new BigDecimal(balance).subtract(new BigDecimal(amountEdit.getText().toString())).floatValue() >= 0) {
                confirmButton.setSelected(true);
            } else {
                confirmButton.setSelected(false);
            }
        } catch (Exception e) {
        }
    }

    /**
     * This rebuilds every provider page and sets a new adapter, then turns the pager back to the
     * page at selectedIndex. Rate, minimum and maximum come from the
     * provider at selectedIndex. The hint and balance text are refreshed afterwards, because both
     * depend on the rate just set.
     */
    private void populatePager() {
        try {
            if (providers == null) {
                return;
            }
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            String payment;
            List<View> views = new ArrayList<>();
            for (int i = 0; i < providers.size(); i++) {
                View view = inflater.inflate(R.layout.adapter_pager_otc, null);
                TextView businessNameIcon = view.findViewById(R.id.adapter_pager_otc_business_icon);
                TextView businessName = view.findViewById(R.id.adapter_pager_otc_business_name);
                TextView businessType = view.findViewById(R.id.adapter_pager_otc_business_type);
                TextView left = view.findViewById(R.id.adapter_pager_otc_left);
                TextView limited = view.findViewById(R.id.adapter_pager_otc_limited);
                OTCCustomerBean bean = providers.get(i);
                String name = bean.getName();
                if (!TextUtils.isEmpty(name)) {
                    // The first character of the provider name serves as its icon text; an empty
                    // name leaves both views blank.
                    businessNameIcon.setText(name.substring(0, 1));
                    businessName.setText(name);
                }
                if (bean.getLevel() == 1) {
                    businessType.setText(getString(R.string.Normal_business));
                } else {
                    businessType.setText(getString(R.string.Bulk_business));
                }
                // Buying shows the target maximum as the remaining coin, selling the source
                // maximum; the limit line shows coin limits in coin mode and CNY limits in CNY
                // mode.
                if (tradeDirection == 1) {
                    left.setText(getString(R.string.Remain) + " " + bean.getTargetmaxamount() + " " + coinType);
                    payment = getString(R.string.Limited) + " ";
                    if (amountMode == 0) {
                        payment = payment + bean.getTargetminamount() + " ~ " + bean.getTargetmaxamount() + " " + coinType;
                    } else {
                        payment = payment + bean.getSourceminamount() + " ~ " + bean.getSourcemaxamount() + " " + "CNY";
                    }
                    limited.setText(payment);
                    views.add(view);
                } else {
                    left.setText(getString(R.string.Remain) + " " + bean.getSourcemaxamount() + " " + coinType);
                    payment = getString(R.string.Limited) + " ";
                    if (amountMode == 0) {
                        payment = payment + bean.getSourceminamount() + " ~ " + new BigDecimal(bean.getSourcemaxamount()).toString() + " " + coinType;
                    } else {
                        payment = payment + bean.getTargetminamount() + " ~ " + new BigDecimal(bean.getTargetmaxamount()).toString() + " " + "CNY";
                    }
                    limited.setText(payment);
                    views.add(view);
                }
                // Only the page at selectedIndex feeds the rate, promo flag and bounds, picked by
                // the same direction and mode rules as onPageSelected.
                if (tradeDirection == 1) {
                    if (i == selectedIndex) {
                        setRate(bean.getRate() + "");
                        setPromoVisible(bean.getHascoupon());
                        if (amountMode == 0) {
                            minAmount = new BigDecimal(bean.getTargetminamount()).doubleValue();
                            maxAmount = new BigDecimal(bean.getTargetmaxamount()).doubleValue();
                        }
                        if (amountMode == 1) {
                            minAmount = new BigDecimal(bean.getSourceminamount()).doubleValue();
                            maxAmount = new BigDecimal(bean.getSourcemaxamount()).doubleValue();
                        }
                    }
                } else {
                    if (i == selectedIndex) {
                        setRate(bean.getRate() + "");
                        setPromoVisible(bean.getHascoupon());
                        if (amountMode == 0) {
                            minAmount = new BigDecimal(bean.getSourceminamount()).doubleValue();
                            maxAmount = new BigDecimal(bean.getSourcemaxamount()).doubleValue();
                        }
                        if (amountMode == 1) {
                            minAmount = new BigDecimal(bean.getTargetminamount()).doubleValue();
                            maxAmount = new BigDecimal(bean.getTargetmaxamount()).doubleValue();
                        }
                    }
                }
            }
            updateLimitHint();
            PagerViewAdapter adapter = new PagerViewAdapter();
            viewPager.setAdapter(adapter);
            adapter.setViews(views);
            // Turning back to selectedIndex keeps the shown page in line with the rate and limits
            // just read from it.
            viewPager.setCurrentItem(selectedIndex);
            updateBalanceText();
        } catch (Exception e) {
        }
    }

    /**
     * Buying starts in CNY mode, hides the fill-all button and reloads providers and limits; no
     * threshold or balance is fetched for this direction.
     */
    private void switchToBuy() {
        tradeDirection = 1;
        amountMode = 1;
        amountTypeView.setText("CNY");
        amountAllView.setVisibility(View.GONE);
        buyTab.setTextSize(21);
        saleTab.setTextSize(14);
        buyTab.setTextColor(getResources().getColor(R.color.text_color_ly));
        saleTab.setTextColor(getResources().getColor(R.color.text_gray_color_ly));
        amountLabel.setText(getString(R.string.buy_amount));
        changeTypeView.setText(getString(R.string.order_by_quantity));
        confirmButton.setText(getString(R.string.Buy));

        if (countdownTimer != null) {
            countdownTimer.cancel();
        }

        progressDialog.show();
        loadProviders();
        loadUserLimitation();
    }

    /**
     * Asks for payment details of a placed buy order on the current provider page. The "data.msg"
     * text picks the mode: a QR-payment URL prefix gives 2, an open-API gateway URL prefix gives
     * 1, text starting with "<html" gives 3, and anything else is an SDK order string with mode 0.
     */
    private void fetchPayment(final String orderId) {
        String url = "https://otc-service.example/otcdev/api/pay/v1/getpayment";
        Map<String, Object> params = new HashMap<>();
        // This request uses OtcSignUtil and its own api key, unlike the other calls, which use
        // AppSignUtil.
        params.put("apikey", OtcSignUtil.apiKey);
        params.put("paytype", getPayType());
        params.put("to", "");
        params.put("orderId", orderId);
        params.put("devicetype", "android");
        params.put("signatureversion", "1.0");
        params.put("signaturemethod", "SHA256WithRSA");
        params.put("bizid", providers.get(viewPager.getCurrentItem()).getBizid());
        String query = OtcSignUtil.buildQueryString(params);
        String sign = OtcSignUtil.signRsa(query.getBytes());
        params.put("sign", sign);
        JSONObject object = new JSONObject(params);
        String paramsStr = object.toString();

        LogUtils.logDebug("OTCGetPaymentRequest", paramsStr);
        HttpClient.postJsonAsync(url, paramsStr, new HttpClient.Callback() {
            @Override
            public void onFailure(okhttp3.Request call, IOException e) {
                // The loading dialog left open by applyOrder is closed on both failure and
                // success.
                progressDialog.dismiss();
                ToastUtils.showShortSafe(R.string.failure);
            }

            @Override
            public void onSuccess(String result) throws Exception {
                LogUtils.logDebug("OTCGetPaymentResult", result);
                progressDialog.dismiss();
                JSONObject object = new JSONObject(result);
                int code = object.getInt("code");

                if (code == 1) {
                    JSONObject data = object.getJSONObject("data");
                    String msg = data.getString("msg");

                    if (msg.startsWith("https://qr.alipay.com")) {
                        paymentChannel = 2;
                        showWebPayment(msg);
                    } else if (msg.startsWith("https://openapi.alipay.com/")) {
                        paymentChannel = 1;
                        showWebPayment(msg);
                    } else if (msg.startsWith("<html")) {//html
                        paymentChannel = 3;
                        showWebPayment(msg);
                    } else {
                        paymentChannel = 0;
                        payWithSdk(msg);
                    }
                } else {
                    if (LocaleUtils.isChinese(getActivity())) {
                        ToastUtils.showShort(object.getString("msgCn"));
                    } else {
                        ToastUtils.showShort(object.getString("msg"));
                    }
                }
            }
        });
    }

    /**
     * Each new rate restarts the countdown, so the refresh period counts from the last rate shown;
     * the timer field must already exist, as initData and onTabSelected ensure.
     */
    private void setRate(String result) {
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        rate = result;
        rateView.setText("¥" + result + " / " + coinType);
        countdownTimer.start();
    }

    /**
     * payV2 returns its result map only when payment ends, so it runs on a new thread; the
     * "resultStatus" entry then goes to resultHandler for the result screen.
     */
    private void payWithSdk(final String msg) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(getActivity());
                Map<String, String> result = alipay.payV2(msg, false);
                for (String s : result.keySet()) {
                    LogUtils.logDebug("OTCPayResult" + s + "   value= " + result.get(s));
                }
                String resultStatus = result.get("resultStatus");
                Message message = Message.obtain();
                message.obj = resultStatus;
                resultHandler.sendMessage(message);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Selling starts in CNY mode, shows the fill-all button and balance, and reloads balance,
     * providers, limits and withdraw threshold. Any exception in this sequence is swallowed, so
     * later steps may not run.
     */
    public void switchToSell() {
        LogUtils.logDebug("ccccccccccccccc", "sale");
        try {
            tradeDirection = 0;
            amountMode = 1;
            amountTypeView.setText("CNY");
            amountAllView.setVisibility(View.VISIBLE);
            buyTab.setTextSize(14);
            saleTab.setTextSize(21);
            balanceView.setVisibility(View.VISIBLE);
            balanceMap = null;
            loadWalletBalance();
            buyTab.setTextColor(getResources().getColor(R.color.text_gray_color_ly));
            saleTab.setTextColor(getResources().getColor(R.color.text_color_ly));
            amountLabel.setText(getString(R.string.Sale_amount));
            changeTypeView.setText(getString(R.string.sale_by_quantity));
            confirmButton.setText(getString(R.string.Sale));

            if (countdownTimer != null) {
                countdownTimer.cancel();
            }

            progressDialog.show();
            loadProviders();
            loadUserLimitation();
            loadWithdrawThreshold();

            UserInfoUploader.getInstance().uploadInfo("sell");
        } catch (Exception e) {

        }
    }

    /**
     * Applies the buy and sell flags from MyApp on each resume. With buying disabled it forces
     * sell in CNY mode and hides the buy tab; otherwise the sell tab follows its flag and the
     * labels follow the current direction. With both disabled it falls back to buy in CNY mode. It
     * then reloads providers, limits and the first-time flag.
     */
    public void refreshView() {
        try {
            if (MyApp.otcBuyEnabled || MyApp.otcSellEnabled) {
                if (!MyApp.otcBuyEnabled) {//不显示购买直接显示卖出，并隐藏切换
                    tradeDirection = 0;
                    amountMode = 1;
                    buyTab.setVisibility(View.GONE);
                    saleTab.setVisibility(View.VISIBLE);
                    amountAllView.setVisibility(View.VISIBLE);
                    buyTab.setTextSize(14);
                    saleTab.setTextSize(21);
                    buyTab.setTextColor(getResources().getColor(R.color.text_gray_color_ly));
                    saleTab.setTextColor(getResources().getColor(R.color.text_color_ly));
                    amountLabel.setText(getString(R.string.Sale_amount));
                    changeTypeView.setText(getString(R.string.sale_by_quantity));
                    confirmButton.setText(getString(R.string.Sale));
                    balanceView.setVisibility(View.VISIBLE);
                    balanceMap = null;
                    loadWalletBalance();
                } else {
                    buyTab.setVisibility(View.VISIBLE);
                    if (!MyApp.otcSellEnabled) {
                        saleTab.setVisibility(View.GONE);
                    } else {
                        saleTab.setVisibility(View.VISIBLE);
                    }
                    if (tradeDirection == 1) {
                        amountAllView.setVisibility(View.GONE);
                        buyTab.setTextSize(21);
                        saleTab.setTextSize(14);
                        buyTab.setTextColor(getResources().getColor(R.color.text_color_ly));
                        saleTab.setTextColor(getResources().getColor(R.color.text_gray_color_ly));
                        amountLabel.setText(getString(R.string.buy_quantity));
                        changeTypeView.setText(getString(R.string.order_by_quantity));
                        confirmButton.setText(getString(R.string.Buy));
                    } else {
                        amountAllView.setVisibility(View.VISIBLE);
                        buyTab.setTextSize(14);
                        saleTab.setTextSize(21);
                        buyTab.setTextColor(getResources().getColor(R.color.text_gray_color_ly));
                        saleTab.setTextColor(getResources().getColor(R.color.text_color_ly));
                        amountLabel.setText(getString(R.string.Sale_amount));
                        changeTypeView.setText(getString(R.string.sale_by_quantity));
                        confirmButton.setText(getString(R.string.Sale));
                    }
                }
                showSupplierEmpty();
            } else {
                showSupplierEmpty();
                tradeDirection = 1;
                amountMode = 1;
            }
            if (amountMode == 1) {
                amountTypeView.setText("CNY");
            } else {
                amountTypeView.setText(coinType);
            }
            // The loading dialog is shown only when the page is visible, but the loads run either
            // way.
            if (getUserVisibleHint()) {
                progressDialog.show();
            }
            loadProviders();
            loadUserLimitation();
            checkDeviceFirstTime();
        } catch (Exception e) {
        }
    }

    /**
     * Derives the coin and CNY pair for the confirmation. In CNY mode coin is CNY divided by rate
     * at scale, rounded up when selling and down when buying: 100 at "7.10" gives 14.09 or 14.08.
     * In coin mode CNY is quantity times rate at 2 places, down when selling and up when buying,
     * then formatted. Any failure leaves "0" and empty.
     */
    private void showConfirmDialog(int verifyType) {
        String coin = "0";
        String cny = "";
        try {
            if (amountMode == 1) {
                cny = amountEdit.getText().toString();
                if (tradeDirection == 0) {
                    coin = new BigDecimal(cny).divide(new BigDecimal(rate), scale, BigDecimal.ROUND_UP).toString();
                } else {
                    coin = new BigDecimal(cny).divide(new BigDecimal(rate), scale, BigDecimal.ROUND_DOWN).toString();
                }
            } else {
                coin = amountEdit.getText().toString();
                if (!TextUtils.isEmpty(rate)) {
                    if (tradeDirection == 0) {
                        cny = new BigDecimal(coin).multiply(new BigDecimal(rate)).setScale(2, BigDecimal.ROUND_DOWN).toString();
                    } else {
                        cny = new BigDecimal(coin).multiply(new BigDecimal(rate)).setScale(2, BigDecimal.ROUND_UP).toString();
                    }
                    cny = CoinUtils.formatOptionalDecimals(cny);
                }
            }
        } catch (Exception e) {
        }
        confirmDialog = new OtcConfirmPopup(getActivity(), this, verifyType);
        confirmDialog.show(rateView.getText().toString(), coin + " " + coinType, "¥" + cny);
        // verifyType 2 marks the sell confirmation, which also reports the second-confirmation
        // step.
        if (verifyType == 2) {
            UserInfoUploader.getInstance().uploadInfo("sell_Second confirmation");
        }
    }

    /**
     * Runs the same range and sell balance checks as the amount watcher but only shows a toast for
     * the first failing one; parse errors show nothing.
     */
    private void checkAmountAndWarn() {
        String amount = amountEdit.getText().toString();
        try {
            double amountValue = Double.parseDouble(amount);
            double maxAllowed = Double.parseDouble(maxLimit);
            if (amountMode != 1) {
                maxAllowed = new BigDecimal(maxLimit).divide(new BigDecimal(rate), scale, BigDecimal.ROUND_DOWN).doubleValue();
            }
            if (amountValue < minAmount || amountValue > maxAllowed) {
                ToastUtils.showShortSafe(R.string.Over_limited);
            } else {//卖出时判断余额
                if (tradeDirection == 0) {
                    if (balanceMap != null) {
                        String typeKey = coinType.toLowerCase();
                        if (TextUtils.equals("USDT", coinType)) {
                            typeKey += "2";
                        }
                        String balance = balanceMap.get(typeKey);
                        balance = new BigDecimal(balance).setScale(scale, BigDecimal.ROUND_DOWN).toString();
                        if (amountMode == 1) {
                            balance = new BigDecimal(balance).multiply(new BigDecimal(rate)).setScale(2, BigDecimal.ROUND_DOWN).toString();
                            if (new BigDecimal(balance).subtract(new BigDecimal(amount)).floatValue() < 0) {
                                ToastUtils.showShortSafe(R.string.balance_not_enough);
                            }
                        } else {
                            if (new BigDecimal(balance).subtract(new BigDecimal(amount)).floatValue() < 0) {
                                ToastUtils.showShortSafe(R.string.balance_not_enough);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * A hascoupon value of 1 hides the invite-code row; any other value shows it.
     */
    private void setPromoVisible(int hasCoupon) {
        if (hasCoupon == 1) {
            promoKeyView.setVisibility(View.GONE);
            promoValueView.setVisibility(View.GONE);
        } else {
            promoKeyView.setVisibility(View.VISIBLE);
            promoValueView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs the refresh cycle: onFinish reloads providers, the loaded list rebuilds the pager, and
     * setRate for the selected provider starts the timer again.
     */
    class RefreshCountdown extends CountDownTimer {
        public RefreshCountdown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            loadProviders();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            try {
                // Seconds are truncated, so 299999 ms left shows 299; if the text cannot be set,
                // for example without an attached context, the timer stops itself.
                updateTextView.setText(millisUntilFinished / 1000 + getString(R.string.Refresh_exchange_after_seconds));
            } catch (Exception e) {
                countdownTimer.cancel();
            }
        }
    }

    /**
     * Each call builds a new AgentWeb in the web container with the shared webViewClient. Mode 3
     * loads the HTML text with no base URL; the other modes load the message as a URL.
     */
    private void showWebPayment(String msg) {
        agentWeb = AgentWeb.with(this)
                .setAgentWebParent(webContainer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))//传入AgentWeb的父控件。
                .useDefaultIndicator(0xFFFE7B32)// 使用默认进度条
                .setWebViewClient(webViewClient)// WebViewClient ， 与 WebView 使用一致 ，但是请勿获取WebView调用setWebViewClient(xx)方法了,会覆盖AgentWeb DefaultWebClient,同时相应的中间件也会失效。
                .createAgentWeb()
                .ready()
                .get();
        if (paymentChannel == 3) {
            agentWeb.getUrlLoader().loadDataWithBaseURL(null, msg, "text/html", "utf-8", null);
        } else {
            agentWeb.getUrlLoader().loadUrl(msg);
        }
    }

    private void bindViews(View view) {
        buyTab = view.findViewById(R.id.fragment_otc_buy_tv);
        saleTab = view.findViewById(R.id.fragment_otc_sale_tv);
        orderLayout = view.findViewById(R.id.fragment_otc_order_tv);
        confirmButton = view.findViewById(R.id.fragment_otc_sure_tv);
        businessValueView = view.findViewById(R.id.fragment_otc_business_value);
        businessKeyView = view.findViewById(R.id.fragment_otc_business_key);
        amountTypeView = view.findViewById(R.id.fragment_otc_amount_type);
        changeTypeView = view.findViewById(R.id.fragment_otc_change_type_tv);
        updateTextView = view.findViewById(R.id.fragment_otc_update_tv);
        amountEdit = view.findViewById(R.id.fragment_otc_amount_edit);
        rateView = view.findViewById(R.id.fragment_otc_rate_value);
        tabLayout = view.findViewById(R.id.fragment_otc_tablayout);
        viewPager = view.findViewById(R.id.fragment_otc_viewpager);

        amountLabel = view.findViewById(R.id.fragment_otc_amount_key);
        amountAllView = view.findViewById(R.id.fragment_otc_amount_all);

        hasDataLayout = view.findViewById(R.id.fragment_otc_has_data);
        balanceView = view.findViewById(R.id.fragment_otc_balance_tv);

        stateIcon = view.findViewById(R.id.fragment_otc_state_icon);
        stateContent = view.findViewById(R.id.fragment_otc_state_content);

        promoKeyView = view.findViewById(R.id.fragment_otc_promo_code_key);
        promoValueView = view.findViewById(R.id.fragment_otc_promo_code_value);
        webContainer = view.findViewById(R.id.fragment_otc_web);
    }

    /**
     * Switches between CNY and coin entry, clears the text and updates labels, then rebuilds the
     * pager so the limits, hint and balance use the new unit.
     */
    private void toggleAmountType() {
        amountEdit.setText("");
        if (amountMode == 0) {
            amountMode = 1;
            amountTypeView.setText("CNY");
            if (tradeDirection == 1) {
                amountLabel.setText(getString(R.string.buy_amount));
                changeTypeView.setText(getString(R.string.order_by_quantity));
            } else {
                amountLabel.setText(getString(R.string.Sale_amount));
                changeTypeView.setText(getString(R.string.sale_by_quantity));
            }
        } else {
            amountMode = 0;
            amountTypeView.setText(coinType);
            if (tradeDirection == 1) {
                amountLabel.setText(getString(R.string.buy_quantity));
                changeTypeView.setText(getString(R.string.order_by_amount));
            } else {
                amountLabel.setText(getString(R.string.Sale_quantity));
                changeTypeView.setText(getString(R.string.sale_by_amount));
            }
        }
        populatePager();
    }

    @Override
    public void onCode(String code) {
        captcha = code;
        verifyIdentity();
    }

    @Override
    public void onMessage(String message) {
        if (TextUtils.isEmpty(message)) {
            promoKeyView.setText(R.string.Input_promo_code);
        } else {
            promoKeyView.setText(getString(R.string.Modify_promo_code));
        }
        promoValueView.setText(message);
    }

    @Override
    public void onFailed(String errCode) {
        PinDialog dialog = new PinDialog(getActivity(), this);
        dialog.show();
    }

    /**
     * Selects the tab for "BTC", "ETH" or "USDT" and ignores other values; an exception, such as
     * calling before the tabs exist, is swallowed.
     */
    public void selectTabByCoin(String coin) {
        try {
            if (TextUtils.equals("BTC", coin)) {
                tabLayout.getTabAt(1).select();
            } else if (TextUtils.equals("ETH", coin)) {
                tabLayout.getTabAt(2).select();
            } else if (TextUtils.equals("USDT", coin)) {
                tabLayout.getTabAt(0).select();
            }
        } catch (Exception e) {
        }
    }
}
