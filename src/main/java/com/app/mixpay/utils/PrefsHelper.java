/*
 * Wraps one private preference file in a lazily created singleton with typed get and put pairs.
 * The getters without a default give "", false or 0 for unwritten keys. The puts use apply, so a
 * value can be read back from memory at once while the disk write finishes later.
 */
package com.app.mixpay.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.app.mixpay.MyApp;

/**
 * The app's shared preferences. getString gives "" for a key that was never written.
 */
public class PrefsHelper {

    /**
     * Created on the first getInstance call and then kept for the life of the process, along with
     * the application it was built from.
     */
    private static PrefsHelper instance;
    private SharedPreferences preferences;

    private PrefsHelper() {
        // Needs MyApp.getInstance() to be set already; the first getInstance call before the
        // application exists would fail here.
        preferences = MyApp.getInstance().getSharedPreferences("mixpay", Context.MODE_PRIVATE);
    }

    /**
     * synchronized so that two threads calling it first at the same time cannot build two helpers.
     */
    public static synchronized PrefsHelper getInstance() {
        if (instance == null) {
            instance = new PrefsHelper();
        }
        return instance;
    }

    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void putString(String key, String value) {
        // apply writes asynchronously and reports no failure; the new value is visible to the
        // getters right away.
        preferences.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public long getLong(String key) {
        return preferences.getLong(key, 0);
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }
}
