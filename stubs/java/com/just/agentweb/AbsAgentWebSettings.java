// Stand-in for the AgentWeb library (com.just.agentweb), which the registry does not serve: sets up the WebView's settings and downloader.
package com.just.agentweb;

import android.app.Activity;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * Turns on only JavaScript and DOM storage and sets a DefaultDownloadImpl as the downloader, fewer
 * settings than the library's class applies.
 */
public abstract class AbsAgentWebSettings implements IAgentWebSettings, WebListenerManager {

    protected AgentWeb mAgentWeb;
    private WebSettings webSettings;

    protected abstract void bindAgentWebSupport(AgentWeb agentWeb);

    void setup(AgentWeb agentWeb, WebView webView) {
        bindAgentWebSupport(agentWeb);
        webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        setDownloader(webView, new DefaultDownloadImpl((Activity) webView.getContext(), webView, agentWeb.getPermissionInterceptor()));
    }

    @Override
    public WebSettings getWebSettings() {
        return webSettings;
    }

    @Override
    public WebListenerManager setDownloader(WebView webView, DownloadListener downloadListener) {
        webView.setDownloadListener(downloadListener);
        return this;
    }
}
