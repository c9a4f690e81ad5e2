/*
 * Receives a single message string, one call per message.
 */
package com.app.mixpay.listener;

public interface MessageCallback {
    void onMessage(String message);
}
