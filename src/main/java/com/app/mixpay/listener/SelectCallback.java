package com.app.mixpay.listener;

/**
 * Callback for a choice made, with its text (empty where there is none).
 */
public interface SelectCallback {
    void onSelect(String value);
}
