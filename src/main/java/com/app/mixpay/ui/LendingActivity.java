/*
 * Shows LoanFragment in the activity's frame and reports the entry source through
 * UserInfoUploader: a "LENDING" extra marks an entry from an ad, and its absence marks an entry
 * from the main screen. After an ad entry, the back button opens MainActivity before finishing.
 */
package com.app.mixpay.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.app.mixpay.R;
import com.app.mixpay.fragment.LoanFragment;
import com.app.mixpay.utils.UserInfoUploader;

public class LendingActivity extends AllBaseActivity {
    /**
     * Set in showLoanFragment and read by the back listener; onCreate calls showLoanFragment
     * first, so the flag is set before any click.
     */
    private boolean fromAd;
    private void showLoanFragment() {
        if (getIntent().hasExtra("LENDING")) {
            fromAd = true;
            UserInfoUploader.getInstance().uploadInfo("Lending_from_ad");
        } else {
            UserInfoUploader.getInstance().uploadInfo("Lending_from_main");
        }
        LoanFragment loanFragment = new LoanFragment();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.activity_lending_frame, loanFragment)
                .commit();
    }
    private void setListeners() {
        findViewById(R.id.activity_lending_back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fromAd) {
                    Intent intent = new Intent(LendingActivity.this, MainActivity.class);
                    startActivity(intent);
                }
                finish();
            }
        });
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lending);
        initViews();
        showLoanFragment();
        setListeners();
    }

    private void initViews() {
    }
}
