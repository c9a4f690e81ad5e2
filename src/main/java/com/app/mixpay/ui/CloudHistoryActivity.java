/*
 * Shows one cloud-wallet coin's balance, its fiat estimate and a paged list of its transactions,
 * for the coin in the PropertyBean passed in the intent as "BEAN". onCreate finds the views, then
 * initData sets the title, icon and list and starts the first page load and the balance query;
 * listeners are bound after that. Paging moves back in time through the shared endTime field: a
 * full reload resets it to now, and each load-more sets it just below the oldest loaded row's
 * time. onResume reloads the balance and merges newer transactions in at the top. Send and receive
 * open their screens directly, except for FIC, which first needs a deposit check to pass.
 */
package com.app.mixpay.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.app.mixpay.MyApp;
import com.app.mixpay.R;
import com.app.mixpay.adapter.CloudTxAdapter;
import com.app.mixpay.beans.CloudTxBean;
import com.app.mixpay.beans.PropertyBean;
import com.app.mixpay.utils.CoinUtils;
import com.app.mixpay.utils.HttpClient;
import com.app.mixpay.utils.JsonUtils;
import com.app.mixpay.utils.LocaleUtils;
import com.app.mixpay.utils.LogUtils;
import com.app.mixpay.utils.NetworkUtils;
import com.app.mixpay.utils.PrefsHelper;
import com.app.mixpay.utils.AppSignUtil;
import com.app.mixpay.utils.TextFormatter;
import com.app.mixpay.utils.ToastUtils;
import com.app.mixpay.utils.UserInfoUploader;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.yanzhenjie.recyclerview.swipe.widget.DefaultLoadMoreView;

import okhttp3.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * @Description 云钱包交易记录页面
 */
public class CloudHistoryActivity extends AllBaseActivity implements View.OnClickListener {
    private ImageView backImage, iconImage;
    private TextView titleText, balanceKeyText, balanceText, volumeText;
    private CardView sendCard, receiveCard, otcCard;
    private RelativeLayout noDataLayout, contentLayout, otcLayout;
    private SwipeRefreshLayout refreshLayout;
    private SwipeMenuRecyclerView recyclerView;
    private CloudTxAdapter adapter;
    /**
     * Rows the adapter shows, newest first. Page results are appended at the end, and newer rows
     * from loadLatestTransactions are inserted at index 0.
     */
    private List<CloudTxBean.CloudTransactionBean> transactions;

    /**
     * Value sent as endtime by loadTransactions. It is set to the current time on a fresh load and
     * to the oldest row's time minus one on load-more, so each request asks for rows older than
     * those already shown.
     */
    private long endTime;
    /**
     * Fiat unit appended to the volume estimate, read once from CoinUtils.getCoinType().
     */
    private String currencyUnit;
    private String phone;
    /**
     * Last balance string read for this coin from the balance response.
     */
    private String balance;
    /**
     * Coin being shown, taken from the intent. Its nickname drives the title, the icon, the
     * request coin field and which screens the cards open.
     */
    private PropertyBean property;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trans_detail);
        // Views must be found before initData, which configures them and starts the requests, and
        // before bindListeners, which attaches to them.
        findViews();
        initData();
        bindListeners();
    }

    private void findViews() {
        backImage = findViewById(R.id.activity_cloud_trans_back_img);
        titleText = findViewById(R.id.activity_cloud_trans_title);
        balanceText = findViewById(R.id.activity_cloud_trans_balance_tv);
        volumeText = findViewById(R.id.activity_cloud_trans_volume_tv);
        iconImage = findViewById(R.id.activity_cloud_trans_icon_img);
        refreshLayout = findViewById(R.id.activity_cloud_trans_refresh);
        recyclerView = findViewById(R.id.activity_cloud_trans_recycler);
        balanceKeyText = findViewById(R.id.activity_cloud_trans_balance_key);
        sendCard = findViewById(R.id.activity_cloud_trans_send_card);
        receiveCard = findViewById(R.id.activity_cloud_trans_receive_card);
        otcCard = findViewById(R.id.activity_cloud_trans_otc_card);
        otcLayout = findViewById(R.id.activity_cloud_trans_otc_rl);
        noDataLayout = findViewById(R.id.activity_cloud_trans_no_data);
        contentLayout = findViewById(R.id.activity_cloud_trans_ui);
    }

    private void initData() {
        // The rest of initData and every request dereference this, so the caller must supply the
        // "BEAN" extra.
        property = (PropertyBean) getIntent().getSerializableExtra("BEAN");
        String coin = property.getNickName();
        UserInfoUploader.getInstance().uploadInfo(coin + ' ' + "wallet");
        //标题
        titleText.setText(new StringBuilder(TextFormatter.stripDigits(coin)).append(' ').append(getString(R.string.Wallet)));
        //图标
        if (TextUtils.equals("BTC", coin)) {
            // Icons are picked by exact, case-sensitive matches on the nickname; any other coin
            // keeps the layout's icon.
            iconImage.setBackgroundResource(R.mipmap.ort_btc_bg);
        } else if (TextUtils.equals("USDT", coin)) {
            iconImage.setBackgroundResource(R.mipmap.ort_usdt_bg);
        } else if (TextUtils.equals("ETH", coin)) {
            iconImage.setBackgroundResource(R.mipmap.ort_eth_bg);
        } else if (TextUtils.equals("USDT2", coin)) {
            iconImage.setBackgroundResource(R.mipmap.ort_usdt2_bg);
        } else if (TextUtils.equals("USDT3", coin)) {
            iconImage.setBackgroundResource(R.mipmap.ort_usdt3_bg);
        } else if (TextUtils.equals("USDC", coin)) {
            iconImage.setBackgroundResource(R.mipmap.ort_usdc_bg);
        } else if (TextUtils.equals("XCH", coin)) {
            iconImage.setBackgroundResource(R.mipmap.xch_bg);
        }

        balanceKeyText.setText(TextFormatter.stripDigits(coin));
        transactions = new ArrayList<>();

        //获取手机号
        PrefsHelper prefsHelper = PrefsHelper.getInstance();
        // Phone number saved in preferences under "PHONE"; it is sent with every transactions and
        // balance request.
        phone = prefsHelper.getString("PHONE");
        currencyUnit = CoinUtils.getCoinType();
        adapter = new CloudTxAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // The same footer view is added as a footer and registered as the load-more view, so its
        // state follows the loadMoreFinish calls. Auto load-more lets the list invoke
        // loadMoreListener itself.
        DefaultLoadMoreView loadMoreView = new DefaultLoadMoreView(this);
        recyclerView.addFooterView(loadMoreView);
        recyclerView.setLoadMoreView(loadMoreView);
        recyclerView.setAutoLoadMore(true);
        recyclerView.setLoadMoreListener(loadMoreListener);
        recyclerView.setAdapter(adapter);

        endTime = System.currentTimeMillis();

        // The OTC row is shown when either OTC flag is on and the coin is BTC, ETH or USDT2. When
        // both flags are off it is hidden. When a flag is on but the coin is another one, the
        // layout's own visibility stands.
        if (MyApp.otcBuyEnabled || MyApp.otcSellEnabled) {
            if (TextUtils.equals("BTC", coin) || TextUtils.equals("ETH", coin) || TextUtils.equals("USDT2", coin)) {
                otcLayout.setVisibility(View.VISIBLE);
            }
        } else {
            otcLayout.setVisibility(View.GONE);
        }

        // Emptying the list and resetting endTime to now makes the first request fetch the newest
        // page. The spinner is turned on here and stays on until a callback or showNetworkState
        // stops it.
        transactions.clear();
        adapter.setTransactions(transactions);
        endTime = System.currentTimeMillis();
        refreshLayout.setRefreshing(true);
        // Offline, this only swaps layouts and stops the spinner; both requests are still sent.
        showNetworkState();
        loadTransactions();
        loadBalance();
    }

    private void bindListeners() {
        backImage.setOnClickListener(this);
        sendCard.setOnClickListener(this);
        receiveCard.setOnClickListener(this);
        otcCard.setOnClickListener(this);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh repeats the fresh-load steps: endTime is reset to now and the
                // list is emptied before the first page is requested again, so the new page is not
                // appended after stale rows. The balance is not reloaded here.
                showNetworkState();
                endTime = System.currentTimeMillis();
                transactions.clear();
                adapter.setTransactions(transactions);
                loadTransactions();
            }
        });
    }

    /**
     * Swaps the content and no-data layouts based on current connectivity. When offline it also
     * stops the refresh spinner.
     */
    private void showNetworkState() {
        if (!NetworkUtils.isNetworkAvailable()) {
            refreshLayout.setRefreshing(false);
            noDataLayout.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
        } else {
            noDataLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fetches the 5 newest transactions, with endtime set to now, and inserts the ones newer than
     * the current first row at the top while keeping loaded pages in place. It compares against
     * transactions.get(0), the newest row shown.
     */
    private void loadLatestTransactions() {
        // All params are signed together before "sign" is added, so the signature does not cover
        // itself. loadTransactions and loadBalance use the same scheme.
        Map<String, Object> map = new HashMap<>();
        map.put("apikey", AppSignUtil.appKey);
        map.put("activityid", 2);
        map.put("countperpage", 5);
        map.put("phone", phone);
        map.put("btype", 1);
        map.put("endtime", System.currentTimeMillis());
        map.put("coin", property.getNickName().toLowerCase());
        map.put("signatureversion", "1.0");
        map.put("signaturemethod", "SHA256WithRSA");
        String sign = AppSignUtil.signData(AppSignUtil.buildSignedQuery(map).getBytes());
        map.put("sign", sign);
        String json = new JSONObject(map).toString();
        LogUtils.logDebug("CloudHistoryRequestBody", json);
        HttpClient.postJsonAsync("https://api.wallet.example/mixapp/offchain/transactions", json, new HttpClient.Callback() {
            @Override
            public void onFailure(Request call, IOException e) {
                refreshLayout.setRefreshing(false);
                // loadMoreFinish(dataEmpty false, hasMore true) leaves the footer able to load
                // more.
                recyclerView.loadMoreFinish(false, true);
            }

            @Override
            public void onSuccess(String response) throws Exception {
                System.out.println("CloudHistoryResult" + response);
                refreshLayout.setRefreshing(false);
                recyclerView.loadMoreFinish(false, true);
                CloudTxBean txBean = JsonUtils.parseObject(response, CloudTxBean.class);

                List<CloudTxBean.CloudTransactionBean> transactions = txBean.getData();
                CloudTxBean.CloudTransactionBean latestTransaction = CloudHistoryActivity.this.transactions.get(0);

                boolean update = false;

                // The first visible position is saved before inserting, so the list can be
                // scrolled back to it and the user keeps their place after setTransactions.
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int firstVisible = layoutManager.findFirstVisibleItemPosition();

                // Walking the response from last to first while inserting each newer row at index
                // 0 keeps the response's order at the top. For example, a response [t30, t20] over
                // a first row t10 inserts t20, then t30, giving [t30, t20, t10]. Only strictly
                // newer times count, so a row equal to the current first row is not added twice.
                for (int i = transactions.size() - 1; i >= 0; i--) {
                    CloudTxBean.CloudTransactionBean transaction = transactions.get(i);

                    if (latestTransaction.getTime() < transaction.getTime()) {
                        CloudHistoryActivity.this.transactions.add(0, transaction);
                        update = true;
                    }
                }

                if (update) {
                    adapter.setTransactions(CloudHistoryActivity.this.transactions);
                    layoutManager.scrollToPosition(firstVisible);
                }
            }
        });
    }

    /**
     * Pages backwards from the oldest row. For example, a last row with time 1000 gives endTime
     * 999. With an empty list, get(-1) throws and the empty catch swallows it, so no request is
     * made.
     */
    private SwipeMenuRecyclerView.LoadMoreListener loadMoreListener = new SwipeMenuRecyclerView.LoadMoreListener() {
        @Override
        public void onLoadMore() {
            try {
                CloudTxBean.CloudTransactionBean transaction = transactions.get(transactions.size() - 1);
                long orderTime = transaction.getTime();
                endTime = orderTime - 1;
                loadTransactions();
            } catch (Exception e) {
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each resume, so the balance and the newest rows update when the user returns
        // from another screen.
        loadBalance();
        loadLatestTransactions();
    }

    //加载交易记录
    private void loadTransactions() {
        // Requests one page of up to 20 transactions at or before endTime and appends it to the
        // list.
        Map<String, Object> map = new HashMap<>();
        map.put("apikey", AppSignUtil.appKey);
        map.put("activityid", 2);
        map.put("countperpage", 20);
        map.put("phone", phone);
        map.put("btype", 1);
        map.put("endtime", endTime);
        map.put("coin", property.getNickName().toLowerCase());
        map.put("signatureversion", "1.0");
        map.put("signaturemethod", "SHA256WithRSA");
        String sign = AppSignUtil.signData(AppSignUtil.buildSignedQuery(map).getBytes());
        map.put("sign", sign);
        String json = new JSONObject(map).toString();
        LogUtils.logDebug("CloudHistoryRequestBody", json);
        HttpClient.postJsonAsync("https://api.wallet.example/mixapp/offchain/transactions", json, new HttpClient.Callback() {
            @Override
            public void onFailure(Request call, IOException e) {
                refreshLayout.setRefreshing(false);
                recyclerView.loadMoreFinish(false, true);
            }

            @Override
            public void onSuccess(String response) throws Exception {
                System.out.println("CloudHistoryResult" + response);
                refreshLayout.setRefreshing(false);
                // This call runs for every reply, including one whose code is not 1. A reply with
                // code 1 then sets the final state below.
                recyclerView.loadMoreFinish(false, true);
                CloudTxBean txBean = JsonUtils.parseObject(response, CloudTxBean.class);

                if (txBean.getCode() == 1) {
                    List<CloudTxBean.CloudTransactionBean> transactions = txBean.getData();

                    // A full page of 20, matching countperpage, keeps load-more enabled. A shorter
                    // page, for example 13 rows, or null data marks the end.
                    if (transactions != null && transactions.size() == 20) {
                        recyclerView.loadMoreFinish(false, true);
                    } else {
                        recyclerView.loadMoreFinish(false, false);
                    }

                    // Appended after the rows already loaded, matching endTime moving back in
                    // time.
                    CloudHistoryActivity.this.transactions.addAll(transactions);
                    adapter.setTransactions(CloudHistoryActivity.this.transactions);
                }
            }
        });
    }

    //查询余额
    private void loadBalance() {
        // The balance query has no coin field. The code picks this coin's entry from the
        // response's data map by its lowercase nickname.
        Map<String, Object> map = new HashMap<>();
        map.put("apikey", AppSignUtil.appKey);
        map.put("activityid", 2);
        map.put("phone", phone);
        map.put("btype", 1);
        map.put("charge", 0);
        map.put("signatureversion", "1.0");
        map.put("signaturemethod", "SHA256WithRSA");
        String sign = AppSignUtil.signData(AppSignUtil.buildSignedQuery(map).getBytes());
        map.put("sign", sign);
        String json = new JSONObject(map).toString();
        LogUtils.logDebug("BBBBBBBBBB", json);
        HttpClient.postJsonAsync("https://api.wallet.example/mixapp/offchain/balance", json, new HttpClient.Callback() {
            @Override
            public void onFailure(Request call, IOException e) {
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onSuccess(String response) throws Exception {
                refreshLayout.setRefreshing(false);

                Map<String, Object> data = (Map<String, Object>) JsonUtils.parseMap(response).get("data");
                String coinName = CloudHistoryActivity.this.property.getNickName().toLowerCase();
                balance = (String) data.get(coinName);
                balanceText.setText(CoinUtils.formatAmount(balance, property.getNickName()));

                String suffix = CoinUtils.getCoinType();
                // The fiat-estimate key is the coin name plus the unit with its first character
                // kept and the rest lowercased. For example, coin "btc" with unit "USD" gives
                // "btcUsd".
                String volumeKey = coinName + suffix.charAt(0) + suffix.substring(1).toLowerCase();
                String volume = (String) data.get(volumeKey);

                // A missing or empty estimate is shown as 0.
                volume = TextUtils.isEmpty(volume) ? "0" : volume;
                String volumeFormatted = CoinUtils.formatGroupedTwoDecimals(volume);
                volumeText.setText(new StringBuilder().append("≈ ").append(volumeFormatted).append(" ").append(currencyUnit));
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_cloud_trans_back_img:
                finish();
                break;
            case R.id.activity_cloud_trans_send_card:
                // For FIC, the send and receive screens open only after the deposit check in
                // requestDepositAndOpen succeeds; other coins open them at once.
                if (TextUtils.equals("FIC", property.getNickName())) {
                    requestDepositAndOpen(1);
                } else {
                    Intent intent = new Intent(CloudHistoryActivity.this, ORTTransActivity.class);
                    intent.putExtra("COIN_TYPE", property.getNickName());
                    startActivity(intent);
                }
                break;
            case R.id.activity_cloud_trans_receive_card:
                if (TextUtils.equals("FIC", property.getNickName())) {
                    requestDepositAndOpen(2);
                } else {
                    Intent intent = new Intent(CloudHistoryActivity.this, ReceiveActivity.class);
                    intent.putExtra("COIN_TYPE", property.getNickName());
                    startActivity(intent);
                }
                break;
            case R.id.activity_cloud_trans_otc_card:
                Intent intent = new Intent(this, MainActivity.class);
                // The OTC screen gets the nickname with every '2' removed; for example, USDT2
                // becomes USDT.
                intent.putExtra("COIN_TYPE", property.getNickName().replace("2", ""));
                startActivity(intent);
            break;
        }
    }

    /**
     * Queries the deposit endpoint for this phone (URL-encoded) and coin. On code 1 it opens the
     * send screen for type 1 and the receive screen for any other type. Other codes show the
     * server message: msgCn when the locale is Chinese, msg otherwise. A failed request does
     * nothing.
     */
    private void requestDepositAndOpen(final int type) {
        String url = String.format("https://api.wallet.example/mixapp/offchain/deposit?btype=1&phone=%s&coin=%s", Uri.encode(PrefsHelper.getInstance().getString("PHONE")), property.getNickName().toLowerCase());
        HttpClient.get(url, new HttpClient.Callback() {
            @Override
            public void onFailure(Request call, IOException e) {

            }

            @Override
            public void onSuccess(String response) throws Exception {
                JSONObject json = new JSONObject(response);
                int code = json.getInt("code");
                if (code == 1) {
                    if (type == 1) {
                        Intent intent = new Intent(CloudHistoryActivity.this, ORTTransActivity.class);
                        intent.putExtra("COIN_TYPE", property.getNickName());
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(CloudHistoryActivity.this, ReceiveActivity.class);
                        intent.putExtra("COIN_TYPE", property.getNickName());
                        startActivity(intent);
                    }
                } else {
                    if (LocaleUtils.isChinese(CloudHistoryActivity.this)) {
                        ToastUtils.showShort(json.getString("msgCn"));
                    } else {
                        ToastUtils.showShort(json.getString("msg"));
                    }
                }
            }
        });
    }
}
