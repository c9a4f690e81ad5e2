// Stand-in for the AgentWeb library (com.just.agentweb), which the registry does not serve: the settings of the WebView an AgentWeb holds.
package com.just.agentweb;

import android.webkit.WebSettings;

public interface IAgentWebSettings {
    WebSettings getWebSettings();
}
