/*
 * Lists the records for the stored phone in a RecyclerView through CardFlowAdapter. onCreate sets
 * up the list and loads once, and each later pull on the SwipeRefreshLayout loads again. Each load
 * stops the spinner on both outcomes and, on success, replaces the adapter's items with the parsed
 * "data" array.
 */
package com.app.mixpay.ui;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.app.mixpay.R;
import com.app.mixpay.adapter.CardFlowAdapter;
import com.app.mixpay.beans.CardFlowBean;
import com.app.mixpay.constants.ApiUrls;
import com.app.mixpay.utils.HttpClient;
import com.app.mixpay.utils.JsonUtils;
import com.app.mixpay.utils.PrefsHelper;

import java.io.IOException;
import java.util.List;

import okhttp3.Request;

import org.json.JSONObject;

/**
 * The MIX card's records (income and spending up to now); a row opens CardFlowDetailActivity.
 */
public class ExchangeRecordActivity extends AllBaseActivity {

    private SwipeRefreshLayout refreshLayout;
    private CardFlowAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange_record);
        findViewById(R.id.activity_exchange_record_back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        refreshLayout = findViewById(R.id.activity_exchange_record_refresh);
        RecyclerView recyclerView = findViewById(R.id.activity_exchange_record_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CardFlowAdapter();
        recyclerView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadRecords();
            }
        });
        // The spinner is turned on here by hand, because calling loadRecords directly does not
        // show it the way a pull does.
        refreshLayout.setRefreshing(true);
        loadRecords();
    }

    private void loadRecords() {
        // The phone is URL-encoded, and the current time in milliseconds is the second format
        // argument, so each request's URL is different.
        String url = String.format(ApiUrls.INCOME_CONSUMER_DETAIL, Uri.encode(PrefsHelper.getInstance().getString("PHONE")),
                String.valueOf(System.currentTimeMillis()));
        HttpClient.get(url, new HttpClient.Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onSuccess(String response) throws Exception {
                // The spinner stops before parsing, so it also stops if the response cannot be
                // parsed.
                refreshLayout.setRefreshing(false);
                List<CardFlowBean> records = JsonUtils.parseList(new JSONObject(response).getString("data"), CardFlowBean.class);
                // Each load replaces the whole list.
                adapter.setItems(records);
            }
        });
    }
}
