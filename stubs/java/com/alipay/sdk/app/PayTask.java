// Stands in for Alipay's PayTask (com.alipay.sdk.app): the pay service is not rebuilt, so every payment answers unpaid unless a test sets another answer.
package com.alipay.sdk.app;

import android.app.Activity;
import android.net.Uri;

import com.alipay.sdk.util.H5PayResultModel;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    /** The status of a payment that was not made (anything but "9000", which is paid). */
    public static final String UNPAID = "6001";

    private static String resultStatus = UNPAID;
    private static String returnUrl = "";

    /** For tests only: the answer every following payment gets. The app never calls this. */
    public static synchronized void setAnswer(String status, String url) {
        resultStatus = status;
        returnUrl = url;
    }

    public PayTask(Activity activity) {
    }

    /**
     * Ignores the order; Alipay's payV2 shows its pay page and also returns "result" and "memo".
     */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        synchronized (PayTask.class) {
            result.put("resultStatus", resultStatus);
        }
        return result;
    }

    /**
     * Takes over Alipay's own pay pages (hosts under alipay.com) and answers them at once through
     * the callback; returns false for any other page, which the caller then loads itself.
     */
    public boolean payInterceptorWithUrl(String url, boolean showPayLoading, H5PayCallback callback) {
        String host = Uri.parse(url).getHost();
        if (host == null || !(host.equals("alipay.com") || host.endsWith(".alipay.com"))) {
            return false;
        }
        H5PayResultModel answer;
        synchronized (PayTask.class) {
            answer = new H5PayResultModel(resultStatus, returnUrl);
        }
        callback.onPayResult(answer);
        return true;
    }
}
