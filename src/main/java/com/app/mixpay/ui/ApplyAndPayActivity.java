/*
 * Hosts one frame that swaps between three fragments: a contact-identification step shown when the
 * activity is created, a card payment step chosen by asset type, and a pay-now step. onCreate
 * inflates the layout, binds the views, shows the first fragment and then wires the clicks. The
 * public methods showCardPay and showPayNow reuse the fragmentManager that the first step stores,
 * so they work only after onCreate has run. The back image closes the activity, and the contact
 * text opens ContactUsActivity.
 */
package com.app.mixpay.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.app.mixpay.R;
import com.app.mixpay.fragment.AdPayFragment;
import com.app.mixpay.fragment.CardPayFragment;
import com.app.mixpay.fragment.IdentifyContactFragment;

public class ApplyAndPayActivity extends AllBaseActivity implements View.OnClickListener {
    private ImageView backImage;
    private TextView titleText;
    private TextView contactText;

    private FragmentManager fragmentManager;
    private void showIdentifyContact() {
        // This is the only place fragmentManager is assigned, so calling showCardPay or showPayNow
        // before onCreate would throw a NullPointerException.
        fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction().replace(R.id.activity_ort_apply_frame, new IdentifyContactFragment()).commit();
    }

    private void setListeners() {
        backImage.setOnClickListener(this);
        contactText.setOnClickListener(this);
    }

    private void initViews() {
        backImage = findViewById(R.id.activity_ort_apply_back_img);
        contactText = findViewById(R.id.activity_ort_apply_contact);
        titleText = findViewById(R.id.activity_ort_apply_title);
    }

    public void showCardPay(int assetType) {
        Fragment payFragment = new CardPayFragment();
        Bundle bundle = new Bundle();
        // The fragment reads the asset type under the key "PROTOCOL_TYPE" from this bundle.
        bundle.putInt("PROTOCOL_TYPE", assetType);
        payFragment.setArguments(bundle);
        fragmentManager.beginTransaction().replace(R.id.activity_ort_apply_frame, payFragment).commit();

        // The title is chosen by asset type: 0 gives "BTC", 2 gives "ETH" and 1 gives "USDT". Any
        // other value still replaces the fragment but leaves the previous title in place.
        if (assetType == 0) {// BTC
            titleText.setText(getString(R.string.Pay_title, "BTC"));
        } else if (assetType == 2) {// ETH
            titleText.setText(getString(R.string.Pay_title, "ETH"));
        } else if (assetType == 1) {// USDT
            titleText.setText(getString(R.string.Pay_title, "USDT"));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_ort_apply_back_img:
                finish();
                break;
            case R.id.activity_ort_apply_contact:
                startActivity(new Intent(this, ContactUsActivity.class));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_and_pay);
        initViews();
        // This must run before any call to showCardPay or showPayNow, because it sets
        // fragmentManager.
        showIdentifyContact();
        setListeners();
    }

    public void showPayNow() {
        titleText.setText(getString(R.string.Pay_now));
        fragmentManager.beginTransaction().replace(R.id.activity_ort_apply_frame, new AdPayFragment()).commit();
    }
}
