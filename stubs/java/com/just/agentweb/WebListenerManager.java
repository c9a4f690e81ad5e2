// Stand-in for the AgentWeb library (com.just.agentweb), which the registry does not serve: puts listeners on the WebView.
package com.just.agentweb;

import android.webkit.DownloadListener;
import android.webkit.WebView;

public interface WebListenerManager {
    WebListenerManager setDownloader(WebView webView, DownloadListener downloadListener);
}
