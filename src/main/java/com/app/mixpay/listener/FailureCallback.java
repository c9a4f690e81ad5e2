package com.app.mixpay.listener;

/**
 * Callback that reports a failure as text.
 */
public interface FailureCallback {
    void onFailure(String error);
}
