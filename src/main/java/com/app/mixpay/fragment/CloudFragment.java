/*
 * Shows the user's per-coin wallet balances in a list, with a coin total and a fiat total that the
 * user can mask. onCreateView binds views, fills the list from CoinUtils.getAllCoins, then fires
 * two flag requests; their replies set MyApp.dollarEnabled and MyApp.ficEnabled and rebuild the
 * list. The account-group reply stores accountData, which updateTotals merges into the current
 * list. Resume, pull-to-refresh and becoming visible all request the account group again. The
 * masked state lives in the CLOUD_EYE preference and is read back whenever totals are redrawn.
 */
package com.app.mixpay.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.app.mixpay.MyApp;
import com.app.mixpay.R;
import com.app.mixpay.adapter.CloudWalletAdapter;
import com.app.mixpay.beans.PropertyBean;
import com.app.mixpay.utils.CoinUtils;
import com.app.mixpay.utils.HttpClient;
import com.app.mixpay.utils.JsonUtils;
import com.app.mixpay.utils.LogUtils;
import com.app.mixpay.utils.PrefsHelper;
import com.app.mixpay.utils.AppSignUtil;
import com.app.mixpay.utils.ToastUtils;
import com.app.mixpay.utils.UserInfoUploader;

import okhttp3.Request;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CloudFragment extends BaseFragment implements View.OnClickListener {
    private RecyclerView recyclerView;
    private CloudWalletAdapter adapter;
    private TextView totalText;
    private ImageView eyesIcon;
    private TextView cnyText;
    private TextView cnyUnitText;
    /**
     * Current coin list, replaced by reloadProperties. updateTotals fills in each entry's amount
     * and fiat volume.
     */
    private List<PropertyBean> properties;

    private String phone;
    /**
     * Formatted totals kept so the eye toggle can restore them without recomputing. They stay at
     * 0.00 until an account-group reply has been fully merged.
     */
    private String totalAmount = "0.00";
    private String totalCny = "0.00";

    /**
     * Data object of the last account-group reply, null until the first one arrives. It holds maps
     * keyed by lower-case coin nickname, under a fiat key, Coin and Btc.
     */
    private Map<String, Object> accountData;

    private PrefsHelper storage;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Requests the account group for the stored phone, URL-encoded. The refresh spinner is stopped
     * on either outcome; on success the reply's data object replaces accountData and the totals
     * are recomputed.
     */
    private void loadAccountGroup() {
        String url = String.format("https://service.example/mixapp/offchain/accountgroup?phone=%s&btype=1&charge=0", Uri.encode(phone));
        HttpClient.get(url, new HttpClient.Callback() {
            @Override
            public void onFailure(Request call, IOException e) {
                ToastUtils.showShortSafe(R.string.failure);
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onSuccess(String response) throws Exception {
                refreshLayout.setRefreshing(false);
                Map<String, Object> json = JsonUtils.parseMap(response);
                accountData = (Map<String, Object>) json.get("data");
                updateTotals();
            }
        });
    }

    private void loadFicStatus() {
        String url = "https://service.example/mixapp/frontend/mainpage/fic?phone=" + Uri.encode(phone);
        HttpClient.get(url, new HttpClient.Callback() {
            @Override
            public void onFailure(Request call, IOException e) {

            }

            @Override
            public void onSuccess(String response) throws Exception {
                JSONObject jsonObject = new JSONObject(response);
                String data = jsonObject.getString("data");
                if (TextUtils.equals("1", data)) {
                    MyApp.ficEnabled = true;
                } else {
                    MyApp.ficEnabled = false;
                }

                // Rebuilds the list from CoinUtils and re-merges the stored accountData now that
                // the flag has been updated.
                reloadProperties();
            }
        });
    }

    private void loadDollarStatus() {
        String url = "https://service.example/mixapp/frontend/mainpage/dollar";
        HttpClient.get(url, new HttpClient.Callback() {
            @Override
            public void onFailure(Request call, IOException e) {

            }

            @Override
            public void onSuccess(String response) throws Exception {
                JSONObject jsonObject = new JSONObject(response);
                String data = jsonObject.getString("data");
                if (TextUtils.equals("1", data)) {
                    MyApp.dollarEnabled = true;
                } else {
                    MyApp.dollarEnabled = false;
                }

                reloadProperties();
            }
        });
    }

    /**
     * Builds the request parameters and derives a query string from them with AppSignUtil. That
     * string's bytes are signed and the result is added as sign, then every parameter, signature
     * included, is posted as one JSON object. The reply is parsed and onBalanceLoaded is called.
     */
    private void loadBalance() {
        String url = "https://service.example/mixapp/offchain/balance&";

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("apikey", AppSignUtil.appKey);
        params.put("activityid", 2);
        params.put("phone", phone);
        params.put("btype", 1);
        params.put("charge", 0);
        params.put("signatureversion", "1.0");
        params.put("signaturemethod", "SHA256WithRSA");

        String queryString = AppSignUtil.buildSignedQuery(params);
        // getBytes uses the platform default charset, which is UTF-8 on Android.
        byte[] data = queryString.getBytes();
        String sign = AppSignUtil.signData(data);
        params.put("sign", sign);

        JSONObject jsonObject = new JSONObject(params);
        String json = jsonObject.toString();

        LogUtils.logDebug("BBBBBBBBBB", json);
        HttpClient.postJsonAsync(url, json, new HttpClient.Callback() {
            @Override
            public void onFailure(Request call, IOException e) {
                LogUtils.logDebug("BBBBBBBBBB", "shibai");
                ToastUtils.showShortSafe(R.string.failure);
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onSuccess(String response) throws Exception {
                LogUtils.logDebug("BBBBBBBBBB", response);
                refreshLayout.setRefreshing(false);
                JsonUtils.parseMap(response);
                onBalanceLoaded();
            }
        });
    }

    private void onBalanceLoaded() {
    }

    /**
     * Must run after bindViews, because it writes cnyUnitText. initList must precede the two flag
     * requests, because their replies call adapter.setWallets.
     */
    private void initData() {
        UserInfoUploader.getInstance().uploadInfo("assets");
        storage = PrefsHelper.getInstance();
        phone = storage.getString("PHONE");
        cnyUnitText.setText(CoinUtils.getCoinType());

        initList();
        loadDollarStatus();
        loadFicStatus();
    }

    private void bindListeners() {
        refreshLayout.setOnRefreshListener(() -> loadAccountGroup());
        eyesIcon.setOnClickListener(this);
    }

    /**
     * Sums the coin and fiat values of every listed coin from accountData and writes each coin's
     * amount and fiat volume into its bean. Any exception, such as accountData still being null or
     * a coin missing from a map, ends the merge early and leaves the earlier totals on screen. The
     * adapter still receives the list.
     */
    private void updateTotals() {
        try {

            BigDecimal totalBtc = BigDecimal.ZERO;
            BigDecimal totalFiat = BigDecimal.ZERO;

            String coinType = CoinUtils.getCoinType();
            // Turns the coin type into the reply's key by keeping the first letter and
            // lower-casing the rest, so CNY gives Cny.
            String fiatKey = coinType.charAt(0) + coinType.substring(1).toLowerCase();
            Map<String, String> fiatValues = (Map<String, String>) accountData.get(fiatKey);
            Map<String, String> coinAmounts = (Map<String, String>) accountData.get("Coin");
            Map<String, String> btcValues = (Map<String, String>) accountData.get("Btc");

            final int totalCount = properties.size();
            for (int i = 0; i < totalCount; i++) {
                PropertyBean propertyBean = properties.get(i);

                // Nicknames are lower-cased to match the reply's keys, so a nickname of BTC is
                // looked up as btc.
                String lowerName = propertyBean.getNickName().toLowerCase();
                BigDecimal coinAmount = new BigDecimal(coinAmounts.get(lowerName));
                String fiatValue = fiatValues.get(lowerName);
                totalFiat = totalFiat.add(new BigDecimal(fiatValue));
                totalBtc = totalBtc.add(new BigDecimal(btcValues.get(lowerName)));

                propertyBean.setVolume(fiatValue);
                propertyBean.setAmount(coinAmount);
            }

            totalAmount = CoinUtils.formatEightDecimals(totalBtc.toString());
            // The fiat total is formatted with two decimals, so a sum of 1234.5 shows as 1234.50.
            totalCny = String.format("%.2f", totalFiat.doubleValue());

            // A stored true means the user chose to mask the totals, so the masked text and the
            // selected icon are shown instead of the figures.
            if (storage.getBoolean("CLOUD_EYE")) {
                totalText.setText("****");
                cnyText.setText("****");
                eyesIcon.setSelected(true);
            } else {
                totalText.setText(totalAmount);
                cnyText.setText("≈ " + totalCny);
                eyesIcon.setSelected(false);
            }
        } catch (Exception ignored) {

        }

        adapter.setWallets(properties);
    }

    private void initList() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        String currencySymbol = CoinUtils.getCurrencySymbol();
        adapter = new CloudWalletAdapter(getActivity(), currencySymbol);
        recyclerView.setAdapter(adapter);
        properties = CoinUtils.getAllCoins();
        adapter.setWallets(properties);
    }

    private void reloadProperties() {
        properties = CoinUtils.getAllCoins();
        adapter.setWallets(properties);
        updateTotals();
    }

    /**
     * Toggles masking, with the icon's selected state standing for the current masked state. Each
     * branch persists the new state, updates both totals and tells the adapter to hide or show the
     * per-coin balances.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.fragment_cloud_volume_eyes) {
            if (eyesIcon.isSelected()) {
                storage.putBoolean("CLOUD_EYE", false);
                eyesIcon.setSelected(false);
                totalText.setText(totalAmount);
                cnyText.setText("≈ " + totalCny);
                adapter.setBalanceHidden(false);
            } else {
                storage.putBoolean("CLOUD_EYE", true);
                eyesIcon.setSelected(true);
                totalText.setText("****");
                cnyText.setText("****");
                adapter.setBalanceHidden(true);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating with a null parent means the layout root's layout parameters are not resolved
        // against a container.
        View view = inflater.inflate(R.layout.fragment_cloud_layout, null);
        bindViews(view);
        initData();
        bindListeners();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
        loadAccountGroup();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only refetches once the view exists, since the callbacks write to views bound in
        // onCreateView. The flag requests also rebuild the list.
        if (isVisibleToUser && getView() != null) {
            refresh();
            loadDollarStatus();
            loadFicStatus();
        }
    }

    /**
     * Package-private, so code in the same package can trigger a fresh account-group load.
     */
    void refresh() {
        loadAccountGroup();
    }

    private void bindViews(View view) {
        totalText = view.findViewById(R.id.fragment_cloud_total);
        recyclerView = view.findViewById(R.id.fragment_cloud_recycler_view);
        refreshLayout = view.findViewById(R.id.fragment_cloud_swipe_refresh);
        eyesIcon = view.findViewById(R.id.fragment_cloud_volume_eyes);
        cnyText = view.findViewById(R.id.fragment_cloud_volume_cny);
        cnyUnitText = view.findViewById(R.id.fragment_cloud_volume_cny_unit);
    }
}
