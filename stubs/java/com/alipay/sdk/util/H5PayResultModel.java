// Stands in for Alipay's H5PayResultModel (com.alipay.sdk.util): the result status and the URL to return to.
package com.alipay.sdk.util;

public class H5PayResultModel {

    private final String resultStatus;
    private final String returnUrl;

    public H5PayResultModel(String resultStatus, String returnUrl) {
        this.resultStatus = resultStatus;
        this.returnUrl = returnUrl;
    }

    public String getResultCode() {
        return resultStatus;
    }

    public String getReturnUrl() {
        return returnUrl;
    }
}
