/*
 * Displays the outcome of a transaction, selected by the int RESULT_TYPE extra: 1 is a transfer
 * success, 2 a loan success, 3 a payment success, and 4 a payment failure. Each of these cases
 * sets the title, icon and message and sends a fixed label through UserInfoUploader. Any other
 * value leaves the layout's default contents. The buttons open the contact screen, open the home
 * screen, or close this screen.
 */
package com.app.mixpay.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.mixpay.R;
import com.app.mixpay.utils.UserInfoUploader;

/**
 * @描述: 交易结果
 */
public class PayResultActivity extends AllBaseActivity implements View.OnClickListener {

    private ImageView backImage, iconImage;
    private TextView contactText, titleText;
    private TextView homepageText, contentText, detailText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_result);
        // Views must be looked up before showResult and bindListeners, because both of them
        // use these fields.
        bindViews();
        showResult();
        bindListeners();
    }

    private void showResult() {
        Intent intent = getIntent();
        // Defaults to 0 when the extra is missing; no branch matches 0, so nothing is set and
        // nothing is uploaded.
        int type = intent.getIntExtra("RESULT_TYPE", 0);
        if (type == 1) {
            titleText.setText(getString(R.string.Transfer_result));
            iconImage.setImageResource(R.mipmap.otc_success);
            contentText.setText(getString(R.string.Transfer_success));
            UserInfoUploader.getInstance().uploadInfo("transfer success");
        } else if (type == 2) {
            titleText.setText(getString(R.string.Loan_result));
            iconImage.setImageResource(R.mipmap.otc_success);
            contentText.setText(getString(R.string.Loan_success));
            UserInfoUploader.getInstance().uploadInfo("Successful lending");
        } else if (type == 3) {
            titleText.setText(getString(R.string.Pay_result));
            iconImage.setImageResource(R.mipmap.otc_success);
            contentText.setText(getString(R.string.Pay_success));
            UserInfoUploader.getInstance().uploadInfo("OTC/SanPay  success");
        } else if (type == 4) {
            //显示错误原因
            if (intent.hasExtra("MSG")) {
                String msg = intent.getStringExtra("MSG");
                detailText.setVisibility(View.VISIBLE);
                detailText.setText(msg);
            }
            titleText.setText(getString(R.string.Pay_result));
            // The failure icon is the only visual difference from the success cases apart from the
            // texts.
            iconImage.setImageResource(R.mipmap.otc_failure);
            contentText.setText(getString(R.string.Pay_failure));
            UserInfoUploader.getInstance().uploadInfo("Cloud transfer  failed");
        }
    }

    private void bindListeners() {
        backImage.setOnClickListener(this);
        contactText.setOnClickListener(this);
        homepageText.setOnClickListener(this);
    }

    private void bindViews() {
        backImage = findViewById(R.id.activity_pay_result_back_img);
        titleText = findViewById(R.id.activity_pay_result_title_tv);
        contactText = findViewById(R.id.activity_pay_result_contact_us);
        iconImage = findViewById(R.id.activity_pay_result_icon);
        contentText = findViewById(R.id.activity_pay_result_content);
        homepageText = findViewById(R.id.activity_pay_result_homepage);
        detailText = findViewById(R.id.activity_pay_result_detail);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_pay_result_contact_us:
                startActivity(new Intent(this, ContactUsActivity.class));
                break;
            case R.id.activity_pay_result_homepage:
                // This opens MainActivity without finishing the current screen.
                startActivity(new Intent(this, MainActivity.class));
                break;
            case R.id.activity_pay_result_back_img:
                finish();
                break;
            default:
                break;
        }

    }
}
