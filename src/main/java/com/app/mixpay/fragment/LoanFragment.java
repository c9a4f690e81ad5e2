/*
 * Drives a collateral loan form. The user picks a currency pair, a term and a pledge ratio, then
 * types either the loan amount or the pledge amount, and the other amount is fetched from the
 * server. Each request is a signed JSON POST: the pair list seeds selectedPair, which triggers the
 * exchange-rate, term and pledge-ratio loads, and those in turn trigger the annual-rate and
 * due-amount lookups. Shared fields such as the ids, exchangeRate, freeBalance and interestRate
 * carry results between callbacks. The selected state of the loan button gates navigation to the
 * confirmation screen.
 */
package com.app.mixpay.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.TypeReference;
import com.app.mixpay.R;
import com.app.mixpay.adapter.LoanPairAdapter;
import com.app.mixpay.adapter.LoanTermAdapter;
import com.app.mixpay.adapter.PledgeRateAdapter;
import com.app.mixpay.beans.BaseBean;
import com.app.mixpay.beans.LoanPairBean;
import com.app.mixpay.beans.LoanTermBean;
import com.app.mixpay.beans.PledgeRateBean;
import com.app.mixpay.dialog.InviteCodeDialogFragment;
import com.app.mixpay.dialog.LoanDirectionPopup;
import com.app.mixpay.dialog.PayAndReceivePopup;
import com.app.mixpay.listener.MessageCallback;
import com.app.mixpay.listener.ResultCallback;
import com.app.mixpay.ui.PledgeConfirmActivity;
import com.app.mixpay.ui.PledgeOrderActivity;
import com.app.mixpay.ui.ReceiveActivity;
import com.app.mixpay.utils.CoinUtils;
import com.app.mixpay.utils.HttpClient;
import com.app.mixpay.utils.JsonUtils;
import com.app.mixpay.utils.LogUtils;
import com.app.mixpay.utils.NetworkUtils;
import com.app.mixpay.utils.PrefsHelper;
import com.app.mixpay.utils.AppSignUtil;
import com.app.mixpay.utils.SignUtils;
import com.app.mixpay.utils.ToastUtils;
import com.app.mixpay.view.LoadingDialog;

import okhttp3.Request;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements three callbacks: OnClickListener for its own widgets, ResultCallback for the picker
 * adapters (which receive this), and MessageCallback for the promo-code dialog.
 */
public class LoanFragment extends BaseFragment implements View.OnClickListener, ResultCallback<Object>, MessageCallback {

    private LinearLayout amountLayout;

    private EditText amountEdit;

    private LinearLayout typeLayout;

    private TextView typeText;

    private TextView rateText;

    private TextView termText;

    private RelativeLayout pledgeRateLayout;

    private TextView pledgeRateText;

    private TextView closeLineText;

    private RelativeLayout needPledgeLayout;

    private TextView needPledgeText;

    private TextView pledgeAtMostText;

    private TextView pledgeChargeText;

    private TextView loanNowText;

    private EditText needPledgeEdit;

    private TextView myOrderText;

    private RecyclerView termRecycler;

    private TextView needPledgeAllText;

    private TextView promoCodeKeyText;

    private TextView promoCodeValueText;

    private RelativeLayout noNetworkLayout;

    private LinearLayout contentLayout;

    /**
     * Annual rate as a percentage, computed in loadInterestRate as the server ratio times 100;
     * reused by the due-amount text and the reset branches of both watchers.
     */
    private double interestRate;

    /**
     * Shared by the pair picker and the pledge-ratio picker; onResult dismisses it, so it must
     * already hold the popup that produced the selection.
     */
    private PayAndReceivePopup pickerDialog;

    /**
     * Filled by loadPairs; its first entry becomes the default selection.
     */
    private List<LoanPairBean> loanPairs;

    private LoanTermAdapter termAdapter;

    /**
     * Indexed by selectedTermIndex, both here and when building the confirmation intent.
     */
    private List<LoanTermBean> loanTerms;

    /**
     * Filled by loadPledgeRates; the pledge-ratio picker shows this list.
     */
    private List<PledgeRateBean> pledgeRates;

    /**
     * Stays null until the pair list arrives; every loader that builds request params dereferences
     * it.
     */
    private LoanPairBean selectedPair;

    //选择的借款期限下标
    private int selectedTermIndex = 0;

    //选择的质押率id
    private int pledgeRatioId = -1;

    //选择的借款期限id
    private int lendingDurationId = -1;

    //借款币种-USD汇率
    private String exchangeRate;

    /**
     * Returned with the annual rate; it is sent to the due-amount request and passed to the
     * confirmation screen.
     */
    private int annualRatioId;

    /**
     * Ratio times 100 with the fraction cut off, e.g. 0.5 gives 50.0.
     */
    private double pledgeRatePercent;

    /**
     * Available balance as the server's string; it is set to empty while a reload is pending, and
     * the checks below treat empty as unknown.
     */
    private String freeBalance;

    /**
     * Created in initData; dismissed when the annual rate arrives or when any loader in the
     * startup chain fails.
     */
    private LoadingDialog loadingDialog;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Only toggles the offline and content layouts; the data loads were already started from
        // onCreateView.
        super.onActivityCreated(savedInstanceState);
        if (!NetworkUtils.isNetworkAvailable()) {
            noNetworkLayout.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
            return;
        }
        noNetworkLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Each case returns on its own, so cases never fall through.
        switch (v.getId()) {
            case R.id.fragment_loan_amount_ll:
                String upperCase = "";
                if (selectedPair != null) {
                    // Uppercases the target code and strips every '3' character before placing it
                    // in the notice text.
                    upperCase = selectedPair.getTcurrencystr().toUpperCase().replace("3","");
                }
                new LoanDirectionPopup(getActivity()).show(getString(R.string.Loan_need_know),getString(R.string.Pledge_amount_hint, upperCase, upperCase));
                return;
            case R.id.fragment_loan_loan_now:
                // The selected state is set only by the watchers, onResume and the pledge-amount
                // callback, so a selected button means those checks already passed.
                if (loanNowText.isSelected()) {
                    Intent intent = new Intent(getActivity(), PledgeConfirmActivity.class);
                    intent.putExtra("LOANAMOUNT", amountEdit.getText().toString());
                    // Requires the term list to have loaded; the index comes from the term adapter
                    // through onResult.
                    LoanTermBean loanTermBean = loanTerms.get(selectedTermIndex);

                    // Joins the length and unit with one space, e.g. 30 and a unit string give "30
                    // unit".
                    intent.putExtra("TERMSDATA", loanTermBean.getHowlong() + " " + loanTermBean.getUnit());
                    intent.putExtra("INTERESTRATE", interestRate);
                    intent.putExtra("PLEDGEAMOUNT", needPledgeEdit.getText().toString());
                    intent.putExtra("PLEDGERATE", pledgeRatePercent);
                    intent.putExtra("PLEDGEID", pledgeRatioId);
                    intent.putExtra("TERMSID", lendingDurationId);
                    intent.putExtra("INTERESTID", annualRatioId);
                    intent.putExtra("TARGETCURRENCY", selectedPair.getTcurrencystr());
                    intent.putExtra("SOURCECURRENCY", selectedPair.getScurrencystr());
                    intent.putExtra("PROMOCODE", promoCodeValueText.getText().toString());

                    startActivity(intent);
                    return;
                }
                try {
                    // When the button is not selected, explains why. A loan amount of 5 shows the
                    // insufficient-amount toast; a pledge of 0.6 against a balance of 0.5 leaves
                    // 0.1 > 0 and shows the funds toast. Empty text or an empty freeBalance makes
                    // BigDecimal throw, and the catch swallows it without a message.
                    float amount = new BigDecimal(amountEdit.getText().toString()).floatValue();
                    if ((amount - 10) < 0) {
                        ToastUtils.showShortSafe(R.string.Insufficient_lending_amount);
                        return;
                    }
                    double needPledgeAmount = new BigDecimal(needPledgeEdit.getText().toString()).subtract(new BigDecimal(freeBalance)).floatValue();
                    if (needPledgeAmount > 0) {
                        ToastUtils.showShortSafe(R.string.no_sufficient_funds);
                        return;
                    }
                } catch (Exception e) {

                }
                return;
            case R.id.fragment_loan_my_order_tv:
                startActivity(new Intent(getActivity(), PledgeOrderActivity.class));
                return;
            case R.id.fragment_loan_need_pledge_all:
                if (!TextUtils.isEmpty(freeBalance)) {
                    // Focus is requested first because the pledge watcher ignores edits to an
                    // unfocused field; with focus, filling the balance also triggers
                    // loadLoanAmount.
                    needPledgeEdit.requestFocus();
                    needPledgeEdit.setText(freeBalance);
                }
                return;
            case R.id.fragment_loan_pledge_charge:
                // Opens the receive screen, always for BTC.
                Intent intent = new Intent(getActivity(), ReceiveActivity.class);
                intent.putExtra("COIN_TYPE", "BTC");
                startActivity(intent);
                return;
            case R.id.fragment_loan_pledge_rate_rl:
                // A new popup is built each time; a tapped rate comes back to onResult as a
                // PledgeRateBean.
                pickerDialog = new PayAndReceivePopup(getActivity());
                pickerDialog.setTitle(getString(R.string.Choose_pledge_rate));
                PledgeRateAdapter pledgeRateAdapter = new PledgeRateAdapter(pledgeRates, this);
                pickerDialog.setAdapter(pledgeRateAdapter);
                pickerDialog.show();
                return;
            case R.id.fragment_loan_promo_code_key:
                // The entered code comes back through onMessage.
                InviteCodeDialogFragment inviteCodeDialogFragment = new InviteCodeDialogFragment();
                inviteCodeDialogFragment.setListener(this);
                inviteCodeDialogFragment.show(getChildFragmentManager(), "loan");
                return;
            case R.id.fragment_loan_type_ll:
                // A tapped pair comes back to onResult as a LoanPairBean.
                pickerDialog = new PayAndReceivePopup(getActivity());
                pickerDialog.setTitle(getString(R.string.Please_choose_pledge_pair));
                LoanPairAdapter pairAdapter = new LoanPairAdapter(loanPairs, this);
                pickerDialog.setAdapter(pairAdapter);
                pickerDialog.show();
                return;
            default:
                return;
        }
    }

    /**
     * Fetches the free BTC balance and shows it as the pledge ceiling. freeBalance is emptied at
     * once, so balance checks count it as unknown until the reply arrives.
     */
    private void loadBalance() {
        freeBalance = "";
        Map<String, Object> params = new HashMap<>();
        params.put("apikey", AppSignUtil.appKey);
        params.put("activityid", 2);
        params.put("phone", PrefsHelper.getInstance().getString("PHONE"));
        params.put("btype", 1);
        params.put("charge",0);
        params.put("signatureversion", "1.0");
        params.put("signaturemethod", "SHA256WithRSA");
        // The signature covers the query string built from the params before "sign" is added, so
        // the signature never signs itself.
        params.put("sign", AppSignUtil.signData(AppSignUtil.buildSignedQuery(params).getBytes()));

        String body = new JSONObject(params).toString();
        Log.d("LoanFragmentBalanceReq", body);
        HttpClient.postJsonAsync("https://api.example/mixapp/offchain/balance", body, new HttpClient.Callback() {
            @Override
            public void onFailure(Request call, IOException e) {
                try {
                    // getString throws if the fragment is no longer attached, so the failure text
                    // is set inside a try.
                    pledgeAtMostText.setText(getString(R.string.Up_to_pledge));
                } catch (Exception e1) {

                }
            }

            @Override
            public void onSuccess(String data) throws Exception {
                Log.d("LoanFragmentBalanceRes", data);
                JSONObject jsonObject = new JSONObject(data);
                JSONObject result = jsonObject.getJSONObject("data");
                // Reads the balance from data.btc_Free; every later comparison parses this string.
                freeBalance = result.getString("btc_Free");
                pledgeAtMostText.setText(getString(R.string.Up_to_pledge) + " " + freeBalance + " BTC");
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views are bound before initData because the callbacks it starts write to those views.
        View view = inflater.inflate(R.layout.loan_fragment, null);
        bindViews(view);
        initData();
        bindListeners();
        return view;
    }

    @Override
    public void onResult(Object data) {
        // Dispatches on the runtime type: an Integer is a term index from the term adapter, and
        // the two bean types come from the two pickers.
        if (data instanceof Integer) {
            selectedTermIndex = (int) data;
            lendingDurationId = loanTerms.get(selectedTermIndex).getLendingdurationid();
            // Clears the old rate text before the new term's annual rate is fetched.
            termText.setText("");
            loadInterestRate();
        }
        if (data instanceof PledgeRateBean) {
            pickerDialog.dismiss();
            PledgeRateBean pledgeRateBean = (PledgeRateBean) data;
            pledgeRatioId = pledgeRateBean.getLendingratioid();
            // The int cast cuts off the fraction before storing it as a double, so 0.655 becomes
            // 65 and the label reads "65.0 %".
            pledgeRatePercent = (int) (pledgeRateBean.getRatio() * 100);
            pledgeRateText.setText(pledgeRatePercent + " %");
            loadInterestRate();
            // Picks which side to recompute: while the user is in a filled pledge field, the loan
            // amount follows the pledge; otherwise the pledge follows the loan amount.
            if (needPledgeEdit.isFocused() && !TextUtils.isEmpty(needPledgeEdit.getText().toString())) {
                loadLoanAmount();
            } else {
                loadPledgeAmount();
            }
        }
        if (data instanceof LoanPairBean) {
            selectedPair = (LoanPairBean) data;
            // The '3' stripping matches the notice in onClick.
            String upperCase = selectedPair.getTcurrencystr().toUpperCase().replace("3", "");
            typeText.setText(selectedPair.getTcurrencyshow());
            amountEdit.setHint(getString(R.string.Min_loan_amount, upperCase));
            needPledgeText.setText(selectedPair.getScurrencystr().toUpperCase());
            pickerDialog.dismiss();
            // Clearing the rate text lets loadExchangeRate write the "1 X = rate USD" line, since
            // it writes only into an empty field.
            rateText.setText("");
            amountEdit.setText("");
            needPledgeEdit.setText("");
            loadExchangeRate();

            // Terms and ratios depend on the pair, so both lists are refetched; each callback
            // resets its own default id.
            refreshTermsAndRates();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        //借款数量和质押数量都有值，验证借款按钮
        String amount = amountEdit.getText().toString();
        // Both amounts are read before the reload so that the checks below use what the user left
        // on screen.
        String pledgeAmount = needPledgeEdit.getText().toString();

        // The balance reload clears freeBalance synchronously, so the comparison below uses the
        // balance known before it.
        String balance = freeBalance;
        loadBalance();

        if (TextUtils.isEmpty(amount) || TextUtils.isEmpty(pledgeAmount)) {
            return;
        }

        try {
            double loanAmount = Double.parseDouble(amount);
            // A loan amount of 8 disables the button, regardless of balance.
            if (loanAmount < 10) {
                loanNowText.setSelected(false);
                return;
            }
            // With the balance unknown, the balance check is skipped and the button can be
            // enabled.
            if (!TextUtils.isEmpty(balance)) {
                // A balance of 0.5 and a pledge of 0.6 give -0.1, which disables the button; equal
                // values give 0 and pass.
                double diff = Double.parseDouble(balance) - Double.parseDouble(pledgeAmount);
                if (diff<0) {
                    loanNowText.setSelected(false);
                    return;
                }
            }
            loanNowText.setSelected(true);
            // The close price is refreshed only when the form passes both checks.
            loadClosePrice();
        } catch (Exception e) {
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // getView is null before onCreateView; on first creation, initData has already started the
        // loads.
        if (!isVisibleToUser || getView() == null) return;
        if (!NetworkUtils.isNetworkAvailable()) {
            noNetworkLayout.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
        } else {
            noNetworkLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);

            // Each time the tab becomes visible with a network, the balance and pairs are
            // reloaded, and loadPairs resets the selection to the first pair.
            loadBalance();
            loadPairs();
        }
    }

    private void refreshTermsAndRates() {
        // The two requests run in parallel and either may finish first. Each one calls
        // loadInterestRate, whose guard blocks only until both ids have been set at least once.
        loadTerms();
        loadPledgeRates();
    }

    /**
     * Sends the pledge and loan amounts for the selected source currency and shows
     * data.marketprice as "<label> <price> USD/BTC", formatted with grouping and two decimals.
     */
    private void loadClosePrice() {
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("apikey", SignUtils.apiKey);
        paramMap.put("sourcecurrency", selectedPair.getScurrencystr());
        paramMap.put("sourceamount", needPledgeEdit.getText().toString());
        paramMap.put("targetamount", amountEdit.getText().toString());
        paramMap.put("signaturemethod", "SHA256WithRSA");
        paramMap.put("signatureversion", "1.0");
        paramMap.put("sign", SignUtils.sign(SignUtils.buildQueryString(paramMap).getBytes()));

        String bodyString = new JSONObject(paramMap).toString();
        Log.d("LoanClosePriceRequest", bodyString);

        HttpClient.postJsonAsync("https://api.example/lendingdev/api/lending/v1/getprice", bodyString, new HttpClient.Callback() {
            @Override
            public void onSuccess(String data) throws Exception {
                Log.d("LoanClosePrice", data);
                JSONObject jsonObject = new JSONObject(data);
                JSONObject jsonData = jsonObject.getJSONObject("data");
                String marketPrice = jsonData.getString("marketprice");
                closeLineText.setText(getString(R.string.Close_price) + " " +
                        CoinUtils.formatGroupedTwoDecimals(marketPrice) + " USD/BTC");
            }

            @Override
            public void onFailure(Request call, IOException e) {

            }
        });
    }

    /**
     * Asks for the amount due on the current loan amount, using the term id and the annual-rate id
     * from the last rate reply.
     */
    private void loadDueAmount() {
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("apikey", SignUtils.apiKey);
        paramMap.put("currency", selectedPair.getTcurrencystr());
        paramMap.put("lendingdurationid", lendingDurationId);
        paramMap.put("annualratioid", annualRatioId);
        paramMap.put("amount", amountEdit.getText().toString());
        paramMap.put("signaturemethod", "SHA256WithRSA");
        paramMap.put("signatureversion", "1.0");
        paramMap.put("sign", SignUtils.sign(SignUtils.buildQueryString(paramMap).getBytes()));

        String bodyString = new JSONObject(paramMap).toString();
        Log.d("LoanDueAmountRequest", bodyString);

        HttpClient.postJsonAsync("https://api.example/lendingdev/api/lending/v1/dueamount", bodyString, new HttpClient.Callback() {
            @Override
            public void onSuccess(String data) throws Exception {
                Log.d("LoanDueAmount", data);
                JSONObject result = new JSONObject(data);
                String dueAmount = result.getString("data");
                StringBuilder text = new StringBuilder();
                text.append(getString(R.string.Annualized_interest_rate));
                text.append(" ");
                text.append(interestRate + "");
                text.append("%");
                // org.json returns the text "null" for a JSON null, so the due part is added only
                // when the server sent a real value.
                if (!TextUtils.equals("null", dueAmount)) {
                    text.append(", ");
                    text.append(getString(R.string.Due_amount));
                    text.append(" ");
                    text.append(dueAmount);
                    text.append(" USD");
                }
                termText.setText(text.toString());
            }

            @Override
            public void onFailure(Request call, IOException e) {

            }
        });
    }

    /**
     * Fetches the target-to-USD rate for the selected pair and keeps it in exchangeRate; both
     * watchers and loadLoanAmount use it to convert loan amounts into USD.
     */
    private void loadExchangeRate() {
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("apikey", SignUtils.apiKey);
        paramMap.put("sourcecurrency", selectedPair.getScurrencystr());
        paramMap.put("targetcurrency", selectedPair.getTcurrencystr());
        paramMap.put("signaturemethod", "SHA256WithRSA");
        paramMap.put("signatureversion", "1.0");
        paramMap.put("sign", SignUtils.sign(SignUtils.buildQueryString(paramMap).getBytes()));

        String bodyString = new JSONObject(paramMap).toString();
        HttpClient.postJsonAsync("https://api.example/lendingdev/api/biz/v1/getrate", bodyString, new HttpClient.Callback() {
            @Override
            public void onSuccess(String data) throws Exception {
                Log.d("LoanExchangeRate", data);
                JSONObject jsonObject = new JSONObject(data);
                JSONObject jsonData = jsonObject.getJSONObject("data");
                String source = selectedPair.getTcurrencystr();
                // The key is the target currency code followed by "-usd"; the local variable holds
                // the target code despite its name.
                exchangeRate = jsonData.getString(source + "-usd");

                Log.d("Loan exchange",rateText.getText().toString());
                // An empty field means no calculated amount is showing, so the plain rate line
                // does not overwrite a typed conversion.
                if (TextUtils.isEmpty(rateText.getText().toString())) {

                    rateText.setText(getString(R.string.rate) + " 1 " + source.toUpperCase().replace("3","") + " = " + exchangeRate + " USD");
                }
            }

            @Override
            public void onFailure(Request call, IOException e) {

            }
        });
    }

    private void loadInterestRate() {
        // Both ids start at -1, so nothing is sent until the term and ratio lists have each
        // supplied one.
        if (pledgeRatioId == -1 || lendingDurationId == -1) {
            return;
        }
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("apikey", SignUtils.apiKey);
        paramMap.put("currency", selectedPair.getTcurrencystr());
        paramMap.put("lendingratioid", pledgeRatioId);
        paramMap.put("lendingdurationid", lendingDurationId);
        paramMap.put("signaturemethod", "SHA256WithRSA");
        paramMap.put("signatureversion", "1.0");
        // The promo code shown on screen is part of the request, which is why onMessage calls this
        // method again.
        paramMap.put("invitecode", promoCodeValueText.getText().toString());
        paramMap.put("sign", SignUtils.sign(SignUtils.buildQueryString(paramMap).getBytes()));

        String bodyString = new JSONObject(paramMap).toString();
        Log.d("LoanInterestRateRequ", bodyString);
        HttpClient.postJsonAsync("https://api.example/lendingdev/api/biz/v1/getannualratio", bodyString, new HttpClient.Callback() {
            @Override
            public void onSuccess(String data) throws Exception {
                // This reply ends the startup chain (pairs, then terms and ratios, then the rate),
                // so the loading dialog closes here.
                loadingDialog.dismiss();
                Log.d("LoanInterestRate", data);
                JSONObject result = new JSONObject(data);
                JSONObject resultData = result.getJSONObject("data");
                String ratio = resultData.getString("ratio");//比例
                annualRatioId = resultData.getInt("annualratioid");
                // BigDecimal keeps the decimal exact: "0.085" times 100 gives 8.500, which becomes
                // 8.5 rather than a binary-rounded value.
                interestRate = new BigDecimal(ratio).multiply(BigDecimal.valueOf(100)).doubleValue();
                termText.setText(getString(R.string.Annualized_interest_rate)
                        + " " + interestRate + "%");

                // A due amount needs a loan amount, so it is requested only when the field has
                // text.
                if (!TextUtils.isEmpty(amountEdit.getText().toString())) {
                    loadDueAmount();
                }

            }

            @Override
            public void onFailure(Request call, IOException e) {
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * Converts the typed pledge amount into a loan amount at the current pledge ratio.
     */
    private void loadLoanAmount() {
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("apikey", SignUtils.apiKey);
        paramMap.put("sourcecurrency", selectedPair.getScurrencystr());
        paramMap.put("targetcurrency", selectedPair.getTcurrencystr());
        paramMap.put("amount", needPledgeEdit.getText().toString());
        paramMap.put("lendingratioid", pledgeRatioId);
        paramMap.put("signatureversion", "1.0");
        paramMap.put("signaturemethod", "SHA256WithRSA");
        paramMap.put("sign", SignUtils.sign(SignUtils.buildQueryString(paramMap).getBytes()));

        String bodyString = new JSONObject(paramMap).toString();
        Log.d("LoanLoanAmountRequest", bodyString);
        HttpClient.postJsonAsync("https://api.example/lendingdev/api/lending/v1/lentamount", bodyString, new HttpClient.Callback() {
            @Override
            public void onSuccess(String data) throws Exception {
                Log.d("LoanLoanAmount", data);
                JSONObject jsonObject = new JSONObject(data);
                double loanAmount = jsonObject.getDouble("data");
                // Filling the loan field does not re-enter its watcher, because that watcher acts
                // only while the loan field has focus.
                amountEdit.setText(CoinUtils.formatFixedTwoDecimals(loanAmount + ""));

                // This path can only disable the button; enabling comes from the pledge watcher.
                if (loanAmount < 10) {
                    loanNowText.setSelected(false);
                }
                // The USD line, close price and due amount are updated only while the user is
                // typing in the pledge field.
                if (!needPledgeEdit.isFocused()) return;

                // Loan amount times the target-to-USD rate; e.g. 100 at a rate of "1.0" gives
                // "100.0", shown with grouping and two decimals.
                String calculateAmount = new BigDecimal(loanAmount).multiply(new BigDecimal(exchangeRate)).toString();
                rateText.setText(getString(R.string.Calculate_amount) + " " +
                        CoinUtils.formatGroupedTwoDecimals(calculateAmount) + " USD");
                loadClosePrice();
                loadDueAmount();
            }

            @Override
            public void onFailure(Request call, IOException e) {

            }
        });
    }

    private void loadPairs() {
        Map<String, Object> queryMap = new HashMap<>();
        queryMap.put("apikey", SignUtils.apiKey);
        queryMap.put("signatureversion", "1.0");
        queryMap.put("signaturemethod", "SHA256WithRSA");
        // Signs with AppSignUtil, while the key comes from SignUtils.
        queryMap.put("sign", AppSignUtil.signData(AppSignUtil.buildSignedQuery(queryMap).getBytes()));

        String body = new JSONObject(queryMap).toString();
        Log.d("LoanPairRequest", body);
        HttpClient.postJsonAsync("https://api.example/lendingdev/api/biz/v1/getexchangepair", body, new HttpClient.Callback() {

            @Override
            public void onFailure(Request call, IOException e) {
                loadingDialog.dismiss();
            }

            @Override
            public void onSuccess(String str) throws Exception {
                Log.d("LoanPair", str);
                BaseBean<LoanPairBean> loanPairResult = JsonUtils.parseType(str, new TypeReference<BaseBean<LoanPairBean>>() {
                });
                loanPairs = loanPairResult.getData();
                // The first pair is the default; this replaces any earlier choice each time the
                // list reloads.
                selectedPair = loanPairs.get(0);
                // The hint here uses the uppercased target code as is, without stripping '3'.
                String upperCase = selectedPair.getTcurrencystr().toUpperCase();
                typeText.setText(selectedPair.getTcurrencyshow());
                amountEdit.setHint(getString(R.string.Min_loan_amount, upperCase));
                needPledgeText.setText(selectedPair.getScurrencystr().toUpperCase());

                //默认选择第一个交易对，调用接口刷新汇率
                loadExchangeRate();

                refreshTermsAndRates();
            }
        });
    }

    /**
     * Converts the typed loan amount into the pledge amount needed at the current pledge ratio.
     */
    private void loadPledgeAmount() {
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("apikey", SignUtils.apiKey);
        paramMap.put("sourcecurrency", selectedPair.getScurrencystr());
        paramMap.put("targetcurrency", selectedPair.getTcurrencystr());
        paramMap.put("amount", amountEdit.getText().toString());
        paramMap.put("lendingratioid", pledgeRatioId);
        paramMap.put("signatureversion", "1.0");
        paramMap.put("signaturemethod", "SHA256WithRSA");
        paramMap.put("sign", SignUtils.sign(SignUtils.buildQueryString(paramMap).getBytes()));

        String bodyString = new JSONObject(paramMap).toString();
        Log.d("LoanPledgeAmountRequest", bodyString);
        HttpClient.postJsonAsync("https://api.example/lendingdev/api/lending/v1/lendingamount", bodyString, new HttpClient.Callback() {
            @Override
            public void onSuccess(String data) throws Exception {
                Log.d("LoanPledgeAmount", data);
                JSONObject jsonObject = new JSONObject(data);
                double pledgeAmount = jsonObject.getDouble("data");
                // Six decimals matches the six-digit fraction limit that the pledge watcher
                // enforces.
                needPledgeEdit.setText(CoinUtils.formatSixDecimals(pledgeAmount + ""));
                // The button check and close price apply only when the user is typing in the loan
                // field.
                if (!amountEdit.isFocused()) {
                    return;
                }
                // The balance must exceed the pledge strictly, and the loan must be at least 10: a
                // balance of 0.5 with a pledge of 0.5 gives 0 and disables the button.
                double diffAmount = Double.parseDouble(freeBalance) - pledgeAmount;

                float loanAmount = new BigDecimal(amountEdit.getText().toString()).floatValue();
                if (diffAmount > 0 && loanAmount >= 10) {
                    loanNowText.setSelected(true);
                } else {
                    loanNowText.setSelected(false);
                }
                loadClosePrice();
            }

            @Override
            public void onFailure(Request call, IOException e) {

            }
        });
    }

    /**
     * Loads the pledge ratios allowed for the selected pair and makes the first one the default.
     */
    private void loadPledgeRates() {
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("apikey", SignUtils.apiKey);
        paramMap.put("sourcecurrency", selectedPair.getScurrencystr());
        paramMap.put("targetcurrency", selectedPair.getTcurrencystr());
        paramMap.put("signaturemethod", "SHA256WithRSA");
        paramMap.put("signatureversion", "1.0");
        paramMap.put("sign", SignUtils.sign(SignUtils.buildQueryString(paramMap).getBytes()));

        String body = new JSONObject(paramMap).toString();
        HttpClient.postJsonAsync("https://api.example/lendingdev/api/biz/v1/getlendingratio", body, new HttpClient.Callback() {
            @Override
            public void onSuccess(String data) throws Exception {
                Log.d("LoanPledgeRate", data);
                JSONObject jsonObject = new JSONObject(data);
                JSONArray jsonArray = jsonObject.getJSONArray("data");

                pledgeRates = JsonUtils.parseList(jsonArray.toString(), PledgeRateBean.class);
                // With no ratios, the previous ratio id stays in place and only the loading dialog
                // is closed.
                if (pledgeRates.isEmpty()) {
                    loadingDialog.dismiss();
                    return;
                }
                double pledgeRate = pledgeRates.get(0).getRatio();
                // The cast cuts off any fraction, e.g. 0.5 gives 50, and the label prints it as an
                // int.
                pledgeRatePercent = (long) (pledgeRate * 100);
                pledgeRatioId = pledgeRates.get(0).getLendingratioid();
                Log.d("PLEDGEID", "" + pledgeRatioId);
                pledgeRateText.setText((int) pledgeRatePercent + " %");
                // The new default ratio changes the annual rate, so the rate is fetched again.
                loadInterestRate();
            }

            @Override
            public void onFailure(Request call, IOException e) {
                loadingDialog.dismiss();
            }
        });
    }

    private void loadTerms() {
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("apikey", SignUtils.apiKey);
        paramMap.put("sourcecurrency", selectedPair.getScurrencystr());
        paramMap.put("targetcurrency", selectedPair.getTcurrencystr());
        paramMap.put("signaturemethod", "SHA256WithRSA");
        paramMap.put("signatureversion", "1.0");
        paramMap.put("sign", SignUtils.sign(SignUtils.buildQueryString(paramMap).getBytes()));

        String body = new JSONObject(paramMap).toString();
        Log.d("LoanTermListRequest", body);
        HttpClient.postJsonAsync("https://api.example/lendingdev/api/biz/v1/getduration", body, new HttpClient.Callback() {
            @Override
            public void onSuccess(String data) throws Exception {
                // Loads the term list for the selected pair and rebuilds the horizontal term
                // selector.
                LogUtils.logDebug("LoanTermList", data);
                BaseBean<LoanTermBean> loanTermResult = JsonUtils.parseType(data, new TypeReference<BaseBean<LoanTermBean>>() {
                });
                loanTerms = loanTermResult.getData();
                // The first term is the default, and selectedTermIndex returns to it.
                selectedTermIndex = 0;
                // Needs a non-empty list; this id is what loadInterestRate waits for.
                lendingDurationId = loanTerms.get(0).getLendingdurationid();
                // Builds a new adapter on every load, so the selector shows only this pair's
                // terms.
                setupTermList();
                loadInterestRate();
            }

            @Override
            public void onFailure(Request call, IOException e) {
                LogUtils.logDebug("LoanTermList", "失败");
                loadingDialog.dismiss();
            }
        });
    }

    private void initData() {
        loadingDialog = new LoadingDialog(getActivity());
        // The dialog is shown only when the tab is visible, but the loads start either way.
        if (getUserVisibleHint()) {
            loadingDialog.show();
        }
        loadPairs();
        loadBalance();
    }

    /**
     * Wires the clickable views to onClick and attaches the two amount watchers. Each watcher acts
     * only on its own focused field, so a programmatic fill of the other field does not loop back.
     */
    private void bindListeners() {
        amountLayout.setOnClickListener(this);
        pledgeRateLayout.setOnClickListener(this);
        needPledgeLayout.setOnClickListener(this);
        myOrderText.setOnClickListener(this);
        pledgeChargeText.setOnClickListener(this);
        loanNowText.setOnClickListener(this);
        typeLayout.setOnClickListener(this);
        needPledgeAllText.setOnClickListener(this);
        promoCodeKeyText.setOnClickListener(this);
        amountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                //借款数量
                if (!amountEdit.isFocused()) {
                    // Text set by code while another field has focus (the pledge reply, or the
                    // pair reset) stops here.
                    return;
                }

                String input = s.toString();

                try {
                    // Strips one leading zero when a digit follows it: "05" becomes "5", while
                    // "0.5" is kept. The setText re-enters this watcher with the shorter text.
                    Pattern pattern = Pattern.compile("^(0[0-9]+)");
                    Matcher matcher = pattern.matcher(input);
                    if (matcher.find()) {
                        input = input.substring(1);
                        amountEdit.setText(input);
                        amountEdit.setSelection(input.length());
                        return;
                    }

                    // Parsing here sends "", "." or "1.2.3" straight to the catch block.
                    new BigDecimal(input);
                    int index = input.indexOf(".");
                    // Allows at most two decimals: "1.234" has its dot at index 1 and 3 fraction
                    // digits, so the last character is dropped to give "1.23".
                    if (index > 0 && (input.length() - index - 1) > 2) {
                        input = input.substring(0, input.length() - 1);
                        amountEdit.setText(input);
                        amountEdit.setSelection(input.length());
                        return;
                    }

                    // Input is non-empty once parsing has succeeded, so the else branch runs only
                    // while exchangeRate is still null.
                    if (input != null && input.length() > 0 && exchangeRate != null) {
                        String amount = new BigDecimal(input).multiply(new BigDecimal(exchangeRate)).toString();
                        rateText.setText(getString(R.string.Calculate_amount) + " " +
                                CoinUtils.formatGroupedTwoDecimals(amount) + " USD");
                    } else if (selectedPair != null) {
                        rateText.setText(getString(R.string.rate) + " 1 " + selectedPair.getTcurrencystr().replace("3","")
                                + " = " + exchangeRate + " USD");
                        needPledgeEdit.setText("0");

                    }
                    float loanAmount = new BigDecimal(input).floatValue();
                    // Below 10 only disables; enabling is left to the pledge-amount reply.
                    if (loanAmount < 10) {
                        loanNowText.setSelected(false);
                    }

                    // Fires the pledge and due-amount requests on every accepted keystroke.
                    loadPledgeAmount();
                    loadDueAmount();
                } catch (Exception e) {
                    // Non-empty text that fails to parse loses its last character: "." becomes "",
                    // which re-enters the watcher and takes the empty branch.
                    if (input != null && input.length() > 0) {
                        if (selectedPair == null || exchangeRate == null) {
                            return;
                        }
                        input = input.substring(0, input.length()-1);
                        amountEdit.setText(input);
                        amountEdit.setSelection(input.length());
                    } else {
                        // Empty input resets the display: the plain rate line, no close price, the
                        // plain interest text, a pledge of "0" and a disabled button.
                        if (selectedPair == null) return;

                        rateText.setText(getString(R.string.rate) + " 1 " + selectedPair.getTcurrencystr().toUpperCase().replace("3","") + " = " + exchangeRate + " USD");
                        closeLineText.setText("");
                        termText.setText(getString(R.string.Annualized_interest_rate) + " " + interestRate + "%");
                        needPledgeEdit.setText("0");
                        loanNowText.setSelected(false);
                    }
                }
            }
        });
        // Mirrors the loan watcher for the pledge field, but allows six decimals and checks
        // against the balance.
        needPledgeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                //质押数量
                if (!needPledgeEdit.isFocused()) {
                    return;
                }

                String input = s.toString();

                try {
                    Pattern pattern = Pattern.compile("^(0[0-9]+)");
                    Matcher matcher = pattern.matcher(input);
                    if (matcher.find()) {
                        input = input.substring(1);
                        needPledgeEdit.setText(input);
                        needPledgeEdit.setSelection(input.length());
                        return;
                    }
                    new BigDecimal(input);
                    int index = input.indexOf(".");
                    // "0.1234567" has its dot at index 1 and 7 fraction digits, so the last digit
                    // is dropped.
                    if (index > 0 && (input.length() - index - 1) > 6) {
                        input = input.substring(0, input.length() - 1);
                        needPledgeEdit.setText(input);
                        needPledgeEdit.setSelection(input.length());
                        return;
                    }

                    // Enables the button when the balance covers the pledge: a balance of "0.5"
                    // and an input of "0.5" give 0, which enables; this path applies no
                    // minimum-loan check.
                    if (input != null && input.length() > 0 && !TextUtils.isEmpty(freeBalance)) {
                        double pledgeAmount = Double.parseDouble(input);
                        double diffAmount = Double.parseDouble(freeBalance) - pledgeAmount;

                        if (diffAmount >= 0) {
                            loanNowText.setSelected(true);
                        } else {
                            loanNowText.setSelected(false);
                        }

                    } else {
                        // With the balance unknown, the button stays disabled.
                        loanNowText.setSelected(false);
                    }

                    // The loan amount is recomputed from the pledge on every accepted keystroke.
                    loadLoanAmount();
                } catch (Exception e) {
                    // Unparsable non-empty text loses its last character, as in the loan watcher.
                    if (input != null && input.length() > 0) {
                        if (selectedPair == null || exchangeRate == null) {
                            return;
                        }
                        input = input.substring(0, input.length() - 1);
                        needPledgeEdit.setText(input);
                        needPledgeEdit.setSelection(input.length());
                    } else {
                        if (selectedPair == null) return;

                        // Setting the loan field to "0" does not trigger its watcher, because the
                        // pledge field holds focus.
                        amountEdit.setText("0");
                        loanNowText.setSelected(false);
                        rateText.setText(getString(R.string.rate) + " 1 " + selectedPair.getTcurrencystr().toUpperCase().replace("3","") + " = " + exchangeRate + " USD");
                        closeLineText.setText("");
                        termText.setText(getString(R.string.Annualized_interest_rate) + " " + interestRate + "%");
                    }
                }
            }
        });
    }

    /**
     * Lays the terms out horizontally; a tapped term comes back to onResult as its Integer index.
     */
    private void setupTermList() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        termRecycler.setLayoutManager(linearLayoutManager);
        termAdapter = new LoanTermAdapter(this);
        termRecycler.setAdapter(termAdapter);
        termAdapter.setTerms(loanTerms);
    }


    @Override
    public void onMessage(String message) {
        // An empty code brings back the "input" label; any other code switches it to the "modify"
        // label.
        if (TextUtils.isEmpty(message)) {
            promoCodeKeyText.setText(R.string.Input_promo_code);
        } else {
            promoCodeKeyText.setText(getString(R.string.Modify_promo_code));
        }
        promoCodeValueText.setText(message);
        // The promo code goes into the annual-rate request, so the rate is fetched again.
        loadInterestRate();
    }

    /**
     * Must run before any other method here that touches these fields; it maps each layout id to
     * its field.
     */
    private void bindViews(View view) {
        amountLayout = view.findViewById(R.id.fragment_loan_amount_ll);
        amountEdit = view.findViewById(R.id.fragment_loan_amount_et);
        typeLayout = view.findViewById(R.id.fragment_loan_type_ll);
        typeText = view.findViewById(R.id.fragment_loan_type_tv);
        rateText = view.findViewById(R.id.fragment_loan_rate_tv);
        termText = view.findViewById(R.id.fragment_loan_term_tv);
        pledgeRateLayout = view.findViewById(R.id.fragment_loan_pledge_rate_rl);
        pledgeRateText = view.findViewById(R.id.fragment_loan_pledge_rate);
        closeLineText = view.findViewById(R.id.fragment_loan_close_line_tv);
        needPledgeLayout = view.findViewById(R.id.fragment_loan_need_pledge_rl);
        needPledgeText = view.findViewById(R.id.fragment_loan_need_pledge_tv);
        pledgeAtMostText = view.findViewById(R.id.fragment_loan_pledge_at_most);
        pledgeChargeText = view.findViewById(R.id.fragment_loan_pledge_charge);
        loanNowText = view.findViewById(R.id.fragment_loan_loan_now);
        needPledgeEdit = view.findViewById(R.id.fragment_loan_need_pledge_et);
        myOrderText = view.findViewById(R.id.fragment_loan_my_order_tv);
        termRecycler = view.findViewById(R.id.fragment_loan_term_recycler);
        needPledgeAllText = view.findViewById(R.id.fragment_loan_need_pledge_all);
        promoCodeKeyText = view.findViewById(R.id.fragment_loan_promo_code_key);
        promoCodeValueText = view.findViewById(R.id.fragment_loan_promo_code_value);
        noNetworkLayout = view.findViewById(R.id.fragment_loan_no_network);
        contentLayout = view.findViewById(R.id.fragment_loan_ll);
    }
}
