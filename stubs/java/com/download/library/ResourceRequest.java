// Stand-in for the Downloader library (com.download.library), which the registry does not serve: a download request, fetched over HTTP into the app's download folder.
package com.download.library;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class ResourceRequest extends Extra {

    ResourceRequest(Context context) {
        super(context);
    }

    /** The URL to fetch. */
    public ResourceRequest url(String url) {
        this.url = url;
        return this;
    }

    /** Reports progress after every block read instead of at most once a second. */
    public ResourceRequest quickProgress() {
        quickProgress = true;
        return this;
    }

    /** A request header. */
    public ResourceRequest addHeader(String name, String value) {
        headers.put(name, value);
        return this;
    }

    /** Asks for a progress notification; the stand-in shows none. */
    public ResourceRequest setEnableIndicator(boolean enableIndicator) {
        return this;
    }

    /** Asks to open the file when done; the stand-in opens no other app. */
    public ResourceRequest autoOpenIgnoreMD5() {
        return this;
    }

    /** How many times a failed download is tried again. */
    public ResourceRequest setRetry(int retry) {
        this.retry = retry;
        return this;
    }

    /** The longest wait for a block of data, in milliseconds. */
    public ResourceRequest setBlockMaxTime(long blockMaxTime) {
        this.blockMaxTime = blockMaxTime;
        return this;
    }

    /** Starts the download on its own thread. */
    public void enqueue(final DownloadListenerAdapter listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(listener);
            }
        }).start();
    }

    private void download(final DownloadListenerAdapter listener) {
        File file = null;
        IOException error = null;
        for (int attempt = 0; attempt <= retry; attempt++) {
            try {
                file = fetch(listener);
                error = null;
                break;
            } catch (IOException e) {
                error = e;
            }
        }
        final Throwable throwable = error;
        final Uri path = file == null ? null : Uri.fromFile(file);
        deliver(listener, new Runnable() {
            @Override
            public void run() {
                listener.onResult(throwable, path, url, ResourceRequest.this);
            }
        }, "onResult", Throwable.class, Uri.class, String.class, Extra.class);
    }

    private File fetch(final DownloadListenerAdapter listener) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        for (Map.Entry<String, String> header : headers.entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        connection.setReadTimeout((int) blockMaxTime);
        final String userAgent = System.getProperty("http.agent");
        final String disposition = connection.getHeaderField("Content-Disposition");
        final String mimetype = connection.getContentType();
        final long length = connection.getContentLengthLong();
        deliver(listener, new Runnable() {
            @Override
            public void run() {
                listener.onStart(url, userAgent, disposition, mimetype, length, ResourceRequest.this);
            }
        }, "onStart", String.class, String.class, String.class, String.class, long.class, Extra.class);

        File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), URLUtil.guessFileName(url, disposition, mimetype));
        long start = SystemClock.uptimeMillis();
        long lastReport = start;
        long done = 0;
        try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                done += read;
                long now = SystemClock.uptimeMillis();
                if (quickProgress || now - lastReport >= 1000) {
                    lastReport = now;
                    final long downloaded = done;
                    final long speed = done * 1000 / Math.max(1, now - start);
                    deliver(listener, new Runnable() {
                        @Override
                        public void run() {
                            listener.onProgress(url, downloaded, length, speed);
                        }
                    }, "onProgress", String.class, long.class, long.class, long.class);
                }
            }
        } finally {
            connection.disconnect();
        }
        return file;
    }

    /** Calls the listener here, or on the main thread when its method carries DownloadingListener.MainThread. */
    private static void deliver(DownloadListenerAdapter listener, Runnable call, String method, Class<?>... parameterTypes) {
        boolean mainThread;
        try {
            mainThread = listener.getClass().getMethod(method, parameterTypes).isAnnotationPresent(DownloadingListener.MainThread.class);
        } catch (NoSuchMethodException e) {
            mainThread = false;
        }
        if (mainThread) {
            new Handler(Looper.getMainLooper()).post(call);
        } else {
            call.run();
        }
    }
}
