package com.app.mixpay.listener;

/**
 * Callback that reports an error as text.
 */
public interface ErrorCallback {
    void onError(String error);
}
