/*
 * Confirmation step for an electricity charge plan. It shows the amount, pay day, coin and payout
 * account passed in by the previous screen, then submits them as JSON on confirm. The account type
 * id picks the labels and whether the bank row shows. The request body is rebuilt from the
 * displayed text, with the display formatting stripped, and a CHARGEPLANID extra switches the call
 * from creating a plan to updating that plan. A reply code of 1 closes the screen; any other code
 * shows the server's message.
 */
package com.app.mixpay.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.mixpay.R;
import com.app.mixpay.utils.CoinUtils;
import com.app.mixpay.utils.HttpClient;
import com.app.mixpay.utils.PrefsHelper;
import com.app.mixpay.utils.TextFormatter;
import com.app.mixpay.utils.ToastUtils;
import com.app.mixpay.view.LoadingDialog;

import okhttp3.Request;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ElectricityPayConfirmActivity extends AllBaseActivity implements View.OnClickListener{

    private ImageView backImg;

    private TextView contactUs;

    private TextView amount;

    private TextView date;

    private TextView coinType;

    private TextView accountType;

    private TextView keyOne;

    private TextView accountName;

    private TextView keyTwo;

    private TextView valueTwo;

    private TextView bankName;

    private TextView sureButton;

    private TextView protocolText;

    /**
     * 1, 2 or 3 as read from ACCOUNT_TYPE_ID, or -1 when that extra is absent; sent as type on
     * submit.
     */
    private int accountTypeId;

    private LoadingDialog loadingDialog;

    /**
     * Needs the views already looked up by initViews. If any step throws, the remaining steps are
     * skipped and those fields keep their layout defaults.
     */
    private void initData() {
        loadingDialog = new LoadingDialog(this);
        try {
            Intent intent = getIntent();
            // The amount is shown grouped to two decimals with a CNY suffix; submitPlan strips
            // both back out.
            amount.setText(CoinUtils.formatGroupedTwoDecimals(intent.getStringExtra("AMOUNT")) + " CNY");
            date.setText(intent.getStringExtra("DATE"));
            coinType.setText(intent.getStringExtra("COINTYPE"));

            accountTypeId = intent.getIntExtra("ACCOUNT_TYPE_ID", -1);
            accountType.setText(intent.getStringExtra("ACCOUNT_TYPE"));

            // Type 3 shows the institution name and card number with the bank row. Type 1 shows a
            // real name and Alipay account without the bank row. Type 2 shows the card holder and
            // card number with the bank row. Any other id leaves the layout's labels unchanged.
            if (accountTypeId == 3) {
                keyOne.setText(getString(R.string.Institution_name));
                accountName.setText(intent.getStringExtra("ACCOUNT_NAME"));
                keyTwo.setText(getString(R.string.Bank_no));
                // Card numbers are formatted for display; submitPlan removes all whitespace again
                // before sending.
                valueTwo.setText(TextFormatter.formatCardNo(intent.getStringExtra("ACCOUNT_NO")));
                bankNameRow.setVisibility(View.VISIBLE);
                bankName.setText(intent.getStringExtra("BANK_NAME"));
            } else if (accountTypeId == 1) {
                keyOne.setText(getString(R.string.Account_real_name));
                accountName.setText(intent.getStringExtra("ACCOUNT_NAME"));
                keyTwo.setText(getString(R.string.Alipay_no));
                valueTwo.setText(intent.getStringExtra("ACCOUNT_NO"));
                bankNameRow.setVisibility(View.GONE);
            } else if (accountTypeId == 2) {
                keyOne.setText(getString(R.string.Card_belong));
                accountName.setText(intent.getStringExtra("ACCOUNT_NAME"));
                keyTwo.setText(getString(R.string.Bank_no));
                valueTwo.setText(TextFormatter.formatCardNo(intent.getStringExtra("ACCOUNT_NO")));
                bankNameRow.setVisibility(View.VISIBLE);
                bankName.setText(intent.getStringExtra("BANK_NAME"));
            }

            // The extra's presence marks an edit of an existing plan; its value, or -1 if it is
            // not an int, is sent as the plan to update.
            if(intent.hasExtra("CHARGEPLANID")){
                chargePlanId = intent.getIntExtra("CHARGEPLANID",-1);
            }

        } catch (Exception ex) {
        }
    }

    private void setListeners() {
        backImg.setOnClickListener(this);
        contactUs.setOnClickListener(this);
        sureButton.setOnClickListener(this);
        protocolText.setOnClickListener(this);
    }

    private RelativeLayout bankNameRow;

    private void initViews() {

        backImg = findViewById(R.id.activity_electric_pay_confirm_back_img);
        contactUs = findViewById(R.id.activity_electric_pay_confirm_contact_us);
        amount = findViewById(R.id.activity_electric_pay_confirm_amount);
        date = findViewById(R.id.activity_electric_pay_confirm_date);
        coinType = findViewById(R.id.activity_electric_pay_confirm_coin_type);
        accountType = findViewById(R.id.activity_electric_pay_confirm_account_type);
        keyOne = findViewById(R.id.activity_electric_pay_confirm_one_key);
        accountName = findViewById(R.id.activity_electric_pay_confirm_one);
        keyTwo = findViewById(R.id.activity_electric_pay_confirm_two_key);
        valueTwo = findViewById(R.id.activity_electric_pay_confirm_two_value);
        bankNameRow = findViewById(R.id.activity_electric_pay_confirm_bank_name_rl);
        bankName = findViewById(R.id.activity_electric_pay_confirm_bank_name);

        sureButton = findViewById(R.id.activity_electric_pay_confirm_sure);
        protocolText = findViewById(R.id.activity_electric_pay_confirm_protocol_tv);
    }

    /**
     * -1 means no existing plan, so submitPlan uses the create endpoint.
     */
    private int chargePlanId = -1;

    /**
     * Reads every value back from the on-screen text rather than the intent, so the views must
     * already hold what initData set. For example, an amount label "12,345.60 CNY" loses its
     * commas and suffix and is trimmed to "12345.60". An account "6222 0000 1111" becomes
     * "622200001111", and the coin label is lowercased.
     */
    private void submitPlan(){
        Map<String,Object> plan = new HashMap<>();
        PrefsHelper prefsHelper = PrefsHelper.getInstance();
        plan.put("phone",prefsHelper.getString("PHONE"));
        plan.put("amount", amount.getText().toString().replaceAll(",","").replace("CNY","").trim());
        plan.put("payday", TextFormatter.stripNonNumeric(date.getText().toString()));
        plan.put("coin", coinType.getText().toString().toLowerCase());
        plan.put("accountno",valueTwo.getText().toString().replaceAll("\\s+",""));
        // The bank name is sent for every type, including type 1, where its row is hidden.
        plan.put("bankname",bankName.getText().toString());
        plan.put("accountname",accountName.getText().toString());
        plan.put("type",accountTypeId);
        String url;
        if(chargePlanId!=-1){
            plan.put("chargeplanid",chargePlanId);
            url = "https://paysvc.example/mixapp/pay/powercharge/updatechargeplan";
        }else{
            url = "https://paysvc.example/mixapp/pay/powercharge/applychargeplan";
        }
        String data = new JSONObject(plan).toString();
        Log.d("PlanSubmitRequ",url);
        // The loading dialog shown in onClick is dismissed on both the failure and the success
        // path, before the reply is parsed.
        HttpClient.postJsonAsync(url, data, new HttpClient.Callback() {
            @Override
            public void onFailure(Request call, IOException e) {
                loadingDialog.dismiss();
            }

            @Override
            public void onSuccess(String result) throws Exception {
                Log.d("PlanSubmitResult",result);
                loadingDialog.dismiss();
                JSONObject jsonObject = new JSONObject(result);
                int code = jsonObject.getInt("code");
                // Only code 1 counts as success; otherwise the server's msg text is shown and the
                // screen stays open.
                if(code==1){
                    ToastUtils.showShortSafe(R.string.success);
                    finish();
                    return;
                }
                ToastUtils.showShort(jsonObject.getString("msg"));
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.activity_electric_pay_confirm_back_img:
                finish();
                break;
            case R.id.activity_electric_pay_confirm_contact_us:
                startActivity(new Intent(this,ContactUsActivity.class));
                break;
            // The dialog goes up before the request starts and stays until a reply or a failure
            // arrives.
            case R.id.activity_electric_pay_confirm_sure:
                loadingDialog.show();
                submitPlan();
                break;
            case R.id.activity_electric_pay_confirm_protocol_tv:
                Intent intent = new Intent(this,ProtocolActivity.class);
                intent.putExtra("PROTOCOL_TYPE",4);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_electricity_pay_confirm);
        initViews();
        initData();
        setListeners();
    }
}
