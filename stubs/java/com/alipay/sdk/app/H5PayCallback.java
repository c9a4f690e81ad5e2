// Stands in for Alipay's H5PayCallback (com.alipay.sdk.app): hears the result of a pay page that PayTask took over.
package com.alipay.sdk.app;

import com.alipay.sdk.util.H5PayResultModel;

public interface H5PayCallback {

    void onPayResult(H5PayResultModel result);
}
