/*
 * Outcome of a fingerprint or biometric check: success, or failure with error text.
 */
package com.app.mixpay.listener;

public interface VerifyListener {
    void onSuccess();
    void onFailed(String error);
}
