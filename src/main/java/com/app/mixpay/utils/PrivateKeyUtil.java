/*
 * Declares native key getters backed by the "native-lib" library, which is loaded when the class
 * initializes.
 */
package com.app.mixpay.utils;

public class PrivateKeyUtil {

    public native String getKey();
    public native String getLoanKey(Object obj);
    public native String getAppKey(Object obj);
    public native String getOTCKey(Object obj);

    static {
        System.loadLibrary("native-lib");//自己的so文件名
    }
}
