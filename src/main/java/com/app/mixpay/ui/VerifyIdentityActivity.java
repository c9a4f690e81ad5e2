/*
 * Runs a two-step identity check inside one frame by swapping fragments in and out. On creation it
 * asks for camera permission, empties the shared MyApp.uploadStates and shows the first-step
 * fragment. Fragments move the flow by calling the public showFirstStep and showSecondStep
 * methods, which pass the certificate type under the "TYPE" key and update the step counter. The
 * back icon closes the screen, and the customer text opens ContactUsActivity.
 */
package com.app.mixpay.ui;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.app.mixpay.MyApp;
import com.app.mixpay.R;
import com.app.mixpay.fragment.VerifyFragment;
import com.app.mixpay.fragment.VerifyIdentitySecondFragment;

public class VerifyIdentityActivity extends AllBaseActivity implements View.OnClickListener {

    private ImageView backImg;
    private TextView customerTv,stepTv;

    private FragmentManager fragmentManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_identity);
        bindViews();
        initData();
        bindListeners();
    }

    private void bindViews() {
        backImg = findViewById(R.id.activity_verify_identify_back_img);
        customerTv = findViewById(R.id.activity_verify_identify_customer_tv);
        stepTv = findViewById(R.id.activity_verify_identify_step_tv);

    }

    private void initData() {

        requestPermission(Manifest.permission.CAMERA);

        // Emptied before the first fragment appears, so each entry into this screen starts from an
        // empty upload state rather than one left by an earlier attempt.
        MyApp.uploadStates.clear();
        fragmentManager = getSupportFragmentManager();
        VerifyFragment verifyFragment = new VerifyFragment();
        // This first fragment gets no arguments, so "TYPE" is absent on first entry; only
        // showFirstStep supplies one.
        fragmentManager.beginTransaction().replace(R.id.activity_verify_identify_frame, verifyFragment).commit();

    }

    /**
     * Replaces the frame content without addToBackStack, so the system back key closes the
     * activity instead of returning to step one.
     */
    public void showSecondStep(String certificateType) {
        VerifyIdentitySecondFragment secondFragment = new VerifyIdentitySecondFragment();
        stepTv.setText("2/2 ");
        Bundle bundle = new Bundle();
        bundle.putString("TYPE", certificateType);
        secondFragment.setArguments(bundle);
        fragmentManager.beginTransaction().replace(R.id.activity_verify_identify_frame, secondFragment).commit();
    }

    public void showFirstStep(String certificateType) {
        stepTv.setText("1/2 ");
        Fragment verifyFragment=new VerifyFragment();
        Bundle bundle = new Bundle();
        bundle.putString("TYPE", certificateType);
        verifyFragment.setArguments(bundle);
        // The new fragment is also not added to the back stack, so moving between steps never
        // builds up back history.
        fragmentManager.beginTransaction().replace(R.id.activity_verify_identify_frame, verifyFragment).commit();
    }

    private void bindListeners() {
        backImg.setOnClickListener(this);
        customerTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.activity_verify_identify_back_img:
                finish();
                break;
            case R.id.activity_verify_identify_customer_tv:
                Intent intent = new Intent(this, ContactUsActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }

    }
}
