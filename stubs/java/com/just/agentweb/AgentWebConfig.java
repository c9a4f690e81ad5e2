// Stand-in for the AgentWeb library (com.just.agentweb), which the registry does not serve: where the web cache lives.
package com.just.agentweb;

import android.content.Context;

import java.io.File;

public class AgentWebConfig {

    public static String getCachePath(Context context) {
        return new File(context.getCacheDir(), "agentweb-cache").getAbsolutePath();
    }
}
