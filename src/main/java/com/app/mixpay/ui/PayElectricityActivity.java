/*
 * Drives a form for creating or changing an electricity-bill payment plan. onCreate binds the
 * views, starts three independent GET requests keyed by the stored phone (coin types, account
 * types, pay dates), and pre-fills the form when the intent carries a plan bean. Picker popups
 * hand the user's choice back through onResult, which branches on the runtime type of the object
 * it receives. The shared field accountTypeId sets the account labels, input types, bank row
 * visibility and validation messages. The confirm button runs validateForm, then either posts an
 * update when chargePlanId was filled from a plan or forwards the fields to
 * ElectricityPayConfirmActivity.
 */
package com.app.mixpay.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.TypeReference;
import com.app.mixpay.R;
import com.app.mixpay.adapter.AccountTypeAdapter;
import com.app.mixpay.adapter.StringChoiceAdapter;
import com.app.mixpay.beans.AccountTypeBean;
import com.app.mixpay.beans.BankBean;
import com.app.mixpay.beans.BaseBean;
import com.app.mixpay.beans.PayPlanBean;
import com.app.mixpay.dialog.DatePickPopup;
import com.app.mixpay.dialog.PayAndReceivePopup;
import com.app.mixpay.listener.ResultCallback;
import com.app.mixpay.utils.BankLookup;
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
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * @描述: 电费代充
 */
public class PayElectricityActivity extends AllBaseActivity implements View.OnClickListener, ResultCallback<Object> {

    private ImageView backImage;
    private TextView myPlanText;
    //日期 、货币类型、 账户类型、 银行名称
    private RelativeLayout dateLayout, coinTypeLayout, accountTypeLayout,
            bankLayout;
    //日期 、货币类型、 账户类型、 银行名称 文本显示
    private TextView dateText, coinTypeText, accountTypeText,
            bankText, bankDivider, accountKeyOne, accountKeyTwo;
    private EditText amountEdit, accountValueOne, accountValueTwo;
    private TextView sureText;
    private LoadingDialog loadingDialog;
    private LinearLayout accountDetailLayout;
    private PayAndReceivePopup picker;
    private DatePickPopup datePicker;
    /**
     * Filled by the loadCoinTypes response and null until it arrives; the coin picker in onClick
     * is built from whatever this holds at click time.
     */
    private List<String> coinTypes;
    /**
     * The same list object is shown in the date wheel and indexed by onResult, so any in-place
     * localization in loadAllDates keeps wheel positions and displayed text aligned.
     */
    private List<String> payDates;
    private List<AccountTypeBean> accountTypes;
    private String phone;
    /**
     * Set from an account-type choice or from a pre-filled plan. Before either happens it is 0,
     * and validateForm then takes its non-1 branches, for example requiring a bank name.
     */
    private int accountTypeId;
    private TextView titleText, contentTitleText;
    /**
     * -1 marks a new plan. Any other value, set only by fillFromPlan, makes the confirm button
     * call submitPlan instead of opening the confirmation screen.
     */
    private int chargePlanId = -1;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Receives the bank picked in BankChooseActivity (started with request code 11). Neither
        // requestCode nor resultCode is checked, so any returned intent carrying NEWS_ID
        // overwrites the bank text.
        if (data != null && data.hasExtra("NEWS_ID")) {
            bankText.setText(data.getStringExtra("NEWS_ID"));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_electricity);
        // Views must be bound first, because initData and fillFromPlan write into them and
        // bindListeners attaches to them.
        bindViews();
        initData();
        bindListeners();
    }

    private void bindViews() {
        backImage = findViewById(R.id.activity_pay_electricity_back_img);
        myPlanText = findViewById(R.id.activity_pay_electricity_my_plan);
        dateLayout = findViewById(R.id.activity_pay_electricity_date_rl);
        dateText = findViewById(R.id.activity_pay_electricity_date_tv);
        coinTypeLayout = findViewById(R.id.activity_pay_electricity_coin_type_rl);
        coinTypeText = findViewById(R.id.activity_pay_electricity_coin_type_tv);
        accountTypeLayout = findViewById(R.id.activity_pay_electricity_account_type_rl);
        accountTypeText = findViewById(R.id.activity_pay_electricity_account_type_tv);
        amountEdit = findViewById(R.id.activity_pay_electricity_amount_et);
        sureText = findViewById(R.id.activity_pay_electricity_sure_tv);
        accountDetailLayout = findViewById(R.id.activity_pay_electricity_account_detail_ll);
        accountValueOne = findViewById(R.id.activity_pay_electricity_account_detail_one_value);
        accountKeyOne = findViewById(R.id.activity_pay_electricity_account_detail_one_key);
        accountKeyTwo = findViewById(R.id.activity_pay_electricity_account_detail_two_key);
        accountValueTwo = findViewById(R.id.activity_pay_electricity_account_detail_two_value);
        bankDivider = findViewById(R.id.activity_pay_electricity_bank_divide);
        bankLayout = findViewById(R.id.activity_pay_electricity_bank_rl);
        bankText = findViewById(R.id.activity_pay_electricity_bank_tv);
        titleText = findViewById(R.id.activity_pay_electricity_title);
        contentTitleText = findViewById(R.id.activity_pay_electricity_content_title);
    }

    private void initData() {
        // phone must be read before the loaders run, because each request URL embeds it; the three
        // responses may come back in any order.
        sureText.setSelected(true);
        phone = PrefsHelper.getInstance().getString("PHONE");
        loadCoinTypes();
        loadAccountTypes();
        loadAllDates();
        fillFromPlan();
    }

    private void loadAllDates() {
        // Uri.encode escapes the phone so it is safe as a query parameter value.
        HttpClient.get(String.format("https://pay-api.example/mixapp/pay/powercharge/getpaydate?phone=%s", Uri.encode(phone)), new HttpClient.Callback() {
            @Override
            public void onSuccess(String result) throws Exception {
                BaseBean<String> baseBean = (JsonUtils.parseType(result,
                        new TypeReference<BaseBean<String>>() {
                        }));
                payDates = baseBean.getData();
                // When the locale calls for it, each raw entry is reduced to its digits and
                // inserted into the Pay_date_detail string. An entry containing 15 becomes that
                // localized text with 15 filled in; submitPlan later strips the non-digits again
                // to recover the day.
                if (LocaleUtils.shouldLocalizeDate(PayElectricityActivity.this)) {
                    for (int i = 0; i < payDates.size(); i++) {
                        String date = getString(R.string.Pay_date_detail, TextFormatter.stripNonNumeric(payDates.get(i)));
                        payDates.set(i, date);
                    }
                }
                // The date popup exists only after this response, which is why the date click
                // handler checks datePicker for null and does nothing until then.
                datePicker = new DatePickPopup(PayElectricityActivity.this);
                datePicker.setupWheel(payDates, PayElectricityActivity.this);
            }

            // Errors are ignored, so payDates and datePicker stay null and the date row never
            // opens.
            @Override
            public void onFailure(Request request, IOException e) {

            }
        });
    }

    private void loadAccountTypes() {
        HttpClient.get(String.format("https://pay-api.example/mixapp/pay/powercharge/getaccounttype?phone=%s", Uri.encode(phone)), new HttpClient.Callback() {
            @Override
            public void onSuccess(String result) throws Exception {
                //data参数解析
                BaseBean<AccountTypeBean> baseBean = (JsonUtils.parseType(result,
                        new TypeReference<BaseBean<AccountTypeBean>>() {
                        }));
                // Kept for the account-type picker; if the request fails it stays null.
                accountTypes = baseBean.getData();
            }

            @Override
            public void onFailure(Request request, IOException e) {

            }
        });
    }

    private void loadCoinTypes() {
        HttpClient.get(String.format("https://pay-api.example/mixapp/pay/powercharge/getpaycoins?phone=%s", Uri.encode(phone)), new HttpClient.Callback() {
            @Override
            public void onSuccess(String result) throws Exception {
                //data参数解析
                BaseBean<String> baseBean = (JsonUtils.parseType(result,
                        new TypeReference<BaseBean<String>>() {
                        }));
                coinTypes = baseBean.getData();
            }

            @Override
            public void onFailure(Request request, IOException e) {

            }
        });
    }

    private void bindListeners() {
        backImage.setOnClickListener(this);
        sureText.setOnClickListener(this);
        dateLayout.setOnClickListener(this);
        coinTypeLayout.setOnClickListener(this);
        accountTypeLayout.setOnClickListener(this);
        bankLayout.setOnClickListener(this);
        myPlanText.setOnClickListener(this);
        // Normalizes the amount as it is typed. Each setText inside this watcher fires it again,
        // so each rule fixes one step and returns, and the next pass handles the rest.
        amountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString();
                try {
                    //判断是否以0开头
                    Pattern p = Pattern.compile("^(0[0-9]+)");
                    Matcher m = p.matcher(str);
                    if (m.find()) {
                        str = str.substring(1);
                        amountEdit.setText(str);
                        amountEdit.setSelection(str.length());
                        return;
                    }
                    //判断是否为 数字 即 是否只有小数点 和 数字组成
                    BigDecimal bigDecimal = new BigDecimal(str);
                    //判断小数点后是否超过两位
                    int index = str.indexOf(".");
                    // Trims one trailing character when there are more than two decimals. For
                    // "12.345", index is 2 and 6 - 2 - 1 = 3 > 2, so the text becomes "12.34".
                    if (index > 0 && (str.length() - index - 1 > 2)) {
                        str = str.substring(0, str.length() - 1);
                        amountEdit.setText(str);
                        amountEdit.setSelection(str.length());
                        return;
                    }
                } catch (Exception e) {

                }
            }
        });

        //长度控制，最长为20
        accountValueTwo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Pasted text longer than 20 characters is cut to its first 20. The setText call
                // runs the watcher again, but the length is then 20, so it stops.
                String str = s.toString();
                if (str != null &&
                        str.length() > 20) {
                    str = str.substring(0, 20);
                    accountValueTwo.setText(str);
                    accountValueTwo.setSelection(20);
                }
            }
        });
    }

    /**
     * Runs in edit mode, when the caller passes an existing PayPlanBean under BEAN. It switches
     * the titles and the confirm label, then writes the plan's values into the same fields the
     * user would fill.
     */
    private void fillFromPlan() {
        Intent intent = getIntent();
        //处理修改充值计划传值
        if (intent.hasExtra("BEAN")) {
            titleText.setText(getString(R.string.Modify_plan));
            sureText.setText(getString(R.string.Modify_confirm));
            contentTitleText.setText(getString(R.string.Modify_pay_proxy_plan));
            //数据回显
            PayPlanBean bean = (PayPlanBean) intent.getSerializableExtra("BEAN");
            amountEdit.setText(bean.getAmount());
            // Payday is wrapped in the same localized format as the wheel entries, so submitPlan
            // can strip it back to digits.
            String payDate = getString(R.string.Pay_date_detail, bean.getPayday());
            dateText.setText(payDate);
            // The coin is shown upper-cased; submitPlan lower-cases it again before sending.
            coinTypeText.setText((bean.getCoin().toUpperCase()));
            //账户类型回显
            String type = bean.getType();
            // 详细账户信息 实名、账号、账户分类、账户名称
            accountDetailLayout.setVisibility(View.VISIBLE);
            // The plan's type text chooses the account form. A type containing the first marker
            // maps to id 1 with no bank row, one containing "个人" maps to id 2, and every other
            // type maps to id 3. These ids must match those used by onResult and validateForm.
            if (type.contains("支付宝")) {
                accountTypeId = 1;
                accountKeyOne.setText(getString(R.string.Account_real_name));
                accountValueOne.setText(bean.getAccountname());
                accountKeyTwo.setText(getString(R.string.Alipay_no));
                accountValueTwo.setText(bean.getAccountno());
                bankLayout.setVisibility(View.GONE);
            } else if (type.contains("个人")) {
                accountTypeId = 2;
                accountKeyOne.setText(getString(R.string.Card_belong));
                accountValueOne.setText(bean.getAccountname());
                accountKeyTwo.setText(getString(R.string.Bank_no));
                accountValueTwo.setText(bean.getAccountno());
                bankLayout.setVisibility(View.VISIBLE);
                bankText.setText(bean.getBankname());
            } else {
                accountTypeId = 3;
                accountKeyOne.setText(getString(R.string.Institution_name));
                accountValueOne.setText(bean.getAccountname());
                accountKeyTwo.setText(getString(R.string.Bank_no));
                accountValueTwo.setText(bean.getAccountno());
                bankLayout.setVisibility(View.VISIBLE);
                bankText.setText(bean.getBankname());
            }
            // Storing the plan id here sends the later confirm click to submitPlan.
            chargePlanId = bean.getChargeplanid();
            accountTypeText.setText(type);

        }
    }

    @Override
    public void onClick(View v) {
        // Clicks are routed by view id; every id registered in bindListeners has a case here.
        switch (v.getId()) {
            case R.id.activity_pay_electricity_back_img:
                finish();
                break;
            case R.id.activity_pay_electricity_sure_tv:
                //1.字段校验
                if (!validateForm()) return;
                //如果是修改充值计划 走不同的逻辑
                if (chargePlanId != -1) {
                    submitPlan();
                    return;
                }
                // New-plan path: values are passed exactly as displayed (amount text, formatted
                // date, upper-case coin, bank text) plus the numeric accountTypeId for the
                // confirmation screen.
                Intent intent = new Intent(PayElectricityActivity.this, ElectricityPayConfirmActivity.class);
                intent.putExtra("AMOUNT", amountEdit.getText().toString());
                intent.putExtra("DATE", dateText.getText().toString());
                intent.putExtra("COINTYPE", coinTypeText.getText().toString());
                intent.putExtra("ACCOUNT_TYPE", accountTypeText.getText().toString());
                intent.putExtra("ACCOUNT_NAME", accountValueOne.getText().toString());
                intent.putExtra("ACCOUNT_NO", accountValueTwo.getText().toString());
                intent.putExtra("BANK_NAME", bankText.getText().toString());
                intent.putExtra("ACCOUNT_TYPE_ID", accountTypeId);
                startActivity(intent);
                break;
            case R.id.activity_pay_electricity_date_rl:
                hideKeyboard();
                // Null until the pay-date response has arrived.
                if (datePicker != null) {
                    datePicker.show();
                }
                break;
            case R.id.activity_pay_electricity_coin_type_rl:
                hideKeyboard();
                //选择币种
                StringChoiceAdapter stringChoiceAdapter = new StringChoiceAdapter(coinTypes, this);
                // picker is replaced on every open; onResult dismisses whichever popup is stored
                // last.
                picker = new PayAndReceivePopup(this);
                picker.setAdapter(stringChoiceAdapter);
                picker.setTitle(getString(R.string.choose_pay_coin_type));
                picker.show();
                break;
            case R.id.activity_pay_electricity_account_type_rl:
                hideKeyboard();
                // The chosen account type comes back through onResult as an AccountTypeBean.
                AccountTypeAdapter accountTypeAdapter = new AccountTypeAdapter(accountTypes, this);
                picker = new PayAndReceivePopup(this);
                picker.setAdapter(accountTypeAdapter);
                picker.setTitle(getString(R.string.choose_account_type));
                picker.show();
                break;
            case R.id.activity_pay_electricity_bank_rl:
                //如果卡号可以解析到银行名称，直接显示，否则跳转选择银行
                String accountNo = accountValueTwo.getText().toString().replaceAll("\\s+", "");
                String bankName = (new BankLookup(accountNo)).getBankName();
                // If the card number identifies a bank, its name is filled directly. Otherwise
                // BankChooseActivity is opened, and the result is handled in onActivityResult.
                if (!TextUtils.isEmpty(bankName)) {
                    bankText.setText(bankName);
                } else {
                    Intent in = new Intent(this, BankChooseActivity.class);
                    startActivityForResult(in, 11);
                }
                break;
            case R.id.activity_pay_electricity_my_plan:
                Intent planIntent = new Intent(this, MyPlanActivity.class);
                startActivity(planIntent);
                break;
            default:
                break;
        }
    }

    private void submitPlan() {
        // The loading dialog is kept in a field so both request callbacks can dismiss it.
        loadingDialog = new LoadingDialog(this);
        loadingDialog.show();

        Map<String, Object> map = new HashMap<>();
        map.put("phone", PrefsHelper.getInstance().getString("PHONE"));
        // Commas are removed from the amount, so "1,500.00" is sent as "1500.00".
        map.put("amount", amountEdit.getText().toString().replaceAll(",", ""));
        // Only the digits of the displayed, possibly localized, date are sent as the payday.
        map.put("payday", TextFormatter.stripNonNumeric(dateText.getText().toString()));
        map.put("coin", coinTypeText.getText().toString().toLowerCase());
        // Spaces are removed from the account number, matching the lookup done in onClick.
        map.put("accountno", accountValueTwo.getText().toString().replaceAll("\\s+", ""));
        map.put("bankname", bankText.getText().toString());
        map.put("accountname", accountValueOne.getText().toString());
        map.put("type", accountTypeId);
        // The plan id tells the server which existing plan to update.
        map.put("chargeplanid", chargePlanId);

        JSONObject jsonObject = new JSONObject(map);
        String param = jsonObject.toString();
        Log.d("PlanSubmitRequ", param);
        HttpClient.postJsonAsync("https://pay-api.example/mixapp/pay/powercharge/updatechargeplan", param, new HttpClient.Callback() {
            @Override
            public void onSuccess(String result) throws Exception {
                Log.d("PlanSubmitResult", result);
                // The dialog is dismissed before the reply is parsed, so it closes whatever code
                // comes back.
                loadingDialog.dismiss();
                JSONObject res = new JSONObject(result);
                int code = res.getInt("code");
                // A code of 1 means success: a toast is shown and the screen closes. Any other
                // code shows the server's msg text.
                if (code == 1) {
                    ToastUtils.showShortSafe(R.string.success);
                    PayElectricityActivity.this.finish();
                } else {
                    ToastUtils.showShort(res.getString("msg"));
                }
            }

            @Override
            public void onFailure(Request request, IOException e) {
                // On a network error the dialog is closed and the form stays as it is, with no
                // message shown.
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * Checks fields in screen order and stops at the first failure, which shows a toast and
     * returns false.
     */
    private boolean validateForm() {
        if (TextUtils.isEmpty(amountEdit.getText().toString())) {
            ToastUtils.showShortSafe(R.string.input_electricity_amount);
            return false;
        }

        if (TextUtils.isEmpty(dateText.getText().toString())) {
            ToastUtils.showShortSafe(R.string.choose_pay_date);
            return false;
        }

        if (TextUtils.isEmpty(coinTypeText.getText().toString())) {
            ToastUtils.showShortSafe(R.string.choose_pay_coin_type);
            return false;
        }

        if (TextUtils.isEmpty(accountTypeText.getText().toString())) {
            ToastUtils.showShortSafe(R.string.choose_account_type);
            return false;
        }

        if (TextUtils.isEmpty(accountValueOne.getText().toString())) {
            // The empty-name message follows the account type: 1 and 2 have their own messages,
            // and every other value, including the initial 0, gets the institution message.
            if (accountTypeId == 1) {
                ToastUtils.showShortSafe(R.string.Input_account_name);
            } else if (accountTypeId == 2) {
                ToastUtils.showShortSafe(R.string.Input_card_belong);
            } else {
                ToastUtils.showShortSafe(R.string.Input_institution_name);
            }
            return false;
        }

        String accountNo = accountValueTwo.getText().toString();
        if (TextUtils.isEmpty(accountNo)) {
            if (accountTypeId == 1) {
                ToastUtils.showShortSafe(R.string.Input_alipay_no);
            } else {
                ToastUtils.showShortSafe(R.string.Input_bank_no);
            }
            return false;
        }

        // A bank is required for every account type except 1, which has no bank row.
        if (TextUtils.isEmpty(bankText.getText().toString())
                && accountTypeId != 1) {
            ToastUtils.showShortSafe(R.string.Choose_below_bank);
            return false;
        }
        //账户类型校验，支付宝账号格式校验，其余类型账号不超过20
        if (accountTypeId == 1) {
            // An account of type 1 must be a phone number or an email, as judged by CoinUtils.
            if (!CoinUtils.isValidPhone(accountNo) && !CoinUtils.isEmail(accountNo)) {
                ToastUtils.showShortSafe(R.string.Input_correct_alipay_account);
                return false;
            }
        } else {
            // Other types allow at most 20 characters, the same limit the text watcher enforces
            // while typing.
            if (accountNo.length() > 20) {
                ToastUtils.showShortSafe(R.string.Input_correct_account_no);
                return false;
            }
        }
        //如果电费低于最低电费，res值为大于0
        try {
            // Computes 1000 minus the amount; a positive result means the amount is below the
            // minimum of 1000. "999.99" gives 0.01 and is rejected, while "1000" gives 0 and
            // passes. If the text does not parse, the exception is swallowed and this check is
            // skipped.
            float res = (BigDecimal.valueOf(1000L)).
                    subtract(new BigDecimal(amountEdit.getText().toString())).floatValue();
            if (res > 0) {
                ToastUtils.showShortSafe(R.string.Below_min_pay_amount);
                return false;
            }
        } catch (Exception e) {

        }

        return true;
    }

    @Override
    protected void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // peekDecorView returns null if the window's decor has not been created yet, in which case
        // nothing is hidden.
        View v = getWindow().peekDecorView();
        if (null != v) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    @Override
    public void onResult(Object obj) {
        // Each popup returns a different type: String for the coin, Integer for the date wheel
        // index, AccountTypeBean for the account type, and BankBean for the bank.
        if (obj instanceof String) {
            picker.dismiss();
            String str = (String) obj;
            coinTypeText.setText(str);
        }
        if (obj instanceof Integer) {
            Integer index = (Integer) obj;
            // The index must fall between 0 and size - 1 before it is used to read payDates.
            if (index < payDates.size() && index > -1) {
                dateText.setText(payDates.get(index));
            }
        }
        if (obj instanceof AccountTypeBean) {
            AccountTypeBean bean = (AccountTypeBean) obj;
            // The English name is used only when the app language is exactly "EN"; every other
            // language gets the default name.
            if (TextUtils.equals("EN", LocaleUtils.getLanguage(this))) {
                accountTypeText.setText(bean.getNameEn());
            } else {
                accountTypeText.setText(bean.getName());
            }

            // 详细账户信息 实名、账号、账户分类、账户名称
            accountDetailLayout.setVisibility(View.VISIBLE);
            // The id chosen here rebuilds the detail form. Types 3 and 2 show the bank row, use a
            // numeric keyboard and clear any previous bank. Type 1 hides the bank row and switches
            // to text input so emails can be entered.
            accountTypeId = bean.getId();
            if (accountTypeId == 3) {
                accountKeyOne.setText(getString(R.string.Institution_name));
                accountValueOne.setHint(getString(R.string.Input_institution_name));
                accountKeyTwo.setText(getString(R.string.Bank_no));
                accountValueTwo.setHint(getString(R.string.Input_bank_no));
                bankLayout.setVisibility(View.VISIBLE);
                bankDivider.setVisibility(View.VISIBLE);
                accountValueTwo.setInputType(InputType.TYPE_CLASS_NUMBER);
                bankText.setText("");
            } else if (accountTypeId == 1) {
                accountKeyOne.setText(getString(R.string.Account_real_name));
                accountValueOne.setHint(getString(R.string.Input_account_name));
                accountKeyTwo.setText(getString(R.string.Alipay_no));
                accountValueTwo.setHint(getString(R.string.Input_alipay_no));
                accountValueTwo.setInputType(InputType.TYPE_CLASS_TEXT);
                bankLayout.setVisibility(View.GONE);
                bankDivider.setVisibility(View.GONE);
            } else if (accountTypeId == 2) {
                accountKeyOne.setText(getString(R.string.Card_belong));
                accountValueOne.setHint(getString(R.string.Input_card_belong));
                accountKeyTwo.setText(getString(R.string.Bank_no));
                accountValueTwo.setHint(getString(R.string.Input_bank_no));
                accountValueTwo.setInputType(InputType.TYPE_CLASS_NUMBER);
                bankLayout.setVisibility(View.VISIBLE);
                bankDivider.setVisibility(View.VISIBLE);
                bankText.setText("");
            }
            picker.dismiss();
        }
        if (obj instanceof BankBean) {
            BankBean bean = (BankBean) obj;
            // The bank name is shown in Chinese or English to match the app locale.
            if (LocaleUtils.isChinese(this)) {
                bankText.setText(bean.getBankname());
            } else {
                bankText.setText(bean.getBanknameEn());
            }
            picker.dismiss();
        }
    }
}
