/*
 * Posts the entered card number, with the stored phone and btype 1, to OPEN_CARD as JSON while a
 * loading dialog is shown. The request's callbacks close the dialog first. Response code 1 toasts
 * success and closes the screen, and any other code shows the server's message in Chinese or in
 * the default language, depending on the app's locale.
 */
package com.app.mixpay.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.app.mixpay.R;
import com.app.mixpay.constants.ApiUrls;
import com.app.mixpay.utils.HttpClient;
import com.app.mixpay.utils.LocaleUtils;
import com.app.mixpay.utils.PrefsHelper;
import com.app.mixpay.utils.ToastUtils;
import com.app.mixpay.view.LoadingDialog;

import java.io.IOException;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activates the MIX card the user received: the card number is sent to openCard, and on success
 * the screen closes so MIXCardActivity reloads the card.
 */
public class ActivationActivity extends AllBaseActivity implements View.OnClickListener {

    private EditText cardNoEdit;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activation);
        cardNoEdit = findViewById(R.id.activity_activation_card_no_et);
        findViewById(R.id.activity_activation_back_img).setOnClickListener(this);
        findViewById(R.id.activity_activation_sure).setOnClickListener(this);
        loadingDialog = new LoadingDialog(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.activity_activation_back_img) {
            finish();
        } else if (v.getId() == R.id.activity_activation_sure) {
            // The input is trimmed, and an empty result is ignored without a message.
            String cardNo = cardNoEdit.getText().toString().trim();
            if (!TextUtils.isEmpty(cardNo)) {
                activate(cardNo);
            }
        }
    }

    private void activate(String cardNo) {
        JSONObject params = new JSONObject();
        try {
            params.put("phone", PrefsHelper.getInstance().getString("PHONE"));
            params.put("btype", 1);
            params.put("card_no", cardNo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Both callbacks dismiss the dialog before doing anything else.
        loadingDialog.show();
        HttpClient.postJsonAsync(ApiUrls.OPEN_CARD, params.toString(), new HttpClient.Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                loadingDialog.dismiss();
                ToastUtils.showShortSafe(R.string.failure);
            }

            @Override
            public void onSuccess(String response) throws Exception {
                loadingDialog.dismiss();
                JSONObject jsonObject = new JSONObject(response);
                // Only code 1 counts as success. Any other code shows msgCn when the app's locale
                // is Chinese and msg otherwise.
                if (jsonObject.getInt("code") == 1) {
                    ToastUtils.showShortSafe(R.string.success);
                    finish();
                } else if (LocaleUtils.isChinese(ActivationActivity.this)) {
                    ToastUtils.showShort(jsonObject.getString("msgCn"));
                } else {
                    ToastUtils.showShort(jsonObject.getString("msg"));
                }
            }
        });
    }
}
