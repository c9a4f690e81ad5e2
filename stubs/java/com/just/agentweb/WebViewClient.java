// Stand-in for the AgentWeb library (com.just.agentweb), which the registry does not serve: the view client; pages load inside the WebView.
package com.just.agentweb;

public class WebViewClient extends android.webkit.WebViewClient {
}
