package com.app.mixpay.utils;

import android.provider.Settings;

import com.app.mixpay.MyApp;

/**
 * Usage tracking: which page the logged-in user opens. It also holds the device id (udid) that
 * the sign strings and the device calls carry.
 */
public class UserInfoUploader {

    /**
     * Read once, when the class loads, so MyApp must already exist.
     */
    public static String udid = Settings.Secure.getString(MyApp.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);

    private static UserInfoUploader instance;
    /**
     * Shared by every caller, and null until setPhone or loadPhone runs.
     */
    private static String phone;

    public static synchronized UserInfoUploader getInstance() {
        // All state is static, and the instance only carries uploadInfo.
        if (instance == null) {
            instance = new UserInfoUploader();
        }
        return instance;
    }

    /**
     * The user the page visits belong to, as "+area-phone".
     */
    public static void setPhone(String userid) {
        phone = userid;
    }

    public static void loadPhone() {
        // "" when no phone was saved.
        phone = PrefsHelper.getInstance().getString("PHONE");
    }

    /**
     * Notes one visit of the page in the log; it never blocks or fails the caller. The code names
     * no tracking endpoint to send it to.
     */
    public void uploadInfo(String pageLabel) {
        // Only writes a log line, and sends nothing.
        LogUtils.logInfo("UserInfo", "page=" + pageLabel + " phone=" + phone + " udid=" + udid);
    }
}
