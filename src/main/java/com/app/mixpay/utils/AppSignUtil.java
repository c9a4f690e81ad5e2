package com.app.mixpay.utils;

import com.app.mixpay.MyApp;

import java.util.Map;

/**
 * Request signing with the app key, for the wallet, OTC-register and device calls. The query
 * string and the signature are made as in SignUtils.
 */
public class AppSignUtil {

    /**
     * Sent as "apikey" and, since it is added before signing, covered by the signature.
     */
    public static String appKey = "YOUR_APP_KEY";

    /**
     * Sorted "k=v&..." of the parameters followed by "&timestamp=".
     */
    public static String buildSignedQuery(Map<String, Object> requestParam) {
        return SignUtils.buildQueryString(requestParam);
    }

    /**
     * Base64 SHA256withRSA signature with the app key, or null when the key cannot be used.
     */
    public static String signData(byte[] signMsg) {
        // Reads the app key on every call. Callers put the result in "sign" without a null check.
        return SignUtils.sign(signMsg, new PrivateKeyUtil().getAppKey(MyApp.getInstance()));
    }
}
