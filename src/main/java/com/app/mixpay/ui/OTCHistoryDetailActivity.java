/*
 * Shows one OTC order read from the "BEAN" extra. The activity id and the direction choose the
 * title, amount, price and total, CurrencyUtils sets the status label, and the time and trade
 * number are filled in. The cancel button becomes visible only for direction 1 with status "0".
 * cancelOrder posts a signed parameter map, and on code 1 it marks the order "3" locally,
 * refreshes the status label and hides the button.
 */
package com.app.mixpay.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.app.mixpay.R;
import com.app.mixpay.beans.OTCOrderBean;
import com.app.mixpay.constants.ApiUrls;
import com.app.mixpay.utils.CoinUtils;
import com.app.mixpay.utils.CurrencyUtils;
import com.app.mixpay.utils.DateUtils;
import com.app.mixpay.utils.HttpClient;
import com.app.mixpay.utils.LocaleUtils;
import com.app.mixpay.utils.OtcSignUtil;
import com.app.mixpay.utils.ToastUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;

import org.json.JSONObject;

/**
 * Detail of one OTC order (extra "BEAN", an OTCOrderBean), laid out like its row in the order
 * list, plus the fee and the trade number. An unpaid buy can be cancelled here (CANCEL_ORDER).
 */
public class OTCHistoryDetailActivity extends AllBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otc_history_detail);
        findViewById(R.id.activity_otc_history_detail_back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        OTCOrderBean order = (OTCOrderBean) getIntent().getSerializableExtra("BEAN");
        String sourceName = CurrencyUtils.getCurrencyName(order.getSourcecurrency());
        String targetName = CurrencyUtils.getCurrencyName(order.getTargetcurrency());
        String title, amount, price, total;
        // Activity id 4 is an exchange. Otherwise direction 0 is a sale, with the amount in the
        // source coin, the price as ¥ per source coin and the total in ¥ from the target amount.
        // Any other direction is a purchase, which mirrors this using the target coin and the
        // source amount. For example, a sale with source USDT reads "¥" + rate + "/USDT".
        if (order.getActivityid() == 4) {
            // Exchange: the target is bought with the source.
            title = getString(R.string.Exchange) + " " + targetName;
            amount = order.getTargetamount() + " " + targetName;
            price = order.getRate() + " " + sourceName + "/" + targetName;
            // Only the totals go through formatOptionalDecimals, while the amounts and the rate
            // are shown as stored.
            total = CoinUtils.formatOptionalDecimals(order.getSourceamount()) + " " + sourceName;
        } else if (order.getDirection() == 0) {
            title = getString(R.string.Sale_out) + " " + sourceName;
            amount = order.getSourceamount() + " " + sourceName;
            price = "\u00A5" + order.getRate() + "/" + sourceName;
            total = "\u00A5" + CoinUtils.formatOptionalDecimals(order.getTargetamount());
        } else {
            title = getString(R.string.Purchase) + " " + targetName;
            amount = order.getTargetamount() + " " + targetName;
            price = "\u00A5" + order.getRate() + "/" + targetName;
            total = "\u00A5" + CoinUtils.formatOptionalDecimals(order.getSourceamount());
        }
        ((TextView) findViewById(R.id.activity_otc_history_detail_title)).setText(title);
        ((TextView) findViewById(R.id.activity_otc_history_detail_amount)).setText(amount);
        ((TextView) findViewById(R.id.activity_otc_history_detail_price)).setText(price);
        ((TextView) findViewById(R.id.activity_otc_history_detail_total)).setText(total);
        ((TextView) findViewById(R.id.activity_otc_history_detail_fee)).setText(order.getFee());
        CurrencyUtils.setOrderStatus(order.getStatus(), this, (TextView) findViewById(R.id.activity_otc_history_detail_state));
        ((TextView) findViewById(R.id.activity_otc_history_detail_time)).setText(DateUtils.formatDateTime(order.getCreatetime()));
        ((TextView) findViewById(R.id.activity_otc_history_detail_trade_id)).setText(order.getTradeid());

        final View cancel = findViewById(R.id.activity_otc_history_detail_cancel);
        // Only an order with direction 1 and status "0" can be cancelled. The listener is attached
        // either way, but it fires only while the button is visible.
        if (order.getDirection() == 1 && TextUtils.equals("0", order.getStatus())) {
            cancel.setVisibility(View.VISIBLE);
        }
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelOrder(order, cancel);
            }
        });
    }

    /** Signed like the payment request of the same service (OtcSignUtil). */
    private void cancelOrder(final OTCOrderBean order, final View cancel) {
        // The map holds the request fields, and the same map is then sent as the JSON body.
        Map<String, Object> params = new HashMap<>();
        params.put("apikey", OtcSignUtil.apiKey);
        params.put("orderId", order.getTradeid());
        params.put("bizid", order.getBizid());
        params.put("signatureversion", "1.0");
        params.put("signaturemethod", "SHA256WithRSA");
        // The query string is built before "sign" is put into the map, so the signature covers the
        // other five entries only.
        params.put("sign", OtcSignUtil.signRsa(OtcSignUtil.buildQueryString(params).getBytes()));
        // The body sent includes the sign entry added just above.
        HttpClient.postJsonAsync(ApiUrls.CANCEL_ORDER, new JSONObject(params).toString(), new HttpClient.Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                ToastUtils.showShortSafe(R.string.failure);
            }

            @Override
            public void onSuccess(String response) throws Exception {
                JSONObject object = new JSONObject(response);
                if (object.getInt("code") == 1) {
                    // The order is marked "3" locally, without reloading, and the status label is
                    // refreshed from the new status.
                    order.setStatus("3");
                    CurrencyUtils.setOrderStatus(order.getStatus(), OTCHistoryDetailActivity.this,
                            (TextView) findViewById(R.id.activity_otc_history_detail_state));
                    // The button is hidden so the cancelled order cannot be sent again from this
                    // screen.
                    cancel.setVisibility(View.GONE);
                    ToastUtils.showShortSafe(R.string.Cancel_success);
                } else if (LocaleUtils.isChinese(OTCHistoryDetailActivity.this)) {
                    ToastUtils.showShort(object.getString("msgCn"));
                } else {
                    ToastUtils.showShort(object.getString("msg"));
                }
            }
        });
    }
}
