/*
 * Receives one code string from whatever produces it.
 */
package com.app.mixpay.listener;

public interface CodeCallback {
    void onCode(String code);
}
