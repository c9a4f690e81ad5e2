/*
 * Wraps OkHttp for GET, JSON POST, form POST and file download calls, each reached through a
 * static method that calls instance() and then a private worker. Asynchronous calls run on
 * OkHttp's threads and hand their results to the caller's Callback through a Handler on the main
 * looper, so onSuccess and onFailure run on the UI thread. The synchronous getSync and postSync
 * block the calling thread and return the raw Response, or null when the call throws an
 * IOException. Every request passes through an interceptor that logs its URL.
 */
package com.app.mixpay.utils;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class HttpClient {
    private Handler mainHandler;
    private okhttp3.OkHttpClient client;
    private static HttpClient instance;

    private HttpClient() {
        // Connects must finish within 20 s, while reads and writes may take up to 300 s each. The
        // interceptor is added as an application interceptor, so it sees each call once, before
        // any redirect or retry.
        client = new okhttp3.OkHttpClient.Builder()
                .addInterceptor(new LoggingInterceptor())
                .connectTimeout(20L, TimeUnit.SECONDS)
                .readTimeout(300L, TimeUnit.SECONDS)
                .writeTimeout(300L, TimeUnit.SECONDS)
                .build();
        mainHandler = new Handler(Looper.getMainLooper());
    }

    class LoggingInterceptor implements okhttp3.Interceptor {

        @Override
        public okhttp3.Response intercept(Chain chain) throws IOException {
            okhttp3.Request request = chain.request();
            // Logs only the URL at debug level, without headers or bodies, and passes the request
            // on unchanged.
            LogUtils.logDebug("UUUUUU", "URL==" + request.url().toString());
            return chain.proceed(request);
        }
    }

    /**
     * In onFailure, e is null whenever the server answers with a non-2xx status, and in download
     * also when saving the file fails. Otherwise e is the IOException from OkHttp or from reading
     * the body. onSuccess may throw, because notifySuccess catches and prints whatever it throws.
     */
    public interface Callback {
        void onFailure(okhttp3.Request request, IOException e);

        void onSuccess(String resp) throws Exception;
    }

    public static HttpClient instance() {
        if (instance == null) {
            synchronized (HttpClient.class) {
                if (instance == null) {
                    instance = new HttpClient();
                }
            }
            instance = new HttpClient();

        }
        return instance;
    }

    /**
     * 同步GET
     * */
    private  okhttp3.Response executeGet(String url) {
        // Returns the Response without closing it, so the caller must read or close its body. On
        // an IOException the stack trace is printed and null is returned.
        okhttp3.Request request = new okhttp3.Request.Builder()
                .url(url)
                .build();
        okhttp3.Response response =null;
        try {
            response = client.newCall(request).execute();

        } catch (IOException e) {
            e.printStackTrace();

        }
        return  response;
    }


    private  void getAsync(String url, Callback callback) {
        // A null or empty URL returns at once, and no callback is ever invoked.
        if (TextUtils.isEmpty(url))
            return;
        okhttp3.Request request = new okhttp3.Request.Builder()
                .url(url)
                .build();
        client.newCall(request)
                .enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(okhttp3.Call call, IOException e) {
                        notifyFailure(request, e, callback);
                    }

                    @Override
                    public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                        try {
                            // body().string() reads the whole body into memory and closes it, and
                            // a null body passes null to onSuccess. A non-2xx status reports
                            // failure with a null exception.
                            if (response.isSuccessful()) {
                                String res = response.body() != null ? response.body().string() : null;
                                notifySuccess(res, callback);
                            } else {
                                notifyFailure(request, null, callback);
                            }
                        } catch (IOException e) {
                            notifyFailure(request, e, callback);
                        }
                    }
                });
    }


    public static void get( String url, Callback callback){
        instance().getAsync(url,callback);
    }

    public static  okhttp3.Response getSync( String url){
        return  instance().executeGet(url);
    }

    /**
     *  同步POST*/
    private okhttp3.Response executePost(String url, String reqJson) {
        // The JSON string is sent as given, with a UTF-8 JSON media type. As with executeGet, the
        // response is left open for the caller, and null means the call threw.
        okhttp3.RequestBody body = okhttp3.RequestBody.create(okhttp3.MediaType.parse("application/json; charset=utf-8"), reqJson);
        okhttp3.Request request = new okhttp3.Request.Builder()
                .url(url)
                .post(body)
                .build();
        okhttp3.Response response =null;
        try {
            response = client.newCall(request).execute();

        } catch (IOException e) {
            e.printStackTrace();

        }
        return  response;
    }
    public static  okhttp3.Response postSync(String url, String reqJson) {
        return instance().executePost(url, reqJson);
    }


    private void postJsonInternal(String url, String reqJson, Callback callback) {
        okhttp3.RequestBody body = okhttp3.RequestBody.create(okhttp3.MediaType.parse("application/json; charset=utf-8"), reqJson);
        final okhttp3.Request request = new okhttp3.Request.Builder()
                .url(url)
                .post(body)
                .build();

        // picture uploads get longer timeouts
        if (TextUtils.equals("https://wallet-api.example/mixapp/wallet/globalcash/realNamePicture",url)
        || TextUtils.equals("https://wallet-api.example/mixapp/mixkyc/realNamePicture",url)  ){
            // newBuilder copies the current client, including its interceptor, and the copy is
            // stored back in the client field. This call, and any later call on this same
            // instance, then uses 60 s connect and 200 s read and write timeouts.
            client=client.newBuilder()
                    .connectTimeout(60L, TimeUnit.SECONDS)
                    .readTimeout(200L, TimeUnit.SECONDS)
                    .writeTimeout(200L, TimeUnit.SECONDS)
                    .build();
        }


        client.newCall(request)
                .enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(okhttp3.Call call, IOException e) {
                        notifyFailure(request, e, callback);
                    }

                    @Override
                    public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                        try {
                            if (response.isSuccessful()) {
                                String res = response.body() != null ? response.body().string() : null;
                                notifySuccess(res, callback);
                            } else {
                                notifyFailure(request, null, callback);
                            }
                        } catch (IOException e) {
                            notifyFailure(request, e, callback);
                        }
                    }
                });
    }


    private void postFormAsync(String url, Map<String, String> params, Callback callback) {
        // A null map becomes an empty one, which sends an empty form body. Null values are sent as
        // empty strings.
        if (params == null) {
            params = new HashMap<>();
        }
        okhttp3.FormBody.Builder builder = new okhttp3.FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            String value = entry.getValue() != null ? entry.getValue() : "";
            builder.add(entry.getKey(), value);
        }
        final okhttp3.Request request = new okhttp3.Request.Builder()
                .url(url)
                .post(builder.build())
                .build();
        client.newCall(request)
                .enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(okhttp3.Call call, IOException e) {
                        notifyFailure(request, e, callback);
                    }

                    @Override
                    public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                        // A successful status reads the whole body as the success string, and any
                        // other status reports failure with a null exception.
                        if (response.isSuccessful()) {
                            String res = response.body().string();
                            notifySuccess(res, callback);
                        } else {
                            notifyFailure(request, null, callback);
                        }
                    }
                });
    }


    private void downloadInternal(final String url, final String filePath, final Callback callback) {
        final okhttp3.Request request = new okhttp3.Request.Builder()
                .url(url)
                .build();
        client.newCall(request)
                .enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(okhttp3.Call call, IOException e) {
                        notifyFailure(request, e, callback);
                    }

                    @Override
                    public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                        // An error status is a failure: its body is not the file.
                        if (!response.isSuccessful()) {
                            // Closing the unread response releases its connection before the
                            // failure is reported.
                            response.close();
                            notifyFailure(request, null, callback);
                            return;
                        }
                        InputStream is = null;
                        byte[] buf = new byte[1024];
                        int len = 0;
                        FileOutputStream fos = null;
                        // Parent directories are created first so the FileOutputStream can open
                        // the path. Any existing file at filePath is truncated and overwritten.
                        File file = new File(filePath);
                        if (!file.getParentFile().exists()) {
                            file.getParentFile().mkdirs();
                        }
                        try {
                            is = response.body().byteStream();
                            fos = new FileOutputStream(file);
                            // Each read returns at most 1024 bytes and the loop ends when read
                            // returns -1, so a 2,500-byte body needs at least three reads, such as
                            // 1024, 1024 and 452.
                            while ((len = is.read(buf)) != -1) {
                                fos.write(buf, 0, len);
                            }
                            fos.flush();
                            // The callback receives a small JSON string holding the saved path,
                            // not the file's contents, and the path is inserted verbatim.
                            notifySuccess("{\"file\":\"" + filePath + "\"}", callback);
                        } catch (Exception e) {
                            // Any exception while reading or writing is reported with a null
                            // exception, so its cause is not passed on. A partly written file
                            // stays on disk.
                            notifyFailure(request, null, callback);
                        } finally {
                            // Both streams are closed whether the copy succeeded or not. Close
                            // errors are ignored, since the outcome has already been posted.
                            try {
                                if (is != null)
                                    is.close();
                                if (fos != null)
                                    fos.close();
                            } catch (IOException e) {

                            }
                        }
                    }
                });
    }

    public static void postJsonAsync(String url, String reqJson, Callback callback) {
        instance().postJsonInternal(url, reqJson,  callback);
    }

    public static void postForm(String url, Map<String, String> params, Callback callback) {
        instance().postFormAsync(url, params, callback);
    }

    public static void download(final String url, String filePath, final Callback callback) {
        instance().downloadInternal(url, filePath, callback);
    }

    private void notifyFailure(final okhttp3.Request request, final IOException e, final Callback callback) {
        // The null check runs on the main thread, so a null callback simply makes the request
        // fire-and-forget.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null)
                    callback.onFailure(request, e);
            }
        });
    }

    private void notifySuccess(final String resp, final Callback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Exceptions thrown by onSuccess, such as the caller's parsing errors, are printed
                // and swallowed. They do not propagate on the main thread and never turn into an
                // onFailure call.
                if (callback != null)
                    try {
                        callback.onSuccess(resp);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
            }
        });
    }
}
