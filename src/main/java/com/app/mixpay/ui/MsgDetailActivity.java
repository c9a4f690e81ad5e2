/*
 * Shows a web page inside the activity with AgentWeb, loading the URL passed in the "NEWS_ID"
 * extra into contentFrame. onCreate looks up the views, starts the page, then wires the back
 * button. The button steps back through web history before it closes the activity. The page can
 * also close the activity itself through the "android" object registered for its scripts.
 */
package com.app.mixpay.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.app.mixpay.R;
import com.just.agentweb.AgentWeb;

public class MsgDetailActivity extends AllBaseActivity {

    private AgentWeb agentWeb;

    private FrameLayout contentFrame;

    private ImageView backButton;

    public class JsBridge {// js调用java的接口，类似一个中间人

        @JavascriptInterface
        public void back() {
            finish();
        }
    }

    private void loadWeb() {
        String url = getIntent().getStringExtra("NEWS_ID");

        // contentFrame must already be looked up, so initViews has to run before this
        // method in onCreate.
        agentWeb = AgentWeb.with(this)
                .setAgentWebParent(contentFrame, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
                .useDefaultIndicator(0xFFFE7B32)
                .createAgentWeb()
                .ready()
                .go(url);

        agentWeb.getJsInterfaceHolder().addJavaObject("android", new JsBridge());
    }

    private void setListeners() {

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A false result from back() means there was no earlier web page to return to, so
                // the button then closes the activity.
                if(!agentWeb.back()) {
                    finish();
                }
            }
        });
    }

    private void initViews() {

        backButton = findViewById(R.id.activity_msg_detail_back);
        contentFrame = findViewById(R.id.activity_detail_frame);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_detail);

        initViews();
        loadWeb();
        setListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // agentWeb stays null if onCreate failed before loadWeb, so the guard avoids a crash
        // here.
        if(agentWeb != null) {
            agentWeb.destroy();
        }
    }
}
