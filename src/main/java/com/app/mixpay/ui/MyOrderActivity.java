/*
 * Shows the user's order history under two tabs, OTC orders and loan orders, in one shared
 * recycler view whose adapter is swapped on each tab change. Each tab pages backwards in time.
 * endTime starts at the current time, and on each load-more it becomes one less than the creation
 * time of the last order shown. Every request is signed with AppSignUtil before being posted as
 * JSON. A response is added to its tab's list only if endTime has not changed since the request
 * went out, so results from before a refresh or tab switch are dropped. category, endTime and the
 * two order lists are shared by the listeners, loaders and tab handlers, and onCreate runs
 * findViews, initData and setListeners in that order.
 */
package com.app.mixpay.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.TypeReference;
import com.app.mixpay.MyApp;
import com.app.mixpay.R;
import com.app.mixpay.adapter.OTCHistoryAdapter;
import com.app.mixpay.adapter.PledgeOrderAdapter;
import com.app.mixpay.beans.BaseBean;
import com.app.mixpay.beans.LoanOrderBean;
import com.app.mixpay.beans.OTCOrderBean;
import com.app.mixpay.utils.HttpClient;
import com.app.mixpay.utils.JsonUtils;
import com.app.mixpay.utils.LogUtils;
import com.app.mixpay.utils.PrefsHelper;
import com.app.mixpay.utils.AppSignUtil;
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

public class MyOrderActivity extends AllBaseActivity implements View.OnClickListener {

    // 0: OTC, 1: LOAN
    private int category;

    private ImageView backButton;

    private TextView customerButton;

    private TextView otcTab, loanTab;

    private TextView otcIndicator, loanIndicator;

    private SwipeMenuRecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;

    private OTCHistoryAdapter otcAdapter;
    private List<OTCOrderBean> otcOrders;

    private PledgeOrderAdapter loanAdapter;
    private List<LoanOrderBean> loanOrders;

    /**
     * Upper bound on creation time for the next page, set from System.currentTimeMillis for the
     * first page; it also tells each response whether it is still current.
     */
    private long endTime;

    /**
     * Read once in initData from prefs and sent with both kinds of request.
     */
    private String phone;

    private SwipeMenuRecyclerView.LoadMoreListener loadMoreListener = new SwipeMenuRecyclerView.LoadMoreListener() {
        @Override
        public void onLoadMore() {

            if(category == 0) {
                if(otcOrders.size() > 0) {
                    // Subtracting 1 keeps the last order out of the next page: if it was created
                    // at 1000, the next request asks for orders up to 999.
                    endTime = otcOrders.get(otcOrders.size() - 1).getCreatetime() - 1;

                    loadOtcOrders();
                } else {
                    // With nothing loaded there is no cursor to page from, so load-more ends
                    // reporting empty data and no more pages.
                    recyclerView.loadMoreFinish(true, false);
                }
            } else {
                if(loanOrders.size() != 0) {
                    endTime = loanOrders.get(loanOrders.size() - 1).getCreatetime() - 1;
                    loadLoanOrders();
                } else {
                    recyclerView.loadMoreFinish(true, false);
                }
            }

        }
    };

    private void loadLoanOrders() {

        LogUtils.logDebug("LOANHistoryParam", endTime + "");

        Map<String, Object> params = new HashMap<>();

        params.put("apikey", AppSignUtil.appKey);
        params.put("activity", 2);
        params.put("phone", phone);
        params.put("btype", 1);
        params.put("coin", "");
        params.put("countperpage", 20);
        params.put("endtime", endTime);
        params.put("signaturemethod", "SHA256WithRSA");
        params.put("signatureversion", "1.0");

        // The signed query is built before "sign" is put into the map, so the signature covers
        // every other parameter but not itself; the map, now holding the signature, is then posted
        // as JSON.
        String signBody = AppSignUtil.buildSignedQuery(params);
        Log.d("LOANHistorySign", signBody);
        String sign = AppSignUtil.signData(signBody.getBytes());

        params.put("sign", sign);

        JSONObject requestJson = new JSONObject(params);

        String bodyJson = requestJson.toString();

        Log.d("LOANHistoryRequestBody", bodyJson);
        // Captured so the callback can tell whether endTime moved on while this request was in
        // flight.
        final long requestedEndTime = endTime;

        HttpClient.postJsonAsync("https://api.example/mixapp/lending/orders", bodyJson, new HttpClient.Callback() {
            @Override
            public void onFailure(Request request, IOException e) {

                refreshLayout.setRefreshing(false);
                recyclerView.loadMoreFinish(false, false);
            }

            @Override
            public void onSuccess(String response) throws Exception {
                // A request from before a refresh or a tab switch adds nothing to the new list.
                if (requestedEndTime != endTime) {
                    return;
                }

                refreshLayout.setRefreshing(false);

                Log.d("LOANHistory", response);

                BaseBean<LoanOrderBean> result = JsonUtils.parseType(response, new TypeReference<BaseBean<LoanOrderBean>>() {});
                List<LoanOrderBean> orders = result.getData();
                if(orders != null) {
                    loanOrders.addAll(orders);
                }

                // A full page of 20 means there may be more, so load-more stays on; fewer or none
                // ends paging. For example, 20 orders gives hasMore true and 7 gives false.
                if(orders != null && orders.size() >= 20) {

                    recyclerView.loadMoreFinish(false, true);
                } else {

                    recyclerView.loadMoreFinish(false, false);
                }

                // The adapter is given the whole accumulated list, not just this page.
                loanAdapter.setItems(loanOrders);
            }
        });
    }

    private void loadOtcOrders() {

        Map<String, Object> param = new HashMap<>();
        param.put("apikey", AppSignUtil.appKey);
        param.put("activityid", 2);
        param.put("countperpage", 20);
        param.put("endtime", endTime);
        param.put("phone", phone);
        param.put("signatureversion", "1.0");
        param.put("signaturemethod", "SHA256WithRSA");

        String signBody = AppSignUtil.buildSignedQuery(param);

        String sign = AppSignUtil.signData(signBody.getBytes());
        param.put("sign", sign);

        JSONObject json = new JSONObject(param);

        String requestBody = json.toString();

        LogUtils.logDebug("OTCOrderListRequest", requestBody);

        String url = "https://api.example/mixapp/otc/orders";
        LogUtils.logDebug("OTCOrderListURL", url);
        final long requestedEndTime = endTime;

        HttpClient.postJsonAsync(url, requestBody, new HttpClient.Callback() {
            @Override
            public void onFailure(Request request, IOException e) {

                refreshLayout.setRefreshing(false);
                recyclerView.loadMoreFinish(false, false);
            }

            @Override
            public void onSuccess(String response) throws Exception {
                // A request from before a refresh or a tab switch adds nothing to the new list.
                if (requestedEndTime != endTime) {
                    return;
                }

                LogUtils.logDebug("OTCOrderList", response);

                refreshLayout.setRefreshing(false);

                JSONObject responseJson = new JSONObject(response);

                // Unlike the loan call, which maps the whole body onto BaseBean, this one reads
                // the "data" field and parses it as a list of OTCOrderBean.
                List<OTCOrderBean> orders = JsonUtils.parseList(responseJson.getString("data"), OTCOrderBean.class);

                // A missing list is treated as an empty page, so the size check and addAll below
                // never see null.
                if(orders == null) {
                    orders = new ArrayList<>();
                }

                LogUtils.logDebug("OTCOrderListSize", orders.size());

                if(orders != null && orders.size() >= 20) {

                    recyclerView.loadMoreFinish(false, true);
                } else {

                    recyclerView.loadMoreFinish(false, false);
                }

                otcOrders.addAll(orders);
                otcAdapter.setOrders(otcOrders);
            }
        });

    }

    private void initData() {

        phone = PrefsHelper.getInstance().getString("PHONE");
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        DefaultLoadMoreView view = new DefaultLoadMoreView(this);
        recyclerView.addFooterView(view);
        recyclerView.setLoadMoreView(view);
        recyclerView.setAutoLoadMore(true);
        recyclerView.setLoadMoreListener(loadMoreListener);

        // -1 means the caller named no tab; the choice then falls to OTC if either OTC flag is
        // enabled, else to loans.
        category = getIntent().getIntExtra("category", -1);

        if(category == -1) {
            if(MyApp.otcSellEnabled || MyApp.otcBuyEnabled) {
                category = 0;
            } else {
                category = 1;
            }
        }

        // Only the loan branch restyles the tabs; the OTC branch leaves the tab colours and
        // indicators as they are.
        if(category == 0) {
            showOtcOrders();
        } else {
            loanTab.setTextColor(getResources().getColor(R.color.text_blue_ly));
            otcTab.setTextColor(getResources().getColor(R.color.text_color_new_ly));

            otcIndicator.setVisibility(View.GONE);
            loanIndicator.setVisibility(View.VISIBLE);

            showLoanOrders();
        }

        // Tabs and indicators for features that are switched off are hidden, whichever tab was
        // chosen above.
        if(!MyApp.otcSellEnabled && !MyApp.otcBuyEnabled) {
            otcIndicator.setVisibility(View.GONE);
            otcTab.setVisibility(View.GONE);
        }

        if(!MyApp.lendingEnabled) {
            loanIndicator.setVisibility(View.GONE);
            loanTab.setVisibility(View.GONE);
        }

        // Reports this screen under the name "MyOrders"; the tab handlers report their own names.
        UserInfoUploader.getInstance().uploadInfo("MyOrders");
    }

    private void showLoanOrders() {

        // The list and adapter are created on first use and reused on every later switch to this
        // tab; clearing drops what the tab showed last time.
        if(loanOrders == null) {
            loanOrders = new ArrayList<>();
        }

        loanOrders.clear();

        if(loanAdapter == null) {
            loanAdapter = new PledgeOrderAdapter();
        }

        recyclerView.setAdapter(loanAdapter);

        // Resetting endTime both starts paging from the present and makes any response still in
        // flight discard itself.
        endTime = System.currentTimeMillis();

        refreshLayout.setRefreshing(true);
        loadLoanOrders();
    }

    private void setListeners() {

        backButton.setOnClickListener(this);
        customerButton.setOnClickListener(this);
        otcTab.setOnClickListener(this);
        loanTab.setOnClickListener(this);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // A new endTime starts again from the latest orders and invalidates responses to
                // earlier requests; the list is emptied and pushed to the adapter before the new
                // load.
                endTime = System.currentTimeMillis();

                if(category == 0) {

                    otcOrders.clear();

                    otcAdapter.setOrders(otcOrders);
                    loadOtcOrders();
                } else {

                    loanOrders.clear();

                    loanAdapter.setItems(loanOrders);
                    loadLoanOrders();
                }
            }
        });
    }

    private void showOtcOrders() {

        if(otcOrders == null) {
            otcOrders = new ArrayList<>();
        }

        otcOrders.clear();

        if(otcAdapter == null) {
            otcAdapter = new OTCHistoryAdapter();
        }

        recyclerView.setAdapter(otcAdapter);
        endTime = System.currentTimeMillis();

        refreshLayout.setRefreshing(true);
        loadOtcOrders();
    }

    private void findViews() {

        backButton = findViewById(R.id.activity_my_order_back_img);
        customerButton = findViewById(R.id.activity_my_order_customer);
        recyclerView = findViewById(R.id.activity_my_order_recycler);
        refreshLayout = findViewById(R.id.activity_my_order_refresh);

        otcTab = findViewById(R.id.activity_my_order_otc);
        otcIndicator = findViewById(R.id.activity_my_order_otc_indicator);

        loanTab = findViewById(R.id.activity_my_order_loan);
        loanIndicator = findViewById(R.id.activity_my_order_loan_indicator);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_order);

        findViews();
        initData();
        setListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Forces category to loans whenever the loan indicator is showing, keeping category in
        // step with the tab that is visibly selected.
        if(loanIndicator.getVisibility() == View.VISIBLE) {
            category = 1;
        }
    }

    @Override
    public void onClick(View v) {

        switch(v.getId()) {
            case R.id.activity_my_order_back_img:

                finish();
                break;
            case R.id.activity_my_order_customer:

                Intent intent = new Intent(this, ContactUsActivity.class);

                startActivity(intent);

                break;
            case R.id.activity_my_order_loan:

                // The upload is sent before the check below, so tapping the tab that is already
                // active still reports it but does not reload.
                UserInfoUploader.getInstance().uploadInfo("loan orders");

                if(category == 1) {
                    return;
                }

                loanTab.setTextColor(getResources().getColor(R.color.text_blue_ly));
                otcTab.setTextColor(getResources().getColor(R.color.text_color_new_ly));

                otcIndicator.setVisibility(View.GONE);
                loanIndicator.setVisibility(View.VISIBLE);

                // category must change before showLoanOrders so that load-more and refresh act on
                // the loan list from now on.
                category = 1;

                showLoanOrders();

                break;
            case R.id.activity_my_order_otc:

                UserInfoUploader.getInstance().uploadInfo("otc orders");

                if(category == 0) {
                    return;
                }

                otcTab.setTextColor(getResources().getColor(R.color.text_blue_ly));
                loanTab.setTextColor(getResources().getColor(R.color.text_color_new_ly));

                otcIndicator.setVisibility(View.VISIBLE);
                loanIndicator.setVisibility(View.GONE);

                // Set before showOtcOrders for the same reason as in the loan case.
                category = 0;

                showOtcOrders();

                break;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }
}
