package com.app.mixpay.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.app.mixpay.R;
import com.app.mixpay.beans.CloudTxBean;
import com.app.mixpay.utils.CoinUtils;
import com.app.mixpay.utils.DateUtils;
import com.app.mixpay.utils.LocaleUtils;

/**
 * Detail of one cloud-wallet bill that is not a transfer (extra "BEAN", a CloudTransactionBean):
 * what it was, the amount, its state, time and number.
 */
public class ORTTXDetailActivity extends AllBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ort_tx_detail);
        findViewById(R.id.activity_ort_tx_detail_back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The caller must pass a CloudTransactionBean as "BEAN", or the lines below throw. The
        // category uses the Chinese text only for the CH language. A status of 0 shows Processing
        // and any other value Complete.
        CloudTxBean.CloudTransactionBean bean = (CloudTxBean.CloudTransactionBean) getIntent().getSerializableExtra("BEAN");
        ((TextView) findViewById(R.id.activity_ort_tx_detail_category)).setText(
                LocaleUtils.isChinese(this) ? bean.getCategoryDescCn() : bean.getCategoryDesc());
        // Type 0 is money in, anything else money out; "usdt2" shows as "USDT".
        String coinName = bean.getCoin().replace("2", "").replace("3", "").toUpperCase();
        ((TextView) findViewById(R.id.activity_ort_tx_detail_amount)).setText(
                (bean.getType() == 0 ? "+ " : "- ") + CoinUtils.formatEightDecimals(bean.getValue()) + " " + coinName);
        ((TextView) findViewById(R.id.activity_ort_tx_detail_state)).setText(
                getString(bean.getStatus() == 0 ? R.string.Processing : R.string.Complete));
        ((TextView) findViewById(R.id.activity_ort_tx_detail_time)).setText(DateUtils.formatDateTime(bean.getTime()));
        ((TextView) findViewById(R.id.activity_ort_tx_detail_tx)).setText(bean.getTx());
    }
}
