/*
 * Hosts a web page in an AgentWeb view and bridges it to native screens. initWeb loads a
 * language-specific page and registers JsBridge under the name android. Once a page reports full
 * progress, the phone number and device id are pushed into it through JavaScript calls. Bridge
 * calls are forwarded as Messages to messageHandler, which either broadcasts a logout or opens the
 * receive screen for the coin the page named.
 */
package com.app.mixpay.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.app.mixpay.MyApp;
import com.app.mixpay.R;
import com.app.mixpay.ui.ReceiveActivity;
import com.app.mixpay.utils.LocaleUtils;
import com.app.mixpay.utils.LogUtils;
import com.app.mixpay.utils.NotchUtil;
import com.app.mixpay.utils.PrefsHelper;
import com.app.mixpay.utils.ToastUtils;
import com.app.mixpay.utils.UserInfoUploader;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.AgentWebConfig;
import com.just.agentweb.WebChromeClient;

public class FinancialFragment extends BaseFragment {

    private AgentWeb agentWeb;
    private FrameLayout webContainer;
    private String phone;
    private TextView headView;
    private int ruleId;
    private String coinType;

    /**
     * Bound to the looper of the thread that constructs the fragment. what 5 comes from offLine.
     * Any other message, including goPage's default what of 0, is treated as a page name, and only
     * charge opens ReceiveActivity.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 5) {
                Intent logoutBroadcast = new Intent();
                logoutBroadcast.setAction("com.app.mixpay.logout");
                MyApp.getInstance().sendBroadcast(logoutBroadcast);
                ToastUtils.showShortSafe(R.string.login_on_other_device);
            } else {
                String message = (String) msg.obj;
                if (TextUtils.equals("charge", message)) {
                    Intent chargeIntent = new Intent(getActivity(), ReceiveActivity.class);
                    // coinType was set by the goPage call that posted this message; upper-casing
                    // passes a symbol of usdt on as USDT.
                    chargeIntent.putExtra("COIN_TYPE", coinType.toUpperCase());
                    startActivity(chargeIntent);
                }
            }
        }
    };

    private WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Progress 100 marks a finished load, so each completed page gets setPhone and
            // setUdid, including one loaded by loadRule.
            if (newProgress == 100) {
                agentWeb.getJsAccessEntrace().quickCallJs("setPhone", phone);
                agentWeb.getJsAccessEntrace().quickCallJs("setUdid", UserInfoUploader.udid);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }
    };

    private void initWeb() {
        LogUtils.logDebug("Financial---initData");
        fitHeightToScreen();

        // Read before the page loads, so the value is ready when progress reaches 100.
        phone = PrefsHelper.getInstance().getString("PHONE");
        String webUrl = String.format("https://www.service.example/h5mixapp/%s/defi", LocaleUtils.getLanguage(getActivity()));
        agentWeb = AgentWeb.with(this)
                .setAgentWebParent(webContainer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
                .useDefaultIndicator(0xFFFE7B32)
                .setWebChromeClient(chromeClient)
                .createAgentWeb()
                .ready()
                .go(webUrl);
        // Methods marked @JavascriptInterface become callable from page scripts as android.back,
        // android.goPage and android.offLine.
        agentWeb.getJsInterfaceHolder().addJavaObject("android", new JsBridge());
    }

    private void fitHeightToScreen() {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) headView.getLayoutParams();
        layoutParams.height = NotchUtil.getStatusBarHeightPx(getActivity());
        headView.setLayoutParams(layoutParams);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_financial, null);
        bindViews(view);
        initWeb();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (agentWeb != null) {
            agentWeb.destroy();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        applyLocale();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    private void logWebConfig() {
        agentWeb.getAgentWebSettings().getWebSettings();
        LogUtils.logDebug("AgentWeb=" + AgentWebConfig.getCachePath(getActivity()));
    }

    public AgentWeb getAgentWeb() {
        return agentWeb;
    }

    /**
     * Records the id even when it is zero or negative, but only a positive id navigates. For
     * example, 3 loads the rule page with action=3 in the current language.
     */
    public void loadRule(int triggerId) {
        ruleId = triggerId;
        if (triggerId > 0) {
            String webUrl = String.format("https://www.service.example/h5mixapp/%s/defi/rule?action=%d", LocaleUtils.getLanguage(getActivity()), triggerId);
            agentWeb.getUrlLoader().loadUrl(webUrl);
        }
    }

    /**
     * WebView calls these methods on a background thread rather than the main thread. That is why
     * goPage and offLine pass their work to messageHandler instead of starting activities or
     * showing toasts directly.
     */
    public class JsBridge {

        @JavascriptInterface
        public void back() {

        }

        @JavascriptInterface
        public void goPage(String page, String symbol) {
            // Written before the message is sent, so the handler reads this symbol.
            coinType = symbol;
            Message message = Message.obtain();
            message.obj = page;
            messageHandler.sendMessage(message);
        }

        @JavascriptInterface
        public void offLine() {
            messageHandler.sendEmptyMessage(5);
        }
    }

    private void bindViews(View view) {
        webContainer = view.findViewById(R.id.financial_frame);
        headView = view.findViewById(R.id.fragment_financial_head);
    }
}
