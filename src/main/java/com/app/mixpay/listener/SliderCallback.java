package com.app.mixpay.listener;

/**
 * Callback for a passed slider check, with the check result as text.
 */
public interface SliderCallback {
    void onSliderPassed(String result);
}
