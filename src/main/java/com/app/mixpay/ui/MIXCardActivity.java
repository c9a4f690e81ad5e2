/*
 * Shows the state of the user's payment card and opens the apply, activate, identity, transfer,
 * record and limit screens. onResume starts the swipe spinner and calls refreshCard, which either
 * shows the offline layout or posts the phone number to the cardDetail endpoint. The response sets
 * cardStatus, sets cardDetail when the status is 3, and copies the status into
 * MyApp.mixCardStatus. refreshUi then draws one of three layouts from those two fields. The click
 * handler and the balance eye toggle read the same fields, so they act on whatever the last
 * response left there.
 */
package com.app.mixpay.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.app.mixpay.MyApp;
import com.app.mixpay.R;
import com.app.mixpay.utils.CoinUtils;
import com.app.mixpay.utils.LocaleUtils;
import com.app.mixpay.utils.LogUtils;
import com.app.mixpay.utils.HttpClient;
import com.app.mixpay.utils.NetworkUtils;
import com.app.mixpay.utils.PrefsHelper;
import com.app.mixpay.utils.UserInfoUploader;

import okhttp3.Request;

import java.io.IOException;
import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

public class MIXCardActivity extends AllBaseActivity implements View.OnClickListener {

    /**
     * Card stage as last reported by the server: 1 draws the apply layout, 2 the activate layout,
     * and any other value draws the active card from cardDetail. It starts at 1, so a failed first
     * request shows the apply layout.
     */
    private int cardStatus = 1;
    private TextView activeUnit, activeVolume, timeText, limitedText, applyTitle, applyContent, cardNumberText;
    private LinearLayout activeLayout;
    private CardView applyActivateCard;
    private RelativeLayout authenticationLayout, transferLayout, recordLayout, noNetworkLayout;
    private LinearLayout contentLayout, goActivateLayout;
    /**
     * realnameAuditStatus keeps the last audit status that was not "1" and is handed to the
     * identity screen; "-1" stays until a card response reports another value.
     */
    private String phone, realnameAuditStatus = "-1";
    private ImageView eyeImage, processImage, backImage;
    /**
     * Assigned only when a response has status 3 with response_detail, so it may be null, or left
     * from an earlier response, when the active branch runs.
     */
    private JSONObject cardDetail;
    private PrefsHelper preferences;
    private SwipeRefreshLayout refreshLayout;
    private TextView goActivateText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mixcard);
        // bindView has to come before bindListener, which sets listeners on the views that
        // bindView finds.
        bindView(); // 对组件初始化
        initData(); // 初始化数据
        bindListener(); // 绑定点击监听事件
    }

    /**
     * Renders the layout for cardStatus. An exception, such as a missing JSON field, a null
     * cardDetail or a card number shorter than four characters, is printed and ends the update,
     * leaving the views already set as they are.
     */
    private void refreshUi() {
        try {
            if (cardStatus == 1) {
                applyActivateCard.setVisibility(View.VISIBLE);
                activeLayout.setVisibility(View.GONE);
                applyTitle.setText(getString(R.string.apply_card));
                applyContent.setText(getString(R.string.Apply_ort_now));
                goActivateLayout.setVisibility(View.VISIBLE);
                updateProcessImage();
            } else if (cardStatus == 2) {
                applyActivateCard.setVisibility(View.VISIBLE);
                activeLayout.setVisibility(View.GONE);
                applyTitle.setText(getString(R.string.Activate_now));
                applyContent.setText(getString(R.string.Activate_ort_now));
                activeLayout.setVisibility(View.GONE);
                goActivateLayout.setVisibility(View.GONE);
                updateProcessImage();
            } else {
                activeLayout.setVisibility(View.VISIBLE);
                applyActivateCard.setVisibility(View.GONE);
                // This is the only place ORT_CARD_ID gets a value after initData clears it, so the
                // pref holds a number only once an active card has been drawn.
                String cardNo = cardDetail.getString("card_no");
                PrefsHelper.getInstance().putString("ORT_CARD_ID", cardNo);
                // Amounts arrive as strings in minor units, and the frozen amount is subtracted
                // before scaling: balance "12345" with freeze_fee_all "45" gives "12300".
                String balance = new BigDecimal(cardDetail.getString("balance")).subtract(new BigDecimal(cardDetail.getString("freeze_fee_all"))).toString();
                String expireDate = cardDetail.getString("expire_date");

                activeUnit.setText(CoinUtils.getCurrencySymbol(cardDetail.getString("currency_type")));
                boolean isDisplay = PrefsHelper.getInstance().getBoolean("EYESTATE", true);

                if (isDisplay) {
                    // Exact division by 100 turns minor units into the shown amount: "12300"
                    // becomes "123" and "12345" becomes "123.45". EYESTATE defaults to true, so
                    // the amount shows until the user hides it.
                    String result = new BigDecimal(balance).divide(BigDecimal.valueOf(100)).toString();
                    activeVolume.setText(result);
                    eyeImage.setSelected(false);
                } else {
                    activeVolume.setText("****");
                    eyeImage.setSelected(true);
                }

                // expire_date is read as four year characters followed by two month characters and
                // shown as month/year. A shorter string throws and is caught below.
                timeText.setText(expireDate.substring(4, 6) + "/" + expireDate.substring(0, 4));
                cardNumberText.setText("**** " + cardNo.substring(cardNo.length() - 4));

                String auditStatus = cardDetail.getString("realname_audit_status");
                // Only status "1" hides the identity row; any other value keeps it visible and is
                // remembered for the identity screen.
                if (TextUtils.equals("1", auditStatus)) {
                    authenticationLayout.setVisibility(View.GONE);
                } else {
                    authenticationLayout.setVisibility(View.VISIBLE);
                    realnameAuditStatus = auditStatus;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The phone is read again on every resume, so a value changed on another screen goes into
        // the next request. Every path of refreshCard ends by clearing the spinner.
        phone = preferences.getString("PHONE");
        refreshLayout.setRefreshing(true);
        refreshCard();
    }

    private void openActivation() {
        Intent intentActivation = new Intent(this, ActivationActivity.class);
        startActivity(intentActivation);
    }

    /**
     * Connectivity is checked on each refresh, so the swipe gesture also switches between the
     * offline and content layouts.
     */
    private void refreshCard() {
        if (NetworkUtils.isNetworkAvailable()) {
            noNetworkLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
            loadCardDetail();
        } else {
            contentLayout.setVisibility(View.GONE);
            noNetworkLayout.setVisibility(View.VISIBLE);
            refreshLayout.setRefreshing(false);
        }
    }

    private void loadCardDetail() {
        JSONObject params = new JSONObject();
        try {
            params.put("btype", 1);
            params.put("phone", phone);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtils.logDebug("ORTGetCard", "getCardStatus");
        // The body is JSON with btype 1 and the phone. Both callbacks stop the spinner and redraw;
        // on failure the redraw uses the previous cardStatus and cardDetail.
        HttpClient.postJsonAsync("https://api.example/mixapp/wallet/globalcash/cardDetail", params.toString(), new HttpClient.Callback() {
            @Override
            public void onFailure(Request call, IOException e) {
                refreshLayout.setRefreshing(false);
                refreshUi();
            }

            @Override
            public void onSuccess(String result) throws Exception {
                Log.d("ORTCardStatusRes", "cardDetail answered");
                refreshLayout.setRefreshing(false);
                try {
                    JSONObject msg = new JSONObject(result);
                    // Fields are assigned in order, so a failure part way keeps the assignments
                    // already made. The exception is dropped, and refreshUi still runs with
                    // whatever values are present.
                    JSONObject data = msg.getJSONObject("data");
                    cardStatus = data.getInt("status");
                    if (cardStatus == 3 && data.has("response_detail")) {
                        cardDetail = data.getJSONObject("response_detail");
                    }
                    MyApp.mixCardStatus = cardStatus;
                } catch (Exception e) {
                }
                refreshUi();
            }
        });
    }

    private void initData() {
        preferences = PrefsHelper.getInstance();
        // Cleared on every creation, so no card number from an earlier visit is kept before an
        // active card is drawn.
        preferences.putString("ORT_CARD_ID", "");
        phone = preferences.getString("PHONE");
        UserInfoUploader.getInstance().uploadInfo("mix card");
    }

    private void bindListener() {
        authenticationLayout.setOnClickListener(this);
        transferLayout.setOnClickListener(this);
        recordLayout.setOnClickListener(this);
        limitedText.setOnClickListener(this);
        applyActivateCard.setOnClickListener(this);
        eyeImage.setOnClickListener(this);
        goActivateLayout.setOnClickListener(this);
        backImage.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshCard();
            }
        });
    }

    private void bindView() {
        activeUnit = findViewById(R.id.fragment_ortpay_active_unit);
        activeVolume = findViewById(R.id.fragment_ortpay_active_volume);
        timeText = findViewById(R.id.fragment_ortpay_time_tv);
        eyeImage = findViewById(R.id.fragment_ortpay_active_eye);
        authenticationLayout = findViewById(R.id.fragment_ortpay_authentication_rl);
        transferLayout = findViewById(R.id.fragment_ortpay_transfer_rl);
        recordLayout = findViewById(R.id.fragment_ortpay_record_rl);
        limitedText = findViewById(R.id.fragment_ortpay_limited_tv);
        applyActivateCard = findViewById(R.id.fragment_ortpay_apply_and_activate_card);
        applyTitle = findViewById(R.id.fragment_ortpay_apply_an_activate_title);
        applyContent = findViewById(R.id.fragment_ortpay_apply_an_activate_content);
        activeLayout = findViewById(R.id.fragment_ortpay_active_ll);
        cardNumberText = findViewById(R.id.fragment_ortpay_active_cardNumber);
        refreshLayout = findViewById(R.id.fragment_ortpay_apply_refresh);
        goActivateText = findViewById(R.id.fragment_ortpay_apply_go_active_tv);
        goActivateLayout = findViewById(R.id.fragment_ortpay_apply_go_active_ll);
        processImage = findViewById(R.id.fragment_ortpay_apply_an_activate_process);
        noNetworkLayout = findViewById(R.id.fragment_ortpay_no_network);
        contentLayout = findViewById(R.id.fragment_ortpay_ll);
        backImage = findViewById(R.id.activity_mix_card_back_img);
    }

    private void updateProcessImage() {
        // Any language code other than "CH" gets the English process image.
        boolean isEnLang = !TextUtils.equals("CH", LocaleUtils.getLanguage(this));
        if (isEnLang) {
            processImage.setImageResource(R.mipmap.ort_card_process_en);
        } else {
            processImage.setImageResource(R.mipmap.ort_card_process);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_mix_card_back_img:
                finish();
                break;
            case R.id.fragment_ortpay_authentication_rl:
                Intent intentIdentify = new Intent(this, OrtIdentifyActivity.class);
                // The audit status travels under the extra key "EYESTATE".
                intentIdentify.putExtra("EYESTATE", realnameAuditStatus);
                startActivity(intentIdentify);
                break;
            case R.id.fragment_ortpay_transfer_rl:
                startActivity(new Intent(this, ORTExchangeActivity.class));
                break;
            case R.id.fragment_ortpay_record_rl:
                startActivity(new Intent(this, ExchangeRecordActivity.class));
                break;
            case R.id.fragment_ortpay_limited_tv:
                Intent intent = new Intent(this, WebActivity.class);
                intent.putExtra("NEWS_ID", getString(R.string.limit_introduction));
                startActivity(intent);
                break;
            case R.id.fragment_ortpay_apply_and_activate_card:
                // The card is visible only for statuses 1 and 2, so the else branch is the apply
                // path for status 1.
                if (cardStatus == 2) {
                    // 激活卡
                    openActivation();
                } else {
                    // 申请卡
                    startActivity(new Intent(this, ApplyAndPayActivity.class));
                }
                break;
            case R.id.fragment_ortpay_apply_go_active_ll:
                startActivity(new Intent(this, ActivationActivity.class));
                break;
            case R.id.fragment_ortpay_active_eye:
                try {
                    PrefsHelper prefs = PrefsHelper.getInstance();
                    // Flips the same EYESTATE pref that refreshUi reads, so the choice persists
                    // across visits. The pref and icon change before the balance is recomputed; if
                    // cardDetail is null, the exception is dropped and the text stays "****".
                    boolean isDisplay = prefs.getBoolean("EYESTATE", true);
                    if (isDisplay) {
                        eyeImage.setSelected(true);
                        prefs.putBoolean("EYESTATE", false);
                        activeVolume.setText("****");
                    } else {
                        eyeImage.setSelected(false);
                        prefs.putBoolean("EYESTATE", true);
                        String balance = new BigDecimal(cardDetail.getString("balance")).subtract(new BigDecimal(cardDetail.getString("freeze_fee_all"))).toString();
                        String result = new BigDecimal(balance).divide(BigDecimal.valueOf(100)).toString();
                        activeVolume.setText(result);
                    }
                } catch (Exception e) {
                }
                break;

        }
    }
}
