/*
 * Shows the user's charge plans, fetched for the stored phone number, with a no-data view when the
 * list is empty. onCreate sets up the views, the list and the listeners but does not load. Loading
 * happens in onResume, so the plans are fetched again each time the screen comes back to the
 * foreground, and also on pull-to-refresh. Both paths clear planList and show it empty before the
 * request. A successful response then replaces the list contents and sets the no-data view.
 */
package com.app.mixpay.ui;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.TypeReference;
import com.app.mixpay.R;
import com.app.mixpay.adapter.PayPlanAdapter;
import com.app.mixpay.beans.BaseBean;
import com.app.mixpay.beans.PayPlanBean;
import com.app.mixpay.utils.HttpClient;
import com.app.mixpay.utils.JsonUtils;
import com.app.mixpay.utils.PrefsHelper;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.yanzhenjie.recyclerview.swipe.widget.DefaultLoadMoreView;

import okhttp3.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MyPlanActivity extends AllBaseActivity {

    private ImageView backButton;

    private SwipeRefreshLayout refreshLayout;

    private SwipeMenuRecyclerView recyclerView;

    private PayPlanAdapter planAdapter;

    /**
     * Backing list handed to planAdapter; it is created in initData, which must run before
     * onResume reaches it.
     */
    private List<PayPlanBean> planList;

    private String phone;

    private LinearLayout noDataView;

    private SwipeMenuRecyclerView.LoadMoreListener loadMoreListener = new SwipeMenuRecyclerView.LoadMoreListener() {
        @Override
        public void onLoadMore() {

        }
    };

    private void loadPlans() {

        // The phone is URL-encoded so that characters such as '+' reach the server intact rather
        // than being read as a space.
        HttpClient.get(String.format("https://api.example/mixapp/pay/powercharge/getchargeplans?phone=%s",
                Uri.encode(phone)), new HttpClient.Callback() {
            @Override
            public void onFailure(Request request, IOException e) {

                // Failure only stops the spinner; planList and the no-data view stay as they were,
                // which after onResume or a refresh means an empty list.
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onSuccess(String response) throws Exception {

                Log.d("PlanListResult", response);

                refreshLayout.setRefreshing(false);
                BaseBean<PayPlanBean> result = JsonUtils.parseType(response,
                        new TypeReference<BaseBean<PayPlanBean>>() {});

                // The plans come from the data part of the BaseBean the body is parsed into.
                List<PayPlanBean> plans = result.getData();

                // Each response holds every plan, so it replaces the list: a refresh while the load
                // from onResume is still running would otherwise show every plan twice.
                planList.clear();
                planList.addAll(plans);

                planAdapter.setPlans(planList);

                // The empty view is decided after filling, so it reflects the whole list.
                if(planList.size() == 0) {
                    noDataView.setVisibility(View.VISIBLE);
                } else {
                    noDataView.setVisibility(View.GONE);
                }
            }
        });
    }

    private void initData() {

        // Read here once; every later load uses this value.
        phone = PrefsHelper.getInstance().getString("PHONE");

        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        DefaultLoadMoreView view = new DefaultLoadMoreView(this);
        recyclerView.addFooterView(view);
        recyclerView.setLoadMoreView(view);
        recyclerView.setAutoLoadMore(true);
        recyclerView.setLoadMoreListener(loadMoreListener);

        planAdapter = new PayPlanAdapter();
        recyclerView.setAdapter(planAdapter);

        planList = new ArrayList<>();
    }

    private void setListeners() {

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // The list is emptied and shown before the request, so the old plans disappear
                // while it runs.
                planList.clear();
                planAdapter.setPlans(planList);
                loadPlans();
            }
        });

    }

    private void findViews() {

        backButton = findViewById(R.id.activity_my_plan_back_img);
        refreshLayout = findViewById(R.id.activity_my_plan_refresh);
        recyclerView = findViewById(R.id.activity_my_plan_recycler);
        noDataView = findViewById(R.id.activity_my_plan_nodata);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_plan);

        findViews();
        initData();
        setListeners();
    }

    @Override
    protected void onResume() {
        // onResume runs after onCreate on first start, so this is also the first load.
        super.onResume();

        // Clearing before each load blanks the screen while the new request is running.
        planList.clear();
        planAdapter.setPlans(planList);
        loadPlans();
    }
}
