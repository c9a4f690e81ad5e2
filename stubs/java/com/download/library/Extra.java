// Stand-in for the Downloader library (com.download.library), which the registry does not serve: what a download was asked to do, handed to its listener.
package com.download.library;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

public class Extra {

    final Context context;
    String url;
    final Map<String, String> headers = new LinkedHashMap<>();
    boolean quickProgress;
    int retry;
    long blockMaxTime;

    Extra(Context context) {
        this.context = context;
    }
}
