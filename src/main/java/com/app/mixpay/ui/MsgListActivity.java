/*
 * Shows a list of notices or, when the intent carries the "QA" extra, questions and answers,
 * fetched in one request from an endpoint built from the stored phone's area code and the app
 * language. onCreate looks up the views, sets up the list and starts the first load, then wires
 * back and pull-to-refresh. Each successful response replaces adList and hands it to the adapter.
 * Both success and failure stop the refresh spinner and end any load-more, since the whole list
 * comes in one response with no further pages.
 */
package com.app.mixpay.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.app.mixpay.R;
import com.app.mixpay.adapter.AdMsgAdapter;
import com.app.mixpay.beans.AdBean;
import com.app.mixpay.utils.HttpClient;
import com.app.mixpay.utils.JsonUtils;
import com.app.mixpay.utils.LocaleUtils;
import com.app.mixpay.utils.PrefsHelper;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.yanzhenjie.recyclerview.swipe.widget.DefaultLoadMoreView;

import okhttp3.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MsgListActivity extends AllBaseActivity {

    /**
     * Set only in initData from the "QA" extra; it picks the questions endpoint over the bulletin
     * one.
     */
    boolean isQuestionMode;

    private ImageView backButton;

    private SwipeRefreshLayout refreshLayout;

    private SwipeMenuRecyclerView recyclerView;
    private AdMsgAdapter adapter;

    private List<AdBean> adList;

    private TextView titleText;

    private SwipeMenuRecyclerView.LoadMoreListener loadMoreListener = new SwipeMenuRecyclerView.LoadMoreListener() {
        @Override
        public void onLoadMore() {

            // Everything arrives in one request, so a load-more is ended at once, with flags
            // saying the data is not empty and there is nothing more to load.
            recyclerView.loadMoreFinish(false, false);
        }
    };

    private void loadMessages() {

        String phone = PrefsHelper.getInstance().getString("PHONE");
        // The text between the first character and the first '-' is taken as the area code:
        // "+852-1234" gives "852", and a number with no '-' falls back to "86".
        String areaCode = (phone.contains("-") ? phone.substring(1, phone.indexOf("-")) : "86");

        String language = LocaleUtils.getLanguage(this);

        // isQuestionMode must be set before this runs, which initData does before calling
        // it.
        String url = isQuestionMode ? String.format("https://api.example/mixappads/frontend/mainpage/questions?" +
                "areacode=%s&language=%s", areaCode, language) :
            String.format("https://api.example/mixappads/frontend/mainpage/bulletin?areacode=%s&language=%s",
                    areaCode, language);

        HttpClient.get(url, new HttpClient.Callback() {
            @Override
            public void onFailure(Request request, IOException e) {

                refreshLayout.setRefreshing(false);
                recyclerView.loadMoreFinish(false, false);
            }

            @Override
            public void onSuccess(String response) throws Exception {

                // These two calls run before parsing, so the spinner stops even if the JSON below
                // throws.
                refreshLayout.setRefreshing(false);
                recyclerView.loadMoreFinish(false, false);

                JSONObject responseJson = new JSONObject(response);

                // The items are read from the response's "data" field and parsed as AdBean
                // objects.
                List<AdBean> ads = JsonUtils.parseList(responseJson.getString("data"), AdBean.class);

                // Each response holds the whole list, so it replaces the items: a refresh while an
                // earlier load is still running would otherwise show every item twice.
                adList.clear();
                adList.addAll(ads);
                adapter.setAds(adList);
            }
        });
    }

    private void initData() {

        // Only the presence of the "QA" extra counts, not its value; it also switches the title
        // text.
        if(getIntent().hasExtra("QA")) {
            isQuestionMode = true;
            titleText.setText(getString(R.string.q_and_a));
        }

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        DefaultLoadMoreView view = new DefaultLoadMoreView(this);
        recyclerView.setLoadMoreView(view);
        recyclerView.setAutoLoadMore(true);
        recyclerView.setLoadMoreListener(loadMoreListener);

        adapter = new AdMsgAdapter(this);
        recyclerView.setAdapter(adapter);

        // Must exist before loadMessages, because the callback appends to it.
        adList = new ArrayList<>();

        loadMessages();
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

                adList.clear();
                // A pull reloads the whole list from the same endpoint that isQuestionMode chose
                // at start.
                loadMessages();
            }
        });
    }

    private void findViews() {

        backButton = findViewById(R.id.activity_msg_back_img);
        refreshLayout = findViewById(R.id.activity_msg_refresh);
        recyclerView = findViewById(R.id.activity_msg_recycler);
        titleText = findViewById(R.id.activity_msg_title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg);
        findViews();
        initData();
        setListeners();
    }

}
