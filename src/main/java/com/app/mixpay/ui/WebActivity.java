/*
 * Opens one web page inside the activity, choosing its URL from whichever known extra the Intent
 * carries. The extras are tested in the order "DOWNLOAD_URL", "NEWS_ID", "ABOUT", "AD", and the
 * first one present wins. The news and about pages use fixed addresses whose path is picked from
 * the device language. An AgentWeb instance is built into the layout container to show the page
 * and is destroyed with the activity.
 */
package com.app.mixpay.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.mixpay.R;
import com.just.agentweb.AgentWeb;

public class WebActivity extends AllBaseActivity {

    private ImageView backImg;
    private TextView titleTv;
    private LinearLayout webContainer;

    private AgentWeb agentWeb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        bindViews();
        loadPage();
        bindListeners();

    }

    private void bindViews() {
        backImg = findViewById(R.id.activity_web_detail_back_img);
        titleTv = findViewById(R.id.activity_web_detail_title_tv);
        webContainer = findViewById(R.id.activity_web_ll);
    }

    private void loadPage() {

        Intent intent = getIntent();

        String url = "";

        // An Intent carrying both "DOWNLOAD_URL" and "AD" loads the download address. This branch
        // also leaves the title text unchanged.
        if (intent.hasExtra("DOWNLOAD_URL")) {
            url = intent.getStringExtra("DOWNLOAD_URL");
        } else if (intent.hasExtra("NEWS_ID")) {
            // The "NEWS_ID" value is shown as the title, but the loaded URL is fixed and does not
            // depend on it.
            titleTv.setText(intent.getStringExtra("NEWS_ID"));
            String language;
            // Configuration.getLocales exists only from API 24 (N). Older devices fall back to the
            // single Configuration.locale field.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                language = getResources().getConfiguration().getLocales().get(0).getLanguage();
            } else {
                language = getResources().getConfiguration().locale.getLanguage();
            }
            // Only an exact "zh" language code picks the cn path; every other language, for
            // example "fr", gets the en page.
            if (TextUtils.equals("zh", language)) {
                url = "https://cardservice.example/cn/production/card";
            } else {
                url = "https://cardservice.example/en/production/card";
            }
        } else if (intent.hasExtra("ABOUT")) {
            titleTv.setText(getString(R.string.About_us));
            String language;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                language = getResources().getConfiguration().getLocales().get(0).getLanguage();
            } else {
                language = getResources().getConfiguration().locale.getLanguage();
            }
            if (TextUtils.equals("zh", language)) {
                url = "https://cardservice.example/cn/about";
            } else {
                url = "https://cardservice.example/en/about";
            }
        } else if (intent.hasExtra("AD")) {
            titleTv.setText(getString(R.string.AD_Detail));
            // The "AD" extra only selects this branch; the address itself comes from the separate
            // "URL" extra.
            url = intent.getStringExtra("URL");
        }

        // AgentWeb adds its web view to webContainer, fills it on both axes and starts loading url
        // at once.
        agentWeb = AgentWeb.with(this)
                .setAgentWebParent(webContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                .useDefaultIndicator(0xfffe7b32)// 使用默认进度条
                .createAgentWeb()
                .ready()
                .go(url);
    }

    private void bindListeners() {
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // agentWeb is always assigned in onCreate through loadPage, so it is set by the time
        // onDestroy runs.
        agentWeb.destroy();
    }


}
