/*
 * Shows the details of one card transaction, passed in the launching intent as a serializable
 * CardFlowBean under "NEWS_ID". onCreate binds the views, fills them in showFlow and then wires
 * the back image to finish. showFlow first reports "details" through UserInfoUploader and then
 * formats each field. Filling happens inside one try block that discards any exception, so a
 * missing bean or field stops filling at that point and leaves the later views unchanged.
 */
package com.app.mixpay.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.mixpay.R;
import com.app.mixpay.beans.CardFlowBean;
import com.app.mixpay.utils.CardStatusTexts;
import com.app.mixpay.utils.UserInfoUploader;

public class CardFlowDetailActivity extends AllBaseActivity {
    private ImageView backImage;
    private TextView stateText;
    private TextView typeText;
    private TextView amountText;
    private TextView settleText;
    private TextView timeText;
    private TextView flowText;
    private TextView terminalText;
    private TextView feeText;
    private TextView descText;
    private RelativeLayout descLayout;

    private void showFlow() {
        UserInfoUploader.getInstance().uploadInfo("details");
        try {
            CardFlowBean bean = (CardFlowBean) getIntent().getSerializableExtra("NEWS_ID");

            // The type label comes from trans_type, and the state label comes from trans_status.
            // Both are mapped to display text by CardStatusTexts.
            String type = CardStatusTexts.getFlowTypeText(bean.getTrans_type(), this);
            stateText.setText(CardStatusTexts.getTransTypeText(bean.getTrans_status(), this));

            typeText.setText(type);
            String trans_type = bean.getTrans_type();
            // compare only the first two characters of the transaction type
            if(TextUtils.equals("02", trans_type.length() > 2 ? trans_type.substring(0, 2) : trans_type)) {
                descLayout.setVisibility(View.VISIBLE);
                // Only the first whitespace-separated word of the merchant name is shown, so "SHOP
                // MAIN ST" becomes "SHOP".
                String[] split = bean.getMerchant_name().split("\\s+");
                descText.setText(split[0]);
            }
            String sign;
            // An int_io_type of "1" marks money coming in. Any other value, including null, gets a
            // minus sign. For example, 12.50 USD becomes "+ 12.50 USD".
            if (TextUtils.equals("1", bean.getInt_io_type())) {
                sign = "+ ";
            } else {
                sign = "- ";
            }
            amountText.setText(sign + bean.getTrans_amount() + " " + bean.getTrans_currency_type());

            // While the status is "AUTH", the authorized settle amount is shown; otherwise the
            // final settle amount is used. Both use the same sign as the transaction amount.
            if(TextUtils.equals("AUTH", bean.getTrans_status())) {
                settleText.setText(sign + bean.getAuth_settle_amount() + " " + bean.getSettle_currency_type());
            } else {
                settleText.setText(sign + bean.getSettle_amount() + " " + bean.getSettle_currency_type());
            }
            String timestamp = bean.getTrans_local_time();
            // When the local transaction time is null or empty, the app time is shown instead.
            if (TextUtils.isEmpty(timestamp)) {
                timeText.setText(bean.getApp_time());
            } else {
                timeText.setText(timestamp);
            }
            flowText.setText(bean.getTrade_no());
            feeText.setText(bean.getService_fee() + " " + bean.getSettle_currency_type());
        } catch (Exception e) {}
    }

    private void setListeners() {
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initViews() {
        backImage = findViewById(R.id.activity_card_flow_detail_back_img);
        stateText = findViewById(R.id.activity_card_flow_detail_state);
        amountText = findViewById(R.id.activity_card_flow_detail_amount);
        timeText = findViewById(R.id.activity_card_flow_detail_time);
        settleText = findViewById(R.id.activity_card_flow_detail_settle);
        flowText = findViewById(R.id.activity_card_flow_detail_flow);
        feeText = findViewById(R.id.activity_card_flow_detail_terminal);
        typeText = findViewById(R.id.activity_card_flow_detail_type);
        descText = findViewById(R.id.activity_card_flow_detail_desc);
        descLayout = findViewById(R.id.activity_card_flow_detail_desc_rl);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_flow_detail);
        initViews();
        showFlow();
        setListeners();
    }
}
