/*
 * Lists the OTC orders of one currency, loaded page by page from a signed server request.
 * loadOrders signs the parameters and posts them, asking for orders created up to endTime. Its
 * callback moves endTime below the oldest order returned and keeps only the orders that trade the
 * chosen currency. Those orders go into the shared orders list, which the adapter shows.
 * Pull-to-refresh empties that list and resets the cursor, while scrolling to the footer loads the
 * next page with the cursor as it stands.
 */
package com.app.mixpay.ui;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.app.mixpay.R;
import com.app.mixpay.adapter.OTCHistoryAdapter;
import com.app.mixpay.beans.OTCOrderBean;
import com.app.mixpay.constants.ApiUrls;
import com.app.mixpay.utils.HttpClient;
import com.app.mixpay.utils.JsonUtils;
import com.app.mixpay.utils.PrefsHelper;
import com.app.mixpay.utils.AppSignUtil;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.yanzhenjie.recyclerview.swipe.widget.DefaultLoadMoreView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

import org.json.JSONObject;

/**
 * The OTC orders of one currency (extra "NEWS_ID", the currency id), newest first, 20 a page, in
 * the same request as the OTC list of MyOrderActivity.
 */
public class OTCOrderListActivity extends AllBaseActivity {

    private SwipeRefreshLayout refreshLayout;
    private SwipeMenuRecyclerView recyclerView;
    private OTCHistoryAdapter adapter;
    private final List<OTCOrderBean> orders = new ArrayList<>();
    private int currency;
    private String phone;
    // Pages are asked for by creation time: the first up to now, each next one below the oldest order loaded.
    private long endTime = System.currentTimeMillis();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otc_order_list);
        // -1 when the extra is missing; the filter below then matches only orders whose currency
        // fields equal -1.
        currency = getIntent().getIntExtra("NEWS_ID", -1);
        // "" when no phone was saved, since PrefsHelper returns "" for unwritten keys; it is sent
        // as is.
        phone = PrefsHelper.getInstance().getString("PHONE");

        findViewById(R.id.activity_otc_order_list_back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        refreshLayout = findViewById(R.id.activity_otc_order_list_refresh);
        recyclerView = findViewById(R.id.activity_otc_order_list_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // One view serves as both the list footer and the load-more indicator, so the state set by
        // loadMoreFinish shows at the bottom of the list.
        DefaultLoadMoreView loadMoreView = new DefaultLoadMoreView(this);
        recyclerView.addFooterView(loadMoreView);
        recyclerView.setLoadMoreView(loadMoreView);
        recyclerView.setAutoLoadMore(true);
        recyclerView.setLoadMoreListener(new SwipeMenuRecyclerView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadOrders();
            }
        });
        adapter = new OTCHistoryAdapter();
        recyclerView.setAdapter(adapter);
        // A refresh starts over: it clears the list and shows the empty list at once, then moves
        // the cursor back to now so the first page is the newest.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                orders.clear();
                adapter.setOrders(orders);
                endTime = System.currentTimeMillis();
                loadOrders();
            }
        });

        // The first page loads at start with the spinner already on, because no pull gesture
        // triggers it.
        refreshLayout.setRefreshing(true);
        loadOrders();
    }

    /**
     * Builds, signs and posts one page request; each call reads the current endTime, so calls must
     * follow one another for pages not to repeat.
     */
    private void loadOrders() {
        Map<String, Object> param = new HashMap<>();
        param.put("apikey", AppSignUtil.appKey);
        param.put("activityid", 2);
        param.put("countperpage", 20);
        param.put("endtime", endTime);
        param.put("phone", phone);
        param.put("signatureversion", "1.0");
        param.put("signaturemethod", "SHA256WithRSA");
        // The signature covers every parameter put so far, including the signature version and
        // method, and is computed before "sign" is added, so "sign" is not part of what it signs.
        String sign = AppSignUtil.signData(AppSignUtil.buildSignedQuery(param).getBytes());
        param.put("sign", sign);

        HttpClient.postJsonAsync(ApiUrls.OTC_ORDERS, new JSONObject(param).toString(), new HttpClient.Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // On failure the cursor and list are left as they were, so the next load-more asks
                // for the same page again.
                refreshLayout.setRefreshing(false);
                recyclerView.loadMoreFinish(false, false);
            }

            @Override
            public void onSuccess(String response) throws Exception {
                refreshLayout.setRefreshing(false);
                // The orders are read from the response's "data" string.
                List<OTCOrderBean> page = JsonUtils.parseList(new JSONObject(response).getString("data"), OTCOrderBean.class);
                if (page.size() > 0) {
                    // The cursor moves to 1 ms before the last order of the page, e.g. a last
                    // createtime of 5000 gives endtime 4999, so that order is not returned again.
                    // An empty page leaves the cursor where it was.
                    endTime = page.get(page.size() - 1).getCreatetime() - 1;
                }
                for (OTCOrderBean order : page) {
                    // Filtering happens on this side, so a full page of 20 can add no rows at all;
                    // the order may match as either the source or the target currency.
                    if (order.getSourcecurrency() == currency || order.getTargetcurrency() == currency) {
                        orders.add(order);
                    }
                }
                adapter.setOrders(orders);
                // "Empty" refers to all orders kept so far, while "more" depends on the raw page:
                // 20 orders with 3 matches still reports more, 19 orders reports the end.
                recyclerView.loadMoreFinish(orders.isEmpty(), page.size() >= 20);
            }
        });
    }
}
