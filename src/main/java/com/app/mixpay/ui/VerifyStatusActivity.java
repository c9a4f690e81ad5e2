/*
 * Shows the user's real-name audit status and routes a tap on the status row to the matching
 * screen. The status string is read again from MyApp.realnameAuditStatus in every onResume, so the
 * label updates after the user returns from the verification or result screens. "0" means not
 * started, "1" under review and "2" verified. Any other value is shown as failed. onCreate binds
 * the views and listeners and sends one "Authentication" event through UserInfoUploader.
 */
package com.app.mixpay.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.mixpay.MyApp;
import com.app.mixpay.R;
import com.app.mixpay.utils.UserInfoUploader;

public class VerifyStatusActivity extends AllBaseActivity implements View.OnClickListener {

    private ImageView backImg, arrowImg;
    private RelativeLayout statusLayout;
    private TextView statusTv;
    /**
     * Assigned only in onResume and read by onClick. Before the first resume it is null and no tap
     * branch matches.
     */
    String status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_status);
        bindViews();
        initData();
        bindListeners();
    }

    private void bindViews() {
        backImg = findViewById(R.id.activity_verify_status_back_img);
        statusLayout = findViewById(R.id.activity_verify_status_status_rl);
        statusTv = findViewById(R.id.activity_verify_status_status_tv);
        arrowImg = findViewById(R.id.activity_verify_status_arrow_right);
    }

    private void initData() {
        UserInfoUploader.getInstance().uploadInfo("Authentication");
    }

    private void bindListeners() {
        backImg.setOnClickListener(this);
        statusLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.activity_verify_status_back_img:
                finish();
                break;
            case R.id.activity_verify_status_status_rl:
                // TextUtils.equals accepts null, so a null status falls through every branch
                // without throwing.
                if (TextUtils.equals("0", status)) {
                    Intent intent = new Intent(this, VerifyIdentityActivity.class);
                    startActivity(intent);
                } else if (TextUtils.equals("1", status)) {
                    Intent intent = new Intent(this, VerifyResultActivity.class);
                    intent.putExtra("STATUS", 1);
                    startActivity(intent);
                } else if (TextUtils.equals("3", status)) {
                    Intent intent = new Intent(this, VerifyResultActivity.class);
                    intent.putExtra("STATUS", 2);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-read on every resume because the verification screens opened from here can change the
        // shared value.
        status = MyApp.realnameAuditStatus;
        if (TextUtils.equals("0", status)) {
            statusTv.setText(getString(R.string.go_identity));
            statusTv.setTextColor(getResources().getColor(R.color.button_bg));
        } else if (TextUtils.equals("1", status)) {
            statusTv.setText(getString(R.string.underReview));
            statusTv.setTextColor(getResources().getColor(R.color.button_bg));
        } else if (TextUtils.equals("2", status)) {
            statusTv.setText(getString(R.string.verified));
            statusTv.setTextColor(getResources().getColor(R.color.text_gray_color_ly));
            // The arrow is hidden only for the verified state, which is also the state whose tap
            // has no action.
            arrowImg.setVisibility(View.GONE);
        } else {
            statusTv.setText(getString(R.string.verify_failed));
            statusTv.setTextColor(getResources().getColor(R.color.button_bg));
        }
    }
}
