// Stand-in for the Downloader library (com.download.library, names as the callers use them), which the registry does not serve: starts download requests.
package com.download.library;

import android.content.Context;

public class e_2 {

    private static final e_2 INSTANCE = new e_2();

    public static e_2 e() {
        return INSTANCE;
    }

    /** A new download request in this context. */
    public ResourceRequest a(Context context) {
        return new ResourceRequest(context);
    }
}
