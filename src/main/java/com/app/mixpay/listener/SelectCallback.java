package com.app.mixpay.listener;

/**
 * Callback that reports an error as text.
 */
public interface SelectCallback {
    void onError(String error);
}
