// Stand-in for the Downloader library (com.download.library), which the registry does not serve: starts download requests.
package com.download.library;

import android.content.Context;

public class DownloadImpl {

    private static final DownloadImpl INSTANCE = new DownloadImpl();

    public static DownloadImpl getInstance() {
        return INSTANCE;
    }

    /** A new download request in this context. */
    public ResourceRequest with(Context context) {
        return new ResourceRequest(context);
    }
}
