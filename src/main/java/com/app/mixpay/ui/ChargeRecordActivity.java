/*
 * Lists the power-charge records for the phone number stored in preferences and for the charge
 * plan id passed as an int under "NEWS_ID". onCreate binds the views, and initData sets up the
 * list, its load-more footer and the adapter, starts the first fetch and turns on the refresh
 * spinner. setListeners then wires back, contact and pull-to-refresh. Each successful fetch
 * appends its rows to chargeList and shows the whole list, so a pull-to-refresh clears chargeList
 * first to avoid duplicates. Either response stops the refresh spinner.
 */
package com.app.mixpay.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.TypeReference;
import com.app.mixpay.R;
import com.app.mixpay.adapter.ChargeRecordAdapter;
import com.app.mixpay.beans.BaseBean;
import com.app.mixpay.beans.ChargeBean;
import com.app.mixpay.utils.HttpClient;
import com.app.mixpay.utils.JsonUtils;
import com.app.mixpay.utils.PrefsHelper;
import com.app.mixpay.view.LoadingDialog;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.yanzhenjie.recyclerview.swipe.widget.DefaultLoadMoreView;

import okhttp3.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChargeRecordActivity extends AllBaseActivity implements View.OnClickListener {
    private ImageView backImage;
    private TextView customerText;
    private SwipeRefreshLayout refreshLayout;
    private List<ChargeBean> chargeList;
    private ChargeRecordAdapter chargeAdapter;
    private SwipeMenuRecyclerView recyclerView;

    private LoadingDialog loadingDialog;
    private String phone;
    private int chargePlanId;
    private LinearLayout noDataLayout;

    /**
     * The request body is a JSON object with "phone" and "chargeplanid". If a put fails, the error
     * is only logged, and the request is still sent with whatever fields were set.
     */
    private void loadCharges() {
        JSONObject json = new JSONObject();
        try {
            json.put("phone", phone);
            json.put("chargeplanid", chargePlanId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("ChargeListRequest", json.toString());
        HttpClient.postJsonAsync("https://api.example/mixapp/pay/powercharge/getchargelist", json.toString(), new HttpClient.Callback() {
            @Override
            public void onFailure(Request call, IOException e) {
                // On failure only the spinner stops, so the current rows and the no-data state
                // stay as they were.
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onSuccess(String responseData) throws Exception {
                Log.d("ChargeListResult", responseData);
                refreshLayout.setRefreshing(false);
                BaseBean<ChargeBean> base = JsonUtils.parseType(responseData, new TypeReference<BaseBean<ChargeBean>>() {});
                List<ChargeBean> data = base.getData();
                // Rows are appended rather than replaced. That is why onRefresh empties chargeList
                // before calling loadCharges.
                chargeList.addAll(data);
                chargeAdapter.setItems(chargeList);
                // The no-data view is shown only when the combined list is empty after this
                // response.
                if (chargeList.size() == 0) {
                    noDataLayout.setVisibility(View.VISIBLE);
                } else {
                    noDataLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    private void initData() {
        phone = PrefsHelper.getInstance().getString("PHONE");
        // This is -1 when the launching intent has no such extra, and that value is sent to the
        // server as is.
        chargePlanId = getIntent().getIntExtra("NEWS_ID", -1);

        loadingDialog = new LoadingDialog(this);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        DefaultLoadMoreView loadMoreView = new DefaultLoadMoreView(this);
        // The same DefaultLoadMoreView is added as a footer and registered as the load-more view,
        // with auto-loading turned on.
        recyclerView.addFooterView(loadMoreView);
        recyclerView.setLoadMoreView(loadMoreView);
        recyclerView.setAutoLoadMore(true);
        recyclerView.setLoadMoreListener(loadMoreListener);

        chargeAdapter = new ChargeRecordAdapter();
        recyclerView.setAdapter(chargeAdapter);

        chargeList = new ArrayList<>();

        loadCharges();

        // The spinner is shown by hand for the first load, since no refresh gesture started it,
        // and both callbacks turn it off.
        refreshLayout.setRefreshing(true);
    }

    private SwipeMenuRecyclerView.LoadMoreListener loadMoreListener = new SwipeMenuRecyclerView.LoadMoreListener() {
        @Override
        public void onLoadMore() {

        }
    };

    private void setListeners() {
        backImage.setOnClickListener(this);
        customerText.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The adapter gets the emptied list at once, so old rows disappear while the
                // reload is in flight.
                chargeList.clear();
                chargeAdapter.setItems(chargeList);
                loadCharges();
            }
        });
    }

    private void initViews() {
        backImage = findViewById(R.id.activity_charge_record_back_img);
        customerText = findViewById(R.id.activity_charge_record_customer);
        refreshLayout = findViewById(R.id.activity_charge_record_refresh);
        recyclerView = findViewById(R.id.activity_charge_record_recycler);
        noDataLayout = findViewById(R.id.activity_charge_record_nodata);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_charge_record_back_img:
                finish();
                break;
            case R.id.activity_charge_record_customer:
                startActivity(new Intent(this, ContactUsActivity.class));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge_record);
        initViews();
        initData();
        setListeners();
    }
}
