package com.app.mixpay.utils;

import android.util.Base64;

import com.app.mixpay.MyApp;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Request signing with the loan key, for the lending calls. Its query string and signature code
 * serve AppSignUtil and OtcSignUtil as well.
 */
public class SignUtils {

    public static String apiKey = "YOUR_API_KEY";

    /**
     * Signs the bytes with SHA256withRSA using a PKCS#8 key assembled from two parts; any failure
     * returns null.
     */
    public static String sign(byte[] signMsg) {

        String privateKeyStr = "";
        privateKeyStr += new PrivateKeyUtil().getLoanKey(MyApp.getInstance());
        privateKeyStr += "YOUR_PRIVATE_KEY_SUFFIX" ;
        return sign(signMsg, privateKeyStr);
    }

    /**
     * Signs with the given Base64 PKCS#8 key; AppSignUtil and OtcSignUtil pass their own keys.
     */
    static String sign(byte[] signMsg, String privateKeyStr) {

        String sign = null;
        try {
            // The key string must be valid Base64 of a PKCS#8 RSA private key, otherwise the
            // catch returns null.
            byte[] keyBytes = Base64.decode(privateKeyStr, Base64.DEFAULT);

            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(keyBytes);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PrivateKey priKey = keyFactory.generatePrivate(keySpec);

            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initSign(priKey);
            signature.update(signMsg);

            byte[] signed = signature.sign();

            sign = Base64.encodeToString(signed, Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }

        return sign;
    }

    /**
     * Returns a copy sorted by key in natural String order, or null for null or empty input.
     */
    public static Map<String, Object> sortParams(Map<String, Object> param) {
        if (param == null || param.isEmpty()) {
            return null;
        }
        Map<String, Object> mapTree = new TreeMap<>(new Comparator<String>() {
            @Override
            public int compare(String key1, String key2) {
                return key1.compareTo(key2);
            }
        });
        mapTree.putAll(param);
        return mapTree;
    }

    /**
     * Builds key=value pairs in sorted key order joined by "&", then appends the timestamp.
     */
    public static String buildQueryString(Map<String, Object> requestParam) {
        // For null or empty input sortMap is null, and only the timestamp is given.
        Map<String, Object> sortMap = sortParams(requestParam);
        if (sortMap == null) {
            sortMap = new TreeMap<>();
        }
        StringBuilder sb = new StringBuilder();
        for (String key : sortMap.keySet()) {
            if (sb.length() != 0) {
                sb.append("&");
            }
            // Values are appended by String.valueOf with no URL encoding, so a value containing
            // "&" or "=" changes how the string reads.
            sb.append(key).append("=").append(sortMap.get(key));
        }
        sb.append(sb.length() != 0 ? "&" : "").append("timestamp=").append(DateUtils.currentMinuteTimestamp());
        return sb.toString();
    }

}
