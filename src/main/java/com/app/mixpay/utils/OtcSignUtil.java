package com.app.mixpay.utils;

import com.app.mixpay.MyApp;

import java.util.Map;

/**
 * Request signing with the OTC key, for the otcdev payment calls. The query string and the
 * signature are made as in SignUtils.
 */
public class OtcSignUtil {

    /**
     * Sent as "apikey" and, since it is added before signing, covered by the signature.
     */
    public static String apiKey = "YOUR_OTC_API_KEY";

    public static String buildQueryString(Map<String, Object> requestParam) {
        return SignUtils.buildQueryString(requestParam);
    }

    /**
     * Base64 SHA256withRSA signature with the OTC key, or null when the key cannot be used.
     */
    public static String signRsa(byte[] signMsg) {
        // Reads the OTC key on every call. Callers use the result as "sign" without a null check.
        return SignUtils.sign(signMsg, new PrivateKeyUtil().getOTCKey(MyApp.getInstance()));
    }
}
