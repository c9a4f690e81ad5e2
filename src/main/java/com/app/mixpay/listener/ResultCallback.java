/*
 * Generic result callback; DatePickPopup passes an Integer index, CountryPickPopup a CountryBean.
 */
package com.app.mixpay.listener;

public interface ResultCallback<T> {
    void onResult(T result);
}
