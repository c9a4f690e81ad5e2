/*
 * Confirmation screen where both the back arrow and the done button close the screen and return to
 * the previous one.
 */
package com.app.mixpay.ui;

import android.os.Bundle;
import android.view.View;

import com.app.mixpay.R;

/**
 * Shown after an OTC sale order was placed.
 */
public class OTCSaleSuccessActivity extends AllBaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otc_sale_success);
        findViewById(R.id.activity_otc_sale_success_back_img).setOnClickListener(this);
        findViewById(R.id.activity_otc_sale_success_done).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both registered views lead here, so neither click needs to be told apart.
        finish();
    }
}
