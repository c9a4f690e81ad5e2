// Stands in for ChinaUMS pay's UnifyPayPlugin (com.chinaums.pppay.unify): the pay service is not rebuilt; a request is not sent, nothing is paid and no result comes back.
package com.chinaums.pppay.unify;

import android.content.Context;

public class UnifyPayPlugin {

    private static final UnifyPayPlugin INSTANCE = new UnifyPayPlugin();

    public static UnifyPayPlugin getInstance(Context context) {
        return INSTANCE;
    }

    /** Sends no request: the order stays unpaid. */
    public void sendPayRequest(UnifyPayRequest request) {
    }
}
