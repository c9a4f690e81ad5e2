// Stand-in for the Downloader library (com.download.library), which the registry does not serve: a download listener whose hooks do nothing until overridden.
package com.download.library;

import android.net.Uri;

public class DownloadListenerAdapter implements DownloadingListener {

    public void onStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength, Extra extra) {
    }

    @Override
    public void onProgress(String url, long downloaded, long length, long speed) {
    }

    /** path is the saved file, or null with throwable set when the download failed. */
    public boolean onResult(Throwable throwable, Uri path, String url, Extra extra) {
        return false;
    }
}
