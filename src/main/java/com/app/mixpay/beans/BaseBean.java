package com.app.mixpay.beans;

import java.util.List;

/**
 * Server answer whose data is a list of T.
 */
public class BaseBean<T> {

    /**
     * Null until set, so check it before iterating.
     */
    private List<T> data;

    public List<T> getData() {
        return data;
    }

    public void setData(List<T> data) {
        this.data = data;
    }
}
