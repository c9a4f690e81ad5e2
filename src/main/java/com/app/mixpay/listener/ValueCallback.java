/*
 * Receives one value of any type; the receiver must know its type.
 */
package com.app.mixpay.listener;

public interface ValueCallback {
    void onValue(Object value);
}
