/*
 * Runs the wallet payment for the card order in two requests. When the view is built, it reads the
 * coin index from the arguments and asks the pay-number endpoint for the amount due; that amount
 * is stored and gates the pay button. The button opens a PinDialog with this fragment as its
 * ResultCallback. onResult then hashes the PIN, signs a fixed-order string of the payment fields
 * with a timestamp, and posts the confirmation. On code 1 it closes the activity; otherwise it
 * shows the server's message in the user's language.
 */
package com.app.mixpay.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.app.mixpay.R;
import com.app.mixpay.constants.ApiUrls;
import com.app.mixpay.listener.ResultCallback;
import com.app.mixpay.utils.DateUtils;
import com.app.mixpay.utils.HttpClient;
import com.app.mixpay.utils.LocaleUtils;
import com.app.mixpay.utils.Md5Util;
import com.app.mixpay.utils.PrefsHelper;
import com.app.mixpay.utils.AppSignUtil;
import com.app.mixpay.utils.ToastUtils;
import com.app.mixpay.view.LoadingDialog;
import com.app.mixpay.view.PinDialog;

import java.io.IOException;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pays the card order from the wallet in the coin given by the argument "PROTOCOL_TYPE" (0 BTC,
 * 1 USDT, 2 ETH): shows the amount due in that coin, then asks for the security PIN and confirms
 * the payment.
 */
public class CardPayFragment extends BaseFragment implements View.OnClickListener, ResultCallback<Object> {

    /**
     * Indexed by PROTOCOL_TYPE, so that argument must be 0, 1 or 2; any other value throws
     * ArrayIndexOutOfBoundsException when the label is built.
     */
    private static final String[] COINS = {"BTC", "USDT", "ETH"};

    private TextView amountText;
    private LoadingDialog loadingDialog;
    private String phone;
    private int type;
    /**
     * Null until the pay-number answer arrives, and onClick opens no PIN dialog while it is null.
     */
    private String amount;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_card_pay, container, false);
        amountText = view.findViewById(R.id.fragment_card_pay_amount);
        view.findViewById(R.id.fragment_card_pay_sure).setOnClickListener(this);
        // Arguments must be set, or this throws NullPointerException. A missing key reads as 0,
        // which is BTC.
        type = getArguments().getInt("PROTOCOL_TYPE");
        ((TextView) view.findViewById(R.id.fragment_card_pay_protocol)).setText(getString(R.string.Card_pay_protocol, COINS[type]));
        phone = PrefsHelper.getInstance().getString("PHONE");
        loadingDialog = new LoadingDialog(getActivity());
        loadPayNum();
        return view;
    }

    private void loadPayNum() {
        JSONObject params = new JSONObject();
        try {
            params.put("phone", phone);
            // The same btype of 1 is sent and signed again in onResult.
            params.put("btype", 1);
            params.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpClient.postJsonAsync(ApiUrls.PAY_NUM, params.toString(), new HttpClient.Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
            }

            @Override
            public void onSuccess(String response) throws Exception {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.getInt("code") == 1 && getView() != null) {
                    // The server's exact string is kept and reused unchanged as value in the
                    // signed payment, so the signed amount matches the one shown.
                    amount = jsonObject.getString("data");
                    amountText.setText(amount + " " + COINS[type]);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.fragment_card_pay_sure && amount != null) {
            // Passing this as the callback makes the entered PIN come back through onResult.
            new PinDialog(getActivity(), this).show();
        }
    }

    @Override
    public void onResult(Object pin) {
        // The PIN arrives as an Object and must be a String for this cast. One token value feeds
        // both the signed string and the body, so the two always agree.
        String token = Md5Util.md5Hex((String) pin);
        // The fields are joined as key=value pairs with & in a fixed order, with timestamp last;
        // any change to the order or to the format of a value changes the signature. For example,
        // phone p, token t, type 1 and amount 0.5 give
        // btype=1&phone=p&token=t&type=1&value=0.5&timestamp= followed by the timestamp.
        String signString = "btype=1&phone=" + phone + "&token=" + token + "&type=" + type
                + "&value=" + amount + "&timestamp=" + DateUtils.currentMinuteTimestamp();
        JSONObject params = new JSONObject();
        try {
            params.put("phone", phone);
            params.put("btype", 1);
            params.put("type", type);
            params.put("value", amount);
            params.put("token", token);
            params.put("sign", AppSignUtil.signData(signString.getBytes()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Shown just before the request; both callbacks dismiss it first.
        loadingDialog.show();
        HttpClient.postJsonAsync(ApiUrls.CONFIRM_PAY, params.toString(), new HttpClient.Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                loadingDialog.dismiss();
                ToastUtils.showShortSafe(R.string.failure);
            }

            @Override
            public void onSuccess(String response) throws Exception {
                loadingDialog.dismiss();
                JSONObject jsonObject = new JSONObject(response);
                // Code 1 means paid: a toast is shown and the host activity is closed.
                if (jsonObject.getInt("code") == 1) {
                    ToastUtils.showShortSafe(R.string.Pay_success);
                    getActivity().finish();
                } else if (LocaleUtils.isChinese(getActivity())) {
                    ToastUtils.showShort(jsonObject.getString("msgCn"));
                } else {
                    ToastUtils.showShort(jsonObject.getString("msg"));
                }
            }
        });
    }
}
