/*
 * Shows the outcome of an identity submission, using the "STATUS" int extra sent by the caller. It
 * sets the icon, message and button label, and reports a matching event label through
 * UserInfoUploader. The bottom button closes the screen while a review is pending. After a failure
 * it starts a fresh VerifyIdentityActivity instead.
 */
package com.app.mixpay.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.mixpay.R;
import com.app.mixpay.utils.UserInfoUploader;

public class VerifyResultActivity extends AllBaseActivity implements View.OnClickListener {

    private ImageView backImg, statusImg;
    private TextView customerTv, contentTv, buttonTv;

    private int status;//1审核中  2审核失败

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_result);
        bindViews();
        showStatus();
        bindListeners();
    }

    private void bindViews() {
        backImg = findViewById(R.id.activity_verify_result_back_img);
        contentTv = findViewById(R.id.activity_verify_result_content_tv);
        customerTv = findViewById(R.id.activity_verify_result_customer_tv);
        buttonTv = findViewById(R.id.activity_verify_result_button_tv);
        statusImg = findViewById(R.id.activity_verify_result_status_img);

    }

    private void showStatus() {

        // A missing extra defaults to 1, so the under-review screen and its upload are shown.
        status = getIntent().getIntExtra("STATUS", 1);

        // Only 1 counts as pending; 2 or any other value takes the failed branch.
        if (status == 1) {
            statusImg.setImageResource(R.mipmap.under_review);
            contentTv.setText(getString(R.string.wait_for_underReview));
            buttonTv.setText(getString(R.string.back));
            // Reported from showStatus, so the event is sent again each time onCreate runs,
            // including after a configuration change.
            UserInfoUploader.getInstance().uploadInfo("Real-name-kyc-submit");
        } else {
            statusImg.setImageResource(R.mipmap.review_failed);
            contentTv.setText(getString(R.string.verify_failured));
            buttonTv.setText(getString(R.string.failed_and_submit_again));
            UserInfoUploader.getInstance().uploadInfo("Real-name-kyc-failed");
        }
    }

    private void bindListeners() {
        backImg.setOnClickListener(this);
        customerTv.setOnClickListener(this);
        buttonTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.activity_verify_result_back_img:
                finish();
                break;
            case R.id.activity_verify_result_customer_tv:
                Intent intent = new Intent(this, ContactUsActivity.class);
                startActivity(intent);
                break;
            case R.id.activity_verify_result_button_tv:

                // Uses the status stored by showStatus, so the button's action always matches the
                // labels shown.
                if (status == 1) {
                    finish();
                } else {
                    Intent intent2 = new Intent(this, VerifyIdentityActivity.class);
                    startActivity(intent2);
                    // Finishing after starting the flow removes this result screen, so backing out
                    // of the new flow does not return to the failed result.
                    finish();
                }
                break;
            default:
                break;
        }

    }


}
