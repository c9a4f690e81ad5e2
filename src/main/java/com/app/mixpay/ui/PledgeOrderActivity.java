/*
 * Lists the user's lending orders page by page. Each loadOrders call posts a signed request for 10
 * orders with endTime as the cursor and appends the reply to orderList, which is then handed to
 * the adapter. Opening or returning to the screen, or swiping down, clears the list and sets
 * endTime to now. Scrolling to the end sets endTime to the createtime of the last loaded order to
 * fetch the next page. A reply is dropped if endTime has changed since its request went out, so
 * only pages for the current cursor are added.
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
import com.app.mixpay.R;
import com.app.mixpay.adapter.PledgeOrderAdapter;
import com.app.mixpay.beans.BaseBean;
import com.app.mixpay.beans.LoanOrderBean;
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

/**
 * 借币订单列表页面，展示当前用户的借币订单，支持下拉刷新与分页加载更多
 */
public class PledgeOrderActivity extends AllBaseActivity implements View.OnClickListener {
    private ImageView backImage;
    private SwipeMenuRecyclerView recyclerView;
    private PledgeOrderAdapter orderAdapter;
    private SwipeRefreshLayout refreshLayout;
    // 在线客服
    private TextView customerText;
    private String phone;
    /**
     * Paging cursor: the current time for a fresh list, otherwise the createtime of the last order
     * shown.
     */
    private long endTime;
    /**
     * The single list the adapter receives; created in initList and cleared on refresh and on
     * resume.
     */
    private List<LoanOrderBean> orderList;
    private SwipeMenuRecyclerView.LoadMoreListener loadMoreListener = new SwipeMenuRecyclerView.LoadMoreListener() {
        @Override
        public void onLoadMore() {
            // An empty list has no last order to take a cursor from, so load more does nothing
            // then.
            if (orderList.size() != 0) {
                endTime = orderList.get(orderList.size() - 1).getCreatetime();
                loadOrders();
            }
        }
    };

    private void loadOrders() {
        LogUtils.logDebug("LOANHistoryParam", endTime + "");
        Map<String, Object> requestParams = new HashMap<>();
        requestParams.put("apikey", AppSignUtil.appKey);
        requestParams.put("activity", 2);
        requestParams.put("phone", phone);
        requestParams.put("btype", 1);
        requestParams.put("coin", "");
        // Matches the size check in the reply: exactly 10 results tells the view more may follow.
        requestParams.put("countperpage", 10);
        requestParams.put("endtime", endTime);
        requestParams.put("signaturemethod", "SHA256WithRSA");
        requestParams.put("signatureversion", "1.0");
        String signMsg = AppSignUtil.buildSignedQuery(requestParams);
        Log.d("LOANHistorySign", signMsg);
        String sign = AppSignUtil.signData(signMsg.getBytes());
        requestParams.put("sign", sign);
        JSONObject jsonObject = new JSONObject(requestParams);
        String jsonObjectString = jsonObject.toString();
        Log.d("LOANHistoryRequestBody", jsonObjectString);
        // The cursor as sent; compared with endTime in the reply to spot requests made before a
        // refresh or resume.
        final long requestedEndTime = endTime;
        HttpClient.postJsonAsync("https://api.example/mixapp/lending/orders", jsonObjectString, new HttpClient.Callback() {
            @Override
            public void onSuccess(String response) throws Exception {
                // A request from before a refresh or a return to the screen adds nothing to the new list.
                if (requestedEndTime != endTime) {
                    return;
                }
                refreshLayout.setRefreshing(false);
                Log.d("LOANHistory", response);
                BaseBean<LoanOrderBean> baseBean = JsonUtils.parseType(response, new TypeReference<BaseBean<LoanOrderBean>>() {
                });
                List<LoanOrderBean> list = baseBean.getData();
                // A null data list adds nothing and ends load more.
                if (list != null) {
                    orderList.addAll(list);
                }
                // Fewer than 10, for example 7, means the last page was reached and load more is
                // turned off.
                if (list != null && list.size() == 10) {
                    recyclerView.loadMoreFinish(false, true);
                } else {
                    recyclerView.loadMoreFinish(false, false);
                }
                orderAdapter.setItems(orderList);
            }

            @Override
            public void onFailure(Request call, IOException e) {
                // On failure load more is turned off too, so scrolling does not retry until a
                // refresh or resume starts over.
                refreshLayout.setRefreshing(false);
                recyclerView.loadMoreFinish(false, false);
            }
        });
    }

    /**
     * Must run before bindListeners and onResume, which both use orderList and orderAdapter
     * created here.
     */
    private void initList() {
        UserInfoUploader.getInstance().uploadInfo("lending order");
        phone = PrefsHelper.getInstance().getString("PHONE");
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // 使用默认的加载更多视图作为列表尾部。
        DefaultLoadMoreView loadMoreView = new DefaultLoadMoreView(this);
        recyclerView.addFooterView(loadMoreView);
        recyclerView.setLoadMoreView(loadMoreView);// 设置加载更多视图。
        // With auto load more on, reaching the footer calls loadMoreListener without a tap.
        recyclerView.setAutoLoadMore(true);// 是否自动执行加载更多的操作。
        recyclerView.setLoadMoreListener(loadMoreListener);
        orderAdapter = new PledgeOrderAdapter();
        recyclerView.setAdapter(orderAdapter);
        orderList = new ArrayList<>();
    }

    private void bindListeners() {
        backImage.setOnClickListener(this);
        customerText.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting endTime first also makes any reply still in flight for the old cursor
                // get dropped.
                endTime = System.currentTimeMillis();
                orderList.clear();
                orderAdapter.setItems(orderList);
                loadOrders();
            }
        });
    }

    private void bindViews() {
        backImage = findViewById(R.id.activity_pledge_order_back_img);
        recyclerView = findViewById(R.id.activity_pledge_order_recycler);
        refreshLayout = findViewById(R.id.activity_pledge_order_swipe);
        customerText = findViewById(R.id.activity_pledge_order_customer);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_pledge_order_back_img:
                finish();
                break;
            case R.id.activity_pledge_order_customer:
                startActivity(new Intent(this, ContactUsActivity.class));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pledge_order);
        bindViews();
        initList();
        bindListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to the screen reloads from the first page and shows the refresh spinner
        // until the reply or failure clears it.
        orderList.clear();
        orderAdapter.setItems(orderList);
        endTime = System.currentTimeMillis();
        refreshLayout.setRefreshing(true);
        loadOrders();
    }
}
