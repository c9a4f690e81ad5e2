/*
 * Shows a code field with Send and Confirm buttons, both handled by one click method. Send posts
 * the stored phone number to the send-code endpoint and disables itself while the request runs. On
 * code 1 it starts a 60-second countdown on the same view; on a network failure or any other code
 * it becomes clickable again and shows a toast. Confirm closes the dialog first and then passes
 * the trimmed text, possibly empty, to the listener.
 */
package com.app.mixpay.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.app.mixpay.R;
import com.app.mixpay.constants.ApiUrls;
import com.app.mixpay.listener.CodeCallback;
import com.app.mixpay.utils.HttpClient;
import com.app.mixpay.utils.LocaleUtils;
import com.app.mixpay.utils.PrefsHelper;
import com.app.mixpay.utils.SendCodeTimer;
import com.app.mixpay.utils.ToastUtils;

import java.io.IOException;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks for the SMS code that large or first-time operations need: "Send" texts a code to the
 * stored phone, and "Confirm" hands the typed code to the listener and closes.
 */
public class VerifyCodeDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Optional: when it is unset, Confirm still closes the dialog, but the code goes nowhere.
     */
    private CodeCallback listener;
    private EditText codeEdit;
    private TextView sendText;

    public void setListener(CodeCallback listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_verify_code, container, false);
        codeEdit = view.findViewById(R.id.dialog_verify_code_et);
        sendText = view.findViewById(R.id.dialog_verify_code_send);
        sendText.setOnClickListener(this);
        view.findViewById(R.id.dialog_verify_code_confirm).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.dialog_verify_code_send) {
            sendCode();
        } else if (id == R.id.dialog_verify_code_confirm) {
            // Trimmed so that spaces pasted around the code are dropped; an empty field is still
            // passed on.
            String code = codeEdit.getText().toString().trim();
            // The dialog closes before the listener runs, so a listener that opens another dialog
            // does so after this one is gone.
            dismiss();
            if (listener != null) {
                listener.onCode(code);
            }
        }
    }

    private void sendCode() {
        // Blocked before the request so that a second tap cannot send a second SMS; the
        // network-failure path and the error-code path below turn it back on.
        sendText.setClickable(false);
        JSONObject params = new JSONObject();
        try {
            params.put("phone", PrefsHelper.getInstance().getString("PHONE"));
            params.put("produceType", 2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpClient.postJsonAsync(ApiUrls.SEND_PHONE_CODE, params.toString(), new HttpClient.Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                sendText.setClickable(true);
                ToastUtils.showShortSafe(R.string.failure);
            }

            @Override
            public void onSuccess(String response) throws Exception {
                // The dialog may have been closed while the request ran; without an activity there
                // is nothing to show results on.
                if (getActivity() == null) {
                    return;
                }
                JSONObject object = new JSONObject(response);
                if (object.optInt("code") == 1) {
                    // 60000 ms ticking every 1000 ms gives 60 one-second steps on sendText.
                    // Nothing in this class re-enables sendText on this path; the timer is given
                    // that view.
                    new SendCodeTimer(getActivity(), sendText, 60000L, 1000L).start();
                    codeEdit.requestFocus();
                } else {
                    sendText.setClickable(true);
                    // optString does not throw on a missing key, unlike the getString calls in
                    // CardPayFragment.
                    if (LocaleUtils.isChinese(getActivity())) {
                        ToastUtils.showShort(object.optString("msgCn"));
                    } else {
                        ToastUtils.showShort(object.optString("msg"));
                    }
                }
            }
        });
    }
}
