/*
 * Shows one pledge loan order, passed in the intent as a serializable "BEAN" extra, by relabelling
 * and filling a fixed grid of nine key/value rows according to the order's status. onCreate binds
 * the views first, then loadOrder picks one bind*State method by status, then click listeners are
 * attached. Each state computes the repayment amount with BigDecimal as target amount times target
 * rate plus due amount, and turns the stored lending ratio into a whole percent. onClick reads the
 * same loanOrder to open the info popup or to start the margin call, receive or contact screens.
 * Two signed network helpers look up lending ratios and loan terms and overwrite the matching row
 * when an entry's id equals the order's id.
 */
package com.app.mixpay.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.TypeReference;
import com.app.mixpay.R;
import com.app.mixpay.beans.BaseBean;
import com.app.mixpay.beans.LoanOrderBean;
import com.app.mixpay.beans.LoanTermBean;
import com.app.mixpay.beans.PledgeRateBean;
import com.app.mixpay.dialog.LoanDirectionPopup;
import com.app.mixpay.utils.CoinUtils;
import com.app.mixpay.utils.CurrencyUtils;
import com.app.mixpay.utils.DateUtils;
import com.app.mixpay.utils.HttpClient;
import com.app.mixpay.utils.JsonUtils;
import com.app.mixpay.utils.LogUtils;
import com.app.mixpay.utils.SignUtils;
import com.app.mixpay.utils.TimeUtils;
import com.app.mixpay.utils.UserInfoUploader;

import okhttp3.Request;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Acts as the click listener itself, so the back button, contact link, action button and the icons
 * found inside the state methods all go through the single onClick switch on view id.
 */
public class PledgeOrderDetailActivity extends AllBaseActivity implements View.OnClickListener {

    /**
     * Header views: back button, contact link, and the status title with its hint line below it.
     */
    private ImageView backImg;
    private TextView customer;
    private TextView type;
    private TextView typeHint;

    /**
     * Nine generic key/value rows whose labels change by status, so one field can hold different
     * data; itemFourValue is the repayment amount in most states but the pledge rate in the closed
     * state.
     */
    private TextView itemOneKey;
    private TextView itemOneValue;
    private TextView itemTwoKey;
    private TextView itemTwoValue;
    private TextView itemThreeKey;
    private TextView itemThreeValue;
    private TextView itemFourKey;
    private TextView itemFourValue;
    private TextView itemFiveKey;
    private TextView itemFiveValue;
    private TextView itemSixKey;
    private TextView itemSixValue;
    private TextView itemSevenKey;
    private TextView itemSevenValue;
    private TextView itemEightKey;
    private TextView itemEightValue;
    private TextView itemNineKey;
    private TextView itemNineValue;

    /**
     * Footer values for order creation time and trade id, filled the same way in every handled
     * state.
     */
    private TextView orderTime;
    private TextView orderNo;

    /**
     * Containers for rows seven to nine, hidden as a whole in the complete and closed states.
     */
    private RelativeLayout itemSevenLayout;
    private RelativeLayout itemEightLayout;
    private RelativeLayout itemNineLayout;
    /**
     * Action button; status 0 or 4 opens the margin call screen, any other status opens the
     * receive screen, and it is hidden in the complete and closed states.
     */
    private TextView makeUp;

    /**
     * Set once in loadOrder from the intent; every state method, network callback and click case
     * reads it without a null check.
     */
    private LoanOrderBean loanOrder;
    /**
     * Coin icon beside the pledge amount, loaded from the target currency code in every handled
     * state.
     */
    private ImageView itemOneIcon;
    private TextView promoCodeValue;
    /**
     * Secondary line under the repayment amount showing that amount divided back by the target
     * rate; only the overdue, warning and loaned states make it visible.
     */
    private TextView usdtValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pledge_order_detail);
        // bindViews must run before loadOrder, because the state methods write straight into these
        // fields.
        bindViews();
        loadOrder();
        bindClickListeners();
    }

    /**
     * Binds only back, contact and the action button; the item-four info icon and the position
     * link get this listener inside the state methods that show them.
     */
    private void bindClickListeners() {
        backImg.setOnClickListener(this);
        customer.setOnClickListener(this);
        makeUp.setOnClickListener(this);
    }

    /**
     * Looks up every view once; all later methods assume these fields are non-null.
     */
    private void bindViews() {
        backImg = findViewById(R.id.activity_pledge_order_detail_back_img);
        customer = findViewById(R.id.activity_pledge_order_detail_customer);
        type = findViewById(R.id.activity_pledge_order_detail_type);
        typeHint = findViewById(R.id.activity_pledge_order_detail_type_hint);
        itemOneKey = findViewById(R.id.activity_pledge_order_detail_item_one_key);
        itemOneValue = findViewById(R.id.activity_pledge_order_detail_item_one_value);
        itemTwoKey = findViewById(R.id.activity_pledge_order_detail_item_two_key);
        itemTwoValue = findViewById(R.id.activity_pledge_order_detail_item_two_value);
        itemThreeKey = findViewById(R.id.activity_pledge_order_detail_item_three_key);
        itemThreeValue = findViewById(R.id.activity_pledge_order_detail_item_three_value);
        itemFourKey = findViewById(R.id.activity_pledge_order_detail_item_four_key);
        itemFourValue = findViewById(R.id.activity_pledge_order_detail_item_four_value);
        itemFiveKey = findViewById(R.id.activity_pledge_order_detail_item_five_key);
        itemFiveValue = findViewById(R.id.activity_pledge_order_detail_item_five_value);
        itemSixKey = findViewById(R.id.activity_pledge_order_detail_item_six_key);
        itemSixValue = findViewById(R.id.activity_pledge_order_detail_item_six_value);
        itemSevenKey = findViewById(R.id.activity_pledge_order_detail_item_seven_key);
        itemSevenValue = findViewById(R.id.activity_pledge_order_detail_item_seven_value);
        itemEightKey = findViewById(R.id.activity_pledge_order_detail_item_eight_key);
        itemEightValue = findViewById(R.id.activity_pledge_order_detail_item_eight_value);
        itemNineKey = findViewById(R.id.activity_pledge_order_detail_item_nine_key);
        itemNineValue = findViewById(R.id.activity_pledge_order_detail_item_nine_value);
        orderTime = findViewById(R.id.activity_pledge_order_detail_order_time_value);
        orderNo = findViewById(R.id.activity_pledge_order_detail_order_no_value);
        itemSevenLayout = findViewById(R.id.activity_pledge_order_detail_item_seven_rl);
        itemEightLayout = findViewById(R.id.activity_pledge_order_detail_item_eight_rl);
        itemNineLayout = findViewById(R.id.activity_pledge_order_detail_item_nine_rl);
        makeUp = findViewById(R.id.activity_pledge_order_detail_make_up);
        itemOneIcon = findViewById(R.id.activity_pledge_order_detail_item_one_icon);
        promoCodeValue = findViewById(R.id.activity_pledge_order_detail_promo_code_value);
        usdtValue = findViewById(R.id.activity_pledge_order_detail_item_usdt);
    }

    /**
     * Posts a signed request for the lending ratios of the order's currency pair and writes the
     * entry whose id matches the order's lendingratioid as a whole percent.
     */
    private void fetchLendingRatio() {
        Map<String, Object> params = new HashMap<>();
        params.put("apikey", SignUtils.apiKey);
        params.put("sourcecurrency", loanOrder.getScurrencystr());
        params.put("targetcurrency", loanOrder.getTcurrencystr());
        params.put("signaturemethod", "SHA256WithRSA");
        params.put("signatureversion", "1.0");
        // sign is added after the other five parameters, so the signed query string covers only
        // those; putting it in earlier would make it part of its own input.
        params.put("sign", SignUtils.sign(SignUtils.buildQueryString(params).getBytes()));
        HttpClient.postJsonAsync("https://lending.example/lendingdev/api/biz/v1/getlendingratio", new JSONObject(params).toString(), new HttpClient.Callback() {
            @Override
            public void onSuccess(String result) throws Exception {
                LogUtils.logDebug("LoanPledgeRate", result);
                // getJSONArray throws when the response has no "data" array, and that exception
                // leaves onSuccess through its throws clause.
                List<PledgeRateBean> list = JsonUtils.parseList(new JSONObject(result).getJSONArray("data").toString(), PledgeRateBean.class);
                for (int i = 0; i < list.size(); i++) {
                    PledgeRateBean bean = list.get(i);
                    // The loop stops at the first entry with the order's id; when no entry
                    // matches, no row changes.
                    if (bean.getLendingratioid() == loanOrder.getLendingratioid()) {
                        // Scaling to percent and the int cast below drop the fraction, e.g. a
                        // ratio of 0.655 gives 65.5 and shows "65 %".
                        double ratio = bean.getRatio() * 100.0;
                        //已平仓状态下质押率显示在第四行
                        if (loanOrder.getStatus() == 3) {
                            itemFourValue.setText((int) ratio + " %");
                        } else {
                            itemSixValue.setText((int) ratio + " %");
                        }
                        break;
                    }
                }
            }

            @Override
            public void onFailure(Request request, IOException e) {
            }
        });
    }

    /**
     * Sends the same signed parameter set as fetchLendingRatio to the duration endpoint and writes
     * the matching term's length and localized unit into row two.
     */
    private void fetchLoanTerm() {
        Map<String, Object> params = new HashMap<>();
        params.put("apikey", SignUtils.apiKey);
        params.put("sourcecurrency", loanOrder.getScurrencystr());
        params.put("targetcurrency", loanOrder.getTcurrencystr());
        params.put("signaturemethod", "SHA256WithRSA");
        params.put("signatureversion", "1.0");
        params.put("sign", SignUtils.sign(SignUtils.buildQueryString(params).getBytes()));
        String body = new JSONObject(params).toString();
        LogUtils.logDebug("LoanTermListReq", body);
        HttpClient.postJsonAsync("https://lending.example/lendingdev/api/biz/v1/getduration", body, new HttpClient.Callback() {
            @Override
            public void onSuccess(String result) throws Exception {
                LogUtils.logDebug("LoanTermList", result);
                // The anonymous TypeReference subclass keeps the generic BaseBean<LoanTermBean>
                // type at runtime so fastjson can build the wrapper whose data is the term list.
                List<LoanTermBean> data = JsonUtils.parseType(result, new TypeReference<BaseBean<LoanTermBean>>() {}).getData();
                for (int i = 0; i < data.size(); i++) {
                    LoanTermBean bean = data.get(i);
                    if (bean.getLendingdurationid() == loanOrder.getLendingdurationid()) {
                        String unitName = TimeUtils.getUnitName(bean.getUnit(), PledgeOrderDetailActivity.this);
                        // Length and unit name are joined without a space, the same as the state
                        // methods write row two.
                        itemTwoValue.setText(bean.getHowlong() + unitName);
                        break;
                    }
                }
            }

            @Override
            public void onFailure(Request request, IOException e) {
            }
        });
    }

    /**
     * Fills the screen once; status 2 and any value outside 0 to 5 run no state method, so the
     * layout's default labels and values stay.
     */
    private void loadOrder() {
        UserInfoUploader.getInstance().uploadInfo("lending details");
        //状态 0已借款 1已完成 3已平仓 4接近警戒线 5逾期，其余状态不做展示
        loanOrder = (LoanOrderBean) getIntent().getSerializableExtra("BEAN");
        int status = loanOrder.getStatus();
        if (status == 0) {//已借款
            bindLoanedState();
        } else if (status == 1) {//已还款
            bindCompleteState();
        } else if (status == 2) {
            //不做处理
        } else if (status == 3) {//已平仓
            bindClosedState();

        } else if (status == 4) {//接近警戒线
            bindWarningState();
        } else if (status == 5) {//逾期
            bindOverdueState();
        }
    }

    //5逾期
    private void bindOverdueState() {
        // Overdue state shows all nine rows, reveals the item-four info icon and the position
        // link, and relabels the action button as a charge action.
        type.setText(getString(R.string.Over_due));
        typeHint.setText(getString(R.string.Over_due_hint));
        itemOneKey.setText(getString(R.string.Pledge_amount));
        itemTwoKey.setText(getString(R.string.loan_term));
        itemThreeKey.setText(getString(R.string.Repay_date_i));
        itemFourKey.setText(getString(R.string.Repayment_amount));
        itemFiveKey.setText(getString(R.string.Pledge));
        itemSixKey.setText(getString(R.string.Pledge_rate));
        itemSevenKey.setText(getString(R.string.Settlement_Price));
        itemEightKey.setText(getString(R.string.Warning_price));
        itemNineKey.setText(getString(R.string.Close_price));

        // The info icon is looked up here instead of in bindViews, so it only becomes visible and
        // clickable in states that run this block.
        View icon = findViewById(R.id.activity_pledge_order_detail_item_four_icon);
        icon.setOnClickListener(this);
        icon.setVisibility(View.VISIBLE);
        makeUp.setText(getString(R.string.Go_charge));

        // The position link is made visible only by this state; its click starts the margin call
        // screen.
        View positionTv = findViewById(R.id.activity_pledge_order_detail_position_tv);
        positionTv.setVisibility(View.VISIBLE);
        positionTv.setOnClickListener(this);
        //标的币
        String targetcurrency = CurrencyUtils.getCurrencyLabel(loanOrder.getTargetcurrency());
        String targetamount = loanOrder.getTargetamount();
        itemOneValue.setText(targetamount + " " + targetcurrency);
        itemThreeValue.setText(DateUtils.formatDateMinute(loanOrder.getEndtime()));

        // Repayment is targetamount × targetrate + dueamount in exact decimal arithmetic, e.g. 100
        // × 2 + 5 = 205; this state shows it unformatted. A string that is not a number makes the
        // BigDecimal constructor throw.
        String repayAmount = new BigDecimal(targetamount).multiply(new BigDecimal(loanOrder.getTargetrate())).add(new BigDecimal(loanOrder.getDueamount())).toString();
        itemFourValue.setText(repayAmount + " USD");
        usdtValue.setVisibility(View.VISIBLE);
        // Divides back by the target rate to two places rounding toward zero, e.g. 205 / 3 gives
        // 68.33; a zero target rate makes divide throw ArithmeticException.
        String approxAmount = new BigDecimal(repayAmount).divide(new BigDecimal(loanOrder.getTargetrate()), 2, RoundingMode.DOWN).toString();
        usdtValue.setText("≈" + CoinUtils.formatAmount(approxAmount, targetcurrency) + " " + targetcurrency);

        //已质押
        String sourceCurrency = CurrencyUtils.getCurrencyCode(loanOrder.getSourcecurrency());
        itemFiveValue.setText(loanOrder.getSourceamount() + " " + sourceCurrency);

        // Rows seven to nine show the source rate, the alert price and the close price, as their
        // labels and the warning state have them.
        itemSevenValue.setText((CoinUtils.formatEightDecimals(loanOrder.getSourcerate()) + " USD" + "/" + sourceCurrency));
        itemEightValue.setText((CoinUtils.formatEightDecimals("" + loanOrder.getAlertprice()) + " USD" + "/" + sourceCurrency));
        itemNineValue.setText((CoinUtils.formatEightDecimals("" + loanOrder.getMarketprice()) + " USD" + "/" + sourceCurrency));


        // Footer, coin icon and loan term are filled exactly as in the other states.
        orderNo.setText(loanOrder.getTradeid());
        orderTime.setText(DateUtils.formatDateMinute(loanOrder.getCreatetime()));
        promoCodeValue.setText(loanOrder.getInvitecode());
        CoinUtils.loadCoinIcon(CurrencyUtils.getCurrencyCode(loanOrder.getTargetcurrency()), "", itemOneIcon);
        String unitName = TimeUtils.getUnitName(loanOrder.getUnit(), PledgeOrderDetailActivity.this);
        itemTwoValue.setText(loanOrder.getHowlong() + unitName);

        //将0.05转换为5
        int percent = new BigDecimal(loanOrder.getLendingratio()).multiply(BigDecimal.valueOf(100L)).intValue();
        itemSixValue.setText(percent + " %");
    }

    //4：代表接近警戒线
    private void bindWarningState() {
        // Near-warning state uses the same nine rows as overdue, but adds the remaining time to
        // the due date when it is near and formats the repayment with grouping; this method does
        // not reveal the info icon or the position link.
        type.setText(getString(R.string.Up_to_warning_line));
        // The hint line reuses the close-price label instead of a state-specific hint.
        typeHint.setText(getString(R.string.Close_price));
        itemOneKey.setText(getString(R.string.Pledge_amount));
        itemTwoKey.setText(getString(R.string.loan_term));
        itemThreeKey.setText(getString(R.string.Repay_date_i));
        itemFourKey.setText(getString(R.string.Repayment_amount));
        itemFiveKey.setText(getString(R.string.Pledge));
        itemSixKey.setText(getString(R.string.Pledge_rate));
        itemSevenKey.setText(getString(R.string.Settlement_Price));
        itemEightKey.setText(getString(R.string.Warning_price));
        itemNineKey.setText(getString(R.string.Close_price));
        //已质押
        String sourceCurrency = CurrencyUtils.getCurrencyCode(loanOrder.getSourcecurrency());
        //标的币
        String targetcurrency = CurrencyUtils.getCurrencyLabel(loanOrder.getTargetcurrency());
        String targetamount = loanOrder.getTargetamount();
        itemOneValue.setText(targetamount + " " + targetcurrency);

        String endTime = DateUtils.formatDate(loanOrder.getEndtime());
        //临近到期时在日期后追加红色的剩余时间
        if (TimeUtils.isWithinWeek(loanOrder.getEndtime())) {
            String value = endTime + " " + TimeUtils.formatRemainingTime(loanOrder.getEndtime(), PledgeOrderDetailActivity.this);
            SpannableString spannableString = new SpannableString(value);
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#FFFA5452"));
            // The span covers everything from character 10 to the end, i.e. all text after the
            // first ten characters; setSpan needs the string to be at least ten characters long.
            spannableString.setSpan(foregroundColorSpan, 10, value.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            itemThreeValue.setText(spannableString);
        } else {
            itemThreeValue.setText(endTime);
        }

        String repayAmount = new BigDecimal(targetamount).multiply(new BigDecimal(loanOrder.getTargetrate())).add(new BigDecimal(loanOrder.getDueamount())).toString();
        // Grouped two-decimal formatting here, whereas the overdue and complete states print the
        // raw BigDecimal string.
        itemFourValue.setText(CoinUtils.formatGroupedTwoDecimals(repayAmount) + " USD");
        usdtValue.setVisibility(View.VISIBLE);
        String approxAmount = new BigDecimal(repayAmount).divide(new BigDecimal(loanOrder.getTargetrate()), 2, RoundingMode.DOWN).toString();
        usdtValue.setText("≈" + CoinUtils.formatAmount(approxAmount, targetcurrency) + " " + targetcurrency);

        itemFiveValue.setText(loanOrder.getSourceamount() + " " + sourceCurrency);

        // Prices use eight-decimal formatting, as in the overdue and closed states; the loaned
        // state uses grouped two decimals instead.
        itemSevenValue.setText((CoinUtils.formatEightDecimals(loanOrder.getSourcerate()) + " USD" + "/" + sourceCurrency));
        itemEightValue.setText((CoinUtils.formatEightDecimals("" + loanOrder.getAlertprice()) + " USD" + "/" + sourceCurrency));
        itemNineValue.setText((CoinUtils.formatEightDecimals("" + loanOrder.getMarketprice()) + " USD" + "/" + sourceCurrency));


        orderNo.setText(loanOrder.getTradeid());
        orderTime.setText(DateUtils.formatDateMinute(loanOrder.getCreatetime()));
        promoCodeValue.setText(loanOrder.getInvitecode());
        CoinUtils.loadCoinIcon(CurrencyUtils.getCurrencyCode(loanOrder.getTargetcurrency()), "", itemOneIcon);
        String unitName = TimeUtils.getUnitName(loanOrder.getUnit(), PledgeOrderDetailActivity.this);
        itemTwoValue.setText(loanOrder.getHowlong() + unitName);

        //将0.05转换为5
        int percent = new BigDecimal(loanOrder.getLendingratio()).multiply(BigDecimal.valueOf(100L)).intValue();
        itemSixValue.setText(percent + " %");
    }

    //已借款
    private void bindLoanedState() {
        // Loaned state shows nine rows and the info icon, and keeps the action button's layout
        // text; with status 0 that button opens the margin call screen.
        type.setText(getString(R.string.Has_loaned));
        typeHint.setText(getString(R.string.Has_loaned_hint));
        itemOneKey.setText(getString(R.string.Pledge_amount));
        itemTwoKey.setText(getString(R.string.loan_term));
        itemThreeKey.setText(getString(R.string.Repay_date_i));
        itemFourKey.setText(getString(R.string.Repayment_amount));
        itemFiveKey.setText(getString(R.string.Pledge));
        itemSixKey.setText(getString(R.string.Pledge_rate));
        itemSevenKey.setText(getString(R.string.Settlement_Price));
        itemEightKey.setText(getString(R.string.Warning_price));
        itemNineKey.setText(getString(R.string.Close_price));

        // Same icon lookup as the overdue state, so the repayment popup is reachable here too.
        View icon = findViewById(R.id.activity_pledge_order_detail_item_four_icon);
        icon.setOnClickListener(this);
        icon.setVisibility(View.VISIBLE);

        //标的币
        String targetcurrency = CurrencyUtils.getCurrencyLabel(loanOrder.getTargetcurrency());
        String targetamount = loanOrder.getTargetamount();
        itemOneValue.setText(targetamount + " " + targetcurrency);

        String endTime = DateUtils.formatDate(loanOrder.getEndtime());
        //临近到期时在日期后追加红色的剩余时间
        if (TimeUtils.isWithinWeek(loanOrder.getEndtime())) {
            String value = endTime + " " + TimeUtils.formatRemainingTime(loanOrder.getEndtime(), PledgeOrderDetailActivity.this);
            SpannableString spannableString = new SpannableString(value);
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#FFFA5452"));
            spannableString.setSpan(foregroundColorSpan, 10, value.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            itemThreeValue.setText(spannableString);
        } else {
            itemThreeValue.setText(endTime);
        }

        //还款金额=借款数量*targetrate+dueamount
        String repayAmount = new BigDecimal(targetamount).multiply(new BigDecimal(loanOrder.getTargetrate())).add(new BigDecimal(loanOrder.getDueamount())).toString();
        itemFourValue.setText(CoinUtils.formatGroupedTwoDecimals(repayAmount) + " USD");
        usdtValue.setVisibility(View.VISIBLE);

        // Six places here against two in the overdue and warning states, e.g. 205 / 3 gives
        // 68.333333 before formatAmount is applied.
        String approxAmount = new BigDecimal(repayAmount).divide(new BigDecimal(loanOrder.getTargetrate()), 6, RoundingMode.DOWN).toString();
        usdtValue.setText("≈" + CoinUtils.formatAmount(approxAmount, targetcurrency) + " " + targetcurrency);

        //已质押
        String sourceCurrency = CurrencyUtils.getCurrencyCode(loanOrder.getSourcecurrency());
        itemFiveValue.setText(loanOrder.getSourceamount() + " " + sourceCurrency);

        // Prices in this state use grouped two-decimal formatting instead of eight decimals.
        itemSevenValue.setText((CoinUtils.formatGroupedTwoDecimals(loanOrder.getSourcerate()) + " USD" + "/" + sourceCurrency));
        itemEightValue.setText((CoinUtils.formatGroupedTwoDecimals("" + loanOrder.getAlertprice()) + " USD" + "/" + sourceCurrency));
        itemNineValue.setText((CoinUtils.formatGroupedTwoDecimals("" + loanOrder.getMarketprice()) + " USD" + "/" + sourceCurrency));


        orderNo.setText(loanOrder.getTradeid());
        orderTime.setText(DateUtils.formatDateMinute(loanOrder.getCreatetime()));
        promoCodeValue.setText(loanOrder.getInvitecode());
        CoinUtils.loadCoinIcon(CurrencyUtils.getCurrencyCode(loanOrder.getTargetcurrency()), "", itemOneIcon);
        String unitName = TimeUtils.getUnitName(loanOrder.getUnit(), PledgeOrderDetailActivity.this);
        itemTwoValue.setText(loanOrder.getHowlong() + unitName);

        //将0.05转换为5
        int percent = new BigDecimal(loanOrder.getLendingratio()).multiply(BigDecimal.valueOf(100L)).intValue();
        itemSixValue.setText(percent + " %");
    }

    /**
     * 已还款
     */
    private void bindCompleteState() {

        // Complete state keeps six rows, hides rows seven to nine and the action button, and
        // relabels row four as the amount already repaid.
        type.setText(getString(R.string.Complete));
        typeHint.setText(getString(R.string.Complete_hint));
        itemOneKey.setText(getString(R.string.Pledge_amount));
        itemTwoKey.setText(getString(R.string.loan_term));
        itemThreeKey.setText(getString(R.string.Repay_date_i));
        itemFourKey.setText(getString(R.string.Repay_amount_already));
        itemFiveKey.setText(getString(R.string.Pledge));
        itemSixKey.setText(getString(R.string.Pledge_rate));

        itemSevenLayout.setVisibility(View.GONE);
        itemEightLayout.setVisibility(View.GONE);
        itemNineLayout.setVisibility(View.GONE);
        makeUp.setVisibility(View.GONE);

        //标的币
        String targetcurrency = CurrencyUtils.getCurrencyLabel(loanOrder.getTargetcurrency());
        String targetamount = loanOrder.getTargetamount();
        itemOneValue.setText(targetamount + " " + targetcurrency);

        itemThreeValue.setText(DateUtils.formatDateMinute(loanOrder.getEndtime()));

        // Same repayment formula, shown unformatted; this state does not touch usdtValue, so its
        // visibility is whatever the layout sets.
        String repayAmount = new BigDecimal(targetamount).multiply(new BigDecimal(loanOrder.getTargetrate())).add(new BigDecimal(loanOrder.getDueamount())).toString();
        itemFourValue.setText(repayAmount + " USD");

        // The icon popup for status 1 uses the already-repaid title, matching row four's label
        // here.
        View icon = findViewById(R.id.activity_pledge_order_detail_item_four_icon);
        icon.setOnClickListener(this);
        icon.setVisibility(View.VISIBLE);

        //已质押
        String sourceCurrency = CurrencyUtils.getCurrencyCode(loanOrder.getSourcecurrency());
        itemFiveValue.setText(loanOrder.getSourceamount() + " " + sourceCurrency);

        orderNo.setText(loanOrder.getTradeid());
        orderTime.setText(DateUtils.formatDateMinute(loanOrder.getCreatetime()));
        promoCodeValue.setText(loanOrder.getInvitecode());
        CoinUtils.loadCoinIcon(CurrencyUtils.getCurrencyCode(loanOrder.getTargetcurrency()), "", itemOneIcon);
        String unitName = TimeUtils.getUnitName(loanOrder.getUnit(), PledgeOrderDetailActivity.this);
        itemTwoValue.setText(loanOrder.getHowlong() + unitName);

        //将0.05转换为5
        int percent = new BigDecimal(loanOrder.getLendingratio()).multiply(BigDecimal.valueOf(100L)).intValue();
        itemSixValue.setText(percent + " %");
    }

    //已平仓
    private void bindClosedState() {
        // Closed state shifts the rows so pledge amount, term, collateral, pledge rate, settlement
        // price and close price fill rows one to six; no repayment amount is computed.
        type.setText(getString(R.string.Closed));
        typeHint.setText(getString(R.string.Closed_date));
        itemOneKey.setText(getString(R.string.Pledge_amount));
        itemTwoKey.setText(getString(R.string.loan_term));
        itemThreeKey.setText(getString(R.string.Pledge));
        itemFourKey.setText(getString(R.string.Pledge_rate));
        itemFiveKey.setText(getString(R.string.Settlement_Price));
        itemSixKey.setText(getString(R.string.Close_price));


        // Rows seven to nine and the action button are hidden because only six rows are used.
        itemSevenLayout.setVisibility(View.GONE);
        itemEightLayout.setVisibility(View.GONE);
        itemNineLayout.setVisibility(View.GONE);
        makeUp.setVisibility(View.GONE);

        //标的币
        String targetcurrency = CurrencyUtils.getCurrencyLabel(loanOrder.getTargetcurrency());
        String targetamount = loanOrder.getTargetamount();
        itemOneValue.setText(targetamount + " " + targetcurrency);

        //已质押
        String sourceCurrency = CurrencyUtils.getCurrencyCode(loanOrder.getSourcecurrency());
        // Collateral moves to row three here, where the other states show the repay date.
        itemThreeValue.setText(loanOrder.getSourceamount() + " " + sourceCurrency);

        itemSixValue.setText((CoinUtils.formatEightDecimals("" + loanOrder.getMarketprice()) + " USD" + "/" + sourceCurrency));
        itemFiveValue.setText((CoinUtils.formatEightDecimals(loanOrder.getSourcerate()) + " USD" + "/" + sourceCurrency));

        orderNo.setText(loanOrder.getTradeid());
        orderTime.setText(DateUtils.formatDateMinute(loanOrder.getCreatetime()));
        promoCodeValue.setText(loanOrder.getInvitecode());
        CoinUtils.loadCoinIcon(CurrencyUtils.getCurrencyCode(loanOrder.getTargetcurrency()), "", itemOneIcon);


        // Replaces the hint set at the top of the method with the same label followed by the end
        // time.
        typeHint.setText(getString(R.string.Closed_date) +" "+ DateUtils.formatDateMinute(loanOrder.getEndtime()));

        //将0.05转换为5
        int percent = new BigDecimal(loanOrder.getLendingratio()).multiply(BigDecimal.valueOf(100L)).intValue();
        // The truncated percent goes to row four, which carries the pledge rate label in this
        // state.
        itemFourValue.setText(percent + " %");

        String unitName = TimeUtils.getUnitName(loanOrder.getUnit(), PledgeOrderDetailActivity.this);
        itemTwoValue.setText(loanOrder.getHowlong() + unitName);
    }

    @Override
    public void onClick(View view) {

        // Switch case labels need the R.id fields to be compile-time constants.
        switch (view.getId()) {
            case R.id.activity_pledge_order_detail_back_img:
                PledgeOrderDetailActivity.this.finish();
                break;

            case R.id.activity_pledge_order_detail_customer:
                startActivity(new Intent(this, ContactUsActivity.class));
                break;


            case R.id.activity_pledge_order_detail_item_four_icon:
                // The popup's currency is the target currency string upper-cased with every "3"
                // removed; the format string receives it twice.
                String currency = loanOrder.getTcurrencystr().toUpperCase().replace("3", "");
                String pledgeAmountHint = getString(R.string.Pledge_amount_hint, currency, currency);
                // Status 1 selects the already-repaid title so that it matches row four's label in
                // the complete state.
                if (loanOrder.getStatus() == 1) {
                    new LoanDirectionPopup(PledgeOrderDetailActivity.this).show(getString(R.string.Repay_amount_already), pledgeAmountHint);
                } else {
                    new LoanDirectionPopup(PledgeOrderDetailActivity.this).show(getString(R.string.Repayment_amount), pledgeAmountHint);
                }

                break;

            case R.id.activity_pledge_order_detail_make_up:
                // Only loaned (0) and near-warning (4) orders go to the margin call screen, and
                // this activity is finished after starting it; any other status that shows the
                // button, such as overdue, opens the receive screen and keeps this one.
                if (loanOrder.getStatus() == 0 || loanOrder.getStatus() == 4) {
                    Intent marginCall = new Intent(PledgeOrderDetailActivity.this, MarginCallActivity.class);
                    // LENDINGRATIO carries the ratio's id, not the ratio value.
                    marginCall.putExtra("LENDINGRATIO", loanOrder.getLendingratioid());
                    marginCall.putExtra("TRADEID", loanOrder.getTradeid());

                    marginCall.putExtra("TARGETCURRENCY", loanOrder.getTcurrencystr());
                    marginCall.putExtra("SOURCECURRENCY", loanOrder.getScurrencystr());
                    marginCall.putExtra("TARGETAMOUNT", loanOrder.getTargetamount());
                    marginCall.putExtra("SOURCEAMOUNT", loanOrder.getSourceamount());
                    startActivity(marginCall);
                    finish();
                } else {
                    Intent intent = new Intent(PledgeOrderDetailActivity.this, ReceiveActivity.class);
                    startActivity(intent);
                }
                break;

            case R.id.activity_pledge_order_detail_position_tv:
                // Starts the margin-call screen with the order's extras, as the make-up button does.
                Intent intent = new Intent(PledgeOrderDetailActivity.this, MarginCallActivity.class);
                intent.putExtra("LENDINGRATIO", loanOrder.getLendingratioid());
                intent.putExtra("TRADEID", loanOrder.getTradeid());
                intent.putExtra("TARGETCURRENCY", loanOrder.getTcurrencystr());
                intent.putExtra("SOURCECURRENCY", loanOrder.getScurrencystr());
                intent.putExtra("TARGETAMOUNT", loanOrder.getTargetamount());
                intent.putExtra("SOURCEAMOUNT", loanOrder.getSourceamount());
                // Unlike the make-up path, this activity is not finished, so back returns to the
                // order.
                startActivity(intent);
                break;
            default:
                break;
        }
    }
}
