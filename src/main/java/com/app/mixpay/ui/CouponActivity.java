/*
 * Lists the user's vouchers in a pull-to-refresh, auto-paging recycler. It fetches pages of 20 by
 * the stored phone number and appends them to one shared list. The screen starts in
 * current-voucher mode; the load-more footer can call back into onSelect to switch to expired
 * mode, which resets paging and reloads. The mode and page fields decide which of two
 * near-identical loaders runs, and which page it asks for, on both scroll-to-end and
 * pull-to-refresh. A NewUser extra also reveals a welcome panel whose buttons either close it or
 * jump to the main screen.
 */
package com.app.mixpay.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.app.mixpay.R;
import com.app.mixpay.adapter.CouponAdapter;
import com.app.mixpay.beans.DiscountBean;
import com.app.mixpay.listener.SelectCallback;
import com.app.mixpay.utils.HttpClient;
import com.app.mixpay.utils.JsonUtils;
import com.app.mixpay.utils.PrefsHelper;
import com.app.mixpay.view.DiscountLoadMoreView;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import okhttp3.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CouponActivity extends AllBaseActivity implements SelectCallback, View.OnClickListener {

    private ImageView backImg;

    private SwipeRefreshLayout refreshLayout;

    private SwipeMenuRecyclerView recyclerView;

    private RelativeLayout activityRl;

    /**
     * One list owned by the activity. Each loaded page is appended here and the whole list is
     * handed to the adapter again, so it must exist before the first response arrives.
     */
    private List<DiscountBean> coupons;

    private String phone;

    private CouponAdapter adapter;

    /**
     * 1-based page index sent to the server. It is incremented before each scroll-triggered load
     * and reset to 1 on refresh or on a mode switch.
     */
    private int page = 1;

    /**
     * Fires when the user scrolls to the footer. It bumps the page first, so after page 1 the next
     * request asks for page 2 in whichever mode is active.
     */
    private SwipeMenuRecyclerView.LoadMoreListener loadMoreListener = new SwipeMenuRecyclerView.LoadMoreListener() {
        @Override
        public void onLoadMore() {
            page++;
            if(mode==1){
                loadExpiredCoupons();
            }else{
                loadCoupons();
            }
        }
    };

    // 1 while the expired vouchers are shown
    private int mode;

    private TextView titleView;

    private DiscountLoadMoreView loadMoreView;

    /**
     * Called by the load-more footer, which initData registers as its listener; the message is
     * ignored. The list and page are reset before the first expired request, so expired vouchers
     * never mix with current ones, and the spinner shows until that request returns.
     */
    @Override
    public void onSelect(String msg) {
        mode = 1;
        page = 1;
        loadMoreView.setType(1);
        titleView.setText(getString(R.string.Expired_ticket));
        coupons.clear();
        adapter.setState(1);
        adapter.setDiscounts(coupons);
        refreshLayout.setRefreshing(true);
        loadExpiredCoupons();
    }

    /**
     * Same flow as loadCoupons but against the expired-voucher endpoint; both share page, coupons
     * and the adapter.
     */
    private void loadExpiredCoupons(){
        HttpClient.get(String.format("https://paysvc.example/mixapp/voucher/userinvalidvouchers/%s/%d/%d", phone,page, 20), new HttpClient.Callback() {
            @Override
            public void onFailure(Request call, IOException e) {
                refreshLayout.setRefreshing(false);
                // On a network error the footer is told no more data remains, so auto-load stops
                // until a refresh.
                recyclerView.loadMoreFinish(false,false);
            }

            @Override
            public void onSuccess(String result) throws Exception {
                refreshLayout.setRefreshing(false);
                JSONObject jsonObject = new JSONObject(result);
                JSONObject data = jsonObject.getJSONObject("data");
                String list = data.getString("list");
                List<DiscountBean> beans = JsonUtils.parseList(list, DiscountBean.class);
                coupons.addAll(beans);
                adapter.setDiscounts(coupons);
                // Exactly 20 items means more may follow. For example, 20 items on page 1 keep
                // loading enabled for page 2, while 7 items end paging.
                if(beans!=null&&beans.size()==20) {
                    recyclerView.loadMoreFinish(false,true);
                }else{
                    recyclerView.loadMoreFinish(false,false);
                }
            }
        });
    }

    /**
     * Requests the current page of active vouchers, page size 20. It parses the list field of the
     * response's data object, appends it to coupons and rebinds the adapter.
     */
    private void loadCoupons() {
        HttpClient.get(String.format("https://paysvc.example/mixapp/voucher/uservouchers/%s/%d/%d", phone,page, 20), new HttpClient.Callback() {
            @Override
            public void onFailure(Request call, IOException e) {
                refreshLayout.setRefreshing(false);
                recyclerView.loadMoreFinish(false,false);
            }

            @Override
            public void onSuccess(String result) throws Exception {
                // The spinner is cleared before parsing, so it stops even if the JSON cannot be
                // read.
                refreshLayout.setRefreshing(false);
                JSONObject jsonObject = new JSONObject(result);
                JSONObject data = jsonObject.getJSONObject("data");
                String list = data.getString("list");
                List<DiscountBean> beans = JsonUtils.parseList(list, DiscountBean.class);
                coupons.addAll(beans);
                adapter.setDiscounts(coupons);
                if(beans!=null&&beans.size()== 20) {
                    recyclerView.loadMoreFinish(false,true);
                }else{
                    recyclerView.loadMoreFinish(false,false);
                }
            }
        });
    }

    /**
     * The footer, listener and adapter are attached before the first load, and phone is read from
     * preferences before loadCoupons builds its request.
     */
    private void initData() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        loadMoreView = new DiscountLoadMoreView(this);
        recyclerView.addFooterView(loadMoreView);
        loadMoreView.setListener(this);
        recyclerView.setLoadMoreView(loadMoreView);
        recyclerView.setAutoLoadMore(true);
        recyclerView.setLoadMoreListener(loadMoreListener);
        adapter = new CouponAdapter(this);
        recyclerView.setAdapter(adapter);

        coupons = new ArrayList<>();
        PrefsHelper prefsHelper = PrefsHelper.getInstance();
        phone = prefsHelper.getString("PHONE");
        loadCoupons();
        // Only the presence of the NewUser extra is checked, not its value.
        if(getIntent().hasExtra("NewUser")){
            showNewUserCoupon();
        }
    }

    private void setupListeners() {
        backImg.setOnClickListener(this);
        // A refresh empties the list and restarts at page 1 in the current mode, so while expired
        // vouchers are shown they are what gets reloaded.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                coupons.clear();
                adapter.setDiscounts(coupons);
                page = 1;
                if(mode==1){
                    loadExpiredCoupons();
                }else{
                    loadCoupons();
                }
            }
        });
    }

    private void findViews() {

        backImg = findViewById(R.id.activity_coupon_back_img);
        refreshLayout = findViewById(R.id.activity_coupon_refresh);
        recyclerView = findViewById(R.id.activity_coupon_recycler);
        titleView = findViewById(R.id.activity_coupon_title);
        activityRl = findViewById(R.id.activity_coupon_activity_rl);
    }

    /**
     * The close and use buttons exist only after the stub is inflated, so their listeners are
     * bound here rather than in setupListeners.
     */
    private void showNewUserCoupon(){
        activityRl.setVisibility(View.VISIBLE);
        ViewStub activityView = findViewById(R.id.activity_coupon_stub);
        activityView.inflate();
        findViewById(R.id.defi_obtain_success_close).setOnClickListener(this);
        findViewById(R.id.defi_obtain_success_use).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.activity_coupon_back_img:
                finish();
                break;
            case R.id.defi_obtain_success_close:
                activityRl.setVisibility(View.GONE);
                break;
            case R.id.defi_obtain_success_use:
                activityRl.setVisibility(View.GONE);
                // Opens the main screen with an empty finance extra and closes this one.
                Intent intent = new Intent(this,MainActivity.class);
                intent.putExtra("finance","");
                startActivity(intent);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon);
        findViews();
        initData();
        setupListeners();
    }
}
