/*
 * Shows one saved payment plan handed in through the launching Intent and lets the user delete it,
 * edit it, open its charge records or reach support. onCreate looks up the views, then initData
 * fills them from the plan and starts two GET requests. Their callbacks rewrite the account-type
 * and bank-name labels into the current language by matching the text already shown against lists
 * from the server. Deleting posts the plan id and the stored phone; onClick shows the loading
 * dialog first and the request callbacks dismiss it. The payPlan and loadingDialog fields are
 * shared by every path, so initData has to run before any click can arrive.
 */
package com.app.mixpay.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.TypeReference;
import com.app.mixpay.R;
import com.app.mixpay.beans.AccountTypeBean;
import com.app.mixpay.beans.BankBean;
import com.app.mixpay.beans.BaseBean;
import com.app.mixpay.beans.PayPlanBean;
import com.app.mixpay.utils.CoinUtils;
import com.app.mixpay.utils.HttpClient;
import com.app.mixpay.utils.JsonUtils;
import com.app.mixpay.utils.LocaleUtils;
import com.app.mixpay.utils.PrefsHelper;
import com.app.mixpay.utils.TextFormatter;
import com.app.mixpay.utils.ToastUtils;
import com.app.mixpay.view.LoadingDialog;

import okhttp3.Request;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyPlanDetailActivity extends AllBaseActivity implements View.OnClickListener {

    private ImageView backImage;
    private TextView customerButton;
    private TextView modifyButton;
    private TextView deleteButton;
    private TextView totalText;
    private RelativeLayout countRelativeLayout;
    private TextView countText;
    private TextView coinTypeText;
    private TextView amountText;
    private TextView dateText;
    private TextView accountTypeText;
    private RelativeLayout bankRelativeLayout;
    private TextView bankNameText;
    private TextView oneKeyText;
    private TextView oneValueText;
    private TextView twoKeyText;
    private TextView twoValueText;

    /**
     * Read from the "PHONE" preference in initData and used only as the query value of the
     * account-type lookup; deletePlan reads the preference again itself.
     */
    private String phone;
    private LoadingDialog loadingDialog;
    /**
     * Set from the "BEAN" extra in initData and then read by the count, delete and modify click
     * paths.
     */
    private PayPlanBean payPlan;

    /**
     * The body carries the plan id and the phone read from preferences at call time. A
     * JSONException is only printed, so the request is still sent with whatever fields were added.
     * A code of 1 closes the screen, and any other code shows the server's msg text.
     */
    private void deletePlan() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("chargeplanid", payPlan.getChargeplanid());
            jsonObject.put("phone", PrefsHelper.getInstance().getString("PHONE"));
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        HttpClient.postJsonAsync("https://api.example/mixapp/pay/powercharge/deletechargeplan", jsonObject.toString(), new HttpClient.Callback() {
            @Override
            public void onFailure(Request call, IOException e) {
                // The dismiss here and in onSuccess matches the show in onClick, so the dialog
                // never stays on screen after the request ends.
                loadingDialog.dismiss();
                ToastUtils.showShortSafe(R.string.failure);
            }

            @Override
            public void onSuccess(String response) throws Exception {
                loadingDialog.dismiss();
                JSONObject jsonObject = new JSONObject(response);
                int code = jsonObject.getInt("code");
                if (code == 1) {
                    ToastUtils.showShortSafe(R.string.Cancel_success);
                    finish();
                } else {
                    ToastUtils.showShort(jsonObject.getString("msg"));
                }
            }
        });
    }

    /**
     * The label text is read when the response arrives, and at that point it holds the raw plan
     * type set in initData. Matching either getName or getNameEn lets the lookup work in whichever
     * form the plan stored it. For example, if an entry has name "A" and nameEn "B" and the label
     * is "A", the label becomes "B" under language "EN" and stays "A" otherwise. Only the first
     * matching entry is used. With no match, or on failure, the raw text remains.
     */
    private void localizeAccountType() {
        // Uri.encode escapes the phone so characters such as '+' survive as a query value.
        HttpClient.get(String.format("https://api.example/mixapp/pay/powercharge/getaccounttype?phone=%s", Uri.encode(phone)),
                new HttpClient.Callback() {
                    @Override
                    public void onFailure(Request call, IOException e) {
                    }

                    @Override
                    public void onSuccess(String response) throws Exception {
                        List<AccountTypeBean> accountTypes = JsonUtils.parseType(response,
                                new TypeReference<BaseBean<AccountTypeBean>>() {
                                }).getData();
                        String value = accountTypeText.getText().toString();
                        String language = LocaleUtils.getLanguage(MyPlanDetailActivity.this);
                        int size = accountTypes.size();
                        for (int i = 0; i < size; i++) {
                            AccountTypeBean accountTypeBean = accountTypes.get(i);
                            if (TextUtils.equals(accountTypeBean.getName(), value)
                                    || TextUtils.equals(accountTypeBean.getNameEn(), value)) {
                                if (TextUtils.equals("EN", language)) {
                                    accountTypeText.setText(accountTypeBean.getNameEn());
                                } else {
                                    accountTypeText.setText(accountTypeBean.getName());
                                }
                                break;
                            }
                        }
                    }
                });
    }

    /**
     * Works the same way as localizeAccountType but with the bank list, which needs no query
     * parameter. The bank label is rewritten even when its row is hidden for the first account
     * kind.
     */
    private void localizeBankName() {
        HttpClient.get("https://api.example/mixapp/pay/powercharge/getbanklist",
                new HttpClient.Callback() {
                    @Override
                    public void onFailure(Request call, IOException e) {
                    }

                    @Override
                    public void onSuccess(String response) throws Exception {
                        List<BankBean> bankBeanList = JsonUtils.parseType(response,
                                new TypeReference<BaseBean<BankBean>>() {
                                }).getData();
                        String value = bankNameText.getText().toString();
                        String language = LocaleUtils.getLanguage(MyPlanDetailActivity.this);
                        int size = bankBeanList.size();
                        for (int i = 0; i < size; i++) {
                            BankBean bankBean = bankBeanList.get(i);
                            if (TextUtils.equals(bankBean.getBankname(), value)
                                    || TextUtils.equals(bankBean.getBanknameEn(), value)) {
                                if (TextUtils.equals("EN", language)) {
                                    bankNameText.setText(bankBean.getBanknameEn());
                                } else {
                                    bankNameText.setText(bankBean.getBankname());
                                }
                                break;
                            }
                        }
                    }
                });
    }

    /**
     * Runs after initViews, because every label below must already be bound.
     */
    private void initData() {
        phone = PrefsHelper.getInstance().getString("PHONE");
        loadingDialog = new LoadingDialog(this);
        // The whole fill is wrapped so that a missing extra or a null field stops it at that
        // point. Labels after the failing one keep their layout text, and the two lookups below
        // still run.
        try {
            payPlan = (PayPlanBean) getIntent().getSerializableExtra("BEAN");
            // The amount is formatted with grouping and two decimals and then suffixed with "
            // CNY". The per-payment amount uses the same format.
            totalText.setText(CoinUtils.formatGroupedTwoDecimals(payPlan.getTotalamount()) + " CNY");
            // Concatenating with "" turns the numeric count into display text.
            countText.setText(payPlan.getTotalpayed() + "");
            amountText.setText(CoinUtils.formatGroupedTwoDecimals(payPlan.getAmount()) + " CNY");
            // The pay day fills the argument of the Pay_date_detail format string.
            dateText.setText(getString(R.string.Pay_date_detail, payPlan.getPayday()));
            bankNameText.setText(payPlan.getBankname());

            // Alipay accounts hide the bank row; bank accounts show it
            String type = payPlan.getType();
            if (type.contains("支付宝")) {
                oneKeyText.setText(getString(R.string.Account_real_name));
                oneValueText.setText(payPlan.getAccountname());
                twoKeyText.setText(getString(R.string.Alipay_no));
                twoValueText.setText(payPlan.getAccountno());
                bankRelativeLayout.setVisibility(View.GONE);
            } else if (type.contains("个人")) {
                oneKeyText.setText(getString(R.string.Card_belong));
                oneValueText.setText(payPlan.getAccountname());
                twoKeyText.setText(getString(R.string.Bank_no));
                // Card numbers go through TextFormatter.formatCardNo, while the first branch shows
                // its account number unformatted.
                twoValueText.setText(TextFormatter.formatCardNo(payPlan.getAccountno()));
                bankRelativeLayout.setVisibility(View.VISIBLE);
                bankNameText.setText(payPlan.getBankname());
            } else {
                oneKeyText.setText(getString(R.string.Institution_name));
                oneValueText.setText(payPlan.getAccountname());
                twoKeyText.setText(getString(R.string.Bank_no));
                twoValueText.setText(TextFormatter.formatCardNo(payPlan.getAccountno()));
                bankRelativeLayout.setVisibility(View.VISIBLE);
                bankNameText.setText(payPlan.getBankname());
            }
            // The raw type is written last so that localizeAccountType finds exactly the server's
            // string when it matches against the lists.
            accountTypeText.setText(type);
            // The coin code is upper-cased for display; a null coin throws into the catch above.
            coinTypeText.setText(payPlan.getCoin().toUpperCase());
        } catch (Exception e) {
        }
        // Both requests start only after the labels hold their raw values, because their callbacks
        // read those values back.
        localizeAccountType();
        localizeBankName();
    }

    /**
     * Called last in onCreate, so payPlan and loadingDialog are already set when any handler can
     * fire.
     */
    private void bindClickListeners() {
        backImage.setOnClickListener(this);
        customerButton.setOnClickListener(this);
        countRelativeLayout.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        modifyButton.setOnClickListener(this);
    }

    private void initViews() {
        backImage = findViewById(R.id.activity_my_plan_detail_back_img);
        customerButton = findViewById(R.id.activity_my_plan_detail_customer);
        totalText = findViewById(R.id.activity_my_plan_detail_total);
        countRelativeLayout = findViewById(R.id.activity_my_plan_detail_count_rl);
        countText = findViewById(R.id.activity_my_plan_detail_count);
        coinTypeText = findViewById(R.id.activity_my_plan_detail_coin_type);
        amountText = findViewById(R.id.activity_my_plan_detail_amount);
        dateText = findViewById(R.id.activity_my_plan_detail_date);
        accountTypeText = findViewById(R.id.activity_my_plan_detail_account_type);
        bankNameText = findViewById(R.id.activity_my_plan_detail_bank_name);
        modifyButton = findViewById(R.id.activity_my_plan_detail_modify);
        deleteButton = findViewById(R.id.activity_my_plan_detail_delete);
        oneKeyText = findViewById(R.id.activity_my_plan_detail_one_key);
        oneValueText = findViewById(R.id.activity_my_plan_detail_one_value);
        twoKeyText = findViewById(R.id.activity_my_plan_detail_two_key);
        twoValueText = findViewById(R.id.activity_my_plan_detail_two_value);
        bankRelativeLayout = findViewById(R.id.activity_my_plan_detail_bank_rl);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_my_plan_detail_back_img:
                finish();
                break;
            case R.id.activity_my_plan_detail_customer:
                startActivity(new Intent(MyPlanDetailActivity.this, ContactUsActivity.class));
                break;
            case R.id.activity_my_plan_detail_count_rl:
                Intent intent = new Intent(this, ChargeRecordActivity.class);
                // The charge-record screen receives the plan id under the key "NEWS_ID".
                intent.putExtra("NEWS_ID", payPlan.getChargeplanid());
                startActivity(intent);
                break;
            case R.id.activity_my_plan_detail_delete:
                // The dialog is shown before the request starts; deletePlan dismisses it in
                // both callbacks.
                loadingDialog.show();
                deletePlan();
                break;
            case R.id.activity_my_plan_detail_modify:
                Intent intent1 = new Intent(this, PayElectricityActivity.class);
                // The edit screen gets the whole plan under the same "BEAN" key this screen reads.
                // Finishing afterwards means a user who returns does not see the detail from
                // before the edit.
                intent1.putExtra("BEAN", payPlan);
                startActivity(intent1);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * The three steps must stay in this order: views are bound, then filled, then made clickable.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_plan_detail);

        initViews();

        initData();

        bindClickListeners();
    }
}
