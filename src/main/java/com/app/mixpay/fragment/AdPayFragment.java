/*
 * Fetches the card order for the stored phone when the view is built and shows its amount in USD.
 * The three coin buttons share one click handler, which maps each button to a fixed index and asks
 * the host ApplyAndPayActivity to open the card-pay step. Those indexes follow the same BTC, USDT,
 * ETH order as the COINS array in CardPayFragment.
 */
package com.app.mixpay.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.app.mixpay.R;
import com.app.mixpay.constants.ApiUrls;
import com.app.mixpay.ui.ApplyAndPayActivity;
import com.app.mixpay.utils.HttpClient;
import com.app.mixpay.utils.PrefsHelper;

import java.io.IOException;

import okhttp3.Request;

import org.json.JSONObject;

/**
 * "Pay now" step of the card application: shows the card order's amount and lets the user pick
 * the coin to pay with (0 BTC, 1 USDT, 2 ETH), which ApplyAndPayActivity.showCardPay opens.
 */
public class AdPayFragment extends BaseFragment implements View.OnClickListener {

    private TextView amountText;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ad_pay, container, false);
        amountText = view.findViewById(R.id.fragment_ad_pay_amount);
        view.findViewById(R.id.fragment_ad_pay_btc).setOnClickListener(this);
        view.findViewById(R.id.fragment_ad_pay_usdt).setOnClickListener(this);
        view.findViewById(R.id.fragment_ad_pay_eth).setOnClickListener(this);
        loadOrder();
        return view;
    }

    private void loadOrder() {
        // APPLY_ORDER needs a %s for the phone. Uri.encode turns a leading + of an international
        // number into %2B, so the + survives in the URL.
        String url = String.format(ApiUrls.APPLY_ORDER, Uri.encode(PrefsHelper.getInstance().getString("PHONE")));
        HttpClient.get(url, new HttpClient.Callback() {
            // Failures are dropped: the amount keeps its layout text and the coin buttons still
            // work.
            @Override
            public void onFailure(Request request, IOException e) {
            }

            @Override
            public void onSuccess(String response) throws Exception {
                JSONObject jsonObject = new JSONObject(response);
                // The code is checked first, so any code other than 1 leaves the text as it was.
                // getView() guards against a view that is gone by the time the answer arrives.
                if (jsonObject.getInt("code") == 1 && getView() != null) {
                    // The amount is shown as received with " USD" added, so "25" becomes "25 USD".
                    amountText.setText(jsonObject.getJSONObject("data").getString("amount") + " USD");
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The cast needs ApplyAndPayActivity as the host; any other host throws ClassCastException
        // on the first click.
        ApplyAndPayActivity activity = (ApplyAndPayActivity) getActivity();
        switch (v.getId()) {
            case R.id.fragment_ad_pay_btc:
                activity.showCardPay(0);
                break;
            case R.id.fragment_ad_pay_usdt:
                activity.showCardPay(1);
                break;
            case R.id.fragment_ad_pay_eth:
                activity.showCardPay(2);
                break;
            default:
                break;
        }
    }
}
