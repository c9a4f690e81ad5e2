/*
 * Drives an identity-verification screen that either shows a result panel for a pending or failed
 * review, or hosts a form fragment in a single frame container. onCreate binds the views before
 * initData, because initData reads the state extra from the intent and at once toggles those views
 * or swaps in the personal-information fragment; click listeners are attached last. The public
 * methods let other code switch the frame to the category fragment or the certificate form, or
 * show the pending panel with a timed return home. Each switch replaces the same frame through one
 * fragment manager.
 */
package com.app.mixpay.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.app.mixpay.MyApp;
import com.app.mixpay.R;
import com.app.mixpay.fragment.IdentifyMsgFragment;
import com.app.mixpay.fragment.PersonalInformationFragment;
import com.app.mixpay.utils.HttpClient;
import com.app.mixpay.utils.LogUtils;
import com.app.mixpay.utils.PrefsHelper;
import com.app.mixpay.utils.UserInfoUploader;
import com.app.mixpay.view.LoadingDialog;

import okhttp3.Request;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class OrtIdentifyActivity extends AllBaseActivity implements View.OnClickListener {
    private ImageView backImage;
    // Counts down before leaving the screen and returning to the home page.
    private CountDownTimer homeCountDown = new CountDownTimer(5000, 1000) {
        @Override
        public void onFinish() {
            OrtIdentifyActivity.this.finish();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates the remaining milliseconds, so 4999 ms shows "(4)" and
            // 999 ms shows "(0)".
            OrtIdentifyActivity.this.homepageButton.setText(OrtIdentifyActivity.this.getString(R.string.Go_homepage) + "(" + (millisUntilFinished / 1000) + ")");
        }
    };
    private TextView contactText;
    private FragmentManager fragmentManager;
    private TextView homepageButton;
    private LoadingDialog loadingDialog;
    private LinearLayout reviewFailedLayout;
    private RelativeLayout resultLayout;
    private Map<String, Object> statusParams;
    private TextView submitButton;
    private TextView titleText;
    private LinearLayout underReviewLayout;

    /**
     * All four views route to onClick. This must run after findViews, or these fields would still
     * be null.
     */
    private void bindClickListeners() {
        this.backImage.setOnClickListener(this);
        this.submitButton.setOnClickListener(this);
        this.contactText.setOnClickListener(this);
        this.homepageButton.setOnClickListener(this);
    }

    private void findViews() {
        this.contactText = findViewById(R.id.activity_ort_identify_contact);
        this.backImage = findViewById(R.id.activity_ort_identify_back_img);
        this.underReviewLayout = findViewById(R.id.activity_ort_identify_under_review);
        this.reviewFailedLayout = findViewById(R.id.activity_ort_identify_review_failed);
        this.submitButton = findViewById(R.id.activity_ort_identify_submit);
        this.titleText = findViewById(R.id.activity_ort_identify_title);
        this.resultLayout = findViewById(R.id.activity_ort_identify_rl);
        this.homepageButton = findViewById(R.id.activity_ort_identify_homepage);
    }

    /**
     * Asks the server for the user's status. A network failure, a code other than 1, or a missing
     * data field falls back to the certificate form; any other success shows the pending panel.
     */
    private void queryIdentityStatus() {
        this.loadingDialog.show();
        // The stored phone number is URL-encoded into the query. A missing
        // value produces whatever the prefs helper returns for an absent key.
        HttpClient.get("https://wallet-api.example/mixapp/wallet/globalcash/getInfo?phone=" + Uri.encode(PrefsHelper.getInstance().getString("PHONE")), new HttpClient.Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                OrtIdentifyActivity.this.loadingDialog.dismiss();
                OrtIdentifyActivity.this.showCertificateType("");
            }

            @Override
            public void onSuccess(String body) throws Exception {
                LogUtils.logDebug("IDENTITYSTATUS", body);
                OrtIdentifyActivity.this.loadingDialog.dismiss();
                JSONObject object = new JSONObject(body);
                // For example, {"code":1,"data":{}} shows the pending panel, while {"code":0} or
                // {"code":1} without data shows the form. getInt throws if "code" is absent.
                if (object.getInt("code") != 1 || !object.has("data")) {
                    OrtIdentifyActivity.this.showCertificateType("");
                    return;
                }
                OrtIdentifyActivity.this.titleText.setText(OrtIdentifyActivity.this.getString(R.string.Verify));
                OrtIdentifyActivity.this.reviewFailedLayout.setVisibility(View.GONE);
                OrtIdentifyActivity.this.underReviewLayout.setVisibility(View.VISIBLE);
                OrtIdentifyActivity.this.resultLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Sets up the dialog, the fragment manager and the parameter map, then picks the initial view
     * from the intent's state extra. It needs the views already found, since it writes to them
     * directly.
     */
    private void initData() {
        // The shared upload states are cleared on entry and again in onDestroy, so data from an earlier
        // pass through this flow is not reused.
        MyApp.uploadStates.clear();
        this.loadingDialog = new LoadingDialog(this);
        requestPermission("android.permission.CAMERA");
        this.fragmentManager = getSupportFragmentManager();
        this.statusParams = new HashMap<>();
        // "0" means the review is pending, "2" means it failed; anything else starts a new submission.
        String state = getIntent().getStringExtra("EYESTATE");
        LogUtils.logDebug("IDENTITYSTATUS", state);
        // TextUtils.equals is null-safe, so a missing extra reaches the final else and opens the
        // form.
        if (TextUtils.equals("0", state)) {
            this.titleText.setText(getString(R.string.Verify));
            this.reviewFailedLayout.setVisibility(View.GONE);
            this.underReviewLayout.setVisibility(View.VISIBLE);
            // Only the pending state reveals the home button; the failed state leaves it as laid
            // out.
            this.homepageButton.setVisibility(View.VISIBLE);
            this.resultLayout.setVisibility(View.VISIBLE);
            UserInfoUploader.getInstance().uploadInfo("loading");
        } else if (TextUtils.equals("2", state)) {
            this.titleText.setText(getString(R.string.Verify));
            this.underReviewLayout.setVisibility(View.GONE);
            this.reviewFailedLayout.setVisibility(View.VISIBLE);
            this.resultLayout.setVisibility(View.VISIBLE);
            // Each branch reports a step name through the shared uploader, matching the panel now
            // shown.
            UserInfoUploader.getInstance().uploadInfo("fail");
        } else {
            showCertificateType("");
        }
    }

    /**
     * Hides every result panel and puts a fresh PersonalInformationFragment in the frame, passing
     * the type under "TYPE". Every caller in this class passes an empty string. The title is left
     * unchanged.
     */
    public void showCertificateType(String type) {
        this.reviewFailedLayout.setVisibility(View.GONE);
        this.underReviewLayout.setVisibility(View.GONE);
        this.resultLayout.setVisibility(View.GONE);
        Fragment fragment = new PersonalInformationFragment();
        Bundle bundle = new Bundle();
        bundle.putString("TYPE", type);
        fragment.setArguments(bundle);
        this.fragmentManager.beginTransaction().replace(R.id.activity_ort_identify_frame, fragment).commit();
        UserInfoUploader.getInstance().uploadInfo("Select certificate type");
    }

    @Override
    public void onClick(View view) {
        // The back and home views both just finish the activity; contact opens a separate screen.
        switch (view.getId()) {
            case R.id.activity_ort_identify_back_img:
                finish();
                return;
            case R.id.activity_ort_identify_contact:
                startActivity(new Intent(this, ContactUsActivity.class));
                return;
            case R.id.activity_ort_identify_homepage:
                finish();
                return;
            case R.id.activity_ort_identify_submit:
                // Retrying after a failed review retitles the screen and shows the form. Unlike
                // showCertificateType, it passes no arguments and reports no step.
                this.titleText.setText(getString(R.string.Personal_information));
                this.reviewFailedLayout.setVisibility(View.GONE);
                this.underReviewLayout.setVisibility(View.GONE);
                this.resultLayout.setVisibility(View.GONE);
                this.fragmentManager.beginTransaction().replace(R.id.activity_ort_identify_frame, new PersonalInformationFragment()).commit();
                return;
            default:
                return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ort_identify);
        findViews();
        initData();
        bindClickListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared states again, so a later entry starts without this pass's data.
        MyApp.uploadStates.clear();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancelling here keeps the timer from finishing the activity while it is in the
        // background.
        if (this.homeCountDown != null) {
            this.homeCountDown.cancel();
        }
    }

    /**
     * Shows the pending panel with the home button and starts the five-second countdown that ends
     * in finish.
     */
    public void showUnderReview() {
        this.titleText.setText(getString(R.string.Verify));
        this.reviewFailedLayout.setVisibility(View.GONE);
        this.underReviewLayout.setVisibility(View.VISIBLE);
        this.resultLayout.setVisibility(View.VISIBLE);
        this.homepageButton.setVisibility(View.VISIBLE);
        this.homeCountDown.start();
    }

    /**
     * formData must map "category" to a String; any other type throws ClassCastException, and a
     * missing key passes null into the bundle.
     */
    public void showCategoryFragment(Map<String, Object> formData) {
        Fragment fragment = new IdentifyMsgFragment();
        Bundle bundle = new Bundle();
        bundle.putString("category", (String) formData.get("category"));
        fragment.setArguments(bundle);
        this.fragmentManager.beginTransaction().replace(R.id.activity_ort_identify_frame, fragment).commit();
    }
}
