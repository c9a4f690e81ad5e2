package com.app.mixpay.listener;

/**
 * Callback that reports a failure as text.
 */
public interface SliderCallback {
    void onFailure(String error);
}
