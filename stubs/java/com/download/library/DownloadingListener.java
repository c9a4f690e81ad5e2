// Stand-in for the Downloader library (com.download.library), which the registry does not serve: the progress listener.
package com.download.library;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public interface DownloadingListener {

    void onProgress(String url, long downloaded, long length, long speed);

    /** A listener method marked with this is called on the main thread. */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    @interface MainThread {
    }
}
